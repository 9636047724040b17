/*
 * Descriptor of a platform message; it carries only the message ID.
 */
package com.zw.common.domain.message;

import lombok.Data;

@Data
public class MsgDesc {

	private Integer msgID;
}
