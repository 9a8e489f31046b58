// Stand-in for Minecraft 1.21.1 (intermediary names): MessageType and its Parameters. See README "Stand-ins".
package net.minecraft;

public final class class_2556 {
    private class_2556() {}

    public record class_7602(String senderName) {
    }
}
