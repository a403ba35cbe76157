/*
 * Shows one seller's page: an auto-rotating banner of the seller's images, its name, introduction
 * and area, a list of its goods, a favourite toggle and a share popup. initUI issues the detail,
 * goods and (when logged in) favourite-status requests one after another, and each callback fills
 * shared fields whenever its response arrives. The detail response fills tupianList and then
 * builds the banner pager. The goods response stores shangpinlist and shangpingeshu, which the
 * list adapter and row-click handler read by row position. The "panduan" extra decides whether a
 * tapped row is returned to the caller or opened in the goods detail page.
 */
package com.quavavia.shouye;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.ListviewForScrollview;
import com.quavavia.urtils.MeetingBannerFragment;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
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

public class ShangJia extends BaseActvity implements View.OnClickListener {
	private TextView biaoti;
	private ListviewForScrollview splistView;
	private SPAdater spAdater;
	private ArrayList<String> tupianList=new ArrayList<String>();
	private ViewPager bannerpager;
	private LinearLayout ll_indicotor;
	private PullToRefreshScrollView scrollview;
	private String shangjiaId;
	private boolean isDragging;
	private FrameLayout frameLayout;
	private ImageView ivshoucang;
	/**
	 * Local copy of the favourite state. The status query and each successful toggle set it, and
	 * onClick reads it to choose between add ("1") and remove ("2").
	 */
	private boolean isShouCang=false;
	private String panduan;
	/**
	 * Sent as the page number of the goods request.
	 */
	private int pageIndex=1;
	/**
	 * Row count the adapter reports. It stays 0 until a goods response with at least one item
	 * arrives.
	 */
	private int shangpingeshu;
	/**
	 * Null until the goods response arrives. The adapter and the row-click handler both index into
	 * it by list position.
	 */
	private JSONArray shangpinlist;
	/**
	 * Built once here and reused each time a row opens the goods detail page.
	 */
	private Intent intent1;
	private TextView jianjie;
	private TextView dibiao;
	private DecimalFormat format;
	/**
	 * Kept in a field so onDestroy can remove the self-reposting autoplay task from the pager's
	 * queue.
	 */
	private Runnable lunbo;// 自动轮播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangjia);

		initUI();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		// Pattern "0.00" always prints two decimals, so a price string "12.5" parsed as BigDecimal
		// is shown as "12.50".
		format = new DecimalFormat("0.00");
		initPopupWindow();
		shangjiaId = getIntent().getStringExtra("shangjiaId");
		panduan=getIntent().getStringExtra("panduan");

		findViewById(R.id.shangjia_back).setOnClickListener(this);
		biaoti = (TextView) findViewById(R.id.shangjia_biaoti);
		intent1=new Intent(ShangJia.this,ShangPinXiangQing.class);
		frameLayout=(FrameLayout) findViewById(R.id.frameLayout_sj);
		// Sets the banner height to two fifths of the screen width using integer division, e.g.
		// 1080 / 5 = 216, then 216 * 2 = 432 pixels.
		frameLayout.getLayoutParams().height = MyUtils.getScreenWidth() / 5 * 2;

		splistView = (ListviewForScrollview) findViewById(R.id.lv_sj_shangpin);
		findViewById(R.id.iv_sj_jianjie).setOnClickListener(this);
		ivshoucang = (ImageView) findViewById(R.id.shangjia_shoucang);
		ivshoucang.setOnClickListener(this);
		findViewById(R.id.shangjia_fenxiang).setOnClickListener(this);

		scrollview=(PullToRefreshScrollView) findViewById(R.id.sv_sj);
		scrollview.getRefreshableView().smoothScrollTo(0, 0);
		
		jianjie=(TextView) findViewById(R.id.tv_sj_jianjie);
		dibiao=(TextView) findViewById(R.id.tv_sj_dibiao);

		// The adapter must be attached before the goods request, because the goods callback calls
		// notifyDataSetChanged on spAdater.
		listViewchushihua();// adapter
		shujuqingqiu();
		shangpinshujuqingqiu();
		
		// The favourite status is only queried when a token is stored. Otherwise the icon keeps
		// its layout default until a login returns through onActivityResult.
		if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
			getPraiseAndCollectStatus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shangjia_back:
			finish();
			break;
		case R.id.shangjia_fenxiang:
			popupWindow.setAnimationStyle(R.style.popWindow_animation);
			popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.shangjia_shoucang:

			// Without a token, opens the login screen with request code 0, which onActivityResult
			// matches to re-query the favourite state.
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				Intent intent = new Intent(ShangJia.this, DengLu.class);
				intent.putExtra("panduan", "0");
				startActivityForResult(intent, 0);
				ToastUtils.showCustomToast(ShangJia.this, "请先登录");
				return;
			}
			// The current local state picks the action: "2" removes an existing favourite and "1"
			// adds one.
			if (isShouCang) {
				getshoucang("2");
				return;
			}
			getshoucang("1");
			break;
		case R.id.iv_sj_jianjie:
			Intent jjIntent = new Intent(ShangJia.this, XiangXiJianJie.class);
			// Passes the displayed seller name, which is only filled once the detail response has
			// arrived.
			jjIntent.putExtra("biaoti", biaoti.getText());
			startActivity(jjIntent);
			break;

		// Each share target, and the popup's button, only closes the popup.
		case R.id.button_fenxiang:
			popupWindow.dismiss();
			break;
		case R.id.lay_share_weixin:
			popupWindow.dismiss();
			break;
		case R.id.lay_share_friend:
			popupWindow.dismiss();
			break;
		case R.id.lay_share_QQ:
			popupWindow.dismiss();
			break;
		case R.id.lay_share_Qzone:
			popupWindow.dismiss();
			break;
		case R.id.lay_share_weibo:
			popupWindow.dismiss();
			break;
		case R.id.lay_share_tengxunweibo:
			popupWindow.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Posts the add/remove request with type "1" and the seller id as collectId. An error callback
	 * does nothing, so the flag and icon stay as they were.
	 */
	private void getshoucang(final String addOrDelete) {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("addOrDelete", addOrDelete);
		map.put("type", "1");
		map.put("collectId", shangjiaId);
		HTTPUtils.postVolley(this,
				"https://www.store.example/webservice//xnyx/personal/collect/addOrDelete", map,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// On success the flag and icon are flipped locally rather than re-read
							// from the server, so they rely on isShouCang having matched the
							// server before the call.
							if (jsonObject.getBoolean("state")) {
								ToastUtils.showCustomToast(ShangJia.this,
										jsonObject.getString("msg"));
								if (isShouCang) {
									isShouCang = false;
									ivshoucang.setImageResource(R.drawable.icon_topsc2x);
								} else {
									isShouCang = true;
									ivshoucang.setImageResource(R.drawable.icon_topsc22x);
								}
							} else {
								ToastUtils.showCustomToast(ShangJia.this,
										jsonObject.getString("msg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Requests the goods of this seller for pageIndex and hands the result to the list through
	 * shangpinlist and shangpingeshu.
	 */
	private void shangpinshujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("sellerId", shangjiaId);
		map.put("pageIndex", pageIndex+"");

		HTTPUtils.postVolley(this,
				"https://www.store.example/webservice//xnyx/seller/getSellerWare", map,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("state")) {
								JSONObject jsonObject2 = jsonObject
										.getJSONObject("pageResult");
								shangpinlist = jsonObject2.getJSONArray("data");

								// An empty data array returns before the count or the list are
								// touched.
								if (shangpinlist.length() == 0) {
									return;
								}
								// The count must be set before notifyDataSetChanged, because the
								// adapter's getCount reads it to decide how many rows getView
								// draws.
								shangpingeshu = shangpinlist.length();
								
								spAdater.notifyDataSetChanged();

							} else {
								ToastUtils.showCustomToast(ShangJia.this, jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 数据请求
	 */
	private void shujuqingqiu() {
		// Loads the seller detail: the banner image names, then the name, introduction and area
		// texts.
		HashMap<String, String> map = MyUtils.getMap();
		map.put("sellerId", shangjiaId);

		HTTPUtils.postVolley(this,
				"https://www.store.example/webservice//xnyx/seller/getSellerDetail", map,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("state")) {
								// Clearing first keeps a repeated successful response from
								// appending a second copy of the banner images.
								tupianList.clear();
								JSONObject shangjiaxinxi = jsonObject
										.getJSONObject("seller");
								JSONArray bannner = shangjiaxinxi
										.getJSONArray("sellerLogoList");

								for (int i = 0; i < bannner.length(); i++) {

									tupianList.add(bannner.getJSONObject(i)
											.getString("pic"));

								}
		
								biaoti.setText(shangjiaxinxi.getString("name"));
								jianjie.setText(shangjiaxinxi.getString("introduce"));
								dibiao.setText(shangjiaxinxi.getString("area"));

							} else {
								ToastUtils.showCustomToast(ShangJia.this,
										jsonObject.getString("msg"));
							}
							

							// Runs after both the success and the failure branch, so the pager is
							// built with whatever tupianList holds at that moment.
							initViewpager();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 初始化viewpager
	 */
	private void initViewpager() {
		 // Adds one indicator dot per image and highlights the first one. It then attaches the
		 // adapter and page listener, and starts autoplay when there are several images.
		 bannerpager = (ViewPager) findViewById(R.id.sj_banner);
		 ll_indicotor = (LinearLayout) findViewById(R.id.sj_ll);

		// 指示器
		for (int i = 0; i < tupianList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setPadding(0, 0, 10, 0);
			if (i == 0) {
				imageView.setImageResource(R.drawable.bannerd);
			} else {
				imageView.setImageResource(R.drawable.bannerd2);
			}
			ll_indicotor.addView(imageView);
		}

		FragmentManager fm = getSupportFragmentManager();
		MyViewPager viewPager = new MyViewPager(fm);
		bannerpager.setAdapter(viewPager);
		bannerpager.setOnPageChangeListener(new MyPageChangeListener());

		// 自动轮播
		if (tupianList.size() > 1) {
			bannerpager.postDelayed(lunbo = new Runnable() {
				@Override
				public void run() {
					if (!isDragging) {
						bannerpager
						.setCurrentItem(bannerpager.getCurrentItem() + 1);
					}
					bannerpager.postDelayed(this, 5000);
				}
			}, 3000);
		} 
	}

	/**
	 * Pager adapter that maps a large fixed page count onto the image list by position modulo its
	 * size, creating a new fragment for each page.
	 */
	class MyViewPager extends FragmentStatePagerAdapter {

		public MyViewPager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			MeetingBannerFragment bannerFragment = new MeetingBannerFragment();
			for (int i = 0; i < tupianList.size(); i++) {
				
				// Picks the image as position modulo the list size, e.g. with 3 images page 7
				// gives 7 % 3 = 1, the second image.
				bannerFragment.changePicture(tupianList.get(position
						% tupianList.size()));
			}

			return bannerFragment;
		}

		@Override
		public int getCount() {
			// A fixed count of 10000 pages lets autoplay and swiping keep moving forward through
			// the repeating images.
			return 10000;
		}

	}

	/**
	 * Only the idle and dragging states change the flag. While settling after a release it keeps
	 * its last value, so autoplay resumes only once the pager is idle.
	 */
	private void autoScrollbanner(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			isDragging = false;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			isDragging = true;
			break;
		}
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			autoScrollbanner(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Guards the modulo below against a zero image count.
			if (tupianList.isEmpty()) {
				return;
			}
			// Maps the endless page index back to an indicator dot, e.g. 5 images and page 12 give
			// dot 12 % 5 = 2.
			int pos = position % tupianList.size();
			for (int i = 0; i < tupianList.size(); i++) {
				ImageView childAt = (ImageView) ll_indicotor.getChildAt(i);
				if (i == pos) {
					childAt.setImageResource(R.drawable.bannerd);
				} else {
					childAt.setImageResource(R.drawable.bannerd2);
				}
			}
		}

	}

	/**
	 * 展示数据的ListView
	 */
	private void listViewchushihua() {
		// Attaches the goods adapter and a row-click handler whose behaviour depends on the
		// "panduan" extra.
		spAdater = new SPAdater();
		splistView.setAdapter(spAdater);

		// ListView条目点击事件
		splistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// "1" hands the chosen goods back to the caller, "2" opens its detail page, and
				// any other value ignores the click. In both cases buyType "3" maps to mode "1",
				// "2" to "3" and "1" to "2". Any other buyType puts no mode extra.
				if (panduan.equals("1")) {
					Intent intent = new Intent();
					try {
						
						intent.putExtra("shangpinId", shangpinlist.getJSONObject(position).getString("id"));
						if (shangpinlist.getJSONObject(position).getString("buyType").equals("3")) {
							intent.putExtra("goumaifangshi", "1");
						} else if (shangpinlist.getJSONObject(position).getString("buyType").equals("2")) {
							intent.putExtra("goumaifangshi", "3");
						}else if (shangpinlist.getJSONObject(position).getString("buyType").equals("1")) {
							intent.putExtra("goumaifangshi", "2");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Result code 0 equals Activity.RESULT_CANCELED, so the caller must read the
					// returned intent's extras rather than test for RESULT_OK.
					setResult(0, intent);
					finish();
				}else if (panduan.equals("2")) {
					try {

						intent1.putExtra("shangpinId", shangpinlist.getJSONObject(position).getString("id"));
						if (shangpinlist.getJSONObject(position).getString("buyType").equals("3")) {
							intent1.putExtra("goumaifangshi", "1");
						} else if (shangpinlist.getJSONObject(position).getString("buyType").equals("2")) {
							intent1.putExtra("goumaifangshi", "3");
						}else if (shangpinlist.getJSONObject(position).getString("buyType").equals("1")) {
							intent1.putExtra("goumaifangshi", "2");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Both navigation branches finish this page, so the seller page does not stay
					// on the back stack behind the detail page.
					startActivity(intent1);
					finish();
				}
				
			}

		});

	}

	/**
	 * 展示数据的Adapter
	 * 
	 */
	class SPAdater extends BaseAdapter {
		/**
		 * The row count comes from shangpingeshu and row data straight from shangpinlist. getItem
		 * does not return the item.
		 */
		@Override
		public int getCount() {
			return shangpingeshu;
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
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is passed in. Child views are then
			// looked up through MyUtils.getViewFromVH on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_shangping, null);
			}
			ImageView touxiang=MyUtils.getViewFromVH(convertView, R.id.iv_sp_tx);
			TextView shangpin=MyUtils.getViewFromVH(convertView, R.id.tv_sp_mingcheng);
			TextView shangjia=MyUtils.getViewFromVH(convertView, R.id.tv_sp_jinajie);
			TextView goumai=MyUtils.getViewFromVH(convertView, R.id.tv_sp_goumai1);
			TextView jiage= MyUtils.getViewFromVH(convertView, R.id.tv_sp_jiage1);
			TextView tuanshu=MyUtils.getViewFromVH(convertView, R.id.tv_sp_tuanshu);
			TextView tuanjia=MyUtils.getViewFromVH(convertView, R.id.tv_sp_tuanjiege);
			TextView yuan=MyUtils.getViewFromVH(convertView, R.id.tv_sp_tuanyuan);
			
			try {
				
				// The image is loaded only when "pic" is non-empty, by prefixing the upload path
				// to the stored name.
				if (!TextUtils.isEmpty(shangpinlist.getJSONObject(position).getString("pic"))) {
					UILUtils.displayImage(ShangJia.this, "http://www.store.example:8888/upload/"+shangpinlist.getJSONObject(position).getString("pic"), touxiang);
				}
				shangpin.setText(shangpinlist.getJSONObject(position).getString("name"));
				shangjia.setText(shangpinlist.getJSONObject(position).getString("sellerName"));
				// buyType "3" shows the single price plus the "tgNum"-person group price. "2"
				// hides the group views and shows the reservation price "ygPrice". "1" hides the
				// group views and shows only "price".
				if (shangpinlist.getJSONObject(position).getString("buyType").equals("3")) {
					goumai.setText("单独购买：");
					jiage.setText(format.format(new BigDecimal(shangpinlist.getJSONObject(position).getString("price"))));
					tuanshu.setVisibility(View.VISIBLE);
					tuanshu.setText(shangpinlist.getJSONObject(position).getString("tgNum")+"人团：");
					tuanjia.setVisibility(View.VISIBLE);
					tuanjia.setText(format.format(new BigDecimal(shangpinlist.getJSONObject(position).getString("tgPrice"))));
					yuan.setVisibility(View.VISIBLE);
				} else if (shangpinlist.getJSONObject(position).getString("buyType").equals("2")) {
					tuanshu.setVisibility(View.GONE);
					tuanjia.setVisibility(View.GONE);
					yuan.setVisibility(View.GONE);
					goumai.setText("预约价格：");
					jiage.setText(format.format(new BigDecimal(shangpinlist.getJSONObject(position).getString("ygPrice"))));
				}else if (shangpinlist.getJSONObject(position).getString("buyType").equals("1")) {
					goumai.setText("单独购买：");
					jiage.setText(format.format(new BigDecimal(shangpinlist.getJSONObject(position).getString("price"))));
					tuanshu.setVisibility(View.GONE);
					tuanjia.setVisibility(View.GONE);
					yuan.setVisibility(View.GONE);
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bannerpager is only assigned once the detail response has arrived, so it may still be
		// null here. Removing lunbo stops the self-reposting autoplay task.
		if (bannerpager != null) {
			bannerpager.removeCallbacks(lunbo);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null result for request code 0 is treated as a completed login. The result code
		// is not checked.
		if (data != null && requestCode == 0) {
			ToastUtils.showCustomToast(ShangJia.this, "登录成功");
			getPraiseAndCollectStatus();
		}
	}

	/**
	 * 请求收藏状态 /xnyx/personal/collect/getCollectStatus
	 */
	private void getPraiseAndCollectStatus() {
		// Asks the server whether this seller is already a favourite for the stored token.
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("type", "1");
		map.put("collectId", shangjiaId);

		HTTPUtils.postVolley(this,
				"https://www.store.example/webservice//xnyx/personal/collect/getCollectStatus", map,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("state")) {

								// The flag changes only when state is true. The icon below is
								// redrawn from the flag either way.
								isShouCang = jsonObject.getBoolean("isCollect");
							}

							/**
							 * 改变收藏状态的图标
							 */
							if (isShouCang) {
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

	/**
	 * 显示分享框的布局
	 */
	private PopupWindow popupWindow;
	private View popView;

	/**
	 * 初始化分享popwindow
	 */
	private void initPopupWindow() {
		// Inflates the share layout and routes every share target to this activity's onClick. A
		// tap on the blank area closes the popup.
		popView = getLayoutInflater().inflate(R.layout.stone_share_layout, null);
		popView.findViewById(R.id.lay_share_weixin).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_friend).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_QQ).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_Qzone).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_weibo).setOnClickListener(this);
		popView.findViewById(R.id.button_fenxiang).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_tengxunweibo).setOnClickListener(this);

		View mKongBai = popView.findViewById(R.id.student_share_kongbai);
		WindowManager manager = getWindowManager();
		manager.getDefaultDisplay().getHeight();

		mKongBai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Full-screen popup. The focusable setting, the background drawable and outside touch let
		// a back press or an outside tap dismiss it.
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

	}

}
