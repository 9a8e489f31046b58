// Stand-in for Minecraft 1.21.1 (intermediary names): MinecraftServer: worlds, players, scoreboard, commands, operators and its task queue. See README "Stand-ins".
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1255;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

public class MinecraftServer extends class_1255 {
    private final Path saveDir;
    private final boolean singleplayer;
    private final String host;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 players = new class_3324();
    private final class_269 scoreboard = new class_269();
    private final class_2170 commands = new class_2170();
    private final Map<String, Integer> operators = new HashMap<>();

    /** host: the player whose client runs a single-player world; null for a dedicated server. */
    public MinecraftServer(Path saveDir, String host) {
        this.saveDir = saveDir;
        this.singleplayer = host != null;
        this.host = host;
        worlds.put(class_1937.OVERWORLD, new class_3218(this, class_1937.OVERWORLD));
        // Only two worlds exist here; Minecraft's server also loads the End.
        worlds.put(class_1937.NETHER, new class_3218(this, class_1937.NETHER));
    }

    public class_3324 method_3760() { return players; }
    public Iterable<class_3218> method_3738() { return worlds.values(); }
    public boolean method_3724() { return singleplayer; }
    public boolean method_19466(GameProfile profile) { return profile.getName().equalsIgnoreCase(host); }
    public class_2170 method_3734() { return commands; }
    public class_2168 method_3739() { return new class_2168(this, null, 4); }
    public class_269 method_3845() { return scoreboard; }
    public class_5455 method_30611() { return class_5455.get(); }
    /**
     * This ignores the argument and always returns the save folder, where Minecraft resolves each
     * save path inside the world's folder.
     */
    public Path method_27050(class_5218 path) { return saveDir; }

    public class_3218 world(class_5321<class_1937> key) { return worlds.get(key); }

    public int permissionLevel(String name) { return operators.getOrDefault(name.toLowerCase(java.util.Locale.ROOT), 0); }
    public Map<String, Integer> operators() { return operators; }
    public void setOperator(String name, int level) { operators.put(name.toLowerCase(java.util.Locale.ROOT), level); }
}
