/*
 * Wraps the injected FastFileStorageClient to store a byte array and to fetch a file's bytes by a
 * "group/path" string. The upload result comes back as a JSONObject holding a boolean "result"
 * and, on success, the stored "fullPath". Upload never throws: failures are logged and reported
 * through that flag. Download splits its argument at the first slash into group and path.
 */
package com.zw.protocol.util;

import com.alibaba.fastjson.JSONObject;
import com.github.tobato.fastdfs.domain.fdfs.StorePath;
import com.github.tobato.fastdfs.domain.proto.storage.DownloadByteArray;
import com.github.tobato.fastdfs.service.FastFileStorageClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FastdfsClient {

    private final Logger logger = LoggerFactory.getLogger(FastdfsClient.class);

    @Autowired
    private FastFileStorageClient fastFileStorageClient;

    /**
     * 保存文件到fastdfs系统
     * @param fileName
     * @param bytes
     * @param fileSize
     * @param extension
     * @return
     */
    public JSONObject uploadFile(String fileName,byte[] bytes,long fileSize,String extension) {
        JSONObject result = new JSONObject();
        try {
            // "result" is set to true before the upload; the catch overwrites it with false, so
            // "fullPath" is present only when the flag stays true.
            result.put("result",true);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            // fileSize is passed through as given rather than taken from bytes.length, and the
            // null metadata argument stores no metadata.
            StorePath storePath = fastFileStorageClient.uploadFile(byteArrayInputStream, fileSize, extension, null);
            logger.info("文件名:{},文件大小:{},上传分组:{},完整地址:{}",fileName,fileSize,storePath.getGroup(),storePath.getFullPath());
            result.put("fullPath",storePath.getFullPath());
        } catch (Exception e) {
            // Failures whose message mentions FdfsUnavailableException are logged without a stack
            // trace, and all other failures keep the trace.
            if(e.getMessage() != null && e.getMessage().contains("FdfsUnavailableException")){
                logger.error("文件上传异常:{}",e.getMessage());
            }else{
                logger.error("文件上传异常:{}",e.getMessage(),e);
            }
            result.put("result",false);
        }
        return result;
    }

    public byte[] downloadFile(String fileUrl) throws IOException {

        // Splits at the first slash, so "group1/M00/00/00/a.jpg" gives group "group1" and path
        // "M00/00/00/a.jpg". Without a slash, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        String group = fileUrl.substring(0, fileUrl.indexOf("/"));
        String path = fileUrl.substring(fileUrl.indexOf("/") + 1);

        // DownloadByteArray gathers the whole file into one in-memory array.
        DownloadByteArray downloadByteArray = new DownloadByteArray();

        return fastFileStorageClient.downloadFile(group,path,downloadByteArray);
    }

}
