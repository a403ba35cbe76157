/*
 * Shows one product's detail page and lets the user collect it, share it and start an order for
 * it. initUI binds the views, builds the share popup and list adapters, then shujuqingqiu posts
 * shangpinId to the ware-detail service. A successful response fills the shared fields (shangpin,
 * goumaifangshi, banner lists, JSON arrays), rebuilds the order popup and lets xianshi pick
 * sections and bottom buttons by buyType. ThreadShow and handler count shijianshu down for the
 * main countdown, while the Timer in refresh counts down each group row. Ordering runs bottom
 * button, tanchuan, quantity buttons, confirm, then xuanzedizhi.
 */
package com.quavavia.shouye;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavavia.BaseActvity;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.HorizontalListView;
import com.quavavia.urtils.ListviewForScrollview;
import com.quavavia.urtils.MeetingBannerFragment;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUBtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.DengLu;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */

public class ShangPinXiangQing extends BaseActvity implements View.OnClickListener {


    private ViewPager bannerpager;

    private ViewPager zjbannerpager;
    private LinearLayout ll_indicotor;
    private LinearLayout zjll_indicotor;
    /**
     * Set while a banner is being dragged and cleared when it goes idle. Both page listeners write
     * it through autoScrollbanner, so dragging the middle banner also pauses the top banner's
     * auto-advance step.
     */
    private boolean isDragging;
    /**
     * Image names for the top banner pager. Filled only when warePicList has more than one entry;
     * cleared at the start of every successful detail load before being refilled.
     */
    private ArrayList<String> tupianList = new ArrayList<>();
    /**
     * Image names for the middle banner pager, filled from sellerWarePic under the same rule as
     * tupianList: only when there are two or more pictures, cleared on each successful load.
     */
    private ArrayList<String> zjbannner = new ArrayList<>();
    private FrameLayout frameLayout;
    private FrameLayout zhingjianframeLayout;
    private ImageView dingbubannner;
    private ImageView zhongjianbannner;
    private PullToRefreshScrollView scrollview;
    /**
     * Local copy of the server's collect flag. A collect tap sends "2" when it is true and "1"
     * when it is false; it also picks the top and bottom icons. Set from every detail response and
     * from getPraiseAndCollectStatus.
     */
    private boolean isShouCang = false;
    private ImageView ivshoucang;
    private TextView biaoti;
    private TextView tian1;
    private TextView tian2;
    private TextView tian3;
    private TextView shi1;
    private TextView shi2;
    private TextView fen1;
    private TextView fen2;
    private TextView miao1;
    private TextView miao2;
    private TextView jianjieneirong;
    private TextView shangpinmingcheng;
    private TextView gengduopintuan;
    private TextView yuyueguize;
    /**
     * Product id sent with the detail, collect and order requests and put into share links. It
     * starts as the "shangpinId" intent extra and is replaced when a recommended item is tapped or
     * when a request-code-0 result carries one.
     */
    private String shangpinId;
    /**
     * Id of the "ware" object nested inside the response's "ware" object; it is only used to build
     * the rich-text detail address handed to ChaKanXiangQing.
     */
    private String pinleiId;
    /**
     * buyType string from the last successful response. It is null until then, yet xianshi, the
     * price choice and the reserve and group buttons call equals on it, so those paths need a
     * loaded page.
     */
    private String goumaifangshi;
    private TextView yyshijian;
    private TextView pinming;
    private TextView chandi;
    private TextView kouwei;
    private TextView pinpai;
    private TextView zhongliang;
    private TextView baozhuang;
    private TextView baozhiqi;
    private TextView cucun;
    private TextView peiliao;
    private TextView changzhi;
    private RelativeLayout dibudandu;
    private RelativeLayout dibuyuyue;
    private RelativeLayout dibutuangou;
    private TextView danjia;
    private TextView biaotijianjie;
    private TextView dizhi;
    private TextView tcddshuliang;
    /**
     * Stock ceiling for the order popup. tanchuan sets it from tgStock, stock or ygLave depending
     * on the buy mode, and the confirm button compares the quantity text against it.
     */
    private int kucunshuliang;
    private TextView dbdanjia;
    private TextView dbtuanjia;
    private TextView dbtuanrshu;
    private LinearLayout zhenggeyemian;
    /**
     * The "ware" object of the latest response. tanchuan and xianshi read prices, stock and text
     * from it after the load.
     */
    private JSONObject shangpin;
    private TextView zongliang;
    private TextView cantuanshu;
    /**
     * Row count reported by PTAdater. It is set from groupList only when buyType is "5" or "6";
     * the "more groups" tap needs it above 2.
     */
    private int pintuanshu;
    private View popView;
    private View popViewdingdan;
    private TextView shichangjia;
    private LinearLayout dibuscfx;
    private ImageView dibushoucahng;
    private PopupWindow popupWindow;
    private ListviewForScrollview ptlistView;
    private ListviewForScrollview wxtslistView;
    private String fenxiangneirong;
    private String fenxiangtupian;
    private WXTSAdater wxtsAdater;
    private PTAdater ptAdater;
    private CNXHAdater cnxhAdater;
    private RelativeLayout dibuyuyueanniu;
    private GridView cnxhGridView;
    private HorizontalListView pinleizizhi;
    private HorizontalListView shangpinzizhi;
    private RelativeLayout pintuanbiaoyti;
    private TypeAdapter pltypeAdp;
    private TypeAdapter sptypeAdp;
    private ImageView tcddtouxiang;
    private TextView tcddjiage;
    private TextView tcddkucun;
    private TextView tcddxiangou;
    private boolean isLogin;
    /**
     * Quantity chosen in the order popup. tanchuan resets it to 1; the plus and minus buttons
     * recompute it from the quantity text, and confirm rejects 0.
     */
    private int goumaishuliang = 1;
    private JSONArray cnxhArray = new JSONArray();
    private JSONArray wxtsArray = new JSONArray();
    private TextView shangpinjianjie;
    private RelativeLayout dibujiemian;
    private RelativeLayout tuanwenzi;
    private RelativeLayout zongxiaoliang;
    private TextView yushoushu;
    private RelativeLayout yushoushuliang;
    private RelativeLayout yuyuewanfa;
    private RelativeLayout yuyueshijian;
    private TextView daojishibiaoti;
    private TextView pintuanxiangqing;
    private RelativeLayout qubie2;
    /**
     * Buy mode picked by the last bottom button: 1 from rl_spxq_tuangou, 2 from rl_spxq_dandu, 3
     * from rl_spxq_yuyue. It chooses price and stock in tanchuan, the one-piece limit on plus and
     * minus, and the branch taken on confirm.
     */
    private int goumaifangshixushu;
    private ImageView yijieshu;
    /**
     * Taste options from sellerWareTasteList. When this array is non-empty the order popup shows a
     * taste grid and xuanzedizhi refuses to continue until one is chosen.
     */
    private JSONArray kouweiJsonArray = new JSONArray();
    private KWAdater kwAdater = new KWAdater();
    /**
     * Position of the taste the user picked in KWAdater; -1 means none, so no cell is highlighted.
     */
    private int kwint=-1;
    /**
     * Text of the picked taste, shown in the popup as the selection and passed on as the "kouwei"
     * extra.
     */
    private String kouweiString;
    /**
     * The groupList array from the last load with buyType "5" or "6"; row clicks read each group's
     * "id" from it by position.
     */
    private JSONArray ptjsonArray;
    /**
     * Remaining seconds per group row as strings, index-aligned with ptjsonArray. refreshData
     * lowers each by one per second and stops at "0".
     */
    private ArrayList<String> ptshijian = new ArrayList<>();
    /**
     * Drives refresh's once-a-second row countdown. It is cancelled on back, on the back and home
     * buttons and in onDestroy; a cancelled Timer cannot schedule new tasks.
     */
    private Timer timer = new  Timer();
    /**
     * 时间数
     **/
    private int shijianshu;
    /**
     * volatile so the ThreadShow loop, running on its own thread, sees the false written in
     * onDestroy; the top banner's repost step also stops once it is false.
     */
    private volatile boolean jishi = true;// 计时线程与轮播是否继续


    /**
     * All setup beyond inflating the layout happens in initUI, which also fires the first detail
     * request and starts both countdown clocks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shangpingxiangqing);

        initUI();

    }

    /**
     * Builds the page in a fixed order: format first, because adapters and xianshi format prices
     * with it; then views and listeners; then adapters, so the response can call
     * notifyDataSetChanged on them; and last the request and the clocks. The activity is also
     * added to Constans.quanbuyemian so the home button can finish it along with the rest.
     */
    private void initUI() {
        format = new DecimalFormat("0.00");
        Constans.quanbuyemian.add(this);
        initPopupWindow();
        shangpinId = getIntent().getStringExtra("shangpinId");

        findViewById(R.id.shangpinxiangqing_back).setOnClickListener(this);
        scrollview = (PullToRefreshScrollView) findViewById(R.id.sv_spxq);//下拉刷新的scrollview
        zhenggeyemian = (LinearLayout) findViewById(R.id.ll_shangpinxiangqing);//整个页面
        //=======================底部==============
        dibujiemian = (RelativeLayout) findViewById(R.id.rl_shangpinxiangqingdibu);

        //===============================================
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout_spxq);
        // Top banner height is screen width scaled by 100/177 with integer math; a 1080 px wide
        // screen gives 1080 * 100 / 177 = 610 px.
        frameLayout.getLayoutParams().height = MyUtils.getScreenWidth() * 100 / 177;
        zhingjianframeLayout = (FrameLayout) findViewById(R.id.frameLayout_spxq_zhongjian);
        // Middle banner uses a 100/142 ratio; 1080 px wide gives 1080 * 100 / 142 = 760 px.
        zhingjianframeLayout.getLayoutParams().height = MyUtils.getScreenWidth() * 100 / 142;
        //拼团吊轮listview
        ptlistView = (ListviewForScrollview) findViewById(R.id.lv_spxq_pingtuan);
        biaoti = (TextView) findViewById(R.id.shangpinxiangqing_biaoti);
        findViewById(R.id.rlspxq_shoucang).setOnClickListener(this);
        ivshoucang = (ImageView) findViewById(R.id.shangpinxiangqing_shoucang);
        dibushoucahng = (ImageView) findViewById(R.id.iv_spxq_sc);
        findViewById(R.id.shangpinxiangqing_fenxiang).setOnClickListener(this);
        findViewById(R.id.tv_spxq_pinglun).setOnClickListener(this);
        findViewById(R.id.rl_spxq_chakanxiangqing).setOnClickListener(this);
        pintuanbiaoyti = (RelativeLayout) findViewById(R.id.rl_spxq_gengduopingtuan);//拼团倒计时标题
        pintuanbiaoyti.setOnClickListener(this);
        findViewById(R.id.tv_spxq_bangzhu).setOnClickListener(this);
        ivshoucang.setOnClickListener(this);
        daojishibiaoti = (TextView) findViewById(R.id.tv_spxq_daojishi_biaoti);//拼团倒计时标题
        qubie2 = (RelativeLayout) findViewById(R.id.rl_spxq_qubie2);//两拼团，三拼团区别
        tian1 = (TextView) findViewById(R.id.tv_spxq_djs_tian1);
        tian2 = (TextView) findViewById(R.id.tv_spxq_djs_tian2);
        tian3 = (TextView) findViewById(R.id.tv_spxq_djs_tian3);
        shi1 = (TextView) findViewById(R.id.tv_spxq_djs_shi1);
        shi2 = (TextView) findViewById(R.id.tv_spxq_djs_shi2);
        fen1 = (TextView) findViewById(R.id.tv_spxq_djs_fen1);
        fen2 = (TextView) findViewById(R.id.tv_spxq_djs_fen2);
        miao1 = (TextView) findViewById(R.id.tv_spxq_djs_miao1);
        miao2 = (TextView) findViewById(R.id.tv_spxq_djs_miao2);
        biaotijianjie = (TextView) findViewById(R.id.tv_spxq_jianjiebiaoti1);
        jianjieneirong = (TextView) findViewById(R.id.tv_spxq_jianjie);
        dizhi = (TextView) findViewById(R.id.tv_spxq_dizhi);
        tuanwenzi = (RelativeLayout) findViewById(R.id.rl_spxq_pintuanxiangqing);
        zongxiaoliang = (RelativeLayout) findViewById(R.id.rl_spxq_zongxiaoliang);
        yushoushu = (TextView) findViewById(R.id.tv_spxq_yushoushuliang);
        yushoushuliang = (RelativeLayout) findViewById(R.id.rl_spxq_yushoushuliang);
        yuyuewanfa = (RelativeLayout) findViewById(R.id.rl_spxq_yuyuewanfa);
        yuyueguize = (TextView) findViewById(R.id.tv_spxq_yuyuewanfa);
        yuyueguize.setOnClickListener(this);
        yuyueguize.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        yyshijian = (TextView) findViewById(R.id.tv_spxq_yuyueshijian);
        yuyueshijian = (RelativeLayout) findViewById(R.id.rl_spxq_yuyueshijian);
        shangpinjianjie = (TextView) findViewById(R.id.tv_spxq_shangpin_jianjie);
        shangpinmingcheng = (TextView) findViewById(R.id.tv_spxq_shangpin_mingcheng);
        gengduopintuan = (TextView) findViewById(R.id.tv_spxq_gengduopingtuan);
        pinming = (TextView) findViewById(R.id.tv_spxq_sp_pinming);
        chandi = (TextView) findViewById(R.id.tv_spxq_sp_chandi);
        kouwei = (TextView) findViewById(R.id.tv_spxq_sp_kouwei);
        pinpai = (TextView) findViewById(R.id.tv_spxq_sp_pinpai);
        zhongliang = (TextView) findViewById(R.id.tv_spxq_sp_zhongliang);
        baozhuang = (TextView) findViewById(R.id.tv_spxq_sp_baozhuang);
        baozhiqi = (TextView) findViewById(R.id.tv_spxq_sp_baozhiqi);
        cucun = (TextView) findViewById(R.id.tv_spxq_sp_chucun);
        peiliao = (TextView) findViewById(R.id.tv_spxq_sp_peiliaobiao);
        changzhi = (TextView) findViewById(R.id.tv_spxq_sp_changzhi);

        findViewById(R.id.rl_spxq_shouye).setOnClickListener(this);
        findViewById(R.id.rl_spxq_dibushoucang).setOnClickListener(this);
        findViewById(R.id.rl_spxq_dibufenxiang).setOnClickListener(this);
        dibuscfx = (LinearLayout) findViewById(R.id.ll_spxq_dibufxsc);
        dibudandu = (RelativeLayout) findViewById(R.id.rl_spxq_dandu);
        dibudandu.setOnClickListener(this);
        dibuyuyue = (RelativeLayout) findViewById(R.id.rl_spxq_yuyue);
        dibuyuyue.setOnClickListener(this);
        dibutuangou = (RelativeLayout) findViewById(R.id.rl_spxq_tuangou);
        dibutuangou.setOnClickListener(this);
        dbdanjia = (TextView) findViewById(R.id.tv_spxq_dibu_dgjiage);
        dbyuyuejia = (TextView) findViewById(R.id.tv_spxq_dibu_yyjiage);
        dbtuanjia = (TextView) findViewById(R.id.tv_spxq_dibu_tgjiage);
        dbtuanrshu = (TextView) findViewById(R.id.tv_spxq_dibu_tgrenshu);
        danjia = (TextView) findViewById(R.id.tv_spxq_danjia);

        shichangjia = (TextView) findViewById(R.id.tv_spxq_shichangjia);
        shichangjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        zongliang = (TextView) findViewById(R.id.tv_spxq_zongxiaoliang);
        cantuanshu = (TextView) findViewById(R.id.tv_spxq_cantuanshu);
        pintuanxiangqing = (TextView) findViewById(R.id.tv_spxq_pintuanxiangqing);
        pintuanxiangqing.setOnClickListener(this);
        pintuanxiangqing.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cnxhGridView = (GridView) findViewById(R.id.gv_spxq_cainixihuan);
        wxtslistView = (ListviewForScrollview) findViewById(R.id.lv_spxq_wenxitishi);
        dingbubannner = (ImageView) findViewById(R.id.iv_spxqdbanner_danzhang);
        dingbubannner.getLayoutParams().height = MyUtils.getScreenWidth() * 100 / 177;
        zhongjianbannner = (ImageView) findViewById(R.id.iv_spxqzbanner_danzhang);
        zhongjianbannner.getLayoutParams().height = MyUtils.getScreenWidth() * 100 / 142;
        dibuyuyueanniu = (RelativeLayout) findViewById(R.id.rl_dibuyuyue_anniu);
        yijieshu = (ImageView) findViewById(R.id.iv_spxq_yijieshu);
        pinleizizhi = (HorizontalListView) findViewById(R.id.hv_spxq_plzizhi);
        shangpinzizhi = (HorizontalListView) findViewById(R.id.hv_spxq_spzizhi);
        // These three calls create ptAdater, wxtsAdater and cnxhAdater; shujuqingqiu's response
        // and the refresh Timer call methods on them, so they must run before those two.
        ptlistViewchushihua();//拼团倒计时listview初始化
        wenxintishi();//温馨提示初始化
        cainixihuan();//猜你喜欢初始化
        shujuqingqiu();//商品详情请求数据
        // The loop posts to handler, which was created on the main thread as a field initializer,
        // so fenge runs on the UI thread.
        new Thread(new ThreadShow()).start();//开启新线程循环刷新时间显示
        refresh();
    }

    /**
     * Finishes without calling super and cancels the Timer so no more row ticks are posted to the
     * UI thread; the ThreadShow loop keeps going until onDestroy clears jishi.
     */
    @Override
    public void onBackPressed() {
        timer.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        jishi = false;
    }

    /**
     * One listener serves the page, the share popup and the order popup; views are told apart only
     * by id, so every id set with setOnClickListener(this) needs a case here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shangpinxiangqing_back:
                timer.cancel();
                finish();
                break;
            case R.id.rlspxq_shoucang:
            case R.id.shangpinxiangqing_shoucang:
                // Collecting needs a stored token. Without one it opens DengLu with panduan "1"
                // under request code 0; onActivityResult reloads the collect state when that
                // screen returns result code 1 with data.
                if (TextUtils.isEmpty(SPrefUtils.getToken())) {
                    Intent intent = new Intent(this, DengLu.class);
                    intent.putExtra("panduan", "1");
                    startActivityForResult(intent, 0);
                    ToastUtils.showCustomToast(this, "请先登录");
                    return;
                }
                // isShouCang is not flipped here; getshoucang flips it only after the server
                // reports success.
                if (isShouCang) {
                    getshoucang("2");
                } else {
                    getshoucang("1");
                }
                break;
            case R.id.shangpinxiangqing_fenxiang:
                popupWindow.setAnimationStyle(R.style.popWindow_animation);
                popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rl_spxq_chakanxiangqing:
                Intent xqIntent = new Intent(this, ChaKanXiangQing.class);
                xqIntent.putExtra("biaoti", biaoti.getText().toString().trim());
                // pinleiId comes from the detail response, so before the first successful load
                // this address carries a null id.
                xqIntent.putExtra("dizhi", "http://www.shop.example/xnyx/h5/richtext?id=" + pinleiId + "&type=1");
                xqIntent.putExtra("shangpinId", shangpinId);
                startActivity(xqIntent);
                break;
            case R.id.tv_spxq_pintuanxiangqing:
                Intent ptwf = new Intent(this, XiangXiJianJie.class);
                ptwf.putExtra("biaoti", "拼团规则");
                ptwf.putExtra("dizhi", "http://www.shop.example/resource/static/h5/xnyx/tgGame.html");
                startActivity(ptwf);
                break;
            case R.id.tv_spxq_yuyuewanfa:
                Intent yywf = new Intent(this, XiangXiJianJie.class);
                yywf.putExtra("biaoti", "预约规则");
                yywf.putExtra("dizhi", "http://www.shop.example/resource/static/h5/xnyx/yyGame.html");
                startActivity(yywf);
                break;
            case R.id.rl_spxq_gengduopingtuan:
                // The full group list opens only when more than two groups exist, the same
                // threshold at which the "more" label stays visible.
                if (pintuanshu > 2) {
                    Intent gdptIntent = new Intent(this, GengDuoPinTuan.class);
                    gdptIntent.putExtra("biaoti", biaoti.getText().toString().trim());
                    gdptIntent.putExtra("shangpinId", shangpinId);
                    startActivity(gdptIntent);
                }
                break;
            case R.id.tv_spxq_bangzhu:
                startActivity(new Intent(this, XuYaoBangZhu.class));
                break;
            case R.id.tv_spxq_pinglun:
                //评论
                Intent plIntent = new Intent(this, PingLun.class);
                plIntent.putExtra("shangpinId", shangpinId);
                startActivity(plIntent);
                break;
            case R.id.rl_spxq_shouye:
                // Cancels this page's Timer, finishes every activity registered in
                // Constans.quanbuyemian, including this one, then opens MainActivity.
                timer.cancel();

                for (int i = 0; i < Constans.quanbuyemian.size(); i++) {
                    Constans.quanbuyemian.get(i).finish();

                }
                startActivity(new Intent(this, MainActivity.class));
                finish();


                break;
            case R.id.rl_spxq_dibushoucang:
                if (TextUtils.isEmpty(SPrefUtils.getToken())) {
                    Intent intent = new Intent(this, DengLu.class);
                    intent.putExtra("panduan", "1");
                    startActivityForResult(intent, 0);
                    ToastUtils.showCustomToast(this, "请先登录");
                    return;
                }
                if (isShouCang) {
                    getshoucang("2");
                } else {
                    getshoucang("1");
                }
                break;
            case R.id.rl_spxq_dibufenxiang:
                popupWindow.setAnimationStyle(R.style.popWindow_animation);
                popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
                //底部分享
                break;
            // popupWindowdingdan and tcddshuliang are created by initPopupWindowdingdan inside the
            // detail response, so this needs a loaded page. The text is set to "1" and tanchuan
            // sets goumaishuliang to 1, keeping both quantities in step.
            case R.id.rl_spxq_dandu:
                popupWindowdingdan.setAnimationStyle(R.style.popWindow_animation);
                popupWindowdingdan.showAtLocation(popViewdingdan, Gravity.BOTTOM, 0, 0);
                goumaifangshixushu = 2;
                tcddshuliang.setText("1");
                tanchuan(2);
                break;
            case R.id.rl_spxq_yuyue:
                // With buyType "8" the reserve button only shows a toast; xianshi also gives that
                // button a grey background for the same value.
                if (goumaifangshi.equals("8")) {
                    ToastUtils.showCustomToast(this, "预约已结束");
                } else {
                    popupWindowdingdan.setAnimationStyle(R.style.popWindow_animation);
                    popupWindowdingdan.showAtLocation(popViewdingdan, Gravity.BOTTOM, 0, 0);
                    goumaifangshixushu = 3;
                    tcddshuliang.setText("1");

                    tanchuan(3);
                }

                break;
            case R.id.rl_spxq_tuangou:
                // With buyType "7" the group button only shows a toast; any other value opens the
                // order popup in group mode.
                if (goumaifangshi.equals("7")) {
                    ToastUtils.showCustomToast(this, "耐心等待！团购还没有开始");
                } else {
                    popupWindowdingdan.setAnimationStyle(R.style.popWindow_animation);
                    popupWindowdingdan.showAtLocation(popViewdingdan, Gravity.BOTTOM, 0, 0);
                    goumaifangshixushu = 1;
                    tcddshuliang.setText("1");
                    tanchuan(1);
                }
                break;
            // 分享
            case R.id.button_fenxiang:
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
            // Checks run in order: zero quantity first, then stock against the quantity text. With
            // stock 5 and text "6" the stock toast shows. Otherwise the current mode number goes
            // to xuanzedizhi.
            case R.id.ddtc_queren:
                if (goumaishuliang == 0) {
                    ToastUtils.showCustomToast(this, "数量不能为0");
                    return;
                } else if (kucunshuliang < Integer.valueOf(tcddshuliang.getText().toString().trim())) {
                    ToastUtils.showCustomToast(this, "库存不足");
                    return;
                } else if (goumaifangshixushu == 1) {
                    xuanzedizhi(1);
                } else if (goumaifangshixushu == 2) {
                    xuanzedizhi(2);
                } else if (goumaifangshixushu == 3) {
                    xuanzedizhi(3);
                }
                break;
            case R.id.rl_tanchuan_fanhui:
                popupWindowdingdan.dismiss();
                break;

            // Group mode stays at one piece. Other modes add one with no ceiling here; the stock
            // limit is only enforced by the confirm button.
            case R.id.iv_ddtc_jia:
                if (goumaifangshixushu == 1) {
                    ToastUtils.showCustomToast(this, "亲，拼团商品限购1件哦！");
                } else {
                    goumaishuliang = Integer.valueOf(tcddshuliang.getText().toString().trim()) + 1;
                    tcddshuliang.setText(String.valueOf(goumaishuliang));
                }
                break;
            case R.id.iv_ddtc_jian:
                // The quantity stops at 0: minus from 1 gives 0, a further tap does nothing, and
                // confirm then refuses 0.
                if (Integer.valueOf(tcddshuliang.getText().toString().trim()) != 0) {
                    if (goumaifangshixushu == 1) {
                        ToastUtils.showCustomToast(this, "亲，拼团商品限购1件哦！");
                    } else {
                        goumaishuliang = Integer.valueOf(tcddshuliang.getText().toString().trim()) - 1;
                        tcddshuliang.setText(String.valueOf(goumaishuliang));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     *
     * @param silent
     * @param platform
     */
    private void showShare(boolean silent, String platform) {
        // Every caller passes silent as true with a platform name, so the share goes straight to
        // that platform. Title, text and image come from the last loaded product. The link carries
        // shangpinId as both share and ware id, plus the stored "usrId", or -1 when none is
        // stored.
        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle(biaoti.getText().toString().trim());
        oks.setTitleUrl("http://www.shop.example/xnyx/h5/ware/getWareDetail?shareWareId=" + shangpinId + "&shareUserId=" + SPrefUtils.getInt("usrId", -1) + "&wareId=" + shangpinId);
        oks.setText(fenxiangneirong);
        oks.setUrl("http://www.shop.example/xnyx/h5/ware/getWareDetail?shareWareId=" + shangpinId + "&shareUserId=" + SPrefUtils.getInt("usrId", -1) + "&wareId=" + shangpinId);

        oks.setComment("评论");

        oks.setImageUrl("http://www.shop.example:8888/upload/" + fenxiangtupian);
        oks.setSite(biaoti.getText().toString().trim());

        oks.setSiteUrl("http://www.shop.example/xnyx/h5/ware/getWareDetail?shareWareId=" + shangpinId + "&shareUserId=" + SPrefUtils.getInt("usrId", -1) + "&wareId=" + shangpinId);
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(ShangPinXiangQing.this);
    }

    /**
     * 是否要选择地址
     */

    private void xuanzedizhi(final int buy) {
        // Ordering is checked twice: a local token must exist, then loginByToken must answer state
        // true before XuanZeDiZhi opens. A false state sends the user to DengLu under request code
        // 0; a network error does nothing. Mode 1 sends buyType "2", mode 2 sends "1", mode 3
        // sends "3".
        if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
            HashMap<String, String> map = MyUtils.getMap();
            map.put("token", SPrefUtils.getToken());
            HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/personal/loginByToken", map
                    , new VolleyListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getBoolean("state")) {
                                    Intent intent = new Intent(ShangPinXiangQing.this, XuanZeDiZhi.class);
                                    intent.putExtra("leibie", "1");
                                    if (buy == 1) {
                                        intent.putExtra("buyType", "2");
                                    } else if (buy == 2) {
                                        intent.putExtra("buyType", "1");
                                    } else if (buy == 3) {
                                        intent.putExtra("buyType", "3");
                                    }
                                    // With no tastes an empty "kouwei" is sent. With tastes and
                                    // none picked, a toast shows and the method returns before
                                    // startActivity, so the order popup stays open.
                                    if(kouweiJsonArray.length()==0){
                                        intent.putExtra("kouwei","");
                                    }else {
                                        if(TextUtils.isEmpty(kouweiString)){
                                            ToastUtils.showCustomToast(ShangPinXiangQing.this,"请先选择口味");
                                            return;
                                        }else {
                                            intent.putExtra("kouwei", kouweiString);
                                        }
                                    }

                                    intent.putExtra("shangpinId", shangpinId);
                                    intent.putExtra("shangpinshuliang", tcddshuliang.getText().toString().trim());
                                    intent.putExtra("tuanhao", "");
                                    intent.putExtra("dingdanhao", "");
                                    startActivity(intent);
                                    // The popup is dismissed only after the address screen has
                                    // been started; the early returns above leave it on screen.
                                    popupWindowdingdan.dismiss();
                                } else {
                                    Intent intent = new Intent(ShangPinXiangQing.this, DengLu.class);
                                    intent.putExtra("panduan", "1");
                                    startActivityForResult(intent, 0);
                                    ToastUtils.showCustomToast(ShangPinXiangQing.this, "请先登录");
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } else {
            Intent intent = new Intent(this, DengLu.class);
            intent.putExtra("panduan", "1");
            startActivityForResult(intent, 0);
            ToastUtils.showCustomToast(this, "请先登录");
            return;
        }
    }


    /**
     * viewpager初始化
     */
    private void initViewpager() {
        // Rebuilds the indicator dots, one per image with the first lit, and sets a fresh adapter
        // over 10000 virtual pages. Auto-advance starts only for more than one image: the first
        // step after 3 s, then one every 5 s while jishi holds. A step is skipped while isDragging
        // is set, but the next one is still scheduled.
        bannerpager = (ViewPager) findViewById(R.id.spxq_banner);
        ll_indicotor = (LinearLayout) findViewById(R.id.spxq_ll);
        //动态加载指示灯
        ll_indicotor.removeAllViews();//清楚这个容器里面的所有view
        for (int i = 0; i < tupianList.size(); i++) {

            ImageView imageView = new ImageView(this);
            imageView.setPadding(0, 0, 10, 0);
            if (i == 0) {
                imageView.setImageResource(R.drawable.bannerd);
            } else {
                imageView.setImageResource(R.drawable.bannerd2);

            }
            ll_indicotor.addView(imageView);
        }
        FragmentManager fm = getSupportFragmentManager();
        MyViewPager viewPager = new MyViewPager(fm);
        bannerpager.setAdapter(viewPager);
        bannerpager.setOnPageChangeListener(new MyPageChangeListener());
        if (tupianList.size() > 1) {
            bannerpager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDragging) {

                        // Moves to the next virtual page; the adapter maps it back to a real image
                        // by modulo, so after the last image the first shows again.
                        bannerpager.setCurrentItem(bannerpager.getCurrentItem() + 1);

                    }
                    if (jishi) {
                        bannerpager.postDelayed(this, 5000);
                    }
                }
            }, 3000);
        }

    }


    /**
     * Only idle clears and dragging sets isDragging; the settling state leaves it unchanged, so a
     * fling keeps auto-advance paused until the pager comes to rest.
     */
    private void autoScrollbanner(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE://No operation
                isDragging = false;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING://start Sliding
                isDragging = true;
                break;
            default:
                break;
        }
    }

    /**
     * 中间banner viewpager初始化
     */
    private void zjinitViewpager() {
        // Same dot and adapter setup as the top banner, but nothing is posted here, so the middle
        // banner moves only when swiped.
        zjbannerpager = (ViewPager) findViewById(R.id.spxq_banner_zhongjian);
        zjll_indicotor = (LinearLayout) findViewById(R.id.spxq_ll_zhongjian);
        //动态加载指示灯
        zjll_indicotor.removeAllViews();//清楚这个容器里面的所有view
        for (int i = 0; i < zjbannner.size(); i++) {

            ImageView imageView = new ImageView(this);
            imageView.setPadding(0, 0, 10, 0);
            if (i == 0) {
                imageView.setImageResource(R.drawable.bannerd);
            } else {
                imageView.setImageResource(R.drawable.bannerd2);

            }
            zjll_indicotor.addView(imageView);
        }
        FragmentManager fm = getSupportFragmentManager();
        ZJViewPager viewPager = new ZJViewPager(fm);
        zjbannerpager.setAdapter(viewPager);
        zjbannerpager.setOnPageChangeListener(new ZJPageChangeListener());

    }

    /**
     * 拼团listview
     */
    private void ptlistViewchushihua() {
        // A row click opens PinTuanXiangQing with that group's "id" from ptjsonArray and jiemian
        // "3".
        ptAdater = new PTAdater();
        ptlistView.setAdapter(ptAdater);
        ptlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent ptintent = new Intent(ShangPinXiangQing.this, PinTuanXiangQing.class);
                    ptintent.putExtra("pintuanId", ptjsonArray.getJSONObject(position).getString("id"));
                    ptintent.putExtra("jiemian", "3");
                    startActivity(ptintent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fires every 1000 ms, starting at once, on the Timer's own thread, and hops to the UI thread
     * because refreshData changes ptshijian and calls notifyDataSetChanged, both of which the list
     * reads on the main thread.
     */
    private void refresh() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // 然后更新当前的UI .
                        ptAdater.refreshData();

                    }
                });
            }
        }, 0, 1000);

    }


    /**
     * 拼团Adater
     */
    class PTAdater extends BaseAdapter {
        /**
         * The count is pintuanshu rather than ptjsonArray's length; it stays 0, showing no rows,
         * until a load with buyType "5" or "6".
         */
        @Override
        public int getCount() {
            return pintuanshu;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills a group row with avatar, nickname ("陌生人" when empty), the missing member count
         * from lackNum and the countdown from ptshijian at the same position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_pingtuan, null);
            }
            final ImageView touxiang = MyUtils.getViewFromVH(convertView, R.id.iv_pt_touxiang);
            TextView mingcheng = MyUtils.getViewFromVH(convertView, R.id.tv_pt_xingming);
            TextView shijian = MyUtils.getViewFromVH(convertView, R.id.tv_pt_shijain);
            TextView queyurenshu = MyUtils.getViewFromVH(convertView, R.id.tv_pt_querenshu);
            try {
                if (TextUtils.isEmpty(ptjsonArray.getJSONObject(position).getString("pic"))) {
                    touxiang.setTag("");
                    touxiang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yonghutouxiang));
                } else {
                    // The row's URL is stored as the view tag before loading. On completion the
                    // bitmap is shown only if the tag still matches; a recycled row that has moved
                    // to another group gets the default avatar instead.
                    final String urlStr = "http://www.shop.example:8888/upload/" + ptjsonArray.getJSONObject(position).getString("pic");
                    touxiang.setTag(urlStr);
                    UILUtils.loadImage(urlStr, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            touxiang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yonghutouxiang));
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            touxiang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yonghutouxiang));
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (urlStr.equals(touxiang.getTag())) {
                                touxiang.setImageBitmap(loadedImage);
                            } else {
                                touxiang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yonghutouxiang));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            touxiang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yonghutouxiang));
                        }
                    });
                }
                if (TextUtils.isEmpty(ptjsonArray.getJSONObject(position).getString("nickname"))) {
                    mingcheng.setText("陌生人");
                } else {
                    mingcheng.setText(ptjsonArray.getJSONObject(position).getString("nickname"));
                }
                queyurenshu.setText("还差" + ptjsonArray.getJSONObject(position).getString("lackNum") + "人成团");
                // The countdown is shown as hh:mm:ss with hours taken modulo one day. For example
                // 3725 s gives 1 h, 2 min, 5 s and shows 01:02:05, while 90000 s shows 01:00:00.
                int shijianshu = Integer.valueOf(ptshijian.get(position));
                int shi = shijianshu % (60 * 60 * 24) / (60 * 60);
                int fen = shijianshu % (60 * 60) / (60);
                int miao = shijianshu % 60;
                String shiString;
                String fenString;
                String miaoString;
                if (shi == 0) {
                    shiString = "00";
                } else {
                    if (shi < 10) {
                        shiString = "0" + shi;
                    } else {
                        shiString = String.valueOf(shi);
                    }
                }


                if (fen == 0) {
                    fenString = "00";

                } else {
                    if (fen < 10) {
                        fenString = "0" + fen;
                    } else {
                        fenString = String.valueOf(fen);
                    }
                }
                if (miao == 0) {
                    miaoString = "00";
                } else {
                    if (miao < 10) {
                        miaoString = "0" + miao;
                    } else {
                        miaoString = String.valueOf(miao);
                    }
                }
                shijian.setText("剩余" + shiString + ":" + fenString + ":" + miaoString + "结束");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Lowers each stored second count by one but holds it at zero: "2" becomes "1", then "0",
         * then stays "0". notifyDataSetChanged then redraws the rows.
         */
        public void refreshData() {
            for (int i = 0; i < ptshijian.size(); i++) {
                if (Integer.parseInt(ptshijian.get(i)) == 0) {
                    ptshijian.set(i, "0");
                } else {
                    ptshijian.set(i, String.valueOf(Integer.parseInt(ptshijian.get(i)) - 1));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 商品详情轮播图
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Both banner listeners feed the same isDragging flag through autoScrollbanner.
         */
        @Override
        public void onPageScrollStateChanged(int state) {// 手指按住viewpager的时候，设置为true，手指
            autoScrollbanner(state);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * The lit dot follows the real image index: with 3 images, virtual position 7 gives 7 % 3
         * = 1, so the second dot is lit and the rest are dimmed.
         */
        @Override
        public void onPageSelected(int position) {

            int pos = position % tupianList.size();
            for (int i = 0; i < tupianList.size(); i++) {
                ImageView childAt = (ImageView) ll_indicotor.getChildAt(i);
                if (i == pos) {
                    childAt.setImageResource(R.drawable.bannerd);
                } else {
                    childAt.setImageResource(R.drawable.bannerd2);
                }
            }
        }
    }

    /**
     * 商品中间广告轮播图
     */
    class ZJPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {// 手指按住viewpager的时候，设置为true，手指
            autoScrollbanner(state);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            int pos = position % zjbannner.size();
            for (int i = 0; i < zjbannner.size(); i++) {
                ImageView childAt = (ImageView) zjll_indicotor.getChildAt(i);
                if (i == pos) {
                    childAt.setImageResource(R.drawable.bannerd);
                } else {
                    childAt.setImageResource(R.drawable.bannerd2);
                }
            }
        }
    }


    /**
     * viewpager Adater
     */
    class MyViewPager extends FragmentStatePagerAdapter {

        public MyViewPager(FragmentManager fm) {
            super(fm);
        }

        /**
         * A new fragment is built for every request, and its picture is tupianList at position
         * modulo the list size; with 3 images, position 4 shows index 1.
         */
        @Override
        public Fragment getItem(int position) {
            MeetingBannerFragment bannerFragment = new MeetingBannerFragment();
            for (int i = 0; i < tupianList.size(); i++) {
                bannerFragment.changePicture(tupianList.get(position % tupianList.size()));
            }
            return bannerFragment;
        }

        /**
         * 返回可用的count
         */
        @Override
        public int getCount() {
            // A large fixed count lets auto-advance and swiping run for a long time while getItem
            // wraps back to real images by modulo.
            return 10000;
        }
    }

    /**
     * 中间广告viewpager Adater
     */
    class ZJViewPager extends FragmentStatePagerAdapter {

        public ZJViewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MeetingBannerFragment bannerFragment = new MeetingBannerFragment();
            for (int i = 0; i < zjbannner.size(); i++) {
                bannerFragment.changePicture(zjbannner.get(position % zjbannner.size()));
            }
            return bannerFragment;
        }

        /**
         * 返回可用的count
         */
        @Override
        public int getCount() {
            // Same large virtual count as the top banner; ZJViewPager.getItem wraps with
            // zjbannner's size.
            return 10000;
        }
    }

    /**
     * 温馨提示Adater
     */
    class WXTSAdater extends BaseAdapter {
        /**
         * wxtsArray is swapped for a new array on each load, so the count follows the latest
         * response once notifyDataSetChanged runs.
         */
        @Override
        public int getCount() {
            return wxtsArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row shows "name:  content", or "name:  无" when content is empty.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_wenxintishi, null);
            }
            TextView mingcheng = MyUtils.getViewFromVH(convertView, R.id.tv_wxts_mingcheng);
            try {
                if (TextUtils.isEmpty(wxtsArray.getJSONObject(position).getString("content"))) {

                    mingcheng.setText(wxtsArray.getJSONObject(position).getString("name") + ":  无");
                } else {
                    mingcheng.setText(wxtsArray.getJSONObject(position).getString("name") + ":  " + wxtsArray.getJSONObject(position).getString("content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * 温馨提示listview
     */
    private void wenxintishi() {
        wxtsAdater = new WXTSAdater();
        wxtslistView.setAdapter(wxtsAdater);
    }

    /**
     * 猜你喜欢Adater
     */
    class CNXHAdater extends BaseAdapter {
        /**
         * cnxhArray is replaced by each detail response, and cnxhAdater is notified right after.
         */
        @Override
        public int getCount() {
            return cnxhArray.length();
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
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_cainixihuan, null);
            }
            ImageView tupian = MyUtils.getViewFromVH(convertView, R.id.iv_cnxh_tupian);
            // Image height divides before multiplying, so it comes out in steps of 100: with width
            // 1080 and Dp2Px(30) = 90, 990 / 2 = 495, 495 / 142 = 3, height 300.
            tupian.getLayoutParams().height = (MyUtils.getScreenWidth() - MyUtils.Dp2Px(30)) / 2 / 142 * 100;
            TextView mingcheng = MyUtils.getViewFromVH(convertView, R.id.iv_cnxh_mingcheng);
            TextView jiage = MyUtils.getViewFromVH(convertView, R.id.iv_cnxh_jiage);
            TextView shichangjiage = MyUtils.getViewFromVH(convertView, R.id.iv_cnxh_shichanghngjia);
            ImageView xiaotubiao = MyUtils.getViewFromVH(convertView, R.id.iv_cnxh_xiaotubiao);
            TextView cantuanshu = MyUtils.getViewFromVH(convertView, R.id.iv_htxiangqing_shichangcantuanshu);
            shichangjiage.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            try {
                if (TextUtils.isEmpty(cnxhArray.getJSONObject(position).getString("pic"))) {

                    tupian.setImageResource(R.drawable.moren142);
                } else {
                    UILUtils.displayImage(ShangPinXiangQing.this, "http://www.shop.example:8888/upload/" + cnxhArray.getJSONObject(position).getString("pic"), tupian);
                }
                mingcheng.setText(cnxhArray.getJSONObject(position).getString("introduceText"));
                // The price field follows buyType: "2" shows ygPrice, "1" shows price, any other
                // shows tgPrice with tgNum as the group size, and the small icon is visible only
                // for "5" and "6".
                if (cnxhArray.getJSONObject(position).getString("buyType").equals("2")) {
                    jiage.setText(format.format(new BigDecimal(cnxhArray.getJSONObject(position).getString("ygPrice"))) + "元/份");
                } else if (cnxhArray.getJSONObject(position).getString("buyType").equals("1")) {
                    jiage.setText(format.format(new BigDecimal(cnxhArray.getJSONObject(position).getString("price"))) + "元/份");
                } else {
                    jiage.setText(format.format(new BigDecimal(cnxhArray.getJSONObject(position).getString("tgPrice"))) + "元/份");
                    cantuanshu.setText(cnxhArray.getJSONObject(position).getString("tgNum") + "人团");
                    if (cnxhArray.getJSONObject(position).getString("buyType").equals("5") || cnxhArray.getJSONObject(position).getString("buyType").equals("6")) {
                        xiaotubiao.setVisibility(View.VISIBLE);
                    } else {
                        xiaotubiao.setVisibility(View.GONE);

                    }
                }
                shichangjiage.setText("￥" + cnxhArray.getJSONObject(position).getString("marketPrice"));


            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }
    }

    /**
     * 猜你喜欢listview
     */
    private void cainixihuan() {
        // A tap on a recommended item reloads this same activity with the new id instead of
        // opening another screen; the response scrolls the page back to the top.
        cnxhAdater = new CNXHAdater();
        cnxhGridView.setAdapter(cnxhAdater);
        cnxhGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    shangpinId = cnxhArray.getJSONObject(position).getString("id");
                    shujuqingqiu();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 资质图片Adater
     */
    class TypeAdapter extends BaseAdapter {
        /**
         * Each adapter holds the array given at construction; the detail response builds a new one
         * per load rather than changing this one.
         */
        private JSONArray jsonArray;

        public TypeAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.shangpinxiangqing_zizhi, null);
            }
            ImageView tubiao = MyUtils.getViewFromVH(convertView, R.id.iv_spxq_zizhitubiao);
            try {
                if (TextUtils.isEmpty(jsonArray.getJSONObject(position).getString("pic"))) {
                    tubiao.setImageResource(R.drawable.moren142);
                } else {
                    UILUtils.displayImage(ShangPinXiangQing.this, "http://www.shop.example:8888/upload/" + jsonArray.getJSONObject(position).getString("pic"), tubiao);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }
    }

    /**
     * Acts only when data comes back under request code 0. Result 0 reloads the page with the
     * returned shangpinId and goumaifangshi; the response sets goumaifangshi again from the
     * server. Result 1 shows a login toast and refreshes the collect state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == 0) {
                //有数据返回
                if (resultCode == 0) {
                    scrollview.getRefreshableView().smoothScrollTo(0, 0);
                    shangpinId = data.getStringExtra("shangpinId");
                    goumaifangshi = data.getStringExtra("goumaifangshi");
                    shujuqingqiu();

                } else if (resultCode == 1) {
                    ToastUtils.showCustomToast(this, "登录成功");
                    getPraiseAndCollectStatus();


                }

            }
        }
    }

    /**
     * When state is false isShouCang keeps its old value, but the icons are still redrawn from it.
     * A network error leaves everything as it was.
     */
    private void getPraiseAndCollectStatus() {
        HashMap<String, String> map = MyUtils.getMap();
        map.put("token", SPrefUtils.getToken());
        map.put("wareId", shangpinId);

        HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/ware/getPraiseAndCollectStatus", map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("state")) {
                        isShouCang = jsonObject.getBoolean("isCollect");
                    }
                    if (isShouCang) {
                        ivshoucang.setImageResource(R.drawable.icon_topsc22x);
                        dibushoucahng.setImageResource(R.drawable.icon_topsc22x);
                    } else {
                        ivshoucang.setImageResource(R.drawable.icon_topsc2x);
                        dibushoucahng.setImageResource(R.drawable.shoucanghui);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends type "2" with shangpinId as collectId. The server's msg is toasted in both cases, and
     * the local flag and icons flip only when state is true.
     */
    private void getshoucang(String adddOrDelete) {
        HashMap<String, String> map = MyUtils.getMap();
        map.put("token", SPrefUtils.getToken());
        map.put("addOrDelete", adddOrDelete);
        map.put("type", "2");
        map.put("collectId", shangpinId);

        HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/personal/collect/addOrDelete", map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("state")) {
                        ToastUtils.showCustomToast(ShangPinXiangQing.this, jsonObject.getString("msg"));
                        if (isShouCang) {
                            isShouCang = false;
                            ivshoucang.setImageResource(R.drawable.icon_topsc2x);
                            dibushoucahng.setImageResource(R.drawable.shoucanghui);

                        } else {
                            isShouCang = true;
                            ivshoucang.setImageResource(R.drawable.icon_topsc22x);
                            dibushoucahng.setImageResource(R.drawable.icon_topsc22x);
                        }
                    } else {
                        ToastUtils.showCustomToast(ShangPinXiangQing.this, jsonObject.getString("msg"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows sections and bottom buttons for goumaifangshi: "1" single buy only, "2" reserve with
     * its countdown, "8" the reserve layout plus the ended image and a grey button, and any other
     * value the group layout with sub-cases. It reads shangpin, so it runs after the detail
     * response has set it.
     */
    private void xianshi() {
        if (goumaifangshi.equals("1")) {
            qubie2.setVisibility(View.GONE);
            yuyueshijian.setVisibility(View.GONE);
            pintuanbiaoyti.setVisibility(View.GONE);
            ptlistView.setVisibility(View.GONE);
            dibuscfx.setVisibility(View.VISIBLE);
            dibuyuyue.setVisibility(View.GONE);
            dibudandu.setVisibility(View.VISIBLE);
            dibutuangou.setVisibility(View.GONE);

            tuanwenzi.setVisibility(View.GONE);
            zongxiaoliang.setVisibility(View.VISIBLE);
            yushoushuliang.setVisibility(View.GONE);
            yuyuewanfa.setVisibility(View.GONE);
            try {
                zongliang.setText("总销量：" + shangpin.getString("sellNum") + "件");
                dbdanjia.setText("￥" + format.format(new BigDecimal(shangpin.getString("price"))) + "/份");
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (goumaifangshi.equals("2")) {
            qubie2.setVisibility(View.GONE);
            yuyueshijian.setVisibility(View.VISIBLE);
            pintuanbiaoyti.setVisibility(View.GONE);
            ptlistView.setVisibility(View.GONE);
            daojishibiaoti.setText("预约发货倒计时");
            dibuscfx.setVisibility(View.VISIBLE);
            dibuyuyue.setVisibility(View.VISIBLE);
            dibudandu.setVisibility(View.GONE);
            dibutuangou.setVisibility(View.GONE);
            tuanwenzi.setVisibility(View.GONE);
            zongxiaoliang.setVisibility(View.GONE);
            yushoushuliang.setVisibility(View.VISIBLE);
            yuyuewanfa.setVisibility(View.VISIBLE);
            try {
                yyshijian.setText(shangpin.getString("ygRemark"));
                yushoushu.setText("预售数量：" + shangpin.getString("ygLimit") + "份" + "       剩余数量：" + shangpin.getString("ygLave"));
                dbyuyuejia.setText("￥" + format.format(new BigDecimal(shangpin.getString("ygPrice"))) + "/份");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (goumaifangshi.equals("8")) {
            yijieshu.setVisibility(View.VISIBLE);
            qubie2.setVisibility(View.GONE);
            yuyueshijian.setVisibility(View.VISIBLE);
            pintuanbiaoyti.setVisibility(View.GONE);
            ptlistView.setVisibility(View.GONE);
            daojishibiaoti.setText("预约发货倒计时");
            dibuscfx.setVisibility(View.VISIBLE);
            dibuyuyue.setVisibility(View.VISIBLE);
            dibudandu.setVisibility(View.GONE);
            dibutuangou.setVisibility(View.GONE);
            tuanwenzi.setVisibility(View.GONE);
            zongxiaoliang.setVisibility(View.GONE);
            yushoushuliang.setVisibility(View.VISIBLE);
            yuyuewanfa.setVisibility(View.VISIBLE);
            dibuyuyueanniu.setBackgroundResource(R.drawable.huiseyuanjiao);
            try {
                yyshijian.setText(shangpin.getString("ygRemark"));
                yushoushu.setText("预售数量：" + shangpin.getString("ygLimit") + "份" + "       剩余数量：" + shangpin.getString("ygLave"));
                dbyuyuejia.setText("￥" + format.format(new BigDecimal(shangpin.getString("ygPrice"))) + "/份");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            qubie2.setVisibility(View.VISIBLE);
            yuyueshijian.setVisibility(View.GONE);
            pintuanbiaoyti.setVisibility(View.VISIBLE);
            ptlistView.setVisibility(View.VISIBLE);
            dibuscfx.setVisibility(View.GONE);
            dibuyuyue.setVisibility(View.GONE);
            dibudandu.setVisibility(View.VISIBLE);
            dibutuangou.setVisibility(View.VISIBLE);
            tuanwenzi.setVisibility(View.VISIBLE);
            yuyuewanfa.setVisibility(View.GONE);
            zongxiaoliang.setVisibility(View.VISIBLE);
            yushoushuliang.setVisibility(View.GONE);
            // Within the group layout, "3" and "4" hide the group list and "5", "6", "7" show it.
            // "3", "5" and "7" set the countdown title, while "4" and "6" hide qubie2.
            if (goumaifangshi.equals("3")) {
                pintuanbiaoyti.setVisibility(View.GONE);
                ptlistView.setVisibility(View.GONE);
                daojishibiaoti.setText("开团结束倒计时");
            } else if (goumaifangshi.equals("4")) {
                pintuanbiaoyti.setVisibility(View.GONE);
                ptlistView.setVisibility(View.GONE);
                qubie2.setVisibility(View.GONE);
            } else if (goumaifangshi.equals("5")) {
                pintuanbiaoyti.setVisibility(View.VISIBLE);
                ptlistView.setVisibility(View.VISIBLE);
                daojishibiaoti.setText("团购结束倒计时");
            } else if (goumaifangshi.equals("6")) {
                pintuanbiaoyti.setVisibility(View.VISIBLE);
                ptlistView.setVisibility(View.VISIBLE);
                qubie2.setVisibility(View.GONE);
            } else if (goumaifangshi.equals("7")) {
                pintuanbiaoyti.setVisibility(View.VISIBLE);
                ptlistView.setVisibility(View.VISIBLE);
                daojishibiaoti.setText("开始团购倒计时");
            }
            try {
                zongliang.setText("总销量：" + shangpin.getString("sellNum") + "件");
                dbdanjia.setText("￥" + format.format(new BigDecimal(shangpin.getString("price"))) + "/份");
                dbtuanjia.setText("￥" + format.format(new BigDecimal(shangpin.getString("tgPrice"))) + "/份");
                dbtuanrshu.setText(shangpin.getString("tgNum") + "人团");
                // The invite count is the group size minus the opener: tgNum "3" gives "邀请2人参团".
                cantuanshu.setText("*开团并邀请" + (Integer.valueOf(shangpin.getString("tgNum")) - 1) + "人参团，人数不足自动退款，详见");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    //WebService请求数据
    private void shujuqingqiu() {
        // Token is added only when one is stored, letting the server report isLogin and isCollect
        // for that user. On state false the server's msg is toasted; on a network error nothing
        // changes.
        HashMap<String, String> map = MyUtils.getMap();
        if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
            map.put("token", SPrefUtils.getToken());
        }
        map.put("wareId", shangpinId);

        HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/ware/getWareDetail", map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("state")) {
                        tupianList.clear();
                        zjbannner.clear();
                        zhenggeyemian.setVisibility(View.VISIBLE);
                        dibujiemian.setVisibility(View.VISIBLE);
                        isLogin = jsonObject.getBoolean("isLogin");
                        isShouCang = jsonObject.getBoolean("isCollect");
                        if (isShouCang) {
                            ivshoucang.setImageResource(R.drawable.icon_topsc22x);
                            dibushoucahng.setImageResource(R.drawable.icon_topsc22x);
                        } else {
                            ivshoucang.setImageResource(R.drawable.icon_topsc2x);
                            dibushoucahng.setImageResource(R.drawable.shoucanghui);
                        }
                        shangpin = jsonObject.getJSONObject("ware");
                        biaoti.setText(shangpin.getString("name"));
                        goumaifangshi = shangpin.getString("buyType");
                        fenxiangtupian = shangpin.getString("pic");
                        fenxiangneirong = shangpin.getString("introduceText");
                        // The response nests a second "ware" object inside "ware"; its id, title
                        // and introduceText feed the header block and the rich-text link.
                        JSONObject toubu = shangpin.getJSONObject("ware");
                        pinleiId = toubu.getString("id");
                        JSONArray bannner = shangpin.getJSONArray("warePicList");
                        // No pictures shows the default image; one picture loads into the single
                        // ImageView; two or more fill tupianList and build the pager, which hides
                        // the single image.
                        if (bannner.length() == 0) {
                            dingbubannner.setVisibility(View.VISIBLE);
                            frameLayout.setVisibility(View.GONE);
                            dingbubannner.setImageResource(R.drawable.moren177);
                        } else if (bannner.length() == 1) {
                            dingbubannner.setVisibility(View.VISIBLE);
                            frameLayout.setVisibility(View.GONE);
                            UILUBtils.displayImage(ShangPinXiangQing.this, "http://www.shop.example:8888/upload/" + bannner.getJSONObject(0).getString("pic"), dingbubannner);

                        } else if (bannner.length() > 1) {
                            dingbubannner.setVisibility(View.GONE);
                            frameLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < bannner.length(); i++) {
                                tupianList.add(bannner.getJSONObject(i).getString("pic"));
                            }
                            initViewpager();
                        }
                        biaotijianjie.setText(toubu.getString("title"));
                        if (TextUtils.isEmpty(toubu.getString("introduceText"))) {
                            jianjieneirong.setVisibility(View.GONE);
                        } else {
                            jianjieneirong.setVisibility(View.VISIBLE);
                            jianjieneirong.setText(toubu.getString("introduceText"));
                        }
                        JSONArray plzzArray = jsonObject.getJSONArray("wareAptitudePic");

                        if (plzzArray.length() == 0) {
                            pinleizizhi.setVisibility(View.GONE);
                        } else {
                            pinleizizhi.setVisibility(View.VISIBLE);
                            pltypeAdp = new TypeAdapter(plzzArray);
                            pinleizizhi.setAdapter(pltypeAdp);
                        }

                        dizhi.setText(shangpin.getString("address"));

                        // Price shown under the banner: ygPrice for "2" and "8", price for "1",
                        // tgPrice for any other buyType.
                        if (goumaifangshi.equals("2") || goumaifangshi.equals("8")) {
                            danjia.setText("￥" + format.format(new BigDecimal(shangpin.getString("ygPrice"))));
                        } else if (goumaifangshi.equals("1")) {
                            danjia.setText("￥" + format.format(new BigDecimal(shangpin.getString("price"))));
                        } else {
                            danjia.setText("￥" + format.format(new BigDecimal(shangpin.getString("tgPrice"))));
                        }
                        shichangjia.setText("￥" + shangpin.getString("marketPrice") + "（市场价）");

                        shijianshu = Integer.parseInt(shangpin.getString("timer"));//剩余时间格式化秒数
                        /***获取自己商品广告轮播图***/
                        JSONArray zjJsonArray = shangpin.getJSONArray("sellerWarePic");
                        if (zjJsonArray.length() == 0) {
                            zhongjianbannner.setVisibility(View.VISIBLE);
                            zhingjianframeLayout.setVisibility(View.GONE);
                            zhongjianbannner.setImageResource(R.drawable.moren177);
                        } else if (zjJsonArray.length() == 1) {
                            zhongjianbannner.setVisibility(View.VISIBLE);
                            zhingjianframeLayout.setVisibility(View.GONE);
                            UILUBtils.displayImage(ShangPinXiangQing.this, "http://www.shop.example:8888/upload/" + zjJsonArray.getJSONObject(0).getString("pic"), zhongjianbannner);

                        } else if (zjJsonArray.length() > 1) {
                            zhongjianbannner.setVisibility(View.GONE);
                            zhingjianframeLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < zjJsonArray.length(); i++) {
                                zjbannner.add(zjJsonArray.getJSONObject(i).getString("pic"));
                            }
                            zjinitViewpager();
                        }


                        if (TextUtils.isEmpty(shangpin.getString("introduceText"))) {
                            shangpinmingcheng.setVisibility(View.GONE);
                        } else {
                            shangpinmingcheng.setVisibility(View.VISIBLE);
                            shangpinmingcheng.setText(shangpin.getString("introduceText"));
                        }
                        if (TextUtils.isEmpty(shangpin.getString("introduce"))) {
                            shangpinjianjie.setVisibility(View.GONE);
                        } else {
                            shangpinjianjie.setVisibility(View.VISIBLE);
                            shangpinjianjie.setText(shangpin.getString("introduce"));
                        }
                        JSONArray spzzArray = jsonObject.getJSONArray("sellerWareAptitudePic");
                        if (spzzArray.length() == 0) {
                            shangpinzizhi.setVisibility(View.GONE);
                        } else {
                            shangpinzizhi.setVisibility(View.VISIBLE);
                            sptypeAdp = new TypeAdapter(spzzArray);
                            shangpinzizhi.setAdapter(sptypeAdp);
                        }


                        // Each spec field shows "——" when it is empty or holds the word "null",
                        // which org.json's getString returns for a JSON null.
                        if (TextUtils.isEmpty(shangpin.getString("name")) || shangpin.getString("name").equals("null")) {
                            pinming.setText("——");
                        } else {
                            pinming.setText(shangpin.getString("name"));
                        }
                        if (TextUtils.isEmpty(shangpin.getString("address")) || shangpin.getString("address").equals("null")) {
                            chandi.setText("——");
                        } else {
                            chandi.setText(shangpin.getString("address"));
                        }
                        if (TextUtils.isEmpty(jsonObject.getString("taste")) || jsonObject.getString("taste").equals("null")) {
                            kouwei.setText("——");
                        } else {
                            kouwei.setText(jsonObject.getString("taste"));
                        }
                        if (TextUtils.isEmpty(shangpin.getString("brand")) || shangpin.getString("brand").equals("null")) {
                            pinpai.setText("——");
                        } else {
                            pinpai.setText(shangpin.getString("brand"));
                        }
                        if (TextUtils.isEmpty(shangpin.getString("weight")) || shangpin.getString("weight").equals("null")) {
                            zhongliang.setText("——");
                        } else {
                            zhongliang.setText(shangpin.getString("weight"));
                        }
                        if (TextUtils.isEmpty(shangpin.getString("pack")) || shangpin.getString("pack").equals("null")) {
                            baozhuang.setText("——");
                        } else {
                            baozhuang.setText(shangpin.getString("pack"));
                        }
                        if (TextUtils.isEmpty(shangpin.getString("guarantee")) || shangpin.getString("guarantee").equals("null")) {
                            baozhiqi.setText("——");
                        } else {
                            baozhiqi.setText(shangpin.getString("guarantee"));
                        }
                        if (TextUtils.isEmpty(shangpin.getString("storage")) || shangpin.getString("storage").equals("null")) {
                            cucun.setText("——");
                        } else {
                            cucun.setText(shangpin.getString("storage"));
                        }
                        if (TextUtils.isEmpty(shangpin.getString("material")) || shangpin.getString("material").equals("null")) {
                            peiliao.setText("——");
                        } else {
                            peiliao.setText(shangpin.getString("material"));
                        }
                        if (TextUtils.isEmpty(shangpin.getString("location")) || shangpin.getString("location").equals("null")) {
                            changzhi.setText("——");
                        } else {
                            changzhi.setText(shangpin.getString("location"));
                        }
                        // The group list is read only for buyType "5" or "6"; with fewer than
                        // three groups the "more" label is hidden.
                        if (goumaifangshi.equals("5") || goumaifangshi.equals("6")) {
                            ptjsonArray = jsonObject.getJSONArray("groupList");
                            pintuanshu = ptjsonArray.length();
                            ptshijian.clear();
                            for (int i = 0; i < ptjsonArray.length(); i++) {
                                ptshijian.add(ptjsonArray.getJSONObject(i).getString("timeLave"));
                            }

                            if (pintuanshu < 3) {
                                gengduopintuan.setVisibility(View.GONE);
                            }
                            ptAdater.notifyDataSetChanged();
                        }
                        wxtsArray = shangpin.getJSONArray("warmPromptList");
                        wxtsAdater.notifyDataSetChanged();
                        cnxhArray = jsonObject.getJSONArray("guessLikeList");
                        cnxhAdater.notifyDataSetChanged();
                        kouweiJsonArray = shangpin.getJSONArray("sellerWareTasteList");
                        // Rebuilt after kouweiJsonArray is set, because that array decides whether
                        // the popup shows its taste grid.
                        initPopupWindowdingdan();
                        // Runs after goumaifangshi and shangpin are set, since every branch in
                        // xianshi reads them.
                        xianshi();
                        scrollview.getRefreshableView().smoothScrollTo(0, 0);
                    } else {
                        ToastUtils.showCustomToast(ShangPinXiangQing.this, jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 剩下时间格式化时分秒
     */
    private void fenge(int shijianshu) {
        // Splits seconds into days, hours, minutes and seconds, one digit per box. For example
        // 90061 s gives 1 day, 1 h, 1 min, 1 s: days show "0","1" with tian1 hidden, and each
        // other pair shows "0","1". Negative input changes nothing, so the display stays at the
        // last non-negative value.
        if (shijianshu >= 0) {
            int tian = shijianshu / (60 * 60 * 24);
            int shi = shijianshu % (60 * 60 * 24) / (60 * 60);
            int fen = shijianshu % (60 * 60) / (60);
            int miao = shijianshu % 60;
            if (String.valueOf(tian).length() == 1) {
                tian1.setVisibility(View.INVISIBLE);
                tian2.setText("0");
                tian3.setText("" + tian);
            } else if (String.valueOf(tian).length() == 2) {
                tian1.setVisibility(View.INVISIBLE);
                tian2.setText(String.valueOf(String.valueOf(tian).charAt(0)));
                tian3.setText(String.valueOf(String.valueOf(tian).charAt(1)));


            } else if (String.valueOf(tian).length() == 3) {
                tian1.setText(String.valueOf(String.valueOf(tian).charAt(0)));
                tian2.setText(String.valueOf(String.valueOf(tian).charAt(1)));
                tian3.setText(String.valueOf(String.valueOf(tian).charAt(2)));


            }
            if (String.valueOf(shi).length() == 1) {
                shi1.setText("0");
                shi2.setText("" + shi);
            } else if (String.valueOf(shi).length() == 2) {
                shi1.setText(String.valueOf(String.valueOf(shi).charAt(0)));
                shi2.setText(String.valueOf(String.valueOf(shi).charAt(1)));
            }
            if (String.valueOf(fen).length() == 1) {
                fen1.setText("0");
                fen2.setText("" + fen);
            } else if (String.valueOf(fen).length() == 2) {
                fen1.setText(String.valueOf(String.valueOf(fen).charAt(0)));
                fen2.setText(String.valueOf(String.valueOf(fen).charAt(1)));
            }
            if (String.valueOf(miao).length() == 1) {
                miao1.setText("0");
                miao2.setText("" + miao);
            } else if (String.valueOf(miao).length() == 2) {
                miao1.setText(String.valueOf(String.valueOf(miao).charAt(0)));
                miao2.setText(String.valueOf(String.valueOf(miao).charAt(1)));
            }
        }

    }

    /**
     * 分享
     */
    private void initPopupWindow() {

        // Full-screen popup for the share buttons, whose clicks go to onClick. Taps on the blank
        // area dismiss it, and focus with a background drawable lets the back key and outside
        // touches close it.
        popView = getLayoutInflater().inflate(R.layout.stone_share_layout, null);
        popView.findViewById(R.id.lay_share_weixin).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_friend).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_QQ).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_Qzone).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_weibo).setOnClickListener(this);
        popView.findViewById(R.id.button_fenxiang).setOnClickListener(this);
        popView.findViewById(R.id.lay_share_tengxunweibo).setOnClickListener(this);
        View mKongBai = popView.findViewById(R.id.student_share_kongbai);
        WindowManager manager = getWindowManager();
        int windowH = manager.getDefaultDisplay().getHeight();

        mKongBai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * 弹出层
     */
    private PopupWindow popupWindowdingdan;
    /**
     * Two-decimal price format set in initUI; BigDecimal "12.5" formats as "12.50".
     */
    private DecimalFormat format;
    private TextView dbyuyuejia;

    /**
     * Inflates a fresh order layout and rebinds the tcdd* fields to its views, replacing the
     * previous popup object. The taste grid shows only when tastes exist; a tap stores the
     * position and taste, shows "已选" with it and redraws so that cell is highlighted.
     */
    private void initPopupWindowdingdan() {

        popViewdingdan = getLayoutInflater().inflate(R.layout.tanchuang_dindgan, null);
        popViewdingdan.findViewById(R.id.ddtc_queren).setOnClickListener(this);
        popViewdingdan.findViewById(R.id.iv_ddtc_jia).setOnClickListener(this);
        popViewdingdan.findViewById(R.id.iv_ddtc_jian).setOnClickListener(this);
        popViewdingdan.findViewById(R.id.rl_tanchuan_fanhui).setOnClickListener(this);
        View mKongBai = popViewdingdan.findViewById(R.id.tanchuang_dingdan_kongbai);
        tcddtouxiang = (ImageView) popViewdingdan.findViewById(R.id.iv_ddtc_tuxiang);
        tcddjiage = (TextView) popViewdingdan.findViewById(R.id.iv_ddtc_jiage);
        tcddkucun = (TextView) popViewdingdan.findViewById(R.id.iv_ddtc_kucun);
        tcddxiangou = (TextView) popViewdingdan.findViewById(R.id.iv_ddtc_xiangou);
        tcddshuliang = (TextView) popViewdingdan.findViewById(R.id.iv_ddtc_shuliang);
        final TextView qxzkw = (TextView) popViewdingdan.findViewById(R.id.tv_ddtc_xzkouwei);
        TextView kw = (TextView) popViewdingdan.findViewById(R.id.tv_ddtc_xzkw);
        GridView kwGridView = (GridView) popViewdingdan.findViewById(R.id.gv_ddtc_kouwei);
        if (kouweiJsonArray.length() == 0) {
            qxzkw.setVisibility(View.GONE);
            kw.setVisibility(View.GONE);
            kwGridView.setVisibility(View.GONE);
        } else {
            qxzkw.setVisibility(View.VISIBLE);
            kw.setVisibility(View.VISIBLE);
            kwGridView.setVisibility(View.VISIBLE);
            kwGridView.setAdapter(kwAdater);
            kwGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        kwint = position;
                        kouweiString = kouweiJsonArray.getJSONObject(position).getString("taste");
                        qxzkw.setText("已选： “" + kouweiString + "”");
                        kwAdater.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }


        WindowManager manager = getWindowManager();
        int windowH = manager.getDefaultDisplay().getHeight();

        mKongBai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowdingdan.dismiss();
            }
        });
        popupWindowdingdan = new PopupWindow(popViewdingdan, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindowdingdan.setFocusable(true);
        popupWindowdingdan.setBackgroundDrawable(new BitmapDrawable());
        popupWindowdingdan.setOutsideTouchable(true);
    }

    /**
     * Fills the popup for a mode: 1 uses tgPrice and tgStock with the one-piece note, 2 uses price
     * and stock, 3 uses ygPrice and ygLave. The stock string is parsed into kucunshuliang for the
     * confirm check.
     */
    private void tanchuan(int buyType) {
        goumaishuliang = 1;// 打开弹窗时数量复位为1
        try {
            if (TextUtils.isEmpty(shangpin.getString("pic"))) {
                tcddtouxiang.setImageResource(R.drawable.moren142);
            } else {
                UILUtils.displayImage(ShangPinXiangQing.this, "http://www.shop.example:8888/upload/" + shangpin.getString("pic"), tcddtouxiang);
            }
            if (buyType == 1) {
                tcddjiage.setText("￥" + format.format(new BigDecimal(shangpin.getString("tgPrice"))));
                kucunshuliang = Integer.valueOf(shangpin.getString("tgStock"));
                tcddkucun.setText("库存：" + shangpin.getString("tgStock") + "件");
                tcddxiangou.setText("(限购1件)");
                tcddxiangou.setVisibility(View.VISIBLE);
            } else if (buyType == 2) {
                tcddjiage.setText("￥" + format.format(new BigDecimal(shangpin.getString("price"))));
                tcddkucun.setText("库存：" + shangpin.getString("stock") + "件");
                kucunshuliang = Integer.valueOf(shangpin.getString("stock"));
                tcddxiangou.setVisibility(View.GONE);
            } else if (buyType == 3) {
                tcddjiage.setText("￥" + format.format(new BigDecimal(shangpin.getString("ygPrice"))));
                tcddkucun.setText("库存：" + shangpin.getString("ygLave") + "件");
                kucunshuliang = Integer.valueOf(shangpin.getString("ygLave"));
                tcddxiangou.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 口味Adater
     */
    class KWAdater extends BaseAdapter {
        /**
         * Counts kouweiJsonArray as it stands; it is replaced on every detail load.
         */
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

        /**
         * The cell at kwint gets white text on the red background, and every other cell gets grey
         * text on the grey background; notifyDataSetChanged after a tap repaints all cells.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_shangpingkouwei, null);
            }
            TextView mingchneg = MyUtils.getViewFromVH(convertView, R.id.tv_adapter_shangpinkouwei_mingcheng);

            try {
                mingchneg.setText(kouweiJsonArray.getJSONObject(position).getString("taste"));
                if (kwint == position) {
                    mingchneg.setTextColor(Color.parseColor("#ffffff"));
                    mingchneg.setBackgroundResource(R.drawable.hongseyuanjiao);
                } else {
                    mingchneg.setTextColor(Color.parseColor("#666666"));
                    mingchneg.setBackgroundResource(R.drawable.huiseyuanjiao);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Sleeps one second, then sends message 1 to handler, repeating while jishi holds; the loop
     * ends within a second after onDestroy clears it.
     */
    class ThreadShow implements Runnable {//时间

        @Override
        public void run() {
            while (jishi) {

                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created on the main thread as a field, so messages are handled there. Message 1 lowers
     * shijianshu by one and redraws the countdown through fenge; other message codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    shijianshu--;

                    fenge(shijianshu);

                    break;


            }
        }
    };
}
