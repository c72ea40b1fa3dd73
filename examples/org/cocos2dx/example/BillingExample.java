/*
 * Does the native game's part, and no more, under Robolectric: calls BillingManager's JNI entry
 * points as the game's C++ code would. The native stand-in prints each callback; the billing
 * stand-in is unpaid, so the purchase ends canceled.
 * Run it with: mvn -q test -Dtest=BillingExample
 */
package org.cocos2dx.example;

import android.app.Activity;

import org.cocos2dx.cpp.BillingManager;
import org.cocos2dx.host.ShadowBillingManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith (RobolectricTestRunner.class)
@Config (shadows = ShadowBillingManager.class, instrumentedPackages = "org.cocos2dx.cpp")
public class BillingExample
{
  @Test
  public void run ()
  {
    Activity game = Robolectric.buildActivity (Activity.class).setup ().get ();
    System.out.println ("-- init");
    BillingManager.init (game);
    System.out.println ("-- refresh");
    BillingManager.refresh ();
    System.out.println ("-- purchase remove_ads");
    BillingManager.purchase ("remove_ads");
    System.out.println ("-- purchase gold");
    BillingManager.purchase ("gold");
    System.out.println ("-- restore");
    BillingManager.restore ();
    System.out.println ("-- syncEntitlements");
    BillingManager.syncEntitlements ();
  }
}
