/*
 * Drives the plug-in's phone-side paths through PluginHost. Each test feeds text lines to h.line,
 * as a connected band or the phone would send them, and then checks what the plug-in answered.
 * Answers come either as callback results (h.results, h.await) or as the ordered list of
 * "band\t..." and "phone\t..." messages in h.effects. Every test except the unknown-action one
 * calls connect() first, so the band is found and connected before any line is fed.
 */
package com.dratarel.android;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/** What passes between the phone and the band: notifications, calls, music, the band's keys, the shutter; and an unknown action. */
public class PluginPhoneTest extends PluginTestBase {

    @Test
    public void unknownActionAnswersTheError() {
        // Any action name that the plug-in does not know is echoed back inside a single error
        // entry.
        assertEquals("{\"status\":\"error\",\"errors\":[\"unknown action: awNoSuchAction\"]}", h.call("awNoSuchAction"));
    }

    @Test
    public void bandShutterReachesThePictureCallbackOrTheToastOnceCleared() throws Exception {
        connect();
        // exec returns the callback id; results for that id collect under it.
        String picture = h.exec("awSetPictureCallback");
        h.line("press\t605");
        // await blocks until this id has one result. The press only completes the callback and
        // writes nothing to effects, as the final list shows.
        assertEquals("{\"status\":\"ok\"}", h.await(picture, 1));
        // Keeping the callback lets every later press reuse the same id.
        assertTrue(h.results(picture).get(0).getKeepCallback());
        assertEquals("", ok("awClearPictureCallback"));
        h.line("press\t605");
        // Once cleared, the same press adds no result and shows the toast instead.
        assertEquals(1, h.results(picture).size());
        assertEquals(List.of("phone\tTOAST|Go to profile to open Shape Camera."), h.effects);
    }

    @Test
    public void notificationsAndCallsReachTheBand() throws Exception {
        connect();
        // Of these four notifications only the first two reach the band, one as SMS and one as
        // SOCIAL. The last two are dropped.
        h.line("notify\tcom.google.android.apps.messaging\tAnn\tRunning late");
        h.line("notify\tcom.whatsapp\tBob\tSee you at six");
        h.line("notify\tcom.google.android.googlequicksearchbox\tNews\tIgnored");
        h.line("notify\tandroid\tSystem\tIgnored");
        // RINGING sends INCOME_CALL. OFFHOOK and IDLE each send OFF_HOOK. A RINGING followed
        // straight by IDLE also adds MISS_CALL for that number.
        h.line("phone\tRINGING\t5551234");
        h.line("phone\tOFFHOOK");
        h.line("phone\tIDLE");
        h.line("phone\tRINGING\t5559876");
        h.line("phone\tIDLE");
        long now = System.currentTimeMillis() / 1000;
        String sms = h.effects.get(0);
        // The fourth "|" field of the SMS is a time in epoch seconds, which must fall within 5 s
        // of the test's clock.
        assertTrue(sms, Math.abs(Long.parseLong(sms.split("\\|")[3]) - now) < 5);
        // Each ten-digit field between bars becomes "T", so the comparison does not depend on the
        // clock.
        assertEquals("[band\tSMS|Ann|Running late|T|1, band\tSOCIAL|Bob|See you at six|T|10|1, band\tINCOME_CALL|5551234, band\tOFF_HOOK, "
                + "band\tOFF_HOOK, band\tINCOME_CALL|5559876, band\tOFF_HOOK, band\tMISS_CALL|5559876|1]",
                h.effects.toString().replaceAll("\\|\\d{10}\\|", "|T|"));
    }

    @Test
    public void musicReachesTheBandAndTheBandsKeysReachThePhone() throws Exception {
        connect();
        h.line("music\tcom.android.music.metachanged\t{\"track\":\"Song\",\"artist\":\"Band\",\"playing\":true}");
        // A broadcast that carries only "playing" and no track adds nothing to effects.
        h.line("music\tandroid.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION\t{\"playing\":true}");
        assertEquals("Song - Band", h.band.songName);
        // Blanking the name shows that press 600 sets it again from the stored track without
        // adding an entry to effects.
        h.band.songName = "";
        h.line("press\t600");
        assertEquals("Song - Band", h.band.songName);
        h.line("music\tcom.android.music.playstatechanged\t{\"track\":\"Song\",\"artist\":\"Band\",\"playing\":false}");
        for (String key : new String[]{"601", "602", "603", "604", "607", "608"}) {
            // In order, these six presses are expected to give NEXT, PREVIOUS, PLAY_PAUSE twice,
            // VOLUME|15 and VOLUME|0.
            h.line("press\t" + key);
        }
        assertEquals(List.of("band\tSONG|true|Song - Band", "band\tSONG|false|", "phone\tKEY|NEXT", "phone\tKEY|PREVIOUS", "phone\tKEY|PLAY_PAUSE",
                "phone\tKEY|PLAY_PAUSE", "phone\tVOLUME|15", "phone\tVOLUME|0"), h.effects);
    }
}
