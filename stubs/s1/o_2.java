/* Stand-in for the outside ad library's entry point (ads are not rebuilt here). */
package s1;

import android.content.Context;

import x1.b_2;
import x1.c_2;

public class o_2 {
    /** Starts the library: there is nothing to start, so the listener hears at once. */
    public static void a(Context context, c_2 listener) {
        listener.a(new b_2());
    }
}
