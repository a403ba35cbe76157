/*
 * Holds app-wide constants and shared static state. Most endpoint URLs are built by joining a path
 * onto ShuJu, and the rest are full literal addresses on a few hosts. Share-page prefixes end in
 * "=" or "?" so callers can append an id or a query. Storage paths come from APPDIR, which is read
 * from external storage when the class initializes. The mutable lists, strings and int flags near
 * the end are plain static fields that any class can read or replace, and they last only as long
 * as the process.
 */
package com.quavavia.urtils;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.quavavia.BaseActvity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so callers read them as Constans.X without creating an instance.
 */
public class Constans {

    /**
     * Upload base on the legacy host. As a static final String literal it is a compile-time
     * constant, so its text is copied into each class that reads it; changing it means rebuilding
     * those classes too.
     */
    public static final String IMGROOTHOST = "http://www.legacy-portal.example:8080/zhonghe/upload/";

    /**
     * Prefix for most endpoint fields in this class. Each such field is ShuJu plus a path; for
     * example denglu is ShuJu + "/xnyx/personal/login". Because only constants are joined, those
     * URLs are also compile-time constants, so a change here reaches callers only after they are
     * recompiled.
     */
    public static final String ShuJu = "https://www.shop-service.example/webservice/";

    /**
     * Image base on the shop host, kept apart from IMGROOTHOST. No field in this class is built
     * from it, so callers join paths onto it themselves.
     */
    public static final String TuPian = "http://www.shop-service.example:8888/upload/";
    //登录
    public static final String denglu =ShuJu+"/xnyx/personal/login";

    //令牌登录
    public static final String fuwuqidenglu =ShuJu+"/xnyx/personal/loginByToken";

    //退出登录
    public static final String shanchu =ShuJu+"/xnyx/personal/logout";

    //获取验证码
    public static final String yanzhengma =ShuJu+"/verCode/getVerCode";

    //第三方登录
    public static final String disanfangdenglu =ShuJu+"/xnyx/personal/loginByThird";

    //注册
    public static final String zhuce =ShuJu+"/xnyx/personal/register";

    //完善信息
    public static final String xiugaixinxi =ShuJu+"/xnyx/personal/updateUserInfo";

    //忘记密码
    public static final String wangjimima =ShuJu+"/xnyx/personal/forgetPwd";

    //绑定手机
    public static final String bangdingshouji =ShuJu+"/xnyx/personal/doBindding";

    //上架获取省份
    public static final String shengfen =ShuJu+"/address/getProvince";

    //上架获取市
    public static final String shi =ShuJu+"/address/getCity";

    //上架获取县
    public static final String quxian =ShuJu+"address/getArea";

    //获取城市商品
    public static final String chengshishangpin =ShuJu+"/xnyx/ware/getCityWare";

    //获取城市热门商家
    public static final String chengshishangjia =ShuJu+"/xnyx/ware/getCitySeller";

    //获取城市简介
    public static final String chengshijianjie =ShuJu+"/xnyx/ware/getCityDetail";

    //记录登录时间
    public static final String jiludenglushijian =ShuJu+"xnyx/personal/updateLoginInfo";

    //首页轮播
    public static final String sybanner =ShuJu+"/xnyx/banner/getBanner";

    //首页分类
    public static final String syleibie =ShuJu+"/xnyx/ware/getWareType";

    //首页商品
    public static final String syshangpin =ShuJu+"/xnyx/ware/getIndexWare";

    //首页话题
    public static final String syhuati =ShuJu+"/xnyx/topic/getIndexTopic";

    //搜索框
    public static final String sousuokuang =ShuJu+"/xnyx/ware/fuzzySearch";

    //商品分类
    public static final String shangpinleibie =ShuJu+"/xnyx/ware/searceWare";

    //用户个人信息
    public static final String wodexinxi =ShuJu+"/xnyx/personal/getUserInfo";

    //个人主页
    public static final String gerenzhuye =ShuJu+"/xnyx/personal/uzone";

    //商品详情
    public static final String shangpinxiangqing =ShuJu+"/xnyx/ware/getWareDetail";

    //商家详情
    public static final String shangjia =ShuJu+"/xnyx/seller/getSellerDetail";

    //商家商品
    public static final String shangjiashangpin =ShuJu+"/xnyx/seller/getSellerWare";

    //商品评论
    public static final String shangpinpinglun =ShuJu+"/xnyx/seller/ware/comment/getAllComment";

    //商品评价
    public static final String shangpinpingjia =ShuJu+"/xnyx/seller/ware/comment/addComment";

    //生成订单
    public static final String querendingdan =ShuJu+"/xnyx/order/buyNew";

    //查询订单付款情况
    public static final String querendingdanhao =ShuJu+"/xnyx/order/payCheck";

    //生成订单的商品列表
    public static final String querendingdanshangpin =ShuJu+"/xnyx/order/orderDetail";

    //订单详情
    public static final String dingdanxiangqing =ShuJu+"/xnyx/order/orderDetail";

    //确认收货
    public static final String querenshouhuo =ShuJu+"/xnyx/order/checkReceive";

    //使用地址列表页
    public static final String xuanzedizhi =ShuJu+"/xnyx/address/loadAddress";

    //修改订单
    public static final String xiugaidingdan =ShuJu+"/xnyx/order/checkOrder";

    //将支付成功的订单保存
    public static final String zhifuchenggonghuidiao =ShuJu+"/xnyx/order/getPayInfo";

    //个人页面我的订单数量
    public static final String dingdanshuliang =ShuJu+"/xnyx/order/getNumByStatus";

    //添加收货地址
    public static final String zengjiadizhi =ShuJu+"/xnyx/address/add";

    //删除收货地址
    public static final String shanchudizhi =ShuJu+"/xnyx/address/delete";

    //修改收货地址
    public static final String xiugaidizhi =ShuJu+"/xnyx/address/update";

    //撤销退款申请
    public static final String cexiaofuwu =ShuJu+"/xnyx/return/cancel";

    //删除订单
    public static final String shanchudingdan =ShuJu+"/xnyx/order/deleteOrder";

    //修改订单号
    public static final String xiugaidingdanhao =ShuJu+"/xnyx/order/changeOrderNo";

    //查看申请进度
    public static final String shenqingdengdai =ShuJu+"/xnyx/return/getReturnInfo";

    //订单消息
    public static final String dingdanxiaoxi =ShuJu+"/xnyx/personal/getMessagesList";

    //我的消息
    public static final String wodexiaoxi =ShuJu+"/xnyx/personal/getMessageItems";

    //未读消息数量
    public static final String xiaoxishumu =ShuJu+"/xnyx/personal/getMessageNum";

    //将消息阅读
    public static final String xiaoxizhuangtai =ShuJu+"/xnyx/personal/markRead";

    //收藏和点赞状态
    public static final String shoudian =ShuJu+"/xnyx/ware/getPraiseAndCollectStatus";

    //收藏状态
    public static final String shoucangzhuangtai =ShuJu+"/xnyx/personal/collect/getCollectStatus";

    //收藏或者取消收藏
    public static final String shangpinshoucang =ShuJu+"/xnyx/personal/collect/addOrDelete";

    //点赞或者取消点赞
    public static final String shangpindianzan =ShuJu+"/xnyx/personal/praise/addOrDelete";

    //判断订单是否存在
    public static final String dingdancunzai =ShuJu+"/xnyx/order/checkOrderExit";

    //获取退款原因
    public static final String tuikuanyuanyin =ShuJu+"/xnyx/return/getBasicApplyExpInfo";

    //申请退款
    public static final String tuikuanshengqing =ShuJu+"/xnyx/return/apply";

    //查询物流公司
    public static final String wuliugongsi =ShuJu+"/xnyx/return/getBasicEmsInfo";

    //提交物流信息
    public static final String tijiaowuliuxinxi =ShuJu+"/xnyx/return/writeEmsInfo";

    //查询物流信息
    public static final String wuliuxinxi =ShuJu+"/xnyx/order/queryEms";

    //猜你喜欢
    public static final String cainixihuan =ShuJu+"/xnyx/ware/like";

    //获取theme话题类型
    public static final String huatileixing =ShuJu+"/xnyx/topic/getTopicType";

    //发布话题类型
    public static final String shangwuhuatileixing =ShuJu+"/xnyx/topic/getTopicTypes";

    //获取推荐话题
    public static final String huatibiaoti =ShuJu+"/xnyx/personal/topic/topicRecommend";

    //话圈搜索
    public static final String shangwushuju =ShuJu+"/xnyx/topic/searceTopic";

    //发布商务话题
    public static final String huatifabu =ShuJu+"/xnyx/personal/topic/release";

    //点赞
    public static final String huatidianzan =ShuJu+"/xnyx/personal/topic/getTopicPraise";

    //取消点赞
    public static final String huatiquxiaodianzan =ShuJu+"/xnyx/personal/topic/getTopicUnPraise";

    //关注
    public static final String guanzhu =ShuJu+"/xnyx/personal/addAttentionPerson";

    //取消关注
    public static final String quxiaoguanzhu =ShuJu+"/xnyx/personal/topic/getTopicUnFocus";

    //删除话题
    public static final String shanchuhuati =ShuJu+"/xnyx/personal/topic/deleteTopic";

    //评论话题
    public static final String pinglunhuifu =ShuJu+"/xnyx/personal/topic/addComment";

    //删除评论
    public static final String pinglunshangchu =ShuJu+"/xnyx/personal/topic/deleteComment";

    //获取话题内容
    public static final String huatixiangqing =ShuJu+"/xnyx/topic/getTopicById";

    //关注话题
    public static final String guanzhuhuati =ShuJu+"/xnyx/personal/topic/getTopicFocus";

    //发布评论
    public static final String addTopicComment ="https://www.legacy-portal.example:8080/web/addTopicComment";

    //评论点赞
    public static final String pinlundianzan =ShuJu+"/xnyx/personal/addCommentPraise";

    //个人话圈数据
    public static final String gerenhuatishuju =ShuJu+"/xnyx/personal/getPerTopicbyType";

    //个人美文列表
    public static final String gerenhuatimeiwen =ShuJu+"/xnyx/article/list";

    //个人话题详情
    public static final String jutihuati =ShuJu+"/xnyx/personal/getPerTopicDetail";

    //个人话题管理
    public static final String jutihuatiyonghu =ShuJu+"/xnyx/personal/topic";

    //所有城市
    public static final String csxzsouyou =ShuJu+"/xnyx/ware/getCity";

    //热门城市
    public static final String csxzremen =ShuJu+"/xnyx/ware/getHotCity";

    //商品类别热门搜索
    public static final String remensousuo =ShuJu+"/xnyx/ware/getHotWareType";

    //首页热门话题
    public static final String remenhuati =ShuJu+"/xnyx/topic/getHotTopic";

    //获取美文详情
    public static final String meiwen =ShuJu+"/xnyx/article/detail";

    //获取订单列表
    public static final String gouwuche =ShuJu+"/xnyx/order/getOrderList";

    //版本更新
    public static final String banbengengxin =ShuJu+"xnyx/version/getVersion";

    //意见反馈
    public static final String yijianfankui =ShuJu+"/xnyx/personal/feedback";

    //我的投诉
    public static final String wodetoushu =ShuJu+"/xnyx/personal/addMyComplaint";

    //逛逛页面之拼团
    public static final String gengduopintuan =ShuJu+"/xnyx/group/groupList";

    //拼团详情
    public static final String pintuanxiangqing =ShuJu+"/xnyx/group/groupDetail";

    //获取美文评论
    public static final String meiwenpinglun =ShuJu+"/xnyx/article/getComment";

    //为美文评论点赞/article/updatePraise
    public static final String meiwenpinglundianzan =ShuJu+"/xnyx/article/updatePraise";

    //美文账号发布评论/article/addComment"
    public static final String meiwenpinglunfabu =ShuJu+"/xnyx/article/addComment";

    //美文删除评论/article/deleteComment"
    public static final String meiwenpinglunshanchu =ShuJu+"/xnyx/article/deleteComment";

    //获取我的收藏
    public static final String wodeshoucang =ShuJu+"/xnyx/personal/getMyCollect";

    //获取我评论的商品
    public static final String wodeshangpinpingjia =ShuJu+"/xnyx/personal/getMyWareComment";

    //微信支付的信息
    public static final String weixinxinxi ="https://www.shop-service.example/third/wxpay/pay/app/createXnyxPackage";

    //微信支付的回调
    public static final String weixinhuidiao ="https://www.shop-service.example/third/wxpay/notify/xnyxNotify";

    //支付宝支付的信息
    public static final String zhifubaoxinxi ="https://www.shop-service.example/third/alipay/pay/app/xnyxPay";

    //支付宝支付的回调
    public static final String zhifubaihuidiao ="https://www.shop-service.example/third/alipay/notify/xnyxNotify";

    //网络协议
    public static final String wangluxieyi = "http://www.shop-service.example/resource/static/h5/xnyx/protocol.html";

    //详细简介
    public static final String xiangxijianjie ="http://www.shop-service.example/xnyx/h5/richtext?id=";

    //城市商品描述文化
    public static final String chengshiwenhua ="http://www.shop-service.example/xnyx/h5/richtext?cityName=";

    //关于我们
    public static final String guanyuwomen = "http://www.shop-service.example/xnyx/h5/richtext?type=4";

    //服务器登录
    public static final String ptloginURL = "https://www.legacy-portal.example:8080/web/ptlogin";

    //服务器的地址
    public static final String ROOT = "http://www.legacy-portal.example:8080/";

    /**
     * HTTPS base for the legacy "/web/" path. ptloginURL and addTopicComment point under the same
     * path but are written out in full, so changing this field does not move them.
     */
    public static final String ROOTHOST = "https://www.legacy-portal.example:8080/web/";

    /**
     * Root of the shop host without the webservice path that ShuJu adds.
     */
    public static final String dizhi = "http://www.shop-service.example/";

    /**
     * Complete image address on a static-assets host. It is used as is and not joined to any base.
     */
    public static final String morentupian = "http://www.static-assets.example/resource/images/default_img.png";

    /**
     * Static H5 page addressed by its full path, opened as a finished URL with nothing appended.
     */
    public static final String pintuanwanfa = "http://www.shop-service.example/resource/static/h5/xnyx/tgGame.html";

    /**
     * Static H5 page on the same folder as pintuanwanfa. It is likewise a finished URL.
     */
    public static final String yuyuewanfa = "http://www.shop-service.example/resource/static/h5/xnyx/yyGame.html";

    /**
     * Upload folder for merchant files. The trailing "/" lets a file name be appended directly.
     */
    public static final String merchanturl = "http://www.legacy-portal.example:8080/upload/merchant/";

    /**
     * Upload base on the legacy host. It matches IMGROOTHOST except that it lacks the extra folder
     * segment IMGROOTHOST has.
     */
    public static final String url = "http://www.legacy-portal.example:8080/upload/";

    /**
     * Share prefix ending in "topicId=", so the caller appends only the id; for example, topic 42
     * gives "...detail?topicId=42".
     */
    public static final String fenxianggerenhuati = "http://www.shop-service.example//xnyx/h5/center/personaltopic/detail?topicId=";

    /**
     * Built from ShuJu like the endpoint block above, even though it sits among the share URLs, so
     * it follows any change to ShuJu.
     */
    public static final String shangwuhuatibiaoti = ShuJu+"/xnyx/topic/getPushTopic";

    /**
     * Share prefix ending in "id=". Appending a topic id yields the complete page address.
     */
    public static final String huatifenxiang =  "http://www.shop-service.example/xnyx/h5/topic/toTopicDetail?id=";

    /**
     * Ends with "?" rather than a parameter name, so the caller must supply the whole query
     * string, parameter names included.
     */
    public static final String pintuanfenxiang = "http://www.shop-service.example/xnyx/h5/center/group/toGroupDetail?";

    /**
     * Same shape as pintuanfenxiang. Whatever follows "?" is entirely up to the caller.
     */
    public static final String shangpinfenxiang = "http://www.shop-service.example/xnyx/h5/ware/getWareDetail?";

    /**
     * Share prefix ending in "id=". The article id is appended as is.
     */
    public static final String meiwenfenxiang = "http://www.shop-service.example/xnyx/h5/article/detail?id=";

    /**
     * Request code for the photo-taking flow. It differs from TAKE_PIC_XC, so a result handler can
     * tell the two picture flows apart by the code it receives.
     */
    public static final int TAKE_PIC_XJ = 104;//拍照

    /**
     * Second picture request code, one above TAKE_PIC_XJ. Results must be matched against this
     * exact value.
     */
    public static final int TAKE_PIC_XC = 105;

    /**
     * Request code 100. It is distinct from the 104/105 picture codes and the 200/201 codes below.
     */
    public static final int REGIST_XC = 100;

    /**
     * Used as a result code, which Android passes to onActivityResult separately from the request
     * code. Its equal value to REGIST_XC matters only if both are compared against the same
     * argument.
     */
    public static final int SYS_RESULT_CODE  = 100;//系统设置返回值

    /**
     * Not final, so any class can set it. It defaults to 0 until assigned and returns to that
     * after a process restart.
     */
    public static int pic_tag;

    /**
     * App根目录
     */
    public static final String APPDIR = Environment.getExternalStorageDirectory() + "/cloudlife/";
    /**
     * 头像存储目录
     */
    public static final String DIR_IMAGE = APPDIR + "images/";
    /**
     * 声音存储目录
     */
    public static final String DIR_VOICE = APPDIR + "voice/";


    /**
     * A bare name, not joined to APPDIR like the neighbouring paths. Any directory it refers to
     * must be resolved by the caller.
     */
    public static final String TEMP_PATH = "IconLoadTemp";

    /**
     * 聊天发送图片临时存放目录
     */
    public static final String OUTPUT_IMAGE = APPDIR + "send/";

    /**
     * The APPDIR-based paths are not compile-time constants, because APPDIR comes from a runtime
     * call. Reading any of them initializes the class once, and the path is then fixed for the
     * process.
     */
    public static final String DIR_IMAGE_SAVE = APPDIR + "新农优选/";

    /**
     * 发布话题中拍照或选中图片连接
     */
    public static List<String> publish_pics = new ArrayList<String>();

    /**
     * Shared mutable list of strings. Every caller sees the same instance, so one screen's changes
     * are visible to all others.
     */
    public static List<String> current = new ArrayList<String>();

    /**
     * Static list of activities. An activity added here stays referenced until some caller removes
     * it, so screens that add themselves must also remove themselves.
     */
    public static List<BaseActvity> jiemian = new ArrayList<BaseActvity>();

    /**
     * Separate list from jiemian with the same element type. An activity may sit in both, and
     * removing it from one leaves it in the other.
     */
    public static List<BaseActvity> quanbuyemian = new ArrayList<BaseActvity>();

    /**
     * Starts blank and is meant to be overwritten at runtime. Because it is not final, readers get
     * whatever value was last assigned.
     */
    public static String  headUrl = "";

    /**
     * Typed as FragmentActivity rather than BaseActvity, so it can hold activities the two lists
     * above cannot. Like them, its entries stay referenced until removed.
     */
    public static List<FragmentActivity> yidaoActvities = new ArrayList<FragmentActivity>();

    /**
     * Request code 200, paired with XIAOFEI_REQUEST_CODE at 201. Both are clear of the 100-105
     * codes above.
     */
    public static final int SHOUYE_REQUEST_CODE = 200;

    /**
     * One above SHOUYE_REQUEST_CODE, so a handler can tell the two results apart by value alone.
     */
    public static final int XIAOFEI_REQUEST_CODE = 201;

    /**
     * Explicitly starts at 0 and is independent of pic_tag. Setting one has no effect on the
     * other.
     */
    public static int ispic_tag = 0;

    /**
     * Not final, so despite its constant-style name its value can change at runtime. It starts at
     * 1 and is back to 1 after a process restart.
     */
    public static int YINDAOYE = 1;
}
