package com.zw.common.utils;

import org.springframework.stereotype.Component;

/**
 * 消息工具组件
 */
@Component
public class MsgUtil {
}
