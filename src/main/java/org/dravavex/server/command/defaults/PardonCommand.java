/*
 * Removes a player ban, given either a player name or a UUID. Tab completion offers the display
 * names of banned players that start with the typed text, ignoring case. Execute parses the
 * argument as a UUID when it can and otherwise looks up the name. It pardons only when the
 * resolved UUID is in the ban list.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.dravavex.api.Server;
import org.dravavex.api.ban.BanList;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.command.CommandUtils;

public class PardonCommand extends AdvertisedCommand {

    public PardonCommand() {
        super("pardon", "Removes a player ban", "cloudburst.command.pardon");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> command, String label, CommandArguments arguments) {
        command.then(Commands.argument("player", CommandArgumentTypes.string()).suggests((context, suggestions) -> {
            Server server = sender(context).getServer();
            // Both sides of the prefix check are lower-cased, so typing "st" suggests a banned
            // "Steve".
            server.getPlayerBanList().getBanEntries().stream()
                    .map(entry -> CommandUtils.displayName(server.getOfflinePlayer(entry.target()), entry.target().toString()))
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(suggestions.getRemainingLowerCase()))
                    .forEach(suggestions::suggest);
            return suggestions.buildFuture();
        }).executes(this::executeCommand));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        Server server = sender(context).getServer();
        String target = argumentValue(context, "player");
        // The target may be given either as a UUID or as a player name.
        UUID targetId;
        try {
            // UUID.fromString throws IllegalArgumentException for text such as a plain name, which
            // switches the lookup to the name path below.
            targetId = UUID.fromString(target);
        } catch (IllegalArgumentException ignored) {
            targetId = null;
        }

        OfflinePlayer player = targetId == null ? server.getOfflinePlayer(target) : server.getOfflinePlayer(targetId);
        UUID uuid = player.getUniqueId();
        BanList<UUID> bans = server.getPlayerBanList();
        // An unknown player and a player who is not banned both end in the same failure message,
        // which echoes the raw argument.
        if (uuid != null && bans.isBanned(uuid)) {
            bans.pardon(uuid);
            return broadcastSuccess(context, Component.translatable("commands.unban.success", Component.text(CommandUtils.displayName(player, target))));
        }

        return failure(context, Component.translatable("commands.unban.failed", Component.text(target)));
    }
}
