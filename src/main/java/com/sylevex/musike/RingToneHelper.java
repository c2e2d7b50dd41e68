/*
 * Declares a single log tag constant and no methods or other state.
 */
package com.sylevex.musike;

public class RingToneHelper {
    private static final String TAG="RingToneHelper";
}
