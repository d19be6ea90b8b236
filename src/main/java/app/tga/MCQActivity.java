/*
 * Shows a paged list of quizzes for one subject and routes each tap to taking, resuming or
 * reviewing a test. The subject comes from intent extras, falling back to the values in Const.
 * Class settings can switch quiz_type to 4 or 6. QuizList loads pages of up to 50 and reports back
 * through ModelLoaded or ModelLoadFailedWithError. BindData merges each page into m_mainList,
 * sorts it by date and sets a new adapter. The footer button and the Clear Filter menu item both
 * request pages, and the flags isScrollAtLast and isClearFilter tell BindData how to merge and
 * scroll.
 */
package app.tga;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.model.ClassSettingInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.QuizInfo;
import com.velvobex.model.SubjectInfo;
import com.velvobex.model.list.QuizList;
import com.velvobex.model.list.SubjectList;
import com.telvirix.common.Const;
import com.telvirix.common.Utils;

import java.util.ArrayList;

public class MCQActivity extends BaseActivity implements
		ModelDelegates.ModelDelegate<QuizInfo>,View.OnClickListener {

	ListView lstMcq = null;
	/**
	 * Every quiz shown so far; its size is the offset for the next page, so it must only grow
	 * through BindData.
	 */
	ArrayList<QuizInfo> m_mainList = new ArrayList<QuizInfo>();
	QuizList list = null;
	View footerView;
	TextView txtMessage;
	
	int subject_id = 0;
	String subject = "";
	int quiz_type=0;
	/**
	 * Page size, also used in ModelLoaded to detect the last page: a shorter page removes the
	 * footer.
	 */
	int limit = 50;
	/**
	 * Set by Clear Filter and reset by BindData once the list has been replaced.
	 */
	boolean isClearFilter=false;
	boolean isScrollAtLast =false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mcq_list);
		Bundle b = getIntent().getExtras();
		if(b!=null){
			if(b.containsKey("SUBJECT_ID")) subject_id = b.getInt("SUBJECT_ID");
			if(b.containsKey("SUBJECT")) subject = b.getString("SUBJECT");
		}
		// Missing or empty extras fall back to the subject last tapped in MCQSubjectLevelActivity,
		// which stores it in Const.
		if(subject.equalsIgnoreCase("")) subject = Const.subject;
		if(subject_id==0) subject_id = Const.subject_id;
		action.setTitle(subject);
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		 lstMcq = (ListView) findViewById(R.id.lstMcq);
		 txtMessage = (TextView)findViewById(R.id.txtMessage);
		
		// Keeps a second footer from being added; this runs before the first adapter is set.
		if (lstMcq.getFooterViewsCount() == 0) {
			AddFooterView();
		}
		list = new QuizList();
		
		ClassSettingInfo settings = ClassSettingInfo.getClassSetting();
		if(settings!=null){
			// quiz_type stays 0 unless a setting is "Y" and its title equals the subject; the aimt
			// check runs second, so if both match the type ends as 6.
			if(settings.flt!=null && settings.flt.length() >0 && settings.flt.equalsIgnoreCase("Y") && subject.equalsIgnoreCase(settings.flt_title)){
				quiz_type=4;
			}
			if(settings.aimt!=null && settings.aimt.length() >0 && settings.aimt.equalsIgnoreCase("Y") && subject.equalsIgnoreCase(settings.aimt_title)){
				quiz_type=6;
			}
		}
		try {
			showProgress();
			// m_mainList is still empty here, so the first request starts at offset 0; this call
			// passes false as the boolean, while the footer's request passes true.
			list.load(m_mainList.size(), limit, subject_id, quiz_type, false, this);
			
		} catch (Exception e) {
			e.printStackTrace();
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
	 * Without a filter reset it drops incoming items already shown (by QuizInfo equality) and
	 * appends the rest; with a reset it takes the page as the whole list.
	 */
	public void BindData(ArrayList<QuizInfo> list) {
		
		if(!isClearFilter)
		{
		ArrayList<Integer> m_ids = new ArrayList<Integer>();
		// For example, with A and B shown and a page of B, C, A, indices 0 and 2 are collected, so
		// only C is appended.
		for (int i = 0; i < list.size(); i++) {
			if (m_mainList.contains(list.get(i))) {
				m_ids.add(i);
			}
		}

		// remove duplicates by index, last first so earlier indices stay valid
		for (int i = m_ids.size() - 1; i >= 0; i--) {
			list.remove((int) m_ids.get(i));
		}
		if (list != null && list.size() > 0) {
			m_mainList.addAll(list);
			
		}
		}
		else{
			m_mainList = new ArrayList<QuizInfo>();
			m_mainList = list;
			isClearFilter = false;
		}
		// The whole accumulated list is re-sorted, so a new page may interleave with quizzes
		// already shown.
		Utils.Instance().sortMcqbyDate(m_mainList);
		McqListAdapter adapter = new McqListAdapter(m_mainList);
		// A fresh adapter resets the scroll position, which is why isScrollAtLast is needed to
		// jump to the new rows.
		lstMcq.setAdapter(adapter);
		
		if(isScrollAtLast)
		{
			// moving to last position
			lstMcq.setSelection(m_mainList.size());
			isScrollAtLast  = false;
		}
	}

	public void AddFooterView() {
		footerView = getLayoutInflater().inflate(
				R.layout.listview_bottombar, null, false);
		Button more = (Button) footerView.findViewById(R.id.moreButton);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells BindData to scroll to the end once the next page arrives.
				isScrollAtLast = true;
				try {
					showProgress();
					// The offset is the count already shown, e.g. after 50 quizzes the next
					// request starts at 50.
					list.load(m_mainList.size(), limit, subject_id, quiz_type, true, MCQActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MCQActivity.this, e.getMessage(),
							Toast.LENGTH_LONG).show();
				}

				 
			}
		});

		lstMcq.addFooterView(footerView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void ModelLoaded(ArrayList<QuizInfo> list) {
		if (list != null && list.size() > 0) {
			lstMcq.setVisibility(View.VISIBLE);
			txtMessage.setVisibility(View.GONE);
			BindData(list);
			// For example, a page of 30 with limit 50 means nothing remains, so the More button
			// goes away.
			if (list.size() < limit) {
				if (footerView != null) {
					lstMcq.removeFooterView(footerView);
				}
			}
		} else {
			if (footerView != null) {
				if (lstMcq.getFooterViewsCount() == 0) {
					lstMcq.removeFooterView(footerView);
				}
			}
			// An empty page after "more" keeps the quizzes already shown.
			if (m_mainList.size() == 0) {
				lstMcq.setVisibility(View.GONE);
				txtMessage.setVisibility(View.VISIBLE);
			}
		}
		hideProgress();
	}

	@Override
	public void ModelLoadFailedWithError(String error) {
		hideProgress();
		// With items already shown, they stay and the error shows as a toast. With none, the list
		// is hidden and a fixed message is shown.
		if(m_mainList!=null && m_mainList.size()!=0){
		Toast.makeText(MCQActivity.this, error, Toast.LENGTH_LONG).show();}
		else{
			lstMcq.setVisibility(View.GONE);
			txtMessage.setText("Currently we do not have any tests for this subject.");
			txtMessage.setVisibility(View.VISIBLE);
		}
	}

	class McqListAdapter extends BaseAdapter {

		ArrayList<QuizInfo> m_list = new ArrayList<QuizInfo>();

		public McqListAdapter(ArrayList<QuizInfo> list) {
			// Keeps the caller's list itself rather than a copy, so the adapter shows whatever
			// that list holds.
			m_list = list;
		}

		public int getCount() {
			return m_list.size();
		}

		public Object getItem(int position) {
			return m_list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// A new holder is made on each call but is replaced by the tagged one when a row is
			// reused.
			ViewHolder holder = new ViewHolder();
			final QuizInfo quiz = m_list.get(position);
			if (rowView == null) {
				rowView = getLayoutInflater().inflate(R.layout.mcq_list_item,
						null);
				rowView.setTag(holder);
				holder.txtMcqtitle = (TextView) rowView
						.findViewById(R.id.txtMcqTitle);
				holder.imgDownloaded = (ImageView) rowView
						.findViewById(R.id.imgDownloded);
				holder.rlItem = (RelativeLayout) rowView
						.findViewById(R.id.rlMcqItem);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			
			
			holder.txtMcqtitle.setText(quiz.test_title);
			// Rows are recycled, so the icon is reset first; otherwise a red arrow could carry
			// over to another quiz.
			holder.imgDownloaded.setImageResource(R.drawable.arrow);
			// Not taken hides the icon; taken with completed 0 shows the red arrow; taken and
			// completed shows the plain arrow.
			if (quiz.StudentAppear) {
				if(quiz.completed==0){
					holder.imgDownloaded.setImageResource(R.drawable.arrow_red);
					holder.imgDownloaded.setVisibility(View.VISIBLE);
				}
				else{
					holder.imgDownloaded.setVisibility(View.VISIBLE);
				}
				
			} else {
				holder.imgDownloaded.setVisibility(View.GONE);
			}

			holder.rlItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taken but unfinished resumes in McqDetailActivity with isResume and closes
					// this list; finished opens a graph screen chosen by quiz_type; not taken
					// starts the test fresh and closes the list.
					if (quiz.StudentAppear) {
						if(quiz.completed==0)
						{
							Intent i = new Intent(MCQActivity.this, McqDetailActivity.class);
							i.putExtra("isResume", true);
							i.putExtra("mcq_id", quiz.getID());
							i.putExtra("quiz_type", quiz_type);
							startActivity(i);
							finish();
						}
						else
						{
							if(quiz_type!=0){
								Intent i = new Intent(MCQActivity.this, FLTSubjectGraphActivity.class);
								i.putExtra("test_id", quiz.id);
								startActivity(i);
							}
							else{
								Intent i = new Intent(MCQActivity.this, TestWiseGraphActivity.class);
								i.putExtra("test_id", quiz.id);
								startActivity(i);
							}
						}
					} else {
						Intent i = new Intent(MCQActivity.this, McqDetailActivity.class);
						i.putExtra("mcq_id", quiz.getID());
						i.putExtra("quiz_type", quiz_type);
						startActivity(i);
						finish();
					}

				}
			});

			return rowView;
		}

	}

	/**
	 * Caches a row's child views in its tag so findViewById runs only when a row is first
	 * inflated.
	 */
	public static class ViewHolder {
		TextView txtMcqtitle;
		ImageView imgDownloaded;
		RelativeLayout rlItem;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Loads all subjects and offers them in a picker dialog; the chosen name filters the quizzes
	 * through QuizList.
	 */
	public void loadSubject() {
		showProgress();
		SubjectList list = new SubjectList();
		try {
			list.load(new ModelDelegates.ModelDelegate<SubjectInfo>() {

				@Override
				public void ModelLoaded(ArrayList<SubjectInfo> list) {
					// Names are kept in list order, so the dialog's index maps back to the same
					// subject.
					final String[] subject = new String[list.size()];

					for (int i = 0; i < list.size(); i++) {
						subject[i] = list.get(i).Subject;
					}
					selectSubject(subject);
					hideProgress();
				}

				@Override
				public void ModelLoadFailedWithError(String error) {
					hideProgress();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void selectSubject(final String[] subject) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(subject, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The filtered list comes from QuizList and is shown without changing m_mainList,
				// so paging offsets are unaffected.
				ArrayList<QuizInfo> temp = list.getMcqBySubject(subject[which]);
				McqListAdapter adapter = new McqListAdapter(temp);
				lstMcq.setAdapter(adapter);
				dialog.dismiss();
			}
		}).show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.filter_menu,	menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.btnFilter:
			break;
		case R.id.MostRecent:
			// As with the subject filter, the date-ordered list replaces only the adapter, not
			// m_mainList.
			ArrayList<QuizInfo> temp = list.getMcqByDate();
			McqListAdapter adapter = new McqListAdapter(temp);
			lstMcq.setAdapter(adapter);
			break;
		case R.id.ClearFilter:
			try {
				// Makes BindData replace the list with the first page instead of appending.
				isClearFilter = true;
				showProgress();
				// Offset 0 is forced, and the isClearFilter flag makes BindData take this page as
				// the whole list.
				list.load(0, limit, subject_id, quiz_type, false, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
