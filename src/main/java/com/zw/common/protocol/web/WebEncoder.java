/*
 * Writes each outgoing object as a 4-byte big-endian byte count followed by its JSON text in
 * UTF-8.
 */
package com.zw.common.protocol.web;

import com.alibaba.fastjson.JSON;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.charset.StandardCharsets;

/**
 * WEB消息编码: 4字节长度 + UTF-8 JSON
 */
public class WebEncoder extends MessageToByteEncoder<Object> {

	@Override
	protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) {
		byte[] bytes = JSON.toJSONString(msg).getBytes(StandardCharsets.UTF_8);
		// The count is in bytes, so non-ASCII text makes it larger than the character count.
		out.writeInt(bytes.length);
		out.writeBytes(bytes);
	}
}
