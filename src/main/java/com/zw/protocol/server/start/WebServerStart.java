/*
 * Brings up the web-side TCP server and its background workers when the Spring application starts,
 * ahead of the T808 server because of its order value 10. Each connection strips a 4-byte length
 * prefix, decodes and encodes web messages, watches read inactivity and hands messages to
 * WebServerHandler, which registers client channels in WebClientManager. After the server start
 * call returns or fails, two workers go to the shared pool: one pairs WebClientManager with
 * WebQueue, and the other pairs it with FastdfsQueue and FastdfsClient.
 */
package com.zw.protocol.server.start;

import com.zw.common.executor.TCPServerExecutor;
import com.zw.common.protocol.web.WebDecoder;
import com.zw.common.protocol.web.WebEncoder;
import com.zw.handle.web.WebClientManager;
import com.zw.handle.web.WebServerHandler;
import com.zw.protocol.util.FastdfsClient;
import com.zw.protocol.web.server.WebHandler;
import com.zw.queue.FastdfsQueue;
import com.zw.queue.WebQueue;
import com.zw.work.FastdfsWorker;
import com.zw.work.WebWorker;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(10)
public class WebServerStart implements ApplicationRunner {

	private Logger log = LoggerFactory.getLogger(WebServerStart.class);

	/** 单条WEB消息最大长度 */
	private static final int MAX_FRAME_LENGTH = 1024 * 1024;

	@Autowired
	private WebServerHandler webServerHandler;

	@Value("${web.port}")
	private Integer port;

	@Value("${web.soSndbuf}")
	private Integer soSndbuf;

	@Value("${web.soRcvbuf}")
	private Integer soRcvbuf;

	@Value("${web.netty.readerIdleTimeSeconds}")
	private Integer readerIdleTimeSeconds;

	@Autowired
	private WebClientManager webClientManager;

	@Autowired
	private WebQueue webQueue;

	@Autowired
	private FastdfsQueue fastdfsQueue;

	@Autowired
	private FastdfsClient fastdfsClient;

	@Autowired
	private F3ExecutorPoolCom f3ExecutorPoolCom;

	@Override
	public void run(ApplicationArguments applicationArguments) throws Exception {
		ChannelInitializer channelInitializer = new ChannelInitializer<SocketChannel>() {
			@Override
			public void initChannel(SocketChannel channel) throws Exception {
				// The length field sits at offset 0 and is 4 bytes long, with no adjustment and 4
				// bytes stripped. So 00 00 00 05 followed by five body bytes yields a 5-byte
				// frame. The header counts toward MAX_FRAME_LENGTH, so bodies above 1048572 bytes
				// are rejected.
				channel.pipeline().addLast(new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, 0, 4, 0, 4))
						.addLast(new WebDecoder(MAX_FRAME_LENGTH)).addLast(new WebEncoder())
						.addLast("idleStateHandler", new IdleStateHandler(readerIdleTimeSeconds, 0, 0))
						.addLast(new WebHandler(webServerHandler));
			}
		};

		try {
			new TCPServerExecutor().start(port, soSndbuf, soRcvbuf, channelInitializer);
		} catch (Exception e) {
			log.error("服务器启动失败", e);
		}

		// The workers are submitted even if the start call threw, because the catch above only
		// logs the error.
		WebWorker webWorker = new WebWorker(webClientManager, webQueue);
		f3ExecutorPoolCom.getF3ExecutorPool().executeRunnable("WEB服务器数据推送-worker", webWorker);

		FastdfsWorker fastdfsWorker = new FastdfsWorker(webClientManager, fastdfsQueue, fastdfsClient);
		f3ExecutorPoolCom.getF3ExecutorPool().executeRunnable("FASTDFS存储-worker", fastdfsWorker);
	}
}
