/*
 * Lists the questions a student left unanswered in a quiz, either for the whole quiz or for one
 * chapter of it. onCreateView reads the arguments and loads AnswerBookInfo records by chapter and
 * quiz or by quiz alone. It keeps only the "Not answered" records and binds them to
 * AnswerBookAdapter, or shows a message when none are left. Each row shows the question as HTML
 * text or as a downloaded image, the correct answer, and an explanation as text or image.
 * scaleImage fits an explanation image to the screen width, and it shares final_height and
 * final_width with getResizedBitmap to carry the resulting size.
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

public class FragmentMissed extends SherlockFragment {

	public static final String TAG = FragmentMissed.class
			.getCanonicalName();
	int quizId = 0;
	int chap_no = 0;
	boolean isFromGraph = false;
	ListView lstAnswerBooklist;
	Activity activity;
	AnswerBookAdapter adapter = null;
	TextView txtMessage;
	/**
	 * Written by scaleImage or getResizedBitmap and read by scaleImage straight afterwards to size
	 * the view; every row writes them, so they only hold meaning within one scaleImage call.
	 */
	int final_height;
	int final_width;

	/**
	 * The arguments survive fragment recreation; the activity, which the adapter and the image
	 * scaling both use, is taken again in onCreateView.
	 */
	public static Fragment newInstance(String title, int q_id, int chap_no,
			boolean isFromgraph, Activity act) {

		FragmentMissed f = new FragmentMissed();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("Q_ID", q_id);
		args.putInt("chap_no", chap_no);
		args.putBoolean("isFromGraph", isFromgraph);
		f.setArguments(args);
		f.activity = act;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater
				.inflate(R.layout.answerbook, null);
		activity = getActivity();

		lstAnswerBooklist = (ListView) root.findViewById(R.id.lstAnswerBook);
		txtMessage = (TextView) root.findViewById(R.id.txtMessage);
		final Bundle arguments = getArguments();
		if (arguments != null) {
			// Q_ID is read without a containsKey check; getInt returns 0 when it is absent.
			quizId = arguments.getInt("Q_ID");
			if (arguments.containsKey("chap_no")) {
				chap_no = arguments.getInt("chap_no");
			}
			if (arguments.containsKey("isFromGraph")) {
				isFromGraph = arguments.getBoolean("isFromGraph");
			}

		}
		ArrayList<AnswerBookInfo> m_list;
		// isFromGraph selects the query filtered by chapter number as well as quiz id.
		if (isFromGraph) {
			m_list = AnswerBookInfo.getAnswerBookListByChapterId(chap_no,
					quizId);
		} else {
			m_list = AnswerBookInfo.getAnswerBookListByQuizId(quizId);
		}

		ArrayList<AnswerBookInfo> m_answerArray = new ArrayList<AnswerBookInfo>();
		// The status test ignores case, so "not answered" matches too; every other status is
		// dropped.
		for (AnswerBookInfo answerBook : m_list) {

			if (answerBook.answer_status.equalsIgnoreCase("Not answered")) {
				m_answerArray.add(answerBook);
			}
		}

		// With no missed questions the adapter stays null and the list gets no adapter, so only
		// the message shows.
		if (m_answerArray.size() > 0) {
			adapter = new AnswerBookAdapter(m_answerArray, activity);
			lstAnswerBooklist.setAdapter(adapter);
			txtMessage.setVisibility(View.GONE);
		} else {
			txtMessage.setVisibility(View.VISIBLE);
			txtMessage
					.setText("Sorry we do not find any missed question.");
		}

		return root;
	}

	class AnswerBookAdapter extends BaseAdapter {

		ArrayList<AnswerBookInfo> m_list = new ArrayList<AnswerBookInfo>();
		/**
		 * The adapter keeps its own activity reference, which the fragment passes in from
		 * getActivity.
		 */
		Activity activity;

		public AnswerBookAdapter(ArrayList<AnswerBookInfo> list, Activity act) {

			m_list = list;
			activity = act;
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

			// The recycling is the same as in other list rows: the holder is stored as the tag
			// once, then read back for recycled views.
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(
						R.layout.answerbook_item, null);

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

			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			AnswerBookInfo answer = m_list.get(position);
			// For example, question_no 7 is shown as "Que 7. ".
			holder.txtQ.setText("Que " + (answer.question_no) + ". ");
			// A question text longer than two characters is rendered as HTML. Anything shorter,
			// including an empty string, hides the text and loads question_graph into the image
			// view, with the launcher icon shown as the placeholder.
			if (answer.question.length() > 2) {

				holder.txtQue.setVisibility(View.VISIBLE);
				holder.imgAnsGraph.setVisibility(View.GONE);
				holder.txtQue
						.setText(Html.fromHtml(answer.question));

			} else {

				holder.txtQue.setVisibility(View.GONE);
				holder.imgAnsGraph.setVisibility(View.VISIBLE);

				// cached for one week (in milliseconds)
				UrlImageViewHelper.setUrlDrawable(holder.imgAnsGraph,
						answer.question_graph, activity.getResources()
								.getDrawable(R.drawable.ic_launcher),
						604800000L,
						new UrlImageViewCallback() {
							@Override
							public void onLoaded(ImageView imageView,
									Drawable loadedDrawable, String url,
									boolean loadedFromCache) {
							}
						});
			}
			// A "Correct answered" answer is set as plain text and a "Wrong answered" one is
			// parsed as HTML. Every other case sets an empty string, so a recycled row never keeps
			// an earlier answer. Because the list holds only "Not answered" records, rows here
			// always take a clearing branch.
			if (answer.your_answer != null) {
				if (answer.answer_status
						.equalsIgnoreCase("Correct answered")) {

					String ans = answer.your_answer;
					holder.txtYourAns.setText(ans);

				} else if (answer.answer_status
						.equalsIgnoreCase("Wrong answered")) {

					String ans = answer.your_answer;
					holder.txtYourAns.setText(Html.fromHtml(ans));

				} else {
					
					String ans = "";
					holder.txtYourAns.setText(Html.fromHtml(ans));
				}
			} else {
				
				String ans = "";
				holder.txtYourAns.setText(Html.fromHtml(ans));
			}

			// The correct-answer block is made visible on every row, since a recycled view may
			// reach here in any state.
			holder.rlCorrectAns.setVisibility(View.VISIBLE);
			holder.txtCorrectAns.setText(answer.correct_answer);

			// When both a description and a graph exist, the text description wins and the graph
			// is not loaded; when neither exists, the whole description block is hidden.
			if ((answer.answer_description != null && answer.answer_description
					.length() > 0)
					|| (answer.answer_graph != null && answer.answer_graph
							.length() > 0)) {

				if (answer.answer_description != null
						&& answer.answer_description.length() > 0) {
					holder.rlDescription.setVisibility(View.VISIBLE);
					holder.txtAnsDescription.setText(Html.fromHtml(answer.answer_description));
					holder.txtAnsDescription.setVisibility(View.VISIBLE);
					holder.imgAnsDescription.setVisibility(View.GONE);
				} else if (answer.answer_graph != null
						&& answer.answer_graph.length() > 0) {

					holder.rlDescription.setVisibility(View.VISIBLE);
					holder.txtAnsDescription.setVisibility(View.GONE);
					holder.imgAnsDescription.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(
							holder.imgAnsDescription, answer.answer_graph,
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
					// scaleImage runs as soon as setUrlDrawable returns. It therefore works on
					// whatever drawable the view holds at that moment, and it does nothing if
					// there is none.
					scaleImage(holder.imgAnsDescription);
				}

			} else {

				holder.rlDescription.setVisibility(View.GONE);
			}

			return rowView;
		}

	}

	public static class ViewHolder {

		TextView txtQue;
		TextView txtQ;
		ImageView imgAnsGraph;
		TextView txtYourAns;
		TextView txtCorrectAns;
		RelativeLayout rlAnswerBookIntem;
		RelativeLayout rlCorrectAns;
		RelativeLayout rlDescription;
		TextView txtAnsDescription;
		ImageView imgAnsDescription;

	}

	/**
	 * Casts the view's drawable to BitmapDrawable and compares the bitmap width against screen_px.
	 * A wider bitmap is scaled down with its aspect ratio kept; a narrower one is used as is, with
	 * its own size recorded. The view then gets the screen width in pixels and final_height as its
	 * layout size. The getLayoutParams cast requires the view's parent to be a RelativeLayout.
	 */
	private void scaleImage(ImageView view) {
		// Get bitmap from the the ImageView.
		Bitmap bitmap = null;

		Drawable drawing = view.getDrawable();
		if (drawing == null) {
			return;
		}
		bitmap = ((BitmapDrawable) drawing).getBitmap();

		// Get current dimensions
		int width = 0;

		width = bitmap.getWidth();

		int height = bitmap.getHeight();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int screen_width = displaymetrics.widthPixels;
		// widthPixels is already in pixels, and dpToPx multiplies it by the density again: a
		// 720-pixel-wide screen at density 2.0 gives a threshold of 1440.
		int screen_px = dpToPx(screen_width);
		Bitmap bitToScale;
		if (width > screen_px) {
			bitToScale = getResizedBitmap(bitmap, screen_px);
		} else {
			bitToScale = bitmap;
			final_height = height;
			final_width = width;

		}

		Drawable result = new BitmapDrawable(bitToScale);

		view.setImageDrawable(result);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		params.width = screen_width;
		params.height = final_height;
		view.setAdjustViewBounds(true);
		view.setScaleType(ImageView.ScaleType.FIT_START);
		view.setLayoutParams(params);
	}

	/**
	 * Multiplies by the display density from the application context and rounds to the nearest
	 * pixel: 360 at density 3.0 gives 1080.
	 */
	private int dpToPx(int dp) {

		float density = VelvoBexApplication.getContext().getResources()
				.getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}

	/**
	 * Keeps the aspect ratio by deriving the new height from the width-to-height ratio. For a
	 * 1000×500 bitmap and newWidth 1440, the ratio is 2, the height becomes 720, and both scale
	 * factors are 1.44. final_width and final_height receive the truncated integer sizes, and
	 * createBitmap filters while scaling.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		float width_img = (float) width;
		float height_img = (float) height;
		float ratio = width_img / height_img;
		float scaleWidth = ((float) newWidth);
		float scaleHeight = scaleWidth / ratio;

		final_height = (int) scaleHeight;
		final_width = (int) scaleWidth;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth / ((float) width), scaleHeight
				/ ((float) height));

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);
		// The source bitmap is left as it is: it is the image cache's or the placeholder icon's,
		// and other rows draw it again.
		return resizedBitmap;
	}

}
