// Stand-in for Minecraft 1.21.1 (intermediary names): SoundEvent; sounds do nothing here. See README "Stand-ins".
package net.minecraft;

public final class class_3414 {
    class_3414() {}
}
