/*
 * Keeps each team's leader, officers, voice mode and at most one base claim (a square of chunks
 * around a placed standard block) in a static table keyed by team name, and writes it as JSON in
 * the server's save folder. initialize wires everything to server events: start loads the table,
 * stop saves it and clears every static collection, and each tick first finalizes queued base
 * placements, then every 20th tick drops bases whose block is gone and alerts teams of intruders.
 * The use-block and block-break hooks ask claimAt and canModify whether the acting player may
 * touch a position. They also start a base when a marked standard item is used and end it when its
 * block is broken. Every mutator replaces the team's immutable TeamData record and then calls
 * save.
 */
package fr.lorredor.team;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorredor.LorreDor;
import fr.lorredor.content.ClaimStandardBlock;
import fr.lorredor.content.ModContent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1746;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2185;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_5218;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * All state is static and the constructor is private, so no instance is ever created; callers use
 * the static methods only.
 */
public final class TeamClaimManager {
	/**
	 * Radii count chunks around the center chunk, giving a width of 2r+1: radius 1 is 3×3 chunks
	 * and radius 3 is 7×7.
	 */
	public static final int MIN_CLAIM_RADIUS = 1;
	public static final int MAX_CLAIM_RADIUS = 3;
	/**
	 * These three voice modes are the only values kept; normalizeVoiceMode turns any other input
	 * into OPEN.
	 */
	public static final String VOICE_OPEN = "OPEN";
	public static final String VOICE_ISOLATED = "ISOLATED";
	public static final String VOICE_PROXIMITY = "PROXIMITY";

	/**
	 * Custom-data key that marks a stack as a base standard; isBaseBanner requires it to be
	 * present and true.
	 */
	private static final String BANNER_MARKER = "lorredor_base_banner";
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	/**
	 * Insertion-ordered, so when claimAt and overlappingTeam take the first match they follow load
	 * and put order.
	 */
	private static final Map<String, TeamData> TEAMS = new LinkedHashMap<>();
	/**
	 * Filled by prepareBasePlacement during use-block events and emptied at the end of each server
	 * tick.
	 */
	private static final List<PendingPlacement> PENDING_PLACEMENTS = new ArrayList<>();
	/**
	 * Key is "teamName:playerUuid"; the value is the epoch millisecond until which that alert
	 * stays muted.
	 */
	private static final Map<String, Long> INTRUSION_COOLDOWNS = new LinkedHashMap<>();
	/**
	 * Holds the visualKey of each base whose block appearance was synced this session; the radius
	 * in the key makes an upgraded base count as new.
	 */
	private static final Set<String> VISUALIZED_BASES = new LinkedHashSet<>();
	/**
	 * Null before load, after stop or after a failed read; save writes nothing while it is null.
	 */
	private static Path savePath;
	/**
	 * Counts ticks up to 20 between the prune and intrusion checks.
	 */
	private static int verificationTicks;
	private TeamClaimManager() {}

	/**
	 * Each hook is registered once; the stop handler saves before clearing so the last state
	 * reaches disk, then nulls savePath so later save calls write nothing until the next start.
	 */
	public static void initialize() {
		ServerLifecycleEvents.SERVER_STARTED.register(TeamClaimManager::load);
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			save();
			TEAMS.clear();
			PENDING_PLACEMENTS.clear();
			INTRUSION_COOLDOWNS.clear();
			VISUALIZED_BASES.clear();
			BaseUpgradeEffects.clear();
			savePath = null;
		});
		ServerTickEvents.END_SERVER_TICK.register(TeamClaimManager::endServerTick);
		UseBlockCallback.EVENT.register(TeamClaimManager::onUseBlock);
		PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) ->
				beforeBlockBreak(player, world, pos));
		PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) ->
				afterBlockBreak(player, world, pos, state));
	}

	/**
	 * Builds on the previous record (or the default for an unknown team), keeping voice mode and
	 * base, and drops the new leader's name from the officers case-insensitively so one player is
	 * not both. Each call also hands the leader a fresh base standard.
	 */
	public static void setLeader(MinecraftServer server, String teamName, class_3222 leader) {
		TeamData previous = data(teamName);
		Set<String> officers = new LinkedHashSet<>(previous.officers());
		officers.removeIf(name -> name.equalsIgnoreCase(leader.method_7334().getName()));
		TEAMS.put(teamName, new TeamData(
				leader.method_5667().toString(),
				leader.method_7334().getName(),
				Set.copyOf(officers),
				previous.voiceMode(),
				previous.base()));
		save();
		giveBaseBanner(leader, teamName);
	}

	/**
	 * Compares the stored UUID string, not the name, so a renamed leader stays leader; an unknown
	 * team gives false.
	 */
	public static boolean isLeader(String teamName, class_3222 player) {
		TeamData data = TEAMS.get(teamName);
		return data != null && data.leaderUuid().equals(player.method_5667().toString());
	}

	/**
	 * Matches by profile name, ignoring case, against the stored officer names.
	 */
	public static boolean isOfficer(String teamName, class_3222 player) {
		return officers(teamName).stream().anyMatch(name -> name.equalsIgnoreCase(player.method_7334().getName()));
	}

	/**
	 * Operators pass the method_5687(2) check, which the upgrade messages treat as the operator
	 * test; the leader and officers also qualify.
	 */
	public static boolean canManageMembers(String teamName, class_3222 player) {
		return player.method_5687(2) || isLeader(teamName, player) || isOfficer(teamName, player);
	}

	public static Set<String> officers(String teamName) {
		TeamData data = TEAMS.get(teamName);
		return data == null ? Set.of() : data.officers();
	}

	/**
	 * The leader test runs first, so a name stored as both leader and officer reports CHEF; an
	 * unknown team or unmatched name gives MEMBRE.
	 */
	public static String role(String teamName, String playerName) {
		TeamData data = TEAMS.get(teamName);
		if (data == null) {
			return "MEMBRE";
		}
		if (data.leaderName().equalsIgnoreCase(playerName)) {
			return "CHEF";
		}
		if (data.officers().stream().anyMatch(name -> name.equalsIgnoreCase(playerName))) {
			return "OFFICIER";
		}
		return "MEMBRE";
	}

	/**
	 * Returns true when the name was added and false when it was removed; matching ignores case
	 * but an added name keeps the caller's casing. On an unknown team data() supplies the default,
	 * so the put creates a record with an empty leader.
	 */
	public static boolean toggleOfficer(String teamName, String playerName) {
		TeamData current = data(teamName);
		Set<String> officers = new LinkedHashSet<>(current.officers());
		String existing = officers.stream()
				.filter(name -> name.equalsIgnoreCase(playerName))
				.findFirst()
				.orElse(null);
		boolean promoted;
		if (existing != null) {
			officers.remove(existing);
			promoted = false;
		} else {
			officers.add(playerName);
			promoted = true;
		}
		TEAMS.put(teamName, new TeamData(current.leaderUuid(), current.leaderName(),
				Set.copyOf(officers), current.voiceMode(), current.base()));
		save();
		return promoted;
	}

	/**
	 * Saves only when a name was actually removed, so an unknown name or team causes no write.
	 */
	public static void removeOfficer(String teamName, String playerName) {
		TeamData current = data(teamName);
		Set<String> officers = new LinkedHashSet<>(current.officers());
		if (officers.removeIf(name -> name.equalsIgnoreCase(playerName))) {
			TEAMS.put(teamName, new TeamData(current.leaderUuid(), current.leaderName(),
					Set.copyOf(officers), current.voiceMode(), current.base()));
			save();
		}
	}

	public static String voiceMode(String teamName) {
		return data(teamName).voiceMode();
	}

	/**
	 * Unrecognised modes are stored as OPEN; like toggleOfficer this creates a record for an
	 * unknown team.
	 */
	public static void setVoiceMode(String teamName, String mode) {
		String normalized = normalizeVoiceMode(mode);
		TeamData current = data(teamName);
		TEAMS.put(teamName, new TeamData(current.leaderUuid(), current.leaderName(),
				current.officers(), normalized, current.base()));
		save();
	}

	/**
	 * Exposes the record without the leader UUID; the officer set is the stored one, built with
	 * Set.copyOf or Set.of.
	 */
	public static TeamSnapshot snapshot(String teamName) {
		TeamData data = data(teamName);
		return new TeamSnapshot(data.leaderName(), data.officers(), data.voiceMode(), data.base());
	}

	public static void removeTeam(String teamName) {
		if (TEAMS.remove(teamName) != null) {
			save();
		}
	}

	/**
	 * Checks run in a fixed order (base exists, rights, max radius, overlap at the next radius,
	 * payment), so a refused upgrade never takes items. On success the returned radius is the new
	 * one; on failure it is the current one, or 0 when there is no base.
	 */
	public static UpgradeResult upgradeClaim(class_3222 actor, String teamName) {
		TeamData current = data(teamName);
		BaseClaim base = current.base();
		if (base == null) {
			return new UpgradeResult(false, "Posez d'abord la bannière de base", 0);
		}
		if (!actor.method_5687(2) && !isLeader(teamName, actor)) {
			return new UpgradeResult(false, "Seul le chef ou un opérateur peut améliorer la base", base.radius());
		}
		if (base.radius() >= MAX_CLAIM_RADIUS) {
			return new UpgradeResult(false, "La base est déjà au niveau maximal 7×7", base.radius());
		}

		int nextRadius = base.radius() + 1;
		// The overlap test uses the larger radius, so growing from 1 to 2 is refused if a
		// neighbour's square would then share a chunk.
		String overlap = overlappingTeam(teamName, base.dimension(), base.chunkX(), base.chunkZ(), nextRadius);
		if (!overlap.isEmpty()) {
			return new UpgradeResult(false, "Extension impossible : claim de « " + overlap + " » trop proche", base.radius());
		}

		// First upgrade costs diamonds, the next one netherite ingots; operators and creative players pay nothing.
		class_1792 costItem = base.radius() == MIN_CLAIM_RADIUS ? class_1802.field_8477 : class_1802.field_22020;
		// Example: radius 1 to 2 costs 16 of the first item, radius 2 to 3 costs 4 of the second.
		int cost = base.radius() == MIN_CLAIM_RADIUS ? 16 : 4;
		if (!actor.method_5687(2) && !actor.method_7337() && !consume(actor, costItem, cost)) {
			String itemName = base.radius() == MIN_CLAIM_RADIUS ? "diamants" : "lingots de netherite";
			return new UpgradeResult(false, "Il faut " + cost + " " + itemName, base.radius());
		}

		// Block position and center chunk stay the same; only the radius grows.
		BaseClaim upgraded = new BaseClaim(base.dimension(), base.x(), base.y(), base.z(),
				base.chunkX(), base.chunkZ(), nextRadius);
		TEAMS.put(teamName, new TeamData(current.leaderUuid(), current.leaderName(),
				current.officers(), current.voiceMode(), upgraded));
		save();
		class_3218 baseWorld = world(actor.method_5682(), upgraded.dimension());
		class_2338 basePos = new class_2338(upgraded.x(), upgraded.y(), upgraded.z());
		// Visuals and effects are applied only when the base world exists and the position passes
		// method_22340; otherwise pruneMissingBases syncs it later because the new visualKey is
		// not yet recorded.
		if (baseWorld != null && baseWorld.method_22340(basePos)) {
			synchronizeStandardAppearance(baseWorld, basePos, nextRadius);
			// Recording the new key keeps pruneMissingBases from syncing the same appearance
			// again.
			VISUALIZED_BASES.add(visualKey(upgraded));
			BaseUpgradeEffects.start(baseWorld, basePos, nextRadius);
		}
		notifyTeam(actor.method_5682(), teamName,
				"§b[Base] §fClaim amélioré : " + claimWidth(nextRadius) + "×" + claimWidth(nextRadius)
						+ " chunks protégés.");
		LorreDor.broadcastTeams(actor.method_5682());
		return new UpgradeResult(true, "Base améliorée", nextRadius);
	}

	public static boolean canVoiceDestroy(class_3222 player, class_1937 world, class_2338 pos) {
		return canModify(player, world, pos);
	}

	/**
	 * Returns the empty string when no claim covers the position.
	 */
	public static String claimTeamAt(class_1937 world, class_2338 pos) {
		Map.Entry<String, TeamData> claim = claimAt(world, pos);
		return claim == null ? "" : claim.getKey();
	}

	/**
	 * Example: radius 2 gives width 5 and 25 chunks.
	 */
	public static int claimChunkCount(int radius) {
		int width = claimWidth(radius);
		return width * width;
	}

	private static int claimWidth(int radius) {
		return radius * 2 + 1;
	}

	/**
	 * Each call inserts a new standard and informs the player; it does not check whether one was
	 * already given.
	 */
	private static void giveBaseBanner(class_3222 player, String teamName) {
		class_1799 banner = createBaseStandard(teamName);
		player.method_31548().method_7398(banner);
		player.field_7512.method_7623();
		player.method_7353(class_2561.method_43470(
				"§b[Base] §fÉtendard 3D reçu : posez-le pour réclamer 3×3 chunks."), false);
	}

	/**
	 * The stack carries the marker flag and the team name, but isBaseBanner reads only the flag,
	 * so the stored name is not what decides who may place it.
	 */
	private static class_1799 createBaseStandard(String teamName) {
		class_1799 banner = new class_1799(ModContent.CLAIM_STANDARD_ITEM);
		class_2487 marker = new class_2487();
		marker.method_10556(BANNER_MARKER, true);
		marker.method_10582("team", teamName);
		banner.method_57379(class_9334.field_49628, class_9279.method_57456(marker));
		banner.method_57379(class_9334.field_49631,
				class_2561.method_43470("Étendard de domination · " + teamName)
						.method_27695(class_124.field_1075, class_124.field_1067));
		return banner;
	}

	/**
	 * Accepts the mod's standard item or any class_1746 item; either one still needs the marker
	 * set to true.
	 */
	private static boolean isBaseBanner(class_1799 stack) {
		if (!stack.method_31574(ModContent.CLAIM_STANDARD_ITEM)
				&& !(stack.method_7909() instanceof class_1746)) {
			return false;
		}
		class_9279 data = stack.method_57824(class_9334.field_49628);
		return data != null
				&& data.method_57450(BANNER_MARKER)
				&& data.method_57463().method_10577(BANNER_MARKER);
	}

	/**
	 * Client worlds and non-server players pass straight through. For class_1747 items the
	 * position the item would occupy is taken from a class_1750 context, so both the clicked block
	 * and that neighbour must be editable. Example: clicking the edge of your own chunk to place
	 * into an adjacent enemy chunk is refused.
	 */
	private static class_1269 onUseBlock(class_1657 rawPlayer, class_1937 world,
			class_1268 hand, class_3965 hit) {
		if (world.field_9236 || !(rawPlayer instanceof class_3222 player)) {
			return class_1269.field_5811;
		}
		class_1799 stack = player.method_5998(hand);
		if (isBaseBanner(stack)) {
			// The base standard skips the generic protection check below and gets its own checks.
			return prepareBasePlacement(player, world, hand, hit, stack);
		}

		class_2338 clicked = hit.method_17777();
		class_2338 placement = stack.method_7909() instanceof class_1747
				? new class_1750(player, hand, stack, hit).method_8037()
				: clicked;
		if (!canModify(player, world, clicked) || !canModify(player, world, placement)) {
			deny(player, "Zone protégée par une autre équipe");
			return class_1269.field_5814;
		}
		return class_1269.field_5811;
	}

	/**
	 * Refuses when the player has no team, is not its leader, the team already has a base, or a
	 * placement for that team is already queued. A passing placement returns the pass-through
	 * result so the normal block placement still happens; the claim itself is added by
	 * finalizeBasePlacement.
	 */
	private static class_1269 prepareBasePlacement(
			class_3222 player, class_1937 world,
			class_1268 hand, class_3965 hit, class_1799 stack) {
		class_268 team = player.method_5781();
		if (team == null) {
			deny(player, "Vous devez appartenir à une équipe");
			return class_1269.field_5814;
		}
		String teamName = team.method_1197();
		if (!isLeader(teamName, player)) {
			deny(player, "Seul le chef de l'équipe peut poser cette bannière");
			return class_1269.field_5814;
		}
		TeamData current = data(teamName);
		if (current.base() != null) {
			deny(player, "Votre équipe possède déjà une base : retirez d'abord son ancienne bannière");
			return class_1269.field_5814;
		}
		if (PENDING_PLACEMENTS.stream().anyMatch(pending -> pending.teamName().equals(teamName))) {
			deny(player, "Pose de bannière déjà en cours");
			return class_1269.field_5814;
		}

		class_1750 placementContext = new class_1750(player, hand, stack, hit);
		class_2338 target = placementContext.method_8037().method_10062();
		// When the placement context reports it cannot place, nothing is queued and the event
		// passes on.
		if (!placementContext.method_7716()) {
			return class_1269.field_5811;
		}

		String dimension = dimension(world);
		// The center chunk is derived from the placed block, not from the clicked one.
		class_1923 center = new class_1923(target);
		String overlap = overlappingTeam(teamName, dimension,
				center.field_9181, center.field_9180, MIN_CLAIM_RADIUS);
		if (!overlap.isEmpty()) {
			deny(player, "Claim trop proche de l'équipe « " + overlap + " »");
			return class_1269.field_5814;
		}
		if (!canModify(player, world, hit.method_17777())
				|| !canModify(player, world, target)) {
			deny(player, "Impossible de poser une base dans le claim d'une autre équipe");
			return class_1269.field_5814;
		}

		// The claim is only registered at the end of the tick, once the block has actually been placed.
		PENDING_PLACEMENTS.add(new PendingPlacement(teamName, player.method_5667(), dimension, target));
		return class_1269.field_5811;
	}

	/**
	 * The pending list is copied and cleared before any placement is finalized, so each entry is
	 * tried exactly once; one whose block never appeared is dropped, not retried.
	 */
	private static void endServerTick(MinecraftServer server) {
		BaseUpgradeEffects.tick(server);
		if (!PENDING_PLACEMENTS.isEmpty()) {
			List<PendingPlacement> ready = List.copyOf(PENDING_PLACEMENTS);
			PENDING_PLACEMENTS.clear();
			for (PendingPlacement pending : ready) {
				finalizeBasePlacement(server, pending.teamName(), pending.leaderUuid(),
						pending.dimension(), pending.target());
			}
		}

		// The pre-increment makes the checks run on ticks 20, 40, 60 and so on after start.
		if (++verificationTicks < 20) {
			return;
		}
		verificationTicks = 0;
		pruneMissingBases(server);
		detectIntruders(server);
	}

	/**
	 * Gives up silently if the world is unknown, the team gained a base meanwhile, leadership
	 * changed since the click, or no claim standard stands at the target. Otherwise it records a
	 * radius-1 claim, syncs the block's look and then saves.
	 */
	private static void finalizeBasePlacement(
			MinecraftServer server, String teamName, UUID leaderUuid,
			String dimension, class_2338 target) {
		TeamData data = data(teamName);
		class_3218 world = world(server, dimension);
		if (world == null || data.base() != null
				|| !data.leaderUuid().equals(leaderUuid.toString())
				|| !isClaimStandard(world.method_8320(target))) {
			return;
		}

		class_1923 chunk = new class_1923(target);
		BaseClaim claim = new BaseClaim(dimension, target.method_10263(), target.method_10264(),
				target.method_10260(), chunk.field_9181, chunk.field_9180, MIN_CLAIM_RADIUS);
		TEAMS.put(teamName, new TeamData(data.leaderUuid(), data.leaderName(),
				data.officers(), data.voiceMode(), claim));
		synchronizeStandardAppearance(world, target, MIN_CLAIM_RADIUS);
		VISUALIZED_BASES.add(visualKey(claim));
		save();
		notifyTeam(server, teamName,
				"§b[Base] §fBase installée : 3×3 chunks protégés. Flèche active.");
		LorreDor.broadcastTeams(server);
	}

	/**
	 * Only bases in a known world whose position passes method_22340 are checked; others are left
	 * untouched. A base whose block is no longer a claim standard loses its claim, while a present
	 * one is synced once per visualKey.
	 */
	private static void pruneMissingBases(MinecraftServer server) {
		boolean changed = false;
		for (Map.Entry<String, TeamData> entry : TEAMS.entrySet()) {
			BaseClaim base = entry.getValue().base();
			if (base == null) {
				continue;
			}
			class_3218 world = world(server, base.dimension());
			class_2338 pos = new class_2338(base.x(), base.y(), base.z());
			if (world != null && world.method_22340(pos)
					&& !isClaimStandard(world.method_8320(pos))) {
				TeamData data = entry.getValue();
				// entry.setValue replaces the value without a structural change, so the map can be
				// changed during this loop.
				entry.setValue(new TeamData(data.leaderUuid(), data.leaderName(),
						data.officers(), data.voiceMode(), null));
				changed = true;
			} else if (world != null && world.method_22340(pos)
					&& VISUALIZED_BASES.add(visualKey(base))) {
				synchronizeStandardAppearance(world, pos, base.radius());
			}
		}
		if (changed) {
			save();
			LorreDor.broadcastTeams(server);
		}
	}

	/**
	 * Every online player standing in a claimed chunk who is not on the owning team (players with
	 * no team included) triggers one alert to that team and a ping, then is muted for 30 seconds
	 * per team and player.
	 */
	private static void detectIntruders(MinecraftServer server) {
		long now = System.currentTimeMillis();
		for (class_3222 intruder : server.method_3760().method_14571()) {
			Map.Entry<String, TeamData> claim = claimAt(
					intruder.method_51469(), intruder.method_24515());
			if (claim == null) {
				continue;
			}
			class_268 own = intruder.method_5781();
			if (own != null && own.method_1197().equals(claim.getKey())) {
				continue;
			}

			String cooldownKey = claim.getKey()
					+ ":" + intruder.method_5667();
			if (INTRUSION_COOLDOWNS.getOrDefault(cooldownKey, 0L) > now) {
				continue;
			}
			INTRUSION_COOLDOWNS.put(cooldownKey, now + 30_000L);
			notifyTeam(server, claim.getKey(),
					"§c[ALERTE BASE] §fIntrusion de " + intruder.method_7334().getName()
							+ " dans votre claim !");
			TeamPingManager.broadcast(claim.getKey(), intruder.method_7334().getName(),
					"INTRUSION", intruder.method_51469(), intruder.method_24515(), 30);
		}
		// An entry is purged 60 seconds after its mute ends. Example: alert at t=0 mutes until 30
		// 000 ms and the entry disappears after 90 000 ms.
		INTRUSION_COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() + 60_000L < now);
	}

	/**
	 * Returning false cancels the break. Outside claims and for non-server players the break is
	 * allowed. Inside a claim, canModify limits it to operators and the owning team, and the base
	 * block itself is further limited to operators and the leader.
	 */
	private static boolean beforeBlockBreak(class_1657 rawPlayer, class_1937 world, class_2338 pos) {
		if (!(rawPlayer instanceof class_3222 player)) {
			return true;
		}
		Map.Entry<String, TeamData> claim = claimAt(world, pos);
		if (claim == null) {
			return true;
		}
		if (!canModify(player, world, pos)) {
			deny(player, "Vous ne pouvez pas casser dans ce claim ennemi");
			return false;
		}
		if (isBasePosition(claim.getValue().base(), world, pos)
				&& !player.method_5687(2)
				&& !isLeader(claim.getKey(), player)) {
			deny(player, "Seul le chef peut retirer la bannière de base");
			return false;
		}
		return true;
	}

	/**
	 * Finds the first team whose base sits exactly at the broken position and clears that claim.
	 * The standard is returned to the breaker only when the broken block was the mod's standard
	 * block, not a class_2185 block.
	 */
	private static void afterBlockBreak(class_1657 rawPlayer, class_1937 world,
			class_2338 pos, class_2680 brokenState) {
		if (world.field_9236 || world.method_8503() == null) {
			return;
		}
		String removed = "";
		for (Map.Entry<String, TeamData> entry : TEAMS.entrySet()) {
			if (isBasePosition(entry.getValue().base(), world, pos)) {
				TeamData data = entry.getValue();
				entry.setValue(new TeamData(data.leaderUuid(), data.leaderName(),
						data.officers(), data.voiceMode(), null));
				removed = entry.getKey();
				break;
			}
		}
		if (removed.isEmpty()) {
			return;
		}
		if (brokenState.method_27852(ModContent.CLAIM_STANDARD_BLOCK)
				&& rawPlayer instanceof class_3222 player) {
			player.method_31548().method_7398(createBaseStandard(removed));
			player.field_7512.method_7623();
		}
		save();
		notifyTeam(world.method_8503(), removed,
				"§e[Base] §fBannière retirée : le claim est désactivé.");
		LorreDor.broadcastTeams(world.method_8503());
	}

	/**
	 * Operators may edit anywhere, anyone may edit unclaimed chunks, and otherwise the player's
	 * team name must equal the claim's team name exactly.
	 */
	private static boolean canModify(class_3222 player, class_1937 world, class_2338 pos) {
		if (player.method_5687(2)) {
			return true;
		}
		Map.Entry<String, TeamData> claim = claimAt(world, pos);
		if (claim == null) {
			return true;
		}
		class_268 team = player.method_5781();
		return team != null && team.method_1197().equals(claim.getKey());
	}

	/**
	 * A claim covers a column of chunks at Chebyshev distance up to its radius; height is ignored.
	 * Example: center chunk (10, -4) with radius 1 covers x 9 to 11 and z -5 to -3. Teams whose
	 * name no longer resolves through method_1153 are skipped.
	 */
	private static Map.Entry<String, TeamData> claimAt(class_1937 world, class_2338 pos) {
		String dimension = dimension(world);
		class_1923 chunk = new class_1923(pos);
		return TEAMS.entrySet().stream()
				.filter(entry -> entry.getValue().base() != null)
				.filter(entry -> world.method_8428().method_1153(entry.getKey()) != null)
				.filter(entry -> entry.getValue().base().dimension().equals(dimension))
				.filter(entry -> Math.abs(chunk.field_9181 - entry.getValue().base().chunkX())
						<= entry.getValue().base().radius())
				.filter(entry -> Math.abs(chunk.field_9180 - entry.getValue().base().chunkZ())
						<= entry.getValue().base().radius())
				.findFirst()
				.orElse(null);
	}

	/**
	 * Two squares share a chunk exactly when the center distance on both axes is at most the sum
	 * of radii. Example: radius 1 at (0,0) and radius 1 at (2,0) share chunk x=1 and are refused,
	 * while (3,0) is only adjacent and allowed. Returns the empty string when nothing overlaps.
	 */
	private static String overlappingTeam(String ownTeam, String dimension,
			int chunkX, int chunkZ, int radius) {
		return TEAMS.entrySet().stream()
				.filter(entry -> !entry.getKey().equals(ownTeam))
				.filter(entry -> entry.getValue().base() != null)
				.filter(entry -> entry.getValue().base().dimension().equals(dimension))
				.filter(entry -> Math.abs(chunkX - entry.getValue().base().chunkX())
						<= radius + entry.getValue().base().radius())
				.filter(entry -> Math.abs(chunkZ - entry.getValue().base().chunkZ())
						<= radius + entry.getValue().base().radius())
				.map(Map.Entry::getKey)
				.findFirst()
				.orElse("");
	}

	/**
	 * Needs the exact block position and the same dimension key string.
	 */
	private static boolean isBasePosition(BaseClaim base, class_1937 world, class_2338 pos) {
		return base != null
				&& base.dimension().equals(dimension(world))
				&& base.x() == pos.method_10263()
				&& base.y() == pos.method_10264()
				&& base.z() == pos.method_10260();
	}

	/**
	 * The dimension key string is what claims store and compare, and what world() searches for.
	 */
	private static String dimension(class_1937 world) {
		return world.method_27983().method_29177().toString();
	}

	/**
	 * Both the mod's standard block and any class_2185 block count as a present base.
	 */
	private static boolean isClaimStandard(class_2680 state) {
		return state.method_27852(ModContent.CLAIM_STANDARD_BLOCK)
				|| state.method_26204() instanceof class_2185;
	}

	/**
	 * The mod block gets its TIER property clamped to 1 to 3 and is written only when it differs,
	 * avoiding needless block updates. class_2185 blocks are handed to BaseBannerVisuals, and any
	 * other block is left as is.
	 */
	private static void synchronizeStandardAppearance(class_3218 world, class_2338 pos, int radius) {
		class_2680 state = world.method_8320(pos);
		if (state.method_27852(ModContent.CLAIM_STANDARD_BLOCK)) {
			int tier = Math.max(MIN_CLAIM_RADIUS, Math.min(MAX_CLAIM_RADIUS, radius));
			if (state.<Integer>method_11654(ClaimStandardBlock.TIER) != tier) {
				world.method_8652(pos, state.method_11657(ClaimStandardBlock.TIER, tier), 3);
			}
		} else if (state.method_26204() instanceof class_2185) {
			BaseBannerVisuals.applyToPlacedBanner(world, pos, radius);
		}
	}

	/**
	 * Including the radius makes an upgraded base produce a new key, so its look is synced again.
	 */
	private static String visualKey(BaseClaim base) {
		return base.dimension() + ":" + base.x() + ":" + base.y() + ":" + base.z() + ":" + base.radius();
	}

	/**
	 * Linear search over the server's worlds by dimension key; null when no world matches.
	 */
	private static class_3218 world(MinecraftServer server, String dimension) {
		for (class_3218 candidate : server.method_3738()) {
			if (dimension(candidate).equals(dimension)) {
				return candidate;
			}
		}
		return null;
	}

	private static void deny(class_3222 player, String reason) {
		player.method_7353(class_2561.method_43470("§c[Claim] §f" + reason + "."), true);
	}

	/**
	 * An unknown team is ignored, and members who are not online are skipped because the player
	 * lookup returns null.
	 */
	public static void notifyTeam(MinecraftServer server, String teamName, String message) {
		class_268 team = server.method_3845().method_1153(teamName);
		if (team == null) {
			return;
		}
		for (String member : team.method_1204()) {
			class_3222 player = server.method_3760().method_14566(member);
			if (player != null) {
				player.method_7353(class_2561.method_43470(message), false);
			}
		}
	}

	/**
	 * Two passes: the first counts across every slot and returns false without touching anything
	 * if the total is short; the second removes from slots in order. Example: two stacks of 10 and
	 * a cost of 16 take 10 from the first and 6 from the second.
	 */
	private static boolean consume(class_3222 player, class_1792 item, int amount) {
		int available = 0;
		for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
			class_1799 stack = player.method_31548().method_5438(slot);
			if (stack.method_31574(item)) {
				available += stack.method_7947();
			}
		}
		if (available < amount) {
			return false;
		}

		int remaining = amount;
		for (int slot = 0; slot < player.method_31548().method_5439() && remaining > 0; slot++) {
			class_1799 stack = player.method_31548().method_5438(slot);
			if (stack.method_31574(item)) {
				int removed = Math.min(remaining, stack.method_7947());
				stack.method_7934(removed);
				remaining -= removed;
			}
		}
		player.field_7512.method_7623();
		return true;
	}

	/**
	 * The default record is returned but not stored; it has no leader (empty UUID), no officers,
	 * OPEN voice and no base.
	 */
	private static TeamData data(String teamName) {
		return TEAMS.getOrDefault(teamName, new TeamData("", "", Set.of(), VOICE_OPEN, null));
	}

	/**
	 * Case-insensitive: "proximity" gives PROXIMITY, while null or any unknown value gives OPEN.
	 */
	private static String normalizeVoiceMode(String mode) {
		String normalized = mode == null ? VOICE_OPEN : mode.toUpperCase(Locale.ROOT);
		return switch (normalized) {
			case VOICE_ISOLATED, VOICE_PROXIMITY -> normalized;
			default -> VOICE_OPEN;
		};
	}

	/**
	 * The table is cleared first, so a second load replaces rather than merges. A missing file
	 * leaves it empty. A parse error stops reading, but teams read before it are kept, the
	 * error is logged and saving stays off, so the unread teams are not overwritten.
	 */
	private static void load(MinecraftServer server) {
		TEAMS.clear();
		VISUALIZED_BASES.clear();
		savePath = server.method_27050(class_5218.field_24188)
				.resolve("lorredor-teams.json");
		if (!Files.isRegularFile(savePath)) {
			return;
		}

		try {
			JsonObject root = JsonParser.parseString(Files.readString(savePath, StandardCharsets.UTF_8))
					.getAsJsonObject();
			// A file without a "teams" object loads as zero teams.
			JsonObject teams = root.has("teams") ? root.getAsJsonObject("teams") : new JsonObject();
			for (Map.Entry<String, JsonElement> entry : teams.entrySet()) {
				JsonObject object = entry.getValue().getAsJsonObject();
				String leaderUuid = string(object, "leader_uuid");
				String leaderName = string(object, "leader_name");
				Set<String> officers = new LinkedHashSet<>();
				// A missing or non-array "officers" value leaves the team with no officers.
				if (object.has("officers") && object.get("officers").isJsonArray()) {
					object.getAsJsonArray("officers").forEach(element -> officers.add(element.getAsString()));
				}
				String voiceMode = object.has("voice_mode")
						? normalizeVoiceMode(object.get("voice_mode").getAsString())
						: VOICE_OPEN;
				// The base object is read by the same Gson instance that writes it in save; a
				// missing or non-object value means no base.
				BaseClaim base = object.has("base") && object.get("base").isJsonObject()
						? GSON.fromJson(object.get("base"), BaseClaim.class)
						: null;
				TEAMS.put(entry.getKey(), new TeamData(
						leaderUuid, leaderName, Set.copyOf(officers), voiceMode, base));
			}
		} catch (Exception exception) {
			LorreDor.LOGGER.error("Impossible de lire les claims d'équipe ; le fichier ne sera pas réécrit", exception);
			savePath = null;
		}
	}

	/**
	 * Does nothing before load, after a load that could not read the file, or after stop, since
	 * savePath is null then. Teams are sorted by name and officers case-insensitively, so the
	 * file content does not depend on map order.
	 * Write errors are only logged.
	 */
	private static void save() {
		if (savePath == null) {
			return;
		}
		JsonObject root = new JsonObject();
		// The format number is written but load does not read it.
		root.addProperty("format", 2);
		JsonObject teams = new JsonObject();
		TEAMS.entrySet().stream()
				.sorted(Map.Entry.comparingByKey(Comparator.naturalOrder()))
				.forEach(entry -> {
					JsonObject object = new JsonObject();
					object.addProperty("leader_uuid", entry.getValue().leaderUuid());
					object.addProperty("leader_name", entry.getValue().leaderName());
					JsonArray officers = new JsonArray();
					entry.getValue().officers().stream()
							.sorted(String.CASE_INSENSITIVE_ORDER)
							.forEach(officers::add);
					object.add("officers", officers);
					object.addProperty("voice_mode", entry.getValue().voiceMode());
					// A team without a base gets no "base" key, which load reads back as null.
					if (entry.getValue().base() != null) {
						object.add("base", GSON.toJsonTree(entry.getValue().base()));
					}
					teams.add(entry.getKey(), object);
				});
		root.add("teams", teams);
		try {
			Files.writeString(savePath, GSON.toJson(root), StandardCharsets.UTF_8);
		} catch (IOException exception) {
			LorreDor.LOGGER.error("Impossible d'enregistrer les claims d'équipe", exception);
		}
	}

	/**
	 * A missing key or JSON null becomes the empty string.
	 */
	private static String string(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	/**
	 * Read-only view handed to callers outside this class.
	 */
	public record TeamSnapshot(
			String leaderName, Set<String> officers, String voiceMode, BaseClaim base) {
	}

	/**
	 * x, y and z are the standard block's position, chunkX and chunkZ its center chunk, and radius
	 * the claim size from 1 to 3.
	 */
	public record BaseClaim(
			String dimension, int x, int y, int z,
			int chunkX, int chunkZ, int radius) {
	}

	public record UpgradeResult(boolean success, String message, int radius) {
	}

	/**
	 * Immutable, so every change builds a new record and puts it back into TEAMS.
	 */
	private record TeamData(
			String leaderUuid, String leaderName, Set<String> officers,
			String voiceMode, BaseClaim base) {
	}

	/**
	 * Keeps the leader UUID from the click so finalizeBasePlacement can refuse it if leadership
	 * changed before the tick ended.
	 */
	private record PendingPlacement(
			String teamName, UUID leaderUuid, String dimension, class_2338 target) {
	}
}
