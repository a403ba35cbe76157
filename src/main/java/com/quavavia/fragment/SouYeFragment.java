/*
 * Builds a scrolling home screen from four separate POST requests started in initUI: a category
 * grid, a marquee of topic titles, paged product sections and a banner area. Each response handler
 * writes into its own shared field (arrListLB, data, jsonArray, bannnerArray) and then notifies
 * the matching adapter or view, so the responses can arrive in any order. Pull-down resets
 * pageIndex to 1 and replaces the section list, while pull-up increments pageIndex and appends to
 * it; isRefresh tells the response which of the two to do. The city label is kept in step with
 * StoneApplication.getCity() through two preference keys, a confirmation dialog and a city-picker
 * result. initUI must run after onCreateView because every view lookup goes through mLayout.
 */
package com.quavavia.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.adapt.SYLBaceAdapt;
import com.quavavia.app.StoneApplication;
import com.quavavia.app.StoneApplication.AppLocationListener;
import com.quavavia.base.BaseFragment;
import com.quavavia.bean.LeiBie;
import com.quavavia.huati.HuaTiXiangQing;
import com.quavavia.huati.ShangWuHuTi;
import com.quavavia.shouye.ChaKanXiangQing;
import com.quavavia.shouye.JianJie;
import com.quavavia.shouye.ShangPinLeiBie;
import com.quavavia.shouye.ShangPinXiangQing;
import com.quavavia.shouye.SouSuo;
import com.quavavia.urtils.ListviewForScrollview;
import com.quavavia.urtils.MeetingBannerFragmentDianJi;
import com.quavavia.urtils.MyGridView;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUBtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.urtils.UPMarqueeView;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 首页界面Fragment
@SuppressWarnings("deprecation")
public class SouYeFragment extends BaseFragment implements OnClickListener {
	/**
	 * Set only in onAttach when the host is a MainActivity, and used as the Context for banner
	 * indicator images, so it stays null under any other host.
	 */
	private MainActivity mainActivity;
	/**
	 * Adapter for the outer list, where each row renders one entry of jsonArray.
	 */
	private MyAdater myAdater;
	private PullToRefreshScrollView scrollview;
	private View mLayout;
	private TextView dingweitext;
	private String city;
	/**
	 * Holds the banner pager and is shown only when the banner list has more than one entry.
	 */
	private FrameLayout frameLayout;
	private ListviewForScrollview listView;

	/**
	 * Created once in initUI and reused for every category tap from the grid and from sendToData;
	 * its extras are overwritten on each tap, so the latest values win.
	 */
	private Intent lBIntent;// 商品类别跳转
	private ImageView danzhang;// 单张banner图
	/**
	 * Latest banner list from the server. It starts empty, so the length check in onClick sees
	 * zero until the response arrives.
	 */
	private JSONArray bannnerArray = new JSONArray();
	/**
	 * Category list filled by leibieshujuqingqiu and shared by the home grid, which shows at most
	 * eight cells, and the popup grid, which shows all of them.
	 */
	private ArrayList<LeiBie.TypeList> arrListLB = new ArrayList<LeiBie.TypeList>();
	private MyGridView shangpinleibie;
	private MySPLBAdater mySPLBAdater;
	private Dialog dingweidialog;
	/**
	 * One-based page number sent with each product request. It is incremented before a pull-up
	 * request and rolled back if that request fails.
	 */
	private int pageIndex = 1;
	/**
	 * True for the first load and for pull-down, so the response replaces jsonArray; false for
	 * pull-up, so the response appends to it.
	 */
	private boolean isRefresh = true;
	/**
	 * When set, the next parsed product response scrolls the view back to the top and then clears
	 * the flag.
	 */
	private boolean zhiding;
	/**
	 * Product sections accumulated across pages. A refresh replaces it with a new array instead of
	 * clearing it.
	 */
	private JSONArray jsonArray = new JSONArray();
	/**
	 * Two-decimal formatter for prices. Prices are parsed as BigDecimal first, so "12.5" is shown
	 * as "12.50".
	 */
	private DecimalFormat format;

	/**
	 * Keeps a typed reference to the host for later use as a Context.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MainActivity) {
			mainActivity = (MainActivity) activity;
		}
	}

	/**
	 * Inflates the layout and keeps it in mLayout, which initUI and later handlers use for every
	 * view lookup.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_souye, container, false);
		return mLayout;

	}

	/**
	 * Wires the header views, registers the location callback and may prompt about the city. It
	 * then attaches the adapters and fires the four requests.
	 */
	@Override
	public void initUI() {
		format = new DecimalFormat("0.00");
		scrollview = (PullToRefreshScrollView) mLayout
				.findViewById(R.id.sv_souyue);
		dingweitext = (TextView) mLayout.findViewById(R.id.sy_dizhi);
		dingweitext.setOnClickListener(this);

		// Runs when the application reports a location. It stores the city under both preference
		// keys and shows it on the label, so the comparison below no longer prompts for the same
		// city.
		StoneApplication.getInstance().setlocationListenter(
				new AppLocationListener() {
					@Override
					public void locationdone() {
						city = StoneApplication.getCity();
						SPrefUtils.setString("dingwei",
								StoneApplication.getCity());
						SPrefUtils.setString("xianshidingwei",
								StoneApplication.getCity());
						dingweitext.setText(StoneApplication.getCity());
					}
				});

		// Prompts only when the located city differs both from the stored "dingwei" value and from
		// the label's current text. The label is filled from preferences only further down, so at
		// this point it still holds the layout's initial text. For example, stored "A" and located
		// "B" opens the dialog.
		if (!StoneApplication.getCity().equals(
				SPrefUtils.getString("dingwei", ""))) {
			if (!StoneApplication.getCity().equals(dingweitext.getText())) {
				dingweiDialog();
			}
		}
		// Built once here and then reused by the grid and the popup, which only change its extras.
		lBIntent = new Intent(getActivity(), ShangPinLeiBie.class);

		mLayout.findViewById(R.id.sy_sousuo).setOnClickListener(this);
		mLayout.findViewById(R.id.sy_leibie).setOnClickListener(this);

		frameLayout = (FrameLayout) mLayout
				.findViewById(R.id.frameLayout_souye);
		// Keeps the banner at a 100:177 ratio to screen width. For a 1080-pixel-wide screen,
		// 1080*100/177 gives 610 after integer division.
		frameLayout.getLayoutParams().height = MyUtils.getScreenWidth() * 100 / 177;
		listView = (ListviewForScrollview) mLayout.findViewById(R.id.lv_sy);
		// Shows the last picked or confirmed city, or an empty string if none is stored.
		dingweitext.setText(SPrefUtils.getString("xianshidingwei", ""));
		daodi = (RelativeLayout) mLayout.findViewById(R.id.rl_sy_daodi);
		danzhang = (ImageView) mLayout.findViewById(R.id.iv_sybanner_danzhang);
		danzhang.setOnClickListener(this);
		// Uses the same ratio as the pager frame, so switching between the single image and the
		// pager does not change the header height.
		danzhang.getLayoutParams().height = MyUtils.getScreenWidth() * 100 / 177;
		shangpinleibie = (MyGridView) mLayout
				.findViewById(R.id.sy_shangpinleibie);

		upview1 = (UPMarqueeView) mLayout.findViewById(R.id.upview1);

		// Both adapters exist before any response handler calls notifyDataSetChanged on them.
		chushihua();
		leibieshujuqingqiu();
		shangpinlkeibie();
		shangwuhuatishuju();
		shujuqingqiu();// 加载商品信息
		HttpBanner();// HTTP加载Banner轮播
		scrollView();
	}

	/**
	 * Fetches topic titles, appends each "title" to data and then builds the marquee pages. Errors
	 * are ignored, which leaves the marquee without pages.
	 */
	private void shangwuhuatishuju() {
		HashMap<String, String> map = MyUtils.getMap();
		HTTPUtils.postVolley(getActivity(),
				"https://www.shop.example/webservice//xnyx/topic/getPushTopic",
				map, new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							// A false "state" or a parse failure leaves data untouched and skips
							// building views.
							if (jsonObject.getBoolean("state")) {
								// This local array shadows the jsonArray field that holds product
								// sections; here only topic titles are read from it.
								JSONArray jsonArray = jsonObject
										.getJSONArray("topicList");
								for (int i = 0; i < jsonArray.length(); i++) {
									data.add(jsonArray.getJSONObject(i)
											.getString("title"));
								}
								shangwuhuati();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private UPMarqueeView upview1;

	/**
	 * Builds pages from data and hands the whole list to the marquee at once.
	 */
	private void shangwuhuati() {
		setView();
		upview1.setViews(views);
	}

	/**
	 * Topic titles in server order, shown two per marquee page.
	 */
	List<String> data = new ArrayList<String>();
	/**
	 * Marquee pages built by setView and passed to upview1.
	 */
	List<View> views = new ArrayList<View>();

	private void setView() {
		// Pairs the titles so that page k shows titles 2k and 2k+1. With five titles, i takes the
		// values 0, 2 and 4, giving three pages, and the last page hides its second row.
		for (int i = 0; i < data.size(); i += 2) {
			LayoutInflater lh = LayoutInflater.from(getActivity());
			LinearLayout moreView = (LinearLayout) lh.inflate(
					R.layout.item_view, null);
			TextView tv1 = (TextView) moreView.findViewById(R.id.tv1);
			TextView tv2 = (TextView) moreView.findViewById(R.id.tv2);
			// Both rows open the same screen with no extras, so the tapped title is not passed on.
			moreView.findViewById(R.id.rl).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									ShangWuHuTi.class));
						}
					});
			moreView.findViewById(R.id.rl2).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									ShangWuHuTi.class));
						}
					});
			tv1.setText(data.get(i).toString());

			// Fills the second row only if a following title exists; otherwise that row is removed
			// from the layout.
			if (data.size() > i + 1) {
				tv2.setText(data.get(i + 1).toString());
			} else {
				moreView.findViewById(R.id.rl2).setVisibility(View.GONE);
			}

			views.add(moreView);
		}
	}

	/**
	 * Attaches the grid adapter, whose count stays 0 until the category response sets
	 * shangpinleibiechangdu.
	 */
	private void shangpinlkeibie() {
		mySPLBAdater = new MySPLBAdater();
		shangpinleibie.setAdapter(mySPLBAdater);
	}

	private void scrollView() {
		// Allows pulling from both ends. Each direction sets isRefresh and pageIndex before the
		// request, so the shared response handler knows whether to replace or append.
		scrollview.setMode(Mode.BOTH);
		scrollview.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isRefresh = true;
				pageIndex = 1;
				shujuqingqiu();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isRefresh = false;
				// Incremented before the request is sent; the error handler decrements it, so a
				// retry asks for the same page.
				pageIndex = pageIndex + 1;
				shujuqingqiu();
			}
		});
	}

	/**
	 * Parses the response with Gson twice: first into LeiBie, then its getTypeList value into a
	 * TypeList list, using a TypeToken because the element type is generic.
	 */
	private void leibieshujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		HTTPUtils.postVolley(getActivity(),
				"https://www.shop.example/webservice//xnyx/ware/getWareType",
				map, new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}

					@Override
					public void onResponse(String arg0) {
						Gson gson = new Gson();
						LeiBie leiBie = gson.fromJson(arg0, LeiBie.class);
						Type type = new TypeToken<ArrayList<LeiBie.TypeList>>() {
						}.getType();
						ArrayList<LeiBie.TypeList> dataList = gson.fromJson(
								leiBie.getTypeList(), type);
						// On a false state the previous list is kept, but the grid count below is
						// still recomputed and the grid is refreshed.
						if (leiBie.getState()) {
							arrListLB.clear();
							arrListLB.addAll(dataList);
						}
						// Caps the grid at eight cells. With 12 categories the count is 8 and the
						// eighth cell becomes the entry that opens the full popup; with 5
						// categories the count is 5.
						if (arrListLB.size() > 8) {
							shangpinleibiechangdu = 8;
						} else {
							shangpinleibiechangdu = arrListLB.size();
						}
						mySPLBAdater.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Dispatches taps on the header views by their id.
		switch (v.getId()) {
		case R.id.sy_leibie:
			showPopupWindow(v);
			break;
		case R.id.sy_sousuo:
			startActivity(new Intent(getActivity(), SouSuo.class));
			break;
		case R.id.sy_dizhi:
			// Request code 0 is the one onActivityResult checks before reading the "chengshi"
			// extra.
			startActivityForResult(new Intent(getActivity(), com.quavavia.shouye.ChengShiXuanZe.class), 0);
			break;
		case R.id.iv_sybanner_danzhang:// 单张图片点击跳转
			// The single image acts only when exactly one banner exists; with an empty list it
			// shows a placeholder drawable and does nothing on tap.
			if (bannnerArray.length() == 1) {
				tiaozhaunhuatixiangqing();
			}
			break;

		default:
			break;
		}
	}

	// HTTP加载Banner轮播
	private void HttpBanner() {
		// Chooses the banner display by list size. Zero shows a placeholder in the single image,
		// one loads that banner's "pic" into it, and more than one hides it and starts the pager.
		HashMap<String, String> map = MyUtils.getMap();
		HTTPUtils.postVolley(getActivity(),
				"https://www.shop.example/webservice//xnyx/banner/getBanner",
				map, new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}

					@Override
					public void onResponse(String arg0) {
						JSONObject bannnerxinxi;
						try {
							bannnerxinxi = new JSONObject(arg0);

							if (bannnerxinxi.getBoolean("state")) {
								bannnerArray = bannnerxinxi
										.getJSONArray("bannerList");
								if (bannnerArray.length() == 0) {
									danzhang.setVisibility(View.VISIBLE);
									frameLayout.setVisibility(View.GONE);
									danzhang.setImageResource(R.drawable.moren177);
								} else if (bannnerArray.length() == 1) {
									danzhang.setVisibility(View.VISIBLE);
									frameLayout.setVisibility(View.GONE);
									UILUBtils.displayImage(
											getActivity(),
											"http://www.shop.example:8888/upload/"
													+ bannnerArray
															.getJSONObject(0)
															.getString("pic"),
											danzhang);
								} else if (bannnerArray.length() > 1) {
									danzhang.setVisibility(View.GONE);
									frameLayout.setVisibility(View.VISIBLE);
									initViewpager();
								}
							} else {
								// On a false state the server's "msg" is shown and bannnerArray
								// keeps its previous value.
								ToastUtils.showCustomToast(getActivity(),
										bannnerxinxi.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Assigned only in initViewpager, so it stays null until a response with several banners
	 * arrives; onDestroyView checks for this.
	 */
	private ViewPager bannerpager;
	private LinearLayout ll_indicotor;
	/**
	 * Set from the page scroll state. While it is true, the auto-advance skips its step but keeps
	 * rescheduling itself.
	 */
	private boolean isDragging;
	/**
	 * Kept so that onDestroyView can remove the pending runnable from the pager's queue.
	 */
	private Runnable lunbo;// 自动轮播

	// Viewpager轮播一些初始化数据
	private void initViewpager() {
		// Adds one indicator dot per banner with the first one highlighted, then attaches the
		// adapter and the page listener.
		bannerpager = (ViewPager) mLayout.findViewById(R.id.sy_banner);
		ll_indicotor = (LinearLayout) mLayout.findViewById(R.id.sy_ll);

		for (int i = 0; i < bannnerArray.length(); i++) {
			ImageView imageView = new ImageView(mainActivity);
			// A 10-pixel right padding separates the dots.
			imageView.setPadding(0, 0, 10, 0);
			if (i == 0) {
				imageView.setImageResource(R.drawable.bannerd);
			} else {
				imageView.setImageResource(R.drawable.bannerd2);
			}
			ll_indicotor.addView(imageView);
		}
		// Uses the child fragment manager because the pages are fragments nested inside this
		// fragment.
		FragmentManager fm = getChildFragmentManager();
		bannerpager.setAdapter(new MyViewPager(fm));
		bannerpager.setOnPageChangeListener(new MyPageChangeListener());

		// The first advance comes after 3 seconds and each later one after 5 seconds. The runnable
		// reposts itself, so it only stops when onDestroyView removes it. The only caller reaches
		// this point with more than one banner, so the condition holds there.
		if (bannnerArray.length() > 1) {
			bannerpager.postDelayed(lunbo = new Runnable() {

				@Override
				public void run() {
					if (!isDragging) {
						// Because the pager reports 10000 pages, adding one keeps moving forward
						// while the modulo in getItem cycles through the banners.
						bannerpager.setCurrentItem(bannerpager
								.getCurrentItem() + 1);
					}
					bannerpager.postDelayed(this, 5000);
				}
			}, 3000);
		}
	}

	/**
	 * Reports a large fixed count so the pager seems endless, and maps page p to banner p mod n.
	 * With three banners, page 7 shows banner 1.
	 */
	class MyViewPager extends FragmentStatePagerAdapter {
		public MyViewPager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			MeetingBannerFragmentDianJi bannerFragment = new MeetingBannerFragmentDianJi();
			for (int i = 0; i < bannnerArray.length(); i++) {
				try {
					// Each pass hands over the same banner object, chosen by position modulo the
					// banner count.
					bannerFragment.changePicture(bannnerArray
							.getJSONObject(position % bannnerArray.length()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return bannerFragment;
		}

		@Override
		public int getCount() {
			// The pager starts at page 0, so swiping backward from the first page stops there,
			// while forward movement can continue for 10000 pages.
			return 10000;
		}
	}

	/**
	 * Keeps the dots in step with the selected page and passes scroll states to autoScrollbanner.
	 */
	class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			autoScrollbanner(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Maps the endless page index back to a dot; for example, page 7 with three banners
			// highlights dot 1 and dims the others.
			int pos = position % bannnerArray.length();
			for (int i = 0; i < bannnerArray.length(); i++) {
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
	 * Only the idle and dragging states change the flag. The settling state leaves it as it was,
	 * so after a drag it stays true until the pager becomes idle.
	 */
	private void autoScrollbanner(int state) {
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
	 * Last popup shown; the blank-area tap and sendToData dismiss it.
	 */
	private PopupWindow popupWindow;
	private RelativeLayout daodi;
	/**
	 * Number of home grid cells, capped at 8 by the category response.
	 */
	private int shangpinleibiechangdu = 0;

	// 弹出商品分类popwindow
	private void showPopupWindow(View view) {
		// Inflates a new popup on each call and lists every category through SYLBaceAdapt, which
		// is handed this fragment.
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_gridview, null);
		GridView gridView = (GridView) contentView.findViewById(R.id.gridView);

		// Tapping the blank area below the grid closes the popup.
		View mKongBai = contentView.findViewById(R.id.v_sy_leibie);
		mKongBai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		SYLBaceAdapt placeAdapt = new SYLBaceAdapt(getActivity(), arrListLB,
				this);
		gridView.setAdapter(placeAdapt);

		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable and focusable lets a tap outside
		// the popup, or the back key, close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color
				.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// Anchored below the view with id dingbukongjian instead of the tapped view, so both the
		// header button and the grid's last cell open the popup in the same place.
		popupWindow.showAsDropDown(mLayout.findViewById(R.id.dingbukongjian),
				0, 0);
	}

	/**
	 * Fills the shared lBIntent with the title, the category id and an empty "pinleiId", starts
	 * the category screen and then closes the popup. It must only be called while popupWindow is
	 * set, because the popup is dismissed without a null check.
	 */
	public void sendToData(String string, String leibieId) {
		lBIntent.putExtra("biaoti", string);
		lBIntent.putExtra("leibieId", leibieId);
		lBIntent.putExtra("pinleiId", "");
		startActivity(lBIntent);
		popupWindow.dismiss();
	}

	/**
	 * Home grid adapter that reads arrListLB by position, up to shangpinleibiechangdu cells.
	 */
	class MySPLBAdater extends BaseAdapter {

		@Override
		public int getCount() {
			return shangpinleibiechangdu;
		}

		@Override
		public Object getItem(int position) {
			// Returns 0 instead of a category; getView reads arrListLB directly.
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.fragment_gridviewneirong, null);
			}
			TextView mingcheng = MyUtils.getViewFromVH(convertView,
					R.id.tv_area1);

			ImageView tupian = MyUtils.getViewFromVH(convertView,
					R.id.iv_leibie);
			RelativeLayout dianji = MyUtils.getViewFromVH(convertView,
					R.id.rl_area1);
			// With more than eight categories, the cell at position 7 becomes the "more" entry.
			// With exactly eight, all eight cells are real categories.
			if (arrListLB.size() > 8 && position == 7) {
				mingcheng.setText("更多分类");
				tupian.setImageResource(R.drawable.genguofenlei);
			} else {
				mingcheng.setText(arrListLB.get(position).getName());
				// An empty pic shows a default icon, the literal "all" shows a bundled image, and
				// any other value is loaded from the upload path.
				if (TextUtils.isEmpty(arrListLB.get(position).getPic())) {
					tupian.setImageResource(R.drawable.icon_sort5);
				} else {
					if (arrListLB.get(position).getPic().equals("all")) {
						tupian.setImageResource(R.drawable.quanbushangpin);
					} else {
						UILUtils.displayImage(getActivity(),
								"http://www.shop.example:8888/upload/"
										+ arrListLB.get(position).getPic(),
								tupian);
					}
				}
			}

			// A new listener is set on every bind and replaces the one on a recycled view,
			// capturing this call's final position.
			dianji.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (arrListLB.size() > 8 && position == 7) {
						showPopupWindow(v);
					} else {
						lBIntent.putExtra("biaoti", arrListLB.get(position)
								.getName());
						lBIntent.putExtra("leibieId",
								arrListLB.get(position).getId() + "");
						lBIntent.putExtra("pinleiId", "");
						startActivity(lBIntent);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Requests page pageIndex of product sections; the response replaces or appends depending on
	 * isRefresh.
	 */
	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("pageIndex", pageIndex + "");
		HTTPUtils.postVolley(getActivity(),
				"https://www.shop.example/webservice//xnyx/ware/getIndexWare",
				map, new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (scrollview != null) {
							scrollview.onRefreshComplete();
						}
						if (!isRefresh) {
							pageIndex--;
						}
					}

					@Override
					public void onResponse(String arg0) {
						if (scrollview != null) {
							scrollview.onRefreshComplete();
						}
						// Swapping in a new array and notifying empties the list before parsing.
						// After a pull-down, a parse error or a false state therefore leaves the
						// list empty.
						if (isRefresh) {
							jsonArray = new JSONArray();
							myAdater.notifyDataSetChanged();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if (jsonObject.getBoolean("state")) {
								JSONArray xinxiArray = jsonObject
										.getJSONObject("pageResult")
										.getJSONArray("data");
								for (int i = 0; i < xinxiArray.length(); i++) {
									jsonArray.put(xinxiArray.getJSONObject(i));
								}
								// An empty page shows the bottom marker and any non-empty page
								// hides it; a pull-down that returns no data also shows the
								// marker.
								if (xinxiArray.length() == 0) {
									daodi.setVisibility(View.VISIBLE);
								} else {
									daodi.setVisibility(View.GONE);
								}
								myAdater.notifyDataSetChanged();
							} else {
								ToastUtils.showCustomToast(getActivity(),
										jsonObject.getString("msg"));
							}
							// Runs after the data is notified, so the scroll happens even when
							// state was false.
							if (zhiding) {
								scrollview.getRefreshableView()
										.smoothScrollTo(0, 0);
								zhiding = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Attaches the outer adapter, which shows nothing until jsonArray is filled.
	 */
	private void chushihua() {
		myAdater = new MyAdater();
		listView.setAdapter(myAdater);
	}

	/**
	 * Each row is one section: an optional topic header followed by an inner list of that
	 * section's "ware" items.
	 */
	class MyAdater extends BaseAdapter {

		@Override
		public int getCount() {
			return jsonArray.length();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.adapter_sy, null);
			}
			final ListView shangpinListView = MyUtils.getViewFromVH(
					convertView, R.id.lv_sy_shangpin);
			ImageView huati = MyUtils.getViewFromVH(convertView,
					R.id.iv_sy_huati);
			TextView biaotijianjie = MyUtils.getViewFromVH(convertView,
					R.id.tv_sy_biaotijianjie);
			TextView biaotineirong = MyUtils.getViewFromVH(convertView,
					R.id.tv_sy_jianjie);
			LinearLayout huatineirong = MyUtils.getViewFromVH(
					convertView, R.id.ll_sy_huati);
			// The topic image uses the same 100:177 width ratio as the banner.
			huati.getLayoutParams().height = MyUtils.getScreenWidth() * 100
					/ 177;
			try {
				// A JSON null "topic" prints as "null", which hides the header. A missing key
				// throws instead, and the catch below skips the rest of this row's setup.
				if (jsonArray.getJSONObject(position).get("topic").toString()
						.equals("null")) {
					huatineirong.setVisibility(View.GONE);
				} else {
					huatineirong.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(jsonArray.getJSONObject(position)
							.getJSONObject("topic").getString("pic"))) {
						huati.setImageResource(R.drawable.moren142);
					} else {
						UILUtils.displayImage(getActivity(),
								"http://www.shop.example:8888/upload/"
										+ jsonArray.getJSONObject(position)
												.getJSONObject("topic")
												.getString("pic"), huati);
					}
					if (TextUtils.isEmpty(jsonArray.getJSONObject(position)
							.getJSONObject("topic").getString("title"))) {
						biaotijianjie.setVisibility(View.GONE);
					} else {
						biaotijianjie.setVisibility(View.VISIBLE);
						biaotijianjie.setText(jsonArray.getJSONObject(position)
								.getJSONObject("topic").getString("title"));
					}
					if (TextUtils.isEmpty(jsonArray.getJSONObject(position)
							.getJSONObject("topic").getString("memo"))) {
						biaotineirong.setVisibility(View.GONE);
					} else {
						biaotineirong.setVisibility(View.VISIBLE);
						biaotineirong.setText(jsonArray.getJSONObject(position)
								.getJSONObject("topic").getString("memo"));
					}
				}
				// The inner list gets a new ShangPinAdater on each bind, sharing this section's
				// array.
				final JSONArray shangpinArray = jsonArray
						.getJSONObject(position).getJSONArray("ware");
				shangpinListView.setAdapter(new ShangPinAdater(shangpinArray));
				shangpinListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								Intent tIntent = new Intent(getActivity(),
										ShangPinXiangQing.class);
								try {
									tIntent.putExtra("shangpinId",
											shangpinArray.getJSONObject(
													position).getString("id"));
									startActivity(tIntent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				// Reads the topic id and name from jsonArray when tapped, so it uses whatever sits
				// at that position then. After a JSON error the screen is still started, without
				// the missing extras.
				huati.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								HuaTiXiangQing.class);
						try {
							intent.putExtra(
									"huayiId",
									jsonArray.getJSONObject(position)
											.getJSONObject("topic")
											.getString("id"));
							intent.putExtra(
									"huayimingcheng",
									jsonArray.getJSONObject(position)
											.getJSONObject("topic")
											.getString("name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Renders one section's product array. The buyType value decides which price panel each row
	 * shows.
	 */
	class ShangPinAdater extends BaseAdapter {
		JSONArray spArray;

		public ShangPinAdater(JSONArray jsonArray) {
			spArray = jsonArray;
		}

		@Override
		public int getCount() {
			return spArray.length();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.adapter_sy_shangpin, null);
			}
			ImageView tupian = MyUtils.getViewFromVH(convertView,
					R.id.iv_sy_shangpin_tupian);
			ImageView cantuan = MyUtils.getViewFromVH(convertView,
					R.id.iv_shangpin_cantuan);
			// Image height is width*100/142 minus Dp2Px(20)*100/142. For a width of 1080 and 20dp
			// equal to 60 pixels, that is 760 - 42 = 718.
			tupian.getLayoutParams().height = MyUtils.getScreenWidth() * 100 / 142
					- MyUtils.Dp2Px(20) * 100 / 142;
			TextView mingcheng = MyUtils.getViewFromVH(convertView,
					R.id.sy_shangpin_mingcheng);
			TextView jianjie = MyUtils.getViewFromVH(convertView,
					R.id.sy_shangpin_jianjie);
			RelativeLayout tuan = MyUtils.getViewFromVH(convertView,
					R.id.ll_sp_tuan);
			TextView t_jiage = MyUtils.getViewFromVH(convertView,
					R.id.tv_shangpin_tuan_jiege);
			TextView t_renshu = MyUtils.getViewFromVH(convertView,
					R.id.tv_shangpin_tuan_renshu);
			RelativeLayout dandu = MyUtils.getViewFromVH(convertView,
					R.id.rl_sp_dan);
			TextView d_jiage = MyUtils.getViewFromVH(convertView,
					R.id.tv_sy_dd_jiage);
			RelativeLayout yuyue = MyUtils.getViewFromVH(convertView,
					R.id.rl_sp_yuyue);
			TextView y_jiage = MyUtils.getViewFromVH(convertView,
					R.id.tv_sy_yy_jiege);
			TextView shichangjia = MyUtils.getViewFromVH(convertView,
					R.id.tv_splb_shichangjia);
			// Market prices are struck through on the market-price view of each of the three
			// panels.
			shichangjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			TextView shichangjia1 = MyUtils.getViewFromVH(convertView,
					R.id.tv_splb_shichangjia1);
			shichangjia1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			TextView shichangjia2 = MyUtils.getViewFromVH(convertView,
					R.id.tv_splb_shichangjia2);
			shichangjia2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			ImageView yijieshu = MyUtils.getViewFromVH(convertView,
					R.id.iv_sysp_yijieshu);
			RelativeLayout tupiandianji = MyUtils.getViewFromVH(
					convertView, R.id.rl_sysp_tupiandianji);
			// The tappable picture area is a third of the screen width wide and width*100/142/3
			// high. For a width of 1080 that gives 360 by 253.
			tupiandianji.getLayoutParams().width = MyUtils.getScreenWidth() / 3;
			tupiandianji.getLayoutParams().height = MyUtils.getScreenWidth()
					* 100 / 142 / 3;
			try {
				// Empty text hides the name or intro line instead of leaving a blank row.
				if (TextUtils.isEmpty(spArray.getJSONObject(position).getString(
						"introduceText"))) {
					mingcheng.setVisibility(View.GONE);
				} else {
					mingcheng.setVisibility(View.VISIBLE);
					mingcheng.setText(spArray.getJSONObject(position).getString(
							"introduceText"));
				}

				if (TextUtils.isEmpty(spArray.getJSONObject(position).getString(
						"introduce"))) {
					jianjie.setVisibility(View.GONE);
				} else {
					jianjie.setVisibility(View.VISIBLE);
					jianjie.setText(spArray.getJSONObject(position).getString(
							"introduce"));
				}

				if (TextUtils.isEmpty(spArray.getJSONObject(position).getString(
						"pic"))) {
					tupian.setImageResource(R.drawable.moren142);
				} else {
					UILUtils.displayImage(getActivity(),
							"http://www.shop.example:8888/upload/"
									+ spArray.getJSONObject(position).getString(
											"pic"), tupian);
				}

				// "8" shows the yijieshu overlay in addition to the panel chosen below.
				if (spArray.getJSONObject(position).getString("buyType")
						.equals("8")) {
					yijieshu.setVisibility(View.VISIBLE);
				} else {
					yijieshu.setVisibility(View.GONE);
				}

				// "3" or "4", "5" or "6", and "7" show the tuan panel, and only "5" or "6" also
				// show cantuan. "1" shows dandu with "price", and "2" or "8" show yuyue with
				// "ygPrice". Any other value leaves the panel visibility of a recycled view
				// unchanged.
				if (spArray.getJSONObject(position).getString("buyType")
						.equals("3")
						|| spArray.getJSONObject(position).getString("buyType")
								.equals("4")) {
					tuan.setVisibility(View.VISIBLE);
					dandu.setVisibility(View.GONE);
					yuyue.setVisibility(View.GONE);
					cantuan.setVisibility(View.GONE);
					// A non-numeric price makes BigDecimal throw NumberFormatException, which is
					// caught at the end. The remaining setup for that row, including the click
					// listener, is then skipped.
					t_jiage.setText(format.format(new BigDecimal(spArray
							.getJSONObject(position).getString("tgPrice"))));
					shichangjia.setText("￥"
							+ spArray.getJSONObject(position).getString(
									"marketPrice") + "(市场价)");
					t_renshu.setText(spArray.getJSONObject(position)
							.getString("tgNum")
							+ "人团"
							+ "  |  " + "去开团");
				} else if (spArray.getJSONObject(position).getString("buyType")
						.equals("5")
						|| spArray.getJSONObject(position).getString("buyType")
								.equals("6")) {
					tuan.setVisibility(View.VISIBLE);
					dandu.setVisibility(View.GONE);
					yuyue.setVisibility(View.GONE);
					cantuan.setVisibility(View.VISIBLE);
					t_jiage.setText(format.format(new BigDecimal(spArray
							.getJSONObject(position).getString("tgPrice"))));
					shichangjia.setText("￥"
							+ spArray.getJSONObject(position).getString(
									"marketPrice") + "(市场价)");
					t_renshu.setText(spArray.getJSONObject(position)
							.getString("tgNum")
							+ "人团"
							+ "  |  " + "去开团");
				} else if (spArray.getJSONObject(position).getString("buyType")
						.equals("7")) {
					tuan.setVisibility(View.VISIBLE);
					dandu.setVisibility(View.GONE);
					yuyue.setVisibility(View.GONE);
					cantuan.setVisibility(View.GONE);
					t_jiage.setText(format.format(new BigDecimal(spArray
							.getJSONObject(position).getString("tgPrice"))));
					shichangjia.setText("￥"
							+ spArray.getJSONObject(position).getString(
									"marketPrice") + "(市场价)");
					t_renshu.setText(spArray.getJSONObject(position)
							.getString("tgNum")
							+ "人团"
							+ "  |  " + "去开团");

					String shijian = spArray.getJSONObject(position).getString(
							"tgStartTime");
					String[] split = shijian.split("-");
					String[] split2 = split[2].split(":");
				} else if (spArray.getJSONObject(position).getString("buyType")
						.equals("1")) {
					dandu.setVisibility(View.VISIBLE);
					tuan.setVisibility(View.GONE);
					yuyue.setVisibility(View.GONE);
					cantuan.setVisibility(View.GONE);
					shichangjia1.setText("￥"
							+ spArray.getJSONObject(position).getString(
									"marketPrice") + "(市场价)");
					d_jiage.setText(format.format(new BigDecimal(spArray
							.getJSONObject(position).getString("price"))));
				} else if (spArray.getJSONObject(position).getString("buyType")
						.equals("2")) {
					yuyue.setVisibility(View.VISIBLE);
					tuan.setVisibility(View.GONE);
					dandu.setVisibility(View.GONE);
					cantuan.setVisibility(View.GONE);
					shichangjia2.setText("￥"
							+ spArray.getJSONObject(position).getString(
									"marketPrice") + "(市场价)");
					y_jiage.setText(format.format(new BigDecimal(spArray
							.getJSONObject(position).getString("ygPrice"))));
				} else if (spArray.getJSONObject(position).getString("buyType")
						.equals("8")) {
					yuyue.setVisibility(View.VISIBLE);
					tuan.setVisibility(View.GONE);
					dandu.setVisibility(View.GONE);
					cantuan.setVisibility(View.GONE);
					shichangjia2.setText("￥"
							+ spArray.getJSONObject(position).getString(
									"marketPrice") + "(市场价)");
					y_jiage.setText(format.format(new BigDecimal(spArray
							.getJSONObject(position).getString("ygPrice"))));
				}

				// A tap on the picture opens the detail screen with the item's name, a rich-text
				// address built from "wareId" with type=1, and the item's "id".
				tupiandianji.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent xqIntent = new Intent(getActivity(),
									ChaKanXiangQing.class);
							xqIntent.putExtra(
									"biaoti",
									spArray.getJSONObject(position).getString(
											"name"));
							xqIntent.putExtra("dizhi",
									"http://www.shop.example/xnyx/h5/richtext?id="
											+ spArray.getJSONObject(position)
													.getString("wareId")
											+ "&type=1");
							xqIntent.putExtra("shangpinId",
									spArray.getJSONObject(position).getString(
											"id"));
							startActivity(xqIntent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Acts on the first banner's "type" value. "2" opens its content as a URI in a viewer, "3"
	 * opens product detail, "5" opens topic detail with the mark as its name, and "6" opens
	 * JianJie with the content as "chengshi". "1", "4" and any other value do nothing.
	 */
	private void tiaozhaunhuatixiangqing() {
		try {
			if (bannnerArray.getJSONObject(0).getString("type").equals("1")) {

			} else if (bannnerArray.getJSONObject(0).getString("type")
					.equals("2")) {
				Uri uri = Uri.parse(bannnerArray.getJSONObject(0).getString(
						"content"));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else if (bannnerArray.getJSONObject(0).getString("type")
					.equals("3")) {
				Intent tIntent = new Intent(getActivity(),
						ShangPinXiangQing.class);

				// Maps mark "1" to "2", "2" to "3" and "3" to "1"; any other mark adds no
				// goumaifangshi extra.
				if (bannnerArray.getJSONObject(0).getString("mark")
						.equals("1")) {
					tIntent.putExtra("goumaifangshi", "2");
				} else if (bannnerArray.getJSONObject(0).getString("mark")
						.equals("2")) {
					tIntent.putExtra("goumaifangshi", "3");
				} else if (bannnerArray.getJSONObject(0).getString("mark")
						.equals("3")) {
					tIntent.putExtra("goumaifangshi", "1");
				}
				tIntent.putExtra("shangpinId", bannnerArray.getJSONObject(0)
						.getString("content"));
				startActivity(tIntent);
			} else if (bannnerArray.getJSONObject(0).getString("type")
					.equals("4")) {

			} else if (bannnerArray.getJSONObject(0).getString("type")
					.equals("5")) {
				Intent intent = new Intent(getActivity(), HuaTiXiangQing.class);
				intent.putExtra(
						"huayiId",
						bannnerArray.getJSONObject(0).getString("content"));
				intent.putExtra("huayimingcheng", bannnerArray.getJSONObject(0)
						.getString("mark"));
				startActivity(intent);
			} else if (bannnerArray.getJSONObject(0).getString("type")
					.equals("6")) {
				Intent intent = new Intent(getActivity(), JianJie.class);
				intent.putExtra(
						"chengshi",
						bannnerArray.getJSONObject(0).getString("content"));
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		// Stops the auto-advance. bannerpager is null when no multi-banner response has arrived
		// yet.
		super.onDestroyView();
		if (bannerpager != null) {
			bannerpager.removeCallbacks(lunbo);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on request code 0 with non-null data. It stores the picked city under
		// "xianshidingwei" only, so "dingwei" still holds the located city and the prompt check in
		// initUI still compares against that value.
		if (data != null) {
			if (requestCode == 0) {
				SPrefUtils.setString("xianshidingwei",
						data.getStringExtra("chengshi"));
				dingweitext
						.setText(SPrefUtils.getString("xianshidingwei", ""));
			}
		}
	}

	/**
	 * Confirming writes the located city to the label and to both preference keys. Cancelling only
	 * closes the dialog, leaving preferences unchanged, so the same check in initUI can prompt
	 * again.
	 */
	private void dingweiDialog() {
		dingweidialog = new Dialog(getActivity(), R.style.mydlgstyle);
		dingweidialog.setContentView(R.layout.alert_dialog);
		dingweidialog.findViewById(R.id.dialog_dingwei_queding)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dingweitext.setText(StoneApplication.getCity());
						SPrefUtils.setString("dingwei",
								StoneApplication.getCity());
						SPrefUtils.setString("xianshidingwei",
								StoneApplication.getCity());
						dingweidialog.dismiss();
					}
				});
		dingweidialog.findViewById(R.id.dialog_dingwei_quxiao)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dingweidialog.dismiss();
					}
				});
		dingweidialog.show();
	}
}
