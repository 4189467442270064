/*
 * The layout that a native ad view is built from.
 */
package io.voodoo.nativeads.sdk.service;

public enum MaxNativeAdViewFormat {
    SQUARE_FORMAT,
    RECTANGLE_FORMAT
}
