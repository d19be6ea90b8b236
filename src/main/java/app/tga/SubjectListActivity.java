/*
 * Loads the subject list through SubjectList.load, which reports back through this activity's
 * ModelDelegate callbacks, and shows it in a ListView. A progress indicator is shown before the
 * load, and both callbacks hide it and choose between the list and the message view. Tapping a
 * subject opens ChapterListActivity with that subject's id and name.
 */
package app.tga;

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

import com.velvobex.model.ModelDelegates;
import com.velvobex.model.SubjectInfo;
import com.velvobex.model.list.SubjectList;
import com.telvirix.common.Utils;

import java.util.ArrayList;

public class SubjectListActivity extends BaseActivity implements ModelDelegates.ModelDelegate<SubjectInfo> {

	SubjectList m_subjectList = null;
	ListView m_subjectListView = null;
	TextView txtMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subjectlist_activity);

		action.setTitle("Subjects");
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);

		m_subjectListView = (ListView) findViewById(R.id.lstSubject);
		txtMessage = (TextView) findViewById(R.id.txtMessage);

		m_subjectList = new SubjectList();
		// showProgress runs before load so the indicator is already up when a callback hides it;
		// an exception thrown by load is reported by a toast of its message.
		try {
			showProgress();
			m_subjectList.load(this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		 Utils.StartTracker(this);
	}
	   @Override
	   protected void onStop() {
		super.onStop();
		Utils.StopTracker(this);
	   }
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * A null or empty list counts as no data: the list is hidden and txtMessage is shown with the
	 * text it already has.
	 */
	@Override
	public void ModelLoaded(ArrayList<SubjectInfo> list) {
		if (list != null && list.size() > 0) {
			m_subjectListView.setVisibility(View.VISIBLE);
			txtMessage.setVisibility(View.GONE);
			SubjectListAdapter adapter = new SubjectListAdapter(list);
			m_subjectListView.setAdapter(adapter);
		} else {
			m_subjectListView.setVisibility(View.GONE);
			txtMessage.setVisibility(View.VISIBLE);
		}

		hideProgress();
	}

	@Override
	public void ModelLoadFailedWithError(String error) {
		hideProgress();
		txtMessage.setText(error);
		m_subjectListView.setVisibility(View.GONE);
		txtMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps a reference to the loaded list, so rows come straight from the delegate's data.
	 */
	class SubjectListAdapter extends BaseAdapter {

		ArrayList<SubjectInfo> m_list = new ArrayList<SubjectInfo>();

		public SubjectListAdapter(ArrayList<SubjectInfo> subjectlist) {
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
			// For recycled rows this holder is replaced by the one in the tag, so views are looked
			// up only when a row is inflated.
			ViewHolder holder = new ViewHolder();

			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.subject_item, null);
				rowView.setTag(holder);
				holder.txtSubjectName = (TextView) rowView.findViewById(R.id.txtSubjectName);
				holder.llSubjectItem = (RelativeLayout) rowView.findViewById(R.id.llSubjectItem);

			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			final SubjectInfo subject = m_list.get(position);
			holder.txtSubjectName.setText(subject.Subject);

			holder.llSubjectItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ChapterListActivity receives the subject's id under "SubjectId" and its name
					// under "SUB_NAME".
					Intent i = new Intent(SubjectListActivity.this, ChapterListActivity.class);
					i.putExtra("SubjectId", subject.Subject_ID);
					i.putExtra("SUB_NAME", subject.Subject);
					startActivity(i);

				}

			});
			return rowView;
		}

	}

	/**
	 * Caches the name view and clickable container of a subject row.
	 */
	public static class ViewHolder {
		TextView txtSubjectName;
		RelativeLayout llSubjectItem;
	}

}
