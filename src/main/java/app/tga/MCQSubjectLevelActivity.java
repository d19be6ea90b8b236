/*
 * Lists the subjects that have tests and opens MCQActivity for the one tapped. SubjectList loads
 * the subjects and calls back ModelLoaded, which appends them to m_list and sets a new adapter; a
 * failed load shows the error and closes the screen. Each tap passes the subject's id and name as
 * extras and also stores them in Const, which MCQActivity uses when extras are missing. loadAIMT
 * can add entries built from class settings.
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
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.SubjectInfo;
import com.velvobex.model.list.SubjectList;
import com.telvirix.common.Const;
import com.telvirix.common.Utils;

import java.util.ArrayList;

public class MCQSubjectLevelActivity extends BaseActivity implements ModelDelegates.ModelDelegate<SubjectInfo>{

	SubjectList m_subjectList = null;
	ListView m_subjectListView = null;
	/**
	 * Shared with the adapter, so entries added here and by loadAIMT appear together.
	 */
	ArrayList<SubjectInfo> m_list = new ArrayList<SubjectInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subjectlist_activity);
		action.setTitle("Tests");
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);

		m_subjectListView = (ListView)findViewById(R.id.lstSubject);
		m_subjectList =new SubjectList();
		try {
			showProgress();
			m_subjectList.load(MCQSubjectLevelActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(MCQSubjectLevelActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		Utils.StartTracker(this);		
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		Utils.StopTracker(this);
	}
	/**
	 * Adds the aimt entry before the flt entry, each with Subject_ID 0; MCQActivity then picks the
	 * quiz type by matching the subject title against the same settings.
	 */
	public void loadAIMT()
	{
		ClassSettingInfo settings  = ClassSettingInfo.getClassSetting();
		if(settings!=null){
		if(settings.aimt!=null && settings.aimt.length() >0 && settings.aimt.equalsIgnoreCase("Y")){
			SubjectInfo  AIMT = new SubjectInfo();
			AIMT.Subject = settings.aimt_title;
			AIMT.Subject_ID = 0;
			m_list.add(AIMT);
		}
		if(settings.flt!=null && settings.flt.length() >0 && settings.flt.equalsIgnoreCase("Y")){
			SubjectInfo  FLT = new SubjectInfo();
			FLT.Subject = settings.flt_title;
			FLT.Subject_ID = 0;
			m_list.add(FLT);
		}
		
		}
	}
	
	public void dataLoaded(){
		Toast.makeText(MCQSubjectLevelActivity.this,"By Post Notification", Toast.LENGTH_LONG).show();
	}
	


	@Override
	public void ModelLoaded(ArrayList<SubjectInfo> list) {
		// A null result leaves any current adapter in place; an empty one still rebinds.
		if (list != null) {
			m_list.addAll(list);
			SubjectListAdapter adapter = new SubjectListAdapter(m_list);
			m_subjectListView.setAdapter(adapter);
		}
		hideProgress();
	}

	@Override
	public void ModelLoadFailedWithError(String error) {
		hideProgress();
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
		// Closing the screen on failure returns the user to the previous one rather than leaving
		// an empty list.
		finish();
	}
	
	
	public static class ViewHolder
	{
		TextView txtSubjectName;
		RelativeLayout llSubjectItem;
	}
	
	class SubjectListAdapter extends BaseAdapter
	{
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
				rowView.setTag(holder);
				holder.txtSubjectName = (TextView) rowView.findViewById(R.id.txtSubjectName);
				holder.llSubjectItem = (RelativeLayout) rowView.findViewById(R.id.llSubjectItem);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			final SubjectInfo subject = m_list.get(position);
			// Subject names are rendered as HTML, so markup in a name shows as formatting.
			holder.txtSubjectName.setText(Html.fromHtml(subject.Subject));
			holder.llSubjectItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MCQSubjectLevelActivity.this, MCQActivity.class);
						i.putExtra("SUBJECT_ID",subject.Subject_ID);
						i.putExtra("SUBJECT", subject.Subject);
						
					startActivity(i);
					// Stored so MCQActivity can fall back to this subject when it starts without
					// extras.
					Const.subject_id = subject.Subject_ID;
					Const.subject = subject.Subject;
				}
			});
			return rowView;
		}
		
	}

}
