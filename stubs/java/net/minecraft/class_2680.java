// Stand-in for Minecraft 1.21.1 (intermediary names): BlockState, a block with the values of its properties. See README "Stand-ins".
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public class_2248 method_26204() { return block; }
    public boolean method_26215() { return block.air; }
    public boolean method_27852(class_2248 other) { return block == other; }
    public boolean method_45474() { return block.air || block.replaceable; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property) || !property.values().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        // Builds a new state on each call; Minecraft returns one shared instance per combination,
        // so comparing states with == works only there.
        return new class_2680(block, changed);
    }

    @Override public boolean equals(Object other) {
        return other instanceof class_2680 state && state.block == block && state.values.equals(values);
    }
    @Override public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }
    /**
     * Prints the bare id, where Minecraft prints Block{id} ahead of the bracketed properties.
     */
    @Override public String toString() {
        String id = String.valueOf(class_7923.field_41175.method_10221(block));
        if (values.isEmpty()) return id;
        return id + block.method_9595().properties().stream().map(p -> p + "=" + String.valueOf(values.get(p)).toLowerCase())
                .collect(Collectors.joining(",", "[", "]"));
    }
}
