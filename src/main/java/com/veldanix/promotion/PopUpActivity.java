/*
 * Consent pop-up built from GdprHelper's PopUpWindowDto: a header, a description, a row of links
 * and one switch per ToggleDto. acceptEnabled follows the switches, or the stored choice, and the
 * play button stores it as the opt-in, passes 18 for the age key, closes the pop-up and reports
 * through the static resultCallback. Lifecycle flags, together with an AppLifecycleTracker
 * registered per instance, let onDestroy start a Unity-launched pop-up again after the app went to
 * the background. Back presses are ignored.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.veldanix.promotion.Dto.ClickableLinkDto;
import com.veldanix.promotion.Dto.PopUpWindowDto;
import com.veldanix.promotion.Dto.ToggleDto;
import com.veldanix.promotion.Unity3d.BoolResultCallback;

import java.util.ArrayList;

public class PopUpActivity extends Activity {

    private LinearLayout togglesMainLayout;
    private ArrayList<Switch> switchList = new ArrayList<Switch>();
    /**
     * Starts true, so with no toggles the play button reports acceptance.
     */
    private boolean acceptEnabled = true;
    /**
     * Static, so it is shared with later instances; onCreate refills it from getPopUpWindow.
     */
    private static PopUpWindowDto popUpSettingsDto;
    public static BoolResultCallback resultCallback;
    /**
     * onCreate reads IS_STOPPED into isAlreadyRecreated, which blocks both the relaunch in
     * onDestroy and the isStopped flag in onStop.
     */
    public static final String IS_STOPPED = "com.veldanix.PREVENT_POPUP_BUG";
    public static final String IS_UNITY = "com.veldanix.IS_UNITY";
    private Button playButton;
    private boolean isAlreadyRecreated;
    /**
     * isStopped is set by onStop and cleared on restart and resume. isResumed is set only in
     * onRestart. wasInTheBackground is set by the tracker callback.
     */
    private boolean isStopped;
    private boolean wasInTheBackground;
    private boolean isUnity;
    private boolean isResumed;
    private AppLifecycleTracker lifecycleTracker;



    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // From Android P, the window attributes are replaced with fresh ones that allow drawing
        // into the display cutout, and both system bars are made translucent; this is done before
        // super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        // Registered on every creation and unregistered in onDestroy.
        lifecycleTracker = new AppLifecycleTracker();
        this.getApplication().registerActivityLifecycleCallbacks(lifecycleTracker);
        // Static and reassigned on each creation, so only the newest instance's flag is set.
        AppLifecycleTracker.appInBackground = new BoolResultCallback() {
            @Override
            public void OnResult(boolean status) {
                wasInTheBackground = true;
            }
        };
        try {
            popUpSettingsDto = GdprHelper.getInstance().getPopUpWindow();
        }
        catch (Exception e){
            // On failure, the static keeps its earlier value, which the lines below dereference.
            Log.e(getClass().getSimpleName(), e.getMessage());
        }


       Intent intent = getIntent();
       isAlreadyRecreated =  intent.getBooleanExtra(IS_STOPPED, false);
        isUnity = intent.getBooleanExtra(IS_UNITY, false);

        // The views below exist only after this layout is set.
        setContentView(R.layout.pop_up_window);

        togglesMainLayout = findViewById(R.id.toggles_layout);

        TextView myRightsDescription = findViewById(R.id.my_rights_description);
        myRightsDescription.setText(popUpSettingsDto.Description);

        TextView title = findViewById(R.id.title);
        title.setText(popUpSettingsDto.Header);

        TextView privacyLinks = findViewById(R.id.gdpr_links);
        privacyLinks.setText(Html.fromHtml(SetUpLinks()));
        privacyLinks.setMovementMethod(LinkMovementMethod.getInstance());

        playButton = findViewById(R.id.play_button);
        playButton.setText(Html.fromHtml(popUpSettingsDto.ActionText));


        setLayoutParams();
    }

    /**
     * For example, a 720x1280 display gives a 612x1088 panel. The toggles are built only after the
     * size is applied.
     */
    private void setLayoutParams() {
        RelativeLayout contentLayout = findViewById(R.id.content_view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();

        Display display = getWindowManager().getDefaultDisplay();

        int deviceWidth = display.getWidth();
        int deviceHeight = display.getHeight();

        params.width = (int)(deviceWidth * 0.85);
        params.height = (int) (deviceHeight * 0.85);
        params.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(params);

        FetchToggles();

    }

    private void FetchToggles() {
        LayoutInflater inflater = getLayoutInflater();
        // Each ToggleDto inflates one row, and the rows are added to togglesMainLayout in list
        // order.
        for(ToggleDto toggle : popUpSettingsDto.ToggleDto){

            View toggleLyt = inflater.inflate(R.layout.popup_toggles_layout, null);
            TextView desc = toggleLyt.findViewById(R.id.desctiption);
            Switch toggleSwitch = toggleLyt.findViewById(R.id.switch_element);
            switchList.add(toggleSwitch);
            desc.setText(toggle.Description);
            SharedPreferences prefs = getSharedPreferences(getPackageName() + ".promotion", Context.MODE_PRIVATE);
            // Once a choice is stored, every switch shows that one value, whatever its
            // DefaultValue, and acceptEnabled copies it. For example, a stored false with three
            // defaults of true gives three switches off and acceptEnabled false.
            if (prefs.contains(GdprHelper.SHARED_PREFS_GDPR_OPTIN_KEY))
            {
                // Player already made his choice.
                toggleSwitch.setChecked(prefs.getBoolean(GdprHelper.SHARED_PREFS_GDPR_OPTIN_KEY, false));
                acceptEnabled = prefs.getBoolean(GdprHelper.SHARED_PREFS_GDPR_OPTIN_KEY, false);
            }
            else{
                toggleSwitch.setChecked(toggle.DefaultValue);
                // Before any change, acceptance likewise requires every switch on so far.
                acceptEnabled = Utils.isAllTrue(switchList);
            }
            togglesMainLayout.addView(toggleLyt);

            // The listener is attached after setChecked, so the initial state does not trigger it.
            // Each change recomputes acceptEnabled over the whole switchList.
            toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(Utils.isAllTrue(switchList)){
                        acceptEnabled = true;
                    }
                    else{
                        acceptEnabled = false;
                    }
                }
            });
        }


        }

    public void OnClick(View v){
        if(v.getId() == R.id.my_rights){
            findViewById(R.id.my_rights).setVisibility(View.INVISIBLE);
            findViewById(R.id.my_rights_description_view).setVisibility(View.VISIBLE);
        }
        else if(v.getId() == R.id.play_button){
            // The stored opt-in and the value passed to the callback are both acceptEnabled.
            Utils.savePlayerPreference(this, GdprHelper.SHARED_PREFS_GDPR_OPTIN_KEY, acceptEnabled);
            Utils.savePlayerPreference(this, GdprHelper.SHARED_PREFS_CCPA_AGE, 18);
            finish();
            overridePendingTransition(0, R.anim.fade_out);

            // The callback is optional and runs after finish().
            if(PopUpActivity.resultCallback != null){
                PopUpActivity.resultCallback.OnResult(acceptEnabled);
            }
        }
    }

    private String SetUpLinks() {
        String finalString = new String();

        // A null link list yields an empty string instead of a loop over null.
        if(popUpSettingsDto.ClickableLinks == null) {
            return finalString;
        }

        for(ClickableLinkDto clickableLink : popUpSettingsDto.ClickableLinks){
            finalString += String.format("<a href=\"%s\">%s</a>", clickableLink.Link, clickableLink.Header);

            // Every anchor, including the last, is followed by four non-breaking spaces, e.g. one
            // link gives <a href="L">H</a>&nbsp;&nbsp;&nbsp;&nbsp;.
            finalString += "&nbsp;&nbsp;&nbsp;&nbsp;";
        }

        return finalString;
    }

    @Override
    protected void onRestart() {
        // Only a return after a stop sets isResumed, so the first onResume does not count, and a
        // restart blocks the relaunch in onDestroy.
        super.onRestart();
        isStopped = false;
        isResumed = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        isStopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A relaunch is considered only for a Unity launch that the tracker saw go to the
        // background, that was not restarted since, and that is not itself a recreated instance.
        if(!isResumed && !isAlreadyRecreated && wasInTheBackground && isUnity) {
            Intent intent = getIntent();

            if(wasInTheBackground) {
                isAlreadyRecreated = false;
                wasInTheBackground = false;
            }
            else {
                isAlreadyRecreated = true;
                intent.putExtra(IS_STOPPED, isAlreadyRecreated);
                intent.putExtra(IS_UNITY, isUnity);
            }
            finish();
            // The intent is started again only if onStop ran without a later resume.
            if(isStopped) {
                startActivity(intent);
            }
        }
        isResumed = false;
        // Needed because onCreate registers a new tracker for each instance.
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleTracker);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recreated instances never set isStopped, so they cannot start the pop-up once more.
        if(!isAlreadyRecreated) {
            isStopped = true;
        }
    }

    /**
     * Left empty so that back cannot dismiss the pop-up without a choice.
     */
    @Override
    public void onBackPressed() {
    }

}
