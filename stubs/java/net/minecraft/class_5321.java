// Stand-in for Minecraft 1.21.1 (intermediary names): RegistryKey, an id inside a given registry. See README "Stand-ins".
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        return new class_5321<>(registry.value, value);
    }

    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 id) {
        return new class_5321<>(class_2960.method_60655("minecraft", "root"), id);
    }

    public class_2960 method_29177() { return value; }
    /**
     * Equal keys can be separate objects here, whereas Minecraft interns keys so that equal ones
     * are one instance; compare them with equals, not ==.
     */
    @Override public boolean equals(Object other) {
        return other instanceof class_5321<?> key && key.registry.equals(registry) && key.value.equals(value);
    }
    @Override public int hashCode() { return registry.hashCode() * 31 + value.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
