/*
 * Binds the transport once in the constructor and keeps every accepted channel so that close can
 * end them together. Each new channel gets the login timeout at the head of its pipeline and a
 * fresh session at its tail. close works in a fixed order: the listening channel, then the
 * connections, then the event loop group. If binding fails, the constructor shuts the group down
 * itself before it raises the start failure.
 */
package org.dravavex.server.network;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;

import lombok.extern.log4j.Log4j2;

import org.dravavex.protocol.transport.PacketTransport;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerStartException;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.network.nethernet.CloudLoginTimeoutHandler;

/**
 * Listens on server.properties' server-ip and server-port from the start to the stop. Each
 * connection starts with the login timeout and goes on in its own {@link CloudPlayerSession}.
 */
@Log4j2
public class CloudNetworkListener implements AutoCloseable {

    /**
     * Owned by this listener and shut down only by close.
     */
    private final EventLoopGroup group = PacketTransport.createGroup();
    /**
     * A DefaultChannelGroup drops each channel once it closes, so it holds only the open
     * connections.
     */
    private final ChannelGroup connections = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private final Channel listener;

    public CloudNetworkListener(CloudServer server) {
        ServerConfigurations configurations = server.getConfigurations();
        InetSocketAddress address = new InetSocketAddress(configurations.getServerIp(), configurations.getServerPort());
        int loginTimeout = configurations.getNetwork().getLoginTimeout();
        try {
            listener = PacketTransport.bind(group, address, channel -> {
                channel.pipeline().addFirst(new CloudLoginTimeoutHandler(loginTimeout));
                channel.pipeline().addLast(new CloudPlayerSession(server));
                connections.add(channel);
            });
        } catch (Exception e) {
            // listener is still unassigned here, so close skips it and only closes the connections
            // and the group.
            close();
            throw new ServerStartException("Unable to listen on " + address + ": " + e.getMessage(), e);
        }
        log.info("Listening on {}", listener.localAddress());
    }

    /**
     * Closes the listener and every connection, and waits until their players have left.
     */
    @Override
    public void close() {
        if (listener != null) {
            listener.close().awaitUninterruptibly();
        }
        // The connections close before the group shuts down, so their inactive events can still
        // run on the group's event loops.
        connections.close().awaitUninterruptibly();
        // No quiet period, and at most ten seconds for the loops to finish their queued tasks.
        group.shutdownGracefully(0, 10, TimeUnit.SECONDS).awaitUninterruptibly();
    }
}
