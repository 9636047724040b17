/*
 * Starts a Netty NIO TCP server with one acceptor thread, a default-sized worker group, the given
 * child socket buffer sizes and child handler, and returns once the port is bound.
 */
package com.zw.common.executor;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TCP服务启动器
 */
public class TCPServerExecutor {

	private Logger log = LoggerFactory.getLogger(TCPServerExecutor.class);

	/**
	 * 绑定端口后返回,服务在Netty线程中运行
	 */
	public void start(int port, int soSndbuf, int soRcvbuf, ChannelHandler channelInitializer)
			throws InterruptedException {
		ServerBootstrap bootstrap = new ServerBootstrap();
		bootstrap.group(new NioEventLoopGroup(1), new NioEventLoopGroup()).channel(NioServerSocketChannel.class)
				.childOption(ChannelOption.SO_SNDBUF, soSndbuf).childOption(ChannelOption.SO_RCVBUF, soRcvbuf)
				.childHandler(channelInitializer);
		bootstrap.bind("127.0.0.1", port).sync();
		log.info("TCP服务已启动,端口:{}", port);
	}
}
