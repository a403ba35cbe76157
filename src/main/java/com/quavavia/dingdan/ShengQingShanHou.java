/*
 * Lets the user file an after-sale request against an order, either a refund or a return, and
 * submit it with an amount, a reason, an optional note and up to six photos. Intent extras set the
 * mode, the order's total price and its freight, and can prefill the form. The reason list is
 * fetched from the server when the screen opens and is shown in a drop-down popup. Picking a
 * reason fills the amount. Photos live in the shared static list `Constans.publish_pics`, which is
 * cleared on create, filled by the camera or the album screen, and shown in the grid. On submit
 * the form is validated and posted as multipart data; success opens `TuiHuoDengDai` with the new
 * record id.
 */
package com.quavavia.dingdan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.app.StoneApplication;
import com.quavavia.custom.ILUtil;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyGridView;
import com.quavavia.urtils.MyPostUtil;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.TuiHuoDengDai;
import com.quavavia.xiangce.ImagePagerActivity;
import com.quavavia.xiangce.PicFloderList_Activity;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every form control and as the result listener for the submit
 * post, which is tagged 1.
 */
public class ShengQingShanHou extends BaseActvity implements OnClickListener, MyPostUtil.OnJsonResultListener {

    private MyGridView gv_publish_pics;
    private MyAdapter adapter;
    private ImageLoader imageLoder;
    private DisplayImageOptions options;
    /**
     * Bottom popup with the camera, album and cancel choices, built once in `mapPop`;
     * `popupWindow` below is the reason drop-down and is rebuilt on every open.
     */
    private PopupWindow mPopupWindow;
    /**
     * Path of the file the camera was last told to write to; `onActivityResult` adds it to the
     * photo list only if the capture returned `RESULT_OK`.
     */
    private String paths;
    /**
     * When true, tapping a grid photo removes it instead of opening the viewer, and each cell
     * shows its delete badge.
     */
    private boolean isDelModel;
    private View iv_delpic;
    private InputMethodManager imm;
    private RelativeLayout rl_tuikuan,rl_tuihuo,rl_shouhuozhuangtai;
    private LinearLayout ll_shouhuozhuangtai;
    private int leixing = 0,zhuangtai = 0;//leixing为0时没有选择类型，1：退款；2：退货；zhuangtai为0时没有选择收货状态，1：未收到；2：已收到
    private ImageView iv_tuikuan,iv_tuihuo,iv_weishou,iv_yishou;
    private TextView tv_tuikuan,tv_tuihuo,tv_weishou,tv_yishou;
    private TextView zuiduo,tuikuanyuanyin;
    private EditText tuikuanjijne,shuoming;
    private double zongjia;//支付总价
    private double yunfei;//运费
    private DecimalFormat format;
    private int xuanzeyuanyin = -1;//选择的退款原因的索引
    private PopupWindow popupWindow;
    /**
     * The reasons from the server, or null until that request succeeds; the drop-down adapter
     * treats null as an empty list.
     */
    private JSONArray yuanyinArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shenqingshanhou);
        mapPop();
        imageLoder = ILUtil.getImageLoder();
        options = ILUtil.getOptionsSquere();
        // Both static lists outlive this screen, so they are cleared here to keep photos from an
        // earlier form out of this one.
        Constans.current.clear();
        Constans.publish_pics.clear();
        initUI();
    }

    private void initUI() {
        format = new DecimalFormat("0.00");
        // The extras "leibie", "zongjia" and "yunfei" must be present and numeric; the code has no
        // fallback for a missing or malformed value.
        leixing = Integer.parseInt(getIntent().getStringExtra("leibie"));
        zongjia = Double.parseDouble(getIntent().getStringExtra("zongjia"));
        yunfei = Double.parseDouble(getIntent().getStringExtra("yunfei"));
        imm = StoneApplication.getImm();
        findViewById(R.id.fabupinglun_back).setOnClickListener(this);
        findViewById(R.id.iv_addpic).setOnClickListener(this);
        iv_delpic = findViewById(R.id.iv_delpic);
        iv_delpic.setOnClickListener(this);
        gv_publish_pics = (MyGridView) findViewById(R.id.gv_publish_pics);
        gv_publish_pics.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int item_pos, long id) {
                if (!isDelModel) {
                    String[] urls = new String[Constans.publish_pics.size()];
                    for (int i = 0; i < Constans.publish_pics.size(); i++) {
                        urls[i] = "file://" + Constans.publish_pics.get(i);
                    }
                    Intent intent = new Intent(ShengQingShanHou.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", item_pos);
                    startActivity(intent);
                } else {
                    Constans.publish_pics.remove(item_pos);
                    refreshAdapter();
                }

            }
        });
        rl_tuikuan = (RelativeLayout) findViewById(R.id.rl_sqsh_tuikuan);
        rl_tuikuan.setOnClickListener(this);
        rl_tuihuo = (RelativeLayout) findViewById(R.id.rl_sqsh_tuihuo);
        rl_tuihuo.setOnClickListener(this);
        rl_shouhuozhuangtai = (RelativeLayout) findViewById(R.id.rl_sqsh_shouhuozhuangtai);
        ll_shouhuozhuangtai = (LinearLayout) findViewById(R.id.ll_sqsh_shouhuozhuangtai);
        findViewById(R.id.rl_sqsh_weishoudaohuo).setOnClickListener(this);
        findViewById(R.id.rl_sqsh_yishoudaohuo).setOnClickListener(this);
        tv_tuikuan = (TextView) findViewById(R.id.tv_sqsh_tuikuan);
        tv_tuihuo = (TextView) findViewById(R.id.tv_sqsh_tuihuo);
        iv_tuikuan = (ImageView) findViewById(R.id.iv_sqsh_tuikuan);
        iv_tuihuo = (ImageView) findViewById(R.id.iv_sqsh_tuihuo);
        tv_weishou = (TextView) findViewById(R.id.tv_sqsh_weishoudaohuo);
        tv_yishou = (TextView) findViewById(R.id.tv_sqsh_yishoudaohuo);
        iv_weishou = (ImageView) findViewById(R.id.iv_sqsh_weishoudaohuo);
        iv_yishou = (ImageView) findViewById(R.id.iv_sqsh_yishoudaohuo);
        findViewById(R.id.rl_sqsh_yuanyin).setOnClickListener(this);
        tuikuanyuanyin = (TextView) findViewById(R.id.tv_sqsh_tuikuanyuanyin);
        findViewById(R.id.tv_sqsh_tijiaoshenqing).setOnClickListener(this);
        shuoming = (EditText) findViewById(R.id.et_sqsh_shuoming);
        zuiduo = (TextView) findViewById(R.id.tv_sqsh_zuidou);
        // Converting through `String.valueOf` keeps the short decimal form of the double. For
        // example, 0.1 stays "0.1" rather than a long binary expansion, so "0.00" formats the
        // shown value.
        zuiduo.setText("最多"+format.format(new BigDecimal(String.valueOf(zongjia))));
        tuikuanjijne = (EditText) findViewById(R.id.tv_sqsh_tuikuanjine);
        jiemianxianshi();
        yuanyin();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_addpic:
                // The limit is checked before the picker opens; with 6 photos already chosen the
                // popup does not appear.
                if (Constans.publish_pics.size() >= 6) {
                    ToastUtils.showCustomToast(this, "最多只能选6张图片！");
                    return;
                }
                // Adding leaves delete mode, so the new photo shows without a badge.
                isDelModel = false;
                refreshAdapter();
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Before the picker opens, the current photos are copied into `Constans.current`
                // and `Constans.pic_tag` is set to 2. Both are static and read by code outside
                // this class.
                Constans.pic_tag = 2;
                Constans.current.clear();
                if(Constans.publish_pics.size()>0){
                    Constans.current.addAll(Constans.publish_pics);
                }
                mPopupWindow.showAtLocation(new TextView(this), Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.iv_delpic:
                if (isDelModel) {
                    isDelModel = false;
                } else {
                    isDelModel = true;
                }
                refreshAdapter();
                break;
            case R.id.fabupinglun_back:
                finish();
                break;
            case R.id.rl_sqsh_weishoudaohuo:
                zhuangtai = 1;
                shouhuozhuangtai(1);
                break;
            case R.id.rl_sqsh_yishoudaohuo:
                zhuangtai = 2;
                shouhuozhuangtai(2);
                break;
            case R.id.rl_sqsh_yuanyin:
                showPopupWindow(v);
                break;
            case R.id.tv_sqsh_tijiaoshenqing:
                tijiaoshenqing();
                break;
        }
    }
    
    /**
     * Highlights the refund option for 1 or the return option for 2: red text and a visible check
     * image on the chosen one, grey text and a hidden image on the other. Any other value changes
     * nothing.
     */
    private void xuanzeleixing(int leixing){
    	 if (leixing == 1) {
             tv_tuikuan.setTextColor(getResources().getColor(R.color.red));
             tv_tuihuo.setTextColor(getResources().getColor(R.color.black9));
             iv_tuikuan.setVisibility(View.VISIBLE);
             iv_tuihuo.setVisibility(View.GONE);
         } else if (leixing == 2) {
             tv_tuikuan.setTextColor(getResources().getColor(R.color.black9));
             tv_tuihuo.setTextColor(getResources().getColor(R.color.red));
             iv_tuikuan.setVisibility(View.GONE);
             iv_tuihuo.setVisibility(View.VISIBLE);
         }
    }

    /**
     * Same highlighting as `xuanzeleixing`, applied to the pair 1 (not received) and 2 (received).
     */
    private void shouhuozhuangtai(int zhuangtai) {
        if (zhuangtai == 1) {
            tv_weishou.setTextColor(getResources().getColor(R.color.red));
            tv_yishou.setTextColor(getResources().getColor(R.color.black9));
            iv_weishou.setVisibility(View.VISIBLE);
            iv_yishou.setVisibility(View.GONE);
        } else if (zhuangtai == 2) {
            tv_weishou.setTextColor(getResources().getColor(R.color.black9));
            tv_yishou.setTextColor(getResources().getColor(R.color.red));
            iv_weishou.setVisibility(View.GONE);
            iv_yishou.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * For mode "1" (refund) it hides the return option and both receipt-status rows. For mode "2"
     * (return) it hides the refund option and shows the status rows. The receipt status is then
     * required on submit.
     */
    private void jiemianxianshi(){
    	if (getIntent().getStringExtra("leibie").equals("1")) {
    		xuanzeleixing(1);
			leixing = 1;
			tuikuanyuanyin.setText("请选择退款原因");
			tuikuanyuanyin.setTextColor(getResources().getColor(R.color.black9));
			rl_tuihuo.setVisibility(View.GONE);
			rl_shouhuozhuangtai.setVisibility(View.GONE);
            ll_shouhuozhuangtai.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("leibie").equals("2")) {
            xuanzeleixing(2);
            rl_tuikuan.setVisibility(View.GONE);
            rl_tuihuo.setVisibility(View.VISIBLE);
            rl_shouhuozhuangtai.setVisibility(View.VISIBLE);
            ll_shouhuozhuangtai.setVisibility(View.VISIBLE);
        }
    	// Entry mode "2" prefills the amount, the reason text and the note from the extras, so an
    	// earlier application can be shown again.
    	if (getIntent().getStringExtra("yemianjinru").equals("2")) {
			tuikuanjijne.setText(getIntent().getStringExtra("xianshizongjia"));
			tuikuanjijne.setTextColor(getResources().getColor(R.color.black3));
			tuikuanyuanyin.setText(getIntent().getStringExtra("xianshiyuanyin"));
			tuikuanyuanyin.setTextColor(getResources().getColor(R.color.black3));
			shuoming.setText(getIntent().getStringExtra("xianshishuoming"));
			// No list item is chosen in this mode. Any value other than -1 lets the reason check
			// in `tijiaoshenqing` pass with the prefilled reason text.
			xuanzeyuanyin = 20;
		}
    }
    
    /**
     * Each call inflates a new drop-down below the tapped row, with a list adapter over the
     * current `yuanyinArray`. Touching outside the window or on the blank view closes it.
     */
    @SuppressLint("NewApi")
    private void showPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_tuikuanyuanyin, null);
		ListView yuanyinListView = (ListView) contentView.findViewById(R.id.lv_pwindow_tuikuanyuanyin);
		TuiKuanYuanYinAdapt yuanyinAdapter = new TuiKuanYuanYinAdapt(yuanyinArray);
		yuanyinListView.setAdapter(yuanyinAdapter);
		yuanyinListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The reason sent on submit is the displayed text; the index only records that
					// a choice was made.
					xuanzeyuanyin = position;
					tuikuanyuanyin.setText(yuanyinArray.getJSONObject(position).getString("applyExp"));
					tuikuanyuanyin.setTextColor(getResources().getColor(R.color.black3));
					// The amount is the full total when the reason's type is "1" or the mode is
					// refund. Otherwise freight is taken off. For example, with a total of 100 and
					// freight of 10, a return with a type "2" reason fills 90.00.
					if (yuanyinArray.getJSONObject(position).getString("type").equals("1")) {
						tuikuanjijne.setText(format.format(new BigDecimal(String.valueOf(zongjia))));
					} else if (getIntent().getStringExtra("leibie").equals("1")) {
						tuikuanjijne.setText(format.format(new BigDecimal(String.valueOf(zongjia))));
					} else {
						tuikuanjijne.setText(format.format(new BigDecimal(String.valueOf(zongjia-yunfei))));
					}
					tuikuanjijne.setTextColor(getResources().getColor(R.color.black3));
					popupWindow.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		View mKongBai = contentView.findViewById(R.id.v_pwindow_tuikuanyuanyin);
		mKongBai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A non-null background lets `setOutsideTouchable` dismiss the window on an outside touch.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(view, 0, 5);
	}

    /**
     * 刷新图片区域
     */
    private void refreshAdapter() {
        // The grid-level delete toggle is hidden while there are no photos.
        if (Constans.publish_pics.size() <= 0) {
            iv_delpic.setVisibility(View.GONE);
        } else {
            iv_delpic.setVisibility(View.VISIBLE);
        }
        // The adapter is created on the first call and only notified after that, because its count
        // is read straight from the static list.
        if (adapter == null) {
            adapter = new MyAdapter();
            gv_publish_pics.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the photo-source popup once, in `onCreate`. The camera choice writes to a new file
     * named by the current time in milliseconds under `Constans.DIR_IMAGE`, creating that
     * directory first.
     */
    private void mapPop() {
        View view = getLayoutInflater().inflate(R.layout.sex_popupwindows, null);
        view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用系统的拍照功能
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(Constans.DIR_IMAGE);
                file.mkdirs();
                final File fileFromc = new File(Constans.DIR_IMAGE, String.valueOf(System.currentTimeMillis()) + ".jpg");
                paths = fileFromc.getPath();
                Uri imageUri = Uri.fromFile(fileFromc);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, Constans.TAKE_PIC_XJ);
                mPopupWindow.dismiss();
            }
        });

        view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album choice clears `Constans.headUrl` before it opens the folder list.
                Constans.headUrl = ""; // 清空头像地址路径
                Intent intent = new Intent(ShengQingShanHou.this, PicFloderList_Activity.class);
                startActivityForResult(intent, Constans.TAKE_PIC_XC);
                mPopupWindow.dismiss();
            }
        });

        view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // 创建PopupWindow实例
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so the popup can be dismissed by back or by a touch outside
        // it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置动画效果
        mPopupWindow.setAnimationStyle(R.style.MyPopAnimation3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Here a camera result only adds `paths`; a cancelled capture adds nothing.
        if (requestCode == Constans.TAKE_PIC_XJ) {
            if (!TextUtils.isEmpty(paths)) {
                if(resultCode == Activity.RESULT_OK){
                	Constans.publish_pics.add(paths);
                    refreshAdapter();
                }
            }
        }
        // The album result adds nothing here; the grid is redrawn from whatever
        // `Constans.publish_pics` holds on return.
        if (requestCode == Constans.TAKE_PIC_XC) {
            refreshAdapter();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return Constans.publish_pics.size();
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
            View inflate = getLayoutInflater().inflate(R.layout.simple_imageview, null);
            ImageView iv_simple = (ImageView) inflate.findViewById(R.id.iv_simple);
            ImageView iv_delpic = (ImageView) inflate.findViewById(R.id.iv_delpic);
            iv_simple.getLayoutParams().height = MyUtils.Dp2Px(80);
            if (isDelModel) {
                iv_delpic.setVisibility(View.VISIBLE);
            } else {
                iv_delpic.setVisibility(View.GONE);
            }
            String sourcePath = Constans.publish_pics.get(position);
            iv_simple.setTag(sourcePath);
            imageLoder.displayImage("file://" + sourcePath, iv_simple, options);
            
            return inflate;
        }
    }
    
    /**
     * List adapter for the reason drop-down. It shows each entry's "applyExp" text and reuses
     * recycled rows through `MyUtils.getViewFromVH`.
     */
    class TuiKuanYuanYinAdapt extends BaseAdapter{
    	
    	JSONArray jsonArray;
    	
    	public TuiKuanYuanYinAdapt(JSONArray jsonArray){
    		this.jsonArray = jsonArray;
    	}
    	@Override
    	public int getCount() {
    		// 原因列表尚未加载时显示空列表
    		return jsonArray == null ? 0 : jsonArray.length();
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
				convertView = getLayoutInflater().inflate(R.layout.adapter_sqsh_tuikuanyuanyin, null);
			}
    		TextView yuanyin = MyUtils.getViewFromVH(convertView, R.id.tv_adapter_sqsh_tuikuanyuanyin);
    		try {
				yuanyin.setText(jsonArray.getJSONObject(position).getString("applyExp"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		return convertView;
    		
    	}
    	
    }

    @Override
	public void returnJsonResult(String json, int tag) {
    	switch (tag) {
		case 1:
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getBoolean("state")) {
					Intent intent = new Intent(this,TuiHuoDengDai.class);
					intent.putExtra("fuwuId", jsonObject.getString("returnId"));
					intent.putExtra("zhuangtai", "1");
					startActivity(intent);
					finish();
				}else{
					ToastUtils.showCustomToast(this, jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
    
    /**
     * Checks run in a fixed order: type, then reason, then a non-empty amount, then the amount
     * against the total. Only the first failure is shown, and nothing is posted on a failure.
     */
    private void tijiaoshenqing(){
    	MyPostUtil myPostUtil = new MyPostUtil();
    	if (leixing == 0) {
			ToastUtils.showCustomToast(this, "请选择退款类型");
		}else if (xuanzeyuanyin == -1) {
			ToastUtils.showCustomToast(this, "请选择退款原因");
		}else if (TextUtils.isEmpty(tuikuanjijne.getText().toString().trim())) {
			ToastUtils.showCustomToast(this, "请输入退款金额");
		}else if (Double.parseDouble(tuikuanjijne.getText().toString().trim())>Double.parseDouble(format.format(new BigDecimal(String.valueOf(zongjia))))) {
			ToastUtils.showCustomToast(this, "退款金额不能大于支付总价");
		}else {
			// The receipt status is required only for returns. Its value is inverted for the
			// server: the UI's 1 (not received) sends "2", and 2 (received) sends "1".
			if (leixing == 2) {
				if (zhuangtai == 0) {
					ToastUtils.showCustomToast(this, "请选择收货状态");
					return;
				}else if (zhuangtai == 1) {
					myPostUtil.pS("isReceive", "2");//1：已收货; 2：未收货
				}else if (zhuangtai == 2) {
					myPostUtil.pS("isReceive", "1");
				}
			}
			myPostUtil.pS("token", SPrefUtils.getToken());
			myPostUtil.pS("orderId", getIntent().getStringExtra("dingdanId"));
			if (leixing == 1) {
				myPostUtil.pS("type", "1");
			}else if (leixing == 2) {
				myPostUtil.pS("type", "2");
			}
			myPostUtil.pS("applyExp", tuikuanyuanyin.getText().toString().trim());
			myPostUtil.pS("price", tuikuanjijne.getText().toString().trim());
			// A blank note is left out of the post rather than sent empty.
			if (!TextUtils.isEmpty(shuoming.getText().toString().trim())) {
				myPostUtil.pS("memo", shuoming.getText().toString().trim());
			}
			// Each photo becomes its own file part, named "file0", "file1" and so on in list
			// order.
			int size = Constans.publish_pics.size();
			if (size>0) {
				for (int i = 0; i < size; i++) {
					myPostUtil.pF("file"+i, MyUtils.getImageFileFromPath(Constans.publish_pics.get(i)));
				}
			}
			// The reply arrives in `returnJsonResult` with tag 1.
			myPostUtil.post("https://www.shop.example/webservice//xnyx/return/apply", ShengQingShanHou.this, 1, ShengQingShanHou.this, true);
		}
    }
    
    /**
     * 获取退款原因列表
     */
    private void yuanyin(){
    	// In refund mode the request sets "type" to "2". In return mode no type is sent, so
    	// whatever list the server returns without a type is used.
    	HashMap<String, String> map = MyUtils.getMap();
    	if (getIntent().getStringExtra("leibie").equals("1")) {
			map.put("type", "2");//1：退货申请;2：退款申请
		}
    	HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/return/getBasicApplyExpInfo", map, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						// On success the stored array replaces any earlier one. A drop-down
						// already open keeps the array it was built with until it is opened again.
						yuanyinArray = jsonObject.getJSONArray("applyExpList");
					}else {
						ToastUtils.showCustomToast(ShengQingShanHou.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// A network failure leaves `yuanyinArray` null, so the drop-down opens empty.
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
    	});
    }
    
}
