/*
 * Per-file record linking one attachment to its alarm, terminal and alarm sign, with its size and
 * type.
 */
package com.zw.common.domain.t808.streamingmedia;

import com.zw.common.domain.t808.adas.AlarmSign;

import lombok.Data;

@Data
public class AlarmInfo {

	private String alarmNumber;

	private String deviceId;

	private AlarmSign alarmSign;

	private String identificationNo;

	private long fileSize;

	private Integer fileType;
}
