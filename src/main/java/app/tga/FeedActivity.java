/*
 * Shows a paged list of latest feed entries and opens the screen that matches each entry's type
 * when its row is tapped. onCreate asks LatestFeedList for the first page, and the footer's More
 * button asks for the next one, using the number of entries already held as the offset. Each reply
 * arrives in ModelLoaded or ModelLoadFailedWithError, and BindData merges new entries into m_list,
 * sorts them and rebinds the list. Quiz and discussion rows first load their model lists and only
 * start the next screen from those callbacks. The shared field m_list is both the paging offset
 * and the data the adapter shows.
 */
package app.tga;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.model.DiscussionInfo;
import com.velvobex.model.LatestFeedInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.QuizInfo;
import com.velvobex.model.SubjectInfo;
import com.velvobex.model.list.DiscussionList;
import com.velvobex.model.list.LatestFeedList;
import com.velvobex.model.list.QuizList;
import com.velvobex.model.list.SubjectList;
import com.telvirix.common.Utils;

import java.util.ArrayList;

public class FeedActivity extends BaseActivity implements ModelDelegates.ModelDelegate<LatestFeedInfo>,
		android.view.View.OnClickListener {

	/**
	 * Loader for feed pages; the activity itself is passed as the delegate, so every page comes
	 * back through ModelLoaded or ModelLoadFailedWithError.
	 */
	LatestFeedList m_feedList = null;
	ListView m_feedListView = null;
	/**
	 * Every entry bound so far; its size is the offset for the next page, e.g. 50 entries held
	 * means the next request starts at 50.
	 */
	ArrayList<LatestFeedInfo> m_list = new ArrayList<LatestFeedInfo>();
	/**
	 * Page size; a reply shorter than this is taken as the last page.
	 */
	int limit = 50;
	TextView txtMessage;
	View footerView;
	/**
	 * Set by the More button so the next BindData scrolls to the end of the list, then cleared
	 * there.
	 */
	boolean isScrollAtLast = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feed_list);

		action.setTitle("Latest Feeds");

		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);

		m_feedListView = (ListView) findViewById(R.id.lstFeeds);

		txtMessage = (TextView) findViewById(R.id.txtMessage);

		// Keeps a second More footer from being added when the list already has one.
		if (m_feedListView.getFooterViewsCount() == 0) {
			AddFooterView();
		}

		m_feedList = new LatestFeedList();

		try {
			showProgress();
			// The first page passes false as the third argument, where the More button passes
			// true.
			m_feedList.load(m_list.size(), limit, false, FeedActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(FeedActivity.this, e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		
		// Matched by StopTracker in onStop.
		Utils.StartTracker(this);

	}
	@Override
	protected void onStop()
	{
	   super.onStop ();
	   Utils.StopTracker(this);
	}
	/**
	 * Inflates the More footer; each tap requests the page after the entries already held.
	 */
	public void AddFooterView() {
		footerView = getLayoutInflater().inflate(
				R.layout.listview_bottombar, null, false);
		Button more = (Button) footerView.findViewById(R.id.moreButton);

		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isScrollAtLast = true;
				try {
					showProgress();
					m_feedList.load(m_list.size(), limit, true, FeedActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FeedActivity.this, e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		m_feedListView.addFooterView(footerView);
	}

	/**
	 * Drops incoming entries that m_list already contains (by LatestFeedInfo's equals), which
	 * changes the caller's list. It then appends the rest, sorts all entries by date and attaches
	 * a fresh adapter. Example: m_list holds A and B and the page is [B, C]; index 0 is recorded
	 * and removed, so only C is added.
	 */
	public void BindData(ArrayList<LatestFeedInfo> list) {
		
		ArrayList<Integer> m_ids = new ArrayList<Integer>();

		for (int i = 0; i < list.size(); i++) {
			if (m_list.contains(list.get(i))) {
				m_ids.add(i);
			}
		}

		// Remove from the end so earlier indices stay valid
		for (int i = m_ids.size() - 1; i >= 0; i--) {
			list.remove(m_ids.get(i).intValue());
		}

		if (list != null && list.size() > 0) {
			m_list.addAll(list);
		}

		// Sorting happens after every merge, so the on-screen order never depends on the order the
		// pages arrived in.
		Utils.Instance().sortFeedBydate(m_list);

		FeedListAdapter adapter = new FeedListAdapter(m_list);

		m_feedListView.setAdapter(adapter);

		if (isScrollAtLast) {
			// Position m_list.size() lies just past the last entry, so the list jumps to the
			// bottom where the footer sits.
			m_feedListView.setSelection(m_list.size());
			isScrollAtLast = false;
		}
	}

	public static class ViewHolder {
		TextView txtFeedUrl;
		TextView txtFeedDate;
		ImageView imgType;
		RelativeLayout rlfeedItem;
	}

	/**
	 * Holds the same ArrayList it is given, so it shows the activity's m_list or a filtered list
	 * from selectSubject.
	 */
	class FeedListAdapter extends BaseAdapter {

		ArrayList<LatestFeedInfo> m_list = new ArrayList<LatestFeedInfo>();

		public FeedListAdapter(ArrayList<LatestFeedInfo> list) {
			this.m_list = list;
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

			// A new holder is only kept when the row is inflated; recycled rows take theirs back
			// from the view tag.
			ViewHolder holder = new ViewHolder();

			if (rowView == null) {
				rowView = getLayoutInflater().inflate(R.layout.feed_item, null);
				rowView.setTag(holder);

				holder.txtFeedUrl = (TextView) rowView
						.findViewById(R.id.txtFeed);
				holder.txtFeedDate = (TextView) rowView
						.findViewById(R.id.txtFeedDate);
				holder.imgType = (ImageView) rowView
						.findViewById(R.id.imgType);
				holder.rlfeedItem = (RelativeLayout) rowView
						.findViewById(R.id.rlFeedItem);

			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			final LatestFeedInfo feed = m_list.get(position);
			
			// The Activity text is parsed as HTML, so markup in it is rendered rather than shown
			// as raw tags.
			holder.txtFeedUrl.setText(Html.fromHtml(feed.Activity));
			
			holder.txtFeedDate
					.setText(Utils.Instance().getFormatedDate(feed.addDate));

			holder.txtFeedDate.setTypeface(null, Typeface.ITALIC);

			// Alpha on the 0–255 scale, so the type icon is drawn faint.
			holder.imgType.setAlpha(50);

			// Type is matched case-insensitively; Test and Note share the same icon.
			if (feed.Type.equalsIgnoreCase("Video")) {
				holder.imgType.setImageResource(R.drawable.feed_video);
			} else if (feed.Type.equalsIgnoreCase("Test")) {
				holder.imgType.setImageResource(R.drawable.feed_note);
			} else if (feed.Type.equalsIgnoreCase("Quiz")) {
				holder.imgType.setImageResource(R.drawable.feed_quiz);
			} else if (feed.Type.equalsIgnoreCase("Discussion")) {
				holder.imgType.setImageResource(R.drawable.feed_discussion);
			} else if (feed.Type.equalsIgnoreCase("Note")) {
				holder.imgType.setImageResource(R.drawable.feed_note);
			}

			// The listener captures this row's feed, so a recycled row gets a new listener for its
			// new entry.
			holder.rlfeedItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (feed.Type.equalsIgnoreCase("Video")) {
						try {   
							// A Video entry opens only when RedirectUrl is non-empty, and it is
							// that URL that is passed on.
							if(feed.RedirectUrl.length() >0){
							Intent intent;
							
								intent = new Intent(FeedActivity.this, WebVideoActivity.class);
							
							intent.putExtra("url", feed.RedirectUrl);
							intent.putExtra("isFromFeed", true);
							startActivity(intent);
							}
						} catch (Exception e) {
							Utils.LogException(e);
						}
					} else if (feed.Type.equalsIgnoreCase("Test")) {
						try {
							// Opens the note screen with absolute_url, and only when RedirectUrl
							// is non-empty.
							if(feed.RedirectUrl.length() >0){
							Intent intent;
							
								intent = new Intent(FeedActivity.this, WebNoteActivity.class);
							
							intent.putExtra("url", feed.absolute_url);
							startActivity(intent);
							}
						} catch (Exception e) {
							Utils.LogException(e);
						}
					} else if (feed.Type.equalsIgnoreCase("Quiz")) {
						loadMcq(feed.Content_id);
					} else if (feed.Type.equalsIgnoreCase("Discussion")) {
						loadDiscussion(feed.Content_id);
					} else if (feed.Type.equalsIgnoreCase("Note")) {
																
						String doc_id = feed.doc_id;
						String access_key = feed.access_key;
						Note(doc_id, access_key, feed.absolute_url);
					}
				}
			});

			return rowView;
		}
	}

	/**
	 * Opens the note screen by document id and access key when doc_id is non-empty, and otherwise
	 * by URL. In both cases it marks the start as coming from the feed.
	 */
	public void Note(String doc_id, String access_key, String url) {
		try {
			Intent tostart = new Intent(this, WebNoteActivity.class);
			if(doc_id.length() > 0){
			tostart.putExtra("doc_id", doc_id);
			tostart.putExtra("accessKey", access_key);
			}else{
				tostart.putExtra("url", url);
			}
			tostart.putExtra("isFromFeed", true);
			startActivity(tostart);
		} catch (Exception exx) {
			exx.printStackTrace();
		}

	}

	/**
	 * Loads the quiz list for the id, then looks the quiz up with QuizInfo.getQuizeByQuizId. An
	 * already attempted quiz gives a toast instead of the detail screen, and a lookup that returns
	 * null does nothing.
	 */
	public void loadMcq(final int Content_id) {

		showProgress();

		QuizList list = new QuizList();

		try {

			list.loadQuiz(Content_id, new ModelDelegates.ModelDelegate<QuizInfo>() {

				@Override
				public void ModelLoadFailedWithError(String error) {
					hideProgress();

				}

				@Override
				public void ModelLoaded(ArrayList<QuizInfo> list) {
					hideProgress();

					if (list != null && list.size() > 0) {
						QuizInfo info = QuizInfo.getQuizeByQuizId(Content_id);

						if (info != null) {
							if (info.StudentAppear) {
								Toast.makeText(getApplicationContext(),
										"You have already taken the test once. Kindly review scorecard for detailed performance analysis.",
										Toast.LENGTH_LONG).show();
							} else {
								Intent i = new Intent(FeedActivity.this,
										McqDetailActivity.class);
								i.putExtra("mcq_id", info.getID());
								startActivity(i);
							}

						}

					} else {
						Toast.makeText(getApplicationContext(),
								"Quiz not found", Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (Exception e) {
			hideProgress();
			e.printStackTrace();
		}
	}

	/**
	 * The loaded discussions are only checked for being non-empty; CommentActivity then gets
	 * Content_id itself as DISC_ID.
	 */
	public void loadDiscussion(final int Content_id) {
		showProgress();

		DiscussionList list = new DiscussionList();

		try {
			list.load(new ModelDelegates.ModelDelegate<DiscussionInfo>() {

				@Override
				public void ModelLoadFailedWithError(String error) {
					hideProgress();
				}

				@Override
				public void ModelLoaded(ArrayList<DiscussionInfo> list) {

					hideProgress();

					if (list != null && list.size() > 0) {

						Intent i = new Intent(FeedActivity.this,
								CommentActivity.class);
						i.putExtra("DISC_ID", Content_id);
						startActivity(i);
					} else {
						Toast.makeText(getApplicationContext(),
								"Discussion not found", Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		} catch (Exception e) {
			hideProgress();
			e.printStackTrace();
		}
	}

	@Override
	public void ModelLoaded(ArrayList<LatestFeedInfo> list) {

		if (list != null && list.size() > 0) {

			m_feedListView.setVisibility(View.VISIBLE);
			txtMessage.setVisibility(View.GONE);
			// Example: a reply of 30 entries with limit 50 removes the More footer, since no
			// further page is expected.
			if (list.size() < limit) {
				m_feedListView.removeFooterView(footerView);
			}
			BindData(list);
		} else {
			if (footerView != null && m_feedListView.getFooterViewsCount() == 0) {
				m_feedListView.removeFooterView(footerView);
			}
			// An empty "more" page keeps the entries already shown.
			if (m_list.isEmpty()) {
				m_feedListView.setVisibility(View.GONE);
				txtMessage.setVisibility(View.VISIBLE);
			}
		}
		hideProgress();
	}

	@Override
	public void ModelLoadFailedWithError(String error) {
		hideProgress();
		// The error text is set even when the message view stays hidden, so it is ready if the
		// list later empties.
		txtMessage.setText(error);
		// A failed "more" load keeps the entries already shown and tells the error in a toast.
		if (m_list.isEmpty()) {
			m_feedListView.setVisibility(View.GONE);
			txtMessage.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(FeedActivity.this, error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {

	}

	public void loadSubject() {
		showProgress();
		SubjectList list = new SubjectList();

		try {
			list.load(new ModelDelegates.ModelDelegate<SubjectInfo>() {

				@Override
				public void ModelLoadFailedWithError(String error) {
					hideProgress();
				}

				@Override
				public void ModelLoaded(ArrayList<SubjectInfo> list) {
					String[] subject = new String[list.size()];

					for (int i = 0; i < list.size(); i++) {
						subject[i] = list.get(i).Subject;
					}

					selectSubject(subject, list);
					hideProgress();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the subject names as a dialog. A choice replaces the adapter with the feed entries
	 * LatestFeedList finds for that subject, leaving m_list unchanged. An empty result keeps the
	 * current list.
	 */
	private void selectSubject(final String[] subject,
			final ArrayList<SubjectInfo> m_sub) {

		AlertDialog.Builder builder = new AlertDialog.Builder(FeedActivity.this);

		builder.setItems(subject, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<LatestFeedInfo> temp = m_feedList
						.getLatestFeedBySubjectId(m_sub, subject[which]);

				if (temp.size() > 0) {
					FeedListAdapter adapter = new FeedListAdapter(temp);

					m_feedListView.setAdapter(adapter);
				}
				dialog.dismiss();

			}
		}).show();
	}
}
