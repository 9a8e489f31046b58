/*
 * Carries one boolean, canManage, under the identifier lorredor:admin_state, with a codec that
 * writes it through class_9135.field_48547 and rebuilds the record from it.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record AdminStatePayload(boolean canManage) implements class_8710 {
    public static final class_8710.class_9154<AdminStatePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("lorredor", "admin_state"));
    /**
     * method_56434 pairs one field codec and its accessor for writing with the canonical
     * constructor for reading.
     */
    public static final class_9139<class_9129, AdminStatePayload> CODEC = class_9139.method_56434(class_9135.field_48547, AdminStatePayload::canManage, AdminStatePayload::new);
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
