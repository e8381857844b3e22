/*
 * Callbacks from a sound row, each given the sound's name.
 */
package com.zalvario.remotesoundplayer;

public interface SoundClickListener
{
    void onSoundSelected(String soundName);

    void onSoundPreview(String soundName);
}
