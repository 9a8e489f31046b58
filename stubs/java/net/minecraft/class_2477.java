// Stand-in for Minecraft 1.21.1 (intermediary names): Language, the translations of the current language read from assets/*/lang/<code>.json. See README "Stand-ins".
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class class_2477 {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private class_2477() {}

    /** Loads the language from every namespace listed (minecraft and the mods). */
    public static void load(String code, Iterable<String> namespaces) {
        // Only this code is read; Minecraft loads en_us beneath the chosen language, so a key the
        // chosen language lacks shows English there.
        TRANSLATIONS.clear();
        for (String namespace : namespaces) {
            try {
                Enumeration<URL> files = class_2477.class.getClassLoader().getResources("assets/" + namespace + "/lang/" + code + ".json");
                while (files.hasMoreElements()) {
                    try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(entry -> TRANSLATIONS.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            } catch (Exception exception) {
                throw new IllegalStateException("Cannot read language " + code + " of " + namespace, exception);
            }
        }
    }

    static String get(String key) { return TRANSLATIONS.getOrDefault(key, key); }
}
