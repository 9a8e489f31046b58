// Stand-in for the Minecraft save format: the operators, scoreboard teams and changed blocks kept across restarts. See README "Stand-ins".
package host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_268;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps operators, scoreboard teams and changed blocks as plain text lines in one file, unlike
 * Minecraft, which stores worlds in NBT level and region files and operators in ops.json.
 */
final class WorldSave {
    private WorldSave() {}

    /** One line each: "op NAME LEVEL", "team NAME MEMBER...", "block DIMENSION X Y Z STATE". */
    static void save(MinecraftServer server, Path file) throws Exception {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Integer> op : server.operators().entrySet()) lines.add("op " + op.getKey() + " " + op.getValue());
        for (class_268 team : server.method_3845().method_1159()) lines.add(("team " + team.method_1197() + " " + String.join(" ", team.method_1204())).strip());
        for (class_3218 world : server.method_3738()) {
            world.forEachChange((pos, state) -> lines.add("block " + world + " " + pos + " " + state));
        }
        Files.write(file, lines, StandardCharsets.UTF_8);
    }

    static void load(MinecraftServer server, Path file) throws Exception {
        if (!Files.isRegularFile(file)) return;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] words = line.split(" ");
            switch (words[0]) {
                case "op" -> server.setOperator(words[1], Integer.parseInt(words[2]));
                case "team" -> {
                    class_268 team = server.method_3845().addTeam(words[1]);
                    for (int i = 2; i < words.length; i++) server.method_3845().join(words[i], team);
                }
                case "block" -> {
                    for (class_3218 world : server.method_3738()) {
                        if (world.toString().equals(words[1])) {
                            world.method_8652(new class_2338(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])),
                                    Launcher.state(words[5]), 3);
                        }
                    }
                }
                default -> throw new IllegalStateException("Unreadable save line: " + line);
            }
        }
    }
}
