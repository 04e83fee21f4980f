package org.dravavex.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Points a test's server at this machine, on a port no other server uses, with a small view
 * distance; a folder that already has its server.properties keeps it.
 */
public final class TestServers {

    private TestServers() {
    }

    public static ServerFileLayout layout(Path directory) {
        Path properties = directory.resolve("server.properties");
        // An existing file is kept, so restarts in the same folder reuse the same address and
        // port.
        if (Files.notExists(properties)) {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            // Binding port 0 lets the system pick a free loopback port; the probe is closed before
            // the server binds it.
            try (ServerSocket probe = new ServerSocket(0, 1, loopback)) {
                Files.writeString(properties, "server-ip=" + loopback.getHostAddress() + "\nserver-port=" + probe.getLocalPort()
                        + "\nview-distance=2\n");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Levels live in a levels folder inside the same directory.
        return new ServerFileLayout(directory, directory.resolve("levels"));
    }
}
