/*
 * Closes a Netty channel once a fixed number of seconds have passed after it becomes active,
 * unless the channel goes inactive or this handler is removed first. channelActive schedules the
 * close on the channel's own executor, and channelInactive and handlerRemoved both cancel it
 * through cancelTimeout. That method also clears the field, so the pending task can be cancelled
 * only once.
 */
package org.dravavex.server.network.nethernet;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CloudLoginTimeoutHandler extends ChannelInboundHandlerAdapter {

    private final int timeoutSeconds;
    private ScheduledFuture<?> timeout;

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // The null check stops a repeated activation event from scheduling a second close task.
        if (this.timeout == null) {
            this.timeout = ctx.executor().schedule(() -> ctx.channel().close(),
                    this.timeoutSeconds, TimeUnit.SECONDS
            );
        }
        ctx.fireChannelActive();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        cancelTimeout();
        ctx.fireChannelInactive();
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        cancelTimeout();
        super.handlerRemoved(ctx);
    }

    private void cancelTimeout() {
        if (this.timeout != null) {
            this.timeout.cancel(false);
            this.timeout = null;
        }
    }
}
