/*
 * Encodes the finished-upload answer body: the GBK file name after its one-byte length, then type,
 * result, the count of ranges to resend, and each range as a 4-byte offset and a 4-byte length.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAck;
import com.zw.common.domain.t808.streamingmedia.UploadFilePackage;
import com.zw.protocol.t808.coder.encode.AbstractT808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;

import java.nio.charset.Charset;

/**
 * <p>
 * 文件上传完成消息应答编码器(0x9212/0x8212)
 * </p>
 */
public class EnAlarmUploadFinishAck extends AbstractT808EnCodeBody {

	private AlarmUploadFinishAck ack;

	public EnAlarmUploadFinishAck(AlarmUploadFinishAck ack) {
		this.ack = ack;
	}

	@Override
	public ByteBuf getBuf() {
		ByteBuf body = PooledByteBufAllocator.DEFAULT.buffer();
		byte[] fileName = this.ack.getFileName().getBytes(Charset.forName("GBK"));
		// 文件名称长度
		body.writeByte(fileName.length);
		// 文件名称
		body.writeBytes(fileName);
		// 文件类型
		body.writeByte(this.ack.getFileType());
		// 上传结果
		body.writeByte(this.ack.getResult());
		// 补传数据包数量
		body.writeByte(this.ack.getPackageSum());
		// 补传数据包: 偏移量、长度
		for (UploadFilePackage filePackage : this.ack.getPackages()) {
			// The count byte comes from packageSum, not from the list size; e.g. one range at
			// offset 100 with length 100 ends the body with 01 00 00 00 64 00 00 00 64.
			body.writeInt(filePackage.getOffset().intValue());
			body.writeInt(filePackage.getMsgLength().intValue());
		}
		return body;
	}

}
