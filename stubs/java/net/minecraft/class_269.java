// Stand-in for Minecraft 1.21.1 (intermediary names): Scoreboard: its teams and which team each name belongs to. See README "Stand-ins".
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_269 {
    private final Map<String, class_268> teams = new LinkedHashMap<>();

    public class_268 method_1153(String name) { return teams.get(name); }
    public Collection<class_268> method_1159() { return teams.values(); }

    public class_268 addTeam(String name) {
        if (teams.containsKey(name)) return null;
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    public void removeTeam(class_268 team) { teams.remove(team.method_1197()); }

    /** Puts the name in the team, leaving any other; false when it was already there. */
    public boolean join(String name, class_268 team) {
        if (team.members.contains(name)) return false;
        leave(name);
        return team.members.add(name);
    }

    public boolean leave(String name) {
        class_268 team = teamOf(name);
        return team != null && team.members.remove(name);
    }

    public class_268 teamOf(String name) {
        for (class_268 team : teams.values()) if (team.members.contains(name)) return team;
        return null;
    }
}
