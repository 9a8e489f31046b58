/*
 * Checks what the server does when alice's client reports a spoken name as a SpokenItemPayload of
 * type item, block, entity or potion. The whole variant family of the thing goes from player
 * inventories, ground items and placed blocks in loaded chunks. Passive mobs near alice are
 * discarded and hostile ones multiplied, while rule flags and another team's claim limit the
 * reach. Each test turns every flag on, builds a scene with Launcher commands, speaks, waits 80
 * ticks and inspects counts, blocks and entities. All tests share one server, so tests that move
 * players put them back.
 */
package fr.lorredor.world;

import static fr.lorredor.TestHost.block;
import static fr.lorredor.TestHost.count;
import static fr.lorredor.TestHost.entities;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorredor.TestHost;
import fr.lorredor.network.ManagerSettingsPayload;
import fr.lorredor.network.SpokenItemPayload;
import fr.lorredor.network.TeamActionPayload;

import host.Launcher;

import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpokenDestructionTest {
    private static Launcher host;

    @BeforeAll
    static void boot() throws Exception {
        host = TestHost.boot();
        host.run("join bob");
    }

    @BeforeEach
    void allRules() throws Exception {
        // Every test starts from all flags on, since a test may clear one and the server keeps it.
        settings(ManagerSettingsPayload.ALL_FLAGS);
    }

    private static void settings(int flags) {
        ClientPlayNetworking.send(new ManagerSettingsPayload(32, 5, 2, flags));
        host.tick(1);
    }

    private static void speak(String type, String id) {
        ClientPlayNetworking.send(new SpokenItemPayload(type, id, "test"));
        // Every spoken name is followed by the same 80-tick wait before the asserts.
        host.tick(80);
    }

    @Test
    void anItemTakesItsWholeFamilyFromInventoriesTheGroundAndLoadedChunks() throws Exception {
        // A mix of the spoken family and outsiders: other wool colours in both inventories, as a
        // dropped item and as blocks, plus diamonds and stone that must survive.
        host.run("give alice minecraft:red_wool 5");
        host.run("give bob minecraft:white_wool 3");
        host.run("give bob minecraft:diamond 2");
        host.run("drop minecraft:black_wool 1 -60 1 4");
        host.run("setblock 3 -60 3 minecraft:lime_wool");
        // This block is far from both players yet is still expected to be loaded and purged.
        host.run("setblock 40 -60 -30 minecraft:white_wool");
        host.run("setblock 4 -60 3 minecraft:stone");

        // Speaking white wool also takes red, black and lime wool, because they share its family.
        speak("item", "minecraft:white_wool");

        assertEquals(0, count(host.player("alice"), "minecraft:red_wool"));
        assertEquals(0, count(host.player("bob"), "minecraft:white_wool"));
        assertEquals(2, count(host.player("bob"), "minecraft:diamond"));
        assertEquals(0, entities(host, "minecraft:item"));
        assertEquals("minecraft:air", block(host, 3, -60, 3));
        assertEquals("minecraft:air", block(host, 40, -60, -30));
        assertEquals("minecraft:stone", block(host, 4, -60, 3));
    }

    @Test
    void aChunkLeftBeforeThePurgeReachesItIsPassedOver() throws Exception {
        host.run("setblock 40 -60 0 minecraft:white_wool");
        // Sent by hand with a single tick so both players can move 300 blocks away before the
        // purge gets to x 40. The chunk holding 40 -60 0 is then left behind and the wool stays.
        ClientPlayNetworking.send(new SpokenItemPayload("block", "minecraft:white_wool", "test"));
        host.tick(1);
        host.run("tp alice 0.5 -60 -300.5");
        host.run("tp bob 0.5 -60 -300.5");
        host.tick(80);
        host.run("tp alice 0.5 -60 0.5");
        host.run("tp bob 0.5 -60 0.5");

        assertEquals("minecraft:white_wool", block(host, 40, -60, 0));
    }

    @Test
    void aMobNameDiscardsNearbyPassiveMobsAndMultipliesHostileOnes() throws Exception {
        // One cow near alice, one at x 60 out of reach and one zombie near her.
        host.run("summon minecraft:cow 3 -60 3");
        host.run("summon minecraft:cow 60 -60 0");
        host.run("summon minecraft:zombie 4 -60 0");

        speak("entity", "minecraft:cow");
        speak("entity", "minecraft:zombie");
        // Naming the player type must not remove players; the count of 2 below shows both are
        // still there.
        speak("entity", "minecraft:player");

        assertEquals(1, entities(host, "minecraft:cow"));
        // The single zombie becomes six after its name is spoken.
        assertEquals(6, entities(host, "minecraft:zombie"));
        assertEquals(2, host.server().method_3760().method_14571().size());
        host.run("leave bob");
        host.run("join bob");
    }

    @Test
    void aPotionNameTakesItsLongAndStrongVariants() throws Exception {
        // Long, strong and plain swiftness in three forms, plus a healing potion that must be the
        // one potion left.
        host.run("give alice minecraft:potion#long_swiftness");
        host.run("give alice minecraft:splash_potion#strong_swiftness");
        host.run("give alice minecraft:potion#healing");
        host.run("drop minecraft:tipped_arrow#swiftness 2 -60 2");

        speak("potion", "minecraft:swiftness");

        assertEquals(1, count(host.player("alice"), "minecraft:potion"));
        assertEquals(0, count(host.player("alice"), "minecraft:splash_potion"));
        assertEquals(0, entities(host, "minecraft:item"));
    }

    @Test
    void aRuleTurnedOffLeavesItsPartUntouched() throws Exception {
        // Only INVENTORIES is cleared: alice keeps her oak planks, while the spruce block still
        // goes because planks of every wood are one family.
        settings(ManagerSettingsPayload.ALL_FLAGS & ~ManagerSettingsPayload.INVENTORIES);
        host.run("give alice minecraft:oak_planks 8");
        host.run("setblock 5 -60 5 minecraft:spruce_planks");

        speak("block", "minecraft:oak_planks");

        assertEquals(8, count(host.player("alice"), "minecraft:oak_planks"));
        assertEquals("minecraft:air", block(host, 5, -60, 5));
    }

    @Test
    void aBlockInsideAnotherTeamsClaimStays() throws Exception {
        // bob leads the new team rouge. His use at 100 -61 100 is what puts the wool at 101 -60
        // 101 under its protection, while the wool at 101 -60 130 is not.
        ClientPlayNetworking.send(new TeamActionPayload("create", "rouge", "bob"));
        host.tick(1);
        host.run("tp bob 100.5 -60 100.5");
        host.run("use bob 100 -61 100");
        host.tick(1);
        host.run("setblock 101 -60 101 minecraft:yellow_wool");
        host.run("setblock 101 -60 130 minecraft:yellow_wool");
        host.run("tp alice 100.5 -60 110.5");

        speak("block", "minecraft:yellow_wool");

        assertEquals("minecraft:yellow_wool", block(host, 101, -60, 101));
        assertEquals("minecraft:air", block(host, 101, -60, 130));
        // alice is put back at the spot the other tests expect.
        host.run("tp alice 0.5 -60 0.5");
    }

    @Test
    void namingTheEnderChestEmptiesEveryEnderChest() throws Exception {
        // Five class_1802.field_8477 go into slot 0 of bob's method_7274; speaking plain chest
        // must leave that slot empty.
        host.player("bob").method_7274().method_5447(0, new class_1799(class_1802.field_8477, 5));

        speak("item", "minecraft:chest");

        assertTrue(host.player("bob").method_7274().method_5438(0).method_7960());
    }

    /**
     * Families hold material variants only: wool colours, woods and logs for planks, oxidation and
     * wax states of copper. Carpet, stairs and other shapes stay out. A diamond is its own
     * one-member family, a mod item has no family key, and a long potion maps back to its base
     * potion id.
     */
    @Test
    void familiesGroupWhatTheirCommentsDescribeAndNothingElse() {
        Set<String> wool = family("minecraft:white_wool");
        assertTrue(wool.containsAll(Set.of("minecraft:red_wool", "minecraft:black_wool")));
        assertFalse(wool.contains("minecraft:white_carpet"));
        Set<String> planks = family("minecraft:oak_planks");
        assertTrue(planks.containsAll(Set.of("minecraft:birch_planks", "minecraft:oak_log")));
        assertFalse(planks.contains("minecraft:oak_stairs"));
        Set<String> copper = family("minecraft:cut_copper");
        assertTrue(copper.contains("minecraft:waxed_oxidized_cut_copper"));
        assertFalse(copper.contains("minecraft:cut_copper_stairs"));
        assertTrue(family("minecraft:copper_block").containsAll(Set.of("minecraft:oxidized_copper", "minecraft:waxed_weathered_copper")));
        assertEquals(Set.of("minecraft:diamond"), family("minecraft:diamond"));
        assertNull(VariantFamilies.familyKey(class_2960.method_12829("lorredor:claim_standard")));
        assertEquals("minecraft:swiftness", VariantFamilies.potionFamilyId(class_2960.method_12829("minecraft:long_swiftness")).toString());
    }

    private static Set<String> family(String id) {
        // Looks the id up in the item registry, expands its family and maps each item back to its
        // id string, so tests compare plain names.
        return VariantFamilies.expand(class_7923.field_41178.method_10223(class_2960.method_12829(id))).stream()
                .map(item -> class_7923.field_41178.method_10221(item).toString()).collect(Collectors.toSet());
    }
}
