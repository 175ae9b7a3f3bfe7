// Stand-in for the maker's game framework: the device's audio. It hands out a Sound or Music for an
// asset that exists and null for one that does not.
package com.ansangha.framework;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class Audio {
    private final AssetManager assets;

    public Audio(AssetManager assets) {
        this.assets = assets;
    }

    public Sound newSound(String fileName) {
        return exists(fileName) ? new Sound() : null;
    }

    public Music newMusic(String fileName) {
        return exists(fileName) ? new Music() : null;
    }

    private boolean exists(String fileName) {
        try (InputStream in = assets.open(fileName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
