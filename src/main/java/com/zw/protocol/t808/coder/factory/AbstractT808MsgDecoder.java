/*
 * Turns one checked frame into a T808Message. It parses the header with DeCodeHead and then gets
 * the body either directly from the subclass getBodyById or, for split messages, by collecting
 * subpackages in SubPackageDataManager until the set is complete. When reassembly cannot finish,
 * it sends a 0x8003 reissue request listing the missing package numbers. decode releases its input
 * buffer in a finally block for every non-null input.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.domain.device.t808.SubPackageData;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.ReissueSubpackage;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.protocol.t808.decode.DeCodeHead;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.ConverUtil;
import com.zw.handle.SubPackageDataManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 808解码器
 * </p>
 * 
 * 
 */
public abstract class AbstractT808MsgDecoder extends AbstractT808CheckDecoder {

	/** 日志 */
	private Logger log = LoggerFactory.getLogger(AbstractT808MsgDecoder.class);

	/** 过期子包管理 */
	private SubPackageDataManager subPackageDataManager;

	public AbstractT808MsgDecoder(SubPackageDataManager subPackageDataManager) {
		this.subPackageDataManager = subPackageDataManager;
	}

	/***
	 * 
	 * 解析体
	 * 
	 */
	@Override
	protected Object decode(ByteBuf in, byte[] original, ChannelHandlerContext ctx) {
		if (in == null) {
			// A null buffer means checkValidity rejected the frame.
			return null;
		}

		DeCodeHead head = null;
		String mobile = null;
		try {
			log.info("[{}]Decode:{}",ctx.channel().remoteAddress(), ConverUtil.getHexBuf(in));
			head = new DeCodeHead(in, "1");
			mobile = head.getMobile();
			// Frames whose mobile number is empty or whose message ID is below 1 are dropped; the
			// finally block still releases the buffer.
			if (head == null || StringUtils.isEmpty(mobile) || head.getMsgID() < 1) {
				return null;
			}

			if (!head.isValidity()) {
				log.info("Decode:消息长度有误:{}", ConverUtil.getHexBuf(in));
				return null;
			}

			Integer msgId = head.getMsgID();
			AbstractDeCodeBody body = null;
			// A package total of 0 marks an unsplit message.
			if (head.getPackageSum() == 0) {
				// 消息未分包
				body = getBodyById(msgId, in, head, original);
			} else {// 处理子包
				body = this.getBodyBySub(in, head, ctx.channel());
			}

			T808Message msg = new T808Message();
			msg.setMsgHead(head);
			if (body != null) {
				body.discardBuf(in);
				msg.setMsgBody(body.getBody());
			}
			// A message is returned even when body is null, for example while subpackages are
			// still pending, so downstream handlers may receive a message with only a header.
			return msg;
		} catch (Exception ex) {
			String error = ex.getMessage();
			// Buffer-bounds errors are logged without a stack trace and all others with one; both
			// cases end up returning null.
			if (error != null && (error.contains("IndexOutOfBoundsException")
					|| error.contains("PooledUnsafeDirectByteBuf"))) {
				String str = ConverUtil.getHexBytes(original);
				log.error("T808-接入非法消息:{};异常信息:{}", str, ex.getMessage());
			} else {
				String str = ConverUtil.getHexBytes(original);
				log.error("T808-接入非法消息:{};异常信息:{}", str, ex.getMessage(), ex);
			}
		} finally {
			in.release();
		}
		return null;
	}

	/***
	 * 获取子包中收到的消息
	 * 
	 * 
	 */
	private AbstractDeCodeBody getBodyBySub(ByteBuf in, DeCodeHead head, Channel channel) {
		// 有子消息
		int packageSum = head.getPackageSum();
		int packageNo = head.getPackageNO();
		int msgId = head.getMsgID();

		// The cache key is mobile, message ID in decimal and package total. For example, mobile
		// 13800000000, ID 0x0210 and total 3 give "13800000000_528_3".
		StringBuilder sb = new StringBuilder();
		sb.append(head.getMobile()).append("_");
		sb.append(msgId).append("_").append(packageSum);

		// 子包缓存
		SubPackageData data = subPackageDataManager.getData(sb.toString());
		// For the first package seen, the first serial number is worked out as msgSN - packageNo +
		// 1. For example, serial 105 on package 3 gives 103, which is the value the reissue
		// request uses.
		if (data == null) {// 首次接收到子包消息
			data = new SubPackageData(packageSum);
			data.add(in, packageNo, head.getBodySize());
			subPackageDataManager.put(sb.toString(), data);
			// 第一包的流水号, 补包请求时使用
			subPackageDataManager.putSubPackageInitMsgSn(sb.toString(), head.getMsgSN() - packageNo + 1);
			return null;

		} else if (packageSum != packageNo) {
			data.add(in, packageNo, head.getBodySize());
			// 补传的子包可能是最后收齐的一包
			if (!data.getReissueIds().isEmpty()) {
				return null;
			}
		} else {
			// The last package always leads to an assembly attempt.
			data.add(in, packageNo, head.getBodySize());
			// 处理
		}

		ByteBuf buf = data.getBuff();
		if (buf != null) {
			Integer bodySize = buf.readableBytes();
			// The assembled bytes are copied into a new buffer, and the cache entry and the
			// assembled buffer are dropped before decoding. Because temp is released right after
			// getBodyById, body decoders must read everything they need while they are being
			// constructed.
			byte[] original = CoderUtil.getBytes(buf, bodySize);
			ByteBuf temp = PooledByteBufAllocator.DEFAULT.buffer(bodySize);
			temp.writeBytes(original);

			subPackageDataManager.remove(sb.toString());
			ReferenceCountUtil.release(buf);
			try {
				return getBodyById(msgId, temp, head, original);
			} finally {
				temp.release();
			}
		} else {
			// When getBuff returns null, some packages are still missing, so a reissue is
			// requested using the stored first serial.
			int initialMsgSn = subPackageDataManager.getSubPackageInitMsgSnDataMap(sb.toString());
			// 请求补包
			this.reissueSubpackage(initialMsgSn, data, head, channel);
			return null;
		}
	}

	/**
	 * @Title reissueSubpackage
	 * @Description 补包请求
	 * @param data
	 * @param deCodeHead
	 * @param channel
	 *
	 */
	private void reissueSubpackage(int initialMsgSn, SubPackageData data, DeCodeHead deCodeHead, Channel channel) {
		List<Integer> reissueids = data.getReissueIds();
		if (reissueids == null) {
			return;
		}

		T808Message msg = new T808Message();

		T808MsgHead head = new T808MsgHead();
		// The request echoes the serial number of the package that triggered it, and the sum is
		// the number of missing IDs. writeAndFlush sends it through the outbound pipeline, so the
		// encoder frames it.
		head.setMsgID(0x8003);
		// 终端电话号码
		head.setMobile(deCodeHead.getMobile());
		// 上级流水号
		head.setMsgSN(deCodeHead.getMsgSN());
		msg.setMsgHead(head);

		// 消息体
		ReissueSubpackage subpackage = new ReissueSubpackage();
		subpackage.setInitialMsgSN(initialMsgSn);
		subpackage.setReissueIDs(reissueids);
		subpackage.setSum(reissueids.size());
		msg.setMsgBody(subpackage);
		channel.writeAndFlush(msg);
	}

	/***
	 * 根据消息id获取
	 * 
	 */
	protected abstract AbstractDeCodeBody getBodyById(int msgId, ByteBuf in, DeCodeHead head, byte[] original);

}
