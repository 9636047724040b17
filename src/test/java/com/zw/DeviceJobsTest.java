/*
 * Plays a terminal on the device port over a real socket, writing 808 frames and attachment data
 * frames through helpers inherited from ServiceTestBase, and checks both the answers and the
 * managers' state. General answers are compared as serial number, answered message ID and result.
 * readFrame yields unescaped head and body, so the body starts at byte 12, after the 12-byte head.
 * Each message is sent in both numberings, such as 0x1210 and 0x0210.
 */
package com.zw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zw.common.domain.t808.streamingmedia.AlarmInfo;
import com.zw.handle.SubMediaManager;
import com.zw.protocol.util.RegisterManager;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A terminal on the device port: each job as the terminal sends it, and what comes back.
 */
class DeviceJobsTest extends ServiceTestBase {

    @Autowired
    private RegisterManager registerManager;

    @Autowired
    private SubMediaManager subMediaManager;

    @Test
    void attachmentListRegistersEachFile() throws Exception {
        try (Socket device = connect(DEVICE_PORT)) {
            // msgSN 0x7E7D is escaped in the frame and again in the answer
            device.getOutputStream().write(frame(0x1210, 0x7E7D, listBody("ALARM-L", "l1.jpg", 1000, "l2.bin", 20)));
            // Result 0 means the list was accepted and its files were registered by name.
            assertArrayEquals(new int[] {0x7E7D, 0x1210, 0}, commonAck(device));
            // Looking up the second file shows that every entry is registered, not only the first;
            // the device ID and alarm sign come from listBody.
            AlarmInfo info = registerManager.getAlarmInfoByFileName("l2.bin");
            assertEquals("ALARM-L", info.getAlarmNumber());
            assertEquals("DEV0001", info.getDeviceId());
            assertEquals("ADAS001", info.getAlarmSign().getId());
            assertEquals("261217120000", info.getAlarmSign().getTime());
            assertEquals(20, info.getFileSize());

            // A list with no files is answered with result 1.
            device.getOutputStream().write(frame(0x0210, 2, listBody("ALARM-E")));
            assertArrayEquals(new int[] {2, 0x0210, 1}, commonAck(device));
        }
    }

    @Test
    void fileInfoKeepsTheTypeOfAListedFile() throws Exception {
        try (Socket device = connect(DEVICE_PORT)) {
            OutputStream out = device.getOutputStream();
            out.write(frame(0x1210, 1, listBody("ALARM-I", "i1.mp4", 500)));
            commonAck(device);
            // File info for a listed file is accepted, and the recorded type becomes 2.
            out.write(frame(0x1211, 2, fileBody("i1.mp4", 2, 500)));
            assertArrayEquals(new int[] {2, 0x1211, 0}, commonAck(device));
            assertEquals(2, registerManager.getAlarmInfoByFileName("i1.mp4").getFileType());

            // A file that was never listed is refused with result 1.
            out.write(frame(0x0211, 3, fileBody("never-listed.mp4", 2, 500)));
            assertArrayEquals(new int[] {3, 0x0211, 1}, commonAck(device));
        }
    }

    @Test
    void dataFramesAreKeptAcrossReadsAndBesideFrames() throws Exception {
        byte[] file = new byte[200];
        // The second half is all 0x7E, so data frames must be taken by length and never split at
        // 808 flag bytes.
        Arrays.fill(file, 100, 200, (byte) 0x7E);
        Arrays.fill(file, 0, 100, (byte) 7);
        try (Socket device = connect(DEVICE_PORT)) {
            OutputStream out = device.getOutputStream();
            out.write(frame(0x1210, 1, listBody("ALARM-D", "d1.jpg", 200)));
            commonAck(device);
            byte[] first = dataFrame("d1.jpg", 0, Arrays.copyOfRange(file, 0, 100));
            // Only the first 30 bytes are sent, and the pause lets the server read them alone, so
            // the frame must be held across reads.
            out.write(first, 0, 30);
            out.flush();
            Thread.sleep(200);
            // the rest of the first data frame, an 808 frame and the second data frame in one read
            ByteBuffer rest = ByteBuffer.allocate(400).put(first, 30, first.length - 30)
                    .put(frame(0x1211, 2, fileBody("d1.jpg", 0, 200)))
                    .put(dataFrame("d1.jpg", 100, Arrays.copyOfRange(file, 100, 200)));
            out.write(rest.array(), 0, rest.position());
            // The 808 frame between the two data frames is still answered.
            assertArrayEquals(new int[] {2, 0x1211, 0}, commonAck(device));
            // Waits for the data to be stored before reading it back.
            Thread.sleep(300);
            // The pieces at offsets 0 and 100 join into the full 200 bytes.
            assertArrayEquals(file, subMediaManager.getData("d1.jpg").getData());
        }
    }

    @Test
    void uploadFinishedAnswersWhatIsMissing() throws Exception {
        byte[] piece = new byte[100];
        try (Socket device = connect(DEVICE_PORT)) {
            OutputStream out = device.getOutputStream();
            // After the data frames below, f1 has both 100-byte pieces, f2 and f4 lack bytes 100
            // to 199, and f3 has nothing.
            out.write(frame(0x1210, 1, listBody("ALARM-F", "f1.jpg", 200, "f2.jpg", 300, "f3.jpg", 50, "f4.jpg", 200)));
            commonAck(device);
            out.write(dataFrame("f1.jpg", 0, piece));
            out.write(dataFrame("f1.jpg", 100, piece));
            out.write(dataFrame("f2.jpg", 0, piece));
            out.write(dataFrame("f2.jpg", 200, piece));
            out.write(dataFrame("f4.jpg", 0, piece));

            out.write(frame(0x1212, 2, fileBody("f1.jpg", 0, 200)));
            ByteBuffer ack = readFrame(device);
            // 0x1212 is answered with 0x9212.
            assertEquals(0x9212, ack.getShort(0) & 0xFFFF);
            // Byte 12 is the name length, and the name follows from byte 13.
            assertEquals("f1.jpg", new String(ack.array(), 13, ack.get(12)));
            // type 0, result 0, no packages
            assertArrayEquals(new byte[] {0, 0, 0}, Arrays.copyOfRange(ack.array(), 19, 22));

            out.write(frame(0x0212, 3, fileBody("f2.jpg", 0, 300)));
            ack = readFrame(device);
            // 0x0212 is answered with 0x8212.
            assertEquals(0x8212, ack.getShort(0) & 0xFFFF);
            // 30 bytes are the 12-byte head, 1 + 6 name bytes, 3 bytes of type, result and count,
            // and one 8-byte range.
            assertEquals(ack.limit(), 30);
            // type 0, result 1, one package: offset 100, length 100
            assertArrayEquals(new byte[] {0, 1, 1, 0, 0, 0, 100, 0, 0, 0, 100}, Arrays.copyOfRange(ack.array(), 19, 30));

            // a missing last package is asked for when the size is a multiple of the package length
            out.write(frame(0x1212, 6, fileBody("f4.jpg", 0, 200)));
            ack = readFrame(device);
            assertArrayEquals(new byte[] {0, 1, 1, 0, 0, 0, 100, 0, 0, 0, 100}, Arrays.copyOfRange(ack.array(), 19, 30));

            // With no data at all for f3, the finish gets a general answer with result 1 instead
            // of a finish answer.
            out.write(frame(0x1212, 4, fileBody("f3.jpg", 0, 50)));
            assertArrayEquals(new int[] {4, 0x1212, 1}, commonAck(device));
            // An unlisted file also gets result 1.
            out.write(frame(0x1212, 5, fileBody("never-listed.jpg", 0, 50)));
            assertArrayEquals(new int[] {5, 0x1212, 1}, commonAck(device));
        }
    }

    @Test
    void subPackagesAreJoinedOrAskedForAgain() throws Exception {
        byte[] list = listBody("ALARM-S", "s1.jpg", 300);
        try (Socket device = connect(DEVICE_PORT)) {
            OutputStream out = device.getOutputStream();
            // The five-argument frame adds a package total and a package number; here the list is
            // split at byte 40.
            out.write(frame(0x1210, 10, Arrays.copyOfRange(list, 0, 40), 2, 1));
            out.write(frame(0x1210, 11, Arrays.copyOfRange(list, 40, list.length), 2, 2));
            // Package 1 alone draws no answer, and the joined message is answered with the last
            // package's serial, 11.
            assertArrayEquals(new int[] {11, 0x1210, 0}, commonAck(device));
            // The joined list registers s1.jpg with its full size.
            assertEquals(300, registerManager.getAlarmInfoByFileName("s1.jpg").getFileSize());

            // Of three packages, number 1 carries bytes 0 to 19 and number 3 carries byte 40
            // onward; number 2 is held back.
            out.write(frame(0x1210, 20, Arrays.copyOfRange(list, 0, 20), 3, 1));
            out.write(frame(0x1210, 22, Arrays.copyOfRange(list, 40, list.length), 3, 3));
            ByteBuffer reissue = readFrame(device);
            assertEquals(0x8003, reissue.getShort(0) & 0xFFFF);
            // first msgSN 20, one package missing: number 2
            assertArrayEquals(new byte[] {0, 20, 1, 0, 2}, Arrays.copyOfRange(reissue.array(), 12, 17));
            // the package sent again completes the message
            out.write(frame(0x1210, 21, Arrays.copyOfRange(list, 20, 40), 3, 2));
            assertArrayEquals(new int[] {21, 0x1210, 0}, commonAck(device));
        }
    }

    @Test
    void badFramesAreDroppedAndTheLinkGoesOn() throws Exception {
        try (Socket device = connect(DEVICE_PORT)) {
            OutputStream out = device.getOutputStream();
            byte[] badCheck = frame(0x1211, 1, fileBody("b1.jpg", 0, 10));
            // Flipping one bit of the check code, just before the closing flag, makes the XOR
            // check fail.
            badCheck[badCheck.length - 2] ^= 0x01;
            out.write(badCheck);
            byte[] badLength = frame(0x1211, 2, fileBody("b1.jpg", 0, 10));
            // body length 13 for a 12-byte body, check code still right
            badLength[4] = 13;
            // XORing the check code with 12 ^ 13 cancels the change to the length byte, so only
            // the length check can drop this frame.
            badLength[badLength.length - 2] ^= 12 ^ 13;
            out.write(badLength);
            out.write(frame(0x1211, 3, fileBody("b1.jpg", 0, 10)));
            // The first answer read is for serial 3, so neither bad frame was answered and the
            // link stayed open; the result is 1 because b1.jpg was never listed.
            assertArrayEquals(new int[] {3, 0x1211, 1}, commonAck(device));
        }
    }
}
