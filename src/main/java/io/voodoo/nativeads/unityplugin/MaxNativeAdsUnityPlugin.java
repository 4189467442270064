/*
 * Provides static entry points for Unity that create one MaxNativeAdsUnityManager on the first
 * initialize. Every later call goes through the readiness check, so calls made before initialize
 * return false or do nothing.
 */
package io.voodoo.nativeads.unityplugin;

public class MaxNativeAdsUnityPlugin {
    /**
     * Set once by the first initialize and never reset in this class.
     */
    private static MaxNativeAdsUnityManager unityManager;

    private static boolean isReadyToInteractWithSdk() {
        if (unityManager == null) {
            return false;
        }
        return true;
    }

    /**
     * Later calls are ignored, including a different ad unit ID or callback they pass.
     */
    public static void initialize(String adUnitId, MaxNativeAdsUnityCallback unityCallback) {

            if (unityManager == null) {
                unityManager = new MaxNativeAdsUnityManager();
                unityManager.initialize(adUnitId, unityCallback);
            }

    }

    public static void loadAd() {
        if (!isReadyToInteractWithSdk()) {
            return;
        }
        unityManager.loadAd();
    }

    public static boolean isAdReadyToShow() {
        if (!isReadyToInteractWithSdk()) {
            return false;
        }
        return unityManager.isAdReadyToShow();
    }

    public static void showAd(String templateName, float x, float y, float width, float height) {
        if (!isReadyToInteractWithSdk()) {
            return;
        }
        unityManager.showAd(templateName, x, y, width, height);
    }

    public static void showAd(String templateName) {
        if (!isReadyToInteractWithSdk()) {
            return;
        }
        unityManager.showAd(templateName);
    }

    public static void hideAd() {
        if (!isReadyToInteractWithSdk()) {
            return;
        }
        unityManager.hideAd();
    }

    public static void setCustomData(String customData) {
        if (!isReadyToInteractWithSdk()) {
            return;
        }
        unityManager.setCustomData(customData);
    }

}
