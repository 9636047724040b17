/*
 * Dispatches web messages by the ID in their descriptor; only ID 3079 has an effect, and every
 * other ID is ignored.
 */
package com.zw.handle.web;

import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;

import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WebServerHandler {

	private Logger logger=LoggerFactory.getLogger(WebServerHandler.class);

	@Autowired
	private WebClientManager webClientManager;

	public void handle(ChannelHandlerContext ctx, Message message) throws Exception {
		MsgDesc desc=message.getDesc();
		Integer msgId=desc.getMsgID();
		switch(msgId){
		
		//连接成功请求
		case 3079:
			// The string form of the message data is the key under which this client's channel is
			// stored in WebClientManager.
			webClientManager.putChannel(message.getData().toString(), ctx.channel());
			break;

		default:
			break;
		}
	}

}
