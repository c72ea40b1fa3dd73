package com.veldanix.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldanix.promotion.Dto.PopUpSettingsDto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class ConsentScreensTest extends GameTestBase {

    private final List<Boolean> answers = new ArrayList<>();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private PopUpActivity openPopUp() {
        GdprHelper.getInstance().getInitialData();
        GdprHelper.getInstance().openVeldanixGdprWindow(answers::add);
        return startNext(PopUpActivity.class).get();
    }

    private static Switch toggle(PopUpActivity popUp, int index) {
        LinearLayout toggles = popUp.findViewById(R.id.toggles_layout);
        return toggles.getChildAt(index).findViewById(R.id.switch_element);
    }

    @Test
    public void popUpShowsThePoliciesAndPlaySavesTheAcceptance() {
        PopUpActivity popUp = openPopUp();

        assertEquals("We care about your privacy", text(popUp, R.id.title));
        assertTrue(text(popUp, R.id.my_rights_description).startsWith("You may see"));
        assertTrue(text(popUp, R.id.gdpr_links).contains("Privacy policy"));
        assertEquals("Play", text(popUp, R.id.play_button));
        LinearLayout toggles = popUp.findViewById(R.id.toggles_layout);
        assertEquals(2, toggles.getChildCount());
        assertEquals("Measure how I play",
                ((TextView) toggles.getChildAt(1).findViewById(R.id.desctiption)).getText().toString());

        popUp.findViewById(R.id.play_button).performClick();

        assertTrue(popUp.isFinishing());
        assertEquals(List.of(true), answers);
        assertEquals(GDPROptInStatus.GDPR_ACCEPTED, GdprHelper.getInstance().isVeldanixGdprOptin());
        assertEquals(18, GdprHelper.getInstance().returnGDPRAge());
    }

    @Test
    public void aSwitchTurnedOffMeansARefusal() {
        PopUpActivity popUp = openPopUp();

        toggle(popUp, 1).setChecked(false);
        popUp.findViewById(R.id.play_button).performClick();

        assertEquals(List.of(false), answers);
        assertEquals(GDPROptInStatus.GDPR_REFUSED, GdprHelper.getInstance().isVeldanixGdprOptin());
    }

    @Test
    public void aSwitchOffByDefaultMeansARefusalEvenWhenTheLastIsOn() {
        prefs().edit().putString(GdprHelper.SHARED_PREFS_Policies_Json, "{'IsFirstPopUpAvailable': true,"
                + " 'Header': 'Consent', 'Description': 'Terms', 'ActionText': 'Play',"
                + " 'ToggleDto': [{'Description': 'Ads', 'DefaultValue': false},"
                + " {'Description': 'Stats', 'DefaultValue': true}]}").apply();
        PopUpActivity popUp = openPopUp();

        popUp.findViewById(R.id.play_button).performClick();

        assertEquals(List.of(false), answers);
        assertEquals(GDPROptInStatus.GDPR_REFUSED, GdprHelper.getInstance().isVeldanixGdprOptin());
    }

    @Test
    public void myRightsRevealsTheRightsText() {
        PopUpActivity popUp = openPopUp();
        View rights = popUp.findViewById(R.id.my_rights_description_view);
        assertEquals(View.INVISIBLE, rights.getVisibility());

        popUp.findViewById(R.id.my_rights).performClick();

        assertEquals(View.VISIBLE, rights.getVisibility());
        assertEquals(View.INVISIBLE, popUp.findViewById(R.id.my_rights).getVisibility());
    }

    @Test
    public void anEarlierChoiceShowsOnTheSwitches() {
        GdprHelper.getInstance().setNotGDPRCountry();
        PopUpActivity popUp = openPopUp();

        assertFalse(toggle(popUp, 0).isChecked());
        assertFalse(toggle(popUp, 1).isChecked());
        popUp.findViewById(R.id.play_button).performClick();
        assertEquals(List.of(false), answers);
    }

    @Test
    public void onlyTheUnityPopUpIsStartedAgainAfterTheBackground() {
        GdprHelper.getInstance().getInitialData();
        GdprHelper.getInstance().openVeldanixGdprWindow(answers::add);
        ActivityController<PopUpActivity> plain = startNext(PopUpActivity.class);
        plain.pause().stop().destroy();
        assertNull(shadowOf(plain.get()).getNextStartedActivity());

        GdprHelper.getInstance().openUnityVeldanixGdprWindow(answers::add);
        ActivityController<PopUpActivity> unity = startNext(PopUpActivity.class);
        unity.pause().stop().destroy();

        Intent again = shadowOf(unity.get()).getNextStartedActivity();
        assertEquals(PopUpActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra(PopUpActivity.IS_UNITY, false));
        assertEquals(List.of(), answers);
    }

    @Test
    public void gdprActivityShowsItsStringsAndPlayReportsTheCheckbox() {
        GdprActivity.popUpSettingsDto = new Gson().fromJson("{'PopUpStrings': {'Header': 'Consent',"
                + " 'Description': 'Our terms', 'ActionText': 'Play',"
                + " 'ClickableLinks': [{'Header': 'Privacy policy', 'Link': 'http://veldanix.invalid/privacy'}],"
                + " 'ExtraTexts': [{'Header': 'My rights', 'Text': 'Your rights'}, {'Text': 'Second text'}]}}",
                PopUpSettingsDto.class);
        GdprActivity.resultCallback = answers::add;

        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class).setup().get();

        assertEquals("Consent", text(gdpr, R.id.title));
        assertEquals("Our terms", text(gdpr, R.id.user_terms));
        assertEquals("Privacy policy", text(gdpr, R.id.gdpr_links));
        assertEquals("My rights", text(gdpr, R.id.my_rights));
        assertEquals("Your rights", text(gdpr, R.id.my_rights_description));
        assertEquals("Second text", text(gdpr, R.id.my_rights_description_second));
        assertEquals("Play", text(gdpr, R.id.play_button));
        assertEquals(View.INVISIBLE, gdpr.findViewById(R.id.my_rights_description_view).getVisibility());
        CheckBox choice = gdpr.findViewById(R.id.optin_choice);
        assertTrue(choice.isChecked());

        gdpr.findViewById(R.id.my_rights).performClick();
        assertEquals(View.VISIBLE, gdpr.findViewById(R.id.my_rights_description_view).getVisibility());
        choice.setChecked(false);
        gdpr.findViewById(R.id.play_button).performClick();

        assertTrue(gdpr.isFinishing());
        assertEquals(List.of(false), answers);
        assertFalse(prefs().getBoolean(GdprHelper.SHARED_PREFS_GDPR_OPTIN_KEY, true));
    }
}
