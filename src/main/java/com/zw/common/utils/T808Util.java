/*
 * Sends 808 messages to terminals and wraps them for platforms: commonAck builds a 0x8001 answer
 * and passes it to sendDeviceMessage, which writes a head and body pair to the channel, while
 * getToClbsT808Msg wraps such a pair in a Message whose descriptor takes the head's ID.
 */
package com.zw.common.utils;

import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.PlantGeAck;

import io.netty.channel.Channel;

public class T808Util {

	/**
	 * 平台通用应答 0x8001
	 */
	public static void commonAck(Channel channel, T808MsgHead deviceHead, Integer result) {
		T808MsgHead head = new T808MsgHead();
		head.setMsgID(0x8001);
		head.setMobile(deviceHead.getMobile());
		// The answer reuses the terminal's serial number in its own head as well as in the body.
		head.setMsgSN(deviceHead.getMsgSN());
		PlantGeAck ack = new PlantGeAck();
		ack.setMsgSNACK(deviceHead.getMsgSN());
		ack.setMsgIDACK(deviceHead.getMsgID());
		ack.setRegRet(result);
		sendDeviceMessage(channel, head, ack);
	}

	/**
	 * 下发消息到终端
	 */
	public static void sendDeviceMessage(Channel channel, T808MsgHead head, T808MsgBody body) {
		T808Message message = new T808Message();
		message.setMsgHead(head);
		message.setMsgBody(body);
		channel.writeAndFlush(message);
	}

	/**
	 * 组装推送到平台的消息
	 */
	public static Message getToClbsT808Msg(T808MsgHead head, T808MsgBody body) {
		MsgDesc desc = new MsgDesc();
		desc.setMsgID(head.getMsgID());
		T808Message data = new T808Message();
		data.setMsgHead(head);
		data.setMsgBody(body);
		Message message = new Message();
		message.setDesc(desc);
		message.setData(data);
		return message;
	}
}
