/*
 * Unbounded in-memory queue of JSON messages for FastDFS storage: producers offer without
 * blocking, and consumers block in getMsg until a message arrives.
 */
package com.zw.queue;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.stereotype.Component;

/**
 * FastDFS存储队列
 */
@Component
public class FastdfsQueue {

    private BlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>();

    public void sendMsg(JSONObject msg) {
        // A null message throws NullPointerException.
        queue.offer(msg);
    }

    /**
     * 取出消息,队列为空时等待
     */
    public JSONObject getMsg() throws InterruptedException {
        return queue.take();
    }
}
