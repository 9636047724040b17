/*
 * Starts the JT/T 808 TCP server after the Spring application has started, running after
 * WebServerStart because its order value 20 is higher than 10. Each accepted connection gets a
 * pipeline that decodes with the shared SubPackageDataManager, encodes outbound messages, watches
 * read inactivity and passes messages to the shared StreamServerHandler. The port, the socket
 * buffer sizes and the idle time come from t808.* properties.
 */
package com.zw.protocol.server.start;

import com.zw.common.executor.TCPServerExecutor;
import com.zw.handle.StreamServerHandler;
import com.zw.handle.SubPackageDataManager;
import com.zw.protocol.t808.coder.factory.StreamMsgHandler;
import com.zw.protocol.t808.coder.factory.T808Decoder;
import com.zw.protocol.t808.coder.factory.T808Encoder;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(20)
@Data
public class T808ServerStart implements ApplicationRunner {

    private Logger log = LoggerFactory.getLogger(T808ServerStart.class);

    @Value("${t808.port}")
    private Integer port;

    @Value("${t808.soSndbuf}")
    private Integer soSndbuf;

    @Value("${t808.soRcvbuf}")
    private Integer soRcvbuf;

    @Value("${t808.netty.readerIdleTimeSeconds}")
    private Integer readerIdleTimeSeconds;

    @Autowired
    private StreamServerHandler streamServerHandler;

    @Autowired
    private SubPackageDataManager subPackageDataManager;

    public void start() {
        ChannelInitializer channelInitializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel channel) throws Exception {
                // The decoder, encoder and idle handler are created anew for each connection, so
                // their per-channel state stays separate. The 0, 0 arguments switch off
                // writer-idle and all-idle detection, which leaves only reader idleness.
                channel.pipeline().addLast(new T808Decoder(subPackageDataManager)).addLast(
                        new T808Encoder()).addLast("idleStateHandler", new IdleStateHandler(readerIdleTimeSeconds, 0, 0)).
                        addLast(new StreamMsgHandler(streamServerHandler));
            }
        };
        // A startup failure is only logged and not rethrown, so the application keeps running
        // without this listener.
        try {
            new TCPServerExecutor().start(port, soSndbuf, soRcvbuf, channelInitializer);
        } catch (Exception e) {
            log.error("交通部JT/T808-2013-服务器启动失败", e);
        }
    }

    @Override
    public void run(ApplicationArguments applicationArguments) throws Exception {
        start();
    }
}
