/*
 * Finds 808 frames between 0x7E flags, spots the 4-byte header of attachment data frames, and
 * turns one raw frame into unescaped head and body bytes once its XOR check code matches.
 */
package com.zw.common.protocol.t808.decode;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;

/**
 * 808报文标识查找、反转义及校验
 */
public class T808Decoder {

	/** 附件数据报头 "01cd" */
	private static final int T1078_HEAD = 0x30316364;

	private static final byte TAG = 0x7E;

	/**
	 * 读指针处是否为附件数据报头: 是则返回其位置并跳过4字节报头, 否则返回-5
	 */
	public static int findT1078HeadTag(ByteBuf in) {
		int index = in.readerIndex();
		// getInt does not move the reader, so the header is skipped only on a match.
		if (in.readableBytes() >= 4 && in.getInt(index) == T1078_HEAD) {
			in.skipBytes(4);
			return index;
		}
		return -5;
	}

	/**
	 * 起始标识位置, 无则-1
	 */
	public static int findHeadTag(ByteBuf in) {
		return in.indexOf(in.readerIndex(), in.writerIndex(), TAG);
	}

	/**
	 * 结束标识之后的位置, 无则-1
	 */
	public static int findTailTag(ByteBuf in) {
		int head = findHeadTag(in);
		// The closing flag is searched for after the opening one; e.g. 7E 01 7E with the reader at
		// 0 gives head 0, tail 2 and result 3.
		int tail = head < 0 ? -1 : in.indexOf(head + 1, in.writerIndex(), TAG);
		return tail < 0 ? -1 : tail + 1;
	}

	/**
	 * 去掉标识位, 反转义, 校验校验码; 返回消息头+消息体, 校验失败返回null
	 */
	public static ByteBuf getEscapeBytes(byte[] original) {
		ByteBuf buf = PooledByteBufAllocator.DEFAULT.buffer(original.length);
		byte check = 0;
		for (int i = 1; i < original.length - 1; i++) {
			byte b = original[i];
			// 7D 02 becomes 7E, and 7D followed by any other byte becomes 7D.
			if (b == 0x7D && i < original.length - 2) {
				b = original[++i] == 0x02 ? TAG : 0x7D;
			}
			check ^= b;
			buf.writeByte(b);
		}
		// 校验码参与异或后结果为0
		if (buf.readableBytes() < 2 || check != 0) {
			buf.release();
			return null;
		}
		buf.writerIndex(buf.writerIndex() - 1);
		return buf;
	}
}
