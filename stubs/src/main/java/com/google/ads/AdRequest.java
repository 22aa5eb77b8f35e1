// Stand-in for the ad service's request (stubs/): it only keeps the test devices it is given.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    final Set<String> testDevices = new LinkedHashSet<String>();

    public void addTestDevice(String device) {
        testDevices.add(device);
    }
}
