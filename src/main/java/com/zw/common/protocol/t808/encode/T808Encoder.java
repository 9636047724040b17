/*
 * Builds outgoing 808 frames: getHeadBuf writes the head fields, and getMsgBuf appends the XOR
 * check code over head and body, escapes every byte and adds the 0x7E flags.
 */
package com.zw.common.protocol.t808.encode;

import com.zw.common.domain.t808.T808MsgHead;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import org.apache.commons.lang3.StringUtils;

/**
 * 808报文编码: 消息头、校验码、转义及标识位
 */
public class T808Encoder {

	public static ByteBuf getHeadBuf(T808MsgHead head) {
		boolean sub = head.getPackageSum() > 0;
		ByteBuf buf = Unpooled.buffer(16);
		buf.writeShort(head.getMsgID());
		buf.writeShort((head.getBodySize() & 0x3FF) | (sub ? 0x2000 : 0));
		// The phone number is left-padded to 12 digits and packed two digits per byte, e.g.
		// 13912345678 becomes 01 39 12 34 56 78.
		buf.writeBytes(ByteBufUtil.decodeHexDump(StringUtils.leftPad(head.getMobile(), 12, '0')));
		buf.writeShort(head.getMsgSN());
		if (sub) {
			buf.writeShort(head.getPackageSum());
			buf.writeShort(head.getPackageNO());
		}
		return buf;
	}

	/**
	 * 消息头+消息体(可为null), 加校验码, 转义, 加标识位
	 */
	public static ByteBuf getMsgBuf(ByteBuf head, ByteBuf body) {
		ByteBuf raw = body == null ? head : Unpooled.wrappedBuffer(head, body);
		ByteBuf out = Unpooled.buffer(raw.readableBytes() * 2 + 4);
		out.writeByte(0x7E);
		byte check = 0;
		while (raw.isReadable()) {
			byte b = raw.readByte();
			check ^= b;
			writeEscaped(out, b);
		}
		writeEscaped(out, check);
		out.writeByte(0x7E);
		// Releasing raw also releases head and, when present, body, so callers must not use either
		// afterwards.
		raw.release();
		return out;
	}

	private static void writeEscaped(ByteBuf out, byte b) {
		if (b == 0x7E || b == 0x7D) {
			out.writeByte(0x7D);
			out.writeByte(b == 0x7E ? 0x02 : 0x01);
		} else {
			out.writeByte(b);
		}
	}
}
