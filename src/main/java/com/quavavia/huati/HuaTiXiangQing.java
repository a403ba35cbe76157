/*
 * Shows the detail screen for one topic: a title, an introduction that folds down to a few lines,
 * a picture banner and a paged two-column grid of goods. All of it is filled from one POST request
 * keyed by the topic id from the starting intent. initUI wires the views and sends the first
 * request. Pull-down resets to page 1 and replaces the goods array, while pull-up asks for the
 * next page and appends to it. Each successful response also rebuilds the banner: a looping pager
 * when there are several pictures, a single image otherwise. The favourite toggle sends the user
 * to login when there is no token, and the share popup passes the title, memo and picture from the
 * last response to the one-key share dialog.
 */
package com.quavavia.huati;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.shouye.ShangPinXiangQing;
import com.quavavia.urtils.MeetingBannerFragment;
import com.quavavia.urtils.MyTextView;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUBtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.DengLu;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaTiXiangQing extends BaseActvity implements OnClickListener {

	/**
	 * Two-decimal formatter for grid prices, so a price string such as "9.9" is shown as "9.90".
	 */
	private DecimalFormat format;
	private ImageView shouqi, ivshoucang, bannerdanzhang;
	private RelativeLayout wzzhaungtai;
	/**
	 * True means collapsed. Clicking the toggle row flips it and switches the introduction between
	 * five lines with an end ellipsis and effectively unlimited lines.
	 */
	private boolean zksqzhuangtai = true;// 简介先收起着，第一次点展开
	private ImageView zhangkai;
	private TextView biaoti;
	private GridView splistView;
	private SPAdater spAdater;
	private PopupWindow popupWindow;
	private View popView;
	private String huatiId;
	/**
	 * True for the first load and for pull-down, so the response discards goods gathered so far.
	 * False on pull-up, so the new page is appended and a failed request rolls pageIndex back.
	 */
	private boolean isRefresh = true;
	/**
	 * One-based page number sent to the server. It is raised before a pull-up request and lowered
	 * again if that request fails.
	 */
	private int pageIndex = 1;
	private MyTextView jianjie;
	/**
	 * Banner picture names from the last successful response. When the topic has no pictures it
	 * holds a single placeholder marker, so it is never empty after a successful response.
	 */
	private ArrayList<String> tupianList = new ArrayList<String>();
	/**
	 * Stays true until the first successful response, which scrolls the page to the top once and
	 * then clears it.
	 */
	private boolean shuaxin= true;
	private boolean isshoucang;
	/**
	 * Goods gathered across all loaded pages; it is the backing data for SPAdater.
	 */
	private JSONArray shangpinArray = new JSONArray();
	private PullToRefreshScrollView ScrollView;
	/**
	 * Share text and picture name copied from the last successful response; both stay null until
	 * one arrives.
	 */
	private String fenxiangneirong;
	private String fenxiangtupian;
	private FrameLayout frameLayout;
	private ViewPager bannerpager;
	/**
	 * Set while the user drags the banner. The auto-advance runnable skips its step while this is
	 * true.
	 */
	private boolean isDragging;
	private LinearLayout ll_indicotor;
	/**
	 * The current auto-advance runnable. It is kept so it can be removed before a new one is
	 * scheduled and when the activity is destroyed.
	 */
	private Runnable lunbo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huatixiangqing);
		initUI();
	}

	/**
	 * The adapter is created before shujuqingqiu runs, so the asynchronous response can notify it.
	 */
	private void initUI() {
		format = new DecimalFormat("0.00");
		// The topic id is read from the extra "huayiId". It is sent as "id" in the detail request
		// and as "collectId" in the favourite calls.
		huatiId = getIntent().getStringExtra("huayiId");
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout_huatixiangqing);
		// The banner height keeps a 177:100 ratio using integer division; for example, a 1080-px
		// width gives 108000/177 = 610 px.
		frameLayout.getLayoutParams().height = MyUtils.getScreenWidth()*100/177;
		findViewById(R.id.htxq_back).setOnClickListener(this);
		findViewById(R.id.htxq_fenxiang).setOnClickListener(this);
		findViewById(R.id.rl_htxq_shoucang).setOnClickListener(this);
		biaoti = (TextView) findViewById(R.id.htxq_biaoti);
		splistView = (GridView) findViewById(R.id.gv_huatixiangqing);
		jianjie = (MyTextView) findViewById(R.id.tv_htxq_jianjie);
		ivshoucang = (ImageView) findViewById(R.id.htxq_shoucang);
		ivshoucang.setOnClickListener(this);
		ScrollView = (PullToRefreshScrollView) findViewById(R.id.sv_huatixiangqing);
		wzzhaungtai = (RelativeLayout) findViewById(R.id.rl_htxq_nrzhuangtai);
		findViewById(R.id.rl_htxq_nrzhuangtai).setOnClickListener(this);
		zhangkai = (ImageView) findViewById(R.id.iv_htxq_wz_zhankai);
		shouqi = (ImageView) findViewById(R.id.iv_htxq_wz_shouqi);
		bannerdanzhang = (ImageView) findViewById(R.id.iv_banner_danzhang);
		bannerdanzhang.setOnClickListener(this);
		// The single-image banner uses the same ratio, so both banner forms take the same height.
		bannerdanzhang.getLayoutParams().height=MyUtils.getScreenWidth()*100/177;
		initPopupWindow();
		splistViewchushihua();
		shujuqingqiu();
		scrollView();

	}
	
	private void scrollView() {
		// BOTH enables pull-down to reload and pull-up to load more.
		ScrollView.setMode(Mode.BOTH);
		ScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				isRefresh = true;
				// Pull-down starts over from page 1 and replaces the list.
				pageIndex = 1;
				shujuqingqiu();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				isRefresh = false;
				// The page is advanced before the request; onErrorResponse undoes this if the
				// request fails.
				pageIndex += 1;
				shujuqingqiu();
			}
		});
	}

	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		// The token is added only when logged in. Without it the request still goes out, and the
		// server's "is_sc" sets the favourite icon.
		if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
			map.put("token", SPrefUtils.getToken());
		}
		map.put("id", huatiId);
		map.put("pageIndex", String.valueOf(pageIndex));
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/topic/getTopicById", map, new VolleyListener() {

					@Override
					public void onResponse(String response) {
						// The refresh indicator is ended first, whether the response succeeds or
						// not.
						if (ScrollView != null) {
							ScrollView.onRefreshComplete();
						}
						// On a first load or pull-down the array is cleared before appending, so
						// reloaded pages are not shown twice.
						if (isRefresh) {
							shangpinArray = new JSONArray();
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("state")) {
								// The picture list is rebuilt on every successful response,
								// including pull-up pages, so the banner is re-created each time.
								tupianList = new ArrayList<String>();
								JSONObject huati = jsonObject.getJSONObject("topic");
								biaoti.setText(huati.getString("name"));
								JSONObject shangpinObject = huati.getJSONObject("sellerWareList");
								isshoucang = jsonObject.getBoolean("is_sc");
								fenxiangneirong = huati.getString("memo");
								fenxiangtupian = huati.getString("pic");
								if (isshoucang) {
									ivshoucang.setImageResource(R.drawable.icon_topsc22x);
								} else {
									ivshoucang.setImageResource(R.drawable.icon_topsc2x);
								}
								// This requires "topicPicList" to be non-empty, not JSON null
								// (whose text is "null"), and of length above zero. A missing key
								// throws and is caught below.
								if (!TextUtils.isEmpty(huati.get("topicPicList").toString()) && !huati.get("topicPicList").toString().equals("null") && huati.getJSONArray("topicPicList").length() > 0) {
									JSONArray bannner = huati.getJSONArray("topicPicList");
									for (int i = 0; i < bannner.length(); i++) {
										tupianList.add(bannner.getJSONObject(i).getString("pic"));
									}
								}else {
									// The placeholder marker gives the list one entry. This forces
									// the single-image branch, which then shows the default
									// drawable.
									tupianList.add("默认图片");
								}
								jianjie.setText(huati.getString("introduce"));

								// The line count is read after layout in a posted runnable,
								// because getLineCount returns 0 before the text is laid out. More
								// than four lines shows the toggle row with the expand icon.
								jianjie.post(new Runnable() {
									@Override
									public void run() {
										int lineCount = jianjie.getLineCount();
										if (lineCount > 4) {
											wzzhaungtai.setVisibility(View.VISIBLE);
											zhangkai.setVisibility(View.VISIBLE);
										} else {
											wzzhaungtai.setVisibility(View.GONE);
										}
									}
								});
								// New goods are appended after any clearing above;
								// notifyDataSetChanged then redraws the grid from the combined
								// array.
								JSONArray shangpinJsonArray = shangpinObject.getJSONArray("data");
								for (int i = 0; i < shangpinJsonArray.length(); i++) {
									shangpinArray.put(shangpinJsonArray.getJSONObject(i));
								}
								spAdater.notifyDataSetChanged();
								// With more than one picture the looping pager is shown. With
								// exactly one, the single image loads from the upload path, unless
								// the entry is empty or the placeholder.
								if (tupianList.size() > 1) {
									frameLayout.setVisibility(View.VISIBLE);
									initViewpager();
									bannerdanzhang.setVisibility(View.GONE);
								} else {
									frameLayout.setVisibility(View.GONE);
									bannerdanzhang.setVisibility(View.VISIBLE);
									if (TextUtils.isEmpty(tupianList.get(0))
											|| tupianList.get(0).equals("默认图片")) {
										bannerdanzhang
												.setImageResource(R.drawable.moren177);
									} else {
										UILUBtils.displayImage(
												HuaTiXiangQing.this,
												"http://www.shop.example:8888/upload/"
														+ tupianList.get(0),
												bannerdanzhang);
									}
								}
								// Only the first successful load scrolls to the top, so later
								// pages keep the user's scroll position.
								if (shuaxin) {
									ScrollView
											.getRefreshableView().smoothScrollTo(
											0, 0);
								}
								shuaxin= false;
							} else {
								ToastUtils.showCustomToast(HuaTiXiangQing.this,
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (ScrollView != null) {
							ScrollView.onRefreshComplete();
						}
						// A failed pull-up rolls the page back, so the next pull-up retries the
						// same page; for example, 2 goes to 3, fails, and returns to 2.
						if (!isRefresh) {
							pageIndex -= 1;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.htxq_fenxiang:
			popupWindow.setAnimationStyle(R.style.popWindow_animation);
			popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.htxq_back:
			finish();
			break;
		// The icon and its surrounding row share this case. Without a token, login opens with
		// request code 0 and nothing is sent; onActivityResult then reloads the status.
		case R.id.htxq_shoucang:
		case R.id.rl_htxq_shoucang:
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				Intent intent = new Intent(this, DengLu.class);
				intent.putExtra("panduan", "1");
				startActivityForResult(intent, 0);
				ToastUtils.showCustomToast(this, "请先登录");
				return;
			}
			// "2" asks the server to remove the favourite and "1" to add it. The local flag flips
			// only when getshoucang gets a successful reply.
			if (isshoucang) {
				getshoucang("2");
			} else {
				getshoucang("1");
			}
			break;
		case R.id.rl_htxq_nrzhuangtai:
			if (zksqzhuangtai) {
				zksqzhuangtai = false;
				jianjie.setEllipsize(null);
				// 10000 lines is effectively no limit. Collapsing restores five lines, while the
				// toggle itself appears only for text longer than four lines.
				jianjie.setMaxLines(10000);
				zhangkai.setVisibility(View.GONE);
				shouqi.setVisibility(View.VISIBLE);
			} else {
				zksqzhuangtai = true;
				jianjie.setEllipsize(TruncateAt.END);
				jianjie.setMaxLines(5);
				zhangkai.setVisibility(View.VISIBLE);
				shouqi.setVisibility(View.GONE);
			}
			break;
		// 分享
		case R.id.button_fenxiang:
			// This popup button only closes the popup without sharing.
			popupWindow.dismiss();
			break;
		case R.id.lay_share_weixin:
			// Each platform row shares silently to its own platform constant and then closes the
			// popup.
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
		case R.id.lay_share_Qzone:// Qzone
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

	/**
	 * Type "3" and the topic id identify this topic as the favourite target. On success the flag
	 * and icon flip to the opposite state; on any failure the flag keeps its old value.
	 */
	private void getshoucang(String adddOrDelete) {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("addOrDelete", adddOrDelete);
		map.put("type", "3");
		map.put("collectId", huatiId);
		HTTPUtils.postVolley(
				this,
				"https://www.shop.example/webservice//xnyx/personal/collect/addOrDelete",map,new VolleyListener() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("state")) {
								ToastUtils.showCustomToast(HuaTiXiangQing.this, jsonObject.getString("msg"));
								if (isshoucang) {
									isshoucang = false;
									ivshoucang.setImageResource(R.drawable.icon_topsc2x);
								} else {
									isshoucang = true;
									ivshoucang.setImageResource(R.drawable.icon_topsc22x);
								}
							} else {
								ToastUtils.showCustomToast(HuaTiXiangQing.this,
										jsonObject.getString("msg"));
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result, such as leaving login without a result intent, does nothing. Request code
		// 0 matches the login started from the favourite click.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 0:
			ToastUtils.showCustomToast(this, "登录成功");
			getPraiseAndCollectStatus();
			break;

		default:
			break;
		}
	}

	// 获取收藏状态
	private void getPraiseAndCollectStatus() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("type", "3");
		map.put("collectId", huatiId);
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/personal/collect/getCollectStatus", map, new VolleyListener() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("state")) {
								// The flag changes only when "state" is true, but the icon is
								// always repainted from the current flag.
								isshoucang = jsonObject.getBoolean("isCollect");
							} 
							if (isshoucang) {
								ivshoucang.setImageResource(R.drawable.icon_topsc22x);
							} else {
								ivshoucang.setImageResource(R.drawable.icon_topsc2x);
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

	/**
	 * This is called on each successful response with more than one picture. It rebuilds one
	 * indicator dot per picture with the first one highlighted, and sets a fresh adapter each
	 * time.
	 */
	private void initViewpager(){
		bannerpager = (ViewPager) findViewById(R.id.huatixiangqing_banner);
		ll_indicotor = (LinearLayout) findViewById(R.id.huatixiangqing_ll);
		ll_indicotor.removeAllViews();
		for (int i = 0; i < tupianList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setPadding(0, 0, 10, 0);
			if (i==0) {
				imageView.setImageResource(R.drawable.bannerd);
			}else {
				imageView.setImageResource(R.drawable.bannerd2);
			}
			ll_indicotor.addView(imageView);
		}
			FragmentManager fm = getSupportFragmentManager();
			bannerpager.setAdapter(new MyViewPager(fm));
			bannerpager.setOnPageChangeListener(new MyPageChangeListener());

			if (tupianList.size() > 1) {
				// Removing the previous runnable first keeps repeated loads from running several
				// timers at once. The first advance comes after 3 s and then every 5 s.
				bannerpager.removeCallbacks(lunbo);
				bannerpager.postDelayed(lunbo = new Runnable() {
					@Override
					public void run() {
						// While the user drags, the advance step is skipped but the runnable still
						// reschedules itself.
						if (isDragging == false) {
							int currentItem = bannerpager.getCurrentItem();
							bannerpager.setCurrentItem((currentItem + 1));
						}
						bannerpager.postDelayed(this, 5000);
					}
				}, 3 * 1000);
			}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bannerpager != null) {
			// Stops the auto-advance timer so it does not keep posting after the activity is gone.
			bannerpager.removeCallbacks(lunbo);
		}
	}

	class MyPageChangeListener implements OnPageChangeListener {

		// 当viewpager被滑动就会调用
		@Override
		public void onPageScrollStateChanged(int state) {
			// Drag state is passed on to autoScrollbanner, which sets isDragging.
			autoScrollbanner(state);
		}

		// 滚动时就会回调
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// 哪个页面被选中
		@Override
		public void onPageSelected(int position) {
			// The pager has 10000 virtual pages, so the position is folded onto a picture index;
			// with 3 pictures, page 7 highlights dot 1.
			int pos = position % tupianList.size();
			for (int i = 0; i < tupianList.size(); i++) {
				ImageView childAt = (ImageView) ll_indicotor.getChildAt(i);
				if (i==pos ) {
					childAt.setImageResource(R.drawable.bannerd);
				}
				else {
					childAt.setImageResource(R.drawable.bannerd2);
				}
			}
		}
	}

	/**
	 * IDLE clears isDragging and DRAGGING sets it; SETTLING leaves it unchanged.
	 */
	private void autoScrollbanner(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			isDragging = false;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			isDragging = true;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:

			break;

		}

	}
	
	/**
	 * A fixed, large page count gives a looping effect. Each page's fragment shows the picture at
	 * position modulo the list size.
	 */
	class MyViewPager extends FragmentStatePagerAdapter {

		public MyViewPager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			MeetingBannerFragment bannerFragment = new MeetingBannerFragment();
			for (int i = 0; i < tupianList.size(); i++) {
				bannerFragment.changePicture(tupianList.get(position % tupianList.size()));
			}
			return bannerFragment;
		}
		@Override
		public int getCount() {
			return 10000;
		}	
	}



	private void splistViewchushihua() {
		spAdater = new SPAdater();
		splistView.setAdapter(spAdater);
		splistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(HuaTiXiangQing.this,ShangPinXiangQing.class);
				try {
					// buyType is mapped to the extra "goumaifangshi": "3" sends "1", "2" sends "3"
					// and "1" sends "2", while other types send none. If parsing fails, the
					// activity still starts without the missing extras.
					if (shangpinArray.getJSONObject(position).getString("buyType")
							.equals("3")) {
						intent.putExtra("goumaifangshi", "1");
					} else if (shangpinArray.getJSONObject(position)
							.getString("buyType").equals("2")) {
						intent.putExtra("goumaifangshi", "3");
					} else if (shangpinArray.getJSONObject(position)
							.getString("buyType").equals("1")) {
						intent.putExtra("goumaifangshi", "2");
					}
					intent.putExtra("shangpinId", shangpinArray
							.getJSONObject(position).getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
	}


	class SPAdater extends BaseAdapter {

		@Override
		public int getCount() {
			// The item count follows the gathered goods array, so it grows with each loaded page.
			return shangpinArray.length();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.adapter_cainixihuan, null);
			}
			ImageView tupian = MyUtils.getViewFromVH(convertView,
					R.id.iv_cnxh_tupian);
			// The image height is half of (screen width minus 30 dp), scaled by 100/142. If
			// Dp2Px(30) gives 90 on a 1080-px screen, the result is 990/2 = 495, then 49500/142 =
			// 348 px.
			tupian.getLayoutParams().height = (MyUtils.getScreenWidth() - MyUtils
					.Dp2Px(30)) / 2 * 100 / 142;
			TextView mingcheng = MyUtils.getViewFromVH(convertView,
					R.id.iv_cnxh_mingcheng);
			TextView jiage = MyUtils.getViewFromVH(convertView,
					R.id.iv_cnxh_jiage);
			TextView shichangjiage = MyUtils.getViewFromVH(convertView,
					R.id.iv_cnxh_shichanghngjia);
			ImageView xiaotubiao = MyUtils.getViewFromVH(convertView,
					R.id.iv_cnxh_xiaotubiao);
			TextView cantuanshu = MyUtils.getViewFromVH(convertView,
					R.id.iv_htxiangqing_shichangcantuanshu);
			// Strikes through the market price to set it apart from the selling price.
			shichangjiage.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			try {
				if (TextUtils.isEmpty(shangpinArray.getJSONObject(position)
						.getString("pic"))) {
					tupian.setImageResource(R.drawable.moren142);
				} else {
					UILUtils.displayImage(HuaTiXiangQing.this,
							"http://www.shop.example:8888/upload/"
									+ shangpinArray.getJSONObject(position)
											.getString("pic"), tupian);
				}
				mingcheng.setText(shangpinArray.getJSONObject(position)
						.getString("introduceText"));
				// The price field depends on buyType: "2" uses ygPrice, "1" uses price, and any
				// other type uses tgPrice plus a group size. The small icon appears only for types
				// "5" and "6".
				if (shangpinArray.getJSONObject(position).getString("buyType")
						.equals("2")) {
					// The price string is parsed as a BigDecimal before formatting, so "9.9"
					// becomes "9.90元/份".
					jiage.setText(format.format(new BigDecimal(
							shangpinArray.getJSONObject(position).getString(
									"ygPrice")))
							+ "元/份");
				} else if (shangpinArray.getJSONObject(position)
						.getString("buyType").equals("1")) {
					jiage.setText(format.format(new BigDecimal(
							shangpinArray.getJSONObject(position).getString(
									"price")))
							+ "元/份");
				} else {
					jiage.setText(format.format(new BigDecimal(
							shangpinArray.getJSONObject(position).getString(
									"tgPrice")))
							+ "元/份");
					cantuanshu.setText(shangpinArray.getJSONObject(position)
							.getString("tgNum") + "人团");
					if (shangpinArray.getJSONObject(position)
							.getString("buyType").equals("5")
							|| shangpinArray.getJSONObject(position)
									.getString("buyType").equals("6")) {
						xiaotubiao.setVisibility(View.VISIBLE);
					} else {
						xiaotubiao.setVisibility(View.GONE);
					}
				}

				shichangjiage
						.setText("￥"
								+ shangpinArray.getJSONObject(position)
										.getString("marketPrice"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * The popup fills the screen. Tapping its blank area dismisses it, and focus, a background
	 * drawable and outside touch let the back key or outside touches close it.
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
		View mKongBai = popView.findViewById(R.id.student_share_kongbai);

		mKongBai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				return;
			}
		});
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * The title and site come from the trimmed title shown on screen. The same detail link built
	 * from the topic id is used as the title URL, URL and site URL. Every caller passes silent as
	 * true, and a null platform leaves the choice to the user.
	 */
	private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(biaoti.getText().toString().trim());
		oks.setTitleUrl("http://www.shop.example/xnyx/h5/topic/toTopicDetail?id=" + huatiId);
		oks.setText(fenxiangneirong);
		oks.setUrl("http://www.shop.example/xnyx/h5/topic/toTopicDetail?id=" + huatiId);
		oks.setComment("评论");
		oks.setImageUrl("http://www.shop.example:8888/upload/" + fenxiangtupian);
		oks.setSite(biaoti.getText().toString().trim());
		oks.setSiteUrl("http://www.shop.example/xnyx/h5/topic/toTopicDetail?id=" + huatiId);
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}
	
}
