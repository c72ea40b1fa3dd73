package com.veldanix.promotion.Unity3d;

/**
 * Implemented by the Unity game to receive a PromotionResultEnum value.
 */
public interface IntResultCallback {
    void OnResult(int result);
}
