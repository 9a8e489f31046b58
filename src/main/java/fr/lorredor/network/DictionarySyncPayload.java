/*
 * Wraps one JSON string under lorredor:dictionary_sync; the record does no parsing or checking of
 * the text, it only carries it.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record DictionarySyncPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<DictionarySyncPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("lorredor", "dictionary_sync"));
    /**
     * Single-field pattern: class_9135.field_48554 encodes json, and on decode the constructor
     * rebuilds the record from the read string.
     */
    public static final class_9139<class_9129, DictionarySyncPayload> CODEC = class_9139.method_56434(
            class_9135.field_48554, DictionarySyncPayload::json, DictionarySyncPayload::new);
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
