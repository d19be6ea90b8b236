/*
 * Exercises the profile screen opened from the dashboard menu for the user with login_id 7. It
 * checks the loaded fields and a save that changes the server's users record. An offline save is
 * queued as a SyncData row while the screen still shows the new value. Photos from a chooser or
 * the camera are stored as Base64 JPEG, and saving a profile that never loaded reports a failure.
 * The server record is shared across tests, so keepMeera snapshots it before each test and
 * restoreMeera puts back its name, phone and photo afterwards.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;

import com.velvobex.model.ProfileInfo;
import com.velvobex.model.SyncData;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9, job 9: the profile from the dashboard menu: shown, edited and saved (online and offline), new photo. */
public class ProfileTest extends JobTestBase {

	/**
	 * Opens the profile from the menu and waits until edtName has text, which marks the profile as
	 * loaded; savingAProfileThatNeverLoadedSaysSo opens the screen without this wait.
	 */
	static ProfileActivity open(NewDashBoardActivity dashboard) throws Exception {
		shadowOf(dashboard).clickMenuItem(R.id.Profile);
		ProfileActivity profile = next(dashboard, ProfileActivity.class);
		waitFor(() -> text(profile, R.id.edtName).length() > 0);
		return profile;
	}

	static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Taps the photo, picks the dialog's choice, and hands the picker's result back to the screen. */
	static Intent pick(ProfileActivity profile, int choice, Intent result) {
		// The dialog item chooses the source: in these tests 0 asks for ACTION_CHOOSER and 1 for
		// ACTION_IMAGE_CAPTURE. receiveResult hands the given intent back as RESULT_OK, and the
		// started intent is returned so its action can be checked.
		profile.findViewById(R.id.imgProfile).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(choice);
		Intent asked = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(asked, Activity.RESULT_OK, result);
		return asked;
	}

	/**
	 * Bytes 0xFF 0xD8 are the JPEG start-of-image marker, so even a PNG picked from the gallery
	 * must come out re-encoded as JPEG.
	 */
	static void assertJpegBase64(String text) {
		byte[] b = Base64.decode(text, Base64.DEFAULT);
		assertTrue(b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8);
	}

	/**
	 * The tests read the server's changes straight from meera, so it must be the server's own
	 * record; seed keeps its text from before the test.
	 */
	JSONObject meera;
	String seed;

	@Before
	public void keepMeera() throws Exception {
		meera = SyncTest.find("users", "login_id", 7);
		seed = meera.toString();
	}

	@After
	public void restoreMeera() throws Exception {
		// Each field is parsed again from seed because meera itself has been changed by the test.
		for (String key : new String[] { "name", "phone", "photo" })
			meera.put(key, new JSONObject(seed).getString(key));
	}

	@Test
	public void theStoredProfileIsShownAndSavedOnlineOrQueuedOffline() throws Exception {
		NewDashBoardActivity dashboard = login("meera", "meera123");
		ProfileActivity profile = open(dashboard);
		assertEquals("Meera Iyer", text(profile, R.id.edtName));
		assertEquals("meera.iyer@example.com 9800000007 Valley School", text(profile, R.id.edtEmail) + " "
				+ text(profile, R.id.edtPhone) + " " + text(profile, R.id.edtSchool));

		type(profile, R.id.edtName, "Meera S Iyer");
		type(profile, R.id.edtPhone, "9800000077");
		click(profile, R.id.btnProfileSave);
		waitFor(() -> "Profile saved sucessfully...".equals(toast()));
		assertEquals("Meera S Iyer 9800000077", meera.getString("name") + " " + meera.getString("phone"));
		// Reopening the screen loads the profile again and shows the saved phone.
		assertEquals("9800000077", text(open(dashboard), R.id.edtPhone));

		// A null active network makes the app see no connection.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ProfileActivity offline = open(dashboard);
		type(offline, R.id.edtSchool, "Hill School");
		click(offline, R.id.btnProfileSave);
		// Offline, the same toast appears at once with no wait. The server keeps the old school,
		// and the change sits in the first SyncData row as a save-profile call whose form-encoded
		// params turn the space into +.
		assertEquals("Profile saved sucessfully...", toast());
		assertEquals("Valley School", meera.getString("school"));
		SyncData queued = VelvoBexApplication.Connection().findAll(SyncData.class).get(0);
		assertEquals("save-profile", queued.serviceMethod);
		assertTrue(queued.params.contains("school_name=Hill+School"));
		// Reopening while still offline shows the new school, so the screen shows the queued
		// change even though the server does not have it.
		assertEquals("Hill School", text(open(dashboard), R.id.edtSchool));
	}

	@Test
	public void aPhotoFromTheGalleryOrCameraIsStoredAsBase64() throws Exception {
		NewDashBoardActivity dashboard = login("meera", "meera123");
		ProfileActivity profile = open(dashboard);
		// A 40 by 30 bitmap is written as a PNG to the cache directory and returned as a file Uri,
		// as a gallery pick would be.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent asked = pick(profile, 0, new Intent().setData(Uri.fromFile(file)));
		assertEquals(Intent.ACTION_CHOOSER, asked.getAction());
		click(profile, R.id.btnProfileSave);
		waitFor(() -> "Profile saved sucessfully...".equals(toast()));
		assertJpegBase64(ProfileInfo.getProfile().profile_base);

		ProfileActivity again = open(dashboard);
		// The camera result carries the bitmap itself in the "data" extra instead of a Uri.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick(again, 1, new Intent().putExtra("data", photo)).getAction());
		click(again, R.id.btnProfileSave);
		waitFor(() -> "Profile saved sucessfully...".equals(toast()));
		assertJpegBase64(ProfileInfo.getProfile().profile_base);
	}

	@Test
	public void aSavedPhotoStaysWhenOnlyTheNameChangesAndACameraReturningNoPictureIsIgnored() throws Exception {
		NewDashBoardActivity dashboard = login("meera", "meera123");
		ProfileActivity profile = open(dashboard);
		// The first camera result has no data extra and must be ignored without error; only the
		// second result's bitmap is saved.
		pick(profile, 1, new Intent());
		pick(profile, 1, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		click(profile, R.id.btnProfileSave);
		waitFor(() -> "Profile saved sucessfully...".equals(toast()));
		String photo = ProfileInfo.getProfile().profile_base;
		assertJpegBase64(photo);

		ProfileActivity again = open(dashboard);
		type(again, R.id.edtName, "Meera S Iyer");
		// Clearing the toasts makes the wait below see this save's toast, not the identical one
		// from the save before.
		ShadowToast.reset();
		click(again, R.id.btnProfileSave);
		waitFor(() -> "Profile saved sucessfully...".equals(toast()));
		// Changing only the name must leave the stored Base64 photo exactly as it was.
		assertEquals(photo, ProfileInfo.getProfile().profile_base);
	}

	@Test
	public void savingAProfileThatNeverLoadedSaysSo() throws Exception {
		NewDashBoardActivity dashboard = login("meera", "meera123");
		// The network is turned off before the screen opens, so no profile loads; saving then
		// toasts a failure at once and leaves the m_pd progress dialog hidden.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		shadowOf(dashboard).clickMenuItem(R.id.Profile);
		ProfileActivity profile = next(dashboard, ProfileActivity.class);
		type(profile, R.id.edtName, "Meera S Iyer");
		click(profile, R.id.btnProfileSave);
		assertEquals("Could not save profile.", toast());
		assertFalse(profile.m_pd.isShowing());
	}
}
