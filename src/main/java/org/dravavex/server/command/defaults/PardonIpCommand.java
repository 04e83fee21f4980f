/*
 * Removes an IP address ban. Suggestions list banned addresses whose text starts with the typed
 * input. Execute accepts only a literal address and rejects anything that does not parse or is not
 * currently banned. It then pardons the address and broadcasts the result.
 */
package org.dravavex.server.command.defaults;

import com.google.common.net.InetAddresses;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.net.InetAddress;

import net.kyori.adventure.text.Component;

import org.dravavex.api.ban.BanList;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.server.command.AdvertisedCommand;

public class PardonIpCommand extends AdvertisedCommand {

    public PardonIpCommand() {
        super("pardon-ip", "Removes an IP address ban", "cloudburst.command.pardon-ip");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> command, String label, CommandArguments arguments) {
        command.then(Commands.argument("target", CommandArgumentTypes.string()).suggests((context, suggestions) -> {
            sender(context).getServer().getIpBanList().getBanEntries().stream()
                    .map(entry -> InetAddresses.toAddrString(entry.target()))
                    .filter(ip -> ip.startsWith(suggestions.getRemainingLowerCase()))
                    .forEach(suggestions::suggest);
            return suggestions.buildFuture();
        }).executes(this::executeCommand));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        String target = argumentValue(context, "target");
        // Unlike ban-ip, no player-name lookup is done here; only text that parses as an address
        // goes on.
        if (!InetAddresses.isInetAddress(target)) {
            return failure(context, Component.translatable("commands.unbanip.invalid"));
        }

        InetAddress address = InetAddresses.forString(target);
        BanList<InetAddress> bans = sender(context).getServer().getIpBanList();
        if (!bans.isBanned(address)) {
            // Messages use toAddrString, so a long-form IPv6 input is echoed in its compressed
            // canonical form.
            return failure(context, Component.text("IP address is not banned: " + InetAddresses.toAddrString(address)));
        }

        bans.pardon(address);
        return broadcastSuccess(context, Component.translatable("commands.unbanip.success", Component.text(InetAddresses.toAddrString(address))));
    }
}
