/*
 * Shows a list of sounds as RecyclerView rows, each with the sound's name, a play button and a
 * send button. Every click goes to one SoundClickListener along with the row's name: play calls
 * onSoundPreview and send calls onSoundSelected. The list is kept as passed in and read by
 * position on every bind.
 */
package com.zalvario.remotesoundplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.SoundViewHolder>
{
    private final LayoutInflater inflater;
    private final List<SoundItem> sounds;
    private final SoundClickListener listener;

    public SoundAdapter(Context context, List<SoundItem> sounds, SoundClickListener listener)
    {
        this.inflater = LayoutInflater.from(context);
        this.sounds = sounds;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // With attachToRoot false, the parent only supplies layout params and RecyclerView
        // attaches the row itself.
        return new SoundViewHolder(inflater.inflate(R.layout.sound_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, int position)
    {
        // The name is captured at bind time, so when a row is recycled for another position the
        // new listeners report the new name.
        final String name = sounds.get(position).getName();
        holder.nameText.setText(name);
        holder.playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onSoundPreview(name);
            }
        });
        holder.sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onSoundSelected(name);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // This must match the list's size so that positions passed to onBindViewHolder stay in
        // range.
        return sounds.size();
    }

    static class SoundViewHolder extends RecyclerView.ViewHolder
    {
        final TextView nameText;
        final Button playButton;
        final Button sendButton;

        SoundViewHolder(View itemView)
        {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_sound_name);
            playButton = itemView.findViewById(R.id.play_button);
            sendButton = itemView.findViewById(R.id.send_button);
        }
    }
}
