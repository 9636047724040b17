/*
 * Encodes the body of a platform general acknowledgement. It writes a two-byte answered serial
 * number, a two-byte answered message ID and a one-byte result into a new pooled buffer, in that
 * order.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.PlantGeAck;
import com.zw.protocol.t808.coder.encode.AbstractT808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;

/**
 * <p>
 * 平台通用应答编码器
 * </p>
 * 
 */
public class EnPlantGeAck extends AbstractT808EnCodeBody {

	private PlantGeAck geAck;

	public EnPlantGeAck(PlantGeAck geAck) {
		this.geAck = geAck;
	}

	@Override
	public ByteBuf getBuf() {
		// The buffer comes from the pooled allocator and is returned as is, so its reference
		// passes to whoever calls getBuf.
		ByteBuf body = PooledByteBufAllocator.DEFAULT.buffer();
		// 应答流水号
		body.writeShort(this.geAck.getMsgSNACK());
		// 应答ID
		body.writeShort(this.geAck.getMsgIDACK());
		// 结果
		body.writeByte(this.geAck.getRegRet());
		return body;
	}

}
