/*
 * Shows a consent pop-up whose texts come from the static popUpSettingsDto: an HTML header and
 * description with tappable links, a row of policy links, a hidden rights section that a tap on
 * my_rights reveals, and a checkbox pre-ticked from the stored choice. The play button writes the
 * checkbox value to the package's ".promotion" preferences under the opt-in key, closes with a
 * fade, and then hands the same value to resultCallback. popUpSettingsDto must be assigned before
 * the activity starts, because onCreate reads it at once. Back presses are ignored, so the play
 * button is the only way out.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.promotion.Dto.ClickableLinkDto;
import com.veldanix.promotion.Dto.PopUpSettingsDto;
import com.veldanix.promotion.Unity3d.BoolResultCallback;

public class GdprActivity extends Activity {

    public static PopUpSettingsDto popUpSettingsDto;

    public static BoolResultCallback resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdpr);

        // INVISIBLE hides the rights section but keeps its space in the layout until OnClick
        // reveals it.
        this.findViewById(R.id.my_rights_description_view).setVisibility(View.INVISIBLE);

        TextView title = findViewById(R.id.title);
        title.setText(Html.fromHtml(popUpSettingsDto.PopUpStrings.Header));

        TextView description = findViewById(R.id.user_terms);
        description.setText(Html.fromHtml(popUpSettingsDto.PopUpStrings.Description)); // make link work
        description.setMovementMethod(LinkMovementMethod.getInstance());

        TextView privacyLinks = findViewById(R.id.gdpr_links); // make link work
        privacyLinks.setText(Html.fromHtml(SetUpLinks()));
        privacyLinks.setMovementMethod(LinkMovementMethod.getInstance());

        TextView myRights = findViewById(R.id.my_rights);
        // ExtraTexts needs at least two entries: index 0 gives this header and the first text, and
        // index 1 gives the second text. With fewer entries, get throws IndexOutOfBoundsException.
        myRights.setText(popUpSettingsDto.PopUpStrings.ExtraTexts.get(0).Header);

        TextView myRightsDescription = findViewById(R.id.my_rights_description);
        myRightsDescription.setText(popUpSettingsDto.PopUpStrings.ExtraTexts.get(0).Text);

        TextView myRightsDescriptionSecond = findViewById(R.id.my_rights_description_second);
        myRightsDescriptionSecond.setText(popUpSettingsDto.PopUpStrings.ExtraTexts.get(1).Text);

        Button playButton = findViewById(R.id.play_button);
        playButton.setText(Html.fromHtml(popUpSettingsDto.PopUpStrings.ActionText));

        // isVeldanixGdprOptin throws RuntimeException if GdprHelper has no activity set yet.
        GDPROptInStatus gdprOptIn = GdprHelper.getInstance().isVeldanixGdprOptin();

        CheckBox checkbox = findViewById(R.id.optin_choice);
        // A first launch counts as ticked, so a player with no stored choice starts opted in; only
        // GDPR_REFUSED leaves the box empty.
        checkbox.setChecked(gdprOptIn == GDPROptInStatus.GDPR_ACCEPTED || gdprOptIn == GDPROptInStatus.GDPR_FIRST_LAUNCH);
        setLayoutParams();
    }

    private void setLayoutParams() {
        RelativeLayout contentLayout = findViewById(R.id.content_view);
        // The cast requires content_view's parent to be a FrameLayout; otherwise it throws
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();

        Display display = getWindowManager().getDefaultDisplay();
        int deviceWidth = display.getWidth();
        int deviceHeight = display.getHeight();

        // For example, a 1080x1920 display gives a 918x1632 panel, with the int cast dropping any
        // fraction.
        params.width = (int)(deviceWidth * 0.85);
        params.height = (int) (deviceHeight * 0.85);
        params.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        // disallow back
    }

    public void OnClick(View v) {
        if (v.getId() == R.id.my_rights) {
            findViewById(R.id.my_rights).setVisibility(View.INVISIBLE);
            findViewById(R.id.my_rights_description_view).setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.play_button) {
            // save the player option and close the popup.
            CheckBox checkbox = findViewById(R.id.optin_choice);
            savePlayerPreference(checkbox.isChecked());

            finish();
            overridePendingTransition(0, R.anim.fade_out);

            // The callback is optional and runs after finish() with the value that was just saved.
            if (GdprActivity.resultCallback != null) {
                GdprActivity.resultCallback.OnResult(checkbox.isChecked());
            }
        }
    }

    private void savePlayerPreference(boolean isOptIn) {
        // The file name matches the one GdprHelper reads, so isVeldanixGdprOptin sees this choice;
        // apply updates the in-memory copy at once.
        SharedPreferences prefs = getSharedPreferences(getPackageName() + ".promotion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(GdprHelper.SHARED_PREFS_GDPR_OPTIN_KEY, isOptIn);
        editor.apply();
    }

    /**
     * Anchors are joined with no separator, e.g. two links give <a href="L1">H1</a><a
     * href="L2">H2</a>, and an empty list gives an empty string.
     */
    private String SetUpLinks() {
        String finalString = new String();
        for (ClickableLinkDto clickableLink : popUpSettingsDto.PopUpStrings.ClickableLinks) {
            finalString += String.format("<a href=\"%s\">%s</a>", clickableLink.Link, clickableLink.Header);
        }
        return finalString;
    }
}
