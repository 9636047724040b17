/*
 * Holds one SubPackageMediaData per attachment file name in a concurrent map, shared by the stream
 * handler's packet and finish paths. Within this class, entries leave only through remove.
 */
package com.zw.handle;

import com.zw.domain.SubPackageMediaData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SubMediaManager {

    private long validityTime = 3600L;
    private Map<String, SubPackageMediaData> subPackageDataMap = new ConcurrentHashMap<>();


    private SubMediaManager() {

    }

    @Autowired
    public void test(){
        System.out.println(validityTime);
    }


    public synchronized void put(String key,SubPackageMediaData data){
        subPackageDataMap.put(key,data);
    }
    public SubPackageMediaData getData(String key){
        if(subPackageDataMap!=null){
            return  subPackageDataMap.get(key);
        }
        return  null;
    }

    public void remove(String key){
        subPackageDataMap.remove(key);
    }

}
