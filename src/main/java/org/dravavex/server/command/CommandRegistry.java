package org.dravavex.server.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.dravavex.api.command.CommandSender;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.server.command.defaults.BanCommand;
import org.dravavex.server.command.defaults.BanIpCommand;
import org.dravavex.server.command.defaults.BanListCommand;
import org.dravavex.server.command.defaults.PardonCommand;
import org.dravavex.server.command.defaults.PardonIpCommand;
import org.dravavex.server.command.defaults.SetBlockCommand;

/**
 * The server's commands, by name, and the tree that parses the lines run against them. It is
 * filled at start, before any line is run.
 */
public class CommandRegistry {

    /**
     * One empty CommandArguments is shared by every command.
     */
    private static final CommandArguments ARGUMENTS = new CommandArguments() {
    };

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /**
     * Keeps registration order when the commands are iterated.
     */
    private final Map<String, AdvertisedCommand> commands = new LinkedHashMap<>();

    /**
     * A registry holding the server's built-in commands.
     */
    public static CommandRegistry withDefaults() {
        CommandRegistry registry = new CommandRegistry();
        registry.register(new BanCommand());
        registry.register(new BanIpCommand());
        registry.register(new BanListCommand());
        registry.register(new PardonCommand());
        registry.register(new PardonIpCommand());
        registry.register(new SetBlockCommand());
        return registry;
    }

    public void register(AdvertisedCommand command) {
        String name = command.getName();
        // A second command of the same name is refused before its node is built, and the first
        // stays registered.
        if (this.commands.putIfAbsent(name, command) != null) {
            throw new IllegalArgumentException("A command is already registered as " + name);
        }
        LiteralArgumentBuilder<CommandSourceStack> node = Commands.literal(name);
        // The command fills in its node before the node is added to the dispatcher.
        command.configure(node, name, ARGUMENTS);
        this.dispatcher.register(node);
    }

    /**
     * Runs one line for the sender; a leading slash is allowed. A line that names no command or
     * does not parse is answered with an error.
     */
    public void dispatch(CommandSender sender, String line) {
        String input = line.strip();
        // Only one leading slash is removed.
        if (input.startsWith("/")) {
            input = input.substring(1);
        }
        // A blank line or a lone slash is ignored without any reply.
        if (input.isEmpty()) {
            return;
        }
        CommandSourceStack source = new CommandSourceStack(sender);
        try {
            this.dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            // The first word names the command: "ban x" gives "ban".
            String name = input.split("\\s", 2)[0];
            // A known command that failed to parse shows the parser's message; any other name is
            // reported as unknown.
            source.sendFailure(this.commands.containsKey(name) ? Component.text(e.getMessage())
                    : Component.translatable("commands.generic.unknown", Component.text(name)));
        }
    }
}
