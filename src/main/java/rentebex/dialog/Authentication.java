/*
 * Shows either a real-name check or an agreement-confirmation dialog, chosen by manifest metadata
 * flags that are read with "unuse" as the default. The constructor fixes the title, text and
 * button labels, and `onBuilderDisplay` builds the body, the agreement links and the button
 * handlers. Both buttons require the protocol checkbox first. Depending on the flags, the confirm
 * button then enters as a guest, hands off to third-party login, or checks the entered ID and name
 * locally and then with the server before calling back the listener.
 */
package rentebex.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.anti.AddictionUtils;
import rentebex.anti.AuthenticationApi;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.listeners.AuthenticationListener;
import rentebex.listeners.PostListener;
import rentebex.utils.IDCardUtils;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class Authentication extends Alert {

	private AuthenticationListener _listener;



	public Authentication(AuthenticationListener listener) {
		// With KENGSDK_INIT_PAY_CORE set to "use" the dialog asks only for agreement consent, and
		// with NOT_ALLOWED_GUEST set to "use" the guest label is passed as null.
		super(Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE", "unuse").equals("use")?"协议确认":"实名认证",
				Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE", "unuse").equals("use") ? "尊贵的用户，为了保障您在使用游戏服务的权益，请确认用户隐私以及用户服务协议。" :"为了加强未成年保护，落实国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，请完成实名认证。",
				Utils.getMetaDataKey("USE_THIRD_PARTY_LOGIN", "unuse").equals("use") ?
								(Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE", "unuse").equals("use")?"进入游戏":"账号登录") : "提交认证",
				Utils.getMetaDataKey("NOT_ALLOWED_GUEST", "unuse").equals("use") ? null : "游客体验",
			null);
		_listener = listener;
	}

	@Override
	protected void onBuilderDisplay() {
		// The ID and name input fields exist only without third-party login, and the final
		// real-name branch reads from them.
		if (!Utils.getMetaDataKey("USE_THIRD_PARTY_LOGIN", "unuse").equals("use")) {
			LayoutInflater.from(Utils.getContext()).inflate(R.layout.v2_inputlist, findViewGroupById(R.id.box));
			findTextViewById(R.id.fcmtz1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
                    WebViewAlert.show("file:///android_asset/sxk_fcmtz.html", "防沉迷通知");
				}
			});
			findTextViewById(R.id.fcmtz2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
                    WebViewAlert.show("file:///android_asset/sxk_fcmtz.html", "防沉迷通知");
				}
			});
		}else{
            super.onBuilderDisplay();
        }
		View bottom = LayoutInflater.from(Utils.getContext()).inflate(R.layout.v2_authentication_bottom, findViewGroupById(R.id.bottombox));
		findViewGroupById(R.id.bottombox).setVisibility(View.VISIBLE);
		// In pay-core mode the bottom label is hidden, while the agreement links stay active.
		if(Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE", "unuse").equals("use")){
            findViewGroupById(R.id.bottomlabel).setVisibility(View.GONE);
        }
        TextView userAgreement = bottom.findViewById(R.id.userauthen1);
        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WebViewAlert.show("file:///android_asset/sxk_public.html", "游戏用户协议");
            }
        });
        TextView privacyPolicy = bottom.findViewById(R.id.userauthen2);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WebViewAlert.show("file:///android_asset/sxk_private.html", "游戏隐私协议");
            }
        });

		findButtonById(R.id.cannel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isSelectUserProtocol()) {
					show("温馨提示", "请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。");
					return;
				}
				dismiss();
				if (_listener != null) _listener.onGuest();
			}
		});
		findButtonById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (!isSelectUserProtocol()) {
						show("温馨提示", "请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。");
						return;
					}
					// In pay-core mode, confirming only records consent and is treated exactly
					// like choosing guest.
					if (Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE", "unuse").equals("use")) {
						dismiss();
						if (_listener != null) _listener.onGuest();
						return;
					}
					if (Utils.getMetaDataKey("USE_THIRD_PARTY_LOGIN", "unuse").equals("use")) {
						// This one-shot listener is installed on `AddictionUtils` before login
						// starts, so the login flow can report back. It clears itself after either
						// callback.
						AddictionUtils.listener = new AuthenticationListener(){
							@Override
							public void onGuest() {
								dismiss();
								if (_listener != null) _listener.onGuest();
								AddictionUtils.listener = null;
							}

							@Override
							public void onAuthentication() {
								dismiss();
								if (_listener != null) _listener.onAuthentication();
								AddictionUtils.listener = null;
							}
						};
						ZLog.error("开始第三方账号登录");
						KengSDK.getInstance().login();
						return;
					}
					// Local format and name check first; only input that passes reaches the
					// network.
					if (IDCardUtils.IDCardValidate(findEditTextById(R.id.authid_edit).getText().toString(),
							findEditTextById(R.id.authname_edit).getText().toString())) {
						final Alert loadingAlert = Alert.show("身份认证", "身份信息认证中，请稍等...", null);
						// The 100 ms delay lets the loading alert appear before the server-time
						// request starts.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Utils.getServerTime(new PostListener() {
									@Override
									public void onSuccess(final JSONObject timedata) {
										// The check runs inside the server-time callback so that
										// `timedata` is available when authentication succeeds.
										AuthenticationApi.check(findEditTextById(R.id.authid_edit).getText().toString(),
												findEditTextById(R.id.authname_edit).getText().toString(),
												new PostListener() {
													@Override
													public void onSuccess(JSONObject msg) {
														try {
															ZLog.warring(msg.toString());
															// Success needs both the outer `code` and
															// `data.status` to be 0. Any other value shows the
															// server's message and keeps the dialog open.
															if (msg.getInt("code") == 0) {
																JSONObject data = msg.getJSONObject("data");
																if (data.getInt("status") == 0) {
																	if(data.has("checkId")){
																		SharedObject.updateKey("checkId", data.getString("checkId"));
																	}
																	if(data.has("checkPi")){
																		SharedObject.updateKey("checkPi", data.getString("checkPi"));
																	}
																	Utils.showLongToast("实名信息认证成功");
																	loadingAlert.dismiss();
																	dismiss();
																	// The server time from `timedata["data"]` is stored
																	// with the ID and name.
																	AddictionUtils.authenticate(findEditTextById(R.id.authid_edit).getText().toString(),
																			findEditTextById(R.id.authname_edit).getText().toString(),
																			timedata.getLong("data"));
																	if (_listener != null) _listener.onAuthentication();
					                                                ((Activity)Utils.getContext()).runOnUiThread(new Runnable() {
					                                                    @Override
					                                                    public void run() {
					                                                        WebViewAlert.show("file:///android_asset/sxk_fcmtz.html", "防沉迷通知");
					                                                    }
					                                                });
																} else {
																	show("身份验证失败", data.getString("message"));
																	loadingAlert.dismiss();
																}
															} else {
																// Error text comes from `msg` when present,
																// otherwise from `message`.
																show("身份验证失败", msg.has("msg") ? msg.getString("msg") : msg.getString("message"));
																loadingAlert.dismiss();
															}
														} catch (JSONException e) {
															e.printStackTrace();
															show("身份验证失败", "网络异常，请检查您的网络是否正常");
															loadingAlert.dismiss();
														}
													}

													@Override
													public void onError(String msg) {
														show("身份验证失败", msg);
														loadingAlert.dismiss();
													}
												}
										);
									}

									@Override
									public void onError(String msg) {
										show("身份验证失败", msg);
										loadingAlert.dismiss();
									}
								});

							}
						}, 100);
					} else {
						show("身份验证失败", "身份证号码或者姓名信息有误，请重新输入");
					}
				} catch (ParseException p) {
					p.printStackTrace();
					show("身份验证失败", "程序异常");
				}
			}
		});
	}

	/**
	 * Both buttons are gated by this checkbox, which `setSelectUserProtocol` can preset.
	 */
	private Boolean isSelectUserProtocol() {
		return findCheckBoxById(R.id.cheakbox).isChecked();
	}

	public void setSelectUserProtocol(Boolean isSelect) {
        findCheckBoxById(R.id.cheakbox).setChecked(isSelect);
    }
}
