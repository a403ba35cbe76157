/*
 * Robolectric tests of the XinXi profile screen against the in-process ShopServer. Each test logs
 * a server user in, starts the screen, and then clicks its rows, dialogs and avatar popup as a
 * user would. Assertions check both sides: the text the screen shows, and the fields of the same
 * ShopServer.User object that the server handlers change. Every step that sends a request is
 * followed by a waitFor poll before asserting, because the answer arrives later. The last test
 * checks that the sex dialog still works when the profile could not be loaded.
 */
package com.quavavia.wode;

import static com.quavavia.wode.DengLuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.quavavia.AppTest;
import com.quavavia.Media;
import com.quavavia.R;
import com.quavavia.server.ShopServer;
import com.quavavia.xiangce.Addpic_Activity;
import com.quavavia.xiangce.PicFloderList_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class XinXiTest extends AppTest {

	/** 打开“我的信息”，等服务器的信息显示出来 */
	private static XinXi open(ShopServer.User u) throws Exception {
		XinXi x = start(XinXi.class);
		// Polls until the usrName preference holds the server's nickname, which shows the profile
		// answer has arrived and been stored, so the assertions that follow read loaded data.
		waitFor(() -> u.nickname.equals(com.quavavia.urtils.SPrefUtils.getString("usrName", null)));
		return x;
	}

	private static Dialog dialog(Activity a, int row) {
		a.findViewById(row).performClick();
		// Relies on the row's click showing its dialog at once, so getLatestDialog returns that
		// dialog rather than one opened by an earlier row.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void profileShowsServerInfoAndChangesNameNicknameSex() throws Exception {
		ShopServer.User u = login();
		u.name = "张三";
		u.nickname = "小张";
		// Sex travels as a code: "1" must show as 男 here, and choosing 女 below must store "2" on
		// the server.
		u.sex = "1";
		XinXi x = open(u);
		assertEquals("张三", text(x, R.id.tv_wode_huiyuan));
		assertEquals("小张", text(x, R.id.tv_wode_nicheng));
		assertEquals("男", text(x, R.id.tv_wode_xingbie));

		Dialog d = dialog(x, R.id.rl_wode_huiyuan);
		EditText input = (EditText) d.findViewById(R.id.dialog_wdxx_mingcheng_neirong);
		assertEquals("张三", input.getText().toString());
		// A lone space counts as empty. The toast text differs from the server's "内容不能为空" and is
		// read without waiting, so this check happens on the screen's side.
		input.setText(" ");
		d.findViewById(R.id.dialog_wdxx_mingcheng_queding).performClick();
		assertEquals("输入的内容不能为空", toast());
		input.setText("李四");
		d.findViewById(R.id.dialog_wdxx_mingcheng_queding).performClick();
		// The rename goes to the server and the row updates afterwards, so the test waits for the
		// row before checking that u.name changed.
		waitFor(() -> text(x, R.id.tv_wode_huiyuan).equals("李四"));
		assertEquals("李四", u.name);

		d = dialog(x, R.id.rl_wode_nicheng);
		((EditText) d.findViewById(R.id.dialog_wdxx_mingcheng_neirong)).setText("小李");
		d.findViewById(R.id.dialog_wdxx_mingcheng_queding).performClick();
		waitFor(() -> text(x, R.id.tv_wode_nicheng).equals("小李"));
		assertEquals("小李", u.nickname);

		d = dialog(x, R.id.rl_wode_xingbie);
		d.findViewById(R.id.dialog_wdxx_xingbie_dianjinv).performClick();
		d.findViewById(R.id.dialog_wdxx_xingbie_queding).performClick();
		waitFor(() -> text(x, R.id.tv_wode_xingbie).equals("女") && !loading());// 修改后的两次刷新（case 3 接着 case 4）都已回来
		assertEquals("2", u.sex);
		assertEquals("修改成功", toast());
	}

	@Test
	public void sexMustBeChosenFirst() throws Exception {
		ShopServer.User u = login();
		XinXi x = open(u);
		Dialog d = dialog(x, R.id.rl_wode_xingbie);
		d.findViewById(R.id.dialog_wdxx_xingbie_queding).performClick();
		assertEquals("请先选择性别", toast());
		// Confirming with no choice must send nothing, so the fresh user's sex keeps its empty
		// value.
		assertEquals("", u.sex);
	}

	/** 相册的网格按手机上的样子解码占位图（颜色资源解不出图时为 null，而不是抛出），所以用原生图形 */
	@Test
	public void avatarIsChangedFromAlbumAndFromCamera() throws Exception {
		ShopServer.User u = login();
		// The only picture lives under DCIM/Camera, which the folder grid below lists as a single
		// row holding one picture.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg");
		photo.getParentFile().mkdirs();
		byte[] album = "album photo".getBytes();
		Files.write(photo.toPath(), album);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// pics is static, so it is emptied first to keep paths from earlier tests out of the
		// album.
		Media.pics.clear();
		Media.pics.add(photo.getPath());
		XinXi x = open(u);

		x.findViewById(R.id.rl_wodexinxi_genggaitouxiang).performClick();
		shadowOf(x.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		IntentForResult pick = shadowOf(x).getNextStartedActivityForResult();
		assertEquals(PicFloderList_Activity.class.getName(), pick.intent.getComponent().getClassName());
		PicFloderList_Activity folders = start(PicFloderList_Activity.class, pick.intent);
		GridView gv = (GridView) folders.findViewById(R.id.gv_xc);
		assertEquals("相机|1|\n", rows(gv));
		gv.performItemClick(null, 0, 0);
		// Tapping the folder starts the picture grid; next(folders) takes that started intent so
		// the test can launch the activity itself.
		Addpic_Activity pics = start(Addpic_Activity.class, next(folders));
		GridView grid = (GridView) pics.findViewById(R.id.gv_add);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
		// Selecting the first picture and confirming must finish both picker screens.
		pics.findViewById(R.id.tv_choice).performClick();
		assertTrue(pics.isFinishing() && folders.isFinishing());
		// The result sent back is CANCELED with no data, yet an upload is still expected, so the
		// chosen path reaches the screen by a route other than this result.
		shadowOf(x).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> !loading());// 上传和随后的刷新都已回来
		// u.avatar now holds the name the server gave the uploaded file, and uploads maps that
		// name to the bytes it received.
		assertArrayEquals(album, server.uploads.get(u.avatar));

		x.findViewById(R.id.rl_wodexinxi_genggaitouxiang).performClick();
		shadowOf(x.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		IntentForResult camera = shadowOf(x).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		byte[] shot = "camera photo".getBytes();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera app runs, so the test writes the shot itself to the file the screen asked the
		// camera to fill.
		Files.write(new File(out.getPath()).toPath(), shot);
		shadowOf(x).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(() -> !loading());
		assertArrayEquals(shot, server.uploads.get(u.avatar));
		// After the refresh, the new avatar name is also saved in the usrHead preference.
		assertEquals(u.avatar, com.quavavia.urtils.SPrefUtils.getString("usrHead", null));
	}

	@Test
	public void sexCanBeChosenWhenTheProfileFailedToLoad() throws Exception {
		login();
		// With the server unreachable the profile load fails; settle lets that failure finish
		// before the dialog is opened.
		offline();
		XinXi x = start(XinXi.class);
		settle();
		Dialog d = dialog(x, R.id.rl_wode_xingbie);
		assertTrue(d.isShowing());
		assertNotNull(d.findViewById(R.id.dialog_wdxx_xingbie_queding));
	}
}
