/*
 * Stand-in for the outside ad library's banner size (ads are not rebuilt here): a width and a
 * height in dp.
 */
package s1;

import android.content.Context;

public class g_2 {
    /** The fixed banner, 320 x 50 dp. */
    public static final g_2 m = new g_2(320, 50);

    private final int width;
    private final int height;

    public g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The adaptive banner for a width in dp: that width, 50 dp high, 60 from 468 dp, 90 from 728. */
    public static g_2 a(Context context, int width) {
        return new g_2(width, width >= 728 ? 90 : width >= 468 ? 60 : 50);
    }

    public int b() {
        return height;
    }

    public int d() {
        return width;
    }
}
