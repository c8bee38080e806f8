/*
 * Stand-in for the outside ad library's banner view (ads are not rebuilt here): it fetches
 * nothing, and once a request is loaded it shows a plain grey placeholder of its size. The unit id
 * and size it was given stay readable.
 */
package s1;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class k_2 extends View {
    private String adUnitId;
    private g_2 adSize;

    public k_2(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public g_2 getAdSize() {
        return adSize;
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    /** Loads a request: the placeholder shows. */
    public void b(f_2 request) {
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.d() * density), (int) (adSize.b() * density));
    }
}
