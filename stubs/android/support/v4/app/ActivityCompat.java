// Stand-in for the support library's ActivityCompat, which no registry we reach serves: hands the
// permission request on to the platform's own request for that activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	/**
	 * Always calls the platform request, unlike the library, which below API 23 answers by itself.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
