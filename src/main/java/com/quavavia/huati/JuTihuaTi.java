/*
 * Loads one topic by huatiId in a single request, shujuqingqiu, that fills huati, dianzanArray and
 * pinglunArray. xianshi then paints the header, and two adapters draw the praisers and comments
 * from those arrays. Follow, praise, comment and comment praise call denglu first, which opens
 * login for request 0; a return with data reloads the topic. Topic praise, commenting and deleting
 * go through caozuo, which reloads everything on success. Follow and comment praise update the
 * local JSON and views instead. Each successful change sets RESULT_OK. Sharing uses OnekeyShare
 * with the topic's link.
 */
package com.quavavia.huati;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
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
import com.quavavia.adapt.PicsAdapter;
import com.quavavia.biaoqing.FaceConversionUtil;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyGridView;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUBtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.DengLu;
import com.quavavia.xiangce.ImagePagerActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 具体话题
 */
public class JuTihuaTi extends BaseActvity implements OnClickListener {

	/**
	 * Read from the "huatiId" extra and sent as topicId; it is null when the extra is absent.
	 */
	private String huatiId;
	/**
	 * These three start empty, so both adapters show no rows before the first load. Each
	 * successful load replaces all three objects.
	 */
	private JSONObject huati = new JSONObject();// 话题内容
	private JSONArray dianzanArray = new JSONArray();// 点赞用户
	private JSONArray pinglunArray = new JSONArray();// 评论

	private ImageView touxiang;
	private TextView nicheng, shijian, neirong, pinglunshu, dianzanshu, guanzhuneirong;
	private ImageView dianzantu, guanzhutupian;
	/**
	 * dianzanhang is hidden when no one has praised, and kongbai shows when there are no comments.
	 */
	private View guanzhu, dianzanhang, kongbai;
	private MyGridView tupian;
	private DZAdapter dzAdapter;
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
		setContentView(R.layout.jutihuati);
		initUI();
	}

	private void initUI() {
		// Read before any request, since the requests send it as topicId.
		huatiId = getIntent().getStringExtra("huatiId");
		findViewById(R.id.jutihuati_back).setOnClickListener(this);
		findViewById(R.id.rl_jtht_fenxiang).setOnClickListener(this);
		findViewById(R.id.rl_jtht_pinglun).setOnClickListener(this);
		findViewById(R.id.rl_htxq_dianzan).setOnClickListener(this);
		touxiang = (ImageView) findViewById(R.id.iv_jtht_userhead);
		touxiang.setOnClickListener(this);
		nicheng = (TextView) findViewById(R.id.tv_jhht_biaoti);
		shijian = (TextView) findViewById(R.id.tv_jtht_time);
		neirong = (TextView) findViewById(R.id.tv_jtht_neirong);
		tupian = (MyGridView) findViewById(R.id.gv_jtht);
		pinglunshu = (TextView) findViewById(R.id.tv_jtht_pinglun);
		dianzantu = (ImageView) findViewById(R.id.iv_htxq_dianzan);
		dianzanshu = (TextView) findViewById(R.id.tv_jtht_dianshu);
		guanzhu = findViewById(R.id.rl_grht_guanzhu);
		guanzhu.setOnClickListener(this);
		guanzhutupian = (ImageView) findViewById(R.id.iv_grht_guanzhu_tupian);
		guanzhuneirong = (TextView) findViewById(R.id.tv_grht_guanzhu_neirong);
		dianzanhang = findViewById(R.id.rl_jtht_dianan);
		kongbai = findViewById(R.id.huatixiangqingkongbai);

		// 点赞用户
		GridView dianzan = (GridView) findViewById(R.id.gv_jtht_dianzan);
		dzAdapter = new DZAdapter();
		dianzan.setAdapter(dzAdapter);
		dianzan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Opens the praiser's topic page using that entry's userId.
					gerenzhuye(dianzanArray.getJSONObject(position).getString("userId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 评论
		ListView pinglun = (ListView) findViewById(R.id.lv_jtht_pinglun);
		plAdapter = new PLAdapter();
		pinglun.setAdapter(plAdapter);

		// The dialogs and the share popup are built once up front, and the load starts last.
		creatDialog();
		pinglunDialog();
		initPopupWindow();
		shujuqingqiu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jutihuati_back:
			finish();
			break;
		case R.id.iv_jtht_userhead:
			try {
				// Before the first load, huati has no userId, so getString throws and the tap does
				// nothing.
				gerenzhuye(huati.getString("userId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.rl_grht_guanzhu:// 关注作者
			// Without a token, denglu starts the login screen and the action is skipped.
			if (denglu()) {
				gerenguanzhu();
			}
			break;
		case R.id.rl_htxq_dianzan:// 点赞话题
			if (denglu()) {
				dianzan();
			}
			break;
		case R.id.rl_jtht_pinglun:// 评论
			if (denglu()) {
				// Clears earlier text so the dialog opens empty.
				pinglunneirong.setText("");
				pinglunDialog.show();
			}
			break;
		case R.id.rl_jtht_fenxiang:
			popupWindow.setAnimationStyle(R.style.popWindow_animation);
			popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.button_fenxiang:
			popupWindow.dismiss();
			break;
		case R.id.lay_share_weixin:
			// Each share button shares silently to its platform and then closes the popup.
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
		if (TextUtils.isEmpty(SPrefUtils.getToken())) {
			Intent intent = new Intent(this, DengLu.class);
			// Request code 0 is matched in onActivityResult to reload after login.
			intent.putExtra("panduan", "0");
			startActivityForResult(intent, 0);
			return false;
		}
		return true;
	}

	// 跳转个人话题
	private void gerenzhuye(String userId) {
		Intent intent = new Intent(this, GeRenHuaTi.class);
		// The user id is passed under the key "useId".
		intent.putExtra("useId", userId);
		startActivity(intent);
	}

	// 话题详情
	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		// The token is added only when present, so a request made while logged out has no token
		// entry.
		if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
			map.put("token", SPrefUtils.getToken());
		}
		map.put("topicId", huatiId);
		HTTPUtils.postVolley(this, Constans.jutihuati, map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						huati = jsonObject.getJSONObject("topic");
						dianzanArray = jsonObject.getJSONArray("praiseList");
						pinglunArray = jsonObject.getJSONArray("commentList");
						// A JSONException inside xianshi is caught here. Views already set stay as
						// set, and the rest are unchanged.
						xianshi();
					} else {
						ToastUtils.showCustomToast(JuTihuaTi.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 显示话题
	private void xianshi() throws JSONException {
		// Android's JSONObject.getString turns a JSON null into the text "null", so this check
		// covers empty and null avatars. A missing key throws.
		if (TextUtils.isEmpty(huati.getString("pic")) || huati.getString("pic").equals("null")) {
			touxiang.setImageResource(R.drawable.yonghutouxiang);
		} else {
			UILUBtils.displayImage(this, Constans.TuPian + huati.getString("pic"), touxiang);
		}
		nicheng.setText(huati.getString("nickname"));
		shijian.setText(MyUtils.formatTime2(huati.getString("time")));
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, huati.getString("introduce"));
		// Without a title, only the content is shown. With one, "#title#" is set in green and the
		// content is appended after it.
		if (TextUtils.isEmpty(huati.getString("title")) || "null".equals(huati.getString("title"))) {
			neirong.setText(spannableString);
		} else {
			neirong.setText(textIndexOf("#" + huati.getString("title") + "#"));
			neirong.append(spannableString);
		}

		// 图片
		JSONArray huatitupian = huati.getJSONArray("picList");
		tupian.setAdapter(new PicsAdapter(this, huatitupian));
		// Built once per load and captured by the listener, so the pager index matches the grid
		// position.
		final String[] urls = new String[huatitupian.length()];
		for (int i = 0; i < huatitupian.length(); i++) {
			urls[i] = Constans.TuPian + huatitupian.getJSONObject(i).getString("pic");
		}
		tupian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(JuTihuaTi.this, ImagePagerActivity.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", position);
				startActivity(intent);
			}
		});

		// 关注，自己的话题不显示
		if (!TextUtils.isEmpty(SPrefUtils.getToken()) && String.valueOf(SPrefUtils.getInt("usrId", -1)).equals(huati.getString("userId"))) {
			guanzhu.setVisibility(View.GONE);
		} else {
			guanzhu.setVisibility(View.VISIBLE);
			guanzhuzhuangtai(huati.getBoolean("isAttention"));
		}

		// 点赞
		dianzanshu.setText(huati.getString("praise"));
		if (huati.getBoolean("isPraise")) {
			dianzantu.setImageResource(R.drawable.dianzan1);
		} else {
			dianzantu.setImageResource(R.drawable.dianzan);
		}
		dianzanhang.setVisibility(dianzanArray.length() == 0 ? View.GONE : View.VISIBLE);
		dzAdapter.notifyDataSetChanged();

		// 评论
		pinglunshu.setText("评论(" + huati.getString("commentNum") + ")");
		kongbai.setVisibility(pinglunArray.length() == 0 ? View.VISIBLE : View.GONE);
		plAdapter.notifyDataSetChanged();
	}

	/**
	 * true shows icon_htgz2 with grey text; false shows icon_htgz1 with green text.
	 */
	private void guanzhuzhuangtai(boolean yiguanzhu) {
		if (yiguanzhu) {
			guanzhutupian.setImageResource(R.drawable.icon_htgz2);
			guanzhuneirong.setText("已关注");
			guanzhuneirong.setTextColor(Color.parseColor("#999999"));
		} else {
			guanzhutupian.setImageResource(R.drawable.icon_htgz1);
			guanzhuneirong.setText("加关注");
			guanzhuneirong.setTextColor(Color.parseColor("#56b76f"));
		}
	}

	// 设置话题标题颜色
	private SpannableString textIndexOf(String text) {
		// Colors from the first # through the next one. For "#abc#" that covers indexes 0 to 4.
		// For a title with its own #, such as "#a#b#", only "#a#" is colored.
		int first = text.indexOf("#");
		int last = text.indexOf("#", first + 1);
		SpannableString spanableInfo = new SpannableString(text);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#56b76f"));
		// INCLUSIVE_EXCLUSIVE leaves text appended after the span, such as the content, uncolored.
		spanableInfo.setSpan(span, first, last + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	// 关注作者
	private void gerenguanzhu() {
		try {
			HashMap<String, String> map = MyUtils.getMap();
			map.put("token", SPrefUtils.getToken());
			map.put("addAttentionPerson", huati.getString("userId"));
			HTTPUtils.postVolley(this, Constans.guanzhu, map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getBoolean("state")) {
							// A success whose msg is exactly "关注成功！" means the author is now
							// followed. Any other success message is taken as unfollowed, so the
							// same request toggles.
							boolean yiguanzhu = jsonObject.getString("msg").equals("关注成功！");
							// Updating locally instead of reloading keeps later renders consistent
							// with the button.
							huati.put("isAttention", yiguanzhu);
							guanzhuzhuangtai(yiguanzhu);
							// RESULT_OK lets the caller know something changed.
							setResult(RESULT_OK, new Intent());
						} else {
							ToastUtils.showCustomToast(JuTihuaTi.this, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 点赞或取消点赞
	private void dianzan() {
		try {
			HashMap<String, String> map = MyUtils.getMap();
			map.put("token", SPrefUtils.getToken());
			map.put("topicId", huatiId);
			String lujin;
			// The current isPraise picks the cancel or the add endpoint. Before the first load,
			// getBoolean throws and nothing is sent.
			if (huati.getBoolean("isPraise")) {
				lujin = Constans.huatiquxiaodianzan;
			} else {
				lujin = Constans.huatidianzan;
			}
			caozuo(lujin, map, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 操作成功后关闭对话框（可为空）、重新请求话题，失败时提示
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
						// The dialog closes only on success, so a failed comment keeps its text.
						if (dialog != null) {
							dialog.dismiss();
						}
						setResult(RESULT_OK, new Intent());
						// A full reload repaints the counts, praisers and comments.
						shujuqingqiu();
					} else {
						ToastUtils.showCustomToast(JuTihuaTi.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 评论点赞或取消点赞
	private void pinglundianzan(final int weizhi) {
		try {
			// Holds the entry as it was at tap time; the callback updates it directly instead of
			// reloading.
			final JSONObject pinglun = pinglunArray.getJSONObject(weizhi);
			HashMap<String, String> map = MyUtils.getMap();
			map.put("token", SPrefUtils.getToken());
			map.put("commentId", pinglun.getString("id"));
			// One endpoint serves both directions, and the local isPraise decides how the count
			// moves.
			HTTPUtils.postVolley(this, Constans.pinlundianzan, map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getBoolean("state")) {
							// Example: praise "5" with isPraise false becomes "6" with true; the
							// reverse subtracts one.
							if (pinglun.getBoolean("isPraise")) {
								pinglun.put("isPraise", false);
								pinglun.put("praise", String.valueOf(Integer.valueOf(pinglun.getString("praise")) - 1));
							} else {
								pinglun.put("isPraise", true);
								pinglun.put("praise", String.valueOf(Integer.valueOf(pinglun.getString("praise")) + 1));
							}
							plAdapter.notifyDataSetChanged();
						} else {
							ToastUtils.showCustomToast(JuTihuaTi.this, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 发表评论对话框
	private void pinglunDialog() {
		// Built once, with its EditText kept in a field for clearing and reading.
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
				String neirongString = pinglunneirong.getText().toString().trim();
				// Text that is empty after trimming shows a toast and leaves the dialog open.
				if (TextUtils.isEmpty(neirongString)) {
					ToastUtils.showCustomToast(JuTihuaTi.this, "评论内容不能为空");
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
		map.put("topicId", huatiId);
		map.put("content", neirongString);
		caozuo(Constans.pinglunhuifu, map, pinglunDialog);
	}

	// 删除对话框
	private void creatDialog() {
		dlgm = new Dialog(this, R.style.mydlgstyle);
		View view = getLayoutInflater().inflate(R.layout.dialog_alert, null);
		txt = (TextView) view.findViewById(R.id.dangedaohang_neirong);
		dlgm.setContentView(view);
	}

	// 删除我的评论
	private void SCDialog(final String pinglunId) {
		txt.setText("确认删除评论吗？");
		// Listeners are replaced on each call, so confirm deletes the comment passed in last.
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
				// On success, caozuo closes the dialog and reloads.
				caozuo(Constans.pinglunshangchu, map, dlgm);
			}
		});
		dlgm.show();
	}

	// 点赞用户头像
	class DZAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dianzanArray.length();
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
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.simple_imageview_yonghutouxiang, null);
			}
			ImageView userhead = MyUtils.getViewFromVH(convertView, R.id.gv_jtht_userhead);
			try {
				String pic = dianzanArray.getJSONObject(position).getString("pic");
				// Uses the same empty or "null" check as the topic avatar.
				if (TextUtils.isEmpty(pic) || pic.equals("null")) {
					userhead.setImageResource(R.drawable.yonghutouxiang);
				} else {
					UILUBtils.displayImage(JuTihuaTi.this, Constans.TuPian + pic, userhead);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_jutihuati, null);
			}
			ImageView userhead = MyUtils.getViewFromVH(convertView, R.id.iv_jtht_touxiang);
			TextView yonghuming = MyUtils.getViewFromVH(convertView, R.id.tv_jtht_yonghuming);
			TextView shijian = MyUtils.getViewFromVH(convertView, R.id.tv_jtht_shijian);
			TextView pingyu = MyUtils.getViewFromVH(convertView, R.id.tv_jtht_pingyu);
			View shanchu = MyUtils.getViewFromVH(convertView, R.id.tv_pinlun_delpost);
			View dianzan = MyUtils.getViewFromVH(convertView, R.id.rl_jtht_dianzan);
			TextView zanshu = MyUtils.getViewFromVH(convertView, R.id.tv_jtht_dianzanshu);
			ImageView zantu = MyUtils.getViewFromVH(convertView, R.id.iv_jtht_dianzan);
			try {
				// final so the click listeners below can use this entry.
				final JSONObject pinglun = pinglunArray.getJSONObject(position);
				if (TextUtils.isEmpty(pinglun.getString("pic")) || pinglun.getString("pic").equals("null")) {
					userhead.setImageResource(R.drawable.yonghutouxiang);
				} else {
					UILUBtils.displayImage(JuTihuaTi.this, Constans.TuPian + pinglun.getString("pic"), userhead);
				}
				yonghuming.setText(pinglun.getString("nickname"));
				shijian.setText(MyUtils.formatTime2(pinglun.getString("time")));
				pingyu.setText(FaceConversionUtil.getInstace().getExpressionString(JuTihuaTi.this, pinglun.getString("content")));
				zanshu.setText(pinglun.getString("praise"));
				if (pinglun.getBoolean("isPraise")) {
					zantu.setImageResource(R.drawable.icon_dianzan22x);
				} else {
					zantu.setImageResource(R.drawable.icon_dianzan12x);
				}
				userhead.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							gerenzhuye(pinglun.getString("userId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				dianzan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (denglu()) {
							// position is captured now, and pinglundianzan reads the entry at that
							// position when tapped.
							pinglundianzan(position);
						}
					}
				});
				// Delete shows only on the user's own comments. The else branch hides it because
				// rows are recycled and could keep an earlier row's button.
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
		// Fills the screen, so the student_share_kongbai area catches taps beside the panel and
		// closes it.
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Builds the share from the loaded topic. It uses title, introduce as the text, and
	 * fenxianggerenhuati plus huatiId as every link. The image is the author's avatar, or
	 * morentupian when there is none. Before the first load, a JSONException skips sharing.
	 */
	private void showShare(boolean silent, String platform) {
		try {
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(huati.getString("title"));
			oks.setTitleUrl(Constans.fenxianggerenhuati + huatiId);
			oks.setText(huati.getString("introduce"));
			oks.setUrl(Constans.fenxianggerenhuati + huatiId);
			oks.setComment("评论");
			if (TextUtils.isEmpty(huati.getString("pic")) || huati.getString("pic").equals("null")) {
				oks.setImageUrl(Constans.morentupian);
			} else {
				oks.setImageUrl(Constans.TuPian + huati.getString("pic"));
			}
			oks.setSite(huati.getString("title"));
			oks.setSiteUrl(Constans.fenxianggerenhuati + huatiId);
			oks.setSilent(silent);
			// A null platform leaves the platform unset; every caller here passes one.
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
		// Only request 0 with returned data reloads; a result with no Intent does nothing.
		if (data != null && requestCode == 0) {
			shujuqingqiu();
		}
	}
}
