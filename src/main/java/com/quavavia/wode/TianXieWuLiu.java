/*
 * Lets the user pick a shipping company and enter a tracking number for a return, then submits
 * them. When the screen is created, wuliugongsi loads the company list into gongsiArray. Tapping
 * the company row opens a popup whose list reads gongsiArray and highlights xuanzegongsi, and
 * choosing an entry stores its index, name and emsCom code. tijiaoshenqing checks that a company
 * was chosen and the number is not empty. It then posts them with the token and the "fuwuId" extra
 * as returnId, and on success it sets result code 0 and finishes.
 */
package com.quavavia.wode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.MyPostUtil;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TianXieWuLiu extends BaseActvity implements View.OnClickListener, MyPostUtil.OnJsonResultListener {

	private TextView wuliugongsi;
	/**
	 * Index of the chosen company. -1 means none, which blocks submission and leaves every popup
	 * row unhighlighted.
	 */
	private int xuanzegongsi=-1;
	private JSONArray gongsiArray=new JSONArray();
	private PopupWindow popupWindow;
	private EditText wuliudanhao;
	/**
	 * emsCom code of the chosen company. It is set only when a popup entry is picked.
	 */
	private String wuliugongsibianhao;
	private TextView haoma;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tianxiewuliu);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.fabupinglun_back).setOnClickListener(this);
		findViewById(R.id.rl_txwl_gongsi).setOnClickListener(this);
		findViewById(R.id.tv_txwl_tijiaoshenqing).setOnClickListener(this);
		wuliugongsi=(TextView) findViewById(R.id.tv_txwl_wuliugongsi);
		wuliudanhao=(EditText) findViewById(R.id.et_txwl_wuliudanhao);
		haoma=(TextView) findViewById(R.id.tv_txwl_shoujihaoma);
		// Phone number passed in by the caller, shown as given.
		haoma.setText(getIntent().getStringExtra("haoma"));
		wuliugongsi();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fabupinglun_back:
			finish();
			break;
		case R.id.rl_txwl_gongsi:
			showPopupWindow(v);
			break;
		case R.id.tv_txwl_tijiaoshenqing:
			tijiaoshenqing();
			break;
		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	private void showPopupWindow(View view) {

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_tuikuanyuanyin, null);
		
		ListView qbgridView = (ListView) contentView
				.findViewById(R.id.lv_pwindow_tuikuanyuanyin);
		 qbgridView.setAdapter(new ShiChangQuanBuAdapt());
		    qbgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
						long arg3) {
					try {
						// Stores the index so the adapter highlights the row and the submit check
						// passes.
						xuanzegongsi=postion;
						wuliugongsi.setText(gongsiArray.getJSONObject(postion).getString("emsNm"));
						wuliugongsibianhao=gongsiArray.getJSONObject(postion).getString("emsCom");
						wuliugongsi.setTextColor(getResources().getColor(R.color.black3));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					popupWindow.dismiss();
				}
			});

		

		// Tapping the blank area below the list closes the popup.
		View mKongBai = contentView
				.findViewById(R.id.v_pwindow_tuikuanyuanyin);
		mKongBai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A fully transparent background drawable. PopupWindow needs a background for outside
		// touches and back presses to close it on older platform versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true); // 设置同意在外点击消失
		// 设置此参数获得焦点，否则无法点击
		popupWindow.setFocusable(true);
		// Opens just below the tapped company row, offset 5 pixels down.
		popupWindow.showAsDropDown(view, 0, 5);
	}
	class ShiChangQuanBuAdapt extends BaseAdapter{

		@Override
		public int getCount() {
			return gongsiArray.length();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup arg2) {
			if(convertView==null){
		    	convertView=getLayoutInflater().inflate(R.layout.adapter_txwl_wuliugongsi, null);
		    }
			TextView mingcheng=MyUtils.getViewFromVH(convertView, R.id.tv_adapter_txwl_mingcheng);
			try {
				mingcheng.setText(gongsiArray.getJSONObject(postion).getString("emsNm"));
				// Shows the chosen company in a different color and all other rows in the normal
				// text color.
				if(xuanzegongsi==postion){
					mingcheng.setTextColor(getResources().getColor(R.color.lvse));
				}else{
					mingcheng.setTextColor(getResources().getColor(R.color.black3));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
			return convertView;
		}
	}
	//物流公司
	private void wuliugongsi() {
		 // Asks for the company list without a token. On failure or a false state, gongsiArray
		 // stays empty.
		 HashMap<String, String>map=MyUtils.getMap();
		 HTTPUtils.postVolley(this, "https://www.vendor.example/webservice//xnyx/return/getBasicEmsInfo", map, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject=new JSONObject(response);
					if(jsonObject.getBoolean("state")){
						// Replaces the list. Only popups opened after this response show it.
						gongsiArray=jsonObject.getJSONArray("emsList");
					}else{
						ToastUtils.showCustomToast(TianXieWuLiu.this, jsonObject.getString("msg"));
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
	private void tijiaoshenqing() {
		// The company is checked first, then the trimmed tracking number. Each check shows its own
		// toast and sends nothing.
		if(xuanzegongsi==-1){
			ToastUtils.showCustomToast(TianXieWuLiu.this, "物流公司不能为空！");
		}else if(TextUtils.isEmpty(wuliudanhao.getText().toString().trim())){
	 ToastUtils.showCustomToast(TianXieWuLiu.this, "物流单号不能为空！");		
	}else{
		 HashMap<String, String>map=MyUtils.getMap();
		 map.put("token", SPrefUtils.getToken());
		 map.put("returnId", getIntent().getStringExtra("fuwuId"));
		 map.put("emsNo", wuliudanhao.getText().toString().trim());
		 map.put("emsCom", wuliugongsibianhao);
		 // Takes the name from the label, which holds the chosen company's emsNm once a company is
		 // picked.
		 map.put("emsNm", wuliugongsi.getText().toString().trim());
		
		 
		 HTTPUtils.postVolley(this, "https://www.vendor.example/webservice//xnyx/return/writeEmsInfo", map, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject=new JSONObject(response);
					if(jsonObject.getBoolean("state")){
						// The caller gets result code 0 with an empty intent.
						setResult(0, new Intent());
						finish();
					}else{
						ToastUtils.showCustomToast(TianXieWuLiu.this, jsonObject.getString("msg"));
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
		
	}
	@Override
	public void returnJsonResult(String json, int tag) {
		
	}
}
