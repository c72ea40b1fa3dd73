package com.veldanix.promotion;

import com.veldanix.promotion.Unity3d.SimpleCallback;

/**
 * Holds the callbacks that outlive the screens which run them.
 */
public class CallbackHandler {

    private static CallbackHandler instance = null;

    /**
     * Run by PromotionActivity when the promotion closes.
     */
    public SimpleCallback onPromoClosed;

    private CallbackHandler() {
    }

    public static CallbackHandler getInstance() {
        if (instance == null) {
            instance = new CallbackHandler();
        }
        return instance;
    }
}
