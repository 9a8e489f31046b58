// Stand-in for Minecraft 1.21.1 (intermediary names): FireworkRocketEntity; it flies for a moment and is gone. See README "Stand-ins".
package net.minecraft;

public final class class_1671 extends class_1297 {
    private int life;

    public class_1671(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.byPath("firework_rocket"), world);
        setPosition(x, y, z);
    }

    @Override
    public void tick() {
        y += 0.5;
        if (++life > 30) method_31472();
    }
}
