/*
 * Lists a test's areas of improvement, with each chapter or subject heading followed by its
 * non-empty weakness entries. view_type picks the data source: "Simple" reads GraphChapterDetails
 * for the test id, and any other value reads FltScoreCardSubjectDetails. Both sources are
 * flattened into one list of strings for AnalysisListAdapter. The adapter restyles a row as a
 * heading when its text equals a name in the list that was loaded. newInstance stores the
 * arguments in a Bundle, and onCreateView reads them back before binding, so binding depends on
 * those arguments.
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

public class FragmentAreaOfImrovements extends SherlockFragment {
	public static final String TAG = FragmentAreaOfImrovements.class.getCanonicalName();
	/**
	 * The activity showing this fragment, which the adapter inflates with. onCreateView takes it
	 * again, so a fragment the system restores without newInstance has its own.
	 */
	Activity activity;

	ListView m_subjectListView = null;
	int testid = 0;
	String type = "";
	/**
	 * Loaded by bindData; getView compares row text with its chapter names to pick heading rows.
	 */
	ArrayList<GraphChapterDetails> m_list = null;
	/**
	 * Loaded by bindDataForFlt; used the same way with subject names.
	 */
	ArrayList<FltScoreCardSubjectDetails> m_list_flt = null;
	AnalysisListAdapter adapter = null;
	String view_type = "";

	/**
	 * Arguments go into the fragment's Bundle so they are read back in onCreateView, including
	 * after the system recreates the fragment.
	 */
	public static Fragment newInstance(String view_type, int test_id,
			String type, Activity act) {
		FragmentAreaOfImrovements f = new FragmentAreaOfImrovements();
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("view_type", view_type);
		args.putInt("test_id", test_id);
		f.setArguments(args);

		f.activity = act;

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.subjectlist_activity, null);
		activity = getActivity();

		Bundle arguments = getArguments();

		if (arguments != null) {
			testid = arguments.getInt("test_id");
			type = arguments.getString("type");
			view_type = arguments.getString("view_type");
		}

		m_subjectListView = (ListView) root.findViewById(R.id.lstSubject);

		// Any view_type other than "Simple" takes the FLT path.
		if (view_type.equalsIgnoreCase("Simple")) {
			bindData();
		} else {
			bindDataForFlt();
		}

		return root;
	}

	/**
	 * Builds the row list chapter by chapter. Example: chapter A with weaknesses ["x", ""] and
	 * chapter B with [] give [A, x]. The empty string is skipped and B is added, then removed
	 * again. If no chapter has any weakness, the only row is a congratulation message.
	 */
	public void bindData() {
		ArrayList<String> temp = new ArrayList<String>();

		ArrayList<String> weakness = new ArrayList<String>();

		m_list = GraphChapterDetails.getAllChaptersByTestId(testid);

		for (int i = 0; i < m_list.size(); i++) {

			boolean isWeak = false;

			String chap = m_list.get(i).chapter;
			weakness.add(chap);
			ArrayList<String> m_weakness = m_list.get(i).weakness;

			for (String s : m_weakness) {
				if (s != null && s.length() > 0) {
					isWeak = true;
					weakness.add(s);
					temp.add(s);
				}
			}

			// A chapter heading is only shown when it has weak areas under it
			if (!isWeak) {
				weakness.remove(chap);
			}
		}

		// temp counts every weakness kept; zero means nothing was added beneath any heading.
		if (temp.size() <= 0) {
			weakness = new ArrayList<String>();
			weakness.add("Congratulations! You have aced this test as there are no areas of improvement!");
		}

		adapter = new AnalysisListAdapter(weakness);

		m_subjectListView.setAdapter(adapter);
	}

	/**
	 * Same flattening as bindData, but it uses FLT subjects and their fltweakness entries.
	 */
	public void bindDataForFlt() {
		ArrayList<String> temp = new ArrayList<String>();

		ArrayList<String> weakness = new ArrayList<String>();

		m_list_flt = FltScoreCardSubjectDetails.getAllChaptersByTestId(testid);

		for (int i = 0; i < m_list_flt.size(); i++) {

			boolean isWeak = false;

			String chap = m_list_flt.get(i).subject;
			weakness.add(chap);
			ArrayList<String> m_weakness = m_list_flt.get(i).fltweakness;

			for (String s : m_weakness) {
				if (s != null && s.length() > 0) {
					isWeak = true;
					weakness.add(s);
					temp.add(s);
				}
			}

			if (!isWeak) {
				weakness.remove(chap);
			}
		}

		if (temp.size() <= 0) {
			weakness = new ArrayList<String>();
			weakness.add("Congratulations! You have aced this test as there are no areas of improvement!");
		}

		adapter = new AnalysisListAdapter(weakness);

		m_subjectListView.setAdapter(adapter);
	}

	public static class ViewHolder {
		TextView txtMessage;
		RelativeLayout rlItem;
	}

	class AnalysisListAdapter extends BaseAdapter {

		ArrayList<String> m_Analysislist = new ArrayList<String>();

		public AnalysisListAdapter(ArrayList<String> list) {
			this.m_Analysislist = list;
		}

		@Override
		public int getCount() {
			return m_Analysislist.size();
		}

		@Override
		public Object getItem(int position) {
			return m_Analysislist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;

			// A fresh holder is only used when the row is inflated here; recycled rows reuse the
			// holder stored in their tag.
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

			// Headings (chapter or subject names) are styled bold on a highlighted background
			if (view_type.equalsIgnoreCase("Simple")) {
				String subject = m_Analysislist.get(position);

				// Each name that does not match restyles the row as a normal entry, and the first
				// match restyles it as a heading and stops. So the final style is a heading
				// whenever any name matches.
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
			}

			else {
				String subject = m_Analysislist.get(position);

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

}
