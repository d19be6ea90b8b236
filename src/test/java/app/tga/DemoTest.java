/*
 * Drives the demo path through the activity helpers of JobTestBase: tapping btnFB on the login
 * screen opens the dashboard in demo mode with the llDemo sign-up panel shown. Back from that
 * dashboard asks before leaving, and the panel's Submit checks its fields one by one before
 * sending a lead to the server. Each test opens a fresh dashboard with demo(). A submission is
 * checked by waiting for the panel to hide, then reading the last entry of the server's "leads"
 * array.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 9, job 5: trying the demo, its sign-up panel, and leaving the demo with Back. */
public class DemoTest extends JobTestBase {

	/**
	 * Builds and shows a new login screen, taps btnFB and returns the screen that tap starts; next
	 * throws an AssertionError if the started activity is of another class, and waitFor gives up
	 * after ten seconds.
	 */
	static NewDashBoardActivity demo() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btnFB);
		return next(login, NewDashBoardActivity.class);
	}

	@Test
	public void theDemoAsksForDetailsAndBackOffersToLeave() throws Exception {
		NewDashBoardActivity dashboard = demo();
		// The demo dashboard shows a fixed demo greeting instead of a signed-in student's name,
		// and the sign-up panel is visible from the start.
		assertEquals("Welcome Demo Student", text(dashboard, R.id.txtStudentName));
		assertTrue(shown(dashboard, R.id.llDemo));

		// Back here does not leave at once: it shows an AlertDialog, and Robolectric's latest
		// recorded dialog is the one just opened.
		dashboard.onBackPressed();
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want to exit from demo?", shadowOf(leave).getMessage());
		// Confirming returns to the login screen, and isLogin being false shows the demo left no
		// signed-in state.
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(dashboard, LoginActivity.class);
		assertFalse(dashboard.isLogin());

		NewDashBoardActivity again = demo();
		// Fields are filled one at a time with a Submit after each, so every toast names the first
		// check still failing: name, then email, then phone, and the email's format is checked
		// only once all three are present, here an address without an @.
		click(again, R.id.btnSubmit);
		assertEquals("Please enter name.", toast());
		((EditText) again.findViewById(R.id.edtName)).setText("Lata Rao");
		click(again, R.id.btnSubmit);
		assertEquals("Please enter email.", toast());
		((EditText) again.findViewById(R.id.edtEmail)).setText("lata.example.com");
		click(again, R.id.btnSubmit);
		assertEquals("Please enter phone.", toast());
		((EditText) again.findViewById(R.id.edtPhone)).setText("9800000099");
		click(again, R.id.btnSubmit);
		assertEquals("Please provide valid e-mail id", toast());
		((EditText) again.findViewById(R.id.edtEmail)).setText("lata@example.com");
		click(again, R.id.btnSubmit);
		// Sending is asynchronous, so the panel hiding marks the server's reply; only then must
		// the newest lead carry exactly the typed values.
		waitFor(() -> !shown(again, R.id.llDemo));
		JSONArray leads = server.data().getJSONArray("leads");
		JSONObject lead = leads.getJSONObject(leads.length() - 1);
		assertEquals("Lata Rao lata@example.com 9800000099", lead.getString("name") + " " + lead.getString("email") + " " + lead.getString("phone"));

		// With the form sent, Back finishes the dashboard directly, with no confirmation dialog in
		// between.
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void theDetailsReachTheServerAsTyped() throws Exception {
		NewDashBoardActivity dashboard = demo();
		((EditText) dashboard.findViewById(R.id.edtName)).setText("लता राव");
		((EditText) dashboard.findViewById(R.id.edtEmail)).setText("lata@example.com");
		((EditText) dashboard.findViewById(R.id.edtPhone)).setText("+91 98000 00099");
		click(dashboard, R.id.btnSubmit);
		waitFor(() -> !shown(dashboard, R.id.llDemo));
		JSONArray leads = server.data().getJSONArray("leads");
		JSONObject lead = leads.getJSONObject(leads.length() - 1);
		assertEquals("लता राव|lata@example.com|+91 98000 00099|I am a Student", lead.getString("name") + "|"
				+ lead.getString("email") + "|" + lead.getString("phone") + "|" + lead.getString("purpose"));
	}

	@Test
	public void theDemoFormSendsTheRoleChosen() throws Exception {
		NewDashBoardActivity dashboard = demo();
		((EditText) dashboard.findViewById(R.id.edtName)).setText("Lata Rao");
		((EditText) dashboard.findViewById(R.id.edtEmail)).setText("lata@example.com");
		((EditText) dashboard.findViewById(R.id.edtPhone)).setText("9800000099");
		((RadioButton) dashboard.findViewById(R.id.rbInstructor)).setChecked(true);
		click(dashboard, R.id.btnSubmit);
		waitFor(() -> !shown(dashboard, R.id.llDemo));
		JSONArray leads = server.data().getJSONArray("leads");
		assertEquals("I am an Instructor", leads.getJSONObject(leads.length() - 1).getString("purpose"));
	}
}
