/*
 * Shows a per-subject scorecard list. Each time the screen resumes, BindData fetches score card
 * records from ScoreCardInfo.getScoreCards and orders them with Utils sortbyScore. It then either
 * fills the list through ScorecardListAdapter or shows the message view when there are none.
 * Tapping a row checks that subject's test counts and either shows a toast or opens
 * ScorecardTestListActivity with the subject name. The help menu item opens a dialog that only its
 * OK button closes, and tracking starts in onCreate and stops in onStop.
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
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.ScoreCardInfo;
import com.velvobex.model.list.ScorecardList;
import com.telvirix.common.Utils;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

public class ScorecardActivity extends BaseActivity {

	ListView lstScoreCard;
	TextView txtMessage;
	ScorecardListAdapter adapter;
	ScorecardList list = null;
	ArrayList<ScoreCardInfo> m_score = null;
	ArrayList<ScoreCardInfo> m_list = new ArrayList<ScoreCardInfo>();
	/**
	 * Stays empty unless the launching intent carries a "test_type" extra.
	 */
	String test_type = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scorecard_main_list);

		// getExtras returns null when the intent has no extras, so the null check and containsKey
		// together leave test_type at its empty default in either case.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("test_type")) {
				test_type = b.getString("test_type");
			}
		}

		action.setTitle("Scorecard");
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		action.setDisplayShowTitleEnabled(true);

		// These views are looked up here because BindData, which uses them, runs from onResume
		// after onCreate has finished.
		lstScoreCard = (ListView) findViewById(R.id.lstScoreCard);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		m_score = new ArrayList<ScoreCardInfo>();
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
		m_list = new ArrayList<ScoreCardInfo>();
		// Rebinding on every resume refetches the records, so counts are current again after
		// returning from a subject's test list.
		BindData();
	}

	/**
	 * Picks the view by record count: zero records hides the list and shows txtMessage; otherwise
	 * a new adapter over the sorted records replaces any earlier one.
	 */
	public void BindData() {

		ArrayList<ScoreCardInfo> m_data = ScoreCardInfo.getScoreCards();
		if (m_data.size() > 0) {
			lstScoreCard.setVisibility(View.VISIBLE);
			txtMessage.setVisibility(View.GONE);
			// Sorting happens before the adapter is built, and the adapter keeps this same list,
			// so row order and the S-numbers follow the sorted order.
			Utils.Instance().sortbyScore(m_data);
			adapter = new ScorecardListAdapter(m_data);
			lstScoreCard.setAdapter(adapter);
		} else {
			lstScoreCard.setVisibility(View.GONE);
			txtMessage.setVisibility(View.VISIBLE);
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// calling of super method is must
		super.onCreateOptionsMenu(menu);

		// show menu from menu xml
		getSupportMenuInflater().inflate(R.menu.scorecard_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Recognised ids return true so the event counts as handled; any other id, such as home,
		// goes to BaseActivity's handling.
		boolean returnValue = false;
		switch (item.getItemId()) {

		case R.id.btnAction:
			returnValue = true;

			break;

		case R.id.btnHelp:

			returnValue = true;
			ShowAlertOnHelp();
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;

	}

	public void ShowAlertOnHelp() {

		String message = "The Scorecard view enables users to better understand their performance compared to other test takers and highlights areas of strength and improvement. "
				+ "It is designed to help you study sharper and smarter.\n" + "Best of luck!";
		// Because setCancelable(false) is set, the back key and outside touches do not close the
		// dialog; only OK does, by cancelling it.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(ScorecardActivity.this);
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
	 * Keeps a reference to the list it is given, replacing the field's initial empty list, so
	 * count and items always come from that list.
	 */
	class ScorecardListAdapter extends BaseAdapter {
		ArrayList<ScoreCardInfo> m_list = new ArrayList<ScoreCardInfo>();

		public ScorecardListAdapter(ArrayList<ScoreCardInfo> subjectlist) {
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
			// A fresh holder is made on each call but replaced by the one in the tag for recycled
			// rows, so findViewById runs only when a row is first inflated.
			ViewHolder holder = new ViewHolder();

			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.scorecard_main_item, null);
				// Tagging before filling the fields works because the same holder object is filled
				// right after.
				rowView.setTag(holder);
				holder.txtSubjectName = (TextView) rowView.findViewById(R.id.txtSubjectName);
				holder.llSubjectItem = (RelativeLayout) rowView.findViewById(R.id.rlScorecardItem);
				holder.txtTestCount = (TextView) rowView.findViewById(R.id.txtTestCount);

			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			final ScoreCardInfo subject = m_list.get(position);
			// Numbering is zero-based: the first row reads "S0. " plus the subject name, and the
			// count shows completed over total, e.g. 3/10.
			holder.txtSubjectName.setText("S" + position + ". " + subject.subject_name);
			holder.txtTestCount.setText(subject.completed + "/" + subject.total_tests);

			// The listener is set again on every bind so a recycled row acts on the subject now at
			// its position.
			holder.llSubjectItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Three outcomes: with total 0 a no-tests toast appears; with, say, total 5
					// and completed 0 a take-a-test toast appears; only with at least one
					// completed test does it open the test list keyed by subject name.
					if (subject.total_tests == 0) {
						Toast.makeText(
								getApplicationContext(),
								"Currently we have no tests for " + subject.subject_name + "",
								Toast.LENGTH_LONG).show();
					} else if (subject.total_tests != 0 && subject.completed == 0) {
						Toast.makeText(
								getApplicationContext(),
								"You have not given any tests for " + subject.subject_name
										+ ". Kindly give one test to evaluate your performance.",
								Toast.LENGTH_LONG).show();
					}

					else {
						Intent i = new Intent(ScorecardActivity.this, ScorecardTestListActivity.class);
						i.putExtra("subject", subject.subject_name);
						startActivity(i);

					}

				}
			});
			return rowView;
		}

	}

	/**
	 * Holds the row views found at inflation so rebinding a recycled row skips the lookups.
	 */
	public static class ViewHolder {
		TextView txtSubjectName;
		TextView txtTestCount;
		RelativeLayout llSubjectItem;

	}

}
