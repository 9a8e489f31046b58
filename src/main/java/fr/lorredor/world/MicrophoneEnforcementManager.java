/*
 * Tracks each player's reported microphone state and, while that state stays inactive, escalates
 * on the server tick from a chat warning to a rotating set of three traps. Players are added by
 * playerJoined when they can receive MicrophoneStatusPayload, or by their first updateStatus, and
 * removed by playerLeft. tick increments the shared counter and expires TemporaryCobweb entries on
 * every call, but runs the per-player checks only on every 20th call. Any switch to active or
 * exempt clears the warning, the trap count and the player's cobwebs. Turning enforcement off
 * resets every timer and removes all cobwebs.
 */
package fr.lorredor.world;

import fr.lorredor.network.MicrophoneStatusPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side microphone trap loop. Players whose microphone is inactive get a
 * warning and then periodic traps; players who report having no microphone are
 * exempt.
 */
public final class MicrophoneEnforcementManager {
    /**
     * All delays count serverTicks, that is, calls to tick: the warning comes after 400, the first
     * trap after 900, then one trap every 600. The gap from warning to first trap is 500.
     */
    private static final long WARNING_DELAY = 20L * 20L;
    private static final long FIRST_TRAP_DELAY = 45L * 20L;
    private static final long TRAP_INTERVAL = 30L * 20L;
    /**
     * An active player whose last status is more than 300 counts old is treated as inactive, so
     * clients must keep reporting to stay active.
     */
    private static final long STATUS_TIMEOUT = 15L * 20L;
    private static final long COBWEB_DURATION = 6L * 20L;

    /**
     * Only players present in this map are ever warned or trapped.
     */
    private static final Map<UUID, PlayerState> PLAYERS = new HashMap<>();
    private static final List<TemporaryCobweb> COBWEBS = new ArrayList<>();
    /**
     * Advanced only by tick; every timestamp in PlayerState is compared against it.
     */
    private static long serverTicks;

    private MicrophoneEnforcementManager() {}

    public static void playerJoined(class_3222 player) {
        // A client that cannot receive the payload is not added here. It is added later only if it
        // sends a status to updateStatus.
        if (!ServerPlayNetworking.canSend(player, MicrophoneStatusPayload.ID)) {
            return;
        }
        PLAYERS.put(player.method_5667(), new PlayerState(serverTicks));
        // Send a neutral status to the client on join.
        ServerPlayNetworking.send(player, new MicrophoneStatusPayload(false, false));
    }

    public static void playerLeft(class_3222 player) {
        PLAYERS.remove(player.method_5667());
        // Cobwebs placed on the leaving player are removed at once instead of waiting to expire.
        removeCobwebs(player.method_5682(), player.method_5667());
    }

    public static void updateStatus(class_3222 player, MicrophoneStatusPayload payload) {
        PlayerState state = PLAYERS.computeIfAbsent(player.method_5667(), ignored -> new PlayerState(serverTicks));
        // Captured before the state changes, so the check below can decide whether to announce
        // that the traps are disarmed.
        boolean wasRestricted = !state.active && !state.exempt;
        boolean newExempt = payload.noMicrophone();
        // noMicrophone takes precedence: a payload reporting both active and no microphone counts
        // as exempt, not active.
        boolean newActive = payload.active() && !newExempt;
        // Every payload refreshes the timeout, including an inactive one.
        state.lastStatusTick = serverTicks;
        if (!newActive && !newExempt) {
            // The timer restarts only on a change from active or exempt. Repeated inactive reports
            // keep the countdown running, so resending them does not delay traps.
            if (state.active || state.exempt) {
                resetInactiveTimer(state);
            }
            state.active = false;
            state.exempt = false;
            return;
        }
        // The disarm message goes out only if the player was restricted and had already received a
        // warning or a trap.
        if (wasRestricted && (state.warningSent || state.trapCount > 0)) {
            player.method_7353(class_2561.method_43470(newExempt
                    ? "§a[Voix] Mode sans microphone accepté : tous les pièges sont désarmés."
                    : "§a[Voix] Micro détecté : tous les pièges sont désarmés."), false);
        }
        state.active = newActive;
        state.exempt = newExempt;
        state.warningSent = false;
        state.trapCount = 0;
        state.inactiveSince = serverTicks;
        state.nextTrapTick = serverTicks + FIRST_TRAP_DELAY;
        removeCobwebs(player.method_5682(), player.method_5667());
    }

    public static void tick(MinecraftServer server, boolean enforcementEnabled) {
        serverTicks++;
        tickCobwebs(server);
        // Because player checks run only when serverTicks is a multiple of 20, a warning or trap
        // can fire up to 19 counts after its due value.
        if (serverTicks % 20L != 0L) {
            return;
        }
        if (!enforcementEnabled) {
            // Remove all trap cobwebs and reset every timer while enforcement is off.
            for (TemporaryCobweb trap : List.copyOf(COBWEBS)) {
                removeCobweb(server, trap);
            }
            COBWEBS.clear();
            PLAYERS.values().forEach(MicrophoneEnforcementManager::resetInactiveTimer);
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayerState state = PLAYERS.get(player.method_5667());
            if (state == null) {
                continue;
            }
            // Example: with the last status at 1000, the check at 1320 finds 320 > 300, so the
            // player turns inactive and the countdown restarts from 1320.
            if (state.active && serverTicks - state.lastStatusTick > STATUS_TIMEOUT) {
                resetInactiveTimer(state);
                state.active = false;
            }
            if (state.active || state.exempt) {
                continue;
            }
            long inactiveFor = serverTicks - state.inactiveSince;
            if (!state.warningSent && inactiveFor >= WARNING_DELAY) {
                state.warningSent = true;
                player.method_7353(class_2561.method_43470("§6[Voix] Active ton microphone avec §fV§6. Les pièges vocaux commencent dans 25 secondes. Une option d'accessibilité existe dans §fÉchap > VOIX > Audio§6."), false);
            }
            // Example: for a player inactive from 0, the warning goes out at 400 and traps fire at
            // 900, 1500 and 2100, cycling through the three cases by trapCount.
            if (serverTicks >= state.nextTrapTick) {
                triggerTrap(player, state.trapCount++);
                state.nextTrapTick = serverTicks + TRAP_INTERVAL;
            }
        }
    }

    private static void resetInactiveTimer(PlayerState state) {
        state.inactiveSince = serverTicks;
        state.nextTrapTick = serverTicks + FIRST_TRAP_DELAY;
        state.warningSent = false;
        state.trapCount = 0;
    }

    private static void triggerTrap(class_3222 player, int trapIndex) {
        class_3218 world = player.method_51469();
        // floorMod keeps the case within 0..2 for any trapCount, including a negative value after
        // int overflow.
        switch (Math.floorMod(trapIndex, 3)) {
            case 0 -> {
                class_2338 position = player.method_24515();
                // The block is placed and tracked for removal only when method_26215 returns true
                // for the current state; the effect and the message apply either way.
                if (world.method_8320(position).method_26215()) {
                    world.method_8652(position, class_2246.field_10343.method_9564(), 18);
                    COBWEBS.add(new TemporaryCobweb(player.method_5667(), world, position.method_10062(), serverTicks + COBWEB_DURATION));
                }
                // The long constant is cast to int; 6 * 20 + 20 gives a length of 140.
                player.method_6092(new class_1293(class_1294.field_5909, (int) COBWEB_DURATION + 20, 2));
                announceTrap(player, "Le filet vocal t'a attrapé — active le micro avec V.");
            }
            case 1 -> {
                player.method_6092(new class_1293(class_1294.field_38092, (int) COBWEB_DURATION + 20, 0));
                player.method_6092(new class_1293(class_1294.field_5909, (int) COBWEB_DURATION + 20, 1));
                announceTrap(player, "Le piège d'obscurité s'active — le micro le désarme.");
            }
            default -> {
                // The third trap's effects use COBWEB_DURATION plus 120, which gives 240.
                player.method_6092(new class_1293(class_1294.field_5901, (int) COBWEB_DURATION + 120, 2));
                player.method_6092(new class_1293(class_1294.field_5911, (int) COBWEB_DURATION + 120, 1));
                announceTrap(player, "Le brouilleur vocal ralentit tes actions — active le micro.");
            }
        }
        world.method_14199(class_2398.field_11214, player.method_23317(), player.method_23323(0.5),
                player.method_23321(), 42, 0.55D, 0.8D, 0.55D, 0.08D);
        world.method_8396(null, player.method_24515(), class_3417.field_24063, class_3419.field_15248, 0.9F, 0.65F);
    }

    private static void announceTrap(class_3222 player, String message) {
        player.method_7353(class_2561.method_43470("§c[Piège vocal] §f" + message + " §7Sans matériel : Échap > VOIX > Audio."), false);
    }

    private static void tickCobwebs(MinecraftServer server) {
        Iterator<TemporaryCobweb> iterator = COBWEBS.iterator();
        while (iterator.hasNext()) {
            TemporaryCobweb trap = iterator.next();
            if (serverTicks < trap.expiresAt) {
                continue;
            }
            removeCobweb(server, trap);
            iterator.remove();
        }
    }

    private static void removeCobwebs(MinecraftServer server, UUID owner) {
        Iterator<TemporaryCobweb> iterator = COBWEBS.iterator();
        while (iterator.hasNext()) {
            TemporaryCobweb trap = iterator.next();
            if (!trap.owner.equals(owner)) {
                continue;
            }
            removeCobweb(server, trap);
            iterator.remove();
        }
    }

    private static void removeCobweb(MinecraftServer server, TemporaryCobweb trap) {
        // A cobweb in another server's world is not touched here, although both callers still drop
        // it from the list.
        if (trap.world.method_8503() != server) {
            return;
        }
        // The block is replaced only if it is still field_10343, so anything placed there since
        // the trap is kept.
        if (trap.world.method_8320(trap.position).method_27852(class_2246.field_10343)) {
            trap.world.method_8652(trap.position, class_2246.field_10124.method_9564(), 18);
        }
    }

    /**
     * The fields are package-private and mutated directly by the manager's static methods.
     */
    private static final class PlayerState {
        boolean active;
        boolean exempt;
        boolean warningSent;
        int trapCount;
        long inactiveSince;
        long nextTrapTick;
        long lastStatusTick;

        /**
         * A new player starts neither active nor exempt, with the countdown running from creation.
         */
        PlayerState(long now) {
            this.inactiveSince = now;
            this.nextTrapTick = now + FIRST_TRAP_DELAY;
            this.lastStatusTick = now;
        }
    }

    /**
     * owner links the entry to a player for removeCobwebs, and expiresAt is compared against
     * serverTicks in tickCobwebs.
     */
    private record TemporaryCobweb(UUID owner, class_3218 world, class_2338 position, long expiresAt) {}
}
