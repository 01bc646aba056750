/*
 * Helper bound to one AppCompatActivity that carries out screen chores for it: runtime permission
 * prompts for audio and storage, a readable device name, a bold font on navigation menu titles,
 * the settings dialog, haptic touch listeners and the album-art view. Most methods work through
 * the activity passed to the constructor, using it for permission checks, system services,
 * resources and its fragment manager. Album art is read from CommonClass.imgAlbumArt, and
 * rotateImage writes CommonClass.check_play_pause, so playback state is shared with the rest of
 * the app through those statics.
 */
package animation.volumebooster.presenter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import animation.volumebooster.R;
import animation.volumebooster.dialog.Dialog_Settings;
import animation.volumebooster.globalclass.CommonClass;
import animation.volumebooster.other.CustomTypefaceSpan;
import animation.volumebooster.utils.TypefaceHelper;

public class MainActiPresenter {

    public boolean isAdmobDisplay;
    /**
     * The request codes 0 and 1 let the activity's permission-result callback tell an audio
     * request from a storage request.
     */
    private String[] PERMISSION_AUDIO = {Manifest.permission.RECORD_AUDIO};
    private final int PERMISSION_REQUEST_AUDIO = 0;
    private final int PERMISSION_REQUEST_STORAGE = 1;
    private boolean fbAdIsLoaded = false;
    private AppCompatActivity mActivity;

    /**
     * With manufacturer "abc" and model "abc phone" the result is "Abc Phone"; with model "xy 1"
     * it is "Abc xy 1". The prefix check is case-sensitive, so "Abc" and "abc phone" take the
     * second branch.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    // Upper-cases the first letter of every whitespace-separated word
    private String capitalize(String s) {
        // Null or empty input comes back unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Only a letter uses up the flag, so a leading digit or symbol passes it on to the
            // next letter: "x 2go" becomes "X 2Go".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase.append(c);
            }
        }
        return phrase.toString();
    }

    private String[] PERMISSION_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    public void gmailSupport() {

    }


    public void share_content() {


    }

    /**
     * The activity is kept for the lifetime of this presenter and is the context for every
     * permission, resource, service and fragment call below.
     */
    public MainActiPresenter(AppCompatActivity mActivity) {
        this.mActivity = mActivity;
    }


    /**
     * Prompts only when RECORD_AUDIO is not yet granted; the answer arrives later in the
     * activity's permission-result callback with code 0.
     */
    public void call_Audio_permission() {
        // Check if we have permission
        int write_Audio_permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO);
        if (write_Audio_permission != PackageManager.PERMISSION_GRANTED) {
            // If don't have permission so prompt the user.
            ActivityCompat.requestPermissions(mActivity, PERMISSION_AUDIO, PERMISSION_REQUEST_AUDIO);
        }
    }

    /**
     * Same pattern for WRITE_EXTERNAL_STORAGE, reported with code 1.
     */
    public void call_Storage_permission() {
        // Check if we have permission
        int write_Storage_Permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (write_Storage_Permission != PackageManager.PERMISSION_GRANTED) {
            // If don't have permission so prompt the user.
            ActivityCompat.requestPermissions(mActivity, PERMISSION_STORAGE, PERMISSION_REQUEST_STORAGE);
        }
    }


    /**
     * Spans the whole title, from 0 to its length, with the Roboto-Bold face; INCLUSIVE_INCLUSIVE
     * also applies it to text inserted at either end.
     */
    public void applyFontToNavMenuItem(MenuItem mi) {
        Typeface font = TypefaceHelper.getTypeface(mActivity, "Roboto-Bold");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Each call builds and shows a new Dialog_Settings under the tag "fragment_alert"; setStyle
     * has to come before show because the style is read when the dialog is created.
     */
    public void openDialogFragment(Dialog_Settings.dialogSettingsClickListener settingsClickListener) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        Dialog_Settings settingDialog = new Dialog_Settings(settingsClickListener);
        // The normal dialog style, combined with the custom theme.
        settingDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        settingDialog.show(fm, "fragment_alert");
    }


    class OffVibrateOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {


            // onTouch fires for every motion event (down, move, up), so these listeners act
            // several times per gesture; returning false leaves the view free to handle the touch
            // as a click.
            Vibrator v1 = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            v1.cancel();
            return false;
        }
    }

    class LowVibrateOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Vibrator v2 = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            // The argument is a duration in milliseconds, 10 here and 20 in the high listener.
            v2.vibrate(10);
            return false;
        }
    }

    class HighVibrateOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Vibrator v3 = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            v3.vibrate(20);
            return false;
        }
    }

    /**
     * The three listeners are created with the presenter and can be attached to any view to give
     * off, high or low touch feedback.
     */
    public View.OnTouchListener offVibrateOnTouch = new OffVibrateOnTouchListener();
    public View.OnTouchListener vibrateOnTouch_high = new HighVibrateOnTouchListener();
    public View.OnTouchListener vibrateOnTouch_low = new LowVibrateOnTouchListener();


    /**
     * Falls back to the default_player mipmap whenever no album art is cached in CommonClass.
     */
    public void setAlbumArt(ImageView imgAlbumArt) {

        if (CommonClass.imgAlbumArt == null) {
            Bitmap icon = BitmapFactory.decodeResource(mActivity.getResources(),
                    R.mipmap.default_player);
            imgAlbumArt.setImageBitmap(icon);
        } else {
            imgAlbumArt.setImageBitmap(CommonClass.imgAlbumArt);

        }

    }


    /**
     * Turns the view 360 degrees over 10 s at a constant speed; the end action passes itself
     * (this) as the next end action, so the spin repeats until the view's animation is cancelled.
     * rotationBy is relative, so each pass adds 360 to the current angle.
     */
    public void rotateImage(ImageView imgAlbumArt) {

        // withEndAction needs API 16, so on older devices nothing spins and check_play_pause is
        // left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            imgAlbumArt.animate().rotationBy(360).withEndAction(new Runnable() {
                @Override
                public void run() {
                    imgAlbumArt.animate().rotationBy(360).withEndAction(this)
                            .setDuration(10000)
                            .setInterpolator(new LinearInterpolator())
                            .start();

                }
            }).setDuration(10000)
                    .setInterpolator(new LinearInterpolator())
                    .start();
            CommonClass.check_play_pause = true;
        }
    }

    public void showToast_PlayMusic(){
        Toast.makeText(mActivity, "Play Music to Enable this effect", Toast.LENGTH_LONG).show();
    }




}
