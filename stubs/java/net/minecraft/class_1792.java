// Stand-in for Minecraft 1.21.1 (intermediary names): Item, with its Settings and tooltip context. See README "Stand-ins".
package net.minecraft;

import java.util.List;

public class class_1792 {
    final int maxCount;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    public class_2561 method_7848() { return class_2561.method_43471(method_7876()); }
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {}
    /**
     * Always false here; Minecraft also shows a glint for enchanted stacks.
     */
    public boolean method_7886(class_1799 stack) { return false; }
    @Override public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }

    public static class class_1793 {
        int maxCount = 64;
        class_1814 rarity = class_1814.field_8906;
        boolean fireproof;

        public class_1793 method_7889(int maxCount) { this.maxCount = maxCount; return this; }
        public class_1793 method_7894(class_1814 rarity) { this.rarity = rarity; return this; }
        public class_1793 method_24359() { fireproof = true; return this; }
    }

    public interface class_9635 {
    }
}
