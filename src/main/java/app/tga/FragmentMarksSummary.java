/*
 * Shows a marks summary for one test: header totals for correct, wrong, missed and all marks,
 * above a list with one row per chapter or per subject. onCreateView reads the flags and test id
 * from the arguments, fills the header, then calls BindSubjects or BindChapters, and these put an
 * adapter on lstSummary. isFromFLTS decides which model classes supply both the header totals and
 * the rows. Both adapters inflate the same summary_item layout and share ViewHolder, so they
 * differ only in data type, title prefix, colours and number formatting.
 */
package app.tga;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velvobex.model.FltScoreCardSubjectDetails;
import com.velvobex.model.FltScoreCardTestDetails;
import com.velvobex.model.GraphChapterDetails;
import com.velvobex.model.ScoreCardTestDetails;
import com.telvirix.common.Utils;

import java.util.ArrayList;

public class FragmentMarksSummary extends SherlockFragment {

	public static final String TAG = FragmentMarksSummary.class
			.getCanonicalName();

	ListView lstSummary;
	TextView txtType;
	TextView txtCorrectTotal;
	TextView txtWrongTotal;
	TextView txtMissedTotal;
	TextView txtAllTotal;
	Activity activity;
	/**
	 * These defaults stay in force when the argument bundle is missing or lacks a key;
	 * onCreateView overwrites them before any data is loaded.
	 */
	boolean isFromTestWise = false;
	boolean isFromOverAll = false;
	boolean isFromFLTS = false;
	int test_id = 0;

	/**
	 * The flags and test id go into the argument bundle, so they are restored when the framework
	 * recreates the fragment. The activity is not, so onCreateView takes it again.
	 */
	public static Fragment newInstance(int test_id, boolean isFromOverAll,
			boolean isFromFLTS, boolean isFromTestWise, Activity act) {

		FragmentMarksSummary f = new FragmentMarksSummary();

		Bundle args = new Bundle();
		args.putBoolean("isFromTestWise", isFromTestWise);
		args.putBoolean("isFromOverAll", isFromOverAll);
		args.putBoolean("isFromFLTS", isFromFLTS);
		args.putInt("test_id", test_id);
		f.setArguments(args);
		f.activity = act;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater
				.inflate(R.layout.summary, null);
		// The activity is taken here because both adapters inflate their rows through it.
		activity = getActivity();
		final Bundle arguments = getArguments();
		// A key that is absent leaves its field default in place, which is false for the flags and
		// 0 for test_id.
		if (arguments != null) {
			if (arguments.containsKey("isFromTestWise")) {
				isFromTestWise = arguments.getBoolean("isFromTestWise");
			}
			if (arguments.containsKey("isFromOverAll")) {
				isFromOverAll = arguments.getBoolean("isFromOverAll");
			}
			if (arguments.containsKey("isFromFLTS")) {
				isFromFLTS = arguments.getBoolean("isFromFLTS");
			}
			if (arguments.containsKey("test_id")) {
				test_id = arguments.getInt("test_id");
			}

		}

		lstSummary = (ListView) root.findViewById(R.id.lstScoreBoard);

		txtType = (TextView) root.findViewById(R.id.txtType);
		txtCorrectTotal = (TextView) root.findViewById(R.id.txtCorrectTotal);
		txtWrongTotal = (TextView) root.findViewById(R.id.txtWrongTotal);
		txtMissedTotal = (TextView) root.findViewById(R.id.txtMissedTotal);
		txtAllTotal = (TextView) root.findViewById(R.id.txtAllTotal);

		// The branch picks the header source and the list together: FltScoreCardTestDetails totals
		// go with subject rows, and ScoreCardTestDetails totals go with chapter rows. Prefixing ""
		// turns each returned total into its string form for setText.
		if (isFromFLTS) {
			txtType.setText("Subjects");
			txtCorrectTotal.setText(""
					+ FltScoreCardTestDetails.getTotalCorrectMark(test_id));
			txtWrongTotal.setText(""
					+ FltScoreCardTestDetails.getTotalWrongMark(test_id));
			txtMissedTotal.setText(""
					+ FltScoreCardTestDetails.getTotalMissedMark(test_id));
			txtAllTotal.setText(""
					+ FltScoreCardTestDetails.getAllTotalMark(test_id));
			BindSubjects();
		} else {
			txtType.setText("Chapters");
			txtCorrectTotal.setText(""
					+ ScoreCardTestDetails.getTotalCorrectMark(test_id));
			txtWrongTotal.setText(""
					+ ScoreCardTestDetails.getTotalWrongMark(test_id));
			txtMissedTotal.setText(""
					+ ScoreCardTestDetails.getTotalMissedMark(test_id));
			txtAllTotal.setText(""
					+ ScoreCardTestDetails.getAllTotalMark(test_id));
			BindChapters();
		}
		return root;
	}

	public void BindChapters() {
		
		ArrayList<GraphChapterDetails> m_list = GraphChapterDetails
				.getAllChaptersByTestId(test_id);
		// When the list is null or empty no adapter is set, so the header totals still show above
		// an empty list.
		if (m_list != null && m_list.size() > 0) {

			SubjectAdapter adp = new SubjectAdapter(m_list);
			lstSummary.setAdapter(adp);
		}
	}

	public void BindSubjects() {
		
		ArrayList<FltScoreCardSubjectDetails> m_list = FltScoreCardSubjectDetails
				.getAllChaptersByTestId(test_id);
		if (m_list != null && m_list.size() > 0) {

			FLTAdapter adp = new FLTAdapter(m_list);
			lstSummary.setAdapter(adp);
		}
	}

	/**
	 * Binds GraphChapterDetails records to summary_item rows; the list it is given is the one
	 * shown, with no copy made.
	 */
	class SubjectAdapter extends BaseAdapter {

		ArrayList<GraphChapterDetails> m_list = new ArrayList<GraphChapterDetails>();

		public SubjectAdapter(ArrayList<GraphChapterDetails> list) {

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

			// A freshly inflated row stores its holder as its tag, and a recycled row reads that
			// holder back, so the findViewById lookups run once per row view rather than once per
			// bind.
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(
						R.layout.summary_item, null);

				rowView.setTag(holder);

				holder.txtTitle = (TextView) rowView
						.findViewById(R.id.txtChap_Subject);
				holder.txtCorrect = (TextView) rowView
						.findViewById(R.id.txtCorrect);
				holder.txtWrong = (TextView) rowView
						.findViewById(R.id.txtWrong);
				holder.txtMissed = (TextView) rowView
						.findViewById(R.id.txtMissed);
				holder.txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);
				
				holder.rl_item = (RelativeLayout) rowView
						.findViewById(R.id.rlSummary_item);
				
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			GraphChapterDetails chapter = m_list.get(position);
			// Row backgrounds alternate by position parity: rows 0, 2, 4… get the darker grey and
			// odd rows the lighter one.
			if (position % 2 == 0) {

				holder.rl_item
						.setBackgroundColor(Color.parseColor("#D1D1D2"));
			} else {
				holder.rl_item
						.setBackgroundColor(Color.parseColor("#F0F0F0"));
			}
			// The title is a 1-based ordinal taken from the list position, not from the chapter
			// record, so position 0 shows "CH1".
			holder.txtTitle.setText("CH" + (position + 1));
			// Only the correct mark is converted and shown with two decimals; the wrong and missed
			// marks are shown as stored.
			float c_mark=Utils.ConvertToFloat(chapter.correct_mark);
			String c=String.format("%.2f",c_mark);
			holder.txtCorrect.setText(c);
			holder.txtWrong.setText("" + chapter.wrong_mark);
			holder.txtMissed.setText("" + chapter.missed_mark);
			// The row total is correct minus wrong, and missed marks do not enter it; values of
			// 12.5 and 3 give "9.50". String.format uses the default locale, so some devices show
			// a comma as the decimal separator.
			float t=Utils.ConvertToFloat(chapter.correct_mark)-Utils.ConvertToFloat(chapter.wrong_mark);
			String total=String.format("%.2f",t);
			holder.txtTotal.setText(total);
			return rowView;
		}
	}

	/**
	 * Holds the views of one summary_item row for both adapters, since they inflate the same
	 * layout.
	 */
	public static class ViewHolder {

		TextView txtTitle;
		TextView txtCorrect;
		TextView txtWrong;
		TextView txtMissed;
		TextView txtTotal;
		RelativeLayout rl_item;
	}

	/**
	 * Binds FltScoreCardSubjectDetails records in the same way as SubjectAdapter, but uses a
	 * darker even-row grey and shows the correct mark as stored rather than formatted.
	 */
	class FLTAdapter extends BaseAdapter {

		ArrayList<FltScoreCardSubjectDetails> m_list = new ArrayList<FltScoreCardSubjectDetails>();

		public FLTAdapter(ArrayList<FltScoreCardSubjectDetails> list) {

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
				rowView = activity.getLayoutInflater().inflate(
						R.layout.summary_item, null);

				rowView.setTag(holder);

				holder.txtTitle = (TextView) rowView
						.findViewById(R.id.txtChap_Subject);
				holder.txtCorrect = (TextView) rowView
						.findViewById(R.id.txtCorrect);
				holder.txtWrong = (TextView) rowView
						.findViewById(R.id.txtWrong);
				holder.txtMissed = (TextView) rowView
						.findViewById(R.id.txtMissed);
				holder.txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);
				
				holder.rl_item = (RelativeLayout) rowView
						.findViewById(R.id.rlSummary_item);
				
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			FltScoreCardSubjectDetails chapter = m_list.get(position);
			if (position % 2 == 0) {

				holder.rl_item
						.setBackgroundColor(Color.parseColor("#A0A0A0"));
			} else {
				holder.rl_item
						.setBackgroundColor(Color.parseColor("#F0F0F0"));
			}
			// Subjects are numbered by position as well, so position 2 shows "S3".
			holder.txtTitle.setText("S" + (position + 1));
			holder.txtCorrect.setText("" + chapter.correct_mark);
			holder.txtWrong.setText("" + chapter.wrong_mark);
			holder.txtMissed.setText("" + chapter.missed_mark);
			// This is the same correct-minus-wrong total as the chapter rows, formatted to two
			// decimals.
			float t=Utils.ConvertToFloat(chapter.correct_mark)-Utils.ConvertToFloat(chapter.wrong_mark);
			String total=String.format("%.2f",t);
			holder.txtTotal.setText(total);
			return rowView;
		}
	}
	
	
}
