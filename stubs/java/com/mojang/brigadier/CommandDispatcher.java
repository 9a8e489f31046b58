// Stand-in for Brigadier (Mojang command library): the command tree, its parser and executor. See README "Stand-ins".
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final char SEPARATOR = ' ';

    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    /** One way of reading the input: where it stopped, what it read, and the errors met there. */
    private record Parse<S>(StringReader reader, Map<String, Object> arguments, Command<S> command,
                            int depth, List<CommandSyntaxException> errors) {
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Adds the command to the tree; a literal already there is merged with it. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Unlike Brigadier's, this execute follows no redirect or fork. It hands the command a context
     * holding only the source, the input and the read arguments.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), source, Map.of(), null, 0);
        StringReader reader = parse.reader();
        if (reader.canRead()) {
            if (parse.errors().size() == 1) {
                throw parse.errors().get(0);
            }
            String message = parse.depth() == 0 ? "Unknown command" : "Incorrect argument for command";
            throw new CommandSyntaxException(message, input, reader.getCursor());
        }
        if (parse.command() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        }
        return parse.command().run(new CommandContext<>(source, input, parse.arguments()));
    }

    private Parse<S> parse(CommandNode<S> node, StringReader original, S source,
                           Map<String, Object> arguments, Command<S> command, int depth) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : relevantChildren(node, original, source)) {
            StringReader reader = new StringReader(original);
            Map<String, Object> read = new LinkedHashMap<>(arguments);
            try {
                if (child.isLiteral()) {
                    reader.setCursor(reader.getCursor() + child.getName().length());
                } else {
                    read.put(child.getName(), child.getType().parse(reader));
                }
                if (reader.canRead() && reader.peek() != SEPARATOR) {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> result;
            if (reader.canRead(2)) {
                // A separator and at least one more character: go on with this child's children.
                reader.skip();
                result = parse(child, reader, source, read, child.getCommand(), depth + 1);
            } else {
                result = new Parse<>(reader, read, child.getCommand(), depth + 1, List.of());
            }
            if (best == null || better(result, best)) {
                best = result;
            }
        }
        return best != null ? best : new Parse<>(original, arguments, command, depth, errors);
    }

    /**
     * The usable children to try at the cursor: the literal naming the next whole word, else the
     * argument children.
     */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader, S source) {
        String input = reader.getString();
        int end = input.indexOf(SEPARATOR, reader.getCursor());
        String word = input.substring(reader.getCursor(), end < 0 ? input.length() : end);
        List<CommandNode<S>> children = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word);
        if (literal != null && literal.isLiteral() && literal.canUse(source)) {
            // A matching literal hides the argument children, as in Brigadier.
            return List.of(literal);
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.isLiteral() && child.canUse(source)) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * Brigadier ranks parses only by whether all input was read and then by having no errors. This
     * stub instead next prefers a finished parse with a command, then the one whose cursor went
     * further, then fewer errors.
     */
    private static <S> boolean better(Parse<S> candidate, Parse<S> best) {
        boolean candidateDone = !candidate.reader().canRead();
        boolean bestDone = !best.reader().canRead();
        if (candidateDone != bestDone) {
            return candidateDone;
        }
        if (candidateDone) {
            return candidate.command() != null && best.command() == null;
        }
        if (candidate.reader().getCursor() != best.reader().getCursor()) {
            return candidate.reader().getCursor() > best.reader().getCursor();
        }
        return candidate.errors().size() < best.errors().size();
    }
}
