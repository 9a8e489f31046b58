// Stand-in for Minecraft 1.21.1 (intermediary names): WorldSavePath. See README "Stand-ins".
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");
    final String relative;

    private class_5218(String relative) {
        this.relative = relative;
    }
}
