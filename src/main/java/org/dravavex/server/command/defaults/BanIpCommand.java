/*
 * Bans an IP address that is given directly or taken from an online player's connection. Execute
 * resolves the target and rejects addresses that cannot be resolved or are already banned. Before
 * adding the ban, it collects the online players connected from that address. It then records the
 * ban, broadcasts it, kicks the collected players and returns how many were kicked.
 */
package org.dravavex.server.command.defaults;

import com.google.common.net.InetAddresses;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.dravavex.api.Server;
import org.dravavex.api.ban.BanEntry;
import org.dravavex.api.ban.BanList;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.player.KickReason;
import org.dravavex.api.player.Player;
import org.dravavex.server.command.AdvertisedCommand;

public class BanIpCommand extends AdvertisedCommand {

    public BanIpCommand() {
        super("ban-ip", "commands.banip.description", "cloudburst.command.ban-ip");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> command, String label, CommandArguments arguments) {
        command.then(Commands.argument("target", CommandArgumentTypes.string()).executes(this::executeCommand)
                .then(Commands.argument("reason", CommandArgumentTypes.message()).executes(this::executeCommand)));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        Server server = sender(context).getServer();
        String target = argumentValue(context, "target");
        // A player name only resolves while that player is online, so an offline name yields null
        // and the invalid-target failure.
        InetAddress address = resolveAddress(server, target);

        if (address == null) {
            return failure(context, Component.translatable("commands.banip.invalid"));
        }

        BanList<InetAddress> bans = server.getIpBanList();
        if (bans.isBanned(address)) {
            return failure(context, Component.text("IP address is already banned: " + InetAddresses.toAddrString(address)));
        }

        // Players whose socket address is missing are skipped, and the list is fixed here before
        // the ban is added and the kicks begin.
        List<? extends Player> affected = server.getOnlinePlayers().values().stream()
                .filter(player -> {
                    InetSocketAddress remote = player.getAddress();
                    return remote != null && address.equals(remote.getAddress());
                })
                .toList();

        // A missing reason is passed on as null, and the broadcast and kick messages use whatever
        // reason the resulting entry holds.
        String reason = hasArgument(context, "reason") ? argumentValue(context, "reason") : null;
        BanEntry<InetAddress> entry = bans.addBan(address, reason, null, sender(context).getName());
        context.getSource().broadcastSuccess(Component.translatable("commands.banip.success", Component.text(InetAddresses.toAddrString(address)))
                .append(Component.text(": " + entry.reason())));

        for (Player player : affected) {
            player.kick(Component.text(entry.reason()), KickReason.IP_BANNED);
        }

        // The result counts kicked players, not bans, so banning an address that no online player
        // uses returns 0 even though the ban was added.
        return affected.size();
    }

    // Accepts either a literal IP address or the name of an online player.
    private static InetAddress resolveAddress(Server server, String target) {
        // Text that parses as an address is used as is, without looking at players. Otherwise the
        // first online player whose name matches, ignoring case, supplies the address. Null
        // results when no name matches or the match has no address.
        if (InetAddresses.isInetAddress(target)) {
            return InetAddresses.forString(target);
        }

        return server.getOnlinePlayers().values()
                .stream()
                .filter(player -> player.getName().equalsIgnoreCase(target))
                .map(Player::getAddress)
                .filter(Objects::nonNull)
                .map(InetSocketAddress::getAddress)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }
}
