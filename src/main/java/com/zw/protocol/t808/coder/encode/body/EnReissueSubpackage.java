/*
 * Encodes the resend request body: a 2-byte first serial number, a 1-byte count taken from sum,
 * then a 2-byte number for each package to resend.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.ReissueSubpackage;
import com.zw.protocol.t808.coder.encode.AbstractT808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;

/**
 * <p>
 * 补传分包请求编码器(0x8003)
 * </p>
 */
public class EnReissueSubpackage extends AbstractT808EnCodeBody {

	private ReissueSubpackage subpackage;

	public EnReissueSubpackage(ReissueSubpackage subpackage) {
		this.subpackage = subpackage;
	}

	@Override
	public ByteBuf getBuf() {
		ByteBuf body = PooledByteBufAllocator.DEFAULT.buffer();
		// 原始消息流水号
		body.writeShort(this.subpackage.getInitialMsgSN());
		// 重传包总数
		body.writeByte(this.subpackage.getSum());
		// 重传包ID列表
		for (Integer id : this.subpackage.getReissueIDs()) {
			// e.g. serial 20 with package 2 missing gives 00 14 01 00 02, as DeviceJobsTest
			// expects.
			body.writeShort(id);
		}
		return body;
	}

}
