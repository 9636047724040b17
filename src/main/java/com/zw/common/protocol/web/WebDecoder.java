/*
 * Parses each incoming frame, already stripped of its length prefix, as UTF-8 JSON into a Message,
 * and refuses frames longer than maxLength.
 */
package com.zw.common.protocol.web;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.message.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.TooLongFrameException;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * WEB消息解码: 一帧UTF-8 JSON(长度已去掉)转为Message
 */
public class WebDecoder extends MessageToMessageDecoder<ByteBuf> {

	private int maxLength;

	public WebDecoder(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
		// A frame of exactly maxLength bytes is still accepted; a longer one throws and yields no
		// Message.
		if (in.readableBytes() > maxLength) {
			throw new TooLongFrameException("WEB消息超过最大长度:" + in.readableBytes());
		}
		out.add(JSON.parseObject(in.toString(StandardCharsets.UTF_8), Message.class));
	}
}
