/*
 * Starts MainActivity once, so its first screen can be checked by eye from the printed output and
 * the saved image. setUpHost is shared with MainActivityTest, and each of them calls it before
 * building the activity, so the media store and the player info are in place. NATIVE graphics mode
 * makes drawing the decor view produce real pixels instead of an empty bitmap.
 */
package com.melneza.birdsoundsandringtones;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.util.Arrays;

import standin.MediaStoreProvider;

/**
 * The start: runs MainActivity under Robolectric as Android starts it (create, start, resume,
 * visible), prints the rows on the screen and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** What the device gives the app: the system's media store and a player that knows each sound's length. */
    static void setUpHost() {
        // Registers the provider under authority "media", the authority that MediaStore content
        // URIs use, so those URIs resolve to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Each data source reports a 400 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @Test
    public void start() throws Exception {
        setUpHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs every due task, so the list has laid out its visible rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.birdList;
        System.out.println(activity.getTitle() + ": " + list.getCount() + " sounds, on screen:");
        // The child count covers only the rows on screen, which is fewer than list.getCount() when
        // the list scrolls.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.birdName);
            System.out.println("  " + name.getText());
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Null when onCreate found the storage permission already granted and made no request.
        if (asked != null) {
            System.out.println("Asked for: " + Arrays.toString(asked.requestedPermissions));
        }
        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening the file fails if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }
}
