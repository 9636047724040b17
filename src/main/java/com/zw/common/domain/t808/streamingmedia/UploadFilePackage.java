/*
 * One byte range of a file to resend, given as offset and length.
 */
package com.zw.common.domain.t808.streamingmedia;

import lombok.Data;

@Data
public class UploadFilePackage {

	private Long offset;

	private Long msgLength;
}
