/*
 * Shows a quiz's answer key as three action-bar tabs: Correct, Wrong and Missed. onCreate reads
 * the quiz id, an optional chapter number and an isFromGraph flag from the intent, then calls
 * AnswerBookList.load with this activity as delegate while a progress dialog shows. When
 * ModelLoaded fires, the tabs are built with counts from AnswerBookInfo, for the whole quiz or,
 * when isFromGraph is true, for the given chapter. Each tab's tag names its fragment: selecting a
 * tab adds that fragment under the tag the first time and reattaches it later, while unselecting
 * detaches it.
 */
package app.tga;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.AnswerBookInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.list.AnswerBookList;
import com.telvirix.common.Utils;
import com.telvirix.tab.TabCompatActivity;

import java.io.File;
import java.util.ArrayList;

public class TabAnswerBookActivity extends TabCompatActivity implements ModelDelegates.ModelDelegate<AnswerBookInfo>,
		ActionBar.TabListener {

	int quizId = 0;
	int chap_no = 0;
	boolean isFromGraph = false;
	ActionBar action = null;
	/**
	 * Created in onCreate before any showProgress call; the null checks in showProgress and
	 * hideProgress cover calls made before that.
	 */
	ProgressDialog m_pd = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_pd = new ProgressDialog(this);
		m_pd.setMessage("Please wait...");
		action = getSupportActionBar();
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		action.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#5BA3E3")));

		String header = "Answer Key";

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// getInt gives 0 when "Q_ID" is missing, so quizId then stays 0.
			quizId = b.getInt("Q_ID");
			if (b.containsKey("chap_no")) {
				chap_no = b.getInt("chap_no");
				// For example, chap_no 3 gives the title "Ch 3"; without the extra the title stays
				// "Answer Key".
				header = "Ch " + chap_no;
			}
			if( b.containsKey("isFromGraph")){
				isFromGraph = b.getBoolean("isFromGraph");
			}
		}
		action.setTitle(header);
		action.setIcon(R.drawable.ic_launcher);
		AnswerBookList list = new AnswerBookList();
		// If load throws, the dialog is dismissed here and no tabs are built.
		try {
			showProgress();
			list.load(this, quizId);
		} catch (Exception e) {
			hideProgress();
			e.printStackTrace();
		}
		 Utils.StartTracker(this);
	}
	   @Override
	   protected void onStop() {
		super.onStop();
		Utils.StopTracker(this);
	   }
	protected void showProgress() {

		if (m_pd != null) {
			m_pd.show();
		}
	}

	protected void hideProgress() {

		if (m_pd != null) {
			m_pd.dismiss();
		}
	}

	/**
	 * decodeFile returns null when coursecart.png at the external storage root is missing or
	 * unreadable, and the drawable is then set to null, so callers get null rather than an empty
	 * drawable.
	 */
	public Drawable getImage() {

		File file = new File(Environment.getExternalStorageDirectory() + "/coursecart.png");
		Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
		Drawable d = new BitmapDrawable(this.getResources(), b);
		if (b == null) {
			d = null;
		}

		return d;
	}

	@Override
	public void ModelLoaded(ArrayList<AnswerBookInfo> list) {

		hideProgress();
		// Tabs are built only after a successful load; isFromGraph picks the chapter-scoped counts
		// over the whole-quiz ones.
		if (!isFromGraph) {
			setUpTabs();
		} else {
			setUpTabsByChap();
		}
	}

	@Override
	public void ModelLoadFailedWithError(String error) {
		hideProgress();
	}

	private void setUpTabs() {

		ActionBar.Tab tab = action.newTab();
		tab.setText("Correct (" + AnswerBookInfo.getTotalCorrect(quizId) + ")");
		tab.setTag(FragmentCorrect.TAG);
		tab.setTabListener(TabAnswerBookActivity.this);
		// Tabs are added without selecting them, so no fragment is created while the bar is still
		// being built.
		action.addTab(tab, false);

		tab = action.newTab();
		tab.setText("Wrong (" + AnswerBookInfo.getTotalWrong(quizId) + ")");
		tab.setTag(FragmentWrong.TAG);
		tab.setTabListener(TabAnswerBookActivity.this);
		action.addTab(tab, false);

		tab = action.newTab();
		tab.setText("Missed (" + AnswerBookInfo.getTotalMissed(quizId) + ")");
		tab.setTag(FragmentMissed.TAG);
		tab.setTabListener(TabAnswerBookActivity.this);
		action.addTab(tab, false);
		action.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Selecting index 0 after switching to tab mode triggers onTabSelected for Correct, which
		// creates the first fragment.
		action.setSelectedNavigationItem(0);

	}

	private void setUpTabsByChap() {

		ActionBar.Tab tab = action.newTab();
		tab.setText("Correct (" + AnswerBookInfo.getTotalCorrectByChap(quizId, chap_no) + ")");
		tab.setTag(FragmentCorrect.TAG);
		tab.setTabListener(TabAnswerBookActivity.this);
		action.addTab(tab, false);

		tab = action.newTab();
		tab.setText("Wrong (" + AnswerBookInfo.getTotalWrongByChap(quizId, chap_no) + ")");
		tab.setTag(FragmentWrong.TAG);
		tab.setTabListener(TabAnswerBookActivity.this);
		action.addTab(tab, false);

		tab = action.newTab();
		tab.setText("Missed (" + AnswerBookInfo.getTotalMissedByChap(quizId, chap_no) + ")");
		tab.setTag(FragmentMissed.TAG);
		tab.setTabListener(TabAnswerBookActivity.this);
		action.addTab(tab, false);
		action.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		action.setSelectedNavigationItem(0);

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		String fragmentTag = tab.getTag().toString();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

		if (fragment == null) {

			// == compares references, which matches because each tab's tag is the very TAG
			// constant checked here; any other tag falls through to the Missed fragment.
			if (tab.getTag() == FragmentCorrect.TAG) {
				fragment = new FragmentCorrect();
				fragment = FragmentCorrect.newInstance("", quizId,chap_no,isFromGraph,TabAnswerBookActivity.this);
			} else if (tab.getTag() == FragmentWrong.TAG) {
				fragment = new FragmentWrong();
				fragment = FragmentWrong.newInstance("", quizId,chap_no,isFromGraph,TabAnswerBookActivity.this);
			} else {
				fragment = new FragmentMissed();
				fragment = FragmentMissed.newInstance("", quizId,chap_no,isFromGraph,TabAnswerBookActivity.this);
			}
			// Adding under the tag lets later selections find this fragment and attach it instead
			// of creating a new one.
			ft.add(android.R.id.content, fragment, fragmentTag);
		} else {
			ft.attach(fragment);
		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Detaching keeps the fragment in the manager, so onTabSelected can find it by tag and
		// reattach it.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag((String) tab.getTag());
		if (fragment != null) {
			ft.detach(fragment);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;

		switch (item.getItemId()) {

		case android.R.id.home:

			// Home ends this activity; every other id goes to the superclass.
			returnValue = true;
			finish();

			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;

	}
}
