/*
 * Body reporting the outcome for one stored file, including its alarm number, result and resource
 * URL.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class DeviceGeAck implements T808MsgBody {

	private String fileName;

	private long fileSize;

	private Integer result;

	private String alarmNumber;

	private Integer fileType;

	private String resourceUrl;
}
