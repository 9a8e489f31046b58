/*
 * Sets up the server side of the mod: it loads content, settings, dictionary and team subsystems,
 * registers every network payload type and its receiver, and hooks into join, disconnect and
 * end-of-tick events. Each receiver hands its payload to the server thread with execute before it
 * touches game state. A spoken-target payload resolves its identifier to an entity type, a potion
 * family, or sets of blocks and items, then acts on them as the VoixConfig rule flags allow.
 * Settings, dictionary and team changes are checked with canManage and then pushed to the
 * connected players, and team state is also rebroadcast every 20 ticks.
 */
package fr.lorredor;

import fr.lorredor.content.ModContent;
import fr.lorredor.dictionary.ServerDictionary;
import fr.lorredor.network.AdminStatePayload;
import fr.lorredor.network.DictionarySyncPayload;
import fr.lorredor.network.DictionaryUpdatePayload;
import fr.lorredor.network.ManagerSettingsPayload;
import fr.lorredor.network.MicrophoneStatusPayload;
import fr.lorredor.network.SpokenItemPayload;
import fr.lorredor.network.TeamActionPayload;
import fr.lorredor.network.TeamChatPayload;
import fr.lorredor.network.TeamPingPayload;
import fr.lorredor.network.TeamStatePayload;
import fr.lorredor.team.BaseScanner;
import fr.lorredor.team.TeamChatManager;
import fr.lorredor.team.TeamClaimManager;
import fr.lorredor.team.TeamManager;
import fr.lorredor.team.TeamPingManager;
import fr.lorredor.team.TeamRadio;
import fr.lorredor.voice.VoixVoiceChatPlugin;
import fr.lorredor.world.LoadedChunkPurgeManager;
import fr.lorredor.world.MicrophoneEnforcementManager;
import fr.lorredor.world.VariantFamilies;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_5575;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LorreDor implements ModInitializer {
    public static final String MOD_ID = "lorredor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * The hostile branch only acts when a matching entity is this close, tested as its square (36)
     * against method_5858.
     */
    private static final int HOSTILE_TRIGGER_RADIUS = 6;
    /**
     * Counts end-of-tick callbacks between team broadcasts and returns to 0 each time it reaches
     * 20.
     */
    private static int teamSyncTicks;

    /**
     * Runs once at startup, so the subsystems are loaded before any handler registered below can
     * fire.
     */
    @Override
    public void onInitialize() {
        ModContent.initialize();
        VoixConfig.load();
        ServerDictionary.load();
        TeamClaimManager.initialize();
        TeamChatManager.initialize();
        BaseScanner.initialize();
        TeamRadio.initialize();

        // A payload type has to be registered for its direction before it is received or sent;
        // settings, microphone status and team chat travel both ways, so each has a C2S and an S2C
        // registration.
        PayloadTypeRegistry.playC2S().register(SpokenItemPayload.ID, SpokenItemPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ManagerSettingsPayload.ID, ManagerSettingsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ManagerSettingsPayload.ID, ManagerSettingsPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(MicrophoneStatusPayload.ID, MicrophoneStatusPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(MicrophoneStatusPayload.ID, MicrophoneStatusPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(AdminStatePayload.ID, AdminStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DictionarySyncPayload.ID, DictionarySyncPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DictionaryUpdatePayload.ID, DictionaryUpdatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TeamStatePayload.ID, TeamStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TeamActionPayload.ID, TeamActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TeamChatPayload.ID, TeamChatPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TeamChatPayload.ID, TeamChatPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TeamPingPayload.ID, TeamPingPayload.CODEC);

        // Receivers are not run on the server thread, so each one queues its work with execute
        // before it reads or changes game state.
        ServerPlayNetworking.registerGlobalReceiver(SpokenItemPayload.ID, (payload, context) ->
            context.server().execute(() -> handleSpokenItem(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(ManagerSettingsPayload.ID, (payload, context) ->
            context.server().execute(() -> updateManagerSettings(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(MicrophoneStatusPayload.ID, (payload, context) ->
            context.server().execute(() -> MicrophoneEnforcementManager.updateStatus(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(DictionaryUpdatePayload.ID, (payload, context) ->
            context.server().execute(() -> updateDictionary(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(TeamActionPayload.ID, (payload, context) ->
            context.server().execute(() -> updateTeams(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(TeamChatPayload.ID, (payload, context) ->
            context.server().execute(() -> TeamChatManager.sendToTeam(context.player(), payload.message())));

        // A joining player first gets their own settings, admin flag, dictionary and team state,
        // and then every online player gets a fresh team state.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> {
            sendSettings(handler.method_32311());
            sendManagementState(handler.method_32311());
            broadcastTeams(server);
            TeamPingManager.syncRallies(server);
            MicrophoneEnforcementManager.playerJoined(handler.method_32311());
        }));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> server.execute(() -> {
            MicrophoneEnforcementManager.playerLeft(handler.method_32311());
            // The broadcast is queued as a separate task rather than run inline, so it runs after
            // this task has returned.
            server.execute(() -> broadcastTeams(server));
        }));
        ServerTickEvents.END_SERVER_TICK.register(LoadedChunkPurgeManager::tick);
        // The flag is read again on every tick, so switching the microphone rule takes effect on
        // the next tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> MicrophoneEnforcementManager.tick(
            server, VoixConfig.enabled(ManagerSettingsPayload.MICROPHONE_ENFORCEMENT)));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // At the usual 20 ticks per second, this rebroadcasts teams about once a second.
            if (++teamSyncTicks >= 20) {
                teamSyncTicks = 0;
                broadcastTeams(server);
            }
        });
    }

    private static void handleSpokenItem(class_3222 player, SpokenItemPayload payload) {
        class_2960 id = class_2960.method_12829(payload.targetId());
        // When the identifier text cannot be parsed, the request is dropped without any reply.
        if (id == null) {
            return;
        }

        Set<class_2248> targetBlocks;
        Set<class_1792> targetItems;
        // Entity and potion targets take their own paths and return. The other branches fill both
        // sets: the tree family starts from its blocks, an item expands to its variants and then
        // to their blocks, and a block expands and then maps to items. An unknown type, or an id
        // that fails the registry check, ends here and does nothing.
        if (payload.targetType().equals("entity")) {
            handleSpokenEntity(player, id, payload.heardText());
            return;
        } else if (payload.targetType().equals("potion")) {
            handleSpokenPotion(player, id, payload.heardText());
            return;
        } else if (payload.targetType().equals("family")
            && id.equals(class_2960.method_60655(LorreDor.MOD_ID, "tree"))) {
            targetBlocks = VariantFamilies.treeBlocks();
            targetItems = VariantFamilies.itemsForBlocks(targetBlocks);
        } else if (payload.targetType().equals("item")
            && class_7923.field_41178.method_10250(id)) {
            class_1792 item = class_7923.field_41178.method_10223(id);
            targetItems = VariantFamilies.expand(item);
            targetBlocks = VariantFamilies.blocksForItems(targetItems);
        } else if (payload.targetType().equals("block")
            && class_7923.field_41175.method_10250(id)) {
            class_2248 block = class_7923.field_41175.method_10223(id);
            targetBlocks = VariantFamilies.expand(block);
            targetItems = VariantFamilies.itemsForBlocks(targetBlocks);
        } else {
            return;
        }

        // Stack removal runs for every block or item target. Chunk purging also needs a non-empty
        // block set and the blocks flag.
        removeInventoriesAndGroundItems(player, targetItems,
            VoixConfig.enabled(ManagerSettingsPayload.INVENTORIES),
            VoixConfig.enabled(ManagerSettingsPayload.GROUND_ITEMS));
        if (!targetBlocks.isEmpty() && VoixConfig.enabled(ManagerSettingsPayload.BLOCKS)) {
            // The heard text is passed on only after safeText has cleaned it and cut it to 80
            // characters.
            LoadedChunkPurgeManager.schedule(player.method_5682(), player, targetBlocks,
                safeText(payload.heardText()), VoixConfig.chunkRadius());
        }
    }

    private static void handleSpokenEntity(class_3222 player, class_2960 id, String heardText) {
        // Ids missing from the entity registry, and the player type itself, are ignored, so a
        // spoken request never acts on players.
        if (!class_7923.field_41177.method_10250(id) || id.equals(class_2960.method_60655("minecraft", "player"))) {
            return;
        }

        class_1299<?> type = class_7923.field_41177.method_10223(id);
        class_3218 world = player.method_51469();
        int entityRadius = VoixConfig.entityRadius();

        // Types in category field_6302 take the hostile branch, which is gated by the hostile
        // flag. All other types use the passive branch and its own flag.
        if (type.method_5891() == class_1311.field_6302) {
            if (!VoixConfig.enabled(ManagerSettingsPayload.HOSTILE_ENTITIES)) {
                return;
            }

            double hostileRadiusSquared = HOSTILE_TRIGGER_RADIUS * HOSTILE_TRIGGER_RADIUS;
            // The search covers the whole world and keeps entities of exactly this type that pass
            // method_5805 and lie within the trigger radius.
            List<? extends class_1297> nearbyHostiles = world.method_18198(
                class_5575.method_31795(class_1297.class),
                candidate -> candidate.method_5864() == type
                    && candidate.method_5805()
                    && candidate.method_5858(player) <= hostileRadiusSquared
            );
            if (nearbyHostiles.isEmpty()) {
                return;
            }

            // The closest match becomes the anchor. orElseThrow cannot fire because the list was
            // checked for emptiness just above.
            class_1297 anchor = nearbyHostiles.stream()
                .min(Comparator.comparingDouble(candidate -> candidate.method_5858(player)))
                .orElseThrow();
            for (int i = 0; i < VoixConfig.hostileSpawnCount(); i++) {
                // x and z are each shifted by method_43048(5) - 2 from the anchor and y is left
                // unchanged, so with the default count of 5 there are five calls, possibly at the
                // same position.
                class_2338 position = anchor.method_24515().method_10069(
                    player.method_59922().method_43048(5) - 2,
                    0,
                    player.method_59922().method_43048(5) - 2
                );
                type.method_47821(world, position, class_3730.field_16461);
            }
            return;
        }

        if (!VoixConfig.enabled(ManagerSettingsPayload.PASSIVE_ENTITIES)) {
            return;
        }

        // Uses the configurable radius squared: the default 32 gives 1024. Every match within
        // range gets method_31472.
        double radiusSquared = entityRadius * entityRadius;
        List<? extends class_1297> nearby = world.method_18198(
            class_5575.method_31795(class_1297.class),
            candidate -> candidate.method_5864() == type
                && candidate.method_5805()
                && candidate.method_5858(player) <= radiusSquared
        );
        for (class_1297 entity : nearby) {
            entity.method_31472();
        }
    }

    private static void handleSpokenPotion(class_3222 player, class_2960 requestedId, String heardText) {
        // Each requested potion is mapped to its family id. If the registry lookup for that family
        // comes back empty, nothing is removed and nothing is scheduled.
        class_2960 familyId = VariantFamilies.potionFamilyId(requestedId);
        class_2378<class_1842> potionRegistry = player.method_5682().method_30611()
            .method_30530(class_7924.field_41215);
        if (potionRegistry.method_55841(familyId).isEmpty()) {
            return;
        }

        removeMatchingStacks(player, stack -> {
            class_1844 contents = stack.method_57824(class_9334.field_49651);
            // Stacks without the potion contents component, or with an empty potion reference,
            // never match.
            if (contents == null || contents.comp_2378().isEmpty()) {
                return false;
            }
            // A stack matches when its potion's key maps to the same family id, so every variant
            // in the family is removed together. Potions whose entry has no key yield false.
            return contents.comp_2378().get().method_40230()
                .map(key -> VariantFamilies.potionFamilyId(key.method_29177()).equals(familyId))
                .orElse(false);
        }, VoixConfig.enabled(ManagerSettingsPayload.INVENTORIES),
            VoixConfig.enabled(ManagerSettingsPayload.GROUND_ITEMS));
    }

    private static void removeInventoriesAndGroundItems(
        class_3222 initiator, Set<class_1792> items, boolean inventoriesEnabled, boolean groundEnabled
    ) {
        // Stacks match on item identity alone, so every count and every component of a listed item
        // goes.
        removeMatchingStacks(initiator, stack -> items.contains(stack.method_7909()), inventoriesEnabled, groundEnabled);
        // When class_1802.field_8466 is in the set and inventories are enabled, the inventory
        // reached through method_7274 is also cleared as a whole for every online player.
        if (inventoriesEnabled && items.contains(class_1802.field_8466)) {
            for (class_3222 player : initiator.method_5682().method_3760().method_14571()) {
                player.method_7274().method_5448();
            }
        }
    }

    /**
     * Shared by item and potion requests; the predicate is the only difference between them.
     */
    private static void removeMatchingStacks(
        class_3222 initiator, Predicate<class_1799> matches, boolean inventoriesEnabled, boolean groundEnabled
    ) {
        if (inventoriesEnabled) {
            for (class_3222 player : initiator.method_5682().method_3760().method_14571()) {
            boolean changed = false;
            // Walks every slot of every online player and puts the empty stack field_8037 in place
            // of each match.
            for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
                class_1799 stack = player.method_31548().method_5438(slot);
                if (matches.test(stack)) {
                    player.method_31548().method_5447(slot, class_1799.field_8037);
                    changed = true;
                }
            }
            // method_7623 on field_7512 runs at most once per player, and only for players who had
            // a slot changed.
            if (changed) {
                player.field_7512.method_7623();
            }
            }
        }

        if (groundEnabled) {
            // Ground removal looks at every world from method_3738, not just the initiator's, and
            // calls method_31472 on each item entity whose stack matches.
            for (class_3218 world : initiator.method_5682().method_3738()) {
                List<? extends class_1542> entities = world.method_18198(
                    class_5575.method_31795(class_1542.class),
                    entity -> matches.test(entity.method_6983())
                );
                for (class_1542 entity : entities) {
                    entity.method_31472();
                }
            }
        }
    }

    private static void updateManagerSettings(class_3222 player, ManagerSettingsPayload payload) {
        // A non-manager gets an error and their own settings sent back, so the client's view
        // returns to the server's values.
        if (!canManage(player)) {
            player.method_7353(class_2561.method_43470(
                "§c[Voix] Droits opérateur requis pour modifier les règles serveur."), false);
            sendSettings(player);
            return;
        }
        // apply clamps, masks and saves. Every online player then receives the stored values, not
        // the raw payload.
        VoixConfig.apply(payload);
        for (class_3222 target : player.method_5682().method_3760().method_14571()) {
            sendSettings(target);
        }
        player.method_7353(class_2561.method_43470("§d[Voix] §fRéglages du gestionnaire enregistrés."), false);
    }

    private static void updateDictionary(class_3222 player, DictionaryUpdatePayload payload) {
        if (!canManage(player)) {
            player.method_7353(class_2561.method_43470(
                "§c[Voix] Droits opérateur requis pour modifier le dictionnaire."), false);
            sendDictionary(player);
            return;
        }
        // On failure only the requester gets the current dictionary again; on success every online
        // player gets the new one.
        ServerDictionary.UpdateResult result = ServerDictionary.replaceFromJson(payload.json());
        player.method_7353(class_2561.method_43470((result.success() ? "§d[Voix] §f" : "§c[Voix] ")
            + result.message()), false);
        if (result.success()) {
            for (class_3222 target : player.method_5682().method_3760().method_14571()) {
                sendDictionary(target);
            }
        } else {
            sendDictionary(player);
        }
    }

    private static void updateTeams(class_3222 player, TeamActionPayload payload) {
        // TeamManager decides the outcome and the message; this method only reports it and spreads
        // the result.
        TeamManager.ActionResult result = TeamManager.apply(
            player.method_5682(), player, payload);
        player.method_7353(class_2561.method_43470((result.success() ? "§d[Équipe] §f"
            : "§c[Équipe] ") + result.message()), false);
        if (result.success()) {
            // After a successful action, voice groups are synced first and the group of the
            // removed team is dropped, and then team state and rallies go to everyone. A failed
            // action only resends state to the requester.
            VoixVoiceChatPlugin.syncTeams(player.method_5682());
            VoixVoiceChatPlugin.removeTeamGroup(result.removedTeam());
            broadcastTeams(player.method_5682());
            TeamPingManager.syncRallies(player.method_5682());
        } else {
            sendTeams(player);
        }
    }

    private static boolean canManage(class_3222 player) {
        // && binds tighter than ||, so operator level 2 is enough on its own, and the profile
        // check via method_19466 only counts where method_3724 holds.
        return player.method_5682().method_3724() && player.method_5682().method_19466(player.method_7334()) || player.method_5687(2);
    }

    private static void sendSettings(class_3222 player) {
        // canSend is false for clients that have not registered the channel, so players without
        // the mod get nothing.
        if (ServerPlayNetworking.canSend(player, ManagerSettingsPayload.ID)) {
            ServerPlayNetworking.send(player, VoixConfig.payload());
        }
    }

    /**
     * Each of the three sends below has its own canSend check, so a client may receive some of
     * them and not others.
     */
    private static void sendManagementState(class_3222 player) {
        if (ServerPlayNetworking.canSend(player, AdminStatePayload.ID)) {
            ServerPlayNetworking.send(player, new AdminStatePayload(canManage(player)));
        }
        sendDictionary(player);
        sendTeams(player);
    }

    private static void sendDictionary(class_3222 player) {
        if (ServerPlayNetworking.canSend(player, DictionarySyncPayload.ID)) {
            ServerPlayNetworking.send(player, new DictionarySyncPayload(ServerDictionary.json()));
        }
    }

    /**
     * The state is built separately for each recipient, because stateJson takes the receiving
     * player.
     */
    private static void sendTeams(class_3222 player) {
        if (ServerPlayNetworking.canSend(player, TeamStatePayload.ID)) {
            ServerPlayNetworking.send(player,
                new TeamStatePayload(TeamManager.stateJson(player.method_5682(), player)));
        }
    }

    /**
     * Public so other classes can push team state to every online player.
     */
    public static void broadcastTeams(MinecraftServer server) {
        for (class_3222 target : server.method_3760().method_14571()) {
            sendTeams(target);
        }
    }

    private static String safeText(String value) {
        // Null becomes the empty string.
        if (value == null) {
            return "";
        }
        // Replacing § with a space keeps the length, so the bound taken from the original string
        // stays valid: a 100-character input yields its first 80 characters.
        return value.replace('§', ' ').substring(0, Math.min(value.length(), 80));
    }
}
