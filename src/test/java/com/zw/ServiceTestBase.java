package com.zw;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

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

    /** A registered platform: message 3079 with its client id. */
    static Socket platform(String clientId) throws IOException, InterruptedException {
        Socket socket = connect(WEB_PORT);
        byte[] json = ("{\"desc\":{\"msgID\":3079},\"data\":\"" + clientId + "\"}").getBytes(StandardCharsets.UTF_8);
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
}
