/*
 * Hex dumps of buffers and byte arrays, two lowercase hex digits per byte.
 */
package com.zw.common.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

/**
 * 十六进制转换工具
 */
public class ConverUtil {

	/**
	 * 可读字节转十六进制,不移动读指针
	 */
	public static String getHexBuf(ByteBuf buf) {
		return ByteBufUtil.hexDump(buf);
	}

	public static String getHexBytes(byte[] bytes) {
		return ByteBufUtil.hexDump(bytes);
	}
}
