/*
 * Identification block that ties attachment lists and file records to one alarm.
 */
package com.zw.common.domain.t808.adas;

import lombok.Data;

@Data
public class AlarmSign {

	private String id;

	private String time;

	private Integer serialNumber;

	private Integer count;

	private Integer reserve;
}
