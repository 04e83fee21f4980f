package org.dravavex.api.command.argument;

/**
 * The server's argument services, handed to each command while it builds its tree. None of the
 * server's commands uses them; they read their arguments with {@link CommandArgumentTypes}.
 */
public interface CommandArguments {
}
