/*
 * Static helpers, made static by Lombok's @UtilityClass, that fix Brigadier's source type to
 * CommandSourceStack so callers need no type witness.
 */
package org.dravavex.api.command;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import lombok.experimental.UtilityClass;

/**
 * Starts the nodes of a command tree.
 */
@UtilityClass
public class Commands {

    public LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /**
     * T is the parsed value type of the given ArgumentType, such as Integer for
     * CommandArgumentTypes.integer().
     */
    public <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
}
