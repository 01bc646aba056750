/*
 * Process-wide static state shared by screens, the music service and receivers: broadcast action
 * strings, the runtime permission list, playback flags, cached album art and the service binding.
 * stopService tears the music service down and then ends the whole process. isNetworkConnected
 * reports whether an active network exists.
 */
package animation.volumebooster.globalclass;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import animation.volumebooster.service.MusicServices;

public class CommonClass {

    public static final String ACTION_PREVIOUS = "com.planetblue.bassbooster.ACTION_SONG_PREVIOUS";
    public static final String ACTION_PLAY_PAUSE = "com.planetblue.bassbooster.ACTION_SONG_PLAY";
    public static final String ACTION_NEXT = "com.planetblue.bassbooster.ACTION_SONG_NEXT";
    public static final String ACTION_STOP_SERVICE = "com.planetblue.bassbooster.ACTION_STOP_SERVICE";
    public static final String ACTION_LAUNCH_NOW_PLAYING = "com.planetblue.bassbooster.ACTION_LAUNCH_NOW_PLAYING";
    public static final int PERMISSION_REQUEST_ALL = 0;
    public static String privacyLinkURL;
    /**
     * stopService acts only when this is true and mConnection is non-null; otherwise it does
     * nothing.
     */
    public static Boolean service_binded = false;
    public static ServiceConnection mConnection;

    /**
     * Both entries are runtime permissions, so on API 23 and later they must be granted by the
     * user, not only declared in the manifest.
     */
    public static String[] PERMISSIONS_ALL = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    public static int REQUEST_PERMISSION_SETTING = 1;
    public static int rept=0;
    public static int shffl=0;
    public static Bitmap imgAlbumArt;
    public static boolean check_play_pause = false;
    public static int power=0;


    /**
     * Stops MusicServices, unbinds, clears the flag and then terminates the process, so no code
     * after this call runs and every static here starts over on the next launch.
     */
    public static void stopService(Context mContext) {
        if (service_binded) {
            if (mConnection != null) {
                // Stopping as well as unbinding matters because unbinding alone does not end a
                // service that was also started.
                mContext.stopService(new Intent(mContext, MusicServices.class));
                mContext.unbindService(mConnection);
                service_binded = false;
                System.exit(0);
            }
        }
    }

    /**
     * Returns true while a connection is still being set up, and false when there is no active
     * network at all.
     */
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);


        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isConnectedOrConnecting();
        } else
            return false;
    }

}
