// Stand-in for Minecraft 1.21.1 (intermediary names): BlockHitResult, the block and face a player aims at. See README "Stand-ins".
package net.minecraft;

public final class class_3965 {
    private final class_2338 pos;
    private final class_2350 side;

    public class_3965(class_2338 pos, class_2350 side) {
        this.pos = pos;
        this.side = side;
    }

    public class_2338 method_17777() { return pos; }
    public class_2350 side() { return side; }
}
