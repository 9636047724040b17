/*
 * Reassembles a multimedia file sent as fixed-size packets and reports which byte ranges are still
 * missing. add stores each StreamMessage in a slot derived from its offset, and the first usable
 * packet creates the slot array. getReissueIds lists empty slots as offset/length requests, and
 * getData joins the stored payloads. Both rely on add having run first, because it sets the slot
 * size.
 */
package com.zw.domain;

import com.zw.common.domain.t808.streamingmedia.StreamMessage;
import com.zw.common.domain.t808.streamingmedia.UploadFilePackage;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubPackageMediaData {
    Logger      logger       = LoggerFactory.getLogger(SubPackageMediaData.class);
    //音视频数据
    private StreamMessage[] subDatas = null;
    //音视频大小
    private Long fileSize = 0L;
    //单个报文内容大小
    private Long streamLength = 0L;

    public SubPackageMediaData(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void add(StreamMessage streamMessage) {
        try {
            if (streamMessage.getStreamLength() <= 0) {
                return;
            }
            if (subDatas == null) {
                // A missing, negative or over-int size leaves the array null, so every later
                // packet is also dropped here and getReissueIds requests the whole file.
                if (fileSize == null || fileSize < 0 || fileSize > Integer.MAX_VALUE) {
                    return;
                }
                // Slot count is the ceiling of fileSize over the first packet's length: 2500 bytes
                // in 1000-byte packets gives 2 + 1 = 3 slots.
                Long sum = fileSize / streamMessage.getStreamLength() + (fileSize % streamMessage.getStreamLength() == 0 ? 0 : 1);
                subDatas = new StreamMessage[sum.intValue()];
              streamLength = streamMessage.getStreamLength().longValue();
            }
            Long sumLen = streamMessage.getOffset() + streamLength;
            // Offsets round up to a slot. With 1000-byte slots, offset 0 gives slot 0 and offset
            // 1000 gives slot 1. Offset 500 gives 1500 / 1000 - 1 = 0, plus 1 for the remainder,
            // so slot 1.
            Long targetIndex = sumLen / streamLength - 1;
            if ((sumLen) % streamLength > 0) {
                targetIndex = targetIndex + 1;
            }

            if (targetIndex == 0) {
                streamLength = streamMessage.getStreamLength().longValue();
            }

            // An index of -1 is pulled into slot 0, and an index equal to the slot count goes into
            // the last slot; any other out-of-range packet is discarded without storing.
            targetIndex = (targetIndex == -1) ? 0 : (targetIndex == subDatas.length) ? targetIndex - 1 : targetIndex;
            if (targetIndex < 0 || targetIndex >= subDatas.length) {
                return;
            }
            subDatas[targetIndex.intValue()] = streamMessage;
        } catch (Exception ex) {
            logger.error("接收异常:{}", ex.getMessage());

            if (ex.getMessage() != null && ex.getMessage().contains("java.lang.ArrayIndexOutOfBoundsException")){
                logger.error("接收数据异常:{}", ex.getMessage());
            }else {
                logger.error("接收数据异常:{}", ex.getMessage(), ex);
            }
        }
    }

    public List<UploadFilePackage> getReissueIds() {
        List<UploadFilePackage> list = new ArrayList<>();
        if (subDatas == null) {
            UploadFilePackage filePackage = new UploadFilePackage();
            filePackage.setOffset(0L);
            filePackage.setMsgLength(fileSize);
            list.add(filePackage);
            return list;
        }
        try {
            for (int i = 0; i < subDatas.length; i++) {
                StreamMessage streamMessage = subDatas[i];
                if (streamMessage == null || streamMessage.getOffset() == null) {
                    if (i == subDatas.length - 1) {
                        // The last slot asks only for the remaining bytes: fileSize 2500 with
                        // 1000-byte slots and slot 2 empty gives offset 2000, length 500.
                        if (fileSize > i * streamLength) {
                            UploadFilePackage filePackage = new UploadFilePackage();
                            filePackage.setOffset(i * streamLength);
                            filePackage.setMsgLength(fileSize  - i * streamLength);
                            list.add(filePackage);
                        }
                    } else {
                        UploadFilePackage filePackage = new UploadFilePackage();
                        filePackage.setOffset(i * streamLength);
                        filePackage.setMsgLength(streamLength);
                        list.add(filePackage);
                    }
                }
            }
        } catch (Exception e){
            logger.error("检查确认是否需要补传多媒体信息异常:{}",e.getMessage(),e);
        }
        return  list;
    }

    public byte[] getData() {
        // Builds exactly fileSize bytes by copying payloads in slot order. An empty slot adds
        // nothing and leaves no gap, and copying stops once the buffer is full.
        byte[] allByte = new byte[fileSize.intValue()];
        int countLength = 0;
        for (int i = 0; i < subDatas.length; i++) {
            StreamMessage streamMessage = subDatas[i];
            if (streamMessage != null && streamMessage.getStreaming() != null) {
                int length = Math.min(streamMessage.getStreaming().length, allByte.length - countLength);
                if (length <= 0) {
                    break;
                }
                System.arraycopy(streamMessage.getStreaming(), 0, allByte, countLength, length);
                countLength += length;
            }
        }
        return allByte;
    }

}
