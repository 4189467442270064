/*
 * What the Unity side hands in to receive each ad event as a JSON string.
 */
package io.voodoo.nativeads.unityplugin;

public interface MaxNativeAdsUnityCallback {
    void onEvent(String json);
}
