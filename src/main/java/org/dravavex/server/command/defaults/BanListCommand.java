/*
 * Lists player and IP bans. The bare command runs execute, which prints both lists, while the
 * players and ips literals print one list each. Every path goes through the generic show helper,
 * which prints a count header, then one line per entry, and returns the entry count.
 */
package org.dravavex.server.command.defaults;

import com.google.common.net.InetAddresses;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.dravavex.api.Server;
import org.dravavex.api.ban.BanEntry;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.command.CommandUtils;

public class BanListCommand extends AdvertisedCommand {

    public BanListCommand() {
        super("banlist", "Lists active player and IP bans", "cloudburst.command.banlist");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> command, String label, CommandArguments arguments) {
        // The literal branches pass their own method to executeCommand in place of the default
        // execute.
        command.executes(this::executeCommand)
                .then(Commands.literal("players").executes(context -> executeCommand(context, this::players)))
                .then(Commands.literal("ips").executes(context -> executeCommand(context, this::ips)));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        // Returns the combined count; for example, 2 player bans and 3 IP bans give 5.
        return players(context) + ips(context);
    }

    private int players(CommandContext<CommandSourceStack> context) {
        Server server = sender(context).getServer();
        // The UUID string is passed as the fallback text for displayName, for banned players whose
        // name may not be known.
        return show(context, "commands.banlist.players", server.getPlayerBanList().getBanEntries(),
                uuid -> CommandUtils.displayName(server.getOfflinePlayer(uuid), uuid.toString()));
    }

    private int ips(CommandContext<CommandSourceStack> context) {
        return show(context, "commands.banlist.ips", sender(context).getServer().getIpBanList().getBanEntries(),
                InetAddresses::toAddrString);
    }

    private static <T> int show(CommandContext<CommandSourceStack> context, String title, Collection<BanEntry<T>> entries,
                                Function<T, String> displayName) {
        context.getSource().sendSuccess(Component.translatable(title, Component.text(entries.size())));
        for (BanEntry<T> entry : entries) {
            // Each entry line has the form target | source | reason, with the target rendered by
            // the supplied displayName function.
            context.getSource().sendSuccess(Component.text(displayName.apply(entry.target()) + " | " + entry.source() + " | " + entry.reason()));
        }
        return entries.size();
    }
}
