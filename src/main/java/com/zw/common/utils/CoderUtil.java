/*
 * Static readers for 808 fields; each advances the reader index by the bytes it consumes.
 */
package com.zw.common.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

import java.nio.charset.Charset;

/**
 * 808报文字段读取工具
 */
public class CoderUtil {

	private static final Charset GBK = Charset.forName("GBK");

	/**
	 * 读取GBK字符串,去掉末尾补位的0
	 */
	public static String getGBKString(ByteBuf in, int len) {
		byte[] bytes = getBytes(in, len);
		int end = len;
		// Only trailing zeros are cut; e.g. 41 42 00 00 read with len 4 gives "AB".
		while (end > 0 && bytes[end - 1] == 0) {
			end--;
		}
		return new String(bytes, 0, end, GBK);
	}

	/**
	 * 读取BCD时间 yyMMddHHmmss
	 */
	public static String getBCDDate(ByteBuf in, int len) {
		// Each byte prints as two hex digits, so 6 bytes give 12 characters.
		return ByteBufUtil.hexDump(in.readSlice(len));
	}

	public static Integer getByte(ByteBuf in) {
		return (int) in.readUnsignedByte();
	}

	public static Integer getInt(ByteBuf in) {
		return in.readInt();
	}

	public static byte[] getBytes(ByteBuf in, int len) {
		byte[] bytes = new byte[len];
		in.readBytes(bytes);
		return bytes;
	}
}
