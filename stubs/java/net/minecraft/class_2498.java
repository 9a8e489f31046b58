// Stand-in for Minecraft 1.21.1 (intermediary names): BlockSoundGroup; sounds do nothing here. See README "Stand-ins".
package net.minecraft;

public final class class_2498 {
    public static final class_2498 field_22150 = new class_2498();

    private class_2498() {}
}
