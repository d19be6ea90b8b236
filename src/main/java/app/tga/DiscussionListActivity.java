/*
 * Shows a list of discussions that DiscussionList loads on every resume, with this activity as its
 * delegate; ModelLoaded then fills the ListView with the most-recent ordering. Options menu items
 * swap in a new adapter for the other orderings DiscussionList derives (by subject, by comment
 * count, by user) or reload everything from a fresh DiscussionList. Filtering by subject is a
 * two-step path: loadSubject fetches the subject names asynchronously and selectSubject shows them
 * in a picker dialog. Each row, built by the inner adapter, shows the discussion's comment count
 * and opens CommentActivity with the discussion id when tapped.
 */
package app.tga;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.CommentInfo;
import com.velvobex.model.DiscussionInfo;
import com.velvobex.model.ModelDelegates.ModelDelegate;
import com.velvobex.model.SubjectInfo;
import com.velvobex.model.list.DiscussionList;
import com.velvobex.model.list.SubjectList;
import com.google.analytics.tracking.android.EasyTracker;
import com.telvirix.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class DiscussionListActivity extends BaseActivity implements ModelDelegate<DiscussionInfo>, OnClickListener {

	DiscussionList m_discussionList = null;
	private ListView m_discussionListView = null;
	ArrayList<DiscussionInfo> m_discussion = null;
	/**
	 * Screen width in pixels minus 5, set once in onCreate and used by getView as the divisor when
	 * estimating how many lines a description fills; on a 1080-pixel-wide screen it is 1075.
	 */
	double view_width = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussionlist_activity);

		action.setTitle("Discussions");
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);

		m_discussion = new ArrayList<DiscussionInfo>();

		m_discussionListView = (ListView) findViewById(R.id.lstDiscussion);

		m_discussionList = new DiscussionList();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		view_width = (double) (width) - 5;

		EasyTracker.getInstance(this).activityStart(this);
		Utils.StartTracker(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.StopTracker(this);
	}

	/**
	 * Runs each time the screen comes back to the front, so the list is reloaded after any other
	 * activity closes; progress is shown here and hidden by whichever delegate callback
	 * DiscussionList calls.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			this.showProgress();
			m_discussionList.load(this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Success callback from DiscussionList.load: the raw data is kept in m_discussion, but the
	 * rows come from getdiscussionMostRecent rather than from data directly; null or empty data
	 * leaves the current adapter in place, and progress is hidden in every case.
	 */
	@Override
	public void ModelLoaded(ArrayList<DiscussionInfo> data) {
		if (data != null) {
			if (data.size() > 0) {
				m_discussion = data;
				ArrayList<DiscussionInfo> temp = new ArrayList<DiscussionInfo>();
				// The list created on the line above is replaced at once; only the returned list
				// reaches the adapter.
				temp = m_discussionList.getdiscussionMostRecent();
				DiscussionListAdapter adapter = new DiscussionListAdapter(temp);
				m_discussionListView.setAdapter(adapter);
			}
		}
		hideProgress();
	}

	/**
	 * A load failure shows the error and closes the screen rather than leaving an empty list.
	 */
	@Override
	public void ModelLoadFailedWithError(String error) {
		this.hideProgress();
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
		this.finish();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Loads subjects through a new SubjectList; on success the names are copied into an array in
	 * the same order, so the dialog index picked later maps straight back to a name; on failure
	 * only the progress indicator is hidden.
	 */
	public void loadSubject() {
		showProgress();
		SubjectList list = new SubjectList();
		try {
			list.load(new ModelDelegate<SubjectInfo>() {

				@Override
				public void ModelLoaded(ArrayList<SubjectInfo> data) {
					String subject[] = new String[data.size()];

					for (int i = 0; i < data.size(); i++) {
						subject[i] = data.get(i).Subject;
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
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<DiscussionInfo> temp = new ArrayList<DiscussionInfo>();
				// which is the tapped index in the subject array, so tapping the third entry
				// filters by subject[2].
				temp = m_discussionList.getdiscussionBysubject(subject[which]);
				DiscussionListAdapter adapter = new DiscussionListAdapter(temp);
				m_discussionListView.setAdapter(adapter);
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.add_discussion_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every handled id returns true to consume the event; btnFilter is consumed with no action of
	 * its own, and unknown ids fall through to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.btnAddDiscussion:
			Intent add = new Intent(this, AddDiscussionActivity.class);
			startActivity(add);
			return true;
		case R.id.btnFilter:
			return true;
		case R.id.MostRecent:
			ArrayList<DiscussionInfo> temp = new ArrayList<DiscussionInfo>();
			temp = m_discussionList.getdiscussionMostRecent();
			// If the most-recent result is null or empty, the current rows stay on screen
			// unchanged.
			if (temp != null) {
				if (temp.size() > 0) {
					DiscussionListAdapter adapter = new DiscussionListAdapter(temp);
					m_discussionListView.setAdapter(adapter);
				}
			}
			return true;
		case R.id.Subject:
			loadSubject();
			return true;
		case R.id.MostCommented:
			ArrayList<DiscussionInfo> commentedList = new ArrayList<DiscussionInfo>();
			commentedList = m_discussionList.getDiscussionByComment();
			// As with most recent, a null or empty result keeps the current adapter.
			if (commentedList != null && commentedList.size() > 0) {
				DiscussionListAdapter commentedAdapter = new DiscussionListAdapter(commentedList);
				m_discussionListView.setAdapter(commentedAdapter);
			}
			return true;
		case R.id.MyThread:
			ArrayList<DiscussionInfo> mythread = new ArrayList<DiscussionInfo>();
			mythread = m_discussionList.getdiscussionByUserId();
			// Unlike the other orderings, an empty result here is reported and the list is cleared
			// with an empty adapter, so rows from the previous ordering are not left showing.
			if (mythread != null && mythread.size() > 0) {
				DiscussionListAdapter mythread_adapter = new DiscussionListAdapter(mythread);
				m_discussionListView.setAdapter(mythread_adapter);
			} else {
				Toast.makeText(this, "Could not find any thread posted by you!", Toast.LENGTH_LONG).show();
				ArrayList<DiscussionInfo> emptyList = new ArrayList<DiscussionInfo>();
				DiscussionListAdapter mythread_adapter = new DiscussionListAdapter(emptyList);
				m_discussionListView.setAdapter(mythread_adapter);
			}
			return true;
		case R.id.ClearFilter:
			// Drops any state in the old DiscussionList and reloads; ModelLoaded then resets the
			// view to the most-recent ordering. Errors here are only printed, with no toast.
			m_discussionList = new DiscussionList();
			try {
				this.showProgress();
				m_discussionList.load(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Wraps the list it is given by reference without copying it; item ids are simply positions.
	 */
	class DiscussionListAdapter extends BaseAdapter {

		ArrayList<DiscussionInfo> m_list = new ArrayList<DiscussionInfo>();

		public DiscussionListAdapter(ArrayList<DiscussionInfo> list) {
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
			// A holder is allocated on every call but is replaced by the recycled row's tag when
			// convertView is reused.
			ViewHolder holder = new ViewHolder();

			if (rowView == null) {
				rowView = getLayoutInflater().inflate(R.layout.discussion_item, null);
				holder.txtDiscTitle = (TextView) rowView.findViewById(R.id.txtDiscTitle);
				holder.txtDisDate = (TextView) rowView.findViewById(R.id.txtDiscDate);
				holder.txtDiscDescription = (TextView) rowView.findViewById(R.id.txtDiscDescription);
				holder.rlDiscItem = (RelativeLayout) rowView.findViewById(R.id.rlDiscItem);
				holder.txtCommentCount = (TextView) rowView.findViewById(R.id.txtCommentCount);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			final DiscussionInfo discussoin = m_list.get(position);

			holder.txtDiscTitle.setText(discussoin.Title);

			holder.txtDisDate.setText(Utils.Instance().getFormatedDate(discussoin.add_date));
			holder.txtDiscDescription.setText(discussoin.Description);

			// Estimate how many lines the description would take on screen
			double lenght = 0;
			// Measures the description's width at text size 14 and divides by view_width; for
			// example, 2500 pixels of text over 1075 gives about 2.33, which is over 2 and so ends
			// in an ellipsis, while a null or empty description keeps 0 and gets marquee.
			if (discussoin.Description != null && discussoin.Description.length() > 0) {
				Rect bounds = new Rect();
				Paint paint = new Paint();
				paint.setTextSize(14);
				paint.getTextBounds(discussoin.Description, 0, discussoin.Description.length(), bounds);
				double text_width = Math.ceil(bounds.width());
				lenght = text_width / view_width;

			}

			if (lenght > 2) {
				holder.txtDiscDescription.setEllipsize(TruncateAt.END);
			} else {
				holder.txtDiscDescription.setEllipsize(TruncateAt.MARQUEE);
			}

			// The comment count is looked up per row on every bind through
			// DiscussionInfo.loadComments; a null result counts as 0, giving "Comments(0)".
			List<CommentInfo> comments = DiscussionInfo.loadComments(discussoin.Discussion_ID);
			int commentCount = comments == null ? 0 : comments.size();
			holder.txtCommentCount.setText(String.format("Comments(%d)", commentCount));

			// A new listener is attached on each bind so that a recycled row opens the discussion
			// it currently shows, not the one it was first built for.
			holder.rlDiscItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(DiscussionListActivity.this, CommentActivity.class);
					i.putExtra("DISC_ID", discussoin.Discussion_ID);
					startActivity(i);

				}
			});

			return rowView;
		}

	}

	/**
	 * Caches the row's child views so that recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		TextView txtDiscTitle;
		TextView txtDisDate;
		TextView txtDiscDescription;
		TextView txtCommentCount;
		RelativeLayout rlDiscItem;
	}

}
