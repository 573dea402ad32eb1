package com.company.fal.vakti;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

/**
 * Voice fortune: the "Answer" argument is the recording's address, streamed by the play button.
 */
public class ReadVoiceFortuneFragment extends ReadFreeFortuneFragment {

    MediaPlayer mediaPlayer;

    @Override
    public void defineObjects() {
        super.defineObjects();

        btnPlay.setVisibility(View.VISIBLE);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mediaPlayer.setDataSource(getArguments().getString("Answer"));
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
