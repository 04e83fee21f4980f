// Stand-in for the brigadier command library's argument type, written for this project from the calls the server makes.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Reads one argument value from the reader, starting at its cursor.
 */
public interface ArgumentType<T> {

    T parse(StringReader reader) throws CommandSyntaxException;
}
