package com.valrovan.sdk.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.bun.miitmdid.core.JLibrary;
import com.google.gson.JsonObject;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.activity.ValroVanUpdateActivity;
import com.valrovan.activity.RequestPermissionActivity;
import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.CloudUtils;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.CommonConfig;
import com.valrovan.sdk.common.PlatformApi;
import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.dto.CheckReBateResponse;
import com.valrovan.sdk.dto.GetPcLoginCodeResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.dto.RediretUrlResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.dto.VerifyQrCodeResponse;
import com.valrovan.sdk.exception.ApiError;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.CountdownTask;
import com.valrovan.sdk.logic.InitManager;
import com.valrovan.sdk.logic.LoginCodeManager;
import com.valrovan.sdk.logic.LoginPreChecker;
import com.valrovan.sdk.logic.PayManager;
import com.valrovan.sdk.logic.PicPopupManager;
import com.valrovan.sdk.logic.ProtocolManager;
import com.valrovan.sdk.logic.RebateManager;
import com.valrovan.sdk.logic.RoleReporter;
import com.valrovan.sdk.logic.UpdateManager;
import com.valrovan.sdk.logic.UploadOnlineManager;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.CallbackHandler.OnChargeListener;
import com.valrovan.sdk.open.CallbackHandler.OnExitListener;
import com.valrovan.sdk.open.CallbackHandler.OnInitListener;
import com.valrovan.sdk.open.CallbackHandler.OnVerifiMobileListener;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.permission.PermissionHelper;
import com.valrovan.sdk.platform.PlatformCreater;
import com.valrovan.sdk.util.DeviceUtils;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.PreferenceHelper;
import com.valrovan.sdk.util.ResourceHelper;
import com.valrovan.sdk.util.StringUtil;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;
import com.valrovan.sdk.vo.PayResult;
import com.valrovan.sdk.view.RebateDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkAgent{
    private PlatformApi mValroVanPlatform;
    /**
     * Stays null unless mIsRepackage became true in the constructor, so each call on it sits in a
     * repackage branch or in a callback that is only created in one.
     */
    private PlatformApi mThridPartyPlatform;
    /**
     * Holds the keys of every asset file that loaded, with a later file overriding an earlier one
     * for the same key. Entries are also written at runtime (ln_fusion_ver, and ln_appid,
     * ln_appkey outside repackage mode), and this same object is handed to platform and
     * AssistSdkManager init.
     */
    Properties channel_prop = new Properties();

    private volatile boolean mValroVanInitReady = false; //融合SDK初始化成功标志
    private volatile boolean mThirdPartyInitReady = false; //第三方SDK初始化成功标志
    /**
     * Set to false by handleInitResult when the server switches skip a platform, and login then
     * treats that platform as ready whatever its ready flag says.
     */
    private volatile boolean mIsOpenValroVanPlatform = true; //融合SDK是否可以使用标志
    private volatile boolean mIsOpenThirdPartyPlatform = true; //第三方SDK是否可以使用标志
    /**
     * Raised by handleInitResult and lowered by each platform init callback. While it is true,
     * login goes on to the update check instead of starting another init.
     */
    private volatile boolean mIniting = false; //是否正在初始化
    /**
     * Static, so every SdkAgent and the static isRepackage() see the value set by the most recent
     * constructor.
     */
    private static boolean mIsRepackage = false; //渠道配置文件是否加载成功
    private Activity mActivity;

    /**
     * Filled from the last role data in setRoleData. When non-blank, charge sends it as the pay
     * server number instead of the caller's serverNo.
     */
    private String mServerId = "";
    /**
     * mUid and mRoleId are set only by the sendValrovanUid call in invokeMethod2. setRoleData
     * attaches mUid to role data whose role id equals mRoleId.
     */
    private String mUid = "";
    private String mRoleId;

    /**
     * Built by getPcLoginCode or startPcLoginPermission as an eight-field "||"-joined string, or
     * stored raw by startScanPermission. handleScanResult sends it with the scanned code.
     */
    private String mPCLoginCode_Params;

    /**
     * The role data last passed to setRoleData. charge uses its role id as the uId sent to
     * PayManager, or "" when none has been set.
     */
    private GameRoleBean mGameRoleData;

    /**
     * Gets the AssistSdkManager instance and sets SdkConfig.currentActivity before anything else,
     * then loads configuration, then creates the platforms. The platforms are created last so that
     * the SdkConfig fields are already filled when they are built.
     */
    public SdkAgent(Activity activity) {

    	AssistSdkManager.getInstance(activity);

    	SdkConfig.currentActivity = activity;
        mActivity = activity;
         {
        	try {
                // If channel.properties is absent, the IOException skips ln_version.properties as
                // well and mIsRepackage stays false. If only ln_version.properties is absent, the
                // channel keys already loaded stay in channel_prop, but mIsRepackage is still
                // false.
                InputStream inputStream = activity.getAssets().open("channel.properties");
                channel_prop.load(inputStream);
                inputStream.close();

                InputStream versionStream = activity.getAssets().open("ln_version.properties");
                channel_prop.load(versionStream);
                versionStream.close();
                mIsRepackage = true;
			} catch (IOException e) {
                e.printStackTrace();
                mIsRepackage = false;
			}
            // The SDK's own settings ship in both modes
            try (InputStream sdkSettings = activity.getAssets().open("ln_sdk.properties")) {
                channel_prop.load(sdkSettings);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An empty string when no loaded file has ln_server_url.
            SdkConfig.serverUrl = channel_prop.getProperty("ln_server_url", ""); //服务器地址


			// Replaces ln_fusion_ver with what VersionHelper returns, passing the loaded value (or
			// "") as its second argument. This must run before SdkConfig.fusionVersion is read
			// below, which copies the replaced value.
			channel_prop.put("ln_fusion_ver", VersionHelper.getFusionVersion(activity, channel_prop.getProperty("ln_fusion_ver", "")));



            // Each SdkConfig field falls back to the default given here when its key is absent.
            // For example, the channel becomes "valrovan" and the host becomes "cn".
            SdkConfig.host = channel_prop.getProperty("ln_host", "cn"); //集成环境
            SdkConfig.lang = channel_prop.getProperty("ln_lang", "");
            SdkConfig.channel = channel_prop.getProperty("ln_channel", "valrovan"); //渠道标识
            SdkConfig.source = channel_prop.getProperty("ln_source", ""); //媒体标识
            SdkConfig.fusionAppKey = channel_prop.getProperty("ln_fusion_appkey", ""); //渠道key
            SdkConfig.fusionAppId = channel_prop.getProperty("ln_fusion_appid", ""); //渠道APPID
            SdkConfig.appId = channel_prop.getProperty("ln_appid", ""); //游戏APPID
            SdkConfig.fusionVersion = channel_prop.getProperty("ln_fusion_ver", ""); //渠道版本
            SdkConfig.fusionAdVersion = channel_prop.getProperty("ln_fusion_ad_ver", "");
            SdkConfig.gameId = channel_prop.getProperty("game_id", ""); //游戏id

            SdkConfig.serverId = channel_prop.getProperty("serverId", "");

            SdkConfig.gameVersion = channel_prop.getProperty("ln_ver_game", ""); // game版本
            SdkConfig.fusionPluginVersion = channel_prop.getProperty("ln_ver_fusion", "");
            SdkConfig.officialVersion = channel_prop.getProperty("ln_ver_official", "");
            SdkConfig.pushVersion = channel_prop.getProperty("ln_ver_push", ""); // ln_push版本
            SdkConfig.channelVersion = channel_prop.getProperty("ln_ver_channel", ""); //渠道插件版本

            // Joins date and time with no separator, so a date of "D" and a time of "T" give "DT".
            // packageTime is left untrimmed while patchTime is trimmed, and both are "" when
            // neither key is present.
            SdkConfig.packageTime = String.format("%s%s", channel_prop.getProperty("ln_ver_package_date", ""), channel_prop.getProperty("ln_ver_package_time", ""));
            SdkConfig.patchTime = String.format("%s%s", channel_prop.getProperty("ln_ver_patch_date", ""), channel_prop.getProperty("ln_ver_patch_time", "")).trim();
            SdkConfig.sourceMd5 = channel_prop.getProperty("ln_source_md5", "");
            // Reads the key exactly as spelled, defaulting to "0".
            SdkConfig.cloudGame = channel_prop.getProperty("clound_game", "0");
            // Runs after every SdkConfig field above has been assigned.
            CommonConfig.Messages.load();

        } 
        // The ValroVan platform always exists; the third-party platform exists only when the channel
        // config loaded.
        mValroVanPlatform = PlatformCreater.createDefaultPlatform();

        if (mIsRepackage) {
        	mThridPartyPlatform = PlatformCreater.createPlatform();
		}
    }

    /**
     * Receives the server init result from InitManager and then starts the platform inits. It
     * reports to the caller's listener exactly once per finished pair: whichever platform callback
     * finishes second reports success or the stored failure.
     */
    private class InitCallback implements ResultCallback<InitResult> {

        /**
         * The Done flags mean a platform's init callback has returned. They are per callback
         * object, while the Ready flags they are checked against are SdkAgent fields shared with
         * login.
         */
        private volatile boolean mValroVanInitDone = false;
        private volatile boolean mThirdPartyInitDone = false;
        /**
         * Holds the last failure seen from either platform. The other platform's later callback
         * reports it. For example, if ValroVan init fails with code c and the third-party init
         * then succeeds, the third-party onSuccess finds ValroVan done but not ready and reports
         * c.
         */
        private int mErrorCode;
        private String mErrorMessage;
        Activity activity;
        OnInitListener listener;

        public InitCallback(final Activity activity, OnInitListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onError(ApiError error) {
            // A failed server init never reaches handleInitResult, so neither platform is
            // initialised and the init flags keep their previous values.
            if (listener != null) {
                listener.onFailure(error.getCode(), error.getMessage());
            }
        }

        @Override
        public void onComplete(InitResult result) {

            // Runs on the UI thread. The protocol version and URL are saved before any platform
            // init starts.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
		            ProtocolManager.getInstance().saveProtocol(activity, result.getProtocal_version(), result.getProtocal_url());
	                handleInitResult(result);
                }
            });

        }

        /**
         * Which platforms get initialised depends on the two server switches. If neither login nor
         * pay is open, only the ValroVan platform is initialised and the third-party side is marked
         * done, ready and disabled. If both are open, only the third-party platform is initialised
         * and the ValroVan side is marked done, ready and disabled. If exactly one is open, both
         * platforms are initialised and both must succeed.
         */
        private void handleInitResult(InitResult initResult) {
            // Cleared again by whichever platform callback returns. While it is set, login treats
            // the SDK as usable.
            mIniting = true;

            if (!initResult.isOpenLogin() || !initResult.isOpenPay()) {
                if (!initResult.isOpenLogin() && !initResult.isOpenPay()) {
                    mThirdPartyInitReady = true;
                    mThirdPartyInitDone = true;
                    mIsOpenThirdPartyPlatform = false;
                }
                mValroVanPlatform.init(activity, channel_prop, new OnInitListener() {

                    @Override
                    public void onSuccess() {
                        mIniting = false;
                        mValroVanInitDone = true;
                        mValroVanInitReady = true;
                        // When neither switch is open, the third-party side was marked done and
                        // ready above, so a ValroVan success reports at once. When both platforms
                        // run, this only reports if the third-party callback has already returned.
                        if (mThirdPartyInitDone && mThirdPartyInitReady) {
                            listener.onSuccess();
                        } else if (mThirdPartyInitDone && !mThirdPartyInitReady) {
                            // The third-party init already finished with a failure, so this
                            // success still ends in failure, using the code and message the
                            // third-party callback stored.
                            listener.onFailure(mErrorCode, mErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    	// Stored before the check so that a third-party callback still pending
                    	// reports this failure once it finishes.
                    	mErrorCode = code;
                        mErrorMessage = msg;

                        mValroVanInitReady = false;
                        mValroVanInitDone = true;
                        mIniting = false;
                        // If the third-party side is still running, nothing is reported here. Its
                        // callback will find ValroVan done and not ready and report this error.
                        if (mThirdPartyInitDone) {
                            listener.onFailure(mErrorCode, mErrorMessage);
                        }
                    }
                });
            }

            if (initResult.isOpenLogin() || initResult.isOpenPay()) {
                if (initResult.isOpenLogin() && initResult.isOpenPay()) {
                    mValroVanInitReady = true;
                    mValroVanInitDone = true;
                    mIsOpenValroVanPlatform = false;
                }
                // mThridPartyPlatform is non-null here, because InitCallback is created only in
                // repackage branches, where the constructor created that platform.
                mThridPartyPlatform.init(activity, channel_prop, new OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mIniting = false;
                        mThirdPartyInitReady = true;
                        mThirdPartyInitDone = true;
                        // When both switches are open, the ValroVan side was marked done and ready
                        // above, so this success reports immediately.
                        if (mValroVanInitDone && mValroVanInitReady) {
                            listener.onSuccess();
                        } else if (mValroVanInitDone && !mValroVanInitReady) {
                            listener.onFailure(mErrorCode, mErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Records the failure before checking ValroVan, so either order of
                        // completion reports the same stored error.
                        mIniting = false;
                        mErrorCode = code;
                        mErrorMessage = msg;
                        mThirdPartyInitReady = false;
                        mThirdPartyInitDone = true;
                        if (mValroVanInitDone) {
                            listener.onFailure(mErrorCode, mErrorMessage);
                        }
                    }
                });
            }
        }
    }

    /**
     * In repackage mode the platform init goes through InitManager and InitCallback. Cloud phones
     * send a cloud-specific advertising extension instead of the platform's own. Otherwise the
     * caller's AppInfo id and key are written into channel_prop, and the ValroVan platform is
     * initialised directly with the caller's listener.
     */
    private void doInit(final Activity activity, AppInfo appInfo, final OnInitListener listener) {

        // The stored key is empty only until this method writes "1" below. So the "activate" event
        // is reported on the first init after install, or after the app data is cleared.
        PreferenceHelper ph = new PreferenceHelper(activity, "is_first_open");



        String deviceIDs = ph.getString("is_first_open_key","");

        // Replaces the activity the constructor stored in SdkConfig with the one passed to init.
        SdkConfig.currentActivity = activity;

        if (mIsRepackage) {

            // On a cloud phone, the advertising extension comes from DeviceUtils instead of the
            // third-party platform. The channel extra data comes from the platform in both cases.
            if (CloudUtils.isCloudPhone()) {
    			Log.e("ValroVanSdk", "云机状态-valroVanInit");
            	InitManager.getInstance(activity).requestInit(activity, DeviceUtils.getCloudPhoneAdverExt(), mThridPartyPlatform.channelExtData(activity), new InitCallback(activity, listener));
    		}else{
    			Log.e("ValroVanSdk", "非云机状态-valroVanInit");
            	InitManager.getInstance(activity).requestInit(activity, mThridPartyPlatform.getAdverExt(), mThridPartyPlatform.channelExtData(activity), new InitCallback(activity, listener));

    		}
           
        } else {
        	// The non-repackage path needs a non-null appInfo, because its id and secret are
        	// copied into channel_prop before the ValroVan platform reads them. ln_fusion_ver is
        	// blanked here.
        	channel_prop.put("ln_appid", appInfo.getAppId());
        	channel_prop.put("ln_appkey", appInfo.getAppSeceret());
        	channel_prop.put("ln_fusion_ver", "");
            mValroVanPlatform.init(activity, channel_prop, listener);
        }
        // Runs in both modes right after the init request is issued, without waiting for the
        // asynchronous server or platform result.
        AssistSdkManager.getInstance(activity).init(activity, channel_prop);
        if (deviceIDs.isEmpty()) {
            Log.e("ValroVanSdk","首次启动，不上报统计sdk激活接口");
            reportEvent(activity, "activate", "");
            ph.putString("is_first_open_key", "1");
        }else {
            Log.e("ValroVanSdk","非首次启动，不上报统计sdk激活接口");
        }

        // Posted to the UI thread, with the fusion app id read from the config.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RebateManager.getInstance().requestCountDownCover(activity, SdkConfig.fusionAppId);
            }
        });
    }

    /**
     * Does the same as doInit but uses InitManager's loading-UI request. It has no cloud-phone
     * branch, no activation report and no rebate countdown request. login calls it with a null
     * appInfo, which is only read outside repackage mode.
     */
    private void initWithLoadingUi(final Activity activity, AppInfo appInfo, final OnInitListener listener) {
        LogUtil.Debug.log("ValroVanSdk", "valroVanInitWithLoadingUi");
        if (mIsRepackage) {
            InitManager.getInstance(activity).requestInitWithLoading(activity, mThridPartyPlatform.getAdverExt(), mThridPartyPlatform.channelExtData(activity), new InitCallback(activity, listener));
        } else {
        	channel_prop.put("ln_appid", appInfo.getAppId());
        	channel_prop.put("ln_appkey", appInfo.getAppSeceret());
        	channel_prop.put("ln_fusion_ver", "");
            mValroVanPlatform.init(activity, channel_prop, listener);
        }
        AssistSdkManager.getInstance(activity).init(activity, channel_prop);
    }

    public static boolean isRepackage() {
        return mIsRepackage;
    }

    /**
     * Gates login on init state. When the SDK is not ready, it re-runs init with a loading UI and
     * then calls itself again.
     */
    public void login(final Activity activity) {

        LogUtil.Debug.log("ValroVanSdk", "valroVanLogin-mIniting");

        // A blocked login returns without notifying the game through any callback.
        if (SdkConfig.loginBlocked) {
			return;
		}

        // check config and init
        if (SdkConfig.isInitialized() && (!mIsOpenThirdPartyPlatform || mThirdPartyInitReady)
                && (!mIsOpenValroVanPlatform || mValroVanInitReady)
                || !mIsRepackage || mIniting) {

            // Reached when the server init is stored and each enabled platform is ready, or when
            // not in repackage mode, or while an init is still running. For example, a repackaged
            // build with only openLogin true runs both platforms and needs both ready flags.
            if (mIsRepackage) {
				
            	// In repackage mode an update check comes first. When an update is needed, the
            	// update screen opens and login stops there. When LoginPreChecker refuses, nothing
            	// further happens here.
            	UpdateManager.getInstance().checkUpdate(activity, new UpdateManager.UpdateCallback() {
					
					@Override
					public void onUpdateResult(boolean needUpdate, final String downloadUrl ,final String title, final String content) {

				    	if (needUpdate) {

				    		ValroVanUpdateActivity.startUpdate(activity, downloadUrl, title, content);
                            
				    	}else if (LoginPreChecker.getInstance().canLogin(activity)){
                            loginWithNotice(activity);
                        }
					}
				});
			}
            else{
                mValroVanPlatform.login(activity);
            }
        } else {
            // Only reachable in repackage mode, since outside it the gate above always passes, so
            // the null appInfo is never read. On failure the game gets -104 with the server text
            // in parentheses: a message "m" gives initFailed + "(m)".
            initWithLoadingUi(activity, null, new OnInitListener() {
                @Override
                public void onSuccess() {
                    login(activity);
                }

                @Override
                public void onFailure(int i, String s) {
                    CallbackHandler.onLoginFailure(-104, CommonConfig.Messages.initFailed + "(" + s + ")");
                }
            });
        }
    }
    /**
     * Picks the login platform from openLogin: true means the third-party platform, which
     * handleInitResult initialised in that case; false means ValroVan, which it initialised in
     * that case. A non-empty notice delays the login until the notice is closed.
     */
    private void loginWithNotice(final Activity activity){
        if (!StringUtil.isEmpty(SdkConfig.initResult.getLoginNotice())) {
            FusionNoticeDialogActivity.show(activity, CommonConfig.Messages.loginNoticeTitle, SdkConfig.initResult.getLoginNotice(), new FusionNoticeDialogActivity.OnCloseListener() {
                @Override
                public void onClose() {
                    if (SdkConfig.initResult.isOpenLogin()) {
                        mThridPartyPlatform.login(activity);
                    } else {
                        mValroVanPlatform.login(activity);
                    }
                }
            });
        } else {
            if (SdkConfig.initResult.isOpenLogin()) {
                mThridPartyPlatform.login(activity);
            } else {
                mValroVanPlatform.login(activity);
            }
        }
    }
    

    /**
     * Does something only in repackage mode and only after a login has set SdkConfig.unionUid. It
     * then resolves the fixed bind URL through openRedirectUrl.
     */
    public void bindPhone(Activity activity) {
    	if (mIsRepackage) {
    		
    		if (SdkConfig.unionUid == null) {
    			LogUtil.Debug.log("ValroVanSdk", "Invalid login token");
    			return;
    		}else {

                openRedirectUrl(activity, "lnSdkUrl://uc/user/bind");
    			
    		}
    		
		}    	
    }

    /**
     * In repackage mode it returns before init completes. Otherwise it removes the rebate float
     * view from the constructor's activity, not the one passed in, and logs out of the platform
     * that openLogin selects.
     */
    public void logout(final Activity activity) {
        LogUtil.Debug.log("ValroVanSdk", "valroVanLogout");

        if (mIsRepackage && !SdkConfig.isInitialized()) {
            return;
        }

        RebateManager.getInstance().removeFloatView(mActivity);

        if (mIsRepackage) {
            if (SdkConfig.initResult.isOpenLogin()) {
                mThridPartyPlatform.logout(activity);
            } else {
                mValroVanPlatform.logout(activity);
            }
        } else {
            mValroVanPlatform.logout(activity);
        }

        // Clearing the union uid makes bindPhone a no-op until the next login. Stopping the
        // countdown ends the online-time uploads that setRoleData started.
        SdkConfig.unionUid = null;
        CountdownTask.stop();
        PicPopupManager.getInstance().release();
    }

    /**
     * The ValroVan platform is always forwarded lifecycle events. The third-party one follows it only
     * in repackage mode, and AssistSdkManager comes last. The other lifecycle methods keep the
     * same order.
     */
    public void onCreate2(Activity activity) {
        // Prepares the popup manager before the platforms see onCreate. logout and onDestroy2
        // release it.
        PicPopupManager.getInstance().init();
        LogUtil.Debug.log("ValroVanSdk", "onCreate");
        if (mIsRepackage) {
            mValroVanPlatform.onCreate(activity);
            mThridPartyPlatform.onCreate(activity);
        } else {
            mValroVanPlatform.onCreate(activity);
        }
        
        AssistSdkManager.getInstance(activity).onCreate(activity);
        // Attached after AssistSdkManager's onCreate. onDestroy2 detaches it at the end.
        SdkConfig.attach(activity);
        
        // JLibrary.InitEntry is skipped only when the brand contains "HUAWEI" and the API level
        // equals Build.VERSION_CODES.M. Throwable is caught, so a linkage error from the library
        // does not stop onCreate.
        if(!(DeviceUtils.getDeviceBrand(activity).contains("HUAWEI")&&Build.VERSION_CODES.M==Build.VERSION.SDK_INT)){
        	try {
        		JLibrary.InitEntry(activity);
			} catch (Throwable e) {
				e.printStackTrace();
			}
        } 

    }

    /**
     * Takes no activity, so AssistSdkManager is looked up with SdkConfig.currentActivity.
     */
    public void onNewIntent2(Intent intent){
    	LogUtil.Debug.log("ValroVanSdk", "onNewIntent");
    	
    	if (mIsRepackage) {
			mValroVanPlatform.onNewIntent(intent);
			mThridPartyPlatform.onNewIntent(intent);
		}else {
			mValroVanPlatform.onNewIntent(intent);
		}
    	
    	AssistSdkManager.getInstance(SdkConfig.currentActivity).onNewIntent(intent);
    }

    /**
     * Clears the union uid before the platforms are destroyed. AssistSdkManager then gets
     * onDestroy followed by onExit, and the rebate, popup and permission helpers are reset last.
     */
    public void onDestroy2(Activity activity) {
        LogUtil.Debug.log("ValroVanSdk", "onDestroy");
        
        SdkConfig.unionUid = null;
        
        if (mIsRepackage) {
			mValroVanPlatform.onDestroy(activity);
			mThridPartyPlatform.onDestroy(activity);
		}else {
			mValroVanPlatform.onDestroy(activity);
		}
        
        CountdownTask.stop();
        
        AssistSdkManager.getInstance(activity).onDestroy(activity);
        AssistSdkManager.getInstance(activity).onExit(activity);
        SdkConfig.detach(activity);

        RebateManager.getInstance().reset();

        PicPopupManager.getInstance().release();

        PermissionHelper.getInstance().reset();
    }

    public void onPause2(Activity activity) {
        LogUtil.Debug.log("ValroVanSdk", "onPause");
        if (mIsRepackage) {
			mValroVanPlatform.onPause(activity);
			mThridPartyPlatform.onPause(activity);
		}else {
			mValroVanPlatform.onPause(activity);
		}
        AssistSdkManager.getInstance(activity).onPause(activity);
        
    }

    public void onRestart2(Activity activity) {
        LogUtil.Debug.log("ValroVanSdk", "onRestart");
        if (mIsRepackage) {
			mValroVanPlatform.onRestart(activity);
			mThridPartyPlatform.onRestart(activity);
		}else {
			mValroVanPlatform.onRestart(activity);
		}
        AssistSdkManager.getInstance(activity).onRestart(activity);
    }

    public void onResume2(Activity activity) {
        LogUtil.Debug.log("ValroVanSdk", "onResume");
        if (mIsRepackage) {
			mValroVanPlatform.onResume(activity);
			mThridPartyPlatform.onResume(activity);
		}else {
			mValroVanPlatform.onResume(activity);
		}
        AssistSdkManager.getInstance(activity).onResume(activity);
    }

    /**
     * The countdown paused in onStop2 resumes here, before AssistSdkManager's onStart.
     */
    public void onStart2(Activity activity) {
        LogUtil.Debug.log("ValroVanSdk", "onStart");
        if (mIsRepackage) {
			mValroVanPlatform.onStart(activity);
			mThridPartyPlatform.onStart(activity);
		}else {
			mValroVanPlatform.onStart(activity);
		}
        CountdownTask.resume();
        AssistSdkManager.getInstance(activity).onStart(activity);
    }

    /**
     * All running HTTP tasks are stopped and the countdown paused while the activity is not
     * visible.
     */
    public void onStop2(Activity activity) {
        LogUtil.Debug.log("ValroVanSdk", "onStop");
        if (mIsRepackage) {
			mValroVanPlatform.onStop(activity);
			mThridPartyPlatform.onStop(activity);
		}else {
			mValroVanPlatform.onStop(activity);
		}
        OkHttpAsyncTask.stopAllHttpTask();
        CountdownTask.pause();
        AssistSdkManager.getInstance(activity).onStop(activity);
    }

    /**
     * After forwarding the result, it checks whether it answers the permission or scan activity
     * started by startPcLoginPermission or startScanPermission.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        LogUtil.Debug.log("ValroVanSdk", "onActivityResult");
        if (mIsRepackage) {
			mValroVanPlatform.onActivityResult(requestCode, resultCode, data);
			mThridPartyPlatform.onActivityResult(requestCode, resultCode, data);
		}else {
			mValroVanPlatform.onActivityResult(requestCode, resultCode, data);
		}
        AssistSdkManager.getInstance(SdkConfig.currentActivity).onActivityResult(requestCode,resultCode,data);

        handleScanResult(SdkConfig.currentActivity,requestCode,resultCode,data);
    }

    /**
     * PermissionHelper gets the result first and is then asked for its next request, so requests
     * are handled one result at a time.
     */
    public void onRequestPermissionsResult2(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.Debug.log("ValroVanSdk", "onRequestPermissionsResult");
        if (mIsRepackage) {
			mValroVanPlatform.onRequestPermissionsResult(requestCode,permissions,grantResults);
			mThridPartyPlatform.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}else {
			mValroVanPlatform.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}

        AssistSdkManager.getInstance(SdkConfig.currentActivity).onRequestPermissionsResult(requestCode,permissions,grantResults);

        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);

        PermissionHelper.getInstance().requestNext();
    }

    /**
     * Only the third-party platform receives configuration changes, and only in repackage mode.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mIsRepackage) {
			mThridPartyPlatform.onConfigurationChanged(newConfig);
		}
    }

    /**
     * Only the third-party platform receives saved instance state, and only in repackage mode.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mIsRepackage) {
			mThridPartyPlatform.onSaveInstanceState(outState);
		}
    }

    /**
     * Stores the role and its server id for charge, reports the role, and for type "3" also starts
     * rebate and popup requests and the periodic online-time upload with anti-addiction checks.
     * Data collection at the end runs in both modes.
     */
    public void setRoleData(final Context context, final GameRoleBean roleData) {
        LogUtil.Debug.log("ValroVanSdk", "setRoleData, type = " + roleData.getType());

        if (roleData != null) {
            mServerId = roleData.getServer_id();
        }

        mGameRoleData = roleData;
        // The role is stored before this check, so charge can use it even when init has not
        // completed.
        if (SdkConfig.initResult == null && mIsRepackage) {
            CallbackHandler.onLoginFailure(-104, CommonConfig.Messages.initFailed);
            return;
        }

        // The uid passed through sendValrovanUid is attached only when the role id matches the one
        // sent with it.
        if (roleData.getRoleid().equals(mRoleId)) {
        	roleData.setuId(mUid);
        }

        // Reports the role with the third-party advertising and channel data before the platform
        // itself gets setRoleData.
        if (mIsRepackage) {
            RoleReporter.getInstance().report(context, roleData, mThridPartyPlatform.getAdverExt(), mThridPartyPlatform.channelExtData(context), null);

            if ("3".equals(roleData.getType())) {

                // Rebate and popup each have their own try, so a failure in one does not stop the
                // other or the role forwarding below.
                try {
                    RebateManager.getInstance().requestRebate(mActivity, roleData);
                } catch (Exception e) {
                	e.printStackTrace();
                }
                try {
                    PicPopupManager.getInstance().requestPicPopup(mActivity, new PicPopupManager.PopupCloseListener() {
                        @Override
                        public void close() {

                        }
                    });
                } catch (Exception e) {
                	e.printStackTrace();
                }


            }

            mThridPartyPlatform.setRoleData(context, roleData);

            if ("3".equals(roleData.getType())) {
                // The tick interval comes from the server init result's alive value. Each tick
                // uploads online time for this role's id, server id and channel, passing the tick
                // time.
                CountdownTask.start((Activity) context, SdkConfig.initResult.getAlive(), new UploadOnlineManager.TickListener() {
                    @Override
                    public void onTick(long time) {
                        UploadOnlineManager.getInstance().uploadOnline(context, new ResultCallback<UploadOnlineResponse>() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onError(ApiError error) {

                            }

                            @Override
                            public void onComplete(final UploadOnlineResponse response) {

                                Log.i("ValroVanSdk", "t.data.current_time = " + response.data.current_time);
                                Log.i("ValroVanSdk", "t.data.online_time = " + response.data.online_time);
                                Log.i("ValroVanSdk", "t.data.limit_time = " + response.data.limit_time);
                                Log.i("ValroVanSdk", "t.data.is_allow_online = " + response.data.is_allow_online);
                                Log.i("ValroVanSdk", "t.data.cert_msg = " + response.data.cert_msg);
                                Log.i("ValroVanSdk", "t.data.expire_time = " + response.data.expire_time);
                                Log.i("ValroVanSdk", "t.data.type = " + response.data.type);

                                // The cert message and expiry stored here are read later by charge
                                // for its certification screen. With anti-addiction off, the
                                // response is only logged.
                                if (SdkConfig.initResult.isAntiAddiction()) {
                                    SdkConfig.certMsg = response.data.cert_msg;
                                    SdkConfig.certExpireTime = response.data.expire_time;
                                    // is_allow_online 0 with type 1 shows the blocking dialog. 0
                                    // with type 2 opens the cert UI with its first flag true. 1
                                    // with type 2 opens it with that flag false. Any other pair
                                    // shows nothing.
                                    if (response.data.is_allow_online == 0) {
                                        if (response.data.type == 1) {
                                            //不允许登录游戏，下线并弹窗
                                            showAntiAddictionDialog(response.data.cert_msg);
                                        } else if (response.data.type == 2) {
                                            CertResult.setCertCallback(new CertResult.CertCallback() {
                                                @Override
                                                public void onClose(boolean showCertUi, boolean closeFloat, boolean nomalClose, String certMsg) {
                                                    if (!nomalClose) {
                                                        if (showCertUi) {
                                                            showAntiAddictionDialog(certMsg);
                                                        }
                                                    }
                                                }
                                            });
                                            CertActivity.showCertUI(context, response.data.cert_msg, response.data.current_time, response.data.expire_time, true, true);
                                        }
                                    } else if (response.data.is_allow_online == 1) {
                                        if (response.data.type == 2) {
                                            //返回时长信息，弹窗展示时长，弹窗点击后关闭，继续显示时长條
                                            CertResult.setCertCallback(new CertResult.CertCallback() {
                                                @Override
                                                public void onClose(boolean showCertUi, boolean closeFloat, boolean nomalClose, String certMsg) {
                                                    if (!nomalClose) {
                                                        if (showCertUi) {
                                                            showAntiAddictionDialog(certMsg);
                                                        }
                                                    }
                                                }
                                            });
                                            CertActivity.showCertUI(context, response.data.cert_msg, response.data.current_time, response.data.expire_time, false, true);
                                        }
                                    }
                                }

                            }

							
                        }, roleData.getRoleid(), roleData.getServer_id(), roleData.getChannel(), time);
                    }
                });
            }
        } else {
            mValroVanPlatform.setRoleData(context, roleData);
        }

        // Sent in both modes. The context is cast to Activity, and any failure, including that
        // cast, is caught and only printed.
        try {
            JSONObject json = new JSONObject();
            json.put("event", roleData.getType());
            json.put("roleid", roleData.getRoleid());
            json.put("level", roleData.getLevel());
            json.put("server_id", roleData.getServer_id());
            json.put("roleCreateTime", roleData.getRoleCreateTime());
            json.put("ext", roleData.getExt());
            AssistSdkManager.getInstance(context).onCollectData((Activity)context, json);
        }catch (Exception e){
        	e.printStackTrace();
        }
    }

    /**
     * Not cancelable, and its only button finishes the constructor's activity and exits the
     * process, so the player cannot dismiss it and stay in the game.
     */
    private void showAntiAddictionDialog(String certMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("防沉迷系统");
        builder.setMessage(certMsg);
        builder.setPositiveButton("下线", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
                System.exit(0);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * "valrovan" whenever the channel config was not loaded.
     */
    public String getChannel(Activity activity) {
        String channel = "valrovan";
        if (mIsRepackage) {
			channel = SdkConfig.channel;
		}else {
			channel = "valrovan";
		}
		return channel;
    }

    /**
     * Returns "" before the server init result exists.
     */
    public String getVertifyKey() {
        return SdkConfig.initResult == null ? "" : SdkConfig.initResult.getVertifyKey();
    }

    public String getH5Url() {
        return SdkConfig.initResult == null ? "" : SdkConfig.initResult.getH5Url();
    }

    /**
     * false before init and whenever the init result's verify flag is off.
     */
    public boolean isVerified() {
        return (SdkConfig.initResult == null || !SdkConfig.initResult.isVertify()) ? false : true;
    }

    /**
     * @param activity
     * @return true:刘海屏  false:非刘海屏
     */
    public boolean isNotchScreen(Activity activity){
        return NotchUtils.isNotchScreen(activity);
    }

    /**
     * Entry point for init; the work is done in doInit.
     */
    public void init2(Activity activity, AppInfo appInfo, final OnInitListener listener) {
        LogUtil.Debug.log("ValroVanSdk", "valroVanInit");

        PreferenceHelper preferenceHelper = new PreferenceHelper(activity, "deviceId");
        preferenceHelper.getInt("permission_times", 0);
        doInit(activity, appInfo, listener);
    }

    /**
     * Chooses the platform by mode only, not by the openLogin switch.
     */
    public void exit(Activity activity, OnExitListener listener) {
        LogUtil.Debug.log("ValroVanSdk", "ValroVanExit");
        if (mIsRepackage) {
            mThridPartyPlatform.exit(activity, listener);
        } else {
            mValroVanPlatform.exit(activity, listener);
        }
    }

    /**
     * In repackage mode it orders through PayManager and routes the payment in ChargeCallback.
     * Otherwise it sends a JSON of the caller's fields straight to the ValroVan platform. The
     * params map is only used for logging.
     */
    public void charge(
    		final Context context
    		, final String orderId
    		, final String goodName
    		, final long amount
    		, final String serverNo
    		, final String roleName
    		, final String roleLevel
    		, final boolean isFixed
    		, final String extension
    		, final String flag
    		, String notifyUrl
            , final OnChargeListener listener) {
        LogUtil.Debug.log("ValroVanSdk", "valrovanCharge");
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("goodName", goodName);
        params.put("amount", String.valueOf(amount));
        params.put("serverNo", serverNo);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("isFixed", String.valueOf(isFixed));
        params.put("extension", extension);
        params.put("notifyUrl", notifyUrl);
        params.put("flag", flag);
        LogUtil.Detail.logParams("ValroVanSdk","charge",params);
        LogUtil.Debug.log("ValroVanSdk", params.toString());
        LogUtil.Debug.log("ValroVanSdk", "" + amount);

        // Without a server init result in repackage mode, the listener gets -104 and no order is
        // made.
        if (SdkConfig.initResult == null && mIsRepackage) {
        	if (listener != null) {
                listener.onFailure(-104, CommonConfig.Messages.initFailed);
            }
        	LogUtil.Debug.log("ValroVanSdk", "FusionSdkContext.initResult == null && mIsRepackage");
        	return ;
		}

        if (mIsRepackage) {
            try {
                // When the context is not an Activity, the repackage path ends here without
                // calling the listener.
                if ((context instanceof Activity)) {
                    String payServerNo = serverNo;
                    // The server id from setRoleData wins when it is not blank. With serverNo "s1"
                    // and mServerId "s9", "s9" is sent, while a blank mServerId keeps "s1".
                    // ChargeCallback still gets the caller's serverNo for cp_serverNo.
                    if (this.mServerId != null && !"".equals(this.mServerId.trim())) {
                        payServerNo = this.mServerId;
                    }

                    String uId;
                    if (mGameRoleData == null) {
                        uId = "";
                    } else {
                        uId = this.mGameRoleData.getRoleid();
                    }
                    String chParam = mThridPartyPlatform.getChannelAdver();
                    String old_serverNo = payServerNo;
                    // With forced certification status 0 and anti-addiction on, the cert screen is
                    // shown first, using the message and expiry stored by setRoleData and the
                    // current time in seconds. The order is placed only if its close callback
                    // reports showCertUi.
                    if ((ValroVanContext.certResult.getForce_cert_status() == 0) && (SdkConfig.initResult.isAntiAddiction())) {
                        CertResult.setCertCallback(new CertResult.CertCallback() {
                            @Override
                            public void onClose(boolean showCertUi, boolean closeFloat, boolean nomalClose, String certMsg) {
                                if (showCertUi) {
                                    PayManager.getInstance(context).pay(context, amount, extension, roleLevel,
                                            orderId, goodName, uId, roleName, old_serverNo, notifyUrl, flag, new SdkAgent.ChargeCallback(context, orderId, goodName, amount, serverNo, roleName, roleLevel, isFixed, extension, listener), SdkConfig.payExtData, chParam);
                                }
                            }
                        });

                        CertActivity.showCertUI(context, SdkConfig.certMsg, System.currentTimeMillis() / 1000L, SdkConfig.certExpireTime, false, true);
                    } else {
                        PayManager.getInstance(context).pay(context, amount, extension, roleLevel,
                                orderId, goodName, uId, roleName, old_serverNo, notifyUrl, flag, new SdkAgent.ChargeCallback(context, orderId, goodName, amount, serverNo, roleName, roleLevel, isFixed, extension, listener), SdkConfig.payExtData, chParam);
                    }
                }
            } catch (Exception e) {
            	e.printStackTrace();
            	// The detail string carries every charge argument, but the listener receives only
            	// the code -106 and the payFailed message.
            	ApiError error = new ApiError(-106, CommonConfig.Messages.payFailed, "valroVanCharge, orderId = " + orderId
                		+ ", goodName = " + goodName
                		+ ", amount = " + amount
                		+ ", serverNo = " + serverNo
                		+ ", roleName = " + roleName
                		+ ", roleLevel = " + roleLevel
                		+ ", isFixed = " + isFixed
                		+ ", extendsion = " + extension
                		+ ", notifyUrl = " + notifyUrl,
                		e);
            	
                if (listener != null) {
                    listener.onFailure(error.getCode(), error.getMessage());
                }
            }
        } else {

            // Nulls become "", amount is sent both as cp_amount and as gold, and the extension is
            // sent as "ext". notifyUrl and flag are not included on this path.
            JsonObject json = new JsonObject();
            json.addProperty("cp_orderId", orderId == null ? "" : orderId);
            json.addProperty("cp_goodName", goodName == null ? "" : goodName);
            json.addProperty("cp_amount", amount);
            json.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            json.addProperty("cp_roleName", roleName == null ? "" : roleName);
            json.addProperty("cp_rolelevel", roleLevel == null ? "" : roleLevel);
            json.addProperty("cp_isFixed", isFixed);
            json.addProperty("gold", amount);

            json.addProperty("ext", extension == null ? "" : extension);
            json.addProperty("order_id", orderId == null ? "" : orderId);
            mValroVanPlatform.orderAndPay(context, json, listener);
        }
    }


    /**
     * Takes the server's order response, merges the caller's order fields into it, and routes the
     * payment to a platform by check_pay and the init switches.
     */
    private class ChargeCallback implements ResultCallback<OrderResponse> {
        Context context;
        String orderId;
        String goodName;
        long amount;
        String serverNo;
        String roleName;
        String roleLevel;
        boolean isFixed;
        String extension;
        OnChargeListener listener;

        public ChargeCallback(Context context, String orderId, String goodName, long amount,
                              String serverNo, String roleName, String roleLevel,
                              boolean isFixed, String extension, OnChargeListener listener) {
            this.context = context;
            this.orderId = orderId;
            this.goodName = goodName;
            this.amount = amount;
            this.serverNo = serverNo;
            this.roleName = roleName;
            this.roleLevel = roleLevel;
            this.isFixed = isFixed;
            this.extension = extension;
            this.listener = listener;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(final OrderResponse response) {

        	// The response's data object is changed in place and then passed to the platform as
        	// the order. Here the extension goes under cp_extension, not the "ext" key the
        	// non-repackage path uses.
        	JsonObject data = response.getData();
        	
        	data.addProperty("cp_orderId", orderId == null ? "" : orderId);
            data.addProperty("cp_goodName", goodName == null ? "" : goodName);
            data.addProperty("cp_amount", amount);
            data.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            data.addProperty("cp_roleName", roleName == null ? "" : roleName);
            data.addProperty("cp_rolelevel", roleLevel == null ? "" : roleLevel);
            data.addProperty("cp_isFixed", isFixed);
            
            data.addProperty("cp_extension", extension == null ? "" : extension);
            
            // Only the exact string "1" counts as a checked payment.
            boolean isCheckPay = "1".equals(data.get("check_pay").getAsString());
            // Replaces the listener field with a wrapper, so every branch below, and any later
            // onError on this callback, reports through it. On success the wrapper also sends
            // order_id and cp_amount to AssistSdkManager.onPay.
            OnChargeListener originListener = listener;
            listener = new OnChargeListener() {
				
				@Override
				public void onSuccess(PayResult result) {
					if (originListener != null) {
						originListener.onSuccess(result);
					}
					
					try {
                        JSONObject json = new JSONObject();
                        json.put("order_id", data.get("order_id").getAsString());
                        json.put("amount", data.get("cp_amount").getAsString());
                        AssistSdkManager.getInstance(context).onPay((Activity)context, json);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
				}
				
				@Override
				public void onFailure(int ecode, String msg) {
					if (originListener != null) {
						originListener.onFailure(ecode, msg);
					}
				}
			};
            
            // Routing uses check_pay together with the init switches. With check_pay "1", pay goes
            // to the third-party platform. That platform is initialised here first when neither
            // switch is open, because handleInitResult skipped its init in that case. Without
            // check_pay, pay goes to the ValroVan platform, which is initialised here first when both
            // switches are open, for the same reason. Example: check_pay "1", openLogin true,
            // openPay false takes the first branch directly.
            if (isCheckPay && (SdkConfig.initResult.isOpenLogin() || SdkConfig.initResult.isOpenPay())) {
            	LogUtil.Debug.log("ValroVanSdk", "mThridPartyPlatform.charge");
            	mThridPartyPlatform.orderAndPay(context, data, listener);
            } else if (isCheckPay && !(SdkConfig.initResult.isOpenLogin() || SdkConfig.initResult.isOpenPay())) {
            	LogUtil.Debug.log("ValroVanSdk", "mThridPartyPlatform.init and charge");
            	mThridPartyPlatform.init((Activity)context, channel_prop, new OnInitListener() {
					
					@Override
					public void onSuccess() {
						mThridPartyPlatform.orderAndPay(context, data, listener);
					}
					
					@Override
					public void onFailure(int ecode, String msg) {
						if (listener != null) {
							listener.onFailure(ecode, msg);
						}
					}
				});
            } else if (!isCheckPay && (!SdkConfig.initResult.isOpenLogin() || !SdkConfig.initResult.isOpenPay())){
            	LogUtil.Debug.log("ValroVanSdk", "mValroVanPlatform.charge");
                mValroVanPlatform.orderAndPay(context, data, listener);
            } else if (!isCheckPay && (SdkConfig.initResult.isOpenLogin() && SdkConfig.initResult.isOpenPay())){
            	LogUtil.Debug.log("ValroVanSdk", "mValroVanPlatform.init and charge");
            	mValroVanPlatform.init((Activity)context, channel_prop, new OnInitListener() {
					
					@Override
					public void onSuccess() {
						mValroVanPlatform.orderAndPay(context, data, listener);
					}
					
					@Override
					public void onFailure(int ecode, String msg) {
						if (listener != null) {
							listener.onFailure(ecode, msg);
						}
					}
				});
            }else{
            	LogUtil.Debug.log("ValroVanSdk", CommonConfig.Messages.payUnavailable);
            	if (listener != null) {
            		listener.onFailure(-103, CommonConfig.Messages.payUnavailable);
				}
            }
            
            
        }

        @Override
        public void onError(ApiError error) {
            if (listener != null) {
                listener.onFailure(error.getCode(), error.getMessage());
            }
        }
    }
    /**
     * In repackage mode after init, it asks the server to resolve the URL and opens the resolved
     * one. On a request error it shows a toast and opens the original. Otherwise it opens the
     * given URL directly.
     */
    public void openRedirectUrl(Activity activity, final String url) {

        if (mIsRepackage) {
            if (SdkConfig.isInitialized()) {
                OkHttpAsyncTask<RediretUrlResponse> okHttpAsyncTask = new OkHttpAsyncTask<RediretUrlResponse>(
                        new ResultCallback<RediretUrlResponse>() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onError(ApiError error) {
                                Toast.makeText(activity, CommonConfig.Messages.redirectFailed, Toast.LENGTH_SHORT).show();
                                FloatWebViewActivity.start(activity, url);
                            }

                            @Override
                            public void onComplete(RediretUrlResponse response) {
                                FloatWebViewActivity.start(activity, response.data.getUrl());
                            }
                        }, RediretUrlResponse.class, activity);

                okHttpAsyncTask.execute(NetMsgHandler
                        .createRedirectUrlRequest(url));
            }else {
                FloatWebViewActivity.start(activity, url);
            }
        }else {
            FloatWebViewActivity.start(activity, url);
        }
    }
    /**
     * Dispatches on the method name through independent checks. Calls that return inside their
     * branch skip the forwarding at the end. Calls that fall through, such as sendValrovanUid,
     * bindPhone, scan or setNotification, also go to AssistSdkManager and return the active
     * platform's result, or null if that forwarding throws.
     */
    public Object invokeMethod2(final Activity activity, String method, String params) {

        LogUtil.Debug.log("ValroVanSdk","invokeMethod=" + method);
        LogUtil.Detail.log("ValroVanSdk","invokeMethodParam=" + params);

        // Expects {"uid":..,"role_id":..}. String.valueOf makes a number 123 into "123". If
        // parsing fails, the previous uid and role id stay.
        if ("sendValrovanUid".equals(method)) {
            LogUtil.Debug.log("ValroVanSdk","params="+params);
            try {
                JSONObject jsonObject = new JSONObject(params);
                mUid = String.valueOf(jsonObject.get("uid"));
                mRoleId = String.valueOf(jsonObject.get("role_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Unlike the other callbacks, this one passes the label itself as the first argument with
        // no JSON payload.
        if ("getChannelLabel".equals(method)) {
        	String channelLabel = getChannel(activity);
        	CallbackHandler.compatCallback(channelLabel, "SdkAgent", method ,null);
            return getChannel(activity);
        }
        if ("getVertifyKey".equals(method)) {
        	LogUtil.Detail.log("ValroVanSdk","getVertifyKey="+getVertifyKey());
            return getVertifyKey();
        }
        if ("isVertify".equals(method)) {
        	LogUtil.Detail.log("ValroVanSdk","isVertify="+isVerified());
        	return isVerified();
        }
        if ("getH5Url".equals(method)) {
        	return getH5Url();
        }

        // bindPhone returns nothing here, so the call continues to the forwarding at the end.
        if ("bindPhone".equals(method)) {
        	bindPhone(activity);
			
		}
        if ("isNotchScreen".equals(method)) {
            return isNotchScreen(activity);
        }
        // Reports the emulator check through the callback and returns it as well. isEmulatorSpec
        // only returns it.
        if ("isEmulator".equals(method)) {
            JSONObject json = new JSONObject();
            try {
                json.put("isEmulator",DeviceUtils.checkEmulator(activity));
                CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
            }catch (Exception e){
            	e.printStackTrace();
            }
        	return DeviceUtils.checkEmulator(activity);
        }
        if ("isEmulatorSpec".equals(method)) {
        	return DeviceUtils.checkEmulator(activity);
        }
        // Both the callback value and the return value are SdkConfig.fusionVersion.
        if ("getAdId".equals(method)) {
            JSONObject json = new JSONObject();
            try {
                json.put("getAdId",SdkConfig.fusionVersion);
                CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
            }catch (Exception e){
                e.printStackTrace();
            }
        	return SdkConfig.fusionVersion;
        }
        // All five keys are required. A missing one throws JSONException, which is logged, and
        // nothing is scheduled. startTime and endTime are parsed with the "yyyy-MM-dd" pattern,
        // and pushTime with DeviceUtils.parseTime.
        if ("setNotification".equals(method)) {
        	LogUtil.Debug.log("ValroVanSdk","本地消息推送---时间段定点推送");
        	try {
        		JSONObject jsonObject = new JSONObject(params);
            	String title = String.valueOf(jsonObject.get("title"));
            	String content = String.valueOf(jsonObject.get("content"));
            	String startTime = String.valueOf(jsonObject.get("startTime"));
            	String endTime = String.valueOf(jsonObject.get("endTime"));
            	String pushTime = String.valueOf(jsonObject.get("pushTime"));
            	LogUtil.Debug.log("ValroVanSdk","本地消息推送---json获取成功---"
            			+"title："+title+"/content："+content
            			+"/startTime："+startTime+"timeChange->"
            			+DeviceUtils.parseDate(startTime,"yyyy-MM-dd")+
            			"/endTime："+endTime+"timeChange->"
            			+DeviceUtils.parseDate(endTime,"yyyy-MM-dd")+"/pushTime："
            			+pushTime+"timeChange->"+DeviceUtils.parseTime(pushTime));

            	DeviceUtils.scheduleNotification(activity,title,content,DeviceUtils.parseDate(startTime,"yyyy-MM-dd"),
            			DeviceUtils.parseDate(endTime,"yyyy-MM-dd"),DeviceUtils.parseTime(pushTime));
        	} catch (JSONException e) {
        		e.printStackTrace();
        		LogUtil.Debug.log("ValroVanSdk","本地消息推送---json转化错误---"+e.toString());
        	}
        }
        
        // The callback carries an empty JSON object.
        if ("getPermissionState".equals(method)) {
            JSONObject json = new JSONObject();
            try {
                CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
            }catch (Exception e){
            	e.printStackTrace();
            }
		}
        
        if ("toSetting".equals(method)) {
		}
        
        if ("getAndroid_ID".equals(method)) {

        	JSONObject json = new JSONObject();
            try {
                json.put("androidId", DeviceUtils.getAndroidId(activity));
                CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
            }catch (Exception e){
            	e.printStackTrace();
            }
		}

        // Delegated to the ValroVanSdk instance, and the call still falls through to the
        // forwarding at the end.
        if ("scan".equals(method)) {

            ValroVanSdk.getInstance(activity).scan(activity,params);

        }
        if ("scanWithSerZone".equals(method)) {
            ValroVanSdk.getInstance(activity).scanWithSerZone(activity,params);
        }
        // Reports "1" when ln_channel is one of the nine listed channel names. An absent
        // ln_channel gives "0", since the list holds no null.
        if ("isSupportPc".equals(method)) {

            JSONObject json = new JSONObject();
            try {
                List<String> channelList = new ArrayList<String>(Arrays.asList("valrovan",
                        "gdt_valrovan",
                        "uc_valrovan",
                        "ocpc_baidu_valrovan",
                        "kuaishou_valrovan",
                        "kuaishou_fenbao",
                        "toutiaohio",
                        "jinritoutiaozhubo",
                        "toutiaotoufang"));
                json.put("isSupport",channelList.contains(channel_prop.getProperty("ln_channel")) ? "1" : "0");
                CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if ("getPcLoginCode".equals(method)) {

            // An unparsable params string or a missing server_zone leaves the zone "", so the
            // built string ends in "||".
            String serverZone = "";

            try {
                JSONObject jsonObject = new JSONObject(params);
                serverZone = jsonObject.getString("server_zone");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Joins eight fields in a fixed order. A null field appears as the text "null". The
            // result stays in mPCLoginCode_Params, so a later QR scan verification reuses it.
            mPCLoginCode_Params = ValroVanContext.appInfo.getAppId()
                                    + "||" + ValroVanContext.appInfo.getAppSeceret()
                                    + "||" + SdkConfig.source
                                    + "||" + SdkConfig.unionUid
                                    + "||" + SdkConfig.accountName
                                    + "||" + SdkConfig.sessionToken
                                    + "||" + ValroVanContext.initResultBean.access_token
                                    + "||" + serverZone;

            // A success reports the code under "getPcLoginCode". An error is only shown as a
            // toast, with no callback to the game.
            LoginCodeManager.getInstance(activity).requestPcLoginCode(activity, mPCLoginCode_Params == null ? "" : mPCLoginCode_Params, new ResultCallback<GetPcLoginCodeResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(ApiError error) {
                    Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(GetPcLoginCodeResponse response) {

                    JSONObject json = new JSONObject();
                    try {
                        json.put("code",response.data.getPc_login_code());
                        CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", "getPcLoginCode", json);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        if ("getChannelParm".equals(method)) {


            // channel.properties is read into a fresh copy, so the values put at runtime, such as
            // ln_fusion_ver and, in non-repackage mode, ln_appid and ln_appkey, stay in the agent's
            // channel_prop. The callback still gets the full JSON including the keys; only the log
            // copy leaves them out.
            try {
                InputStream inputStream = activity.getAssets().open("channel.properties");
                Properties channel_prop = new Properties();
                channel_prop.load(inputStream);
                JSONObject json = new JSONObject();
                try {
                    json.put("ln_fusion_ad_ver",channel_prop.getProperty("ln_fusion_ad_ver"));
                    json.put("ln_appid",channel_prop.getProperty("ln_appid"));
                    json.put("ln_fusion_ver",channel_prop.getProperty("ln_fusion_ver"));
                    json.put("ln_fusion_appkey",channel_prop.getProperty("ln_fusion_appkey"));
                    json.put("ln_appkey",channel_prop.getProperty("ln_appkey"));
                    json.put("ln_fusion_appid",channel_prop.getProperty("ln_fusion_appid"));
                    json.put("ln_channel",channel_prop.getProperty("ln_channel"));
                    // 日志中不输出应用密钥
                    JSONObject logJson = new JSONObject(json.toString());
                    logJson.remove("ln_fusion_appkey");
                    logJson.remove("ln_appkey");
                    LogUtil.Debug.log("ValroVanSdk","LogUtil.Info.i"+logJson.toString());
                    CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reports the UUID through the callback. getDeviceUUIDSpec returns it directly instead.
        if ("getDeviceUUID".equals(method)) {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", DeviceUtils.getDeviceUUID(activity));
                CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
            }catch (Exception e){
            	e.printStackTrace();
            }
        }
        if ("getDeviceUUIDSpec".equals(method)) {
            return DeviceUtils.getDeviceUUID(activity);
        }

        // The root check runs twice, once for the callback and once for the return value.
        if ("isRoot".equals(method)) {
        	JSONObject json = new JSONObject();
            try {
                json.put("is_root", DeviceUtils.checkRoot());
                CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
            }catch (Exception e){
            	e.printStackTrace();
            }
            return DeviceUtils.checkRoot();
        }

        // Before init, the put throws and the exception is caught, so no callback is made and ""
        // is returned.
        if ("getAccessToken".equals(method)) {
            JSONObject json = new JSONObject();
            try {
                json.put("access_token", SdkConfig.initResult.getAccessToken());
                CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
            }catch (Exception e){
                e.printStackTrace();
            }
            return SdkConfig.initResult == null ? "" : SdkConfig.initResult.getAccessToken();
        }

        // Stays false below API 21. For the two manufacturer names checked, it reads a vendor
        // setting through Settings.System instead of PowerManager. A setting that is not present
        // leaves false.
        if ("isPowerSaveMode".equals(method)) {

            boolean isPowerSaving = false;

            PowerManager powerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);

            Log.e("ValroVanSdk","当前设备--"+ Build.MANUFACTURER);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {

                    Log.e("ValroVanSdk", "Xiaomi");
                    try {
                        // For this manufacturer, the value 1 counts as power saving.
                        int xiaomiValue = Settings.System.getInt(activity.getContentResolver(), "POWER_SAVE_MODE_OPEN");
                        if (xiaomiValue == 1) {
                            isPowerSaving = true;
                        }
                        Log.e("ValroVanSdk", "Xiaomi-----" + isPowerSaving);
                    } catch (Settings.SettingNotFoundException e) {
                        Log.e("ValroVanSdk", "Error");
                    }
                } else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                    Log.e("ValroVanSdk", "Huawei");
                    try {
                        int huaweiValue = Settings.System.getInt(activity.getContentResolver(), "SmartModeStatus");
                        Log.e("ValroVanSdk", "Huawei--value:" + huaweiValue);
                        // For this manufacturer, the value 4 counts as power saving. Any other
                        // value leaves false.
                        if (huaweiValue == 4) {
                            isPowerSaving = true;
                        }
                        Log.e("ValroVanSdk", "Huawei-----" + isPowerSaving);
                    } catch (Settings.SettingNotFoundException e) {
                        Log.e("ValroVanSdk", "Error");
                    }
                } else {
                    isPowerSaving = powerManager.isPowerSaveMode();
                    Log.e("ValroVanSdk", "isPowerSaving:" + isPowerSaving);
                }
            }

            // The boolean becomes "1" or "0", which is both reported through the callback and
            // returned.
            String saveMode = "0";

            if (isPowerSaving == true) {
                saveMode = "1";
            }
            JSONObject json = new JSONObject();
            try {
                json.put("saveMode",saveMode);
                CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
            }catch (Exception e){
                e.printStackTrace();
            }

            // The receiver is registered on the calling activity only on the first such call per
            // SdkAgent. Later changes then arrive through BatteryModeReceiver, not through
            // repeated calls.
            if (!batteryReceiverRegistered) {
                Log.e("SdkAgent","register battery mode receiver");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
                intentFilter.addAction("huawei.intent.action.POWER_MODE_CHANGED_ACTION"); //华为、小米省电模式
                intentFilter.addAction("miui.intent.action.POWER_SAVE_MODE_CHANGED");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intentFilter.addAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                }
                BatteryModeReceiver receiver = new BatteryModeReceiver();
                activity.registerReceiver(receiver, intentFilter);
                batteryReceiverRegistered = true;
            }


            return saveMode;
        }

        // Reports ValroVanContext.is_show_yf under the key is_show_redbate.
        if ("is_show_redbate".equals(method)) {
            Log.e("ValroVanSdk","is_show_redbate-is_show_yf:"+ValroVanContext.is_show_yf);
            JSONObject json = new JSONObject();
            try {
                json.put("is_show_redbate", ValroVanContext.is_show_yf);
                CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Posted to the UI thread, since it shows the rebate float view.
        if ("show_redbate".equals(method)) {
            Log.e("ValroVanSdk","研发调用-show_redbate-展开红包界面");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RebateManager.getInstance().showRebateFloat();
                }
            });
        }

        // Closes every registered rebate dialog first, so a new call replaces the previous set.
        if ("checkRebateFinish".equals(method)) {
            Log.e("ValroVanSdk", "研发调用-checkRebateFinish-提供研发查询是否有可领取的奖励-" + params + "-" + System.currentTimeMillis());
            RebateDialog.dismissAll();

            try {
                JSONObject jsonObject = new JSONObject(params);
                String type = String.valueOf(jsonObject.get("type"));

                String ext = "";

                // ext is read only for types "1" and "2", and any other type sends "". A type "1"
                // call without ext throws and is caught below, so no request is sent.
                if (type.equals("1") || type.equals("2")) {
                    Log.e("ValroVanSdk", "当前上报类型需获取透传参数，为等级或累充");

                    ext = String.valueOf(jsonObject.get("ext"));
                } else {
                    Log.e("ValroVanSdk", "当前上报类型需获取透传参数，为非等级或累充");

                }

                // The task is marked not cancelable, and the request carries SdkConfig.userId, the
                // type and ext.
                OkHttpAsyncTask<CheckReBateResponse> okHttpAsyncTask = new OkHttpAsyncTask<CheckReBateResponse>(
                        new ResultCallback<CheckReBateResponse>() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onError(ApiError error) {
                                Log.e("lnsdk", error.getMessage());
                            }

                            @Override
                            public void onComplete(CheckReBateResponse response) {
                                if (response.data.getCode().equals("0") || response.data.getCode() == "0") {

                                    Log.e("lnsdk", "1getIs_finish-" + response.data.getIs_finish());
                                    if (response.data.getIs_finish().equals("1") || response.data.getIs_finish() == "1") {

                                        Log.e("lnsdk", "2getIs_finish-" + response.data.getIs_finish());

                                        List<CheckReBateResponse.RedContent> rebateArr = response.data.getContent();
                                        // Reverses the response's own list before showing it, so
                                        // contents [a, b, c] open dialogs in the order c, b, a.
                                        // Each dialog is registered so the next checkRebateFinish
                                        // call can dismiss it.
                                        Collections.reverse(rebateArr);

                                        Log.e("lnsdk", "红包数组长度-" + rebateArr.size());

                                        for (int i = 0; i < rebateArr.size(); i++) {

                                            Log.e("lnsdk", "当前数组下标-" + i + "红包数组id-" + rebateArr.get(i).getId() + "-红包数组内容-" + rebateArr.get(i).getDesc());

                                            RebateDialog rebateDialog = new RebateDialog(activity, rebateArr.get(i).getDesc(), RebateManager.getInstance().getFloatView(), rebateArr.get(i).getTk(), response.data.getType(), ResourceHelper.getInstance().getStyleId("MyDialogStyle"));

                                            rebateDialog.show();
                                            rebateDialog.setCancelable(false);
                                            RebateDialog.register(rebateDialog);

                                        }
                                    } else {
                                        Log.e("lnsdk", "getIs_finish为0");
                                    }
                                } else {
                                    Log.e("lnsdk", "判断是否可领取红包接口访问未成功");
                                }

                            }
                        }, CheckReBateResponse.class, activity);

                okHttpAsyncTask.setCancelAble(false);
                okHttpAsyncTask.execute(NetMsgHandler.createCheckReBateRequest(SdkConfig.userId, type,ext));

            }catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Reports under the "valrovan" and "ValroVanPlatform" names, unlike the other calls, and returns
        // the JSON object itself.
        if ("getLnUnionUid".equals(method)) {
            Log.e("ValroVanSdk","研发调用-getLnUnionUid-小游戏相关接口");

            JSONObject json = new JSONObject();
            try {
                // org.json drops a key when it is put with a null value, so ln_union_uid is absent
                // from the payload before login sets a union uid.
                json.put("ln_union_uid", SdkConfig.unionUid);
                json.put("ln_fusion_appid", SdkConfig.fusionAppId);
                CallbackHandler.compatCallback("valrovan", "ValroVanPlatform", method, json);
                return json;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Reads the flag from channel_prop with default "false" and reports it as a string.
        if ("isSupportOneTapPay".equals(method)) {
			JSONObject json = new JSONObject();
			String isSupport = channel_prop.getProperty("is_support_onetap_pay", "false");
            try {
            	json.put("isSupportOneTapPay", isSupport);
				CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        // Reports is_show "true" only when params parse and contain both title and docs. Otherwise
        // the JSONException is printed and no callback is made.
        if ("showPermissionDocs".equals(method)) {
        	try {
        		JSONObject json = new JSONObject(params);
        		String title = json.getString("title");
        		String docs = json.getString("docs");
				
        		JSONObject resultJson = new JSONObject();
				resultJson.put("is_show", "true");
				CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, resultJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

        // Sends "" when SdkConfig.ipInfo is null.
        if ("getIpInfo".equals(method)) {

            Log.i("ValroVanSdk","研发调用-getIpInfo");
            JSONObject json = new JSONObject();
            try {
                json.put("ip_info", SdkConfig.ipInfo != null ? SdkConfig.ipInfo : "");
                CallbackHandler.compatCallback(getChannel(activity), "SdkAgent", method, json);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // These event names are passed to reportEvent unchanged, with the raw params string, and
        // then fall through to the forwarding below.
        if("sendGameZoneId".equals(method)){
            reportEvent(activity,"sendGameZoneId",params);
        }
        if("clientEvent".equals(method)){
            reportEvent(activity,"clientEvent",params);
        }
        if("roleCeatePage".equals(method)){
            reportEvent(activity,"roleCeatePage",params);
        }
        if("initialize".equals(method)){
            reportEvent(activity,"initialize",params);
        }
        if("selectServer".equals(method)){
            reportEvent(activity,"selectServer",params);
        }
        if("finishServer".equals(method)){
            reportEvent(activity,"finishServer",params);
        }
        if("gameCert".equals(method)){
            reportEvent(activity,"gameCert",params);
        }
        if("enterGame".equals(method)){
            reportEvent(activity,"enterGame",params);
        }


        // AssistSdkManager sees every call that reaches here, and then the platform of the current
        // mode supplies the return value.
        try {
            AssistSdkManager.getInstance(activity).invokeMethod(activity,method,params);


            if (mIsRepackage) {
                return mThridPartyPlatform.invokeMethod(activity, method, params);
            } else {
                return mValroVanPlatform.invokeMethod(activity, method, params);
            }

        }catch (Exception e){
        	e.printStackTrace();
        }

        return null;
    }

    /**
     * Guards registration of the power-mode receiver, so it is registered at most once per
     * SdkAgent.
     */
    private boolean batteryReceiverRegistered = false;
    /**
     * Turns power-mode broadcasts into isPowerSaveMode callbacks. It always passes "valrovan" as
     * the channel name, not getChannel. reportedMode is only used for the final log line.
     */
    public class BatteryModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("ValroVanSdk",intent.getAction());

            // 最后一次回调给游戏的省电模式状态
            String reportedMode = "0";

                // A vendor broadcast is reported only when its extras contain "state", where the
                // int 1 means saving. Without the extra, no callback is made.
                if(intent.getAction().equals("huawei.intent.action.POWER_MODE_CHANGED_ACTION")) {
                    Bundle extras = intent.getExtras();
                    String saveMode = "0";
                    if (extras != null && extras.containsKey("state")) {
                        if (intent.getExtras().getInt("state") == 1) {
                            saveMode = "1";
                        }
                        JSONObject json = new JSONObject();
                        try {
                            json.put("saveMode", saveMode);
                            CallbackHandler.compatCallback("valrovan", "SdkAgent", "isPowerSaveMode", json);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        reportedMode = saveMode;
                    }
                    Log.e("ValroVanSdk", "华为省电模式开启：" + intent.getIntExtra("state", 0));
                }else if(intent.getAction().equals("miui.intent.action.POWER_SAVE_MODE_CHANGED")) {
                    Bundle extras = intent.getExtras();
                    String saveMode = "0";
                    // This vendor broadcast is reported only when the boolean extra is present.
                    if (extras != null && extras.containsKey("POWER_SAVE_MODE_OPEN")) {
                        if (intent.getExtras().getBoolean("POWER_SAVE_MODE_OPEN")) {
                            saveMode = "1";
                        }
                        JSONObject json = new JSONObject();
                        try {
                            json.put("saveMode", saveMode);
                            CallbackHandler.compatCallback("valrovan", "SdkAgent", "isPowerSaveMode", json);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        reportedMode = saveMode;
                    }
                    Log.e("ValroVanSdk", "小米省电模式开启：" + intent.getBooleanExtra("POWER_SAVE_MODE_OPEN", false));
                }else {
                    String action = intent.getAction();
                    PowerManager powerManager = (PowerManager) context
                            .getSystemService(Context.POWER_SERVICE);
                    boolean isPowerSaving = false;

                    Log.e("SdkAgent", "onReceive action : " + action);

                    // The standard action re-queries PowerManager instead of reading extras. Any
                    // other registered action reaches no branch that reports.
                    if ("android.os.action.POWER_SAVE_MODE_CHANGED".equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        isPowerSaving = powerManager.isPowerSaveMode();
                        String saveMode = "0";

                        if (isPowerSaving == true) {
                            saveMode = "1";
                        }
                        JSONObject json = new JSONObject();
                        try {
                            json.put("saveMode", saveMode);
                            CallbackHandler.compatCallback("valrovan", "SdkAgent", "isPowerSaveMode", json);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        reportedMode = saveMode;

                    }
            }

            Log.e("ValroVanSdk","powersavechange:isPowerSaveMode- "+reportedMode);
        }

    }
    public boolean isEmulator(Activity activity) {
        return DeviceUtils.checkEmulator(activity);
    }

    /**
     * Routes by mode. An exception from the platform is only printed, and the listener may then
     * receive no call.
     */
    public void verifiMobile(Context context, OnVerifiMobileListener listener) {
    	try {
	        if (mIsRepackage) {
	            mThridPartyPlatform.verifiMobile(context, listener);
	        } else {
	            mValroVanPlatform.verifiMobile(context, listener);
	        }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    /**
     * Exceptions from AssistSdkManager are printed and dropped, so doInit and invokeMethod2
     * continue after a failed report.
     */
    public void reportEvent(Activity activity,String event,String json_value) {
        try {
            AssistSdkManager.getInstance(activity).reportMethod(activity, event, json_value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both permission starters and matched by handleScanResult when onActivityResult2
     * forwards the result.
     */
    private static final int scanRequestCode = 10086;



    /**
     * Builds the same eight-field login string as getPcLoginCode, but here a parse failure keeps
     * the previous value. It then opens the permission activity, whose result must come back
     * through onActivityResult2 to be handled.
     */
    public void startPcLoginPermission(final Activity activity, String params){

        try {
            JSONObject jsonObject = new JSONObject(params);

            String serverZone = jsonObject.getString("server_zone");

            mPCLoginCode_Params = ValroVanContext.appInfo.getAppId()
                                   + "||" + ValroVanContext.appInfo.getAppSeceret()
                                   + "||" + SdkConfig.source
                                   + "||" + SdkConfig.unionUid
                                   + "||" + SdkConfig.accountName
                                   + "||" + SdkConfig.sessionToken
                                   + "||" + ValroVanContext.initResultBean.access_token
                                   + "||" + serverZone;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(activity, RequestPermissionActivity.class);
        activity.startActivityForResult(intent, scanRequestCode);
    }



    /**
     * Stores params as given, not as the eight-field string, and opens the same permission
     * activity.
     */
    public void startScanPermission(final Activity activity,String params){

        mPCLoginCode_Params = params;

        Intent intent = new Intent(activity, RequestPermissionActivity.class);
        activity.startActivityForResult(intent, scanRequestCode);
    }

    /**
     * Rebuilt on each scan result with the fusion version, app key and app id.
     */
    private JSONObject mVertifyParams;

    /**
     * A null result intent does nothing. A result without scan_result shows a toast. Otherwise it
     * verifies the scanned code together with mPCLoginCode_Params, or "" if that was never set,
     * and shows the server's message or error as a toast.
     */
    private void handleScanResult(final Activity activity,int requestCode,int resultCode,Intent data) {

        //处理扫描结果（在界面上显示）
        if (requestCode == scanRequestCode) {
            if (data == null){
                return;
            }
            String scanResult = data.getStringExtra("scan_result");
            if (scanResult != null) {

                mVertifyParams = new JSONObject();

                try {
                    mVertifyParams.put("fusion_ver", SdkConfig.fusionVersion);
                    mVertifyParams.put("fusion_app_key", SdkConfig.fusionAppKey);
                    mVertifyParams.put("fusion_app_id", SdkConfig.fusionAppId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LoginCodeManager.getInstance(activity).verifyQrCode(activity, scanResult, mPCLoginCode_Params==null ? "" : mPCLoginCode_Params, mVertifyParams, new ResultCallback<VerifyQrCodeResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(ApiError error) {
                        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(VerifyQrCodeResponse response) {
                        Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                Toast.makeText(activity,"二维码为空",Toast.LENGTH_SHORT).show();
            }

        }
    }
}
