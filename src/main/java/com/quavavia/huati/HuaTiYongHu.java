/*
 * Shows every user post under one topic title, which arrives in the "biaoti" intent extra, as a
 * pull-to-refresh list loaded page by page from the topic web service. Pulling down reloads page 1
 * and replaces the data. Pulling up fetches the next page and appends it. Three collections run in
 * parallel by row position: the JSON array of posts, the list of poster ids and the list of follow
 * labels. The request callbacks and the follow, like and delete handlers all edit these
 * collections and then notify the adapter. Actions that need a login open the login screen with
 * request code 0, and onActivityResult reloads the list when it returns; sharing copies a row's
 * title, text, image and id into fields that showShare reads once a platform is picked in the
 * popup.
 */
package com.quavavia.huati;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.adapt.PicsAdapter;
import com.quavavia.biaoqing.FaceConversionUtil;
import com.quavavia.urtils.CircleImageView;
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

/**
 * 话题全部用户
 *
 */
public class HuaTiYongHu extends BaseActvity implements OnClickListener {
    private PullToRefreshListView listView;
    /**
     * Starts at 1; pull-down and returns from other screens reset it to 1, pull-up increments it
     * before the request, and a failed pull-up request rolls it back.
     */
    private int pageIndex=1;                    //请求页码
    /**
     * All loaded posts in display order; the adapter takes its row count and row data from here,
     * and a refresh replaces it with a new empty array.
     */
    private JSONArray huatiArray=new JSONArray();
    private MyAdapter myAdapter;
    private TextView biaoti;

    //关注状态
    private ArrayList<String>yonghuId=new ArrayList<>();
    /**
     * One label per row, "已关注" or "加关注", at the same index as huatiArray and yonghuId; getView
     * chooses the follow icon and colour by comparing against these exact strings.
     */
    private ArrayList<String>guanzhuzhuangtai=new ArrayList<>();

    //话题标题
    private String biaotiString;

    //点赞
    private int dianzannumber;

    //删除
    private TextView txt;
    /**
     * A single dialog reused for every delete confirmation; HTSCDialog rebinds its buttons before
     * each show.
     */
    private Dialog dlgm;

    //分享
    private View popView;
    private PopupWindow popupWindow;
    /**
     * The fx fields are filled by a row's share click just before the popup opens, and showShare
     * reads them when a platform is chosen.
     */
    private String fxbiaoti;
    private String fxhuati;
    private String fxtouxiang;
    private String fxneirong;
    
    /**
     * True for the first load, for pull-down and for returns from login or publishing, false for
     * pull-up; it decides whether a response clears the lists first and whether a failure rolls
     * back pageIndex.
     */
    private boolean isRefresh=true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huatiyonghu);
        initUI();
    }

    private void initUI() {
        // The topic title is both shown in the header and sent as the "title" parameter of every
        // list request.
        biaotiString = getIntent().getStringExtra("biaoti");
        findViewById(R.id.huatiyonghu_back).setOnClickListener(this);
        listView= (PullToRefreshListView) findViewById(R.id.lv_htyh);
        biaoti= (TextView) findViewById(R.id.huatiyonghu_biaoti);
        biaoti.setText("#"+biaotiString+"#");
        //发布跳转
        findViewById(R.id.rl_htyh_fabu).setOnClickListener(this);
        // The share popup and the delete dialog are built once here and only shown later from row
        // clicks.
        initPopupWindow();

        //自定义对话框
        creatDialog();


        // The adapter must exist before the first request, because both the refresh and the
        // success paths of the response call myAdapter.notifyDataSetChanged.
        listviewchushihua();
        shujuqingqiu();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.huatiyonghu_back:                                     //跳转回话题页
               finish();
                break;
            case R.id.rl_htyh_fabu:                                            //跳转

                // Publishing requires a stored token; without one the login screen opens instead
                // of the publish screen.
                if (TextUtils.isEmpty(SPrefUtils.getToken())){
                    Intent intenthttyh=new Intent(HuaTiYongHu.this,DengLu.class);
                    intenthttyh.putExtra("panduan","0");
                    // Both branches use request code 0, so onActivityResult reloads page 1 after
                    // either login or publishing returns data.
                    startActivityForResult(intenthttyh, 0);
                }else {
                    Intent intent1=new Intent(HuaTiYongHu.this, FaBuhuati.class);
                    startActivityForResult(intent1, 0);
                }

                break;
            // This button and the platform buttons below belong to the share popup view and are
            // wired to this listener in initPopupWindow; this one closes the popup without
            // sharing.
            case R.id.button_fenxiang:
                popupWindow.dismiss();
                break;
            case R.id.lay_share_weixin:
                // Each platform case shares silently to that platform using the fx fields set by
                // the row that opened the popup, then closes the popup.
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
        }
    }

    /**
     * 话题
     */
    private void shujuqingqiu(){
        HashMap<String,String> map= MyUtils.getMap();
        // The token is added only when logged in, so anonymous users can still load the list.
        if (!TextUtils.isEmpty(SPrefUtils.getToken())){                                                //有登录token
            map.put("token",SPrefUtils.getToken());
        }
        map.put("title",biaotiString );
        // For example, after two pull-ups pageIndex is 3 and this request asks for the third page.
        map.put("pageIndex", String.valueOf(pageIndex));
        HTTPUtils.postVolley(this, "https://www.store.example/webservice//xnyx/personal/topic", map, new VolleyListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                // The pull-to-refresh spinner is stopped on both error and success so the list can
                // be pulled again.
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                // Only a load-more failure rolls back: if page 3 fails, pageIndex returns to 2 and
                // the next pull-up requests page 3 again.
                if (!isRefresh) {
                    pageIndex--;
                }
            }

            @Override
            public void onResponse(String response) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                // On a refresh all three collections are emptied before parsing, and this happens
                // even if the response then reports a failed state.
                if (isRefresh) {
                    huatiArray=new JSONArray();
                    yonghuId.clear();
                    guanzhuzhuangtai.clear();
                    myAdapter.notifyDataSetChanged();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When "state" is false the server's "msg" is shown as a toast and the list is
                    // left as it is after the clearing step above.
                    if (jsonObject.getBoolean("state")) {
                        JSONArray huatiArray1=jsonObject.getJSONObject("topic").getJSONArray("data");
                        // Each post is appended to huatiArray, yonghuId and guanzhuzhuangtai in
                        // the same step, which keeps the three aligned by position.
                        for (int i = 0; i <huatiArray1.length() ; i++) {
                            huatiArray.put(huatiArray1.get(i));
                            yonghuId.add(huatiArray1.getJSONObject(i).getString("userId"));
                            // The boolean isAttention is turned into the label that getView and
                            // gerenguanzhu compare against.
                            if (huatiArray1.getJSONObject(i).getBoolean("isAttention")){
                                guanzhuzhuangtai.add("已关注");
                            }else {
                                guanzhuzhuangtai.add("加关注");
                            }
                        }
                        myAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showCustomToast(HuaTiYongHu.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * listviwe初始化
     */
    private void listviewchushihua() {
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        // BOTH enables the pull-down refresh and the pull-up load-more gestures handled below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Refresh mode and page 1 are set before the request so the response replaces the
                // list instead of appending to it.
                isRefresh = true;
                // 下拉刷新
                pageIndex = 1;
                shujuqingqiu();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load-more mode makes the response append and makes a failure undo the page
                // increment.
                isRefresh = false;
                // 上拉加载更多
                pageIndex++;
                shujuqingqiu();
            }
        });
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows huatiArray, so every change to it must be followed by
            // notifyDataSetChanged.
            return huatiArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views keep the state of their previous row, so every view below is set
            // again for each position.
            if (convertView == null) {
                convertView =getLayoutInflater().inflate(R.layout.activity_group_dongtai_item, null);
            }
            // *************商务、个人、故事选择******************
            RelativeLayout rl_shangwu = MyUtils.getViewFromVH(convertView, R.id.rl_huati_shangwu);
            RelativeLayout rl_geren = MyUtils.getViewFromVH(convertView, R.id.rl_huati_geren);
            RelativeLayout rl_gushi = MyUtils.getViewFromVH(convertView, R.id.rl_huati_gushi);
            // The item layout has three sections; this screen always shows the personal one and
            // hides the other two.
            rl_shangwu.setVisibility(View.GONE);
            rl_geren.setVisibility(View.VISIBLE);
            rl_gushi.setVisibility(View.GONE);

            try {
                final JSONObject huatixinxi=huatiArray.getJSONObject(position);

                //头像加载
                CircleImageView iv_userhead = MyUtils.getViewFromVH(convertView, R.id.iv_userhead);
                // An empty avatar field or the literal text "null" falls back to the default
                // avatar; otherwise the file name is appended to the upload base URL.
                if (!TextUtils.isEmpty(huatixinxi.getString("pic"))&&!huatixinxi.getString("pic").equals("null")) {
					UILUBtils.displayImage(HuaTiYongHu.this,
							"http://www.store.example:8888/upload/" + huatixinxi.getString("pic"), iv_userhead);
				}else {
					iv_userhead.setImageResource(R.drawable.yonghutouxiang);
				}

                //用户名
                TextView iv_username = MyUtils.getViewFromVH(convertView, R.id.tv_grht_yonghuming);
                iv_username.setText(huatixinxi.getString("nickname"));

                //内容

                TextView tv_content = MyUtils.getViewFromVH(convertView, R.id.tv_content);
                // Without a title (empty or the text "null") only the introduce text is shown,
                // with emoji codes converted by FaceConversionUtil; with a title the text starts
                // with a coloured "#title#" followed by the converted introduce text.
                if (TextUtils.isEmpty(huatixinxi.getString("title"))||"null".equals(huatixinxi.getString("title"))){
                    SpannableString spannableString = FaceConversionUtil.getInstace().
                            getExpressionString(HuaTiYongHu.this, huatixinxi.getString("introduce"));
                    tv_content.setText(spannableString);
                }else {
                    SpannableString spannableString = FaceConversionUtil.getInstace().
                            getExpressionString(HuaTiYongHu.this, huatixinxi.getString("introduce"));
                    tv_content.setText(spannableString);
                    // The coloured "#title#" replaces the text set on the previous line, and the
                    // next line appends the introduce span after it.
                    tv_content.setText(textIndexOf("#"+huatixinxi.getString("title")+"#"));
                    tv_content.append(spannableString);
                }

                // Tapping the text opens the topic detail screen, passing the post's "id" as
                // "huatiId"; the comment area below does the same.
                tv_content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intenthuatiyh=new Intent(HuaTiYongHu.this,JuTihuaTi.class);
                            intenthuatiyh.putExtra("huatiId", huatixinxi.getString("id"));
                            startActivity(intenthuatiyh);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                //时间
                TextView tv_time = MyUtils.getViewFromVH(convertView,R.id.tv_time);
                tv_time.setText(MyUtils.formatTime2(huatixinxi.getString("time")));

                //图片

                final JSONArray huatitupian=huatixinxi.getJSONArray("picList");
                MyGridView gv_piclist= MyUtils.getViewFromVH(convertView, R.id.gv_piclist);
                PicsAdapter picsAdapters = new PicsAdapter( HuaTiYongHu.this, huatitupian);
                gv_piclist.setAdapter(picsAdapters);
                // The URL array keeps the grid's order, so the clicked grid position becomes the
                // start index of the image pager.
                final String[] urls = new String[huatitupian.length()];
                for (int i = 0; i < huatitupian.length(); i++) {
                    urls[i] = "http://www.store.example:8888/upload/" +huatitupian.getJSONObject(i).getString("pic");
                }
                gv_piclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(HuaTiYongHu.this, ImagePagerActivity.class);
                        intent.putExtra("image_urls", urls);
                        intent.putExtra("image_index", position);
                        startActivity(intent);
                    }
                });


                //关注
                TextView guanzhuneirong= MyUtils.getViewFromVH(convertView, R.id.tv_grht_guanzhu_neirong);
                ImageView guanzhutupian= MyUtils.getViewFromVH(convertView, R.id.iv_grht_guanzhu_tupian);
                RelativeLayout rl_guanzhu= MyUtils.getViewFromVH(convertView, R.id.rl_grht_guanzhu);
                // The label for this row is read by position, which relies on guanzhuzhuangtai
                // having the same length and order as huatiArray.
                if (guanzhuzhuangtai.get(position).equals("加关注")){                                        //未关注

                    guanzhutupian.setImageResource(R.drawable.icon_htgz1);
                    guanzhuneirong.setText("加关注");
                    guanzhuneirong.setTextColor(Color.parseColor("#56b76f"));
                }else if (guanzhuzhuangtai.get(position).equals("已关注")){                                 //已关注
                    guanzhutupian.setImageResource(R.drawable.icon_htgz2);
                    guanzhuneirong.setText("已关注");
                    guanzhuneirong.setTextColor(Color.parseColor("#999999"));
                }

                rl_guanzhu.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Following needs a login; without a token the login screen opens with
                            // request code 0 so the list reloads on return.
                            if (TextUtils.isEmpty(SPrefUtils.getToken())){
                                Intent intentgrbqfb=new Intent(HuaTiYongHu.this,DengLu.class);
                                //登录判断
                                intentgrbqfb.putExtra("panduan","0");
                                startActivityForResult(intentgrbqfb, 0);
                            }else {
                                // The poster's userId is sent, and the response decides which
                                // label every row of that user gets.
                                gerenguanzhu(huatixinxi.getString("userId"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                //转发
                RelativeLayout fenxiang = MyUtils.getViewFromVH(convertView, R.id.rl_grht_fenxiang);
                fenxiang.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // The row's title, text and id are copied into the shared fields that
                            // showShare reads when a platform button is pressed.
                            fxbiaoti=huatixinxi.getString("title");
                            fxneirong=huatixinxi.getString("introduce");

                            if (isRefresh){
                                fxtouxiang="http://www.media.example/resource/images/default_img.png";
                            }else {
                                fxtouxiang="http://www.store.example:8888/upload/" + huatixinxi.getString("pic");
                            }

                            fxhuati=huatixinxi.getString("id");

                            popupWindow.setAnimationStyle(R.style.popWindow_animation);
                            // The popup fills the screen and is anchored to the bottom of the
                            // popup view.
                            popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                //评论
                RelativeLayout pinglunrl = MyUtils.getViewFromVH(convertView, R.id.rl_grht_pinglun);
                TextView pinglunshu = MyUtils.getViewFromVH(convertView, R.id.tv_htlb_pinglunshu);
                // commentNum is shown as received inside "评论(...)".
                pinglunshu.setText("评论("+huatixinxi.getString("commentNum")+")");
                pinglunrl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            Intent huatijuti=new Intent(HuaTiYongHu.this,JuTihuaTi.class);
                            huatijuti.putExtra("huatiId",huatixinxi.getString("id") );
                            startActivity(huatijuti);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                //点赞
                RelativeLayout dianzanrl= MyUtils.getViewFromVH(convertView, R.id.rl_grht_dianzan);
                TextView dianzanshuliang= MyUtils.getViewFromVH(convertView, R.id.tv_grht_zanshuliang);
                ImageView dianzantu= MyUtils.getViewFromVH(convertView, R.id.iv_htlb_dianzan);
                // The like count is shown as the server's string, which dainzan also rewrites as a
                // string after a like or unlike.
                dianzanshuliang.setText(huatixinxi.getString("praise"));
                if (huatixinxi.getBoolean("isPraise")){
                    dianzantu.setImageResource(R.drawable.dianzan1);
                }else {
                    dianzantu.setImageResource(R.drawable.dianzan);
                }

                dianzanrl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(SPrefUtils.getToken())){
                            Intent intenthuatidian=new Intent(HuaTiYongHu.this,DengLu.class);
                            //登录判断
                            intenthuatidian.putExtra("panduan","0");
                            startActivityForResult(intenthuatidian, 0);
                        }else {
                            // The clicked position is stored in the shared field before dainzan
                            // runs, because dainzan and its response read the row from that field
                            // rather than from a parameter.
                            dianzannumber=position;
                            dainzan();
                        }


                    }
                });

                //删除
                View tv_delpost = MyUtils.getViewFromVH(convertView,R.id.tv_delpost);

                // Delete shows only when logged in and the stored "usrId" int (default -1), turned
                // into a string, equals the post's userId; for example a stored 42 matches "42".
                if (!TextUtils.isEmpty(SPrefUtils.getToken()) && String.valueOf(SPrefUtils.getInt("usrId",-1)).equals(huatixinxi.getString("userId"))){
                        tv_delpost.setVisibility(View.VISIBLE);
                        tv_delpost.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // The row position and post id go to the confirmation dialog
                                    // so a confirmed delete can remove the row locally.
                                    HTSCDialog(position,huatixinxi.getString("id"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                } else{
                        tv_delpost.setVisibility(View.GONE);
                }

                //头像跳转话题个人
                iv_userhead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intentgrht=new Intent(HuaTiYongHu.this,GeRenHuaTi.class);
                            intentgrht.putExtra("useId",huatixinxi.getString("userId"));
                            startActivity(intentgrht);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }


    /**
     * 自定义spanned
     *
     */
    private SpannableString textIndexOf(String text){

        // For "#春天#", first is 0 and last is 3, so the span covers 0 to 4, the whole text
        // including both marks.
        int first=text.indexOf("#");
        int last=text.indexOf("#",first+1);

        SpannableString spanableInfo = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#56b76f"));
        // The end index is exclusive, which is why last+1 is used to include the closing "#"; the
        // colour is the same green as the "加关注" label.
        spanableInfo.setSpan(span, first, last+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanableInfo;

    }

    /**
     * 关注用户
     *
     * @param userId
     */
    private void gerenguanzhu(final String userId) {

        HashMap<String, String> map = MyUtils.getMap();
        // This method is only called after the token check in the row's follow listener, so the
        // token is present.
        map.put("token", SPrefUtils.getToken());
        map.put("addAttentionPerson", userId);


        HTTPUtils.postVolley(this, "https://www.store.example/webservice//xnyx/personal/addAttentionPerson", map, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("state")) {

                        // Every row posted by the same user is updated, since one user can have
                        // several posts in the list.
                        for (int i = 0; i <yonghuId.size() ; i++) {
                            if (yonghuId.get(i).equals(userId)){
                                // Only the exact message "关注成功！" marks the user as followed; any
                                // other message in a successful response sets the rows back to
                                // "加关注".
                                if (jsonObject.getString("msg").equals("关注成功！")){
                                    guanzhuzhuangtai.set(i,"已关注");
                                }else {
                                    guanzhuzhuangtai.set(i,"加关注");
                                }
                            }
                        }
                        myAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showCustomToast(HuaTiYongHu.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 点赞或取消点赞
     */
    private void dainzan() {
        try {
            HashMap<String, String> map=MyUtils.getMap();
            map.put("token", SPrefUtils.getToken());
            // The post is looked up by the dianzannumber field that the like click set just before
            // this call.
            map.put("topicId", huatiArray.getJSONObject(dianzannumber).getString("id"));
            String lujin;
            // The endpoint is chosen from the current isPraise value: a liked post is sent to the
            // unlike endpoint and an unliked post to the like endpoint.
            if (huatiArray.getJSONObject(dianzannumber).getBoolean("isPraise")){
                lujin="https://www.store.example/webservice//xnyx/personal/topic/getTopicUnPraise";
            }else{
                lujin="https://www.store.example/webservice//xnyx/personal/topic/getTopicPraise";
            }

            HTTPUtils.postVolley(HuaTiYongHu.this, lujin, map, new VolleyListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @SuppressLint("NewApi")
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("state")) {

                            // On success the local flag is flipped and the count adjusted instead
                            // of reloading; for example isPraise false with praise "5" becomes
                            // true with "6".
                            if (huatiArray.getJSONObject(dianzannumber).getBoolean("isPraise")){
                                huatiArray.getJSONObject(dianzannumber).put("isPraise",false);
                                // The count is stored back as a string because getView displays it
                                // with getString.
                                huatiArray.getJSONObject(dianzannumber).put("praise",String.valueOf(Integer.valueOf(huatiArray.getJSONObject(dianzannumber).getString("praise"))-1));
                            }else {
                                huatiArray.getJSONObject(dianzannumber).put("isPraise",true);
                                huatiArray.getJSONObject(dianzannumber).put("praise",String.valueOf(Integer.valueOf(huatiArray.getJSONObject(dianzannumber).getString("praise"))+1));
                            }
                            myAdapter.notifyDataSetChanged();

                        } else {
                            ToastUtils.showCustomToast(HuaTiYongHu.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建删除对话框
     */
    private void creatDialog() {
        // The dialog uses the custom mydlgstyle theme and the dialog_alert layout.
        dlgm= new Dialog(HuaTiYongHu.this, R.style.mydlgstyle);
        dlgm.setContentView(R.layout.dialog_alert);
        View view=getLayoutInflater().inflate(R.layout.dialog_alert, null);
        // txt is the message view inside the inflated layout that becomes the dialog's content, so
        // HTSCDialog can change the message before each show.
        txt= (TextView) view.findViewById(R.id.dangedaohang_neirong);
        dlgm.setContentView(view);
    }
    /**
     * 删除用户创建的话题
     * @param huatinunber
     * @param huatiId
     */
    private void HTSCDialog(final int huatinunber,final String huatiId) {
        txt.setText("确认删除话题吗？");
        // Both buttons get new listeners on each call, so the confirm action always uses the
        // position and id of the latest row that opened the dialog.
        dlgm.findViewById(R.id.dialog_daishangkexueyuan_quxiao).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgm.dismiss();
            }
        });
        dlgm.findViewById(R.id.dialog_daishangkexueyuan_queding).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> map = MyUtils.getMap();
                map.put("token", SPrefUtils.getToken());
                map.put("topicId", huatiId);
                HTTPUtils.postVolley(HuaTiYongHu.this, "https://www.store.example/webservice//xnyx/personal/topic/deleteTopic", map, new VolleyListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                    // The NewApi lint suppression covers JSONArray.remove, which was added in API
                    // level 19.
                    @SuppressLint("NewApi")
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("state")) {

                                // The post is removed from all three collections at the same index
                                // so later rows stay aligned; the size checks keep the list
                                // removals inside their bounds.
                                huatiArray.remove(huatinunber);
                                // 关注状态列表与话题列表按位置对应
                                if (huatinunber < yonghuId.size()) {
                                    yonghuId.remove(huatinunber);
                                }
                                if (huatinunber < guanzhuzhuangtai.size()) {
                                    guanzhuzhuangtai.remove(huatinunber);
                                }
                                myAdapter.notifyDataSetChanged();
                                // The dialog closes only on a successful delete; a failure shows
                                // the server message and leaves the dialog open.
                                dlgm.dismiss();

                            } else {
                                ToastUtils.showCustomToast(HuaTiYongHu.this, jsonObject.getString("msg"));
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
     * 登录或发布返回后重新请求列表
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only when the returning screen sets result data; request code 0 is used
        // by the publish button and by all login redirects.
        if (data != null) {
            switch (requestCode) {
                case 0:
                    // Refresh mode with page 1 makes the response replace the whole list.
                    isRefresh = true;
                    pageIndex = 1;
                    shujuqingqiu();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 初始化转发弹窗
     *
     */
    private void initPopupWindow() {
        popView = getLayoutInflater().inflate(R.layout.stone_share_layout, null);
        popView.findViewById(R.id.lay_share_weixin).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_friend).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_QQ).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_Qzone).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_weibo).setOnClickListener(this);
        popView.findViewById(R.id.button_fenxiang).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_tengxunweibo).setOnClickListener(this);
        // The blank part of the full-screen share layout acts as a tap-to-close area.
        View mKongBai = popView.findViewById(R.id.student_share_kongbai);

        mKongBai.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        // The popup matches the screen in both directions, and being focusable lets it receive the
        // back key.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // A non-null background drawable is set so that outside touches and the back key can
        // dismiss the popup on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

    }

    /**
     * silent is passed to OnekeyShare to share directly; when platform is null no platform is
     * preset.
     */
    private void showShare(boolean silent, String platform) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle(fxbiaoti);                                                                                   //分享标题
        // The same detail page URL, built from the stored topic id, is used as the title link, the
        // share link and the site link.
        oks.setTitleUrl("http://www.store.example//xnyx/h5/center/personaltopic/detail?topicId="+fxhuati);
        oks.setText(fxneirong);
        oks.setUrl("http://www.store.example//xnyx/h5/center/personaltopic/detail?topicId="+fxhuati);
        oks.setComment("评论");
        // The image URL is whatever the row's share click stored in fxtouxiang.
        oks.setImageUrl(fxtouxiang);
        oks.setSite(fxbiaoti);
        oks.setSiteUrl("http://www.store.example//xnyx/h5/center/personaltopic/detail?topicId="+fxhuati);
        oks.setSilent(silent); // 是否直接分享
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(this);
    }
}
