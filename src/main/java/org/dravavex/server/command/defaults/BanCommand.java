/*
 * Bans a player by name through the server's UUID-keyed player ban list. The command tree sends a
 * name and an optional reason to one execute method. That method resolves the name to an offline
 * player and refuses unknown or already banned players. It then records the ban with the sender as
 * source, kicks the player if they are online and broadcasts the result.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.dravavex.api.ban.BanEntry;
import org.dravavex.api.ban.BanList;
import org.dravavex.api.command.CommandSender;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.player.KickReason;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.command.CommandUtils;
import org.dravavex.server.command.network.CommandNetworkData;

public class BanCommand extends AdvertisedCommand {

    public BanCommand() {
        super("ban", "commands.ban.description", CommandNetworkData.NOT_CHEAT, "cloudburst.command.ban");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> command, String label, CommandArguments arguments) {
        // The bare-name branch and the name-plus-reason branch both call the same handler, so
        // execute has to check whether the reason argument is present.
        command.then(Commands.argument("player", CommandArgumentTypes.string()).executes(this::executeCommand)
                .then(Commands.argument("reason", CommandArgumentTypes.message()).executes(this::executeCommand)));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        CommandSender sender = sender(context);
        String name = argumentValue(context, "player");
        OfflinePlayer player = sender.getServer().getOfflinePlayer(name);
        UUID uuid = player.getUniqueId();

        // The ban list is keyed by UUID, so a name that resolves to no UUID cannot be banned.
        if (uuid == null) {
            return failure(context, Component.translatable("commands.generic.player.notFound"));
        }

        BanList<UUID> bans = sender.getServer().getPlayerBanList();
        // Checking first keeps an existing entry and its reason from being replaced by a second
        // ban.
        if (bans.isBanned(uuid)) {
            return failure(context, Component.translatable("commands.ban.failed", Component.text(name)));
        }

        String reason = hasArgument(context, "reason") ? argumentValue(context, "reason") : null;
        BanEntry<UUID> entry = bans.addBan(uuid, reason, null, sender.getName());
        // The kick message uses the stored entry's reason rather than the raw argument, so the
        // player sees the same text the ban list holds.
        player.getPlayer().ifPresent(online -> online.kick(Component.text(entry.reason()), KickReason.PLAYER_BANNED));
        return broadcastSuccess(context, Component.translatable("commands.ban.success", Component.text(CommandUtils.displayName(player, name)))
                .append(Component.text(": " + entry.reason())));
    }
}
