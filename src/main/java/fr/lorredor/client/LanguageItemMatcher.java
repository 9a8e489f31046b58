/*
 * Builds, for each active language pack, a table from normalized alias text to a typed target
 * (item, block, entity, potion or family id) and finds the longest alias contained in recognized
 * text. rebuild() fills each table in a fixed order: translated registry names and short tokens
 * from the game's language file, then the pack's dictionary file, then user custom aliases.
 * setCustomAliases() stores the user entries and rebuilds at once, while match() only reads the
 * tables. The two static row builders read the same dictionary files and translations to produce
 * display rows.
 */
package fr.lorredor.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorredor.world.VariantFamilies;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1299;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

@Environment(EnvType.CLIENT)
final class LanguageItemMatcher {
    @Environment(EnvType.CLIENT)
    record Match(String type, class_2960 id, String alias, String language) {}

    @Environment(EnvType.CLIENT)
    private record Target(String type, class_2960 id) {}

    /**
     * Keyed by pack id in activePacks() order; match() must be given a pack id as its language
     * argument.
     */
    private final Map<String, Map<String, Target>> byLanguage = new LinkedHashMap<>();
    private List<ManagerClientState.DictionaryEntry> customAliases = List.of();

    /**
     * Starts from an empty map each time, so packs no longer active disappear, and each pack loads
     * its own translation file.
     */
    void rebuild(class_310 client) {
        byLanguage.clear();
        for (LanguagePackManager.ActivePack pack : LanguagePackManager.activePacks()) {
            Map<String, Target> aliases = new HashMap<>();
            byLanguage.put(pack.id(), aliases);
            JsonObject translations = loadTranslations(client, pack.id());
            // Registry names go first, pack dictionary entries next and custom aliases last; since
            // addAlias() overwrites, a custom alias replaces a pack or registry alias with the
            // same text.
            registerMinecraftRegistry(client, pack.id(), translations, aliases);
            loadPackDictionary(pack, aliases);
            loadCustomDictionary(pack.id(), aliases);
        }
    }

    void setCustomAliases(List<ManagerClientState.DictionaryEntry> entries, class_310 client) {
        // Copies the entries before rebuilding, so later changes to the caller's list are not
        // seen.
        customAliases = List.copyOf(entries);
        rebuild(client);
    }

    Optional<Match> match(String language, String recognizedText) {
        Map<String, Target> aliases = byLanguage.get(language);
        // An unknown pack id or an empty table gives no match without normalizing the text.
        if (aliases == null || aliases.isEmpty()) return Optional.empty();
        String normalized = normalize(recognizedText);
        String best = null;
        Target result = null;
        // Keeps the longest contained alias: with aliases of 5 and 12 characters both present, the
        // 12-character one wins; between equal lengths the winner depends on HashMap iteration
        // order.
        for (Map.Entry<String, Target> entry : aliases.entrySet()) {
            String alias = entry.getKey();
            if (RecognitionText.containsAlias(normalized, alias)
                    && (best == null || alias.length() > best.length())) {
                best = alias;
                result = entry.getValue();
            }
        }
        return result == null ? Optional.empty() : Optional.of(new Match(result.type(), result.id(), best, language));
    }

    private void registerMinecraftRegistry(class_310 client, String language, JsonObject translations, Map<String, Target> aliases) {
        Map<String, Target> tokens = new HashMap<>();
        Set<String> ambiguous = new HashSet<>();
        // Entries that are class_1747 instances are typed "block", the rest "item"; in the en_us
        // pack the id path with underscores turned into spaces is added too, so oak_planks also
        // answers to "oak planks".
        for (class_1792 item : class_7923.field_41178) {
            class_2960 id = class_7923.field_41178.method_10221(item);
            Target target = item instanceof class_1747 ? new Target("block", id) : new Target("item", id);
            addTranslated(translations, item.method_7876(), target, aliases, tokens, ambiguous);
            if (language.equals("en_us")) {
                addAlias(id.method_12832().replace('_', ' '), target, aliases);
            }
        }
        for (class_2248 block : class_7923.field_41175) {
            class_2960 id = class_7923.field_41175.method_10221(block);
            // Ids already registered by the first loop as a class_1747 entry are skipped, so each
            // such id is added once, as a block.
            if (class_7923.field_41178.method_10250(id) && class_7923.field_41178.method_10223(id) instanceof class_1747) continue;
            Target target = new Target("block", id);
            addTranslated(translations, block.method_9539(), target, aliases, tokens, ambiguous);
            if (language.equals("en_us")) {
                addAlias(id.method_12832().replace('_', ' '), target, aliases);
            }
        }
        for (class_1299<?> type : class_7923.field_41177) {
            class_2960 id = class_7923.field_41177.method_10221(type);
            // The player entity type is never a target, matching valid().
            if (id.equals(class_2960.method_60655("minecraft", "player"))) continue;
            Target target = new Target("entity", id);
            addTranslated(translations, type.method_5882(), target, aliases, tokens, ambiguous);
            if (language.equals("en_us")) {
                addAlias(id.method_12832().replace('_', ' '), target, aliases);
            }
        }
        registerPotions(client, language, translations, aliases, tokens, ambiguous);
        // Single-word and short-phrase tokens only count when they point to one target.
        tokens.forEach((token, candidate) -> {
            // putIfAbsent keeps full names and id aliases ahead of tokens, so a token never
            // replaces a complete alias with the same text.
            if (!ambiguous.contains(token)) aliases.putIfAbsent(token, candidate);
        });
    }

    private void registerPotions(
            class_310 client,
            String language,
            JsonObject translations,
            Map<String, Target> aliases,
            Map<String, Target> tokens,
            Set<String> ambiguous
    ) {
        // Nothing is added while client.field_1687 is null; potion aliases then stay absent until
        // a later rebuild.
        if (client.field_1687 == null) return;
        var registry = client.field_1687.method_30349().method_30530(class_7924.field_41215);
        List<class_1792> forms = List.of(class_1802.field_8574, class_1802.field_8436, class_1802.field_8150, class_1802.field_8087);
        for (class_6880.class_6883<class_1842> entry : registry.method_40270().toList()) {
            Optional<class_2960> optionalId = entry.method_40230().map(key -> key.method_29177());
            if (optionalId.isEmpty()) continue;
            // Every potion id is folded through VariantFamilies.potionFamilyId, so variants of one
            // family share a target.
            class_2960 id = VariantFamilies.potionFamilyId(optionalId.get());
            Target target = new Target("potion", id);
            // Each of the four forms yields its own translation key from the form's key plus
            // ".effect.", so every form's name points to the same target.
            for (class_1792 form : forms) {
                String key = class_1842.method_8051(Optional.of(entry), form.method_7876() + ".effect.");
                addTranslated(translations, key, target, aliases, tokens, ambiguous);
            }
            if (language.equals("en_us")) {
                addAlias(id.method_12832().replace('_', ' '), target, aliases);
            }
        }
    }

    private static void addTranslated(
            JsonObject translations,
            String key,
            Target target,
            Map<String, Target> aliases,
            Map<String, Target> tokens,
            Set<String> ambiguous
    ) {
        // Keys absent from the language file add nothing, which also covers the empty object from
        // a failed load.
        if (!translations.has(key)) return;
        String translated = translations.get(key).getAsString();
        addAlias(translated, target, aliases);
        collectTokens(translated, target, tokens, ambiguous);
    }

    private static void collectTokens(String text, Target target, Map<String, Target> candidates, Set<String> ambiguous) {
        // Words under 4 characters and these stop words never become single-word tokens.
        Set<String> stopWords = Set.of("block", "bloc", "blocs", "with", "without", "from", "pour", "avec", "sans", "dans", "sous", "dessus", "the", "des", "une", "les", "sur", "par", "vers");
        String[] words = normalize(text).split(" ");
        for (String word : words) {
            if (word.length() < 4 || stopWords.contains(word)) continue;
            // The first target seen keeps the slot; a different later target marks the word
            // ambiguous for good, across every registry of this pack.
            Target previous = candidates.putIfAbsent(word, target);
            if (previous != null && !previous.equals(target)) ambiguous.add(word);
        }
        // Then every run of 2 or 3 consecutive words whose joined text has at least 7 characters:
        // a 3-word name gives two 2-word phrases and one 3-word phrase, a 1-word name gives none.
        for (int size = 2; size <= Math.min(3, words.length); size++) {
            for (int start = 0; start + size <= words.length; start++) {
                String phrase = String.join(" ", Arrays.copyOfRange(words, start, start + size));
                if (phrase.length() >= 7) {
                    Target previous = candidates.putIfAbsent(phrase, target);
                    if (previous != null && !previous.equals(target)) ambiguous.add(phrase);
                }
            }
        }
    }

    private static void loadPackDictionary(LanguagePackManager.ActivePack pack, Map<String, Target> aliases) {
        // Expects an object with an "aliases" array of entries carrying type, target and a words
        // array; any error stops this file, keeping entries already added.
        try (Reader reader = Files.newBufferedReader(pack.dictionary(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray entries = root.getAsJsonArray("aliases");
            for (JsonElement element : entries) {
                JsonObject entry = element.getAsJsonObject();
                String type = entry.get("type").getAsString();
                class_2960 id = class_2960.method_12829(entry.get("target").getAsString());
                // Ids the parser rejects and targets failing valid() are skipped one by one.
                if (id == null || !valid(type, id)) continue;
                // Potion targets are folded to their family id, as registry potions are.
                Target target = new Target(type, type.equals("potion") ? VariantFamilies.potionFamilyId(id) : id);
                entry.getAsJsonArray("words").forEach(word -> addAlias(word.getAsString(), target, aliases));
            }
        } catch (Exception ignored) {
            // Unreadable dictionaries are skipped.
        }
    }

    private void loadCustomDictionary(String language, Map<String, Target> aliases) {
        for (ManagerClientState.DictionaryEntry entry : customAliases) {
            // An entry applies to its own language or, with language "all", to every pack.
            if (!entry.language().equals("all") && !entry.language().equals(language)) continue;
            class_2960 id = class_2960.method_12829(entry.id());
            if (id == null || !valid(entry.type(), id)) continue;
            addAlias(entry.alias(), new Target(entry.type(), entry.type().equals("potion")
                    ? VariantFamilies.potionFamilyId(id) : id), aliases);
        }
    }

    /**
     * Items, blocks and entities must exist in their registries; potions only need the minecraft
     * namespace, families the lorredor namespace, and any other type is rejected.
     */
    private static boolean valid(String type, class_2960 id) {
        return switch (type) {
            case "item" -> class_7923.field_41178.method_10250(id);
            case "block" -> class_7923.field_41175.method_10250(id);
            case "entity" -> class_7923.field_41177.method_10250(id)
                    && !id.equals(class_2960.method_60655("minecraft", "player"));
            case "potion" -> id.method_12836().equals("minecraft");
            case "family" -> id.method_12836().equals("lorredor");
            default -> false;
        };
    }

    private static void addAlias(String text, Target target, Map<String, Target> aliases) {
        String normalized = normalize(text);
        // Only text RecognitionText accepts is kept; put() lets the latest source win for a given
        // text.
        if (RecognitionText.isUsableAlias(normalized)) aliases.put(normalized, target);
    }

    /**
     * Reads lang/<language>.json through the resource manager; a missing resource or any read
     * failure yields an empty object instead of an exception.
     */
    private static JsonObject loadTranslations(class_310 client, String language) {
        try {
            Optional<class_3298> resource = client.method_1478()
                    .method_14486(class_2960.method_60655("minecraft", "lang/" + language + ".json"));
            if (resource.isPresent()) {
                try (Reader reader = resource.get().method_43039()) {
                    return JsonParser.parseReader(reader).getAsJsonObject();
                }
            }
        } catch (Exception ignored) {
        }
        return new JsonObject();
    }

    /**
     * One row per dictionary entry: words joined by " · ", then upper-cased pack id, type and
     * target, so words arc and archer for item minecraft:bow in pack fr_fr give "arc · archer" and
     * "FR_FR · item · minecraft:bow". A broken file ends only its own rows.
     */
    static List<String[]> activeDictionaryRows() {
        List<String[]> result = new ArrayList<>();
        for (LanguagePackManager.ActivePack pack : LanguagePackManager.activePacks()) {
            try (Reader reader = Files.newBufferedReader(pack.dictionary(), StandardCharsets.UTF_8)) {
                JsonArray entries = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("aliases");
                for (JsonElement element : entries) {
                    JsonObject entry = element.getAsJsonObject();
                    List<String> words = new ArrayList<>();
                    entry.getAsJsonArray("words").forEach(word -> words.add(word.getAsString()));
                    result.add(new String[] {
                            String.join(" · ", words),
                            pack.id().toUpperCase(Locale.ROOT) + " · " + entry.get("type").getAsString()
                                    + " · " + entry.get("target").getAsString()
                    });
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Lists each pack's translated potion names using only the class_1802.field_8574 form key,
     * labelled with the raw id rather than the family id; returns an empty list while
     * client.field_1687 is null.
     */
    static List<String[]> potionDictionaryEntries(class_310 client) {
        List<String[]> result = new ArrayList<>();
        if (client.field_1687 == null) return result;
        for (LanguagePackManager.ActivePack pack : LanguagePackManager.activePacks()) {
            JsonObject translations = loadTranslations(client, pack.id());
            var registry = client.field_1687.method_30349().method_30530(class_7924.field_41215);
            for (class_6880.class_6883<class_1842> entry : registry.method_40270().toList()) {
                Optional<class_2960> id = entry.method_40230().map(key -> key.method_29177());
                if (id.isEmpty()) continue;
                String key = class_1842.method_8051(Optional.of(entry), class_1802.field_8574.method_7876() + ".effect.");
                if (translations.has(key)) {
                    result.add(new String[] {
                            translations.get(key).getAsString(),
                            pack.id().toUpperCase(Locale.ROOT) + " · Potion · " + id.get()
                    });
                }
            }
        }
        return result;
    }

    private static String normalize(String value) {
        // Tables and queries share this normalization, so stored aliases line up with recognized
        // text.
        return RecognitionText.normalize(value);
    }
}
