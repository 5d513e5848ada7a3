/*
 * Builds a full-screen dialog with no title bar. When showSplash is false, no content view is set.
 * The constructor only builds the dialog, so the caller must show and dismiss it.
 */
package com.miyu.game.lib.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A full-screen dialog: with showSplash, a placeholder splash of one solid colour. */
public class SplashDialog extends Dialog {

	public SplashDialog(Context context, boolean showSplash) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		if (showSplash) {
			View splash = new View(context);
			splash.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
			setContentView(splash);
		}
	}
}
