/*
 * One file in an attachment list: its name, name length and size.
 */
package com.zw.common.domain.t808.streamingmedia;

import lombok.Data;

@Data
public class Encosure {

	private Integer fileNameLen;

	private String fileName;

	private Integer fileSize;
}
