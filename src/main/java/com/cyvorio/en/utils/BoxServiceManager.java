/*
 * Builds the application's service registry. The constructor lets the base manager set up its own
 * services, then registers each implementation under a string name so callers can look it up
 * through getService. Several entries are anonymous subclasses that supply app-specific values,
 * such as logging metadata and upload endpoints. The cloud-file upload entry generates a one-off
 * AES key and IV, sends them in an encrypted request body, and reuses the same pair to decrypt the
 * response.
 */
package com.cyvorio.en.utils;

import com.hyena.framework.app.fragment.BaseFragment;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.fragment.BaseUIFragmentHelper;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.security.Base64;
import com.hyena.framework.service.BaseServiceManager;
import com.hyena.framework.service.navigate.UIHelperService;
import com.hyena.framework.service.navigate.impl.SceneManageImpl;
import com.cyvorio.base.online.OnlineUploadInfo;
import com.cyvorio.base.service.log.BoxLogServerImpl;
import com.cyvorio.base.service.share.ShareSDKService;
import com.cyvorio.base.service.upload.QNUploadServiceImpl;
import com.cyvorio.base.service.upload.UCUploadServiceImpl;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.en.App;
import com.cyvorio.en.base.bean.OnlineUploadQiniuInfo;
import com.cyvorio.en.base.services.audio.AudioServiceGradedImpl;
import com.cyvorio.en.base.services.audio.MultiAudioPlayServiceImpl;
import com.cyvorio.en.base.services.chivox.ChivoxEvalServiceImpl;
import com.cyvorio.en.base.services.chivox.OralEvalServiceImpl;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.dialog.base.DialogQueueServiceImpl;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.services.login.LoginServiceImpl;
import com.cyvorio.en.services.resource.ResourceServiceImpl;
import com.cyvorio.en.services.security.SecurityServiceImpl;
import com.cyvorio.en.services.submit.SubmitServiceImpl;
import com.cyvorio.en.services.umeng.UmengServiceImpl;
import com.cyvorio.en.services.upgrade.UpdateServiceImpl;
import com.cyvorio.rc.commons.services.module.ModuleManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxServiceManager extends BaseServiceManager {

	public BoxServiceManager() {
		super();
		// initBaseServices runs before registerServices, so the base entries are in place before
		// this class adds its own.
		initBaseServices();
		registerServices();
	}

	@Override
	public Object getService(String name) {
		// Only delegates to the base lookup; no lookup logic is added here.
		return super.getService(name);
	}

	private void registerServices() {
		registerService("login_srv", new LoginServiceImpl());
		registerService("submit_srv", new SubmitServiceImpl());
		registerService("resource_srv", new ResourceServiceImpl());
		registerService("cn.cyvorio.rc.parent_update", new UpdateServiceImpl());
		registerService("srv_bg_audio_graded", new AudioServiceGradedImpl());
		registerService("service_dialogQueue", new DialogQueueServiceImpl());
		registerService("service_share", new ShareSDKService());
		registerService("com.cyvorio.security", new SecurityServiceImpl());
		// The logging service takes its metadata from these overrides: debug mode from the
		// environment info, fixed platform and product strings, and the channel from Utils.
		registerService("srv_log", new BoxLogServerImpl() {
			@Override
			public String getDebugMode() {
				// Reports an empty string instead of reading from a missing environment object.
				if (App.getEnvInfo() != null) {
					return App.getEnvInfo().debugMode;
				}
				return "";
			}

			@Override
			public String getPlatform() {
				return "2";
			}

			@Override
			public String getProductName() {
				return "androidRCStudent";
			}

			@Override
			public String getChannel() {
				return Utils.getChannel();
			}
		});
		registerService("com.cyvorio.service.upload_qiniu", new QNUploadServiceImpl() {
			@Override
			public String getUploadUrl() {
				//上传
				return OnlineServices.getQiniuAccessTokenUrl();
			}

			@Override
			public String getTokenUrl() {
				return OnlineServices.getQiniuAccessTokenUrl();
			}

			@Override
			public OnlineUploadInfo getUploadInfo(UploadTask task) {
				// A fresh info object is made for each call. It is used to build the token
				// parameters and is then passed to DataAcquirer.post with the token URL, and the
				// post result is returned.
				OnlineUploadQiniuInfo qiniuInfo = new OnlineUploadQiniuInfo();
				String postData = OnlineServices
						.buildQiniuTokenParams(qiniuInfo);
				String tokenUrl = OnlineServices.getQiniuAccessTokenUrl();
				return new DataAcquirer<OnlineUploadQiniuInfo>().post(tokenUrl,
						postData, qiniuInfo);
			}
		});
		registerService("com.cyvorio.service.upload_ufile", new UCUploadServiceImpl() {
			@Override
			public String getUploadUrl() {
				return OnlineServices.getUfileSettingUrl();
			}

			@Override
			public UCloudUploadInfo getUploadInfo(UploadTask task) {
				UCloudUploadInfo info;
				try {
					String url = getUploadUrl();
					// A new random 32-byte key and 16-byte IV are made for each request. Both are
					// final so the anonymous parser below can capture them.
					final byte[] key = com.cyvorio.rc.commons.xutils.AESUtils.randomBytes(32);
					final byte[] iv = com.cyvorio.rc.commons.xutils.AESUtils.randomBytes(16);
					// The same key and iv that go into the request body are later used to decrypt
					// the reply's resp field.
					String postData = OnlineServices.buildEncryptedRequestBody(
							key, iv);
					info = new DataAcquirer<UCloudUploadInfo>().post(url, postData,
							new UCloudUploadInfo() {
								@Override
								public void parse(JSONObject jsonObject) {
									try {
										// The resp field is read as Base64 text, decoded to bytes
										// and decrypted with the key and iv generated above. The
										// resulting text is parsed as JSON and handed to the base
										// parse.
										String encodeResp = jsonObject.optString("resp");
										String result = com.cyvorio.rc.commons.xutils.AESUtils.decrypt(
												key, iv,
												Base64.decode(encodeResp));
										jsonObject = new JSONObject(result);
										jsonObject.put("data", jsonObject);
										super.parse(jsonObject);
									} catch (JSONException e) {
										// Decryption or JSON errors are only printed, so the base
										// parse is skipped and the info object is left unparsed.
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					
				} catch (Exception e) {
					// Any failure while building or posting the request makes this method return
					// null.
					e.printStackTrace();
					info = null;
				}

				return info;
			}
		});

		registerService("service_umeng", new UmengServiceImpl());
		registerService("ui_helper_svs", new UIHelperService() {
			@Override
			public <T extends BaseUIFragmentHelper> T getUIFragmentHelper(
					BaseFragment fragment) {
				// The fragment must be a BaseUIFragment or the cast throws. The unchecked cast to
				// T means a caller expecting a different helper type fails when it assigns the
				// result.
				return (T) new UIFragmentHelper((BaseUIFragment) fragment);
			}

		});
		registerService("vox_eval_srv", new ChivoxEvalServiceImpl());
		registerService("com.cyvorio.module_manager", new ModuleManagerImpl());
		registerService("srv_multi_video_play", new MultiAudioPlayServiceImpl());
		registerService("vox_eval_extend_srv", new OralEvalServiceImpl());
		registerService("srv_scene_manager", new SceneManageImpl());
	}
}
