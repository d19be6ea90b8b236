/*
 * Shows the wrong-answered entries of a quiz answer book as a list. onCreateView reads the quiz
 * id, chapter number and graph flag from the arguments. It loads entries by chapter or by quiz,
 * keeps those whose status is "Wrong answered", and binds them to AnswerBookAdapter, or shows a
 * message when none remain. Each row shows the question as HTML text or a downloaded image, the
 * given and correct answers, and an optional description as text or image. When a question image
 * loads, scaleImage resizes it and sizes its view, passing the new height through the shared
 * final_height field.
 */
package app.tga;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velvobex.model.AnswerBookInfo;
import com.telvirix.urlimageview.UrlImageViewCallback;
import com.telvirix.urlimageview.UrlImageViewHelper;

import java.util.ArrayList;

public class FragmentWrong extends SherlockFragment {

	public static final String TAG = FragmentWrong.class.getCanonicalName();
	ListView lstAnswerBooklist;
	int quizId = 0, chap_no = 0;
	TextView txtMessage;
	boolean isFromGraph = false;
	AnswerBookAdapter adapter = null;
	Activity activity;
	int final_width, final_height;

	/**
	 * Puts the values in an arguments Bundle so they survive the system recreating the fragment;
	 * the keys must match the ones onCreateView reads.
	 */
	public static Fragment newInstance(String title, int q_id, int chap_no,
			boolean isFromgraph, Activity act) {
		FragmentWrong fragment = new FragmentWrong();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("Q_ID", q_id);
		args.putInt("chap_no", chap_no);
		args.putBoolean("isFromGraph", isFromgraph);

		fragment.setArguments(args);

		// The adapter and scaleImage both use the activity. onCreateView takes it again, so a
		// fragment the system restores without this call has its own.
		fragment.activity = act;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.answerbook,
				null);
		activity = getActivity();

		lstAnswerBooklist = (ListView) root.findViewById(R.id.lstAnswerBook);
		txtMessage = (TextView) root.findViewById(R.id.txtMessage);

		ArrayList<AnswerBookInfo> m_list;

		// Without arguments, quizId, chap_no and isFromGraph keep their field defaults of 0, 0 and
		// false, so the quiz-id query runs with 0.
		Bundle arguments = getArguments();
		if (arguments != null) {
			quizId = arguments.getInt("Q_ID");
			if (arguments.containsKey("chap_no"))
				chap_no = arguments.getInt("chap_no");
			if (arguments.containsKey("isFromGraph"))
				isFromGraph = arguments.getBoolean("isFromGraph");
		}

		// The chapter query is used only when the fragment is opened from the graph, and it also
		// takes the quiz id.
		if (isFromGraph) {
			m_list = AnswerBookInfo.getAnswerBookListByChapterId(chap_no,
					quizId);
		} else {
			m_list = AnswerBookInfo.getAnswerBookListByQuizId(quizId);
		}

		ArrayList<AnswerBookInfo> m_answerArray = new ArrayList<AnswerBookInfo>();

		// The status is compared ignoring case, so "wrong answered" matches too; an entry whose
		// status is null would throw here.
		for (AnswerBookInfo answerBook : m_list) {
			if (answerBook.answer_status
					.equalsIgnoreCase("Wrong answered")) {
				m_answerArray.add(answerBook);
			}
		}

		// With no matching entries the list gets no adapter, and only the message is visible.
		if (m_answerArray.size() > 0) {
			adapter = new AnswerBookAdapter(m_answerArray, activity);
			lstAnswerBooklist.setAdapter(adapter);

			txtMessage.setVisibility(View.GONE);
		} else {
			txtMessage.setVisibility(View.VISIBLE);
			txtMessage.setText("Sorry we do not find any wrong question.");
		}

		return root;
	}

	/**
	 * Adapter over a fixed list given at construction; item ids are just positions.
	 */
	class AnswerBookAdapter extends BaseAdapter {

		ArrayList<AnswerBookInfo> m_list = new ArrayList<AnswerBookInfo>();
		Activity activity;

		public AnswerBookAdapter(ArrayList<AnswerBookInfo> list, Activity act) {
			m_list = list;
			activity = act;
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
			// A new holder is made on every call, but it is replaced by the tagged one when a row
			// is recycled. It is tagged before its fields are set, which works because the tag
			// refers to the same object.
			ViewHolder holder = new ViewHolder();

			if (rowView == null) {
				rowView = activity.getLayoutInflater()
						.inflate(R.layout.answerbook_item, null);
				rowView.setTag(holder);

				holder.txtQue = (TextView) rowView
						.findViewById(R.id.txtQuestion);
				holder.txtQ = (TextView) rowView.findViewById(R.id.txtQ);
				holder.txtYourAns = (TextView) rowView
						.findViewById(R.id.txtYourAns);
				holder.txtCorrectAns = (TextView) rowView
						.findViewById(R.id.txtCorrectAns);
				holder.imgAnsGraph = (ImageView) rowView
						.findViewById(R.id.imgAnsBookGraph);

				holder.rlAnswerBookIntem = (RelativeLayout) rowView
						.findViewById(R.id.rlAnswerbook_item);
				holder.rlCorrectAns = (RelativeLayout) rowView
						.findViewById(R.id.rlC);

				holder.rlDescription = (RelativeLayout) rowView
						.findViewById(R.id.rlDescription);
				holder.txtAnsDescription = (TextView) rowView
						.findViewById(R.id.txtAnsDescription);
				holder.imgAnsDescription = (ImageView) rowView
						.findViewById(R.id.imgAnsDescription);

			}

			else {
				holder = (ViewHolder) rowView.getTag();
			}

			// The image callback runs later, so it needs a final reference to this row's holder.
			final ViewHolder finalHolder = holder;

			AnswerBookInfo answer = m_list.get(position);

			String questionNo = "Que " + answer.question_no + ". ";
			String ans;

			holder.txtQ.setText(questionNo);

			// A question of two characters or fewer is treated as having no text, and its
			// question_graph URL is loaded as an image instead.
			if (answer.question.length() > 2) {
				holder.txtQue.setVisibility(View.VISIBLE);
				holder.imgAnsGraph.setVisibility(View.GONE);
				holder.txtQue.setText(Html.fromHtml(answer.question));
			} else {
				holder.txtQue.setVisibility(View.GONE);
				holder.imgAnsGraph.setVisibility(View.VISIBLE);

				// cache the question image for one week
				UrlImageViewHelper.setUrlDrawable(holder.imgAnsGraph,
						answer.question_graph, activity.getResources()
								.getDrawable(R.drawable.ic_launcher),
						604800000L,
						new UrlImageViewCallback() {

							@Override
							public void onLoaded(ImageView imageView,
									Drawable loadedDrawable, String url,
									boolean loadedFromCache) {
								// Scaling waits until the image has arrived, because scaleImage
								// reads the bitmap from the view and returns early while the view
								// has no drawable.
								scaleImage(finalHolder.imgAnsGraph);

							}
						});
			}

			// A null answer, or a status other than the two named, shows an empty answer; setting
			// it every time also clears text left by a recycled row.
			if (answer.your_answer != null) {

				if (answer.answer_status
						.equalsIgnoreCase("Correct answered")) {
					ans = answer.your_answer;
					holder.txtYourAns.setText(ans);
				} else if (answer.answer_status
						.equalsIgnoreCase("Wrong answered")) {
					ans = answer.your_answer;
					holder.txtYourAns.setText(Html.fromHtml(ans));
				} else {
					ans = "";
					holder.txtYourAns.setText(Html.fromHtml(ans));
				}
			} else {
				ans = "";
				holder.txtYourAns.setText(Html.fromHtml(ans));
			}

			holder.rlCorrectAns.setVisibility(View.VISIBLE);

			holder.txtCorrectAns.setText(answer.correct_answer);

			// The text description takes precedence over the image when both are present. With
			// neither, the whole description block is hidden, which also resets recycled rows.
			if ((answer.answer_description != null && answer.answer_description
					.length() > 0)
					|| (answer.answer_graph != null && answer.answer_graph
							.length() > 0)) {

				if (answer.answer_description != null
						&& answer.answer_description.length() > 0) {
					holder.rlDescription.setVisibility(View.VISIBLE);
					holder.txtAnsDescription.setText(Html
							.fromHtml(answer.answer_description));
					holder.txtAnsDescription.setVisibility(View.VISIBLE);
					holder.imgAnsDescription.setVisibility(View.GONE);
				} else if (answer.answer_graph != null
						&& answer.answer_graph.length() > 0) {
					holder.rlDescription.setVisibility(View.VISIBLE);
					holder.txtAnsDescription.setVisibility(View.GONE);
					holder.imgAnsDescription.setVisibility(View.VISIBLE);

					UrlImageViewHelper.setUrlDrawable(
							holder.imgAnsDescription,
							answer.answer_graph,
							activity.getResources().getDrawable(
									R.drawable.ic_launcher),
							604800000L,
							new UrlImageViewCallback() {

								@Override
								public void onLoaded(ImageView imageView,
										Drawable loadedDrawable, String url,
										boolean loadedFromCache) {

								}
							});
				}

			} else {
				holder.rlDescription.setVisibility(View.GONE);
			}

			return rowView;
		}

	}

	public static class ViewHolder {
		TextView txtQ, txtQue, txtYourAns, txtCorrectAns, txtAnsDescription;
		RelativeLayout rlAnswerBookIntem, rlCorrectAns, rlDescription;
		ImageView imgAnsGraph, imgAnsDescription;

	}

	/**
	 * Fits a loaded question image to the screen width and sets its view's size, using
	 * final_height as set by getResizedBitmap or by the else branch below.
	 */
	private void scaleImage(ImageView view) {
		// Get the ImageView and its bitmap
		Drawable drawing = view.getDrawable();
		if (drawing == null) {
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

		// Get current dimensions AND the desired bounding box

		int width = bitmap.getWidth();

		int height = bitmap.getHeight();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		final int screenWidth = displaymetrics.widthPixels;
		// The bound is the screen width in pixels multiplied by the display density. At 1080
		// pixels and density 2.0 the bound is 2160, so only bitmaps wider than 2160 are shrunk.
		int bounding = dpToPx(screenWidth);

		// Shrink the bitmap only when it is wider than the bounding width;
		// otherwise keep its original size.

		if (width > bounding) {
			bitmap = getResizedBitmap(bitmap, bounding);
		} else {
			final_height = height;
			final_width = width;
		}

		BitmapDrawable result = new BitmapDrawable(bitmap);

		view.setImageDrawable(result);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		// The view is made as wide as the screen and as tall as final_height, and FIT_START draws
		// the image from its top-left corner.
		params.width = screenWidth;
		params.height = final_height;
		view.setAdjustViewBounds(true);
		view.setScaleType(ImageView.ScaleType.FIT_START);
		view.setLayoutParams(params);

	}

	/**
	 * Rounds the value times the display density to the nearest integer; for example, 100 at
	 * density 1.5 gives 150.
	 */
	private int dpToPx(int dp) {

		float density = VelvoBexApplication.getContext().getResources()
				.getDisplayMetrics().density;
		int pixels = Math.round(dp * density);
		return pixels;
	}

	/**
	 * Scales bm to newWidth while keeping its aspect ratio, and records the new size in
	 * final_width and final_height. For a 3000 by 1500 bitmap and newWidth 2160, the ratio is 2.0,
	 * newHeight is 1080, and both scale factors are 0.72; the true flag asks for filtered scaling.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		float ratio = ((float) width) / height;

		float scaleWidth = ((float) newWidth);
		float newHeight = scaleWidth / ratio;
		final_height = (int) newHeight;
		final_width = newWidth;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth / width, newHeight / height);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);
		// The source bitmap is left as it is: it is the image cache's, and the row draws it
		// again when shown anew.
		return resizedBitmap;
	}
}
