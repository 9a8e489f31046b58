/*
 * An item with no block of its own. It returns true from method_7886 for every stack and adds four
 * translated tooltip lines in a fixed order, each with a different class_124 style.
 */
package fr.lorredor.content;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

public final class UnclaimFinderItem extends class_1792 {
	public UnclaimFinderItem(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public boolean method_7886(class_1799 stack) {
		// The result is unconditional and does not depend on the stack's contents.
		return true;
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context,
			List<class_2561> tooltip, class_1836 type) {
		// Keys unclaim_finder.1 to .4 are appended in this order, after any lines already in the
		// list.
		tooltip.add(class_2561.method_43471("tooltip.lorredor.unclaim_finder.1")
				.method_27692(class_124.field_1075));
		tooltip.add(class_2561.method_43471("tooltip.lorredor.unclaim_finder.2")
				.method_27692(class_124.field_1076));
		tooltip.add(class_2561.method_43471("tooltip.lorredor.unclaim_finder.3")
				.method_27692(class_124.field_1080));
		tooltip.add(class_2561.method_43471("tooltip.lorredor.unclaim_finder.4")
				.method_27692(class_124.field_1063));
	}
}
