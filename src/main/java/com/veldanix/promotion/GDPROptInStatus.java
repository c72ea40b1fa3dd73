package com.veldanix.promotion;

/**
 * The player's consent choice, as GdprHelper.isVeldanixGdprOptin reports it.
 */
public enum GDPROptInStatus {
    GDPR_FIRST_LAUNCH(0),
    GDPR_ACCEPTED(1),
    GDPR_REFUSED(2);

    private final int value;

    GDPROptInStatus(int value) {
        this.value = value;
    }

    public int GetValue() {
        return value;
    }
}
