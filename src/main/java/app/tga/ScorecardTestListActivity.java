/*
 * Lists the completed tests of one subject, whose name arrives as the "subject" extra. BindData
 * fetches that subject's score card rows by title, keeps those whose completed flag is 1, and
 * TestAdapter shows them. Tapping a row opens TestWiseGraphActivity with that row's subject and
 * test id. The menu offers help and a return to NewDashBoardActivity, and tracking starts in
 * onCreate and stops in onStop.
 */
package app.tga;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.SubjectLevelScoreCardData;
import com.velvobex.model.list.ScoreCardSubjectLevelDataList;
import com.telvirix.common.Utils;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

public class ScorecardTestListActivity extends BaseActivity {
	ListView lstScorecardTestList;
	ArrayList<SubjectLevelScoreCardData> m_list = new ArrayList<SubjectLevelScoreCardData>();
	TestAdapter adapter;
	/**
	 * Used both as the action bar title and as the lookup key in BindData; it stays empty when the
	 * extra is absent.
	 */
	String subject = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scorecard_test_list);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("subject")) {
				subject = b.getString("subject");
			}
		}

		action.setTitle(subject);
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		action.setDisplayShowTitleEnabled(true);

		lstScorecardTestList = (ListView) findViewById(R.id.lstScoreCardTestList);

		Utils.StartTracker(this);
	
	}
	@Override
	   protected void onStop() {
		super.onStop();
		Utils.StopTracker(this);
	   }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list must be replaced before BindData, because BindData appends to it; without this
		// reset each resume would add the completed tests again and show duplicate rows.
		m_list = new ArrayList<SubjectLevelScoreCardData>();
		BindData();
	}

	/**
	 * Keeps only rows with completed equal to 1, so any other value leaves a test out. When
	 * nothing passes, no adapter is set and the ListView is left as it was.
	 */
	public void BindData() {

		ArrayList<SubjectLevelScoreCardData> m_data = ScoreCardSubjectLevelDataList.getSocreCardDataByTitle(subject);

		for (SubjectLevelScoreCardData ssd : m_data) {
			if (ssd.completed == 1) {
				m_list.add(ssd);
			}
		}

		if (m_list.size() > 0) {
			// A new adapter wraps the freshly built m_list on each bind.
			adapter = new TestAdapter(m_list);
			lstScorecardTestList.setAdapter(adapter);
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// calling of super method is must
		super.onCreateOptionsMenu(menu);

		// show menu from menu xml
		getSupportMenuInflater().inflate(R.menu.scorecard_subject_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		// Only the BackToHome case assigns and uses this intent.
		Intent in;
		switch (item.getItemId()) {

		case R.id.btnAction:
			returnValue = true;

			break;

		case R.id.btnHelp:

			returnValue = true;
			ShowAlertOnHelp();
			break;

		case R.id.BackToHome:
			 in =new
			 Intent(ScorecardTestListActivity.this,NewDashBoardActivity.class);
			 // FLAG_ACTIVITY_CLEAR_TOP brings an existing dashboard forward and closes the screens
			 // above it, and finish also ends this one.
			 in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(in);
			 finish();
			 returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;

	}

	public void ShowAlertOnHelp() {

		String message = "The subject-wise views offer detailed analysis on your test performance compared to other test takers and offers guidance on which areas requires the most improvement."
				+ " The views are organized in 2 categories:\n" + "SCORE : Your score in comparison to class performance\n" + "TIME : Your time taken in comparison to class average";
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(ScorecardTestListActivity.this);
		alt_bld.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Help");
		alert.show();

	}

	/**
	 * Keeps a reference to the list it is given, so count and items come straight from the
	 * filtered m_list.
	 */
	class TestAdapter extends BaseAdapter {
		ArrayList<SubjectLevelScoreCardData> m_list = new ArrayList<SubjectLevelScoreCardData>();

		public TestAdapter(ArrayList<SubjectLevelScoreCardData> subjectlist) {
			m_list = subjectlist;
		}

		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public Object getItem(int position) {
			return m_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			// For recycled rows this holder is replaced by the one stored in the tag, so views are
			// looked up only at inflation.
			ViewHolder holder = new ViewHolder();

			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.subject_item, null);
				rowView.setTag(holder);
				holder.txtTestTitle = (TextView) rowView.findViewById(R.id.txtSubjectName);
				// Reuses the subject_item row layout, so the test title goes into the view whose
				// id is txtSubjectName.
				holder.llSubjectItem = (RelativeLayout) rowView.findViewById(R.id.llSubjectItem);

			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			final SubjectLevelScoreCardData subject = m_list.get(position);
			// Numbering is zero-based: the first completed test reads "T0. " plus its title.
			holder.txtTestTitle.setText("T" + position + ". " + subject.test_title);

			holder.llSubjectItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The extras come from the tapped row's record, not from the activity's
					// subject field.
					Intent i = new Intent(ScorecardTestListActivity.this, TestWiseGraphActivity.class);
					i.putExtra("subject", subject.subject);
					i.putExtra("test_id", subject.id);
					startActivity(i);
				}

			});

			return rowView;
		}

	}

	/**
	 * Caches the row's title view and clickable container found at inflation.
	 */
	public static class ViewHolder {
		TextView txtTestTitle;
		RelativeLayout llSubjectItem;
	}

}
