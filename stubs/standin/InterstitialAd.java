/*
 * Stand-in for an ad network's interstitial ad. Ad services are not rebuilt here: this one loads
 * and shows nothing; show() only logs that the app asked for the ad.
 */
package standin;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    public static final String TAG = "InterstitialAd";

    private final Context context;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void show() {
        Log.i(TAG, "interstitial ad asked to show by " + context.getClass().getSimpleName());
    }
}
