/*
 * Keeps one channel per platform ID in a concurrent map and pushes messages either to every active
 * channel or to one ID.
 */
package com.zw.handle.web;

import com.zw.common.domain.message.Message;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * WEB平台连接管理
 */
@Component
public class WebClientManager {

    private Logger logger = LoggerFactory.getLogger(WebClientManager.class);

    private Map<String, Channel> channelMap = new ConcurrentHashMap<>();

    public void putChannel(String id, Channel channel) {
        // Registering an ID again replaces its earlier channel; closed channels stay in the map
        // and are skipped by the isActive checks when sending.
        channelMap.put(id, channel);
        logger.info("WEB平台注册:{},{}", id, channel);
    }

    /**
     * 推送到所有在线平台
     */
    public void sendMsgToAll(Message msg) {
        for (Channel channel : channelMap.values()) {
            if (channel.isActive()) {
                channel.writeAndFlush(msg);
            }
        }
    }

    /**
     * 推送到指定平台: 0 已发送, 1 平台不在线
     */
    public Integer sendMsgToClient(String id, Object data) {
        Channel channel = channelMap.get(id);
        // An unknown ID and a closed channel both return 1.
        if (channel == null || !channel.isActive()) {
            return 1;
        }
        channel.writeAndFlush(data);
        return 0;
    }
}
