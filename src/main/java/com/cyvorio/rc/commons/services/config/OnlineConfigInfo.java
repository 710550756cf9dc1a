/*
 * Holds online configuration delivered as JSON and filled by parse. parse reads each section into
 * public fields: notices, with a notification class picked per entry by noticeType, a settings
 * table, popup, treasure box, version prize, OCR options and banners, animation name lists and
 * welfare entries. Most nested and list fields are assigned only when their section is present, so
 * otherwise they keep their earlier value, null on a fresh object; settings and popWindowInfo are
 * rebuilt every time. The last step reads engine settings from the finished table and pushes them
 * to the OralEvalServiceHelper singleton, a side effect beyond this object.
 */
package com.cyvorio.rc.commons.services.config;

import android.text.TextUtils;

import com.hyena.framework.datacache.BaseObject;
import com.cyvorio.rc.commons.bean.TreasureBoxInfo;
import com.cyvorio.rc.commons.services.update.VersionPrizeInfo;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigInfo extends BaseObject {

    public String dexJarUrl;

    /**
     * Null until parse sees a noticeList array; entries are BaseNotifyInfo or a subclass chosen by
     * noticeType, each carrying noticeId, noticeType and addTime from the outer entry.
     */
    public List<BaseNotifyInfo> noticeList;

    /**
     * Rebuilt on every parse and never null afterwards; holds the non-empty pairs of the setting
     * array plus an h5Url entry, and parse reads it again at the end for the audio engines.
     */
    public Hashtable<String, String> settings;

    /**
     * Assigned on every parse even without a popwindow section, in which case popwindowId stays
     * "-1".
     */
    public PopwindowInfo popWindowInfo;

    /**
     * Built from the first orientedBox element only; untouched if that array is missing or empty.
     */
    public TreasureBoxInfo treasureBoxInfo;
    /**
     * Read from "checkin" on every parse; 0 when absent.
     */
    public int checkinDays;
    /**
     * Built only when versionUpdatePrize is a JSON object.
     */
    public VersionPrizeInfo versionPrizeInfo;
    /**
     * Replaced only when parse sees an actPopWindow array.
     */
    public List<ActPopWindowInfo> actPopWindowList;
    /**
     * Each of these three lists is replaced only when its array of the same name is present.
     */
    public List<String> frameAnimationList;
    public List<String> backgroundAnimationList;
    public List<String> themeAnimationList;

    /**
     * Each is built only when its ocrPic or ocrHomework key exists.
     */
    public OcrInfo ocrPicInfo;
    public OcrInfo ocrHomeworkInfo;
    public List<OcrBannerList> ocrBannerList;
    /**
     * Each is replaced only when welfareWindow holds the matching section.
     */
    public WelfareProgress newProgress;
    public WelfareProgress thursdayProgress;
    public WelfareProgress projectEndProgress;
    public WelfareProgress introduceProgress;

    /**
     * OCR options for one feature, built from the ocrPic or ocrHomework section; missing numeric
     * keys read as 0 and missing strings as "".
     */
    public static class OcrInfo {
        public int maxImageCount;//最多个数
        public int completeIntegralIsGray;//置灰领积分入口
        public int completeFirstStatus;//第一次拍照获得积分入口
        public int completeDailyStatus;//每日完成作业获得积分
        public int dailyIntegral;//每日所得积分
        public int firstIntegral;//第一次拍照成功获得积分
        public boolean hidden;
        public int width;//压缩宽度
        public int height;//压缩高度
        public int storageType;
        public int compressSize;//图片压缩大小
        public int storageTypeOne;
        public int overtime;//camera超时时间
        public String ocrExplainUrl;//h5地址
        public String questionUrl;//遇到问题地址
        public String feedbackUrl;//帮助反馈
        public String videoUrl;//视频链接
        public String coverImg;//视频封面
        public int videoLength;//视频时长

        public OcrInfo(JSONObject json) {
            maxImageCount = json.optInt("maxImg");
            overtime = json.optInt("overtime");
            // hidden is true when the key is missing, because the fallback 1 equals 1; a stored 0
            // or any other number gives false.
            hidden = json.optInt("hidden", 1) == 1;
            width = json.optInt("width");
            height = json.optInt("height");
            storageType = json.optInt("storageType");
            compressSize = json.optInt("compressSize");
            ocrExplainUrl = json.optString("ocrExplainUrl");
            storageTypeOne = json.optInt("storageTypeOne");
            completeIntegralIsGray = json.optInt("completeIntegralIsGray");
            completeFirstStatus = json.optInt("completeFirstStatus");
            completeDailyStatus = json.optInt("completeDailyStatus");
            firstIntegral = json.optInt("firstIntegral");
            dailyIntegral = json.optInt("dailyIntegral");
            // Help and video links stay null unless their sub-objects exist; keys missing inside
            // them read as "" or 0.
            if (json.has("ocrHelp")) {
                JSONObject jsonObject = json.optJSONObject("ocrHelp");
                questionUrl = jsonObject.optString("questionUrl");
                feedbackUrl = jsonObject.optString("feedbackUrl");
            }
            if (json.has("tutorVideo")) {
                JSONObject jsonObject = json.optJSONObject("tutorVideo");
                coverImg = jsonObject.optString("coverImg");
                videoUrl = jsonObject.optString("videoUrl");
                videoLength = jsonObject.optInt("videoLength");
            }
        }
    }

    /**
     * One banner entry; a null JSON object leaves all four fields null.
     */
    public static class OcrBannerList {
        public String pic;
        public String title;
        public String url;
        public String activityId;

        public OcrBannerList(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.pic = jsonObject.optString("pic");
                this.title = jsonObject.optString("title");
                this.url = jsonObject.optString("url");
                this.activityId = jsonObject.optString("activityId");
            }
        }

    }

    /**
     * Filled field by field in parse rather than from JSON directly; only the Thursday entry reads
     * schoolClass, and only the Thursday and project-end entries read allClass.
     */
    public static class WelfareProgress {
        public int type;//1:newProgress，2:ThursdayProgress，3:projectEnd，4:introduce
        public String imageUrl;//图片链接
        public String jumpUrl;//跳转链接
        public int schoolClass;
        public int allClass;
    }

    public static class CheckinType {
    }

    /**
     * This and the other non-static notification classes are inner classes that need an enclosing
     * OnlineConfigInfo, which parse provides as it runs on one; a null info object leaves every
     * field at its default.
     */
    public class VipPastNotifyInfo extends BaseNotifyInfo {
        public String vipId;
        public String expired;
        public String msg;

        public VipPastNotifyInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                vipId = jsonObject.optString("vipID");
                expired = jsonObject.optString("expired");
                msg = jsonObject.optString("msg");
            }
        }
    }

    /**
     * Built for noticeType 15; missing numeric keys read as 0.
     */
    public class RankChangeNotifyInfo extends BaseNotifyInfo {

        public int type;
        public int rewardType;
        public int rank;
        public String msg;

        public RankChangeNotifyInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                type = jsonObject.optInt("type");
                rank = jsonObject.optInt("rank");
                rewardType = jsonObject.optInt("rewardType");
                msg = jsonObject.optString("msg");
            }
        }
    }

    public class JoinPkNotifyInfo extends BaseNotifyInfo {

        public String pkClassId;
        public int pkId;
        public String classId;//群id
        public String className;
        public String headPhoto;
        public String schoolName;

        public JoinPkNotifyInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                pkClassId = jsonObject.optString("pkClassId");
                pkId = jsonObject.optInt("pkId");
                // This reads "classID" and "pkClassId", while ClassPKResultNotifyInfo reads
                // "pkClassID" and ReceivePKNotifyInfo reads "classId"; key case must match the
                // JSON exactly.
                classId = jsonObject.optString("classID");
                className = jsonObject.optString("className");
                headPhoto = jsonObject.optString("headPhoto");
                schoolName = jsonObject.optString("schoolName");
            }
        }
    }

    /**
     * Built for noticeType 11; counts and rewards are kept as strings exactly as optString returns
     * them, "" when missing.
     */
    public class ClassPKResultNotifyInfo extends BaseNotifyInfo {
        public int pkResult;
        public String classId;
        public String className;
        public String headPhoto;
        public String winCount;
        public String pkClassId;
        public String pkClassName;
        public String pkHeadPhoto;
        public String pkWinCount;
        public String addIntegral;//积分奖励
        public String addCoins;//金币奖励
        public String openClassPK;
        public String upperLimit;

        public ClassPKResultNotifyInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                pkResult = jsonObject.optInt("pkResult");
                classId = jsonObject.optString("classID");
                className = jsonObject.optString("className");
                headPhoto = jsonObject.optString("headPhoto");
                winCount = jsonObject.optString("winCount");
                pkClassId = jsonObject.optString("pkClassID");
                pkClassName = jsonObject.optString("pkClassName");
                pkHeadPhoto = jsonObject.optString("pkHeadPhoto");
                pkWinCount = jsonObject.optString("pkWinCount");
                addIntegral = jsonObject.optString("addIntegral");
                addCoins = jsonObject.optString("addCoins");
                openClassPK = jsonObject.optString("openClassPK");
                upperLimit = jsonObject.optString("upperLimit");
            }
        }
    }

    public class ReceivePKNotifyInfo extends BaseNotifyInfo {
        public String pkClassId;
        public String classId;//群id
        public String className;
        public String headPhoto;
        public String schoolName;
        public int pkId;

        public ReceivePKNotifyInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                pkClassId = jsonObject.optString("pkClassId");
                classId = jsonObject.optString("classId");
                className = jsonObject.optString("className");
                headPhoto = jsonObject.optString("headPhoto");
                schoolName = jsonObject.optString("schoolName");
                pkId = jsonObject.optInt("pkId");
            }
        }
    }

    public class PromoteCaptainNotifyInfo extends BaseNotifyInfo {
        public String classId;//群id
        public String className;
        public String headPhoto;
        public String openClassPK;

        public PromoteCaptainNotifyInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                classId = jsonObject.optString("classID");
                className = jsonObject.optString("className");
                headPhoto = jsonObject.optString("headPhoto");
                openClassPK = jsonObject.optString("openClassPK");
            }
        }
    }

    /**
     * Base of every notice entry; parse sets these three fields after choosing the subclass, so
     * subclass constructors only read the nested info object.
     */
    public static class BaseNotifyInfo {
        public String noticeId;
        public int noticeType;
        public long addTime;
    }

    /**
     * Built for noticeType 4 from the entry's info object.
     */
    public class NotifyInfo extends BaseNotifyInfo {
        public String className;
        public String userName;
        public String mobile;
        public String headPhoto;

        public NotifyInfo(JSONObject jsonObject) {
            className = jsonObject.optString("className");
            userName = jsonObject.optString("userName");
            mobile = jsonObject.optString("mobile");
            headPhoto = jsonObject.optString("headPhoto");
        }
    }

    /**
     * Activity popup entry; every field is read with optString, so missing keys become "".
     */
    public static class ActPopWindowInfo extends BaseObject implements Serializable {
        public String activeId;
        public String headImg;
        public String title;
        public String content;
        public String lastTime;
        public String urlContent;
        public String ps;
        public String url;

        public ActPopWindowInfo(JSONObject jasonObject) {
            activeId = jasonObject.optString("activeId");
            headImg = jasonObject.optString("headImg");
            title = jasonObject.optString("title");
            content = jasonObject.optString("content");
            lastTime = jasonObject.optString("lastTime");
            urlContent = jasonObject.optString("urlContent");
            ps = jasonObject.optString("ps");
            url = jasonObject.optString("url");
        }
    }

    /**
     * Popup description; popwindowId is "-1" both after the no-argument constructor and when the
     * JSON lacks popwindowID.
     */
    public static class PopwindowInfo extends BaseNotifyInfo {
        public String popwindowId = "-1";
        public String url;//区分是h5还是小程序，如果是h5则是url地址，如果是小程序则是一个JSONObject
        public String pic;
        public String popwindowName;
        public String windowSource;
        public WechatwindowInfo wechatWindowInfo;

        public PopwindowInfo() {

        }

        public PopwindowInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.popwindowId = jsonObject.optString("popwindowID", "-1");
                this.url = jsonObject.optString("url");
                this.pic = jsonObject.optString("pic");
                this.popwindowName = jsonObject.optString("popwindowName");
                this.windowSource = jsonObject.optString("windowSource");
                // A url starting with "{" is parsed as JSON into wechatWindowInfo, and a source of
                // "miniprogram" overrides windowSource. If parsing fails, the stack trace is
                // printed, wechatWindowInfo stays null and the other fields keep their values.
                if (!TextUtils.isEmpty(url) && url.startsWith("{")) {
                    try {
                        JSONObject object = new JSONObject(url);
                        wechatWindowInfo = new WechatwindowInfo(object);
                        if (TextUtils.equals(wechatWindowInfo.source, "miniprogram")) {
                            this.windowSource = "miniprogram";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Target description parsed from a PopwindowInfo url that holds JSON.
     */
    public static class WechatwindowInfo {
        public String appId;
        public String userName;
        public String path;
        public String source;

        public WechatwindowInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                appId = jsonObject.optString("appId");
                userName = jsonObject.optString("userName");
                path = jsonObject.optString("path");
                source = jsonObject.optString("source");
            }
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        // dexJarUrl becomes "" when the key is absent, since optString returns "" for a missing
        // key.
        dexJarUrl = jsonObject.optString("dexJarUrl");
        JSONArray jsonArray = jsonObject.optJSONArray("noticeList");
        if (jsonArray != null) {
            noticeList = new ArrayList<BaseNotifyInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                // Array elements that are not objects are skipped rather than stored.
                if (jsonObject2 == null) {
                    continue;
                }
                String noticeId = jsonObject2.optString("noticeID");
                int noticeType = jsonObject2.optInt("noticeType");
                long addTime = jsonObject2.optLong("addTime");
                // The base class is the default; types 4 and 12 are tested in their own ifs and
                // 13, 11, 14, 20 and 15 in one chain, so at most one subclass is built per entry.
                // Type 11 builds a ClassPKResultNotifyInfo from the info object, while an unlisted
                // type such as 7 keeps the plain BaseNotifyInfo.
                BaseNotifyInfo notify = new BaseNotifyInfo();
                if (noticeType == 4) {
                    notify = new NotifyInfo(jsonObject2.optJSONObject("info"));
                }

                if (noticeType == 12) {
                    notify = new PromoteCaptainNotifyInfo(jsonObject2.optJSONObject("info"));// 升级为队长
                }

                if (noticeType == 13) {
                    notify = new ReceivePKNotifyInfo(jsonObject2.optJSONObject("info"));// 收到向某人约战；
                } else if (noticeType == 11) {
                    notify = new ClassPKResultNotifyInfo(jsonObject2.optJSONObject("info"));// 群内PK结果
                } else if (noticeType == 14) {
                    notify = new JoinPkNotifyInfo(jsonObject2.optJSONObject("info"));// 被邀请加入班级对战
                } else if (noticeType == 20) {
                    notify = new VipPastNotifyInfo(jsonObject2.optJSONObject("info"));// vip到期
                } else if (noticeType == 15) {
                    notify = new RankChangeNotifyInfo(jsonObject2.optJSONObject("info"));// 打榜奖励
                }
                // These fields are copied here for every entry, whichever class was built.
                notify.noticeId = noticeId;
                notify.noticeType = noticeType;
                notify.addTime = addTime;
                noticeList.add(notify);

            }
        }

        JSONArray settingArray = jsonObject.optJSONArray("setting");
        settings = new Hashtable<String, String>();
        if (settingArray != null) {
            for (int i = 0; i < settingArray.length(); i++) {
                JSONObject jsonObject2 = settingArray.optJSONObject(i);
                String key = jsonObject2.optString("key");
                String value = jsonObject2.optString("value");
                // Pairs with an empty key or value are dropped; a repeated key keeps the later
                // value.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    settings.put(key, value);
                }
            }
        }
        // h5Url is stored on every parse, and optString yields "" for a missing key, which matters
        // because Hashtable rejects null values.
        settings.put("h5Url", jsonObject.optString("h5Url"));

        popWindowInfo = new PopwindowInfo(jsonObject.optJSONObject("popwindow"));

        JSONArray JSONBoxArray = jsonObject.optJSONArray("orientedBox");
        if (JSONBoxArray != null && JSONBoxArray.length() > 0) {
            JSONObject jsonObject2 = JSONBoxArray.optJSONObject(0);
            treasureBoxInfo = new TreasureBoxInfo(jsonObject2);
        }
        checkinDays = jsonObject.optInt("checkin");
        if (jsonObject.optJSONObject("versionUpdatePrize") != null) {
            versionPrizeInfo = new VersionPrizeInfo(jsonObject.optJSONObject("versionUpdatePrize"));
        }
        if (jsonObject.has("ocrPic")) {
            ocrPicInfo = new OcrInfo(jsonObject.optJSONObject("ocrPic"));
        }
        if (jsonObject.has("ocrHomework")) {
            ocrHomeworkInfo = new OcrInfo(jsonObject.optJSONObject("ocrHomework"));
        }
        // The list is created as soon as the key exists, so it can stay empty; getJSONObject
        // throws on a non-object element, and the catch keeps the banners parsed before it.
        if (jsonObject.has("ocrBannerList")) {
            try {
                ocrBannerList = new ArrayList<OcrBannerList>();
                JSONArray jsonBanner = jsonObject.optJSONArray("ocrBannerList");
                if (jsonBanner != null && jsonBanner.length() > 0) {
                    for (int i = 0; i < jsonBanner.length(); i++) {
                        OcrBannerList ocrBannerList1 = new OcrBannerList(jsonBanner.getJSONObject(i));
                        ocrBannerList.add(ocrBannerList1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.optJSONArray("actPopWindow") != null) {
            actPopWindowList = new ArrayList<ActPopWindowInfo>();
            JSONArray actArray = jsonObject.optJSONArray("actPopWindow");
            for (int i = 0; i < actArray.length(); i++) {
                ActPopWindowInfo actPopWindowInfo = new ActPopWindowInfo(actArray.optJSONObject(i));
                actPopWindowList.add(actPopWindowInfo);
            }
        }

        // Each animation list is rebuilt from its array's elements read as strings, in array
        // order.
        if (jsonObject.optJSONArray("frameAnimationList") != null) {
            frameAnimationList = new ArrayList<String>();
            JSONArray actArray = jsonObject.optJSONArray("frameAnimationList");
            for (int i = 0; i < actArray.length(); i++) {
                String itemString = actArray.optString(i);
                frameAnimationList.add(itemString);
            }
        }
        if (jsonObject.optJSONArray("backgroundAnimationList") != null) {
            backgroundAnimationList = new ArrayList<String>();
            JSONArray actArray = jsonObject.optJSONArray("backgroundAnimationList");
            for (int i = 0; i < actArray.length(); i++) {
                String itemString = actArray.optString(i);
                backgroundAnimationList.add(itemString);
            }
        }
        if (jsonObject.optJSONArray("themeAnimationList") != null) {
            themeAnimationList = new ArrayList<String>();
            JSONArray actArray = jsonObject.optJSONArray("themeAnimationList");
            for (int i = 0; i < actArray.length(); i++) {
                String itemString = actArray.optString(i);
                themeAnimationList.add(itemString);
            }
        }
        // Each section present under welfareWindow gets a fresh WelfareProgress whose type is set
        // here, not read from JSON; absent sections keep their earlier value.
        if (jsonObject.has("welfareWindow")) {
            JSONObject welfare = jsonObject.optJSONObject("welfareWindow");
            if (welfare != null) {
                if (welfare.has("newProgress")) {
                    JSONObject newProObj = welfare.optJSONObject("newProgress");
                    newProgress = new WelfareProgress();
                    newProgress.type = 1;
                    newProgress.imageUrl = newProObj.optString("imgUrl");
                    newProgress.jumpUrl = newProObj.optString("jumpUrl");
                }
                // This key starts with a capital letter, unlike the other three sections.
                if (welfare.has("ThursdayProgress")) {
                    JSONObject thursdayProObj = welfare.optJSONObject("ThursdayProgress");
                    thursdayProgress = new WelfareProgress();
                    thursdayProgress.type = 2;
                    thursdayProgress.imageUrl = thursdayProObj.optString("imgUrl");
                    thursdayProgress.jumpUrl = thursdayProObj.optString("jumpUrl");
                    thursdayProgress.schoolClass = thursdayProObj.optInt("schoolClass");
                    thursdayProgress.allClass = thursdayProObj.optInt("allClass");
                }
                if (welfare.has("projectEnd")) {
                    JSONObject endProObj = welfare.optJSONObject("projectEnd");
                    projectEndProgress = new WelfareProgress();
                    projectEndProgress.type = 3;
                    projectEndProgress.imageUrl = endProObj.optString("imgUrl");
                    projectEndProgress.jumpUrl = endProObj.optString("jumpUrl");
                    projectEndProgress.allClass = endProObj.optInt("allClass");
                }

                if (welfare.has("introduce")) {
                    JSONObject intObj = welfare.optJSONObject("introduce");
                    introduceProgress = new WelfareProgress();
                    introduceProgress.type = 4;
                    introduceProgress.imageUrl = intObj.optString("imgUrl");
                    introduceProgress.jumpUrl = intObj.optString("jumpUrl");
                }

            }
        }
        // Both engine types are 0 when no setting provides a value.
        int chineseEngieneType = 0;
        int englishEngieneType = 0;

        // 2: english, 1: chinese; chinese falls back to the english engine
        String value = settings.get("englishAudioEngine");
        if (!TextUtils.isEmpty(value))
            englishEngieneType = Integer.valueOf(value);
        OralEvalServiceHelper.getInstance().setAudioEngine(2, englishEngieneType);

        // For example, englishAudioEngine "3" with no chineseAudioEngine passes 3 for both ids 2
        // and 1; with neither setting both receive 0.
        value = settings.get("chineseAudioEngine");
        if (!TextUtils.isEmpty(value))
            chineseEngieneType = Integer.valueOf(value);
        else
            chineseEngieneType = englishEngieneType;
        OralEvalServiceHelper.getInstance().setAudioEngine(1, chineseEngieneType);
    }
}
