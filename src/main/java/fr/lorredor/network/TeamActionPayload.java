/*
 * Carries an action, a team and a player as three strings under lorredor:team_action; the record
 * does not restrict which action strings are allowed.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TeamActionPayload(String action, String team, String player) implements class_8710 {
    public static final class_8710.class_9154<TeamActionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("lorredor", "team_action"));
    /**
     * All three entries share the same string codec, so their order alone decides which value
     * lands in action, team and player.
     */
    public static final class_9139<class_9129, TeamActionPayload> CODEC = class_9139.method_56436(
            class_9135.field_48554, TeamActionPayload::action,
            class_9135.field_48554, TeamActionPayload::team,
            class_9135.field_48554, TeamActionPayload::player,
            TeamActionPayload::new);
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
