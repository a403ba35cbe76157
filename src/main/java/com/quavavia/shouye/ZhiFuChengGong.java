/*
 * Payment-success screen that shows the price, product name, time, payment method and order number
 * passed in as intent extras. Its three buttons close other screens held in static lists in
 * Constans. Back finishes every screen in Constans.jiemian and resets that list. The review and
 * order buttons finish every screen in Constans.quanbuyemian and open MainActivity, and the order
 * button adds "xianshi" = "4".
 */
package com.quavavia.shouye;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavavia.BaseActvity;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.urtils.Constans;

import java.util.ArrayList;

public class ZhiFuChengGong extends BaseActvity implements View.OnClickListener{

	private TextView jiage, shangpin, shijian, fangshi, danhao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhifuchenggong);
		initUI();
	}
	
	private void initUI() {
		findViewById(R.id.zhifuchenggong_back).setOnClickListener(this);// 返回
		findViewById(R.id.tv_zfcg_pingjia).setOnClickListener(this);// 立即评价
		findViewById(R.id.tv_zfcg_dingdan).setOnClickListener(this);// 查看订单
		
		jiage = (TextView)findViewById(R.id.tv_zfcg_jiage);// 价格
		shangpin = (TextView)findViewById(R.id.tv_zfcg_mingcheng);// 商品
		shijian = (TextView)findViewById(R.id.tv_zfcg_shijian);// 时间
		fangshi = (TextView)findViewById(R.id.tv_zfcg_zhifufangshi);// 支付方式
		danhao = (TextView)findViewById(R.id.tv_zfcg_danhao);// 单号
		
		// The price is prefixed with the yuan sign; a missing extra shows as "￥null" through
		// string concatenation.
		jiage.setText("￥" + getIntent().getStringExtra("jiage"));
		shangpin.setText(getIntent().getStringExtra("mingcheng"));
		shijian.setText(getIntent().getStringExtra("shijian"));
		fangshi.setText(getIntent().getStringExtra("fangshi"));
		danhao.setText(getIntent().getStringExtra("danhao"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhifuchenggong_back:// 返回
			for (int i = 0; i < Constans.jiemian.size(); i++) {
				Constans.jiemian.get(i).finish();
			}
			ZhiFuChengGong.this.finish();
			// The list is replaced with an empty one after its screens are finished, so later bulk
			// closes do not reach them again.
			Constans.jiemian = new ArrayList<>();
			break;
		case R.id.tv_zfcg_pingjia:// 立即评价
			// Unlike the back button, this list is not cleared after its screens are finished.
			for (int i = 0; i < Constans.quanbuyemian.size(); i++) {
				Constans.quanbuyemian.get(i).finish();
			}
			Intent intent = new Intent(ZhiFuChengGong.this, MainActivity.class);
			startActivity(intent);
			ZhiFuChengGong.this.finish();
			break;
		case R.id.tv_zfcg_dingdan:// 查看订单
			for (int i = 0; i < Constans.quanbuyemian.size(); i++) {
				Constans.quanbuyemian.get(i).finish();
			}
			Intent intent1 = new Intent(ZhiFuChengGong.this, MainActivity.class);
			// Passes "4" so MainActivity receives a marker telling it which view to show.
			intent1.putExtra("xianshi", "4");
			startActivity(intent1);
			ZhiFuChengGong.this.finish();
			break;
		}
	}

}
