/*
 * Dispatches attachment-upload messages from a device connection and carries each file from
 * announcement to storage. The list message registers an AlarmInfo with the file size under each
 * file name, and the info message adds the file type. Each 0xFF01 packet is fed into a
 * SubPackageMediaData kept per file name. The finish message answers with the ranges still
 * missing; when none are missing, it pushes the assembled bytes to FastdfsQueue and drops both
 * registries' entries. Packets arriving before their file is listed are discarded, so the list has
 * to come first.
 */
package com.zw.handle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.DeviceGeAck;
import com.zw.common.domain.t808.streamingmedia.AlarmEncosure;
import com.zw.common.domain.t808.streamingmedia.AlarmInfo;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinish;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAck;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadMessage;
import com.zw.common.domain.t808.streamingmedia.Encosure;
import com.zw.common.domain.t808.streamingmedia.StreamMessage;
import com.zw.common.domain.t808.streamingmedia.UploadFilePackage;
import com.zw.common.utils.MsgUtil;
import com.zw.common.utils.T808Util;
import com.zw.domain.SubPackageMediaData;
import com.zw.handle.web.WebClientManager;
import com.zw.protocol.util.RegisterManager;
import com.zw.queue.FastdfsQueue;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 描述：数据分发
 */
@Component
public class StreamServerHandler {

    @Autowired
    RegisterManager registerManager;
    @Autowired
    SubMediaManager subMediaManager;
    @Autowired
    WebClientManager webClientManager;
    @Autowired
    MsgUtil msgUtil;
    @Autowired
    FastdfsQueue fastdfsQueue;

    private static final Logger logger = LoggerFactory.getLogger(StreamServerHandler.class);

    public void handle(ChannelHandlerContext ctx, T808Message msg) {
        T808MsgHead head = msg.getMsgHead();
        //消息id
        Integer msgId = head.getMsgID();
        // 0xFF01 packets skip the full JSON dump of the message, payload included, and get only a
        // one-line name and offset log after being stored.
        if (msgId != 0xFF01) {
            logger.info("[{}]Recv Msg:{}", head.getMobile() == null ? "" : head.getMobile(), JSONObject.toJSONString(msg));
        }

        switch (msgId) {
            case 0x0210://上传附件列表
            case 0x1210:
                uploadEncosureList(msg, ctx.channel());
                break;
            case 0x0211://上传附件信息
            case 0x1211:
                uploadEncosureInfo(msg, ctx.channel());
                break;
            case 0x0212://上传附件结束
            case 0x1212:
                uploadEncosureFinish(msg, ctx.channel(), msgId);
                break;
            case 0xFF01://多媒体上传
                StreamMessage streamMessage = (StreamMessage) msg.getMsgBody();
                uploadStreamingMedia(streamMessage);
                logger.info("Recv FileName：{} Offset：{}", streamMessage.getFileName(), streamMessage.getOffset());
                break;
            default:
                break;
        }
    }

    //上传附件列表
    private void uploadEncosureList(T808Message msg, Channel channel) {
        AlarmEncosure alarmEncosure = (AlarmEncosure) msg.getMsgBody();
        String mobile = msg.getMsgHead() != null ? msg.getMsgHead().getMobile() : "";
        // A blank or missing terminal number, or an empty attachment list, is answered with a
        // common ack of result 1, and nothing is registered.
        if (StringUtils.isBlank(mobile)) {
            T808Util.commonAck(channel,msg.getMsgHead(),1);
            return;
        }
        if (alarmEncosure.getEncosures() == null || alarmEncosure.getEncosures().size() == 0) {
            T808Util.commonAck(channel,msg.getMsgHead(),1);
            logger.info("{}:Encosures Is Null", mobile);
            return;
        }

        //按文件名存储报警附件信息
        for (Encosure encosure : alarmEncosure.getEncosures()) {
            // Every listed file gets its own AlarmInfo copying the shared alarm fields plus its
            // own size, which later sizes that file's reassembly buffer.
            AlarmInfo alarmInfo = new AlarmInfo();
            alarmInfo.setAlarmNumber(alarmEncosure.getAlarmNumber());
            alarmInfo.setDeviceId(alarmEncosure.getDeviceId());
            alarmInfo.setAlarmSign(alarmEncosure.getAlarmSign());
            alarmInfo.setIdentificationNo(alarmEncosure.getIdentificationNo());
            alarmInfo.setFileSize(encosure.getFileSize());
            registerManager.registerUploadFileInfo(encosure.getFileName(), alarmInfo);
        }

        T808Util.commonAck(channel,msg.getMsgHead(),0);
    }

    //上传附件信息
    private void uploadEncosureInfo(T808Message msg, Channel channel) {
        AlarmUploadMessage alarmUploadMessage = (AlarmUploadMessage) msg.getMsgBody();
        // Info for a file that was never listed is rejected with result 1. Otherwise the file type
        // is added and the entry is stored again under the same name.
        AlarmInfo alarmInfo = registerManager.getAlarmInfoByFileName(alarmUploadMessage.getFileName());
        if (alarmInfo == null) {
            T808Util.commonAck(channel,msg.getMsgHead(),1);
            return;
        }

        alarmInfo.setFileType(alarmUploadMessage.getFileType());
        registerManager.registerUploadFileInfo(alarmUploadMessage.getFileName(), alarmInfo);
        T808Util.commonAck(channel,msg.getMsgHead(),0);
    }

    //上传附件结束
    private void uploadEncosureFinish(T808Message msg, Channel channel, Integer msgId) {
        AlarmUploadFinish finish = (AlarmUploadFinish) msg.getMsgBody();
        String mobile = msg.getMsgHead() != null ? msg.getMsgHead().getMobile() : "";
        if (StringUtils.isBlank(mobile)) {
            T808Util.commonAck(channel,msg.getMsgHead(),1);
            return;
        }
        //已接收的多媒体数据
        SubPackageMediaData data = subMediaManager.getData(finish.getFileName());
        AlarmInfo alarmInfo = registerManager.getAlarmInfoByFileName(finish.getFileName());
        if(alarmInfo==null){
            T808Util.commonAck(channel,msg.getMsgHead(),1);
            return;
        }
        // The reply ID follows the request variant: 0x1212 is answered with 0x9212, and 0x0212 or
        // anything else with 0x8212. It is written into the incoming header, which both reply
        // paths below reuse.
        switch (msgId) {
            case 0x1212:
                msgId = 0x9212;
                break;
            case 0x0212:
            default:
                msgId = 0x8212;
                break;
        }
        // No packet for this file name was ever stored. The device gets result 1, and every web
        // client gets a failure notice carrying the reply ID.
        if (data == null) {
            //通用应答
            T808Util.commonAck(channel,msg.getMsgHead(),1);
            logger.error("{}:[{}]未找到多媒体信息,请检查是否上传了多媒体", mobile, finish.getFileName());
            DeviceGeAck deviceGeAck = new DeviceGeAck();
            deviceGeAck.setFileName(finish.getFileName());
            deviceGeAck.setFileSize(finish.getFileSize());
            deviceGeAck.setResult(1);
            deviceGeAck.setAlarmNumber(alarmInfo.getAlarmNumber());
            deviceGeAck.setFileType(finish.getFileType());
            deviceGeAck.setResourceUrl("未找到多媒体信息,请检查是否上传了多媒体");
            msg.getMsgHead().setMsgID(msgId);
            webClientManager.sendMsgToAll(T808Util.getToClbsT808Msg(msg.getMsgHead(), deviceGeAck));
            return;
        }

        //补传多媒体
        List<UploadFilePackage> uploadFilePackageList = data.getReissueIds();
        // Each entry is a range to resend; the ack's result is 1 when any are listed and 0 when
        // the file is complete.
        AlarmUploadFinishAck alarmUploadFinishAck = new AlarmUploadFinishAck();
        alarmUploadFinishAck.setFileName(finish.getFileName());
        alarmUploadFinishAck.setFileType(finish.getFileType());
        alarmUploadFinishAck.setPackageSum(uploadFilePackageList.size());
        alarmUploadFinishAck.setResult(uploadFilePackageList.size() > 0 ? 1 : 0);
        alarmUploadFinishAck.setPackages(uploadFilePackageList);
        msg.getMsgHead().setMsgID(msgId);
        //0x8212 / 0x9212
        T808Util.sendDeviceMessage(channel, msg.getMsgHead(), alarmUploadFinishAck);

        // An incomplete file keeps its registry entry and received slots, so resent packets fill
        // the gaps and a later finish message checks it again.
        if (uploadFilePackageList.size() > 0) {
            logger.error("{}:【{}】多媒体信息不完整,请重新上传多媒体", mobile, finish.getFileName());
            return;
        }

        //推送FastDfs服务
        byte[] bytes = data.getData();
        // Only a complete file reaches this point. Its bytes go to the queue together with the
        // alarm number, the file type and the reply header as JSON.
        JSONObject fast = new JSONObject();
        fast.put("fileName", finish.getFileName());
        fast.put("bytes", bytes);
        fast.put("alarmNumber", alarmInfo.getAlarmNumber());
        fast.put("fileType", finish.getFileType());
        fast.put("msgHead",JSON.toJSONString(msg.getMsgHead()));
        fastdfsQueue.sendMsg(fast);

        // Both entries are cleared only after queueing, so a later packet with the same name is
        // dropped until that file is listed again.
        registerManager.removeAlarmInfoByFileName(finish.getFileName());
        subMediaManager.remove(finish.getFileName());
    }

    //多媒体上传
    private void uploadStreamingMedia(StreamMessage streamMessage) {
        SubPackageMediaData data = subMediaManager.getData(streamMessage.getFileName());
        // The first packet of a file creates the assembler, sized from the registered file size;
        // packets for unlisted files are dropped with only a debug log.
        if (data == null) {
            AlarmInfo alarmInfo = registerManager.getAlarmInfoByFileName(streamMessage.getFileName());
            if (alarmInfo == null) {
                logger.debug("附件文件名:[{}]未找到对应的信息、异常失败", streamMessage.getFileName());
                return;
            }
            data = new SubPackageMediaData(alarmInfo.getFileSize());
            data.add(streamMessage);
        } else {
            data.add(streamMessage);
        }

        // The map entry is written on every packet; for an existing assembler it is the same
        // object that add has already updated.
        subMediaManager.put(streamMessage.getFileName(), data);
    }

}
