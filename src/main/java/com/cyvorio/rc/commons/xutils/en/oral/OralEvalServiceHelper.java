/*
 * Chooses the English oral-evaluation service from the preference key_type_oral_en and hands it
 * out. Each call looks the service up by name through the application context's getSystemService
 * and initializes it the first time that name is asked for. Switching flips the preference and
 * returns the other service, initializing it if needed. The remaining fields only hold values that
 * callers set; here only lastEvalKey is read back.
 */
package com.cyvorio.rc.commons.xutils.en.oral;

import android.app.Activity;
import android.content.Context;

import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;

import java.util.HashSet;
import java.util.Set;

/**
 * 选择口语评测引擎：偏好 key_type_oral_en 为 0 时用驰声（"vox_eval_srv"），为 1 时用云知声
 * （"vox_eval_extend_srv"）。评测出错时在两者之间切换。也记下最近一次评测的内容和次数。
 */
public class OralEvalServiceHelper {

    private static final String TAG = "OralEvalServiceHelper";
    private static final String KEY_TYPE_ORAL_EN = "key_type_oral_en";
    private static final String KEY_TYPE_ORAL_CN = "key_type_oral_cn";

    private static OralEvalServiceHelper instance;

    /** 已调用过 initialize 的服务名 */
    private final Set<String> initialized = new HashSet<String>();
    private String lastEvalKey;
    private int repeatCount;
    private int evalType;
    private int recordLimit;
    private String lastErrorCode;

    /**
     * Created lazily; synchronized so that concurrent first calls share a single instance.
     */
    public static synchronized OralEvalServiceHelper getInstance() {
        if (instance == null) {
            instance = new OralEvalServiceHelper();
        }
        return instance;
    }

    /**
     * 在线配置下发的引擎类型。
     *
     * @param subject 2 英语，1 语文
     * @param type    0 驰声，1 云知声
     */
    public void setAudioEngine(int subject, int type) {
        // Any subject other than 2 writes the Chinese key.
        AppPreferences.setIntValue(subject == 2 ? KEY_TYPE_ORAL_EN : KEY_TYPE_ORAL_CN, type);
    }

    /** 初始化当前的英语评测引擎（较慢，在子线程调用） */
    public void initEngine(Activity activity) {
        getEvalService(activity);
    }

    /** 当前英语评测服务，第一次取用时初始化 */
    public synchronized VoxEvalService getEvalService(Activity activity) {
        // Any preference value other than 1 selects "vox_eval_srv".
        String name = isUnisound() ? "vox_eval_extend_srv" : "vox_eval_srv";
        VoxEvalService service = (VoxEvalService) BaseApp.getAppContext().getSystemService(name);
        // Set.add returns false for a name already present, so initialize runs once per name for
        // the life of this instance.
        if (initialized.add(name)) {
            // Falls back to the application context when no activity is given.
            Context context = activity != null ? activity : BaseApp.getAppContext();
            service.initialize(context);
        }
        return service;
    }

    public VoxEvalService getVoxService(Activity activity) {
        return getEvalService(activity);
    }

    /** 换用另一个引擎并返回它的服务 */
    public VoxEvalService switchEvalService(Activity activity) {
        // Flips 1 to 0 and every other value to 1; the log on the next line reads the preference
        // after the change.
        AppPreferences.setIntValue(KEY_TYPE_ORAL_EN, isUnisound() ? 0 : 1);
        LogUtil.log(TAG, "switch to " + (isUnisound() ? "unisound" : "chivox"));
        return getEvalService(activity);
    }

    public VoxEvalService switchVoxService(Activity activity) {
        return switchEvalService(activity);
    }

    /** 当前是否为云知声（云端 SDK） */
    public boolean isUnisound() {
        return AppPreferences.getIntValue(KEY_TYPE_ORAL_EN) == 1;
    }

    public boolean isCloudSdk() {
        return isUnisound();
    }

    /** 记下导致切换引擎的错误码 */
    public void recordError(String errorCode) {
        lastErrorCode = errorCode;
        LogUtil.log(TAG, "eval error " + errorCode + " on " + (isUnisound() ? "unisound" : "chivox"));
    }

    public void reportErrorCode(String errorCode) {
        recordError(errorCode);
    }

    /** 评测服务的录音次数上限 */
    public void setRecordLimit(int recordLimit) {
        this.recordLimit = recordLimit;
    }

    /**
     * 可重试的错误（网络类），以评测结果的形式带着错误码交给调用方提示重录；其余错误走 onRecordError。
     */
    public static boolean isRetryError(int errorCode) {
        // Only these two codes count as retryable.
        return errorCode == 60010 || errorCode == 60014;
    }

    public String getLastEvalKey() {
        return lastEvalKey;
    }

    public void setLastEvalKey(String lastEvalKey) {
        this.lastEvalKey = lastEvalKey;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setEvalType(int evalType) {
        this.evalType = evalType;
    }
}
