// Stand-in for the game's UDP transport, written for this project: connections are TCP, and each
// packet travels as a serialized Java object through netty's object serialization codec.
package org.dravavex.protocol.transport;

import java.net.InetSocketAddress;
import java.util.function.Consumer;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;

/**
 * Binds a listener or connects to one. Each connection's pipeline gets the codec first, then the
 * handlers that the caller adds before the connection becomes active.
 */
@SuppressWarnings("deprecation")
public final class PacketTransport {

    private static final int MAX_PACKET_BYTES = 16 << 20;

    private PacketTransport() {
    }

    public static EventLoopGroup createGroup() {
        return new MultiThreadIoEventLoopGroup(NioIoHandler.newFactory());
    }

    /**
     * Binds the address; the failure to bind it is thrown.
     */
    public static Channel bind(EventLoopGroup group, InetSocketAddress address, Consumer<Channel> connection) {
        return new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(initializer(connection))
                .bind(address).syncUninterruptibly().channel();
    }

    public static Channel connect(EventLoopGroup group, InetSocketAddress address, Consumer<Channel> connection) {
        return new Bootstrap().group(group).channel(NioSocketChannel.class).handler(initializer(connection))
                .connect(address).syncUninterruptibly().channel();
    }

    private static ChannelInitializer<Channel> initializer(Consumer<Channel> connection) {
        return new ChannelInitializer<>() {
            @Override
            protected void initChannel(Channel channel) {
                channel.pipeline().addLast(new ObjectEncoder(),
                        new ObjectDecoder(MAX_PACKET_BYTES, ClassResolvers.cacheDisabled(PacketTransport.class.getClassLoader())));
                connection.accept(channel);
            }
        };
    }
}
