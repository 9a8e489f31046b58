// Stand-in for Minecraft 1.21.1 (intermediary names): DynamicRegistryManager, the registries reached through a server or world. See README "Stand-ins".
package net.minecraft;

public final class class_5455 {
    static final class_5455 INSTANCE = new class_5455();

    private class_5455() {}

    public static class_5455 get() { return INSTANCE; }

    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        if (key.equals(class_7924.field_41215)) return (class_2378<E>) class_7923.POTIONS;
        if (key.equals(class_7924.field_41252)) return (class_2378<E>) class_7923.BANNER_PATTERNS;
        throw new IllegalStateException("Missing registry " + key);
    }
}
