// Stand-in for Minecraft 1.21.1 (intermediary names): Vec3ArgumentType: "x y z", each absolute or ~relative to the sender. See README "Stand-ins".
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2277 implements ArgumentType<String[]> {
    private class_2277() {}

    public static class_2277 method_9737() { return new class_2277(); }

    @Override
    public String[] parse(StringReader reader) throws CommandSyntaxException {
        String[] coordinates = new String[3];
        for (int axis = 0; axis < 3; axis++) {
            if (axis > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader.getString(), reader.getCursor());
                reader.skip();
            }
            String prefix = "";
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                prefix = "~";
            }
            boolean number = reader.canRead() && reader.peek() != ' ';
            coordinates[axis] = prefix + (number ? reader.readDouble() : 0.0);
            if (prefix.isEmpty() && !number) throw new CommandSyntaxException("Expected a coordinate", reader.getString(), reader.getCursor());
        }
        return coordinates;
    }

    public static class_243 method_9736(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String[] coordinates = context.getArgument(name, String[].class);
        class_3222 player = context.getSource().player();
        // Minecraft resolves ~ from the command source's position; here it is the player's
        // position, or zero when there is no player.
        double[] origin = player == null ? new double[3] : new double[] {player.method_23317(), player.method_23318(), player.method_23321()};
        double[] result = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            String value = coordinates[axis];
            result[axis] = value.startsWith("~") ? origin[axis] + Double.parseDouble(value.substring(1)) : Double.parseDouble(value);
        }
        return new class_243(result[0], result[1], result[2]);
    }
}
