/*
 * Shows an introduction page for the city named by the launching intent's "chengshi" extra: a
 * picture carousel, an introduction text and a goods list, all filled from one POST request.
 * onCreate builds the views, the share popup and the goods adapter, then calls shujuqingqiu. Its
 * response fills tupianList, shangpinArray, shangpinchangdu and chengshiId, which the banner pager
 * and the list adapter read, and then rebuilds the banner. When a login token exists, the
 * favourite state is fetched once chengshiId is known, and the star button toggles it through
 * getshoucang. onActivityResult reloads the page for a newly chosen city (result code 0) or
 * refreshes the favourite state (result code 1).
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
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.ListviewForScrollview;
import com.quavavia.urtils.MeetingBannerFragment;
import com.quavavia.urtils.MyTextView;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.DengLu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介
 */
public class JianJie extends BaseActvity implements View.OnClickListener {

	/**
	 * Looked up in initViewpager, so it stays null until the first city response arrives;
	 * onDestroy checks for that.
	 */
	private ViewPager bannerpager;
	private View popView;
	private LinearLayout ll_indicotor;
	/**
	 * Set by autoScrollbanner from the pager's scroll state; while true, the auto-advance runnable
	 * skips its page step but still reschedules itself.
	 */
	private boolean isDragging;
	private FrameLayout frameLayout;// 控制banner图片的大小
	/**
	 * Picture URLs from the last successful response. A failing response does not clear it, so
	 * initViewpager then rebuilds the banner from the previous city's pictures.
	 */
	private ArrayList<String> tupianList = new ArrayList<String>();
	private ListviewForScrollview splistView;
	/**
	 * Null until a successful response. The adapter only reads it for rows below shangpinchangdu,
	 * which is 0 until then.
	 */
	private JSONArray shangpinArray;
	/**
	 * Sent as collectId by both favourite requests; null until a successful city response sets it.
	 */
	private String chengshiId;
	private PullToRefreshScrollView scrollview;
	private RelativeLayout wuxinxi;
	private SPAdater spAdater;
	private TextView biaoti;
	private ImageView ivshoucang;
	private boolean isShouCang = false;
	private MyTextView jianjie;
	private PopupWindow popupWindow;
	/**
	 * Row count reported by SPAdater, kept apart from shangpinArray so the list shows no rows
	 * before data arrives.
	 */
	private int shangpinchangdu;
	private TextView chengshiwenhua;
	private TextView chengshishangpin;
	private String chengshi;
	/**
	 * Holds the posted auto-advance runnable so it can be removed before a new one is posted and
	 * again in onDestroy.
	 */
	private Runnable lunbo;// 自动轮播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jianjie);
		
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		initPopupWindow();
		chengshi = getIntent().getStringExtra("chengshi");
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout_jianjie);// 控制banner图片的大小
		// Height follows the screen width at a 177:100 ratio with integer division; for example,
		// width 1080 gives 108000 / 177 = 610.
		frameLayout.getLayoutParams().height = MyUtils.getScreenWidth() * 100 / 177;
		findViewById(R.id.jianjie_back).setOnClickListener(this);
		
		findViewById(R.id.iv_jianjie_congxinxuanze).setOnClickListener(this);
		biaoti = (TextView) findViewById(R.id.jianjie_biaoti);
		biaoti.setText(chengshi + "简介");
		
		splistView = (ListviewForScrollview) findViewById(R.id.lv_jianjie_shangpin);

		wuxinxi = (RelativeLayout) findViewById(R.id.rl_csjj_wuxianxi);
		findViewById(R.id.tv_csjj_xzqtcs).setOnClickListener(this);
		findViewById(R.id.rl_jianjie_gengduowenhua).setOnClickListener(this);
		findViewById(R.id.rl_jianjie_gengduoshangpin).setOnClickListener(this);
		ivshoucang = (ImageView) findViewById(R.id.jianjie_shoucang);
		ivshoucang.setOnClickListener(this);
		findViewById(R.id.jianjie_fenxiang).setOnClickListener(this);
		scrollview = (PullToRefreshScrollView) findViewById(R.id.sv_jianjie);
		
		scrollview.getRefreshableView().smoothScrollTo(0, 0);
		jianjie = (MyTextView) findViewById(R.id.tv_jianjie_wenhua);
		chengshiwenhua = (TextView) findViewById(R.id.tv_jianjie_wenhuabiaoti);
		chengshishangpin = (TextView) findViewById(R.id.tv_jianjie_shangpinbiaoti);
		chengshiwenhua.setText(chengshi + "的文化");
		chengshishangpin.setText(chengshi + "的商品");
		
		// The adapter must exist before the request is sent, because the response calls
		// spAdater.notifyDataSetChanged.
		splistViewchushihua();
		shujuqingqiu(chengshi);
	}

	/**
	 * Handles both the activity's own buttons and the share popup's buttons, which initPopupWindow
	 * registers with this same listener.
	 */
	@Override
	public void onClick(View v) {
		Intent xqIntent;
		switch (v.getId()) {
		case R.id.jianjie_back:
			finish();
			break;
		case R.id.jianjie_fenxiang:
			popupWindow.setAnimationStyle(R.style.popWindow_animation);
			popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.jianjie_shoucang:
			// Without a token, opens the login screen with "panduan" = "1" under request code 0;
			// result code 1 from there triggers getPraiseAndCollectStatus.
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				Intent intent = new Intent(JianJie.this, DengLu.class);
				intent.putExtra("panduan", "1");
				startActivityForResult(intent, 0);
				ToastUtils.showCustomToast(JianJie.this, "请先登录");
				return;
			}
			// The request direction follows the current local state, so a favourited city sends a
			// removal.
			if (isShouCang) {
				getshoucang("2");
			} else {
				getshoucang("1");
			}
			break;
		// Every share entry only dismisses the popup.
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
		// The city picker uses request code 0, and the same code is shared with the login screen;
		// onActivityResult tells them apart by result code.
		case R.id.iv_jianjie_congxinxuanze:
			Intent intent = new Intent(this,ChengShiXuanZe.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.rl_jianjie_gengduowenhua:
			xqIntent = new Intent(JianJie.this, XiangXiJianJie.class);
			xqIntent.putExtra("biaoti", chengshi+"文化");
			xqIntent.putExtra("dizhi", "http://www.shop.example/xnyx/h5/richtext?cityName="+chengshi+"&type=3");
			startActivity(xqIntent);
			break;
		case R.id.rl_jianjie_gengduoshangpin:
			Intent spntent = new Intent(JianJie.this, ChengShiShangPin.class);
			spntent.putExtra("city", chengshi);
			startActivity(spntent);
			break;
		case R.id.tv_csjj_xzqtcs:
			Intent intent1 = new Intent(this,ChengShiXuanZe.class); //跳转到城市选择的页面
			startActivityForResult(intent1, 0);
			
			break;
		default:
			break;
		}
	}

	/**
	 * 城市商品网络请求
	 * 
	 * @param city
	 */
	private void shujuqingqiu(String city) {
		// MyUtils.getMap supplies the base parameters; only the city name is added here.
		HashMap<String, String> map = MyUtils.getMap();
		map.put("city", city);
		HTTPUtils.postVolley(JianJie.this, "https://www.shop.example/webservice//xnyx/ware/getCityDetail",
				map, new VolleyListener() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// On a false state, the message "城市不存在！" switches to the empty-city
							// panel; any other message is only shown as a toast and the current
							// content stays.
							if (jsonObject.getBoolean("state")) {
								// Cleared before filling so that a reload for another city
								// replaces the pictures instead of appending to them.
								tupianList.clear();
								wuxinxi.setVisibility(View.GONE);
								scrollview.setVisibility(View.VISIBLE);
								JSONObject xinxi = jsonObject.getJSONObject("city");
								JSONArray banner = xinxi.getJSONArray("cityPicList");
								for (int i = 0; i < banner.length(); i++) {
									tupianList.add(banner.getJSONObject(i).getString("pic"));
								}
								jianjie.setText(xinxi.getString("introduceText"));
								chengshiId = xinxi.getString("id");
								// The favourite status needs chengshiId, so it can only be
								// requested here, after the id is read, and only for a logged-in
								// user.
								if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
									getPraiseAndCollectStatus();
								}
								shangpinArray = jsonObject
										.getJSONArray("wareList");
								// Both branches store the row count before notifying, so getCount
								// matches the new array; an empty wareList gives 0 rows.
								if (shangpinArray.length()!=0) {
									shangpinchangdu = shangpinArray.length();
									spAdater.notifyDataSetChanged();
								} else {
									shangpinchangdu = 0;
									spAdater.notifyDataSetChanged();
								}
								
							}else {
								if (jsonObject.getString("msg")
										.equals("城市不存在！")) {
									wuxinxi.setVisibility(View.VISIBLE);
									scrollview.setVisibility(View.GONE);
								} else {
									ToastUtils.showCustomToast(JianJie.this,
											jsonObject.getString("msg"));
								}
							}
							// Runs after both the success and the failure branch, but is skipped
							// when a JSONException is thrown earlier in the block.
							initViewpager();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Network errors are ignored, so the screen keeps whatever it showed before.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	/**
	 * 收藏
	 * @param adddOrDelete //1添加 2取消收藏
	 */
	private void getshoucang(String adddOrDelete) {
		// type "4" and collectId chengshiId identify the city as the favourite target, the same
		// pair used by getPraiseAndCollectStatus.
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("addOrDelete", adddOrDelete);
		map.put("type", "4");
		map.put("collectId", chengshiId);
		HTTPUtils.postVolley(JianJie.this, "https://www.shop.example/webservice//xnyx/personal/collect/addOrDelete", map,
				new VolleyListener() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// On success, the new state comes from flipping isShouCang rather than
							// from the response. icon_topsc22x marks a favourite and icon_topsc2x
							// marks a non-favourite, matching getPraiseAndCollectStatus.
							if (jsonObject.getBoolean("state")) {
								ToastUtils.showCustomToast(JianJie.this, jsonObject.getString("msg"));
								if (isShouCang) {
									isShouCang = false;
									ivshoucang.setImageResource(R.drawable.icon_topsc2x);
								} else {
									isShouCang = true;
									ivshoucang
											.setImageResource(R.drawable.icon_topsc22x);
								}
							}else {
								ToastUtils.showCustomToast(JianJie.this, jsonObject.getString("msg"));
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
	 * 图片轮播
	 */
	private void initViewpager() {
		bannerpager = (ViewPager) findViewById(R.id.jianjie_banner);
		ll_indicotor = (LinearLayout) findViewById(R.id.jianjie_ll);
		// Indicator dots are rebuilt from scratch, one per picture, with the first one
		// highlighted, so their count always equals tupianList.size() for onPageSelected.
		ll_indicotor.removeAllViews();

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
		// A fresh adapter and page listener are attached on every response.
		MyViewPager viewPager = new MyViewPager(fm);
		bannerpager.setAdapter(viewPager);
		bannerpager.setOnPageChangeListener(new MyPageChangeListener());

		// 延时三秒
		bannerpager.removeCallbacks(lunbo);
		if (tupianList.size() > 1) {
			// The first step comes after 3 seconds and then every 5 seconds; the runnable reposts
			// itself until it is removed.
			bannerpager.postDelayed(lunbo = new Runnable() {
				@Override
				public void run() {
					if (!isDragging) {
						bannerpager.setCurrentItem(bannerpager
								.getCurrentItem() + 1); // 将页面跳到下一页
					}
					bannerpager.postDelayed(this, 5 * 1000);
				}
			}, 3 * 1000);
		}
	}
	/**
	 * Presents the pictures as a long run of pages by mapping each page position onto tupianList
	 * modulo its size.
	 */
	class MyViewPager extends FragmentStatePagerAdapter {

		public MyViewPager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// For example, with 3 pictures, page 7 shows picture 7 % 3 = 1. With an empty list,
			// the loop body never runs, so no modulo by zero happens and the fragment gets no
			// picture.
			MeetingBannerFragment bannerFragment = new MeetingBannerFragment();
			for (int i = 0; i < tupianList.size(); i++) {
				bannerFragment.changePicture(tupianList.get(arg0
						% tupianList.size()));
			}
			return bannerFragment;
		}

		@Override
		public int getCount() {
			// A fixed count of 10000 lets swiping and auto-advance move forward for a long time
			// without wrapping. Paging starts at 0, so there is nothing to the left of the first
			// page.
			return 10000;
		}

	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			autoScrollbanner(state);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The guard prevents a modulo by zero when there are no pictures.
			if (tupianList.size() == 0) {
				return;
			}
			// Maps the page to its dot; for example, page 5 with 3 pictures highlights dot 2 and
			// dims the rest.
			int pos = arg0 % tupianList.size();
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
	 * 控制viewpager是否自动滚动
	 * 
	 * @param state
	 */
	private void autoScrollbanner(int state) {
		// The SETTLING state leaves the flag unchanged, so a drag keeps auto-advance paused until
		// the pager is idle again.
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			isDragging = false;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			isDragging = true;
			break;
		default:
			break;
		}
	}
	/**
	 * 商品的ListView
	 */
	
	private void splistViewchushihua(){
		spAdater = new SPAdater();
		splistView.setAdapter(spAdater);
		splistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(JianJie.this, ShangPinXiangQing.class);
				try {
					// Reads the product id at the clicked row. If the JSON lookup fails, the
					// detail screen still starts, just without the "shangpinId" extra.
					intent.putExtra("shangpinId", shangpinArray.getJSONObject(position).getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * 产品列表的Adateptr
	 * 
	 */
	class SPAdater extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns shangpinchangdu rather than shangpinArray.length(), so the list is empty
			// until the first response.
			return shangpinchangdu;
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
			// Rows are recycled, so every branch below sets the visibility of the group-buy views
			// explicitly instead of relying on the inflated defaults.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.adapter_shangping, null);
			}
			ImageView touxiang = MyUtils.getViewFromVH(convertView,
					R.id.iv_sp_tx);
	
			TextView shangpin = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_mingcheng);
			TextView shangjia = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_jinajie);
			TextView goumai = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_goumai1);
			TextView jiage = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_jiage1);
			TextView tuanshu = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_tuanshu);
			TextView tuanjia = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_tuanjiege);
			TextView yuan = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_tuanyuan);
			
			try {
				if (!TextUtils.isEmpty(shangpinArray.getJSONObject(position)
						.getString("pic"))) {
					// The "pic" value is a relative path appended to the upload host; an empty
					// value skips the load.
					UILUtils.displayImage(JianJie.this,"http://www.shop.example:8888/upload/"
							+ shangpinArray.getJSONObject(position)
									.getString("pic"), touxiang);
				}
				shangpin.setText(shangpinArray.getJSONObject(position)
						.getString("name"));
				
				
				shangjia.setText(shangpinArray.getJSONObject(position)
						.getString("sellerName"));
				// buyType "1" shows "price" as a single-purchase price, "2" shows "ygPrice" as a
				// reservation price, and any other value adds the group size "tgNum" and the group
				// price "tgPrice".
				if(shangpinArray.getJSONObject(position).getString("buyType").equals("1")){
					goumai.setText("单独购买：");
					jiage.setText(shangpinArray.getJSONObject(position).getString("price"));
					tuanshu.setVisibility(View.GONE);
					tuanjia.setVisibility(View.GONE);
					yuan.setVisibility(View.GONE);
				}else if(shangpinArray.getJSONObject(position).getString("buyType").equals("2")){
					tuanshu.setVisibility(View.GONE);
					tuanjia.setVisibility(View.GONE);
					yuan.setVisibility(View.GONE);
					goumai.setText("预约价格：");
					jiage.setText(shangpinArray.getJSONObject(position).getString("ygPrice"));
				}else{
					goumai.setText("单独购买：");
					jiage.setText(shangpinArray
							.getJSONObject(position).getString("price"));
					tuanshu.setVisibility(View.VISIBLE);
					tuanshu.setText(shangpinArray.getJSONObject(position).getString("tgNum")+"人团：");
					tuanjia.setVisibility(View.VISIBLE);
					tuanjia.setText(shangpinArray.getJSONObject(position).getString("tgPrice"));
					yuan.setVisibility(View.VISIBLE);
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
		// bannerpager is still null if no response ever arrived; otherwise, removing the runnable
		// stops the self-reposting auto-advance.
		if (bannerpager != null) {
			bannerpager.removeCallbacks(lunbo);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 0 has the same value as RESULT_CANCELED, so this null check is what keeps a
		// cancelled screen that returns no intent from triggering a reload.
		if (data==null) {
			return ;
		}
		
		//点击选择城市之后返回的城市名称
		if (requestCode == 0) {
			if (resultCode == 0) {
				// The picker returns the new name under "chengshi"; the titles are updated before
				// the data request so they match the new city.
				chengshi = data.getStringExtra("chengshi");
				biaoti.setText(chengshi + "简介");
				chengshiwenhua.setText(chengshi + "的文化");
				chengshishangpin.setText(chengshi + "的商品");
				shujuqingqiu(chengshi);
			} else if(resultCode == 1){
				// Result code 1 comes back to the same request code 0 used for login, and
				// refreshes the star for the logged-in user.
				getPraiseAndCollectStatus();
			}
		}
		
	}
	private void getPraiseAndCollectStatus() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("type", "4");
		map.put("collectId", chengshiId);
		
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/personal/collect/getCollectStatus", 
				map ,new VolleyListener() {
					
					@Override
					public void onResponse(String response) {
						// Writes the raw response to the error log under the tag "3333".
						Log.e("3333", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("state")) {
								// When state is false, isShouCang keeps its previous value, but
								// the icon below is still redrawn from it.
								isShouCang = jsonObject.getBoolean("isCollect");
							}
							if (isShouCang) {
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
	 * 分享
	 */
	private void initPopupWindow() {
		// The popup is built once here and reused by every share tap; each entry routes to
		// onClick.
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

		// Tapping the blank area of the full-screen popup dismisses it.
		mKongBai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take key events such as back. A background drawable is set
		// because older platform versions need one for outside touches to dismiss a PopupWindow.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

	}


}
