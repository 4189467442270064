/*
 * Stand-in for the AppLovin MAX ad service (not rebuilt): an error that carries a message.
 */
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxError;

public class MaxErrorImpl implements MaxError {
    private final String message;

    public MaxErrorImpl(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
