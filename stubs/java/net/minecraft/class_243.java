// Stand-in for Minecraft 1.21.1 (intermediary names): Vec3d, a position with double coordinates. See README "Stand-ins".
package net.minecraft;

public final class class_243 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }
}
