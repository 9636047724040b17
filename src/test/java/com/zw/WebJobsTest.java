/*
 * Plays monitoring platforms on the web port, each sending one length-prefixed JSON message, and
 * checks delivery through the autowired WebClientManager and WebQueue: sendMsgToClient reaches
 * only a platform registered with 3079, a device's 0x1212 finish is pushed as 0x9212 to every open
 * platform, and a message queued for an unregistered id arrives once that id registers. All tests
 * share one application, so each test uses its own client ids and file names.
 */
package com.zw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.zw.handle.web.WebClientManager;
import com.zw.queue.WebQueue;

import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Monitoring platforms on the web port.
 */
class WebJobsTest extends ServiceTestBase {

    @Autowired
    private WebClientManager webClientManager;

    @Autowired
    private WebQueue webQueue;

    @Test
    void registerPutsThePlatformUnderItsId() throws Exception {
        // Only 3079 registers, so sending to p-other, which sent 3080, gives 1, while p-reg gives
        // 0 and its socket reads the same JSON back.
        try (Socket registered = platform(3079, "p-reg"); Socket other = platform(3080, "p-other")) {
            assertEquals(1, webClientManager.sendMsgToClient("p-other", new JSONObject()));
            JSONObject data = new JSONObject();
            data.put("to", "p-reg");
            assertEquals(0, webClientManager.sendMsgToClient("p-reg", data));
            assertEquals("p-reg", readPush(registered).getString("to"));
        }
    }

    @Test
    void finishWithoutDataIsPushedToEveryOpenPlatform() throws Exception {
        // p-closed registers and disconnects at once, so a registration with a dead socket exists
        // when the finish push fans out, and both live platforms must still get it.
        platform(3079, "p-closed").close();
        try (Socket first = platform(3079, "p-all-1"); Socket second = platform(3079, "p-all-2");
                Socket device = connect(DEVICE_PORT)) {
            device.getOutputStream().write(frame(0x1210, 1, listBody("ALARM-W", "w1.jpg", 10)));
            commonAck(device);
            device.getOutputStream().write(frame(0x1212, 2, fileBody("w1.jpg", 0, 10)));
            // The device's serial 2 and id 0x1212 are acked with result 1, though none of the 10
            // declared bytes was sent.
            assertArrayEquals(new int[] {2, 0x1212, 1}, commonAck(device));
            for (Socket platform : new Socket[] {first, second}) {
                JSONObject push = pushFor(platform, "w1.jpg");
                assertEquals(0x9212, push.getJSONObject("desc").getIntValue("msgID"));
                JSONObject ack = push.getJSONObject("data").getJSONObject("msgBody");
                assertEquals(1, ack.getIntValue("result"));
                assertEquals("ALARM-W", ack.getString("alarmNumber"));
                assertEquals(10, ack.getLongValue("fileSize"));
                assertEquals("013912345678", push.getJSONObject("data").getJSONObject("msgHead").getString("mobile"));
            }
        }
    }

    @Test
    void queuedMessageWaitsUntilItsPlatformRegisters() throws Exception {
        JSONObject data = new JSONObject();
        data.put("to", "p-late");
        JSONObject msg = new JSONObject();
        msg.put("clientId", "p-late");
        msg.put("data", data);
        webQueue.sendMsg(msg);
        // The sleep puts registration well after the message is queued.
        Thread.sleep(500);
        try (Socket late = platform(3079, "p-late")) {
            assertEquals("p-late", readPush(late).getString("to"));
        }
    }
}
