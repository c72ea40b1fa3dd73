package com.veldanix.promotion;

/**
 * How PromotionManager.DownloadIfNecessaryAndDisplayVideo ended.
 */
public abstract class Result {

    /**
     * The video is shown.
     */
    public static class Success extends Result {
    }

    /**
     * No promotion list, no video in it, or a failed download.
     */
    public static class Error extends Result {
    }

    /**
     * The server was not reached, or stopped sending, within the download's time limit.
     */
    public static class TimeOut extends Result {
    }
}
