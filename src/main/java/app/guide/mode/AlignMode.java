package app.guide.mode;

/**
 * How the guide's text aligns with its target.
 */
public enum AlignMode {
  /** 自动调整对齐方式 */
  auto,
  /** 保持和目标中心对齐 */
  center;
  }
