// Stand-in for Minecraft 1.21.1 (intermediary names): VoxelShape, the boxes a block's outline or collision is made of. See README "Stand-ins".
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_265 {
    final List<double[]> boxes = new ArrayList<>();

    class_265(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        boxes.add(new double[] {minX, minY, minZ, maxX, maxY, maxZ});
    }

    class_265() {}
}
