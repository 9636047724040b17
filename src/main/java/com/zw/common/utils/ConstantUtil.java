/*
 * Logs a link closed after an error with the server name, the channel and the cause's message,
 * without a stack trace.
 */
package com.zw.common.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstantUtil {

	private static final Logger LOG = LoggerFactory.getLogger(ConstantUtil.class);

	/**
	 * 记录链路异常
	 */
	public static void linkErrorColse(String serverName, String channel, Throwable cause) {
		LOG.error("{}链路异常关闭:{},原因:{}", serverName, channel, cause.getMessage());
	}
}
