package co.com.talvaDor;

import android.content.Context;

/**
 * Holds the Activity context set in MainActivity.onToggleClicked before the service starts.
 */
public final class Main {

	/**
	 * Stays null until the toggle first starts the service, and again once that activity is
	 * destroyed.
	 */
	static Context contexto;

}
