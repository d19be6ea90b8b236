package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvobex.model.ChapterInfo;
import com.velvobex.model.GraphChapterDetails;
import com.velvobex.model.LoadedData;
import com.velvobex.model.LoginInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.UserInfo;
import com.velvobex.model.list.ChapterList;
import com.velvobex.model.list.GraphChaptersList;
import com.telvirix.activerecords.ActiveRecordBase;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 3: the data layer under the app's models (stored login, list cache and freshness, insert vs update, find, ArrayList, absent keys). */
public class DataLayerTest extends JobTestBase {

	static boolean atOnce;

	/** Physics' chapters through ChapterList; atOnce tells whether they came from the database. */
	static ArrayList<ChapterInfo> chapters() throws Exception {
		final ArrayList<ArrayList<ChapterInfo>> got = new ArrayList<>();
		new ChapterList().load(new ModelDelegates.ModelDelegate<ChapterInfo>() {
			public void ModelLoaded(ArrayList<ChapterInfo> list) { got.add(list); }
			public void ModelLoadFailedWithError(String error) { throw new AssertionError(error); }
		}, 3);
		atOnce = !got.isEmpty();
		waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	@Test
	public void loginIsStoredAndListsAreServedFromTheDatabaseWhileFresh() throws Exception {
		ActiveRecordBase db = VelvoBexApplication.Connection();
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("velvobex.db").exists());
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
		assertFalse(atOnce);
		assertEquals("Units and Measurement", first.get(0).Chapter);
		// A stored row changed here, and a chapter of another subject that the where must leave out.
		ChapterInfo c = db.findByID(ChapterInfo.class, first.get(0).getID());
		c.Chapter = "Changed here";
		c.save();
		ChapterInfo other = db.newEntity(ChapterInfo.class);
		other.Subject_id = 4;
		other.save();
		int rows = db.findAll(ChapterInfo.class).size();
		assertEquals(first.size() + 1, rows);

		ArrayList<ChapterInfo> fresh = chapters();
		assertTrue(atOnce);
		assertEquals(first.size(), fresh.size());
		assertEquals("Changed here", fresh.get(0).Chapter);

		LoadedData stamp = db.find(LoadedData.class, "type = ?", new String[] { ChapterInfo.class.getName() }).get(0);
		stamp.loaded_time -= 8L * 24 * 60 * 60 * 1000;
		stamp.save();
		ArrayList<ChapterInfo> stale = chapters();
		assertFalse(atOnce);
		assertEquals("Units and Measurement", stale.get(0).Chapter);
		assertEquals(first.get(0).getID(), stale.get(0).getID());
		assertEquals(rows, db.findAll(ChapterInfo.class).size());
	}

	@Test
	public void scoreChaptersKeepTheirListsAndDefaults() throws Exception {
		GraphChaptersList list = new GraphChaptersList();
		list.parseGraphChapters(new JSONObject("{'ChapterDetails':[{'chapter':'Units','chapter_no':'2',"
				+ "'total_questions':'20','total_right':'12','chapter_questions':20,'attended':15,'correct':12,"
				+ "'strength':['SI units','Errors, \"significant\" figures'],'weakness':[],'wrong_mark':null}]}"), 501);
		list.parseGraphChapters(new JSONObject("{'ChapterDetails':[{'chapter':'Other','strength':['x']}]}"), 502);

		ArrayList<GraphChapterDetails> stored = GraphChapterDetails.getAllChaptersByTestId(501);
		assertEquals(1, stored.size());
		GraphChapterDetails g = stored.get(0);
		assertEquals(Arrays.asList("SI units", "Errors, \"significant\" figures"), g.strengths);
		assertEquals(0, g.weakness.size());
		assertEquals(2, g.chapter_no);
		assertEquals("0.0", g.correct_mark);
		assertEquals("0.0", g.wrong_mark);
		assertEquals(5, g.missed);
		assertEquals(3, g.wrong);
		// The class's values are absent (""), so its bar is 0.
		assertEquals(Arrays.asList(60.0, 0.0), GraphChapterDetails.getValuesChaptersScore(501));
	}
}
