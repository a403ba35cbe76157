/*
 * Shows the signed-in user's saved shipping addresses from the server and lets the user pick,
 * edit, delete or add one, and in purchase mode places an order with the picked address. initUI
 * reads the launch extras, sets the screen mode from "leibie", then shujuqingqiu fills jsonArray
 * and changdu, which MyAdater reads directly to draw rows. The selection lives in number and
 * dizhiID, shared between row clicks and dingdan. Adding or editing opens ZengJiaDiZhi for result,
 * and deleting goes through a confirmation dialog; either path reloads the list afterwards.
 */
package com.quavavia.shouye;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works in two modes chosen by the "leibie" extra: "1" picks an address while buying, and "2" only
 * manages addresses.
 */
public class XuanZeDiZhi extends BaseActvity implements OnClickListener{
	private TextView xiayibu,biaoti;
	private JSONArray jsonArray;
	private ListView listView;             //声明ListView对象;
	/**
	 * Row count reported by getCount; it stays 0 until a load succeeds, so the list starts empty.
	 */
	private int changdu;                   //声明数据长度;
	/**
	 * Index of the highlighted row; each non-empty load resets it to 0, so the first address
	 * starts selected.
	 */
	private int number=0;                  //声明数组下标;
	private RelativeLayout xinzengdizhi;   //声明新增地址按钮;
	private Dialog dlgm;                   //声明弹出的对话框
	private TextView txt;                  //声明弹框内容文字
	private MyAdater myAdater;             //声明MyAdater
	private String dingdanhao;             //声明订单号;
	/**
	 * Holds "1" or "2"; it decides the title, whether the next button shows, whether tapping a row
	 * orders at once, and which extras go to ZengJiaDiZhi.
	 */
	private String jinru;                 //锁定地址来源
	/**
	 * Sent as addressId when ordering; dingdan refuses to order while it is empty.
	 */
	private String dizhiID;                //选择地址id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuanzedizhi);
		initUI();
	}
	private void initUI() {
		Constans.quanbuyemian.add(this);
		Constans.jiemian.add(this);
		dingdanhao = getIntent().getStringExtra("dingdanhao");
		jinru=getIntent().getStringExtra("leibie");
		
		findViewById(R.id.xuanzedizhi_back).setOnClickListener(this);
		listView=(ListView) findViewById(R.id.lv_xzdz);
		xiayibu=(TextView) findViewById(R.id.tv_xzdz_zengjiadizhi);
		xiayibu.setOnClickListener(this);
		biaoti=(TextView) findViewById(R.id.tx_xzdz_biaoti);
		
        // For any other value neither branch runs, and the title and button keep their layout
        // defaults.
        if (jinru.equals("1")) {
			xiayibu.setVisibility(View.VISIBLE);
			biaoti.setText("选择收货地址");
		}else if (jinru.equals("2")) {
			xiayibu.setVisibility(View.GONE);
			biaoti.setText("管理收货地址");
		}
        
		xinzengdizhi=(RelativeLayout) findViewById(R.id.rl_xzdd_zengjiadizhi);
		xinzengdizhi.setOnClickListener(this);
		// postVolley only queues the request, so the adapter and dialog built on the next lines
		// exist before the reply runs and calls myAdater.notifyDataSetChanged().
		shujuqingqiu();
		listviewchushihua();
		creatDialog();
	}
	/**
	 * Loads the address list. Only a reply with state true replaces jsonArray; otherwise the
	 * server message is toasted and the old rows stay.
	 */
	private void shujuqingqiu() {
		HashMap<String, String> map=MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/address/loadAddress", map, new VolleyListener() {
            
            @Override
            public void onResponse(String arg0) {
               try {
            		JSONObject jsonObject=new JSONObject(arg0);
            		if (jsonObject.getBoolean("state")) {
    						jsonArray=jsonObject.getJSONArray("addressList");
    					// With no addresses the standalone add-address layout is shown, because
    					// the list then has no last row to hold its own add footer.
    					if (jsonArray.length()==0) {
							xinzengdizhi.setVisibility(View.VISIBLE);
						}else {
							xinzengdizhi.setVisibility(View.GONE);
							// Preselects the first address, so with 3 addresses row 0 is
							// highlighted and its id is ready for ordering without a tap.
							dizhiID=jsonArray.getJSONObject(0).getString("id");
							number=0;
						}
    					// Set after jsonArray is replaced so getCount never reports more rows than
    					// the array holds.
    					changdu=jsonArray.length();
    					myAdater.notifyDataSetChanged();
    					
					}else {
						ToastUtils.showCustomToast(XuanZeDiZhi.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            
            @Override
            public void onErrorResponse(VolleyError arg0) {
                
            }
        });
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xuanzedizhi_back:
			finish();
			break;
		case R.id.rl_xzdd_zengjiadizhi:
			dizhi(1, null);
			break;
		case R.id.tv_xzdz_zengjiadizhi:
			dingdan();
		default:
			break;
		}
	}
	/**
	 * Builds the buy request from the purchase extras this screen was launched with, plus the
	 * chosen dizhiID.
	 */
	private void dingdan() {
		if (TextUtils.isEmpty(dizhiID)) {
			ToastUtils.showCustomToast(this, "请选择地址");
		}else {
			HashMap<String, String> map=MyUtils.getMap();
			map.put("sellerWareId", getIntent().getStringExtra("shangpinId"));
			map.put("token", SPrefUtils.getToken());
			map.put("num", getIntent().getStringExtra("shangpinshuliang"));
			map.put("buyType", getIntent().getStringExtra("buyType"));
			map.put("addressId", dizhiID);
			map.put("taste", getIntent().getStringExtra("kouwei"));
			// groupNo and orderNo are sent only when they hold text, so a plain purchase carries
			// neither key.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("tuanhao"))) {
				map.put("groupNo", getIntent().getStringExtra("tuanhao"));
			}
			if (!TextUtils.isEmpty(dingdanhao)) {
				map.put("orderNo", dingdanhao);
			}
			HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/order/buyNew", map, new VolleyListener() {
	            
	            @Override
	            public void onResponse(String arg0) {
	                try {
	                	JSONObject jsonObject=new JSONObject(arg0);
	                	if (jsonObject.getBoolean("state")) {
	                		Intent intent=new Intent(XuanZeDiZhi.this, QueRenDingDan.class);
	                		// Keeps the returned order number, so a later order from this screen
	                		// sends it as orderNo.
	                		dingdanhao = jsonObject.getString("orderNo");
	                		intent.putExtra("dingdanhao", jsonObject.getString("orderNo"));
	                		intent.putExtra("buyType", getIntent().getStringExtra("buyType"));
	                		startActivity(intent);
	        			}else {
        					ToastUtils.showCustomToast(XuanZeDiZhi.this, jsonObject.getString("msg"));
        				}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
	            
	            @Override
	            public void onErrorResponse(VolleyError arg0) {
	                
	            }
	        });
		}
		
	}
	private void listviewchushihua() {
		myAdater=new MyAdater();
		listView.setAdapter(myAdater);
	}

	/**
	 * leibie 1 opens ZengJiaDiZhi to add an address, and leibie 2 to edit one; dizhiObject is read
	 * only for 2 and is passed as a JSON string. Request code 0 is the one onActivityResult
	 * reloads on.
	 */
	private void dizhi(int leibie,JSONObject dizhiObject) {
		Intent intent=new Intent(this, ZengJiaDiZhi.class);
		if (leibie==1) {               //新增地址
			intent.putExtra("leibie", "1");
		}else if (leibie==2) {         //修改地址
			intent.putExtra("leibie", "2");
			intent.putExtra("dizhiduixiang", dizhiObject.toString());
		}
		// In purchase mode the product, quantity, taste, group and order extras are passed on so
		// ZengJiaDiZhi has the purchase data; if jinru is neither value, nothing is started.
		if (jinru.equals("1")) {
			intent.putExtra("yemianleibie", "1");
			intent.putExtra("buyType", getIntent().getStringExtra("buyType"));
			intent.putExtra("shangpinId", getIntent().getStringExtra("shangpinId"));
			intent.putExtra("shangpinshuliang", getIntent().getStringExtra("shangpinshuliang"));
			intent.putExtra("kouwei", getIntent().getStringExtra("kouwei"));
			intent.putExtra("tuanhao", getIntent().getStringExtra("tuanhao"));
			intent.putExtra("dingdanhao", getIntent().getStringExtra("dingdanhao"));
			startActivityForResult(intent, 0);
		}else if (jinru.equals("2")) {
			intent.putExtra("yemianleibie", "2");
			startActivityForResult(intent, 0);
		}
	}
	/**
	 * Draws one row per address from the activity's jsonArray, changdu and number; every
	 * notifyDataSetChanged redraws all rows from those fields.
	 */
	class MyAdater extends BaseAdapter{

		@Override
		public int getCount() {
			return changdu;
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
			if (convertView==null) {
				convertView=getLayoutInflater().inflate(R.layout.adapter_xuanzedizhi, null);
			}
			RelativeLayout biankuang=MyUtils.getViewFromVH(convertView, R.id.rl_xzdz);
			TextView leixing=MyUtils.getViewFromVH(convertView, R.id.tv_xzdz_leixing);
			TextView xingming=MyUtils.getViewFromVH(convertView, R.id.tv_xzdz_xingming);
			TextView dianhua=MyUtils.getViewFromVH(convertView, R.id.tv_xzdz_dianhua);
			TextView dizhi=MyUtils.getViewFromVH(convertView, R.id.tv_xzdz_dizhi);
			ImageView xiugai=MyUtils.getViewFromVH(convertView, R.id.iv_xzdz_xiugai);
			ImageView shangchu=MyUtils.getViewFromVH(convertView, R.id.iv_xzdz_shanchu);
			RelativeLayout zengjiadizhi=MyUtils.getViewFromVH(convertView, R.id.rl_dizhi_zengjia);
			RelativeLayout zengjiadizhifanwei=MyUtils.getViewFromVH(convertView, R.id.rl_dizhi_zengjiafanwei);
			try {
				xingming.setText(jsonArray.getJSONObject(position).getString("name"));
				dianhua.setText(jsonArray.getJSONObject(position).getString("phone"));
				dizhi.setText(jsonArray.getJSONObject(position).getString("province")+jsonArray.getJSONObject(position).getString("city")+jsonArray.getJSONObject(position).getString("area")+jsonArray.getJSONObject(position).getString("address"));
				// Reset to the plain style first, because a reused convertView may still carry the
				// selected style.
				leixing.setTextColor(Color.parseColor("#333333"));
				leixing.setBackgroundResource(R.drawable.bg_dzlb2x);
				// attr "1" labels the address as home and "2" as company; any other value leaves
				// the tag text as it was.
				if (jsonArray.getJSONObject(position).getString("attr").equals("1")) {
					leixing.setText("家庭");
				}else if (jsonArray.getJSONObject(position).getString("attr").equals("2")) {
					leixing.setText("公司");
				}
				// Only the row at number gets the green frame and white tag; every other row is
				// set back to the grey frame.
				if (position==number) {
					biankuang.setBackgroundResource(R.color.lvse);
					leixing.setTextColor(Color.parseColor("#ffffff"));
					leixing.setBackgroundResource(R.drawable.bg_dzlb22x);
				}else {
					biankuang.setBackgroundResource(R.color.black9);
					leixing.setTextColor(Color.parseColor("#333333"));
					leixing.setBackgroundResource(R.drawable.bg_dzlb2x);
				}
				// The add-address footer shows only under the last row, e.g. at position 2 when
				// changdu is 3.
				if (position==changdu-1) {
					zengjiadizhifanwei.setVisibility(View.VISIBLE);
				}else {
					zengjiadizhifanwei.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// Tapping a row selects it, and in purchase mode (jinru "1") places the order at once
			// with that address.
			biankuang.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// number is set before notifyDataSetChanged so the redraw moves the highlight
					// to this row.
					number=position;
					try {
						dizhiID = jsonArray.getJSONObject(position).getString("id");
						myAdater.notifyDataSetChanged();
						if (jinru.equals("1")) {
							dingdan();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			xiugai.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						dizhi(2, jsonArray.getJSONObject(position));//把地址的json对象传给下个页面
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// Deletion asks for confirmation first; the request goes out only from the dialog's
			// confirm button.
			shangchu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String id;
					try {
						id = jsonArray.getJSONObject(position).getString("id");
						DZSCDialog(id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			zengjiadizhi.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dizhi(1, null);
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Builds the shared confirm dialog once; txt points into the inflated view that becomes its
	 * content, so DZSCDialog can set the text later.
	 */
	private void creatDialog() {
		dlgm = new Dialog( XuanZeDiZhi.this, R.style.mydlgstyle);
		dlgm.setContentView(R.layout.dialog_alert);
		View view = getLayoutInflater().inflate(R.layout.dialog_alert, null);
		txt = (TextView) view.findViewById(R.id.dangedaohang_neirong);
		dlgm.setContentView(view);
	}
	/**
	 * Both button listeners are set again on every call, so confirm always deletes the address
	 * that was tapped last.
	 */
	private void DZSCDialog(final String dizhiId) {     //删除收货地址
		txt.setText("确认删除地址吗？");
		dlgm.findViewById(R.id.dialog_daishangkexueyuan_quxiao)
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgm.dismiss();
			}
		});
		dlgm.findViewById(R.id.dialog_daishangkexueyuan_queding)
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shanchudizhi(dizhiId);
				dlgm.dismiss();
			}
		});
		dlgm.show();
	}
	/**
	 * Sends the delete request and toasts the server message either way; only on success is the
	 * list loaded again.
	 */
	private void shanchudizhi(String id) {
		HashMap<String, String> map=MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("addressId", id);
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/address/delete", map, new VolleyListener() {
            
            @Override
            public void onResponse(String arg0) {
                try {
                	JSONObject jsonObject=new JSONObject(arg0);
                	if (jsonObject.getBoolean("state")) {
        				ToastUtils.showCustomToast(XuanZeDiZhi.this, jsonObject.getString("msg"));
        				shujuqingqiu();
        			}else {
        				ToastUtils.showCustomToast(XuanZeDiZhi.this, jsonObject.getString("msg"));
        			}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            
            @Override
            public void onErrorResponse(VolleyError arg0) {
                
            }
        });
	}
	/**
	 * Reloads only when ZengJiaDiZhi returns a data Intent for request 0; a return with no data
	 * leaves the list as it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data!=null) {
			if (requestCode==0) {
				shujuqingqiu();
			}
		}
	}
}
