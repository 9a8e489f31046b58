// Stand-in for Minecraft 1.21.1 (intermediary names): ItemPlacementContext: where a held block would be placed and whether it can be. See README "Stand-ins".
package net.minecraft;

public final class class_1750 {
    private final class_1657 player;
    private final class_1937 world;
    private final class_2338 pos;

    public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.player = player;
        this.world = player.world();
        class_2338 clicked = hit.method_17777();
        this.pos = world.method_8320(clicked).method_45474() ? clicked : clicked.offset(hit.side());
    }

    public class_2338 method_8037() { return pos; }
    public class_1937 method_8045() { return world; }
    public boolean method_7716() { return world.method_8320(pos).method_45474(); }
    public class_2350 method_8042() { return class_2350.fromYaw(player.method_36454()); }
}
