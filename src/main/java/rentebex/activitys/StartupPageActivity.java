/*
 * Launch screen that prepares the app and then hands off to the next screen. It sets the age icon
 * from manifest meta-data and initialises Utils with this activity. It runs initApp either at once
 * or after the privacy prompt and permission requests. initApp loads pay code data, runs the
 * addiction init, then waits for the start plugin to close, or 3 seconds, before requesting a
 * start ad. Success and error both lead to startIntroductoryPages, which finishes this screen and
 * opens either the KENG_ACTIVITY activity or AuthenticationActivity.
 */
package rentebex.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import rentebex.anti.AddictionUtils;
import rentebex.baseframe.kengsdk.R;
import rentebex.config.PayCodeConfig;
import rentebex.core.KengSDK;
import rentebex.dialog.Alert;
import rentebex.dialog.PermissionPrompt;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.handler.PermissionHelper;
import rentebex.handler.PermissionModel;
import rentebex.handler.StartAdHandler;
import rentebex.listeners.AlertCallListener;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.CommonCloseListener;
import rentebex.modules.StartInit;
import rentebex.utils.KSDK;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 启动页面
 */
public class StartupPageActivity extends KengBaseActivity{
	/**
	 * Created only on the permission branch of onCreate; the result callbacks below forward to it.
	 */
	PermissionHelper myPermission;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

		setContentView(R.layout.rentebex_start_vertical);
		String age= Utils.getMetaDataKey("GONE_KENGSDK_AGE_ICON", "unuse");
		// A value of "use" hides the icon; the switch below can still change its image while it
		// stays hidden.
		if (age.equals("use")){
			this.findViewById(R.id.kengsdk_age).setVisibility(View.GONE);
		}
		String ageKey = Utils.getMetaDataKey("KENGSDK_AGE_ICON");
		// Only "8", "12" and "16" swap the drawable; any other value logs an error and keeps the
		// layout's image.
		if (ageKey != null){
			switch (ageKey){
				case "8":
					((ImageView) this.findViewById(R.id.kengsdk_age)).setImageResource(R.drawable.kengsdk_8);
					break;
				case "12":
					((ImageView) this.findViewById(R.id.kengsdk_age)).setImageResource(R.drawable.kengsdk_12);
					break;
				case "16":
					((ImageView) this.findViewById(R.id.kengsdk_age)).setImageResource(R.drawable.kengsdk_16);
					break;
				default:
					ZLog.error("KENGSDK_AGE_ICON的有效值为8、12、16");
			}
		}

		//初始化工具类
		Utils.init(StartupPageActivity.this);
        //底部导航栏隐藏
        hideBottomUIMenu();
        // Runs after Utils.init so that Utils is ready when the start intent is read.
        Utils.initStartIntent(getIntent());
	// 6.0动态获取运行权限的判断

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&!Utils.getMetaDataKey("DISABLE_PRIVACY_PROTOCOL", "unuse").equals("use")) {

			ZLog.log("请求获取基础权限！");
			// 添加需要申请的权限
            ArrayList<PermissionModel> requestedPermissionList = new ArrayList<>();
			requestedPermissionList.add(new PermissionModel("电话", Manifest.permission.READ_PHONE_STATE,"为保障您正常使用游戏的服务，确保游戏服务功能的正常运行，优化游戏产品体验，保障您的账号安全，我们会收集您的设备信息、网络身份识别信息和网络环境信息，包括设备ID、设备类型和版本、系统版本、IP地址、MAC地址、应用ID、网络类型等信息。", 101));
			requestedPermissionList.add(new PermissionModel("存储空间", Manifest.permission.WRITE_EXTERNAL_STORAGE,"为保障您正常使用游戏的服务，确保游戏服务功能的正常运行，我们需要您允许我们读写你的存储卡，以方便我们临时保存一些用户临时存档数据、以及游戏的扩展内容。", 100));
			requestedPermissionList.add(new PermissionModel("网络请求", Manifest.permission.INTERNET,"为保障您正常使用游戏的服务，确保游戏服务功能的正常运行，我们需要您允许我们访问网络，使应用得到完整的游戏网络服务（不限于网络存档、网络下载）。", 102));
			//multiple permission applications
			myPermission = new PermissionHelper(this, requestedPermissionList);
			// add the callback after applying for all permissions

			myPermission.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
				@Override
				public void onAfterApplyAllPermission() {
					ZLog.log("权限已应用！");
					initApp();
				}
			});
			// With earlier consent, permissions are checked at once; otherwise the prompt must be
			// accepted first, and cancelling it calls Utils.close.
			if (AddictionUtils.isAgreeToPrivacyAgreement()) {
				// 判断是否需要（重新）申请权限
				if (myPermission.isAllRequestedPermissionGranted()) {
					ZLog.log("已获得基本权限！");
					initApp();
				} else {
					ZLog.log("正在申请基本权限！");
					myPermission.applyPermissionsByTips();
				}
			} else {
				new PermissionPrompt(new AlertCallListener() {
					@Override
					public Boolean onOk(Alert alert) {
						// 判断是否需要（重新）申请权限
						if (myPermission.isAllRequestedPermissionGranted()) {
							ZLog.log("已获得基本权限！");
							initApp();
						} else {
							ZLog.log("正在申请基本权限！");
							myPermission.applyPermissionsByTips();
						}
						// Consent is stored after the permission check has started, so the next
						// launch takes the branch above.
						AddictionUtils.agreeToPrivacyAgreement();
						return true;
					}

					@Override
					public Boolean onCannel(Alert alert) {
						Utils.close();
						return false;
					}
				});
			}

		} else {
			initApp();
		}
        // Runs on every launch and on every branch, so rows in NoticeAdapter start without the
        // tapped background.
        SharedObject.updateKey("k_click_Notice", "unclick");

	}

	public void getData() {
		PayCodeConfig.getPayCodeData();
	}


	public void initApp(){
		ZLog.log("initApp");
		// 检测权限配置
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermiss();
		}

		getData();
		// Runs after getData has requested the pay code data.
		ApplicationInitFactory.initAddictionApplictionInit(StartupPageActivity.this);

		StartInit startInit = KengSDK.getInstance().getPlugin().getStartPlugin();
		if (startInit != null) {
			startInit.onStartShow(new CommonCloseListener() {
				@Override
				public void onClose() {
					ZLog.log("启动页关闭");
					showStartAd();
				}
			});
		} else {
			//延迟3秒后展示开屏广告
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ZLog.log("启动页关闭");
					showStartAd();
				}
			}, 3000);
		}
	}
    private void checkPermiss(){
        // Only in debug builds; it reads the permissions declared in the manifest and logs when
        // none can be read.
        if (KSDK.isDebug) {
            // 检测权限配置
            PackageManager pm = getPackageManager();
            String[] permissions = null;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                permissions = packageInfo.requestedPermissions;
                Log.i("name", packageInfo.packageName);
                if (permissions != null) {
                    for (int i = 0; i < permissions.length; i++) {
                    }
                } else {
                    ZLog.log("权限配置[无法读取]");
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }



	public void showStartAd() {
		ZLog.log("开屏广告调起展示");
		// Both callbacks continue to the next screen, so a failed ad never stops startup.
		StartAdHandler.getInstance().requestOtherStartAd(new CommonCallListener() {
			@Override
			public void onSuccess() {
				ZLog.log("广告调起展示成功");
				startIntroductoryPages();
			}

			@Override
			public void onError(int i, String s) {
				ZLog.log("广告调起展示失败，错误代码：" + i + "，错误信息：" + s);
				startIntroductoryPages();
			}
		});
	}

	/**
	 * 开始宣传页和启动页面
	 */
	public void startIntroductoryPages() {
		// finish only marks this activity to close, so the startActivity calls below still run
		// from it.
		this.finish();
		//判断是否开启实名认证
		String age = Utils.getMetaDataKey("KENGSDK_UN_AUTHENTICATION", "unuse");
		// "use" skips real-name authentication and runs the activity named in KENG_ACTIVITY
		// meta-data.
		if (age.equals("use")) {
			Utils.runActivity(Utils.getMetaDataKey("KENG_ACTIVITY"));
		} else {
			//启动实名认证界面
			Intent intent_age = new Intent(StartupPageActivity.this, AuthenticationActivity.class);
			startActivity(intent_age);
		}
		((Activity) Utils.getContext()).overridePendingTransition(R.anim.alpha_anim_in, R.anim.alpha_anim);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on so PermissionHelper can handle the requests it started.
		myPermission.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A callback for applying for permissions
		myPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
