/*
 * Boots the Spring application context rooted at this package and imports the FastDFS client
 * configuration, so FastDFS client beans can be injected into the scanned components.
 */
package com.zw;

import com.github.tobato.fastdfs.FdfsClientConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * 主动安全报警附件服务
 */
@SpringBootApplication
@Import(FdfsClientConfig.class)
public class StreamServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(StreamServerApplication.class, args);
    }
}
