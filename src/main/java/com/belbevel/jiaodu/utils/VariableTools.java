/*
 * Holds app-wide constants: a ten-second timeout in milliseconds, server endpoints built by
 * appending an action name to API_URL, six message codes and the APK download location.
 */
package com.belbevel.jiaodu.utils;

import android.os.Environment;

//常量记录类
public class VariableTools {

    //超时时间 10 秒
    public static final int TIMEOUT = 10 * 1000;
    //接口地址
    public static final String API_URL = "http://api-server.example/jiaodu/server/api/api.php?cz=";
    public static final String UPLOAD_URL = "http://api-server.example/jiaodu/server/api/";
    //获取最新版本
    public static final String CHECK_UPDATE = API_URL + "getversion";
    /**
     * Built like CHECK_UPDATE, with the action name appended after API_URL's trailing cz=
     * parameter.
     */
    public static final String UPDATE_STATUS = API_URL + "shootvideo";

    /**
     * The codes 1 to 6 are all distinct, so a switch on them can tell each case apart.
     */
    public static final int SCREN_CHANGE = 1;//屏幕切换的信号
    public static final int BACKDATA = 2;//返回进度的信号
    public static final int UPLOADVIDEO_PROGRESS = 3;//上传的进度
    public static final int UPLOADVIDEO_SUCCESS = 4;//上传成功
    public static final int UPLOADVIDEO_FAILURE = 5;//上传失败
    public static final int UPLOADVIDEO_CANCEL = 6;//上传取消

    //下载APK的保存路径
    public static final String savePath = Environment.getExternalStorageDirectory().getPath() + "/updateAPK/";
    /**
     * savePath is read once at class load from the external storage root and ends in a slash, so
     * the file name appends directly.
     */
    public static final String saveFileName = savePath + "3DJiaoDu.apk";
}
