/*
 * Body of an alarm's attachment list: the terminal, the alarm's identification and number, and one
 * entry per file with its name and size.
 */
package com.zw.common.domain.t808.streamingmedia;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.adas.AlarmSign;

import java.util.List;

import lombok.Data;

@Data
public class AlarmEncosure implements T808MsgBody {

	private String deviceId;

	private AlarmSign alarmSign;

	private String identificationNo;

	private String alarmNumber;

	private Integer type;

	private Integer encosureSize;

	private List<Encosure> encosures;
}
