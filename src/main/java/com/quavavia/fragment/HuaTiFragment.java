/*
 * Shows a tabbed, pull-to-refresh feed of topics and articles, with a tag strip, a tag grid popup,
 * and follow, like, delete and share actions on each row. initUI wires the views, starts the tag
 * request and the first page request, and builds the adapters; the network callbacks fill
 * JSONArray fields that the adapters read directly. dangqianjiemian picks the tab (1, 2 or 3) and
 * decides both which endpoint gerenshuju posts to and which row section MyAdapter shows, while
 * pageIndex and isRefresh decide whether a response replaces or extends the lists.
 * gerenhuatiArray, yonghuId and guanzhuzhuangtai are kept index-aligned, so any change to one row
 * must touch all three. Every screen opened with startActivityForResult uses request code 0, and a
 * result that carries data sends the feed back to tab 1.
 */
package com.quavavia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.R;
import com.quavavia.adapt.PicsAdapter;
import com.quavavia.base.BaseFragment;
import com.quavavia.biaoqing.FaceConversionUtil;
import com.quavavia.huati.FaBuhuati;
import com.quavavia.huati.GeRenHuaTi;
import com.quavavia.huati.HuaTiYongHu;
import com.quavavia.huati.JuTihuaTi;
import com.quavavia.huati.MeiWenXiangQing;
import com.quavavia.urtils.CircleImageView;
import com.quavavia.urtils.HorizontalListView;
import com.quavavia.urtils.MyGridView;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUBtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.DengLu;
import com.quavavia.xiangce.ImagePagerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaTiFragment extends BaseFragment implements OnClickListener {
	private View mLayout;
	
	private PullToRefreshListView lv_pull;
	private RelativeLayout dianjifabu;
	//标签
	private RelativeLayout biaoqian;
	private HorizontalListView hengxaiang;
	
	private TextView tvhudong;
	private TextView tvhudongxia;
	private TextView tvquanzi;
	private TextView tvquanzixia;
	private TextView tvgushi;
	private TextView tvgushixia;
	/**
	 * Current tab: 1 and 2 post to the personal topic endpoint with type "1" or "2", and 3 posts
	 * to the article list; MyAdapter also reads it on every getView to choose the row section.
	 */
	private int dangqianjiemian = 1;
	/**
	 * Tag list, replaced whole on each successful tag response; both tag adapters take their count
	 * and labels from it, and both tag click handlers index into it by position.
	 */
	private JSONArray bianqianArray = new JSONArray();
	/**
	 * Rebuilt with a fresh content view each time the more-tags button is tapped.
	 */
	private PopupWindow popupWindowbt;
	
	/**
	 * Page number sent to the server, 1-based; reset to 1 by a pull-down, a tab change or a return
	 * from another screen.
	 */
	private int pageIndex = 1;
	/**
	 * True when the next response should replace the lists, false when it should append a further
	 * page.
	 */
	private boolean isRefresh = true;
	/**
	 * Topic rows for tabs 1 and 2; yonghuId and guanzhuzhuangtai hold that row's userId and follow
	 * label at the same index.
	 */
	private JSONArray gerenhuatiArray = new JSONArray();
	/**
	 * Article rows for tab 3.
	 */
	private JSONArray jianggushiArray = new JSONArray();
	private ArrayList<String> yonghuId = new ArrayList<>();
	private ArrayList<String> guanzhuzhuangtai = new ArrayList<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mLayout = inflater.inflate(R.layout.fragment_huati, container, false);
		return mLayout;
	}
	/**
	 * Row count handed to MyAdapter.getCount; it is set after each successful page response to the
	 * length of the list for the current tab, and after a delete.
	 */
	private int huatichangdu =0;
	@Override
	public void initUI() {
		dianjifabu = (RelativeLayout) mLayout.findViewById(R.id.tv_gz);
		dianjifabu.setOnClickListener(this);
		mLayout.findViewById(R.id.rl_grht_hudong).setOnClickListener(this);
		mLayout.findViewById(R.id.rl_grht_quanzi).setOnClickListener(this);
		mLayout.findViewById(R.id.rl_grht_gushi).setOnClickListener(this);
		tvhudong = (TextView) mLayout.findViewById(R.id.tv_grht_hudong);
		tvhudongxia = (TextView) mLayout.findViewById(R.id.tv_grht_hudongxia);
		tvquanzi = (TextView) mLayout.findViewById(R.id.tv_grht_quanzi);
		tvquanzixia = (TextView) mLayout.findViewById(R.id.tv_grht_quanzixia);
		tvgushi = (TextView) mLayout.findViewById(R.id.tv_grht_gushi);
		tvgushixia = (TextView) mLayout.findViewById(R.id.tv_grht_gushixia);
		
		//设置更多便签点击
		mLayout.findViewById(R.id.iv_htlb_gengduobianqian).setOnClickListener(this);
		
		//获取标签listview
		hengxaiang = (HorizontalListView) mLayout.findViewById(R.id.lv_hx_bainqian);
		biaoqian = (RelativeLayout) mLayout.findViewById(R.id.shequ_biaoqian);
		
		lv_pull = (PullToRefreshListView) mLayout.findViewById(R.id.lv_pull);
		// 设置模式为：滑动到两个方向都刷新
		lv_pull.setMode(PullToRefreshBase.Mode.BOTH);
		// 实例化一个监听器
		lv_pull.setOnRefreshListener(new OnRefreshListener2() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				lv_pull.setMode(PullToRefreshBase.Mode.BOTH);
				isRefresh = true;
				pageIndex = 1;
				gerenshuju();
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// A pull-up asks for the next page and appends it, e.g. page 2 becomes 3; if the
				// request fails, the error handler steps pageIndex back to 2 so the next pull-up
				// retries the same page.
				isRefresh = false;
				pageIndex = pageIndex+1;
				gerenshuju();
			}
		});
		
		// The tag and page requests are sent before their adapters exist; their handlers call
		// notifyDataSetChanged on bqAdater and adapter, so they rely on responses arriving after
		// initUI has finished creating both.
		biaoqianshuju();
		bianqianchushihua();
		gerenshuju();
		refreshAdapter();
		creatDialog();
		initPopupWindow();
		
	}
	@Override
	public void onClick(View v) {
		// This one listener serves the publish button, the three tab headers, the more-tags button
		// and every button of the share popup, because initPopupWindow registers this fragment on
		// the popup's views.
		switch (v.getId()) {
		case R.id.tv_gz://点击发布动态
			// With no token the login screen opens instead; both branches use request code 0, so a
			// result with data reloads tab 1.
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				Intent intent = new Intent(getActivity(), DengLu.class);
				intent.putExtra("panduan", "0");
				startActivityForResult(intent, 0);
			}else {
			    Intent intent = new Intent(getActivity(), FaBuhuati.class);
			    startActivityForResult(intent, 0);
			}
			break;
		case R.id.rl_grht_hudong: //互动
			// Each tab click runs dangquanjiemian first so the new tab starts at page 1 and its
			// response replaces the lists rather than appending to them.
			dangqianjiemian=1;
			dangquanjiemian();
			gerenshuju();
			biaoqian.setVisibility(View.VISIBLE);
			dianjifabu.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_grht_quanzi: //权子
			dangqianjiemian=2;
			dangquanjiemian();
			gerenshuju();
			biaoqian.setVisibility(View.VISIBLE);
			dianjifabu.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_grht_gushi: //故事
			dangqianjiemian=3;
			dangquanjiemian();
			gerenshuju();
			// The article tab hides both the tag strip and the publish button; the two topic tabs
			// show them again.
			biaoqian.setVisibility(View.GONE);
			dianjifabu.setVisibility(View.GONE);
			break;
		case R.id.iv_htlb_gengduobianqian://点击更多标签
			showPopupWindow(v);
			break;
		case R.id.button_fenxiang:
			// This button only closes the share sheet; each platform button below shares first and
			// then closes it.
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
		default:
			break;
		}	
	}
	//设置选中界面
	private void dangquanjiemian() {
		// Paging is reset here, so every caller that switches tabs gets a fresh first page. The
		// selected header gets colour #56b76f and a visible underline, the others #666666 with
		// INVISIBLE underlines, which keeps their layout space; a value outside 1 to 3 changes
		// only the paging.
		pageIndex = 1;
		isRefresh = true;
		if (dangqianjiemian == 1) {
			tvhudong.setTextColor(Color.parseColor("#56b76f"));
			tvhudongxia.setVisibility(View.VISIBLE);
			tvquanzi.setTextColor(Color.parseColor("#666666"));
			tvquanzixia.setVisibility(View.INVISIBLE);
			tvgushi.setTextColor(Color.parseColor("#666666"));
			tvgushixia.setVisibility(View.INVISIBLE);
		} else if (dangqianjiemian == 2) {
			tvhudong.setTextColor(Color.parseColor("#666666"));
			tvhudongxia.setVisibility(View.INVISIBLE);
			tvquanzi.setTextColor(Color.parseColor("#56b76f"));
			tvquanzixia.setVisibility(View.VISIBLE);
			tvgushi.setTextColor(Color.parseColor("#666666"));
			tvgushixia.setVisibility(View.INVISIBLE);
		} else if (dangqianjiemian == 3) {
			tvhudong.setTextColor(Color.parseColor("#666666"));
			tvhudongxia.setVisibility(View.INVISIBLE);
			tvquanzi.setTextColor(Color.parseColor("#666666"));
			tvquanzixia.setVisibility(View.INVISIBLE);
			tvgushi.setTextColor(Color.parseColor("#56b76f"));
			tvgushixia.setVisibility(View.VISIBLE);
		}
	}
	//标签数据
	private void biaoqianshuju(){
		// The token is sent as stored, even when empty. Network errors are ignored; a response
		// whose state is false shows its msg as a toast, and a malformed body is only printed.
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		HTTPUtils.postVolley(getActivity(), "https://www.topics-app.example/webservice//xnyx/personal/topic/topicRecommend", map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						bianqianArray = jsonObject.getJSONArray("result");
						bqAdater.notifyDataSetChanged();
					}else {
						ToastUtils.showCustomToast(getActivity(), jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private BQAdater bqAdater;
	//标签
	private void bianqianchushihua() {
		// Sets up the horizontal tag strip; tapping a tag opens HuaTiYongHu with that tag's name
		// under "biaoti".
		bqAdater = new BQAdater();
		hengxaiang.setAdapter(bqAdater);
		hengxaiang.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getActivity(),HuaTiYongHu.class);
				try {
					intent.putExtra("biaoti", bianqianArray.getJSONObject(arg2).getString("name"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Strip adapter: one cell per entry in bianqianArray, each labelled with the name between two
	 * '#' signs, e.g. "abc" shows as "#abc#". getItem and getItemId are not used by the click
	 * handlers, which read bianqianArray by position.
	 */
	class BQAdater extends BaseAdapter{
		@Override
		public int getCount() {
			return bianqianArray.length();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if (arg1 == null) {
				arg1 = getActivity().getLayoutInflater().inflate(R.layout.adapter_huatibiaoqian, null);
			}
			TextView mingcheng=MyUtils.getViewFromVH(arg1, R.id.tv_htbq_mingcheng);
			try {
				mingcheng.setText("#"+bianqianArray.getJSONObject(arg0).getString("name")+"#");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return arg1;
		}
	}
	//更多标签
	private PopupWindow popupWindow;
	private View popView;
	@SuppressLint("NewApi")
	private void showPopupWindow(View view) {
		// A new content view and adapter are built on every open, so the grid always shows the
		// current bianqianArray.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_huati_gengduobianqian, null);	 
		GridView qbgridView = (GridView) contentView.findViewById(R.id.diqu_huati_gridview);
		BQTCAdater bqtcAdater = new BQTCAdater();
		qbgridView.setAdapter(bqtcAdater);
		// Tapping the blank view of the popup closes it.
		View mKongBai=contentView.findViewById(R.id.v_ht_biaoti);
		mKongBai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowbt.dismiss();
			}
		});
		qbgridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getActivity(),HuaTiYongHu.class);
				try {
					intent.putExtra("biaoti", bianqianArray.getJSONObject(arg2).getString("name"));
					startActivity(intent);
					popupWindowbt.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The transparent background together with outside-touch and focus lets a tap outside or
		// the back key close the popup; it drops 5 pixels below the more-tags button.
		popupWindowbt = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindowbt.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindowbt.setOutsideTouchable(true); // 设置外部是否可点击
		popupWindowbt.setFocusable(true); // 收获焦点
		popupWindowbt.showAsDropDown(view, 0, 5);}
	// 更多便签的adater
	class BQTCAdater extends BaseAdapter{
		/**
		 * Grid adapter for the more-tags popup; same data and label format as BQAdater, with a
		 * different cell layout.
		 */
		@Override
		public int getCount() {
			return bianqianArray.length();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if (arg1 == null) {
				arg1 = getActivity().getLayoutInflater().inflate(R.layout.adapter_gengduohuatibiaoqian, null);
			}
			TextView mingcheng=MyUtils.getViewFromVH(arg1, R.id.tv_htbq_gengduomingcheng);
			try {
				mingcheng.setText("#"+bianqianArray.getJSONObject(arg0).getString("name")+"#");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return arg1;
		}
	}
	//互动权子故事数据
	private void gerenshuju() {
		// The token is added only when one is stored. Tab 2 needs a login: without a token it
		// opens the login screen and returns without sending any request. Tab 3 sends no type.
		String lujing = null;
		HashMap<String, String> map = MyUtils.getMap();
		if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
			map.put("token", SPrefUtils.getToken());
		}
		map.put("pageIndex", String.valueOf(pageIndex));
		
		if (dangqianjiemian == 1) {
			map.put("type", "1");
			lujing = "https://www.topics-app.example/webservice//xnyx/personal/getPerTopicbyType";
		} else if (dangqianjiemian == 2) {
			lujing = "https://www.topics-app.example/webservice//xnyx/personal/getPerTopicbyType";
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				Intent intent = new Intent(getActivity(), DengLu.class);
				intent.putExtra("panduan", "0");
				startActivityForResult(intent, 0);
				return;
			}
			map.put("type", "2");
			
		} else if (dangqianjiemian == 3) {
			lujing = "https://www.topics-app.example/webservice//xnyx/article/list";
		}
		
		HTTPUtils.postVolley(getActivity(), lujing, map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The refresh indicator is stopped on failure too, otherwise the list would stay
				// in its loading state.
				if (lv_pull != null) {
					lv_pull.onRefreshComplete();
				}
				if (!isRefresh) {
					pageIndex = pageIndex-1;
				}
			}
			@Override
			public void onResponse(String response) {
				if (lv_pull != null) {
					lv_pull.onRefreshComplete();
				}
				// On a refresh all four lists are cleared as soon as any response arrives, before
				// the state flag is checked.
				if (isRefresh) {
					gerenhuatiArray = new JSONArray();
					jianggushiArray = new JSONArray();
					yonghuId = new ArrayList<>();
					guanzhuzhuangtai = new ArrayList<>();
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						// Tab 3 reads article.data; the topic tabs read pageResult.data and, for
						// each row, also record its userId and a follow label taken from
						// isAttention at the same index. The new total becomes the row count, e.g.
						// 10 rows already shown plus 10 appended gives 20.
						if (dangqianjiemian == 3) {
							JSONArray jsonArray = jsonObject.getJSONObject("article").getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								jianggushiArray.put(jsonArray.getJSONObject(i));
							}huatichangdu = jianggushiArray.length();
						} else {
							JSONArray jsonArray = jsonObject.getJSONObject("pageResult").getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								gerenhuatiArray.put(jsonArray.getJSONObject(i));
								yonghuId.add(jsonArray.getJSONObject(i).getString("userId"));
								if (jsonArray.getJSONObject(i).getBoolean("isAttention")) {
									guanzhuzhuangtai.add("已关注");
								}else {
									guanzhuzhuangtai.add("加关注");
								}
							}huatichangdu = gerenhuatiArray.length();
						}
						adapter.notifyDataSetChanged();
					}else if(!jsonObject.getBoolean("isLogin")){
						Intent intent = new Intent(getActivity(), DengLu.class);
						intent.putExtra("panduan", "0");
						startActivityForResult(intent, 0);
					}else {
						ToastUtils.showCustomToast(getActivity(), jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private MyAdapter adapter;
	// listview设置
	private void refreshAdapter() {
		// Creates and binds the list adapter once; later calls only notify it.
		if (adapter == null) {
			adapter = new MyAdapter();
			lv_pull.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	// Listview的adapter
	class MyAdapter extends BaseAdapter {
		/**
		 * One row layout holds three sections: tab 3 shows the article section, the other tabs the
		 * topic section, and the shangwu section is always hidden. The row's data is taken by
		 * position from the list that belongs to the current tab.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.activity_group_dongtai_item, null);
			}
			
			RelativeLayout shangwu = MyUtils.getViewFromVH(convertView, R.id.rl_huati_shangwu);
			RelativeLayout geren = MyUtils.getViewFromVH(convertView, R.id.rl_huati_geren);
			RelativeLayout gushi = MyUtils.getViewFromVH(convertView, R.id.rl_huati_gushi);
			if (dangqianjiemian == 3) {
				shangwu.setVisibility(View.GONE);
				geren.setVisibility(View.GONE);
				gushi.setVisibility(View.VISIBLE);
			}else {
				shangwu.setVisibility(View.GONE);
				geren.setVisibility(View.VISIBLE);
				gushi.setVisibility(View.GONE);
			}
				
			try {
				if (dangqianjiemian != 3) {
					final JSONObject huatixinxi = gerenhuatiArray.getJSONObject(position);
					CircleImageView iv_userhead = MyUtils.getViewFromVH(convertView, R.id.iv_userhead);
					// An empty pic or the literal text "null" shows the default avatar; otherwise
					// the relative path is appended to the upload base URL.
					if (TextUtils.isEmpty(huatixinxi.getString("pic")) || huatixinxi.getString("pic").equals("null")) {
						iv_userhead.setImageResource(R.drawable.tx);
					} else {
						UILUBtils.displayImage(getActivity(), "http://www.topics-app.example:8888/upload/" + huatixinxi.getString("pic"), iv_userhead);
					}
					TextView iv_username = MyUtils.getViewFromVH(convertView, R.id.tv_grht_yonghuming);
					iv_username.setText(huatixinxi.getString("nickname"));
					TextView tv_content = MyUtils.getViewFromVH(convertView, R.id.tv_content);
					// Without a title the content is just introduce with its expressions
					// converted; with a title the visible text is the coloured "#title#" followed
					// by the converted introduce.
					if (TextUtils.isEmpty(huatixinxi.getString("title")) || "null".equals(huatixinxi.getString("title"))) {
						SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(getActivity(), huatixinxi.getString("introduce"));
						tv_content.setText(spannableString);
					} else {
						SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(getActivity(), huatixinxi.getString("introduce"));
						tv_content.setText(spannableString);
						tv_content.setText(textIndexOf("#"+huatixinxi.getString("title")+"#"));
						tv_content.append(spannableString);
					}
					tv_content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(getActivity(), JuTihuaTi.class);
								intent.putExtra("huatiId", huatixinxi.getString("id"));
								startActivityForResult(intent,0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					TextView tv_time = MyUtils.getViewFromVH(convertView, R.id.tv_time);
					tv_time.setText(MyUtils.formatTime2(huatixinxi.getString("time")));
					JSONArray huatitupian = huatixinxi.getJSONArray("picList");
					MyGridView gv_piclist = MyUtils.getViewFromVH(convertView, R.id.gv_piclist);
					PicsAdapter picsAdapter = new PicsAdapter(getActivity(), huatitupian);
					gv_piclist.setAdapter(picsAdapter);
					// Full URLs for every picture are built up front so the pager can open the
					// whole set at the tapped index.
					final String[] urls = new String[huatitupian.length()];
					for (int i = 0; i < huatitupian.length(); i++) {
						urls[i] = "http://www.topics-app.example:8888/upload/"+huatitupian.getJSONObject(i).getString("pic");
					}
					gv_piclist.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
							intent.putExtra("image_urls", urls);
							intent.putExtra("image_index", arg2);
							startActivity(intent);
						}
					});
					
					TextView guanzhuneirong =MyUtils.getViewFromVH(convertView, R.id.tv_grht_guanzhu_neirong);
					ImageView guanzhutupian =MyUtils.getViewFromVH(convertView, R.id.iv_grht_guanzhu_tupian);
					RelativeLayout guanzhu = MyUtils.getViewFromVH(convertView, R.id.rl_grht_guanzhu);
					// Icon, text and colour come from guanzhuzhuangtai at this position, which
					// gerenguanzhu updates after a follow request.
					if(guanzhuzhuangtai.get(position).equals("加关注")){
						guanzhutupian.setImageResource(R.drawable.icon_htgz1);
						guanzhuneirong.setText("加关注");
						guanzhuneirong.setTextColor(Color.parseColor("#56b76f"));
					}else if(guanzhuzhuangtai.get(position).equals("已关注")){
						guanzhutupian.setImageResource(R.drawable.icon_htgz2);
						guanzhuneirong.setText("已关注");
						guanzhuneirong.setTextColor(Color.parseColor("#999999"));
					}
					guanzhu.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Following needs a login; otherwise the row's userId goes to
								// gerenguanzhu.
								if (TextUtils.isEmpty(SPrefUtils.getToken())) {
									Intent intent = new Intent(getActivity(), DengLu.class);
									intent.putExtra("panduan", "0");
									startActivityForResult(intent, 0);
								}else {
									gerenguanzhu(huatixinxi.getString("userId"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					RelativeLayout fenxiang = MyUtils.getViewFromVH(convertView, R.id.rl_grht_fenxiang);
					fenxiang.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The tapped row's title, introduce, image URL and id are kept in
								// fields that showShare reads once a platform is picked, so the
								// last row tapped is the one shared. An empty pic falls back to a
								// default image URL.
								fxbiaoti=huatixinxi.getString("title");
								fxneirong=huatixinxi.getString("introduce");
								if (TextUtils.isEmpty(huatixinxi.getString("pic"))) {
									fxtouxiang="http://www.produce-shop.example/resource/images/default_img.png";
								}else {
									fxtouxiang="http://www.topics-app.example:8888/upload/"+huatixinxi.getString("pic");
								}
								fxhuati=huatixinxi.getString("id");
								popupWindow.setAnimationStyle(R.style.popWindow_animation);
								popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					RelativeLayout pinglun = MyUtils.getViewFromVH(convertView, R.id.rl_grht_pinglun);
					TextView pinglunshu = MyUtils.getViewFromVH(convertView, R.id.tv_htlb_pinglunshu);
					// The count is shown as "评论(n)", e.g. commentNum "3" gives "评论(3)".
					pinglunshu.setText("评论("+huatixinxi.getString("commentNum")+")");
					pinglun.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(getActivity(), JuTihuaTi.class);
								intent.putExtra("huatiId", huatixinxi.getString("id"));
								startActivityForResult(intent,0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					
					
					RelativeLayout dianzan = MyUtils.getViewFromVH(convertView, R.id.rl_grht_dianzan);
					TextView zanshu =MyUtils.getViewFromVH(convertView, R.id.tv_grht_zanshuliang);
					ImageView zantu =MyUtils.getViewFromVH(convertView, R.id.iv_htlb_dianzan);
					// The like count and icon come from the row object itself, which dainzan edits
					// in place after a successful request.
					zanshu.setText(huatixinxi.getString("praise"));
					if (huatixinxi.getBoolean("isPraise")) {
						zantu.setImageResource(R.drawable.dianzan1);
					}else {
						zantu.setImageResource(R.drawable.dianzan);
					}
					dianzan.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(SPrefUtils.getToken())) {
								Intent intent = new Intent(getActivity(), DengLu.class);
								intent.putExtra("panduan", "0");
								startActivityForResult(intent, 0);
							}else {
								// The position is stored in a field because dainzan takes no
								// argument and reads the row by that index both when sending and
								// when the response arrives.
								dianzannumber=position;
								dainzan();
							}
						}
					});
					
					View tv_delpost = MyUtils.getViewFromVH(convertView,R.id.tv_delpost);
					// Delete is offered only to a logged-in user whose stored usrId, defaulting to
					// -1, matches the row's userId as text, e.g. 42 becomes "42" and is compared
					// with "42".
					if (TextUtils.isEmpty(SPrefUtils.getToken()) || !String.valueOf(SPrefUtils.getInt("usrId", -1)).equals(huatixinxi.getString("userId"))) {
						tv_delpost.setVisibility(View.GONE);
					}else {
						tv_delpost.setVisibility(View.VISIBLE);
						tv_delpost.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									HTSCDialog(position,huatixinxi.getString("id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

					iv_userhead.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent=new Intent(getActivity(),GeRenHuaTi.class);
								intent.putExtra("useId", huatixinxi.getString("userId"));
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}else {
					final JSONObject jsonObject = jianggushiArray.getJSONObject(position);
					ImageView tupian = MyUtils.getViewFromVH(convertView,R.id.iv_ht_gushi_tupian);
					// The image height follows the screen width in integer arithmetic, e.g. a
					// width of 1080 gives 1080*100/177 = 610.
					tupian.getLayoutParams().height = MyUtils.getScreenWidth()*100/177;
					TextView biaoti = MyUtils.getViewFromVH(convertView,R.id.tv_ht_gushi_biaoti);
					TextView neirong = MyUtils.getViewFromVH(convertView,R.id.tv_ht_gushi_neirong);
					if (TextUtils.isEmpty(jsonObject.getString("pic")) || jsonObject.getString("pic").equals("null")) {
						tupian.setImageResource(R.drawable.tx);
					} else {
						UILUBtils.displayImage(getActivity(), "http://www.topics-app.example:8888/upload/"+jsonObject.getString("pic"), tupian);
					}
					biaoti.setText(jsonObject.getString("title"));
					neirong.setText(jsonObject.getString("memo"));
					gushi.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(getActivity(),MeiWenXiangQing.class);
								intent.putExtra("id", jsonObject.getString("id"));
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public int getCount() {
			// Returns huatichangdu rather than an array length, so the list shows no new rows
			// until a response or delete updates it.
			return huatichangdu;
		}
		
	}

	//设置话题标题颜色
	private SpannableString textIndexOf(String info) {
		// Colours from the first '#' through the next '#', both included: "#abc#" gives indexes 0
		// and 4 and a span over [0, 5). If the title itself contains '#', the colour stops at that
		// one.
		int startIndex = info.indexOf("#");
		int endIndex = info.indexOf("#", startIndex+1);
		SpannableString spanString = new SpannableString(info);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#56b76f"));
		spanString.setSpan(span, startIndex, endIndex+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	/**
	 * Posts the user id to the follow endpoint. On success every row by that user is updated,
	 * since one user can own several listed topics: a msg equal to the success text marks them
	 * followed, and any other message marks them not followed. Network errors are ignored.
	 */
	private void gerenguanzhu(final String guanzhuId){
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("addAttentionPerson", guanzhuId);
		HTTPUtils.postVolley(getActivity(), "https://www.topics-app.example/webservice//xnyx/personal/addAttentionPerson", map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						for (int i = 0; i < yonghuId.size(); i++) {
							if (yonghuId.get(i).equals(guanzhuId)) {
								if (jsonObject.getString("msg").equals("关注成功！")) {
									guanzhuzhuangtai.set(i, "已关注");
								} else {
									guanzhuzhuangtai.set(i, "加关注");
								}
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						ToastUtils.showCustomToast(getActivity(), jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Row position for the pending like or unlike, set by the row's like button just before
	 * dainzan runs.
	 */
	private int dianzannumber;
	/**
	 * Picks the unlike endpoint when the row is already liked and the like endpoint otherwise. On
	 * success it flips isPraise and moves the praise count by one, stored back as text, e.g. "12"
	 * becomes "13" or "11".
	 */
	private void dainzan(){
		try {
			HashMap<String, String> map = MyUtils.getMap();
			map.put("token", SPrefUtils.getToken());
			map.put("topicId", gerenhuatiArray.getJSONObject(dianzannumber).getString("id"));
			String lujin;
			if (gerenhuatiArray.getJSONObject(dianzannumber).getBoolean("isPraise")) {
				lujin = "https://www.topics-app.example/webservice//xnyx/personal/topic/getTopicUnPraise";
			}else {
				lujin = "https://www.topics-app.example/webservice//xnyx/personal/topic/getTopicPraise";
			}
			HTTPUtils.postVolley(getActivity(), lujin, map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {	
				}
				@SuppressLint("NewApi")
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getBoolean("state")) {
							if (gerenhuatiArray.getJSONObject(dianzannumber).getBoolean("isPraise")) {
								gerenhuatiArray.getJSONObject(dianzannumber).put("isPraise", false);
								gerenhuatiArray.getJSONObject(dianzannumber).put("praise", 
										String.valueOf(Integer.valueOf(gerenhuatiArray.getJSONObject(dianzannumber).getString("praise"))-1));
							}else {
								gerenhuatiArray.getJSONObject(dianzannumber).put("isPraise", true);
								gerenhuatiArray.getJSONObject(dianzannumber).put("praise", 
										String.valueOf(Integer.valueOf(gerenhuatiArray.getJSONObject(dianzannumber).getString("praise"))+1));
							}
							adapter.notifyDataSetChanged();
						}else {
							ToastUtils.showCustomToast(getActivity(), jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 
	}
	private Dialog dlgm;
	private TextView txt;
	/**
	 * Created once in initUI and reused for every delete. The separately inflated view is the
	 * dialog's final content, so txt belongs to the shown layout, and HTSCDialog finds the buttons
	 * through dlgm.findViewById inside that same view.
	 */
	private void creatDialog() {
		dlgm = new Dialog(getActivity(), R.style.mydlgstyle);
		dlgm.setContentView(R.layout.dialog_alert);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_alert,null);
		txt = (TextView) view.findViewById(R.id.dangedaohang_neirong);
		dlgm.setContentView(view);
	}
	/**
	 * Each call resets the message and replaces both button listeners, so confirming always
	 * deletes the row whose delete button opened the dialog.
	 */
	private void HTSCDialog(final int huatinunber,final String huatiId) {
		txt.setText("确认删除话题吗？");
		// 设置取消点击事件
		dlgm.findViewById(R.id.dialog_daishangkexueyuan_quxiao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgm.dismiss();
			}
		});
		// 设置确定点击事件
		dlgm.findViewById(R.id.dialog_daishangkexueyuan_queding).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = MyUtils.getMap();
				map.put("token", SPrefUtils.getToken());
				map.put("topicId", huatiId);
				HTTPUtils.postVolley(getActivity(), "https://www.topics-app.example/webservice//xnyx/personal/topic/deleteTopic", map, new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
					@SuppressLint("NewApi")
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("state")) {
								// On success the row and its aligned userId and follow label are
								// removed at the same index and the count is recomputed; on
								// failure the dialog stays open and msg is shown.
								gerenhuatiArray.remove(huatinunber);
								// 关注状态列表与话题列表按位置对应，需同步删除
								if (huatinunber < yonghuId.size()) {
									yonghuId.remove(huatinunber);
								}
								if (huatinunber < guanzhuzhuangtai.size()) {
									guanzhuzhuangtai.remove(huatinunber);
								}
								huatichangdu = gerenhuatiArray.length();
								refreshAdapter();
								dlgm.dismiss();
							}else {
								ToastUtils.showCustomToast(getActivity(), jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		dlgm.show();
	}
	/**
	 * Share data for the last row whose share button was tapped, read by showShare.
	 */
	private String fxbiaoti,fxneirong,fxtouxiang,fxhuati;
	//初始化popwindow
	private void initPopupWindow() {
		// Builds the full-screen share sheet once; every platform button and the close button
		// route to this fragment's onClick, and the blank area closes the sheet.
		popView = getActivity().getLayoutInflater().inflate(R.layout.stone_share_layout, null);
		popView.findViewById(R.id.lay_share_weixin).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_friend).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_QQ).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_Qzone).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_weibo).setOnClickListener(this);
		popView.findViewById(R.id.button_fenxiang).setOnClickListener(this);
		popView.findViewById(R.id.lay_share_tengxunweibo).setOnClickListener(this);
		View mKongBai=popView.findViewById(R.id.student_share_kongbai);
		WindowManager manager=getActivity().getWindowManager();
		manager.getDefaultDisplay().getHeight();
		mKongBai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// A background drawable is set so that, with outside touch enabled, touches outside and
		// the back key can close the sheet.
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}
	/**
	 * The title link, page link and site link all point to the topic detail page with fxhuati as
	 * topicId. With silent set and a platform name given, the share goes straight to that
	 * platform; a null name leaves the platform unset.
	 */
	private void showShare(boolean silent,String po) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(fxbiaoti);
		oks.setTitleUrl("http://www.topics-app.example//xnyx/h5/center/personaltopic/detail?topicId="+fxhuati);
		oks.setText(fxneirong);
		oks.setUrl("http://www.topics-app.example//xnyx/h5/center/personaltopic/detail?topicId="+fxhuati);
		oks.setComment("评论");
		oks.setImageUrl(fxtouxiang);
		oks.setSite(fxbiaoti);
		oks.setSiteUrl("http://www.topics-app.example//xnyx/h5/center/personaltopic/detail?topicId="+fxhuati);
		oks.setSilent(silent);
		if (po != null) {
			oks.setPlatform(po);
		}
		oks.show(getActivity());
	} 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null){
			if (requestCode == 0) {
				dangqianjiemian = 1;
				dangquanjiemian();
				gerenshuju();
			}
		}
	}
}
