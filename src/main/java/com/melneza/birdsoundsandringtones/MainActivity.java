package com.melneza.birdsoundsandringtones;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;

import standin.InterstitialAd;

/**
 * Shows the list of bird sounds. The adapter calls back into this activity for the list view,
 * the storage permissions and the interstitial ad.
 */
public class MainActivity extends Activity {
    ListView birdList;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        birdList = findViewById(R.id.birdList);
        // Created before the adapter, which may call showIntersAdBir, so the ad is never null when
        // asked for.
        interstitialAd = new InterstitialAd(this);
        birdList.setAdapter(new BirdListAdapter(this));

        // Ask at start for what setting a tone needs: the storage permission of this version's
        // path and, from M on, the "modify system settings" grant, which only its screen gives.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? checkPermission2() : checkPermission())) {
            requestPermission();
        }
        // canWrite exists only from M; before that this grant comes with install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getPackageName())));
        }
    }

    /** The permission that copying a sound into external storage needs (M through P). */
    public boolean checkPermission() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The permission that the Q and later path checks: reading audio, as this version grants it. */
    public boolean checkPermission2() {
        return isGranted(audioPermission());
    }

    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for both permissions whichever check failed; request code 1. Before M grants
            // come at install, so nothing is asked.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, audioPermission()}, 1);
        }
    }

    public void showIntersAdBir() {
        interstitialAd.show();
    }

    private String audioPermission() {
        // From TIRAMISU reading audio is its own permission; earlier versions use
        // READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private boolean isGranted(String permission) {
        // Before M every manifest permission is granted at install, so this is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
