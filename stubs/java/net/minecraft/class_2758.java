// Stand-in for Minecraft 1.21.1 (intermediary names): IntProperty, an integer block-state property within bounds. See README "Stand-ins".
package net.minecraft;

import java.util.stream.IntStream;

public final class class_2758 extends class_2769<Integer> {
    private class_2758(String name, int min, int max) {
        super(name, IntStream.rangeClosed(min, max).boxed().toList());
    }

    public static class_2758 method_11867(String name, int min, int max) {
        return new class_2758(name, min, max);
    }

    @Override public Integer parse(String value) { return Integer.valueOf(value); }
}
