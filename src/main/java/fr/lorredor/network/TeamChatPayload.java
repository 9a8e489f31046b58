/*
 * Carries a sender name and a message text under lorredor:team_chat, both as strings through
 * class_9135.field_48554.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TeamChatPayload(String sender, String message) implements class_8710 {
    public static final class_8710.class_9154<TeamChatPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("lorredor", "team_chat"));
    /**
     * Sender is encoded first, then message; the decoder reads them back in that order into the
     * constructor.
     */
    public static final class_9139<class_9129, TeamChatPayload> CODEC = class_9139.method_56435(
            class_9135.field_48554, TeamChatPayload::sender,
            class_9135.field_48554, TeamChatPayload::message,
            TeamChatPayload::new);
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
