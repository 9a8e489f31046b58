/*
 * Keeps the manager's rule settings in static fields, reads them from lorredor/settings.json in
 * the Fabric config directory, and writes them back. load has to run first because it sets the
 * path, and until then save does nothing. Numbers are clamped to the same fixed ranges in load and
 * in apply, and flags are masked to ALL_FLAGS. Other classes read the values through the getters
 * and enabled, and payload packs them for clients.
 */
package fr.lorredor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorredor.network.ManagerSettingsPayload;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

final class VoixConfig {
    private static final int DEFAULT_ENTITY_RADIUS = 32;
    private static final int DEFAULT_CHUNK_RADIUS = 2;
    private static int entityRadius = DEFAULT_ENTITY_RADIUS;
    private static int hostileSpawnCount = 5;
    private static int chunkRadius = DEFAULT_CHUNK_RADIUS;
    // Rule bits: 1 blocks, 2 inventories, 4 ground items, 8 non-hostile entities, 16 hostile entities,
    // 32 microphone enforcement. All enabled by default.
    private static int flags = ManagerSettingsPayload.ALL_FLAGS;
    /**
     * Stays null until load runs.
     */
    private static Path configFile;

    private VoixConfig() {
    }

    static void load() {
        Path file = FabricLoader.getInstance().getConfigDir()
            .resolve("lorredor")
            .resolve("settings.json");

        configFile = file;
        try {
            Files.createDirectories(file.getParent());
            // A missing file is written with the current values and loading stops there.
            if (!Files.isRegularFile(file)) {
                save();
                return;
            }

            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                .getAsJsonObject();
            // A file without schema_version counts as version 1.
            int schemaVersion = root.has("schema_version") ? root.get("schema_version").getAsInt() : 1;
            if (root.has("entity_radius")) {
                // Out-of-range values are clamped, not rejected: 200 loads as 128, and 1 loads as
                // 4.
                entityRadius = Math.max(4, Math.min(128, root.get("entity_radius").getAsInt()));
            }
            if (root.has("hostile_spawn_count")) {
                hostileSpawnCount = Math.max(1, Math.min(20, root.get("hostile_spawn_count").getAsInt()));
            }
            if (root.has("chunk_radius")) {
                chunkRadius = Math.max(0, Math.min(6, root.get("chunk_radius").getAsInt()));
            }
            if (root.has("flags")) {
                flags = root.get("flags").getAsInt() & ManagerSettingsPayload.ALL_FLAGS;
            }
            // Below schema 2 the microphone bit is forced on whatever the stored flags say, so
            // stored 31 loads as 63.
            if (schemaVersion < 2) {
                flags |= ManagerSettingsPayload.MICROPHONE_ENFORCEMENT;
            }
            // Any file below schema 3 is rewritten at once in the current format.
            if (schemaVersion < 3) {
                save();
            }
        } catch (Exception exception) {
            // A file that can't be read leaves every rule at its default.
            entityRadius = DEFAULT_ENTITY_RADIUS;
            // Values read before the failure are reset too, so a half-read file never mixes stored
            // values with defaults.
            hostileSpawnCount = 5;
            chunkRadius = DEFAULT_CHUNK_RADIUS;
            flags = ManagerSettingsPayload.ALL_FLAGS;
            LorreDor.LOGGER.error("Impossible de lire les réglages du gestionnaire", exception);
        }
    }

    static int entityRadius() {
        return entityRadius;
    }

    static int hostileSpawnCount() {
        return hostileSpawnCount;
    }

    static int chunkRadius() {
        return chunkRadius;
    }

    static boolean enabled(int flag) {
        // Any overlapping bit counts, so a mask of several bits tests whether at least one of them
        // is on.
        return (flags & flag) != 0;
    }

    static ManagerSettingsPayload payload() {
        return new ManagerSettingsPayload(entityRadius, hostileSpawnCount, chunkRadius, flags);
    }

    static void apply(ManagerSettingsPayload settings) {
        entityRadius = Math.max(4, Math.min(128, settings.entityRadius()));
        hostileSpawnCount = Math.max(1, Math.min(20, settings.hostileSpawnCount()));
        chunkRadius = Math.max(0, Math.min(6, settings.chunkRadius()));
        flags = settings.flags() & ManagerSettingsPayload.ALL_FLAGS;
        // Each accepted change is written to disk at once.
        save();
    }

    private static void save() {
        if (configFile == null) {
            return;
        }

        try {
            Files.createDirectories(configFile.getParent());
            String json = "{\n"
                + "  \"schema_version\": 3,\n"
                + "  \"entity_radius\": " + entityRadius + ",\n"
                + "  \"hostile_spawn_count\": " + hostileSpawnCount + ",\n"
                + "  \"chunk_radius\": " + chunkRadius + ",\n"
                + "  \"flags\": " + flags + "\n"
                + "}\n";
            // Write failures are swallowed, so the values in memory stay in force even when the
            // file is not updated.
            Files.writeString(configFile, json, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }
}
