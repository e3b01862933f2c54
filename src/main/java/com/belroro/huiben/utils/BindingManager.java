/*
 * Calls the picture-book backend over HTTP through the Regist Retrofit interface, for device
 * registration and binding, QR codes, phone model upload, ads, version checks, read-log upload and
 * the unreadable-book list. Each public method builds a new Retrofit client on BaseUrl with a Gson
 * converter, creates the Regist proxy and enqueues one asynchronous call whose result goes to the
 * caller's Callback. Replies are parsed into the Message envelope, whose data field holds the
 * nested bean. Only exceptions raised while building and enqueuing are caught here, and they are
 * reported with a short toast.
 */
package com.belroro.huiben.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 *绑定功能
 */

public class BindingManager {
    /**
     * Created on the first getInstance call. The manager keeps no instance fields, so every caller
     * shares one stateless object.
     */
    private static BindingManager sInstance;
    private BindingManager() {

    }
    public static BindingManager getInstance(){
        if(sInstance == null) {
            sInstance = new BindingManager();
        }
        return sInstance;
    }

    public static final String BaseUrl = System.getProperty("huiben.baseUrl", "http://api.picturebook.example/");


    /**
     *发送绑定设备
     */
    public void regist(Context mContext, String qrcode, Callback<Message<UDeviceidBean>> callback) {
        // The try covers only building the client, creating the proxy and enqueueing. enqueue
        // returns at once, and later results, including connection errors and unparsable JSON,
        // arrive through onResponse or onFailure, which Retrofit on Android runs on the main
        // thread.
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Regist bind = retrofit.create(Regist.class);
            Call<Message<UDeviceidBean>> repos = bind.regist(qrcode);
            repos.enqueue(callback);
        } catch (Exception e) {
            // When this toast is shown the callback is never invoked, so a caller waiting on it
            // gets no reply of any kind.
            Toast.makeText(mContext, "接口异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *获取绑定二维码
     */
    public void getQrcode(Context mContext, String openid, Callback<Message<Qrcode>> callback) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Regist bind = retrofit.create(Regist.class);
            Call<Message<Qrcode>> repos = bind.getQrcode(openid);
            repos.enqueue(callback);
        } catch (Exception e) {
            Toast.makeText(mContext, "接口异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 绑定
     */
    public void binding(Context mContext, String uDeviceid, String openId, String deviceid, String qrcode, Callback<Message> callback) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Regist bind = retrofit.create(Regist.class);
            // Each argument becomes a query parameter. Retrofit leaves out a parameter whose value
            // is null rather than sending it empty.
            Call<Message> repos = bind.binding(uDeviceid, openId, deviceid, qrcode);
            repos.enqueue(callback);
        } catch (Exception e) {
            Toast.makeText(mContext, "接口异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传手机型号
     */
    public void addPhoneModel(Context mContext, String openId, String phoneModel, Callback<Message> callback) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Regist bind = retrofit.create(Regist.class);
            Call<Message> repos = bind.addPhoneModel(openId, phoneModel);
            repos.enqueue(callback);
        } catch (Exception e) {
            Toast.makeText(mContext, "接口异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取广告
     */
    public void getAd(Context mContext, Callback<Message<List<adBean>>> callback) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Regist bind = retrofit.create(Regist.class);
            Call<Message<List<adBean>>> repos = bind.getAd();
            repos.enqueue(callback);
        } catch (Exception e) {
            Toast.makeText(mContext, "接口异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查版本更新
     */
    public void checkUpdate(Context mContext, String clientVersionId, Callback<Message<UpdateBean>> callback, String deviceid) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Regist bind = retrofit.create(Regist.class);
            // The params value is hand-built JSON with the inputs inserted as they are, so they
            // must not contain quotes or backslashes. With clientVersionId 12 and deviceid abc it
            // becomes
            // {"appType":"android","clientVersionId":"12","appCode":"androidReadeye","deviceid":"abc"},
            // which Retrofit URL-encodes as the params query next to apiname.
            Call<Message<UpdateBean>> repos = bind.update("bit.api.check.version",
                    "{\"appType\":\"android\",\"clientVersionId\":\"" + clientVersionId
                            + "\",\"appCode\":\"androidReadeye\",\"deviceid\":\"" + deviceid + "\"}");
            repos.enqueue(callback);
        } catch (Exception e) {
            Toast.makeText(mContext, "接口异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传数据
     */
    public void pushBookInfo(Context mContext, String openid, String u_deviceid, String logparam, String e, Callback<Message> callback) {
        // The exception is bound as ex because the parameter e, forwarded as the e query value, is
        // still in scope here.
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Regist bind = retrofit.create(Regist.class);
            Call<Message> repos = bind.pushBookInfo(openid, u_deviceid, logparam, e);
            repos.enqueue(callback);
        } catch (Exception ex) {
            Toast.makeText(mContext, "接口异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取无法阅读的绘本列表
     */
    public void getUnreadableBooks(Context mContext, String openId, Callback<Message<List<Integer>>> callback) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Regist bind = retrofit.create(Regist.class);
            Call<Message<List<Integer>>> repos = bind.getUnreadableBooks(openId);
            repos.enqueue(callback);
        } catch (Exception e) {
            Toast.makeText(mContext, "接口异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Paths resolve against BaseUrl. Every argument, for GET and POST alike, is sent as a URL
     * query parameter, so the POST methods send an empty body and carry their data in the URL.
     */
    public interface Regist {
        @GET("studyeye/active/getdevicesforwt")
        Call<Message<UDeviceidBean>> regist(@Query("qrcode") String qrcode);

        /**
         *获取绑定二维码
         */
        @POST("studyeye/active/getQrcode")
        Call<Message<Qrcode>> getQrcode (@Query("openid") String openid);


        /**
         * 绑定
         */
        @GET("studyeye/active/bindDstCard")
        Call<Message> binding (@Query("uDeviceid") String uDeviceid,@Query("openId")String openId, @Query("deviceid") String deviceid, @Query("qrcode") String qrcode);



        /**
         * 上传手机型号
         */
        @POST("studyeye/active/addPhoneModel")
        Call<Message> addPhoneModel(@Query("openId") String openId, @Query("phoneModel") String phoneModel);


        /**
         * 获取广告
         */
        @GET("studyeye/active/getad")
        Call<Message<List<adBean>>> getAd();

        /**
         * 检查版本更新
         */
        @GET("api")
        Call<Message<UpdateBean>> update(@Query("apiname")String apiname, @Query("params")String params);


        /**
         * 上传数据
         */
        @POST("read/push")
        Call<Message> pushBookInfo(@Query("openid") String openid,@Query("u_deviceid")String u_deviceid,@Query("logparam") String logparam,@Query("e") String e);


        /**
         * 获取无法阅读的绘本列表
         */
        @POST("studyeye/active/getUnreadableBooks")
        Call<Message<List<Integer>>> getUnreadableBooks(@Query("openId") String openId);

    }


    /**
     *绑定设备返回的Bean
     */

    public static class UDeviceidBean {

        /**
         * Gson fills fields by name, so these must match the reply keys u_deviceid and
         * active_qrcode exactly. Keys that are absent leave the field null.
         */
        private String u_deviceid;
        private String active_qrcode;

        public String getU_deviceid() {
            return u_deviceid;
        }

        public void setU_deviceid(String u_deviceid) {
            this.u_deviceid = u_deviceid;
        }

        public String getActive_qrcode() {
            return active_qrcode;
        }

        public void setActive_qrcode(String active_qrcode) {
            this.active_qrcode = active_qrcode;
        }
    }

    /**
     * The envelope around every reply: code and msg come from the server, and Gson fills data with
     * the type given in the Call, such as List<adBean>. Where the raw Message type is used, data
     * has no declared type, so Gson turns JSON objects into maps and numbers into Double.
     */
    public static class Message<T> {

        private String code;
        private String msg;
        private T data;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }
    }

    /**
     * 获取绑定二维码的Bean
     */
    public static class Qrcode {

        /**
         * Package-private, yet Gson still sets it by reflection from the qrcode key.
         */
        String qrcode;

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }
    }


    /**
     * 获取广告接口的Bean
     */
    public static class adBean implements Serializable {

        /**
         * The class is Serializable, so an ad can be stored with Java serialization, for example
         * as an Intent extra. These three fields are what gets written.
         */
        private String adImage;
        private int adId;
        private String adSkipUrl;

        public String getAdImage() {
            return adImage;
        }

        public void setAdImage(String adImage) {
            this.adImage = adImage;
        }

        public int getAdId() {
            return adId;
        }

        public void setAdId(int adId) {
            this.adId = adId;
        }

        public String getAdSkipUrl() {
            return adSkipUrl;
        }

        public void setAdSkipUrl(String adSkipUrl) {
            this.adSkipUrl = adSkipUrl;
        }
    }


    /**
     * 检查更新的Bean类
     */
    public static class UpdateBean {

        /**
         * Keys missing from the reply leave the defaults: 0 for clientVersionId and forceUpdate,
         * false for isUpdate and null for the strings.
         */
        private int clientVersionId;
        private String appMd5;
        private String appUrl;
        private int forceUpdate;
        /**
         * Gson reads this from the key isUpdate. The accessors isIsUpdate and setIsUpdate play no
         * part in parsing, since Gson works on fields.
         */
        private boolean isUpdate;
        private String info;

        public String getUpdateDescription() {
            return updateDescription;
        }

        public void setUpdateDescription(String updateDescription) {
            this.updateDescription = updateDescription;
        }

        /**
         * Declared after its accessors. Field order has no effect on Gson parsing.
         */
        private String updateDescription;

        public int getClientVersionId() {
            return clientVersionId;
        }

        public void setClientVersionId(int clientVersionId) {
            this.clientVersionId = clientVersionId;
        }

        public String getAppMd5() {
            return appMd5;
        }

        public void setAppMd5(String appMd5) {
            this.appMd5 = appMd5;
        }

        public String getAppUrl() {
            return appUrl;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }

        public int getForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(int forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public boolean isIsUpdate() {
            return isUpdate;
        }

        public void setIsUpdate(boolean update) {
            isUpdate = update;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }

}
