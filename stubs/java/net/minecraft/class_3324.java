// Stand-in for Minecraft 1.21.1 (intermediary names): PlayerManager, the players online. See README "Stand-ins".
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) if (player.method_7334().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) if (player.method_5667().equals(uuid)) return player;
        return null;
    }

    public String[] method_14580() { return players.stream().map(player -> player.method_7334().getName()).toArray(String[]::new); }
    public void add(class_3222 player) { players.add(player); }
    public void remove(class_3222 player) { players.remove(player); }
}
