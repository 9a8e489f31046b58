/*
 * Keeps one position, scale and visibility setting per HUD marker in a static EnumMap and mirrors
 * it to a pretty-printed JSON file under the Fabric config directory. load() must run first: it
 * sets the file path, fills defaults, then overlays readable per-element entries from disk. Reads
 * go through get(), which falls back to an element's defaults when the map lacks it. Every setter
 * except setPosition rewrites the whole file at once.
 */
package fr.lorredor.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
final class HudPreferences {
    static final float MIN_SCALE = 0.5F;
    static final float MAX_SCALE = 2.5F;

    @Environment(EnvType.CLIENT)
    enum Element {
        RALLY("rally", "Ralliement", 0.50F, 0.82F, 1.0F, 0xFFFF3F76),
        BASE("base", "Base", 0.36F, 0.76F, 1.0F, 0xFF42DED3),
        PING("ping", "Ping tactique", 0.64F, 0.76F, 1.0F, 0xFF55E08A),
        TEAMMATE("teammate", "Coéquipier", 0.50F, 0.70F, 0.9F, 0xFF62A8FF);

        final String id;
        final String label;
        final float defaultX;
        final float defaultY;
        final float defaultScale;
        final int color;

        Element(String id, String label, float defaultX, float defaultY, float defaultScale, int color) {
            this.id = id;
            this.label = label;
            this.defaultX = defaultX;
            this.defaultY = defaultY;
            this.defaultScale = defaultScale;
            this.color = color;
        }

        /**
         * Linear scan over the constants; an unknown or null id returns null, so callers must
         * check the result.
         */
        static Element byId(String id) {
            for (Element element : values()) {
                if (element.id.equals(id)) return element;
            }
            return null;
        }
    }

    @Environment(EnvType.CLIENT)
    record Setting(float x, float y, float scale, boolean visible) {
    }

    private static final EnumMap<Element, Setting> SETTINGS = new EnumMap<>(Element.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until load() runs; save() checks it, so calls made earlier are dropped instead of
     * failing.
     */
    private static Path file;

    private HudPreferences() {
    }

    static void load() {
        file = FabricLoader.getInstance().getConfigDir().resolve("lorredor").resolve("client-hud.json");
        // Defaults go in first, so elements absent from the file, or whose entry is not an object,
        // keep them.
        resetDefaults();
        try {
            // A missing file is created from the defaults just set.
            if (!Files.isRegularFile(file)) {
                save();
                return;
            }
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Element element : Element.values()) {
                JsonElement value = root.get(element.id);
                if (value == null || !value.isJsonObject()) continue;
                JsonObject entry = value.getAsJsonObject();
                Setting fallback = SETTINGS.get(element);
                float x = number(entry, "x", fallback.x());
                float y = number(entry, "y", fallback.y());
                float scale = number(entry, "scale", fallback.scale());
                // An absent flag means shown; if reading it throws, the catch below discards every
                // entry applied so far.
                boolean visible = !entry.has("visible") || entry.get("visible").getAsBoolean();
                // Disk values are clamped like user edits, e.g. an x of 1.4 is stored as 0.98.
                SETTINGS.put(element, sanitize(x, y, scale, visible));
            }
        } catch (Exception ignored) {
            // Any read or parse failure, such as a top-level value that is not an object, restores
            // all defaults.
            resetDefaults();
        }
    }

    static Setting get(Element element) {
        return SETTINGS.getOrDefault(element, defaults(element));
    }

    /**
     * Clamps but does not write to disk; the position persists only on a later save(), direct or
     * through another setter.
     */
    static void setPosition(Element element, float x, float y) {
        Setting current = get(element);
        SETTINGS.put(element, sanitize(x, y, current.scale(), current.visible()));
    }

    static void setScale(Element element, float scale) {
        Setting current = get(element);
        // Snapping happens before clamping: 1.234 becomes 1.25, and 3.0 becomes the 2.5 maximum.
        SETTINGS.put(element, sanitize(current.x(), current.y(), snapScale(scale), current.visible()));
        save();
    }

    static void setVisible(Element element, boolean visible) {
        Setting current = get(element);
        SETTINGS.put(element, new Setting(current.x(), current.y(), current.scale(), visible));
        save();
    }

    static void reset(Element element) {
        SETTINGS.put(element, defaults(element));
        save();
    }

    static void resetAll() {
        resetDefaults();
        save();
    }

    static void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            JsonObject root = new JsonObject();
            for (Element element : Element.values()) {
                Setting setting = get(element);
                JsonObject entry = new JsonObject();
                entry.addProperty("x", round(setting.x()));
                entry.addProperty("y", round(setting.y()));
                entry.addProperty("scale", round(setting.scale()));
                entry.addProperty("visible", setting.visible());
                root.add(element.id, entry);
            }
            // The file is rewritten whole from get() for each element, with a trailing newline.
            Files.writeString(file, GSON.toJson(root) + "\n", StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            // Write failures are silently ignored.
        }
    }

    private static void resetDefaults() {
        SETTINGS.clear();
        for (Element element : Element.values()) SETTINGS.put(element, defaults(element));
    }

    private static Setting defaults(Element element) {
        return new Setting(element.defaultX, element.defaultY, element.defaultScale, true);
    }

    private static Setting sanitize(float x, float y, float scale, boolean visible) {
        return new Setting(clamp(x, 0.02F, 0.98F), clamp(y, 0.05F, 0.95F), clamp(scale, MIN_SCALE, MAX_SCALE), visible);
    }

    private static float snapScale(float value) {
        // Rounds to the nearest multiple of 0.05: 0.87 * 20 = 17.4, rounded to 17, gives 0.85.
        return Math.round(value * 20F) / 20F;
    }

    private static float number(JsonObject object, String key, float fallback) {
        try {
            // Returns the fallback when the key is missing or its value cannot be read as a float.
            return object.has(key) ? object.get(key).getAsFloat() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float round(float value) {
        // Keeps three decimals with a locale-independent format, so 0.8234 is written as 0.823
        // with a dot separator.
        return Float.parseFloat(String.format(Locale.ROOT, "%.3f", value));
    }
}
