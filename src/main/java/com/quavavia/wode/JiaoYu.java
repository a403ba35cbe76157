/*
 * Shows a payment record list. The activity inflates wodejiaoyu, wires the back button to finish,
 * and attaches MyAdater to lv_wd_jyjl. The adapter reports a fixed number of rows and builds each
 * one from its position alone.
 */
package com.quavavia.wode;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.MyUtils;

public class JiaoYu extends BaseActvity implements View.OnClickListener {
    
	private ListView listView;
    private MyAdater myAdater;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodejiaoyu);
		initUI();
		
	}
	/**
     * 界面初始化
     */
	 private void initUI() {	
		findViewById(R.id.zhanghao_back).setOnClickListener(this);
		listView=(ListView) findViewById(R.id.lv_wd_jyjl);
		listviewchushihua();//给列表赋予数据源
	}
 

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.zhanghao_back://关闭本页面
			finish();
		break;
		}	
	}
	
	 
		private void listviewchushihua() {
	    	myAdater=new MyAdater();
			listView.setAdapter(myAdater);
		}
	

      class MyAdater extends BaseAdapter{
	    	
	    	@Override
	        public int getCount() {
	            // Fixed count, so rows 0 to 9 are built from position rather than from any data
	            // array.
	            return 10;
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
				    // Reuses convertView when one is given, and inflates adapter_jiaoyujilu only
				    // for a new row.
				    if (convertView == null){
				    	convertView = getLayoutInflater().inflate(R.layout.adapter_jiaoyujilu, null);
				    }
				    ImageView tupian=MyUtils.getViewFromVH(convertView, R.id.iv_jyjl_zhuangtai);//状态
                    TextView  zhuangtai=MyUtils.getViewFromVH(convertView, R.id.tv_jyjl_zhuangtai);//支付状态
                    TextView  qian=MyUtils.getViewFromVH(convertView, R.id.tv_jyjl_qian);//钱钱数
                    TextView  shijian=MyUtils.getViewFromVH(convertView, R.id.tv_jyjl_shijian);//消费时间
                    // The amount is position times ten, so row 3 shows 30.
                    qian.setText(String.valueOf(position*10));//测试
                
                    shijian.setText("04-06   16:50:23");//测试
			      
			      // Rows where position % 4 is 1 (1, 5 and 9) get the red icon, the refund label
			      // and a red amount. All other rows get the green paid style. Both branches set
			      // all three views, so a reused row never keeps the other style.
			      if(position%4==1){
			    	  tupian.setImageResource(R.drawable.d_red);
			    	  zhuangtai.setText("退        款：");
			    	  qian.setTextColor(Color.parseColor("#DC3339"));
			      }else{
			    	  tupian.setImageResource(R.drawable.d_green);
			    	  zhuangtai.setText("支付成功：");
			    	  qian.setTextColor(Color.parseColor("#56b76f"));
			      }
			      
			      return convertView;
			}
		}
	
}
