package org.dravavex.server.network;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.TestServers;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.player.CloudPlayer;

/**
 * A server started in the folder, stopped on close, that the tests act on from its server thread
 * and join through the stand-in client.
 */
public final class PlayingServer implements AutoCloseable {

    public final CloudServer server;

    public PlayingServer(Path directory) {
        ServerFileLayout layout = TestServers.layout(directory);
        server = new CloudServer(layout, ServerConfigurations.load(layout));
        server.start();
    }

    public <T> T call(Supplier<T> task) {
        AtomicReference<T> result = new AtomicReference<>();
        server.runOnServerThread(() -> result.set(task.get()));
        return result.get();
    }

    /**
     * A client whose player has joined and been sent its chunks, the rules and the time.
     */
    public TestClient login(String name) {
        TestClient client = new TestClient(server);
        client.send("login " + name);
        client.await("SetTimePacket");
        return client;
    }

    /**
     * The online player of the name; to be used on the server thread.
     */
    public CloudPlayer player(String name) {
        return server.getOnlinePlayers().values().stream().filter(player -> player.getName().equals(name)).findFirst().orElseThrow();
    }

    @Override
    public void close() {
        server.shutdown();
    }
}
