/*
 * Passes each decoded T808Message from the attachment channel to StreamServerHandler and releases
 * the message afterwards. Exceptions in the channel are reported through ConstantUtil before the
 * channel is closed, and any user event also closes it. The static sum counter is shared by all
 * instances.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.domain.t808.T808Message;
import com.zw.common.utils.ConstantUtil;
import com.zw.handle.StreamServerHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamMsgHandler extends ChannelInboundHandlerAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(StreamMsgHandler.class);
    private StreamServerHandler handler;
    private static int sum = 0;
    public StreamMsgHandler(StreamServerHandler handler) {

        this.handler = handler;
    }


    /**
     * 收到消息时，交给处理器处理
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Null messages are ignored and are not counted.
        if(msg == null) {
            return ;
        }

        try {
            sum++;
            T808Message message = (T808Message) msg;
            handler.handle(ctx, message);
        } catch (Exception e) {
            // Errors thrown by handle are swallowed here, while the finally block still releases
            // the message.
            return;
        } finally {
            ReferenceCountUtil.release(msg);
        }
    }

    /**
     * 连接成功
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
        ConstantUtil.linkErrorColse("附件服务", context.channel().toString(), cause);
        context.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        ctx.fireChannelInactive();
    }
    
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt)
            throws Exception {
            // The channel is closed for every event type, not only idle events.
            ctx.channel().close();
    }
}
