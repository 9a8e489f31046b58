// Stand-in for Minecraft 1.21.1 (intermediary names): ItemEntity, an item stack lying on the ground. See README "Stand-ins".
package net.minecraft;

public final class class_1542 extends class_1297 {
    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.byPath("item"), world);
        this.stack = stack;
        setPosition(x, y, z);
    }

    public class_1799 method_6983() { return stack; }
    @Override public String toString() { return super.toString() + " " + stack; }
}
