// Stand-in for Minecraft 1.21.1 (intermediary names): Chunk, a 16x16 column of block states (sparse: sections of air are not stored). See README "Stand-ins".
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_2791 {
    private final class_1923 pos;
    /**
     * Heights are fixed at -64 to 319; Minecraft takes the section count from the world's
     * dimension.
     */
    private final class_2680[][] sections = new class_2680[24][];
    final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();

    protected class_2791(class_1923 pos) {
        this.pos = pos;
    }

    public class_1923 method_12004() { return pos; }

    public class_2680 method_8320(class_2338 pos) {
        int section = (pos.method_10264() + 64) >> 4;
        if (section < 0 || section >= sections.length || sections[section] == null) return class_2246.field_10124.method_9564();
        class_2680 state = sections[section][index(pos)];
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    boolean hasSection(int y) { return sections[(y + 64) >> 4] != null; }

    void set(class_2338 pos, class_2680 state) {
        int section = (pos.method_10264() + 64) >> 4;
        if (sections[section] == null) sections[section] = new class_2680[4096];
        sections[section][index(pos)] = state;
    }

    private static int index(class_2338 pos) {
        return ((pos.method_10264() & 15) << 8) | ((pos.method_10260() & 15) << 4) | (pos.method_10263() & 15);
    }
}
