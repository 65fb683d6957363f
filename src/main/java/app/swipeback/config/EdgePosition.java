package app.swipeback.config;

/**
 * For VERTICAL and HORIZONTAL, ShadowDrawer picks the side from the decor view's current offset.
 */
public enum EdgePosition {
    // 左.
    LEFT,
    // 右.
    RIGHT,
    // 上.
    TOP,
    // 下.
    BOTTOM,
    // 垂直方向.
    VERTICAL,
    // 水平方向.
    HORIZONTAL,
}
