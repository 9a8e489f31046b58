// Stand-in for Minecraft 1.21.1 (intermediary names): Team, a scoreboard team and the names in it. See README "Stand-ins".
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class class_268 {
    private final String name;
    final Set<String> members = new LinkedHashSet<>();

    class_268(String name) {
        this.name = name;
    }

    public String method_1197() { return name; }
    public Collection<String> method_1204() { return members; }
    @Override public String toString() { return name + " " + members; }
}
