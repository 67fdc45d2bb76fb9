/*
 * Uploads a local file to a Tencent COS bucket, using the app id, region, credentials and bucket
 * from Config. Each call builds its own service. The object key is a year/month folder, then a
 * hash of the file name and the current time, then the original extension. The upload runs
 * asynchronously and reports to the caller's listener.
 */
package com.np.redenvelopes.util;

import android.content.Context;

import com.np.redenvelopes.interf.Config;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class FileService {

    /**
     * Returns before the upload finishes; success or failure arrives only through the listener.
     */
    public static void uploadFile(Context context, String fileName, String filePath, CosXmlResultListener listener){

        CosXmlServiceConfig config = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion(Config.FILE_SERVICE_APP_ID, Config.FILE_SERVICE_REGION)
                .setDebuggable(true)
                .builder();

        String secretId = Config.FILE_SERVICE_SECRET_ID;     //密钥 secretId
        String secretKey = Config.FILE_SERVICE_SECRET_KEY;   //密钥 secretKey
        long keyDuration = Config.FILE_SERVICE_KEY_DURATION; //密钥有效时长

        LocalCredentialProvider localCredentialProvider = new LocalCredentialProvider(secretId, secretKey, keyDuration);

        CosXmlService cosXmlService = new CosXmlService(context, config, localCredentialProvider);

        // The current time is mixed into the hash, so uploading the same file name twice gives two
        // different keys.
        String md5 = StringUtil.md5(fileName + DateUtil.getCurrentTime());

        // fileName must contain a dot; otherwise lastIndexOf returns -1 and substring throws.
        // Example: "a.png" gives the key yyyy/MM/ + md5 + ".png".
        String suffix = fileName.substring(fileName.lastIndexOf("."), fileName.length());

        PutObjectRequest putObjectRequest = new PutObjectRequest(
                Config.FILE_SERVICE_BUCKET,
                DateUtil.timestamp2PatternTime(DateUtil.getCurrentTime(), "yyyy/MM/") + md5 + suffix,
                filePath);

        // Starts the asynchronous upload. Its result goes only to the listener.
        cosXmlService.putObjectAsync(putObjectRequest, listener);

    }

}
