/*
 * Removes blocks from a chosen set in chunks that are already loaded around online players,
 * spreading the work over server ticks. schedule snapshots up to MAX_CHUNKS_PER_JOB chunks and
 * queues a PurgeJob in a per-server FIFO, unless a job for an equal block set is already queued.
 * tick advances only the head job, so jobs run one after another. Each job walks its chunks
 * position by position with one cursor, bounded per tick by a scan budget and a removal budget. It
 * checks claims through TeamClaimManager before handling any inventory and replacing the block.
 */
package fr.lorredor.world;

import fr.lorredor.team.TeamClaimManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Incremental purge of blocks in loaded chunks that honours team claims.
 */
public final class LoadedChunkPurgeManager {
    /**
     * Positions inspected per tick. With 16 x 16 positions per layer, this is 256 layers of one
     * chunk per tick.
     */
    private static final int SCAN_BUDGET_PER_TICK = 65_536;
    /**
     * A tick also stops once this many blocks were replaced, even if scan budget remains.
     */
    private static final int REMOVAL_BUDGET_PER_TICK = 2048;
    /**
     * Snapshot cap. With radius 6, one player alone yields at most 13 x 13 = 169 chunks, so two
     * players whose areas do not overlap (338 chunks) already hit the cap.
     */
    private static final int MAX_CHUNKS_PER_JOB = 256;
    /**
     * Each queue is created on demand in schedule and dropped by tick once it drains.
     */
    private static final Map<MinecraftServer, Queue<PurgeJob>> JOBS = new HashMap<>();

    private LoadedChunkPurgeManager() {}

    public static ScheduleResult schedule(MinecraftServer server, class_3222 initiator, Set<class_2248> blocks, String heardText, int chunkRadius) {
        Queue<PurgeJob> jobs = JOBS.computeIfAbsent(server, ignored -> new ArrayDeque<>());
        // Duplicates are detected by equal block sets only, not by initiator or area. A second
        // request for the same set reports alreadyRunning and queues nothing.
        if (jobs.stream().anyMatch(job -> job.blocks.equals(blocks))) {
            return new ScheduleResult(0, true, false);
        }
        ChunkSnapshot snapshot = snapshotPlayerLoadedChunks(server, initiator, chunkRadius);
        // An empty snapshot queues nothing and returns zero chunks. This also keeps PurgeJob's
        // constructor from reading the first element of an empty list.
        if (!snapshot.chunks.isEmpty()) {
            // The block set is copied, so later changes to the caller's set do not alter the job.
            jobs.add(new PurgeJob(initiator.method_5667(), Set.copyOf(blocks), snapshot.chunks));
        }
        return new ScheduleResult(snapshot.chunks.size(), false, snapshot.capped);
    }

    public static void tick(MinecraftServer server) {
        Queue<PurgeJob> jobs = JOBS.get(server);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        // Only the head job runs each tick; later jobs wait until it finishes.
        PurgeJob job = jobs.peek();
        job.processTick();
        if (job.finished()) {
            jobs.remove();
        }
        // Dropping the empty queue lets computeIfAbsent in schedule start a fresh one.
        if (jobs.isEmpty()) {
            JOBS.remove(server);
        }
    }

    /** Collects already-loaded chunks around online players, the initiator first. */
    private static ChunkSnapshot snapshotPlayerLoadedChunks(MinecraftServer server, class_3222 initiator, int requestedRadius) {
        // The radius is clamped to 0..6. For example, 10 becomes 6, and -3 becomes 0, which scans
        // only each player's own chunk.
        int radius = Math.max(0, Math.min(6, requestedRadius));
        List<LoadedChunk> chunks = new ArrayList<>();
        Set<ChunkKey> seen = new HashSet<>();
        List<class_3222> players = new ArrayList<>(server.method_3760().method_14571());
        // This stable sort moves the initiator to the front, so for each offset the initiator's
        // chunk is taken before anyone else's.
        players.sort(Comparator.comparingInt(player -> player.method_5667().equals(initiator.method_5667()) ? 0 : 1));
        List<ChunkOffset> offsets = new ArrayList<>();
        for (int z = -radius; z <= radius; z++) {
            for (int x = -radius; x <= radius; x++) {
                offsets.add(new ChunkOffset(x, z));
            }
        }
        // Nearest offsets first, so a capped scan stays centred on the players.
        offsets.sort(Comparator.comparingInt(ChunkOffset::distanceSquared));
        // Offsets form the outer loop, so every player's ring at one distance is gathered before
        // any ring further out.
        for (ChunkOffset offset : offsets) {
            for (class_3222 player : players) {
                class_3218 world = player.method_51469();
                class_1923 center = player.method_31476();
                class_1923 pos = new class_1923(center.field_9181 + offset.x, center.field_9180 + offset.z);
                // ChunkKey includes the world, so equal coordinates in different worlds stay
                // distinct, while a chunk shared by nearby players is added once.
                if (!seen.add(new ChunkKey(world, pos.field_9181, pos.field_9180))) {
                    continue;
                }
                class_2791 chunk = world.method_14178().method_12121(pos.field_9181, pos.field_9180, class_2806.field_12803, false);
                // Only results that are class_2818 instances are kept; anything else, including
                // null, is skipped.
                if (chunk instanceof class_2818 worldChunk) {
                    chunks.add(new LoadedChunk(world, worldChunk));
                    if (chunks.size() >= MAX_CHUNKS_PER_JOB) {
                        // Because the check uses >=, capped is reported as soon as the count
                        // reaches 256, even when that chunk was the last candidate.
                        return new ChunkSnapshot(chunks, true);
                    }
                }
            }
        }
        return new ChunkSnapshot(chunks, false);
    }

    public record ScheduleResult(int loadedChunks, boolean alreadyRunning, boolean capped) {}
    private record LoadedChunk(class_3218 world, class_2818 chunk) {}
    private record ChunkKey(class_3218 world, int x, int z) {}
    private record ChunkOffset(int x, int z) {
        int distanceSquared() { return x * x + z * z; }
    }

    private record ChunkSnapshot(List<LoadedChunk> chunks, boolean capped) {}

    /**
     * Holds the mutable scan state for one request. One cursor position object is reused for every
     * step.
     */
    private static final class PurgeJob {
        private final UUID initiatorUuid;
        private final Set<class_2248> blocks;
        private final List<LoadedChunk> chunks;
        private final class_2338.class_2339 cursor = new class_2338.class_2339();
        /**
         * Scan order: localX changes fastest, then localZ, then y from the world's lower bound
         * upward, then chunkIndex.
         */
        private int chunkIndex;
        private int localX;
        private int localZ;
        private int y;
        private long removed;

        private PurgeJob(UUID initiatorUuid, Set<class_2248> blocks, List<LoadedChunk> chunks) {
            this.initiatorUuid = initiatorUuid;
            this.blocks = blocks;
            this.chunks = chunks;
            // Requires a non-empty chunk list; schedule creates jobs only with at least one chunk.
            this.y = chunks.getFirst().world.method_31607();
        }

        private void processTick() {
            int scannedThisTick = 0;
            int removedThisTick = 0;
            // Stops at whichever comes first: the job ends, 65,536 positions have been scanned, or
            // 2,048 blocks have been removed this tick.
            while (!finished() && scannedThisTick < SCAN_BUDGET_PER_TICK && removedThisTick < REMOVAL_BUDGET_PER_TICK) {
                LoadedChunk loaded = chunks.get(chunkIndex);
                int blockX = loaded.chunk.method_12004().method_8326() + localX;
                int blockZ = loaded.chunk.method_12004().method_8328() + localZ;
                cursor.method_10103(blockX, y, blockZ);
                // The scan state advances right after the cursor is positioned, so every continue
                // below still moves the scan forward.
                advance(loaded.world);
                scannedThisTick++;
                // A match in a chunk no longer loaded as this snapshot's object is passed over, so no
                // stale match is acted on and the removal below loads nothing back. The lookup runs
                // only for matches, off the scan's hot path.
                class_1923 chunkPos = loaded.chunk.method_12004();
                if (!blocks.contains(loaded.chunk.method_8320(cursor).method_26204())
                        || loaded.world.method_14178().method_21730(chunkPos.field_9181, chunkPos.field_9180) != loaded.chunk) {
                    continue;
                }
                // Looks up the initiator by UUID on each match, so an initiator who logs out
                // partway through the job switches the claim rule mid-job.
                class_3222 initiator = loaded.world.method_8503().method_3760().method_14602(initiatorUuid);
                // Without an online initiator, every claimed block is skipped.
                if (initiator != null ? !TeamClaimManager.canVoiceDestroy(initiator, loaded.world, cursor) : !TeamClaimManager.claimTeamAt(loaded.world, cursor).isEmpty()) {
                    continue;
                }
                // This happens before method_8652, while the block entity is still present at the
                // cursor.
                class_2586 blockEntity = loaded.world.method_8321(cursor);
                if (blockEntity instanceof class_1263 inventory) {
                    inventory.method_5448();
                    blockEntity.method_5431();
                }
                // A match is counted only when method_8652 returns true, so a refused replacement
                // costs scan budget but not removal budget.
                if (loaded.world.method_8652(cursor, class_2246.field_10124.method_9564(), 50)) {
                    removed++;
                    removedThisTick++;
                }
            }
        }

        /**
         * Example: after localX=15 and localZ=15, the cursor moves to the next layer. After the
         * last layer below method_31600, the next chunk begins. y restarts at that chunk's own
         * world lower bound, since a snapshot can mix worlds.
         */
        private void advance(class_3218 world) {
            localX++;
            if (localX < 16) {
                return;
            }
            localX = 0;
            localZ++;
            if (localZ < 16) {
                return;
            }
            localZ = 0;
            y++;
            if (y < world.method_31600()) {
                return;
            }
            chunkIndex++;
            if (!finished()) {
                y = chunks.get(chunkIndex).world.method_31607();
            }
        }

        private boolean finished() {
            return chunkIndex >= chunks.size();
        }
    }
}
