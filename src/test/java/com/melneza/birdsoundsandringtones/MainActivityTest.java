/*
 * Robolectric tests that drive MainActivity through its list: each test builds the activity after
 * StartApp.setUpHost, taps row buttons or buttons of the row's settings dialog, and then checks
 * Settings.System defaults, media store bytes, files in external storage, toasts, logs and started
 * intents. The tap and setTone helpers keep the order a real tap needs, which is a click followed
 * by running the main looper. Tests that change Build.VERSION.SDK_INT through reflection restore
 * it to VANILLA_ICE_CREAM in a finally block, so later tests still see that version.
 */
package com.melneza.birdsoundsandringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.InterstitialAd;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    ListView list;

    @Before
    public void start() {
        // Must run before the activity is built, and again in every test, because Robolectric
        // gives each test a fresh environment.
        StartApp.setUpHost();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks already posted to the main looper, such as the first list layout, without
        // moving the clock.
        idle(0);
        list = activity.birdList;
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a button of the row shown at childIndex and returns the row's sound file name. */
    String tap(int childIndex, int buttonId) {
        list.getChildAt(childIndex).findViewById(buttonId).performClick();
        // The list's children are only the rows on screen, so the item position is the first
        // visible position plus the child index; after setSelection(20), child 2 is item 22.
        return (String) list.getItemAtPosition(list.getFirstVisiblePosition() + childIndex);
    }

    /** Taps a row's settings button, then a button of the dialog, and lets the dialog's 200 ms pass. */
    String setTone(int childIndex, int buttonId) {
        String file = tap(childIndex, R.id.birdSettings);
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle(200);
        return file;
    }

    byte[] asset(String file) throws Exception {
        try (InputStream in = activity.getAssets().open("mymp3/" + file)) {
            return in.readAllBytes();
        }
    }

    /** The bytes of the sound that a default (ringtone, notification_sound, alarm_alert) points at. */
    byte[] defaultSound(String setting) throws Exception {
        // The default is stored as a URI string; null here means that type of sound was never set.
        String uri = Settings.System.getString(activity.getContentResolver(), setting);
        assertNotNull(setting, uri);
        // The read goes through the media provider's openFile, which opens the file at the row's
        // _data path.
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri))) {
            return in.readAllBytes();
        }
    }

    void grant(String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    /** The user refuses the "modify system settings" grant. */
    void refuseWriteSettings() {
        // Errors the WRITE_SETTINGS app-op, so Settings.System.canWrite returns false for this
        // package.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /**
     * The same index pairs a dialog button with the setting it must change: ringTone with
     * RINGTONE, notificationTone with NOTIFICATION_SOUND, alarmTone with ALARM_ALERT.
     */
    static final int[] TONE_BUTTONS = {R.id.ringTone, R.id.notificationTone, R.id.alarmTone};
    static final String[] DEFAULTS = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND,
            Settings.System.ALARM_ALERT};

    @Test
    public void listShowsEverySoundWithItsNameFontAndPicture() throws Exception {
        String[] files = activity.getAssets().list("mymp3");
        BirdListAdapter adapter = (BirdListAdapter) list.getAdapter();
        assertEquals(55, files.length);
        assertEquals(files.length, list.getCount());
        for (int i = 0; i < files.length; i++) {
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.birdName);
            // The shown name drops only the last extension, so a.b.mp3 would show as a.b.
            assertEquals(files[i].substring(0, files[i].lastIndexOf('.')), name.getText().toString());
            assertSame(adapter.face, name.getTypeface());
            ImageView pic = row.findViewById(R.id.birdPic);
            // Pictures are matched by the same index as the asset list, so the list order and
            // birdPicList must stay aligned.
            assertEquals(adapter.birdPicList[i], shadowOf(pic.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void playStartsTheTappedRowsOwnSoundAfterScrollingAndAsksForTheAd() throws Exception {
        // All assets share one package file, so each descriptor is keyed by its start offset; this
        // lets assertPlaying tell which sound a player got.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        BirdListAdapter adapter = (BirdListAdapter) list.getAdapter();
        list.setSelection(20);
        idle(100);
        assertEquals(20, list.getFirstVisiblePosition());
        String first = tap(2, R.id.birdPlay);
        MediaPlayer firstPlayer = adapter.mediaPlayer;
        assertPlaying(firstPlayer, first);
        assertNotNull(list.getChildAt(2).findViewById(R.id.birdPlay).getAnimation());
        // InterstitialAd.show logs once per call, so one log means the first play asked for the ad
        // exactly once.
        assertEquals(1, ShadowLog.getLogsForTag(InterstitialAd.TAG).size());

        String second = tap(4, R.id.birdPlay);
        assertNotEquals(first, second);
        // Playing a second row releases the first player, which leaves it in END, and the
        // adapter's field then holds a new player.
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
        // The share tap starts a chooser that wraps the ACTION_SEND intent.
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

    @Test
    public void atStartMissingGrantsAreAskedFor() {
        // On this SDK, audioPermission gives READ_MEDIA_AUDIO, and it is not granted at first, so
        // onCreate requests it.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_MEDIA_AUDIO));

        grant(Manifest.permission.READ_MEDIA_AUDIO);
        refuseWriteSettings();
        // With READ_MEDIA_AUDIO granted, checkPermission2 is true and no request is made, but
        // canWrite is false, so the write-settings screen opens for this package.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
        Intent screen = shadowOf(again).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, screen.getAction());
        assertEquals("package:com.melneza.birdsoundsandringtones", screen.getDataString());
    }

    @Test
    public void toneButtonsMakeTheRowsOwnSoundTheDefaultOfTheirType() throws Exception {
        grant(Manifest.permission.READ_MEDIA_AUDIO);
        // Uses on-screen rows 1 to 3, one for each tone type; the toast reset makes showedToast
        // check only this round.
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            String file = setTone(i + 1, TONE_BUTTONS[i]);
            assertArrayEquals(asset(file), defaultSound(DEFAULTS[i]));
            assertTrue(ShadowToast.showedToast("Sound is applied successfully!"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void withAGrantMissingNothingIsSetAndMToPAsksForIt() {
        // The first attempt lacks READ_MEDIA_AUDIO, the second has it but write-settings is
        // refused, and the third runs on P without WRITE_EXTERNAL_STORAGE.
        setTone(1, R.id.ringTone);
        grant(Manifest.permission.READ_MEDIA_AUDIO);
        refuseWriteSettings();
        setTone(2, R.id.alarmTone);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            setTone(3, R.id.notificationTone);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        for (String setting : DEFAULTS) {
            // None of the three attempts may set any default.
            assertNull(Settings.System.getString(activity.getContentResolver(), setting));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        // The last request is requestPermission's array as built on P, where audioPermission gives
        // READ_EXTERNAL_STORAGE.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void beforeQTheSoundIsCopiedIntoTheFolderAndBecomesTheDefault() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Bird Sound & Ringtones");
        // Below M, isGranted returns true for any permission, so LOLLIPOP_MR1 needs no grant.
        int[] versions = {Build.VERSION_CODES.P, Build.VERSION_CODES.LOLLIPOP_MR1};
        try {
            for (int v = 0; v < versions.length; v++) {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", versions[v]);
                for (int i = 0; i < 3; i++) {
                    // 1 + 3 * v + i gives rows 1 to 3 on P and rows 4 to 6 on LOLLIPOP_MR1, so
                    // every tap uses a different sound.
                    String file = setTone(1 + 3 * v + i, TONE_BUTTONS[i]);
                    // The copy in the folder must match the asset byte for byte.
                    assertArrayEquals(asset(file), Files.readAllBytes(new File(folder, file).toPath()));
                    assertArrayEquals(asset(file), defaultSound(DEFAULTS[i]));
                    assertEquals("Sound is applied successfully!", ShadowToast.getTextOfLatestToast());
                }
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void setAsRingtoneMakesTheFilesBytesTheDefaultRingtone() throws Exception {
        String file = tap(3, R.id.birdSettings);
        BirdListAdapter adapter = (BirdListAdapter) list.getAdapter();
        // Skips the dialog: saveFileToSdCard's returned path is the input that setAsRingtone
        // takes.
        String path = adapter.saveFileToSdCard(new File(Environment.getExternalStorageDirectory(), "Bird Sound & Ringtones"), file);
        adapter.setAsRingtone(path);
        assertArrayEquals(asset(file), defaultSound(Settings.System.RINGTONE));
    }
}
