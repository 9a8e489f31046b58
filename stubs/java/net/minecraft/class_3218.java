// Stand-in for Minecraft 1.21.1 (intermediary names): ServerWorld: the chunks and entities of one dimension on the server. See README "Stand-ins".
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public final class class_3218 extends class_1937 {
    /** A chunk is loaded while a player of this world stands within this many chunks of it. */
    public static final int LOAD_RADIUS = 4;
    private final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final class_3215 chunkManager = new class_3215(this);
    private class_2680[] terrain;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(false);
        this.server = server;
        this.key = key;
    }

    /**
     * A chunk is built on first access as four flat layers and then kept for good, while Minecraft
     * generates terrain with the world's generator and unloads far chunks.
     */
    class_2818 chunk(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xFFFFFFFFL), ignored -> {
            class_2818 chunk = new class_2818(new class_1923(x, z));
            class_2338.class_2339 pos = new class_2338.class_2339();
            for (int y = method_31607(); y < method_31607() + 4; y++) {
                for (int i = 0; i < 256; i++) chunk.set(pos.method_10103((x << 4) + (i & 15), y, (z << 4) + (i >> 4)), terrain(y));
            }
            return chunk;
        });
    }

    /** The flat terrain of a new chunk: bedrock, then dirt (netherrack in the nether) up to grass. */
    public class_2680 terrain(int y) {
        int layer = y - method_31607();
        if (terrain == null) {
            terrain = new class_2680[5];
            boolean nether = key == NETHER;
            String[] ids = {"bedrock", nether ? "netherrack" : "dirt", nether ? "netherrack" : "dirt", nether ? "netherrack" : "grass_block", "air"};
            for (int i = 0; i < ids.length; i++) {
                terrain[i] = class_7923.field_41175.method_10223(class_2960.method_60655("minecraft", ids[i])).method_9564();
            }
        }
        return terrain[Math.min(layer, 4)];
    }

    /** Every block that differs from the flat terrain, for saving. */
    public void forEachChange(java.util.function.BiConsumer<class_2338, class_2680> action) {
        for (class_2818 chunk : chunks.values()) {
            int startX = chunk.method_12004().method_8326(), startZ = chunk.method_12004().method_8328();
            for (int y = method_31607(); y < method_31600(); y++) {
                if (!chunk.hasSection(y)) {
                    y |= 15;
                    continue;
                }
                for (int i = 0; i < 256; i++) {
                    class_2338 pos = new class_2338(startX + (i & 15), y, startZ + (i >> 4));
                    class_2680 state = chunk.method_8320(pos);
                    if (!state.equals(terrain(y))) action.accept(pos, state);
                }
            }
        }
    }

    /**
     * A chunk counts as loaded only while a player of this world is within LOAD_RADIUS chunks on
     * both axes, while Minecraft keeps chunks loaded by view distance and chunk tickets.
     */
    boolean isLoaded(int chunkX, int chunkZ) {
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_51469() != this) continue;
            class_1923 center = player.method_31476();
            if (Math.abs(center.field_9181 - chunkX) <= LOAD_RADIUS && Math.abs(center.field_9180 - chunkZ) <= LOAD_RADIUS) return true;
        }
        return false;
    }

    public class_3215 method_14178() { return chunkManager; }
    @Override public MinecraftServer method_8503() { return server; }
    @Override public class_5321<class_1937> method_27983() { return key; }
    @Override public class_269 method_8428() { return server.method_3845(); }
    public class_269 method_14170() { return server.method_3845(); }
    @Override public boolean method_22340(class_2338 pos) { return isLoaded(pos.method_10263() >> 4, pos.method_10260() >> 4); }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (pos.method_10264() < method_31607() || pos.method_10264() >= method_31600()) return class_2246.field_10124.method_9564();
        return chunk(pos.method_10263() >> 4, pos.method_10260() >> 4).method_8320(pos);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return chunk(pos.method_10263() >> 4, pos.method_10260() >> 4).blockEntities.get(pos);
    }

    /**
     * The flags are ignored here: a change sends no neighbour updates and no client packets,
     * unlike Minecraft, where the flags choose which of these happen.
     */
    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (pos.method_10264() < method_31607() || pos.method_10264() >= method_31600()) return false;
        class_2818 chunk = chunk(pos.method_10263() >> 4, pos.method_10260() >> 4);
        class_2680 old = chunk.method_8320(pos);
        if (old.equals(state)) return false;
        class_2338 key = pos.method_10062();
        chunk.set(key, state);
        class_2586 blockEntity = chunk.blockEntities.get(key);
        if (blockEntity != null && old.method_26204() != state.method_26204()) {
            chunk.blockEntities.remove(key);
            blockEntity = null;
        }
        if (blockEntity != null) {
            blockEntity.state = state;
        } else if (state.method_26204().blockEntity != null) {
            chunk.blockEntities.put(key, class_2586.create(key, state));
        }
        return true;
    }

    /**
     * Only the non-player entities are searched here, while Minecraft's search also covers
     * players; method_8333 here does include them.
     */
    public <T extends class_1297> List<? extends T> method_18198(class_5575<class_1297, T> filter, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : entities) {
            T cast = filter.downcast(entity);
            if (cast != null && predicate.test(cast)) result.add(cast);
        }
        return result;
    }

    @Override
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> result = new ArrayList<>();
        for (class_1297 entity : allEntities()) {
            if (entity != except && box.contains(entity.x, entity.y, entity.z) && predicate.test(entity)) result.add(entity);
        }
        return result;
    }

    /** The world's entities and its players. */
    public List<class_1297> allEntities() {
        List<class_1297> all = new ArrayList<>(entities);
        for (class_3222 player : server.method_3760().method_14571()) if (player.method_51469() == this) all.add(player);
        return all;
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        entity.world = this;
        return entities.add(entity);
    }

    @Override void removeEntity(class_1297 entity) { entities.remove(entity); }

    /**
     * No particle is sent, and count comes back unchanged, while Minecraft returns how many
     * players it sent the particles to.
     */
    public int method_14199(class_2394 particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return count;
    }

    public List<class_1297> entities() { return entities; }

    public void tick() {
        for (class_1297 entity : List.copyOf(entities)) entity.tick();
    }

    @Override public String toString() { return key.method_29177().toString(); }
}
