/*
 * Screen for starting a new discussion: it fills a subject spinner from SubjectList each time it
 * resumes. On submit it sends title, description, class, standard, subject id and login id to the
 * add-discussion service. The spinner holds only subject names, so the chosen name is mapped back
 * to an id by scanning the locally stored SubjectInfo rows. A successful reply raises an analytics
 * event, clears the stored discussion list and closes the screen; tracking starts in onCreate and
 * stops in onStop.
 */
package app.tga;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.SubjectInfo;
import com.velvobex.model.UserInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.velvobex.model.list.DiscussionList;
import com.velvobex.model.list.SubjectList;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddDiscussionActivity extends BaseActivity implements
		View.OnClickListener {

	ServiceHelper.ServiceHelperDelegate delegate = new ServiceHelper.ServiceHelperDelegate() {
		@Override
		public void CallFinish(ServiceResponse res) {
			// An error reply goes to CallFailure. Otherwise the stored discussion list is cleared
			// before the screen closes.
			if (res.isError) {
				CallFailure(res.ErrorMessage);
				return;
			}
			Utils.CreateEvent(AddDiscussionActivity.this, "Discussion",
					"New Discussion", title);
			hideProgress();
			DiscussionList.ClearDB();
			finish();
		}

		@Override
		public void CallFailure(String ErrorMessage) {
			// Failure shows the message and keeps the screen, with the typed title and description.
			hideProgress();
			Toast.makeText(AddDiscussionActivity.this, ErrorMessage, Toast.LENGTH_LONG).show();
		}
	};

	EditText edtTitle, edtDescription;
	Spinner spnSubject;
	Button btnSubmit;

	String title;
	String subject;
	String desc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_discussion);

		action = getSupportActionBar();
		action.setTitle("Add Discussion");
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);

		edtTitle = (EditText) findViewById(R.id.edtTitle);
		edtDescription = (EditText) findViewById(R.id.edtDescription);
		spnSubject = (Spinner) findViewById(R.id.spnSubject);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		Utils.StartTracker(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the spinner's adapter is rebuilt and
		// replaced each time the screen comes back.
		loadSubject();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.StopTracker(this);
	}

	public void loadSubject() {
		showProgress();
		SubjectList list = new SubjectList();
		try {
			list.load(new ModelDelegates.ModelDelegate<SubjectInfo>() {
				@Override
				public void ModelLoaded(ArrayList<SubjectInfo> list) {
					loadSpinner(list);
					hideProgress();
				}

				@Override
				public void ModelLoadFailedWithError(String error) {
					// A load failure only hides the progress; the spinner keeps its previous
					// adapter, or none on the first load.
					hideProgress();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadSpinner(ArrayList<SubjectInfo> list) {
		ArrayList<String> sub = new ArrayList<String>();

		// Names are added in list order, so spinner position i matches list.get(i); the subject
		// ids are not kept in the adapter.
		for (SubjectInfo subjectInfo : list) {
			sub.add(subjectInfo.Subject);
		}

		ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, sub);
		spnSubject.setAdapter(adp);
	}

	/**
	 * Scans all stored SubjectInfo rows and returns the Subject_ID of the first one, in findAll
	 * order, whose name equals subject ignoring case, so "maths" matches "Maths". Returns 0 when
	 * nothing matches or the lookup throws.
	 */
	public int getSubjectIdBySubject(String subject) {
		try {
			List<SubjectInfo> lst = VelvoBexApplication.Connection()
					.findAll(SubjectInfo.class);
			for (SubjectInfo subjectInfo : lst) {
				if (subjectInfo.Subject.equalsIgnoreCase(subject)) {
					return subjectInfo.Subject_ID;
				}
			}
		} catch (ActiveRecordException e) {

			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			// The progress dialog stays up until one of the delegate callbacks hides it.
			showProgress();
			UserInfo info = UserInfo.getUser();
			title = edtTitle.getText().toString();
			desc = edtDescription.getText().toString();

			// With no subject loaded, getSelectedItem returns null; the empty name matches none,
			// so subject_id 0 is sent.
			subject = spnSubject.getSelectedItem() != null ? spnSubject.getSelectedItem().toString() : "";
			ServiceHelper helper = new ServiceHelper("add-discussion");
			// Title and description are sent as typed; ServiceHelper encodes every value.
			helper.addParam("title", title);
			helper.addParam("description", desc);
			helper.addParam("class_id", info.ClassId);
			helper.addParam("standard_id", info.StandardId);
			helper.addParam("subject_id", getSubjectIdBySubject(subject));
			helper.addParam("login_id", info.Login_Id);
			helper.call(delegate);

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up in the action bar closes this screen; other items go to BaseActivity.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
