/*
 * Dims the whole Activity window except a hole over one target view, and places a text label
 * centred on the target, below it or, when that would run past the bottom, above it. The Builder
 * fills the fields of one GuideView, and show() adds it to the decor view. Layout, drawing and
 * touch each work out the target's rectangle again on every pass. A finished tap is judged by the
 * touch mode; when it counts, the view leaves its parent and then reports the target to the
 * listener.
 */
package app.guide.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.guide.listener.TargetClickListener;
import app.guide.mode.AlignMode;
import app.guide.mode.TouchDismissMode;

/** 引导层：遮罩整个窗口，目标区域保持透明，说明文字显示在目标旁边 */
public class GuideView extends FrameLayout {
  /**
   * Fill for the four strips drawn around the target; its colour is set once in the constructor.
   */
  private final Paint dimPaint = new Paint();
  private final TextView contentView;
  /**
   * Must be set through the Builder before show(): layout, drawing and touch all read its position
   * and size.
   */
  private View targetView;
  private AlignMode alignMode = AlignMode.auto;
  private TouchDismissMode touchDismissMode = TouchDismissMode.outside;
  private TargetClickListener targetClickListener;

  private GuideView(Context context) {
    super(context);
    // FrameLayout skips onDraw by default; without this the dim strips would never be painted.
    setWillNotDraw(false);
    dimPaint.setColor(0xB3000000);
    contentView = new TextView(context);
    contentView.setTextColor(Color.WHITE);
    contentView.setGravity(Gravity.CENTER);
    // The label is the only child this view adds, and onLayout places it by hand.
    addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }

  /** 盖在 Activity 的窗口上 */
  public void show() {
    // The context given to the Builder must be an Activity, or this cast throws.
    ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
    decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  private void dismiss() {
    ViewGroup parent = (ViewGroup) getParent();
    if (parent != null) {
      parent.removeView(this);
    }
    // The listener is called after the view has left its parent, and it receives the target view
    // rather than the view that was touched.
    if (targetClickListener != null) {
      targetClickListener.onTargetClick(targetView);
    }
  }

  /** 目标在本视图中的区域，每次布局和绘制时重新读取 */
  private Rect targetRect() {
    int[] target = new int[2];
    int[] self = new int[2];
    targetView.getLocationInWindow(target);
    getLocationInWindow(self);
    // Both positions are window coordinates, so subtracting gives the target's offset inside this
    // view: a target at (300, 500) and this view at (0, 75) give left 300 and top 425.
    int left = target[0] - self[0];
    int top = target[1] - self[1];
    return new Rect(left, top, left + targetView.getWidth(), top + targetView.getHeight());
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    Rect target = targetRect();
    int width = contentView.getMeasuredWidth();
    int height = contentView.getMeasuredHeight();
    // Centres the label on the target: a target centre of 40 and a label width of 200 give x =
    // -60.
    int x = target.centerX() - width / 2;
    if (alignMode == AlignMode.auto) {
      // Clamps x into the range 0 to getWidth() - width, so the -60 above becomes 0; in any other
      // mode the label may run off an edge.
      x = Math.max(0, Math.min(x, getWidth() - width));
    }
    // The label goes below the target when it fits, else above it. With a height of 1920, a target
    // bottom of 1800 and a label height of 150, 1950 > 1920, so the label's bottom meets the
    // target's top.
    int y = target.bottom + height <= getHeight() ? target.bottom : target.top - height;
    contentView.layout(x, y, x + width, y + height);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Rect target = targetRect();
    // The top and bottom strips span the full width, and the side strips cover only the target's
    // rows, so the target rectangle stays undrawn.
    canvas.drawRect(0, 0, getWidth(), target.top, dimPaint);
    canvas.drawRect(0, target.bottom, getWidth(), getHeight(), dimPaint);
    canvas.drawRect(0, target.top, target.left, target.bottom, dimPaint);
    canvas.drawRect(target.right, target.top, getWidth(), target.bottom, dimPaint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only the up event acts, so a press and drag is judged where the finger lifts.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      boolean onTarget = targetRect().contains((int) event.getX(), (int) event.getY());
      // anywhere always dismisses and outside dismisses only when the tap misses the target. Any
      // other mode compares false with onTarget, so it dismisses only on taps inside the target.
      if (touchDismissMode == TouchDismissMode.anywhere
          || (touchDismissMode == TouchDismissMode.outside) != onTarget) {
        dismiss();
      }
    }
    // Returning true for every event, ACTION_DOWN included, keeps the later up event coming here
    // and stops touches reaching the views underneath.
    return true;
  }

  public static class Builder {
    /**
     * Created up front; every setter writes straight into it, and build() returns that same
     * object.
     */
    private final GuideView guideView;

    public Builder(Context context) {
      guideView = new GuideView(context);
    }

    public Builder setContentText(String text) {
      guideView.contentView.setText(text);
      return this;
    }

    /** 文字大小，单位 sp */
    public Builder setContentTextSize(int size) {
      // Using sp makes the size follow the user's font-size setting.
      guideView.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
      return this;
    }

    public Builder setAlignMode(AlignMode alignMode) {
      guideView.alignMode = alignMode;
      return this;
    }

    public Builder setTouchDismissMode(TouchDismissMode touchDismissMode) {
      guideView.touchDismissMode = touchDismissMode;
      return this;
    }

    public Builder setTargetView(View targetView) {
      guideView.targetView = targetView;
      return this;
    }

    public Builder setTargetClickListener(TargetClickListener listener) {
      guideView.targetClickListener = listener;
      return this;
    }

    public GuideView build() {
      return guideView;
    }
  }
}
