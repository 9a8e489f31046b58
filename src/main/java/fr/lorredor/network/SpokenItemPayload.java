/*
 * Carries three strings, targetType, targetId and heardText, under lorredor:spoken_item, encoded
 * one after another with class_9135.field_48554; no checks on the values are made here.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SpokenItemPayload(String targetType, String targetId, String heardText) implements class_8710 {
    public static final class_8710.class_9154<SpokenItemPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("lorredor", "spoken_item"));
    /**
     * Swapping two entries here would still compile, since all three fields are strings, but would
     * shuffle values between fields on decode.
     */
    public static final class_9139<class_9129, SpokenItemPayload> CODEC = class_9139.method_56436(
            class_9135.field_48554, SpokenItemPayload::targetType,
            class_9135.field_48554, SpokenItemPayload::targetId,
            class_9135.field_48554, SpokenItemPayload::heardText,
            SpokenItemPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
