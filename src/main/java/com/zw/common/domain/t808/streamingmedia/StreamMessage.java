/*
 * One chunk of file data with its file name, byte offset, length and bytes.
 */
package com.zw.common.domain.t808.streamingmedia;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class StreamMessage implements T808MsgBody {

	private String fileName;

	private Integer offset;

	private Integer streamLength;

	private byte[] streaming;
}
