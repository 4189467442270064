/*
 * Stand-in for the AppLovin MAX ad service (not rebuilt): an error handed to a listener.
 */
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
