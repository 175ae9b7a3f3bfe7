// Stand-in for the maker's game framework: a short sound effect. There is no audio device, so
// nothing is heard.
package com.ansangha.framework;

public class Sound {
    public void play(float volume) {
    }

    public void pause() {
    }

    public void dispose() {
    }
}
