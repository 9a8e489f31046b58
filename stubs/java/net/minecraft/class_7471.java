// Stand-in for Minecraft 1.21.1 (intermediary names): SignedMessage, a chat message and its text. See README "Stand-ins".
package net.minecraft;

public record class_7471(class_2561 method_46291) {
}
