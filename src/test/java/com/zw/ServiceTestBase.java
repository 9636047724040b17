package com.zw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.springframework.boot.test.context.SpringBootTest;

import stubs.FastdfsStandIn;

/**
 * One started application for every test: device and web ports on 127.0.0.1, FastDFS tracker of
 * the stand-in started before it (its storage port only when a test asks for it). Tests play
 * terminals and platforms over TCP.
 */
@SpringBootTest(properties = {"t808.port=18808", "web.port=18809", "fdfs.tracker-list=127.0.0.1:18122"})
public abstract class ServiceTestBase {

    static final int DEVICE_PORT = 18808;
    static final int WEB_PORT = 18809;
    private static final int STORAGE_PORT = 18123;
    private static boolean storageUp;

    static {
        try {
            FastdfsStandIn.listen(18122, STORAGE_PORT);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void startStorage() throws IOException {
        if (!storageUp) {
            FastdfsStandIn.listen(STORAGE_PORT, STORAGE_PORT);
            storageUp = true;
        }
    }

    static Socket connect(int port) throws IOException {
        Socket socket = new Socket("127.0.0.1", port);
        socket.setSoTimeout(5000);
        return socket;
    }

    /** A JT/T 808-2013 frame from terminal 013912345678; pkg = {sum, no} for a sub-package. */
    static byte[] frame(int msgId, int msgSN, byte[] body, int... pkg) {
        ByteBuffer raw = ByteBuffer.allocate(17 + body.length).putShort((short) msgId)
                .putShort((short) (body.length | (pkg.length > 0 ? 0x2000 : 0)))
                .put(new byte[] {0x01, 0x39, 0x12, 0x34, 0x56, 0x78}).putShort((short) msgSN);
        if (pkg.length > 0) {
            raw.putShort((short) pkg[0]).putShort((short) pkg[1]);
        }
        raw.put(body);
        byte check = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7E);
        for (int i = 0; i <= raw.position(); i++) {
            byte b = i < raw.position() ? raw.get(i) : check;
            check ^= b;
            if (b == 0x7E || b == 0x7D) {
                out.write(0x7D);
                out.write(b == 0x7E ? 0x02 : 0x01);
            } else {
                out.write(b);
            }
        }
        out.write(0x7E);
        return out.toByteArray();
    }

    /** The next frame from the service, unescaped and check code verified: head + body. */
    static ByteBuffer readFrame(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        while (in.read() != 0x7E) {
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte check = 0;
        for (int b = in.read(); b != 0x7E; b = in.read()) {
            b = b == 0x7D ? (in.read() == 0x02 ? 0x7E : 0x7D) : b;
            check ^= b;
            raw.write(b);
        }
        if (check != 0) {
            throw new IOException("check code");
        }
        return ByteBuffer.wrap(raw.toByteArray(), 0, raw.size() - 1);
    }

    /** 0x1210 body: device, alarm sign, alarm number, then each file as name and size. */
    static byte[] listBody(String alarmNumber, Object... nameAndSize) {
        ByteBuffer body = ByteBuffer.allocate(512).put(gbk("DEV0001", 7)).put(gbk("ADAS001", 7))
                .put(new byte[] {0x26, 0x12, 0x17, 0x12, 0x00, 0x00, 1, 1, 0}).put(gbk(alarmNumber, 32))
                .put((byte) 1).put((byte) (nameAndSize.length / 2));
        for (int i = 0; i < nameAndSize.length; i += 2) {
            byte[] name = gbk((String) nameAndSize[i], 0);
            body.put((byte) name.length).put(name).putInt((Integer) nameAndSize[i + 1]);
        }
        return Arrays.copyOf(body.array(), body.position());
    }

    /** 0x1211 and 0x1212 body: name, type, size. */
    static byte[] fileBody(String fileName, int fileType, int fileSize) {
        byte[] name = gbk(fileName, 0);
        return ByteBuffer.allocate(6 + name.length).put((byte) name.length).put(name).put((byte) fileType)
                .putInt(fileSize).array();
    }

    /** A raw data frame: 30 31 63 64, name (50), offset, length, data. */
    static byte[] dataFrame(String fileName, int offset, byte[] data) {
        return ByteBuffer.allocate(62 + data.length).put(new byte[] {0x30, 0x31, 0x63, 0x64})
                .put(gbk(fileName, 50)).putInt(offset).putInt(data.length).put(data).array();
    }

    /** GBK bytes, zero padded to size (0: as they are). */
    static byte[] gbk(String text, int size) {
        byte[] bytes = text.getBytes(Charset.forName("GBK"));
        return size == 0 ? bytes : Arrays.copyOf(bytes, size);
    }

    /** The 0x8001 answer: the acked msgSN and msgID, and the result. */
    static int[] commonAck(Socket device) throws IOException {
        ByteBuffer ack = readFrame(device);
        assertEquals(0x8001, ack.getShort(0) & 0xFFFF);
        return new int[] {ack.getShort(12) & 0xFFFF, ack.getShort(14) & 0xFFFF, ack.get(16)};
    }

    /** A platform that sent one message, e.g. 3079 (register) with its client id. */
    static Socket platform(int msgId, String data) throws IOException, InterruptedException {
        Socket socket = connect(WEB_PORT);
        byte[] json = ("{\"desc\":{\"msgID\":" + msgId + "},\"data\":\"" + data + "\"}").getBytes(StandardCharsets.UTF_8);
        socket.getOutputStream().write(ByteBuffer.allocate(4 + json.length).putInt(json.length).put(json).array());
        Thread.sleep(300);
        return socket;
    }

    /** The next message pushed to a platform: 4-byte length, UTF-8 JSON. */
    static JSONObject readPush(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] json = new byte[in.readInt()];
        in.readFully(json);
        return JSON.parseObject(new String(json, StandardCharsets.UTF_8));
    }

    /** The next push about this file (pushes about other files are skipped). */
    static JSONObject pushFor(Socket platform, String fileName) throws IOException {
        while (true) {
            JSONObject push = readPush(platform);
            if (fileName.equals(push.getJSONObject("data").getJSONObject("msgBody").getString("fileName"))) {
                return push;
            }
        }
    }
}
