/*
 * Covers the login screen. A good sign-in opens the dashboard with the student's name and
 * institute. Empty fields and a wrong password are refused with toasts and no new screen. Forgot
 * password shows the server's answer and closes only on success. The info icon opens a dialog
 * holding a bundled HTML page. Each test builds its own LoginActivity, and any result that depends
 * on a server reply is awaited with waitFor.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 9, jobs 2, 6 and 7: signing in (and its refusals), forgot password, the info dialog. */
public class LoginTest extends JobTestBase {

	@Test
	public void loginShowsTheDashboard() throws Exception {
		NewDashBoardActivity dashboard = login("asha", "asha123");
		// The name view can still be empty when the dashboard is first shown, so the test waits
		// for text before comparing.
		waitFor(() -> text(dashboard, R.id.txtStudentName).length() > 0);
		assertEquals("Welcome Asha Rao", text(dashboard, R.id.txtStudentName));
		assertEquals("Sunrise Academy", text(dashboard, R.id.txtInstitute));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The checks run in order: username first, then password, and only with both filled is the
		// server asked; its refusal arrives as a later toast and starts no activity.
		click(login, R.id.btnLogin);
		assertEquals("Please enter username.", toast());
		((EditText) login.findViewById(R.id.edtUserName)).setText("ravi");
		click(login, R.id.btnLogin);
		assertEquals("Please enter password.", toast());
		((EditText) login.findViewById(R.id.edtPassword)).setText("ravi12");
		click(login, R.id.btnLogin);
		waitFor(() -> "Invalid username or password".equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordShowsTheServersAnswer() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.txtForgotPassword);
		ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
		((EditText) forgot.findViewById(R.id.edtUserName)).setText("nobody");
		// An unknown user gets the server's message and the screen stays open; a known one closes
		// it, and the toast shows the masked address.
		click(forgot, R.id.txtSubmit);
		waitFor(() -> "No account found for nobody".equals(toast()));
		assertFalse(forgot.isFinishing());
		((EditText) forgot.findViewById(R.id.edtUserName)).setText("ravi");
		click(forgot, R.id.txtSubmit);
		waitFor(forgot::isFinishing);
		assertEquals("Your password has been sent to r***@example.com.", toast());
	}

	@Test
	public void infoDialogShowsTheBundledPageAndCloses() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.imgInfo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		WebView page = (WebView) dialog.findViewById(R.id.txtInfo);
		// The dialog's WebView loads ck.html from the app's assets, and reading a first byte
		// greater than zero shows that the asset exists and is not empty.
		assertEquals("file:///android_asset/ck.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(login.getAssets().open("ck.html").read() > 0);
		// btnOkay inside the dialog's own layout dismisses it.
		dialog.findViewById(R.id.btnOkay).performClick();
		assertFalse(dialog.isShowing());
	}
}
