/*
 * Shows one quiz question: it inflates a layout holding a question text or image, four radio
 * options or a numeric text field, and Clear, Previous and Next buttons, and reports the answer
 * back through NextDelegate. The answer is held in ans as a string, "1" to "4" for the radio
 * options or the trimmed field text for numeric questions; the radio listener keeps it current and
 * the buttons read it before calling the delegate. Callers fill the content afterwards with
 * setQueText or setQueImage, setAnsText and setbtnText. A loaded question image has its view
 * height set from the bitmap and is made pinch-zoomable.
 */
package app.tga;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvobex.model.AnswerInfo;
import com.imagezoom.ImageAttacher;
import com.telvirix.urlimageview.UrlImageViewCallback;
import com.telvirix.urlimageview.UrlImageViewHelper;

import java.util.ArrayList;

public class QuestionView extends RelativeLayout {
    private Activity activity;
    private TextView txtQue;
    private RadioGroup radioGroup;
    private EditText edtAnswer;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private Button btnNext;
    private Button btnClear;
    private Button btnprevious;
    private ImageView imgGraph;
    LinearLayout llOption;
    TextView btnOption1, btnOption2, btnOption3, btnOption4;
    /**
     * Last bitmap taken from imgGraph after an image load; null until the setQueImage callback
     * runs.
     */
    Bitmap bit;
    /**
     * Height and width picked by the last scaling step, written by getResizedBitmap, or by
     * scaleImage when no shrink is needed; scaleImage then uses final_height as the view's layout
     * height.
     */
    int final_height;
    int final_width;

    private String m_contentText = "";
    private String m_opt1 = "";
    private String m_opt2 = "";
    private String m_opt3 = "";
    private String m_opt4 = "";
    private String button_text = "";
    /**
     * Current answer: "" for none, "1" to "4" for the radio options, or the trimmed numeric text.
     * It is seeded from AnswerInfo in the constructor and passed to every delegate callback.
     */
    private String ans="";

    private NextDelegate m_delegate = null;

    /**
     * Chooses the input mode: true shows the text field and hides the radio group (see
     * setNumericAnswer).
     */
    boolean isNumeric = false;

    /**
     * Callbacks to the owner of this view; each button passes the current answer string so the
     * owner can store it before moving on.
     */
    public interface NextDelegate {
        public void OnZoomButoonClick(Bitmap bitmap);

        void OnClear(String answer);

        void QueNext(String answer);
        
        void QuePrevious(String answer);

        void Onfinish(String answer);
    }

    public QuestionView(Context context) {
        super(context);
    }

    /**
     * Builds the view from the layout, restores a saved answer and wires the listeners. Restoring
     * follows info.isNumeric while the input mode follows isNum, so the two should agree for the
     * restored answer to be visible.
     */
    public QuestionView(Activity act, NextDelegate delegate, AnswerInfo info, boolean isNum) {
        super(act.getBaseContext());
        activity = act;
        isNumeric = isNum;
        m_delegate = delegate;
        act.getLayoutInflater().inflate(R.layout.landscap_que, this, true);

        txtQue = (TextView) findViewById(R.id.txtQue);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        edtAnswer = (EditText) findViewById(R.id.edtAnswer);
        rb1 = (RadioButton) findViewById(R.id.radio0);
        rb2 = (RadioButton) findViewById(R.id.radio1);
        rb3 = (RadioButton) findViewById(R.id.radio2);
        rb4 = (RadioButton) findViewById(R.id.radio3);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnClear = (Button) findViewById(R.id.btnClear);
        btnprevious=(Button)findViewById(R.id.btnPrevious);
        imgGraph = (ImageView) findViewById(R.id.imgGraph);
        llOption = (LinearLayout) findViewById(R.id.llOption);
        btnOption1 = (TextView) findViewById(R.id.optionone);
        btnOption2 = (TextView) findViewById(R.id.optiontwo);
        btnOption3 = (TextView) findViewById(R.id.optionthree);
        btnOption4 = (TextView) findViewById(R.id.optionfour);
        if (info != null) {
            if (info.isNumeric) {
                // An empty saved numeric answer leaves the field as inflated.
                if(info.answer.length() > 0)
                    edtAnswer.setText(info.answer);
            } else {
                // Saved radio answers are "1" to "4" for the four options; "0" or any other value
                // leaves nothing checked, though ans still keeps the raw value.
                if (info.answer.equalsIgnoreCase("0")) {
                    radioGroup.clearCheck();
                } else if (info.answer.equalsIgnoreCase("1")) {
                    // The change listener is attached only further down, so this check() does not
                    // fire it, and the highlight is applied here directly.
                    radioGroup.check(R.id.radio0);
                    radiotextColor(rb1);
                } else if (info.answer.equalsIgnoreCase("2")) {
                    radioGroup.check(R.id.radio1);
                    radiotextColor(rb2);
                } else if (info.answer.equalsIgnoreCase("3")) {
                    radioGroup.check(R.id.radio2);
                    radiotextColor(rb3);
                } else if (info.answer.equalsIgnoreCase("4")) {
                    radioGroup.check(R.id.radio3);
                    radiotextColor(rb4);
                } else {
                    radioGroup.clearCheck();
                }
            }
            ans = info.answer;
        } else {
            radioGroup.clearCheck();
            // With null, all four options get the base color.
            radiotextColor(null);
        }

        // Maps each radio id to its answer digit and highlights that option. clearCheck() reports
        // an id of -1, which matches no branch, so clearing never updates ans here; code that
        // clears sets ans itself.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio0) {
                    ans = "1";
                    radiotextColor(rb1);

                }
                if (checkedId == R.id.radio1) {
                    ans = "2";
                    radiotextColor(rb2);
                }
                if (checkedId == R.id.radio2) {
                    ans = "3";
                    radiotextColor(rb3);
                }
                if (checkedId == R.id.radio3) {
                    ans = "4";
                    radiotextColor(rb4);
                }
            }
        });

        btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both modes empty ans, and the owner is told through OnClear with that empty
                // string.
                if (isNumeric) {
                    edtAnswer.setText("");
                    ans="";
                } else {
                    radioGroup.clearCheck();
                    radiotextColor(null);
                    ans="";
                }
                m_delegate.OnClear(ans);
            }
        });

        btnprevious.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only numeric answers are re-read from the field; radio answers are already in
				// ans from the change listener. Blank or whitespace-only input becomes "" after
				// trim.
				if (isNumeric) {
	                ans=edtAnswer.getText().toString().trim();
	                if (ans.length() <= 0) {
	                    ans = "";
	                }
	            }
	            m_delegate.QuePrevious(ans);
			}
		});
        
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btn = (Button) v;
                // The button label picks the action: "Save & Next" in any letter case moves on
                // with QueNext, while any other label set through setbtnText ends the test with
                // Onfinish. Changing the label text therefore changes the behavior.
                if (btn.getText().toString().equalsIgnoreCase("Save & Next")) {
                    if (isNumeric) {
                        ans=edtAnswer.getText().toString().trim();
                        if (ans.length() <= 0) {
                            ans = "";
                        }
                    }
                    m_delegate.QueNext(ans);
                } else {
                    if (isNumeric) {
                        ans=edtAnswer.getText().toString().trim();
                        if (ans.length() <= 0) {
                            ans = "";
                        }
                    }
                    m_delegate.Onfinish(ans);
                }
            }
        });
        // Runs last, so the right input control is visible once the listeners are in place.
        setNumericAnswer();
    }

    /**
     * GONE takes the option row out of the layout, not just out of sight.
     */
    public void ChangeVisibility(boolean isVisible) {
        if (isVisible) {
            llOption.setVisibility(View.VISIBLE);
        }
        else {
            llOption.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the four text views in llOption from HTML strings; setAnsText fills the radio buttons
     * instead. Both overwrite m_opt1 to m_opt4.
     */
    public void setOptionText(String ans1, String ans2, String ans3, String ans4) {
        m_opt1 = ans1;
        m_opt2 = ans2;
        m_opt3 = ans3;
        m_opt4 = ans4;

        btnOption1.setText(Html.fromHtml(m_opt1));
        btnOption2.setText(Html.fromHtml(m_opt2));
        btnOption3.setText(Html.fromHtml(m_opt3));
        btnOption4.setText(Html.fromHtml(m_opt4));
    }

    /**
     * Gives rb the highlight color and the other three the base color; null resets all four.
     * Buttons are compared with equals, so rb must be one of rb1 to rb4 to be highlighted.
     */
    public void radiotextColor(RadioButton rb) {
        ArrayList<RadioButton> m_list = new ArrayList<RadioButton>();
        m_list.add(rb1);
        m_list.add(rb2);
        m_list.add(rb3);
        m_list.add(rb4);
        for (RadioButton r : m_list) {
            if (rb != null) {
                if (r.equals(rb)) {
                    r.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    r.setTextColor(Color.parseColor("#5BA3E3"));
                }
            } else {
                r.setTextColor(Color.parseColor("#5BA3E3"));
            }
        }
    }

    /**
     * Shows exactly one of the radio group and the text field, chosen by isNumeric.
     */
    public void setNumericAnswer() {
        if (isNumeric) {
            radioGroup.setVisibility(View.GONE);
            edtAnswer.setVisibility(View.VISIBLE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
            edtAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to text mode by hiding the image view; setQueImage does the reverse. The text is
     * parsed as HTML.
     */
    public void setQueText(String que) {
        imgGraph.setVisibility(View.GONE);
        txtQue.setVisibility(View.VISIBLE);
        m_contentText = que;
        txtQue.setText(Html.fromHtml(m_contentText));
    }

    public void setbtnText(String text) {
        button_text = text;
        btnNext.setText(button_text);
    }
    
    /**
     * Loads the image from link into imgGraph, with the transparent placeholder shown until it
     * arrives. When loaded, the callback takes the bitmap back out of imgGraph, keeps it in bit,
     * sets the view height to the bitmap height plus 100 pixels and attaches zoom. The drawable
     * must be a BitmapDrawable or the cast throws.
     */
    public void setQueImage(String link) {
    	txtQue.setVisibility(View.GONE);
        imgGraph.setVisibility(View.VISIBLE);
        
        UrlImageViewHelper.setUrlDrawable(imgGraph, link, activity.getResources().getDrawable(
                R.drawable.transparent_que), Integer.MAX_VALUE,
                new UrlImageViewCallback() {
                    @Override
                    public void onLoaded(ImageView imageView, Drawable loadedDrawable, String url,
                            boolean loadedFromCache) {
                    	Bitmap bm = ((BitmapDrawable) imgGraph.getDrawable()).getBitmap();
                    	if(bm != null) {
                    		bit = bm;
                    		LayoutParams params = (RelativeLayout.LayoutParams)imgGraph.getLayoutParams();
                    		params.height = bm.getHeight() + 100;
                    		imgGraph.setLayoutParams(params);
                    	}
                    	usingSimpleImage(imgGraph);
                    }
                });
    }

    public void setAnsText(String ans1, String ans2, String ans3, String ans4) {
        m_opt1 = ans1;
        m_opt2 = ans2;
        m_opt3 = ans3;
        m_opt4 = ans4;

        rb1.setText(Html.fromHtml(m_opt1));
        rb2.setText(Html.fromHtml(m_opt2));
        rb3.setText(Html.fromHtml(m_opt3));
        rb4.setText(Html.fromHtml(m_opt4));
    }

    /**
     * Clears the option labels and the checked state; ans is left as it was, since the -1 id from
     * clearCheck matches no branch in the listener, and the text colors are not reset.
     */
    public void reset() {
        rb1.setText("");
        rb2.setText("");
        rb3.setText("");
        rb4.setText("");
        radioGroup.clearCheck();
    }

    /**
     * The answer shown, as Previous and Next report it: numeric answers are read from the field
     * and trimmed.
     */
    public String getAnswer() {
        if (isNumeric) {
            ans = edtAnswer.getText().toString().trim();
        }
        return ans;
    }
    
    /**
     * Shrinks the image to the threshold width when it is wider, keeping the aspect ratio, then
     * sizes the view to screen_width by final_height. Does nothing when no drawable is set; a
     * drawable that is not a BitmapDrawable makes the cast throw.
     */
    private void scaleImage(ImageView view) {
        Drawable drawing = view.getDrawable();
        if (drawing == null) { // If no image is set return.
            return;
        } else {
            Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();
            if(bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight(), screen_width, screen_px;
                Bitmap scaledBitmap;
                
                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                screen_width = displaymetrics.widthPixels;
                // The threshold is the screen pixel width passed through dpToPx; for example 1080
                // at density 2.0 gives 2160, so only images wider than 2160 pixels are shrunk,
                // down to 2160 wide.
                screen_px = dpToPx(screen_width);
                
                if(width > screen_px) {
                    scaledBitmap = getResizedBitmap(bitmap, screen_px);
                } else {
                    scaledBitmap = bitmap;
                    // An unscaled image reports its own size, so the layout height below matches
                    // it.
                    final_height = height;
                    final_width = width;
                }
                
                BitmapDrawable result = new BitmapDrawable(scaledBitmap);
                view.setImageDrawable(result);
                LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = screen_width;
                layoutParams.height = final_height;
                view.setAdjustViewBounds(true);
                view.setScaleType(ImageView.ScaleType.FIT_START);
                view.setLayoutParams(layoutParams);
            }
        }
       
    }
    
    /**
     * Multiplies by the display density and rounds; 100 at density 1.5 gives 150.
     */
    private int dpToPx(int dp) {
        float density = VelvoBexApplication.getContext().getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }
    
    /**
     * Scales bm uniformly to newWidth. Example: 3000 by 1500 to 2160 gives aspect 2.0, height
     * 1080, both scale factors 0.72, and final_width 2160, final_height 1080.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float aspect = ((float) width) / ((float) height);
        float scaleWidth = ((float) newWidth);
        float scaleHeight = scaleWidth / aspect;
        final_height = (int) scaleHeight;
        final_width = (int) scaleWidth;
        
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth / width, scaleHeight / height);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }
    
    /**
     * Adds zoom and tap handling to imageView. MAX_ZOOM and MIN_ZOOM are static, so these limits
     * of 1x to 2x apply to every ImageAttacher, not only this one.
     */
    public void usingSimpleImage(ImageView imageView) {
		ImageAttacher mAttacher = new ImageAttacher(imageView);
		ImageAttacher.MAX_ZOOM = 2.0f; // Double the current Size
		ImageAttacher.MIN_ZOOM = 1.0f;
		
		mAttacher.setScaleType(ImageView.ScaleType.FIT_START);

		MatrixChangeListener mMaListener = new MatrixChangeListener();
		mAttacher.setOnMatrixChangeListener(mMaListener);
		
		PhotoTapListener mPhotoTap = new PhotoTapListener();
		mAttacher.setOnPhotoTapListener(mPhotoTap);
	}
	
	private class PhotoTapListener implements ImageAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
		}
	}
	
	private class MatrixChangeListener implements ImageAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}
}
