package com.melneza.birdsoundsandringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import standin.InterstitialAd;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    ListView list;

    @Before
    public void start() {
        StartApp.setUpHost();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        list = activity.birdList;
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a button of the row shown at childIndex and returns the row's sound file name. */
    String tap(int childIndex, int buttonId) {
        list.getChildAt(childIndex).findViewById(buttonId).performClick();
        return (String) list.getItemAtPosition(list.getFirstVisiblePosition() + childIndex);
    }

    @Test
    public void listShowsEverySoundWithItsNameFontAndPicture() throws Exception {
        String[] files = activity.getAssets().list("mymp3");
        BirdListAdapter adapter = (BirdListAdapter) list.getAdapter();
        assertEquals(55, files.length);
        assertEquals(files.length, list.getCount());
        for (int i = 0; i < files.length; i++) {
            android.view.View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.birdName);
            assertEquals(files[i].substring(0, files[i].lastIndexOf('.')), name.getText().toString());
            assertSame(adapter.face, name.getTypeface());
            ImageView pic = row.findViewById(R.id.birdPic);
            assertEquals(adapter.birdPicList[i], shadowOf(pic.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void playStartsTheTappedRowsOwnSoundAfterScrollingAndAsksForTheAd() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        BirdListAdapter adapter = (BirdListAdapter) list.getAdapter();
        list.setSelection(20);
        idle(100);
        assertEquals(20, list.getFirstVisiblePosition());
        String first = tap(2, R.id.birdPlay);
        MediaPlayer firstPlayer = adapter.mediaPlayer;
        assertPlaying(firstPlayer, first);
        assertNotNull(list.getChildAt(2).findViewById(R.id.birdPlay).getAnimation());
        assertEquals(1, ShadowLog.getLogsForTag(InterstitialAd.TAG).size());

        String second = tap(4, R.id.birdPlay);
        assertNotEquals(first, second);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPlayer).getState());
        assertPlaying(adapter.mediaPlayer, second);
    }

    /** The player plays the asset that starts at file's offset in the package. */
    void assertPlaying(MediaPlayer player, String file) throws Exception {
        try (AssetFileDescriptor asset = activity.getAssets().openFd("mymp3/" + file)) {
            assertEquals(DataSource.toDataSource("asset at " + asset.getStartOffset()), shadowOf(player).getDataSource());
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void shareSendsTheLinkThroughAChooserAndClosesTheDialog() {
        tap(2, R.id.birdSettings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.shareApp).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share link!", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.melneza.birdsoundsandringtones",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Google Play Link of Bird Sounds & Ringtones :-", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(dialog.isShowing());
    }
}
