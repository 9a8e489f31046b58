/*
 * Keeps at most one rally point per team name in memory, saves it to a JSON file in the server's
 * storage, and sends ping and rally messages to online team members as JSON text inside
 * TeamPingPayload. initialize ties the RALLIES map to the server lifecycle: it is loaded when the
 * server starts, and saved then cleared when it stops. Temporary pings go through pingAt and
 * broadcast, and carry a clamped duration with persistent set to false. Rallies go through
 * setRally, which stores the point, writes the file and rebroadcasts it with duration 0 and
 * persistent set to true. Every rally sent to a player comes right after a clearRally message to
 * that player.
 */
package fr.lorredor.team;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorredor.LorreDor;
import fr.lorredor.network.TeamPingPayload;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class TeamPingManager {
    /**
     * Accepted ping types; normalize turns anything outside this set, including null or blank
     * input, into RASSEMBLEMENT.
     */
    private static final Set<String> TYPES = Set.of("DANGER", "ENNEMI", "RESSOURCE", "RASSEMBLEMENT", "INTRUSION");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Rally points keyed by team name. Putting a point for a team replaces that team's old point,
     * and LinkedHashMap keeps the order in which teams were first added, which is the order
     * written to the file.
     */
    private static final Map<String, RallyPoint> RALLIES = new LinkedHashMap<>();
    private static MinecraftServer activeServer;

    private TeamPingManager() {
    }

    public static void initialize() {
        // load clears the map before reading, so rallies from a previous server run in the same
        // process are not kept.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            activeServer = server;
            load(server);
        });

        // save must run before clear, otherwise the file would be overwritten with an empty
        // object.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            save(server);
            RALLIES.clear();
            activeServer = null;
        });
    }

    public static boolean ping(final class_3222 sender, final String requestedType) {
        return pingAt(sender, requestedType, sender.method_51469(), sender.method_24515());
    }

    /**
     * Refuses and tells the sender when they have no team, or when the type normalizes to
     * RASSEMBLEMENT. An unknown type such as "foo" also becomes RASSEMBLEMENT and is refused, so
     * rallies can only be placed through setRally.
     */
    public static boolean pingAt(final class_3222 sender, final String requestedType,
                                  final class_3218 world, final class_2338 pos) {
        final class_268 team = sender.method_5781();
        if (team == null) {
            sender.method_7353(class_2561.method_43470("§c[Equipe] Vous devez appartenir à une équipe."), false);
            return false;
        }

        final String type = normalize(requestedType);
        if (type.equals("RASSEMBLEMENT")) {
            sender.method_7353(class_2561.method_43470(
                    "§c[Equipe] Utilisez /ping rally pour placer un point de ralliement."), false);
            return false;
        }

        // Temporary pings from commands always ask for 30 seconds; broadcast clamps any requested
        // duration.
        broadcast(team.method_1197(), sender.method_7334().getName(), type, world, pos, 30);
        // Sends a chat line to the team in addition to the network payload; label supplies the
        // display word.
        TeamClaimManager.notifyTeam(sender.method_5682(), team.method_1197(), "§b[Ping " + label(type) + "] §f"
                + sender.method_7334().getName() + " · " + pos.method_10263() + ", " + pos.method_10264() + ", "
                + pos.method_10260());
        return true;
    }

    public static void broadcast(final String teamName, final String sender, final String requestedType,
                                  final class_3218 world, final class_2338 pos, final int durationSeconds) {
        // The team is looked up again by name, so a name with no matching team sends nothing.
        final class_268 team = world.method_14170().method_1153(teamName);
        if (team == null) {
            return;
        }

        // Normalizing here means a direct caller with an unknown type sends a non-persistent
        // RASSEMBLEMENT ping, because pingAt's refusal check is not on this path.
        final JsonObject object = payload(sender, normalize(requestedType), world, pos);
        // Clamps the duration to 5–120 seconds: 30 stays 30, 0 becomes 5, 200 becomes 120.
        object.addProperty("duration", Math.max(5, Math.min(120, durationSeconds)));
        object.addProperty("persistent", false);
        sendToTeam(team, new TeamPingPayload(object.toString()), world.method_8503());
    }

    /**
     * Stores a null sender as an empty string, writes the whole file on every call, and then
     * pushes the new point only to the members of this team.
     */
    public static void setRally(final String teamName, final String sender, final class_3218 world,
                                 final class_2338 pos) {
        final RallyPoint point = new RallyPoint(sender == null ? "" : sender,
                world.method_27983().method_29177().toString(), pos.method_10263(), pos.method_10264(),
                pos.method_10260());
        RALLIES.put(teamName, point);
        save(world.method_8503());
        broadcastRally(teamName, point, world.method_8503());
    }

    /**
     * Returns whether the team had a rally. Only then does it save and resync every online player,
     * so that members of this team receive the clear message and no new rally.
     */
    public static boolean clearRally(final String teamName, final MinecraftServer server) {
        final boolean removed = RALLIES.remove(teamName) != null;
        if (removed) {
            save(server);
            syncRallies(server);
        }
        return removed;
    }

    /**
     * Each online player first gets a clear message, then their own team's rally if there is one.
     * Players with no team, or whose team has no rally, end up with only the clear message.
     */
    public static void syncRallies(final MinecraftServer server) {
        final TeamPingPayload clear = clearPayload();
        for (final class_3222 player : server.method_3760().method_14571()) {
            send(player, clear);
            final class_268 team = player.method_5781();
            final RallyPoint point = team == null ? null : RALLIES.get(team.method_1197());
            if (point != null) {
                sendRally(player, point, server);
            }
        }
    }

    private static void broadcastRally(final String teamName, final RallyPoint point, final MinecraftServer server) {
        final class_268 team = server.method_3845().method_1153(teamName);
        if (team == null) {
            return;
        }

        // Only members who are online at that moment get the point; an absent member receives it
        // the next time syncRallies runs.
        for (final String member : team.method_1204()) {
            final class_3222 player = server.method_3760().method_14566(member);
            if (player != null) {
                send(player, clearPayload());
                sendRally(player, point, server);
            }
        }
    }

    private static void sendRally(final class_3222 target, final RallyPoint point, final MinecraftServer server) {
        final JsonObject object = new JsonObject();
        object.addProperty("type", "RASSEMBLEMENT");
        object.addProperty("sender", point.sender());
        object.addProperty("dimension", point.dimension());
        object.addProperty("x", point.x());
        object.addProperty("y", point.y());
        object.addProperty("z", point.z());
        // Duration 0 with persistent true is what separates a rally from temporary pings, which
        // carry 5–120 and false.
        object.addProperty("duration", 0);
        object.addProperty("persistent", true);
        send(target, new TeamPingPayload(object.toString()));
    }

    private static JsonObject payload(final String sender, final String type, final class_3218 world,
                                      final class_2338 pos) {
        final JsonObject object = new JsonObject();
        object.addProperty("type", type);
        object.addProperty("sender", sender == null ? "" : sender);
        object.addProperty("dimension", world.method_27983().method_29177().toString());
        object.addProperty("x", pos.method_10263());
        object.addProperty("y", pos.method_10264());
        object.addProperty("z", pos.method_10260());
        return object;
    }

    /**
     * A payload holding only clearRally set to true, with no position or type.
     */
    private static TeamPingPayload clearPayload() {
        final JsonObject object = new JsonObject();
        object.addProperty("clearRally", true);
        return new TeamPingPayload(object.toString());
    }

    private static void sendToTeam(final class_268 team, final TeamPingPayload payload, final MinecraftServer server) {
        for (final String member : team.method_1204()) {
            final class_3222 player = server.method_3760().method_14566(member);
            if (player != null) {
                send(player, payload);
            }
        }
    }

    private static void send(final class_3222 target, final TeamPingPayload payload) {
        // Players whose client cannot receive TeamPingPayload.ID are skipped without any message.
        if (ServerPlayNetworking.canSend(target, TeamPingPayload.ID)) {
            ServerPlayNetworking.send(target, payload);
        }
    }

    private static void load(final MinecraftServer server) {
        RALLIES.clear();
        final Path file = storageFile(server);
        // A missing file leaves the map empty, since it was cleared just above.
        if (!Files.isRegularFile(file)) {
            return;
        }

        // Any parse error is logged as a warning instead of stopping startup. Entries read before
        // the failing one stay in the map. A missing x, y or z makes get return null and throw,
        // which ends up in this catch.
        try {
            final JsonObject root = JsonParser.parseString(
                    Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            for (final Map.Entry<String, JsonElement> entry : root.entrySet()) {
                final JsonObject value = entry.getValue().getAsJsonObject();
                RALLIES.put(entry.getKey(), new RallyPoint(string(value, "sender"), string(value, "dimension"),
                        value.get("x").getAsInt(), value.get("y").getAsInt(), value.get("z").getAsInt()));
            }
        } catch (final Exception exception) {
            LorreDor.LOGGER.warn("Impossible de charger les ralliements", exception);
        }
    }

    /**
     * A null server writes nothing. Otherwise the full map replaces the file's contents, and an
     * empty map is written as an empty JSON object.
     */
    private static void save(final MinecraftServer server) {
        if (server == null) {
            return;
        }

        final JsonObject root = new JsonObject();
        for (final Map.Entry<String, RallyPoint> entry : RALLIES.entrySet()) {
            final RallyPoint point = entry.getValue();
            final JsonObject value = new JsonObject();
            value.addProperty("sender", point.sender());
            value.addProperty("dimension", point.dimension());
            value.addProperty("x", point.x());
            value.addProperty("y", point.y());
            value.addProperty("z", point.z());
            root.add(entry.getKey(), value);
        }

        try {
            Files.writeString(storageFile(server), GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (final Exception exception) {
            LorreDor.LOGGER.warn("Impossible d'enregistrer les ralliements", exception);
        }
    }

    private static Path storageFile(final MinecraftServer server) {
        // The file name is fixed, so there is a single file of rallies per server storage root.
        return server.method_27050(class_5218.field_24188).resolve("lorredor-ralliements.json");
    }

    private static String normalize(final String value) {
        // Trims and upper-cases with Locale.ROOT, so " danger " becomes "DANGER" whatever the
        // server's default locale is.
        final String normalized = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        return TYPES.contains(normalized) ? normalized : "RASSEMBLEMENT";
    }

    private static String label(final String type) {
        return switch (type) {
            case "DANGER" -> "DANGER";
            case "ENNEMI" -> "ENNEMI";
            case "RESSOURCE" -> "RESSOURCE";
            case "INTRUSION" -> "INTRUSION";
            // RASSEMBLEMENT and any other value fall to "ICI".
            default -> "ICI";
        };
    }

    private static String string(final JsonObject object, final String name) {
        // A missing field reads as an empty string, which is how the sender and dimension of saved
        // entries are read.
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    /**
     * Only plain values are stored: the dimension as its identifier string and the coordinates as
     * block integers.
     */
    private record RallyPoint(String sender, String dimension, int x, int y, int z) {
    }
}
