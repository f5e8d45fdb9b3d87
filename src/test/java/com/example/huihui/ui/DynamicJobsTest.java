package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.picture;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.TestApp;
import com.example.huihui.pic.Bimp;
import com.example.huihui.server.HuiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		Bimp.dynamic = 0;
		Bimp.drr.clear();
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView_record);
	}

	private static BaseAdapter adapter(Activity a) {
		return (BaseAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	private static JSONObject item(Activity a, int i) {
		return (JSONObject) adapter(a).getItem(i);
	}

	private static View row(Activity a, int i) {
		return adapter(a).getView(i, null, list(a));
	}

	/** 列表头：XListView 自己的下拉头之后的那个（昵称、头像、封面） */
	private static View header(Activity a) {
		return list(a).getAdapter().getView(1, null, list(a));
	}


	private static <T extends Activity> T loaded(T a, int count) {
		waitFor(() -> adapter(a).getCount() == count);
		return a;
	}

	private FriendDynamic friendDynamic(String memberId, int count) {
		TestApp.logIn(server, memberId);
		return loaded(Robolectric.buildActivity(FriendDynamic.class).setup().get(), count);
	}

	private JsonObject dynamic(String id) {
		for (JsonElement e : server.store.root.getAsJsonArray("dynamics")) {
			if (e.getAsJsonObject().get("DynamicID").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no dynamic " + id);
	}

	private JsonObject newest() {
		JsonArray all = server.store.root.getAsJsonArray("dynamics");
		return all.get(all.size() - 1).getAsJsonObject();
	}

	/** 评论框：点行里的评论按钮，在弹出框里输入并发送 */
	private void comment(View row, String text) {
		row.findViewById(R.id.pinglun).performClick();
		View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) box.findViewById(R.id.et_content)).setText(text);
		box.findViewById(R.id.btnSend).performClick();
	}

	@Test
	public void friendsDynamicsListTheMembersAndTheirFriendsNewestFirst() throws Exception {
		FriendDynamic screen = friendDynamic("10002", 2);
		assertEquals("50003", item(screen, 0).getString("DynamicID"));
		assertEquals("50002", item(screen, 1).getString("DynamicID"));
		View first = row(screen, 0);
		assertEquals("小惠", text(first, R.id.nick));
		assertEquals(dynamic("50003").get("Contents").getAsString(), text(first, R.id.content));
		assertEquals("阿明:在哪家店？", text(first, R.id.nickOne1));
		assertEquals(View.VISIBLE, first.findViewById(R.id.listview_item_gridview).getVisibility());
		waitFor(() -> "阿明".equals(text(header(screen), R.id.nickName)));
	}

	@Test
	public void aCircleWithoutDynamicsShowsTheHeaderOnceWithTheNoDynamicsNote() throws Exception {
		server.store.root.add("dynamics", new JsonArray());
		TestApp.logIn(server, "10002");
		FriendDynamic screen = Robolectric.buildActivity(FriendDynamic.class).setup().get();
		ListView list = list(screen);
		waitFor(() -> header(screen).findViewById(R.id.layout_nodynamic).getVisibility() == View.VISIBLE && !list.isLayoutRequested());
		assertEquals(2, list.getHeaderViewsCount());
		assertEquals(0, adapter(screen).getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w320dp-h470dp")
	public void theHeaderAndADynamicSpanTheListAndBothPicturesOfADynamicShowWhole() throws Exception {
		dynamic("50003").getAsJsonArray("pics").add("/img/dynamic-50001-0.png");
		FriendDynamic screen = friendDynamic("10002", 2);
		ListView list = list(screen);
		waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals(list.getWidth() + "|" + list.getWidth(), header(screen).getWidth() + "|" + row.getWidth());
		firstPicturesWhole(screen, 2);
	}

	/** 第一行动态的 count 张图都载入了，每格都整个露在图格里 */
	private static void firstPicturesWhole(FriendDynamic screen, int count) {
		ListView list = list(screen);
		waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
		GridView pics = (GridView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.listview_item_gridview);
		waitFor(() -> pics.getChildCount() == count && !list.isLayoutRequested() && IntStream.range(0, count).allMatch(i -> {
			Drawable shown = ((ImageView) pics.getChildAt(i).findViewById(R.id.iv_picture)).getDrawable();
			return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null;
		}));
		TestApp.showWhole(pics, count);
	}

	/** 点加号写一条动态，从相册一张张选图，发表 */
	private static void post(FriendDynamic friends, String text, File... pictures) {
		friends.findViewById(R.id.btnAdd).performClick();
		ShareDynamic share = (ShareDynamic) follow(friends);
		GridView grid = (GridView) share.findViewById(R.id.gvDynamicPictures);
		for (int i = 0; i < pictures.length; i++) {
			grid.performItemClick(null, i, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pictures[i])));
		}
		assertEquals(pictures.length + 1, grid.getAdapter().getCount());
		((EditText) share.findViewById(R.id.etDynamicContent)).setText(text);
		share.findViewById(R.id.btnDynamicPublish).performClick();
		waitFor(share::isFinishing);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w320dp-h470dp")
	public void picturesOfDifferentHeightsShowWholeAfterThePostAndWhenTheCircleIsOpenedAgain() throws Exception {
		FriendDynamic friends = friendDynamic("10001", 4);
		post(friends, "三张图", picture("a.png", 90, 90), picture("b.png", 160, 120), picture("c.png", 110, 140));
		waitFor(() -> "三张图".equals(item(friends, 0).optString("Contents")));
		firstPicturesWhole(friends, 3);
		FriendDynamic again = friendDynamic("10001", 5);
		assertEquals("三张图", item(again, 0).getString("Contents"));
		firstPicturesWhole(again, 3);
	}

	@Test
	public void aPublishedDynamicWithAPictureIsStoredAndListedFirst() throws Exception {
		FriendDynamic friends = friendDynamic("10001", 4);
		File picture = picture("lake.png", 40, 30);
		post(friends, "太湖边的晚霞", picture);

		JsonObject stored = newest();
		assertEquals("10001", stored.get("MemberID").getAsString());
		assertEquals("太湖边的晚霞", stored.get("Contents").getAsString());
		assertEquals(1, stored.getAsJsonArray("pics").size());
		assertArrayEquals(Files.readAllBytes(picture.toPath()), TestApp.served(server, stored.getAsJsonArray("pics").get(0).getAsString()));
		waitFor(() -> "太湖边的晚霞".equals(item(friends, 0).optString("Contents")));
		assertEquals("太湖边的晚霞", text(row(friends, 0), R.id.content));

		header(friends).findViewById(R.id.iv_logo).performClick();
		MyDynamic mine = loaded((MyDynamic) follow(friends), 2);
		assertEquals(stored.get("DynamicID").getAsString(), item(mine, 0).getString("DynamicID"));
		assertEquals("太湖边的晚霞", text(row(mine, 0), R.id.content));
		assertEquals(1, item(mine, 0).getJSONArray("DynamicPicList").length());
		assertEquals("50003", item(mine, 1).getString("DynamicID"));
	}

	@Test
	public void aCommentAndAPraiseAreStoredAndListedUnderTheDynamic() throws Exception {
		FriendDynamic screen = friendDynamic("10001", 4);
		assertEquals("50002", item(screen, 2).getString("DynamicID"));
		View row = row(screen, 2);
		comment(row, "改天一起去");
		waitFor(() -> dynamic("50002").getAsJsonArray("comments").size() == 1);
		row.findViewById(R.id.zan).performClick();
		waitFor(() -> dynamic("50002").getAsJsonArray("praise").size() == 1);
		waitFor(() -> "1".equals(item(screen, 2).optString("IsPraise"))
				&& item(screen, 2).optJSONArray("DynamicComment").length() == 1);
		View shown = row(screen, 2);
		assertEquals("小惠:改天一起去", text(shown, R.id.nickOne1));
		assertEquals(" 小惠", text(shown, R.id.zanNames));
		assertEquals("取消", text(shown, R.id.cancel));

		shown.findViewById(R.id.lvpinglunPeople).performClick();
		PinglunDynamic detail = (PinglunDynamic) follow(screen);
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		waitFor(() -> comments.getAdapter().getCount() == 2);
		View c = comments.getAdapter().getView(1, null, comments);
		assertEquals("小惠", text(c, R.id.nick));
		assertEquals("改天一起去", text(c, R.id.content));
		waitFor(() -> "小惠 觉得很赞".equals(text(comments.getAdapter().getView(0, null, comments), R.id.praise)));
	}

	@Test
	public void aForwardIsANewDynamicReferringToTheOriginal() throws Exception {
		FriendDynamic screen = friendDynamic("10001", 4);
		assertEquals("50001", item(screen, 3).getString("DynamicID"));
		row(screen, 3).findViewById(R.id.share).performClick();
		ForwardDynamic forward = (ForwardDynamic) follow(screen);
		assertEquals("芳芳", ((TextView) forward.findViewById(R.id.nick)).getText().toString());
		((EditText) forward.findViewById(R.id.etContent)).setText("风景真美");
		forward.findViewById(R.id.btnSubmit).performClick();
		FriendDynamic after = loaded((FriendDynamic) follow(forward), 5);

		JsonObject stored = newest();
		assertEquals("ForwardingDyn", stored.get("DynamicType").getAsString());
		assertEquals("50001", stored.get("FormDynamicID").getAsString());
		assertEquals("10001", stored.get("MemberID").getAsString());
		View first = row(after, 0);
		assertEquals("风景真美|", text(first, R.id.content));
		assertEquals("芳芳", text(first, R.id.otherNick));
		assertEquals(":周末去宜兴竹海走了走，空气真好", text(first, R.id.otherContent));
		assertEquals(1, item(after, 0).getJSONArray("ForwardingDynPicList").length());
	}

	@Test
	public void deletingAShareWithoutPicturesFromAReusedRowDeletesThatShare() throws Exception {
		TestApp.logIn(server, "10001");
		JsonObject share = dynamic("50003").deepCopy();
		share.addProperty("DynamicID", "50100");
		share.addProperty("DynamicType", "SvcShare");
		share.add("pics", new JsonArray());
		server.store.root.getAsJsonArray("dynamics").add(share);
		MyDynamic mine = loaded(Robolectric.buildActivity(MyDynamic.class).setup().get(), 2);
		View reused = adapter(mine).getView(0, row(mine, 1), list(mine));
		reused.findViewById(R.id.from).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> adapter(mine).getCount() == 1);
		assertEquals("50003", item(mine, 0).getString("DynamicID"));
		assertFalse(server.store.root.getAsJsonArray("dynamics").contains(share));
	}

	@Test
	public void anotherMembersDynamicsOpenFromTheirDetail() throws Exception {
		TestApp.logIn(server, "10001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendDetail.class).putExtra("friendId", "10003");
		Activity detail = Robolectric.buildActivity(FriendDetail.class, intent).setup().get();
		detail.findViewById(R.id.lvFriendCircle).performClick();
		OtherDynamic other = loaded((OtherDynamic) follow(detail), 2);
		assertEquals("10003", other.getIntent().getStringExtra("memberId"));
		assertEquals("50004", item(other, 0).getString("DynamicID"));
		assertEquals("50001", item(other, 1).getString("DynamicID"));
		assertEquals("取消", text(row(other, 1), R.id.cancel));
		assertEquals("", text(row(other, 0), R.id.cancel));
		waitFor(() -> "芳芳".equals(((TextView) other.findViewById(R.id.txtTitle)).getText().toString()));
	}

	@Test
	public void anEmptyCommentOrAnEmptyDynamicIsNotSent() throws Exception {
		FriendDynamic screen = friendDynamic("10001", 4);
		comment(row(screen, 0), "   ");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.btnAdd).performClick();
		ShareDynamic share = (ShareDynamic) follow(screen);
		share.findViewById(R.id.btnDynamicPublish).performClick();
		assertEquals("请输入动态内容或添加图片", ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		assertEquals(0, dynamic("50004").getAsJsonArray("comments").size());
		assertEquals(4, server.store.root.getAsJsonArray("dynamics").size());
		assertFalse(share.isFinishing());
	}

	@Test
	public void aSecondPraiseTakesItBack() throws Exception {
		FriendDynamic screen = friendDynamic("10001", 4);
		assertEquals("1", item(screen, 3).getString("IsPraise"));
		row(screen, 3).findViewById(R.id.zan).performClick();
		waitFor(() -> dynamic("50001").getAsJsonArray("praise").size() == 0);
		waitFor(() -> "0".equals(item(screen, 3).optString("IsPraise")));
		assertEquals("", text(row(screen, 3), R.id.cancel));
	}

	@Test
	public void aReplyToACommentNamesItsAuthor() throws Exception {
		FriendDynamic screen = friendDynamic("10003", 3);
		assertEquals("50001", item(screen, 2).getString("DynamicID"));
		row(screen, 2).findViewById(R.id.lvpinglunPeople).performClick();
		PinglunDynamic detail = (PinglunDynamic) follow(screen);
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		waitFor(() -> comments.getAdapter().getCount() == 2);
		comments.performItemClick(null, 1, 1);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.btnReply).performClick();
		View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("回复【小惠】:", ((EditText) box.findViewById(R.id.et_content)).getHint().toString());
		((EditText) box.findViewById(R.id.et_content)).setText("好呀");
		box.findViewById(R.id.btnSend).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 3);
		JsonObject reply = dynamic("50001").getAsJsonArray("comments").get(1).getAsJsonObject();
		assertEquals("10001", reply.get("ToMemberID").getAsString());
		assertEquals("10003", reply.get("FromMemberID").getAsString());
		View shown = comments.getAdapter().getView(2, null, comments);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.to).getVisibility());
		assertEquals("小惠", text(shown, R.id.otherNick));
		assertEquals("好呀", text(shown, R.id.content));
	}

	@Test
	public void anAdvertIsSharedIntoTheCircleWithTheLinkPicture() throws Exception {
		TestApp.logIn(server, "10001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertActivity.class).putExtra("title", "惠惠周年庆")
				.putExtra("url", "http://www.shop.example/anniversary.html");
		AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, intent).setup().get();
		advert.findViewById(R.id.btnShare).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_huihuifriend).performClick();
		ShareHuihuiSpace share = (ShareHuihuiSpace) follow(advert);
		assertEquals("惠惠周年庆", text(share, R.id.goodsDetail));
		((EditText) share.findViewById(R.id.etSaySome)).setText("周末一起去逛");
		share.findViewById(R.id.btnShare).performClick();
		waitFor(share::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		JsonObject stored = newest();
		assertEquals("WebViewShare", stored.get("DynamicType").getAsString());
		assertEquals("http://www.shop.example/anniversary.html", stored.get("WebUrl").getAsString());
		assertEquals("周末一起去逛", stored.get("Contents").getAsString());
		assertEquals(1, stored.getAsJsonArray("pics").size());
	}

	@Test
	public void theDetailsPraiseLineListsWhoPraisedAndOpensTheirDynamics() throws Exception {
		FriendDynamic screen = friendDynamic("10003", 3);
		row(screen, 2).findViewById(R.id.lvpinglunPeople).performClick();
		PinglunDynamic detail = (PinglunDynamic) follow(screen);
		assertEquals("[\"10001\"]", dynamic("50001").getAsJsonArray("praise").toString());
		waitFor(() -> text(detail, R.id.praise).equals("小惠 觉得很赞"));
		detail.findViewById(R.id.praise).performClick();
		PraiseMembers praisers = (PraiseMembers) follow(detail);
		ListView list = praisers.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("小惠", text(list.getAdapter().getView(0, null, list), R.id.text1));
		list.performItemClick(null, 0, 0);
		OtherDynamic other = loaded((OtherDynamic) follow(praisers), 1);
		assertEquals("10001", other.getIntent().getStringExtra("memberId"));
		assertEquals("50003", item(other, 0).getString("DynamicID"));
	}

	@Test
	public void aDynamicsPictureOpensBigAndATapClosesIt() throws Exception {
		FriendDynamic screen = friendDynamic("10003", 3);
		assertEquals("50001", item(screen, 2).getString("DynamicID"));
		GridView pics = (GridView) row(screen, 2).findViewById(R.id.listview_item_gridview);
		pics.performItemClick(null, 0, 0);
		ShowBigPictrue big = (ShowBigPictrue) follow(screen);
		ViewPager pager = big.findViewById(R.id.viewPager_show_bigPic);
		assertEquals(1, pager.getAdapter().getCount());
		String stored = server.baseUrl() + dynamic("50001").getAsJsonArray("pics").get(0).getAsString();
		assertEquals(stored, ((String[]) ReflectionHelpers.getField(big, "picsFormNet"))[0]);
		waitFor(() -> big.findViewById(R.id.scale_pic_item) != null);
		big.findViewById(R.id.scale_pic_item).performClick();
		assertTrue(big.isFinishing());
	}

	/** 看大图时转动手机：画面重建后仍是这张图，长按还能保存 */
	@Test
	public void aBigPictureTurnedWithThePhoneIsStillSaved() throws Exception {
		FriendDynamic screen = friendDynamic("10003", 3);
		((GridView) row(screen, 2).findViewById(R.id.listview_item_gridview)).performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		ActivityController<ShowBigPictrue> big = Robolectric.buildActivity(ShowBigPictrue.class, shadowOf(screen).getNextStartedActivity()).setup();
		big.recreate();
		waitFor(() -> big.get().findViewById(R.id.scale_pic_item) != null);
		big.get().findViewById(R.id.scale_pic_item).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
	}

	@Test
	public void aSecondPictureOfMyOrAnotherMembersDynamicOpensBigAtThatPicture() throws Exception {
		dynamic("50003").getAsJsonArray("pics").add("/img/dynamic-50003-1.png");
		TestApp.logIn(server, "10001");
		MyDynamic mine = loaded(Robolectric.buildActivity(MyDynamic.class).setup().get(), 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherDynamic.class).putExtra("memberId", "10001");
		OtherDynamic other = loaded(Robolectric.buildActivity(OtherDynamic.class, intent).setup().get(), 1);
		for (Activity screen : new Activity[] { mine, other }) {
			((GridView) row(screen, 0).findViewById(R.id.listview_item_gridview)).performItemClick(null, 1, 1);
			ShowBigPictrue big = (ShowBigPictrue) follow(screen);
			assertEquals(1, ((ViewPager) big.findViewById(R.id.viewPager_show_bigPic)).getCurrentItem());
		}
	}

	@Test
	public void aFriendsShareWithoutPicturesInAReusedRowIsTheOnePraised() throws Exception {
		JsonObject share = dynamic("50002").deepCopy();
		share.addProperty("DynamicID", "50100");
		share.addProperty("DynamicType", "SvcShare");
		share.addProperty("Title", "四人火锅套餐");
		server.store.root.getAsJsonArray("dynamics").add(share);
		FriendDynamic screen = friendDynamic("10001", 5);
		String other = item(screen, 1).getString("DynamicID");
		View reused = adapter(screen).getView(0, row(screen, 1), list(screen));
		reused.findViewById(R.id.zan).performClick();
		waitFor(() -> share.getAsJsonArray("praise").size() + dynamic(other).getAsJsonArray("praise").size() == 1);
		assertEquals(0, dynamic(other).getAsJsonArray("praise").size());
		assertEquals("四人火锅套餐", text(reused, R.id.goodsName));
	}
}
