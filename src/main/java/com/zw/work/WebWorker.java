/*
 * Loops over queued messages, sending each one's "data" to the web client named by its "clientId".
 * A nonzero send result puts the message back on the queue and pauses briefly before the next
 * take. It runs until the thread is interrupted.
 */
package com.zw.work;

import com.alibaba.fastjson.JSONObject;
import com.zw.handle.web.WebClientManager;
import com.zw.queue.WebQueue;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebWorker implements Runnable {

    private Logger log = LoggerFactory.getLogger(WebWorker.class);

    private WebQueue queue;

    private WebClientManager webClientManager;

    public WebWorker(WebClientManager webClientManager, WebQueue queue) {
        this.queue = queue;
        this.webClientManager = webClientManager;
    }

    @Override
    public void run() {

        JSONObject msg = null;
        Integer result = -1;

        while (!Thread.currentThread().isInterrupted()) {
            try {

                // msg is replaced on every pass, so a failed message returns only through the
                // queue, not by a retry in place.
                msg = this.queue.getMsg();
                String clientId = msg.getString("clientId");
                result = webClientManager.sendMsgToClient(clientId,msg.get("data"));

                // 发送失败时重新入队
                if(result !=0){
                    this.queue.sendMsg(msg);
                    TimeUnit.MICROSECONDS.sleep(200);
                }
            } catch (InterruptedException e) {
                // Restoring the interrupt flag ends the loop on its next check.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                log.error("WEB发送数据出错：" + e.getMessage(), e);
            }
        }

    }
}
