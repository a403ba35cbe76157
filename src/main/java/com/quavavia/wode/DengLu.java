/*
 * Lets the user sign in either with phone and password or through ShareSDK authorization on the
 * QZone, Wechat or SinaWeibo platform. The phone route posts both fields to a login endpoint and
 * handles the reply inline. The third-party route passes SDK listener callbacks as messages to
 * handler, whose handleMessage on this activity reads the platform's stored user id and name and
 * may save the returned avatar as a local JPEG. loginJson then uploads these with ptTp, and the
 * reply arrives in returnJsonResult. Both routes store the token and profile in SPrefUtils and
 * send MSG_SET_ALIAS to mHandler to register the user id as a JPush alias.
 */
package com.quavavia.wode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.bean.UserInfo;
import com.quavavia.custom.ILUtil;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyPostUtil;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DengLu extends BaseActvity implements View.OnClickListener, PlatformActionListener, Handler.Callback,
		MyPostUtil.OnJsonResultListener {
	private static final int MSG_SMSSDK_CALLBACK = 1;
	// 取消授权
	private static final int MSG_AUTH_CANCEL = 2;
	// 授权失败
	private static final int MSG_AUTH_ERROR = 3;
	// 授权成功
	private static final int MSG_AUTH_COMPLETE = 4;
    /**
     * Handled only by mHandler; the authorization codes 2 to 4 go to handler and this activity's
     * handleMessage instead.
     */
    private static final int MSG_SET_ALIAS = 1001;
	/** 手机号码 **/
	private EditText zhanghao;
	/**
	 * Set together with memberNo in the MSG_AUTH_COMPLETE branch and read by loginJson, so
	 * loginJson must run only after that branch.
	 */
	private String ptloginID;
	/**
	 * Holds the avatar JPEG written in onLoadingComplete, which loginJson uploads as the "file"
	 * part; it is null until an avatar has been saved.
	 */
	private File file;
	/**
	 * Set on click before authorization: 1 for QZone, 2 for Wechat, 3 for SinaWeibo. It picks the
	 * avatar key read from the user-info map and is sent to the server as ptTp.
	 */
	private int ptTp;

	/**
	 * Wraps this activity as its Handler.Callback, so ShareSDK listener results reach
	 * handleMessage as messages; it is created in initUI.
	 */
	private Handler handler;
	private DisplayImageOptions options;
	private ImageLoader imageLoder;
	private String memberNo;
	private EditText mima;
	private String number;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodedenglu);
		imageLoder = ILUtil.getImageLoder();
		// These round options are also passed to the avatar download in handleMessage.
		options = ILUtil.getOptionsRound();
		initUI();
		// ShareSDK is initialized here before any getPlatform call in onClick, because clicks can
		// only arrive after onCreate returns.
		ShareSDK.initSDK(this);
	}

	private void initUI() {
		handler = new Handler(this);
		findViewById(R.id.denglu_back).setOnClickListener(this);
		zhanghao = (EditText) findViewById(R.id.denglu_zhanghao);
		mima = (EditText) findViewById(R.id.denglu_mima);
		findViewById(R.id.denglu_lijidenglu).setOnClickListener(this);
		findViewById(R.id.dl_wangjimima).setOnClickListener(this);
		findViewById(R.id.dl_kuaisuzuce).setOnClickListener(this);
		findViewById(R.id.dl_qq).setOnClickListener(this);
		findViewById(R.id.dl_weixin).setOnClickListener(this);
		findViewById(R.id.dl_weibo).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.denglu_back:
			finish();
			break;
		case R.id.denglu_lijidenglu:
			login();
			break;
		case R.id.dl_wangjimima:
			startActivity(new Intent(this, Forget.class));
			break;
		case R.id.dl_kuaisuzuce:
			startActivity(new Intent(this, Register.class));
			break;
		case R.id.dl_qq:
			// Each platform branch records ptTp and clears any saved authorization, so the user is
			// asked to authorize again instead of reusing a stored account.
			ptTp=1;
			Platform qq = ShareSDK.getPlatform(QZone.NAME);
			if (qq.isValid()) {// 判断是否保存了用户信息，如果已经登录过了，则会将用户信息保存在本地
				qq.removeAccount();// 清除QQ账户的授权信息
			}
			authorize(qq);
			break;
		case R.id.dl_weixin:
			ptTp=2;
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			if (wechat.isValid()) {// 判断是否保存了用户信息，如果已经登录过了，则会将用户信息保存在本地
				wechat.removeAccount();// 清除微信账户的授权信息
			}
			authorize(wechat);
			break;
		case R.id.dl_weibo:
			ptTp=3;
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			if (sina.isValid()) {// 判断是否保存了用户信息，如果已经登录过了，则会将用户信息保存在本地
				sina.removeAccount();// 清除新浪账户的授权信息
			}
			authorize(sina);
			break;
		default:
			break;
		}

	}

	/**
	 * Registers this activity as listener before starting authorization, then asks for the user's
	 * info with showUser(null); only results for ACTION_USER_INFOR are passed on, so the flow
	 * continues from that request. A null platform returns without any message.
	 */
	private void authorize(Platform plat) {
		Log.e("plat", plat + "");
		if (plat == null) {
			return;
		}
		plat.setPlatformActionListener(this);
		plat.authorize();
		// 关闭SSO授权
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	/**
	 * Both inputs are trimmed, and the phone is checked first, so only the first empty field is
	 * reported.
	 */
	private void login() {
		number = zhanghao.getText().toString().trim();
		password = mima.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			ToastUtils.showCustomToast(this, "手机号不能为空");
		} else if (TextUtils.isEmpty(password)) {
			ToastUtils.showCustomToast(this, "密码不能为空");
		} else {
			HashMap<String, String> map = MyUtils.getMap();
			map.put("phone", number);
			map.put("password", password);
			HTTPUtils.postVolley(this, "https://api.shop.example/webservice//xnyx/personal/login", map, new VolleyListener() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// On success the profile is written to SPrefUtils before the alias is sent
						// and the activity finishes, so the caller can read it in its result
						// handling.
						if (jsonObject.getBoolean("state")) {
							JSONObject user = jsonObject.getJSONObject("user");
							SPrefUtils.setString("token", jsonObject.getString("token"));
							SPrefUtils.setInt("usrId", Integer.parseInt(user.getString("id")));
							SPrefUtils.setString("usrHead", user.getString("pic"));
							SPrefUtils.setString("usrName", user.getString("nickname"));
							SPrefUtils.setString("usrTel", user.getString("phone"));
                            String tuisongId = user.getString("id");
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, tuisongId));
							Intent intent = new Intent();
							// The result code follows the "panduan" extra: "0" gives result 0, "1"
							// gives result 1, and any other value sets no result.
							if (getIntent().getStringExtra("panduan").equals("0"))
								setResult(0, intent);
							else if (getIntent().getStringExtra("panduan").equals("1"))
								setResult(1, intent);
							finish();
						} else {
							ToastUtils.showCustomToast(DengLu.this, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});
		}

	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}

	}

	/**
	 * Message.obj carries one object, so the platform name and the user-info map are packed into
	 * an array in that order, and handleMessage unpacks them in the same order.
	 */
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { plat.getName(), res };
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();

	}

    /**
     * Runs the JPush alias call with null tags; its results come back to mAliasCallback.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Code 0 ends the attempt. Code 6002 sends the same alias back to mHandler after 1000 * 10 =
     * 10,000 ms. Any other code is dropped without a retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

            switch (code) {
                case 0:
                    break;
                case 6002:
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 10);
                    break;
            }
        }
    };

	/**
	 * Returning false lets the Handler's own handleMessage run after this one.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			// 取消授权
			ToastUtils.showCustomToast(this, "取消授权！");
		}
			break;
		case MSG_AUTH_ERROR: {
			// 授权失败
			ToastUtils.showCustomToast(this, "授权失败！");
		}
			break;
		case MSG_AUTH_COMPLETE: {

			// 成功得到授权信息
			UserInfo userInfo = new UserInfo();
			Object[] objs = (Object[]) msg.obj;
			String platformName = (String) objs[0];
			Platform platform = ShareSDK.getPlatform(platformName);
			// The user id and name come from the platform's stored account data, not from the res
			// map.
			ptloginID = platform.getDb().getUserId();
			memberNo = platform.getDb().getUserName();
			userInfo.setUserIcon(platform.getDb().getUserIcon());
			userInfo.setUserName(platform.getDb().getUserName());
			userInfo.setUserNote(platform.getDb().getUserId());

			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			// The avatar URL key depends on ptTp: 2 reads "headimgurl" and 1 reads
			// "figureurl_qq_2". For 3, urlStr stays empty and loginJson is called without a
			// download.
			String urlStr = "";
			if (ptTp == 2) {
				urlStr = res.get("headimgurl").toString();
			} else if (ptTp == 1)
				urlStr = res.get("figureurl_qq_2").toString();
			if (!TextUtils.isEmpty(urlStr)) {
				// 先把第三方头像保存到本地，再随登录请求一起上传
				ImageLoader.getInstance().loadImage(urlStr, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// The directory is created first so the stream can open. The bitmap is
						// saved as JPEG at quality 80.
						String fileName = MyUtils.getFileName();
						new File(Constans.DIR_IMAGE).mkdirs();
						file = new File(Constans.DIR_IMAGE, fileName);
						try {
							FileOutputStream fos;
							fos = new FileOutputStream(file);
							loadedImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.flush();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (file != null)
							loginJson();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loginJson();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						loginJson();
					}
				});
			} else

				loginJson();

		}
			break;
		}
		return false;
	}

	/**
	 * Sends a multipart post with tag 1 and this activity as listener; returnJsonResult accepts
	 * only tag 1.
	 */
	private void loginJson() {
		/** 网络操作 **/
		MyPostUtil creat = MyUtils.creat();
		creat.pS("ptId", ptloginID);
		creat.pS("ptTp", String.valueOf(ptTp));
		creat.pS("memberNo", memberNo);
		creat.pF("file", file);
		creat.post("https://api.shop.example/webservice//xnyx/personal/loginByThird", this, 1, this, true);

	}

	/**
	 * Empty replies only show a toast. For tag 1, when state is true and isBindding is true, the
	 * profile is stored as in login(), result 0 is set and the activity finishes. When isBindding
	 * is false, the whole reply is passed as the "xinxi" string to BangDingShouJi and this
	 * activity finishes.
	 */
	@Override
	public void returnJsonResult(String json, int tag) {
		if (MyUtils.isEmptyString(json)) {
			ToastUtils.showCustomToast(this, "获取数据失败！");

		} else
			switch (tag) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getBoolean("state")) {
						if (jsonObject.getBoolean("isBindding")) {
							JSONObject user = jsonObject.getJSONObject("user");
							SPrefUtils.setString("token", jsonObject.getString("token"));
							SPrefUtils.setInt("usrId", Integer.parseInt(user.getString("id")));
							SPrefUtils.setString("usrHead", user.getString("pic"));
							SPrefUtils.setString("usrName", user.getString("nickname"));
							SPrefUtils.setString("usrTel", user.getString("phone"));
							ToastUtils.showCustomToast(this, jsonObject.getString("msg"));
                            String tuisongId = user.getString("id");
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, tuisongId));
							setResult(0, new Intent());
							finish();
							ToastUtils.showCustomToast(this, "登录成功");
						} else {
							Intent intent = new Intent(this, BangDingShouJi.class);
							intent.putExtra("xinxi", jsonObject+"");
							startActivity(intent);
							finish();
						}
					} else {
						ToastUtils.showCustomToast(this, jsonObject.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
	}
}
