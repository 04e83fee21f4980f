// Stand-in for the brigadier command library's argument node, written for this project from the calls the server makes.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A node matched by whatever its argument type can parse; the value is kept under the node's name.
 */
public class ArgumentCommandNode<S, T> extends CommandNode<S> {

    private final String name;
    private final ArgumentType<T> type;
    private final @Nullable SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, @Nullable Command<S> command,
                               @Nullable SuggestionProvider<S> customSuggestions) {
        super(command);
        this.name = name;
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public ArgumentType<T> getType() {
        return this.type;
    }

    public @Nullable SuggestionProvider<S> getCustomSuggestions() {
        return this.customSuggestions;
    }
}
