/*
 * Shows one item's detail screen, built from three POST requests: the "article" object (title,
 * time, content, praise count), its comment list, and, for logged-in users, its collect state.
 * Logged-in users can collect, praise, post or delete their own comments, and anyone can share
 * through a bottom popup. Responses are stored in the shared fields meiwen, pinglunArray and
 * isshoucang, and later actions change these locally. Any action that needs a token first goes
 * through denglu(), and onActivityResult reloads all three requests after the login screen
 * returns.
 */
package com.quavavia.huati;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.biaoqing.FaceConversionUtil;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUBtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.DengLu;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美文详情
 */
public class MeiWenXiangQing extends BaseActvity implements OnClickListener {

	/**
	 * Read from the intent extra "id". It is sent to the server as "id", "articleId" or
	 * "collectId" depending on the request, and is appended to the share URL.
	 */
	private String meiwenId;
	/**
	 * Starts as an empty object, so reading "title" or "isPraise" before the detail request
	 * succeeds throws a JSONException, which the callers catch. praise and isPraise are then
	 * changed locally by dianzan().
	 */
	private JSONObject meiwen = new JSONObject();// 美文内容
	/**
	 * Backs PLAdapter directly, and is replaced as a whole on each successful comment request.
	 */
	private JSONArray pinglunArray = new JSONArray();// 评论
	/**
	 * Only set by shoucangzhuangtai and getshoucang. It stays false when the user is not logged in
	 * and decides which addOrDelete value is sent.
	 */
	private boolean isshoucang;

	private TextView biaoti, shijian, dianzanshu;
	private WebView webView;
	private ImageView ivshoucang, dianzantu;
	/**
	 * Shown only while the comment list is empty.
	 */
	private View kongbai;
	private PLAdapter plAdapter;

	// 评论
	private Dialog pinglunDialog;
	private EditText pinglunneirong;
	// 删除
	private Dialog dlgm;
	private TextView txt;
	// 分享
	private View popView;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gerenhuatimeiwen);
		initUI();
	}

	/**
	 * Wires the clicks on the header and bottom bar, builds the adapter, dialogs and popup, then
	 * starts loading.
	 */
	private void initUI() {
		meiwenId = getIntent().getStringExtra("id");
		findViewById(R.id.meiwen_back).setOnClickListener(this);
		findViewById(R.id.mwrl_shoucang).setOnClickListener(this);
		findViewById(R.id.mwrl_fenxiang).setOnClickListener(this);
		findViewById(R.id.rl_mwxq_dianzan).setOnClickListener(this);
		findViewById(R.id.rl_dianjipinglun).setOnClickListener(this);
		ivshoucang = (ImageView) findViewById(R.id.im_mw_shoucang);
		biaoti = (TextView) findViewById(R.id.tv_grhtme_zhengwenbiaoti);
		shijian = (TextView) findViewById(R.id.tv_grhtme_zhengwenshijian);
		webView = (WebView) findViewById(R.id.webView_meiwenxiangqing);
		dianzantu = (ImageView) findViewById(R.id.iv_huati_mwxq_dianzan);
		dianzanshu = (TextView) findViewById(R.id.tv_mwxq_shuliang);
		kongbai = findViewById(R.id.mwxq_dibukongbai);
		ListView pinglun = (ListView) findViewById(R.id.lv_mwxq_pinglun);
		plAdapter = new PLAdapter();
		pinglun.setAdapter(plAdapter);

		// The dialogs and popup are built before any request, so onClick, SCDialog and the adapter
		// always find them non-null.
		creatDialog();
		pinglunDialog();
		initPopupWindow();
		// The three requests are independent and their responses may arrive in any order.
		shujuqingqiu();
		pinglunshuju();
		shoucangzhuangtai();
	}

	@Override
	public void onClick(View v) {
		// The share items in the popup also arrive here, because initPopupWindow registers this
		// activity as their listener.
		switch (v.getId()) {
		case R.id.meiwen_back:
			finish();
			break;
		case R.id.mwrl_shoucang:// 收藏
			// Sends "2" when the item is already collected and "1" otherwise. The icon only flips
			// after the server confirms.
			if (denglu()) {
				if (isshoucang) {
					getshoucang("2");
				} else {
					getshoucang("1");
				}
			}
			break;
		case R.id.rl_mwxq_dianzan:// 点赞
			if (denglu()) {
				dianzan();
			}
			break;
		case R.id.rl_dianjipinglun:// 评论
			if (denglu()) {
				// Clears text left from an earlier, cancelled comment before the dialog is reused.
				pinglunneirong.setText("");
				pinglunDialog.show();
			}
			break;
		case R.id.mwrl_fenxiang:
			popupWindow.setAnimationStyle(R.style.popWindow_animation);
			popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.button_fenxiang:
			popupWindow.dismiss();
			break;
		case R.id.lay_share_weixin:
			// Each share item opens the share UI for that single platform in silent mode, then
			// closes the popup.
			showShare(true, Wechat.NAME);
			popupWindow.dismiss();
			break;
		case R.id.lay_share_friend:
			showShare(true, WechatMoments.NAME);
			popupWindow.dismiss();
			break;
		case R.id.lay_share_QQ:
			showShare(true, QQ.NAME);
			popupWindow.dismiss();
			break;
		case R.id.lay_share_Qzone:
			showShare(true, QZone.NAME);
			popupWindow.dismiss();
			break;
		case R.id.lay_share_weibo:
			showShare(true, SinaWeibo.NAME);
			popupWindow.dismiss();
			break;
		case R.id.lay_share_tengxunweibo:
			showShare(true, TencentWeibo.NAME);
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	// 未登录时跳转登录
	private boolean denglu() {
		// An empty token means not logged in. The login screen is started with request code 0 and
		// "panduan"="0", and false tells the caller to do nothing now. onActivityResult reloads
		// the data when the login screen returns.
		if (TextUtils.isEmpty(SPrefUtils.getToken())) {
			Intent intent = new Intent(this, DengLu.class);
			intent.putExtra("panduan", "0");
			startActivityForResult(intent, 0);
			return false;
		}
		return true;
	}

	// 美文详情
	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		// The token is added only when present, so the detail also loads for users who are not
		// logged in.
		if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
			map.put("token", SPrefUtils.getToken());
		}
		map.put("id", meiwenId);
		HTTPUtils.postVolley(this, Constans.meiwen, map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						meiwen = jsonObject.getJSONObject("article");
						biaoti.setText(meiwen.getString("title"));
						shijian.setText(MyUtils.formatTime2(meiwen.getString("time")));
						String content = meiwen.getString("content");
						// Content that starts with "http" is loaded as a page. Anything else is
						// treated as an HTML string, and relative links in it resolve against
						// Constans.dizhi.
						if (content.startsWith("http")) {
							webView.loadUrl(content);
						} else {
							webView.loadDataWithBaseURL(Constans.dizhi, content, "text/html", "utf-8", null);
						}
						// Called only after meiwen is replaced, because it reads praise and
						// isPraise from it.
						dianzanzhuangtai();
					} else {
						ToastUtils.showCustomToast(MeiWenXiangQing.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Draws the praise count and icon from meiwen. A missing key throws to the caller's catch.
	 */
	private void dianzanzhuangtai() throws JSONException {
		dianzanshu.setText(meiwen.getString("praise"));
		if (meiwen.getBoolean("isPraise")) {
			dianzantu.setImageResource(R.drawable.icon_mwdianzan2);
		} else {
			dianzantu.setImageResource(R.drawable.icon_mwdianzan1);
		}
	}

	// 美文评论
	private void pinglunshuju() {
		HashMap<String, String> map = MyUtils.getMap();
		if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
			map.put("token", SPrefUtils.getToken());
		}
		map.put("articleId", meiwenId);
		HTTPUtils.postVolley(this, Constans.meiwenpinglun, map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						pinglunArray = jsonObject.getJSONArray("commentList");
						// For example, 0 comments shows kongbai and 3 comments hides it, and the
						// list redraws either way.
						kongbai.setVisibility(pinglunArray.length() == 0 ? View.VISIBLE : View.GONE);
						plAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.showCustomToast(MeiWenXiangQing.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 获取收藏状态
	private void shoucangzhuangtai() {
		// Returns early without a token, so the collect icon keeps its layout default.
		if (TextUtils.isEmpty(SPrefUtils.getToken())) {
			return;
		}
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("type", "5");
		map.put("collectId", meiwenId);
		HTTPUtils.postVolley(this, Constans.shoucangzhuangtai, map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						isshoucang = jsonObject.getBoolean("isCollect");
					}
					// The icon is redrawn even when state is false, using the earlier value of
					// isshoucang.
					if (isshoucang) {
						ivshoucang.setImageResource(R.drawable.icon_topsc22x);
					} else {
						ivshoucang.setImageResource(R.drawable.icon_topsc2x);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 收藏或取消收藏
	private void getshoucang(String addOrDelete) {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("addOrDelete", addOrDelete);
		map.put("type", "5");
		map.put("collectId", meiwenId);
		HTTPUtils.postVolley(this, Constans.shangpinshoucang, map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The server message is shown on success and on failure. On success the local
					// flag and icon flip without asking the server again.
					ToastUtils.showCustomToast(MeiWenXiangQing.this, jsonObject.getString("msg"));
					if (jsonObject.getBoolean("state")) {
						if (isshoucang) {
							isshoucang = false;
							ivshoucang.setImageResource(R.drawable.icon_topsc2x);
						} else {
							isshoucang = true;
							ivshoucang.setImageResource(R.drawable.icon_topsc22x);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 点赞或取消点赞
	private void dianzan() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("articleId", meiwenId);
		HTTPUtils.postVolley(this, Constans.meiwenpinglundianzan, map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						// Toggles locally instead of reloading. For example, praise "12" with
						// isPraise false becomes "13" with isPraise true, and a second tap returns
						// it to "12" and false. praise must be a whole number stored as a string.
						if (meiwen.getBoolean("isPraise")) {
							meiwen.put("isPraise", false);
							meiwen.put("praise", String.valueOf(Integer.valueOf(meiwen.getString("praise")) - 1));
						} else {
							meiwen.put("isPraise", true);
							meiwen.put("praise", String.valueOf(Integer.valueOf(meiwen.getString("praise")) + 1));
						}
						dianzanzhuangtai();
					} else {
						ToastUtils.showCustomToast(MeiWenXiangQing.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 发表评论对话框
	private void pinglunDialog() {
		pinglunDialog = new Dialog(this, R.style.mydlgstyle);
		View view = getLayoutInflater().inflate(R.layout.dialog_pinglun, null);
		pinglunneirong = (EditText) view.findViewById(R.id.dialog_pinglun_neirong);
		pinglunDialog.setContentView(view);
		pinglunDialog.findViewById(R.id.dialog_pinglun_quxiao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pinglunDialog.dismiss();
			}
		});
		pinglunDialog.findViewById(R.id.dialog_pinglun_queding).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so a comment of only spaces is rejected with a toast and nothing
				// is sent.
				String neirongString = pinglunneirong.getText().toString().trim();
				if (TextUtils.isEmpty(neirongString)) {
					ToastUtils.showCustomToast(MeiWenXiangQing.this, "评论内容不能为空");
					return;
				}
				fabiaopinglun(neirongString);
			}
		});
	}

	// 发表评论
	private void fabiaopinglun(String neirongString) {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("articleId", meiwenId);
		map.put("content", neirongString);
		// On success caozuo closes the comment dialog and reloads the comment list.
		caozuo(Constans.meiwenpinglunfabu, map, pinglunDialog);
	}

	// 评论的操作成功后关闭对话框、重新请求评论，失败时提示
	private void caozuo(String url, HashMap<String, String> map, final Dialog dialog) {
		HTTPUtils.postVolley(this, url, map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						dialog.dismiss();
						pinglunshuju();
					} else {
						ToastUtils.showCustomToast(MeiWenXiangQing.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 删除对话框
	private void creatDialog() {
		// Built once and reused for each delete. Its buttons get their listeners in SCDialog.
		dlgm = new Dialog(this, R.style.mydlgstyle);
		View view = getLayoutInflater().inflate(R.layout.dialog_alert, null);
		txt = (TextView) view.findViewById(R.id.dangedaohang_neirong);
		dlgm.setContentView(view);
	}

	// 删除我的评论
	private void SCDialog(final String pinglunId) {
		// Both button listeners are replaced on each call, so confirming always deletes the
		// comment whose row opened the dialog, not an earlier one.
		txt.setText("确认删除评论吗？");
		dlgm.findViewById(R.id.dialog_daishangkexueyuan_quxiao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgm.dismiss();
			}
		});
		dlgm.findViewById(R.id.dialog_daishangkexueyuan_queding).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = MyUtils.getMap();
				map.put("token", SPrefUtils.getToken());
				map.put("commentId", pinglunId);
				caozuo(Constans.meiwenpinglunshanchu, map, dlgm);
			}
		});
		dlgm.show();
	}

	// 评论列表
	class PLAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pinglunArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every view below is rebound on each call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_meiwenxiangqingpinglun, null);
			}
			ImageView userhead = MyUtils.getViewFromVH(convertView, R.id.iv_mwxq_touxiang);
			TextView yonghuming = MyUtils.getViewFromVH(convertView, R.id.tv_mwxq_yonghuming);
			TextView shijian = MyUtils.getViewFromVH(convertView, R.id.tv_mwxq_shijian);
			TextView pingyu = MyUtils.getViewFromVH(convertView, R.id.tv_mwxq_pingyu);
			View shanchu = MyUtils.getViewFromVH(convertView, R.id.tv_mwxqpinlun_delpost);
			try {
				final JSONObject pinglun = pinglunArray.getJSONObject(position);
				// An empty "pic" or the literal string "null" shows the default avatar. Otherwise
				// the value is appended to Constans.TuPian.
				if (TextUtils.isEmpty(pinglun.getString("pic")) || pinglun.getString("pic").equals("null")) {
					userhead.setImageResource(R.drawable.yonghutouxiang);
				} else {
					UILUBtils.displayImage(MeiWenXiangQing.this, Constans.TuPian + pinglun.getString("pic"), userhead);
				}
				yonghuming.setText(pinglun.getString("nickname"));
				shijian.setText(MyUtils.formatTime2(pinglun.getString("time")));
				pingyu.setText(FaceConversionUtil.getInstace().getExpressionString(MeiWenXiangQing.this, pinglun.getString("content")));
				// Opens GeRenHuaTi for the commenter, passing the extra "useId".
				userhead.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(MeiWenXiangQing.this, GeRenHuaTi.class);
							intent.putExtra("useId", pinglun.getString("userId"));
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Delete shows only when logged in and the stored int "usrId" (default -1), turned
				// into a string, equals the comment's "userId". For example, 42 matches "42". The
				// else branch hides it again, because a reused row may have shown it for another
				// comment.
				if (!TextUtils.isEmpty(SPrefUtils.getToken()) && String.valueOf(SPrefUtils.getInt("usrId", -1)).equals(pinglun.getString("userId"))) {
					shanchu.setVisibility(View.VISIBLE);
					shanchu.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								SCDialog(pinglun.getString("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					shanchu.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	// 初始化转发弹窗
	private void initPopupWindow() {
		popView = getLayoutInflater().inflate(R.layout.stone_share_layout, null);
		popView.findViewById(R.id.lay_share_weixin).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_friend).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_QQ).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_Qzone).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_weibo).setOnClickListener(this);
		popView.findViewById(R.id.button_fenxiang).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_tengxunweibo).setOnClickListener(this);
		popView.findViewById(R.id.student_share_kongbai).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The popup fills the screen, and tapping its empty area closes it.
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		// On Android, setting a background is needed for the focusable popup to close on outside
		// touches and the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Builds the share content from meiwen's title, memo and pic, with Constans.meiwenfenxiang
	 * plus meiwenId as every link. Before the detail loads, getString throws and nothing is shown.
	 */
	private void showShare(boolean silent, String platform) {
		try {
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(meiwen.getString("title"));
			oks.setTitleUrl(Constans.meiwenfenxiang + meiwenId);
			oks.setText(meiwen.getString("memo"));
			oks.setUrl(Constans.meiwenfenxiang + meiwenId);
			oks.setComment("评论");
			// Uses the same empty or literal "null" check as the avatars, falling back to
			// Constans.morentupian.
			if (TextUtils.isEmpty(meiwen.getString("pic")) || meiwen.getString("pic").equals("null")) {
				oks.setImageUrl(Constans.morentupian);
			} else {
				oks.setImageUrl(Constans.TuPian + meiwen.getString("pic"));
			}
			oks.setSite(meiwen.getString("title"));
			oks.setSiteUrl(Constans.meiwenfenxiang + meiwenId);
			oks.setSilent(silent);
			// The platform is only set when it is given.
			if (platform != null) {
				oks.setPlatform(platform);
			}
			oks.show(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 登录返回后重新请求
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for request code 0 with returned data. All three requests run again, so the
		// token-dependent praise, collect state and delete buttons match the new login.
		if (data != null && requestCode == 0) {
			shujuqingqiu();
			pinglunshuju();
			shoucangzhuangtai();
		}
	}
}
