/*
 * Robolectric tests that drive the app from the dashboard through subjects, chapters and a
 * chapter's video and note tabs into the viewers. They assert which activity each tap starts and
 * what each list shows. The static helpers chain that navigation: tile taps a grid item and takes
 * the activity it started, chapter walks the subject and chapter rows, and list and tabList wait
 * until the load has filled a list. rows, row and texts turn list rows into their visible text, so
 * the assertions compare plain strings. Login, waiting, the next started activity and the fake
 * server come from JobTestBase.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.velvobex.model.LoadedData;
import com.velvobex.model.QuestionOfTheDay;
import com.velvobex.model.SubjectInfo;

import java.util.Calendar;

import org.junit.Test;

/** Issue 10, jobs 1-4: dashboard tiles, subjects and chapters, a chapter's videos and notes, their viewers. */
public class ContentTest extends JobTestBase {

	@Test
	public void dashboardTilesOpenTheirScreens() throws Exception {
		NewDashBoardActivity dash = login("asha", "asha123");
		// Blocks until the question of the day is loaded, so the tile checks below run only after
		// that load has finished.
		waitFor(() -> QuestionOfTheDay.getQOD() != null);
		Calendar now = Calendar.getInstance();
		// Minutes since midnight; for example, 10:30 gives 630, which lies strictly between 540
		// and 1020, so the sixth tile must open QuestionOfDayActivity. At exactly 17:00 (1020) the
		// strict bound fails and ResultActivity is expected instead.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		Class<?>[] screens = { SubjectListActivity.class, MCQSubjectLevelActivity.class, FLTActivity.class,
				ScoreCardSubjectsActivity.class, DiscussionListActivity.class,
				minute > 9 * 60 && minute < 17 * 60 ? QuestionOfDayActivity.class : ResultActivity.class,
				CalenderActivity.class, FeedActivity.class, MessageBoardActivity.class };
		// Parallel to screens by index, and also used as the assertion message so a failure names
		// the tile.
		String[] titles = { "Subjects", "Tests", "Full Tests", "Scorecard", "Discussions", "QOD", "Calendar", "Latest Feeds", "Message Board" };
		GridView grid = (GridView) dash.findViewById(R.id.gridMenu);
		for (int i = 0; i < 9; i++) {
			// A null convertView makes the adapter build a fresh tile, and that tile's click
			// listener is the one performClick fires.
			View tile = grid.getAdapter().getView(i, null, grid);
			assertEquals(titles[i], texts(tile));
			tile.findViewById(R.id.rl_grid_item).performClick();
			// getNextStartedActivity consumes the recorded intent, so each pass sees only the
			// activity started by its own click.
			assertEquals(titles[i], screens[i].getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void subjectsAreCachedWhileFreshAndListTheirChapters() throws Exception {
		NewDashBoardActivity dash = login("asha", "asha123");
		ListView subjects = list(tile(dash, 0, SubjectListActivity.class), R.id.lstSubject);
		assertEquals("Physics|Chemistry", rows(subjects));
		// The call count after the first open is the baseline; reopening while the cache is fresh
		// must not add a request.
		int calls = server.calls("load-subjects");
		assertEquals("Physics|Chemistry", rows(list(tile(dash, 0, SubjectListActivity.class), R.id.lstSubject)));
		assertEquals(calls, server.calls("load-subjects"));
		// Ages the subjects' freshness stamp by 8 days (691,200,000 ms, computed in long
		// arithmetic), so the next open treats the cache as stale and makes exactly one more
		// request.
		for (LoadedData d : VelvoBexApplication.Connection().findAll(LoadedData.class))
			if (d.Type.equals(SubjectInfo.class.getName())) {
				d.loaded_time -= 8L * 24 * 3600 * 1000;
				d.save();
			}
		SubjectListActivity again = tile(dash, 0, SubjectListActivity.class);
		assertEquals("Physics|Chemistry", rows(list(again, R.id.lstSubject)));
		assertEquals(calls + 1, server.calls("load-subjects"));

		row(list(again, R.id.lstSubject), "Physics").findViewById(R.id.llSubjectItem).performClick();
		ChapterListActivity chapters = next(again, ChapterListActivity.class);
		// Each chapter row's texts include its note and video counts, joined by spaces through
		// texts.
		assertEquals("Units and Measurement 1 Notes 2 Videos|Motion in a Straight Line 52 Notes 55 Videos", rows(list(chapters, R.id.lstChapters)));
	}

	@Test
	public void chapterTabsListVideosAndNotesAndPageWithMore() throws Exception {
		TabVideoNoteActivity tabs = chapter(login("asha", "asha123"), "Physics", "Motion in a Straight Line", R.id.rlVideos);
		ListView videos = tabList(tabs, FragmentVideos.TAG);
		assertEquals("Kinematics lecture (1)", rows(videos).split("\\|")[0]);
		// getCount includes the "more" footer, so a first page of 50 videos shows as 50 once
		// footers are subtracted.
		assertEquals(50, videos.getAdapter().getCount() - videos.getFooterViewsCount());
		more(videos);
		assertEquals(55, videos.getAdapter().getCount());
		// The last page leaves the list with no footer: 55 items and nothing more to load.
		assertEquals(0, videos.getFooterViewsCount());

		// Navigation index 1 is the notes tab; tabList then looks that fragment up by its tag.
		tabs.getSupportActionBar().setSelectedNavigationItem(1);
		ListView notes = tabList(tabs, FragmentNotes.TAG);
		// 51 is a first page of 50 notes plus the footer row.
		assertEquals(51, notes.getAdapter().getCount());
		more(notes);
		assertEquals(52, notes.getAdapter().getCount());
		assertTrue(rows(notes).endsWith("|Kinematics worksheet (52)"));
	}

	@Test
	public void notesAndVideosOpenInTheirViewersAndBackReturnsToTheChapter() throws Exception {
		NewDashBoardActivity dash = login("asha", "asha123");
		TabVideoNoteActivity tabs = chapter(dash, "Physics", "Units and Measurement", R.id.rlNotes);
		row(tabList(tabs, FragmentNotes.TAG), "Units cheat sheet").findViewById(R.id.rlExpandChapterItem).performClick();
		assertTrue(tabs.isFinishing());
		WebNoteActivity note = next(tabs, WebNoteActivity.class);
		// The note's file URL is encoded as a query parameter of an embedded document viewer
		// rather than loaded directly.
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(server.baseUrl() + "files/note_1.html"),
				shadowOf((WebView) note.findViewById(R.id.webview_video)).getLastLoadedUrl());
		note.onBackPressed();
		tabs = next(note, TabVideoNoteActivity.class);
		assertEquals("Units and Measurement", tabs.getSupportActionBar().getTitle());
		row(tabList(tabs, FragmentVideos.TAG), "Dimensional analysis").findViewById(R.id.rlExpandChapterItem).performClick();
		WebVideoActivity video = next(tabs, WebVideoActivity.class);
		// A direct file is played in the VideoView by its path, not in a WebView.
		assertEquals(server.baseUrl() + "files/video_2.mp4", shadowOf((VideoView) video.findViewById(R.id.video)).getVideoPath());
		video.onBackPressed();
		assertEquals("Units and Measurement", next(video, TabVideoNoteActivity.class).getSupportActionBar().getTitle());

		// The second subject's note and video are hosted elsewhere, so the WebView loads those
		// pages' URLs.
		tabs = chapter(dash, "Chemistry", "Structure of Atom", R.id.rlNotes);
		row(tabList(tabs, FragmentNotes.TAG), "Atomic models notes").findViewById(R.id.rlExpandChapterItem).performClick();
		note = next(tabs, WebNoteActivity.class);
		assertEquals("https://www.scribd.com/fullscreen/21453670?access_key=key-9xq2b&allow_share=true&show_recommendations=false&view_mode=scroll",
				shadowOf((WebView) note.findViewById(R.id.webview_video)).getLastLoadedUrl());
		tabs = chapter(dash, "Chemistry", "Structure of Atom", R.id.rlVideos);
		row(tabList(tabs, FragmentVideos.TAG), "Discovery of the electron").findViewById(R.id.rlExpandChapterItem).performClick();
		video = next(tabs, WebVideoActivity.class);
		assertEquals("https://videos.example/play-video.php?api_key=YOUR_API_KEY&video_url=https://vimeo.com/76979871",
				shadowOf((WebView) video.findViewById(R.id.webview_video)).getLastLoadedUrl());
	}

	/** Taps dashboard tile i and returns the screen it opens. */
	static <T extends Activity> T tile(NewDashBoardActivity dash, int i, Class<T> type) throws Exception {
		tap(dash, i);
		return next(dash, type);
	}

	static void tap(NewDashBoardActivity dash, int i) {
		GridView grid = (GridView) dash.findViewById(R.id.gridMenu);
		// Builds a fresh tile view, as in dashboardTilesOpenTheirScreens, and clicks its item
		// layout.
		grid.getAdapter().getView(i, null, grid).findViewById(R.id.rl_grid_item).performClick();
	}

	/** Subjects, then the subject, then the chapter's Notes or Videos part; returns the tabs once the list is loaded. */
	static TabVideoNoteActivity chapter(NewDashBoardActivity dash, String subject, String chapter, int part) throws Exception {
		SubjectListActivity subjects = tile(dash, 0, SubjectListActivity.class);
		row(list(subjects, R.id.lstSubject), subject).findViewById(R.id.llSubjectItem).performClick();
		ChapterListActivity chapters = next(subjects, ChapterListActivity.class);
		row(list(chapters, R.id.lstChapters), chapter).findViewById(part).performClick();
		return next(chapters, TabVideoNoteActivity.class);
	}

	/** The list of the tab's fragment, once it holds items. */
	static ListView tabList(TabVideoNoteActivity tabs, String tag) throws Exception {
		// Runs the pending main-thread work, so the selected tab's fragment is attached and has a
		// view before it is looked up by tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment f = tabs.getSupportFragmentManager().findFragmentByTag(tag);
		// Both fragments use the same list id; only the tag tells them apart.
		ListView l = (ListView) f.getView().findViewById(R.id.lstAnswerBook);
		// Waits until the list has at least one item row beyond its footers, not merely an
		// adapter.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > l.getFooterViewsCount());
		return l;
	}

	/** Taps the list's "more" footer and waits for the next page. */
	static void more(ListView l) throws Exception {
		int before = l.getAdapter().getCount();
		// The footer is the adapter's last position, so its view is built there to reach the more
		// button.
		View footer = l.getAdapter().getView(before - 1, null, l);
		footer.findViewById(R.id.moreButton).performClick();
		// Any change in the count ends the wait, so the next page has arrived when this returns.
		waitFor(() -> l.getAdapter().getCount() != before);
	}

	/** The screen's list, once the load has given it an adapter. */
	static ListView list(Activity a, int id) throws Exception {
		ListView l = (ListView) a.findViewById(id);
		waitFor(() -> l.getAdapter() != null);
		return l;
	}

	/** The list's item rows (footers left out), each as its texts, joined by '|'. */
	static String rows(AdapterView<?> l) {
		Adapter a = l.getAdapter();
		// Only ListView has footers to subtract, and they are taken to sit at the end of the
		// adapter.
		int n = a.getCount() - (l instanceof ListView ? ((ListView) l).getFooterViewsCount() : 0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(i > 0 ? "|" : "").append(texts(a.getView(i, null, l)));
		return sb.toString();
	}

	/** The first item row whose texts contain the text. */
	static View row(AdapterView<?> l, String text) {
		Adapter a = l.getAdapter();
		// This scans every position, footers included, and uses a substring match, so "Physics"
		// returns the first row whose texts contain that word.
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, l);
			if (texts(v).contains(text))
				return v;
		}
		throw new AssertionError("no row with " + text + " in " + rows(l));
	}

	/** The visible texts of a view and its children, separated by spaces. */
	static String texts(View v) {
		// Views that are not VISIBLE contribute nothing, and their children are not visited.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// A TextView, or a subclass such as Button, yields its trimmed text and is not searched
		// further.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString().trim();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				// Empty child texts are skipped, so hidden or blank children add no extra spaces.
				if (!t.isEmpty())
					sb.append(sb.length() > 0 ? " " : "").append(t);
			}
		return sb.toString();
	}

	@Test
	public void moreKeepsTheVideosAndNotesWhereTheStudentScrolled() throws Exception {
		TabVideoNoteActivity tabs = chapter(login("asha", "asha123"), "Physics", "Motion in a Straight Line", R.id.rlVideos);
		String kept = "";
		for (int i = 0; i < 2; i++) {
			tabs.getSupportActionBar().setSelectedNavigationItem(i);
			ListView l = tabList(tabs, i == 0 ? FragmentVideos.TAG : FragmentNotes.TAG);
			// Scrolls to position 40, then idles so layout applies the selection before more is
			// tapped; the position must still be 40 after the next page arrives.
			l.setSelection(40);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			more(l);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			kept += l.getFirstVisiblePosition() + " ";
		}
		assertEquals("40 40", kept.trim());
	}

	@Test
	public void aTurnedChapterScreenOpensTheTappedVideoOrNoteInPlaceOfItself() throws Exception {
		SubjectListActivity subjects = tile(login("asha", "asha123"), 0, SubjectListActivity.class);
		row(list(subjects, R.id.lstSubject), "Physics").findViewById(R.id.llSubjectItem).performClick();
		ChapterListActivity chapters = next(subjects, ChapterListActivity.class);
		String left = "";
		for (int i = 0; i < 2; i++) {
			row(list(chapters, R.id.lstChapters), "Units and Measurement").findViewById(R.id.rlVideos).performClick();
			// Takes the tab screen started from the chapter list through TestAnalysisTest.turned
			// before a tab is chosen.
			TabVideoNoteActivity tabs = TestAnalysisTest.turned(chapters, TabVideoNoteActivity.class);
			tabs.getSupportActionBar().setSelectedNavigationItem(i);
			ListView l = tabList(tabs, i == 0 ? FragmentVideos.TAG : FragmentNotes.TAG);
			l.getAdapter().getView(0, null, l).findViewById(R.id.rlExpandChapterItem).performClick();
			// Records, for the videos and then the notes tab, whether the tab screen is finishing
			// after its first item is tapped.
			left += tabs.isFinishing() ? "left " : "stayed ";
		}
		assertEquals("left left", left.trim());
	}
}
