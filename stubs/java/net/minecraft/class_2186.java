// Stand-in for Minecraft 1.21.1 (intermediary names): EntityArgumentType for one player, given by name (or @s for the sender). See README "Stand-ins".
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2186 implements ArgumentType<String> {
    private class_2186() {}

    public static class_2186 method_9305() { return new class_2186(); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') reader.skip();
        reader.readUnquotedString();
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) throw new CommandSyntaxException("Expected a player name", reader.getString(), start);
        return name;
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        class_2168 source = context.getSource();
        // Only @s and exact player names resolve; Minecraft also resolves selectors such as @p or
        // @a[limit=1].
        class_3222 player = target.equals("@s") ? source.method_9207() : source.server().method_3760().method_14566(target);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
