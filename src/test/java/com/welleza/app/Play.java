/*
 * Runs the game frame by frame in Robolectric and drives it from the "taps" system property,
 * printing the host's description as it goes. A first loop runs up to 2000 frames until the screen
 * reaches state 8, printing the description only when it differs from the last one printed. The
 * words are then read in order, and each one runs frames, taps, holds a finger or tilts before the
 * result is printed.
 */
package com.welleza.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the game in Robolectric and drives it from the command line.
 * mvn test -Dtest=Play -Dtaps="120,120 20 110,660 10"
 * Each word is a step: a number runs that many frames, "x,y" taps there (view pixels, 1280x720),
 * "x,y,N" holds a finger there for N frames, "tilt=V" tilts the device (the accelerometer's y value).
 * It prints the state, the loading step and the controls on screen whenever they change while loading,
 * and after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() {
        Host host = new Host();
        String last = "";
        // The 2000-frame cap ends the first loop even if state 8 never comes, so the steps still
        // run.
        for (int i = 0; i < 2000 && host.screen().currentState != 8; i++) {
            host.frame();
            if (!host.describe().equals(last)) System.out.println(last = host.describe());
        }
        // An unset property gives "", which trim and split turn into one empty word that the next
        // line skips.
        for (String word : System.getProperty("taps", "").trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            if (word.startsWith("tilt=")) {
                host.tilt(Float.parseFloat(word.substring(5)));
                host.frame();
            } else if (word.split(",").length == 3) {
                String[] xyn = word.split(",");
                host.finger(Float.parseFloat(xyn[0]), Float.parseFloat(xyn[1]), true);
                host.frames(Integer.parseInt(xyn[2]));
                host.finger(Float.parseFloat(xyn[0]), Float.parseFloat(xyn[1]), false);
                host.frame();
            } else if (word.contains(",")) {
                String[] xy = word.split(",");
                host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            } else {
                host.frames(Integer.parseInt(word));
            }
            System.out.println(word + " -> " + host.describe());
        }
    }
}
