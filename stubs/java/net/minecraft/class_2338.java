// Stand-in for Minecraft 1.21.1 (intermediary names): BlockPos and its Mutable form. See README "Stand-ins".
package net.minecraft;

public class class_2338 {
    protected int x;
    protected int y;
    protected int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static class_2338 method_49638(class_243 position) {
        return new class_2338((int) Math.floor(position.field_1352), (int) Math.floor(position.field_1351), (int) Math.floor(position.field_1350));
    }

    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }
    public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    public class_2338 method_10084() { return method_10069(0, 1, 0); }
    public class_2338 offset(class_2350 direction) { return method_10069(direction.dx, direction.dy, direction.dz); }
    public class_2338 method_10062() { return this; }

    @Override public boolean equals(Object other) {
        return other instanceof class_2338 pos && pos.x == x && pos.y == y && pos.z == z;
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    /**
     * Prints "x y z", where Minecraft prints BlockPos{x=1, y=2, z=3}.
     */
    @Override public String toString() { return x + " " + y + " " + z; }

    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override public class_2338 method_10062() { return new class_2338(x, y, z); }
    }
}
