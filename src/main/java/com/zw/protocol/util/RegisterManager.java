/*
 * Keeps a process-wide map from file name to AlarmInfo so alarm data registered for a device
 * upload can later be looked up or removed by that file name.
 */
package com.zw.protocol.util;

import com.zw.common.component.AbstractManager;
import com.zw.common.domain.t808.streamingmedia.AlarmInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 服务注册管理器
 */
@Component
public class RegisterManager extends AbstractManager {

    /**
     * Static, so every instance shares one map; ConcurrentHashMap tolerates calls from several
     * threads and rejects null keys and values.
     */
    private static Map<String, AlarmInfo> DEVEICE_IDENTIFICATION_COSURE_MAP = new ConcurrentHashMap<>();

    /**
     * 注册设备上传文件相关信息
     * @param fileName
     * @param alarmInfo
     */
    public void registerUploadFileInfo(String fileName,AlarmInfo alarmInfo){
        // Registering the same name again replaces the earlier AlarmInfo.
        DEVEICE_IDENTIFICATION_COSURE_MAP.put(fileName,alarmInfo);
    }

    /**
     * 根据fileName获得报警相关信息
     * @param fileName
     * @return
     */
    public AlarmInfo getAlarmInfoByFileName(String fileName){
        // Returns null when nothing is registered under the name.
        return DEVEICE_IDENTIFICATION_COSURE_MAP.get(fileName);
    }

    /**
     * 移除指定基于fileName的报警相关信息
     * @param fileName
     */
    public void removeAlarmInfoByFileName(String fileName){
        DEVEICE_IDENTIFICATION_COSURE_MAP.remove(fileName);
    }

    /**
     * Left empty, so entries leave the map only through removeAlarmInfoByFileName.
     */
    @Override
    public void cacheUselessClear() {

    }
}
