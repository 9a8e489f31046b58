// Stand-in for Minecraft 1.21.1 (intermediary names): ServerPlayerEntity: a connected player; messages sent to it are printed on standard output. See README "Stand-ins".
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public final class class_3222 extends class_1657 {
    private final MinecraftServer server;
    /** Every message received, "[bar] " before action-bar ones, as the player would read them. */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    public class_3218 method_51469() { return (class_3218) world; }
    @Override public MinecraftServer method_5682() { return server; }
    @Override public boolean method_5687(int level) { return server.permissionLevel(method_7334().getName()) >= level; }
    @Override public class_268 method_5781() { return server.method_3845().teamOf(method_7334().getName()); }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        String text = message.getString();
        messages.add(overlay ? "[bar] " + text : text);
        print(text, overlay);
    }

    public void teleport(class_3218 world, double x, double y, double z) {
        this.world = world;
        setPosition(x, y, z);
    }
}
