/*
 * Lists the questions a user answered correctly in a quiz, or in one chapter of it when the
 * fragment is opened from a graph. onCreateView reads the quiz id, chapter number and isFromGraph
 * flag from the arguments. It loads the answer book entries and keeps those whose status is
 * "Correct answered", then either attaches AnswerBookAdapter or shows a message. Each row shows
 * the question as HTML text or as a loaded image, the user's answer, and a description text or
 * image when one is present. scaleImage and getResizedBitmap share final_height and final_width to
 * fit an image to the screen width.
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

public class FragmentCorrect extends SherlockFragment {

	public static final String TAG = FragmentCorrect.class.getCanonicalName();

	ListView lstAnswerBooklist;
	TextView txtMessage;

	/**
	 * These defaults apply when the arguments lack a key: quiz 0, chapter 0, and the whole-quiz
	 * query.
	 */
	int quizId = 0;
	int chap_no = 0;
	boolean isFromGraph = false;

	/** The activity showing this fragment; onCreateView takes it again for a restored fragment. */
	Activity activity;

	public static Fragment newInstance(String title, int q_id, int chap_no,
			boolean isFromGraph, Activity act) {
		FragmentCorrect myFragment = new FragmentCorrect();
		Bundle args = new Bundle();

		args.putString("title", title);
		args.putInt("Q_ID", q_id);
		args.putInt("chap_no", chap_no);
		args.putBoolean("isFromGraph", isFromGraph);

		myFragment.setArguments(args);
		myFragment.activity = act;
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.answerbook,
				null);
		activity = getActivity();

		lstAnswerBooklist = (ListView) root.findViewById(R.id.lstAnswerBook);
		txtMessage = (TextView) root.findViewById(R.id.txtMessage);

		Bundle bn = getArguments();
		if (bn != null) {
			quizId = bn.getInt("Q_ID");
			// The containsKey checks keep the field defaults when a key is absent; Q_ID is read
			// without a check, so a missing id gives getInt's default of 0.
			if (bn.containsKey("chap_no")) {
				chap_no = bn.getInt("chap_no");
			}

			if (bn.containsKey("isFromGraph")) {
				isFromGraph = bn.getBoolean("isFromGraph");
			}
		}

		ArrayList<AnswerBookInfo> m_list;
		// The chapter-scoped query also takes the quiz id, so chap_no narrows the same quiz rather
		// than replacing it.
		if (isFromGraph) {
			m_list = AnswerBookInfo.getAnswerBookListByChapterId(chap_no,
					quizId);
		} else {
			m_list = AnswerBookInfo.getAnswerBookListByQuizId(quizId);
		}

		ArrayList<AnswerBookInfo> m_answerArray = new ArrayList<AnswerBookInfo>();

		// The status match ignores case, and entries with any other status are left out of the
		// list.
		for (AnswerBookInfo a : m_list) {
			if (a.answer_status.equalsIgnoreCase("Correct answered")) {
				m_answerArray.add(a);
			}
		}

		// The adapter is only created when at least one correct answer exists; otherwise the list
		// is left without an adapter and the message is shown.
		if (m_answerArray.size() > 0) {
			adapter = new AnswerBookAdapter(m_answerArray, activity);
			lstAnswerBooklist.setAdapter(adapter);
			txtMessage.setVisibility(View.GONE);
		} else {
			txtMessage.setVisibility(View.VISIBLE);
			txtMessage.setText("Sorry we do not find any correct question.");
		}
		return root;
	}

	AnswerBookAdapter adapter = null;

	/**
	 * Binds AnswerBookInfo entries to answerbook_item rows, inflating them through the activity it
	 * was given.
	 */
	class AnswerBookAdapter extends BaseAdapter {
		ArrayList<AnswerBookInfo> m_list = new ArrayList<AnswerBookInfo>();
		Activity activity;

		public AnswerBookAdapter(ArrayList<AnswerBookInfo> m_List,
				Activity act) {
			m_list = m_List;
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
			// Same holder pattern as a new or recycled row: the tag brings back views that were
			// looked up once at inflation.
			ViewHolder holder = new ViewHolder();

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

			final AnswerBookInfo answer = m_list.get(position);

			// Prefixes the question number, so question_no 3 gives "Que 3. ".
			holder.txtQ.setText("Que " + answer.question_no + ". ");

			// A question string of two characters or fewer counts as having no text, so the row
			// shows the question_graph image instead. Both views are switched on every call
			// because rows are recycled.
			if (answer.question.length() > 2) {
				holder.txtQue.setVisibility(View.VISIBLE);
				holder.imgAnsGraph.setVisibility(View.GONE);
				holder.txtQue.setText(Html.fromHtml(answer.question));
			} else {
				holder.txtQue.setVisibility(View.GONE);
				holder.imgAnsGraph.setVisibility(View.VISIBLE);

				// The image helper gets the question_graph address, the launcher icon drawable and
				// a fixed long value, and its callback does nothing with the loaded result.
				UrlImageViewHelper.setUrlDrawable(holder.imgAnsGraph,
						answer.question_graph,
						activity.getResources()
								.getDrawable(R.drawable.ic_launcher),
						604800000L, new UrlImageViewCallback() {

							@Override
							public void onLoaded(final ImageView imageView,
									Drawable loadedDrawable, String url,
									boolean loadedFromCache) {
							}
						});
			}

			// The list passed in holds only "Correct answered" entries, so this fragment reaches
			// the plain-text branch. The wrong-answer branch renders HTML, and any other status or
			// a null answer sets empty text so a recycled row shows no earlier answer.
			if (answer.your_answer != null) {
				String ans = "";
				if (answer.answer_status.equalsIgnoreCase("Correct answered")) {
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
				String ans = "";
				holder.txtYourAns.setText(Html.fromHtml(ans));
			}

			// The correct-answer block is hidden on every row of this list.
			holder.rlCorrectAns.setVisibility(View.GONE);

			/*** ANSWER DESCRIPTION ***/

			if ((answer.answer_description != null && answer.answer_description
					.length() > 0)
					|| (answer.answer_graph != null && answer.answer_graph
							.length() > 0)) {

				// Description text takes priority: when both text and answer_graph are present
				// only the text is shown, and the image is loaded only when the text is null or
				// empty.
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
							holder.imgAnsDescription, answer.answer_graph,
							activity.getResources().getDrawable(
									R.drawable.ic_launcher), 604800000L,
							new UrlImageViewCallback() {

								@Override
								public void onLoaded(final ImageView imageView,
										Drawable loadedDrawable, String url,
										boolean loadedFromCache) {
								}
							});
				}
			} else {
				// With neither a description text nor an image, the whole description block is
				// hidden.
				holder.rlDescription.setVisibility(View.GONE);
			}

			return rowView;
		}
	}

	public static class ViewHolder {
		TextView txtQue, txtQ, txtYourAns, txtCorrectAns, txtAnsDescription;
		ImageView imgAnsGraph, imgAnsDescription;
		RelativeLayout rlAnswerBookIntem, rlCorrectAns, rlDescription;
	}

	/*** SCALE IMAGE ***/
	int final_height = 0, final_width = 0;

	/**
	 * Fits an ImageView's bitmap to the screen and returns early when the view has no drawable. It
	 * casts to BitmapDrawable and RelativeLayout.LayoutParams without checks, so other types
	 * throw. A bitmap wider than the density-converted screen width is resized by
	 * getResizedBitmap, which also sets final_height; a narrower one is kept and its own size
	 * recorded.
	 */
	private void scaleImage(ImageView view) {
		Drawable drawing = view.getDrawable();
		if (drawing == null)
			return;

		Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int screen_width = displaymetrics.widthPixels;
		// This converted value is the width threshold compared below and the target width passed
		// to getResizedBitmap.
		int screen_px = dpToPx(screen_width);

		Bitmap scaledBitmap = null;

		if (width > screen_px) {
			scaledBitmap = getResizedBitmap(bitmap, screen_px);
		} else {
			scaledBitmap = bitmap;
			final_height = height;
			final_width = width;
		}

		BitmapDrawable result = new BitmapDrawable(scaledBitmap);
		view.setImageDrawable(result);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		// The layout width is the raw screen width in pixels, and the height is final_height from
		// whichever branch ran.
		params.width = screen_width;
		params.height = final_height;
		view.setAdjustViewBounds(true);
		view.setScaleType(ImageView.ScaleType.FIT_START);
		view.setLayoutParams(params);
	}

	/**
	 * Scales by display density and rounds to the nearest pixel, so 10 at density 1.5 gives 15.
	 */
	private int dpToPx(int dp) {
		float density = VelvoBexApplication.getContext().getResources()
				.getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}

	/**
	 * Sets the width and keeps the aspect ratio. For a 1000 x 500 bitmap resized to 720, the ratio
	 * is 2.0, so final_height becomes 360, final_width 720, and both scale factors are 0.72. The
	 * (int) cast truncates a fractional height.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		float aspectRatio = (float) width / (float) height;
		float aspScale = (float) newWidth / aspectRatio;
		final_height = (int) aspScale;
		final_width = newWidth;

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = aspScale / height;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();

		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);
		// The source bitmap is left as it is: it is the image cache's or the placeholder icon's,
		// and other rows draw it again.
		return resizedBitmap;
	}
}
