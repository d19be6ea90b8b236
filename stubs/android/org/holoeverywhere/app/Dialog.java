/*
 * Stand-in for HoloEverywhere's org.holoeverywhere.app.Dialog. HoloEverywhere (a Holo-theme
 * backport) is not served by any public Maven repository any more, so this hands on to Android's
 * own Dialog.
 */
package org.holoeverywhere.app;

import android.content.Context;

/**
 * Android's Dialog under HoloEverywhere's name.
 */
public class Dialog extends android.app.Dialog {

	public Dialog(Context context) {
		super(context);
	}
}
