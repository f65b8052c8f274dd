// Stand-in for Brigadier's CommandDispatcher: the command tree; parses input word by word through
// literals and arguments (trying alternatives) and runs the command of the node reached.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = parseNodes(root, new StringReader(input), source, arguments);
        if (node.getCommand() == null) {
            throw UNKNOWN_COMMAND.createWithContext(input);
        }
        return node.getCommand().run(new CommandContext<>(source, input.getString(), arguments));
    }

    private CommandNode<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandSyntaxException error = null;
        // Returns the first candidate that parses through to a command node; real Brigadier parses
        // every candidate and keeps the best result.
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(childReader, childArguments);
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw EXPECTED_SEPARATOR.createWithContext(childReader);
                }
                if (!childReader.canRead()) {
                    arguments.clear();
                    arguments.putAll(childArguments);
                    reader.setCursor(childReader.getCursor());
                    return child;
                }
                childReader.skip();
                if (child.getChildren().isEmpty()) {
                    throw UNKNOWN_ARGUMENT.createWithContext(childReader);
                }
                CommandNode<S> last = parseNodes(child, childReader, source, childArguments);
                arguments.clear();
                arguments.putAll(childArguments);
                reader.setCursor(childReader.getCursor());
                return last;
            } catch (CommandSyntaxException failed) {
                error = failed;
            }
        }
        // Only the last candidate's failure is rethrown. Real Brigadier rethrows a failure only
        // when exactly one candidate failed, and otherwise throws a generic unknown-command or
        // unknown-argument error.
        if (error != null) {
            throw error;
        }
        if (node == root && !reader.canRead()) {
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        throw (node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
    }

    /** A word naming a literal child selects only that child; otherwise the argument children are tried. */
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal instanceof LiteralCommandNode<S>) {
            return List.of(literal);
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode<S>)) {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
