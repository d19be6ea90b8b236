/*
 * Checks that a first launch of the splash screen plays the intro video and opens login only once
 * the video's completion listener fires, and that a later launch finishes the splash at once and
 * goes to login. The end of playback is simulated by calling the listener that Robolectric's
 * shadow captured.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 9, job 1: the first start plays the intro video, then opens login; later starts skip it. */
public class StartTest extends JobTestBase {

	@Test
	public void firstStartPlaysTheVideoThenLogin() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		VideoView video = (VideoView) splash.findViewById(R.id.videoView1);
		assertEquals("android.resource://app.tga/2131099652", shadowOf(video).getVideoURIString());
		// The START state shows that playback began during setup.
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		LoginActivity login = next(splash, LoginActivity.class);
		assertTrue(shown(login, R.id.btnLogin));

		// The first launch has already run in this test, so this second one must finish
		// immediately without waiting for the video.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(again.isFinishing());
		next(again, LoginActivity.class);
	}
}
