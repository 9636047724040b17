/*
 * Loops over queued file messages, uploads each one's bytes to FastDFS through FastdfsClient, and
 * sends every web client a DeviceGeAck carrying the stored path. When an upload returns a false
 * result, the same message is retried after one second until it succeeds, so later messages wait
 * behind it. Any other exception drops the current message, and interruption ends the loop.
 */
package com.zw.work;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.DeviceGeAck;
import com.zw.common.utils.T808Util;
import com.zw.handle.web.WebClientManager;
import com.zw.protocol.util.FastdfsClient;
import com.zw.queue.FastdfsQueue;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastdfsWorker implements Runnable {

    private Logger log = LoggerFactory.getLogger(FastdfsWorker.class);

    private FastdfsQueue queue;

    private WebClientManager webClientManager;

    private FastdfsClient fastdfsClient;

    public FastdfsWorker(WebClientManager webClientManager, FastdfsQueue queue, FastdfsClient fastdfsClient) {
        this.queue = queue;
        this.webClientManager = webClientManager;
        this.fastdfsClient = fastdfsClient;
    }

    @Override
    public void run() {

        // Declared outside the loop so that the message from a failed upload survives into the
        // next pass.
        JSONObject msg = null;
        Integer fileSize = 0;

        while (!Thread.currentThread().isInterrupted()) {
            try {

                // 上传失败时保留msg，下次循环重试
                if(msg==null){
                    msg = this.queue.getMsg();
                }

                byte[] bytes = msg.getBytes("bytes");
                // The size reported in the ack and passed to the upload is the array length, not
                // any size field of the message.
                fileSize = bytes.length;
                DeviceGeAck deviceGeAck = new DeviceGeAck();
                deviceGeAck.setFileName(msg.getString("fileName"));
                deviceGeAck.setFileSize((long)fileSize);
                deviceGeAck.setResult(0);
                deviceGeAck.setAlarmNumber(msg.getString("alarmNumber"));
                deviceGeAck.setFileType(msg.getInteger("fileType"));

                JSONObject resourceUrl;
                // A missing fileType unboxes from null and throws NullPointerException, which
                // drops the message. Types 0 to 4 map to jpg, MP3, MP4, bin and txt, and any other
                // number also uses txt.
                switch (deviceGeAck.getFileType()){
                    case 0:
                        resourceUrl = fastdfsClient.uploadFile(deviceGeAck.getFileName(),bytes,fileSize,"jpg");
                        break;
                    case 1:
                        resourceUrl = fastdfsClient.uploadFile(deviceGeAck.getFileName(),bytes,fileSize,"MP3");
                        break;
                    case 2:
                        resourceUrl = fastdfsClient.uploadFile(deviceGeAck.getFileName(),bytes,fileSize,"MP4");
                        break;
                    case 3:
                        resourceUrl = fastdfsClient.uploadFile(deviceGeAck.getFileName(),bytes,fileSize,"bin");
                        break;
                    case 4:
                        resourceUrl = fastdfsClient.uploadFile(deviceGeAck.getFileName(),bytes,fileSize,"txt");
                        break;
                    default:
                        resourceUrl = fastdfsClient.uploadFile(deviceGeAck.getFileName(),bytes,fileSize,"txt");
                        break;
                }

                // On success the ack carries the fullPath and is wrapped with the message's own
                // msgHead, parsed from its JSON string. Clearing msg then makes the next pass take
                // a new message.
                if(resourceUrl.getBoolean("result")){
                    deviceGeAck.setResourceUrl(resourceUrl.getString("fullPath"));
                    webClientManager.sendMsgToAll(T808Util.getToClbsT808Msg(JSON.parseObject(msg.getString("msgHead"),T808MsgHead.class), deviceGeAck));
                    msg = null;
                }else{
                    // msg is kept, so while storage stays unavailable the worker retries the same
                    // file once per second.
                    TimeUnit.SECONDS.sleep(1);
                }

            } catch (InterruptedException e) {
                // Restoring the interrupt flag makes the while condition false and ends the loop.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // The message that threw is dropped, so the next one is taken.
                log.error("FastDFS存储异常出错：" + e.getMessage(), e);
                msg = null;
            }
        }

    }
}
