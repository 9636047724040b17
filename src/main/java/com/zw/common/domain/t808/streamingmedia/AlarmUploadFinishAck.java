/*
 * Answer to a finished upload: its result and the offset and length of each range to send again.
 */
package com.zw.common.domain.t808.streamingmedia;

import com.zw.common.domain.t808.T808MsgBody;

import java.util.List;

import lombok.Data;

@Data
public class AlarmUploadFinishAck implements T808MsgBody {

	private String fileName;

	private Integer fileType;

	private Integer packageSum;

	private Integer result;

	private List<UploadFilePackage> packages;
}
