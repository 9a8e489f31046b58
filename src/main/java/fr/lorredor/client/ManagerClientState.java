/*
 * Keeps the client's copy of what the server syncs (settings, the manage flag, the alias
 * dictionary, teams, who the viewer is and any invite) beside this session's team chat, pings and
 * recognition history, all in static fields. The update methods take JSON text, parse it with
 * Gson's JsonParser and replace the fields whole, while the getters hand back the stored immutable
 * lists. Dictionary edits are not applied here: dictionaryJsonWithUpsert and dictionaryJsonWithout
 * only build the full array to send, and the local copy changes when the next updateDictionary
 * arrives. The chat, ping and history buffers are capped, and timed pings are dropped lazily, only
 * when activePings reads them.
 */
package fr.lorredor.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorredor.network.ManagerSettingsPayload;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * What the server last sent, plus this session's team chat and recognition history. Nothing is
 * saved to disk. Methods are synchronized because the recognizer may add history from another
 * thread; the lists handed out are immutable copies.
 */
@Environment(EnvType.CLIENT)
final class ManagerClientState {
    /**
     * Cap on the chat buffer: adding the 101st message drops the oldest.
     */
    private static final int MAX_MESSAGES = 100;
    /**
     * Cap on the history buffer; history is newest first, so the entry dropped past 50 is the
     * oldest, at the tail.
     */
    private static final int MAX_HISTORY = 50;
    /**
     * Cap on stored pings: past 50, index 0, the oldest added, is dropped even when it is
     * persistent.
     */
    private static final int MAX_PINGS = 50;
    /**
     * 24-hour clock stamp used by now() for chat and history entries, e.g. "14:05:09".
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final Gson GSON = new Gson();

    @Environment(EnvType.CLIENT)
    record DictionaryEntry(String alias, String language, String type, String id) {}

    @Environment(EnvType.CLIENT)
    record TeamEntry(String name, List<String> members, String leader, String voiceMode,
                     List<String> officers, List<OnlineMember> onlineMembers, BaseEntry base) {}

    @Environment(EnvType.CLIENT)
    record BaseEntry(String dimension, int x, int y, int z, int radius, int chunks) {}

    @Environment(EnvType.CLIENT)
    record OnlineMember(String name, String dimension, double x, double y, double z, float health) {}

    @Environment(EnvType.CLIENT)
    record Invite(String team) {}

    @Environment(EnvType.CLIENT)
    record TeamMessage(String time, String sender, String message) {}

    @Environment(EnvType.CLIENT)
    record PingEntry(String type, String sender, String dimension, int x, int y, int z, boolean persistent) {}

    @Environment(EnvType.CLIENT)
    record HistoryEntry(String time, String heard, String target) {}

    /**
     * expiresAt is in epoch milliseconds; persistent pings use Long.MAX_VALUE.
     */
    @Environment(EnvType.CLIENT)
    private record TimedPing(PingEntry ping, long expiresAt) {}

    // Same values as the server's defaults in VoixConfig, shown until the first sync.
    private static ManagerSettingsPayload settings = new ManagerSettingsPayload(32, 5, 2, ManagerSettingsPayload.ALL_FLAGS);
    /**
     * False until the first updateAdmin call.
     */
    private static boolean canManage;
    private static List<DictionaryEntry> dictionary = List.of();
    private static List<TeamEntry> teams = List.of();
    private static List<String> onlinePlayers = List.of();
    private static String viewerName = "";
    private static String viewerTeam = "";
    /**
     * The same fallback that updateTeams restores on every call and that string() uses when
     * viewer_role is absent.
     */
    private static String viewerRole = "SANS_EQUIPE";
    /**
     * Null means no pending invite; updateTeams resets it before parsing.
     */
    private static Invite invite;
    /**
     * These three buffers are only touched under the class lock and are never handed out; readers
     * get List.copyOf snapshots.
     */
    private static final List<TeamMessage> MESSAGES = new ArrayList<>();
    private static final List<TimedPing> PINGS = new ArrayList<>();
    private static final List<HistoryEntry> HISTORY = new ArrayList<>();

    private ManagerClientState() {
    }

    static synchronized void updateSettings(ManagerSettingsPayload payload) {
        // A null payload keeps the previous settings instead of clearing them.
        if (payload != null) settings = payload;
    }

    static synchronized ManagerSettingsPayload settings() {
        return settings;
    }

    static synchronized void updateAdmin(boolean value) {
        canManage = value;
    }

    static synchronized boolean canManage() {
        return canManage;
    }

    /**
     * Reads the array ServerDictionary.json() writes. Malformed entries are skipped, and anything
     * that is not an array empties the dictionary.
     */
    static synchronized void updateDictionary(String json) {
        // Entries are collected first so the dictionary is swapped in one assignment at the end.
        List<DictionaryEntry> entries = new ArrayList<>();
        try {
            // A root that is not an array makes getAsJsonArray throw, which reaches the outer
            // catch.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                try {
                    // A missing alias, type or id makes get return null and getAsString throw, so
                    // only that element is skipped; a missing language reads as "all", e.g.
                    // {"alias":"arc","type":"item","id":"x"} becomes arc/all/item/x.
                    JsonObject object = element.getAsJsonObject();
                    entries.add(new DictionaryEntry(
                            object.get("alias").getAsString(),
                            object.has("language") ? object.get("language").getAsString() : "all",
                            object.get("type").getAsString(),
                            object.get("id").getAsString()));
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
            entries.clear();
        }
        // Stored as an immutable copy, which lets dictionaryEntries return the field itself.
        dictionary = List.copyOf(entries);
    }

    static synchronized List<DictionaryEntry> dictionaryEntries() {
        return dictionary;
    }

    /**
     * The whole dictionary with one entry added or replaced. The entry keyed by the original alias
     * and language (none when originalAlias is blank) is replaced in its slot; otherwise the new
     * entry goes last.
     */
    static synchronized String dictionaryJsonWithUpsert(String originalAlias, String originalLanguage,
                                                        String alias, String language, String type, String id) {
        // key() never returns null, so with a null originalKey the equals test below never matches
        // and the new entry is appended.
        String originalKey = originalAlias == null || originalAlias.isBlank() ? null : key(originalLanguage, originalAlias);
        List<DictionaryEntry> result = new ArrayList<>();
        int slot = -1;
        for (DictionaryEntry entry : dictionary) {
            // Only the edited entry is replaced: an alias that collides with another entry is
            // sent as is, so the server refuses the duplicate.
            if (key(entry.language(), entry.alias()).equals(originalKey)) {
                // Only the first matching position is remembered; later entries with the same key
                // are dropped too. Example: editing b in [a, b, c] leaves result [a] with slot 1,
                // then [a, c], and the insert gives [a, updated, c].
                if (slot < 0) slot = result.size();
                continue;
            }
            result.add(entry);
        }
        DictionaryEntry updated = new DictionaryEntry(alias, language, type, id);
        // Inserting at the remembered slot keeps the edited alias where it was in the list order.
        if (slot < 0) result.add(updated);
        else result.add(slot, updated);
        return toJson(result);
    }

    static synchronized String dictionaryJsonWithout(String alias, String language) {
        // Compared through key(), so " Arc" in "FR" removes an entry stored as "arc" in "fr";
        // every entry with that key is left out.
        String removed = key(language, alias);
        List<DictionaryEntry> result = new ArrayList<>();
        for (DictionaryEntry entry : dictionary) {
            if (!key(entry.language(), entry.alias()).equals(removed)) result.add(entry);
        }
        return toJson(result);
    }

    /**
     * Reads TeamManager.stateJson. Anything else, such as the "[]" sent on disconnect, or a
     * malformed state, clears the team state.
     */
    static synchronized void updateTeams(String json) {
        // Everything is reset before parsing so any early return or exception leaves the team
        // state empty rather than half old.
        teams = List.of();
        onlinePlayers = List.of();
        viewerName = "";
        viewerTeam = "";
        viewerRole = "SANS_EQUIPE";
        invite = null;
        try {
            JsonElement parsed = JsonParser.parseString(json);
            // A root that is not an object, such as "[]", returns here with the cleared state.
            if (!parsed.isJsonObject()) return;
            JsonObject root = parsed.getAsJsonObject();
            List<TeamEntry> parsedTeams = new ArrayList<>();
            if (root.has("teams")) {
                // One malformed team throws out of the loop, so the whole update is discarded
                // rather than keeping the teams read so far.
                for (JsonElement element : root.getAsJsonArray("teams")) parsedTeams.add(team(element.getAsJsonObject()));
            }
            List<String> online = strings(root, "online_players");
            String name = string(root, "viewer_name", "");
            String team = string(root, "viewer_team", "");
            String role = string(root, "viewer_role", "SANS_EQUIPE");
            // An invite that is absent, null or not an object reads as no invite.
            Invite parsedInvite = root.has("invite") && root.get("invite").isJsonObject()
                    ? new Invite(string(root.getAsJsonObject("invite"), "team", "")) : null;
            // Assigned only once everything was read, so a malformed state leaves it all cleared.
            teams = List.copyOf(parsedTeams);
            // strings() already returns an immutable copy, so no further copy is taken.
            onlinePlayers = online;
            viewerName = name;
            viewerTeam = team;
            viewerRole = role;
            invite = parsedInvite;
        } catch (Exception ignored) {
        }
    }

    static synchronized List<TeamEntry> teams() {
        return teams;
    }

    /**
     * The team listing this player among its members, ignoring case, or null.
     */
    static synchronized TeamEntry teamForPlayer(String name) {
        // Teams are scanned in list order, so a name listed in two teams resolves to the first; a
        // null name never matches and gives null.
        for (TeamEntry team : teams) {
            for (String member : team.members()) {
                if (member.equalsIgnoreCase(name)) return team;
            }
        }
        return null;
    }

    static synchronized String viewerTeam() {
        return viewerTeam;
    }

    static synchronized String viewerRole() {
        return viewerRole;
    }

    static synchronized String viewerName() {
        return viewerName;
    }

    static synchronized List<String> onlinePlayers() {
        return onlinePlayers;
    }

    static synchronized Invite invite() {
        return invite;
    }

    static synchronized void addTeamMessage(String sender, String message) {
        // Null sender or message are stored as "" so the chat view never sees null fields.
        MESSAGES.add(new TeamMessage(now(), sender == null ? "" : sender, message == null ? "" : message));
        if (MESSAGES.size() > MAX_MESSAGES) MESSAGES.remove(0);
    }

    /**
     * Oldest first.
     */
    static synchronized List<TeamMessage> teamMessages() {
        return List.copyOf(MESSAGES);
    }

    /**
     * Reads TeamPingManager's JSON. {"clearRally":true} drops the persistent pings; any other ping
     * lasts its duration in seconds from now, or until the next clear when persistent.
     */
    static synchronized void addPing(String json) {
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            // A true clearRally only removes persistent pings and adds nothing; timed pings keep
            // running. A false clearRally falls through and is read as an ordinary ping.
            if (object.has("clearRally") && object.get("clearRally").getAsBoolean()) {
                PINGS.removeIf(timed -> timed.ping().persistent());
                return;
            }
            // Absent persistent means a timed ping; x, y and z below are required, and a missing
            // one throws and the ping is dropped.
            boolean persistent = object.has("persistent") && object.get("persistent").getAsBoolean();
            PingEntry ping = new PingEntry(
                    string(object, "type", "RASSEMBLEMENT"),
                    string(object, "sender", ""),
                    string(object, "dimension", ""),
                    object.get("x").getAsInt(),
                    object.get("y").getAsInt(),
                    object.get("z").getAsInt(),
                    persistent);
            // Defaults to 30 seconds when the server gives no duration.
            int duration = object.has("duration") ? object.get("duration").getAsInt() : 30;
            // Example: duration 10 at 1_000_000 ms gives 1_010_000. A negative duration clamps to
            // 0, so expiresAt is the current time and the next activePings removes it. The 1000L
            // makes the product a long, so large durations do not overflow int.
            long expiresAt = persistent ? Long.MAX_VALUE : System.currentTimeMillis() + Math.max(0, duration) * 1000L;
            PINGS.add(new TimedPing(ping, expiresAt));
            // The cap is checked after adding, so the list never holds more than 50.
            if (PINGS.size() > MAX_PINGS) PINGS.remove(0);
        } catch (Exception ignored) {
            // Malformed pings are ignored.
        }
    }

    static synchronized void clearPings() {
        // Unlike clearRally, this drops timed and persistent pings alike.
        PINGS.clear();
    }

    /**
     * Oldest first; expired pings are removed here.
     */
    static synchronized List<PingEntry> activePings() {
        long now = System.currentTimeMillis();
        // The test is <=, so a zero-duration ping is gone by the first read; persistent pings, at
        // Long.MAX_VALUE, are never removed here.
        PINGS.removeIf(timed -> timed.expiresAt() <= now);
        List<PingEntry> result = new ArrayList<>(PINGS.size());
        for (TimedPing timed : PINGS) result.add(timed.ping());
        return List.copyOf(result);
    }

    static synchronized void addHistory(String heard, String target) {
        // Inserted at index 0 so the list stays newest first, matching history().
        HISTORY.add(0, new HistoryEntry(now(), heard == null ? "" : heard, target == null ? "" : target));
        // Trims the tail, which holds the oldest entry.
        if (HISTORY.size() > MAX_HISTORY) HISTORY.remove(HISTORY.size() - 1);
    }

    /**
     * Newest first.
     */
    static synchronized List<HistoryEntry> history() {
        return List.copyOf(HISTORY);
    }

    /**
     * Any missing coordinate or radius throws from here and aborts the whole updateTeams call,
     * leaving it cleared.
     */
    private static TeamEntry team(JsonObject object) {
        List<OnlineMember> online = new ArrayList<>();
        if (object.has("online_members")) {
            for (JsonElement element : object.getAsJsonArray("online_members")) {
                JsonObject member = element.getAsJsonObject();
                // Coordinates are floored, not truncated: 12.7 gives 12.0 and -0.5 gives -1.0. A
                // missing health reads as 0.
                online.add(new OnlineMember(
                        string(member, "name", ""),
                        string(member, "dimension", ""),
                        Math.floor(member.get("x").getAsDouble()),
                        Math.floor(member.get("y").getAsDouble()),
                        Math.floor(member.get("z").getAsDouble()),
                        member.has("health") ? member.get("health").getAsFloat() : 0.0F));
            }
        }
        BaseEntry base = null;
        // A base that is absent, JSON null or not an object gives a null base; chunks defaults to
        // 0 when absent.
        if (object.has("base") && object.get("base").isJsonObject()) {
            JsonObject value = object.getAsJsonObject("base");
            base = new BaseEntry(
                    string(value, "dimension", ""),
                    value.get("x").getAsInt(),
                    value.get("y").getAsInt(),
                    value.get("z").getAsInt(),
                    value.get("radius").getAsInt(),
                    value.has("chunks") ? value.get("chunks").getAsInt() : 0);
        }
        // A team without voice_mode reads as "OPEN"; a null or missing leader reads as "".
        return new TeamEntry(
                string(object, "name", ""),
                strings(object, "members"),
                string(object, "leader", ""),
                string(object, "voice_mode", "OPEN"),
                strings(object, "officers"),
                List.copyOf(online),
                base);
    }

    /**
     * The server's duplicate key: language, then the trimmed alias in lowercase.
     */
    private static String key(String language, String alias) {
        // Example: key(" FR", " Arc ") gives "fr|arc". A null language counts as "all", so null
        // and "all" entries collide.
        String lang = language == null ? "all" : language.toLowerCase(Locale.ROOT).trim();
        return lang + "|" + (alias == null ? "" : alias.trim().toLowerCase(Locale.ROOT));
    }

    private static String toJson(List<DictionaryEntry> entries) {
        // Writes the four fields of each entry in dictionary order, the shape updateDictionary
        // reads back.
        JsonArray array = new JsonArray();
        for (DictionaryEntry entry : entries) {
            JsonObject object = new JsonObject();
            object.addProperty("alias", entry.alias());
            object.addProperty("language", entry.language());
            object.addProperty("type", entry.type());
            object.addProperty("id", entry.id());
            array.add(object);
        }
        return GSON.toJson(array);
    }

    /**
     * A key that is absent or not an array gives an empty immutable list.
     */
    private static List<String> strings(JsonObject object, String key) {
        List<String> result = new ArrayList<>();
        if (object.has(key) && object.get(key).isJsonArray()) {
            for (JsonElement element : object.getAsJsonArray(key)) result.add(element.getAsString());
        }
        return List.copyOf(result);
    }

    /**
     * Missing keys and JSON nulls (a team without a leader) read as the fallback.
     */
    private static String string(JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        // getAsString also accepts JSON numbers and booleans, returning their text, e.g. 5 gives
        // "5".
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    private static String now() {
        // Uses the system clock in the default time zone.
        return LocalTime.now().format(TIME);
    }
}
