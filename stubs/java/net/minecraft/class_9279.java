// Stand-in for Minecraft 1.21.1 (intermediary names): NbtComponent, the custom data of an item stack. See README "Stand-ins".
package net.minecraft;

public final class class_9279 {
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 nbt) { return new class_9279(nbt.copy()); }
    public boolean method_57450(String key) { return nbt.contains(key); }
    public class_2487 method_57463() { return nbt.copy(); }
    @Override public boolean equals(Object other) { return other instanceof class_9279 data && data.nbt.equals(nbt); }
    @Override public int hashCode() { return nbt.hashCode(); }
    @Override public String toString() { return nbt.toString(); }
}
