// Stand-in for Minecraft 1.21.1 (intermediary names): StatusEffect, the kind of a status effect. See README "Stand-ins".
package net.minecraft;

public final class class_1291 {
    private final String name;

    class_1291(String name) {
        this.name = name;
    }

    @Override public String toString() { return name; }
}
