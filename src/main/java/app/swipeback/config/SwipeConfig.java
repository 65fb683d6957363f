/*
 * Holds the settings for swipe-to-close: colors, touch and edge sizes, sensitivity, scrim color
 * and alpha range, velocity and distance thresholds, the enabled flag, the drag edge and an
 * optional SwipeListener. Instances come only from the nested Builder, whose methods write
 * straight into one config that build() hands back. Getters expose the values, but enabled,
 * edgeSize, position and listener have no public setter.
 */
package app.swipeback.config;

import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;

/**
 * 滑动关闭配置.
 */
public class SwipeConfig {
    // 颜色 primary color.
    private int colorPrimary = -1;
    // 颜色 secondary color.
    private int colorSecondary = -1;
    // 触摸区域大小.
    private float touchSize = -1f;
    // 灵敏度.
    private float sensitivity = 1f;
    // scrim color.
    private int scrimColor = 0xff000000;
    // scrim开始透明度.
    private float scrimStartAlpha = 0.8f;
    // scrim结束透明度.
    private float scrimEndAlpha = 0f;
    // 速度阈值.
    private float velocityThreshold = 5f;
    // 距离阈值.
    private float distanceThreshold = 0.25f;
    // 是否可用.
    private boolean enabled = false;
    // 拖动区域高度与宽度的百分比.
    private float edgeSize = 0.18f;
    // 拖动位置.
    private EdgePosition position = EdgePosition.LEFT;

    /**
     * Null unless Builder.listener was called; getListener returns it unchanged, so callers must
     * handle null.
     */
    private SwipeListener listener;

    /**
     * Private, so only code inside SwipeConfig, in practice the nested Builder, can create a
     * config.
     */
    private SwipeConfig() {
        super();
    }

    public int getColorPrimary() {
        return colorPrimary;
    }

    public void setColorPrimary(int colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    public int getColorSecondary() {
        return colorSecondary;
    }

    public void setColorSecondary(int colorSecondary) {
        this.colorSecondary = colorSecondary;
    }

    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    public void setDistanceThreshold(float distanceThreshold) {
        this.distanceThreshold = distanceThreshold;
    }

    @ColorInt
    public int getScrimColor() {
        return scrimColor;
    }

    public void setScrimColor(@ColorInt int scrimColor) {
        this.scrimColor = scrimColor;
    }

    public float getScrimEndAlpha() {
        return scrimEndAlpha;
    }

    public void setScrimEndAlpha(float scrimEndAlpha) {
        this.scrimEndAlpha = scrimEndAlpha;
    }

    public float getScrimStartAlpha() {
        return scrimStartAlpha;
    }

    public void setScrimStartAlpha(float scrimStartAlpha) {
        this.scrimStartAlpha = scrimStartAlpha;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public float getTouchSize() {
        return touchSize;
    }

    public void setTouchSize(float touchSize) {
        this.touchSize = touchSize;
    }

    public float getVelocityThreshold() {
        return velocityThreshold;
    }

    public void setVelocityThreshold(float velocityThreshold) {
        this.velocityThreshold = velocityThreshold;
    }

    /**
     * Scales the argument by edgeSize rather than returning edgeSize itself; with the default
     * 0.18, getEdgeSize(1080f) gives 194.4f. The caller decides what the argument measures.
     */
    public float getEdgeSize(float percent) {
        return percent * edgeSize;
    }

    public SwipeListener getListener() {
        return listener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public EdgePosition getPosition() {
        return position;
    }

    /**
     * Fluent builder over the single SwipeConfig it creates. build() returns that same object
     * without copying, so builder calls made after build() change the config already handed out,
     * and repeated build() calls share one instance.
     */
    public static class Builder {
        private SwipeConfig config = new SwipeConfig();

        public Builder primaryColor(@ColorInt int color) {
            config.setColorPrimary(color);
            return this;
        }

        public Builder secondaryColor(@ColorInt int color) {
            config.setColorSecondary(color);
            return this;
        }

        public Builder distanceThreshold(@FloatRange(from = 0.1f, to = 0.9f) float threshold) {
            config.setDistanceThreshold(threshold);
            return this;
        }

        public Builder scrimColor(@ColorInt int color) {
            config.setScrimColor(color);
            return this;
        }

        public Builder scrimStartAlpha(@FloatRange(from = 0, to = 1) float alpha) {
            config.setScrimStartAlpha(alpha);
            return this;
        }

        public Builder scrimEndAlpha(@FloatRange(from = 0, to = 1) float alpha) {
            config.setScrimEndAlpha(alpha);
            return this;
        }

        public Builder sensitivity(float sensitivity) {
            config.setSensitivity(sensitivity);
            return this;
        }

        public Builder touchSize(float size) {
            config.setTouchSize(size);
            return this;
        }

        public Builder velocityThreshold(float threshold) {
            config.setVelocityThreshold(threshold);
            return this;
        }

        /**
         * enabled, edgeSize, listener and position are assigned as fields because SwipeConfig has
         * no setters for them. A config stays disabled unless enabled(true) is called.
         */
        public Builder enabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public Builder edgeSize(@FloatRange(from = 0, to = 1) float percent) {
            config.edgeSize = percent;
            return this;
        }

        public Builder listener(SwipeListener listener) {
            config.listener = listener;
            return this;
        }

        public Builder position(EdgePosition position) {
            config.position = position;
            return this;
        }

        public SwipeConfig build() {
            return config;
        }
    }
}
