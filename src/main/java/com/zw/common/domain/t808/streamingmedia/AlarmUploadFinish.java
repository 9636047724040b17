/*
 * Body announcing that one file's upload is finished, with its name, name length, type and size.
 */
package com.zw.common.domain.t808.streamingmedia;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class AlarmUploadFinish implements T808MsgBody {

	private Integer fileNameLen;

	private String fileName;

	private Integer fileType;

	private Integer fileSize;
}
