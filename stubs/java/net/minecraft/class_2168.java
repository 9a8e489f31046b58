// Stand-in for Minecraft 1.21.1 (intermediary names): ServerCommandSource: who runs a command, where, and with which permission level. See README "Stand-ins".
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.MinecraftServer;

public final class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * Always builds a new source here, while Minecraft returns this same source when the level is
     * unchanged.
     */
    public class_2168 method_9206(int level) { return new class_2168(server, player, level); }
    public MinecraftServer server() { return server; }
    public class_3222 player() { return player; }
    public boolean hasLevel(int required) { return level >= required; }
}
