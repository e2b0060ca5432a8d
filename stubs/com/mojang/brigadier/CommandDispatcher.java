// Stand-in for Mojang's brigadier command library: the command tree and the parser that runs input against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

public final class CommandDispatcher<S> {

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds a top-level literal; one whose name is already registered is merged into the existing node. */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Holds {@code input} (no leading slash) with its source, for listeners to see before it runs. */
    public ParseResults<S> parse(String input, S source) {
        return new ParseResults<>(new CommandContextBuilder<>(source), new StringReader(input));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        return execute(parse.getReader().getString(), parse.getContext().getSource());
    }

    /** Parses {@code input} (no leading slash) word by word and runs the command of the last node matched. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Failure failure = new Failure();
        CommandNode<S> node = parse(root, new StringReader(input), source, arguments, failure);
        if (node == null) {
            String before = input.substring(Math.max(0, failure.cursor - 10), failure.cursor);
            throw new CommandSyntaxException(failure.message + " at position " + failure.cursor + ": "
                    + (failure.cursor > 10 ? "..." : "") + before + "<--[HERE]");
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Matches the rest of the input below {@code node}: literal children first, then argument children,
     * backtracking on a dead end. Returns the last node of a full match that has a command, or null with the
     * furthest-reaching problem left in {@code failure}.
     */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source,
                                 Map<String, Object> arguments, Failure failure) {
        int start = reader.getCursor();
        if (!reader.canRead()) {
            if (node.getCommand() != null) {
                return node;
            }
            failure.note(start, "Unknown or incomplete command");
            return null;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                failure.note(start, "Expected whitespace to end one argument, but found trailing data");
                return null;
            }
            reader.skip();
        }
        int at = reader.getCursor();
        String input = reader.getString();
        for (boolean literals : new boolean[] {true, false}) {
            for (CommandNode<S> child : node.getChildren()) {
                if ((child instanceof LiteralCommandNode) != literals || !child.canUse(source)) {
                    continue;
                }
                reader.setCursor(at);
                if (child instanceof LiteralCommandNode<S> literal) {
                    int end = at + literal.getLiteral().length();
                    if (!input.startsWith(literal.getLiteral(), at) || (end < input.length() && input.charAt(end) != ' ')) {
                        continue;
                    }
                    reader.setCursor(end);
                } else {
                    try {
                        arguments.put(child.getName(), ((ArgumentCommandNode<S, ?>) child).getType().parse(reader));
                    } catch (CommandSyntaxException e) {
                        failure.note(at, "Incorrect argument for command (" + e.getMessage() + ")");
                        continue;
                    }
                }
                CommandNode<S> matched = parse(child, reader, source, arguments, failure);
                if (matched != null) {
                    return matched;
                }
                if (!literals) {
                    arguments.remove(child.getName());
                }
            }
        }
        failure.note(at, "Unknown or incomplete command");
        reader.setCursor(start);
        return null;
    }

    /** The problem found furthest into the input; at equal positions the first one noted wins. */
    private static final class Failure {
        int cursor = -1;
        String message = "Unknown or incomplete command";

        void note(int at, String why) {
            if (at > cursor) {
                cursor = at;
                message = why;
            }
        }
    }
}
