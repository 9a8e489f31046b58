/*
 * Keeps the UUIDs of players whose ordinary chat is redirected to their team. initialize must run
 * for anything to work: it registers the teamchat and tc commands, a chat hook and a disconnect
 * hook. The chat hook sends the text of each player in the set through sendToTeam and cancels the
 * public message. sendToTeam builds one formatted line for every member that method_1204 lists and
 * method_14566 resolves. Members whose client accepts TeamChatPayload also get that payload.
 */
package fr.lorredor.team;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.lorredor.network.TeamChatPayload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/** Canal d'équipe simple. */
public final class TeamChatManager {
    /**
     * A UUID leaves the set when the mode is turned off, when the player disconnects, or when a
     * send or enable attempt finds the player has no team.
     */
    private static final Set<UUID> PRIVATE_MODE = new HashSet<>();

    private TeamChatManager() {
    }

    public static void initialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("teamchat")
                    .executes(context -> toggle(context.getSource()))
                    .then(class_2170.method_9247("on").executes(context -> setMode(context.getSource(), true)))
                    .then(class_2170.method_9247("off").executes(context -> setMode(context.getSource(), false)))
                    .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                            .executes(context -> sendCommandMessage(context.getSource(), StringArgumentType.getString(context, "message")))));

            // tc has no on or off literals, so "/tc on" sends the word "on" to the team.
            dispatcher.register(class_2170.method_9247("tc")
                    .executes(context -> toggle(context.getSource()))
                    .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                            .executes(context -> sendCommandMessage(context.getSource(), StringArgumentType.getString(context, "message")))));
        });

        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // Returning true lets players outside the set chat publicly as normal.
            if (!PRIVATE_MODE.contains(sender.method_5667())) return true;
            sendToTeam(sender, message.method_46291().getString());
            // The public message is cancelled even if sendToTeam fails, for example when the
            // sender has no team.
            return false;
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> PRIVATE_MODE.remove(handler.method_32311().method_5667()));
    }

    private static int toggle(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        // Toggling flips the player's current membership in the set.
        return setMode(player, !PRIVATE_MODE.contains(player.method_5667()));
    }

    private static int setMode(class_2168 source, boolean enabled) throws CommandSyntaxException {
        return setMode(source.method_9207(), enabled);
    }

    private static int setMode(class_3222 player, boolean enabled) {
        // Only enabling needs a team; on failure any leftover entry is removed and 0 marks the
        // command as failed.
        if (enabled && player.method_5781() == null) {
            PRIVATE_MODE.remove(player.method_5667());
            player.method_7353(class_2561.method_43470("§c[Équipe] Vous devez appartenir à une équipe."), false);
            return 0;
        }
        if (enabled) PRIVATE_MODE.add(player.method_5667());
        else PRIVATE_MODE.remove(player.method_5667());
        player.method_7353(class_2561.method_43470(enabled
                ? "§b[Équipe] §fChat privé activé : vos messages normaux restent dans l'équipe. §7/tc pour quitter"
                : "§7[Équipe] Chat privé désactivé : vos messages redeviennent publics."), false);
        return 1;
    }

    private static int sendCommandMessage(class_2168 source, String message) throws CommandSyntaxException {
        // Maps the send result to a command result of 1 or 0.
        return sendToTeam(source.method_9207(), message) ? 1 : 0;
    }

    /**
     * Returns false when the sender has no team or the message is blank; a blank message sends
     * nothing and gives no feedback.
     */
    public static boolean sendToTeam(class_3222 sender, String message) {
        class_268 team = sender.method_5781();
        if (team == null) {
            PRIVATE_MODE.remove(sender.method_5667());
            sender.method_7353(class_2561.method_43470("§c[Équipe] Vous n'appartenez à aucune équipe."), false);
            return false;
        }

        // Null is treated as empty, and the trimmed text is used in both the chat line and the
        // payload.
        String clean = message == null ? "" : message.trim();
        if (clean.isEmpty()) return false;

        // Built once and reused for every member, for example "[ÉQUIPE] <Name> hello".
        class_5250 formatted = class_2561.method_43470("[ÉQUIPE] ").method_27695(class_124.field_1075, class_124.field_1067)
                .method_10852(class_2561.method_43470("<" + sender.method_7334().getName() + "> ").method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(clean).method_27692(class_124.field_1080));

        for (String memberName : team.method_1204()) {
            class_3222 member = sender.method_5682().method_3760().method_14566(memberName);
            // Names that method_14566 resolves to null are skipped; the sender also receives the
            // line when listed as a member.
            if (member == null) continue;
            member.method_7353(formatted, false);
            // Members whose client cannot accept the payload channel still get the chat line, and
            // members who can get both.
            if (ServerPlayNetworking.canSend(member, TeamChatPayload.ID)) {
                ServerPlayNetworking.send(member, new TeamChatPayload(sender.method_7334().getName(), clean));
            }
        }
        return true;
    }
}
