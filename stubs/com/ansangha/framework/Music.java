// Stand-in for the maker's game framework: a music track. There is no audio device; the track only
// keeps whether it is playing, its looping and its volume.
package com.ansangha.framework;

public class Music {
    private boolean playing;
    boolean looping;
    float volume = 1.0f;

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void dispose() {
        playing = false;
    }
}
