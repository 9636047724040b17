/*
 * Checks, in a fixed order, how finished files reach FastDFS. First, a queued upload waits while
 * storage is down and goes through once storage starts. Then a full upload from a terminal is
 * stored, answered and pushed to a platform. Each test connects a platform with platform(3079, id)
 * and reads that platform's push for a file with pushFor.
 */
package com.zw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.zw.protocol.util.FastdfsClient;
import com.zw.queue.FastdfsQueue;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Finished files stored in the FastDFS stand-in: the storage port is down until the first test
 * brings it up.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FastdfsJobsTest extends ServiceTestBase {

    @Autowired
    private FastdfsQueue fastdfsQueue;

    @Autowired
    private FastdfsClient fastdfsClient;

    @Test
    @Order(1)
    void uploadIsRetriedUntilStorageIsBack() throws Exception {
        byte[] bytes = "stored once storage is back".getBytes();
        try (Socket platform = platform(3079, "p-retry")) {
            JSONObject msg = new JSONObject();
            msg.put("fileName", "r1.bin");
            // The raw file bytes travel inside the queued message itself.
            msg.put("bytes", bytes);
            msg.put("alarmNumber", "ALARM-R");
            msg.put("fileType", 3);
            // 37394 is 0x9212 in decimal; the head is passed as a JSON string.
            msg.put("msgHead", "{\"msgID\":37394,\"mobile\":\"013912345678\",\"msgSN\":1}");
            fastdfsQueue.sendMsg(msg);
            // Nothing may reach the platform while storage is down.
            Thread.sleep(2500);
            assertEquals(0, platform.getInputStream().available());

            startStorage();
            // The same queued message is stored once storage is up, without being queued again.
            JSONObject ack = pushFor(platform, "r1.bin").getJSONObject("data").getJSONObject("msgBody");
            assertEquals(0, ack.getIntValue("result"));
            // The stored name keeps the file's extension.
            assertTrue(ack.getString("resourceUrl").endsWith(".bin"));
            assertArrayEquals(bytes, fastdfsClient.downloadFile(ack.getString("resourceUrl")));
        }
    }

    @Test
    @Order(2)
    void finishedUploadIsStoredPushedAndDownloaded() throws Exception {
        // Storage must be up before this upload.
        startStorage();
        // a queued message without its bytes is dropped and does not hold up the next one
        JSONObject broken = new JSONObject();
        broken.put("fileName", "no-bytes.jpg");
        fastdfsQueue.sendMsg(broken);
        byte[] file = new byte[250];
        new Random(7).nextBytes(file);
        try (Socket platform = platform(3079, "p-store"); Socket device = connect(DEVICE_PORT)) {
            OutputStream out = device.getOutputStream();
            out.write(frame(0x1210, 1, listBody("ALARM-S", "e1.jpg", 250)));
            commonAck(device);
            out.write(frame(0x1211, 2, fileBody("e1.jpg", 0, 250)));
            commonAck(device);
            // Three data frames at offsets 0, 100 and 200, the last one 50 bytes long.
            for (int offset = 0; offset < 250; offset += 100) {
                out.write(dataFrame("e1.jpg", offset, Arrays.copyOfRange(file, offset, Math.min(250, offset + 100))));
            }
            out.write(frame(0x1212, 3, fileBody("e1.jpg", 0, 250)));
            ByteBuffer finishAck = readFrame(device);
            assertEquals(0x9212, finishAck.getShort(0) & 0xFFFF);
            // Byte 20 is the result, after the 12-byte head, the name length, 6 name bytes and the
            // type.
            assertEquals(0, finishAck.get(20));

            JSONObject push = pushFor(platform, "e1.jpg");
            // The platform push carries the finish answer ID 0x9212.
            assertEquals(0x9212, push.getJSONObject("desc").getIntValue("msgID"));
            JSONObject ack = push.getJSONObject("data").getJSONObject("msgBody");
            assertEquals(0, ack.getIntValue("result"));
            assertEquals(250, ack.getLongValue("fileSize"));
            assertEquals("ALARM-S", ack.getString("alarmNumber"));
            assertTrue(ack.getString("resourceUrl").endsWith(".jpg"));
            // Downloading by the returned URL gives back the same 250 bytes.
            assertArrayEquals(file, fastdfsClient.downloadFile(ack.getString("resourceUrl")));
        }
    }
}
