/*
 * Measures itself at the size given by AppUtils.getAdSize, converted from dp to pixels, while
 * keeping the parent's measure modes. In every other way it behaves as CustomRelativeLayout.
 */
package jp.gr.java_conf.siranet.barcodereader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CustomAdaptiveRelativeLayout extends CustomRelativeLayout {
  public CustomAdaptiveRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initContext(context, attrs, 0);
  }

  private void initContext(Context context, AttributeSet attrs, int defStyleAttr) {
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    var adSize = AppUtils.getAdSize(context);

    int widthSpec = (int) AppUtils.dpToPx(adSize.d(), context);
    int heightSpec = (int) AppUtils.dpToPx(adSize.b(), context);

    setMeasuredDimension(widthSpec, heightSpec);

    int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

    // super.onMeasure sets the final measured size again, using these pixel sizes in place of the
    // parent's.
    super.onMeasure(
        View.MeasureSpec.makeMeasureSpec(widthSpec, widthMode),
        View.MeasureSpec.makeMeasureSpec(heightSpec, heightMode)
                   );
  }
}
