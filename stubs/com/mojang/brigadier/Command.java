// Stand-in for the brigadier command library's command callback, written for this project from the calls the server makes.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Brigadier's interface also holds SINGLE_SUCCESS, equal to 1, which this stub lacks.
 */
@FunctionalInterface
public interface Command<S> {

    int run(CommandContext<S> context) throws CommandSyntaxException;
}
