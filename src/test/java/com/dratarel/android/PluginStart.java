package com.dratarel.android;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The plug-in's start: SelnorexPlugin hosted as Cordova and Android would host it (PluginHost),
 * with the band and the API server stand-ins, driven by lines on standard input (see README and
 * PluginHost.line). Each result of a call prints as "id, status, keep, message".
 */
@RunWith(RobolectricTestRunner.class)
public class PluginStart {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(PluginStart.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void serve() throws Exception {
        try (PluginHost host = new PluginHost(System.out)) {
            System.out.println("ready: band " + PluginHost.SERIAL + " (" + PluginHost.MAC + "), API " + host.api.url()
                    + " sid " + host.api.sid() + " secret " + host.api.secret());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    host.line(line);
                }
            }
        }
    }
}
