/*
 * Base for async request runners. Subclasses implement start, while the two static builders
 * produce a multipart body. Each builder adds text parts first, then one file part per upload
 * file, named by the entry at the same index in uploadFileNames. With uploadType BITMAP, the files
 * first pass through BitmapUtil.decodeBitmapFiles. Any failure is rethrown unchecked; when there
 * is no JSON or there are no params, an empty entity is returned and no files are attached.
 */
package org.quatetix.derive.web;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.quatetix.library.async.PlusAsyncTask;
import org.quatetix.library.util.BitmapUtil;

public abstract class RequestTask<T> extends PlusAsyncTask {

    /**
     * The method declares its own T, which hides the class's type parameter, so each call binds T
     * from its listener.
     */
    public abstract <T> void start(Context context, String url,
                                   RequestModel requestModel, OnReceiveListener<T> listener);


    public static HttpEntity buildFileEntity(RequestModel requestModel,
            String jsonParam) {

        MultipartEntity mpe = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        // A null or empty JSON string skips the whole block, files included, and the multipart
        // entity goes back with no parts.
        if (!TextUtils.isEmpty(jsonParam)) {
            try {
                mpe.addPart(requestModel.jsonKeyName, new StringBody(jsonParam,
                        Charset.forName("utf-8")));

                List<File> inputUploadFiles = requestModel.uploadFiles;

                // The decoded list replaces the caller's list, so whatever BitmapUtil returns is
                // what gets uploaded.
                if (requestModel.uploadType == RequestModel.UploadType.BITMAP) {
                    inputUploadFiles = BitmapUtil
                            .decodeBitmapFiles(inputUploadFiles);
                }
                // A null or empty file list leaves only the JSON part in the entity.
                if (inputUploadFiles != null && !inputUploadFiles.isEmpty()) {
                    for (int i = 0; i < inputUploadFiles.size(); i++) {
                        File file = inputUploadFiles.get(i);
                        // If uploadFileNames is shorter than the file list, the request fails
                        // rather than going out with only the parts added so far.
                        mpe.addPart(requestModel.uploadFileNames.get(i),
                                new FileBody(file));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // A partly built entity is not sent: the error goes to the request's caller.
                throw new RuntimeException(e);
            } catch (Exception ex) {
                // Any other failure, such as a missing name list, is wrapped unchecked, so callers
                // need no throws clause.
                throw new RuntimeException(ex);
            }
        }

        return mpe;
    }

    public static HttpEntity buildFileEntity(RequestModel requestModel, List<NameValuePair> params) {

        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Null or empty params add no parts at all, files included.
        if (params != null && params.size() != 0) {
            try {
                for(int i = 0 ; i < params.size(); i++) {
                    NameValuePair nameValuePair = params.get(i);
                    // A null value throws here, and the request fails instead of going out
                    // without the remaining params and files.
                    mpe.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue().toString(),
                            Charset.forName("utf-8")));
                }

                List<File> inputUploadFiles = requestModel.uploadFiles;

                if (requestModel.uploadType == RequestModel.UploadType.BITMAP) {
                    inputUploadFiles = BitmapUtil.decodeBitmapFiles(inputUploadFiles);
                }
                if (inputUploadFiles != null && !inputUploadFiles.isEmpty()) {
                    for (int i = 0; i < inputUploadFiles.size(); i++) {
                        File file = inputUploadFiles.get(i);
                        // Names are paired with files by index: three files need at least three
                        // entries in uploadFileNames.
                        mpe.addPart(requestModel.uploadFileNames.get(i), new FileBody(file));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            } catch (Exception ex) {
                // As in the JSON builder, any failure surfaces as an unchecked exception to the
                // caller.
                throw new RuntimeException(ex);
            }
        }
        return mpe;
    }

}
