/*
 * Decodes an upload-start body in the constructor using the same layout as the upload-finished
 * body. The layout is a length byte, a GBK file name of that length, a type byte and a four-byte
 * size, and getBody returns the filled AlarmUploadMessage.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadMessage;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

public class DeAlarmUploadMessage extends AbstractDeCodeBody {

	AlarmUploadMessage uploadMessage = new AlarmUploadMessage();
	public DeAlarmUploadMessage(ByteBuf in) {
		
		uploadMessage.setFileNameLen(CoderUtil.getByte(in));
		uploadMessage.setFileName(CoderUtil.getGBKString(in, uploadMessage.getFileNameLen()));
		uploadMessage.setFileType(CoderUtil.getByte(in));
		uploadMessage.setFileSize(CoderUtil.getInt(in));

		
	}

	@Override
	public T808MsgBody getBody() {
		return uploadMessage;
	}

}
