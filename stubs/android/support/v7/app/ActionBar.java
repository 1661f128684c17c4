/*
 * Stand-in for the support library's action bar, with the members the app calls under their
 * obfuscated names. Each one hands on to the framework's action bar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {

	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	/** Sets the title. */
	public void a(CharSequence title) {
		bar.setTitle(title);
	}

	/** Sets the icon from a drawable resource. */
	public void a(int resId) {
		bar.setIcon(resId);
	}

	/** Sets the icon. */
	public void a(Drawable icon) {
		bar.setIcon(icon);
	}

	/** Shows or hides the home icon. */
	public void a(boolean showHome) {
		bar.setDisplayShowHomeEnabled(showHome);
	}

	/** Shows or hides the up arrow beside the home icon. */
	public void b(boolean homeAsUp) {
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}
}
