/*
 * Tests the model layer under the screens. It covers stored login, list caching judged by
 * LoadedData timestamps, where-clauses that limit stored rows, JSON parsing defaults, and how each
 * list's CallFinish reports an error answer. Calls records delegate callbacks as strings in order.
 * chapters() sets atOnce to show whether ChapterList answered before load returned, which marks a
 * database read rather than a request.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.velvobex.model.ChapterInfo;
import com.velvobex.model.GraphChapterDetails;
import com.velvobex.model.LoadedData;
import com.velvobex.model.LogBookInfo;
import com.velvobex.model.LoginInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.StandardsClassInfo;
import com.velvobex.model.TestPaperInfo;
import com.velvobex.model.UserInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.velvobex.model.list.AnswerBookList;
import com.velvobex.model.list.CalendarList;
import com.velvobex.model.list.ChapterList;
import com.velvobex.model.list.ChatList;
import com.velvobex.model.list.DiscussionList;
import com.velvobex.model.list.GraphChaptersList;
import com.velvobex.model.list.LatestFeedList;
import com.velvobex.model.list.LogBookList;
import com.velvobex.model.list.MessageBoardList;
import com.velvobex.model.list.NoteList;
import com.velvobex.model.list.QuestionBankList;
import com.velvobex.model.list.QuizList;
import com.velvobex.model.list.ScoreCardSubjectLevelList;
import com.velvobex.model.list.StandardsList;
import com.velvobex.model.list.SubjectList;
import com.velvobex.model.list.TestPaperList;
import com.velvobex.model.list.VideoList;
import com.telvirix.activerecords.ActiveRecordBase;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 3: the data layer under the app's models (stored login, list cache and freshness, insert vs update, find, ArrayList, absent keys). */
public class DataLayerTest extends JobTestBase {

	/**
	 * Set by each chapters() call and read right after it, so it describes only the latest call.
	 */
	static boolean atOnce;

	/** Physics' chapters through ChapterList; atOnce tells whether they came from the database. */
	static ArrayList<ChapterInfo> chapters() throws Exception {
		final ArrayList<ArrayList<ChapterInfo>> got = new ArrayList<>();
		new ChapterList().load(new ModelDelegates.ModelDelegate<ChapterInfo>() {
			public void ModelLoaded(ArrayList<ChapterInfo> list) { got.add(list); }
			public void ModelLoadFailedWithError(String error) { throw new AssertionError(error); }
		}, 3);
		// If the delegate already fired inside load, the list came straight from the database;
		// otherwise waitFor below covers the request.
		atOnce = !got.isEmpty();
		waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	@Test
	public void loginIsStoredAndListsAreServedFromTheDatabaseWhileFresh() throws Exception {
		ActiveRecordBase db = VelvoBexApplication.Connection();
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("velvobex.db").exists());
		// A one-element array, so the anonymous delegate can set it while the variable stays
		// effectively final.
		final boolean[] in = { false };
		LoginInfo.Instance().UserName = "ravi";
		LoginInfo.Instance().Password = "ravi123";
		LoginInfo.Instance().isDemo = false;
		LoginInfo.Instance().authenticate(new ModelDelegates.LoginDelegate() {
			public void LoginDidSuccess() { in[0] = true; }
			public void LoginFailedWithError(String error) { throw new AssertionError(error); }
		});
		waitFor(() -> in[0]);
		assertEquals("Ravi Kumar", UserInfo.getUser().StudentName);
		assertEquals(11, UserInfo.getUser().StandardId);

		ArrayList<ChapterInfo> first = chapters();
		// The first load has nothing cached, so it goes to the server.
		assertFalse(atOnce);
		assertEquals("Units and Measurement", first.get(0).Chapter);
		// A stored row changed here, and a chapter of another subject that the where must leave out.
		ChapterInfo c = db.findByID(ChapterInfo.class, first.get(0).getID());
		c.Chapter = "Changed here";
		c.save();
		ChapterInfo other = db.newEntity(ChapterInfo.class);
		other.Subject_id = 4;
		other.save();
		// One more row than the loaded list: the other subject's chapter, which the next load must
		// not return.
		int rows = db.findAll(ChapterInfo.class).size();
		assertEquals(first.size() + 1, rows);

		ArrayList<ChapterInfo> fresh = chapters();
		// While fresh, the list is read from the database, so the local edit shows and the other
		// subject's row stays out.
		assertTrue(atOnce);
		assertEquals(first.size(), fresh.size());
		assertEquals("Changed here", fresh.get(0).Chapter);

		LoadedData stamp = db.find(LoadedData.class, "type = ?", new String[] { ChapterInfo.class.getName() }).get(0);
		// Ages the chapter stamp by 8 days, past freshness, so the next load requests again.
		stamp.loaded_time -= 8L * 24 * 60 * 60 * 1000;
		stamp.save();
		ArrayList<ChapterInfo> stale = chapters();
		assertFalse(atOnce);
		assertEquals("Units and Measurement", stale.get(0).Chapter);
		// The reload overwrites the edited title but keeps the same ID and row count: stored rows
		// are updated, not inserted again.
		assertEquals(first.get(0).getID(), stale.get(0).getID());
		assertEquals(rows, db.findAll(ChapterInfo.class).size());
	}

	@Test
	public void scoreChaptersKeepTheirListsAndDefaults() throws Exception {
		GraphChaptersList list = new GraphChaptersList();
		// The JSON parser accepts single-quoted strings; numbers arrive as strings or ints, and
		// null stands in for a value. A second test ID (502) is parsed so the lookup by 501 must
		// leave it out.
		list.parseGraphChapters(new JSONObject("{'ChapterDetails':[{'chapter':'Units','chapter_no':'2',"
				+ "'total_questions':'20','total_right':'12','chapter_questions':20,'attended':15,'correct':12,"
				+ "'strength':['SI units','Errors, \"significant\" figures'],'weakness':[],'wrong_mark':null}]}"), 501);
		list.parseGraphChapters(new JSONObject("{'ChapterDetails':[{'chapter':'Other','strength':['x']}]}"), 502);

		ArrayList<GraphChapterDetails> stored = GraphChapterDetails.getAllChaptersByTestId(501);
		assertEquals(1, stored.size());
		GraphChapterDetails g = stored.get(0);
		// Escaped quotes and commas inside one strength stay within that entry.
		assertEquals(Arrays.asList("SI units", "Errors, \"significant\" figures"), g.strengths);
		assertEquals(0, g.weakness.size());
		assertEquals(2, g.chapter_no);
		assertEquals("0.0", g.correct_mark);
		assertEquals("0.0", g.wrong_mark);
		// missed is 20 chapter questions minus 15 attended = 5; wrong is 15 attended minus 12
		// correct = 3.
		assertEquals(5, g.missed);
		assertEquals(3, g.wrong);
		// The class's values are absent (""), so its bar is 0.
		assertEquals(Arrays.asList(60.0, 0.0), GraphChapterDetails.getValuesChaptersScore(501));
	}

	/** Records a list's delegate calls in order, as "loaded <size>" or "failed <error>". */
	@SuppressWarnings("rawtypes")
	static class Calls extends ArrayList<String> implements ModelDelegates.ModelDelegate {
		/**
		 * A null list is recorded as "loaded null", which stays distinct from "loaded 0".
		 */
		public void ModelLoaded(ArrayList list) { add("loaded " + (list == null ? null : list.size())); }
		public void ModelLoadFailedWithError(String error) { add("failed " + error); }
	}

	static void offline() {
		// With no active network, the loads below register their lists without a live answer; the
		// test then feeds each list an answer itself.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** What the service answered, as ServiceHelper hands it on. */
	static ServiceResponse body(String raw) {
		ServiceResponse res = new ServiceResponse();
		res.RawResponse = raw;
		// isError is derived from the raw body, as the service helper would set it before calling
		// back.
		res.isError = res.isError();
		return res;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void anErrorAnswerIsOneFailureAndAnEmptyListIsLoaded() throws Exception {
		offline();
		Calls calls = new Calls();
		QuizList quizzes = new QuizList();
		quizzes.loadQuiz(101, calls);
		ScoreCardSubjectLevelList scores = new ScoreCardSubjectLevelList();
		scores.load(calls);
		AnswerBookList answers = new AnswerBookList();
		answers.load(calls, 101);
		CalendarList events = new CalendarList();
		events.load(calls);
		ChapterList chapters = new ChapterList();
		chapters.load(calls, 3);
		DiscussionList discussions = new DiscussionList();
		discussions.load(calls);
		LatestFeedList feeds = new LatestFeedList();
		feeds.load(0, 50, false, calls);
		LogBookList logs = new LogBookList();
		logs.load(calls, 101);
		NoteList notes = new NoteList();
		notes.load(0, 50, 1, false, calls);
		StandardsList standards = new StandardsList();
		standards.load(calls);
		SubjectList subjects = new SubjectList();
		subjects.load(calls);
		TestPaperList papers = new TestPaperList();
		papers.load(calls, 3);
		VideoList videos = new VideoList();
		videos.load(0, 50, 1, false, calls);
		MessageBoardList messages = new MessageBoardList();
		messages.load(calls);
		QuestionBankList questions = new QuestionBankList();
		questions.load(null, 0, 10, calls, 3, "1", 101, 1);
		ChatList classmates = new ChatList();
		classmates.load(calls);
		// Every list is also a service delegate, so CallFinish can hand it an answer directly.
		for (ServiceHelper.ServiceHelperDelegate list : new ServiceHelper.ServiceHelperDelegate[] { quizzes, scores, answers, events,
				chapters, discussions, feeds, logs, notes, standards, subjects, papers, videos, messages, questions, classmates }) {
			// Discards anything recorded during the offline load, so only this answer's callbacks
			// are compared.
			calls.clear();
			// A nonzero result code must give exactly one failure carrying the server's error
			// text, and no load.
			list.CallFinish(body("{'result':{'code':1011,'error':'Server busy'}}"));
			assertEquals(list.getClass().getSimpleName(), Arrays.asList("failed Server busy"), calls);
		}

		calls.clear();
		// Code 0 with empty arrays counts as a successful, empty load, not a failure.
		messages.CallFinish(body("{'MessageList':[],'result':{'code':0,'error':''}}"));
		questions.CallFinish(body("{'QuestionBankList':[],'result':{'code':0,'error':''}}"));
		assertEquals(Arrays.asList("loaded 0", "loaded 0"), calls);
	}

	@Test
	public void standardsPapersAndLogBooksAreTheStudentsClassSubjectAndQuiz() throws Exception {
		login("ravi", "ravi123");
		ActiveRecordBase db = VelvoBexApplication.Connection();
		JSONArray standards = server.data().getJSONArray("standards"), papers = server.data().getJSONArray("test_papers");
		// Appends a standard and a paper for another class; the finally block removes them again
		// by index, so later tests see the original data.
		standards.put(new JSONObject("{'id':12,'standard':12,'class_id':2}"));
		papers.put(new JSONObject("{'id':3,'subject_id':3,'class_id':2,'standard_id':12,'title':'Other class paper'}"));
		try {
			Calls calls = new Calls();
			new StandardsList().load(calls);
			new TestPaperList().load(calls, 3);
			waitFor(() -> calls.size() == 2);
			new TestPaperList().load(calls, 4);
			waitFor(() -> calls.size() == 3);
			// Each load delivers one row, the student's class only; after the load for subject 4,
			// the first stored paper belongs to that subject.
			assertEquals(Arrays.asList("loaded 1", "loaded 1", "loaded 1"), calls);
			assertEquals(4, db.findAll(TestPaperInfo.class).get(0).Subject_id);

			new LogBookList().load(calls, 101);
			waitFor(() -> calls.size() == 4);
			new LogBookList().load(calls, 201);
			waitFor(() -> calls.size() == 5);
			// Quiz 101 gives 4 log books and quiz 201 gives 5, and the table ends with 5 rows
			// after both loads.
			assertEquals(Arrays.asList("loaded 4", "loaded 5"), calls.subList(3, 5));
			assertEquals(5, db.findAll(LogBookInfo.class).size());
			assertEquals(1, db.findAll(StandardsClassInfo.class).size());
		} finally {
			standards.remove(1);
			papers.remove(2);
		}
	}
}
