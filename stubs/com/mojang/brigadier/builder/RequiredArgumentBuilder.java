// Stand-in for the brigadier command library's argument builder, written for this project from the calls the server makes.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.ArgumentCommandNode;

import org.checkerframework.checker.nullness.qual.Nullable;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {

    private final String name;
    private final ArgumentType<T> type;
    private @Nullable SuggestionProvider<S> suggestionsProvider;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public RequiredArgumentBuilder<S, T> suggests(@Nullable SuggestionProvider<S> provider) {
        this.suggestionsProvider = provider;
        return this;
    }

    public @Nullable SuggestionProvider<S> getSuggestionsProvider() {
        return this.suggestionsProvider;
    }

    @Override
    public ArgumentCommandNode<S, T> build() {
        // Brigadier also passes the requirement, redirect and fork flag to the node; this stub
        // passes only name, type, command and suggestions.
        return withChildren(new ArgumentCommandNode<>(this.name, this.type, getCommand(), this.suggestionsProvider));
    }
}
