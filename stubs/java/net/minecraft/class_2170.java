// Stand-in for Minecraft 1.21.1 (intermediary names): CommandManager: the server's dispatcher, with the vanilla /team add|remove|join|leave commands. See README "Stand-ins".
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        // Registers only add, remove, join and leave; vanilla /team also has list, empty and
        // modify.
        dispatcher.register(method_9247("team").requires(source -> source.hasLevel(2))
                .then(method_9247("add").then(method_9244("team", StringArgumentType.word())
                        .executes(context -> {
                            String name = StringArgumentType.getString(context, "team");
                            if (scoreboard(context.getSource()).addTeam(name) == null) {
                                throw new CommandSyntaxException("A team already exists by that name");
                            }
                            return 1;
                        })))
                .then(method_9247("remove").then(method_9244("team", StringArgumentType.word())
                        .executes(context -> {
                            class_268 team = team(context.getSource(), StringArgumentType.getString(context, "team"));
                            scoreboard(context.getSource()).removeTeam(team);
                            // As in the game, the result is the number of teams left.
                            return scoreboard(context.getSource()).method_1159().size();
                        })))
                .then(method_9247("join").then(method_9244("team", StringArgumentType.word())
                        .then(method_9244("members", StringArgumentType.greedyString()).executes(context -> {
                            class_268 team = team(context.getSource(), StringArgumentType.getString(context, "team"));
                            int changed = 0;
                            // Members are plain names split on spaces; vanilla takes score-holder
                            // selectors and joins the sender when none are given.
                            for (String member : StringArgumentType.getString(context, "members").split(" ")) {
                                if (scoreboard(context.getSource()).join(member, team)) changed++;
                            }
                            return changed;
                        }))))
                .then(method_9247("leave").then(method_9244("members", StringArgumentType.greedyString())
                        .executes(context -> {
                            int changed = 0;
                            // Uses the same plain-name splitting as join, where vanilla leave also
                            // accepts selectors.
                            for (String member : StringArgumentType.getString(context, "members").split(" ")) {
                                if (scoreboard(context.getSource()).leave(member)) changed++;
                            }
                            return changed;
                        }))));
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    private static class_269 scoreboard(class_2168 source) { return source.server().method_3845(); }

    private static class_268 team(class_2168 source, String name) throws CommandSyntaxException {
        class_268 team = scoreboard(source).method_1153(name);
        if (team == null) throw new CommandSyntaxException("Unknown team '" + name + "'");
        return team;
    }

    public enum class_5364 { field_25419, field_25420, field_25421 }
}
