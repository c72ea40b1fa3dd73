/*
 * Checks BillingManager's static entry points, init, refresh, syncEntitlements, purchase and
 * restore, against the BillingClient stub, with ShadowBillingManager recording each native
 * callback as a Call of name and arguments in CALLS. Because that BillingClient calls its
 * listeners before returning, every callback is already in CALLS when an entry point returns, so
 * tests compare names and arguments right after the call. A test turns the store paid with
 * setStorePaid before initAndForget, and the After hook turns it back.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.host.ShadowBillingManager;
import org.cocos2dx.host.ShadowBillingManager.Call;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * instrumentedPackages lets Robolectric apply ShadowBillingManager to BillingManager, whose
 * package it would not otherwise instrument.
 */
@RunWith (RobolectricTestRunner.class)
@Config (shadows = ShadowBillingManager.class, instrumentedPackages = "org.cocos2dx.cpp")
public class BillingManagerTest
{
  private Activity activity;

  @Before
  public void startGame () throws Exception
  {
    // BillingManager keeps its instance for the whole process; each test is a new process here.
    Field instance = BillingManager.class.getDeclaredField ("_instance");
    instance.setAccessible (true);
    instance.set (null, null);
    // Old callbacks would shift the indexes the assertions read.
    ShadowBillingManager.CALLS.clear ();
    activity = Robolectric.buildActivity (Activity.class).setup ().get ();
  }

  @After
  public void unpaid () throws Exception
  {
    // paid is static, so a paying test would otherwise leave the store paid for whatever runs next
    // in the same class.
    setStorePaid (false);
  }

  /** The billing stand-in answers unpaid; only tests turn it paid. */
  private static void setStorePaid (boolean paid) throws Exception
  {
    // paid is package-private in BillingClient, hence reflection.
    Field field = BillingClient.class.getDeclaredField ("paid");
    field.setAccessible (true);
    field.setBoolean (null, paid);
  }

  private static List<String> names ()
  {
    List<String> names = new ArrayList<> ();
    for (Call call : ShadowBillingManager.CALLS)
      names.add (call.name ());
    return names;
  }

  private static List<Call> calls (String name)
  {
    List<Call> found = new ArrayList<> ();
    for (Call call : ShadowBillingManager.CALLS)
      if (call.name ().equals (name))
        found.add (call);
    return found;
  }

  // Initializes and drops the init callbacks, so CALLS holds only what the test does next.
  private void initAndForget ()
  {
    BillingManager.init (activity);
    ShadowBillingManager.CALLS.clear ();
  }

  @Test
  public void initConnectsThenReportsProductsAndOwnership ()
  {
    BillingManager.init (activity);

    assertEquals (List.of ("nativeOnBillingInitialized", "nativeOnProductsResponse",
                           "nativeOnOwnershipSync", "nativeOnOwnershipSync"), names ());
    assertEquals (List.of (true), ShadowBillingManager.CALLS.get (0).args ());
    // Owned products arrive as a JSON array of names; unpaid, nothing is owned, so it is empty.
    assertEquals (List.of ("[]", true), ShadowBillingManager.CALLS.get (2).args ());
  }

  @Test
  public void refreshReportsTheThreeProductsAsJson () throws Exception
  {
    initAndForget ();
    BillingManager.refresh ();

    assertEquals (List.of ("nativeOnProductsResponse"), names ());
    List<Object> args = ShadowBillingManager.CALLS.get (0).args ();
    assertEquals (true, args.get (0));
    // The last argument is empty on this successful response.
    assertEquals ("", args.get (2));
    JSONArray products = new JSONArray ((String) args.get (1));
    assertEquals (3, products.length ());
    JSONObject noAds = products.getJSONObject (0);
    assertEquals ("remove_ads", noAds.getString ("name"));
    // Purchases go by name; the store knows the product only by id.
    assertEquals ("kchp.dunkshot_noads", noAds.getString ("id"));
    assertEquals ("Remove Ads", noAds.getString ("title"));
    assertEquals ("Removes every ad from the game", noAds.getString ("description"));
    // The catalogue holds micros, which the BillingClient stub formats in the US locale: 1990000 /
    // 1000000 = 1.99, shown as "$1.99".
    assertEquals ("$1.99", noAds.getString ("price"));
    assertEquals (1.99, noAds.getDouble ("priceValue"), 1e-9);
    assertEquals ("USD", noAds.getString ("currencyCode"));
    assertEquals ("non_consumable", noAds.getString ("type"));
    assertEquals ("star_pack1", products.getJSONObject (1).getString ("name"));
    assertEquals ("consumable", products.getJSONObject (1).getString ("type"));
  }

  @Test
  public void purchaseOfAKnownProductEndsCanceledWhenUnpaid ()
  {
    initAndForget ();
    // With the store unpaid, launchBillingFlow answers USER_CANCELED, which arrives here as a
    // cancel carrying the product name.
    BillingManager.purchase ("remove_ads");

    assertEquals (List.of ("nativeOnPurchaseCanceled"), names ());
    assertEquals (List.of ("remove_ads"), ShadowBillingManager.CALLS.get (0).args ());
  }

  @Test
  public void purchaseOfAnUnknownNameFails ()
  {
    initAndForget ();
    BillingManager.purchase ("gold");

    assertEquals (List.of ("nativeOnPurchaseFailed"), names ());
    assertEquals (List.of ("gold", "Unknown product: gold"), ShadowBillingManager.CALLS.get (0).args ());
  }

  @Test
  public void entryPointsBeforeInitReportNotInitializedOrDoNothing ()
  {
    // No initAndForget: _instance was cleared in startGame, so all four run on a BillingManager
    // never initialized; refresh and syncEntitlements record nothing.
    BillingManager.refresh ();
    BillingManager.syncEntitlements ();
    BillingManager.purchase ("remove_ads");
    BillingManager.restore ();

    assertEquals (List.of ("nativeOnPurchaseFailed", "nativeOnRestoreComplete"), names ());
    assertEquals (List.of ("remove_ads", "Billing not initialized"), ShadowBillingManager.CALLS.get (0).args ());
    assertEquals (List.of (false, "Billing not initialized"), ShadowBillingManager.CALLS.get (1).args ());
  }

  @Test
  public void restoreSyncsOwnershipThenCompletes ()
  {
    initAndForget ();
    BillingManager.restore ();

    assertEquals (List.of ("nativeOnOwnershipSync", "nativeOnRestoreComplete"), names ());
    assertEquals (List.of ("[]", true), ShadowBillingManager.CALLS.get (0).args ());
    // Against the not-initialized case: true in the first slot and an empty message in the second.
    assertEquals (List.of (true, ""), ShadowBillingManager.CALLS.get (1).args ());
  }

  @Test
  public void syncEntitlementsQueriesProductsAndPurchasesAgain ()
  {
    initAndForget ();
    BillingManager.syncEntitlements ();

    assertEquals (List.of ("nativeOnProductsResponse", "nativeOnOwnershipSync"), names ());
    assertEquals (List.of ("[]", true), ShadowBillingManager.CALLS.get (1).args ());
  }

  @Test
  public void nonConsumableBoughtIsReportedWithItsReceiptAndAcknowledged () throws Exception
  {
    // Set before init, so the purchase flow returns OK with a new PURCHASED purchase.
    setStorePaid (true);
    initAndForget ();
    BillingManager.purchase ("remove_ads");

    assertEquals (List.of ("nativeOnPurchaseSuccess"), names ());
    JSONObject purchaseJson = new JSONObject ((String) ShadowBillingManager.CALLS.get (0).args ().get (0));
    assertEquals ("remove_ads", purchaseJson.getString ("name"));
    assertEquals ("kchp.dunkshot_noads", purchaseJson.getString ("id"));
    assertEquals ("$1.99", purchaseJson.getString ("price"));
    assertEquals ("non_consumable", purchaseJson.getString ("type"));
    JSONObject receipt = new JSONObject (purchaseJson.getString ("receipt"));
    // The receipt is the purchase JSON as it stood when read; acknowledged true shows
    // BillingManager acknowledged it before reporting success, since acknowledgePurchase completes
    // at once.
    assertEquals (purchaseJson.getString ("transactionID"), receipt.getString ("orderId"));
    assertTrue (receipt.getBoolean ("acknowledged"));
  }

  @Test
  public void consumableIsGrantedOnceAfterItsConsume () throws Exception
  {
    setStorePaid (true);
    initAndForget ();
    BillingManager.purchase ("star_pack1");
    BillingManager.restore ();
    BillingManager.syncEntitlements ();

    // One success across purchase, restore and sync: consumeAsync took the purchase out of the
    // owned map, so restore and sync had nothing to grant again.
    List<Call> granted = calls ("nativeOnPurchaseSuccess");
    assertEquals (1, granted.size ());
    JSONObject purchaseJson = new JSONObject ((String) granted.get (0).args ().get (0));
    assertEquals ("star_pack1", purchaseJson.getString ("name"));
    assertEquals ("consumable", purchaseJson.getString ("type"));
    // Consumed, so no longer owned.
    assertEquals (List.of ("[]", true), calls ("nativeOnOwnershipSync").get (0).args ());
  }

  @Test
  public void restoreReportsTheOwnedNonConsumables () throws Exception
  {
    setStorePaid (true);
    initAndForget ();
    BillingManager.purchase ("remove_ads");
    // Drops the purchase callbacks so indexes start at the restore.
    ShadowBillingManager.CALLS.clear ();
    BillingManager.restore ();

    assertEquals (List.of ("nativeOnPurchaseRestored", "nativeOnOwnershipSync", "nativeOnRestoreComplete"), names ());
    List<Object> restored = ShadowBillingManager.CALLS.get (0).args ();
    assertEquals ("remove_ads", new JSONObject ((String) restored.get (0)).getString ("name"));
    assertEquals (false, restored.get (1));
    // The acknowledged, unconsumed purchase stays owned, so the owned list now names it.
    assertEquals (List.of ("[\"remove_ads\"]", true), ShadowBillingManager.CALLS.get (1).args ());
  }
}
