package app.guide.listener;

import android.view.View;

/** 目标 View 点击事件监听 */
public interface TargetClickListener {
  /**
   * Receives the guide's target view.
   */
  void onTargetClick(View view);
  }
