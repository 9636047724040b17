/*
 * Selects the body decoder for each message ID of the alarm attachment service. The ID pairs
 * 0x0210/0x1210, 0x0211/0x1211 and 0x0212/0x1212 share a decoder through case fall-through. Any
 * other ID, and any zero-length body, gets a DeNobodyMsg.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.protocol.t808.decode.DeCodeHead;
import com.zw.handle.SubPackageDataManager;
import com.zw.protocol.t808.coder.decode.body.DeAlarmEncosure;
import com.zw.protocol.t808.coder.decode.body.DeAlarmUploadFinish;
import com.zw.protocol.t808.coder.decode.body.DeAlarmUploadMessage;
import com.zw.protocol.t808.coder.decode.body.DeNobodyMsg;

import io.netty.buffer.ByteBuf;

/**
 *
 * 808消息解码
 *
 */
public class T808Decoder extends AbstractT808MsgDecoder {
    public T808Decoder(SubPackageDataManager subPackageDataManager) {
        super(subPackageDataManager);
    }

    /**
     * @param msgId
     * @param in
     * @param head
     * @param original
     * @return
     * @Title getBodyById
     * @Description 根据ID获取消息体
     */
    @Override
    protected AbstractDeCodeBody getBodyById(int msgId, ByteBuf in, DeCodeHead head, byte[] original) {
        AbstractDeCodeBody body = null;

        int bodySize = head.getBodySize();

        //消息体为空
        if(bodySize == 0) {
            // The size check comes before the switch, so a known ID with an empty body never runs
            // a decoder that would read fields.
            return new DeNobodyMsg();
        }

        switch (msgId) {
            case 0x0210:
                // 报警附件信息
            case 0x1210:
                body = new DeAlarmEncosure(in);
                break;
            case 0x0211:
                //上传开始
            case 0x1211:
                body = new DeAlarmUploadMessage(in);
                break;
            case 0x0212:
                // 上传完成
            case 0x1212:
                body = new DeAlarmUploadFinish(in);
                break;
            default:
                // Unknown IDs still get a body object, so AbstractT808MsgDecoder sets a non-null
                // body on the message.
                body = new DeNobodyMsg();
        }

        return body;
    }
}
