/*
 * Counts ACTION_DOWN events reaching this layout per calendar day, in static fields shared by
 * every instance. Once the day's count passes the threshold, it intercepts touch events so its
 * children no longer receive them. The getters and setters read and replace that shared state.
 */
package jp.gr.java_conf.siranet.barcodereader;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.Date;

public class CustomRelativeLayout extends RelativeLayout {
  protected Context context;
  static String lastDate;
  static int threshold = 10;
  static int touchCount;

  public CustomRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initContext(context, attrs, 0);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      var date = (String) DateFormat.format("yyyyMMdd", new Date());
      // A new day string resets the count, so the limit applies per day. Example: with threshold
      // 10, the eleventh down of a day starts interception.
      if (!date.equals(lastDate)) {
        touchCount = 0;
        lastDate = date;
      }
      touchCount++;
    }
    // Checked for every event, not only downs, so after the limit is passed moves and ups are
    // intercepted too.
    return (touchCount > threshold);
  }

  private void initContext(Context context, AttributeSet attrs, int defStyleAttr) {
    this.context = context;
  }

  public String getLastDate() {
    return lastDate;
  }

  public int getThreshold() {
    return threshold;
  }

  public int getTouchNum() {
    return touchCount;
  }

  public void setAdTouchLastDate(String lastDate) {
    CustomRelativeLayout.lastDate = lastDate;
  }

  public void setThreshold(int threshold) {
    CustomRelativeLayout.threshold = threshold;
  }

  public void setTouchNum(int touch_num) {
    touchCount = touch_num;
  }
}
