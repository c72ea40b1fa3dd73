/*
 * Bridges native game code to the Play Billing client. Static entry points called over JNI forward
 * to one lazily created instance, which connects the client, fetches product details, launches
 * purchase flows and reconciles owned purchases. It reports every outcome back through static
 * native callbacks as booleans and JSON strings. A connection success triggers a product query and
 * a startup ownership sync, and the first non-empty product fetch triggers another sync.
 * Concurrent sets of purchase tokens keep acknowledge and consume requests from being sent twice
 * and keep consumable grants from being delivered twice per session. Until init runs, the other
 * entry points only report failure or do nothing.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps Google Play Billing for the native side over JNI. Only primitives
 * (String / boolean) cross JNI - all purchase data is serialised to JSON on
 * this side.
 */
public class BillingManager implements PurchasesUpdatedListener
{
  private static final String TAG = "BillingManager";

  /** Flip to true only when actively debugging the ownership flow. */
  private static final boolean DEBUG_BILLING = false;

  /**
   * Logs at info level under TAG only when DEBUG_BILLING is set; callers still build the message
   * string either way.
   */
  private static void vlog (String msg)
  {
    if (DEBUG_BILLING) android.util.Log.i (TAG, msg);
  }

  /** Short tail of a purchase token for log correlation. */
  private static String tail (String s)
  {
    // Keeps the last six characters behind an ellipsis, so a token ending in "abc123" logs as
    // "…abc123"; null or shorter strings go through String.valueOf whole, and null prints as
    // "null".
    return (s != null && s.length () >= 6) ? "…" + s.substring (s.length () - 6) : String.valueOf (s);
  }

  private static String thread () { return Thread.currentThread ().getName (); }

  // -- product table ---------------------------------------------------------
  // The JSON sent to native uses the stable internal `name` ("remove_ads").
  // Play product IDs live in BY_SKU.

  private static final class Prod
  {
    /**
     * Internal name carried in the JSON sent to native and used as the key when native asks to
     * buy.
     */
    final String name;
    final String sku;
    /**
     * Consumables are consumed after purchase and granted only once the consume succeeds;
     * non-consumables are acknowledged and reported directly.
     */
    final boolean consumable;

    Prod (String name, String sku, boolean consumable)
    {
      this.name = name;
      this.sku = sku;
      this.consumable = consumable;
    }
  }

  /**
   * Insertion-ordered, so product queries list the products in registration order.
   */
  private static final Map<String, Prod> BY_NAME = new LinkedHashMap<> ();
  /**
   * Reverse lookup for products and purchases returned by the store; an ID not registered yields
   * null, and callers then fall back to the raw ID as the name.
   */
  private static final Map<String, Prod> BY_SKU = new HashMap<> ();

  static
  {
    register (new Prod ("remove_ads", "kchp.dunkshot_noads", false));
    register (new Prod ("star_pack1", "kchp.dunkshot_coins_pack1", true));
    register (new Prod ("extra_lives", "kchp.dunkshot_extra_lives", true));
  }

  /**
   * Indexes the product in both maps; a repeated name or ID replaces the earlier entry in that map
   * without warning.
   */
  private static void register (Prod p)
  {
    BY_NAME.put (p.name, p);
    BY_SKU.put (p.sku, p);
  }

  // -- state -----------------------------------------------------------------

  private final Activity _activity;
  /**
   * Built on the first startConnection and reused afterwards, including for later connection
   * attempts.
   */
  private BillingClient _billingClient;
  /**
   * Set once in init and never cleared, so a later init with another Activity keeps the first
   * Activity.
   */
  private static BillingManager _instance;

  private volatile boolean _connected = false;
  private volatile boolean _connecting = false;  // serialise startConnection
  private volatile boolean _productsFetchedOnline = false;  // set on the first non-empty product fetch
  /**
   * Keyed by store product ID and filled by every successful product query; launchPurchase and
   * purchaseToJson read it. Entries are overwritten but never removed.
   */
  private final Map<String, ProductDetails> _productDetails = new ConcurrentHashMap<> ();
  // Purchase tokens with an acknowledge / consume request in flight.
  private final Set<String> _acknowledgeInFlight = ConcurrentHashMap.newKeySet ();
  private final Set<String> _consumeInFlight = ConcurrentHashMap.newKeySet ();

  // Tokens already delivered to native after a successful consume, so the same
  // consumable purchase is never granted twice in a session.
  private final Set<String> _deliveredTokens = ConcurrentHashMap.newKeySet ();

  // Guard against re-entrant product queries.
  private final Set<String> _productQueryInFlight = ConcurrentHashMap.newKeySet ();

  // Product the player most recently tapped "Buy" on, so results from
  // onPurchasesUpdated can be attributed back to it.
  private volatile String _pendingPurchaseName = "";

  private BillingManager (Activity activity) { _activity = activity; }

  // ==========================================================================
  //  JNI-exposed entry points
  // ==========================================================================

  public static synchronized void init (Activity activity)
  {
    // Class-level synchronization keeps two concurrent init calls from creating two instances;
    // repeated calls reuse the instance and only retry the connection.
    if (_instance == null)
      _instance = new BillingManager (activity);
    _instance.startConnection ();
  }

  /** Re-run the online products query. */
  public static void refresh ()
  {
    // Does nothing before init; if the client is not ready, queryProducts reports the failure to
    // native.
    if (_instance != null)
      _instance.queryProducts ();
  }

  public static void purchase (String productName)
  {
    // Before init, the failure is reported synchronously on the caller's thread.
    if (_instance != null)
      _instance.launchPurchase (productName);
    else
      nativeOnPurchaseFailed (productName, "Billing not initialized");
  }

  public static void restore ()
  {
    // Before init, the restore fails at once; otherwise completion arrives later from
    // queryOwnedPurchases.
    if (_instance != null)
      _instance.queryOwnedPurchases (SOURCE_USER_RESTORE);
    else
      nativeOnRestoreComplete (false, "Billing not initialized");
  }

  /** Re-query products and owned purchases (as a startup reapply) when the client
   *  is ready; otherwise (re)start the connection, which does the same on success. */
  public static void syncEntitlements ()
  {
    if (_instance == null) return;  // init() not yet called
    if (_instance._billingClient == null || !_instance._billingClient.isReady ())
    {
      _instance.startConnection ();
      return;
    }
    _instance.queryProducts ();
    _instance.queryOwnedPurchases (SOURCE_STARTUP_REAPPLY);
  }

  // ==========================================================================
  //  Billing flow (private)
  // ==========================================================================

  private synchronized void startConnection ()
  {
    // Already connected: success is announced to native again without reconnecting or re-querying.
    if (_billingClient != null && _billingClient.isReady ())
    {
      nativeOnBillingInitialized (true);
      return;
    }
    // Together with the synchronized method, this flag allows only one attempt to be outstanding;
    // it is cleared in the setup or disconnect callbacks, not here.
    if (_connecting) return;  // a connection attempt is already in flight
    _connecting = true;
    if (_billingClient == null)
    {
      // Pending one-time purchases are enabled, so updates and queries can return purchases not
      // yet PURCHASED, which handlePurchase reports as pending.
      _billingClient = BillingClient.newBuilder (_activity)
          .setListener (this)
          .enablePendingPurchases (PendingPurchasesParams.newBuilder ().enableOneTimeProducts ().build ())
          .enableAutoServiceReconnection ()
          .build ();
    }

    _billingClient.startConnection (new BillingClientStateListener ()
      {
        @Override
        public void onBillingSetupFinished (BillingResult result)
        {
          int code = result.getResponseCode ();
          boolean ok = (code == BillingClient.BillingResponseCode.OK);
          vlog ("onBillingSetupFinished ok=" + ok + " code=" + code + " msg=" + result.getDebugMessage ());
          // A DEVELOPER_ERROR is not reported to native as an init result.
          if (!ok && code == BillingClient.BillingResponseCode.DEVELOPER_ERROR)
          {
            return;
          }
          // Reached on success and on every failure except DEVELOPER_ERROR; clearing the flag lets
          // a later init or syncEntitlements start a new attempt.
          _connecting = false;
          _connected = ok;
          vlog ("billing connected=" + ok + " code=" + code);
          nativeOnBillingInitialized (ok);
          if (ok)
          {
            queryProducts ();
            queryOwnedPurchases (SOURCE_STARTUP_REAPPLY);  // reconciles entitlements across reinstalls
          }
        }

        @Override
        public void onBillingServiceDisconnected ()
        {
          // enableAutoServiceReconnection (above) re-starts the connection.
          _connected = false;
          // Clearing _connecting lets an explicit startConnection proceed if the client is still
          // not ready.
          _connecting = false;
          vlog ("onBillingServiceDisconnected");
        }
      });
  }

  private void queryProducts ()
  {
    if (_billingClient == null || !_billingClient.isReady ())
    {
      nativeOnProductsResponse (false, "[]", "Billing not ready");
      return;
    }
    // The fixed key makes the set act as a single flag. The add fails while a query is
    // outstanding, and the callback removes the key before anything else. A skipped call reports
    // nothing to native.
    if (!_productQueryInFlight.add ("inapp"))
      return;  // a product query is already running

    List<QueryProductDetailsParams.Product> products = new ArrayList<> ();
    for (Prod p : BY_NAME.values ())
    {
      products.add (QueryProductDetailsParams.Product.newBuilder ()
          .setProductId (p.sku)
          .setProductType (BillingClient.ProductType.INAPP)
          .build ());
    }

    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder ()
        .setProductList (products)
        .build ();

    _billingClient.queryProductDetailsAsync (params, (result, queryResult) ->
    {
      _productQueryInFlight.remove ("inapp");
      if (result.getResponseCode () != BillingClient.BillingResponseCode.OK)
      {
        vlog ("queryProductDetails failed: " + result.getDebugMessage ());
        nativeOnProductsResponse (false, "[]", result.getDebugMessage ());
        return;
      }

      List<ProductDetails> details = queryResult.getProductDetailsList ();
      // The first non-empty fetch sets the online-proof flag and triggers an
      // ownership sync below; later empty fetches don't clear it.
      boolean firstOnline = !details.isEmpty () && !_productsFetchedOnline;
      if (firstOnline) _productsFetchedOnline = true;
      JSONArray arr = new JSONArray ();
      for (ProductDetails d : details)
      {
        // Cached before native hears of the products, so a purchase requested in response finds
        // the details.
        _productDetails.put (d.getProductId (), d);
        arr.put (productToJson (d));
      }
      vlog ("products fetched: " + details.size ());
      nativeOnProductsResponse (true, arr.toString (), "");
      if (!queryResult.getUnfetchedProductList ().isEmpty ())
        vlog ("unfetched products: " + queryResult.getUnfetchedProductList ().size ()
              + " (check Play Console status / signing key)");
      if (firstOnline)
        queryOwnedPurchases (SOURCE_STARTUP_REAPPLY);  // re-sync ownership now that online proof exists
    });
  }

  /**
   * On a JSON error the partly filled object is still returned, so some keys may be missing.
   */
  private JSONObject productToJson (ProductDetails details)
  {
    JSONObject o = new JSONObject ();
    try
    {
      Prod p = BY_SKU.get (details.getProductId ());
      // Falls back to the store ID when the product is not in the table.
      o.put ("name", p != null ? p.name : details.getProductId ());
      o.put ("id", details.getProductId ());
      o.put ("title", details.getTitle ());
      o.put ("description", details.getDescription ());

      String price = "";
      double priceValue = 0.0;
      String currency = "";
      // Without a one-time offer, price and currency stay empty and priceValue stays 0.0.
      ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails ();
      if (offer != null)
      {
        price = offer.getFormattedPrice ();
        // Converts micros to whole units, so 1990000 micros becomes 1.99.
        priceValue = offer.getPriceAmountMicros () / 1_000_000.0;
        currency = offer.getPriceCurrencyCode ();
      }
      o.put ("price", price);
      o.put ("priceValue", priceValue);
      o.put ("currencyCode", currency);

      o.put ("type", typeStringFor (p));
    }
    catch (Exception e)
    {
      vlog ("productToJson failed: " + e);
    }
    return o;
  }

  private static String typeStringFor (Prod p)
  {
    // A null product, meaning one not in the table, counts as non_consumable.
    return (p != null && p.consumable) ? "consumable" : "non_consumable";
  }

  private void launchPurchase (String productName)
  {
    Prod p = BY_NAME.get (productName);
    if (p == null)
    {
      nativeOnPurchaseFailed (productName, "Unknown product: " + productName);
      return;
    }
    if (_billingClient == null || !_billingClient.isReady ())
    {
      nativeOnPurchaseFailed (productName, "Billing not ready");
      return;
    }
    // Details are keyed by store ID, so a product can be bought only after a product query has
    // returned it.
    ProductDetails details = _productDetails.get (p.sku);
    if (details == null)
    {
      // Re-fetch once; caller can retry.
      queryProducts ();
      nativeOnPurchaseFailed (productName, "Product details not loaded");
      return;
    }

    // Recorded before the flow starts so onPurchasesUpdated can name the product in cancel and
    // failure events; a second purchase started before the first returns overwrites it.
    _pendingPurchaseName = productName;

    // The flow is launched on the UI thread, so the JNI caller returns before it starts; a non-OK
    // launch result is reported as a failure from that thread.
    _activity.runOnUiThread (() ->
    {
      List<BillingFlowParams.ProductDetailsParams> paramsList =
        Collections.singletonList (
          BillingFlowParams.ProductDetailsParams.newBuilder ()
            .setProductDetails (details)
            .build ());
      BillingFlowParams flowParams = BillingFlowParams.newBuilder ()
          .setProductDetailsParamsList (paramsList)
          .build ();
      BillingResult result = _billingClient.launchBillingFlow (_activity, flowParams);
      if (result.getResponseCode () != BillingClient.BillingResponseCode.OK)
        nativeOnPurchaseFailed (productName, result.getDebugMessage ());
    });
  }

  // ==========================================================================
  //  PurchasesUpdatedListener - fresh purchase flow
  // ==========================================================================

  @Override
  public void onPurchasesUpdated (BillingResult result, List<Purchase> purchases)
  {
    int code = result.getResponseCode ();
    // Read once so every event raised in this call carries the same name.
    String name = _pendingPurchaseName;
    vlog ("onPurchasesUpdated code=" + code + " product=" + name
          + " purchases=" + (purchases == null ? 0 : purchases.size ()) + " thread=" + thread ());

    if (code == BillingClient.BillingResponseCode.USER_CANCELED)
    {
      nativeOnPurchaseCanceled (name);
      return;
    }
    if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
    {
      // The account already owns this item; run a restore so it unlocks
      // without a new charge.
      queryOwnedPurchases (SOURCE_USER_RESTORE);
      return;
    }
    // OK with a null purchase list falls through to the failure report below.
    if (code == BillingClient.BillingResponseCode.OK && purchases != null)
    {
      for (Purchase p : purchases)
        handlePurchase (p, SOURCE_PURCHASE);
      return;
    }

    // Any other code, such as a service or network error, is reported as a failure under the
    // pending product name.
    nativeOnPurchaseFailed (name, result.getDebugMessage ());
  }

  /**
   * The source picks the native event. A fresh buy yields success or pending. A user restore
   * yields restored with fromStartup false. A startup reapply yields restored with fromStartup
   * true and no pending events.
   */
  private static final int SOURCE_PURCHASE        = 0;
  private static final int SOURCE_USER_RESTORE    = 1;  // "Restore Purchases" tap
  private static final int SOURCE_STARTUP_REAPPLY = 2;  // background entitlement sync

  private void handlePurchase (Purchase purchase, int source)
  {
    List<String> skus = purchase.getProducts ();
    // Only a purchase's first product is considered; a purchase with no products gets an empty ID,
    // which matches no table entry.
    String sku = skus.isEmpty () ? "" : skus.get (0);
    Prod p = BY_SKU.get (sku);
    // Internal name for events; the raw sku as a fallback for unknown products.
    String name = (p != null) ? p.name : sku;

    // Any state other than PURCHASED, such as PENDING, grants nothing.
    if (purchase.getPurchaseState () != Purchase.PurchaseState.PURCHASED)
    {
      vlog ("purchase pending, not granting: " + skus);
      // Only report pending for a fresh purchase, not for restore / startup reapply.
      if (source == SOURCE_PURCHASE) nativeOnPurchasePending (name);
      return;
    }

    String token = purchase.getPurchaseToken ();

    // Purchases of products not in the table take the non-consumable branch.
    if (p != null && p.consumable)
    {
      // Consumables are consumed first and delivered to native once the
      // consume succeeds.
      vlog ("consumable reached: " + name + " src=" + source
          + " token=" + tail (token) + " thread=" + thread ());
      // The receipt JSON is built now and delivered unchanged if the consume succeeds; a failed
      // consume raises a pending event only for a fresh buy.
      consumePurchase (token,
                       name,
                       purchaseToJson (purchase, p),
                       source == SOURCE_PURCHASE);
    }
    else
    {
      // The acknowledge is sent asynchronously, and the report below goes out without waiting for
      // its result.
      acknowledgeIfNeeded (purchase);
      String receiptJson = purchaseToJson (purchase, p);
      if (source == SOURCE_PURCHASE)
        nativeOnPurchaseSuccess (receiptJson);                         // fresh buy
      else
        nativeOnPurchaseRestored (receiptJson, source == SOURCE_STARTUP_REAPPLY);  // reapply on launch, explicit on tap
    }
  }

  private void acknowledgeIfNeeded (Purchase purchase)
  {
    String token = purchase.getPurchaseToken ();
    if (purchase.isAcknowledged ())
      return;
    // A successful ack leaves the token in the set, so it is not sent again this session; only a
    // failed ack removes it for a later retry.
    if (!_acknowledgeInFlight.add (token))
      return;  // ack already sent for this token

    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder ()
        .setPurchaseToken (token)
        .build ();
    _billingClient.acknowledgePurchase (params, result ->
    {
      vlog ("acknowledgePurchase: " + result.getResponseCode ());
      if (result.getResponseCode () != BillingClient.BillingResponseCode.OK)
        _acknowledgeInFlight.remove (token);
    });
  }

  private void consumePurchase (String purchaseToken, String productName,
                                String receiptJson, boolean alertOnPending)
  {
    // Skip if a consume for this token is already running this session. The
    // guard is released only when the consume fails, so a later pass can retry.
    if (!_consumeInFlight.add (purchaseToken))
    {
      vlog ("consume already in flight, skipping duplicate: token=" + tail (purchaseToken) + " thread=" + thread ());
      return;
    }

    ConsumeParams params = ConsumeParams.newBuilder ()
        .setPurchaseToken (purchaseToken)
        .build ();

    _billingClient.consumeAsync (params, (result, token) ->
    {
      vlog ("consumeAsync: " + result.getResponseCode () + " " + productName + " token=" + tail (purchaseToken));
      // After a success the token stays in _consumeInFlight, so later restores of the same token
      // skip the consume; _deliveredTokens also limits each token to one success event.
      if (result.getResponseCode () == BillingClient.BillingResponseCode.OK)
      {
        // Single delivery point: dispatch only if this token wasn't already delivered.
        if (_deliveredTokens.add (purchaseToken))
        {
          nativeOnPurchaseSuccess (receiptJson);
        }
        else
        {
          vlog ("duplicate delivery suppressed: " + productName + " token=" + tail (purchaseToken) + " thread=" + thread ());
        }
      }
      else
      {
        // Release so a later pass can retry the consume for this failed token.
        _consumeInFlight.remove (purchaseToken);
        // Restore and startup passes retry without telling native; only a fresh buy reports
        // pending when the consume fails.
        if (alertOnPending)
          nativeOnPurchasePending (productName);
      }
    });
  }

  /**
   * Same shape as productToJson plus transaction and receipt fields; price data comes from cached
   * details and stays empty or 0.0 if products were not fetched.
   */
  private String purchaseToJson (Purchase purchase, Prod p)
  {
    JSONObject o = new JSONObject ();
    try
    {
      List<String> skus = purchase.getProducts ();
      String sku = skus.isEmpty () ? "" : skus.get (0);
      o.put ("name", p != null ? p.name : sku);
      o.put ("id", sku);
      // A purchase without an order ID gets an empty transactionID.
      o.put ("transactionID", purchase.getOrderId () != null ? purchase.getOrderId () : "");
      // The raw purchase JSON and its signature, for receipt verification.
      o.put ("receipt", purchase.getOriginalJson ());
      o.put ("receiptCipheredPayload", purchase.getSignature ());

      String price = "";
      double priceValue = 0.0;
      String currency = "";
      ProductDetails details = _productDetails.get (sku);
      if (details != null && details.getOneTimePurchaseOfferDetails () != null)
      {
        price = details.getOneTimePurchaseOfferDetails ().getFormattedPrice ();
        priceValue = details.getOneTimePurchaseOfferDetails ().getPriceAmountMicros () / 1_000_000.0;
        currency = details.getOneTimePurchaseOfferDetails ().getPriceCurrencyCode ();
      }
      o.put ("price", price);
      o.put ("priceValue", priceValue);
      o.put ("currencyCode", currency);
      o.put ("type", typeStringFor (p));
    }
    catch (Exception e)
    {
      vlog ("purchaseToJson failed: " + e);
    }
    return o.toString ();
  }

  // ==========================================================================
  //  Restore / startup reapply - queryPurchasesAsync
  // ==========================================================================

  private void queryOwnedPurchases (int source)
  {
    boolean isRestore = (source == SOURCE_USER_RESTORE);
    if (_billingClient == null || !_billingClient.isReady ())
    {
      // A startup reapply fails without telling native; only a user restore hears back.
      if (isRestore) nativeOnRestoreComplete (false, "Billing not ready");
      return;
    }

    QueryPurchasesParams params = QueryPurchasesParams.newBuilder ()
        .setProductType (BillingClient.ProductType.INAPP)
        .build ();

    _billingClient.queryPurchasesAsync (params, (result, purchases) ->
    {
      if (result.getResponseCode () != BillingClient.BillingResponseCode.OK)
      {
        vlog ("queryPurchases failed: " + result.getDebugMessage ());
        if (isRestore) nativeOnRestoreComplete (false, result.getDebugMessage ());
        return;
      }
      // Collect the names of owned (purchased, not pending) non-consumables
      // while handing every purchase to handlePurchase.
      JSONArray ownedNonConsumable = new JSONArray ();

      for (Purchase p : purchases)
      {
        // Pending purchases still go to handlePurchase but are not counted as owned.
        if (p.getPurchaseState () == Purchase.PurchaseState.PURCHASED)
        {
          // Every product of a purchase is checked here, unlike handlePurchase, which uses only
          // the first.
          for (String sku : p.getProducts ())
          {
            Prod prod = BY_SKU.get (sku);
            if (prod != null && !prod.consumable)
              ownedNonConsumable.put (prod.name);
          }
        }
        // Consumables are passed on too, so ones bought earlier but never consumed are consumed
        // and granted here.
        handlePurchase (p, source);
      }

      vlog ("ownership sync: owned=" + ownedNonConsumable
            + " onlineProof=" + _productsFetchedOnline);

      // _productsFetchedOnline tells native whether products were fetched online
      // this session.
      nativeOnOwnershipSync (ownedNonConsumable.toString (), _productsFetchedOnline);
      // Sent only for a user restore, after the ownership sync, and also when no purchases were
      // found.
      if (isRestore) nativeOnRestoreComplete (true, "");
    });
  }

  // ==========================================================================
  //  JNI callbacks into native code
  // ==========================================================================

  private static native void nativeOnProductsResponse (boolean ok, String productsJson, String errorMessage);
  /**
   * Receives fresh non-consumable purchases and every consumable whose consume succeeds, including
   * consumes started by a restore or startup pass.
   */
  private static native void nativeOnPurchaseSuccess (String purchaseJson);
  /**
   * fromStartup is true for a startup reapply and false for a user restore.
   */
  private static native void nativeOnPurchaseRestored (String purchaseJson, boolean fromStartup);
  private static native void nativeOnPurchaseFailed (String productName, String errorMessage);
  private static native void nativeOnPurchaseCanceled (String productName);
  private static native void nativeOnPurchasePending (String productName);
  private static native void nativeOnRestoreComplete (boolean ok, String errorMessage);
  private static native void nativeOnBillingInitialized (boolean ok);
  /**
   * canStrip receives _productsFetchedOnline at the time of the sync.
   */
  private static native void nativeOnOwnershipSync (String ownedNonConsumableJson, boolean canStrip);
}
