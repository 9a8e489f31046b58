// Stand-in for Minecraft 1.21.1 (intermediary names): Property, a named block-state property with its allowed values. See README "Stand-ins".
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected class_2769(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String name() { return name; }
    public List<T> values() { return values; }
    public abstract T parse(String value);
    @Override public String toString() { return name; }
}
