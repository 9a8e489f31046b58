// Stand-in for Minecraft 1.21.1 (intermediary names): ClientPlayerEntity: the local player as the client sees it, following the server's player. See README "Stand-ins".
package net.minecraft;

public final class class_746 extends class_1657 {
    private final class_3222 server;

    public class_746(class_638 world, class_3222 server) {
        super(world, server.method_7334());
        this.server = server;
        sync();
    }

    /** Takes the position, facing and health the server last sent. */
    public void sync() {
        setPosition(server.method_23317(), server.method_23318(), server.method_23321());
        setYaw(server.method_36454());
        health = server.method_6032();
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        print(message.getString(), overlay);
    }
}
