/*
Stand-in for Nokia's com.nokia.mid.sound.Sound, which no registry
serves: the phone's speaker, here silent. It takes the tone data and
plays nothing.
*/

package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    /**
     * Returns at once, while Nokia's Sound plays the sound loop times.
     */
    public void play(int loop) {
    }
}
