/*
 * Runs AWApiCall and AWLocalDBCache against FakeAtlasApi under Robolectric, with a real SQLite
 * store. Before each test a new server is started and the static AWApiCall.apiUrl is pointed at
 * it, and a cache is opened. After each test both are closed. The tests cover downloading models
 * (which also gives the API user id), refusals, an UploadTask that sends every local table and
 * deletes what was sent, and the firmware lookup.
 */
package com.dratarel.android.atlasdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.dratarel.android.UploadTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class AtlasApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FakeAtlasApi server;
    private AWApiCall api;
    private AWLocalDBCache cache;

    @Before
    public void setUp() throws Exception {
        server = FakeAtlasApi.start();
        // apiUrl is static, so every AWApiCall built in a test, the refused ones included, posts
        // to this server.
        AWApiCall.apiUrl = server.url();
        api = new AWApiCall(server.sid(), server.secret(), "SN1");
        cache = new AWLocalDBCache(context);
        cache.open();
    }

    @After
    public void tearDown() {
        cache.close();
        server.close();
    }

    private long rows(String table) {
        // Counts the rows of a table in the cache's own open database.
        return DatabaseUtils.queryNumEntries(cache.database, table);
    }

    @Test
    public void getModelsDownloadsAndStoresTheModels() throws Exception {
        // Model 201 gives five models in this order. The third one, curl, carries its data as
        // Base64.
        List<AWCommon.ActivityModel> models = cache.getModels(api, "1.2", "0.0.0", "8", "SN1", 201);

        assertEquals(5, models.size());
        assertEquals("rest", models.get(0).name);
        assertEquals("hyperparams", models.get(1).name);
        AWCommon.ActivityModel curl = models.get(2);
        assertEquals(12, curl.uid);
        assertEquals("bicep-curl", curl.slug);
        String plain = new String(Base64.decode(curl.modelData, Base64.DEFAULT), "UTF-8");
        assertEquals("uid=12\nname=Bicep Curl\n", plain);
        // modelSize is the length of the decoded text. "uid=12\n" (7) plus "name=Bicep Curl\n"
        // (16) makes 23.
        assertEquals(plain.length(), curl.modelSize);
        assertTrue(models.get(4).isFreestyle);
        // Fetching the models also sets the API user id on the call object.
        assertEquals(42, api.userId);
        assertEquals(1, rows("models"));
        assertEquals("1.2", DatabaseUtils.stringForQuery(cache.database, "SELECT model_version FROM models", null));
    }

    @Test
    public void modelsAreRefusedWithoutValidCredentialsOrConnection() throws Exception {
        AWApiCall[] refused = {
                new AWApiCall(server.sid(), "wrong", "SN1"),   // the server answers 403
                new AWApiCall("", server.secret(), "SN1"),     // JSONRequest stops before posting
        };
        for (AWApiCall bad : refused) {
            try {
                // Both refusals must fail with the same message and leave the user id at 0.
                cache.getModels(bad, "1.2", "0.0.0", "8", "SN1", 201);
                fail("models with refused credentials");
            } catch (Exception expected) {
                assertEquals("Could not download models", expected.getMessage());
                assertEquals(0, bad.userId);
            }
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isConnectedToWeb is false, and getModels fails with its own
        // message.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(!AWApiCall.isConnectedToWeb(context));
        try {
            cache.getModels(api, "1.2", "0.0.0", "8", "SN1", 201);
            fail("models while offline");
        } catch (Exception expected) {
            assertEquals("No internet connection detected", expected.getMessage());
        }
        // No failed attempt may leave a models row behind.
        assertEquals(0, rows("models"));
    }

    @Test
    public void uploadTaskSendsTheLocalStoreAndDropsWhatItSent() throws Exception {
        // the plug-in downloads the models (and learns the API user) before any upload
        api.getAllModelsForUser(null, "0.0.0", "8", "SN1", 201);

        // The second argument is the row's user. User 0 rows are sent under the API user 42, while
        // the user 7 row further down is not sent.
        cache.addActivity(500, 0, 1, 12, 12, 10, 9, 20.5f, 1000, 1060, 77, 3, 0.85f, 0.5f, 'B', 0.4f, 0, 0, 35, 0, "SN1", "201");
        cache.addTag(500, "start", 4);
        cache.addRaw(500, 4, 0.1f, 0.2f, 1.0f, 0f, 0f, 0f, 1, "T");
        // This activity has a null serial, and its expected upload line below ends in the call's
        // serial SN1.
        cache.addActivity(0, 0, 2, 17, 17, 8, 8, 30f, 2000, 2050, 78, 0, 0.9f, 0.6f, 'A', 0.5f, 0, 0, 0, 0, null, "201");
        cache.addActivity(0, 7, 3, 23, 23, 5, 5, 10f, 2100, 2150, 79, 0, 0.9f, 0.6f, 'A', 0.5f, 0, 0, 0, 0, "SN2", "201");
        cache.addHeartRate(3000, 1, 72, 30, 5, 100, 60, 0);
        cache.addAssertion("main.c", 42, "x > 0", 2, "SN1");
        cache.addDiagnosticPower(10, 20, 1, 0, 0.5f, 3.9f, 25.5f, 0.8f, "SN1");
        cache.addDiagnosticReset(10, 20, 3, "SN1");

        // The slots are done[0] for "delegate called" and done[1] for the status it was given.
        final boolean[] done = new boolean[2];
        UploadTask task = new UploadTask();
        task.execute(new UploadTask.Delegate() {
            public AWLocalDBCache getLocalCache() { return cache; }
            public AWApiCall getLocalApi() { return api; }
            public void uploadTaskComplete(boolean status) { done[0] = true; done[1] = status; }
        });
        // get() waits for the background work and its true result.
        assertTrue(task.get());
        // The completion callback is posted to the main looper, so the looper has to be idled
        // before done can be set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done[0] && done[1]);

        Map<String, List<String>> expected = new HashMap<>();
        // Each key is an endpoint of the server, and each value is the lines it must have stored,
        // in that order.
        expected.put("workouts", Arrays.asList("1:500,1000,1060,42,SN1,T,2,0,3,15"));
        expected.put("tags", Arrays.asList("1/42:4,start"));
        expected.put("activities", Arrays.asList(
                "1/42:1,1000,1060,77,12,12,9,10,20.5,B,0.4,0.85,0.5,0,0,35,201,SN1",
                "0/42:2,2000,2050,78,17,17,8,8,30.0,A,0.5,0.9,0.6,0,0,0,201,SN1"));
        expected.put("raw", Arrays.asList("1/42:4,0.1,0.2,1.0,0.0,0.0,0.0"));
        expected.put("heartrate", Arrays.asList("42:3000,1,72,30,5,100,60"));
        expected.put("assertions", Arrays.asList("main.c,42,x > 0,2,SN1"));
        expected.put("diagnostics/power", Arrays.asList("10,20,1,0,0.5,3.9,25.5,0.8,SN1"));
        expected.put("diagnostics/reset", Arrays.asList("10,20,3,SN1"));
        for (Map.Entry<String, List<String>> e : expected.entrySet()) {
            assertEquals(e.getKey(), e.getValue(), server.stored(e.getKey()));
        }
        // After a successful upload, every one of these tables is empty.
        for (String table : new String[]{"workouts", "tags", "raw_sensor_data", "heart_rate",
                "assertions", "diagnostic_power", "diagnostic_reset"}) {
            assertEquals(table, 0, rows(table));
        }
        // user 7's activity was not sent, so it stays
        assertEquals(1, rows("activities"));
        // The one row left is user 7's, so that user's rows are the only ones held back.
        assertEquals(7, cache.getNonUploadedActivitiesWithoutWorkouts().get(0).userId);
    }

    @Test
    public void getLatestFirmwareAsksTheServer() throws Exception {
        // Model 201 has both firmware versions, and an unknown model gives null.
        Map<String, String> fw = cache.getLatestFirmware(api, "Atlas", "201", "1.0", "SN1");
        assertEquals("3.4.1", fw.get("stm"));
        assertEquals("1.9.0", fw.get("nrf"));
        assertNull(cache.getLatestFirmware(api, "Atlas", "999", "1.0", "SN1"));
    }
}
