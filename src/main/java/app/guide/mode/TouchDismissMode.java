package app.guide.mode;

/**
 * Which touches dismiss the guide.
 */
public enum TouchDismissMode {
  /** 点击空白区域 dismiss */
  outside,
  /** 全屏任意点击 dismiss */
  anywhere,
  /** 点击目标区域 dismiss */
  targetView;
}
