/*
 * Envelope sent to web platforms: a descriptor with the message ID and any payload object.
 */
package com.zw.common.domain.message;

import lombok.Data;

@Data
public class Message {

	private MsgDesc desc;

	private Object data;
}
