/*
 * Shows a screen of topics with a horizontal strip of categories, a search box, and a
 * pull-to-refresh list of topic rows. getRequest loads the categories and puts a locally built
 * "全部" entry first, then calls shangwushuju for the first topic query. A tap on a category or any
 * change to the search text runs shangwushuju again. That method builds its filter from
 * leibieArray[currentTypePosition] plus the search text, and its callback replaces huatiArray.
 * MyAdapter draws each topic row, and MyAdater draws that row's wares in a grid of at most four
 * cells.
 */
package com.quavavia.huati;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.app.StoneApplication;
import com.quavavia.shouye.ShangPinXiangQing;
import com.quavavia.urtils.HorizontalListView;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.UILUBtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 商务话题Activity
 */
public class ShangWuHuTi extends BaseActvity implements OnClickListener
{
	/**
	 * Category entries for the strip. Index 0 is the local "全部" object, which has no "id"; later
	 * entries come from the server's topicTypeList.
	 */
	private JSONArray leibieArray = new JSONArray();
	private TypeAdapter typeAdapter;
	private HorizontalListView lv_h;
	/**
	 * Index into leibieArray. It drives both the tab highlight in TypeAdapter and the filter built
	 * in shangwushuju.
	 */
	private int currentTypePosition = 0;	//当前类型标识
	private PullToRefreshListView lv_pull;
	private int pageIndex = 1;
	/**
	 * While true, each topic response clears huatiArray before it parses anything.
	 */
	private boolean isRefresh = true;
	/**
	 * Topic rows from the most recent response. MyAdapter.getCount reads its length, so replacing
	 * it and notifying redraws the list.
	 */
	private JSONArray huatiArray = new JSONArray();
	private MyAdapter adapter;
	/**
	 * Formats prices with two decimals. It is used by MyAdater.
	 */
	private DecimalFormat format;
	private EditText sousuokuang;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangwuhuati);
		initUI();
	}

	private void initUI()
	{
		findViewById(R.id.shangwuhuati_back).setOnClickListener(this);
		lv_h = (HorizontalListView) findViewById(R.id.hv_swht);
		sousuokuang = (EditText) findViewById(R.id.et_swht_sousuo);
		// textWatcher is a field initializer, so it already exists when onCreate runs this line.
		sousuokuang.addTextChangedListener(textWatcher);
		lv_pull = (PullToRefreshListView) findViewById(R.id.lv_shangwuhuati);
		format = new DecimalFormat("0.00");
		hengxiangbiaoti();	//横向标题部分
		getRequest();
		// getRequest only returns after queuing the request, so the list adapter is created before
		// any response arrives. Both callbacks call adapter.notifyDataSetChanged and need it to be
		// non-null.
		refreshAdapter();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		case R.id.shangwuhuati_back:
			finish();
			break;
		}
	}
	
	/*
	 * 横向标题
	 */
	private void hengxiangbiaoti()
	{
		typeAdapter = new TypeAdapter();
		lv_h.setAdapter(typeAdapter);
		lv_h.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position is stored first so that the redraw and the new query both see the
				// chosen category.
				currentTypePosition = position;
				typeAdapter.notifyDataSetChanged();
				shangwushuju();
			}
		});
	}

	/**
	 * 获取类型
	 */
	private void getRequest()
	{
		HashMap<String, String> map = MyUtils.getMap();
		HTTPUtils.postVolley(this, "https://www.store.example/webservice//xnyx/topic/getTopicTypes", map, new VolleyListener()
		{
			@Override
			public void onResponse(String json)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(json);
					boolean state = jsonObject.getBoolean("state");
					if (state)
					{
						//添加"全部"标题
						JSONObject object = new JSONObject();
						object.put("name", "全部");
						leibieArray.put(object);
						for (int i = 0; i < jsonObject.getJSONArray("topicTypeList").length(); i++)
						{
							leibieArray.put(jsonObject.getJSONArray("topicTypeList").getJSONObject(i));
						}
						typeAdapter.notifyDataSetChanged();
					}
					// This also runs when state is false. If leibieArray is still empty, the
					// lookup in shangwushuju throws JSONException and is caught, and the request
					// goes out without "key".
					shangwushuju();	//获得类型后添加商务数据
				}catch (JSONException e)
				{
				}
			}
			@Override
			public void onErrorResponse(com.android.volley.VolleyError error)
			{
			}
		});
	}

	/*
	 * 商务话题数据
	 */
	private void shangwushuju()
	{
		HashMap<String, String> map = MyUtils.getMap();
		try
		{
			// The key is chosen by the category name. "附近" sends key 1 with longitude and
			// latitude, "全部" sends key 2, and any other name sends key 0 with its id as typeId.
			// For example, a tab whose id is "7" gives key=0 and typeId=7.
			if (leibieArray.getJSONObject(currentTypePosition).getString("name").equals("附近"))
			{
				map.put("key", "1");
				map.put("longitude", String.valueOf(StoneApplication.getLng()));
				map.put("latitude", String.valueOf(StoneApplication.getLat()));
			}
			else if (leibieArray.getJSONObject(currentTypePosition).getString("name").equals("全部"))
			{
				map.put("key", "2");
			}
			else
			{
				map.put("key", "0");
				map.put("typeId", leibieArray.getJSONObject(currentTypePosition).getString("id"));
			}
		}catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		map.put("pageIndex", String.valueOf(pageIndex));
		// The search text is trimmed. A blank box adds no "name" filter.
		if (!TextUtils.isEmpty(sousuokuang.getText().toString().trim()))
		{
			map.put("name", sousuokuang.getText().toString().trim());
		}
		// The filter map is serialized into one JSON string and sent as jsonStr on a fresh common
		// map. For example, the "全部" tab with an empty box gives {"key":"2","pageIndex":"1"} plus
		// whatever MyUtils.getMap already put in.
		JSONObject jsonObject = new JSONObject(map);
		map = MyUtils.getMap();
		map.put("jsonStr", jsonObject.toString());
		HTTPUtils.postVolley(this, "https://www.store.example/webservice//xnyx/topic/searceTopic", map, new VolleyListener()
		{
			@Override
			public void onResponse(String json)
			{
				if (lv_pull != null)
				{
					// This stops the pull indicator for every response before parsing, so a bad
					// reply does not leave the list spinning.
					lv_pull.onRefreshComplete();
				}
				if (isRefresh)
				{
					// The list is emptied first. If the reply has state false or fails to parse,
					// the screen is left empty rather than showing old rows.
					huatiArray=new JSONArray();
					adapter.notifyDataSetChanged();
				}
				try
				{
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getBoolean("state"))
					{
						JSONObject xinxi = jsonObject.getJSONObject("pageResult");
						// The array is replaced by this page's data rather than appended to.
						huatiArray = xinxi.getJSONArray("data");
						adapter.notifyDataSetChanged();
					}
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError arg0)
			{
			}
		});
	}

	/**
	 * ListView的适配器
	 */
	private void refreshAdapter()
	{
		// The adapter is created and attached once. Later calls only notify it.
		if (adapter == null)
		{
			adapter = new MyAdapter();
			lv_pull.setAdapter(adapter);
		}else
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	class MyAdapter extends BaseAdapter
	{
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.activity_group_dongtai_item, null);
			}
			RelativeLayout shangwu = MyUtils.getViewFromVH(convertView, R.id.rl_huati_shangwu);
			RelativeLayout geren = MyUtils.getViewFromVH(convertView, R.id.rl_huati_geren);
			RelativeLayout gushi = MyUtils.getViewFromVH(convertView, R.id.rl_huati_gushi);
			// A row view may be recycled, so all three sections are set on every bind. Only the
			// business section is shown.
			shangwu.setVisibility(View.VISIBLE);
			geren.setVisibility(View.GONE);
			gushi.setVisibility(View.GONE);
			ImageView huatitupian = MyUtils.getViewFromVH(convertView, R.id.iv_ht_sw_tupian);
			// The banner height keeps a 177:100 ratio to screen width, using integer math. For
			// example, a width of 1080 gives 108000/177 = 610.
			huatitupian.getLayoutParams().height = MyUtils.getScreenWidth() * 100 / 177;
			GridView gridView = MyUtils.getViewFromVH(convertView, R.id.ht_shangpin);
			try
			{
				if (!TextUtils.isEmpty(huatiArray.getJSONObject(position).getString("pic")))
				{
					UILUBtils.displayImage(ShangWuHuTi.this, "http://www.store.example:8888/upload/" + huatiArray.getJSONObject(position).getString("pic"), huatitupian);
				}
				else
				{
					// Any pending load is cancelled so that a recycled ImageView does not later
					// receive an earlier row's picture over the default image.
					ImageLoader.getInstance().cancelDisplayTask(huatitupian);
					huatitupian.setImageResource(R.drawable.moren177);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			// The listener is set again on every bind so it captures this row's position.
			huatitupian.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent huatixiangqingIntent = new Intent(ShangWuHuTi.this, HuaTiXiangQing.class);
					try
					{
						huatixiangqingIntent.putExtra("huayiId", huatiArray.getJSONObject(position).getString("id"));
						huatixiangqingIntent.putExtra("huayimingcheng", huatiArray.getJSONObject(position).getString("name"));
						startActivity(huatixiangqingIntent);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
			try
			{
				// Declared final so the grid's click listener can read this row's wares. Each bind
				// gives the grid a new MyAdater.
				final JSONArray shangpinjihe = huatiArray.getJSONObject(position).getJSONArray("sellerWareList");
				gridView.setAdapter(new MyAdater(shangpinjihe));
				gridView.setOnItemClickListener(new OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3)
					{
						Intent tIntent = new Intent(ShangWuHuTi.this, ShangPinXiangQing.class);
						try
						{
							// The grid index equals the array index, because MyAdater shows the
							// first changdu wares in order.
							tIntent.putExtra("shangpinId", shangpinjihe.getJSONObject(index).getString("id"));
							startActivity(tIntent);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			return convertView;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public int getCount()
		{
			return huatiArray.length();
		}
	}
	
	class MyAdater extends BaseAdapter
	{
		private int changdu;
		private JSONArray shangpinArray;
		public MyAdater(JSONArray shangpinjihe)
		{
			this.shangpinArray = shangpinjihe;
			// The grid is capped at four cells. For example, six wares give 4 cells and three give
			// 3.
			if (shangpinArray.length() > 4)
			{
				changdu = 4;
			}
			else
			{
				changdu = shangpinArray.length();
			}
		}

		@Override
		public int getCount()
		{
			return changdu;
		}

		@Override
		public Object getItem(int position)
		{
			return 0;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.adapter_huatishangpin, null);
			}
			ImageView tupian = MyUtils.getViewFromVH(convertView, R.id.iv_htsp_tupian);
			// Each cell is half of the screen width minus Dp2Px(30), at a 142:100 ratio. For
			// example, with width 1080 and Dp2Px(30) equal to 90: 990/2 = 495, then 49500/142 =
			// 348.
			tupian.getLayoutParams().height = (MyUtils.getScreenWidth() - MyUtils.Dp2Px(30)) / 2 * 100 / 142;
			TextView mingcheng = MyUtils.getViewFromVH(convertView, R.id.iv_htsp_mingcheng);
			TextView jiage = MyUtils.getViewFromVH(convertView, R.id.iv_htsp_jiage);
			TextView shichangjiage = MyUtils.getViewFromVH(convertView, R.id.iv_htsp_shichanghngjia);
			ImageView xiaotupian = MyUtils.getViewFromVH(convertView, R.id.iv_shangpin_xiaotubiao);
			TextView cantuanshu = MyUtils.getViewFromVH(convertView, R.id.iv_htsp_shichangcantuanshu);
			shichangjiage.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
			try
			{
				if (TextUtils.isEmpty(shangpinArray.getJSONObject(position).getString("pic")))
				{
					tupian.setImageResource(R.drawable.moren142);
				}
				else
				{
					UILUtils.displayImage(ShangWuHuTi.this, "http://www.store.example:8888/upload/" + shangpinArray.getJSONObject(position).getString("pic"), tupian);
				}
				mingcheng.setText(shangpinArray.getJSONObject(position).getString("introduceText"));
				// buyType picks the price. "2" uses ygPrice and "1" uses price; any other value
				// uses tgPrice and the tgNum group size. The small icon is shown only for "5" or
				// "6".
				if (shangpinArray.getJSONObject(position).getString("buyType").equals("2"))
				{
					// The price string goes through BigDecimal, so "12.5" shows as "12.50元/份". A
					// non-numeric string would throw NumberFormatException, which the
					// JSONException catch does not handle.
					jiage.setText(format.format(new BigDecimal(shangpinArray.getJSONObject(position).getString("ygPrice"))) + "元/份");
				}
				else if (shangpinArray.getJSONObject(position).getString("buyType").equals("1"))
				{
					jiage.setText(format.format(new BigDecimal(shangpinArray.getJSONObject(position).getString("price"))) + "元/份");
				}
				else
				{
					jiage.setText(format.format(new BigDecimal(shangpinArray.getJSONObject(position).getString("tgPrice"))) + "元/份");
					cantuanshu.setText(shangpinArray.getJSONObject(position).getString("tgNum") + "人团");
					if (shangpinArray.getJSONObject(position).getString("buyType").equals("5") || shangpinArray.getJSONObject(position).getString("buyType").equals("6"))
					{
						xiaotupian.setVisibility(View.VISIBLE);
					}
					else
					{
						xiaotupian.setVisibility(View.GONE);
					}
				}
				// The market price is shown as the raw string after "￥", without the two-decimal
				// format.
				shichangjiage.setText("￥" + shangpinArray.getJSONObject(position).getString("marketPrice"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/*
	 * 横向标题类型适配器
	 */
	class TypeAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return leibieArray.length();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new view is inflated for every call, and convertView is ignored.
			View inflate = getLayoutInflater().inflate(R.layout.simple_textview, null);
			TextView tv_line = (TextView) inflate.findViewById(R.id.tv_line);
			TextView tv_type = (TextView) inflate.findViewById(R.id.tv_type);
			RelativeLayout rl_neirong = (RelativeLayout) inflate.findViewById(R.id.rl_swht_biaoti);
			// The tabs share the screen width equally. For example, 1080 px with 4 categories
			// gives 270 each. getView only runs while the count is above zero, so the divisor is
			// never zero here.
			rl_neirong.getLayoutParams().width = MyUtils.getScreenWidth() / leibieArray.length();
			// Only the selected tab gets the lvse line and text color. The others are reset, so a
			// redraw moves the highlight.
			if (currentTypePosition == position)
			{
				tv_line.setBackgroundColor(getResources().getColor(R.color.lvse));
				tv_type.setTextColor(getResources().getColor(R.color.lvse));
			}
			else
			{
				tv_line.setBackgroundColor(getResources().getColor(R.color.baise));
				tv_type.setTextColor(getResources().getColor(R.color.black3));
			}
			try
			{
				tv_type.setText(leibieArray.getJSONObject(position).getString("name"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return inflate;
		}
	}

	/*
	 * 搜索框变化的监听
	 */
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Every edit resets to page 1 and starts a full reload, so each keystroke sends one
			// request. The filter text is read from the box inside shangwushuju.
			isRefresh = true;
			pageIndex = 1;
			shangwushuju();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
}
