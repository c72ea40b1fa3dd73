/* Part of the Play Billing stand-in: see BillingClient. One product of the catalogue. */
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public final class ProductDetails {

  public static final class OneTimePurchaseOfferDetails {
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
      this.priceAmountMicros = priceAmountMicros;
      this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getFormattedPrice() {
      // Always US formatting, whatever the device locale; Play Billing returns the price text the
      // store formats for the user.
      NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
      format.setCurrency(Currency.getInstance(priceCurrencyCode));
      return format.format(priceAmountMicros / 1_000_000.0);
    }

    public long getPriceAmountMicros() { return priceAmountMicros; }

    public String getPriceCurrencyCode() { return priceCurrencyCode; }
  }

  private final String productId;
  private final String title;
  private final String description;
  private final OneTimePurchaseOfferDetails offer;

  ProductDetails(String productId, String title, String description, long priceAmountMicros, String currency) {
    this.productId = productId;
    this.title = title;
    this.description = description;
    this.offer = new OneTimePurchaseOfferDetails(priceAmountMicros, currency);
  }

  public String getProductId() { return productId; }

  public String getTitle() { return title; }

  public String getDescription() { return description; }

  public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }
}
