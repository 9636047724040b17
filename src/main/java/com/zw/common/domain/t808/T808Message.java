/*
 * Pairs one 808 message head with its body, whether decoded or about to be sent.
 */
package com.zw.common.domain.t808;

import lombok.Data;

@Data
public class T808Message {

	private T808MsgHead msgHead;

	private T808MsgBody msgBody;
}
