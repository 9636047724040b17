/*
 * Writes outbound messages for Netty. Byte arrays are copied through unchanged, while a
 * T808Message has its body encoded by the subclass convertBodyById, chosen by message ID and
 * device type, and is then framed with a header by T808Encoder. Bodies of 1012 bytes or more are
 * split into subpackages of at most 1012 bytes, each with its own serial number, package number
 * and total. A null body gives a frame with only a header.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.utils.ConverUtil;
import com.zw.protocol.t808.coder.encode.AbstractT808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 808编码器
 * </p>
 * 
 * 
 */
public abstract class AbstractT808MsgEncoder extends MessageToByteEncoder<Object> {

	/** 日志 */
	private Logger log = LoggerFactory.getLogger(AbstractT808MsgEncoder.class);


	/**
	 * @Title encode
	 * @Description (non-Javadoc)
	 * @see io.netty.handler.codec.MessageToByteEncoder#encode(io.netty.channel.ChannelHandlerContext,
	 *      java.lang.Object, io.netty.buffer.ByteBuf)
	 */
	@Override
	protected void encode(ChannelHandlerContext ctx, Object object, ByteBuf buf) throws Exception {
		if (object instanceof byte[]) {
			buf.writeBytes((byte[]) object);
			return;
		}
		// Any object that is neither a byte array nor a T808Message fails here with
		// ClassCastException.
		T808Message message = (T808Message) object;
		int msgId = message.getMsgHead().getMsgID();
		String source = message.getMsgHead().getDeviceType();
	
		AbstractT808EnCodeBody body = this.convertBodyById(message.getMsgBody(), msgId, source);
		try {
			writeOutMsg(body, message.getMsgHead(), buf, ctx.channel());
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrowing lets MessageToByteEncoder fail the write instead of sending a partial
			// frame silently.
			throw ex;
		}
		
	}
	
	private void writeOutMsg(AbstractT808EnCodeBody body, T808MsgHead msgHead, ByteBuf buf, Channel channel) {
		// Subpackages are numbered 1 to sum from this start, whatever serial number the header had
		// before.
		Integer msgSn = 1;
		String logStr = null;

		if (body != null) {
			ByteBuf bodyBuf = body.getBuf();

			// 单包消息体最大长度为1012字节
			if (bodyBuf.readableBytes() < 1012) {
				msgHead.setBodySize(bodyBuf.readableBytes());
				ByteBuf tempBuf = com.zw.common.protocol.t808.encode.T808Encoder.getMsgBuf(
						com.zw.common.protocol.t808.encode.T808Encoder.getHeadBuf(msgHead), bodyBuf);

				logStr = ConverUtil.getHexBuf(tempBuf);
				buf.writeBytes(tempBuf);
				tempBuf.release();
				log.info("[{}]T808Encode:{} ",channel.remoteAddress().toString(), logStr);

			} else {
				// 进行拆包操作

				// 包总数
				int sum = bodyBuf.readableBytes() / 1012
						+ (bodyBuf.readableBytes() % 1012 == 0 ? 0 : 1);
				byte[] bytes = null;

				for (int i = 0; i < sum; i++) {
					if (i != sum - 1) {
						bytes = new byte[1012];
					} else {
						bytes = new byte[bodyBuf.readableBytes()];
					}
					bodyBuf.readBytes(bytes);

					// The shared header is changed in place for each package, so afterwards it
					// holds the values of the last package.
					msgHead.setMsgSN(msgSn + i);
					msgHead.setBodySize(bytes.length);
					msgHead.setPackageNO(i + 1);
					msgHead.setPackageSum(sum);

					ByteBuf enBody = Unpooled.buffer(bytes.length);
					enBody.writeBytes(bytes);
					ByteBuf tempBuf = com.zw.common.protocol.t808.encode.T808Encoder.getMsgBuf(
							com.zw.common.protocol.t808.encode.T808Encoder.getHeadBuf(msgHead), enBody);

					logStr = ConverUtil.getHexBuf(tempBuf);
					buf.writeBytes(tempBuf);
					log.info("[{}]T808Encode:{} ", channel.remoteAddress().toString(), logStr);
					ReferenceCountUtil.release(tempBuf);
				}
				ReferenceCountUtil.release(bytes);
			}
		} else {
			ByteBuf tempBuf = com.zw.common.protocol.t808.encode.T808Encoder.getMsgBuf(
					com.zw.common.protocol.t808.encode.T808Encoder.getHeadBuf(msgHead), null);
			logStr = ConverUtil.getHexBuf(tempBuf);
			buf.writeBytes(tempBuf);
			tempBuf.release();
			log.info("[{}]T808Encode:{} ",channel.remoteAddress().toString(), logStr);
		}
	}

	/***
	 * 转换
	 * 
	 * 
	 */
	protected abstract AbstractT808EnCodeBody convertBodyById(Object body, Integer msgId, String source);

}
