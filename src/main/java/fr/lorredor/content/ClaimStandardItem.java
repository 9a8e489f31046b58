/*
 * Item form of the claim standard block. It appends three translated tooltip lines, each with its
 * own class_124 style, after any lines the list already holds.
 */
package fr.lorredor.content;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2248;
import net.minecraft.class_2561;

public final class ClaimStandardItem extends class_1747 {
	public ClaimStandardItem(class_2248 block, class_1792.class_1793 settings) {
		super(block, settings);
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context,
			List<class_2561> tooltip, class_1836 type) {
		// The order of these calls is the display order of keys 1, 2 and 3. Each key needs an
		// entry in the language files.
		tooltip.add(class_2561.method_43471("tooltip.lorredor.claim_standard.1")
				.method_27692(class_124.field_1075));
		tooltip.add(class_2561.method_43471("tooltip.lorredor.claim_standard.2")
				.method_27692(class_124.field_1064));
		tooltip.add(class_2561.method_43471("tooltip.lorredor.claim_standard.3")
				.method_27692(class_124.field_1080));
	}
}
