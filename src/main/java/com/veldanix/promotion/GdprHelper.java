/*
 * Singleton that holds the host activity and answers consent questions from the package's
 * ".promotion" shared preferences, which store the policy JSON, the opt-in boolean and an age.
 * setActivity must come first: setNotGDPRCountry, isVeldanixGdprOptin, isFirstPopUpAvailable and
 * returnGDPRAge throw RuntimeException without it, getInitialData only logs the failure, and the
 * two window openers log and return. getInitialData fills the static PopUpWindowDto cache from the
 * stored JSON or from the server, and the query methods parse the stored JSON lazily when the
 * cache is empty. showCpOrGdpr sends a first launch to PopUpActivity and otherwise asks the
 * PromotionManager to show a video, reporting result codes through IntResultCallback.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.veldanix.promotion.Dto.PopUpWindowDto;
import com.veldanix.promotion.Unity3d.BoolResultCallback;
import com.veldanix.promotion.Unity3d.EventResultCallback;
import com.veldanix.promotion.Unity3d.IntResultCallback;
import com.veldanix.promotion.Unity3d.PromotionResultEnum;
import com.veldanix.promotion.Unity3d.SimpleCallback;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class GdprHelper {

    /**
     * Keys in the ".promotion" file; GdprActivity and PopUpActivity also write the opt-in key.
     */
    public final static String SHARED_PREFS_GDPR_OPTIN_KEY = "PlayerGDPROptIn";
    public final static String SHARED_PREFS_Policies_Json = "VeldanixPoliciesJson";
    public final static String SHARED_PREFS_CCPA_AGE = "PlayerCCPAAge";

    private static GdprHelper instance = null;
    /**
     * Static, so the parsed policy is shared by every caller. The query methods parse stored JSON
     * only while this is null, whereas getInitialData overwrites it and getPopUpWindow fills it
     * with a default.
     */
    private static PopUpWindowDto popUpWindowDto;

    private JSONLoader jsonLoader;
    private static final String TAG = "GdprHelper";

    private Activity activity = null;

    private WaterfallLoader waterfallLoader;
    private Waterfall waterfallInterstitial = null;

    private GdprHelper() {
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static GdprHelper getInstance() {
        if (instance == null) {
            instance = new GdprHelper();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public interface PromotionLoadCallback {
        void OnPromotionLoaded(boolean status);

        enum PromotionLoadError {
            UNDEFINED_ERROR,
            ALREADY_IN_PROGRESS
        }

        void OnPromotionFailedToLoad(PromotionLoadError error);
    }

    /**
     * On a first launch it opens the pop-up and returns without showing a promotion, reporting
     * __PROMOTION_GDPR_ACCEPTED or __PROMOTION_GDPR_REFUSED. Otherwise it hooks afCallback to the
     * promo close and asks the manager to display a video.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void showCpOrGdpr(PromotionManager promotionManager, IntResultCallback promotionLoaded, SimpleCallback afCallback, EventResultCallback videosToDisplayEventListener) {
        // Let's show the GDPR window first.
        if(GdprHelper.getInstance().isVeldanixGdprOptin().GetValue() == GDPROptInStatus.GDPR_FIRST_LAUNCH.GetValue())
        {
            Log.d(TAG, "showCpOrGdpr: value " + GdprHelper.getInstance().isVeldanixGdprOptin().GetValue());
            // The lambda becomes PopUpActivity.resultCallback and runs after the play button
            // closes the pop-up; afCallback fires after the result in both branches.
            GdprHelper.getInstance().openVeldanixGdprWindow(status -> {
                if (status) {
                    // Player has opt in / accepted the policies.
                    promotionLoaded.OnResult(PromotionResultEnum.__PROMOTION_GDPR_ACCEPTED.GetValue());

                } else {
                    // Player hasn't opt in / hasn't accepted the policies.
                    promotionLoaded.OnResult(PromotionResultEnum.__PROMOTION_GDPR_REFUSED.GetValue());
                }

                afCallback.OnCallback();
            });
            // A promotion needs a later call, once the choice is stored and the status is no
            // longer GDPR_FIRST_LAUNCH.
            return;

        }

        Log.d("ShowPromotion", "Trying to show promotion");

        // The handler must be set before the display starts so that closing the promo reaches
        // afCallback; it replaces any earlier handler.
        CallbackHandler.getInstance().onPromoClosed = () -> {
            afCallback.OnCallback();
        };
        Log.d("CP Inter", "Promo closed callback");


        // Success maps to PROMOTION_LOADED, while Error and TimeOut both map to
        // PROMOTION_FAILED_UNDEFINED_ERROR. A result of any other class reports nothing.
        promotionManager.DownloadIfNecessaryAndDisplayVideo(videosToDisplayEventListener, result ->{
            if (result instanceof Result.Success) {
                promotionLoaded.OnResult(PromotionResultEnum.PROMOTION_LOADED.GetValue());
                Log.d("CrossPromotion", "Video displayed successfully");
            }
            if (result instanceof Result.Error) {
                promotionLoaded.OnResult(PromotionResultEnum.PROMOTION_FAILED_UNDEFINED_ERROR.GetValue());
                Log.d("CrossPromotion", "Video not displayed : error");
            }
            if (result instanceof Result.TimeOut) {
                promotionLoaded.OnResult(PromotionResultEnum.PROMOTION_FAILED_UNDEFINED_ERROR.GetValue());
                Log.d("CrossPromotion", "Video not displayed : timeout");
            }
        });

    }

    /**
     * Stores a refusal, so isVeldanixGdprOptin then reports GDPR_REFUSED as long as the first
     * pop-up is enabled.
     */
    public void setNotGDPRCountry() {
        if (activity == null) {
            Log.e(TAG, "activity is not set.. Please set the activity");
            throw new RuntimeException("Activity not set.");
        }

        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".promotion", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        // Writing any value makes the key present, so once policy JSON is stored,
        // isVeldanixGdprOptin stops returning GDPR_FIRST_LAUNCH.
        edit.putBoolean(SHARED_PREFS_GDPR_OPTIN_KEY, false);
        edit.apply();
    }

    /**
     * Open the GDPR pop-up window.
     *
     * @param callback to receive the GDPR answer. You know if the Player is OptIn / OptOut.
     */
    public void openVeldanixGdprWindow(final BoolResultCallback callback) {
        // Without an activity the callback is never invoked.
        if (activity == null) {
            Log.e(TAG, "Activity is not set.. Please set the activity");
            return;
        }

        // Save the callback.
        PopUpActivity.resultCallback = callback;

        Intent gdprActivityIntent = new Intent(activity.getApplicationContext(), PopUpActivity.class);
        activity.startActivity(gdprActivityIntent);
        // Fades the pop-up in and gives the current screen no exit animation.
        activity.overridePendingTransition(R.anim.fade_in, 0);
    }

    public void openUnityVeldanixGdprWindow(final BoolResultCallback callback) {
        if (activity == null) {
            Log.e(TAG, "Activity is not set.. Please set the activity");
            return;
        }
        // Save the callback.
        PopUpActivity.resultCallback = callback;

        Intent gdprActivityIntent = new Intent(activity.getApplicationContext(), PopUpActivity.class);
        // PopUpActivity reads this flag; only Unity-launched pop-ups can be restarted from its
        // onDestroy.
        gdprActivityIntent.putExtra(PopUpActivity.IS_UNITY, true);
        activity.startActivity(gdprActivityIntent);
        activity.overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Checks the GDPR Player choice.
     *
     * @return GDPR_FIRST_LAUNCH if the player didn't make his decision yet, otherwise GDPR_ACCEPTED or GDPR_REFUSED.
     */
    public GDPROptInStatus isVeldanixGdprOptin() {
        if (activity == null) {
            Log.e(TAG, "activity is not set.. Please set the activity");
            throw new RuntimeException("Activity not set.");
        }

        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".promotion", Context.MODE_PRIVATE);
        // With no cached DTO and no stored JSON, the policies were never fetched, so it reports
        // first launch whatever the opt-in key holds.
        if (popUpWindowDto == null) {

            String popUpWindow = prefs.getString(SHARED_PREFS_Policies_Json, null);

            if (popUpWindow == null) {
                // never launched the app.
                return GDPROptInStatus.GDPR_FIRST_LAUNCH;
            } else {

                popUpWindowDto = getJSONLoader().getModelFromJson(popUpWindow);
            }
        }

        // When the first pop-up is disabled, it passes true for the opt-in key to
        // Utils.savePlayerPreference and reports GDPR_ACCEPTED, even after setNotGDPRCountry
        // stored false.
        if (popUpWindowDto.IsFirstPopUpAvailable == false) {
            Utils.savePlayerPreference(activity, SHARED_PREFS_GDPR_OPTIN_KEY, true);
            return GDPROptInStatus.GDPR_ACCEPTED;
        }

        // contains separates "no choice yet" from a stored false; the getBoolean default is never
        // used, because the key is present.
        if (prefs.contains(SHARED_PREFS_GDPR_OPTIN_KEY)) {

            if (prefs.getBoolean(GdprHelper.SHARED_PREFS_GDPR_OPTIN_KEY, false)) {
                // Player has opt in / accepted the policies.
                return GDPROptInStatus.GDPR_ACCEPTED;
            } else {
                // Player hasn't opt in / hasn't accepted the policies.
                return GDPROptInStatus.GDPR_REFUSED;
            }

        } else {
            // Player did not make his choice yet.
            return GDPROptInStatus.GDPR_FIRST_LAUNCH;
        }
    }

    /**
     * Returns false while no policy JSON is stored. Unlike isVeldanixGdprOptin, it writes nothing
     * to the preferences.
     */
    public boolean isFirstPopUpAvailable(){

        if(activity == null){
            Log.e(TAG, "activity is not set.. Please set the activity");
            throw new RuntimeException("Activity not set.");
        }

        if(popUpWindowDto == null){

            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName()+".promotion", Context.MODE_PRIVATE);
            String popUpWindow = prefs.getString(SHARED_PREFS_Policies_Json, null);
            if(popUpWindow == null){
                return false;
            }
            else {
                popUpWindowDto = getJSONLoader().getModelFromJson(popUpWindow);
            }
        }
        return popUpWindowDto.IsFirstPopUpAvailable;
    }

    /**
     * Returns 0 when no age is stored; PopUpActivity passes 18 for this key when its play button
     * is pressed.
     */
    public int returnGDPRAge(){
        if(activity == null){
            Log.e(TAG, "activity is not set.. Please set the activity");
            throw new RuntimeException("Activity not set.");
        }

        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName()+".promotion", Context.MODE_PRIVATE);
        return prefs.getInt(SHARED_PREFS_CCPA_AGE,0);
    }

    /**
     * Stored JSON takes precedence, so once a server copy is saved, this method never contacts the
     * server again. Any exception, including the missing-activity one, is logged here instead of
     * reaching the caller.
     */
    public void getInitialData() {
        try {

            if (activity == null) {
                Log.e(TAG, "activity is not set.. Please set the activity");
                throw new RuntimeException("Activity not set.");
            }

            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".promotion", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();

            if (prefs.getString(GdprHelper.SHARED_PREFS_Policies_Json, null) != null) {
                // get the file
                String popUpWindow = prefs.getString(GdprHelper.SHARED_PREFS_Policies_Json, null);
                popUpWindowDto = getJSONLoader().getModelFromJson(popUpWindow);
            } else {
                // get from Veldanix.
                PopUpWindowDto result = getJSONLoader().loadFromVeldanixServer();
                // The cache is set before persisting, so a failure while serialising still leaves
                // the server result in memory.
                popUpWindowDto = result;

                // save to shared preferences.
                edit.putString(GdprHelper.SHARED_PREFS_Policies_Json, getJSONLoader().getJsonFromModel(result));
                edit.apply();
            }

        } catch (Exception e) {
            Log.e("VeldanixSDKUnityHelper", "We got an error in region check" + e.getMessage());
        }
    }

    /**
     * Never returns null. The default DTO stays in the cache afterwards, so later queries use it
     * instead of parsing stored JSON.
     */
    public PopUpWindowDto getPopUpWindow(){
        if(popUpWindowDto == null){
            popUpWindowDto = getJSONLoader().getDefaultPopUpWindowDto();
        }

        return popUpWindowDto;
    }

    private void resetGDPROptin() {
        if (activity == null) {
            Log.e(TAG, "activity is not set.. Please set the activity");
            throw new RuntimeException("Activity not set.");
        }

        // Remove all values from SharedPreferences.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".promotion", Context.MODE_PRIVATE);
        // Clears the whole ".promotion" file, including the policy JSON and the age, which returns
        // isVeldanixGdprOptin to GDPR_FIRST_LAUNCH once the cache is empty.
        prefs.edit().clear().apply();
    }

    public String getLocaleCountry() {
        // From Android N the first entry of the locale list is used; older versions read the
        // single configuration locale. Both paths need the activity set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return activity.getApplicationContext().getResources().getConfiguration()
                    .getLocales().get(0).getCountry();
        } else {
            return activity.getApplicationContext()
                    .getResources().getConfiguration().locale.getCountry();
        }
    }


    /**
     * Creates the loader on first use and reuses it afterwards.
     */
    private JSONLoader getJSONLoader() {
        if (jsonLoader == null) {
            jsonLoader = new JSONLoader();
        }
        return jsonLoader;
    }

    /**
     * A loaded waterfall is returned at once for any url, including a different one. A call made
     * while a load is running returns without calling its listener. A failure leaves the field
     * null, so the next call loads again.
     */
    private void loadWaterfallInterstitial(final String url, WaterfallLoader.Listener listener) {
        if (waterfallInterstitial != null) {
            Log.d(TAG, "loadWaterfallInterstitial: Waterfall already loaded");
            listener.onWaterfallLoaded(waterfallInterstitial);
            return;
        }
        if (waterfallLoader != null && waterfallLoader.IsLoading()) {
            return;
        }
        waterfallLoader = new WaterfallLoader(activity, url, new WaterfallLoader.Listener() {
            @Override
            public void onWaterfallLoaded(Waterfall waterfall) {
                Log.d(TAG, "onWaterfallLoaded " + url);
                waterfallInterstitial = waterfall;
                listener.onWaterfallLoaded(waterfallInterstitial);
            }

            @Override
            public void onWaterfallFailedToLoad(int error) {
                Log.e(TAG, "Waterfall Failed to Load " + url);
                listener.onWaterfallFailedToLoad(error);
            }
        });
        waterfallLoader.load();
    }

}
