/*
 * Registers the claim standard block, its item and the unclaim finder item in static field
 * initializers, so registration happens once, when the class is first loaded. initialize() has an
 * empty body, and calling it only triggers that load. The block field comes before the item field
 * because the item constructor takes CLAIM_STANDARD_BLOCK, and static initializers run in source
 * order.
 */
package fr.lorredor.content;

import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public final class ModContent {
	/**
	 * The block and its item are registered under this same id, in two different class_7923
	 * tables.
	 */
	public static final class_2960 CLAIM_STANDARD_ID =
			class_2960.method_60655("lorredor", "claim_standard");
	public static final class_2960 UNCLAIM_FINDER_ID =
		class_2960.method_60655("lorredor", "unclaim_finder");
	public static final ClaimStandardBlock CLAIM_STANDARD_BLOCK = class_2378.method_10230(
			class_7923.field_41175,
			CLAIM_STANDARD_ID,
			new ClaimStandardBlock(class_4970.class_2251.method_9637()
					.method_9629(7.0F, 1200.0F)
					.method_9626(class_2498.field_22150)
					.method_29292()
					.method_22488()
					.method_9631(state -> 4 + state.method_11654(ClaimStandardBlock.TIER) * 2)));
	/**
	 * Built with method_7889(1), like the unclaim finder below, and points at the block registered
	 * just above.
	 */
	public static final ClaimStandardItem CLAIM_STANDARD_ITEM = class_2378.method_10230(
			class_7923.field_41178,
			CLAIM_STANDARD_ID,
			new ClaimStandardItem(CLAIM_STANDARD_BLOCK, new class_1792.class_1793()
					.method_7889(1)
					.method_7894(class_1814.field_8904)
					.method_24359()));
	public static final UnclaimFinderItem UNCLAIM_FINDER_ITEM = class_2378.method_10230(
			class_7923.field_41178,
			UNCLAIM_FINDER_ID,
			new UnclaimFinderItem(new class_1792.class_1793()
					.method_7889(1)
					.method_7894(class_1814.field_8904)
					.method_24359()));

	/**
	 * Private constructor, because the class has only static members.
	 */
	private ModContent() {
	}

	public static void initialize() {
		// L'appel charge la classe et enregistre ainsi les blocs et items ci-dessus.
	}
}
