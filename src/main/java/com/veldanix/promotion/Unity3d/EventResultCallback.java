package com.veldanix.promotion.Unity3d;

/**
 * Implemented by the Unity game to hear which promotion videos will be displayed.
 */
public interface EventResultCallback {
    /**
     * @param videosToDisplay JSON array of the video names, as the promotion list gives them.
     */
    void OnResult(String videosToDisplay);
}
