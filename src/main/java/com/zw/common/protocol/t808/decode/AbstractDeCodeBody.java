/*
 * Base for 808 body decoders: subclasses return the decoded body, and discardBuf skips whatever is
 * left so nothing stays unread.
 */
package com.zw.common.protocol.t808.decode;

import com.zw.common.domain.t808.T808MsgBody;

import io.netty.buffer.ByteBuf;

/**
 * 808消息体解码器
 */
public abstract class AbstractDeCodeBody {

	public abstract T808MsgBody getBody();

	/**
	 * 丢弃未读取的字节
	 */
	public void discardBuf(ByteBuf in) {
		in.skipBytes(in.readableBytes());
	}
}
