/*
 * Wraps one JSON string under lorredor:team_ping; the structure inside the text is neither defined
 * nor checked by this record.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TeamPingPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<TeamPingPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("lorredor", "team_ping"));
    /**
     * One string codec and the constructor make up the whole encode and decode path.
     */
    public static final class_9139<class_9129, TeamPingPayload> CODEC = class_9139.method_56434(
            class_9135.field_48554, TeamPingPayload::json, TeamPingPayload::new);
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
