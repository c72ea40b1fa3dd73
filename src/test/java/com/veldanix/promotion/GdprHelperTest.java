/*
 * Checks the shared GdprHelper against policies served over HTTP and those saved in preferences:
 * getInitialData fetches and saves them, and isVeldanixGdprOptin reads them together with the
 * saved opt-in choice. Tests write preferences directly, through storePolicies or
 * Utils.savePlayerPreference, to start from a saved state, and each expects to begin with nothing
 * stored.
 */
package com.veldanix.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldanix.promotion.Dto.PopUpWindowDto;

import org.junit.Test;

public class GdprHelperTest extends GameTestBase {

    /**
     * Must equal the header of the policies file the test server returns, or the loading test
     * fails.
     */
    private static final String SERVER_HEADER = "We care about your privacy";

    /**
     * Saves the default policies, with this header and first pop-up flag, as JSON under the key
     * GdprHelper reads, as if an earlier run had stored them.
     */
    private void storePolicies(String header, boolean firstPopUpAvailable) {
        PopUpWindowDto policies = new JSONLoader().getDefaultPopUpWindowDto();
        policies.Header = header;
        policies.IsFirstPopUpAvailable = firstPopUpAvailable;
        prefs().edit().putString(GdprHelper.SHARED_PREFS_Policies_Json, new JSONLoader().getJsonFromModel(policies)).apply();
    }

    @Test
    public void getInitialDataLoadsThePoliciesFromTheServerAndStoresThem() {
        GdprHelper.getInstance().getInitialData();

        PopUpWindowDto policies = GdprHelper.getInstance().getPopUpWindow();
        assertEquals(SERVER_HEADER, policies.Header);
        assertEquals(2, policies.ToggleDto.size());
        assertEquals("Privacy policy", policies.ClickableLinks.get(0).Header);
        String stored = prefs().getString(GdprHelper.SHARED_PREFS_Policies_Json, null);
        assertEquals(SERVER_HEADER, new JSONLoader().getModelFromJson(stored).Header);
    }

    @Test
    public void playersChoiceIsFirstLaunchUntilARefusalIsStored() {
        GdprHelper helper = GdprHelper.getInstance();
        helper.getInitialData();

        assertEquals(GDPROptInStatus.GDPR_FIRST_LAUNCH, helper.isVeldanixGdprOptin());
        assertTrue(helper.isFirstPopUpAvailable());
        assertEquals(0, helper.returnGDPRAge());
        assertEquals("US", helper.getLocaleCountry());

        helper.setNotGDPRCountry();
        assertEquals(GDPROptInStatus.GDPR_REFUSED, helper.isVeldanixGdprOptin());
    }

    @Test
    public void storedChoiceIsReadWithTheStoredPolicies() {
        storePolicies("Stored", true);
        Utils.savePlayerPreference(game, GdprHelper.SHARED_PREFS_GDPR_OPTIN_KEY, true);

        assertEquals(GDPROptInStatus.GDPR_ACCEPTED, GdprHelper.getInstance().isVeldanixGdprOptin());
    }

    @Test
    public void noStoredPoliciesMeansFirstLaunchWhateverTheChoice() {
        // No getInitialData first, so the refusal is written while no policies are stored.
        GdprHelper.getInstance().setNotGDPRCountry();

        assertEquals(GDPROptInStatus.GDPR_FIRST_LAUNCH, GdprHelper.getInstance().isVeldanixGdprOptin());
        assertFalse(GdprHelper.getInstance().isFirstPopUpAvailable());
    }

    @Test
    public void storedPoliciesWinOverTheServer() {
        // Saved before loading, so the header shows whether getInitialData kept them or took the
        // server's.
        storePolicies("Stored", true);

        GdprHelper.getInstance().getInitialData();

        assertEquals("Stored", GdprHelper.getInstance().getPopUpWindow().Header);
    }

    @Test
    public void failingServerStoresNothingAndTheDefaultsAreShown() {
        // Adds a folder to the server address, so requests find nothing and loading fails.
        System.setProperty(JSONLoader.SERVER_URL_PROPERTY, System.getProperty(JSONLoader.SERVER_URL_PROPERTY) + "missing/");

        GdprHelper.getInstance().getInitialData();

        // Saving nothing on failure matters: saved policies win over the server, so saved defaults
        // would block every later load.
        assertNull(prefs().getString(GdprHelper.SHARED_PREFS_Policies_Json, null));
        assertEquals(new JSONLoader().getDefaultPopUpWindowDto().Header, GdprHelper.getInstance().getPopUpWindow().Header);
    }

    @Test
    public void firstPopUpTurnedOffMeansAccepted() {
        storePolicies("Stored", false);

        assertEquals(GDPROptInStatus.GDPR_ACCEPTED, GdprHelper.getInstance().isVeldanixGdprOptin());
        // Reading the status with the first pop-up off also saves the opt-in as true.
        assertTrue(prefs().getBoolean(GdprHelper.SHARED_PREFS_GDPR_OPTIN_KEY, false));
    }
}
