package app.tga;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 9, job 2: signing in shows the dashboard with the student's name and class. */
public class LoginTest extends JobTestBase {

	@Test
	public void loginShowsTheDashboard() throws Exception {
		NewDashBoardActivity dashboard = login("asha", "asha123");
		waitFor(() -> text(dashboard, R.id.txtStudentName).length() > 0);
		assertEquals("Welcome Asha Rao", text(dashboard, R.id.txtStudentName));
		assertEquals("Sunrise Academy", text(dashboard, R.id.txtInstitute));
	}
}
