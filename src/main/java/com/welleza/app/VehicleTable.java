/*
 * Builds a fixed table of vehicle specs: initSpecs creates 18 Label entries and fills each from
 * constant values, one per car slot plus two more.
 */
package com.welleza.app;

import com.welleza.app.model.Label;

/**
 * Entries 0..15 line up with the 16 car slots, and TrafficAction.advance reads specs[slot].baseCoupons,
 * so initSpecs must run before any action is decided.
 */
public class VehicleTable {
    /**
     * Entries 16 and 17 carry the BUS and FIRE TRUCK labels. Every entry stays null until
     * initSpecs runs.
     */
    public static final Label[] specs = new Label[18];

    public static void initSpecs() {
        // Each call builds new Label objects, so any reference taken before a second call keeps
        // pointing at the old object.
        for (int i = 0; i < 18; i++) {
            specs[i] = new Label();
        }
        // Across slots 0..15 the ninth argument rises by 15 per slot, from 300 to 525, and the
        // tenth never falls, going from 2 to 8.
        specs[0].setup(1.55f, 0.74f, 1.2f, 1.3f, 1.63f, 0.26f, 1.07f, 1.15f, 300, 2, "ORCA");
        specs[1].setup(1.67f, 0.7f, 1.3f, 1.16f, 1.37f, 0.27f, 1.1f, 1.21f, 315, 2, "LYNX");
        specs[2].setup(1.7f, 0.73f, 1.2f, 1.3f, 1.48f, 0.27f, 1.19f, 1.27f, 330, 2, "IBEX");
        specs[3].setup(1.77f, 0.81f, 1.1f, 1.4f, 1.47f, 0.3f, 1.12f, 1.32f, 345, 2, "KITE");
        specs[4].setup(2.1f, 0.81f, 1.2f, 1.22f, 1.34f, 0.3f, 1.27f, 1.13f, 360, 3, "AMOR");
        specs[5].setup(2.19f, 0.9f, 1.15f, 1.37f, 1.45f, 0.32f, 1.3f, 1.29f, 375, 3, "WREN");
        specs[6].setup(2.13f, 0.89f, 1.2f, 1.34f, 1.45f, 0.32f, 1.28f, 1.36f, 390, 3, "HAWK");
        specs[7].setup(2.22f, 0.94f, 1.25f, 1.52f, 1.71f, 0.39f, 1.43f, 1.4f, 405, 4, "MOTH");
        specs[8].setup(2.22f, 0.88f, 1.3f, 1.42f, 1.58f, 0.36f, 1.4f, 1.36f, 420, 4, "NEWT");
        specs[9].setup(2.34f, 0.89f, 1.15f, 1.38f, 1.44f, 0.32f, 1.56f, 1.2f, 435, 5, "TOAD");
        specs[10].setup(2.36f, 0.89f, 1.35f, 1.35f, 1.48f, 0.33f, 1.4f, 1.34f, 450, 5, "VOLE");
        specs[11].setup(2.21f, 0.94f, 1.25f, 1.52f, 1.62f, 0.35f, 1.38f, 1.36f, 465, 5, "MINK");
        specs[12].setup(2.41f, 0.92f, 1.3f, 1.38f, 1.46f, 0.33f, 1.49f, 1.34f, 480, 5, "SEAL");
        specs[13].setup(2.42f, 0.93f, 1.15f, 1.42f, 1.45f, 0.32f, 1.46f, 1.34f, 495, 6, "SOSA");
        specs[14].setup(2.27f, 0.94f, 1.15f, 1.59f, 1.73f, 0.38f, 1.38f, 1.37f, 510, 7, "INDI");
        specs[15].setup(2.41f, 0.92f, 1.2f, 1.41f, 1.46f, 0.34f, 1.53f, 1.32f, 525, 8, "TERN");
        specs[16].setup(4.5f, 1.25f, 2.8f, 2.0f, 3.2f, 0.53f, 2.4f, 1.82f, 300, 3, "BUS");
        specs[17].setup(3.34f, 1.4f, 2.7f, 2.0f, 2.0f, 0.49f, 1.98f, 1.42f, 450, 3, "FIRE TRUCK");
    }
}
