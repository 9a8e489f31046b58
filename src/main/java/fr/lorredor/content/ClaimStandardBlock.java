/*
 * Defines a block two cells tall whose state holds the facing property field_11177 and a TIER from
 * 1 to 3. When placed, TIER is set to 1 and the facing to the reverse of the context's direction.
 * Placement is refused when the cell above is taken, because the outline reaches up to height 32.
 * The collision shape covers only the lower cell. The outline adds an upper mast and a crossbar
 * whose direction follows the facing's axis.
 */
package fr.lorredor.content;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * Protecteur physique du claim : un socle, un mât et une traverse orientée selon
 * la direction du bloc ; le niveau du claim est porté par la propriété TIER.
 */
public final class ClaimStandardBlock extends class_2383 {
	public static final MapCodec<ClaimStandardBlock> CODEC = method_54094(ClaimStandardBlock::new);
	/**
	 * TIER accepts 1 to 3. ModContent derives a per-state value of 4 + 2 × TIER from it, which
	 * gives 6, 8 or 10.
	 */
	public static final class_2758 TIER = class_2758.method_11867("tier", 1, 3);
	/**
	 * Three stacked boxes with heights 0–3, 3–5 and 5–16 stay inside one cell, so nothing in the
	 * cell above has collision.
	 */
	private static final class_265 COLLISION_SHAPE = class_259.method_17786(
			class_2248.method_9541(1.0D, 0.0D, 1.0D, 15.0D, 3.0D, 15.0D),
			class_2248.method_9541(3.0D, 3.0D, 3.0D, 13.0D, 5.0D, 13.0D),
			class_2248.method_9541(7.0D, 5.0D, 7.0D, 9.0D, 16.0D, 9.0D));
	/**
	 * Adds the upper mast (heights 16–32) and a crossbar from -5 to 21 along x, which overhangs
	 * the cell by 5 units on each side. It is used for every facing whose axis is not field_11048.
	 */
	private static final class_265 OUTLINE_NORTH_SOUTH = class_259.method_17786(COLLISION_SHAPE,
			class_2248.method_9541(7.0D, 16.0D, 7.0D, 9.0D, 32.0D, 9.0D),
			class_2248.method_9541(-5.0D, 25.0D, 7.0D, 21.0D, 29.0D, 9.0D));
	/**
	 * Has the same upper mast, with the crossbar spanning -5 to 21 along z instead of x.
	 */
	private static final class_265 OUTLINE_EAST_WEST = class_259.method_17786(COLLISION_SHAPE,
			class_2248.method_9541(7.0D, 16.0D, 7.0D, 9.0D, 32.0D, 9.0D),
			class_2248.method_9541(7.0D, 25.0D, -5.0D, 9.0D, 29.0D, 21.0D));

	public ClaimStandardBlock(class_4970.class_2251 settings) {
		super(settings);
		// The default state has facing field_11043 and tier 1. Both properties must also be
		// declared in method_9515, or they cannot be set here.
		this.method_9590(this.method_9595().method_11664()
				.method_11657(field_11177, class_2350.field_11043).method_11657(TIER, 1));
	}

	@Override
	protected MapCodec<? extends class_2383> method_53969() {
		return CODEC;
	}

	@Override
	public class_2680 method_9605(class_1750 context) {
		// Le bloc occupe deux cases de haut : la case au-dessus doit être libre.
		if (!context.method_8045().method_8320(context.method_8037().method_10084()).method_45474())
			return null;
		// Every new placement starts at tier 1, whatever the item stack. The facing is the reverse
		// (method_10153) of the direction read from the context.
		return this.method_9564().method_11657(field_11177,
				context.method_8042().method_10153()).method_11657(TIER, 1);
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(field_11177, TIER);
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos,
			class_3726 context) {
		// Picks the outline by the facing's axis: field_11048 gives the crossbar along z, and any
		// other axis gives the one along x.
		return state.method_11654(field_11177).method_10166() == class_2350.class_2351.field_11048
				? OUTLINE_EAST_WEST
				: OUTLINE_NORTH_SOUTH;
	}

	@Override
	protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos,
			class_3726 context) {
		// Collision ignores the state, so the upper mast and crossbar never have collision,
		// whatever the facing or tier.
		return COLLISION_SHAPE;
	}
}
