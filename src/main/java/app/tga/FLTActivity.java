/*
 * Lists the full-test entries the class settings enable, built locally instead of fetched:
 * onCreate calls loadAIMT to add zero, one or two entries and then attaches the adapter. Tapping
 * an entry opens MCQActivity with the entry's subject id and title as extras and also copies both
 * into the shared Const fields.
 */
package app.tga;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.model.ClassSettingInfo;
import com.velvobex.model.SubjectInfo;
import com.velvobex.model.list.SubjectList;
import com.telvirix.common.Const;
import com.telvirix.common.Utils;

import java.util.ArrayList;

public class FLTActivity extends BaseActivity {

	SubjectList m_subjectList = null;
	ListView m_subjectListView = null;
	ArrayList<SubjectInfo> m_list = new ArrayList<SubjectInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subjectlist_activity);

		action.setTitle("Full Tests");
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);

		m_subjectListView = (ListView) findViewById(R.id.lstSubject);

		// Entries must be added before the adapter is created and attached below.
		loadAIMT();

		SubjectListAdapter adapter = new SubjectListAdapter(m_list);
		m_subjectListView.setAdapter(adapter);

		Utils.StartTracker(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.StopTracker(this);
	}

	public void dataLoaded() {
		Toast.makeText(this, "By Post Notification", Toast.LENGTH_LONG).show();
	}

	/**
	 * Adds the AIMT entry when the aimt flag equals "Y" in any case, then the FLT entry on the
	 * same rule, always in that order; both get Subject_ID 0, so only the title tells them apart.
	 * Null settings leave the list empty.
	 */
	public void loadAIMT() {
		ClassSettingInfo settings = ClassSettingInfo.getClassSetting();
		if (settings != null) {
			if (settings.aimt != null && settings.aimt.length() > 0 && settings.aimt.equalsIgnoreCase("Y")) {
				SubjectInfo AIMT = new SubjectInfo();
				AIMT.Subject = settings.aimt_title;
				AIMT.Subject_ID = 0;
				m_list.add(AIMT);
			}

			if (settings.flt != null && settings.flt.length() > 0 && settings.flt.equalsIgnoreCase("Y")) {
				SubjectInfo FLT = new SubjectInfo();
				FLT.Subject = settings.flt_title;
				FLT.Subject_ID = 0;
				m_list.add(FLT);
			}
		}
	}

	class SubjectListAdapter extends BaseAdapter {

		ArrayList<SubjectInfo> m_list = new ArrayList<SubjectInfo>();

		public SubjectListAdapter(ArrayList<SubjectInfo> list) {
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
				rowView = getLayoutInflater().inflate(R.layout.subject_item, null);
				// The tag is set before the holder's fields are filled, which works because the
				// tag holds the same holder object.
				rowView.setTag(holder);
				holder.txtSubjectName = (TextView) rowView.findViewById(R.id.txtSubjectName);
				holder.llSubjectItem = (RelativeLayout) rowView.findViewById(R.id.llSubjectItem);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			final SubjectInfo subject = m_list.get(position);
			// Titles are rendered as HTML, so markup in a setting's title is shown formatted, not
			// as raw tags.
			holder.txtSubjectName.setText(Html.fromHtml(subject.Subject));

			holder.llSubjectItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(FLTActivity.this, MCQActivity.class);
					i.putExtra("SUBJECT_ID", subject.Subject_ID);
					i.putExtra("SUBJECT", subject.Subject);
					startActivity(i);

					// Besides the intent extras, the chosen id and title go into the static Const
					// fields, where other code can read them.
					Const.subject_id = subject.Subject_ID;
					Const.subject = subject.Subject;
				}
			});

			return rowView;
		}

	}

	public static class ViewHolder {
		TextView txtSubjectName;
		RelativeLayout llSubjectItem;
	}
}
