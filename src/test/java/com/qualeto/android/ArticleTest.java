/*
 * Exercises the article screen: liking, the share menu, and the links and images inside the
 * article page. The page is the WebView that ArticlePageFactory hands out. Helpers therefore read
 * what it last loaded through its shadow and pass taps to its WebViewClient. Counts are checked on
 * the server itself through item/info. Each screen the app opens is read back with waitStarted,
 * which pumps the main looper until an intent is queued.
 */
package com.qualeto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.activity.ArticleActivity;
import com.qualeto.android.controller.activity.BaseArticleActivity;
import com.qualeto.android.controller.activity.BaseWebViewActivity;
import com.qualeto.android.controller.activity.CollectionActivity;
import com.qualeto.android.controller.activity.LoginActivity;
import com.qualeto.android.controller.activity.ShareActivity;
import com.qualeto.android.controller.activity.UserListActivity;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.domain.UserListIdType;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.ArticlePageFactory;

/** An article's like button, share menu, and the links and images of its page. */
public class ArticleTest extends AppTest {

	/** An article screen as the list opens it, once its page shows the content and its counts came. */
	static ArticleActivity open(String itemId) throws Exception {
		// "T" is only a title; the item id picks the article on the server.
		Intent intent = BaseArticleActivity.createDefaultIntent(app(), new ArticleInfo(itemId, "T"));
		final ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
		// The page first loads its content and then runs a setArticleInfo script, so waiting for
		// that javascript url means both content and counts are in place.
		waitUntil(() -> page().getLastLoadedUrl() != null && page().getLastLoadedUrl().startsWith("javascript:setArticleInfo"));
		return a;
	}

	static ShadowWebView page() {
		// The page's loads are read through the WebView the factory returns, the same one the
		// article screen shows.
		return shadowOf(inject(ArticlePageFactory.class).get());
	}

	static String text(Activity a, int id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	static JsonNode itemInfo(String itemId) throws Exception {
		// Goes to the server directly, bypassing the screen, so likes are checked where they are
		// stored.
		return inject(HttpHelper.class).get("item/info", Collections.singletonMap("id", itemId));
	}

	/** Hands a url to the page's WebViewClient, as a tap in the page does. */
	static void tap(String url) {
		WebView web = inject(ArticlePageFactory.class).get();
		// True means the app handled the url itself instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
	}

	static Intent waitStarted() throws Exception {
		final Intent[] next = new Intent[1];
		// The lambda keeps the intent it pops, because a second nextStarted call would return the
		// one after it.
		waitUntil(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	@Test
	public void likeAndUnlikeChangeTheCountOnServerAndPage() throws Exception {
		login("dave", "dave123");
		final ArticleActivity a = open("a01");
		// Seed data gives a01 three likes; dave's click makes it 4 and a second click brings it
		// back to 3.
		assertEquals("3", text(a, R.id.article_like_count));

		a.getLike().performClick();
		waitUntil(() -> text(a, R.id.article_like_count).equals("4"));
		// Each toggle changes the label and also tells the page, through an updateLikeState
		// script, which state to draw.
		assertEquals("javascript:updateLikeState(true)", page().getLastLoadedUrl());
		assertEquals(4, itemInfo("a01").get("likeCount").getIntValue());
		assertTrue(itemInfo("a01").get("isLikedByLoginUser").getBooleanValue());

		a.getLike().performClick();
		waitUntil(() -> text(a, R.id.article_like_count).equals("3"));
		assertEquals("javascript:updateLikeState(false)", page().getLastLoadedUrl());
		assertEquals(3, itemInfo("a01").get("likeCount").getIntValue());
	}

	@Test
	public void likeWhileLoggedOutOpensLoginAndCountsNothing() throws Exception {
		authenticate();
		ArticleActivity a = open("a01");
		// Only an anonymous session exists, so the like opens login and the count stays 3 on
		// screen and on the server.
		a.getLike().performClick();
		assertEquals(LoginActivity.class.getName(), waitStarted().getComponent().getClassName());
		assertEquals("3", text(a, R.id.article_like_count));
		assertEquals(3, itemInfo("a01").get("likeCount").getIntValue());
	}

	/** Picks a row of the share menu the article screen shows. */
	static void share(ArticleActivity a, int row) {
		a.showShareMenu(null);
		// The menu dialog's content holds the ListView as its first child; this test uses row 0
		// for Sina, 1 for QQ and 2 for any app.
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		shadowOf((ListView) content.getChildAt(0)).performItemClick(row);
	}

	@Test
	public void shareToSinaQqAndAnyApp() throws Exception {
		login("alice", "alice123");
		ArticleActivity a = open("a01");

		share(a, 0);
		Intent intent = waitStarted();
		final ShareActivity sina = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		((EditText) find(sina, R.id.share_edit)).setText("Worth a read");
		find(sina, R.id.right_text_btn).performClick();
		waitUntil(() -> sina.isFinishing());
		// The newest server record is the share just sent: it names the service, the article id
		// and the message, and ends with the sender.
		String record = server.records().get(server.records().size() - 1);
		assertTrue(record, record.startsWith("share/weibo") && record.contains("SINA") && record.contains("a01")
				&& record.contains("Worth a read") && record.endsWith("by alice"));

		// Alice has no QQ account bound: the server refuses and the screen stays for another try.
		share(a, 1);
		final ShareActivity qq = Robolectric.buildActivity(ShareActivity.class, waitStarted()).setup().get();
		find(qq, R.id.right_text_btn).performClick();
		// The send button comes back enabled once the refused request has returned, which marks
		// the end of that attempt.
		waitUntil(() -> find(qq, R.id.right_text_btn).isEnabled());
		assertEquals(app().getString(R.string.toast_share_error), ShadowToast.getTextOfLatestToast());
		assertFalse(qq.isFinishing());

		share(a, 2);
		Intent chooser = waitStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The any-app row wraps a SEND intent in a chooser; its text carries a line of the
		// article.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("The old bridge carries traffic again"));
	}

	/** The href of the page's first link whose target matches. */
	static String href(String regex) {
		Matcher m = Pattern.compile("href=\\\\\"(" + regex + ")\\\\\"").matcher(page().getLastLoadDataWithBaseURL().data);
		assertTrue(regex, m.find());
		return m.group(1);
	}

	@Test
	public void pageLinksAndImagesOpenWhatTheyName() throws Exception {
		authenticate();
		open("a01");
		String data = page().getLastLoadDataWithBaseURL().data;
		// Finds an image source containing i01b.mb; [^\\] stops the capture at the backslash of
		// the closing escaped quote.
		Matcher img = Pattern.compile("src=\\\\\"([^\\\\]*/i01b\\.mb[^\\\\]*)\\\\\"").matcher(data);
		assertTrue(img.find());

		tap("qualeto://image?url=" + Uri.encode(img.group(1)));
		Intent view = waitStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/image/i01b.mb"));

		// A harbour link opens article a07 on the app's own article screen.
		tap(href("http://harbour[^\\\\]*"));
		Intent article = waitStarted();
		assertEquals("a07", ((ArticleInfo) article.getParcelableExtra("articleInfo")).getItemId());

		// Any other http url opens the generic web view screen, with the url in its extras.
		tap("http://council.example/trams");
		Intent web = waitStarted();
		assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getExtras().toString().contains("http://council.example/trams"));

		tap("qualeto://likers");
		Intent likers = waitStarted();
		assertEquals(UserListActivity.class.getName(), likers.getComponent().getClassName());
		assertEquals("a01", likers.getStringExtra("id"));
		assertEquals(UserListIdType.ITEM_ID, likers.getSerializableExtra("userListIdType"));

		// The related-item link's id query parameter must equal the item id the new article screen
		// is given.
		String related = href("qualeto://item[^\\\\]*");
		tap(related);
		article = waitStarted();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(Uri.parse(related).getQueryParameter("id"), ((ArticleInfo) article.getParcelableExtra("articleInfo")).getItemId());

		tap(href("qualeto://folder[^\\\\]*"));
		Intent folder = waitStarted();
		assertEquals("Editor picks", folder.getStringExtra("folderName"));
		final CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class, folder).setup().get();
		final ListView list = find(c, R.id.collection_list);
		// The folder link carries its name, and its collection screen lists four items.
		waitUntil(() -> list.getAdapter().getCount() == 4);
	}

	@Test
	public void imageTapWithoutKnownImageOpensNothing() throws Exception {
		authenticate();
		open("a01");
		// One url points at another host and the other at an image the server lacks. Both end in
		// the load error toast, and no activity starts.
		tap("qualeto://image?url=" + Uri.encode("http://elsewhere.example/photo.jpg"));
		tap("qualeto://image?url=" + Uri.encode("http://localhost/image/i99x.mb"));
		waitUntil(() -> app().getString(R.string.toast_load_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
	}
}
