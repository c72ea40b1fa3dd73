/*
 * Stand-in for the game's native C++ side, the host of BillingManager: a Robolectric shadow of
 * its nine native callbacks, used with
 * @Config(shadows = ShadowBillingManager.class, instrumentedPackages = "org.cocos2dx.cpp").
 * Each callback is printed with its arguments and kept in CALLS for its caller to read.
 */
package org.cocos2dx.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.BillingManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BillingManager.class)
public class ShadowBillingManager
{
  /** One native callback: its name and arguments. */
  public record Call (String name, List<Object> args)
  {
    @Override
    public String toString () { return name + args; }
  }

  public static final List<Call> CALLS = new ArrayList<> ();

  private static void record (String name, Object... args)
  {
    Call call = new Call (name, Arrays.asList (args));
    System.out.println ("native " + call);
    CALLS.add (call);
  }

  @Implementation
  protected static void nativeOnProductsResponse (boolean ok, String productsJson, String errorMessage)
  {
    record ("nativeOnProductsResponse", ok, productsJson, errorMessage);
  }

  @Implementation
  protected static void nativeOnPurchaseSuccess (String purchaseJson)
  {
    record ("nativeOnPurchaseSuccess", purchaseJson);
  }

  @Implementation
  protected static void nativeOnPurchaseRestored (String purchaseJson, boolean fromStartup)
  {
    record ("nativeOnPurchaseRestored", purchaseJson, fromStartup);
  }

  @Implementation
  protected static void nativeOnPurchaseFailed (String productName, String errorMessage)
  {
    record ("nativeOnPurchaseFailed", productName, errorMessage);
  }

  @Implementation
  protected static void nativeOnPurchaseCanceled (String productName)
  {
    record ("nativeOnPurchaseCanceled", productName);
  }

  @Implementation
  protected static void nativeOnPurchasePending (String productName)
  {
    record ("nativeOnPurchasePending", productName);
  }

  @Implementation
  protected static void nativeOnRestoreComplete (boolean ok, String errorMessage)
  {
    record ("nativeOnRestoreComplete", ok, errorMessage);
  }

  @Implementation
  protected static void nativeOnBillingInitialized (boolean ok)
  {
    record ("nativeOnBillingInitialized", ok);
  }

  @Implementation
  protected static void nativeOnOwnershipSync (String ownedNonConsumableJson, boolean canStrip)
  {
    record ("nativeOnOwnershipSync", ownedNonConsumableJson, canStrip);
  }
}
