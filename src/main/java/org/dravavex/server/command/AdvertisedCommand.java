package org.dravavex.server.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Set;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;
import net.kyori.adventure.text.Component;

import org.dravavex.api.command.CommandSender;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.server.command.network.CommandNetworkData;

/**
 * A command the server runs and lists to its clients, under a name, a description and the
 * permission needed to run it.
 */
@Log4j2
@Getter
public abstract class AdvertisedCommand {

    private final String name;
    /**
     * A translation key or plain text; a text that is no key renders as written.
     */
    private final String description;
    private final Set<CommandNetworkData> networkData;
    private final String permission;

    protected AdvertisedCommand(String name, String description, String permission) {
        this.name = name;
        this.description = description;
        // A command built without flags carries an empty set that cannot be changed.
        this.networkData = Set.of();
        this.permission = permission;
    }

    protected AdvertisedCommand(String name, String description, CommandNetworkData data, String permission) {
        this.name = name;
        this.description = description;
        // Set.of refuses a null flag with a NullPointerException.
        this.networkData = Set.of(data);
        this.permission = permission;
    }

    /**
     * Adds the command's arguments and subcommands to the node of its name.
     */
    public abstract void configure(LiteralArgumentBuilder<CommandSourceStack> command, String label,
                                   CommandArguments arguments);

    /**
     * The body run by executeCommand(context), reached only after the permission check there.
     */
    protected abstract int execute(CommandContext<CommandSourceStack> context);

    protected int executeCommand(CommandContext<CommandSourceStack> context) {
        return executeCommand(context, this::execute);
    }

    /**
     * Runs the command for a sender that holds the permission and returns its result, which may
     * be 0 for a success; a failure tells the sender and gives 0.
     */
    protected int executeCommand(CommandContext<CommandSourceStack> context, Command<CommandSourceStack> command) {
        // The permission is checked before the command runs, so a sender without it sees only the
        // permission error.
        if (!sender(context).hasPermission(this.permission)) {
            return failure(context, Component.translatable("commands.generic.permission"));
        }
        try {
            return command.run(context);
        } catch (CommandSyntaxException e) {
            // A syntax error raised inside the command reaches the sender with its own message.
            return failure(context, Component.text(e.getMessage()));
        } catch (RuntimeException e) {
            // Other runtime failures are logged with the input and the stack trace; the sender
            // sees only the generic error.
            log.error("Command '{}' failed", context.getInput(), e);
            return failure(context, Component.translatable("commands.generic.exception"));
        }
    }

    protected CommandSender sender(CommandContext<CommandSourceStack> context) {
        return context.getSource().getSender();
    }

    @SuppressWarnings("unchecked")
    protected <T> T argumentValue(CommandContext<CommandSourceStack> context, String name) {
        // The cast is unchecked, so a wrong T fails with a ClassCastException where the value is
        // used, not here.
        return (T) context.getArgument(name, Object.class);
    }

    protected boolean hasArgument(CommandContext<CommandSourceStack> context, String name) {
        try {
            // Every value is an Object, so only a missing argument is refused.
            context.getArgument(name, Object.class);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A failure always gives 0, and broadcastSuccess always gives 1.
     */
    protected int failure(CommandContext<CommandSourceStack> context, Component message) {
        context.getSource().sendFailure(message);
        return 0;
    }

    protected int broadcastSuccess(CommandContext<CommandSourceStack> context, Component message) {
        context.getSource().broadcastSuccess(message);
        return 1;
    }
}
