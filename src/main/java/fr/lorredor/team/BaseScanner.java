/*
 * Scans a 7 by 7 chunk area around a player for unclaimed storage-like block entities and living
 * non-player entities, and reports a strength percentage, a compass direction and a distance in
 * the action bar. initialize hooks item use for manual scans and the server tick for an automatic
 * scan every 40 ticks; both go through scan, which calls measure, and measure fills a per-chunk
 * MutableSignal map from the block-entity loop and addEntityDensity. Chunks whose centre sample
 * belongs to a team claim are left out of both counts.
 */
package fr.lorredor.team;

import fr.lorredor.content.ModContent;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class BaseScanner {
    /**
     * Custom-data key that, set to true on a class_1802.field_38747 stack, makes that stack count
     * as a scanner alongside the dedicated item.
     */
    private static final String MARKER = "lorredor_base_scanner";
    private static final int CHUNK_RADIUS = 3;
    private static final int CHUNK_WIDTH = CHUNK_RADIUS * 2 + 1;
    /**
     * Three chunks each way plus the centre gives 7 per side and 49 chunks, shown as the
     * denominator of the zone count.
     */
    private static final int TOTAL_CHUNKS = CHUNK_WIDTH * CHUNK_WIDTH;
    private static final int AUTO_SCAN_TICKS = 40;
    private static final int MANUAL_COOLDOWN_TICKS = 10;
    private static final Set<class_2248> EXTRA_DETECTOR_BLOCKS = Set.of(
            class_2246.field_10327, class_2246.field_10485, class_2246.field_23152
    );
    private static final Set<String> MODDED_STORAGE_KEYWORDS = Set.of(
            "chest", "barrel", "crate", "drawer", "storage", "cabinet", "locker",
            "furnace", "smelter", "machine", "hopper", "tank", "vault"
    );
    /**
     * One counter shared by all players, touched only from the end-of-tick handler.
     */
    private static int autoScanTicks;

    private BaseScanner() {}

    public static void initialize() {
        // Scans only when world.field_9236 is false and the player is a class_3222; scan picks the
        // scanner again through heldScanner, which prefers the main hand, so it may act on a
        // different stack than the one in hand.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            if (!world.field_9236 && player instanceof class_3222 serverPlayer && isScanner(stack)) {
                scan(serverPlayer, true);
                return class_1271.method_22427(stack);
            }
            return class_1271.method_22430(stack);
        });
        ServerTickEvents.END_SERVER_TICK.register(BaseScanner::automaticScan);
    }

    private static boolean isScanner(class_1799 stack) {
        if (stack.method_31574(ModContent.UNCLAIM_FINDER_ITEM)) return true;
        if (!stack.method_31574(class_1802.field_38747)) return false;
        class_9279 data = stack.method_57824(class_9334.field_49628);
        // The key is checked with method_57450 before method_10577 reads it, so a field_38747
        // stack without the marker, or with it set false, is not a scanner.
        return data != null && data.method_57450(MARKER) && data.method_57463().method_10577(MARKER);
    }

    private static void automaticScan(MinecraftServer server) {
        // Pre-increment means the first scan runs on the 40th call; the counter resets to 0 right
        // after, giving one pass every 40 ticks.
        if (++autoScanTicks < AUTO_SCAN_TICKS) return;
        autoScanTicks = 0;
        for (class_3222 player : server.method_3760().method_14571()) {
            // Automatic scans pass manual=false, so they skip the cooldown and the sound and only
            // refresh the message; players for whom method_7325() is true are skipped.
            if (!player.method_7325() && heldScanner(player) != null) scan(player, false);
        }
    }

    /**
     * Main hand wins when both hands hold a scanner; null means neither does.
     */
    private static class_1799 heldScanner(class_3222 player) {
        class_1799 main = player.method_6047();
        if (isScanner(main)) return main;
        class_1799 off = player.method_6079();
        return isScanner(off) ? off : null;
    }

    private static void scan(class_3222 player, boolean manual) {
        class_1799 stack = heldScanner(player);
        if (stack == null) return;
        // Manual scans are refused while the item is on cooldown, then put it on a 10-tick
        // cooldown; the cooldown is keyed by item, not by stack.
        if (manual && player.method_7357().method_7904(stack.method_7909())) return;
        if (manual) player.method_7357().method_7906(stack.method_7909(), MANUAL_COOLDOWN_TICKS);
        ScanResult result = measure(player);
        player.method_7353(result.message(), true);
        if (manual) {
            // Pitch rises with the percentage and caps at 1.6: 0% gives 0.8, 50% gives 1.3, 80% or
            // more gives 1.6.
            float pitch = 0.8F + Math.min(0.8F, result.percentage() / 100.0F);
            player.method_5783(class_3417.field_43154, 0.9F, pitch);
        }
    }

    /**
     * Walks the 49 chunks, skipping those method_21730 returns null for, and drops claimed chunks
     * before any signal entry is made. Unclaimed chunks get an entry even with no targets, and
     * addEntityDensity adds entity counts afterwards, so the map can also hold chunks with
     * entities only.
     */
    private static ScanResult measure(class_3222 player) {
        class_3218 world = player.method_51469();
        class_1923 originChunk = player.method_31476();
        Map<class_1923, MutableSignal> signals = new HashMap<>();
        int loadedChunks = 0;
        for (int chunkX = originChunk.field_9181 - CHUNK_RADIUS; chunkX <= originChunk.field_9181 + CHUNK_RADIUS; chunkX++) {
            for (int chunkZ = originChunk.field_9180 - CHUNK_RADIUS; chunkZ <= originChunk.field_9180 + CHUNK_RADIUS; chunkZ++) {
                class_2818 chunk = world.method_14178().method_21730(chunkX, chunkZ);
                if (chunk == null) continue;
                // loadedChunks counts claimed chunks too, because the claim test comes after the
                // increment.
                loadedChunks++;
                class_1923 chunkPos = new class_1923(chunkX, chunkZ);
                if (isClaimed(world, chunkPos, player.method_31478())) continue;
                MutableSignal signal = signals.computeIfAbsent(chunkPos, ignored -> new MutableSignal());
                for (class_2586 blockEntity : chunk.method_12214().values()) {
                    if (isDetectorTarget(blockEntity)) signal.addTarget(blockEntity.method_11016());
                }
            }
        }
        addEntityDensity(player, world, originChunk, signals);

        int detectedBlocks = signals.values().stream().mapToInt(signal -> signal.targets).sum();
        int entities = signals.values().stream().mapToInt(signal -> signal.entities).sum();
        // The percentage is just the total detected block count capped at 100, e.g. 37 blocks give
        // 37% and 250 give 100%; entities never raise it.
        int percentage = Math.min(100, detectedBlocks);
        // Picks the chunk with the most targets, leaving out chunks with entities only; on a tie
        // Stream.max keeps the first one met in HashMap order, which is unspecified.
        Map.Entry<class_1923, MutableSignal> strongest = signals.entrySet().stream()
                .filter(entry -> entry.getValue().targets > 0)
                .max(Comparator.comparingInt(entry -> entry.getValue().targets))
                .orElse(null);

        // With no target block anywhere the scan reports 0% and no direction or distance, even if
        // entities were found.
        if (strongest == null) {
            class_2561 message = class_2561.method_43470("◆ ").method_27692(class_124.field_1064)
                    .method_10852(class_2561.method_43470("UNCLAIM FINDER ").method_27695(class_124.field_1076, class_124.field_1067))
                    .method_10852(class_2561.method_43470("0% ").method_27695(class_124.field_1080, class_124.field_1067))
                    .method_10852(class_2561.method_43470("│ aucun stockage détecté │ zone " + loadedChunks + "/" + TOTAL_CHUNKS).method_27692(class_124.field_1063));
            return new ScanResult(0, message);
        }

        MutableSignal signal = strongest.getValue();
        // Aims at the mean position of the strongest chunk's targets; the fallbacks in the average
        // methods are not reached here, since that chunk has at least one target.
        double targetX = signal.averageX(strongest.getKey());
        double targetY = signal.averageY(player.method_23318());
        double targetZ = signal.averageZ(strongest.getKey());
        double dx = targetX - player.method_23317();
        double dy = targetY - player.method_23318();
        double dz = targetZ - player.method_23321();
        // Straight-line distance rounded to the nearest block, e.g. dx 30, dy 0, dz 40 gives 50.
        int distance = (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));
        String direction = direction(dx, dy, dz);
        // Four colour bands: 30 and up, 15 to 29, 5 to 14, and below 5.
        class_124 percentageColor = percentage >= 30 ? class_124.field_1061
                : percentage >= 15 ? class_124.field_1065
                : percentage >= 5 ? class_124.field_1054 : class_124.field_1060;

        class_2561 message = class_2561.method_43470("◆ ").method_27692(class_124.field_1064)
                .method_10852(class_2561.method_43470("UNCLAIM FINDER ").method_27695(class_124.field_1075, class_124.field_1067))
                .method_10852(class_2561.method_43470(percentage + "% ").method_27695(percentageColor, class_124.field_1067))
                .method_10852(class_2561.method_43470("│ " + direction + " · ~" + distance + " m │ blocs " + detectedBlocks + " · entités " + entities + " │ zone " + loadedChunks + "/" + TOTAL_CHUNKS).method_27692(class_124.field_1080));
        return new ScanResult(percentage, message);
    }

    /**
     * One sample point per chunk, at local x and z 8 and the given Y, decides for the whole chunk;
     * a claim that misses that point leaves the chunk counted.
     */
    private static boolean isClaimed(class_3218 world, class_1923 chunk, int sampleY) {
        class_2338 sample = new class_2338(chunk.method_8326() + 8, sampleY, chunk.method_8328() + 8);
        return !TeamClaimManager.claimTeamAt(world, sample).isEmpty();
    }

    private static boolean isDetectorTarget(class_2586 blockEntity) {
        class_2680 state = blockEntity.method_11010();
        // These two blocks are rejected first, so they are never counted even if they are also
        // class_1263 or match a keyword.
        if (state.method_27852(class_2246.field_10443) || state.method_27852(ModContent.CLAIM_STANDARD_BLOCK)) return false;
        // Anything that is a class_1263 counts, as do the three blocks in EXTRA_DETECTOR_BLOCKS.
        if (blockEntity instanceof class_1263 || EXTRA_DETECTOR_BLOCKS.contains(state.method_26204())) return true;
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        String path = id.method_12832().toLowerCase(Locale.ROOT);
        // For any other block entity, a substring match on the lowercased registry path decides,
        // e.g. "iron_furnace" matches "furnace".
        return MODDED_STORAGE_KEYWORDS.stream().anyMatch(path::contains);
    }

    private static void addEntityDensity(class_3222 player, class_3218 world, class_1923 origin, Map<class_1923, MutableSignal> signals) {
        // The box covers the same 7 by 7 chunk columns over the full world height, and its max
        // edge is the start of the next chunk, e.g. origin chunk 0 gives x from -48 to 64, which
        // is 112 blocks.
        int minX = (origin.field_9181 - CHUNK_RADIUS) << 4;
        int minZ = (origin.field_9180 - CHUNK_RADIUS) << 4;
        int maxX = ((origin.field_9181 + CHUNK_RADIUS + 1) << 4);
        int maxZ = ((origin.field_9180 + CHUNK_RADIUS + 1) << 4);
        class_238 box = new class_238(minX, world.method_31607(), minZ, maxX, world.method_31600(), maxZ);
        // Only class_1309 entities that are not class_1657 are counted.
        for (class_1297 entity : world.method_8333(player, box, candidate -> candidate instanceof class_1309 && !(candidate instanceof class_1657))) {
            class_1923 chunk = entity.method_31476();
            // Entities are skipped when their chunk fails method_12123 or is claimed; here the
            // claim sample uses the entity's Y, not the player's.
            if (!world.method_14178().method_12123(chunk.field_9181, chunk.field_9180) || isClaimed(world, chunk, entity.method_31478())) continue;
            signals.computeIfAbsent(chunk, ignored -> new MutableSignal()).addEntity(entity.method_24515());
        }
    }

    private static String direction(double dx, double dy, double dz) {
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // An arrow is appended only beyond 14 blocks of height difference.
        String vertical = dy > 14 ? " ↑" : dy < -14 ? " ↓" : "";
        // Within 6 blocks horizontally only up or down is shown, and a dy of exactly 0 counts as
        // up.
        if (horizontal < 6) return dy >= 0 ? "AU-DESSUS ↑" : "EN DESSOUS ↓";
        // atan2(dz, dx) measures from +x towards +z, shifted into 0 to 360: 0° is EST, 90° (+z) is
        // SUD and 270° (-z) is NORD. Each label covers 45° centred on a multiple of 45, e.g. dx
        // -10, dz -10 gives 225°, NORD-OUEST.
        double degrees = (Math.toDegrees(Math.atan2(dz, dx)) + 360) % 360;
        String horizontalDirection;
        if (degrees >= 337.5 || degrees < 22.5) horizontalDirection = "EST";
        else if (degrees < 67.5) horizontalDirection = "SUD-EST";
        else if (degrees < 112.5) horizontalDirection = "SUD";
        else if (degrees < 157.5) horizontalDirection = "SUD-OUEST";
        else if (degrees < 202.5) horizontalDirection = "OUEST";
        else if (degrees < 247.5) horizontalDirection = "NORD-OUEST";
        else if (degrees < 292.5) horizontalDirection = "NORD";
        else horizontalDirection = "NORD-EST";
        return horizontalDirection + vertical;
    }

    /**
     * Per-chunk tallies: a target count with coordinate sums for averaging, and an entity count
     * whose positions are not kept.
     */
    private static final class MutableSignal {
        private int targets;
        private int entities;
        /**
         * Long sums leave room to add many block coordinates without int overflow.
         */
        private long targetX;
        private long targetY;
        private long targetZ;

        private void addTarget(class_2338 pos) {
            targets++;
            targetX += pos.method_10263();
            targetY += pos.method_10264();
            targetZ += pos.method_10260();
        }

        /**
         * The position is ignored; only the count grows.
         */
        private void addEntity(class_2338 pos) { entities++; }
        private double averageX(class_1923 chunk) { return targets == 0 ? chunk.method_8326() + 8.0 : (double) targetX / targets; }
        private double averageY(double fallback) { return targets == 0 ? fallback : (double) targetY / targets; }
        private double averageZ(class_1923 chunk) { return targets == 0 ? chunk.method_8328() + 8.0 : (double) targetZ / targets; }
    }

    /**
     * Carries the percentage for the sound pitch alongside the finished message.
     */
    private record ScanResult(int percentage, class_2561 message) {}
}
