/*
 * Turns an ad event into the JSON object that the Unity side receives: the event name and the
 * ad's or the error's fields.
 */
package io.voodoo.nativeads.unityplugin;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxNativeAdsUtils {

    public static String adEventToJson(String name, MaxAd ad) {
        try {
            return new JSONObject()
                    .put("name", name)
                    .put("adUnitId", ad.getAdUnitId())
                    .put("networkName", ad.getNetworkName())
                    .put("customData", ad.getCustomData())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String adEventToJson(String name, MaxError error) {
        try {
            return new JSONObject()
                    .put("name", name)
                    .put("message", error.getMessage())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
