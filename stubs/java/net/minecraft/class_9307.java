// Stand-in for Minecraft 1.21.1 (intermediary names): BannerPatternsComponent, the layers drawn on a banner. See README "Stand-ins".
package net.minecraft;

import java.util.List;

public record class_9307(List<class_9308> layers) {
    public record class_9308(class_6880<class_2582> pattern, class_1767 color) {
    }
}
