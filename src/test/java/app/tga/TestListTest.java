/*
 * Tests the list of MCQ tests for a subject. It pages 50 tests at a time with a More footer,
 * supports Most Recent order, and refetches on Clear Filter once the local cache is stale. It also
 * checks the Full Tests entries, which follow the class's aimt setting, and checks that More keeps
 * the listed tests when offline or when nothing is left. Extra quizzes are appended to the
 * server's live quizzes array and trimmed back to the seeded count in finally. tile and tapRow
 * come from QuizSteps.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.velvobex.model.ClassSettingInfo;
import com.velvobex.model.LoadedData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Issue 11, job 1: a subject's tests (paging, Most Recent, Clear Filter, issue 8.6) and the Full Tests entries. */
public class TestListTest extends QuizSteps {

	static int rows(ListView list) {
		// Footer rows are excluded from the count, and a missing adapter counts as zero so waitFor
		// can poll before the first load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static String title(ListView list, int position) {
		// Builds a fresh row view for the position and reads its title.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtMcqTitle)).getText().toString();
	}

	@Test
	public void subjectTestsPageAndFilter() throws Exception {
		JSONArray quizzes = server.data().getJSONArray("quizzes");
		int seeded = quizzes.length();
		// The 52 drills join the one seeded Chemistry test, giving 53. Their minute runs 60 - n,
		// from 59 for Drill 1 down to 8 for Drill 52, so a higher n is older.
		for (int n = 1; n <= 52; n++) // 53 Chemistry tests: a page of 50 and 3 more, older than test 111
			quizzes.put(new JSONObject().put("id", 5000 + n).put("title", "Drill " + n).put("quiz_type", 0).put("subject_id", 4)
					.put("class_id", 1).put("standard_id", 11).put("time_limit", 5).put("add_date", String.format("2023-01-01 09:%02d:00", 60 - n)));
		try {
			NewDashBoardActivity dashboard = login("kiran", "kiran123");
			tile(dashboard, 1);
			MCQSubjectLevelActivity subjects = next(dashboard, MCQSubjectLevelActivity.class);
			tapRow(subjects, R.id.lstSubject, R.id.txtSubjectName, R.id.llSubjectItem, "Chemistry");
			MCQActivity tests = next(subjects, MCQActivity.class);
			ListView list = (ListView) tests.findViewById(R.id.lstMcq);
			waitFor(() -> rows(list) == 50);
			// The single footer is the More button, shown while more pages remain.
			assertEquals(1, list.getFooterViewsCount());

			shadowOf(tests).clickMenuItem(R.id.MostRecent);
			// The seeded test is newer than every drill, so Most Recent puts it first.
			assertEquals("Atoms and Moles Test", title(list, 0));

			tests.findViewById(R.id.moreButton).performClick();
			waitFor(() -> rows(list) == 53);
			// Once all 53 are listed, the footer is removed because no page remains.
			assertEquals(0, list.getFooterViewsCount());
			// Drill 52 is the oldest, so it comes last at index 52.
			assertEquals("Drill 52", title(list, 52));

			// A week later the cached list is stale, so Clear Filter asks the server for the first page again.
			for (LoadedData d : VelvoBexApplication.Connection().findAll(LoadedData.class)) {
				// Zeroing loaded_time marks every cached load as stale, and save writes that back
				// to the local database.
				d.loaded_time = 0;
				d.save();
			}
			shadowOf(tests).clickMenuItem(R.id.ClearFilter);
			// m_pd is the activity's progress dialog; once it closes, the reload has answered.
			waitFor(() -> !tests.m_pd.isShowing());
			assertTrue(shown(tests, R.id.lstMcq));
			// The reload shows only the first page again: 50 rows.
			assertEquals(50, rows(list));
			assertEquals("Atoms and Moles Test", title(list, 0));
		} finally {
			// Removing at index seeded until the length is back down drops exactly the appended
			// drills.
			while (quizzes.length() > seeded)
				quizzes.remove(seeded);
		}
	}

	@Test
	public void fullTestsFollowClassSettings() throws Exception {
		NewDashBoardActivity dashboard = login("kiran", "kiran123");
		// The Full Tests entries depend on the class settings, so the wait makes sure they have
		// loaded first.
		waitFor(() -> ClassSettingInfo.getClassSetting() != null);
		tile(dashboard, 2);
		FLTActivity full = next(dashboard, FLTActivity.class);
		ListView entries = (ListView) full.findViewById(R.id.lstSubject);
		// With aimt set to Y, two entries are listed.
		assertEquals(2, entries.getAdapter().getCount());
		tapRow(full, R.id.lstSubject, R.id.txtSubjectName, R.id.llSubjectItem, "Full Length Test (FLT)");
		MCQActivity tests = next(full, MCQActivity.class);
		ListView list = (ListView) tests.findViewById(R.id.lstMcq);
		waitFor(() -> rows(list) > 0);
		assertEquals(1, rows(list));
		assertEquals("FLT 1", title(list, 0));

		// The first class's settings are live server data; aimt is set to N before logging in
		// again.
		JSONObject settings = server.data().getJSONArray("classes").getJSONObject(0);
		settings.put("aimt", "N");
		try {
			NewDashBoardActivity again = login("kiran", "kiran123");
			// Waits until the cached setting has picked up the N, because an earlier login left Y
			// cached.
			waitFor(() -> ClassSettingInfo.getClassSetting() != null && "N".equals(ClassSettingInfo.getClassSetting().aimt));
			tile(again, 2);
			FLTActivity fltOnly = next(again, FLTActivity.class);
			tapRow(fltOnly, R.id.lstSubject, R.id.txtSubjectName, R.id.llSubjectItem, "Full Length Test (FLT)");
			// With aimt set to N, only one entry remains.
			assertEquals(1, ((ListView) fltOnly.findViewById(R.id.lstSubject)).getAdapter().getCount());
		} finally {
			settings.put("aimt", "Y");
		}
	}

	@Test
	public void moreKeepsTheListedTestsWhenNoneAreLeftOrTheLoadFails() throws Exception {
		JSONArray quizzes = server.data().getJSONArray("quizzes");
		int seeded = quizzes.length();
		// 49 drills plus the seeded test make exactly 50, one full page, so a later More finds
		// nothing left.
		for (int n = 1; n <= 49; n++) // 50 Chemistry tests: exactly one page
			quizzes.put(new JSONObject().put("id", 5000 + n).put("title", "Drill " + n).put("quiz_type", 0).put("subject_id", 4)
					.put("class_id", 1).put("standard_id", 11).put("time_limit", 5).put("add_date", String.format("2023-01-01 09:%02d:00", 60 - n)));
		try {
			NewDashBoardActivity dashboard = login("kiran", "kiran123");
			tile(dashboard, 1);
			MCQSubjectLevelActivity subjects = next(dashboard, MCQSubjectLevelActivity.class);
			tapRow(subjects, R.id.lstSubject, R.id.txtSubjectName, R.id.llSubjectItem, "Chemistry");
			MCQActivity tests = next(subjects, MCQActivity.class);
			ListView list = (ListView) tests.findViewById(R.id.lstMcq);
			waitFor(() -> rows(list) == 50);

			OfflineFinishTest.connection(false);
			tests.findViewById(R.id.moreButton).performClick();
			// Offline, More only shows a toast, and the list stays visible.
			assertEquals("Please check your internet connection", toast());
			assertTrue(shown(tests, R.id.lstMcq));

			OfflineFinishTest.connection(true);
			tests.findViewById(R.id.moreButton).performClick();
			waitFor(() -> !tests.m_pd.isShowing());
			assertTrue(shown(tests, R.id.lstMcq));
			// Online, More finds no further tests, and the 50 rows are kept.
			assertEquals(50, rows(list));
		} finally {
			while (quizzes.length() > seeded)
				quizzes.remove(seeded);
		}
	}
}
