/*
 * Keeps server-defined aliases that map a word, optionally per language, to an item, block, entity
 * or potion id, held in a static list and saved as pretty-printed JSON. load() must run first: it
 * sets the file path and reads the file without rewriting it. The public replaceFromJson validates
 * a whole array, swaps it in and writes it back. json() serializes the current list, and its
 * output is what save() writes. All public methods synchronize on the class.
 */
package fr.lorredor.dictionary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Dictionnaire personnalisé du serveur, conservé en JSON dans le dossier de
 * configuration du mod.
 */
public final class ServerDictionary {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final int MAX_ENTRIES = 512;
	private static final Set<String> TYPES =
			Set.of("item", "block", "entity", "potion");
	/**
	 * Shared by all methods under the class lock. Its contents are only ever replaced as a whole,
	 * never edited entry by entry.
	 */
	private static final List<Entry> ENTRIES = new ArrayList<>();
	/**
	 * Null until load() runs, and save() returns without writing while it is null.
	 */
	private static Path file;

	private ServerDictionary() {
	}

	public static synchronized void load() {
		file = FabricLoader.getInstance().getConfigDir()
				.resolve("lorredor")
				.resolve("custom-dictionary.json");
		// Cleared first, so a missing or unreadable file leaves an empty dictionary rather than
		// stale entries.
		ENTRIES.clear();
		try {
			if (Files.isRegularFile(file))
				replaceFromJson(Files.readString(file, StandardCharsets.UTF_8), false);
		} catch (Exception ignored) {
			ENTRIES.clear();
		}
	}

	public static synchronized UpdateResult replaceFromJson(String json) {
		return replaceFromJson(json, true);
	}

	/**
	 * All-or-nothing: entries go into a local list, and the first failing entry returns its
	 * message before ENTRIES is touched. A missing field or a non-object element throws, which
	 * ends in the generic invalid-JSON message.
	 */
	private static UpdateResult replaceFromJson(String json, boolean save) {
		try {
			JsonArray array = JsonParser.parseString(json).getAsJsonArray();
			if (array.size() > MAX_ENTRIES)
				return new UpdateResult(false, "512 entrées personnalisées maximum");
			List<Entry> validated = new ArrayList<>();
			Set<String> seen = new HashSet<>();
			for (JsonElement element : array) {
				JsonObject object = element.getAsJsonObject();
				// Alias and id are trimmed, while type and language are also lowercased, so " Item
				// " becomes "item".
				String alias = object.get("alias").getAsString().trim();
				String type = object.get("type").getAsString().toLowerCase(Locale.ROOT)
						.trim();
				String language = object.has("language")
						? object.get("language").getAsString().toLowerCase(Locale.ROOT)
						.trim()
						: "all";
				class_2960 id = class_2960.method_12829(object.get("id").getAsString().trim());
				if (alias.length() < 3 || alias.length() > 64)
					return new UpdateResult(false,
							"Chaque mot doit contenir entre 3 et 64 caractères");
				// A null from id parsing is rejected here, as are unknown types and ids longer
				// than 128 characters.
				if (!TYPES.contains(type) || id == null
						|| id.toString().length() > 128 || !validTarget(type, id))
					return new UpdateResult(false,
							"Cible invalide pour « " + alias + " »");
				// The pattern accepts values such as "fr_fr" or "en_us"; "fr" alone fails.
				if (!language.equals("all")
						&& !language.matches("[a-z]{2,3}_[a-z0-9]{2,8}"))
					return new UpdateResult(false,
							"Langue invalide pour « " + alias + " »");
				// The key ignores case within a language, so "Épée" and "épée" in fr_fr collide.
				// The same alias under "all" and under "fr_fr" does not collide.
				String key = language + "|"
						+ alias.toLowerCase(Locale.ROOT);
				if (!seen.add(key))
					return new UpdateResult(false, "Alias en double : " + alias);
				validated.add(new Entry(alias, language, type, id.toString()));
			}
			// Reached only after every entry passes. An empty array is valid and clears the
			// dictionary.
			ENTRIES.clear();
			ENTRIES.addAll(validated);
			// A failed write is reported as such, not as invalid JSON.
			if (save)
				try {
					save();
				} catch (Exception exception) {
					// ENTRIES already holds the new list at this point, so memory and file differ
					// until the next save succeeds.
					return new UpdateResult(false, "Dictionnaire non enregistré sur le disque");
				}
			return new UpdateResult(true,
					ENTRIES.size() + " entrées personnalisées enregistrées");
		} catch (Exception exception) {
			return new UpdateResult(false, "Dictionnaire JSON invalide");
		}
	}

	private static boolean validTarget(String type, class_2960 id) {
		return switch (type) {
			case "item" -> class_7923.field_41178.method_10250(id);
			case "block" -> class_7923.field_41175.method_10250(id);
			case "entity" -> class_7923.field_41177.method_10250(id);
			// Potions get no table lookup, only a comparison of one part of the id with
			// "minecraft".
			case "potion" -> id.method_12836().equals("minecraft");
			default -> false;
		};
	}

	public static synchronized String json() {
		JsonArray array = new JsonArray();
		for (Entry entry : ENTRIES) {
			JsonObject object = new JsonObject();
			object.addProperty("alias", entry.alias());
			// Language is written even when it defaulted to "all", so reading this output back
			// yields the same entries.
			object.addProperty("language", entry.language());
			object.addProperty("type", entry.type());
			object.addProperty("id", entry.id());
			array.add(object);
		}
		return GSON.toJson(array);
	}

	private static void save() throws Exception {
		if (file == null)
			return;
		Files.createDirectories(file.getParent());
		// json() re-enters the class lock already held by the caller.
		Files.writeString(file, json() + System.lineSeparator(),
				StandardCharsets.UTF_8);
	}

	public record Entry(String alias, String language, String type, String id) {
	}

	public record UpdateResult(boolean success, String message) {
	}
}
