// Stand-in for Minecraft 1.21.1 (intermediary names): Registry, ids to values in registration order. See README "Stand-ins".
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public final class class_2378<T> implements Iterable<T> {
    private final class_5321<class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> entries = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    class_2378(class_5321<class_2378<T>> key) {
        this.key = key;
    }

    /**
     * Accepts values at any time; Minecraft's registries throw once frozen.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        if (registry.entries.containsKey(id)) throw new IllegalStateException("Duplicate id " + id);
        registry.entries.put(id, new class_6880.class_6883<>(class_5321.method_29179(registry.key, id), value));
        registry.ids.put(value, id);
        return value;
    }

    /**
     * A missing id gives null, where Minecraft's defaulted registries, such as blocks and items,
     * give their default entry.
     */
    public T method_10223(class_2960 id) {
        class_6880.class_6883<T> entry = entries.get(id);
        return entry == null ? null : entry.value();
    }

    public boolean method_10250(class_2960 id) { return entries.containsKey(id); }
    public class_2960 method_10221(T value) { return ids.get(value); }
    public Optional<class_6880.class_6883<T>> method_55841(class_2960 id) { return Optional.ofNullable(entries.get(id)); }

    public class_6880.class_6883<T> method_40290(class_5321<T> key) {
        class_6880.class_6883<T> entry = entries.get(key.method_29177());
        if (entry == null) throw new IllegalStateException("Missing key in " + this.key.method_29177() + ": " + key.method_29177());
        return entry;
    }

    public Stream<class_6880.class_6883<T>> method_40270() { return entries.values().stream(); }
    public class_5321<class_2378<T>> key() { return key; }
    @Override public Iterator<T> iterator() { return entries.values().stream().map(class_6880.class_6883::value).iterator(); }
}
