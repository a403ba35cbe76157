/*
 * Tests the topic screens each started on its own: publishing, a topic with pictures, likers and
 * comments, a user's page, tag lists, business topics, curated topics with their banner, and
 * articles. Setup and checks go straight to the test server through api, which posts multipart
 * form data, so each UI action can be compared with what the server stored. me logs in and saves
 * usrId, and the delete links and publish button asserted here appear for that user's own content.
 */
package com.quavavia.huati;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavavia.AppTest;
import com.quavavia.R;
import com.quavavia.server.ShopServer;
import com.quavavia.shouye.ShangPinXiangQing;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.wode.DengLu;
import com.quavavia.xiangce.Addpic_Activity;
import com.quavavia.xiangce.ImageItem;
import com.quavavia.xiangce.ImagePagerActivity;
import com.quavavia.xiangce.PicFloderList_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

public class HuaTiScreensTest extends AppTest {

	/** 直接调服务器的接口（multipart；pic 不为 null 时作为 file0） */
	private static JsonObject api(String path, byte[] pic, String... kv) throws Exception {
		// Builds the body by hand with the fixed boundary b: one part per name and value pair of
		// kv, then the picture as part file0 named p.jpg when pic is non-null, then the closing
		// --b--. Values are written as UTF-8 with nothing escaped, and an odd kv length throws on
		// kv[i + 1].
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < kv.length; i += 2) {
			o.write(("--b\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		if (pic != null) {
			o.write("--b\r\nContent-Disposition: form-data; name=\"file0\"; filename=\"p.jpg\"\r\n\r\n".getBytes("UTF-8"));
			o.write(pic);
			o.write("\r\n".getBytes("UTF-8"));
		}
		o.write("--b--\r\n".getBytes("UTF-8"));
		// path is appended after /webservice/xnyx/, so callers pass it without a leading slash.
		HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + "/webservice/xnyx/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		// With doOutput set, writing the body sends a POST. getInputStream then reads the reply,
		// throwing IOException on an HTTP error status, and the reply must be a JSON object.
		c.getOutputStream().write(o.toByteArray());
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** 登录的用户，也是 app 记下的自己 */
	private static ShopServer.User me() {
		// Logs in and stores the id as usrId, so the screens treat this user as the app's own.
		ShopServer.User u = login();
		SPrefUtils.setInt("usrId", Integer.parseInt(u.id));
		return u;
	}

	/** u 最新发的话题（服务器所存） */
	private static JsonObject newest(ShopServer.User u) throws Exception {
		// Element 0 of u's type 4 topic list is taken as the latest; the call throws when u has no
		// topic.
		return api("personal/getPerTopicbyType", null, "token", u.token, "type", "4").getAsJsonObject("pageResult").getAsJsonArray("data").get(0).getAsJsonObject();
	}

	private static String post(ShopServer.User u, String title, String text, byte[] pic) throws Exception {
		assertTrue(api("personal/topic/release", pic, "token", u.token, "typeId", "1", "title", title, "introduce", text).get("state").getAsBoolean());
		// Returns the id of u's newest topic, read right after publishing.
		return newest(u).get("id").getAsString();
	}

	private static JsonObject detail(String id) throws Exception {
		return api("personal/getPerTopicDetail", null, "topicId", id);
	}

	private static View row(AdapterView<?> l, String text) {
		// Returns null when no row contains text; otherwise returns the laid-out view at that
		// position.
		int i = index(l, text);
		return i < 0 ? null : laidOut(l, i);
	}

	private static void confirm(String question) {
		// The question is checked before confirm is clicked, so a click on a different dialog
		// cannot go unnoticed.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains(question));
		d.findViewById(R.id.dialog_daishangkexueyuan_queding).performClick();
	}

	private static void comment(String text) {
		// Fills the latest dialog's comment field and presses its confirm button.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_pinglun_neirong)).setText(text);
		d.findViewById(R.id.dialog_pinglun_queding).performClick();
	}

	/** 相册的网格按手机上的样子解码占位图（颜色资源解不出图时为 null），所以用原生图形 */
	@Test
	public void publishChecksThenAlbumPicture() throws Exception {
		ShopServer.User me = login();
		final FaBuhuati f = start(FaBuhuati.class);
		settle();
		// The checks run in a fixed order of type, then title, then content. Each press is made
		// with one more field filled and must show only the next missing field's toast.
		f.findViewById(R.id.fabuhuati_fabu).performClick();
		assertEquals("请选择话题类型", toast());
		f.findViewById(R.id.iv_fbht_bieoti).performClick();
		((GridView) popup().findViewById(R.id.diqu_quanbu_gridview)).performItemClick(null, 0, 0);
		f.findViewById(R.id.fabuhuati_fabu).performClick();
		assertEquals("话题标题不能为空", toast());
		((EditText) f.findViewById(R.id.et_fbht_biaoti)).setText("晒图");
		f.findViewById(R.id.fabuhuati_fabu).performClick();
		assertEquals("话题内容不能为空", toast());
		((EditText) f.findViewById(R.id.et_fbht_neirong)).setText("相册里的");

		// Choosing Photo must start PicFloderList_Activity; the test then starts Addpic_Activity
		// directly with one ImageItem pointing at a three-byte temp file.
		f.findViewById(R.id.iv_addpic).performClick();
		popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = next(f);
		assertEquals(PicFloderList_Activity.class.getName(), album.getComponent().getClassName());
		File pic = File.createTempFile("pic", ".jpg");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		ImageItem item = new ImageItem();
		item.imagePath = pic.getPath();
		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		images.add(item);
		Addpic_Activity add = start(Addpic_Activity.class, new Intent().putExtra("images", images));
		GridView grid = (GridView) add.findViewById(R.id.gv_add);
		// Tapping the image selects it and tv_choice confirms. The album request is then answered
		// with RESULT_CANCELED and no data, yet the grid must hold one picture, so the choice must
		// reach FaBuhuati through the selection made in Addpic_Activity.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
		add.findViewById(R.id.tv_choice).performClick();
		shadowOf(f).receiveResult(album, Activity.RESULT_CANCELED, null);
		assertEquals(1, ((GridView) f.findViewById(R.id.gv_publish_pics)).getAdapter().getCount());

		f.findViewById(R.id.fabuhuati_fabu).performClick();
		waitFor(() -> f.isFinishing());
		JsonObject p = newest(me);
		assertEquals("晒图", p.get("title").getAsString());
		assertEquals("相册里的", p.get("introduce").getAsString());
		assertEquals("1", p.get("typeId").getAsString());
		// The server must hold the three bytes under the name in the topic's first picList entry.
		assertArrayEquals(new byte[] { 1, 2, 3 }, server.uploads.get(p.getAsJsonArray("picList").get(0).getAsJsonObject().get("pic").getAsString()));
	}

	@Test
	public void topicWithPicturesLikersAndComments() throws Exception {
		ShopServer.User b = user("阿宝"), c = user("小C");
		// The topic gets a one-byte picture, and c likes it through the api before me logs in, so
		// the screen opens with one like and no comments.
		String id = post(b, "游记", "B的话题", new byte[] { 7 });
		api("personal/topic/getTopicPraise", null, "token", c.token, "topicId", id);
		ShopServer.User me = me();
		final JuTihuaTi j = start(JuTihuaTi.class, new Intent().putExtra("huatiId", id));
		waitFor(() -> texts(j).contains("B的话题"));
		String s = texts(j);
		// The message argument prints the whole screen text when the check fails.
		assertTrue(s, s.contains("阿宝|") && s.contains("加关注|#游记#B的话题|") && s.contains("评论(0)|1|还没有评论"));
		((GridView) j.findViewById(R.id.gv_jtht)).performItemClick(null, 0, 0);
		Intent i = next(j);
		assertEquals(ImagePagerActivity.class.getName(), i.getComponent().getClassName());
		// The pager link must end with the picture name the server stored for the topic.
		assertTrue(i.getStringArrayExtra("image_urls")[0].endsWith("/" + detail(id).getAsJsonObject("topic").getAsJsonArray("picList").get(0).getAsJsonObject().get("pic").getAsString()));
		((GridView) j.findViewById(R.id.gv_jtht_dianzan)).performItemClick(null, 0, 0);
		// c is the only liker, so grid position 0 must open c's page.
		opens(j, GeRenHuaTi.class, "useId", c.id);

		j.findViewById(R.id.rl_jtht_pinglun).performClick();
		// A comment of only spaces counts as empty and must be refused with a toast before the
		// real comment is sent.
		comment("  ");
		assertEquals("评论内容不能为空", toast());
		comment("写得好");
		final ListView comments = (ListView) j.findViewById(R.id.lv_jtht_pinglun);
		waitFor(() -> texts(j).contains("评论(1)") && rows(comments).contains("写得好|删除|0|"));
		// The comment row joins its text, a delete link for my own comment and a like count. Its
		// avatar opens my page, and its like raises the count to 1 both on screen and on the
		// server.
		View r = comments.getAdapter().getView(0, null, comments);
		r.findViewById(R.id.iv_jtht_touxiang).performClick();
		opens(j, GeRenHuaTi.class, "useId", me.id);
		r.findViewById(R.id.rl_jtht_dianzan).performClick();
		waitFor(() -> rows(comments).contains("写得好|删除|1|"));
		assertEquals("1", detail(id).getAsJsonArray("commentList").get(0).getAsJsonObject().get("praise").getAsString());
		// Deleting needs the confirm dialog; afterwards both the list and the server's commentList
		// must be empty.
		r.findViewById(R.id.tv_pinlun_delpost).performClick();
		confirm("确认删除评论吗？");
		waitFor(() -> texts(j).contains("评论(0)") && comments.getAdapter().getCount() == 0);
		assertEquals(0, detail(id).getAsJsonArray("commentList").size());

		// Liking the topic adds me to c's like, so the shown count and the praiseList size become
		// 2.
		j.findViewById(R.id.rl_htxq_dianzan).performClick();
		waitFor(() -> texts(j).contains("评论(0)|2|"));
		assertEquals(2, detail(id).getAsJsonArray("praiseList").size());
		// Following the poster must raise fansNum to 1, and the screen's result must be RESULT_OK
		// after these changes.
		j.findViewById(R.id.rl_grht_guanzhu).performClick();
		waitFor(() -> texts(j).contains("已关注|"));
		assertEquals("1", api("personal/uzone", null, "userId", b.id).get("fansNum").getAsString());
		assertEquals(Activity.RESULT_OK, shadowOf(j).getResultCode());
	}

	@Test
	public void userPageListsTopicsFollowsAndOffersPublishOnMine() throws Exception {
		ShopServer.User b = user("阿宝");
		String id = post(b, "游记", "B的第一篇", null);
		ShopServer.User me = me();
		final GeRenHuaTi g = start(GeRenHuaTi.class, new Intent().putExtra("useId", b.id));
		final TextView button = (TextView) g.findViewById(R.id.tv_grzy_beijingdianji);
		waitFor(() -> texts(g).contains("阿宝"));
		assertTrue(texts(g).contains("粉丝   0") && "关注".equals(button.getText().toString()));
		GridView list = (GridView) g.findViewById(R.id.lv_htyh);
		// The list shows the day as the two characters at positions 8 to 10 of now(), then the
		// month from positions 5 to 7 parsed as a number to drop a leading zero, so month 03 shows
		// as 3.
		String day = ShopServer.now().substring(8, 10);
		assertTrue(rows(list).contains("#游记#B的第一篇|" + day + "|" + Integer.parseInt(ShopServer.now().substring(5, 7)) + "月|"));
		list.performItemClick(null, 0, 0);
		opens(g, JuTihuaTi.class, "huatiId", id);

		// On another user's page, rl_gerenzhuye_fabu follows: fans go to 1 with a toast, and a
		// second click unfollows back to 0.
		g.findViewById(R.id.rl_gerenzhuye_fabu).performClick();
		waitFor(() -> texts(g).contains("粉丝   1") && "已关注".equals(button.getText().toString()));
		assertEquals("关注成功！", toast());
		g.findViewById(R.id.rl_gerenzhuye_fabu).performClick();
		waitFor(() -> texts(g).contains("粉丝   0") && "关注".equals(button.getText().toString()));

		// On my own page, the same button must switch to its publish label and start FaBuhuati.
		final GeRenHuaTi mine = start(GeRenHuaTi.class, new Intent().putExtra("useId", me.id));
		waitFor(() -> "发布".equals(((TextView) mine.findViewById(R.id.tv_grzy_beijingdianji)).getText().toString()));
		mine.findViewById(R.id.rl_gerenzhuye_fabu).performClick();
		assertEquals(FaBuhuati.class.getName(), next(mine).getComponent().getClassName());
	}

	@Test
	public void tagPostsPagedWithLikeFollowPicturesAndDelete() throws Exception {
		ShopServer.User b = user("阿宝");
		String tag = "标签" + b.id;
		// Eleven topics under one tag: the picture one oldest, then nine plain ones, then mine
		// newest. The first load leaves out the picture topic, which the next-page pull brings in.
		post(b, tag, "带图", new byte[] { 9 });
		for (int i = 1; i <= 9; i++) {
			post(b, tag, "第" + i + "篇", null);
		}
		post(me(), tag, "我发的", null);
		final HuaTiYongHu h = start(HuaTiYongHu.class, new Intent().putExtra("biaoti", tag));
		assertTrue(texts(h).contains("#" + tag + "#"));
		final PullToRefreshListView ptr = (PullToRefreshListView) h.findViewById(R.id.lv_htyh);
		final ListView l = ptr.getRefreshableView();
		waitFor(() -> rows(l).contains("我发的"));
		assertFalse(rows(l).contains("带图"));
		pull(ptr, true);
		waitFor(() -> rows(l).contains("带图"));
		((GridView) row(l, "带图").findViewById(R.id.gv_piclist)).performItemClick(null, 0, 0);
		assertEquals(ImagePagerActivity.class.getName(), next(h).getComponent().getClassName());

		// Liking one row updates its own count. Following from the ninth post's row must also mark
		// the picture post's row, since both are by the same poster.
		row(l, "第9篇").findViewById(R.id.rl_grht_dianzan).performClick();
		waitFor(() -> texts(row(l, "第9篇")).endsWith("评论(0)|1|"));
		row(l, "第9篇").findViewById(R.id.rl_grht_guanzhu).performClick();
		waitFor(() -> texts(row(l, "带图")).contains("已关注"));
		row(l, "我发的").findViewById(R.id.tv_delpost).performClick();
		confirm("确认删除话题吗？");
		waitFor(() -> !rows(l).contains("我发的"));
		// After my topic is deleted, the server must still count 10 topics under the tag.
		assertEquals(10, api("personal/topic", null, "title", tag).getAsJsonObject("topic").get("totalCount").getAsInt());
	}

	@Test
	public void businessTopicsByTypeAndSearchOpenTopicAndGoods() throws Exception {
		final ShangWuHuTi s = start(ShangWuHuTi.class);
		final AdapterView<?> types = (AdapterView<?>) s.findViewById(R.id.hv_swht);
		final ListView l = ((PullToRefreshListView) s.findViewById(R.id.lv_shangwuhuati)).getRefreshableView();
		// The type strip must hold exactly three entries before any rows are checked.
		waitFor(() -> rows(types).equals("全部|\n美食|\n旅行|\n") && rows(l).contains("陕西手工宽面"));
		// Each row joins the name, the price per unit, an optional group-size field and the list
		// price.
		assertTrue(rows(l).contains("麻辣灯影牛肉丝|39.90元/份|￥49.00|"));
		assertTrue(rows(l).contains("川味麻辣香肠|45.00元/份|3人团|￥68.00|"));
		// Type position 2 filters the rows to one kind, and position 0 restores them all.
		types.performItemClick(null, 2, 0);
		waitFor(() -> !rows(l).contains("麻辣灯影牛肉丝"));
		assertTrue(rows(l).contains("陕西手工宽面|26.00元/份|￥36.00|"));
		types.performItemClick(null, 0, 0);
		waitFor(() -> rows(l).contains("麻辣灯影牛肉丝"));
		((EditText) s.findViewById(R.id.et_swht_sousuo)).setText("江南");
		// Setting the search text alone must trigger a new search; no button is pressed.
		waitFor(() -> l.getAdapter().getCount() > 0 && rows(l).contains("西湖明前龙井茶") && !rows(l).contains("陕西手工宽面"));
		View r = row(l, "西湖明前龙井茶");
		// The row's picture opens the curated topic with id 2 and its name as extras, and goods
		// position 1 opens goods 202.
		r.findViewById(R.id.iv_ht_sw_tupian).performClick();
		Intent i = next(s);
		assertEquals(HuaTiXiangQing.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("huayiId"));
		assertEquals("江南茶点", i.getStringExtra("huayimingcheng"));
		((GridView) r.findViewById(R.id.ht_shangpin)).performItemClick(null, 1, 0);
		opens(s, ShangPinXiangQing.class, "shangpinId", "202");
	}

	@Test
	public void curatedTopicShowsTextBannerGoodsAndCollects() throws Exception {
		final HuaTiXiangQing h = start(HuaTiXiangQing.class, new Intent().putExtra("huayiId", "1"));
		final GridView goods = (GridView) h.findViewById(R.id.gv_huatixiangqing);
		// Topic 1 must load two goods and show its pager banner with the single-image banner
		// hidden; topic 3 below shows the single image instead.
		waitFor(() -> goods.getAdapter().getCount() == 2);
		assertTrue(texts(h).contains("川味零食节|") && texts(h).contains("从灯影牛肉到腊肠，带你尝遍天府味道。"));
		assertEquals(View.VISIBLE, h.findViewById(R.id.frameLayout_huatixiangqing).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.iv_banner_danzhang).getVisibility());
		assertTrue(rows(goods).contains("39.90元/份|麻辣灯影牛肉丝|￥49.00|"));
		h.findViewById(R.id.rl_htxq_nrzhuangtai).performClick();// 简介：第一次点展开，再点收起
		assertEquals(View.VISIBLE, h.findViewById(R.id.iv_htxq_wz_shouqi).getVisibility());
		h.findViewById(R.id.rl_htxq_nrzhuangtai).performClick();
		assertEquals(View.VISIBLE, h.findViewById(R.id.iv_htxq_wz_zhankai).getVisibility());
		goods.performItemClick(null, 1, 0);
		opens(h, ShangPinXiangQing.class, "shangpinId", "102");
		// Collecting without login must show a toast and open DengLu with panduan 1.
		h.findViewById(R.id.rl_htxq_shoucang).performClick();
		assertEquals("请先登录", toast());
		opens(h, DengLu.class, "panduan", "1");

		ShopServer.User me = login();
		final HuaTiXiangQing t3 = start(HuaTiXiangQing.class, new Intent().putExtra("huayiId", "3"));
		waitFor(() -> texts(t3).contains("古城寻味"));
		assertEquals(View.VISIBLE, t3.findViewById(R.id.iv_banner_danzhang).getVisibility());
		t3.findViewById(R.id.rl_htxq_shoucang).performClick();
		// Logged in, collecting topic 3 must show a toast and add exactly one entry to the type 3
		// collection.
		waitFor(() -> "收藏成功".equals(toast()));
		assertEquals(1, api("personal/getMyCollect", null, "token", me.token, "type", "3").getAsJsonObject("pageResult").get("totalCount").getAsInt());
		t3.findViewById(R.id.htxq_shoucang).performClick();// 星标本身也能取消收藏
		// Polled through the api, since no toast is checked for cancelling.
		waitFor(() -> api("personal/getMyCollect", null, "token", me.token, "type", "3").getAsJsonObject("pageResult").get("totalCount").getAsInt() == 0);
	}

	@Test
	public void articleCommentsLikeCollectAndShare() throws Exception {
		ShopServer.User me = me();
		final MeiWenXiangQing m = start(MeiWenXiangQing.class, new Intent().putExtra("id", "1"));
		waitFor(() -> texts(m).contains("如何挑选好吃的猕猴桃|2017-05-02 09:30|"));
		// The article body must reach the WebView through loadDataWithBaseURL.
		assertTrue(shadowOf((WebView) m.findViewById(R.id.webView_meiwenxiangqing)).getLastLoadDataWithBaseURL().data.contains("轻捏微软"));
		m.findViewById(R.id.rl_dianjipinglun).performClick();
		comment("学到了");
		final ListView comments = (ListView) m.findViewById(R.id.lv_mwxq_pinglun);
		// The new comment must show with a delete link and be stored as the article's first
		// comment.
		waitFor(() -> rows(comments).contains("学到了|删除|"));
		assertEquals("学到了", api("article/getComment", null, "articleId", "1").getAsJsonArray("commentList").get(0).getAsJsonObject().get("content").getAsString());

		m.findViewById(R.id.rl_mwxq_dianzan).performClick();
		// Liking must set the shown count to 1 and isPraise on the server for my token.
		waitFor(() -> "1".equals(((TextView) m.findViewById(R.id.tv_mwxq_shuliang)).getText().toString()));
		assertTrue(api("article/detail", null, "token", me.token, "id", "1").getAsJsonObject("article").get("isPraise").getAsBoolean());

		comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_mwxqpinlun_delpost).performClick();
		confirm("确认删除评论吗？");
		waitFor(() -> comments.getAdapter().getCount() == 0);
		assertEquals(0, api("article/getComment", null, "articleId", "1").getAsJsonArray("commentList").size());

		// A collected article must appear in my type 5 collection with articleId 1.
		m.findViewById(R.id.mwrl_shoucang).performClick();
		waitFor(() -> "收藏成功".equals(toast()));
		JsonArray mine = api("personal/getMyCollect", null, "token", me.token, "type", "5").getAsJsonObject("pageResult").getAsJsonArray("data");
		assertEquals("1", mine.get(0).getAsJsonObject().get("articleId").getAsString());

		m.findViewById(R.id.mwrl_fenxiang).performClick();
		popup().findViewById(R.id.lay_share_QQ).performClick();
		OnekeyShare sent = OnekeyShare.lastSent();
		// The share carries the article title and a link ending in its detail query.
		assertEquals(QQ.NAME, sent.platform);
		assertEquals("如何挑选好吃的猕猴桃", sent.title);
		assertTrue(sent.url.endsWith("article/detail?id=1"));
	}

	@Test
	public void tagPostsAfterAFailedLoadAndAfterPublishing() throws Exception {
		ShopServer.User b = user("阿宝");
		String tag = "翻页" + b.id;
		for (int i = 1; i <= 11; i++) {
			post(b, tag, "第" + i + "篇", null);
		}
		me();
		final HuaTiYongHu h = start(HuaTiYongHu.class, new Intent().putExtra("biaoti", tag));
		final PullToRefreshListView ptr = (PullToRefreshListView) h.findViewById(R.id.lv_htyh);
		final ListView l = ptr.getRefreshableView();
		waitFor(() -> rows(l).contains("第11篇"));
		// After the failed pull and the retry with true, the oldest of the eleven topics must
		// load.
		failedPullThenAgain(ptr, true);
		waitFor(() -> rows(l).contains("第1篇"));
		h.findViewById(R.id.rl_htyh_fabu).performClick();
		shadowOf(h).receiveResult(next(h), Activity.RESULT_OK, new Intent());// 发布后回来，列表从第一页重新载入
		settle();
		assertTrue(rows(l).contains("第11篇") && !rows(l).contains("第1篇"));
	}

	@Test
	public void userPageKeepsPlaceAndPageAfterLoadsAndReloads() throws Exception {
		ShopServer.User b = user("阿宝");
		for (int i = 1; i <= 11; i++) {
			post(b, "游记", "第" + i + "篇", null);
		}
		me();
		final GeRenHuaTi g = start(GeRenHuaTi.class, new Intent().putExtra("useId", b.id));
		final PullToRefreshScrollView sv = (PullToRefreshScrollView) g.findViewById(R.id.sv_gerenzhuye);
		final GridView list = (GridView) g.findViewById(R.id.lv_htyh);
		// The first page holds ten of the eleven topics.
		waitFor(() -> list.getAdapter().getCount() == 10);
		// While offline, the pull with true must still stop refreshing; pointAtServer comes before
		// the next, successful pull.
		offline();
		pull(sv, true);
		waitFor(() -> !sv.isRefreshing());
		pointAtServer();
		// Runs main-looper tasks due within 100 ms before the scroll position is set to 200, which
		// the next-page load must then leave unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		sv.getRefreshableView().scrollTo(0, 200);
		assertEquals(200, sv.getRefreshableView().getScrollY());
		pull(sv, true);
		waitFor(() -> list.getAdapter().getCount() == 11);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(200, sv.getRefreshableView().getScrollY());// 加载下一页后仍停在原处

		g.findViewById(R.id.rl_gerenzhuye_fabu).performClick();// 关注后从第一页重新载入
		waitFor(() -> "已关注".equals(((TextView) g.findViewById(R.id.tv_grzy_beijingdianji)).getText().toString()));
		assertEquals(10, list.getAdapter().getCount());
		pull(sv, true);
		// Loading page two again brings back the eleventh topic, so the publish result below has a
		// second page to drop.
		waitFor(() -> list.getAdapter().getCount() == 11);
		g.findViewById(R.id.rl_grht_fabu).performClick();
		shadowOf(g).receiveResult(next(g), Activity.RESULT_OK, new Intent());// 发布后回来也是
		settle();
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void curatedTopicBannerTurnsOncePerPeriodAndStopsWhenClosed() throws Exception {
		// Built through a controller so the activity can later be paused, stopped and destroyed.
		ActivityController<HuaTiXiangQing> c = Robolectric.buildActivity(HuaTiXiangQing.class, new Intent().putExtra("huayiId", "1")).setup();
		final HuaTiXiangQing h = c.get();
		final PullToRefreshScrollView sv = (PullToRefreshScrollView) h.findViewById(R.id.sv_huatixiangqing);
		final GridView goods = (GridView) h.findViewById(R.id.gv_huatixiangqing);
		waitFor(() -> goods.getAdapter().getCount() == 2);
		// The failed pull and retry with false come first, so the banner is checked after a
		// reload.
		failedPullThenAgain(sv, false);
		waitFor(() -> !sv.isRefreshing());
		ViewPager banner = (ViewPager) h.findViewById(R.id.huatixiangqing_banner);
		int at = banner.getCurrentItem();
		// Five seconds of main-looper time must advance the banner by exactly one page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(at + 1, banner.getCurrentItem());
		// After destroy, ten more seconds must not move the banner, so its turning stops when the
		// screen closes.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(at + 1, banner.getCurrentItem());
	}

	@Test
	public void businessTopicWithoutPictureKeepsNoPictureOfAnotherRow() throws Exception {
		final ShangWuHuTi s = start(ShangWuHuTi.class);
		final ListView l = ((PullToRefreshListView) s.findViewById(R.id.lv_shangwuhuati)).getRefreshableView();
		waitFor(() -> rows(l).contains("麻辣灯影牛肉丝") && rows(l).contains("陕西手工宽面"));
		View r = row(l, "麻辣灯影牛肉丝");
		ImageView picture = (ImageView) r.findViewById(R.id.iv_ht_sw_tupian);
		picture.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));// 这个话题的图已下载
		Drawable shown = picture.getDrawable();
		l.getAdapter().getView(index(l, "陕西手工宽面"), r, l);// 滚动时这一行换成没有图的话题
		// Passing the row as convertView rebinds it to the topic without a picture, and the
		// drawable set above must be replaced.
		assertNotSame(shown, picture.getDrawable());
	}

	/** 列表里含 text 的那一行的位置 */
	private static int index(AdapterView<?> l, String text) {
		// Builds each position through laidOut until one contains text; returns -1 when none does.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (texts(laidOut(l, i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}
}
