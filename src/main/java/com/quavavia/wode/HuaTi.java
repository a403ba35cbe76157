/*
 * Shows the user's topics in one pull-to-refresh list with four tabs. Three tabs call the same
 * endpoint with a different type number, and the favourites tab calls another endpoint. The fields
 * leibei, nunber and pageIndex decide what shujuqingiqu requests. Its callbacks fill gerenArray or
 * shangwuArray, copy that length into changdu, and refresh MyAdater, whose getView picks the row
 * layout by leibei. Pull-down restarts at page 1 and replaces the array, and pull-up asks for the
 * next page and appends to it. Tapping a row opens a detail screen chosen by leibei, passing the
 * row's id.
 */
package com.quavavia.wode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.biaoqing.FaceConversionUtil;
import com.quavavia.huati.HuaTiXiangQing;
import com.quavavia.huati.JuTihuaTi;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUYYBtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the back button and the four tab containers share one
 * onClick.
 */
public class HuaTi extends BaseActvity implements View.OnClickListener {

	private PullToRefreshListView listView;
    private MyAdater myAdater;
    /**
     * Row count returned by getCount. It is 0 until the first response, then set after every
     * response to the length of the array for the current leibei.
     */
    private int changdu=0;
    private TextView mingcheng1;
    private TextView mingcheng2;
    private TextView mingcheng3;
    private TextView mingcheng4;
    private TextView xiahuaxian1;
    private TextView xiahuaxian2;
    private TextView xiahuaxian3;
    private TextView xiahuaxian4;
    /**
     * 1 selects gerenArray, the leibie1 row layout and JuTihuaTi on tap. 2 selects shangwuArray,
     * the leibie2 layout and HuaTiXiangQing. shujuqingiqu sends nothing for any other value.
     */
    private int leibei=1; 
  
    /**
     * 页码
     */
    private int pageIndex=1;
    /***
     * 发起、关注、回应时候的列表
     */
    private JSONArray gerenArray=new JSONArray();
    /***
     * 收藏时候的列表
     */
    private JSONArray shangwuArray=new JSONArray();
    /**
     * 请求的话题类型
     */
    private int nunber=4;
    /**
     * 是否刷新
     */
    private boolean isRefresh=true;
	

	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodehuati);
		 initUI();
	}

	/**
     * 界面初始化
     */
	private void initUI() {
		 findViewById(R.id.huati_back).setOnClickListener(this);
		 mingcheng1=(TextView) findViewById(R.id.tv_wdht_faqi);
		 mingcheng2=(TextView) findViewById(R.id.tv_wdht_shouchang);
		 mingcheng3=(TextView) findViewById(R.id.tv_wdht_guanzhu);
		 mingcheng4=(TextView) findViewById(R.id.tv_wdht_huiying);
		 xiahuaxian1=(TextView) findViewById(R.id.tv_wdht_xiahuaxian1);
		 xiahuaxian2=(TextView) findViewById(R.id.tv_wdht_xiahuaxian2);
		 xiahuaxian3=(TextView) findViewById(R.id.tv_wdht_xiahuaxian3);
		 xiahuaxian4=(TextView) findViewById(R.id.tv_wdht_xiahuaxian4);
		 findViewById(R.id.rl_wdht_faqi).setOnClickListener(this);
		 findViewById(R.id.rl_wdht_shoucang).setOnClickListener(this);
		 findViewById(R.id.rl_wdht_guanzhu).setOnClickListener(this);
		 findViewById(R.id.rl_wdht_huiying).setOnClickListener(this);
		 listView = (PullToRefreshListView) findViewById(R.id.lv_wodehuati);
		 //默认为发起的
		 ziti(1);
		 // The adapter must exist before shujuqingiqu runs, because its response callbacks call
		 // myAdater.notifyDataSetChanged.
		 listviewchushihua();
		 shujuqingiqu();
	}

	/**
	 * 按钮的点击事件
	 */
    @Override
    public void onClick(View v) {
      // Each tab case resets to page 1 with isRefresh true, so the response replaces the list
      // instead of appending. The faqi tab sends type 4, guanzhu sends 2 and huiying sends 3. The
      // shoucang tab switches to leibei 2, where nunber is not sent.
      switch(v.getId()){
      //关闭
      case R.id.huati_back:
       finish();
       break;
      case R.id.rl_wdht_faqi://我发起的
    	  isRefresh=true;
    	  pageIndex=1;
          leibei=1; 
    	  ziti(1);
    	  nunber=4;
    	  shujuqingiqu();
    	  break;
      case R.id.rl_wdht_shoucang:
    	  isRefresh=true;
    	  pageIndex=1;
    	  leibei=2; 
    	  ziti(2);
    	  // Not read while leibei is 2, because the favourites request sends its own fixed type.
    	  nunber=-1;
    	  shujuqingiqu();
      break;
      case R.id.rl_wdht_guanzhu:
    	  isRefresh=true;
    	  pageIndex=1;
    	  ziti(3);
          leibei=1; 
          nunber=2;
          shujuqingiqu();
      break;
      case R.id.rl_wdht_huiying:
    	  isRefresh=true;
    	  pageIndex=1;
          leibei=1; 
    	  ziti(4);
          nunber=3;
          shujuqingiqu();
          break;
      }
      //根据标号来分发数据，确定列表中的item
      myAdater.notifyDataSetChanged();
		
	}
     
	/**
     * 数据请求
     */
    private void shujuqingiqu() {
		// Sends one request per call, and the result arrives later on the listener. isRefresh and
		// pageIndex are therefore read again inside the callbacks, at the time the response comes
		// back.
		if(leibei==1){//处理leibei==1的情况，请求发起、关注、回应的话题
			 HashMap<String, String> map=MyUtils.getMap();
			 map.put("token",SPrefUtils.getToken());//登录状态凭证
		     map.put("pageIndex",String.valueOf(pageIndex));//页码
		     map.put("type",String.valueOf(nunber));//话题类型
		     HTTPUtils.postVolley(HuaTi.this, 
			    		"https://www.topics.example/webservice//xnyx/personal/getPerTopicbyType", map,
						new VolleyListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {					
							    if(listView!=null){
							    	listView.onRefreshComplete();
							    }
							    // A failed load-more rolls back the page bumped in
							    // onPullUpToRefresh, so the next pull-up asks for the same page.
							    // For example, page 3 fails, pageIndex returns to 2, and the next
							    // pull-up requests 3 again.
							    if(!isRefresh){
							    	pageIndex=pageIndex-1;
							    }
							}
							@Override
							public void onResponse(String arg0) {
							    if(listView!=null){
							    	listView.onRefreshComplete();
							    }
						        //判断是否是刷新
							    if(isRefresh){
							    	// A refresh replaces the array before parsing, so if state is
							    	// false or parsing throws, the list ends up empty. A load-more
							    	// keeps the old items and appends to them.
							    	gerenArray=new JSONArray();
							    }
								try {
									JSONObject object=new JSONObject(arg0);
									// When state is true, pageResult.data holds this page's items.
									// Otherwise msg is shown as a toast and nothing is added.
									if(object.getBoolean("state")){
									//话题数据
									JSONArray array=object.getJSONObject("pageResult").getJSONArray("data");
									for(int i=0;i<array.length();i++){
										gerenArray.put(array.getJSONObject(i));
									}
									  
								}else{
									ToastUtils.showCustomToast(HuaTi.this,object.getString("msg"));
								}
								 } catch (JSONException e) {
									e.printStackTrace();
								}
								// Runs even after a JSONException, so getCount matches the array
								// as it now stands.
								changdu=gerenArray.length();
								myAdater.notifyDataSetChanged();
							}
						});
		}else if(leibei==2){//处理leibei==2的情况，请求我收藏的话题
			HashMap<String, String> map=MyUtils.getMap();
			map.put("token",SPrefUtils.getToken());//登录状态凭证
			// Favourites always request type 3, whatever nunber holds.
			map.put("type","3");
			map.put("pageIndex",String.valueOf(pageIndex));//页码
			HTTPUtils.postVolley(HuaTi.this, 
			    		"https://www.topics.example/webservice//xnyx/personal/getMyCollect", map,
						new VolleyListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {					
							    if(listView!=null){
							    	listView.onRefreshComplete();
							    }
							    // Same rollback of a failed load-more as in the leibei 1 branch.
							    if(!isRefresh){
							    	pageIndex=pageIndex-1;
							    }
							}
							@Override
							public void onResponse(String arg0) {
							    if(listView!=null){
							    	listView.onRefreshComplete();
							    }
						        //判断是否是刷新
							    if(isRefresh){
							    	shangwuArray=new JSONArray();
							    }
								try {
									JSONObject object=new JSONObject(arg0);
									if(object.getBoolean("state")){
									//收藏数据
									JSONArray array=object.getJSONObject("pageResult").getJSONArray("data");
									for(int i=0;i<array.length();i++){
										shangwuArray.put(array.getJSONObject(i));
									}
									  
								}else{
									ToastUtils.showCustomToast(HuaTi.this,object.getString("msg"));
								}
								 } catch (JSONException e) {
									e.printStackTrace();
								}
								// changdu now follows shangwuArray, so the adapter reads
								// favourites rows.
								changdu=shangwuArray.length();
								myAdater.notifyDataSetChanged();
							}
						});
		}
		
	}

	/**
     * 给listview设置适配器，并绑定上拉和下拉事件
     */
	private void listviewchushihua() {	
		myAdater=new MyAdater();
		listView.setAdapter(myAdater);
		 listView.setMode(PullToRefreshBase.Mode.BOTH); // 设置可上拉和下拉刷新
		 listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {//下拉刷新，数据清空
				      isRefresh=true;
				      pageIndex=1;
                       shujuqingiqu();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {//上拉刷新，数据累加
				      isRefresh=false;
				      // Incremented before the request is sent, and onErrorResponse undoes it if
				      // the request fails.
				      pageIndex=pageIndex+1;
                       shujuqingiqu();
			}
		});            
		 //设置listview的Itme事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {               
            	// A missing id or name, or an index outside the array, surfaces as a JSONException
            	// from org.json. In that case the tap opens nothing.
            	try {
            		if(leibei==1){//如果是我发起的话题则跳转到话题详情
                	 Intent intent=new Intent(HuaTi.this,JuTihuaTi.class);
                	 // The clicked position is one higher than the array index that getView uses,
                	 // so position 1 reads gerenArray index 0.
                	 intent.putExtra("huatiId",gerenArray.getJSONObject(position-1).getString("id"));
                	 startActivity(intent);
                	 }else if(leibei==2){//如果是我收藏的话题则跳转到话艺详情
                 		Intent huatixiangqingIntent=new Intent(HuaTi.this,HuaTiXiangQing.class);//收藏话艺
                 		// Favourites pass both the item's id and its name to HuaTiXiangQing.
                 		huatixiangqingIntent.putExtra("huayiId", shangwuArray.getJSONObject(position-1).getString("id"));
                 		huatixiangqingIntent.putExtra("huayimingcheng", shangwuArray.getJSONObject(position-1).getString("name"));
                        startActivity(huatixiangqingIntent);
                 	}
                	  } catch (JSONException e) {
    					e.printStackTrace();
    				}
            }
        }); 
	}


	//话题切换字体和线的颜色
	private void ziti(int number) {
		// Colours the tab given by number (1 faqi, 2 shoucang, 3 guanzhu, 4 huiying) #56b76f and
		// the other three #333333, and shows only its underline. A number outside 1 to 4 changes
		// nothing.
		if(number==1){//如果是发起
	        mingcheng1.setTextColor(Color.parseColor("#56b76f"));
	        mingcheng2.setTextColor(Color.parseColor("#333333"));
	        mingcheng3.setTextColor(Color.parseColor("#333333"));
	        mingcheng4.setTextColor(Color.parseColor("#333333"));
	        xiahuaxian1.setVisibility(View.VISIBLE);
	        xiahuaxian2.setVisibility(View.INVISIBLE);
	        xiahuaxian3.setVisibility(View.INVISIBLE);
	        xiahuaxian4.setVisibility(View.INVISIBLE);
		}else if(number==2){//如果是收藏
			mingcheng1.setTextColor(Color.parseColor("#333333"));
	        mingcheng2.setTextColor(Color.parseColor("#56b76f"));    
	        mingcheng3.setTextColor(Color.parseColor("#333333"));
	        mingcheng4.setTextColor(Color.parseColor("#333333"));
	        xiahuaxian1.setVisibility(View.INVISIBLE);
	        xiahuaxian2.setVisibility(View.VISIBLE);
	        xiahuaxian3.setVisibility(View.INVISIBLE);
	        xiahuaxian4.setVisibility(View.INVISIBLE);
		}else if(number==3){//如果是关注
            mingcheng1.setTextColor(Color.parseColor("#333333"));
            mingcheng2.setTextColor(Color.parseColor("#333333"));
            mingcheng3.setTextColor(Color.parseColor("#56b76f"));
            mingcheng4.setTextColor(Color.parseColor("#333333"));
            xiahuaxian1.setVisibility(View.INVISIBLE);
            xiahuaxian2.setVisibility(View.INVISIBLE);
            xiahuaxian3.setVisibility(View.VISIBLE);
            xiahuaxian4.setVisibility(View.INVISIBLE);
		}else if(number==4){//如果是回应
  
            mingcheng1.setTextColor(Color.parseColor("#333333"));
            mingcheng2.setTextColor(Color.parseColor("#333333"));
            mingcheng3.setTextColor(Color.parseColor("#333333"));
            mingcheng4.setTextColor(Color.parseColor("#56b76f"));
            xiahuaxian1.setVisibility(View.INVISIBLE);
            xiahuaxian2.setVisibility(View.INVISIBLE);
            xiahuaxian3.setVisibility(View.INVISIBLE);
            xiahuaxian4.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
     * 实现listview的适配器类
     */
    class MyAdater extends BaseAdapter{
    	
    	@Override
        public int getCount() {
            // Returns changdu rather than an array length, so the count changes only when a
            // response callback updates it.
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
			    // Each row holds both layouts, and getView shows one and hides the other by
			    // leibei. A recycled row from the other tab is therefore switched over correctly.
			    if (convertView == null){
			    	convertView = getLayoutInflater().inflate(R.layout.adapter_wodehuati, null);
			    }
			    RelativeLayout leibie1=MyUtils.getViewFromVH(convertView, R.id.rl_wdht_leibie1);//类别1父控件
			    ImageView tupian1=MyUtils.getViewFromVH(convertView, R.id.im_wdht_touxiang);//类别1头像
			    TextView mingcheng=MyUtils.getViewFromVH(convertView, R.id.tv_wdht_mingcheng);//类别1话题发起人名称
			    TextView shijian=MyUtils.getViewFromVH(convertView, R.id.shijian);//类别1话题时间
			    TextView biaoti1=MyUtils.getViewFromVH(convertView, R.id.tv_wdht_biaoti);//类别1话题发起人标题
			    TextView shuoming1=MyUtils.getViewFromVH(convertView,R.id.tv_wdht_shuoming);//类别1话题发起人摘要

			    RelativeLayout leibie2=MyUtils.getViewFromVH(convertView,R.id.rl_wdht_leibie2);//类别2父控件
			    ImageView tupian2=MyUtils.getViewFromVH(convertView, R.id.iv_wdht_tupian2);//类别2头像
			    TextView biaoti2=MyUtils.getViewFromVH(convertView, R.id.iv_wdht_mingcheng2);//类别2话艺名称
			    TextView shuoming2=MyUtils.getViewFromVH(convertView, R.id.iv_wdht_shuoming2);//类别2摘要

			    if(leibei==1){//如果是发起页面
			    leibie1.setVisibility(View.VISIBLE);
			    leibie2.setVisibility(View.GONE);
			    try {
			    	// An empty pic shows the default avatar. Otherwise pic is appended to the
			    	// upload path and loaded with UILUYYBtils.
			    	if(TextUtils.isEmpty(gerenArray.getJSONObject(position).getString("pic"))){
			    		tupian1.setImageResource(R.drawable.yonghutouxiang);//头像	
			         }else{
			        	UILUYYBtils.displayImage(HuaTi.this, "http://www.topics.example:8888/upload/"+gerenArray.getJSONObject(position).getString("pic"),tupian1);//头像	
				    	 }
			    	// The fields are set in order, and a JSONException at one key stops the
			    	// remaining fields from being set.
			    	mingcheng.setText(gerenArray.getJSONObject(position).getString("nickname"));//发起人名称
	                biaoti1.setText(gerenArray.getJSONObject(position).getString("title"));//发起人话题标题	
	                shijian.setText(MyUtils.formatTime2(gerenArray.getJSONObject(position).getString("time")));//时间
			    	shuoming1.setText(FaceConversionUtil.getInstace().getExpressionString(HuaTi.this,gerenArray.getJSONObject(position).getString("introduce")));//发起人内容
				   } catch (JSONException e) {
					e.printStackTrace();
				   }
			    }else if(leibei==2){//如果是收藏话题
			    	 leibie1.setVisibility(View.GONE);
			         leibie2.setVisibility(View.VISIBLE);
			         try {
			        	 // An empty pic loads nothing here. Favourites load images through
			        	 // UILUtils rather than UILUYYBtils.
			        	 if(!TextUtils.isEmpty(shangwuArray.getJSONObject(position).getString("pic"))){
			        	 UILUtils.displayImage(HuaTi.this, "http://www.topics.example:8888/upload/"+shangwuArray.getJSONObject(position).getString("pic"),tupian2);
			        	 }
						 biaoti2.setText(shangwuArray.getJSONObject(position).getString("name"));
						 // Favourites show introduceText, while leibei 1 rows show introduce.
						 shuoming2.setText(shangwuArray.getJSONObject(position).getString("introduceText"));
					 } catch (JSONException e) {
						e.printStackTrace();		
					} 
			    }
		        return convertView;
	   }
	}	
}
