/*
 * Checks that the started application accepts TCP connections on both the web and device ports,
 * and that live threads with the two exact worker names below exist.
 */
package com.zw;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;

import org.junit.jupiter.api.Test;

class StreamServerApplicationTest extends ServiceTestBase {

    @Test
    void startsBothServersAndTheWorkers() throws Exception {
        try (Socket web = connect(WEB_PORT); Socket device = connect(DEVICE_PORT)) {
            assertTrue(web.isConnected() && device.isConnected());
        }
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("WEB服务器数据推送-worker")));
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("FASTDFS存储-worker")));
    }
}
