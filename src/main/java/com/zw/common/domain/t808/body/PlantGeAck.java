/*
 * Body of the general answer 0x8001, echoing the answered serial number and message ID with a
 * result.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class PlantGeAck implements T808MsgBody {

	private Integer msgSNACK;

	private Integer msgIDACK;

	private Integer regRet;
}
