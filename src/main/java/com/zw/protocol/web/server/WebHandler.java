/*
 * Final inbound handler of a web platform link: it passes each Message to WebServerHandler, logs
 * that handler's failures while keeping the link open, and closes the link on pipeline errors and
 * on every user event.
 */
package com.zw.protocol.web.server;

import com.zw.common.domain.message.Message;
import com.zw.common.utils.ConstantUtil;
import com.zw.handle.web.WebServerHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebHandler extends ChannelInboundHandlerAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(WebHandler.class);
    private WebServerHandler handler;

    public WebHandler(WebServerHandler handler) {
        this.handler = handler;
    }

    /**
     * 收到消息时，交给处理器处理
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        try {
            // The cast expects an earlier decoder to have produced a Message; a failed cast is
            // caught and logged like any other handler error.
            handler.handle(ctx, (Message) msg);
        } catch (Exception e) {
            LOG.error("WEB消息处理异常:{}", e.getMessage(), e);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
        ConstantUtil.linkErrorColse("WEB服务", context.channel().toString(), cause);
        context.close();
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        ctx.channel().close();
    }
}
