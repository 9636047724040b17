/*
 * Collects the bodies of one split 808 message by package number, lists the numbers still missing,
 * and joins the bodies in package order once every one has arrived.
 */
package com.zw.common.domain.device.t808;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

/**
 * 808分包消息缓存
 */
public class SubPackageData {

	/** 按包序号存放的消息体 */
	private byte[][] bodies;

	public SubPackageData(int packageSum) {
		bodies = new byte[packageSum][];
	}

	public void add(ByteBuf in, int packageNo, int bodySize) {
		// Package numbers run from 1; a number outside 1..packageSum is ignored and its bytes stay
		// unread.
		if (packageNo >= 1 && packageNo <= bodies.length) {
			bodies[packageNo - 1] = new byte[bodySize];
			in.readBytes(bodies[packageNo - 1]);
		}
	}

	/**
	 * 所有子包到齐时按包序号拼接, 否则返回null
	 */
	public ByteBuf getBuff() {
		return getReissueIds().isEmpty() ? Unpooled.wrappedBuffer(bodies) : null;
	}

	/**
	 * 缺少的包序号
	 */
	public List<Integer> getReissueIds() {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < bodies.length; i++) {
			if (bodies[i] == null) {
				ids.add(i + 1);
			}
		}
		return ids;
	}
}
