/*
 * Shows one group-buy order: it reads the group id and entry mode from the launching Intent, posts
 * the id to the group-detail service and fills the product, leader, member grid and countdown
 * views from the JSON reply. zhuangtaijiemian then picks texts, visible blocks and the share popup
 * from the group status, the viewer's role and the entry mode. A background Runnable posts a
 * message every second, and the main-thread Handler redraws the remaining seconds in shijian and
 * decrements them. Joining first checks the stored token, then validates it on the server, then
 * opens either the taste picker or XuanZeDiZhi with a fixed quantity of one. Login screens are
 * started with request code 0, and onActivityResult reloads the detail so the role flags and
 * popups are rebuilt.
 */
package com.quavavia.shouye;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyGridView;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUBtils;
import com.quavavia.urtils.UILUYYBtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.DengLu;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinTuanXiangQing extends BaseActvity implements OnClickListener {
	/**
	 * Parsed in initUI with Integer.valueOf, so a missing or non-numeric extra throws there; 1 and
	 * 2 can open the share popup automatically, 3 hides its banner, and any other value leaves the
	 * banner as inflated.
	 */
	private int jinruyemian;// 进入页面的方式：1、2、3
	private LinearLayout jiemian;
	private RelativeLayout dianjicanjia;
	/**
	 * The day, hour, minute and second groups are shown as single-digit TextViews that fenge fills
	 * one character at a time.
	 */
	private TextView shangpinmingcheng, shangpinshangjia, shangpintuanshu,
			shangpinjiage, tian1, tian2, tian3, shi1, shi2, fen1, fen2, miao1,
			miao2, tuanzhangmingcheng, tuanzhangshijian, queyu, canjia;
	private MyGridView gridView;
	private ImageView shuiyin, shangpintouxiang, tuanzhangtouxiang;
	private RelativeLayout fxbeijing, queyurenshu,queyurenshu2, fenxiangqu;
	private TextView fxzhuangtai, fxneirong1, fxneirong2, fxzhushi, zhuangtai,
			zhuangtaism;
	private View  bai1, bai2;
	private DecimalFormat format;
	private TPAdater tpAdater;
	private View popView,popViewdingdan;// 引入弹窗的view
	private PopupWindow popupWindow,popupWindowdingdan;// 初始化弹窗
	/**
	 * Group size from the ware's "group" field; the missing count is tuanshu minus the member
	 * count, e.g. 5 - 2 = 3.
	 */
	private int tuanshu;
	private String fenxiangbiaoti, fenxiangneirong, fenxiangtupian, shangpinId,
			tuanId, tuanhao,sptxString,spjgString,kouweiString,spkcString;
	private RelativeLayout daojishi;
	/**
	 * Status from the reply: 1 shows the running layout, 2 the success layout, 4 the failure
	 * layout; other values match no status branch.
	 */
	private int tuanzuangtai;
	/**
	 * iscantuan comes from "isCurUser", istuanzhang from comparing the stored user id with the
	 * leader's id, and isLogin from the reply's top level.
	 */
	private boolean iscantuan,istuanzhang,isLogin;
	
	private ImageView tcddtouxiang;
	private TextView tcddjiage,tcddkucun,tcddxiangou,tcddshuliang;
	
	/**
	 * Starts empty so TPAdater reports zero items until the first reply arrives.
	 */
	private JSONArray cantuanArray=new JSONArray();
	
	private JSONArray kWArray=new JSONArray();
	private KWAdater kwAdater=new KWAdater();
	/**
	 * Index of the chosen taste; -1 means none is chosen, which blocks the confirm button whenever
	 * tastes exist.
	 */
	private int kwint=-1;
	/**
	 * Written on the main thread in onDestroy and read by the timer thread, so volatile makes the
	 * stop visible to the loop.
	 */
	private volatile boolean jishi=true;// 计时线程是否继续
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pintuanxiangqing);
		initUI();
	}

	/**
	 * The order matters: both popups and tpAdater must exist before shujuqingqiu, because its
	 * reply calls tpAdater.notifyDataSetChanged and zhuangtaijiemian uses popupWindow and the
	 * share-banner views.
	 */
	private void initUI() {
		jinruyemian=Integer.valueOf(getIntent().getStringExtra("jiemian"));
		tuanId = getIntent().getStringExtra("pintuanId");
		format = new DecimalFormat("0.00");
		findViewById(R.id.pintuanxiangqing_back).setOnClickListener(this);
		gridView=(MyGridView) findViewById(R.id.gv_ptxq_tupian);
		findViewById(R.id.rl_ptxq_guize).setOnClickListener(this);
		findViewById(R.id.iv_ptxq_yaoqing).setOnClickListener(this);
		jiemian = (LinearLayout) findViewById(R.id.ll_ptxq_jiemian);
		shangpintouxiang = (ImageView) findViewById(R.id.iv_ptxq_sp_tuoxiang);
		shangpinmingcheng = (TextView) findViewById(R.id.iv_ptxq_sp_mingcheng);
		shangpinshangjia = (TextView) findViewById(R.id.iv_ptxq_sp_shangjia);
		shangpintuanshu = (TextView) findViewById(R.id.iv_ptxq_sp_leixing);
		shangpinjiage = (TextView) findViewById(R.id.iv_ptxq_sp_jiage);
		tian1 = (TextView) findViewById(R.id.tv_ptxq_tian1);
		tian2 = (TextView) findViewById(R.id.tv_ptxq_tian2);
		tian3 = (TextView) findViewById(R.id.tv_ptxq_tian3);
		shi1 = (TextView) findViewById(R.id.tv_ptxq_shi1);
		shi2 = (TextView) findViewById(R.id.tv_ptxq_shi2);
		fen1 = (TextView) findViewById(R.id.tv_ptxq_fen1);
		fen2 = (TextView) findViewById(R.id.tv_ptxq_fen2);
		miao1 = (TextView) findViewById(R.id.tv_ptxq_miao1);
		miao2 = (TextView) findViewById(R.id.tv_ptxq_miao2);
		tuanzhangtouxiang = (ImageView) findViewById(R.id.iv_ptxq_tz_touxiang);
		tuanzhangmingcheng = (TextView) findViewById(R.id.tv_ptxq_tz_mingcheng);
		tuanzhangshijian = (TextView) findViewById(R.id.tv_ptxq_tz_shijian);
		queyu = (TextView) findViewById(R.id.tv_ptxq_queyuren);
		canjia = (TextView) findViewById(R.id.tv_ptxq_canjia);
		canjia.setOnClickListener(this);
		daojishi = (RelativeLayout) findViewById(R.id.rl_ptxq_daojishi);
		queyurenshu = (RelativeLayout) findViewById(R.id.rl_ptxq_queyurenshu);
		queyurenshu2 = (RelativeLayout) findViewById(R.id.rl_ptxq_queyurenshu2);
		fenxiangqu = (RelativeLayout) findViewById(R.id.re_ptxq_fenxiang);
		fxzhushi = (TextView) findViewById(R.id.tv_ptxq_fenxiangneirong);
		zhuangtai = (TextView) findViewById(R.id.tv_ptxq_zhuangtai);
		zhuangtaism = (TextView) findViewById(R.id.tv_ptxq_zhuangtaism);
		shuiyin = (ImageView) findViewById(R.id.iv_ptxq_shuiyin);
		bai1 = findViewById(R.id.v_bai1);
		bai2 = findViewById(R.id.v_bai2);
		dianjicanjia = (RelativeLayout) findViewById(R.id.rl_ptxq_dibu);
		findViewById(R.id.rl_ptxq_gengduopintuan).setOnClickListener(this);
		initPopupWindow();
		gridViewchushihua();
		shujuqingqiu();
		// The countdown thread starts at once, so the default shijian is drawn until the reply
		// overwrites it.
		new Thread(new ThreadShow()).start();
	}

	/**
	 * The token is sent only when one is stored, so logged-out users still get the detail, and the
	 * reply's isLogin tells which case applied. Network errors are ignored. A missing key throws
	 * JSONException, which is printed, and views set before that key keep their new values.
	 */
	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		if (!org.apache.http.util.TextUtils.isEmpty(SPrefUtils.getToken())) {
			map.put("token", SPrefUtils.getToken());
		}
		map.put("groupId", tuanId);
		HTTPUtils.postVolley(
				PinTuanXiangQing.this,
				"https://www.shop.example/webservice//xnyx/group/groupDetail",
				map,
				new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {}
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							// Read before "state" so the login flag is refreshed even when the
							// request fails with a message.
							isLogin=jsonObject.getBoolean("isLogin");
							if (jsonObject.getBoolean("state")) {
								jiemian.setVisibility(View.VISIBLE);
								canjia.setVisibility(View.VISIBLE);
								JSONObject xinxi = jsonObject.getJSONObject("groupDetail");
								iscantuan=xinxi.getBoolean("isCurUser");
								tuanzuangtai = Integer.valueOf(xinxi
										.getString("status"));
								JSONObject shangpin = xinxi.getJSONObject("ware");
								sptxString=shangpin.getString("pic");
								spjgString=shangpin.getString("price");
								if (TextUtils.isEmpty(shangpin.getString("pic"))) {
									shangpintouxiang
											.setImageResource(R.drawable.moren142);
								} else {
									UILUtils.displayImage(
											PinTuanXiangQing.this,
											"http://www.shop.example:8888/upload/"+shangpin.getString("pic"),
											shangpintouxiang);
								}
								kWArray=shangpin.getJSONArray("taste");
								// The order popup is rebuilt from scratch on each reply, so a
								// reload after login replaces the old popup and its taste grid.
								initPopupWindowdingdan();
								fenxiangtupian = shangpin.getString("pic");
								shangpinId = shangpin.getString("sellerWareId");
								tuanhao = xinxi.getString("groupNo");
								shangpinmingcheng.setText(shangpin
										.getString("wareName"));
								tuanshu = Integer.parseInt(shangpin
										.getString("group"));
								shangpintuanshu.setText(tuanshu+"人团：");
								// BigDecimal keeps the decimal text exact before formatting to two
								// places, e.g. "12.5" becomes "12.50".
								shangpinjiage.setText(format
										.format(new BigDecimal(shangpin
												.getString("price"))));
								// Remaining seconds from the server replace the running counter;
								// the Handler continues decrementing from this value.
								shijian=Integer.parseInt(xinxi.getString("timaLave"));
								JSONObject tuanzhang = xinxi.getJSONObject("tz");
								if(org.apache.http.util.TextUtils.isEmpty(tuanzhang.getString("pic"))){
									tuanzhangtouxiang.setImageResource(R.drawable.yonghutouxiang);
								}else{
									UILUYYBtils.displayImage(PinTuanXiangQing.this, 
											"http://www.shop.example:8888/upload/"+tuanzhang.getString("pic"), tuanzhangtouxiang);
								}
								// An empty nickname, or a JSON null, which org.json returns as the
								// text "null", shows a generic name instead.
								if(org.apache.http.util.TextUtils.isEmpty(tuanzhang.getString("nickName"))||tuanzhang.getString("nickName").equals("null")){
									tuanzhangmingcheng.setText("团长   "+"陌生人");
								}else{
									tuanzhangmingcheng.setText("团长   "+tuanzhang
											.getString("nickName"));
								}
								// A user with no stored id compares as "-1", so they are never
								// taken for the leader.
								if (String.valueOf(SPrefUtils.getInt("usrId", -1)).equals(tuanzhang.getString("userId"))) {
									istuanzhang = true;
								} else {
									istuanzhang = false;
								}
								tuanzhangshijian.setText(tuanzhang
										.getString("beginTime") + "   开团");
								cantuanArray=xinxi.getJSONArray("tyList");
								tpAdater.notifyDataSetChanged();
								// The remaining seats are group size minus current members, e.g. 3
								// - 1 shows "2"; the same number goes into the share text.
								queyu.setText(tuanshu-cantuanArray.length()+"");
								fenxiangneirong = "[还差"+(tuanshu-cantuanArray.length())+"人]"+shangpin.getString("introduceText");
								zhuangtaijiemian();
							} else {
								ToastUtils.showCustomToast(
										PinTuanXiangQing.this,
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Views from the activity and from both popups register this listener, so every branch is
		// selected by view id alone.
		switch (v.getId()) {
		case R.id.pintuanxiangqing_back:
			// Every activity gathered in Constans.jiemian is finished along with this one, then
			// the list is replaced so the finished activities are not held.
			for (int i = 0; i < Constans.jiemian.size(); i++) {
				Constans.jiemian.get(i).finish();
			}
			finish();
			Constans.jiemian = new ArrayList<>();
			break;
		case R.id.tv_ptxq_canjia:
			// Without a token the login screen opens with request code 0; onActivityResult then
			// reloads the detail instead of continuing the join directly.
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				Intent dlintent = new Intent(this, DengLu.class);
				dlintent.putExtra("panduan", "1");
				startActivityForResult(dlintent, 0);
				ToastUtils.showCustomToast(this, "请先登录");
			} else {
				fuwuqi();
			}
			break;
		case R.id.iv_ptxq_yaoqing:
			popupWindow
					.setAnimationStyle(R.style.popWindow_animation);
			popupWindow
					.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rl_ptxq_guize:
			Intent ptwf = new Intent(this, XiangXiJianJie.class);
			ptwf.putExtra("biaoti", "拼团规则");
			ptwf.putExtra("dizhi", "http://www.shop.example/resource/static/h5/xnyx/tgGame.html");
			startActivity(ptwf);
			break;

		case R.id.rl_ptxq_gengduopintuan: {// 更多拼团
			Intent lBIntent = new Intent(this, ShangPinLeiBie.class);
			lBIntent.putExtra("biaoti", "全部商品");
			lBIntent.putExtra("leibieId", "0");
			lBIntent.putExtra("sousuokuang", "");
			startActivity(lBIntent);
			break;
		}
		case R.id.button_fenxiang:
			popupWindow.dismiss();
			break;
		case R.id.lay_share_weixin:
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
		// Confirm in the order popup: quantity is always "1" and buyType "2". When tastes exist
		// but none is picked, the toast is shown and the break leaves before any activity starts.
		case R.id.ddtc_queren: {
			Intent cjIntent=new Intent(this, XuanZeDiZhi.class);
			cjIntent.putExtra("leibie", "1");
			cjIntent.putExtra("buyType", "2");
			cjIntent.putExtra("shangpinId", shangpinId);
			cjIntent.putExtra("tuanhao", tuanhao);
			cjIntent.putExtra("shangpinshuliang", "1");
			if(kWArray.length()==0){
				cjIntent.putExtra("kouwei", "");
			}else{
				if(kwint==-1){
					ToastUtils.showCustomToast(this, "请选择口味");
					break;
				}else{
					cjIntent.putExtra("kouwei",kouweiString);
				}
			}
			startActivity(cjIntent);
			break;
		}
		case R.id.rl_tanchuan_fanhui:
			popupWindowdingdan.dismiss();
			break;
		// Plus and minus only show the one-item limit; the quantity is never changed.
		case R.id.iv_ddtc_jia:
			ToastUtils.showCustomToast(this, "亲，拼团商品限购1件哦！");
			break;
		case R.id.iv_ddtc_jian:
			ToastUtils.showCustomToast(this, "亲，拼团商品限购1件哦！");
			break;
		default:
			break;
		}
	}

	/**
	 * The token is checked locally, then validated with loginByToken. An accepted token opens the
	 * taste popup when tastes exist, or goes straight to address selection with an empty taste. A
	 * rejected token falls back to the same login flow as having none.
	 */
	private void fuwuqi() {
		if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
			HashMap<String, String> map2 = MyUtils.getMap();
			map2.put("token", SPrefUtils.getToken());
			HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/personal/loginByToken", map2,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
						}

						@Override
						public void onResponse(String arg0) {
							try {
								JSONObject json = new JSONObject(arg0);
								if (json.getBoolean("state")) {
									if(kWArray.length()>0){
										popupWindowdingdan.setAnimationStyle(R.style.popWindow_animation);
										popupWindowdingdan.showAtLocation(popViewdingdan, Gravity.BOTTOM, 0, 0);
									}else{
										Intent cjIntent1=new Intent(PinTuanXiangQing.this, XuanZeDiZhi.class);
										cjIntent1.putExtra("leibie", "1");
										cjIntent1.putExtra("buyType", "2");
										cjIntent1.putExtra("shangpinId", shangpinId);
										cjIntent1.putExtra("tuanhao", tuanhao);
										cjIntent1.putExtra("shangpinshuliang", "1");
										cjIntent1.putExtra("kouwei", "");
										startActivity(cjIntent1);
									}
								} else {
									Intent intent = new Intent(PinTuanXiangQing.this, DengLu.class);
									intent.putExtra("panduan", "1");
									startActivityForResult(intent, 0);
									ToastUtils.showCustomToast(PinTuanXiangQing.this, "请先登录");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			Intent intent = new Intent(PinTuanXiangQing.this, DengLu.class);
			intent.putExtra("panduan", "1");
			startActivityForResult(intent, 0);
			ToastUtils.showCustomToast(PinTuanXiangQing.this, "请先登录");
		}
	}

	private void gridViewchushihua() {
		tpAdater=new TPAdater();
		gridView.setAdapter(tpAdater);
	}

	/**
	 * Builds the order popup from the current product fields; the price label shows spjgString as
	 * received, not the two-decimal format used on the page.
	 */
	private void initPopupWindowdingdan() {
		popViewdingdan = getLayoutInflater().inflate(
				R.layout.tanchuang_dindgan, null);
		popViewdingdan.findViewById(R.id.ddtc_queren).setOnClickListener(this);
		popViewdingdan.findViewById(R.id.iv_ddtc_jia).setOnClickListener(this);
		popViewdingdan.findViewById(R.id.iv_ddtc_jian).setOnClickListener(this);
		popViewdingdan.findViewById(R.id.rl_tanchuan_fanhui).setOnClickListener(this);
		View mKongBai = popViewdingdan.findViewById(R.id.tanchuang_dingdan_kongbai);
		tcddtouxiang=(ImageView) popViewdingdan.findViewById(R.id.iv_ddtc_tuxiang);
		// With no picture name the image view keeps whatever the layout defines.
		if(!TextUtils.isEmpty(sptxString)){
			UILUBtils.displayImage(this, 
					"http://www.shop.example:8888/upload/"+sptxString, tcddtouxiang);
		}
		tcddjiage=(TextView) popViewdingdan.findViewById(R.id.iv_ddtc_jiage);
		tcddjiage.setText("￥"+spjgString);
		tcddkucun=(TextView) popViewdingdan.findViewById(R.id.iv_ddtc_kucun);
		tcddkucun.setVisibility(View.GONE);
		tcddxiangou=(TextView) popViewdingdan.findViewById(R.id.iv_ddtc_xiangou);
		tcddshuliang=(TextView) popViewdingdan.findViewById(R.id.iv_ddtc_shuliang);
		final TextView qxzkw=(TextView) popViewdingdan.findViewById(R.id.tv_ddtc_xzkouwei);
		TextView kw = (TextView) popViewdingdan.findViewById(R.id.tv_ddtc_xzkw);
		GridView kwGridView = (GridView) popViewdingdan.findViewById(R.id.gv_ddtc_kouwei);
		
		// Without tastes the prompt, label and grid are all hidden, and ddtc_queren passes an
		// empty taste.
		if(kWArray.length()==0){
			qxzkw.setVisibility(View.GONE);
			kw.setVisibility(View.GONE);
			kwGridView.setVisibility(View.GONE);
		}else{
			qxzkw.setVisibility(View.VISIBLE);
			kw.setVisibility(View.VISIBLE);
			kwGridView.setVisibility(View.VISIBLE);
			kwGridView.setAdapter(kwAdater);
			// A tap stores the index and the taste text, updates the prompt, and notifies the
			// adapter so KWAdater redraws the highlight on the new row.
			kwGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						kwint=arg2;
						kouweiString=kWArray.getJSONObject(arg2).getString("taste");
						qxzkw.setText("已选："+" “"+kouweiString+"”");
						kwAdater.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();

		// Tapping the blank area of the full-screen popup dismisses it.
		mKongBai.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindowdingdan.dismiss();
			}
		});
		// The popup fills the screen and takes focus so its buttons receive the clicks routed to
		// onClick.
		popupWindowdingdan = new PopupWindow(popViewdingdan, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindowdingdan.setFocusable(true);
		popupWindowdingdan.setBackgroundDrawable(new BitmapDrawable());
		popupWindowdingdan.setOutsideTouchable(true);
	}

	/**
	 * Default drawn before the reply arrives: 8640003 seconds is 100 days and 3 seconds, shown as
	 * days 100 and 00:00:03.
	 */
	private int shijian=8640003;
	/**
	 * Splits seconds into days, hours, minutes and seconds, e.g. 90061 gives 1, 1, 1, 1. Each part
	 * is written digit by digit with a leading zero for single digits, so that example shows days
	 * 01 and 01:01:01. Negative input changes nothing, so the last display stays. A day count of
	 * four or more digits matches no branch, so the day digits keep their previous values.
	 */
	private void fenge(int shijianshu) {
		if(shijianshu>=0){//一天：24*60*60=86400秒
			int tian=shijianshu/(24*3600);//按天数余除
			int shi=shijianshu%(24*3600)/3600;
			int fen=shijianshu%3600/60;
			int miao=shijianshu%60;
			if(String.valueOf(tian).length()==1){
				// Below 100 days the hundreds digit is hidden rather than shown as zero.
				tian1.setVisibility(View.INVISIBLE);
				tian2.setText("0");
				tian3.setText(tian+"");
			}else if(String.valueOf(tian).length()==2){
				tian1.setVisibility(View.INVISIBLE);
				tian2.setText(String.valueOf(String.valueOf(tian).charAt(0)));
				tian3.setText(String.valueOf(String.valueOf(tian).charAt(1)));	
			}else if(String.valueOf(tian).length()==3){
				tian1.setText(String.valueOf(String.valueOf(tian).charAt(0)));
				tian2.setText(String.valueOf(String.valueOf(tian).charAt(1)));
				tian3.setText(String.valueOf(String.valueOf(tian).charAt(2)));	
			}
			if(String.valueOf(shi).length()==1){
				shi1.setText("0");
				shi2.setText(shi+"");
			}else if(String.valueOf(shi).length()==2){
				shi1.setText(String.valueOf(String.valueOf(shi).charAt(0)));
				shi2.setText(String.valueOf(String.valueOf(shi).charAt(1)));	
			}
			if(String.valueOf(fen).length()==1){
				fen1.setText("0");
				fen2.setText(fen+"");
			}else if(String.valueOf(fen).length()==2){
				fen1.setText(String.valueOf(String.valueOf(fen).charAt(0)));
				fen2.setText(String.valueOf(String.valueOf(fen).charAt(1)));	
			}
			if(String.valueOf(miao).length()==1){
				miao1.setText("0");
				miao2.setText(miao+"");
			}else if(String.valueOf(miao).length()==2){
				miao1.setText(String.valueOf(String.valueOf(miao).charAt(0)));
				miao2.setText(String.valueOf(String.valueOf(miao).charAt(1)));	
			}
		}
	}

	/**
	 * Loops until jishi is false, posting one message per second; an interrupted sleep is printed
	 * and the loop goes on.
	 */
	class ThreadShow implements Runnable {// 计时线程
		public void run() {
			while (jishi) {
				try {
					Thread.sleep(1000);// 线程1秒等待
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The field is initialized during construction on the main thread, so handleMessage runs there
	 * and may touch views. It draws before decrementing, so the value seen is the one from before
	 * this tick.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				fenge(shijian);// 剩余时间
				shijian--;
			}
		};
	};
		

	
	/**
	 * Status 1 picks texts and the join button from login and role, and also sets the share title;
	 * statuses 2 and 4 hide the join button and show a stamp image but leave fenxiangbiaoti as it
	 * was. After that, the entry mode decides whether the share popup opens by itself.
	 */
	private void zhuangtaijiemian(){
		if(tuanzuangtai==1){
			shuiyin.setVisibility(View.GONE);
			fenxiangqu.setVisibility(View.VISIBLE);
			queyurenshu.setVisibility(View.VISIBLE);
			queyurenshu2.setVisibility(View.GONE);
			// A logged-out viewer, or a logged-in user who is neither leader nor member, gets the
			// "join" texts and a visible join button.
			if(isLogin){  //是否已经登陆
				if(istuanzhang){//是否是团长
					zhuangtai.setText("开团成功");
					zhuangtaism.setText("快去邀请好友加入吧！");
					dianjicanjia.setVisibility(View.GONE);
					canjia.setVisibility(View.GONE);
					fenxiangbiaoti = "我开了【"+tuanshu+"人团】的"
							+shangpinmingcheng.getText().toString();
				}else{
					if(iscantuan){//是否是参团者
						zhuangtai.setText("参团成功");
						zhuangtaism.setText("快去邀请好友加入吧！");
						dianjicanjia.setVisibility(View.GONE);
						canjia.setVisibility(View.GONE);
						fenxiangbiaoti = "我参加【"+tuanshu+"人团】的"
								+shangpinmingcheng.getText().toString();
					}else{//围观者
						zhuangtai.setText("拼团进行中");
						zhuangtaism.setText("快去加入拼团活动吧！");
						dianjicanjia.setVisibility(View.VISIBLE);
						canjia.setVisibility(View.VISIBLE);
						fenxiangbiaoti = "我发现【"+tuanshu+"人团】的"
								+shangpinmingcheng.getText().toString();
					}
				}
			}else{//未登录      围观者
				zhuangtai.setText("拼团进行中");
				zhuangtaism.setText("快去加入拼团活动吧！");
				dianjicanjia.setVisibility(View.VISIBLE);
				canjia.setVisibility(View.VISIBLE);
				fenxiangbiaoti = "我发现【"+tuanshu+"人团】的"
						+shangpinmingcheng.getText().toString();
			}
		}else if(tuanzuangtai==2){
			bai1.setVisibility(View.GONE);
			bai2.setVisibility(View.GONE);
			queyurenshu.setVisibility(View.GONE);
			queyurenshu2.setVisibility(View.VISIBLE);
			shuiyin.setVisibility(View.VISIBLE);
			shuiyin.setImageResource(R.drawable.zutuanchenggong);
			fenxiangqu.setVisibility(View.GONE);
			zhuangtai.setText("团购成功");
			zhuangtaism.setText("我们会尽快为您发货，请耐心等待！");
			dianjicanjia.setVisibility(View.GONE);
			canjia.setVisibility(View.GONE);
		}else if(tuanzuangtai==4){
			bai1.setVisibility(View.GONE);
			bai2.setVisibility(View.GONE);
			shuiyin.setVisibility(View.VISIBLE);
			shuiyin.setImageResource(R.drawable.zutuanshibai);
			fenxiangqu.setVisibility(View.VISIBLE);
			fenxiangqu.setVisibility(View.VISIBLE);
			zhuangtai.setText("拼团失败");
			zhuangtai.setTextColor(getResources().getColor(R.color.black9));
			zhuangtaism.setText("组团失败，下次再来吧！");
			dianjicanjia.setVisibility(View.GONE);
			canjia.setVisibility(View.GONE);
			queyurenshu.setVisibility(View.GONE);
			queyurenshu2.setVisibility(View.VISIBLE);
			fxzhushi.setText("下次继续努力，恩！");
			fenxiangqu.setVisibility(View.GONE);
			
		}
		// Mode 1 opens the share popup only for a running group but always shows the banner, with
		// a leader greeting or a missing-members message. Mode 2 shows both banner and popup only
		// for a running group.
		if(jinruyemian==1){
			if(tuanzuangtai==1){
				popupWindow.setAnimationStyle(R.style.popWindow_animation);
				popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
			}
			fxbeijing.setVisibility(View.VISIBLE);
			if(istuanzhang){
				fxzhuangtai.setText("恭喜你荣升团长");
				fxneirong1.setText("分享给小伙伴");
				fxneirong2.setText("咻的一下就成团了");
			}else{
				fxzhuangtai.setText("您已参加过此团");
				// Uses the same size-minus-members count as the main page, e.g. 4 - 1 gives
				// "还差3人".
				fxneirong1.setText("还差"+String.valueOf(tuanshu-cantuanArray.length())+"人就能组团成功");
				fxneirong2.setText("快邀请更多小伙伴参团吧");
			}
		}
		else if(jinruyemian==2){
			if(tuanzuangtai==1){
				fxbeijing.setVisibility(View.VISIBLE);
				popupWindow.setAnimationStyle(R.style.popWindow_animation);
				popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
			}
			fxzhuangtai.setText("您已参加过此团");
			fxneirong1.setText("还差"+String.valueOf(tuanshu-cantuanArray.length())+"人就能组团成功");
			fxneirong2.setText("快邀请更多小伙伴参团吧");
		}else if(jinruyemian==3){
			fxbeijing.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the share popup and looks up the banner views; this must run before any reply,
	 * because zhuangtaijiemian writes to fxbeijing and the fx TextViews.
	 */
	private void initPopupWindow() {
		popView = getLayoutInflater().inflate(R.layout.stone_share_layout, null);
		popView.findViewById(R.id.lay_share_weixin).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_friend).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_QQ).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_Qzone).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_weibo).setOnClickListener(this);
		popView.findViewById(R.id.button_fenxiang).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_tengxunweibo).setOnClickListener(this);
		fxbeijing = (RelativeLayout) popView.findViewById(R.id.rl_fx_beijing);
		fxzhuangtai = (TextView) popView.findViewById(R.id.tv_fxtc_tuanzhang);
		fxneirong1 = (TextView) popView.findViewById(R.id.tv_fxtc_neirong1);
		fxneirong2 = (TextView) popView.findViewById(R.id.tv_fxtc_neirong2);
		View mKongBai = popView.findViewById(R.id.student_share_kongbai);
		this.getWindowManager();
		mKongBai.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Each call builds a new OnekeyShare. The title, site and text come from the fields set by the
	 * reply and zhuangtaijiemian, and the image is the product picture name appended to the upload
	 * path. The three links repeat the product id, the group id and the stored user id (-1 when
	 * none is stored). The platform is set only when non-null; every caller here passes one.
	 */
	private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(fenxiangbiaoti);
		oks.setTitleUrl("http://www.shop.example/xnyx/h5/center/group/toGroupDetail?shareWareId="+shangpinId+"&shareGroupId="+tuanId+"&shareUserId="+SPrefUtils.getInt("usrId", -1)+"&groupId="+tuanId);
		oks.setText(fenxiangneirong);
		oks.setUrl("http://www.shop.example/xnyx/h5/center/group/toGroupDetail?shareWareId="+shangpinId+"&shareGroupId="+tuanId+"&shareUserId="+SPrefUtils.getInt("usrId", -1)+"&groupId="+tuanId);
		oks.setComment("评论");
		oks.setImageUrl("http://www.shop.example:8888/upload/"+fenxiangtupian);
		oks.setSite(fenxiangbiaoti);
		oks.setSiteUrl("http://www.shop.example/xnyx/h5/center/group/toGroupDetail?shareWareId="+shangpinId+"&shareGroupId="+tuanId+"&shareUserId="+SPrefUtils.getInt("usrId", -1)+"&groupId="+tuanId);
		// 设置静默分享
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.show(this);
	}
	
	/**
	 * Only request code 0 with a returned Intent reloads; both login launches use code 0, so a
	 * successful login refreshes isLogin, the role flags, the taste list and the order popup.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && requestCode == 0) {
			shujuqingqiu();
		}
	}

	/**
	 * Stops the timer loop; the thread still finishes its current sleep and may post one more
	 * tick.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		jishi = false;
	}
	
	/**
	 * Member avatars and names for the grid, one cell per entry in cantuanArray; getItem returns
	 * null, so callers rely on the position.
	 */
	class TPAdater extends BaseAdapter{
		@Override
		public int getCount() {
			return cantuanArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Data is bound only when a new cell view is inflated; a passed-in convertView is
			// returned as it is.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.adapter_gridview_pingtuan, null);
				ImageView tupian=MyUtils.getViewFromVH(convertView, R.id.iv_gridview_ptxq_tuoxiang);
				TextView mingzi=MyUtils.getViewFromVH(convertView, R.id.tv_gridview_ptxq_nicheng);
				if(position<cantuanArray.length()){
					try {
						// An empty picture falls back to the default avatar, and an empty or
						// "null" nickname to a generic name, the same rules as for the leader.
						if(TextUtils.isEmpty(cantuanArray.getJSONObject(position).getString("pic"))){
							tupian.setImageResource(R.drawable.yonghutouxiang);
						}else{
							UILUYYBtils.displayImage(PinTuanXiangQing.this, 
									"http://www.shop.example:8888/upload/"+cantuanArray.getJSONObject(position).getString("pic"), tupian);
						}
						if(TextUtils.isEmpty(cantuanArray.getJSONObject(position).getString("nickName"))||
								cantuanArray.getJSONObject(position).getString("nickName").equals("null")){
							mingzi.setText("陌生人");
						}else{
							mingzi.setText(cantuanArray.getJSONObject(position).getString("nickName")+"");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					tupian.setImageResource(R.drawable.bg_quan);
					mingzi.setText("");
				}
			}
			return convertView;
		}
		
	}
	
	/**
	 * Taste options for the order popup, one cell per entry in kWArray, with the cell at kwint
	 * highlighted.
	 */
	class KWAdater extends BaseAdapter{

		@Override
		public int getCount() {
			 return kWArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_shangpingkouwei,null);
			}
			// Text, color and background are set on every call, so a recycled cell never keeps the
			// highlight of the row it last showed.
			TextView mingchneg=MyUtils.getViewFromVH(convertView, R.id.tv_adapter_shangpinkouwei_mingcheng);
			try {
				mingchneg.setText(kWArray.getJSONObject(position).getString("taste"));
				// The selected position gets white text on the red rounded background; every other
				// position gets grey text on the grey one, so with kwint at -1 all cells are grey.
				if(kwint==position){
					mingchneg.setTextColor(Color.parseColor("#ffffff"));
					mingchneg.setBackgroundResource(R.drawable.hongseyuanjiao);
				}else{
					mingchneg.setTextColor(Color.parseColor("#666666"));
					mingchneg.setBackgroundResource(R.drawable.huiseyuanjiao);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
}
