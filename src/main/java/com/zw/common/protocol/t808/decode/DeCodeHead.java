/*
 * Reads an 808 head from unescaped bytes and flags whether the declared body length equals the
 * bytes left after the head.
 */
package com.zw.common.protocol.t808.decode;

import com.zw.common.domain.t808.T808MsgHead;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

/**
 * 808消息头解码(JT/T808-2013)
 */
public class DeCodeHead extends T808MsgHead {

	/** 消息体长度与剩余字节一致 */
	private boolean validity;

	public DeCodeHead(ByteBuf in, String deviceType) {
		setDeviceType(deviceType);
		setMsgID(in.readUnsignedShort());
		// 消息体属性: bit0-9 消息体长度, bit13 分包
		int properties = in.readUnsignedShort();
		setBodySize(properties & 0x3FF);
		setMobile(ByteBufUtil.hexDump(in.readSlice(6)));
		setMsgSN(in.readUnsignedShort());
		// Bit 13 marks a split message; only then do a 2-byte package total and a 2-byte package
		// number follow.
		if ((properties & 0x2000) != 0) {
			setPackageSum(in.readUnsignedShort());
			setPackageNO(in.readUnsignedShort());
		}
		validity = getBodySize() == in.readableBytes();
	}

	public boolean isValidity() {
		return validity;
	}
}
