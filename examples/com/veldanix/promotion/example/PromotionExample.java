/*
 * Does the Unity game's part, and no more, under Robolectric, through the real consent and
 * promotion classes, with the Veldanix server stand-in on loopback.
 * Run it with: mvn -q test -Dtest=PromotionExample
 */
package com.veldanix.promotion.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.veldanix.promotion.Dto.PopUpSettingsDto;
import com.veldanix.promotion.GdprActivity;
import com.veldanix.promotion.GdprHelper;
import com.veldanix.promotion.PopUpActivity;
import com.veldanix.promotion.PromotionActivity;
import com.veldanix.promotion.PromotionManager;
import com.veldanix.promotion.R;
import com.veldanix.promotion.Unity3d.EventResultCallback;
import com.veldanix.promotion.Unity3d.IntResultCallback;
import com.veldanix.promotion.Unity3d.PromotionResultEnum;
import com.veldanix.promotion.Unity3d.SimpleCallback;
import com.veldanix.server.VeldanixServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PromotionExample {

    private int results = 0;

    @Test
    public void run() throws Exception {
        try (VeldanixServer server = new VeldanixServer()) {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            GdprHelper helper = GdprHelper.getInstance();
            helper.setActivity(game);
            helper.getInitialData();
            System.out.println("isVeldanixGdprOptin: " + helper.isVeldanixGdprOptin());

            PromotionManager promotionManager = new PromotionManager(game);
            IntResultCallback promotionLoaded = code -> {
                results++;
                for (PromotionResultEnum result : PromotionResultEnum.values()) {
                    if (result.GetValue() == code) {
                        System.out.println("promotionLoaded: " + result);
                    }
                }
            };
            SimpleCallback afCallback = () -> System.out.println("afCallback");
            EventResultCallback videosToDisplay = videos -> System.out.println("videosToDisplay: " + videos);

            System.out.println("-- first launch: the consent pop-up opens and the player taps Play");
            helper.showCpOrGdpr(promotionManager, promotionLoaded, afCallback, videosToDisplay);
            Intent popUp = shadowOf(game).getNextStartedActivity();
            Robolectric.buildActivity(PopUpActivity.class, popUp).setup().get()
                    .findViewById(R.id.play_button).performClick();
            System.out.println("isVeldanixGdprOptin: " + helper.isVeldanixGdprOptin());

            System.out.println("-- next start: the promotion video is downloaded and shown, then closed");
            helper.showCpOrGdpr(promotionManager, promotionLoaded, afCallback, videosToDisplay);
            while (results < 2) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ActivityController<PromotionActivity> promotion =
                    Robolectric.buildActivity(PromotionActivity.class, shadowOf(game).getNextStartedActivity()).setup();
            System.out.println("showing " + promotion.getIntent().getStringExtra(PromotionActivity.VIDEO_PATH));
            ((ViewGroup) promotion.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
            promotion.pause().stop().destroy();

            System.out.println("-- GdprActivity, started by the game itself; the player taps Play");
            GdprActivity.popUpSettingsDto = new Gson().fromJson("{'PopUpStrings': {'Header': 'Your consent',"
                    + " 'Description': 'We show you our other games.', 'ActionText': 'Play',"
                    + " 'ClickableLinks': [{'Header': 'Privacy policy', 'Link': 'http://veldanix.invalid/privacy'}],"
                    + " 'ExtraTexts': [{'Header': 'My rights', 'Text': 'You may withdraw your consent.'},"
                    + " {'Text': 'Write to us to see your data.'}]}}", PopUpSettingsDto.class);
            GdprActivity.resultCallback = status -> System.out.println("GdprActivity choice: " + status);
            game.startActivity(new Intent(game, GdprActivity.class));
            Robolectric.buildActivity(GdprActivity.class, shadowOf(game).getNextStartedActivity()).setup().get()
                    .findViewById(R.id.play_button).performClick();
        }
    }
}
