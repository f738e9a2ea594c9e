// Stand-in for the support library's ContextCompat, which no registry we reach serves: hands the
// permission check on to the platform's own check for that context.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	/**
	 * Needs API 23 here, unlike the library, which also works below it.
	 */
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
