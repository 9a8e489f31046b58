// Stand-in for Minecraft 1.21.1 (intermediary names): VoxelShapes, the union of shapes. See README "Stand-ins".
package net.minecraft;

public final class class_259 {
    static final class_265 FULL_CUBE = new class_265(0, 0, 0, 1, 1, 1);

    private class_259() {}

    public static class_265 method_17786(class_265 first, class_265... others) {
        class_265 union = new class_265();
        union.boxes.addAll(first.boxes);
        for (class_265 shape : others) union.boxes.addAll(shape.boxes);
        return union;
    }
}
