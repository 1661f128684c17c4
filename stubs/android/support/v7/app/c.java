/*
 * Stand-in for the support library's base activity, which no registry here serves under this
 * name. Its action bar wraps the framework's own, so what the app sets shows on the screen.
 */
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {

	public ActionBar getSupportActionBar() {
		return new ActionBar(getActionBar());
	}
}
