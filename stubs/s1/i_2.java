/* Stand-in for the outside ad library's banner (ads are not rebuilt here); see k_2. */
package s1;

import android.content.Context;

public class i_2 extends k_2 {
    public i_2(Context context) {
        super(context);
    }
}
