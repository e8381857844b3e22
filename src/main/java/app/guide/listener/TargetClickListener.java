package app.guide.listener;

import android.view.View;

/** 目标 View 点击事件监听 */
public interface TargetClickListener {
  /**
   * Receives the clicked target view; the interface itself carries no dismiss rule.
   */
  void onTargetClick(View view);
  }
