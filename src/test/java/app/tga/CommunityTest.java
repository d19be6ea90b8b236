/*
 * Covers the social screens reached from the dashboard: the latest feed with paging and its item
 * types, the discussion list with sorting and filters, adding discussions and comments, the
 * message board with links, and the classmate list with its letter bar and contact card. Most
 * helpers come from ContentTest, such as tile, list, row, rows and texts; the local ones tap feed
 * rows, count comments held on the test server, compare row order, click menu items, pick from
 * list dialogs and open contact cards. Tests that change the server's seeded data put it back in a
 * finally block, so later tests see the seed unchanged.
 */
package app.tga;

import static app.tga.ContentTest.list;
import static app.tga.ContentTest.more;
import static app.tga.ContentTest.row;
import static app.tga.ContentTest.rows;
import static app.tga.ContentTest.texts;
import static app.tga.ContentTest.tile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvobex.model.ChatInfo;
import com.velvobex.model.LatestFeedInfo;
import com.velvobex.model.list.DiscussionList;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 13, jobs 1-6 (and issue 8.5, 8.9, 17.4): latest feed, discussions, comments, message board, classmates from the dashboard menu. */
public class CommunityTest extends JobTestBase {

	@Test
	public void feedIsNewestFirstPagesWithMoreAndOpensItemsByType() throws Exception {
		FeedActivity feed = tile(login("asha", "asha123"), 7, FeedActivity.class);
		ListView l = list(feed, R.id.lstFeeds);
		// The first page fills 51 adapter items; each more() loads one more page.
		assertEquals(51, l.getAdapter().getCount());
		more(l);
		more(l);
		// After two more pages the feed is used up and the More footer is removed, leaving over
		// 100 items.
		assertEquals(0, l.getFooterViewsCount());
		assertTrue(l.getAdapter().getCount() > 100);
		// Dates are compared as text, which orders correctly for the year-first form such as
		// 2024-07-09 10:00:00, so each item must not be newer than the one above.
		for (int i = 1; i < l.getAdapter().getCount(); i++)
			assertTrue(date(l, i - 1).compareTo(date(l, i)) >= 0);

		// A video item opens WebVideoActivity with the file's URL built on the server's base URL.
		open(l, "SI units explained");
		Intent video = shadowOf(feed).getNextStartedActivity();
		assertEquals(WebVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(server.baseUrl() + "files/video_1.mp4", video.getStringExtra("url"));
		open(l, "Units cheat sheet");
		assertEquals(server.baseUrl() + "files/note_1.html", shadowOf(feed).getNextStartedActivity().getStringExtra("url"));
		// A sample paper opens in WebNoteActivity, again with a URL on the server's base.
		open(l, "Physics sample paper 2024");
		Intent paper = shadowOf(feed).getNextStartedActivity();
		assertEquals(WebNoteActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals(server.baseUrl() + "files/paper_1.html", paper.getStringExtra("url"));
		// A test already taken only shows a toast and starts no screen.
		open(l, "Atoms and Moles Test");
		waitFor(() -> toast() != null);
		assertTrue(toast().startsWith("You have already taken the test once."));
		assertNull(shadowOf(feed).getNextStartedActivity());
		// A test not yet taken opens its MCQ detail screen with the test's title.
		open(l, "Measurement Basics");
		assertEquals("Measurement Basics", text(next(feed, McqDetailActivity.class), R.id.txtTestTitle));
		// A discussion item's text carries the started-a-discussion prefix but opens its comments
		// with the bare title.
		open(l, "started a discussion: Doubt in relative velocity");
		assertEquals("Doubt in relative velocity", text(next(feed, CommentActivity.class), R.id.txtTitle));
	}

	@Test
	public void discussionsShowCommentCountsAndTheMenuSortsAndFilters() throws Exception {
		DiscussionListActivity discussions = tile(login("asha", "asha123"), 4, DiscussionListActivity.class);
		ListView l = list(discussions, R.id.lstDiscussion);
		// The expected count for discussion 1 is read from the server, so it follows the seed
		// rather than a fixed number.
		assertTrue(texts(row(l, "Mole concept doubt")).endsWith("Comments(0)"));
		assertTrue(texts(row(l, "Doubt in relative velocity")).endsWith("Comments(" + comments(1) + ")"));
		// The default order matches Most Recent, while Most Commented swaps the two discussions.
		assertTrue(before(l, "Mole concept doubt", "Doubt in relative velocity"));
		menu(discussions, R.id.MostCommented);
		assertTrue(before(l, "Doubt in relative velocity", "Mole concept doubt"));
		menu(discussions, R.id.MostRecent);
		assertTrue(before(l, "Mole concept doubt", "Doubt in relative velocity"));

		menu(discussions, R.id.Subject);
		// Item 1 of the subject dialog is the subject holding the mole discussion but not the
		// relative velocity one.
		pick(1);
		assertTrue(rows(l).contains("Mole concept doubt") && !rows(l).contains("Doubt in relative velocity"));
		menu(discussions, R.id.ClearFilter);
		// Clearing the filter reloads the list, so the test waits for the filtered-out row to come
		// back.
		waitFor(() -> rows(l).contains("Doubt in relative velocity"));
		menu(discussions, R.id.MyThread);
		// My Thread keeps only the logged-in user's own discussions, here exactly one.
		assertEquals(1, l.getAdapter().getCount());
		assertTrue(rows(l).contains("Mole concept doubt"));
	}

	@Test
	public void anAddedDiscussionAppearsInTheList() throws Exception {
		NewDashBoardActivity dash = login("priya", "priya123");
		// open() keeps the controller, so the list screen can be stopped and restarted around
		// adding a discussion.
		ActivityController<DiscussionListActivity> discussions = open(dash, 4, DiscussionListActivity.class);
		list(discussions.get(), R.id.lstDiscussion);
		menu(discussions.get(), R.id.btnAddDiscussion);
		AddDiscussionActivity add = next(discussions.get(), AddDiscussionActivity.class);
		// Stops the list screen while the add screen is in front, as Android does for a covered
		// screen.
		discussions.pause().stop();
		Spinner subject = (Spinner) add.findViewById(R.id.spnSubject);
		waitFor(() -> subject.getAdapter() != null);
		// Subject 1 is the one the later filter picks, so the new discussion must pass that
		// filter.
		subject.setSelection(1);
		((EditText) add.findViewById(R.id.edtTitle)).setText("Bonds & orbitals");
		((EditText) add.findViewById(R.id.edtDescription)).setText("What is a sigma bond?");
		click(add, R.id.btnSubmit);
		waitFor(add::isFinishing);
		// Restarting the list should reload it and show the new discussion.
		discussions.restart().resume();
		ListView l = (ListView) discussions.get().findViewById(R.id.lstDiscussion);
		waitFor(() -> rows(l).contains("Bonds & orbitals"));
		// A new discussion shows its title, its description and Comments(0).
		assertTrue(texts(row(l, "Bonds & orbitals")).endsWith("Bonds & orbitals What is a sigma bond? Comments(0)"));
		menu(discussions.get(), R.id.Subject);
		pick(1);
		assertTrue(rows(l).contains("Bonds & orbitals") && !rows(l).contains("Doubt in relative velocity"));
	}

	@Test
	public void commentsShowWithTheFullDescriptionAndAnAddedCommentButNotARejectedOne() throws Exception {
		DiscussionListActivity discussions = tile(login("priya", "priya123"), 4, DiscussionListActivity.class);
		row(list(discussions, R.id.lstDiscussion), "Doubt in relative velocity").findViewById(R.id.rlDiscItem).performClick();
		CommentActivity comments = next(discussions, CommentActivity.class);
		ListView l = list(comments, R.id.lstComments);
		assertEquals("Doubt in relative velocity", text(comments, R.id.txtTitle));
		// Comment rows show the commenter's name followed by the comment text.
		assertTrue(rows(l).startsWith("Meera Iyer Think of sitting in the slower car: the faster one pulls away at the difference."));
		// txtMore opens an alert holding the discussion's full description.
		comments.findViewById(R.id.txtMore).performClick();
		assertEquals("Why do we subtract speeds when the cars move the same way?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Counts before adding: rows on screen and comments stored on the server for discussion 1.
		int shown = l.getAdapter().getCount(), stored = comments(1);
		comment(comments, "Same direction, so the speeds subtract.");
		assertEquals(shown + 1, l.getAdapter().getCount());
		assertTrue(rows(l).contains("Priya Nair Same direction, so the speeds subtract."));
		assertEquals(stored + 1, comments(1));
		// An empty comment is refused: neither the list nor the server count changes.
		comment(comments, "");
		assertEquals(shown + 1, l.getAdapter().getCount());
		assertEquals(stored + 1, comments(1));
	}

	@Test
	public void messageBoardListsTheClassMessagesWithLinksOrTellsItIsEmpty() throws Exception {
		NewDashBoardActivity dash = login("asha", "asha123");
		// Emptying the server's messages makes the board report that nothing is there and close
		// itself.
		JSONObject db = server.data();
		Object messages = db.get("messages");
		db.put("messages", new JSONArray());
		try {
			MessageBoardActivity empty = tile(dash, 8, MessageBoardActivity.class);
			waitFor(empty::isFinishing);
			assertEquals("No Message Available", toast());
		} finally {
			// Puts the seeded messages back even if an assertion failed, for the rest of this test
			// and later ones.
			db.put("messages", messages);
		}
		MessageBoardActivity board = tile(dash, 8, MessageBoardActivity.class);
		ListView l = list(board, R.id.lstMessageBoard);
		// The three seeded messages are listed, and the first row's text begins with its message.
		assertEquals(3, l.getAdapter().getCount());
		assertTrue(texts(l.getAdapter().getView(0, null, l)).startsWith("Mentoring Asha, please see me after class about the AIMT."));
		// A web address inside a message becomes a link span, and LinkMovementMethod makes taps on
		// it follow the link.
		TextView link = (TextView) row(l, "FLT 1 is open.").findViewById(R.id.txtMessage);
		assertEquals("https://en.wikipedia.org/wiki/Kinematics", link.getUrls()[0].getURL());
		assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void classmatesJumpByLetterAndCardsHandCallMailAndSmsToTheDevice() throws Exception {
		NewDashBoardActivity dashboard = login("asha", "asha123");
		shadowOf(dashboard).clickMenuItem(R.id.Chat);
		ChatActivity chat = next(dashboard, ChatActivity.class);
		ListView l = list(chat, R.id.lstchat);
		// Letter headers B to Z are mixed in with the classmates, and the logged-in student is not
		// among them.
		assertEquals("|Arjun Singh|B|C|D|E|F|G|H|I|J|K|Kiran Patil|L|M|Meera Iyer|N|Neha Joshi|O|P|Priya Nair|Q|R|Ravi Kumar"
				+ "|S|Sunil Das|T|U|V|Vikram Shah|W|X|Y|Z", rows(l));
		((LinearLayout) chat.findViewById(R.id.llalphabet)).getChildAt(12).performClick();
		// Child 12 of the letter bar is M, counting A as 0; in the list above M is at position 14,
		// after the blank first row, one name under A, headers B to K, one name under K and the L
		// header.
		assertEquals("M", text(chat, R.id.txtsectionmain));
		assertEquals(14, l.getSelectedItemPosition());

		ChatDetailActivity card = card(chat, l, "Meera Iyer");
		assertEquals("Meera Iyer", text(card, R.id.txtName));
		click(card, R.id.rlphone);
		// Call hands the number to the dialer as a tel: URI.
		assertEquals("tel:9800000007", shadowOf(card).getNextStartedActivity().getDataString());
		click(card, R.id.rlemail);
		// Email goes through a chooser, so the mail intent sits inside its EXTRA_INTENT.
		Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "meera.iyer@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		click(card, R.id.rlMessage);
		// The SMS intent carries the number in its address extra.
		assertEquals("9800000007", shadowOf(card).getNextStartedActivity().getStringExtra("address"));

		// Blanking a classmate's stored phone and email in the local database makes each card
		// action show a toast instead of starting an app.
		ChatInfo sunil = VelvoBexApplication.Connection().findByColumn(ChatInfo.class, "name", "Sunil Das").get(0);
		sunil.Phone_number = "";
		sunil.Email_Id = "";
		sunil.save();
		card = card(chat, l, "Sunil Das");
		for (int id : new int[] { R.id.rlphone, R.id.rlemail, R.id.rlMessage }) {
			click(card, id);
			assertEquals(id == R.id.rlemail ? "Email id is not available" : "Number is not available", toast());
		}
		// None of the three taps started anything.
		assertNull(shadowOf(card).getNextStartedActivity());

		// LinkActivity loads the LINK extra into its web view.
		LinkActivity link = Robolectric.buildActivity(LinkActivity.class,
				new Intent().putExtra("LINK", "https://en.wikipedia.org/wiki/Kinematics")).setup().get();
		assertEquals("https://en.wikipedia.org/wiki/Kinematics", shadowOf((WebView) link.findViewById(R.id.feedwebview)).getLastLoadedUrl());
	}

	/** Taps the feed item whose text holds the text. */
	static void open(ListView l, String text) {
		row(l, text).findViewById(R.id.rlFeedItem).performClick();
	}

	static String date(ListView l, int i) {
		// addDate is the feed item's date text used for the newest-first check.
		return ((LatestFeedInfo) l.getAdapter().getItem(i)).addDate;
	}

	/** Comments the stand-in holds for the discussion. */
	static int comments(int discussion) {
		// Counts server comments whose discussion_id matches; optInt gives 0 when the key is
		// missing, so such entries count only for discussion 0.
		JSONArray a = server.data().optJSONArray("comments");
		int n = 0;
		for (int i = 0; i < a.length(); i++)
			n += a.optJSONObject(i).optInt("discussion_id") == discussion ? 1 : 0;
		return n;
	}

	/** True when a row holding a comes before a row holding b. */
	static boolean before(ListView l, String a, String b) {
		String r = rows(l);
		// indexOf finds the first occurrence of each text; if b is absent its index is -1 and the
		// result is false.
		return r.contains(a) && r.indexOf(a) < r.indexOf(b);
	}

	static void menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		// Idling the main looper runs work the click posted, such as a re-sort or a dialog, before
		// the test reads the screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Picks the item of the list dialog the screen shows (not its progress dialog). */
	static void pick(int item) throws Exception {
		// ProgressDialog is itself an AlertDialog, so the wait also needs a list view to know the
		// latest alert is the item list.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Adds the comment through the screen's Add Comment dialog and waits for it to close. */
	static void comment(CommentActivity comments, String text) throws Exception {
		menu(comments, R.id.btnAddComment);
		// The Add Comment dialog is a plain Dialog, so it is read from ShadowDialog rather than
		// ShadowAlertDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtComment)).setText(text);
		dialog.findViewById(R.id.btnSubmit).performClick();
		// Waits for the dialog to close, which happens once the screen has finished handling the
		// submit.
		waitFor(() -> !dialog.isShowing());
	}

	/** Taps the classmate's row and returns the card it opens. */
	static ChatDetailActivity card(ChatActivity chat, ListView l, String name) throws Exception {
		row(l, name).findViewById(R.id.llChatItem).performClick();
		return next(chat, ChatDetailActivity.class);
	}

	/** Taps dashboard tile i and builds the screen it opens, keeping its controller to pause and resume it. */
	static <T extends Activity> ActivityController<T> open(NewDashBoardActivity dash, int i, Class<T> type) throws Exception {
		ContentTest.tap(dash, i);
		// Builds the screen from the Intent the tile started, so the caller owns its lifecycle.
		return Robolectric.buildActivity(type, shadowOf(dash).getNextStartedActivity()).setup();
	}

	@Test
	public void aRefusedDiscussionKeepsTheScreenAndItsTextAndOneWithNoSubjectsIsStillSent() throws Exception {
		JSONObject db = server.data();
		Object subjects = db.get("subjects");
		// With no subjects on the server the subject spinner still gets an adapter, and the
		// discussion must still be sent.
		db.put("subjects", new JSONArray());
		try {
			login("priya", "priya123");
			AddDiscussionActivity add = Robolectric.buildActivity(AddDiscussionActivity.class).setup().get();
			waitFor(() -> ((Spinner) add.findViewById(R.id.spnSubject)).getAdapter() != null);
			((EditText) add.findViewById(R.id.edtDescription)).setText("Which bond is stronger?");
			// A missing title is refused with a toast; the screen stays open and keeps the typed
			// description.
			click(add, R.id.btnSubmit);
			waitFor(() -> "Please enter a title".equals(toast()));
			assertFalse(add.isFinishing());
			assertEquals("Which bond is stronger?", text(add, R.id.edtDescription));
			((EditText) add.findViewById(R.id.edtTitle)).setText("Ionic or covalent?");
			click(add, R.id.btnSubmit);
			waitFor(add::isFinishing);
			// The server holds the sent description under the new title.
			assertEquals("Which bond is stronger?", SyncTest.find("discussions", "title", "Ionic or covalent?").getString("description"));
		} finally {
			db.put("subjects", subjects);
		}
	}

	@Test
	public void aRecycledCommentRowShowsNoNameOrPictureOfTheCommentBefore() throws Exception {
		JSONArray stored = server.data().getJSONArray("comments");
		// A comment on discussion 1 whose author, login_id 99, yields an empty name on its row.
		stored.put(new JSONObject().put("id", 900).put("discussion_id", 1).put("login_id", 99).put("comment", "A former student's note")
				.put("add_date", "2024-07-09 10:00:00"));
		try {
			DiscussionListActivity discussions = tile(login("priya", "priya123"), 4, DiscussionListActivity.class);
			row(list(discussions, R.id.lstDiscussion), "Doubt in relative velocity").findViewById(R.id.rlDiscItem).performClick();
			CommentActivity comments = next(discussions, CommentActivity.class);
			ListView l = list(comments, R.id.lstComments);
			View meera = l.getAdapter().getView(0, null, l);
			ImageView picture = (ImageView) meera.findViewById(R.id.imgComment);
			// Waits until the first row's 96-pixel picture has loaded.
			waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 96);
			// Passing that row back as convertView for the last comment reuses it, as a scrolling
			// list does.
			l.getAdapter().getView(l.getAdapter().getCount() - 1, meera, l);
			assertEquals("A former student's note", ((TextView) meera.findViewById(R.id.txtCommentTitle)).getText().toString());
			assertEquals("", ((TextView) meera.findViewById(R.id.txtCommentName)).getText().toString());
			// A 64-pixel picture replaces the 96-pixel one, so nothing of the earlier row's
			// picture remains.
			assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		} finally {
			// Removes the added comment so later tests see the seeded comments only.
			stored.remove(stored.length() - 1);
		}
	}

	@Test
	public void theFeedKeepsItsEntriesWhenAMorePageFailsOrComesBackEmpty() throws Exception {
		NewDashBoardActivity dash = login("asha", "asha123");
		FeedActivity feed = tile(dash, 7, FeedActivity.class);
		ListView l = list(feed, R.id.lstFeeds);
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, tapping More reports no connection instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).findViewById(R.id.moreButton).performClick();
		assertEquals("Please check your internet connection", toast());
		// The list stays on screen after the failed page.
		assertTrue(shown(feed, R.id.lstFeeds));
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, two pages load the rest of the feed.
		more(l);
		more(l);

		FeedActivity again = tile(dash, 7, FeedActivity.class);
		ListView all = list(again, R.id.lstFeeds);
		int calls = server.calls("latest-feeds");
		// On a fresh feed screen a further More tap reaches the server but gets no entries; the
		// wait also needs the progress dialog closed.
		all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all).findViewById(R.id.moreButton).performClick();
		waitFor(() -> server.calls("latest-feeds") > calls && !again.m_pd.isShowing());
		// The list stays on screen after the empty page.
		assertTrue(shown(again, R.id.lstFeeds));
	}

	@Test
	public void classmatesOfflineTellWhyAndTheLetterBarWaitsForThem() throws Exception {
		NewDashBoardActivity dashboard = login("asha", "asha123");
		// The network is gone before the classmates screen opens.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		shadowOf(dashboard).clickMenuItem(R.id.Chat);
		ChatActivity chat = next(dashboard, ChatActivity.class);
		assertEquals("Please check your internet connection", toast());
		// The progress dialog must not be left showing after the connection message.
		assertFalse(chat.m_pd.isShowing());
		((LinearLayout) chat.findViewById(R.id.llalphabet)).getChildAt(12).performClick();
		// The letter bar still answers with nothing loaded.
		assertEquals("M", text(chat, R.id.txtsectionmain));
	}

	@Test
	public void theLetterBarJumpsToItsLetterWhateverOrderTheClassmatesCameIn() throws Exception {
		JSONObject kiran = SyncTest.find("users", "login_id", 10);
		// A lower-case name sorts after upper-case ones in a plain text comparison, putting that
		// classmate out of alphabetical place.
		kiran.put("name", "kiran patil");
		try {
			NewDashBoardActivity dashboard = login("asha", "asha123");
			shadowOf(dashboard).clickMenuItem(R.id.Chat);
			ChatActivity chat = next(dashboard, ChatActivity.class);
			ListView l = list(chat, R.id.lstchat);
			((LinearLayout) chat.findViewById(R.id.llalphabet)).getChildAt(12).performClick();
			// The selected row must be the M header itself, wherever that name landed.
			assertEquals("M", texts(l.getAdapter().getView(l.getSelectedItemPosition(), null, l)));
		} finally {
			kiran.put("name", "Kiran Patil");
		}
	}

	@Test
	public void aClassmateCardStaysOpenWhenTheDeviceHasNoMessagingApp() throws Exception {
		NewDashBoardActivity dashboard = login("asha", "asha123");
		shadowOf(dashboard).clickMenuItem(R.id.Chat);
		ChatActivity chat = next(dashboard, ChatActivity.class);
		ChatDetailActivity card = card(chat, list(chat, R.id.lstchat), "Meera Iyer");
		// checkActivities(true) makes starting an intent that no activity handles throw, as on a
		// device without a messaging app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(card, R.id.rlMessage);
		// The card survives the failed start and stays open.
		assertFalse(card.isFinishing());
	}

	@Test
	public void storedDiscussionsAreShownOfflineAfterARestart() throws Exception {
		login("asha", "asha123");
		DataLayerTest.Calls calls = new DataLayerTest.Calls();
		// A first online load stores the discussions and reports once.
		new DiscussionList().load(calls);
		waitFor(() -> !calls.isEmpty());
		// m_mainlist is a static field of DiscussionList, so clearing it drops the in-memory copy
		// every instance shares.
		Field held = DiscussionList.class.getDeclaredField("m_mainlist");
		held.setAccessible(true);
		held.set(null, null); // the app starts again with nothing in memory
		DataLayerTest.offline();
		DiscussionList list = new DiscussionList();
		list.load(calls);
		// Offline, the new list must report the same result as the online load, now read from the
		// database.
		assertEquals(calls.get(0), calls.get(1));

		calls.clear();
		list.CallFinish(DataLayerTest.body("{'DiscussionsList':[{'Data':{'id':7,'title':'Where is the CommentList?'}},"
				+ "{'Data':{'id':8,'title':'Units'}}],'result':{'code':0,'error':''}}"));
		// A reply carrying two discussions reports loaded 2.
		assertEquals("[loaded 2]", calls.toString());
	}
}
