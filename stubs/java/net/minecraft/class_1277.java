// Stand-in for Minecraft 1.21.1 (intermediary names): SimpleInventory, a fixed number of slots. See README "Stand-ins".
package net.minecraft;

import java.util.Arrays;
import java.util.StringJoiner;

public class class_1277 implements class_1263 {
    private final class_1799[] stacks;

    public class_1277(int size) {
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override public int method_5439() { return stacks.length; }
    /**
     * A slot outside 0 to size minus one throws ArrayIndexOutOfBoundsException here, while
     * Minecraft's SimpleInventory returns the empty stack.
     */
    @Override public class_1799 method_5438(int slot) { return stacks[slot]; }
    /**
     * Stores the stack as given, while Minecraft's SimpleInventory also caps its count to the slot
     * limit and marks the inventory dirty.
     */
    @Override public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack; }
    @Override public void method_5448() { Arrays.fill(stacks, class_1799.field_8037); }

    /** Puts the stack into matching then empty slots; returns what did not fit. */
    public class_1799 insert(class_1799 stack) {
        int left = stack.method_7947();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int slot = 0; slot < insertSlots() && left > 0; slot++) {
                class_1799 current = stacks[slot];
                if (pass == 0 && !current.method_7960() && current.canStackWith(stack)) {
                    int moved = Math.min(left, current.maxCount() - current.method_7947());
                    current.setCount(current.method_7947() + moved);
                    left -= moved;
                } else if (pass == 1 && current.method_7960()) {
                    int moved = Math.min(left, stack.maxCount());
                    class_1799 placed = stack.method_7972();
                    placed.setCount(moved);
                    stacks[slot] = placed;
                    left -= moved;
                }
            }
        }
        class_1799 rest = stack.method_7972();
        rest.setCount(left);
        return left > 0 ? rest : class_1799.field_8037;
    }

    protected int insertSlots() { return stacks.length; }

    @Override public String toString() {
        StringJoiner joiner = new StringJoiner(", ");
        for (int slot = 0; slot < stacks.length; slot++) if (!stacks[slot].method_7960()) joiner.add(slot + ": " + stacks[slot]);
        return joiner.length() == 0 ? "(empty)" : joiner.toString();
    }
}
