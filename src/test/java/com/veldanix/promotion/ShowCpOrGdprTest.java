/*
 * Drives GdprHelper.showCpOrGdpr under Robolectric with recording callbacks: with no saved choice
 * it opens PopUpActivity for consent, and once consent is saved it downloads the promoted video
 * from the test server into the cache and starts PromotionActivity with it. Tests click the
 * started activities, then check the recorded codes, lists and AF callback count.
 */
package com.veldanix.promotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.veldanix.promotion.Unity3d.PromotionResultEnum;
import com.veldanix.server.VeldanixServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ShowCpOrGdprTest extends GameTestBase {

    /**
     * Filled by the callbacks given to showCpOrGdpr: result codes, promotion lists as JSON text,
     * and AF callback runs.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> videos = new ArrayList<>();
    private int afCallbacks = 0;

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Waits through await for one more result code, so the lists are read only after the call
     * reports.
     */
    private void showCpOrGdpr() throws InterruptedException {
        int before = codes.size();
        GdprHelper.getInstance().showCpOrGdpr(new PromotionManager(game), codes::add, () -> afCallbacks++, videos::add);
        await(() -> codes.size() > before);
    }

    /**
     * Saves consent after loading the policies, so showCpOrGdpr goes to the promotion, not the
     * consent pop-up.
     */
    private void chooseBefore() {
        GdprHelper.getInstance().getInitialData();
        Utils.savePlayerPreference(game, GdprHelper.SHARED_PREFS_GDPR_OPTIN_KEY, true);
    }

    @Test
    public void firstLaunchAsksForConsentThenRunsAfCallback() throws InterruptedException {
        GdprHelper.getInstance().getInitialData();
        // Not waited on: the code to check comes from clicking the pop-up's play button below.
        GdprHelper.getInstance().showCpOrGdpr(new PromotionManager(game), codes::add, () -> afCallbacks++, videos::add);
        assertEquals(0, afCallbacks);

        startNext(PopUpActivity.class).get().findViewById(R.id.play_button).performClick();

        assertEquals(List.of(PromotionResultEnum.__PROMOTION_GDPR_ACCEPTED.GetValue()), codes);
        assertEquals(1, afCallbacks);
        assertEquals(List.of(), videos);
    }

    @Test
    public void promotionShownGivesLoadedAndClosingItRunsAfCallback() throws InterruptedException {
        chooseBefore();

        showCpOrGdpr();

        assertEquals(List.of(PromotionResultEnum.PROMOTION_LOADED.GetValue()), codes);
        assertEquals(List.of("[\"promo.mp4\"]"), videos);
        ActivityController<PromotionActivity> promotion = startNext(PromotionActivity.class);
        // The video reaches PromotionActivity as a cache path named after the list entry.
        assertEquals(new File(game.getCacheDir(), "promo.mp4").getAbsolutePath(),
                promotion.getIntent().getStringExtra(PromotionActivity.VIDEO_PATH));
        assertEquals(0, afCallbacks);

        ((ViewGroup) promotion.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(promotion.get().isFinishing());
        // Run through to destroy before the AF callback count is checked.
        promotion.pause().stop().destroy();

        assertEquals(1, afCallbacks);
    }

    @Test
    public void failedDownloadGivesUndefinedError() throws Exception {
        chooseBefore();
        // close clears the server address setting; the new server, whose list names an absent
        // file, sets it again and answers the download with 404.
        server.close();
        Path folder = temporaryFolder.getRoot().toPath();
        Files.writeString(folder.resolve("promotions.json"), "[\"missing.mp4\"]");
        server = new VeldanixServer(folder);

        showCpOrGdpr();

        assertEquals(List.of(PromotionResultEnum.PROMOTION_FAILED_UNDEFINED_ERROR.GetValue()), codes);
        assertNull(shadowOf(game).getNextStartedActivity());
        // No partial file may stay: the last test shows a cached file is used as is, so a partial
        // one would be taken as the video.
        assertFalse(new File(game.getCacheDir(), "missing.mp4").exists());
    }

    @Test
    public void cachedVideoIsNotDownloadedAgain() throws Exception {
        chooseBefore();
        showCpOrGdpr();
        File cached = new File(game.getCacheDir(), "promo.mp4");
        assertArrayEquals(Files.readAllBytes(VeldanixServer.FILES.resolve("promo.mp4")), Files.readAllBytes(cached.toPath()));
        // If the second call downloaded again, this text would be replaced by the served bytes.
        Files.writeString(cached.toPath(), "cached");

        showCpOrGdpr();

        assertEquals(List.of(PromotionResultEnum.PROMOTION_LOADED.GetValue(), PromotionResultEnum.PROMOTION_LOADED.GetValue()), codes);
        assertEquals("cached", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
    }
}
