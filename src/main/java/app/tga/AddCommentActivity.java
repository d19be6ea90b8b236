/*
 * A dialog that posts a comment on a discussion: the submit button sends the typed text, the
 * discussion id and the user's login id to the add-discussion-comment service, and the delegate
 * handles the reply. On success the same comment is also saved as a local CommentInfo row built
 * from the current user's details. An analytics event is then raised through the owning activity
 * and the dialog closes. The progress dialog is shown on submit and hidden in either callback.
 */
package app.tga;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvobex.model.CommentInfo;
import com.velvobex.model.UserInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.Utils;

import org.holoeverywhere.app.Dialog;

public class AddCommentActivity extends Dialog implements View.OnClickListener {

	ServiceHelper.ServiceHelperDelegate delegate = new ServiceHelper.ServiceHelperDelegate() {
		@Override
		public void CallFinish(ServiceResponse res) {
			// An error reply skips the local row and the event, but still falls through to hide
			// the progress and close the dialog.
			if (!res.isError) {
				UserInfo info = UserInfo.getUser();
				CommentInfo c;
				try {
					c = VelvoBexApplication.Connection().newEntity(
							CommentInfo.class);
					c.Login_id = info.Login_Id;
					c.Forum_que_id = id;
					c.Comment = comment;
					c.Class_id = info.ClassId;
					c.Standard_id = info.StandardId;
					c.Sname = info.StudentName;
					c.save();
				} catch (ActiveRecordException e) {
					// A failed save is only printed, so the event and the dismiss below still run.
					e.printStackTrace();
				}
				
				Utils.CreateEvent(activity, "Comment", "New Comment", comment);
			}
			hideProgress();
			dismiss();
		}

		@Override
		public void CallFailure(String ErrorMessage) {
			hideProgress();
			Toast.makeText(VelvoBexApplication.getContext(), ErrorMessage,
					Toast.LENGTH_LONG).show();
		}
	};

	ProgressDialog m_pd = null;
	Activity activity;
	Context c;
	private EditText edtComment;
	private Button btnSubmit;
	/**
	 * Discussion id from the constructor, sent as discussion_id and stored as the row's
	 * Forum_que_id.
	 */
	int id = 0;
	String comment;

	public AddCommentActivity(Context context, int dis_id,Activity act) {
		super(context);
		m_pd = new ProgressDialog(context);
		c = context;
		activity = act;
		m_pd.setMessage("Please wait...");
		setContentView(R.layout.add_comment);
		edtComment = (EditText) findViewById(R.id.edtComment);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		id = dis_id;
		
		btnSubmit.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			showProgress();
			UserInfo info = UserInfo.getUser();
			// Kept in a field because CallFinish reads it later. The local row and the request
			// both take this raw text; ServiceHelper encodes it for the request.
			comment = edtComment.getText().toString();
			
			ServiceHelper helper = new ServiceHelper("add-discussion-comment");
			helper.addParam("comment", comment);
			helper.addParam("discussion_id", id);
			helper.addParam("login_id", info.Login_Id);
			helper.call(delegate);
		}
	}

	protected void showProgress() {
		if (m_pd != null)
			m_pd.show();
	}

	protected void hideProgress() {
		if (m_pd != null)
			m_pd.dismiss();
	}

}
