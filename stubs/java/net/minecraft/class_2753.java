// Stand-in for Minecraft 1.21.1 (intermediary names): DirectionProperty, the horizontal facing of a block. See README "Stand-ins".
package net.minecraft;

import java.util.List;

public final class class_2753 extends class_2769<class_2350> {
    class_2753(String name) {
        super(name, List.of(class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034));
    }

    @Override public class_2350 parse(String value) { return class_2350.byName(value); }
}
