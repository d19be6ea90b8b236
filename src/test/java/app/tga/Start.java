package app.tga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): launches SplashActivity in Robolectric, the app's host here,
 * against the API stand-in, lets the intro video end as the player would, and prints the screen
 * it reached.
 */
public class Start extends JobTestBase {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf((VideoView) splash.findViewById(R.id.videoView1)).getOnCompletionListener().onCompletion(null);
		Activity screen = next(splash, LoginActivity.class);
		waitFor(() -> true);
		StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
		print(screen.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	static void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "";
			if (text.getHint() != null && shown.isEmpty())
				shown = "[" + text.getHint() + "]";
			if (!shown.isEmpty())
				out.append("  ").append(shown).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), out);
	}
}
