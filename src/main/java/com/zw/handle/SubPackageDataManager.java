/*
 * Keeps partly received subpackaged messages by key, records in dateMap when each was last stored,
 * and holds a separate initial message serial number per key.
 */
package com.zw.handle;

import com.zw.common.domain.device.t808.SubPackageData;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class SubPackageDataManager {

    private long validityTime = 3600L;
    private Map<String, SubPackageData> subPackageDataMap = new ConcurrentHashMap<>();
    private Map<String, Date> dateMap = new ConcurrentHashMap<>();

    private Map<String, Integer> subPackageInitMsgSnDataMap = new ConcurrentHashMap<>();


    private SubPackageDataManager() {

    }

    public synchronized void put(String key, SubPackageData data) {
        // The timestamp is refreshed on every put, so it marks the latest store rather than the
        // first.
        dateMap.put(key, new Date());
        subPackageDataMap.put(key, data);
    }

    public void putSubPackageInitMsgSn(String key, Integer msgSn) {
        subPackageInitMsgSnDataMap.put(key, msgSn);
    }

    public Integer getSubPackageInitMsgSnDataMap(String key) {
        if(subPackageInitMsgSnDataMap!=null && subPackageInitMsgSnDataMap.containsKey(key)){
            return subPackageInitMsgSnDataMap.get(key);
        }
        // Keys without a recorded serial number yield 0 rather than null.
        return 0;
    }



    public SubPackageData getData(String key) {
        if (subPackageDataMap != null) {
            return subPackageDataMap.get(key);
        }
        return null;
    }

    public void remove(String key) {
        // Clears the data and its timestamp but not the initial serial number, which stays until
        // putSubPackageInitMsgSn overwrites it.
        subPackageDataMap.remove(key);
        dateMap.remove(key);
    }

}
