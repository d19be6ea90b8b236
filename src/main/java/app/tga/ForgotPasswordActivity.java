/*
 * Sends a password reset request for the typed email or user name and closes the screen once the
 * service confirms it. An empty field only shows a toast. Success shows the service's message and
 * finishes the activity. A failure shows the error and keeps the screen open so the user can
 * retry.
 */
package app.tga;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.model.ForgotCall;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.common.Utils;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText edtUserName;
	private TextView btnSubmit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		// The action bar is hidden on this screen.
		action.hide();
		
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		btnSubmit = (TextView) findViewById(R.id.txtSubmit);

		btnSubmit.setOnClickListener(this);
		
		Utils.StartTracker(this);

	}
	@Override
	protected void onStop()
	{
	   super.onStop ();
	   Utils.StopTracker(this);
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			String email = edtUserName.getText().toString();
			
			if(email.length() >0){
				showProgress();
				try {
					// The text is read again from the field here, so it is the same value just
					// checked for length.
					ForgotCall.load(edtUserName.getText().toString(),
							new ModelDelegates.CallDelegate() {

								@Override
								public void CallSuccessfully(ServiceResponse res) {
									
									Toast.makeText(getApplicationContext(), res.GetSuccessMessage(),
											Toast.LENGTH_LONG).show();
									hideProgress();
									finish();
								}

								@Override
								public void CallFailedWithError(String error) {
									Toast.makeText(getApplicationContext(), error,
											Toast.LENGTH_LONG).show();
									hideProgress();

								}
							});
				} catch (Exception e) {
					hideProgress();
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getApplicationContext(), "Please insert Email-Id",
						Toast.LENGTH_LONG).show();
			}
			
		}
	}
}
