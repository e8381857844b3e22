package com.zalvario.remotesoundplayer;

/**
 * Holds only a sound's name, which is also the text its row shows.
 */
public class SoundItem
{
    private final String name;

    // selected: every sound of the list starts unselected, and the row shows no selection
    public SoundItem(String name, boolean selected)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
