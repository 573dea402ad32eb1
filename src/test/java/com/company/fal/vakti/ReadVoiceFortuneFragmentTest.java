package com.company.fal.vakti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ReadVoiceFortuneFragmentTest extends AppTestBase {

    @Test
    public void aVoiceFortuneStreamsItsAnswerAddressOnPlay() {
        String url = "http://127.0.0.1:18080/voice/1.mp3";
        server.addFortune(USER, "4", "V", url, "13");
        MainActivity main = startMain();
        click(main.findViewById(R.id.btnMessages));
        ListView list = main.findViewById(R.id.LVMessages);
        shadowOf(list).populateItems();
        click(list.getChildAt(0).findViewById(R.id.IVMessage));
        ReadVoiceFortuneFragment f = (ReadVoiceFortuneFragment) shown(main);
        assertEquals(View.VISIBLE, f.btnPlay.getVisibility());

        DataSource source = DataSource.toDataSource(url);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(f.btnPlay);
        assertTrue(f.mediaPlayer.isPlaying());
        assertEquals(source, shadowOf(f.mediaPlayer).getDataSource());
    }
}
