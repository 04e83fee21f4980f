package org.dravavex.server.command;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;
import net.kyori.adventure.text.Component;

import org.dravavex.api.Server;
import org.dravavex.api.command.CommandSender;
import org.dravavex.server.locale.PlainTextRenderer;

/**
 * Runs the lines typed at the console. It holds every permission, and its replies go to the log,
 * which writes the console and logs/latest.log.
 */
@Log4j2
@RequiredArgsConstructor
public class ConsoleCommandSender implements CommandSender {

    @Getter
    private final Server server;

    @Override
    public String getName() {
        return "Console";
    }

    @Override
    public boolean hasPermission(String permission) {
        // Every permission is granted, whatever its name.
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        // Messages are rendered as plain English text and logged at info level.
        log.info(PlainTextRenderer.ENGLISH.render(message));
    }
}
