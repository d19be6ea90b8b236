/*
 * Shows a test's strong areas as one flat list, where each chapter (or, for any view type other
 * than "Simple", each FLT subject) that has at least one non-empty strength becomes a header row
 * followed by those strengths. newInstance stores the view type, test id and type in the
 * arguments. onCreateView reads them back and runs bindData or bindDataForFlt, and the chosen
 * method loads the details, builds the string list and attaches the adapter. The adapter reads
 * view_type and the loaded detail list from the fragment to decide which rows to style as headers.
 */
package app.tga;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.velvobex.model.GraphChapterDetails;

import java.util.ArrayList;

public class FragmentAreaofStrength extends SherlockFragment {
	public static final String TAG = FragmentAreaofStrength.class
			.getCanonicalName();

	ListView m_subjectListView = null;
	int testid = 0;
	String type = "";

	/** The activity showing this fragment; onCreateView takes it again for a restored fragment. */
	Activity activity;

	/**
	 * getView inflates rows through the activity, which a fragment the system restores without
	 * this call takes from getActivity in onCreateView.
	 */
	public static Fragment newInstance(String view_type, int test_id,
			String type, Activity act) {
		FragmentAreaofStrength myFragment = new FragmentAreaofStrength();
		Bundle args = new Bundle();

		args.putString("type", type);
		args.putInt("test_id", test_id);
		args.putString("view_type", view_type);

		myFragment.setArguments(args);
		myFragment.activity = act;
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.subjectlist_activity, null);
		activity = getActivity();

		Bundle bn = getArguments();
		if (bn != null) {
			testid = bn.getInt("test_id");
			type = bn.getString("type");
			view_type = bn.getString("view_type");
		}

		m_subjectListView = (ListView) root.findViewById(R.id.lstSubject);
		// When there are no arguments, view_type keeps its empty default, which does not equal
		// "Simple", so the FLT path runs.
		if (view_type.equalsIgnoreCase("Simple")) {
			bindData();
		} else {
			bindDataForFlt();
		}

		return root;
	}

	/**
	 * bindData fills m_list and bindDataForFlt fills m_list_flt; getView scans the one matching
	 * view_type, so the list must be loaded before the adapter is attached, which both bind
	 * methods do.
	 */
	ArrayList<GraphChapterDetails> m_list = null;
	ArrayList<FltScoreCardSubjectDetails> m_list_flt = null;
	AnalysisListAdapter adapter = null;
	String view_type = "";

	public void bindData() {
		boolean isStrength = false;
		ArrayList<String> temp = new ArrayList<String>();
		ArrayList<String> Strength = new ArrayList<String>();

		m_list = GraphChapterDetails.getAllChaptersByTestId(testid);
		// Example: chapter A with strengths ["x", ""] and chapter B with an empty list give [A,
		// x], since A is kept because "x" is non-empty and B is added and then taken out again.
		for (int i = 0; i < m_list.size(); i++) {
			isStrength = false;
			String chap = m_list.get(i).chapter;
			Strength.add(chap);
			ArrayList<String> m_Strength = m_list.get(i).strengths;

			for (String s : m_Strength) {
				if (s != null && s.length() > 0) {
					isStrength = true;
					temp.add(s);
					Strength.add(s);
				}
			}
			if (!isStrength) {
				// Undoes the add above, so a chapter whose strengths are all null or empty leaves
				// no header behind.
				Strength.remove(chap);
			}
		}

		// temp counts only non-empty strengths; when there are none, the whole list, chapter names
		// included, is replaced by one message row.
		if (temp.size() <= 0) {
			Strength = new ArrayList<String>();
			Strength.add("Tough luck! You have no strong areas in this test.");
		}

		adapter = new AnalysisListAdapter(Strength);
		m_subjectListView.setAdapter(adapter);
	}

	/**
	 * Same steps as bindData, using FLT subject names and their fltstrengths in place of chapters
	 * and strengths.
	 */
	public void bindDataForFlt() {
		boolean isStrength = false;
		ArrayList<String> temp = new ArrayList<String>();
		ArrayList<String> Strength = new ArrayList<String>();

		m_list_flt = FltScoreCardSubjectDetails.getAllChaptersByTestId(testid);
		for (int i = 0; i < m_list_flt.size(); i++) {
			isStrength = false;
			String chap = m_list_flt.get(i).subject;
			Strength.add(chap);
			ArrayList<String> m_Strength = m_list_flt.get(i).fltstrengths;

			for (String s : m_Strength) {
				if (s != null && s.length() > 0) {
					isStrength = true;
					temp.add(s);
					Strength.add(s);
				}
			}
			if (!isStrength) {
				Strength.remove(chap);
			}
		}

		if (temp.size() <= 0) {
			Strength = new ArrayList<String>();
			Strength.add("Tough luck! You have no strong areas in this test.");
		}

		adapter = new AnalysisListAdapter(Strength);
		m_subjectListView.setAdapter(adapter);
	}

	class AnalysisListAdapter extends BaseAdapter {
		ArrayList<String> m_Analysislist = new ArrayList<String>();

		public AnalysisListAdapter(ArrayList<String> AnalysisList) {
			m_Analysislist = AnalysisList;
		}

		public int getCount() {
			return m_Analysislist.size();
		}

		public Object getItem(int position) {
			return m_Analysislist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// A fresh holder is made on each call but is kept only for a newly inflated row; a
			// recycled row returns the holder stored in its tag, which was filled after setTag
			// because both refer to the same object.
			ViewHolder holder = new ViewHolder();

			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(
						R.layout.analysis_item, null);
				rowView.setTag(holder);

				holder.txtMessage = (TextView) rowView
						.findViewById(R.id.txtAnalysis);
				holder.rlItem = (RelativeLayout) rowView
						.findViewById(R.id.rlAnalysisItem);

			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			// A row whose text equals a loaded chapter name gets the header look (18 size, bold,
			// light blue background) and the loop stops. Otherwise each non-matching entry applies
			// the normal look, so a row that matches nothing ends up normal. The look is set on
			// every call because recycled rows keep the previous row's styling.
			if (view_type.equalsIgnoreCase("Simple")) {
				String subject = m_Analysislist.get(position);
				for (GraphChapterDetails g : m_list) {
					if (subject.equals(g.chapter)) {
						holder.txtMessage.setTextSize(18);
						holder.txtMessage.setTypeface(null, Typeface.BOLD);
						holder.rlItem.setBackgroundColor(Color
								.parseColor("#D7F1F5"));
						holder.txtMessage.setPadding(5, 10, 10, 10);
						break;
					} else {
						holder.txtMessage.setTextSize(15);
						holder.rlItem.setBackgroundColor(Color
								.parseColor("#EFEFEF"));
						holder.txtMessage.setTypeface(null, Typeface.NORMAL);
						holder.txtMessage.setPadding(10, 10, 10, 10);
					}
				}
				holder.txtMessage.setText(subject);
			} else {
				String subject = m_Analysislist.get(position);
				// Same styling rule as above, matched against FLT subject names.
				for (FltScoreCardSubjectDetails g : m_list_flt) {
					if (subject.equals(g.subject)) {
						holder.txtMessage.setTextSize(18);
						holder.txtMessage.setTypeface(null, Typeface.BOLD);
						holder.rlItem.setBackgroundColor(Color
								.parseColor("#D7F1F5"));
						holder.txtMessage.setPadding(5, 10, 10, 10);
						break;
					} else {
						holder.txtMessage.setTextSize(15);
						holder.rlItem.setBackgroundColor(Color
								.parseColor("#EFEFEF"));
						holder.txtMessage.setTypeface(null, Typeface.NORMAL);
						holder.txtMessage.setPadding(10, 10, 10, 10);
					}
				}
				holder.txtMessage.setText(subject);
			}
			return rowView;
		}
	}

	/**
	 * Holds a row's text and container views in the row's tag so that recycled rows skip the
	 * findViewById lookups.
	 */
	public static class ViewHolder {
		TextView txtMessage;
		RelativeLayout rlItem;
	}
}
