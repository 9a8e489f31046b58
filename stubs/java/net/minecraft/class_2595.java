// Stand-in for Minecraft 1.21.1 (intermediary names): ChestBlockEntity, a block entity with 27 slots (chests, barrels, ...). See README "Stand-ins".
package net.minecraft;

public final class class_2595 extends class_2586 implements class_1263 {
    private final class_1277 slots = new class_1277(27);

    public class_2595(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    @Override public int method_5439() { return slots.method_5439(); }
    @Override public class_1799 method_5438(int slot) { return slots.method_5438(slot); }
    @Override public void method_5447(int slot, class_1799 stack) { slots.method_5447(slot, stack); }
    @Override public void method_5448() { slots.method_5448(); }
    /**
     * Does nothing here; Minecraft's markDirty flags the chunk for saving and updates comparators.
     */
    @Override public void method_5431() {}
    public class_1799 insert(class_1799 stack) { return slots.insert(stack); }
    @Override public String toString() { return super.toString() + " {" + slots + "}"; }
}
