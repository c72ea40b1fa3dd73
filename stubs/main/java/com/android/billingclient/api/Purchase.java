/* Part of the Play Billing stand-in: see BillingClient. A purchase made while the store is paid. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

  public static final class PurchaseState {
    public static final int PURCHASED = 1;
  }

  private final String productId;
  private final String purchaseToken;
  private final String orderId;
  boolean acknowledged = false;

  Purchase(String productId, String purchaseToken, String orderId) {
    this.productId = productId;
    this.purchaseToken = purchaseToken;
    this.orderId = orderId;
  }

  public List<String> getProducts() { return Collections.singletonList(productId); }

  public int getPurchaseState() { return PurchaseState.PURCHASED; }

  public String getPurchaseToken() { return purchaseToken; }

  public String getOrderId() { return orderId; }

  public boolean isAcknowledged() { return acknowledged; }

  /** The purchase as JSON, as it stands now. */
  public String getOriginalJson() {
    return String.format("{\"orderId\":\"%s\",\"productId\":\"%s\",\"purchaseToken\":\"%s\",\"purchaseState\":%d,\"acknowledged\":%b}",
        orderId, productId, purchaseToken, getPurchaseState(), acknowledged);
  }

  /** The stand-in signs nothing. */
  public String getSignature() { return ""; }
}
