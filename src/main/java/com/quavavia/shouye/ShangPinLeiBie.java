/*
 * Shows a paged, pull-to-refresh list of goods for one category and lets the user narrow or
 * reorder it by category popup, city picker, search text and six sort tabs. Every filter change
 * goes through chongxinjiazai, which resets to page 1 and calls shangpinshujuqingqiu; that method
 * builds the request from the current field values and, in its callback, replaces or extends
 * shangpinArray before notifying MyAdater. shangpinArray, pageIndex, isRefresh and key are the
 * shared state that the click handlers, the text watcher, the pull listeners and the adapter all
 * read or write. The category list for the popup is fetched once at start into arrListLB.
 */
package com.quavavia.shouye;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.adapt.SPLBaceAdapt;
import com.quavavia.app.StoneApplication;
import com.quavavia.bean.LeiBie;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the current query (category, item, city, search text, sort key, page) in fields so that
 * any trigger can rebuild the full request from scratch.
 */
public class ShangPinLeiBie extends BaseActvity implements View.OnClickListener{

	
	
	private TextView biaoti;
	/**
	 * Filled by leibieshujuqingqiu and handed by reference to the popup's grid adapter, so a popup
	 * opened before that response arrives shows an empty grid.
	 */
	private ArrayList<LeiBie.TypeList> arrListLB = new ArrayList<LeiBie.TypeList>();
    private PopupWindow 		popupWindow;
	private String biaotistring;
	private String leibieId;
	private EditText sousuo;
	private TextView diqu;
	private int pageIndex = 1;
	private PullToRefreshListView listView;
	private MyAdater myAdater;
	/**
	 * Result rows across all loaded pages; replaced with a new empty array on a refresh response
	 * and appended to on a load-more response.
	 */
	private JSONArray shangpinArray = new JSONArray();
	//按照什么商品排序
	private int key;
	/**
	 * True when the next response should discard earlier rows (page 1), false when it should
	 * append them (pull-up).
	 */
	private boolean isRefresh = true;
	private TextView jiagewenzi;
	private TextView shijianwenzi;
	private TextView reduwenzi;
	private TextView xiaoliangwenzi;
	private TextView diyuwenzi;
	private TextView biaoqianwenzi;
	private TextView jgxiahuaxian;
	private TextView sjxiahuaxian;
	private TextView rlxiahuaxian;
	private TextView xlxiahuaxian;
	private TextView dyxiahuaxian;
	private TextView bqxiahuaxian;
//价格状态
	private int jiagezhuangtai;
	private ImageView jiagetu;
	private RelativeLayout you;
	private RelativeLayout wu;
	private String pinleiId;
	/**
	 * Formats prices with exactly two decimals, e.g. "12.5" becomes "12.50".
	 */
	private DecimalFormat format;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangpinleibie);
		initUI();
	}
	
	private void initUI() {
		// Registers this activity in the shared Constans.quanbuyemian list.
		Constans.quanbuyemian.add(this);
		format= new DecimalFormat("0.00");
		findViewById(R.id.shangpinleibie_back).setOnClickListener(this);
		biaoti=(TextView) findViewById(R.id.shangpinleibie_biaoti);
		// The starting intent must carry "leibieId", because shangpinshujuqingqiu calls equals on
		// it without a null check; "biaoti" and "pinleiId" may be absent.
		biaotistring = getIntent().getStringExtra("biaoti");
		leibieId = getIntent().getStringExtra("leibieId");
		pinleiId = getIntent().getStringExtra("pinleiId");
		biaoti.setText(biaotistring);
		sousuo = (EditText)findViewById(R.id.et_splb);
		findViewById(R.id.iv_splb_leibie).setOnClickListener(this);
		diqu = (TextView)findViewById(R.id.tv_splb_diqu);
		diqu.setOnClickListener(this);
		findViewById(R.id.rl_splb_jiage).setOnClickListener(this);
		findViewById(R.id.rl_splb_shijian).setOnClickListener(this);
		findViewById(R.id.rl_splb_reliang).setOnClickListener(this);
		findViewById(R.id.rl_splb_xiaoliang).setOnClickListener(this);
		findViewById(R.id.rl_splb_diyu).setOnClickListener(this);
		findViewById(R.id.rl_splb_biaoqian).setOnClickListener(this);
		
		jiagewenzi = (TextView)findViewById(R.id.tv_splb_jiage);
		shijianwenzi = (TextView)findViewById(R.id.tv_splb_shijian);
		reduwenzi = (TextView)findViewById(R.id.tv_splb_redu);
		xiaoliangwenzi = (TextView)findViewById(R.id.tv_splb_xiaoliang);
		diyuwenzi= (TextView)findViewById(R.id.tv_splb_diyu);
		biaoqianwenzi = (TextView)findViewById(R.id.tv_splb_biaoqian);
		jgxiahuaxian = (TextView)findViewById(R.id.tv_splb_jjxiahuaxian);
		sjxiahuaxian = (TextView)findViewById(R.id.tv_splb_sjxiahuaxian);
		rlxiahuaxian = (TextView)findViewById(R.id.tv_splb_rdxiahuaxian);
		xlxiahuaxian = (TextView)findViewById(R.id.tv_splb_xlxiahuaxian);
		dyxiahuaxian = (TextView)findViewById(R.id.tv_splb_dyxiahuaxian);
		bqxiahuaxian = (TextView)findViewById(R.id.tv_splb_bqxiahuaxian);
		jiagetu = ((ImageView)findViewById(R.id.iv_splb_jiagetu));
		// The watcher is attached before the first request, and each keystroke in the search box
		// triggers a fresh page-1 load.
		sousuo.addTextChangedListener(textWatcher);
		you = (RelativeLayout)findViewById(R.id.rl_splb_youshangpin);
		wu = (RelativeLayout)findViewById(R.id.rl_splb_wushangpin);
		listView = (PullToRefreshListView)findViewById(R.id.lv_splb);
		//请求分类数据
		leibieshujuqingqiu();
		//listview初始化；
		listviewchushihua();
		// Issues the first goods request with key 0 and page 1, after the adapter exists so the
		// callback can notify it.
		shangpinshujuqingqiu();
		
	}
	/**
	 * 商品数据
	 */
	private void shangpinshujuqingqiu() {
		// Optional filters are added only when set: a leibieId of "0" sends no typeId, an empty
		// pinleiId sends no wareId, the city text "全部" sends no city and blank search text sends
		// no name.
		HashMap<String, String> map = MyUtils.getMap();
		if(!leibieId.equals("0")){
			map.put("typeId", leibieId);
		}
		if(!TextUtils.isEmpty(pinleiId)){
			
			map.put("wareId", pinleiId);
		}
		if(!(diqu.getText().toString().trim().equals("全部"))){
			map.put("city", diqu.getText().toString().trim());
		}
		if(!TextUtils.isEmpty(sousuo.getText().toString().trim())){
			map.put("name", sousuo.getText().toString().trim());
		}
		map.put("key", key+"");
		// Coordinates are sent only for the region sort (key 6) and only when the chosen city is
		// "全部" or equals the application's current city; for another city the region sort goes
		// without a location.
		if(key == 6&&(diqu.getText().toString().trim().equals("全部")||diqu.getText().toString().trim().equals(StoneApplication.getCity()))){
			map.put("longitude", StoneApplication.getLng()+"");
			map.put("latitude", StoneApplication.getLat()+"");
		}
		map.put("pageIndex", pageIndex+"");
		// The filter map is serialized to a JSON object and sent as the single field jsonStr of
		// the outer form map.
		JSONObject jsonObject = new JSONObject(map);
		HashMap<String, String> map2 = MyUtils.getMap();
		map2.put("jsonStr", jsonObject.toString());

		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/ware/searceWare",
				map2, new VolleyListener() {

					@Override
					public void onResponse(String string) {
						// The pull-to-refresh spinner is stopped first so it ends on both success
						// and parse failure.
						if(listView!=null){
							listView.onRefreshComplete();
						}
						// On a refresh the old rows are cleared and the list notified before
						// parsing, so a failed state or bad JSON leaves an empty list rather than
						// stale rows.
						if(isRefresh){
							shangpinArray = new JSONArray();
							myAdater.notifyDataSetChanged();
						}
						try {
							JSONObject jsonObject2 = new JSONObject(string);
							if (jsonObject2.getBoolean("state")) {
								
								
								// New rows are read from pageResult.data and appended one by one
								// onto whatever shangpinArray now holds.
								JSONArray jsonArray = jsonObject2.getJSONObject(
										"pageResult").getJSONArray("data");
								for(int i=0;i<jsonArray.length();i++){
									shangpinArray.put(jsonArray.getJSONObject(i));
								}
								// The empty-result panel is shown only when no rows are loaded at
								// all, so an empty later page keeps the existing list visible.
								if(shangpinArray.length()==0){
									wu.setVisibility(View.VISIBLE);
									you.setVisibility(View.GONE);
								}else{
									wu.setVisibility(View.GONE);
									you.setVisibility(View.VISIBLE);
								}
								
								myAdater.notifyDataSetChanged();
							} else {
								ToastUtils.showCustomToast(
										ShangPinLeiBie.this, jsonObject2.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if(listView!=null){
							listView.onRefreshComplete();
						}
						// A failed load-more undoes the pageIndex++ from onPullUpToRefresh, so the
						// next pull-up asks for the same page again.
						if(!isRefresh){
							pageIndex--;
						}
					}

				});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shangpinleibie_back:
			finish();
			break;
		case  R.id.iv_splb_leibie:
			showPopupWindow(v);
			break;
		// Opens the city picker with request code 0, which onActivityResult matches on.
		case R.id.tv_splb_diqu:
			Intent intent = new Intent(this,ChengShiXuanZe.class);
			startActivityForResult(intent,0);
			break;
		case R.id.rl_splb_jiage:
			// The price tab updates key and reloads inside jiagezhuantai, then only the tab
			// highlighting is done here.
			jiagezhuantai();
			paixuu(jiagewenzi,jgxiahuaxian,shijianwenzi,sjxiahuaxian,reduwenzi,rlxiahuaxian,xiaoliangwenzi,xlxiahuaxian,diyuwenzi,dyxiahuaxian,biaoqianwenzi,bqxiahuaxian);
			break;
		case R.id.rl_splb_shijian:
			// The time, popularity, sales and region tabs each reset the price arrow to its
			// neutral icon, set their fixed key (3, 4, 5, 6) and reload from page 1.
			jiagetu.setImageResource(R.drawable.icon_paixu3);
			key = 3;
			chongxinjiazai();
			paixuu(shijianwenzi,sjxiahuaxian,jiagewenzi,jgxiahuaxian,reduwenzi,rlxiahuaxian,xiaoliangwenzi,xlxiahuaxian,diyuwenzi,dyxiahuaxian,biaoqianwenzi,bqxiahuaxian);
			break;
		case R.id.rl_splb_reliang:
			jiagetu.setImageResource(R.drawable.icon_paixu3);
			key = 4;
			chongxinjiazai();
			paixuu(reduwenzi,rlxiahuaxian,shijianwenzi,sjxiahuaxian,jiagewenzi,jgxiahuaxian,xiaoliangwenzi,xlxiahuaxian,diyuwenzi,dyxiahuaxian,biaoqianwenzi,bqxiahuaxian);
			break;
		case R.id.rl_splb_xiaoliang:
			jiagetu.setImageResource(R.drawable.icon_paixu3);
			key = 5;
			chongxinjiazai();
			paixuu(xiaoliangwenzi,xlxiahuaxian,reduwenzi,rlxiahuaxian,shijianwenzi,sjxiahuaxian,jiagewenzi,jgxiahuaxian,diyuwenzi,dyxiahuaxian,biaoqianwenzi,bqxiahuaxian);
			break;
		case R.id.rl_splb_diyu:
			key=6;
			jiagetu.setImageResource(R.drawable.icon_paixu3);
			chongxinjiazai();
			paixuu(diyuwenzi,dyxiahuaxian,reduwenzi,rlxiahuaxian,shijianwenzi,sjxiahuaxian,jiagewenzi,jgxiahuaxian,xiaoliangwenzi,xlxiahuaxian,biaoqianwenzi,bqxiahuaxian);
			break;
		case R.id.rl_splb_biaoqian:
			// The tag tab only changes highlighting; key and the list are left as they were.
			paixuu(biaoqianwenzi,bqxiahuaxian,reduwenzi,rlxiahuaxian,shijianwenzi,sjxiahuaxian,jiagewenzi,jgxiahuaxian,xiaoliangwenzi,xlxiahuaxian,diyuwenzi,dyxiahuaxian);
			break;
		}
	}
	/**
	 * 显示弹窗
	 */
	private void showPopupWindow(View v) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(ShangPinLeiBie.this).inflate(
		R.layout.fragment_gridview, null);
		GridView gridView = (GridView) contentView
				.findViewById(R.id.gridView);
		// Taps on this part of the popup content close the popup.
		View mKongBai;
		  mKongBai = contentView.findViewById(R.id.v_sy_leibie);
	        mKongBai.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                popupWindow.dismiss();
	            }
	        });
		// The grid adapter receives this activity along with the shared category list.
		SPLBaceAdapt placeAdapt = new SPLBaceAdapt(
				ShangPinLeiBie.this, arrListLB, this);
		gridView.setAdapter(placeAdapt);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it; focusable lets it take the back key.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 设置好参数之后再show
		popupWindow.showAsDropDown(v, 0, 15);
		
	}
	
	/**
	 * Switches to another category: updates the title, clears the item filter so only typeId
	 * applies, reloads page 1 and closes the popup, which must already have been shown by
	 * showPopupWindow.
	 */
	public void sendToData(String biaoti2, String typeId) {
		leibieId = typeId;
		biaoti.setText(biaoti2);
		pinleiId = "";
		chongxinjiazai();
        popupWindow.dismiss();
    }

	/** 排序、地区、名称或分类变了：从第一页重新加载 */
	private void chongxinjiazai() {
		pageIndex = 1;
		isRefresh = true;
		shangpinshujuqingqiu();
	}
	
	/**
	 * 请求分类数据
	 */
	private void leibieshujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		

		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/ware/getWareType",
				map, new VolleyListener() {

					@Override
					public void onResponse(String string) {
						// The response is parsed twice: first into LeiBie, then its getTypeList
						// value into a list of LeiBie.TypeList.
						Gson gson = new Gson();
						LeiBie leiBie2 = gson.fromJson(string, LeiBie.class);
						Type type = new TypeToken<ArrayList<LeiBie.TypeList>>() {
						}.getType();
						ArrayList<LeiBie.TypeList> dataList = gson.fromJson(
								leiBie2.getTypeList(), type);
						// The shared list is replaced only when state is true; otherwise, and on a
						// network error, the previous categories stay.
						if (leiBie2.getState()) {
							arrListLB.clear();
							arrListLB.addAll(dataList);
						}

					}

					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}

				});
		
	}
	
	/**
	 * Highlights the first label and its underline and greys out the other five pairs; callers
	 * pass the selected tab's pair first and the rest in any order.
	 */
	private void paixuu(TextView A,TextView A1,TextView B,TextView B1,TextView C,TextView C1,TextView D,TextView D1,TextView E,TextView E1,TextView F,TextView F1){
		A.setTextColor(Color.parseColor("#000000"));
		A1.setBackgroundColor(Color.parseColor("#56b76f"));
		B.setTextColor(Color.parseColor("#999999"));
		B1.setBackgroundColor(Color.parseColor("#efefef"));
		C.setTextColor(Color.parseColor("#999999"));
		C1.setBackgroundColor(Color.parseColor("#efefef"));
		D.setTextColor(Color.parseColor("#999999"));
		D1.setBackgroundColor(Color.parseColor("#efefef"));
		E.setTextColor(Color.parseColor("#999999"));
		E1.setBackgroundColor(Color.parseColor("#efefef"));
		F.setTextColor(Color.parseColor("#999999"));
		F1.setBackgroundColor(Color.parseColor("#efefef"));
		
	}
	
	/**
	 * Pressing price moves 0 to 1, 1 to 2 and 2 back to 1, so the first press always sends key 1
	 * and later presses alternate keys 1 and 2, each with its own arrow icon.
	 */
	private void jiagezhuantai(){
		if(jiagezhuangtai == 0){
			jiagezhuangtai = 1;
			key = 1;
			jiagetu.setImageResource(R.drawable.icon_paixu2);
		}else if(jiagezhuangtai == 1){
			jiagezhuangtai = 2;
			key = 2;
			jiagetu.setImageResource(R.drawable.icon_paixu1);
		}else if(jiagezhuangtai == 2){
			jiagezhuangtai = 1;
			key = 1;
			jiagetu.setImageResource(R.drawable.icon_paixu2);
		}
		chongxinjiazai();
		
	}
	
	private void listviewchushihua(){
		myAdater = new MyAdater();
		listView.setAdapter(myAdater);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//商品详情
				
				Intent tIntent = new Intent(ShangPinLeiBie.this, ShangPinXiangQing.class);
				try {
					
					// The clicked position is shifted down by one, so list position 1 opens the
					// row at index 0 of shangpinArray.
					tIntent.putExtra("shangpinId",shangpinArray.getJSONObject(position-1).getString("id"));
					startActivity(tIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		// Both pull directions are enabled: pull-down reloads page 1 and pull-up requests the next
		// page and appends it.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				pageIndex = 1;
				shangpinshujuqingqiu();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				pageIndex++;
				shangpinshujuqingqiu();
			}
		});
		
		
	}
	/**
	 * 返回地址
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Returning without data, such as backing out of the picker, keeps the current city and
		// does not reload; resultCode is not checked.
		if(data!=null){
			if(requestCode==0){
				diqu.setText(data.getStringExtra("chengshi"));
				chongxinjiazai();
			}
		}
	}
	
	class MyAdater extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count follows shangpinArray directly, so every replacement or append must be
			// followed by notifyDataSetChanged.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view state set below must be set again for each
			// position.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.adapter_sy_shangpin,null);
			}
			RelativeLayout tuan =MyUtils.getViewFromVH(convertView, R.id.ll_sp_tuan);
			TextView t_jiage =MyUtils.getViewFromVH(convertView, R.id.tv_shangpin_tuan_jiege);
			TextView t_renshu =MyUtils.getViewFromVH(convertView, R.id.tv_shangpin_tuan_renshu);
			RelativeLayout dandu =MyUtils.getViewFromVH(convertView, R.id.rl_sp_dan);
			TextView d_jiage =MyUtils.getViewFromVH(convertView, R.id.tv_sy_dd_jiage);
			RelativeLayout yuyue = MyUtils.getViewFromVH(convertView, R.id.rl_sp_yuyue);
			TextView y_jiage =MyUtils.getViewFromVH(convertView, R.id.tv_sy_yy_jiege);
			ImageView cantuan = MyUtils.getViewFromVH(convertView, R.id.iv_shangpin_cantuan);
			ImageView tupian = MyUtils.getViewFromVH(convertView, R.id.iv_sy_shangpin_tupian);
			// Image height keeps a 100:142 ratio to the content width; integer division runs
			// first, e.g. a width of 1080 with Dp2Px(20) of 60 gives 1020/142 = 7, then 700.
			tupian.getLayoutParams().height=(MyUtils.getScreenWidth()-MyUtils.Dp2Px(20.0F))/142*100;
			TextView mingcheng = MyUtils.getViewFromVH(convertView, R.id.sy_shangpin_mingcheng);
			TextView jianjie = MyUtils.getViewFromVH(convertView, R.id.sy_shangpin_jianjie);
			//原来价格/市场价
			TextView shichangjia =MyUtils.getViewFromVH(convertView, R.id.tv_splb_shichangjia);
			shichangjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			TextView shichangjia1 =MyUtils.getViewFromVH(convertView, R.id.tv_splb_shichangjia1);
			shichangjia1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			TextView shichangjia2 =MyUtils.getViewFromVH(convertView, R.id.tv_splb_shichangjia2);
			shichangjia2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			RelativeLayout tupiandianji = MyUtils.getViewFromVH(convertView, R.id.rl_sysp_tupiandianji);
			// The tap area is a third of the screen width with the same 100:142 ratio, e.g. 1080
			// gives width 360 and height 108000/142 = 760, then 253.
			tupiandianji.getLayoutParams().width = MyUtils.getScreenWidth()/3;
			tupiandianji.getLayoutParams().height = MyUtils.getScreenWidth()*100/142/3;

			try {
				// A missing or empty pic falls back to the bundled banner image; otherwise the
				// file name is appended to the upload base address.
				if(TextUtils.isEmpty(shangpinArray.getJSONObject(position).getString("pic"))){
					tupian.setImageResource(R.drawable.banner);
				}else{
					
				UILUtils.displayImage(ShangPinLeiBie.this, "http://www.shop.example:8888/upload/" + shangpinArray.getJSONObject(position).getString("pic"), tupian);
				}
				if(TextUtils.isEmpty(shangpinArray.getJSONObject(position).getString("introduceText"))){
					mingcheng.setVisibility(View.GONE);
				}else{
					mingcheng.setVisibility(View.VISIBLE);
					mingcheng.setText(shangpinArray.getJSONObject(position).getString("introduceText"));
				}
				if(TextUtils.isEmpty(shangpinArray.getJSONObject(position).getString("introduce"))){
					jianjie.setVisibility(View.GONE);
				}else{
					jianjie.setVisibility(View.VISIBLE);
					jianjie.setText(shangpinArray.getJSONObject(position).getString("introduce"));
					
				}
				
				shangpinArray.getJSONObject(position).getString("id");
				// The listener is cleared before the buyType check because a recycled row may
				// still carry the one set for buyType "2".
				tupiandianji.setOnClickListener(null);
				tupiandianji.setClickable(false);
				// buyType "3" and "4" show the group panel without the join badge; "5" and "6" do
				// the same but show the badge; "7" also shows the group panel.
				if(shangpinArray.getJSONObject(position).getString("buyType").equals("3")||shangpinArray.getJSONObject(position).getString("buyType").equals("4")){
					tuan.setVisibility(View.VISIBLE);
					dandu.setVisibility(View.GONE);
					yuyue.setVisibility(View.GONE);
					cantuan.setVisibility(View.GONE);
					// Group price text goes through BigDecimal and the two-decimal format, e.g.
					// "99" becomes "99.00"; only JSONException is caught around this block.
					t_jiage.setText(format.format(new BigDecimal(shangpinArray.getJSONObject(position).getString("tgPrice"))));
					// Group size is rendered as the count followed by "人团|去开团".
					t_renshu.setText(shangpinArray.getJSONObject(position).getString("tgNum")+"人团"+"|"+"去开团");
					shichangjia.setText("￥"+shangpinArray.getJSONObject(position).getString("marketPrice")+"(市场价)");
					
				}else if(shangpinArray.getJSONObject(position).getString("buyType").equals("5")||shangpinArray.getJSONObject(position).getString("buyType").equals("6")){
					tuan.setVisibility(View.VISIBLE);
					dandu.setVisibility(View.GONE);
					yuyue.setVisibility(View.GONE);
					cantuan.setVisibility(View.VISIBLE);
					t_jiage.setText(format.format(new BigDecimal(shangpinArray.getJSONObject(position).getString("tgPrice"))));
					t_renshu.setText(shangpinArray.getJSONObject(position).getString("tgNum")+"人团"+"|"+"去开团");
					shichangjia.setText("￥"+shangpinArray.getJSONObject(position).getString("marketPrice")+"(市场价)");
				}else if (shangpinArray.getJSONObject(position).getString("buyType").equals("7")) {
					tuan.setVisibility(View.VISIBLE);
					dandu.setVisibility(View.GONE);
					yuyue.setVisibility(View.GONE);
					cantuan.setVisibility(View.GONE);
					t_jiage.setText(format.format(new BigDecimal(shangpinArray.getJSONObject(position).getString("tgPrice"))));
					t_renshu.setText(shangpinArray.getJSONObject(position).getString("tgNum")+"人团"+"|"+"去开团");
					String shijian = shangpinArray.getJSONObject(position).getString("tgStartTime");
					shijian.split("-")[2].split(":");
					shichangjia.setText("￥"+shangpinArray.getJSONObject(position).getString("marketPrice")+"(市场价)");
				}else if (shangpinArray.getJSONObject(position).getString("buyType").equals("1")) {
					dandu.setVisibility(View.VISIBLE);
					tuan.setVisibility(View.GONE);
					yuyue.setVisibility(View.GONE);
					cantuan.setVisibility(View.GONE);
					d_jiage.setText(format.format(new BigDecimal(shangpinArray.getJSONObject(position).getString("price"))));
					shichangjia1.setText("￥"+shangpinArray.getJSONObject(position).getString("marketPrice")+"(市场价)");
				}else if (shangpinArray.getJSONObject(position).getString("buyType").equals("2")) {
					yuyue.setVisibility(View.VISIBLE);
					tuan.setVisibility(View.GONE);
					dandu.setVisibility(View.GONE);
					cantuan.setVisibility(View.GONE);
					y_jiage.setText(format.format(new BigDecimal(shangpinArray.getJSONObject(position).getString("ygPrice"))));
					shichangjia2.setText("￥"+shangpinArray.getJSONObject(position).getString("marketPrice")+"(市场价)");
					tupiandianji.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								
								Intent xqIntent = new Intent(ShangPinLeiBie.this, ChaKanXiangQing.class);
								xqIntent.putExtra("biaoti", shangpinArray.getJSONObject(position).getString("name"));
								// The detail page address carries the row's wareId as id and a
								// fixed type of 1.
								xqIntent.putExtra("dizhi", "http://www.shop.example/xnyx/h5/richtext?id="+shangpinArray.getJSONObject(position).getString("wareId")+"&type="+1);
								xqIntent.putExtra("shangpinId", shangpinArray.getJSONObject(position).getString("id"));
								startActivity(xqIntent);
								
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
		
	}
	
	private TextWatcher textWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reloads on every character change, each time sending the full current query with
			// page 1.
			chongxinjiazai();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
