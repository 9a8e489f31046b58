// Stand-in for Minecraft 1.21.1 (intermediary names): ComponentType, the key of a data component on an item stack. See README "Stand-ins".
package net.minecraft;

public final class class_9331<T> {
    private final String name;

    class_9331(String name) {
        this.name = name;
    }

    @Override public String toString() { return name; }
}
