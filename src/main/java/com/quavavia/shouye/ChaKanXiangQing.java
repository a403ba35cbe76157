/*
 * Shows one product's detail page: a WebView loads the URL passed in the intent, and a detail
 * request fills in the collect state, prices, stock and taste list. When that request succeeds,
 * the product JSON is stored in shangpin, the order popup is rebuilt and the bottom buttons are
 * shown according to buyType. The bottom buttons open either a share popup, which hands off to
 * OnekeyShare for one platform, or the order popup. tanchuan fills the order popup for mode 1, 2
 * or 3. On confirm, the quantity is checked against stock, and xuanzedizhi checks the token with
 * the server before opening XuanZeDiZhi.
 */
package com.quavavia.shouye;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quavavia.BaseActvity;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.DengLu;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the page, the share popup and the order popup, and dispatches on the clicked
 * view id.
 */
public class ChaKanXiangQing extends BaseActvity implements View.OnClickListener{
    private TextView biaoti;
    private String shangpinId;
    private ImageView ivshoucang;
    /**
     * Starts as the server's isCollect value and is flipped locally after each successful add or
     * delete. It decides whether a collect tap sends "2" (remove) or "1" (add).
     */
    private boolean isShouCang=false;
    private PopupWindow popupWindow ;
    private PopupWindow popupWindowdingdan;
    /**
     * The product's buyType string, null until the detail response arrives. "1", "2" and "8" pick
     * specific bottom buttons and any other value shows the single and group buttons; "8" and "7"
     * block the reserve and group popups.
     */
    private String goumaifangshi;
    private View popView;
    private View popViewdingdan;
    /**
     * The "ware" object from the detail response, read later by dibuanniuxianshi and tanchuan for
     * prices, stock and the picture.
     */
    private JSONObject shangpin;
    private String fenxiangtupian;
    private String fenxiangneirong;
    /**
     * Formats BigDecimal prices with two decimals, so "12.5" becomes "12.50".
     */
    private DecimalFormat format;
    private RelativeLayout danduanniu;
    private RelativeLayout yuyueanniu;
    private RelativeLayout tuananniu;
    private TextView dbdanjia;
    private TextView dbyuyuejia;
    private TextView dbtuanjia;
    private TextView dbtuanrshu;
    private ImageView dibushoucahng;
    private LinearLayout dibufxsc;
    private RelativeLayout dibuyuyueanniu;
    //弹窗里面的控件
    private ImageView tcddtouxiang;
    private TextView tcddjiage;
    private TextView tcddkucun;
    private TextView tcddxiangou;
    private TextView tcddshuliang;
    /**
     * Reset to 1 by tanchuan and changed by the plus and minus taps; confirm refuses to continue
     * while it is 0.
     */
    private int goumaishuliang=1;
    /**
     * Stock limit for the popup's current mode, parsed from tgStock, stock or ygLave in tanchuan.
     */
    private int kucunshuliang;
    /**
     * Popup mode set by the bottom buttons: 1 group, 2 single, 3 reserve. It drives the plus and
     * minus limits and the argument passed to xuanzedizhi.
     */
    private int goumaifangshixushu;
    private KWAdater kwAdater = new KWAdater();
    /**
     * Grid position of the selected taste; -1 means no item is highlighted.
     */
    private int kwint = -1;
    /**
     * Starts empty, so the adapter reports 0 items until the detail response replaces it with
     * sellerWareTasteList.
     */
    private JSONArray kouweiJsonArray = new JSONArray();
    /**
     * Null until a taste is tapped; xuanzedizhi requires it to be non-empty whenever the product
     * has tastes.
     */
    private String kouweiString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chakanxiangqing);
        initUI();
    }
    @SuppressWarnings("deprecation")
	private void initUI() {
        format=new DecimalFormat("0.00");
        // The share popup is built up front because it needs no product data, unlike the order
        // popup, which is built only after the detail response.
        initPopupWindow();
        findViewById(R.id.chakanxiangqing_back).setOnClickListener(this);
        biaoti=(TextView) findViewById(R.id.chakanxiangqing_biaoti);
        biaoti.setText(getIntent().getStringExtra("biaoti"));
        // The product id read here is sent with the detail, collect and order requests and is put
        // into the share URLs.
        shangpinId=getIntent().getStringExtra("shangpinId");
        WebView webUs=(WebView)findViewById(R.id.webView_chakanxiangqing);
        webUs.loadUrl(getIntent().getStringExtra("dizhi"));
        findViewById(R.id.rl_chakanxiangqing_shoucang).setOnClickListener(this);
        
        ivshoucang=(ImageView) findViewById(R.id.iv_chakanxiangqing_shoucang);
        
        dibushoucahng=(ImageView) findViewById(R.id.iv_spxq_sc);
        dibufxsc=(LinearLayout) findViewById(R.id.ll_spxq_dibufxsc);
        danduanniu=(RelativeLayout) findViewById(R.id.rl_spxq_dandu);
        danduanniu.setOnClickListener(this);
        yuyueanniu=(RelativeLayout) findViewById(R.id.rl_spxq_yuyue);
        yuyueanniu.setOnClickListener(this);
        tuananniu=(RelativeLayout) findViewById(R.id.rl_spxq_tuangou);
        tuananniu.setOnClickListener(this);
        dbdanjia=(TextView) findViewById(R.id.tv_spxq_dibu_dgjiage);
        dbyuyuejia=(TextView) findViewById(R.id.tv_spxq_dibu_yyjiage);
        dbtuanjia=(TextView) findViewById(R.id.tv_spxq_dibu_tgjiage);
        dbtuanrshu=(TextView) findViewById(R.id.tv_spxq_dibu_tgrenshu);
        dibuyuyueanniu=(RelativeLayout) findViewById(R.id.rl_dibuyuyue_anniu);
        findViewById(R.id.rl_spxq_shouye).setOnClickListener(this);
        findViewById(R.id.rl_spxq_dibushoucang).setOnClickListener(this);
        findViewById(R.id.chakanxiangqing_fenxiang).setOnClickListener(this);
        findViewById(R.id.rl_spxq_dibufenxiang).setOnClickListener(this);
        // Runs last because its response writes into the views bound above.
        shujuqingqiu();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.chakanxiangqing_back:
            finish();
            break;
        case R.id.rl_chakanxiangqing_shoucang: 
            // Without a stored token this opens the login screen with panduan "1" for result
            // request 0. Otherwise it toggles the collect state on the server.
            if (TextUtils.isEmpty(SPrefUtils.getToken())) {
                Intent intent = new Intent(this, DengLu.class);
                intent.putExtra("panduan", "1");
                startActivityForResult(intent, 0);
                ToastUtils.showCustomToast(this, "请先登录");
            }else{
                if (isShouCang) {
                    getshoucang("2");
                }else {
                    getshoucang("1");
                }
            }
            break;
        case R.id.chakanxiangqing_fenxiang:
            // 分享布局,显示窗口
            popupWindow.setAnimationStyle(R.style.popWindow_animation);
            popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
            break;
        case R.id.rl_spxq_shouye:
            // Finishes every activity held in Constans.quanbuyemian, then starts MainActivity and
            // finishes this one, which returns to the home screen.
            for (int i = 0; i < Constans.quanbuyemian.size(); i++) {
                Constans.quanbuyemian.get(i).finish();
            }
            startActivity(new Intent(this,MainActivity.class));
            this.finish();
            break;
        // The bottom collect button behaves the same as the top one.
        case R.id.rl_spxq_dibushoucang:
            if (TextUtils.isEmpty(SPrefUtils.getToken())) {
                Intent intent = new Intent(this, DengLu.class);
                intent.putExtra("panduan", "1");
                startActivityForResult(intent, 0);
                ToastUtils.showCustomToast(this, "请先登录");
            }else{
                if (isShouCang) {
                    getshoucang("2");
                }else {
                    getshoucang("1");
                }
            }
            break;
        case R.id.rl_spxq_dibufenxiang:
            popupWindow.setAnimationStyle(R.style.popWindow_animation);
            popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
            break;
        // Single-purchase mode 2 has no buyType gate. The quantity text is reset to "1" and
        // tanchuan fills in the price and stock.
        case R.id.rl_spxq_dandu:
            popupWindowdingdan.setAnimationStyle(R.style.popWindow_animation);
            popupWindowdingdan.showAtLocation(popViewdingdan, Gravity.BOTTOM, 0, 0);
            goumaifangshixushu=2;
            tcddshuliang.setText("1");
            tanchuan(2);
            break;
        case R.id.rl_spxq_yuyue:
            // Reserve with buyType "8" only shows an ended toast; otherwise the popup opens in
            // mode 3.
            if (goumaifangshi.equals("8")) {
                ToastUtils.showCustomToast(this, "预约已结束");
            }else{
                popupWindowdingdan.setAnimationStyle(R.style.popWindow_animation);
                popupWindowdingdan.showAtLocation(popViewdingdan, Gravity.BOTTOM, 0, 0);
                goumaifangshixushu=3;
                tcddshuliang.setText("1");
                tanchuan(3);
            }
            break;
        case R.id.rl_spxq_tuangou:
            // 团购下单弹窗
            if (goumaifangshi.equals("7")) {
                ToastUtils.showCustomToast(this, "耐心等待！团购还没有开始");
            }else{
                popupWindowdingdan.setAnimationStyle(R.style.popWindow_animation);
                popupWindowdingdan.showAtLocation(popViewdingdan, Gravity.BOTTOM, 0, 0);
                goumaifangshixushu=1;
                tcddshuliang.setText("1");
                tanchuan(1);
            }
            break;
        case R.id.button_fenxiang:
            popupWindow.dismiss();
            break;
        // Each share entry calls showShare silently with that platform's NAME and then closes the
        // share popup.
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
        case R.id.ddtc_queren:
            // Confirm checks run in order: a zero quantity first, then stock against the displayed
            // quantity, and only then xuanzedizhi.
            if (goumaishuliang==0) {
                ToastUtils.showCustomToast(this, "数量不能为0");
            }else {
                // The stock check parses the quantity text rather than goumaishuliang. For
                // example, stock 3 with "4" shown gives the stock warning and stops there.
                if (kucunshuliang<Integer.valueOf(tcddshuliang.getText().toString().trim())) {
                    ToastUtils.showCustomToast(this, "库存不足");
                }else{
                    // The popup mode is passed to xuanzedizhi unchanged, which maps it to the
                    // buyType extra.
                    if (goumaifangshixushu==1) {
                        xuanzedizhi(1);
                    }else if (goumaifangshixushu==2) {
                        xuanzedizhi(2);
                    }else if (goumaifangshixushu==3) {
                        xuanzedizhi(3);
                    }
                }
            }
            break;
        case R.id.rl_tanchuan_fanhui:
            popupWindowdingdan.dismiss();
            break;
        case R.id.iv_ddtc_jia:
            // Group mode is fixed at one item. Other modes read the text, add one and write it
            // back, so "2" becomes "3"; there is no upper bound here because stock is checked on
            // confirm.
            if (goumaifangshixushu==1) {
                ToastUtils.showCustomToast(this, "亲，拼团商品限购1件哦！");
            }else{
                goumaishuliang=Integer.valueOf(tcddshuliang.getText().toString().trim());
                goumaishuliang++;
                tcddshuliang.setText(String.valueOf(goumaishuliang));
            }
            break;
        case R.id.iv_ddtc_jian:
            // At "0" the tap does nothing. Otherwise it decrements outside group mode, so "1"
            // becomes "0", and confirm will then refuse the zero quantity.
            if (Integer.valueOf(tcddshuliang.getText().toString().trim())==0) {
                
            }else {
                if (goumaifangshixushu==1) {
                    ToastUtils.showCustomToast(this, "亲，拼团商品限购1件哦！");
                }else {
                    goumaishuliang=Integer.valueOf(tcddshuliang.getText().toString().trim());
                    goumaishuliang--;
                    tcddshuliang.setText(String.valueOf(goumaishuliang));
                }
            }
            break;
            default:
                break;
        }
    }
    /**
     * 商品详情
     */
    private void shujuqingqiu() {
        // The token is added only when one is stored, so the detail request is also sent without a
        // login.
        HashMap<String, String> map=MyUtils.getMap();
        if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
            map.put("token", SPrefUtils.getToken());
        }
        map.put("wareId", shangpinId);
        // A network error is ignored, which leaves the bottom buttons hidden and shangpin unset.
        HTTPUtils.postVolley(this, "https://www.store.example/webservice//xnyx/ware/getWareDetail", map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On state true, the collect icons are set from isCollect, the product fields
                    // are read, and then the order popup and bottom buttons are prepared.
                    if (jsonObject.getBoolean("state")) {
                        isShouCang=jsonObject.getBoolean("isCollect");
                        if (isShouCang) {
                            ivshoucang.setImageResource(R.drawable.icon_topsc22x);
                            dibushoucahng.setImageResource(R.drawable.icon_topsc22x);
                        }else{
                            ivshoucang.setImageResource(R.drawable.icon_topsc2x);
                            dibushoucahng.setImageResource(R.drawable.shoucanghui);
                        }
                        // Each getString or getJSONObject throws JSONException when its key is
                        // missing. That skips the rest of the block, including building the order
                        // popup.
                        shangpin = jsonObject.getJSONObject("ware");
                        goumaifangshi = shangpin.getString("buyType");
                        fenxiangtupian = shangpin.getString("pic");
                        fenxiangneirong = shangpin.getString("introduceText");
                        kouweiJsonArray=shangpin.getJSONArray("sellerWareTasteList");
                        // Must follow the taste-list assignment, because it shows or hides the
                        // taste grid based on that list's length.
                        initPopupWindowdingdan();
                        dibuanniuxianshi();
                    }else{
                        // On state false only the server's msg is shown, and no product data is
                        // stored.
                        ToastUtils.showCustomToast(ChaKanXiangQing.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 根据购买方式，来控制底部按钮
     */
    private void dibuanniuxianshi() {
        // "1" shows share/collect and the single button with price, "2" shows reserve with
        // ygPrice, and "8" shows reserve on a grey background. Any other value shows the single
        // and group buttons.
        if (goumaifangshi.equals("1")) {
            dibufxsc.setVisibility(View.VISIBLE);
            danduanniu.setVisibility(View.VISIBLE);
            try {
                // The price string goes through BigDecimal and the two-decimal format, so "9.9"
                // displays as "￥9.90/份".
                dbdanjia.setText("￥"+format.format(new BigDecimal(shangpin.getString("price")))+"/份");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (goumaifangshi.equals("2")) {
            dibufxsc.setVisibility(View.VISIBLE);
            yuyueanniu.setVisibility(View.VISIBLE);
            try {
                dbyuyuejia.setText("￥"+format.format(new BigDecimal(shangpin.getString("ygPrice")))+"/份");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (goumaifangshi.equals("8")) {
            dibufxsc.setVisibility(View.VISIBLE);
            yuyueanniu.setVisibility(View.VISIBLE);
            // The grey background marks the reserve button as ended; its click handler separately
            // blocks buyType "8".
            dibuyuyueanniu.setBackgroundResource(R.drawable.huiseyuanjiao);
            try {
                dbyuyuejia.setText("￥"+format.format(new BigDecimal(shangpin.getString("ygPrice")))+"/份");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            danduanniu.setVisibility(View.VISIBLE);
            tuananniu.setVisibility(View.VISIBLE);
            try {
                dbdanjia.setText("￥"+format.format(new BigDecimal(shangpin.getString("price")))+"/份");
                dbtuanjia.setText("￥"+format.format(new BigDecimal(shangpin.getString("tgPrice")))+"/份");
                // The group size is shown as given, so tgNum "3" displays as "3人团".
                dbtuanrshu.setText(shangpin.getString("tgNum")+"人团");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
    }
    /**
     * 收藏或取消收藏
     */
    private void getshoucang(String adddOrDelete) {
        HashMap<String, String> map=MyUtils.getMap();
        // The token is added without a check, because both callers run this only when a token is
        // stored.
        map.put("token", SPrefUtils.getToken());
        map.put("addOrDelete", adddOrDelete);
        // type "2" and collectId, the product id, identify what is added to or removed from the
        // collection.
        map.put("type", "2");
        map.put("collectId", shangpinId);
        HTTPUtils.postVolley(this, "https://www.store.example/webservice//xnyx/personal/collect/addOrDelete", map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only on state true are isShouCang and both icons flipped; on failure they
                    // keep their old state and the msg is shown.
                    if (jsonObject.getBoolean("state")) {
                        ToastUtils.showCustomToast(ChaKanXiangQing.this, jsonObject.getString("msg"));
                        if (isShouCang) {
                            isShouCang = false;
                            ivshoucang.setImageResource(R.drawable.icon_topsc2x); 
                            dibushoucahng.setImageResource(R.drawable.shoucanghui);
                        }else {
                            isShouCang=true;
                            ivshoucang.setImageResource(R.drawable.icon_topsc22x); 
                            dibushoucahng.setImageResource(R.drawable.icon_topsc22x);
                        }
                    }else{
                        ToastUtils.showCustomToast(ChaKanXiangQing.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 初始化popwindow
     * 
     */
    private void initPopupWindow() {
        // Inflated with no parent; the PopupWindow created below becomes its container.
        popView = this.getLayoutInflater().inflate(R.layout.stone_share_layout, null);

        popView.findViewById(R.id.lay_share_weixin).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_friend).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_QQ).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_Qzone).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_weibo).setOnClickListener(this);
        popView.findViewById(R.id.button_fenxiang).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_tengxunweibo).setOnClickListener(this);
        // Taps on the blank area of the share layout close the popup.
        View mKongBai=popView.findViewById(R.id.student_share_kongbai);
        WindowManager manager = this.getWindowManager();
        @SuppressWarnings("deprecation")
        int height = manager.getDefaultDisplay().getHeight();
        mKongBai.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                
            }
        });
        // Full-screen and focusable. Setting a background drawable together with outside-touchable
        // lets touches outside the content dismiss the window.
        popupWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //点击外部消失
        popupWindow.setOutsideTouchable(true);
    }
    /**
     * 分享图文
     * 
     */
    private void showShare(boolean silent, String platform) {
        // Builds the share from the page title, the introduceText content and the product picture;
        // the platform is set only when one is given.
        OnekeyShare oks = new OnekeyShare();
        // title = 标题
        oks.setTitle(biaoti.getText().toString().trim());
        // The link carries the product id twice plus the stored usrId, or -1 without one. For
        // example, id "15" and user 7 give shareWareId=15&shareUserId=7&wareId=15.
        oks.setTitleUrl("http://www.store.example/xnyx/h5/ware/getWareDetail?shareWareId="+shangpinId+"&shareUserId="+String.valueOf(SPrefUtils.getInt("usrId", -1))+"&wareId="+shangpinId);
        // text是分享文本
        oks.setText(fenxiangneirong);
        oks.setUrl("http://www.store.example/xnyx/h5/ware/getWareDetail?shareWareId="+shangpinId+"&shareUserId="+String.valueOf(SPrefUtils.getInt("usrId", -1))+"&wareId="+shangpinId);
        // comment是对这条分享的评论
        oks.setComment("评论");
        // The image URL is the upload path joined with the product's pic file name.
        oks.setImageUrl("http://www.store.example:8888/upload/"+fenxiangtupian);
        // site是分享此内容的网站名称
        oks.setSite(biaoti.getText().toString().trim());
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.store.example/xnyx/h5/ware/getWareDetail?shareWareId="+shangpinId+"&shareUserId="+String.valueOf(SPrefUtils.getInt("usrId", -1))+"&wareId="+shangpinId);
        // Every call in this class passes true, so the share is sent for the chosen platform
        // directly.
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // 启动分享GUI
        oks.show(this);
    }
    /**
     * Runs after each successful detail response, inflating a new order view and PopupWindow and
     * rebinding the tcdd fields to that view.
     */
    private void initPopupWindowdingdan() {
        popViewdingdan = this.getLayoutInflater().inflate(R.layout.tanchuang_dindgan, null);
        popViewdingdan.findViewById(R.id.ddtc_queren).setOnClickListener(this);
        popViewdingdan.findViewById(R.id.iv_ddtc_jia).setOnClickListener(this);
        popViewdingdan.findViewById(R.id.iv_ddtc_jian).setOnClickListener(this);
        popViewdingdan.findViewById(R.id.rl_tanchuan_fanhui).setOnClickListener(this);
        View mKongBai=popViewdingdan.findViewById(R.id.tanchuang_dingdan_kongbai);
        tcddtouxiang=(ImageView) popViewdingdan.findViewById(R.id.iv_ddtc_tuxiang);
        tcddjiage=(TextView) popViewdingdan.findViewById(R.id.iv_ddtc_jiage);
        tcddkucun=(TextView) popViewdingdan.findViewById(R.id.iv_ddtc_kucun);
        tcddxiangou=(TextView) popViewdingdan.findViewById(R.id.iv_ddtc_xiangou);
        tcddshuliang=(TextView) popViewdingdan.findViewById(R.id.iv_ddtc_shuliang);
        
        final TextView qxzkw=(TextView) popViewdingdan.findViewById(R.id.tv_ddtc_xzkouwei);
        TextView kw=(TextView) popViewdingdan.findViewById(R.id.tv_ddtc_xzkw);
        GridView kwGridView=(GridView) popViewdingdan.findViewById(R.id.gv_ddtc_kouwei);
        // With no tastes, the label, the title and the grid are all hidden, and xuanzedizhi will
        // send an empty kouwei.
        if (kouweiJsonArray.length()==0) {
            qxzkw.setVisibility(View.GONE);
            kw.setVisibility(View.GONE);
            kwGridView.setVisibility(View.GONE);
        }else {
            qxzkw.setVisibility(View.VISIBLE);
            kw.setVisibility(View.VISIBLE);
            kwGridView.setVisibility(View.VISIBLE);
            kwGridView.setAdapter(kwAdater);
            kwGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Stores the position for the adapter's highlight and the taste text for
                        // the order. It then updates the label and refreshes the grid so the
                        // highlight moves.
                        kwint = position;
                        kouweiString = kouweiJsonArray.getJSONObject(position).getString("taste");
                        qxzkw.setText("已选： “"+kouweiString+"”");
                        kwAdater.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        WindowManager manager = this.getWindowManager();
        @SuppressWarnings("deprecation")
        int height = manager.getDefaultDisplay().getHeight();
        // A tap on the popup's blank area closes it without changing the quantity or the chosen
        // taste.
        mKongBai.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                popupWindowdingdan.dismiss();
            }
        });
        popupWindowdingdan = new PopupWindow(popViewdingdan, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        popupWindowdingdan.setFocusable(true);
        popupWindowdingdan.setBackgroundDrawable(new BitmapDrawable());
        //点击外部消失
        popupWindowdingdan.setOutsideTouchable(true);
    }
    /**
     * 弹窗数据展示
     * 
     */
    private void tanchuan(int buyType) {
        // Fills the image and, by mode, the price and stock: 1 uses tgPrice and tgStock and shows
        // the one-item limit, 2 uses price and stock, 3 uses ygPrice and ygLave. Any other mode
        // leaves the price and stock as they were.
        goumaishuliang = 1;// 打开弹窗时数量复位为1
        try {
            // An empty pic shows the default drawable instead of loading an image from the upload
            // path.
            if (TextUtils.isEmpty(shangpin.getString("pic"))) {
                tcddtouxiang.setImageResource(R.drawable.moren142);
            }else{
                UILUtils.displayImage(this, "http://www.store.example:8888/upload/"+shangpin.getString("pic"), tcddtouxiang);
            }
            if (buyType==1) {
                tcddjiage.setText("￥"+format.format(new BigDecimal(shangpin.getString("tgPrice"))));
                // The stock string is parsed into the limit used on confirm; a tgStock of "5"
                // allows up to 5 in the stock check.
                kucunshuliang=Integer.valueOf(shangpin.getString("tgStock"));
                tcddkucun.setText("库存："+shangpin.getString("tgStock")+"件");
                tcddxiangou.setText("(限购1件)");
                tcddxiangou.setVisibility(View.VISIBLE);
            }else if (buyType==2) {
                tcddjiage.setText("￥"+format.format(new BigDecimal(shangpin.getString("price"))));
                tcddkucun.setText("库存："+shangpin.getString("stock")+"件");
                kucunshuliang=Integer.valueOf(shangpin.getString("stock"));
                tcddxiangou.setVisibility(View.GONE);
            }else if (buyType==3) {
                tcddjiage.setText("￥"+format.format(new BigDecimal(shangpin.getString("ygPrice"))));
                tcddkucun.setText("库存："+shangpin.getString("ygLave")+"件");
                kucunshuliang=Integer.valueOf(shangpin.getString("ygLave"));
                tcddxiangou.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 判断用户是否登录，判断商品口味，提醒选择口味，然后进入选择地址
     * @param buy 购买方式序号
     */
    private void xuanzedizhi(final int buy) {
        // With no token stored, this goes straight to login. Otherwise the token is first
        // confirmed by loginByToken, and a rejected token also leads to login.
        if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
            HashMap<String, String> map = MyUtils.getMap();
            map.put("token", SPrefUtils.getToken());
            
            HTTPUtils.postVolley(ChaKanXiangQing.this, "https://www.store.example/webservice//xnyx/personal/loginByToken", map,
                    new VolleyListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getBoolean("state")) {
                                    Intent intent = new Intent(ChaKanXiangQing.this, XuanZeDiZhi.class);
                                    intent.putExtra("leibie", "1");
                                    // The popup mode maps to the buyType extra: group 1 sends "2",
                                    // single 2 sends "1", reserve 3 sends "3".
                                    if (buy==1) {
                                        intent.putExtra("buyType", "2");
                                    }else if (buy==2) {
                                        intent.putExtra("buyType", "1");
                                    }else if (buy==3) {
                                        intent.putExtra("buyType", "3");
                                    }
                                    // Products without tastes send an empty kouwei. Products with
                                    // tastes but no selection only show a toast and return,
                                    // leaving the popup open.
                                    if (kouweiJsonArray.length()==0) {
                                        intent.putExtra("kouwei", "");
                                    }else {
                                        if (TextUtils.isEmpty(kouweiString)) {
                                            ToastUtils.showCustomToast(ChaKanXiangQing.this, "请先选择口味");
                                            return;
                                        }else {
                                            intent.putExtra("kouwei", kouweiString);
                                        }
                                    }
                                    intent.putExtra("shangpinId", shangpinId);
                                    // The quantity is taken from the displayed text, the same
                                    // value checked against stock on confirm.
                                    intent.putExtra("shangpinshuliang", tcddshuliang.getText().toString().trim());
                                    // Group and order numbers are sent empty for a new purchase
                                    // started from this page.
                                    intent.putExtra("tuanhao", "");
                                    intent.putExtra("dingdanhao", "");
                                    startActivity(intent);
                                    // The popup is closed only after the address screen has
                                    // started.
                                    popupWindowdingdan.dismiss();
                                } else {
                                    Intent intent = new Intent(ChaKanXiangQing.this, DengLu.class);
                                    intent.putExtra("panduan", "1");
                                    startActivityForResult(intent, 0);
                                    ToastUtils.showCustomToast(ChaKanXiangQing.this, "请先登录");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }else{
            Intent intent = new Intent(this, DengLu.class);
            intent.putExtra("panduan", "1");
            startActivityForResult(intent, 0);
            ToastUtils.showCustomToast(this, "请先登录");
        }
    }
    /**
     * Grid adapter over kouweiJsonArray: the count is the array length, getItem is null, and the
     * id is the position.
     */
    class KWAdater extends BaseAdapter{
        @Override
        public int getCount() {
            return kouweiJsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given; MyUtils.getViewFromVH then
            // finds the name text in the row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_shangpingkouwei, null);
            }
            TextView mingchneg = MyUtils.getViewFromVH(convertView, R.id.tv_adapter_shangpinkouwei_mingcheng);
            try {
                mingchneg.setText(kouweiJsonArray.getJSONObject(position).getString("taste"));
                // The selected taste is white text on the red background and every other taste is
                // grey #666666 on the grey background.
                if(kwint == position){// 选中状态吧背景变颜色 
                    mingchneg.setTextColor(Color.parseColor("#ffffff"));
                    mingchneg.setBackgroundResource(R.drawable.hongseyuanjiao);
                }else{
                    mingchneg.setTextColor(Color.parseColor("#666666"));
                    mingchneg.setBackgroundResource(R.drawable.huiseyuanjiao);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            return convertView;
        }
    }
}
