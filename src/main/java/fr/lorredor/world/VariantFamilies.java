/*
 * Sorts namespaced ids into named variant families and uses those families to widen item and block
 * selections. familyKey is the core: it runs an ordered chain of string tests on the id path,
 * where the first match wins, and returns a family string or null. The expand methods and the two
 * item/block crossover methods scan every entry of class_7923.field_41178 or field_41175 and keep
 * those whose recomputed key matches. No mutable state is shared; the constant arrays and sets
 * only feed familyKey and its helpers.
 */
package fr.lorredor.world;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Regroupe les variantes vanilla par intention de jeu.
 */
public final class VariantFamilies {
	/**
	 * Colour prefixes removed by stripPrefix, which adds the trailing underscore itself, so "gray"
	 * never matches inside "light_gray_wool".
	 */
	private static final String[] COLORS = {
			"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
			"light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"
	};
	private static final String[] WOOD_TYPES = {
			"dark_oak", "mangrove", "spruce", "birch", "jungle", "acacia", "cherry",
			"bamboo", "crimson", "warped", "oak"
	};
	/**
	 * A tool id groups only when what remains after one of these prefixes is exactly a tool name;
	 * "iron" and "golden" also appear among the armour materials.
	 */
	private static final String[] TOOL_MATERIALS = {
			"wooden", "stone", "iron", "golden", "diamond", "netherite"
	};
	private static final String[] ARMOR_MATERIALS = {
			"leather", "chainmail", "iron", "golden", "diamond", "netherite", "turtle"
	};
	/**
	 * Exact paths grouped as "stone", but familyKey checks them only after the shape, colour,
	 * wood, copper and ore tests.
	 */
	private static final Set<String> STONE_VARIANTS = Set.of(
			"stone", "cobblestone", "mossy_cobblestone", "smooth_stone", "stone_bricks",
			"mossy_stone_bricks", "cracked_stone_bricks", "chiseled_stone_bricks",
			"stone_slab", "stone_stairs", "stone_brick_slab", "stone_brick_stairs",
			"stone_brick_wall", "mossy_stone_brick_slab", "mossy_stone_brick_stairs",
			"mossy_stone_brick_wall");
	/**
	 * Checked first in familyKey, so "rabbit_stew" lands in "meats" even though the soups set also
	 * lists it.
	 */
	private static final Set<String> MEATS = Set.of(
			"beef", "cooked_beef", "porkchop", "cooked_porkchop", "chicken", "cooked_chicken",
			"mutton", "cooked_mutton", "rabbit", "cooked_rabbit", "cod", "cooked_cod",
			"salmon", "cooked_salmon", "tropical_fish", "pufferfish", "rotten_flesh",
			"rabbit_stew");

	private VariantFamilies() {
	}

	/**
	 * A null key returns just the selection. Otherwise every entry is scanned, including the
	 * selection itself, and the result keeps scan order. The fallback keeps the selection when no
	 * scanned entry shares its key.
	 */
	public static Set<class_1792> expand(class_1792 selected) {
		String family = familyKey(class_7923.field_41178.method_10221(selected));
		if (family == null) {
			return Set.of(selected);
		}
		Set<class_1792> result = new LinkedHashSet<>();
		for (class_1792 candidate : class_7923.field_41178) {
			if (family.equals(familyKey(class_7923.field_41178.method_10221(candidate)))) {
				result.add(candidate);
			}
		}
		if (result.isEmpty()) {
			result.add(selected);
		}
		return result;
	}

	/**
	 * Same walk as the item overload, over field_41175 instead of field_41178.
	 */
	public static Set<class_2248> expand(class_2248 selected) {
		String family = familyKey(class_7923.field_41175.method_10221(selected));
		if (family == null) {
			return Set.of(selected);
		}
		Set<class_2248> result = new LinkedHashSet<>();
		for (class_2248 candidate : class_7923.field_41175) {
			if (family.equals(familyKey(class_7923.field_41175.method_10221(candidate)))) {
				result.add(candidate);
			}
		}
		if (result.isEmpty()) {
			result.add(selected);
		}
		return result;
	}

	/**
	 * Blocks come by two routes: a class_1747 item adds its method_7711 block directly, and each
	 * non-null item key pulls in every block with that key. For example, an "oak_slab" item gives
	 * "construction:slab", which adds every block whose path ends in "_slab". Blocks whose key is
	 * null never match, because null is never added to families.
	 */
	public static Set<class_2248> blocksForItems(Set<class_1792> items) {
		Set<class_2248> result = new LinkedHashSet<>();
		Set<String> families = new LinkedHashSet<>();
		for (class_1792 item : items) {
			if (item instanceof class_1747 blockItem) {
				result.add(blockItem.method_7711());
			}
			String family = familyKey(class_7923.field_41178.method_10221(item));
			if (family != null) {
				families.add(family);
			}
		}
		if (!families.isEmpty()) {
			for (class_2248 block : class_7923.field_41175) {
				if (families.contains(familyKey(class_7923.field_41175.method_10221(block)))) {
					result.add(block);
				}
			}
		}
		return result;
	}

	/**
	 * Keeps items whose class_1747 block is in the input set, plus items sharing a key with any
	 * input block. The item scan runs even when no input block has a key, so the direct block
	 * match still applies.
	 */
	public static Set<class_1792> itemsForBlocks(Set<class_2248> blocks) {
		Set<class_1792> result = new LinkedHashSet<>();
		Set<String> families = new LinkedHashSet<>();
		for (class_2248 block : blocks) {
			String family = familyKey(class_7923.field_41175.method_10221(block));
			if (family != null) {
				families.add(family);
			}
		}
		for (class_1792 item : class_7923.field_41178) {
			if (item instanceof class_1747 blockItem && blocks.contains(blockItem.method_7711())) {
				result.add(item);
			}
			String family = familyKey(class_7923.field_41178.method_10221(item));
			if (family != null && families.contains(family)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Pure suffix and exact-name test with no namespace check, so ids outside "minecraft" with
	 * these endings are included too.
	 */
	public static Set<class_2248> treeBlocks() {
		Set<class_2248> result = new LinkedHashSet<>();
		for (class_2248 block : class_7923.field_41175) {
			String path = class_7923.field_41175.method_10221(block).method_12832();
			if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem")
					|| path.endsWith("_hyphae") || path.endsWith("_leaves")
					|| path.equals("mangrove_roots") || path.equals("muddy_mangrove_roots")) {
				result.add(block);
			}
		}
		return result;
	}

	/**
	 * Any namespace other than "minecraft" gives null. Tests run in order and the first hit
	 * decides, so earlier groups shadow later ones. For example, "red_shulker_box" reaches the
	 * colour test, strips to "shulker_box" and gives "colored:shulker_box". The plain
	 * "shulker_box" is mapped to that same key explicitly.
	 */
	public static String familyKey(class_2960 id) {
		if (!id.method_12836().equals("minecraft")) {
			return null;
		}
		String path = id.method_12832();
		if (MEATS.contains(path)) {
			return "meats";
		}
		if (Set.of("chest", "trapped_chest", "ender_chest").contains(path)) {
			return "chests";
		}
		if (Set.of("potion", "splash_potion", "lingering_potion").contains(path)) {
			return "potion_bottles";
		}
		if (path.equals("shulker_box")) {
			return "colored:shulker_box";
		}
		if (path.endsWith("_boat") || path.endsWith("_chest_boat") || path.endsWith("_raft")
				|| path.endsWith("_chest_raft")) {
			return "boats";
		}
		if (path.equals("bucket") || path.endsWith("_bucket")) {
			return "buckets";
		}
		if (path.contains("minecart")) {
			return "minecarts";
		}
		if (Set.of("arrow", "spectral_arrow", "tipped_arrow").contains(path)) {
			return "arrows";
		}
		if (Set.of("golden_apple", "enchanted_golden_apple").contains(path)) {
			return "golden_apples";
		}
		if (Set.of("book", "writable_book", "written_book", "enchanted_book", "knowledge_book").contains(path)) {
			return "books";
		}
		if (path.startsWith("music_disc_")) {
			return "music_discs";
		}
		if (path.endsWith("_spawn_egg")) {
			return "spawn_eggs";
		}
		if (path.endsWith("_smithing_template")) {
			return "smithing_templates";
		}
		if (path.endsWith("_pottery_sherd")) {
			return "pottery_sherds";
		}
		if (path.endsWith("_banner_pattern")) {
			return "banner_patterns";
		}
		if (path.endsWith("_dye")) {
			return "dyes";
		}
		if (path.endsWith("_horse_armor")) {
			return "horse_armor";
		}
		if (Set.of("skeleton_skull", "wither_skeleton_skull", "zombie_head", "player_head",
				"creeper_head", "piglin_head", "dragon_head").contains(path)) {
			return "heads_and_skulls";
		}
		if (Set.of("suspicious_stew", "mushroom_stew", "rabbit_stew", "beetroot_soup").contains(path)) {
			return "soups_and_stews";
		}
		// For example, "diamond_pickaxe" strips to "pickaxe" and gives "tools:pickaxe", so every
		// material of one tool kind shares a key.
		String toolless = stripPrefix(path, TOOL_MATERIALS);
		if (toolless != null && Set.of("sword", "pickaxe", "axe", "shovel", "hoe").contains(toolless)) {
			return "tools:" + toolless;
		}
		String armorless = stripPrefix(path, ARMOR_MATERIALS);
		if (armorless != null && Set.of("helmet", "chestplate", "leggings", "boots").contains(armorless)) {
			return "armor:" + armorless;
		}
		// Keyed by shape alone, so slabs of any material share "construction:slab". This test runs
		// before the wood, colour and copper tests.
		String shape = constructionShape(path);
		if (shape != null) {
			return "construction:" + shape;
		}
		if (isWoodMaterial(path)) {
			return "wood_material";
		}
		if (path.endsWith("_leaves")) {
			return "leaves";
		}
		if (path.endsWith("_sapling") || path.equals("mangrove_propagule")) {
			return "saplings";
		}
		// Reached only by paths no shape test caught, such as "lime_wool", which gives
		// "colored:wool".
		String colorless = stripPrefix(path, COLORS);
		if (colorless != null && isColoredVariant(colorless)) {
			return "colored:" + colorless;
		}
		String woodless = stripPrefix(path, WOOD_TYPES);
		if (woodless != null && isWoodConstruction(woodless)) {
			return "wood_construction:" + woodless;
		}
		// "waxed_" comes off before the oxidation stage, matching id word order. For example,
		// "waxed_weathered_cut_copper" becomes "cut_copper". The full block's stages drop its
		// "_block", so "oxidized_copper" becomes "copper_block".
		String copper = path;
		if (copper.startsWith("waxed_")) {
			copper = copper.substring("waxed_".length());
		}
		copper = stripOnePrefix(copper, "exposed_", "weathered_", "oxidized_");
		if (copper.equals("copper")) {
			copper = "copper_block";
		}
		if (isCopperConstruction(copper)) {
			return "copper:" + copper;
		}
		// A deepslate ore joins its plain counterpart: "deepslate_iron_ore" gives "ore:iron_ore",
		// the same key as "iron_ore".
		if (path.startsWith("deepslate_") && path.endsWith("_ore")) {
			return "ore:" + path.substring("deepslate_".length());
		}
		if (path.endsWith("_ore")) {
			return "ore:" + path;
		}
		if (STONE_VARIANTS.contains(path)) {
			return "stone";
		}
		if (Set.of("ice", "packed_ice", "blue_ice", "frosted_ice").contains(path)) {
			return "ice";
		}
		if (Set.of("sand", "red_sand").contains(path)) {
			return "sand";
		}
		if (Set.of("dirt", "coarse_dirt", "rooted_dirt", "podzol", "mycelium", "grass_block").contains(path)) {
			return "dirt";
		}
		if (Set.of("seagrass", "tall_seagrass", "kelp", "kelp_plant").contains(path)) {
			return "aquatic_plants";
		}
		if (Set.of("torch", "wall_torch", "soul_torch", "soul_wall_torch").contains(path)) {
			return "torches";
		}
		if (Set.of("rail", "powered_rail", "detector_rail", "activator_rail").contains(path)) {
			return "rails";
		}
		if (isFlower(path)) {
			return "flowers";
		}
		// A substring test, so any path containing "coral" that reaches this point lands here.
		if (path.contains("coral")) {
			return "corals";
		}
		// No family: callers fall back to the single selected entry.
		return null;
	}

	/**
	 * Strips "long_" and then "strong_", at most one of each in that order, and keeps the
	 * namespace. For example, "long_swiftness" gives "swiftness" and "strong_healing" gives
	 * "healing".
	 */
	public static class_2960 potionFamilyId(class_2960 id) {
		String path = id.method_12832();
		if (path.startsWith("long_")) {
			path = path.substring("long_".length());
		}
		if (path.startsWith("strong_")) {
			path = path.substring("strong_".length());
		}
		return class_2960.method_60655(id.method_12836(), path);
	}

	/**
	 * Tulips match by suffix; the other flowers must match their exact path.
	 */
	private static boolean isFlower(String path) {
		return path.endsWith("_tulip") || Set.of(
				"dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "oxeye_daisy",
				"cornflower", "lily_of_the_valley", "wither_rose", "torchflower", "sunflower",
				"lilac", "rose_bush", "peony", "pink_petals").contains(path);
	}

	/**
	 * Bamboo blocks are named explicitly because "bamboo_block" has none of the suffixes tested
	 * below.
	 */
	private static boolean isWoodMaterial(String path) {
		if (path.equals("bamboo_block") || path.equals("stripped_bamboo_block")) {
			return true;
		}
		return path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem")
				|| path.endsWith("_hyphae") || path.endsWith("_planks");
	}

	private static boolean isColoredVariant(String suffix) {
		return Set.of("wool", "carpet", "bed", "candle", "banner", "wall_banner", "concrete",
				"concrete_powder", "terracotta", "glazed_terracotta", "stained_glass",
				"stained_glass_pane", "shulker_box").contains(suffix);
	}

	/**
	 * Matched against the remainder after a WOOD_TYPES prefix, so "birch_fence_gate" must leave
	 * exactly "fence_gate".
	 */
	private static boolean isWoodConstruction(String suffix) {
		return Set.of("slab", "stairs", "fence", "fence_gate", "door", "trapdoor",
				"button", "pressure_plate", "sign", "wall_sign", "hanging_sign", "wall_hanging_sign", "boat", "chest_boat")
				.contains(suffix);
	}

	/**
	 * Expects the path after the waxed and oxidation prefixes have been stripped, and after bare
	 * "copper" has become "copper_block".
	 */
	private static boolean isCopperConstruction(String path) {
		return path.equals("copper_block") || path.equals("cut_copper") || path.equals("chiseled_copper")
				|| path.equals("copper_grate") || path.equals("copper_bulb")
				|| path.equals("copper_door") || path.equals("copper_trapdoor")
				|| path.equals("cut_copper_stairs") || path.equals("cut_copper_slab");
	}

	/**
	 * Longer shapes are listed before the shorter ones they end with. "oak_wall_sign" also ends in
	 * "_sign", so "wall_sign" must be tested before "sign" to give "construction:wall_sign".
	 */
	private static String constructionShape(String path) {
		String[] shapes = {"wall_hanging_sign", "hanging_sign", "wall_sign", "sign", "pressure_plate",
				"fence_gate", "trapdoor", "door", "stairs", "slab", "fence", "wall", "button"};
		for (String shape : shapes) {
			if (path.equals(shape) || path.endsWith("_" + shape)) {
				return shape;
			}
		}
		return null;
	}

	/**
	 * Returns the remainder after the first prefix plus "_" that matches, or null when none does;
	 * callers treat null as "not this family".
	 */
	private static String stripPrefix(String value, String[] prefixes) {
		for (String prefix : prefixes) {
			String full = prefix + "_";
			if (value.startsWith(full)) {
				return value.substring(full.length());
			}
		}
		return null;
	}

	/**
	 * Prefixes here carry their own underscore, and at most one is removed. Unlike stripPrefix,
	 * the value comes back unchanged when none match, so the copper chain can keep testing it.
	 */
	private static String stripOnePrefix(String value, String... prefixes) {
		for (String prefix : prefixes) {
			if (value.startsWith(prefix)) {
				return value.substring(prefix.length());
			}
		}
		return value;
	}
}
