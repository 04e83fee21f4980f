// Stand-in for the brigadier command library's dispatcher, written for this project from the calls the server makes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Holds a command tree and runs or completes input against it. Input is a sequence of words
 * separated by single spaces; at each node the literal children are tried before the argument
 * children, and a branch that fails further on is abandoned for the next sibling.
 */
public class CommandDispatcher<S> {

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return this.root;
    }

    /**
     * Builds the command and adds it under the root, merged into a command of the same name if
     * there is one, and returns the node now held under that name.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        // Brigadier returns the newly built node even when it is merged; this stub returns the
        // node held under the name.
        this.root.addChild(node);
        return (LiteralCommandNode<S>) this.root.getChild(node.getName());
    }

    /**
     * Parses the input and runs the command of the node it ends on, returning the command's
     * result. When no branch of the tree takes the whole input, the failure that got furthest
     * into it is thrown.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Failure failure = new Failure();
        // Unlike brigadier, this stub never checks a node's requirement for the source, nor
        // follows redirects or forks.
        Parsed<S> parsed = parse(this.root, input, 0, Map.of(), failure);
        if (parsed == null) {
            throw failure.best(input);
        }
        return parsed.command().run(new CommandContext<>(source, input, parsed.arguments()));
    }

    /**
     * Suggests completions for the last word of the input (the text after its last space): the
     * names of matching literal children and the custom suggestions of argument children of every
     * node that the words before it reach.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        collect(this.root, input, 0, start, Map.of(), source, futures);
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).thenApply(ignored -> {
            SuggestionsBuilder merged = new SuggestionsBuilder(input, start);
            futures.forEach(future -> future.join().getList().forEach(merged::suggest));
            return merged.build();
        });
    }

    // Tries the children of the node on the word at start; returns the first complete match.
    private @Nullable Parsed<S> parse(CommandNode<S> node, String input, int start, Map<String, Object> arguments,
                                      Failure failure) {
        // Brigadier tries only a literal whose name matches the word, and argument children only
        // when none does; this stub falls back to arguments after a matching literal fails.
        for (CommandNode<S> child : ordered(node)) {
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            int end;
            try {
                end = match(child, input, start, childArguments);
            } catch (CommandSyntaxException exception) {
                failure.offer(start, exception, true);
                continue;
            }
            if (end < 0) {
                continue;
            }
            if (end == input.length()) {
                Command<S> command = child.getCommand();
                if (command != null) {
                    return new Parsed<>(command, childArguments);
                }
                failure.offer(end, new CommandSyntaxException("Unknown or incomplete command", input, end), false);
                continue;
            }
            Parsed<S> parsed = parse(child, input, end + 1, childArguments, failure);
            if (parsed != null) {
                return parsed;
            }
        }
        String message = node == this.root ? "Unknown command" : "Incorrect argument for command";
        failure.offer(start, new CommandSyntaxException(message, input, start), false);
        return null;
    }

    private void collect(CommandNode<S> node, String input, int start, int target, Map<String, Object> arguments,
                         S source, List<CompletableFuture<Suggestions>> futures) {
        if (start == target) {
            suggest(node, input, target, arguments, source, futures);
            return;
        }
        for (CommandNode<S> child : ordered(node)) {
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            int end;
            try {
                end = match(child, input, start, childArguments);
            } catch (CommandSyntaxException exception) {
                continue;
            }
            // The child's word must end before the word being completed, at a separating space.
            if (end >= 0 && end < target) {
                collect(child, input, end + 1, target, childArguments, source, futures);
            }
        }
    }

    private void suggest(CommandNode<S> node, String input, int start, Map<String, Object> arguments, S source,
                         List<CompletableFuture<Suggestions>> futures) {
        SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
        List<CompletableFuture<Suggestions>> custom = new ArrayList<>();
        // Node requirements are not checked here either, unlike brigadier.
        for (CommandNode<S> child : ordered(node)) {
            if (child instanceof LiteralCommandNode<S>) {
                if (child.getName().toLowerCase(Locale.ROOT).startsWith(literals.getRemainingLowerCase())) {
                    literals.suggest(child.getName());
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                SuggestionProvider<S> provider = argument.getCustomSuggestions();
                try {
                    custom.add(provider.getSuggestions(new CommandContext<>(source, input, arguments),
                            new SuggestionsBuilder(input, start)));
                } catch (CommandSyntaxException ignored) {
                    // A provider that cannot make sense of the input just contributes nothing.
                }
            }
        }
        futures.add(literals.buildFuture());
        futures.addAll(custom);
    }

    // Literal children first, then argument children, each in the order they were added.
    private static <S> List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode) {
                result.add(child);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Returns the position right after the child's word at start, or -1 when the child does not
     * take that word. A parsed argument value is put into the arguments under the child's name.
     */
    private static <S> int match(CommandNode<S> child, String input, int start, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (child instanceof LiteralCommandNode) {
            String name = child.getName();
            int end = start + name.length();
            boolean taken = input.startsWith(name, start) && (end == input.length() || input.charAt(end) == ' ');
            return taken ? end : -1;
        }
        ArgumentCommandNode<S, ?> argument = (ArgumentCommandNode<S, ?>) child;
        StringReader reader = new StringReader(input);
        reader.setCursor(start);
        Object value;
        try {
            value = argument.getType().parse(reader);
        } catch (CommandSyntaxException exception) {
            if (exception.getInput() != null && exception.getCursor() >= 0) {
                throw exception;
            }
            // An argument type's bare error is placed where its reader stopped.
            int cursor = Math.max(start, Math.min(reader.getCursor(), input.length()));
            CommandSyntaxException placed = new CommandSyntaxException(exception.getRawMessage(), input, cursor);
            placed.initCause(exception);
            throw placed;
        }
        int end = reader.getCursor();
        // An argument must take at least one character and end at a space or the end of input.
        if (end <= start || end > input.length() || end < input.length() && input.charAt(end) != ' ') {
            return -1;
        }
        arguments.put(child.getName(), value);
        return end;
    }

    private record Parsed<S>(Command<S> command, Map<String, Object> arguments) {
    }

    // Keeps the failure whose word got furthest into the input; at the same word, an argument
    // type's own error is preferred to the generic ones, and among those the one that read furthest.
    private static final class Failure {

        private @Nullable CommandSyntaxException exception;
        private int position = -1;
        private boolean specific;

        void offer(int position, CommandSyntaxException exception, boolean specific) {
            boolean better = position > this.position || position == this.position && specific
                    && (!this.specific || exception.getCursor() > this.exception.getCursor());
            if (better) {
                this.exception = exception;
                this.position = position;
                this.specific = specific;
            }
        }

        CommandSyntaxException best(String input) {
            return this.exception != null ? this.exception : new CommandSyntaxException("Unknown command", input, 0);
        }
    }
}
