// Stand-in for Minecraft 1.21.1 (intermediary names): ServerPlayNetworkHandler, the server side of a player's connection. See README "Stand-ins".
package net.minecraft;

public final class class_3244 {
    private final class_3222 player;

    public class_3244(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_32311() { return player; }
}
