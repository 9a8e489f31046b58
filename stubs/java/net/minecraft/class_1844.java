// Stand-in for Minecraft 1.21.1 (intermediary names): PotionContentsComponent, the potion a bottle or arrow holds. See README "Stand-ins".
package net.minecraft;

import java.util.Optional;

public record class_1844(Optional<class_6880<class_1842>> comp_2378) {
}
