/*
 * Decodes an upload-finished body in the constructor. It reads a one-byte file name length, a GBK
 * name of that length, a file type byte and a four-byte file size, in that order, and getBody
 * returns the result.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinish;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

public class DeAlarmUploadFinish extends AbstractDeCodeBody {

	AlarmUploadFinish finish = null;
	public DeAlarmUploadFinish(ByteBuf in) {
		
		finish = new AlarmUploadFinish();
		finish.setFileNameLen(CoderUtil.getByte(in));
		// The name width comes from the length byte just read, so these two steps must stay in
		// this order.
		finish.setFileName(CoderUtil.getGBKString(in, finish.getFileNameLen()));
		finish.setFileType(CoderUtil.getByte(in));
		finish.setFileSize(CoderUtil.getInt(in));

	}

	@Override
	public T808MsgBody getBody() {
		
		return finish;
	}

}
