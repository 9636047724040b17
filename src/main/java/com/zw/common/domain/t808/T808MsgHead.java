/*
 * Head of an 808 message; packageSum and packageNO stay 0 unless the message is split.
 */
package com.zw.common.domain.t808;

import lombok.Data;

@Data
public class T808MsgHead {

	private Integer msgID;

	private String mobile;

	private Integer msgSN;

	private int bodySize;

	private int packageSum;

	private int packageNO;

	private String deviceType;
}
