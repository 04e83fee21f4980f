package org.dravavex.api.command.argument;

/**
 * The server's argument services, handed to each command while it builds its tree. The commands
 * so far need none of them; they read their arguments with {@link CommandArgumentTypes}.
 */
public interface CommandArguments {
}
