// Stand-in for Minecraft 1.21.1 (intermediary names): AbstractBlock and its Settings. See README "Stand-ins".
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.function.ToIntFunction;

public abstract class class_4970 {
    protected final class_2251 settings;
    /** Set by the registry loader: air, replaceable (grass, water) and the kind of block entity. */
    boolean air;
    boolean replaceable;
    String blockEntity;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    protected abstract MapCodec<? extends class_2248> method_53969();

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.FULL_CUBE;
    }

    /**
     * This always gives a full cube. Minecraft's version gives the outline shape, or an empty
     * shape for blocks without collision.
     */
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.FULL_CUBE;
    }

    public static class class_2251 {
        float hardness;
        float resistance;
        boolean requiresTool;
        boolean opaque = true;
        class_2498 sounds;
        ToIntFunction<class_2680> luminance = state -> 0;

        public static class_2251 method_9637() { return new class_2251(); }
        public class_2251 method_9629(float hardness, float resistance) { this.hardness = hardness; this.resistance = resistance; return this; }
        public class_2251 method_9626(class_2498 sounds) { this.sounds = sounds; return this; }
        public class_2251 method_29292() { requiresTool = true; return this; }
        public class_2251 method_22488() { opaque = false; return this; }
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) { this.luminance = luminance; return this; }
    }
}
