/*
 * Frames raw inbound bytes for Netty, looping so that one buffer can yield several messages. Each
 * pass first looks for a 1078-style header; if one is found, it reads a 50-byte name, a 4-byte
 * offset, a 4-byte length and that many payload bytes into a StreamMessage with ID 0xFF01.
 * Otherwise it finds the 808 head and tail flags, reads the bytes between them, unescapes and
 * checks them, and passes the result to the subclass decode. When data is incomplete, the reader
 * index is set back so that ByteToMessageDecoder keeps those bytes for the next call.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.streamingmedia.StreamMessage;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.EmptyByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 808解码器
 * </p>
 * 
 */
public abstract class AbstractT808CheckDecoder extends ByteToMessageDecoder {

	private int headTagIndex = 0;
	private int head1078TagIndex = 0;
	private int tailTagIndex = 0;
	private Logger log = LoggerFactory.getLogger(AbstractT808CheckDecoder.class);

	/**
	 * @Title decode
	 * @Description (non-Javadoc)
	 * @see io.netty.handler.codec.ByteToMessageDecoder#decode(io.netty.channel.ChannelHandlerContext,
	 *      io.netty.buffer.ByteBuf, java.util.List)
	 */
	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf buffer, List<Object> out) {
		try {
			if (buffer instanceof EmptyByteBuf || buffer.readableBytes() < 0) {
				return;
			}

			// 一个buf中不止只有一个完整的消息
			boolean isRead = true;
			while (isRead) {
				// Fewer than 15 readable bytes are left in the buffer untouched until more data
				// arrives.
				isRead = buffer.readableBytes() >= 15;
				if (!isRead) {
					break;
				}
				// 苏标附件服务解析
				this.head1078TagIndex = com.zw.common.protocol.t808.decode.T808Decoder.findT1078HeadTag(buffer);
				if (this.head1078TagIndex > -1) {
					// 查找到1078固定报头
					if (buffer.readableBytes() <= 62) { // 不是完整的流媒体消息
						buffer.readerIndex(this.head1078TagIndex);
						break;
					} else {
						T808Message m = new T808Message();
						T808MsgHead head = new T808MsgHead();
						head.setMsgID(0xFF01);// 流媒体消息ID

						StreamMessage body = new StreamMessage();
						String fileName = CoderUtil.getGBKString(buffer, 50);
						body.setFileName(fileName);
						Integer offset = CoderUtil.getInt(buffer);
						body.setOffset(offset);
						Integer streamLength = CoderUtil.getInt(buffer);
						body.setStreamLength(streamLength);
						// If the payload has not fully arrived, the index is rewound to the header
						// so that the whole chunk, name and lengths included, is parsed again
						// later.
						if (buffer.readableBytes() >= body.getStreamLength()) {
							byte[] streaming = new byte[body.getStreamLength()];
							buffer.readBytes(streaming);
							body.setStreaming(streaming);
							m.setMsgBody(body);
							m.setMsgHead(head);
							out.add(m);
						} else {
							buffer.readerIndex(this.head1078TagIndex);
							break;
						}
						// Skips the 808 path and starts the next pass, in case the buffer holds
						// another chunk.
						continue;
					}
				} else {// 标志位到消息头之间夹杂着垃圾数据
					buffer.readerIndex(
							buffer.readerIndex() + (this.head1078TagIndex == -5 ? 0 : this.head1078TagIndex));
				}

				// 获取第一个标志位位置
				this.headTagIndex = com.zw.common.protocol.t808.decode.T808Decoder.findHeadTag(buffer);
				// 获取第二个标志位位置
				this.tailTagIndex = com.zw.common.protocol.t808.decode.T808Decoder.findTailTag(buffer);

				// 在buf 中没有找到消息头标识 直接返回
				if (this.headTagIndex == -1) {
					// With no head flag, the method returns at once and the 6 MB check below is
					// skipped.
					return;
				}
				buffer.readerIndex(this.headTagIndex);

				// A head without a tail is a partial frame; the reader index stays at the head so
				// the frame is kept.
				if (this.tailTagIndex == -1) {
					break;
				}

				// 从其实标识到结束标识的字节长度
				int length = tailTagIndex - headTagIndex;
				// 从buf中读取length个字节放到字节数组中
				byte[] original = getOriginal(buffer, length);

				// 更新消息头标识位置 为查找下个消息头做准备
				this.headTagIndex = original.length + headTagIndex;

				// A null result, meaning unescaping or checksum checking failed, drops the frame,
				// whose bytes are already consumed.
				ByteBuf result = checkValidity(original);

				Object msg = null;
				if (result != null) {
					msg = decode(result, original, ctx);
				}
				if (msg != null) {
					out.add(msg);
				}
			}

			// 清除buffer中异常数据
			if (buffer.readableBytes() > 1024 * 1024 * 6) {
				buffer.skipBytes(buffer.readableBytes());
				log.debug("T808接收单条数据超过最大值，疑为垃圾数据，抛弃此部分数据！");
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, and any bytes already read stay consumed.
			log.error("解析消息：异常:{}", e.getMessage(), e);
		}

	}

	/**
	 * @Title getOriginal
	 * @Description 根据消息整体长度读取byte
	 *
	 * @param in
	 * @param length
	 * @return
	 */
	public byte[] getOriginal(ByteBuf in, int length) {
		// Reads exactly length bytes starting at the current reader index, which moves the reader
		// index forward by length.
		byte[] bytes = new byte[length];
		in.readBytes(bytes);
		return bytes;
	}

	/**
	 * @Title checkValidity
	 * @Description 校验码校验
	 *
	 * @param original
	 * @return
	 */
	private ByteBuf checkValidity(byte[] original) {
		// 转义并校验校验码
		return com.zw.common.protocol.t808.decode.T808Decoder.getEscapeBytes(original);
	}

	protected abstract Object decode(ByteBuf in, byte[] original, ChannelHandlerContext ctx);

}
