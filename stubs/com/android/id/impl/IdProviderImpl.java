/*
 * Returns StandInDevice.id whatever context is given.
 */
package com.android.id.impl;

import android.content.Context;

import device.StandInDevice;

/**
 * Stand-in for the framework class that Xiaomi devices ship: answers the stand-in device's ID.
 */
public class IdProviderImpl {

    public String getOAID(Context context) {
        return StandInDevice.id;
    }
}
