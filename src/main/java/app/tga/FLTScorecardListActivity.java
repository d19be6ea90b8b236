/*
 * Shows the scorecard entries of one test type from locally stored data. The type comes from the
 * optional "test_type" intent extra and stays an empty string if that extra is absent. Each
 * onResume clears m_list and calls BindData, which copies in the entries returned by
 * ScoreCardSubjectLevelDataList.getSocreCardDataByTitle and attaches a new adapter. Rows show the
 * test title and a mark when the test is completed; tapping a completed test opens
 * FLTSubjectGraphActivity with its id, and tapping any other test shows a toast.
 */
package app.tga;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.model.SubjectLevelScoreCardData;
import com.velvobex.model.list.FLTScorecardList;
import com.velvobex.model.list.ScoreCardSubjectLevelDataList;
import com.telvirix.common.Utils;

import java.util.ArrayList;

public class FLTScorecardListActivity extends BaseActivity {

	FLTScorecardList list = null;
	ListView lstScoreCard;
	ScorecardListAdapter adapter;
	String test_type = "";

	ArrayList<SubjectLevelScoreCardData> m_list = new ArrayList<SubjectLevelScoreCardData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scorecard_main_list);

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

		lstScoreCard = (ListView) findViewById(R.id.lstScoreCard);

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

		// BindData appends to m_list, so the list must be cleared here first; otherwise every
		// resume would add the same entries again.
		m_list = new ArrayList<SubjectLevelScoreCardData>();
		BindData();
	}

	public void BindData() {
		// The for-each loop below requires a non-null result; an empty result adds nothing.
		ArrayList<SubjectLevelScoreCardData> m_data = ScoreCardSubjectLevelDataList.getSocreCardDataByTitle(test_type);

		for (SubjectLevelScoreCardData ssd : m_data) {
			m_list.add(ssd);
		}
		// With no entries, no adapter is set, so the list keeps its previous adapter, or none on
		// the first bind.
		if (m_list.size() > 0) {
			adapter = new ScorecardListAdapter(m_list);
			lstScoreCard.setAdapter(adapter);
		}
	}

	class ScorecardListAdapter extends BaseAdapter {

		ArrayList<SubjectLevelScoreCardData> m_list = new ArrayList<SubjectLevelScoreCardData>();

		public ScorecardListAdapter(ArrayList<SubjectLevelScoreCardData> list) {
			m_list = list;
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
			ViewHolder holder = new ViewHolder();

			if (rowView == null) {
				rowView = getLayoutInflater().inflate(R.layout.scorecard_main_item, null);
				rowView.setTag(holder);
				holder.txtSubjectName = (TextView) rowView.findViewById(R.id.txtSubjectName);
				holder.llSubjectItem = (RelativeLayout) rowView.findViewById(R.id.rlScorecardItem);
				holder.imgMark = (ImageView) rowView.findViewById(R.id.imgMark);
				holder.txtTestCount = (TextView) rowView.findViewById(R.id.txtTestCount);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			final SubjectLevelScoreCardData subject = m_list.get(position);
			holder.txtSubjectName.setText(subject.test_title);

			// Any nonzero completed value counts as done; the same test decides below whether a
			// tap opens the graph.
			if (subject.completed != 0) {
				holder.imgMark.setVisibility(View.VISIBLE);
			} else {
				holder.imgMark.setVisibility(View.GONE);
			}

			holder.llSubjectItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (subject.completed != 0) {
						Intent i = new Intent(FLTScorecardListActivity.this, FLTSubjectGraphActivity.class);
						// The graph screen receives the entry's id under "test_id".
						i.putExtra("test_id", subject.id);
						startActivity(i);
					} else {
						Toast.makeText(getApplicationContext(), "You have not given this test. Please give this test to see result.", Toast.LENGTH_LONG).show();
					}
				}
			});

			return rowView;
		}

	}

	/**
	 * Cached child views of a scorecard row, stored in the row's tag for reuse.
	 */
	public static class ViewHolder {
		TextView txtSubjectName;
		RelativeLayout llSubjectItem;
		ImageView imgMark;
		TextView txtTestCount;
	}

}
