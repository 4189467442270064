/*
 * Stand-in for the AppLovin MAX ad service (not rebuilt): told when a shown ad earns revenue.
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
