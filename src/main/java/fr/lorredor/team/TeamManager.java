/*
 * Carries out team actions that clients send and builds the JSON team state sent back to them.
 * apply trims and caps the payload fields, checks the team name, and picks a handler from the
 * action string. Each handler throws IllegalArgumentException when a rule fails, and apply turns
 * any exception into a failed ActionResult that carries its message. Membership changes run as
 * server commands at permission level 4 through run(), while leaders, officers, voice modes and
 * claims are kept by TeamClaimManager. Pending invitations sit in one static map, and both apply
 * and stateJson prune expired entries from it first.
 */
package fr.lorredor.team;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.lorredor.network.TeamActionPayload;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Gestionnaire serveur des equipes, des invitations et de l'etat envoye aux clients. */
public final class TeamManager {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Keyed by the invitee's name, lowercased with Locale.ROOT, so each player holds at most one
     * pending invitation and a new invite replaces the older one. Entries leave on accept,
     * decline, deletion of their team, or expiry.
     */
    private static final Map<String, Invitation> INVITATIONS = new LinkedHashMap<>();
    /**
     * Two minutes, added to System.currentTimeMillis() when the invitation is stored.
     */
    private static final long INVITATION_LIFETIME_MS = 120_000L;

    private TeamManager() {}

    /**
     * Every failure, including exceptions from TeamClaimManager or TeamPingManager, comes back as
     * success=false and never propagates. removedTeam is non-empty only after a successful delete.
     */
    public static ActionResult apply(MinecraftServer server, class_3222 actor, TeamActionPayload payload) {
        pruneInvitations();
        // safe() trims and then truncates, to 24, 16 and 32 characters, and null becomes "". For
        // example, "  Create " becomes "create". Truncation comes before the pattern check below,
        // so a 20-character team name is cut to its first 16 characters before it is tested.
        String action = safe(payload.action(), 24).toLowerCase(Locale.ROOT);
        String team = safe(payload.team(), 16);
        String player = safe(payload.player(), 32);
        // An empty team passes here because several actions need none. The handlers that need one
        // reject blank input through require() or requireTeam(). The pattern keeps spaces out of
        // names that are later joined into command strings.
        if (!team.isEmpty() && !team.matches("[A-Za-z0-9_-]{1,16}")) {
            return new ActionResult(false, "Nom d'equipe invalide", "");
        }

        try {
            return switch (action) {
                // In each operator-only case, requireOperator runs before the arguments are looked
                // up, so a non-operator gets the rights error even when the arguments are also
                // bad.
                case "create" -> { requireOperator(server, actor); yield create(server, require(team, "Nom d'equipe requis"), onlinePlayer(server, player)); }
                case "delete" -> { requireOperator(server, actor); yield delete(server, require(team, "Nom d'equipe requis")); }
                case "join" -> { requireOperator(server, actor); yield join(server, requireTeam(server, team), onlinePlayer(server, player)); }
                case "leave" -> { requireOperator(server, actor); yield leave(server, onlinePlayer(server, player)); }
                case "leader" -> { requireOperator(server, actor); yield assignLeader(server, requireTeam(server, team), onlinePlayer(server, player)); }
                // The cases from here on make no operator check in the switch; each handler checks
                // rights itself, and voice_mode calls requireOperator inside.
                case "invite" -> invite(server, actor, team, player);
                case "accept" -> accept(server, actor);
                case "decline" -> decline(actor);
                case "officer" -> officer(server, actor, team, player);
                case "upgrade" -> upgrade(actor, team);
                case "voice_mode" -> voiceMode(server, actor, team, player);
                // The player field is passed to TeamPingManager as typed. Its boolean result
                // becomes the success flag, while the message stays the same either way.
                case "ping" -> new ActionResult(TeamPingManager.ping(actor, player), "Ping d'equipe envoye", "");
                // Caught below and returned as a failed result with this message.
                default -> throw new IllegalArgumentException("Action d'equipe inconnue");
            };
        } catch (Exception exception) {
            return new ActionResult(false, exception.getMessage() == null ? "Action impossible" : exception.getMessage(), "");
        }
    }

    /**
     * The team must not exist yet. It is added, then the leader joins it and is recorded. If the
     * join or setLeader throws, the team is removed again before the exception is rethrown, so a
     * failed create leaves no empty team behind.
     */
    private static ActionResult create(MinecraftServer server, String name, class_3222 leader) throws Exception {
        if (server.method_3845().method_1153(name) != null) throw new IllegalArgumentException("Cette equipe existe deja");
        run(server, "team add " + name);
        try {
            run(server, "team join " + name + " " + leader.method_7334().getName());
            TeamClaimManager.setLeader(server, name, leader);
        } catch (Exception exception) {
            // /team remove answers with the number of teams left, 0 after the last one, so its
            // result is not checked by run().
            server.method_3734().method_9235().execute("team remove " + name, server.method_3739().method_9206(4));
            throw exception;
        }
        return new ActionResult(true, "Equipe \u00ab " + name + " \u00bb creee \u00b7 " + leader.method_7334().getName() + " est chef", "");
    }

    /**
     * The team must exist. removedTeam is set to the deleted name so the caller can tell which
     * team disappeared.
     */
    private static ActionResult delete(MinecraftServer server, String name) throws Exception {
        requireTeam(server, name);
        // The command runs first; if it throws, the claim, rally and invitations are left
        // untouched. The count it answers is the teams left, so run() does not check it.
        server.method_3734().method_9235().execute("team remove " + name, server.method_3739().method_9206(4));
        TeamClaimManager.removeTeam(name);
        TeamPingManager.clearRally(name, server);
        // Drops every pending invitation that points at the deleted team, whoever received it.
        INVITATIONS.entrySet().removeIf(entry -> entry.getValue().teamName().equals(name));
        return new ActionResult(true, "Equipe \u00ab " + name + " \u00bb et son claim supprimes", name);
    }

    /**
     * run() throws when the command reports no change, so that case becomes a failed result rather
     * than a false success message.
     */
    private static ActionResult join(MinecraftServer server, class_268 team, class_3222 player) throws Exception {
        run(server, "team join " + team.method_1197() + " " + player.method_7334().getName());
        return new ActionResult(true, player.method_7334().getName() + " rejoint \u00ab " + team.method_1197() + " \u00bb", "");
    }

    /**
     * The player's current team comes from method_5781(); null means no team. The recorded leader
     * cannot leave, and officer status is removed from TeamClaimManager before the team leave
     * command runs.
     */
    private static ActionResult leave(MinecraftServer server, class_3222 player) throws Exception {
        class_268 team = player.method_5781();
        if (team == null) throw new IllegalArgumentException("Ce joueur n'appartient a aucune equipe");
        if (TeamClaimManager.isLeader(team.method_1197(), player)) throw new IllegalArgumentException("Designez d'abord un nouveau chef");
        TeamClaimManager.removeOfficer(team.method_1197(), player.method_7334().getName());
        run(server, "team leave " + player.method_7334().getName());
        return new ActionResult(true, player.method_7334().getName() + " quitte \u00ab " + team.method_1197() + " \u00bb", "");
    }

    private static ActionResult assignLeader(MinecraftServer server, class_268 team, class_3222 player) throws Exception {
        // Compares the team object by identity. A player already on this team skips the join
        // command, because run() would otherwise fail on a zero result.
        if (player.method_5781() != team) run(server, "team join " + team.method_1197() + " " + player.method_7334().getName());
        TeamClaimManager.setLeader(server, team.method_1197(), player);
        return new ActionResult(true, player.method_7334().getName() + " devient chef de \u00ab " + team.method_1197() + " \u00bb et recoit les objets de base", "");
    }

    /**
     * The actor's own team is used unless the actor passes method_5687(2) and names a team. In
     * both cases canManageMembers must still hold for the actor on that team.
     */
    private static ActionResult invite(MinecraftServer server, class_3222 actor, String requestedTeam, String targetName) {
        class_268 team = actor.method_5781();
        if (actor.method_5687(2) && !requestedTeam.isBlank()) team = requireTeam(server, requestedTeam);
        if (team == null) throw new IllegalArgumentException("Vous devez appartenir a une equipe");
        if (!TeamClaimManager.canManageMembers(team.method_1197(), actor)) throw new IllegalArgumentException("Seul un chef ou officier peut inviter");
        class_3222 target = onlinePlayer(server, targetName);
        if (target.method_5781() == team) throw new IllegalArgumentException("Ce joueur est deja dans votre equipe");
        // put() replaces any earlier invitation for the same target, so only the latest inviter
        // and team are kept.
        INVITATIONS.put(target.method_7334().getName().toLowerCase(Locale.ROOT), new Invitation(team.method_1197(), actor.method_7334().getName(), System.currentTimeMillis() + INVITATION_LIFETIME_MS));
        // The section-sign codes are in-game chat formatting. The second argument to method_7353
        // is false.
        target.method_7353(class_2561.method_43470("\u00a7b[Equipe] \u00a7f" + actor.method_7334().getName()
                + " vous invite dans \u00a7d" + team.method_1197() + "\u00a7f. Ouvrez Echap > VOIX > Equipes."), false);
        return new ActionResult(true, "Invitation envoyee a " + target.method_7334().getName(), "");
    }

    /**
     * The leader check comes before the invitation is removed, so a leader who is refused keeps
     * the invitation. From removal onward it is consumed, even if requireTeam or the join command
     * then fails.
     */
    private static ActionResult accept(MinecraftServer server, class_3222 actor) throws Exception {
        String key = actor.method_7334().getName().toLowerCase(Locale.ROOT);
        Invitation invite = INVITATIONS.get(key);
        // Expired entries were already pruned in apply, and the same strict comparison is repeated
        // here.
        if (invite == null || invite.expiresAt() < System.currentTimeMillis()) throw new IllegalArgumentException("Aucune invitation valide");
        class_268 current = actor.method_5781();
        if (current != null && TeamClaimManager.isLeader(current.method_1197(), actor)) throw new IllegalArgumentException("Designez d'abord un nouveau chef dans votre equipe actuelle");
        if (current != null) TeamClaimManager.removeOfficer(current.method_1197(), actor.method_7334().getName());
        INVITATIONS.remove(key);
        class_268 team = requireTeam(server, invite.teamName());
        run(server, "team join " + team.method_1197() + " " + actor.method_7334().getName());
        TeamClaimManager.notifyTeam(server, team.method_1197(), "\u00a7b[Equipe] \u00a7f" + actor.method_7334().getName() + " a rejoint l'equipe.");
        return new ActionResult(true, "Vous avez rejoint \u00ab " + team.method_1197() + " \u00bb", "");
    }

    /**
     * Removes the invitation in one step and fails only when none is stored for the actor's
     * lowercased name.
     */
    private static ActionResult decline(class_3222 actor) {
        Invitation invite = INVITATIONS.remove(actor.method_7334().getName().toLowerCase(Locale.ROOT));
        if (invite == null) throw new IllegalArgumentException("Aucune invitation valide");
        return new ActionResult(true, "Invitation refusee", "");
    }

    /**
     * The team is chosen as in invite. The actor must be its recorded leader or pass
     * method_5687(2). The target is matched against member names without regard to case, and the
     * leader can never be toggled.
     */
    private static ActionResult officer(MinecraftServer server, class_3222 actor, String requestedTeam, String targetName) {
        class_268 team = actor.method_5781();
        if (actor.method_5687(2) && !requestedTeam.isBlank()) team = requireTeam(server, requestedTeam);
        if (team == null) throw new IllegalArgumentException("Equipe introuvable");
        if (!actor.method_5687(2) && !TeamClaimManager.isLeader(team.method_1197(), actor)) throw new IllegalArgumentException("Seul le chef ou un operateur gere les officiers");
        String target = require(targetName, "Selectionnez un membre");
        if (team.method_1204().stream().noneMatch(name -> name.equalsIgnoreCase(target))) throw new IllegalArgumentException("Ce joueur n'est pas membre de l'equipe");
        if (TeamClaimManager.snapshot(team.method_1197()).leaderName().equalsIgnoreCase(target)) throw new IllegalArgumentException("Le chef ne peut pas devenir officier");
        // toggleOfficer returns true when the member becomes an officer. The message uses the name
        // as typed, not as stored.
        boolean promoted = TeamClaimManager.toggleOfficer(team.method_1197(), target);
        return new ActionResult(true, target + (promoted ? " devient officier" : " redevient membre"), "");
    }

    /**
     * TeamClaimManager decides success and message, and both are passed through unchanged.
     */
    private static ActionResult upgrade(class_3222 actor, String requestedTeam) {
        String teamName = resolveTeam(actor, requestedTeam);
        TeamClaimManager.UpgradeResult result = TeamClaimManager.upgradeClaim(actor, teamName);
        return new ActionResult(result.success(), result.message(), "");
    }

    /**
     * The mode arrives in the payload's player field. It is uppercased and must equal one of the
     * three voice constants exactly, so "open" works only if VOICE_OPEN is "OPEN".
     */
    private static ActionResult voiceMode(MinecraftServer server, class_3222 actor, String requestedTeam, String mode) {
        requireOperator(server, actor);
        class_268 team = requireTeam(server, requestedTeam);
        String normalized = mode.toUpperCase(Locale.ROOT);
        if (!normalized.equals(TeamClaimManager.VOICE_OPEN) && !normalized.equals(TeamClaimManager.VOICE_ISOLATED) && !normalized.equals(TeamClaimManager.VOICE_PROXIMITY)) {
            throw new IllegalArgumentException("Mode vocal invalide");
        }
        TeamClaimManager.setVoiceMode(team.method_1197(), normalized);
        return new ActionResult(true, "Mode vocal de \u00ab " + team.method_1197() + " \u00bb : " + normalized, "");
    }

    /**
     * A name given by an actor who passes method_5687(2) is returned without checking that the
     * team exists. Otherwise the actor's own team is used.
     */
    private static String resolveTeam(class_3222 actor, String requestedTeam) {
        if (actor.method_5687(2) && requestedTeam != null && !requestedTeam.isBlank()) return requestedTeam;
        class_268 team = actor.method_5781();
        if (team == null) throw new IllegalArgumentException("Vous devez appartenir a une equipe");
        return team.method_1197();
    }

    private static void requireOperator(MinecraftServer server, class_3222 actor) {
        // Passes for the host of a single-player world (method_3724() and method_19466) or when the
        // actor's method_5687(2) check holds.
        if (!(server.method_3724() && server.method_19466(actor.method_7334())) && !actor.method_5687(2)) throw new IllegalArgumentException("Droits operateur requis");
    }

    /**
     * Runs the command with the source from method_3739() at permission level 4 and treats a
     * result of zero or less as failure. For example, a join that changes nobody returns 0 and
     * throws.
     */
    private static int run(MinecraftServer server, String command) throws Exception {
        int changed = server.method_3734().method_9235().execute(command, server.method_3739().method_9206(4));
        if (changed <= 0) throw new IllegalArgumentException("Aucune equipe ou joueur n'a ete modifie");
        return changed;
    }

    /**
     * A blank name fails with the require message before any lookup. A name with no matching team
     * fails with "Equipe introuvable".
     */
    private static class_268 requireTeam(MinecraftServer server, String name) {
        class_268 team = server.method_3845().method_1153(require(name, "Nom d'equipe requis"));
        if (team == null) throw new IllegalArgumentException("Equipe introuvable");
        return team;
    }

    /**
     * Allows 1 to 16 letters, digits or underscores. This narrows the 32-character cap set in
     * apply and keeps the name a single token inside commands. The player must also be online when
     * looked up.
     */
    private static class_3222 onlinePlayer(MinecraftServer server, String name) {
        String clean = require(name, "Selectionnez un joueur connecte");
        if (!clean.matches("[A-Za-z0-9_]{1,16}")) throw new IllegalArgumentException("Nom de joueur invalide");
        class_3222 player = server.method_3760().method_14566(clean);
        if (player == null) throw new IllegalArgumentException("Ce joueur n'est plus connecte");
        return player;
    }

    /**
     * Returns the value untrimmed. Callers pass values that safe() has already trimmed.
     */
    private static String require(String value, String message) {
        if (value == null || value.isBlank()) throw new IllegalArgumentException(message);
        return value;
    }

    /**
     * For example, safe("  abcd ", 2) trims to "abcd" and returns "ab". Input shorter than max is
     * returned whole after trimming.
     */
    private static String safe(String value, int max) {
        if (value == null) return "";
        String clean = value.trim();
        return clean.substring(0, Math.min(clean.length(), max));
    }

    /**
     * The strict less-than keeps an invitation whose expiry equals the current millisecond.
     */
    private static void pruneInvitations() {
        long now = System.currentTimeMillis();
        INVITATIONS.entrySet().removeIf(entry -> entry.getValue().expiresAt() < now);
    }

    /**
     * Teams are sorted by name without regard to case. Each entry carries its sorted members and
     * officers, leader, voice mode, the online members with dimension, coordinates and health, and
     * a base block only when the snapshot has one. The root adds all online players, the viewer's
     * name, team and role, and the viewer's pending invitation if any.
     */
    public static String stateJson(MinecraftServer server, class_3222 viewer) {
        pruneInvitations();
        JsonObject root = new JsonObject();
        JsonArray teams = new JsonArray();
        server.method_3845().method_1159().stream().sorted(Comparator.comparing(class_268::method_1197, String.CASE_INSENSITIVE_ORDER)).forEach(team -> {
            JsonObject object = new JsonObject();
            object.addProperty("name", team.method_1197());
            JsonArray members = new JsonArray();
            team.method_1204().stream().sorted(String.CASE_INSENSITIVE_ORDER).forEach(members::add);
            object.add("members", members);
            TeamClaimManager.TeamSnapshot snapshot = TeamClaimManager.snapshot(team.method_1197());
            object.addProperty("leader", snapshot.leaderName());
            object.addProperty("voice_mode", snapshot.voiceMode());
            JsonArray officers = new JsonArray();
            snapshot.officers().stream().sorted(String.CASE_INSENSITIVE_ORDER).forEach(officers::add);
            object.add("officers", officers);
            JsonArray onlineMembers = new JsonArray();
            // Walks the team's member names in their stored order. Names with no online player are
            // skipped, so online_members is a subset of members.
            for (String member : team.method_1204()) {
                class_3222 memberOnline = server.method_3760().method_14566(member);
                if (memberOnline == null) continue;
                JsonObject position = new JsonObject();
                position.addProperty("name", member);
                position.addProperty("dimension", memberOnline.method_51469().method_27983().method_29177().toString());
                position.addProperty("x", memberOnline.method_23317());
                position.addProperty("y", memberOnline.method_23318());
                position.addProperty("z", memberOnline.method_23321());
                position.addProperty("health", memberOnline.method_6032());
                onlineMembers.add(position);
            }
            object.add("online_members", onlineMembers);
            if (snapshot.base() != null) {
                JsonObject base = new JsonObject();
                base.addProperty("dimension", snapshot.base().dimension());
                base.addProperty("x", snapshot.base().x());
                base.addProperty("y", snapshot.base().y());
                base.addProperty("z", snapshot.base().z());
                base.addProperty("radius", snapshot.base().radius());
                // The chunk count is derived from the stored radius by TeamClaimManager rather
                // than stored itself.
                base.addProperty("chunks", TeamClaimManager.claimChunkCount(snapshot.base().radius()));
                object.add("base", base);
            }
            teams.add(object);
        });
        root.add("teams", teams);
        JsonArray online = new JsonArray();
        Arrays.stream(server.method_3760().method_14580()).sorted(String.CASE_INSENSITIVE_ORDER).forEach(online::add);
        root.add("online_players", online);
        root.addProperty("viewer_name", viewer.method_7334().getName());
        class_268 viewerTeam = viewer.method_5781();
        root.addProperty("viewer_team", viewerTeam == null ? "" : viewerTeam.method_1197());
        // Viewers without a team get the fixed role "SANS_EQUIPE" and viewer_team "". Otherwise
        // TeamClaimManager names the role.
        root.addProperty("viewer_role", viewerTeam == null ? "SANS_EQUIPE" : TeamClaimManager.role(viewerTeam.method_1197(), viewer.method_7334().getName()));
        Invitation invite = INVITATIONS.get(viewer.method_7334().getName().toLowerCase(Locale.ROOT));
        if (invite != null) {
            JsonObject inviteObject = new JsonObject();
            inviteObject.addProperty("team", invite.teamName());
            inviteObject.addProperty("from", invite.inviter());
            root.add("invite", inviteObject);
        }
        return GSON.toJson(root);
    }

    /**
     * removedTeam is "" in every result except a successful delete.
     */
    public record ActionResult(boolean success, String message, String removedTeam) {}
    /**
     * expiresAt is an absolute time in epoch milliseconds, not a remaining duration.
     */
    private record Invitation(String teamName, String inviter, long expiresAt) {}
}
