// Stand-in for Minecraft 1.21.1 (intermediary names): MinecraftClient: the local player's view, options, window, screens and the client task queue. See README "Stand-ins".
package net.minecraft;

import java.nio.file.Path;

public final class class_310 extends class_1255 {
    private static class_310 instance;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_315 field_1690;
    public final class_327 field_1772 = new class_327();
    private final class_1041 window;
    private final class_3300 resources = new class_3300();
    private class_634 networkHandler;

    public class_310(Path runDir, int width, int height) {
        this.field_1690 = new class_315(runDir.resolve("options.txt"));
        this.window = new class_1041(width, height);
        instance = this;
    }

    public static class_310 method_1551() { return instance; }
    public class_1041 method_22683() { return window; }
    public class_634 method_1562() { return networkHandler; }
    public class_3300 method_1478() { return resources; }

    /**
     * A null screen simply closes the current one here; Minecraft shows the title screen instead
     * when there is no world, or the death screen when the player is dead.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.init(this, window.method_4486(), window.method_4502());
    }

    public void connect(class_746 player, class_638 world) {
        field_1724 = player;
        field_1687 = world;
        networkHandler = new class_634();
    }

    public void disconnect() {
        field_1724 = null;
        field_1687 = null;
        networkHandler = null;
    }
}
