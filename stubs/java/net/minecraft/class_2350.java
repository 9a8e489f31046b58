// Stand-in for Minecraft 1.21.1 (intermediary names): Direction, the six block faces. See README "Stand-ins".
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0), field_11036("up", 0, 1, 0), field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1), field_11039("west", -1, 0, 0), field_11034("east", 1, 0, 0);

    private final String name;
    final int dx;
    final int dy;
    final int dz;

    class_2350(String name, int dx, int dy, int dz) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    public class_2351 method_10166() {
        return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    /** The horizontal direction a yaw faces (0 = south, 90 = west). */
    public static class_2350 fromYaw(float yaw) {
        int quarter = Math.floorMod(Math.round(yaw / 90.0F), 4);
        return new class_2350[] {field_11035, field_11039, field_11043, field_11034}[quarter];
    }

    /**
     * An unknown name throws here, where Minecraft's Direction.byName gives null.
     */
    public static class_2350 byName(String name) {
        for (class_2350 direction : values()) if (direction.name.equals(name)) return direction;
        throw new IllegalArgumentException("Unknown direction " + name);
    }

    @Override public String toString() { return name; }

    public enum class_2351 { field_11048, field_11052, field_11051 }
}
