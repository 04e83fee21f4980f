package org.dravavex.api.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.dravavex.api.player.Player;

/**
 * The source of one command run: the sender, and where the command's replies go.
 */
public class CommandSourceStack {

    private final CommandSender sender;

    public CommandSourceStack(CommandSender sender) {
        this.sender = sender;
    }

    public CommandSender getSender() {
        return this.sender;
    }

    public void sendSuccess(Component message) {
        this.sender.sendMessage(message);
    }

    public void sendFailure(Component message) {
        // colorIfAbsent keeps any colour the message already has and makes it red only otherwise.
        this.sender.sendMessage(message.colorIfAbsent(NamedTextColor.RED));
    }

    /**
     * Tells the sender, and also the online operators and the console, who read it as
     * "[sender: message]".
     */
    public void broadcastSuccess(Component message) {
        sendSuccess(message);
        // The translation's two arguments are the sender's name and the message, giving the
        // "[sender: message]" form.
        Component notice = Component.translatable("chat.type.admin", Component.text(this.sender.getName()), message)
                .color(NamedTextColor.GRAY)
                .decorate(TextDecoration.ITALIC);
        for (Player player : this.sender.getServer().getOnlinePlayers().values()) {
            // Skips the sender, who already got the plain message from sendSuccess, so an operator
            // who ran the command does not read it twice.
            if (player != this.sender && player.isOp()) {
                player.sendMessage(notice);
            }
        }
        CommandSender console = this.sender.getServer().getConsoleSender();
        // The same for the console when it ran the command.
        if (console != this.sender) {
            console.sendMessage(notice);
        }
    }
}
