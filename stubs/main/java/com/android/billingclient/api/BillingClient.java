/*
 * Stand-in for Google's Play Billing client (com.android.billingclient:billing), which no registry
 * here serves; billing services are not rebuilt. It holds only what BillingManager uses. It
 * connects at once, answers product queries from the catalogue billing-catalogue.csv, and answers
 * unpaid: a purchase flow ends in USER_CANCELED and nothing is owned. Only a test may set `paid`;
 * then a purchase flow ends OK with a PURCHASED purchase, which acknowledge marks acknowledged,
 * consume removes, and queryPurchasesAsync returns while it is owned. Listeners are called before
 * the call that hands them in returns.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

  public static final class BillingResponseCode {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;
  }

  public static final class ProductType {
    public static final String INAPP = "inapp";
  }

  public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult queryResult);
  }

  public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
  }

  public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
  }

  public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
  }

  public static final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;
    private final List<String> unfetchedProductList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList, List<String> unfetchedProductList) {
      this.productDetailsList = productDetailsList;
      this.unfetchedProductList = unfetchedProductList;
    }

    public List<ProductDetails> getProductDetailsList() { return productDetailsList; }

    /** IDs of the queried products that the catalogue lacks. */
    public List<String> getUnfetchedProductList() { return unfetchedProductList; }
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

    public Builder enableAutoServiceReconnection() { return this; }

    /**
     * A null listener is accepted here; Play Billing's build throws without one.
     */
    public BillingClient build() { return new BillingClient(listener); }
  }

  /** False: the store is unpaid. Set only by tests. */
  static boolean paid = false;

  private static Map<String, ProductDetails> catalogue;

  private final PurchasesUpdatedListener listener;
  /** Owned purchases by token, in purchase order. */
  private final Map<String, Purchase> owned = new LinkedHashMap<>();
  private boolean ready = false;

  private BillingClient(PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  /**
   * The context is ignored; Play Billing binds its service through it.
   */
  public static Builder newBuilder(Context context) { return new Builder(); }

  /**
   * Never turns false again: this stub has no disconnection, and onBillingServiceDisconnected is
   * never called.
   */
  public boolean isReady() { return ready; }

  public void startConnection(BillingClientStateListener stateListener) {
    ready = true;
    stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
  }

  /**
   * Answers even before startConnection, as do the other calls here; Play Billing reports
   * SERVICE_DISCONNECTED when the client is not ready.
   */
  public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
    List<ProductDetails> found = new ArrayList<>();
    List<String> unfetched = new ArrayList<>();
    for (QueryProductDetailsParams.Product product : params.productList) {
      ProductDetails details = getCatalogue().get(product.productId);
      if (details != null) found.add(details);
      else unfetched.add(product.productId);
    }
    responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
        new QueryProductDetailsResult(found, unfetched));
  }

  /**
   * Ignores the activity, shows no purchase screen, and buys only the first listed product.
   */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    if (!paid) {
      listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Payment canceled"), null);
    } else {
      String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
      Purchase purchase = new Purchase(productId, UUID.randomUUID().toString(), "GPA." + UUID.randomUUID());
      owned.put(purchase.getPurchaseToken(), purchase);
      listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
    }
    return new BillingResult(BillingResponseCode.OK, "");
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
    Purchase purchase = owned.get(params.purchaseToken);
    if (purchase != null) purchase.acknowledged = true;
    responseListener.onAcknowledgePurchaseResponse(resultOf(purchase != null));
  }

  public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
    boolean wasOwned = owned.remove(params.purchaseToken) != null;
    responseListener.onConsumeResponse(resultOf(wasOwned), params.purchaseToken);
  }

  public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
    // Ignores the product type in params and returns every owned purchase.
    responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned.values()));
  }

  private static BillingResult resultOf(boolean owned) {
    return owned
        ? new BillingResult(BillingResponseCode.OK, "")
        : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
  }

  /** Reads the catalogue once: product ID, title, description, price in micros, currency. */
  private static synchronized Map<String, ProductDetails> getCatalogue() {
    if (catalogue == null) {
      catalogue = new HashMap<>();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(
          BillingClient.class.getResourceAsStream("/billing-catalogue.csv"), StandardCharsets.UTF_8))) {
        for (String line; (line = reader.readLine()) != null; ) {
          if (line.isEmpty() || line.startsWith("#")) continue;
          String[] f = line.split(",");
          catalogue.put(f[0], new ProductDetails(f[0], f[1], f[2], Long.parseLong(f[3]), f[4]));
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return catalogue;
  }
}
