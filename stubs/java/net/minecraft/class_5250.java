// Stand-in for Minecraft 1.21.1 (intermediary names): MutableText, text with formatting and appended siblings. See README "Stand-ins".
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final List<class_2561> siblings = new ArrayList<>();
    private final List<class_124> formatting = new ArrayList<>();

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public class_5250 method_27692(class_124 format) { formatting.add(format); return this; }
    public class_5250 method_27695(class_124... formats) { formatting.addAll(List.of(formats)); return this; }
    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(literal != null ? literal : class_2477.get(key));
        for (class_2561 sibling : siblings) text.append(sibling.getString());
        return text.toString();
    }

    /**
     * This gives the plain text, unlike Minecraft, whose MutableText prints its content, style and
     * siblings for debugging.
     */
    @Override public String toString() { return getString(); }
}
