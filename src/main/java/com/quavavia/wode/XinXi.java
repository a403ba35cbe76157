package com.quavavia.wode;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.custom.ILUtil;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyPostUtil;
import com.quavavia.urtils.MyPostUtil.OnJsonResultListener;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.xiangce.PicFloderList_Activity;

import java.io.File;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen: loads the user's info, then lets the user change the avatar, member name,
 * nickname and sex, reloading the info after each successful change.
 */
public class XinXi extends BaseActvity implements OnClickListener,OnJsonResultListener{

	private ImageView touxiang;//头像
	private TextView huiyuan;//会员
	private TextView nicheng;//昵称
	private TextView xingbie;//性别
	/**头像Popupwindow*/
	private PopupWindow mPopupWindow;
	/**UIL*/
	private ImageLoader imageLoder;
	/**Options*/
	private DisplayImageOptions options;
	/**拍照图片路径*/
	private String paths;
	/**修改会员名/昵称弹窗*/
	private Dialog mingchengDialog;
	
	private TextView mingchengtishi;
	private EditText mingchengneirong;
	
	/**修改性别弹窗*/
	private Dialog xingbieDialog;
	
	/**男生图片*/
	private ImageView nanImageView;
	/**女生图片*/
	private ImageView nvImageView;
	
	/**
	 * Set only from the "sex" field of a tag 1 reply ("1" gives 1, "2" gives 2); any other value
	 * leaves it as it was.
	 */
	private int nannv = 0;//0没选，1男生，2女生
	/**弹窗性别*/
	private String tanchuanxingbie;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodexinxi);
		initUI();	
		
	}
	
	private void initUI() {
		findViewById(R.id.xinxi_back).setOnClickListener(this);
		touxiang = (ImageView) findViewById(R.id.ima_wodexinxi_touxiang);
		findViewById(R.id.rl_wodexinxi_genggaitouxiang).setOnClickListener(this);	
		findViewById(R.id.rl_wode_huiyuan).setOnClickListener(this);
		findViewById(R.id.rl_wode_nicheng).setOnClickListener(this);
		findViewById(R.id.rl_wode_xingbie).setOnClickListener(this);

		huiyuan = (TextView) findViewById(R.id.tv_wode_huiyuan);
		nicheng = (TextView) findViewById(R.id.tv_wode_nicheng);
		xingbie = (TextView) findViewById(R.id.tv_wode_xingbie);
		
		imageLoder = ILUtil.getImageLoder();
		options = ILUtil.getOptionsRound();
		
		creatPop();
		mingchengDialog();
		xingbieDialog();
		
		// Runs last, because its reply rebuilds the sex dialog and writes into the views and
		// dialogs created above.
		shujuqingqiu();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xinxi_back:
			finish();
			break;
		case R.id.rl_wodexinxi_genggaitouxiang:
			// onActivityResult uploads only while ispic_tag is 1, so both picker paths depend on
			// this flag being set before the popup opens.
			Constans.pic_tag = 1;
			Constans.ispic_tag = 1;
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			break;
		case R.id.rl_wode_huiyuan:
			mingcheng("会员名");
			break;
		case R.id.rl_wode_nicheng:
			mingcheng("昵称");
			break;
		case R.id.rl_wode_xingbie:
			xingbie();
			break;

		default:
			break;
		}
	}
			
	/**
	 * 数据请求
	 */
	private void shujuqingqiu(){
		// Reply arrives in returnJsonResult with tag 1.
		MyPostUtil creat = MyUtils.creat();
		creat.pS("token", SPrefUtils.getToken());
		creat.post("https://www.mall.example/webservice//xnyx/personal/getUserInfo", this, 1, this, true);
	}
	
	/**
	 * 更改头像PopupWindows
	 */
	private void creatPop() {
		
		View contentView = getLayoutInflater().inflate(R.layout.sex_popupwindows,null);
		contentView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 图片名称 时间命名
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file_imageFile = new File(Constans.DIR_IMAGE);
				file_imageFile.mkdirs();
				// The name is the current millisecond time, e.g. 1700000000000.jpg, so each shot
				// gets a new file.
				File fileFromc = new File(Constans.DIR_IMAGE, String.valueOf(System.currentTimeMillis()) + ".jpg");
				// Kept in a field because with EXTRA_OUTPUT the image is written to this file and
				// is read back from this path, not from the result Intent.
				paths = fileFromc.getPath();
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileFromc));
				startActivityForResult(openCameraIntent, Constans.TAKE_PIC_XJ);
				mPopupWindow.dismiss();
			}
		});
		
		contentView.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The gallery result is uploaded only if headUrl is non-empty after the picker
				// returns, so clearing it first keeps an earlier pick from being sent again.
				Constans.headUrl="";
				startActivityForResult(new Intent(XinXi.this,PicFloderList_Activity.class), Constans.TAKE_PIC_XC);
				mPopupWindow.dismiss();	
				
			}
		});
		
		contentView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets a touch outside or the back key dismiss the popup on older
		// platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.MyPopAnimation3);	
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//相机
		if(requestCode == Constans.TAKE_PIC_XJ&& !TextUtils.isEmpty(paths)){
			if(resultCode == RESULT_OK && Constans.ispic_tag == 1){
				upMyHead(paths);
			}
		}
		
		//相册
		if(requestCode == Constans.TAKE_PIC_XC && !TextUtils.isEmpty(Constans.headUrl)){
			// Unlike the camera branch, this one does not check resultCode; a non-empty headUrl is
			// enough.
			if(Constans.ispic_tag==1){
				upMyHead(Constans.headUrl);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 修改头像
	 * @param url
	 */
	private void upMyHead(String url){
		MyPostUtil creat = MyUtils.creat();
		creat.pS("token", SPrefUtils.getToken());
		// Reply arrives with tag 2; success reloads the info to show the new avatar.
		creat.pF("file", MyUtils.getImageFileFromPath(url));
		creat.post("https://www.mall.example/webservice//xnyx/personal/updateUserInfo", this, 2, this, true);
	}
	/**创建修改昵称/姓名 Dialog*/
	private void mingchengDialog(){
		mingchengDialog = new Dialog(this, R.style.mydlgstyle);
		mingchengDialog.setContentView(R.layout.dialog_wodexinxi_mingcheng);
		View view = getLayoutInflater().inflate(R.layout.dialog_wodexinxi_mingcheng, null);
		mingchengtishi = (TextView) view.findViewById(R.id.tv_edxx_mingcheng_tishiyu);
		mingchengneirong = (EditText) view.findViewById(R.id.dialog_wdxx_mingcheng_neirong);
		// Replaces the content set above with the view whose children the fields hold, so the
		// dialog's findViewById reaches those same children.
		mingchengDialog.setContentView(view);
	}
	/**修改会员名/昵称*/
	private void mingcheng(final String leixing){
		mingchengtishi.setText("提示：请输入您要更改的"+leixing);
		// The member name is prefilled unless it is empty or "无", which counts as no value.
		if(leixing.equals("会员名")){
			if(TextUtils.isEmpty(huiyuan.getText().toString())||huiyuan.getText().toString().equals("无")){
				mingchengneirong.setText("");
			}else{
				mingchengneirong.setText(huiyuan.getText().toString());
			}
		}else if(leixing.equals("昵称")){
			// With no else here, an empty nickname leaves the field holding whatever text it had
			// last.
			if(!TextUtils.isEmpty(nicheng.getText().toString())&&!nicheng.getText().toString().equals("无")){
				mingchengneirong.setText(nicheng.getText().toString());
			}
		}else{
			mingchengneirong.setText("");
		}
		// Listeners are set again on every open, replacing the old ones, so the confirm button
		// uses this call's leixing.
		mingchengDialog.findViewById(R.id.dialog_wdxx_mingcheng_quxiao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mingchengDialog.dismiss();
			}
		});
		
		mingchengDialog.findViewById(R.id.dialog_wdxx_mingcheng_queding).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(mingchengneirong.getText().toString().trim())){
					ToastUtils.showCustomToast(XinXi.this, "输入的内容不能为空");
				}else{
					chXinxi(leixing, mingchengneirong.getText().toString().trim());
				}
			}
		});
		mingchengDialog.show();
		
	}	
	
	/**创建修改性别Dialog*/
	private void xingbieDialog(){
		// Rebuilt after every tag 1 reply, so the preselected icon and tanchuanxingbie follow the
		// sex last loaded.
		xingbieDialog = new Dialog(this, R.style.mydlgstyle);
		xingbieDialog.setContentView(R.layout.dialog_wodexinxi_xingbie);
		View view = getLayoutInflater().inflate(R.layout.dialog_wodexinxi_xingbie, null);
		nanImageView = (ImageView) view.findViewById(R.id.dialog_wdxx_xingbie_nan);
		nvImageView = (ImageView) view.findViewById(R.id.dialog_wdxx_xingbie_nv);
		//选择框赋值
		if(nannv==1){
			nanImageView.setImageResource(R.drawable.icon_sexmale2);
			nvImageView.setImageResource(R.drawable.icon_sexfemale1);
			tanchuanxingbie = "男";
		}else if(nannv==2){
			nanImageView.setImageResource(R.drawable.icon_sexmale1);
			nvImageView.setImageResource(R.drawable.icon_sexfemale2);
			tanchuanxingbie = "女";
		}

		xingbieDialog.setContentView(view);
	}
	/**选择性别*/
	private void xingbie(){
		
		xingbieDialog.findViewById(R.id.dialog_wdxx_xingbie_dianjinan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nanImageView.setImageResource(R.drawable.icon_sexmale2);
				nvImageView.setImageResource(R.drawable.icon_sexfemale1);
				tanchuanxingbie = "男";
			}
		});
		xingbieDialog.findViewById(R.id.dialog_wdxx_xingbie_dianjinv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nanImageView.setImageResource(R.drawable.icon_sexmale1);
				nvImageView.setImageResource(R.drawable.icon_sexfemale2);
				tanchuanxingbie = "女";
			}
		});
		xingbieDialog.findViewById(R.id.dialog_wdxx_xingbie_quxiao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				xingbieDialog.dismiss();
			}
		});
		xingbieDialog.findViewById(R.id.dialog_wdxx_xingbie_queding).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(tanchuanxingbie)){
					ToastUtils.showCustomToast(XinXi.this, "请先选择性别");
				}else{
					chXinxi("性别", tanchuanxingbie);
				}
				
			}
		});
		xingbieDialog.show();
	}
	
	/**
	 * 根据不同类型修改不同的信息
	 * @param leixing 类型
	 * @param neirong 想要更改的内容
	 */
	private void chXinxi(String leixing,String neirong){
		MyPostUtil creat = MyUtils.creat();
		creat.pS("token", SPrefUtils.getToken());
		//会员名
		if(leixing.equals("会员名")){		
			creat.pS("name", neirong);		
		}else if(leixing.equals("昵称")){
			creat.pS("nickname", neirong);
		}else if(leixing.equals("性别")){
			//1:男 2:女
			if(neirong.equals("男")){
				creat.pS("sex", "1");
			}else if(neirong.equals("女")){
				creat.pS("sex", "2");
			}
			
		}
		// Every change, sex included, is posted with tag 3; no shown code posts tag 4.
		creat.post("https://www.mall.example/webservice//xnyx/personal/updateUserInfo", this, 3, this, true);
	}
	
	@Override
	public void returnJsonResult(String json, int tag) {
		if(!MyUtils.isEmptyString(json)){
			switch (tag) {
			case 1://数据请求
				try {
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.getBoolean("state")){
						//头像
						if(TextUtils.isEmpty(jsonObject.getString("pic"))){
							touxiang.setImageResource(R.drawable.yonghutouxiang);
						}else{
							UILUtils.displayImage(this, "http://www.mall.example:8888/upload/"+jsonObject.getString("pic"), touxiang);
						}
						//姓名
						if(!TextUtils.isEmpty(jsonObject.getString("name"))&&!jsonObject.getString("name").equals("null")){
							huiyuan.setText(jsonObject.getString("name"));
						}
						//昵称
						if(!TextUtils.isEmpty(jsonObject.getString("nickname"))&&!jsonObject.getString("nickname").equals("null")){
							nicheng.setText(jsonObject.getString("nickname"));
						}
						//性别
						if(jsonObject.getString("sex").equals("1")){
							xingbie.setText("男");
							nannv = 1;
						}else if(jsonObject.getString("sex").equals("2")){
							xingbie.setText("女");
							nannv = 2;
						}
						
						//存储头像和姓名
						SPrefUtils.setString("usrHead", jsonObject.getString("pic"));
						SPrefUtils.setString("usrName", jsonObject.getString("nickname"));
						
						xingbieDialog();
						
					}else{
						ToastUtils.showCustomToast(this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2://修改头像
				try {
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.getBoolean("state")){
						shujuqingqiu();
					}
					ToastUtils.showCustomToast(this, jsonObject.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// No break: a tag 3 reply also runs the tag 4 block, and that is what closes the sex
			// dialog after a sex change.
			case 3://修改姓名、昵称或性别，继续执行下面的性别处理
				try {
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.getBoolean("state")){
						mingchengDialog.dismiss();
						shujuqingqiu();
					}
					ToastUtils.showCustomToast(this, jsonObject.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			case 4://修改性别
				try {
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.getBoolean("state")){
						xingbieDialog.dismiss();
						shujuqingqiu();
					}
					ToastUtils.showCustomToast(this, jsonObject.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		
	}

}
