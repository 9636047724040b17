/*
 * Body of the 0x8003 request that names the package numbers of a split message to resend.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import java.util.List;

import lombok.Data;

@Data
public class ReissueSubpackage implements T808MsgBody {

	private Integer initialMsgSN;

	private List<Integer> reissueIDs;

	private Integer sum;
}
