package com.veldanix.promotion.Unity3d;

/**
 * Implemented by the Unity game to receive a yes / no answer, such as the player's consent.
 */
public interface BoolResultCallback {
    void OnResult(boolean status);
}
