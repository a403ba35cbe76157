/*
 * Lets the user write a review for an item of an order, with optional star ratings and photos, and
 * submit it as a multipart post. Picked photo paths live in the static list Constans.publish_pics.
 * That list is cleared on creation and is read or changed by the grid adapter, the add and delete
 * buttons, the grid taps and the result handler. A camera shot's target path is stored in paths
 * before the camera starts and is added to the list only when the result is RESULT_OK. fabu checks
 * the text and ratings, adds fields and files, and posts with tag 1. returnJsonResult handles that
 * tag by finishing on success or showing the server message.
 */
package com.quavavia.dingdan;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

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
import com.quavavia.wode.ShangPinPingLun;
import com.quavavia.xiangce.ImagePagerActivity;
import com.quavavia.xiangce.PicFloderList_Activity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FaBuPingLun extends BaseActvity implements View.OnClickListener,
		MyPostUtil.OnJsonResultListener {

	private RatingBar msRatingBar;

	private RatingBar hcRatingBar;// 好差//

	private RatingBar kfRatingBar;// 客服//

	private RatingBar fhRatingBar;// 发货//

	private RatingBar wlRatingBar;// 物流//

	private EditText neirong;// 评价内容//

	private String pingjiayu;// 评价内容//

	private PopupWindow mPopupWindow;// 相册以及照相的弹出框//

	private LinearLayout pingxing;// 评星布局//

	private MyGridView gv_publish_pics;

	private MyAdapter adapter;

	/**
	 * False means a grid tap opens the picture viewer. True means a grid tap removes the tapped
	 * picture and each cell shows its delete mark.
	 */
	private boolean isDelModel;// 是否处于删除模式//

	private View iv_delpic;// 删除图片//

	/**
	 * The file the camera was asked to write to. onActivityResult reads it instead of the returned
	 * intent.
	 */
	private String paths;// 拍照成功后图片的路径//

	private ImageLoader imageLoder;

	private DisplayImageOptions options;

	private InputMethodManager imm;

	private String shangpinId;

	private String dingdanId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabupinglun);
		mapPop();
		imageLoder = ILUtil.getImageLoder();
		options = ILUtil.getOptionsSquere();
		// These lists are static and outlive this screen, so they are emptied here to keep
		// pictures from an earlier review out of this one.
		Constans.current.clear();
		Constans.publish_pics.clear();
		initUI();
	}

	private void initUI() {
		shangpinId = getIntent().getStringExtra("shangpinId");
		dingdanId = getIntent().getStringExtra("dingdanId");
		imm = StoneApplication.getImm();
		findViewById(R.id.fabupinglun_back).setOnClickListener(this);
		findViewById(R.id.fabupinglun_fabu).setOnClickListener(this);
		findViewById(R.id.iv_addpic).setOnClickListener(this);
		iv_delpic = findViewById(R.id.iv_delpic);
		iv_delpic.setOnClickListener(this);
		pingxing = (LinearLayout) findViewById(R.id.ll_fbpl_pingxing);
		// 类别为1时显示评星，类别为2时隐藏评星//
		// 将要评论的类型通过意图将进行传递//
		if (getIntent().getStringExtra("leibie").equals("1")) {
			pingxing.setVisibility(View.VISIBLE);
		} else if (getIntent().getStringExtra("leibie").equals("2")) {
			pingxing.setVisibility(View.GONE);
		}
		neirong = (EditText) findViewById(R.id.et_fbpl_neirong);
		msRatingBar = (RatingBar) findViewById(R.id.tv_fbpl_miaoshu);
		hcRatingBar = (RatingBar) findViewById(R.id.tv_fbpl_haochi);
		kfRatingBar = (RatingBar) findViewById(R.id.tv_fbpl_kefu);
		fhRatingBar = (RatingBar) findViewById(R.id.tv_fbpl_fahuo);
		wlRatingBar = (RatingBar) findViewById(R.id.tv_fbpl_wuliu);

		gv_publish_pics = (MyGridView) findViewById(R.id.gv_publish_pics);
		gv_publish_pics
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						// 删除模式下删除点击的图片，//
						// 没有进入删除图片模式时候进行查看图片的显示////////
						if (!isDelModel) {
							String[] urls = new String[Constans.publish_pics
									.size()];
							for (int i = 0; i < Constans.publish_pics.size(); i++) {
								urls[i] = "file://" + Constans.publish_pics
										.get(i);
							}
							Intent intent = new Intent(FaBuPingLun.this,
									ImagePagerActivity.class);
							intent.putExtra("image_urls", urls);
							intent.putExtra("image_index", index);
							startActivity(intent);
						} else {
							// 在删除模式下对图片集合进行删除操作////////
							Constans.publish_pics.remove(index);
							refreshAdapter();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_addpic:
			// Once six paths are present, the picker popup is not shown, so neither the camera nor
			// the album can be started from here.
			if (Constans.publish_pics.size() >= 6) {
				ToastUtils.showCustomToast(this, "最多只能选6张图片！");
			} else {
				// 点击加号图片后退出删除模式//////////////
				isDelModel = false;
				refreshAdapter();
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				// These shared Constans fields are set before the popup opens. current gets a copy
				// of the already picked paths.
				Constans.pic_tag = 2;
				Constans.current.clear();
				if (Constans.publish_pics.size() > 0) {

					Constans.current.addAll(Constans.publish_pics);
				}

				mPopupWindow.showAtLocation(new TextView(this), 0, 0, 0);

			}
			break;
		case R.id.iv_delpic:
			// 切换删除模式与正常模式////////////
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
		case R.id.fabupinglun_fabu:
			fabu();
			break;

		default:
			break;
		}
	}

	private void refreshAdapter() {
		// The delete button is shown only while at least one picture is picked.
		if (Constans.publish_pics.size() <= 0) {
			iv_delpic.setVisibility(View.GONE);
		} else {
			iv_delpic.setVisibility(View.VISIBLE);
		}
		// No adapter is set in initUI, so the grid gets its adapter on the first refresh and is
		// only notified on later ones.
		if (adapter == null) {
			adapter = new MyAdapter();
			gv_publish_pics.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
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

			// A new cell view is inflated on every call with no reuse. The delete mark is set from
			// isDelModel each time.
			View inflate = getLayoutInflater().inflate(
					R.layout.simple_imageview, null);
			ImageView iv_simple = (ImageView) inflate
					.findViewById(R.id.iv_simple);
			ImageView iv_delpic = (ImageView) inflate
					.findViewById(R.id.iv_delpic);
			iv_simple.getLayoutParams().height = MyUtils.Dp2Px(80);
			// 是否进入删除模式///////////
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

	private void mapPop() {
		View view = getLayoutInflater()
				.inflate(R.layout.sex_popupwindows, null);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击照相////////
						Intent openCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						// The directory is created first so the camera has somewhere to write.
						// Naming by the current millisecond value gives each shot its own file.
						File file = new File(Constans.DIR_IMAGE);
						file.mkdirs();

						File fileFromc = new File(Constans.DIR_IMAGE, String
								.valueOf(System.currentTimeMillis())
								+ ".jpg");
						// The path is kept before launching because the result handler looks for
						// the photo here.
						paths = fileFromc.getPath();
						Uri imageUri = Uri.fromFile(fileFromc);
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								imageUri);
						startActivityForResult(openCameraIntent, Constans.TAKE_PIC_XJ);
						mPopupWindow.dismiss();
					}
				});
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击相册//////////
						Constans.headUrl = "";
						Intent intent = new Intent(FaBuPingLun.this,
								PicFloderList_Activity.class);
						startActivityForResult(intent, Constans.TAKE_PIC_XC);
						mPopupWindow.dismiss();
					}
				});
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});

		// The popup is created focusable with a background drawable so that taps outside it and
		// the back key can dismiss it.
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.MyPopAnimation3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled shot or an unset path adds nothing. A return from the album refreshes the
		// grid whatever its result code.
		if (requestCode == Constans.TAKE_PIC_XJ && !TextUtils.isEmpty(paths)
				&& resultCode == RESULT_OK) {

			Constans.publish_pics.add(paths);
			refreshAdapter();
		}
		if (requestCode == Constans.TAKE_PIC_XC) {
			refreshAdapter();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 发布评论//
	private void fabu() {
		pingjiayu = neirong.getText().toString().trim();
		double msfen = msRatingBar.getRating();
		double hcfen = hcRatingBar.getRating();
		double kffen = kfRatingBar.getRating();
		double fhfen = fhRatingBar.getRating();
		double wlfen = wlRatingBar.getRating();
		// Text that is empty after trimming blocks the submission and sends nothing.
		if (TextUtils.isEmpty(pingjiayu)) {
			ToastUtils.showCustomToast(this, "评价内容不能为空");
		} else {
			MyPostUtil myPostUtil = new MyPostUtil();
			myPostUtil.pS("token", SPrefUtils.getToken());
			myPostUtil.pS("sellerWareId", shangpinId);
			myPostUtil.pS("comment", pingjiayu);
			myPostUtil.pS("orderId", dingdanId);
			// 只要评了星，每一项评星都不能为0//
			if (msfen != 0 || hcfen != 0 || kffen != 0 || fhfen != 0
					|| wlfen != 0) {
				if (msfen == 0 || hcfen == 0 || kffen == 0 || fhfen == 0
						|| wlfen == 0) {
					ToastUtils.showCustomToast(this, "评分不能为空");
					return;
				} else {
					// The mapping is not in bar order: hcRatingBar goes to wareGrade, wlRatingBar
					// to emsGrade, kfRatingBar to serviceGrade and fhRatingBar to shipGrade.
					myPostUtil.pS("describeGrade", String.valueOf(msfen));
					myPostUtil.pS("wareGrade", String.valueOf(hcfen));
					myPostUtil.pS("emsGrade", String.valueOf(wlfen));
					myPostUtil.pS("serviceGrade", String.valueOf(kffen));
					myPostUtil.pS("shipGrade", String.valueOf(fhfen));
				}
			}
			// 把评论所发布的图片进行发送的网络请求//
			int size = Constans.publish_pics.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					// Each picture is sent under its own indexed key, so three pictures become
					// file0, file1 and file2.
					myPostUtil.pF("file" + i,
							MyUtils.getImageFileFromPath(Constans.publish_pics
									.get(i)));

				}
			}
			// Tag 1 routes the response to the matching case in returnJsonResult.
			myPostUtil.post(
					"https://www.shop.example/webservice//xnyx/seller/ware/comment/addComment",
					this, 1, this, true);

		}

	}

	@Override
	public void returnJsonResult(String json, int tag) {

		switch (tag) {
		case 1:
			try {
				JSONObject jsonObject = new JSONObject(json);
				// On success the review list opens and this screen finishes with RESULT_OK.
				// Otherwise the server's "msg" is shown and the screen stays open for another
				// attempt.
				if (jsonObject.getBoolean("state")) {
					startActivity(new Intent(FaBuPingLun.this, ShangPinPingLun.class));
					setResult(RESULT_OK, new Intent());// 商品评价页(PingLun)据此重新加载
					finish();
				} else {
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
}
