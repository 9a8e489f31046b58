// Stand-in for Minecraft 1.21.1 (intermediary names): FireworkExplosionComponent. See README "Stand-ins".
package net.minecraft;

import it.unimi.dsi.fastutil.ints.IntList;

public record class_9283(class_1782 shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
    public enum class_1782 { field_7976, field_7977, field_7973, field_7974, field_7970 }
}
