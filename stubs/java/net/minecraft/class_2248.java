// Stand-in for Minecraft 1.21.1 (intermediary names): Block: its state manager, default state, placement and names. See README "Stand-ins".
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public class class_2248 extends class_4970 {
    public static final MapCodec<class_2248> CODEC = method_54094(class_2248::new);
    private final class_2689<class_2248, class_2680> stateManager;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        stateManager = builder.build(values -> new class_2680(this, values));
        defaultState = stateManager.method_11664();
    }

    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> factory) {
        return new MapCodec<>(factory);
    }

    public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new class_265(minX / 16, minY / 16, minZ / 16, maxX / 16, maxY / 16, maxZ / 16);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() { return CODEC; }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {}

    public class_2689<class_2248, class_2680> method_9595() { return stateManager; }
    public final class_2680 method_9564() { return defaultState; }
    protected final void method_9590(class_2680 state) { defaultState = state; }

    public class_2680 method_9605(class_1750 context) { return method_9564(); }

    /**
     * Slashes in the id's path stay as they are here, while Minecraft turns them into dots in the
     * key.
     */
    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832();
    }

    public class_2561 method_9518() { return class_2561.method_43471(method_9539()); }

    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
