package com.veldanix.promotion.Unity3d;

/**
 * Implemented by the Unity game to hear that something ended, such as a closed promotion.
 */
public interface SimpleCallback {
    void OnCallback();
}
