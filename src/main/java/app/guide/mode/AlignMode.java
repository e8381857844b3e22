package app.guide.mode;

/**
 * Chooses how the guide aligns with its target; constants document both options.
 */
public enum AlignMode {
  /** 自动调整对齐方式 */
  auto,
  /** 保持和目标中心对齐 */
  center;
  }
