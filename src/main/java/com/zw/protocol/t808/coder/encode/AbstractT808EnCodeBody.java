/*
 * Base for 808 body encoders, each returning the body bytes of one message.
 */
package com.zw.protocol.t808.coder.encode;

import io.netty.buffer.ByteBuf;

/**
 * <p>
 * 808消息体编码器
 * </p>
 */
public abstract class AbstractT808EnCodeBody {

	public abstract ByteBuf getBuf();

}
