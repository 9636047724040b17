/*
 * FastDFS STAND-IN (stubs/) - not FastDFS. FastDFS is an outside server that cannot be had here, so
 * this small replacement speaks the part of its TCP protocol that the tobato client uses, on
 * 127.0.0.1 only, and keeps the files in memory (they are gone when it stops):
 *   tracker 101 (where to store), 102 (where to fetch); storage 11 (upload), 14 (download);
 *   111 (active test) and 82 (quit) on both.
 * Run: java stubs/FastdfsStandIn.java [trackerPort] [storagePort]   (defaults 22122 23000)
 */

package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FastdfsStandIn {

    private static final String GROUP = "group1";
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong();

    public static void main(String[] args) throws IOException {
        int trackerPort = args.length > 0 ? Integer.parseInt(args[0]) : 22122;
        int storagePort = args.length > 1 ? Integer.parseInt(args[1]) : 23000;
        listen(trackerPort, storagePort);
        listen(storagePort, storagePort);
        System.out.println("FastDFS stand-in: tracker 127.0.0.1:" + trackerPort + ", storage 127.0.0.1:" + storagePort);
    }

    /** Listens on 127.0.0.1:port; the tracker commands name storagePort as the storage server. */
    public static ServerSocket listen(int port, int storagePort) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket, storagePort)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "fdfs-" + port).start();
        return server;
    }

    private static void serve(Socket socket, int storagePort) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                // header: body length (8), command (1), status (1)
                long length = in.readLong();
                int cmd = in.readUnsignedByte();
                in.readByte();
                byte[] body = new byte[(int) length];
                in.readFully(body);
                ByteBuffer req = ByteBuffer.wrap(body);
                switch (cmd) {
                    case 101:
                        reply(out, 0, storage(storagePort, true));
                        break;
                    case 102:
                        reply(out, 0, storage(storagePort, false));
                        break;
                    case 11: {
                        // The client's store path index is skipped and the size is not checked
                        // against the bytes received, so a short body is padded with zeros, where
                        // a FastDFS storage fails the upload.
                        req.get();
                        int size = (int) req.getLong();
                        String ext = text(body, 9, 6);
                        // The file name is a hex counter kept only in memory, not a file id built
                        // the way FastDFS builds one.
                        String path = String.format("M00/00/00/%016X.%s", SEQ.incrementAndGet(), ext);
                        FILES.put(GROUP + "/" + path, Arrays.copyOfRange(body, 15, 15 + size));
                        reply(out, 0, ByteBuffer.allocate(16 + path.length()).put(fixed(GROUP, 16))
                                .put(path.getBytes(StandardCharsets.UTF_8)).array());
                        break;
                    }
                    case 14: {
                        long offset = req.getLong();
                        long count = req.getLong();
                        byte[] file = FILES.get(text(body, 16, 16) + "/" + text(body, 32, body.length - 32));
                        if (file == null) {
                            reply(out, 2, new byte[0]);
                        } else {
                            int end = count == 0 ? file.length : (int) Math.min(file.length, offset + count);
                            reply(out, 0, Arrays.copyOfRange(file, (int) offset, end));
                        }
                        break;
                    }
                    case 111:
                        reply(out, 0, new byte[0]);
                        break;
                    case 82:
                        return;
                    default:
                        reply(out, 22, new byte[0]);
                }
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    /** group (16), ip (15), port (8) and, for a store query, the store path index (1) */
    private static byte[] storage(int storagePort, boolean store) {
        return ByteBuffer.allocate(store ? 40 : 39).put(fixed(GROUP, 16)).put(fixed("127.0.0.1", 15))
                .putLong(storagePort).array();
    }

    private static void reply(OutputStream out, int status, byte[] body) throws IOException {
        out.write(ByteBuffer.allocate(10 + body.length).putLong(body.length).put((byte) 100)
                .put((byte) status).put(body).array());
        out.flush();
    }

    private static byte[] fixed(String value, int size) {
        return Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), size);
    }

    private static String text(byte[] bytes, int from, int size) {
        return new String(bytes, from, size, StandardCharsets.UTF_8).replace("\0", "");
    }
}
