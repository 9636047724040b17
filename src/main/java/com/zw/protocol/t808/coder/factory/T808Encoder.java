/*
 * Chooses the body encoder for an outgoing 808 message from its ID; the source argument plays no
 * part here.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.domain.t808.body.PlantGeAck;
import com.zw.common.domain.t808.body.ReissueSubpackage;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAck;
import com.zw.protocol.t808.coder.encode.AbstractT808EnCodeBody;
import com.zw.protocol.t808.coder.encode.body.EnAlarmUploadFinishAck;
import com.zw.protocol.t808.coder.encode.body.EnPlantGeAck;
import com.zw.protocol.t808.coder.encode.body.EnReissueSubpackage;

/**
 *
 * 808消息编码
 *
 */
public class T808Encoder extends AbstractT808MsgEncoder {

    /**
     * 根据ID获取消息体编码器
     */
    @Override
    protected AbstractT808EnCodeBody convertBodyById(Object body, Integer msgId, String source) {
        // Switching on an Integer unboxes it, so a null ID throws NullPointerException.
        switch (msgId) {
            case 0x8001:
                // 平台通用应答
                return new EnPlantGeAck((PlantGeAck) body);
            case 0x8003:
                // 补传分包请求
                return new EnReissueSubpackage((ReissueSubpackage) body);
            case 0x8212:
            // Both IDs share one encoder; DeviceJobsTest shows 0x9212 answering 0x1212 and 0x8212
            // answering 0x0212.
            case 0x9212:
                // 文件上传完成消息应答
                return new EnAlarmUploadFinishAck((AlarmUploadFinishAck) body);
            default:
                // Any other ID gets no body encoder.
                return null;
        }
    }
}
