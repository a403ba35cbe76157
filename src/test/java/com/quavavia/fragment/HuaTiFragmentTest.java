/*
 * Drives the topic tab of MainActivity, opened with xianshi set to 2, against the test server.
 * Topics are published through the server API by post, and the feed inside the fragment in
 * R.id.container is then searched row by row for their text. The tests cover paging, tag
 * shortcuts, following, liking, deleting, sharing, publishing with an emoji and a photo, and
 * loading again after an offline failure.
 */
package com.quavavia.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.AppTest;
import com.quavavia.Media;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.huati.FaBuhuati;
import com.quavavia.huati.GeRenHuaTi;
import com.quavavia.huati.HuaTiYongHu;
import com.quavavia.huati.JuTihuaTi;
import com.quavavia.huati.MeiWenXiangQing;
import com.quavavia.server.ShopServer;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.wode.DengLu;
import com.quavavia.xiangce.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class HuaTiFragmentTest extends AppTest {

	private static void post(ShopServer.User u, String title, String text) throws Exception {
		assertTrue(call("/webservice/xnyx/personal/topic/release", "token", u.token, "typeId", "1", "title", title, "introduce", text).get("state").getAsBoolean());
	}

	private static MainActivity open() {
		return start(MainActivity.class, new Intent().putExtra("xianshi", "2"));
	}

	/**
	 * Looked up fresh on every call, so it always returns the fragment now filling R.id.container.
	 */
	private static View tab(MainActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
	}

	private static ListView feed(MainActivity a) {
		return ((PullToRefreshListView) tab(a).findViewById(R.id.lv_pull)).getRefreshableView();
	}

	/** 列表里含 text 的那一行（按 adapter 新做的） */
	private static View row(ListView l, String text) {
		// Builds each position anew with a null convertView, so the row is bound freshly rather
		// than recycled. Returns null when no row contains text, so a chained findViewById then
		// throws a NullPointerException.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (texts(v).contains(text)) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void tagsFeedPagesStoriesAndCircleNeedsLogin() throws Exception {
		ShopServer.User b = user("阿宝");
		String tag = "吃货" + b.id;
		// Eleven posts under one tag: the first load must show the newest but not the oldest,
		// which arrives only after the next-page pull below.
		for (int i = 1; i <= 11; i++) {
			post(b, tag, "第" + i + "篇");
		}
		final MainActivity a = open();
		final ListView feed = feed(a);
		final AdapterView<?> tags = (AdapterView<?>) tab(a).findViewById(R.id.lv_hx_bainqian);
		waitFor(() -> rows(feed).contains("第11篇") && rows(tags).contains("#" + tag + "#"));
		assertTrue(rows(feed).contains("阿宝|") && rows(feed).contains("#" + tag + "#第11篇|") && !rows(feed).contains("第1篇"));
		// No login() call precedes this, so following from a row must open DengLu with panduan 0
		// instead of following.
		row(feed, "第11篇").findViewById(R.id.rl_grht_guanzhu).performClick();
		opens(a, DengLu.class, "panduan", "0");
		// The pull with true must bring in the next page, shown by the oldest post appearing.
		pull((PullToRefreshListView) tab(a).findViewById(R.id.lv_pull), true);
		waitFor(() -> rows(feed).contains("第1篇"));

		// The tag's position is found from its row text, #tag# plus the trailing separator. The
		// same position is clicked both in the tag list and in the more-tags popup grid, so the
		// test relies on both listing tags in the same order.
		int t = Arrays.asList(rows(tags).split("\n")).indexOf("#" + tag + "#|");
		tags.performItemClick(null, t, 0);
		opens(a, HuaTiYongHu.class, "biaoti", tag);
		tab(a).findViewById(R.id.iv_htlb_gengduobianqian).performClick();
		((GridView) popup().findViewById(R.id.diqu_huati_gridview)).performItemClick(null, t, 0);
		opens(a, HuaTiYongHu.class, "biaoti", tag);

		// The story tab replaces the posts with articles from the server's fixed data and hides
		// the tag strip; the oldest post's absence shows the user posts are gone.
		tab(a).findViewById(R.id.rl_grht_gushi).performClick();
		waitFor(() -> rows(feed).contains("如何挑选好吃的猕猴桃|看颜色、摸软硬、闻香气|") && !rows(feed).contains("第1篇"));
		assertEquals(View.GONE, tab(a).findViewById(R.id.shequ_biaoqian).getVisibility());
		row(feed, "龙井茶的冲泡方法").findViewById(R.id.rl_huati_gushi).performClick();
		opens(a, MeiWenXiangQing.class, "id", "2");
		tab(a).findViewById(R.id.rl_grht_quanzi).performClick();
		opens(a, DengLu.class, "panduan", "0");
	}

	@Test
	public void followLikeOpenAndDeleteMyPost() throws Exception {
		ShopServer.User b = user("阿宝");
		post(b, "旅行" + b.id, "B的话题");
		ShopServer.User me = login();
		// Saving usrId makes this user the app's own; only the row of its own post may then offer
		// the delete link, as asserted below.
		SPrefUtils.setInt("usrId", Integer.parseInt(me.id));
		post(me, "旅行" + b.id, "我的话题");
		final MainActivity a = open();
		final ListView feed = feed(a);
		waitFor(() -> rows(feed).contains("B的话题") && rows(feed).contains("我的话题"));
		assertFalse(texts(row(feed, "B的话题")).contains("删除"));
		assertTrue(texts(row(feed, "我的话题")).contains("删除"));

		// Each click toggles the follow: the label alternates and the poster's fansNum read
		// through uzone goes 1, then 0. The third click leaves the follow on for the circle tab.
		row(feed, "B的话题").findViewById(R.id.rl_grht_guanzhu).performClick();
		waitFor(() -> texts(row(feed, "B的话题")).contains("已关注"));
		assertEquals("1", call("/webservice/xnyx/personal/uzone", "userId", b.id).get("fansNum").getAsString());
		row(feed, "B的话题").findViewById(R.id.rl_grht_guanzhu).performClick();
		waitFor(() -> texts(row(feed, "B的话题")).contains("加关注"));
		assertEquals("0", call("/webservice/xnyx/personal/uzone", "userId", b.id).get("fansNum").getAsString());
		row(feed, "B的话题").findViewById(R.id.rl_grht_guanzhu).performClick();
		waitFor(() -> texts(row(feed, "B的话题")).contains("已关注"));
		// With the follow on, the circle tab must list the followed poster's topic and not my own;
		// the hudong tab must then show my own topic again.
		tab(a).findViewById(R.id.rl_grht_quanzi).performClick();
		waitFor(() -> rows(feed).contains("B的话题") && !rows(feed).contains("我的话题"));
		tab(a).findViewById(R.id.rl_grht_hudong).performClick();
		waitFor(() -> rows(feed).contains("我的话题"));

		// The like count is the last field of the row text, after the comment count of 0. One
		// click raises it to 1 and a second returns it to 0, and the server's praise value must
		// match each time.
		row(feed, "B的话题").findViewById(R.id.rl_grht_dianzan).performClick();
		waitFor(() -> texts(row(feed, "B的话题")).endsWith("评论(0)|1|"));
		// Clicking the content is used only to read the topic id from the started intent, so the
		// comment button can be checked against the same id.
		row(feed, "B的话题").findViewById(R.id.tv_content).performClick();
		String id = next(a).getStringExtra("huatiId");
		row(feed, "B的话题").findViewById(R.id.rl_grht_pinglun).performClick();
		opens(a, JuTihuaTi.class, "huatiId", id);
		assertEquals("1", call("/webservice/xnyx/personal/getPerTopicDetail", "topicId", id).getAsJsonObject("topic").get("praise").getAsString());
		row(feed, "B的话题").findViewById(R.id.rl_grht_dianzan).performClick();
		waitFor(() -> texts(row(feed, "B的话题")).endsWith("评论(0)|0|"));
		assertEquals("0", call("/webservice/xnyx/personal/getPerTopicDetail", "topicId", id).getAsJsonObject("topic").get("praise").getAsString());

		row(feed, "B的话题").findViewById(R.id.iv_userhead).performClick();
		opens(a, GeRenHuaTi.class, "useId", b.id);

		// Deleting asks for confirmation in a dialog; after confirming, the row must leave the
		// feed and the server's type 4 list for me must count 0.
		row(feed, "我的话题").findViewById(R.id.tv_delpost).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认删除话题吗？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_daishangkexueyuan_queding).performClick();
		waitFor(() -> !rows(feed).contains("我的话题"));
		assertEquals(0, call("/webservice/xnyx/personal/getPerTopicbyType", "token", me.token, "type", "4").getAsJsonObject("pageResult").get("totalCount").getAsInt());
	}

	@Test
	public void sharePostToEachPlatformAndCancel() throws Exception {
		ShopServer.User b = user("阿宝");
		post(b, "分享" + b.id, "好东西");
		final MainActivity a = open();
		final ListView feed = feed(a);
		waitFor(() -> rows(feed).contains("好东西"));
		row(feed, "好东西").findViewById(R.id.tv_content).performClick();
		String id = next(a).getStringExtra("huatiId");
		// buttons and platforms are parallel arrays: clicking button i must send to platform i,
		// with the post's title and text.
		int[] buttons = { R.id.lay_share_weixin, R.id.lay_share_friend, R.id.lay_share_QQ, R.id.lay_share_Qzone, R.id.lay_share_weibo, R.id.lay_share_tengxunweibo };
		String[] platforms = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME, TencentWeibo.NAME };
		for (int i = 0; i < buttons.length; i++) {
			// The popup is reopened each round because every send must dismiss it, which the
			// loop's last assertion checks.
			row(feed, "好东西").findViewById(R.id.rl_grht_fenxiang).performClick();
			View share = popup();
			share.findViewById(buttons[i]).performClick();
			OnekeyShare sent = OnekeyShare.lastSent();
			assertEquals(platforms[i] + "|分享" + b.id + "|好东西", sent.platform + "|" + sent.title + "|" + sent.text);
			// With no picture posted, the shared image must be the default one, and the link must
			// end with the topic's detail query.
			assertTrue(sent.url.endsWith("detail?topicId=" + id) && sent.imageUrl.endsWith("default_img.png"));
			assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		}
		row(feed, "好东西").findViewById(R.id.rl_grht_fenxiang).performClick();
		popup().findViewById(R.id.button_fenxiang).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void publishWithEmojiAndPhotoThenFeedReloads() throws Exception {
		login();
		final MainActivity a = open();
		// The publish intent is kept so that FaBuhuati's result can later be handed back to
		// MainActivity through it.
		tab(a).findViewById(R.id.tv_gz).performClick();
		Intent toPublish = next(a);
		assertEquals(FaBuhuati.class.getName(), toPublish.getComponent().getClassName());
		FaBuhuati f = start(FaBuhuati.class, toPublish);
		settle();
		f.findViewById(R.id.iv_fbht_bieoti).performClick();
		((GridView) popup().findViewById(R.id.diqu_quanbu_gridview)).performItemClick(null, 1, 0);
		assertEquals("旅行", ((TextView) f.findViewById(R.id.tubiao)).getText().toString());
		String title = "秋游" + System.nanoTime();
		((EditText) f.findViewById(R.id.et_fbht_biaoti)).setText(title);
		EditText text = (EditText) f.findViewById(R.id.et_fbht_neirong);
		text.setText("好玩");
		// The cursor goes after the two typed characters, so the emoji chosen next is appended at
		// the end and later shows in the feed as the [emoji_1] token.
		text.setSelection(2);
		f.findViewById(R.id.iv_fabuhuati_fabubiaoqing).performClick();
		((GridView) f.findViewById(R.id.ll_facechoose)).performItemClick(null, 0, 0);

		// Registers Media as the provider for the MediaStore authority, so the camera flow's
		// MediaStore calls reach it in the test.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		f.findViewById(R.id.iv_addpic).performClick();
		popup().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = next(f);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Known bytes are written to the file the camera intent names in EXTRA_OUTPUT and
		// RESULT_OK is returned, after which the picture grid must hold one item.
		byte[] photo = "照片".getBytes("UTF-8");
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
		shadowOf(f).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, ((GridView) f.findViewById(R.id.gv_publish_pics)).getAdapter().getCount());

		f.findViewById(R.id.fabuhuati_fabu).performClick();
		// Publishing finishes the screen with RESULT_OK; that result is delivered to MainActivity
		// through the kept intent, which must make the feed reload and show the new topic.
		waitFor(() -> f.isFinishing());
		assertEquals("发布成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		shadowOf(a).receiveResult(toPublish, Activity.RESULT_OK, shadowOf(f).getResultIntent());
		final ListView feed = feed(a);
		waitFor(() -> rows(feed).contains("#" + title + "#好玩[emoji_1]"));
		View r = row(feed, title);
		TextView content = (TextView) r.findViewById(R.id.tv_content);
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
		((GridView) r.findViewById(R.id.gv_piclist)).performItemClick(null, 0, 0);
		Intent pics = next(a);
		assertEquals(ImagePagerActivity.class.getName(), pics.getComponent().getClassName());
		// The stored file name is the part of the URL after the last slash, and the server must
		// hold exactly the photo bytes under it.
		String url = pics.getStringArrayExtra("image_urls")[0];
		assertArrayEquals(photo, server.uploads.get(url.substring(url.lastIndexOf('/') + 1)));
	}

	@Test
	public void feedLoadFailingOfflineEndsTheSpinnerAndKeepsThePage() throws Exception {
		ShopServer.User b = user("阿宝");
		for (int i = 1; i <= 11; i++) {
			post(b, "断网" + b.id, "离线" + i + "篇");
		}
		final MainActivity a = open();
		final ListView feed = feed(a);
		final PullToRefreshListView ptr = (PullToRefreshListView) tab(a).findViewById(R.id.lv_pull);
		waitFor(() -> rows(feed).contains("离线11篇"));
		// After the failing pull and the retry with true, the oldest post must still arrive, so
		// the failure must not lose the second page.
		failedPullThenAgain(ptr, true);
		waitFor(() -> rows(feed).contains("离线1篇"));
	}
}
