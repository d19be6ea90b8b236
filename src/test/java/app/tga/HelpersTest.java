package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velvobex.model.ModelDelegates;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.common.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 4: helper rules of the login job (a failed update check keeps the login screen) and ConvertTo* on bad input. */
public class HelpersTest extends JobTestBase {

	@Test
	public void aFailedUpdateCheckLeavesTheLoginScreenAsItIs() throws Exception {
		login("ravi", "ravi123");
		// Signed in, a good version reply takes a new login screen on to the dashboard ...
		next(Robolectric.buildActivity(LoginActivity.class).setup().get(), NewDashBoardActivity.class);
		Object version = server.data().get("version");
		try {
			server.data().put("version", "unreadable");
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// ... an error reply does not. Calls answer in order, so once this one has failed,
			// the screen's check has too.
			final String[] error = { null };
			Utils.Instance().CheckForceUpdate(new ModelDelegates.VersionChecklDelegate() {
				public void CallSuccessfully(int code, String name, boolean force) { error[0] = "success"; }
				public void CallFailedWithError(String e) { error[0] = e; }
			});
			waitFor(() -> error[0] != null);
			assertTrue(error[0], error[0].startsWith("Server error"));
			assertNull(shadowOf(login).getNextStartedActivity());
			assertFalse(login.isFinishing());
		} finally {
			server.data().put("version", version);
		}
	}

	@Test
	public void convertersGiveZeroForBadInput() {
		for (String bad : new String[] { null, "", "null", "12a" }) {
			assertEquals(0, Utils.ConvertToInt(bad));
			assertEquals(0, Utils.ConvertToDouble(bad), 0);
			assertEquals(0, Utils.ConvertToFloat(bad), 0);
		}
		assertEquals(12, Utils.ConvertToInt("12"));
		assertEquals(12.5, Utils.ConvertToDouble("12.5"), 0);
		assertEquals(2.5f, Utils.ConvertToFloat("2.5"), 0);
	}

	@Test
	public void aFailedStatusReachesTheCallerAsAnError() throws Exception {
		// The stand-in answers 404 for a file it does not have.
		final ServiceResponse[] got = { null };
		new ServiceHelper("files/missing").call(new ServiceHelper.ServiceHelperDelegate() {
			public void CallFinish(ServiceResponse response) { got[0] = response; }
			public void CallFailure(String message) { throw new AssertionError(message); }
		});
		waitFor(() -> got[0] != null);
		assertTrue(got[0].isError);
		assertEquals("Server error 404", got[0].ErrorMessage);
	}
}
