/*
 * How createNativeAdView builds a native ad view: its format, position and size in pixels, and
 * the colours that replace the layout's own where they are not zero.
 */
package io.voodoo.nativeads.sdk.service;

/**
 * Immutable holder: every field is final and set only in the constructor.
 */
public class MaxNativeAdViewOptions {
    private final MaxNativeAdViewFormat adViewFormat;
    /**
     * Position and size are stored as given; no check rejects a zero or negative width or height.
     */
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    /**
     * Colours are packed ARGB ints; since zero stands for the layout's own colour, fully
     * transparent black cannot be requested.
     */
    private final int backgroundColor;
    private final int titleColor;
    private final int bodyColor;
    private final int advertiserColor;
    private final int buttonBackgroundColor;
    private final int buttonTextColor;

    /**
     * Arguments follow the field order; adViewFormat is not checked for null here.
     */
    public MaxNativeAdViewOptions(MaxNativeAdViewFormat adViewFormat, float x, float y, float width, float height,
                                  int backgroundColor, int titleColor, int bodyColor, int advertiserColor,
                                  int buttonBackgroundColor, int buttonTextColor) {
        this.adViewFormat = adViewFormat;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.backgroundColor = backgroundColor;
        this.titleColor = titleColor;
        this.bodyColor = bodyColor;
        this.advertiserColor = advertiserColor;
        this.buttonBackgroundColor = buttonBackgroundColor;
        this.buttonTextColor = buttonTextColor;
    }

    public MaxNativeAdViewFormat getAdViewFormat() {
        return adViewFormat;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getBodyColor() {
        return bodyColor;
    }

    public int getAdvertiserColor() {
        return advertiserColor;
    }

    public int getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }
}
