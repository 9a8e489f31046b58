// Stand-in for Minecraft 1.21.1 (intermediary names): NbtCompound, named values of custom data. See README "Stand-ins".
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10556(String key, boolean value) { values.put(key, value); }
    public void method_10582(String key, String value) { values.put(key, value); }
    /**
     * Only a stored boolean reads true; Minecraft's getBoolean reads any number with a nonzero
     * byte value as true.
     */
    public boolean method_10577(String key) { return values.get(key) instanceof Boolean value && value; }
    boolean contains(String key) { return values.containsKey(key); }
    class_2487 copy() {
        class_2487 copy = new class_2487();
        copy.values.putAll(values);
        return copy;
    }
    @Override public boolean equals(Object other) { return other instanceof class_2487 nbt && nbt.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
