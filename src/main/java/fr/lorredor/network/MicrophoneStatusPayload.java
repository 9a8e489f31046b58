/*
 * Carries two booleans, active and noMicrophone, under lorredor:microphone_status; the record does
 * not tie them together, so both can be true at once.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record MicrophoneStatusPayload(boolean active, boolean noMicrophone) implements class_8710 {
    public static final class_8710.class_9154<MicrophoneStatusPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("lorredor", "microphone_status"));
    /**
     * method_56435 takes two codec and accessor pairs, written and read in the listed order with
     * active first.
     */
    public static final class_9139<class_9129, MicrophoneStatusPayload> CODEC = class_9139.method_56435(
            class_9135.field_48547, MicrophoneStatusPayload::active,
            class_9135.field_48547, MicrophoneStatusPayload::noMicrophone,
            MicrophoneStatusPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
