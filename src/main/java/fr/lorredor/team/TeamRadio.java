/*
 * Registers the /ping command tree and turns each branch into calls on TeamPingManager. The
 * "rally" branch places a team rally at the player's own spot, on a teammate or at given
 * coordinates, and "rally stop" removes it. The danger, ennemi and ressource branches send
 * temporary pings in the same three forms. Rallies also check the team, apply a per-player
 * cooldown kept in COOLDOWNS, move the requested position down onto ground or up out of blocks,
 * and spawn particles and two rockets there. initialize also registers TeamPingManager's lifecycle
 * hooks, so it should run once at mod startup.
 */
package fr.lorredor.team;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1671;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2277;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_9283;
import net.minecraft.class_9284;
import net.minecraft.class_9334;

import org.joml.Vector3f;

public final class TeamRadio {
    private static final long COOLDOWN_MS = 8000L;
    /**
     * Maps each player's UUID to the millisecond time after which they may place another rally.
     * Only rallyAt reads or writes it, and temporary pings have no cooldown.
     */
    private static final Map<UUID, Long> COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Built once and reused for every rally effect.
     */
    private static final class_2390 RALLY_DUST =
            new class_2390(new Vector3f(1.0F, 0.025F, 0.045F), 1.65F);

    private TeamRadio() {
    }

    public static void initialize() {
        TeamPingManager.initialize();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(command()));
    }

    private static LiteralArgumentBuilder<class_2168> command() {
        // INTRUSION is accepted by TeamPingManager's type set but has no subcommand here.
        return class_2170.method_9247("ping")
                .then(rallyCommand())
                .then(temporaryCommand("danger", "DANGER"))
                .then(temporaryCommand("ennemi", "ENNEMI"))
                .then(temporaryCommand("ressource", "RESSOURCE"));
    }

    /**
     * Position arguments are turned into a block position and always used in the world of the
     * player who runs the command, not in a world chosen by the argument.
     */
    private static LiteralArgumentBuilder<class_2168> rallyCommand() {
        return class_2170.method_9247("rally")
                .executes(context -> rallyHere(context.getSource()))
                .then(class_2170.method_9247("stop")
                        .executes(context -> cancel(context.getSource())))
                .then(class_2170.method_9244("cible", class_2186.method_9305())
                        .executes(context -> rallyOnPlayer(context.getSource(),
                                class_2186.method_9315(context, "cible"))))
                .then(class_2170.method_9244("position", class_2277.method_9737())
                        .executes(context -> rallyAt(context.getSource(),
                                context.getSource().method_9207().method_51469(),
                                class_2338.method_49638(class_2277.method_9736(context, "position")))));
    }

    private static LiteralArgumentBuilder<class_2168> temporaryCommand(final String commandName,
                                                                       final String type) {
        return class_2170.method_9247(commandName)
                .executes(context -> temporaryHere(context.getSource(), type))
                .then(class_2170.method_9244("cible", class_2186.method_9305())
                        .executes(context -> temporaryOnPlayer(context.getSource(), type,
                                class_2186.method_9315(context, "cible"))))
                .then(class_2170.method_9244("position", class_2277.method_9737())
                        .executes(context -> temporaryAt(context.getSource(), type,
                                context.getSource().method_9207().method_51469(),
                                class_2338.method_49638(class_2277.method_9736(context, "position")))));
    }

    private static int rallyHere(final class_2168 source) throws CommandSyntaxException {
        final class_3222 player = source.method_9207();
        return rallyAt(source, player.method_51469(), player.method_24515());
    }

    /**
     * The target must have a team whose name matches the sender's. A target with no team gets the
     * same failure message as one on another team.
     */
    private static int rallyOnPlayer(final class_2168 source, final class_3222 target)
            throws CommandSyntaxException {
        final class_3222 sender = source.method_9207();
        final class_268 senderTeam = sender.method_5781();
        final class_268 targetTeam = target.method_5781();
        if (senderTeam == null) {
            return fail(sender, "Vous devez appartenir à une équipe.");
        }
        if (targetTeam != null && senderTeam.method_1197().equals(targetTeam.method_1197())) {
            return rallyAt(source, target.method_51469(), target.method_24515());
        }
        return fail(sender, "Le joueur ciblé doit appartenir à votre équipe.");
    }

    private static int temporaryHere(final class_2168 source, final String type)
            throws CommandSyntaxException {
        final class_3222 player = source.method_9207();
        return temporaryAt(source, type, player.method_51469(), player.method_24515());
    }

    private static int temporaryOnPlayer(final class_2168 source, final String type,
                                         final class_3222 target) throws CommandSyntaxException {
        final class_3222 sender = source.method_9207();
        final class_268 senderTeam = sender.method_5781();
        final class_268 targetTeam = target.method_5781();
        if (senderTeam == null) {
            return fail(sender, "Vous devez appartenir à une équipe.");
        }
        if (targetTeam != null && senderTeam.method_1197().equals(targetTeam.method_1197())) {
            return temporaryAt(source, type, target.method_51469(), target.method_24515());
        }
        return fail(sender, "Le joueur ciblé doit appartenir à votre équipe.");
    }

    /**
     * Returns 1 when pingAt accepted the ping and 0 when it refused. pingAt sends its own refusal
     * message.
     */
    private static int temporaryAt(final class_2168 source, final String type,
                                   final class_3218 world, final class_2338 pos) throws CommandSyntaxException {
        final class_3222 sender = source.method_9207();
        return TeamPingManager.pingAt(sender, type, world, pos) ? 1 : 0;
    }

    /**
     * Checks run in order: team, then cooldown, then the rally is stored. A player with no team
     * therefore never starts a cooldown.
     */
    private static int rallyAt(final class_2168 source, final class_3218 world,
                               final class_2338 requestedPos) throws CommandSyntaxException {
        final class_3222 sender = source.method_9207();
        final class_268 team = sender.method_5781();
        if (team == null) {
            return fail(sender, "Vous devez appartenir à une équipe.");
        }

        final long now = System.currentTimeMillis();
        // A player with no entry defaults to 0, which makes remaining negative and lets the rally
        // go ahead.
        final long remaining = COOLDOWNS.getOrDefault(sender.method_5667(), 0L) - now;
        if (remaining > 0L) {
            // Rounds the wait up to whole seconds: 2500 ms left gives (2500 + 999) / 1000 = 3 s,
            // and 1 ms left gives 1 s.
            return fail(sender, "Patientez " + Math.max(1L, (remaining + 999L) / 1_000L)
                    + " s avant un nouveau ralliement.");
        }

        // The cooldown is recorded before the rally is stored, so it starts at the moment of the
        // request.
        COOLDOWNS.put(sender.method_5667(), now + COOLDOWN_MS);
        // The ground-snapped position is used for storage, effects and the chat message, so all
        // three show the same coordinates.
        final class_2338 rallyPos = groundPosition(world, requestedPos);
        final String senderName = sender.method_7334().getName();
        TeamPingManager.setRally(team.method_1197(), senderName, world, rallyPos);
        spawnRallyEffects(world, rallyPos);

        TeamClaimManager.notifyTeam(sender.method_5682(), team.method_1197(), "§c[Ralliement] §f"
                + senderName + " appelle l'équipe en §e" + rallyPos.method_10263() + ", "
                + rallyPos.method_10264() + ", " + rallyPos.method_10260()
                + "§f. Suivez le nouveau repère au-dessus de la barre d'XP.");
        return 1;
    }

    /**
     * Has no cooldown. It fails with a message when the team has no active rally.
     */
    private static int cancel(final class_2168 source) throws CommandSyntaxException {
        final class_3222 sender = source.method_9207();
        final class_268 team = sender.method_5781();
        if (team == null) {
            return fail(sender, "Vous devez appartenir à une équipe.");
        }
        if (!TeamPingManager.clearRally(team.method_1197(), sender.method_5682())) {
            return fail(sender, "Aucun ralliement actif pour votre équipe.");
        }

        TeamClaimManager.notifyTeam(sender.method_5682(), team.method_1197(), "§7[Ralliement] §fPoint annulé par "
                + sender.method_7334().getName() + ".");
        return 1;
    }

    /**
     * Returning 0 marks the command as failed. The message always uses the [Ralliement] prefix,
     * even for teammate checks on temporary pings.
     */
    private static int fail(final class_3222 player, final String message) {
        player.method_7353(class_2561.method_43470("§c[Ralliement] " + message), false);
        return 0;
    }

    // Descends up to 16 blocks to find an air block resting on solid ground, then climbs out of solid blocks.
    private static class_2338 groundPosition(final class_3218 world, final class_2338 requested) {
        // Keeps the search one block above the world's lower bound and two below its upper bound.
        // The requested Y is clamped into that range before anything is checked.
        final int minY = world.method_31607() + 1;
        final int maxY = world.method_31600() - 2;
        int y = class_3532.method_15340(requested.method_10264(), minY, maxY);
        class_2338 pos = new class_2338(requested.method_10263(), y, requested.method_10260());

        // The loop's update step runs after each body, so 16 steps with no ground found return a
        // position 16 blocks below the start. For example, a request at y = 100 above a deep empty
        // drop returns y = 84. A non-empty block stops the descent at once.
        for (int i = 0; i < 16 && pos.method_10264() > minY; i++, pos = pos.method_10074()) {
            if (world.method_8320(pos).method_26215() && !world.method_8320(pos.method_10074()).method_26215()) {
                return pos;
            }
            if (!world.method_8320(pos).method_26215()) {
                break;
            }
        }

        // Runs only when the descent stopped on a non-empty block, for example when the request
        // was inside terrain. It then steps up at most 8 blocks or until maxY, and may still
        // return a non-empty position.
        for (int i = 0; i < 8 && pos.method_10264() < maxY && !world.method_8320(pos).method_26215(); i++) {
            pos = pos.method_10084();
        }
        return pos;
    }

    private static void spawnRallyEffects(final class_3218 world, final class_2338 pos) {
        // Centers the effects on the block, just above its floor.
        final double x = pos.method_10263() + 0.5D;
        final double y = pos.method_10264() + 0.12D;
        final double z = pos.method_10260() + 0.5D;
        world.method_14199(RALLY_DUST, x, y, z, 110, 2.0D, 0.08D, 2.0D, 0.01D);
        world.method_14199(class_2398.field_29644, x, y + 0.1D, z, 45, 1.7D, 0.12D, 1.7D, 0.03D);
        world.method_14199(class_2398.field_11207, x, y + 0.55D, z, 24, 0.75D, 0.55D, 0.75D, 0.025D);

        // One rocket stack is configured and each spawned entity gets its own copy of it through
        // method_7972.
        final class_1799 rocket = new class_1799(class_1802.field_8639);
        final class_9283 largeRed = new class_9283(class_9283.class_1782.field_7977,
                IntList.of(0xE3001B, 0xFF2438, 0x8C0013), IntList.of(0xFF7380, 0xFFFFFF), true, true);
        final class_9283 redStar = new class_9283(class_9283.class_1782.field_7973,
                IntList.of(0xFF102A, 0xB00018), IntList.of(0xFF9AA4), true, true);
        rocket.method_57379(class_9334.field_49616, new class_9284(1, List.of(largeRed, redStar)));

        // Two rockets are placed 0.38 blocks on each side of the center along X.
        world.method_8649(new class_1671(world, x - 0.38D, y + 0.1D, z, rocket.method_7972()));
        world.method_8649(new class_1671(world, x + 0.38D, y + 0.1D, z, rocket.method_7972()));
    }
}
