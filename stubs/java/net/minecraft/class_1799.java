// Stand-in for Minecraft 1.21.1 (intermediary names): ItemStack: an item, a count and data components. See README "Stand-ins".
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() { return item == null || count <= 0 || item == class_1802.field_8162; }
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7934(int amount) { count -= amount; }
    public void setCount(int count) { this.count = count; }
    public boolean method_31574(class_1792 other) { return method_7909() == other; }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /**
     * Reads only components set on this stack; Minecraft also falls back to the item's default
     * components.
     */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) { return (T) components.put(type, value); }

    /** Same item and components, so the two can share one slot. */
    public boolean canStackWith(class_1799 other) { return item == other.item && components.equals(other.components); }
    /**
     * Reads the count from the item's settings, not from a max-stack-size component as Minecraft
     * does.
     */
    public int maxCount() { return method_7960() ? 64 : item.maxCount; }

    @Override public String toString() {
        if (method_7960()) return "empty";
        class_1844 potion = method_57824(class_9334.field_49651);
        class_2561 name = method_57824(class_9334.field_49631);
        return count + " " + item + (potion != null && potion.comp_2378().isPresent()
                ? "#" + potion.comp_2378().get().method_40230().get().method_29177().method_12832() : "")
                + (name != null ? " \"" + name.getString() + "\"" : "")
                + (components.containsKey(class_9334.field_49628) ? " " + components.get(class_9334.field_49628) : "");
    }
}
