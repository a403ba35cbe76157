/*
 * Lets the user compose and post a topic. On create it clears the static picture lists in
 * Constans, builds the camera/album popup and the emoji panel, and requests the topic types. The
 * chosen type, title, content and the paths in Constans.publish_pics go out in one multipart post
 * through MyPostUtil, whose answer arrives in returnJsonResult with tag 1. A camera shot is added
 * to that static list here. An album result only refreshes the grid, so album picks reach it only
 * through the list itself.
 */
package com.quavavia.huati;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.biaoqing.FaceConversionUtil;
import com.quavavia.custom.ILUtil;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyGridView;
import com.quavavia.urtils.MyPostUtil;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.xiangce.ImagePagerActivity;
import com.quavavia.xiangce.PicFloderList_Activity;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布话题
 */
public class FaBuhuati extends BaseActvity implements OnClickListener, MyPostUtil.OnJsonResultListener {

	private TextView leixing;// 选中的话题类型//
	private EditText biaoti;// 话题标题//
	private EditText neirong;// 话题内容//
	/**
	 * Empty until the type request succeeds. The type popup and fabu both index into it.
	 */
	private JSONArray leixingArray = new JSONArray();// 话题类型//
	/**
	 * Stays -1 until a type is tapped, and fabu refuses to post while it is negative.
	 */
	private int leixingweizhi = -1;// 选中类型的位置//
	private PopupWindow popupWindowlx;// 类型弹窗//
	private GridView biaoqing;// 表情面板//

	private PopupWindow mPopupWindow;// 相册以及照相的弹出框//
	private MyGridView gv_publish_pics;
	private MyAdapter adapter;
	/**
	 * When true, a tap on a picture deletes it and each cell shows its delete badge.
	 */
	private boolean isDelModel;// 是否处于删除模式//
	private View iv_delpic;
	/**
	 * Set just before the camera starts and read in onActivityResult. It keeps the last path until
	 * the next capture.
	 */
	private String paths;// 拍照成功后图片的路径//
	private ImageLoader imageLoder;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabuhuati);
		// mPopupWindow is built once here and reused by each tap on the add button.
		mapPop();
		imageLoder = ILUtil.getImageLoder();
		// The loader and options must be ready before initUI, since the picture adapter uses them.
		options = ILUtil.getOptionsSquere();
		// Clearing the static lists stops pictures from an earlier compose from showing up here.
		Constans.current.clear();
		Constans.publish_pics.clear();
		initUI();
	}

	private void initUI() {
		findViewById(R.id.fabuhuati_back).setOnClickListener(this);
		findViewById(R.id.fabuhuati_fabu).setOnClickListener(this);
		findViewById(R.id.iv_fbht_bieoti).setOnClickListener(this);
		findViewById(R.id.iv_fabuhuati_fabubiaoqing).setOnClickListener(this);
		findViewById(R.id.iv_addpic).setOnClickListener(this);
		leixing = (TextView) findViewById(R.id.tubiao);
		biaoti = (EditText) findViewById(R.id.et_fbht_biaoti);
		neirong = (EditText) findViewById(R.id.et_fbht_neirong);
		iv_delpic = findViewById(R.id.iv_delpic);
		iv_delpic.setOnClickListener(this);
		gv_publish_pics = (MyGridView) findViewById(R.id.gv_publish_pics);
		gv_publish_pics.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// 没有进入删除模式时查看图片，删除模式下删除点击的图片//
				if (!isDelModel) {
					String[] urls = new String[Constans.publish_pics.size()];
					for (int i = 0; i < Constans.publish_pics.size(); i++) {
						urls[i] = "file://" + Constans.publish_pics.get(i);
					}
					Intent intent = new Intent(FaBuhuati.this, ImagePagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", index);
					startActivity(intent);
				} else {
					// Delete mode stays on after a removal. refreshAdapter hides the toggle once
					// the list is empty.
					Constans.publish_pics.remove(index);
					refreshAdapter();
				}
			}
		});
		// The first call creates MyAdapter and attaches it; later calls only notify it.
		refreshAdapter();
		biaoqingchushihua();
		// Runs asynchronously; until it answers, the type popup has no items.
		leixingshuju();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fabuhuati_back:
			finish();
			break;
		case R.id.fabuhuati_fabu:
			fabu();
			break;
		case R.id.iv_fbht_bieoti:// 选择话题类型
			showPopupWindow(v);
			break;
		case R.id.iv_fabuhuati_fabubiaoqing:// 表情
			// Toggles the panel between shown and gone.
			biaoqing.setVisibility(biaoqing.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.iv_addpic:
			// Six pictures is the cap. At six or more, a toast is shown and no picker opens.
			if (Constans.publish_pics.size() >= 6) {
				ToastUtils.showCustomToast(this, "最多只能选6张图片！");
			} else {
				// Delete mode is turned off before picking, so the grid returns to normal cells.
				isDelModel = false;
				refreshAdapter();
				// Sets the shared picker state: pic_tag 2 and a copy of the current selection in
				// Constans.current.
				Constans.pic_tag = 2;
				Constans.current.clear();
				if (Constans.publish_pics.size() > 0) {
					Constans.current.addAll(Constans.publish_pics);
				}
				mPopupWindow.showAtLocation(new TextView(this), 0, 0, 0);
			}
			break;
		case R.id.iv_delpic:
			isDelModel = !isDelModel;
			refreshAdapter();
			break;
		default:
			break;
		}
	}

	// 话题类型数据
	private void leixingshuju() {
		HashMap<String, String> map = MyUtils.getMap();
		HTTPUtils.postVolley(this, Constans.shangwuhuatileixing, map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						// Replaces the array, which LXAdater reads on its next bind.
						leixingArray = jsonObject.getJSONArray("topicTypeList");
					} else {
						ToastUtils.showCustomToast(FaBuhuati.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 话题类型弹窗
	private void showPopupWindow(View view) {
		// A new popup is built on each call, so it reflects the latest types and selection.
		View contentView = getLayoutInflater().inflate(R.layout.fragment_diqu_shaixuan, null);
		GridView gridView = (GridView) contentView.findViewById(R.id.diqu_quanbu_gridview);
		gridView.setAdapter(new LXAdater());
		contentView.findViewById(R.id.v_fbht_biaoti).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowlx.dismiss();
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Saves the index that fabu later uses to read the type id.
					leixingweizhi = position;
					leixing.setText(leixingArray.getJSONObject(position).getString("name"));
					popupWindowlx.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		popupWindowlx = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A background plus outside-touchable lets a tap outside the popup dismiss it.
		popupWindowlx.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindowlx.setOutsideTouchable(true);
		popupWindowlx.setFocusable(true);
		// Drops the popup 5 pixels below the anchor.
		popupWindowlx.showAsDropDown(view, 0, 5);
	}

	// 话题类型adapter
	class LXAdater extends BaseAdapter {
		@Override
		public int getCount() {
			return leixingArray.length();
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
				convertView = getLayoutInflater().inflate(R.layout.simple_textview, null);
			}
			TextView tv_type = MyUtils.getViewFromVH(convertView, R.id.tv_type);
			// The chosen type is drawn in lvse and the others in black3.
			if (position == leixingweizhi) {
				tv_type.setTextColor(getResources().getColor(R.color.lvse));
			} else {
				tv_type.setTextColor(getResources().getColor(R.color.black3));
			}
			try {
				tv_type.setText(leixingArray.getJSONObject(position).getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	// 表情面板：点击表情把表情代码[emoji_N]插入内容
	private void biaoqingchushihua() {
		biaoqing = (GridView) findViewById(R.id.ll_facechoose);
		biaoqing.setAdapter(new BQAdater());
		biaoqing.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int start = neirong.getSelectionStart();
				// Inserts the code text with its image span at the cursor; position 0 gives
				// [emoji_1]. The EditText keeps the code characters, so the posted content carries
				// the codes.
				neirong.getText().insert(start, FaceConversionUtil.getInstace().getExpressionString(FaBuhuati.this, "[emoji_" + (position + 1) + "]"));
			}
		});
	}

	// 表情adapter
	class BQAdater extends BaseAdapter {
		@Override
		public int getCount() {
			// Twenty cells, matching the twenty emoji drawables.
			return 20;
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
				convertView = getLayoutInflater().inflate(R.layout.item_face, null);
			}
			ImageView iv_face = MyUtils.getViewFromVH(convertView, R.id.item_iv_face);
			// Resolves the drawable by name at runtime; position 4 loads emoji_5.
			iv_face.setImageResource(getResources().getIdentifier("emoji_" + (position + 1), "drawable", getPackageName()));
			return convertView;
		}
	}

	private void refreshAdapter() {
		// The delete toggle is visible only while there is at least one picture.
		if (Constans.publish_pics.size() <= 0) {
			iv_delpic.setVisibility(View.GONE);
		} else {
			iv_delpic.setVisibility(View.VISIBLE);
		}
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
			// A fresh view is inflated on each call, so each cell's badge follows isDelModel with
			// no recycled state.
			View inflate = getLayoutInflater().inflate(R.layout.simple_imageview, null);
			ImageView iv_simple = (ImageView) inflate.findViewById(R.id.iv_simple);
			// This per-cell badge shadows the field of the same name.
			ImageView iv_delpic = (ImageView) inflate.findViewById(R.id.iv_delpic);
			// Fixes the thumbnail height at 80dp.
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

	private void mapPop() {
		View view = getLayoutInflater().inflate(R.layout.sex_popupwindows, null);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击照相//
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Creates the image folder if needed and names the shot by the current time in
				// milliseconds.
				File file = new File(Constans.DIR_IMAGE);
				file.mkdirs();
				File fileFromc = new File(Constans.DIR_IMAGE, String.valueOf(System.currentTimeMillis()) + ".jpg");
				// The path is saved before the camera starts, because onActivityResult reads it
				// from this field.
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
				// 点击相册//
				Constans.headUrl = "";
				Intent intent = new Intent(FaBuhuati.this, PicFloderList_Activity.class);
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
		// The popup is focusable, so back and outside taps close it.
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.MyPopAnimation3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A shot is added only with RESULT_OK and a saved path, so a cancelled capture adds
		// nothing. The six-picture cap was checked before the popup opened.
		if (requestCode == Constans.TAKE_PIC_XJ && !TextUtils.isEmpty(paths) && resultCode == RESULT_OK) {
			Constans.publish_pics.add(paths);
			refreshAdapter();
		}
		// The album result refreshes the grid whatever its result code, since any change comes
		// through Constans.publish_pics.
		if (requestCode == Constans.TAKE_PIC_XC) {
			refreshAdapter();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 发布话题
	private void fabu() {
		String biaotiString = biaoti.getText().toString().trim();
		String neirongString = neirong.getText().toString().trim();
		// Checks run in the order type, title, content; the first failure shows a toast and stops.
		// Pictures are optional.
		if (leixingweizhi < 0) {
			ToastUtils.showCustomToast(this, "请选择话题类型");
			return;
		}
		if (TextUtils.isEmpty(biaotiString)) {
			ToastUtils.showCustomToast(this, "话题标题不能为空");
			return;
		}
		if (TextUtils.isEmpty(neirongString)) {
			ToastUtils.showCustomToast(this, "话题内容不能为空");
			return;
		}
		try {
			MyPostUtil myPostUtil = new MyPostUtil();
			myPostUtil.pS("token", SPrefUtils.getToken());
			// The type id comes from the chosen JSON entry. A JSONException here skips the post.
			myPostUtil.pS("typeId", leixingArray.getJSONObject(leixingweizhi).getString("id"));
			myPostUtil.pS("title", biaotiString);
			myPostUtil.pS("introduce", neirongString);
			for (int i = 0; i < Constans.publish_pics.size(); i++) {
				// Parts are named by index: three pictures give file0, file1 and file2.
				myPostUtil.pF("file" + i, MyUtils.getImageFileFromPath(Constans.publish_pics.get(i)));
			}
			// Tag 1 comes back in returnJsonResult.
			myPostUtil.post(Constans.huatifabu, this, 1, this, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void returnJsonResult(String json, int tag) {
		switch (tag) {
		case 1:
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getBoolean("state")) {
					ToastUtils.showCustomToast(this, jsonObject.getString("msg"));
					// RESULT_OK tells the caller a topic was posted. On failure the screen stays
					// open with the server's msg.
					setResult(RESULT_OK, new Intent());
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
