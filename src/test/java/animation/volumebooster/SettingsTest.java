/*
 * Checks the settings dialog and the screen parts it controls: vibration on touch, visualizer
 * capture and turning album art. It also covers the headset header, the answers to permission
 * requests, and fonts. Tests open the dialog through the toolbar menus or the drawer, flip
 * switches with turn, and close the dialog with cancel. A Visualizer shadow records in a static
 * flag whether a capture listener is set. That flag is reset before each test because the static
 * outlives a single test.
 */
package animation.volumebooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import animation.volumebooster.host.ShadowDeviceVisualizer;
import animation.volumebooster.other.CustomTypefaceSpan;
import animation.volumebooster.utils.TypefaceHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@Config(shadows = SettingsTest.CaptureVisualizer.class)
public class SettingsTest extends AppHarness {

    // The device's visualizer; records whether audio capture has a listener.
    @Implements(Visualizer.class)
    public static class CaptureVisualizer extends ShadowDeviceVisualizer {
        /**
         * True when the last setDataCaptureListener call passed a listener and false when it
         * passed null; that call is how capture starts and stops.
         */
        static boolean capturing;

        @Implementation
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener l, int rate, boolean wave, boolean fft) {
            capturing = l != null;
            // Passes the call on, so the parent shadow still returns and records whatever it
            // normally does.
            return super.setDataCaptureListener(l, rate, wave, fft);
        }
    }

    @Before
    public void noCapture() {
        CaptureVisualizer.capturing = false;
    }

    // Host pauses the Choreographer: frames come only as the clock moves, so after an action
    // idle for a frame (16 ms) or more.
    private void menu(int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Fails early if the item is hidden, because a hidden item cannot be tapped on screen.
        assertTrue(menu.findItem(id).isVisible());
        activity.onOptionsItemSelected(menu.findItem(id));
        idle(50);
    }

    private Menu drawer() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private DialogFragment settings() {
        // Looks the dialog up by tag on every call, so it returns null once the dialog has been
        // dismissed and removed.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert");
    }

    private Switch sw(int id) {
        // Every switch access first checks that the dialog is still showing.
        assertTrue(settings().getDialog().isShowing());
        return (Switch) settings().getDialog().findViewById(id);
    }

    // Whatever the switch shows, its last click turns it to the state asked.
    private void turn(int id, boolean on) {
        // If the switch already shows the wanted state, one click flips it away first. The last
        // click then always moves it into that state, so its listener runs with the wanted value.
        // For example, on = true with the switch on gives true → false → true.
        if (sw(id).isChecked() == on) {
            sw(id).performClick();
        }
        sw(id).performClick();
        assertEquals(on, sw(id).isChecked());
    }

    private void cancel() {
        settings().getDialog().findViewById(R.id.btn_cancel).performClick();
        idle(50);
        // Cancel must dismiss the dialog and remove its fragment.
        assertNull(settings());
    }

    @Test
    public void settingsOpenFromMenusAndDrawerCancelClosesReopenShowsLastStates() throws Exception {
        start(THREE_SONGS);
        menu(R.id.btn_setting);
        int[] ids = {R.id.switch_vibration, R.id.switch_visualizer, R.id.switch_album};
        boolean[] before = new boolean[3];
        for (int i = 0; i < 3; i++) {
            // Records each starting state, then flips it. The reopened dialog must show the
            // flipped states, so cancel closes the dialog without undoing changes already made.
            before[i] = sw(ids[i]).isChecked();
            sw(ids[i]).performClick();
        }
        cancel();
        menu(R.id.btn_equalizer);
        // The equalizer screen has its own settings item, btn_setting1, which opens the same
        // dialog.
        menu(R.id.btn_setting1);
        for (int i = 0; i < 3; i++) {
            assertEquals(!before[i], sw(ids[i]).isChecked());
        }
        cancel();
        activity.onNavigationItemSelected(drawer().findItem(R.id.nav_setting));
        idle(50);
        assertTrue(settings().getDialog().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsLabelsAreLightOnADarkPanel() throws Exception {
        // Drawn as the start draws its screenshot.
        start(THREE_SONGS);
        menu(R.id.btn_setting);
        // Draws the whole dialog window into a bitmap so real pixels can be read. This needs
        // native graphics mode.
        View window = settings().getDialog().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        int[] at = new int[2];
        View label = sw(R.id.switch_vibration);
        label.getLocationInWindow(at);
        // Just inside the switch's top-left corner, where no text is drawn.
        int panel = bitmap.getPixel(at[0] + 2, at[1] + 2);
        int text = ((Switch) label).getCurrentTextColor();
        // Luminance runs from 0 to 1: the panel must be below 0.2 (dark) and the label text above
        // 0.8 (light).
        assertTrue(Color.luminance(panel) < 0.2f);
        assertTrue(Color.luminance(text) > 0.8f);
    }

    @Test
    public void vibrationSwitchMakesBarsAndDialsVibrateOnTouch() throws Exception {
        start(THREE_SONGS);
        menu(R.id.btn_equalizer);
        menu(R.id.btn_setting1);
        turn(R.id.switch_vibration, true);
        cancel();
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // One event at (5, 5) is reused for every view; only the touch-down is sent.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        activity.findViewById(R.id.bar1).dispatchTouchEvent(down);
        // getMilliseconds gives the length of the last vibration: 20 ms for an equalizer bar and
        // 10 ms for the volume dial.
        assertEquals(20, vibrator.getMilliseconds());
        activity.findViewById(R.id.volume_bar).dispatchTouchEvent(down);
        assertEquals(10, vibrator.getMilliseconds());
        menu(R.id.btn_setting1);
        turn(R.id.switch_vibration, false);
        activity.findViewById(R.id.bar1).dispatchTouchEvent(down);
        // With vibration off, a touch cancels the vibrator instead of starting a new vibration.
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void visualizerSwitchStopsAndRestartsCapture() throws Exception {
        start(THREE_SONGS);
        menu(R.id.btn_setting);
        turn(R.id.switch_visualizer, false);
        // Each turn of the visualizer switch sets or clears the capture listener right away.
        assertFalse(CaptureVisualizer.capturing);
        turn(R.id.switch_visualizer, true);
        assertTrue(CaptureVisualizer.capturing);
    }

    @Test
    public void albumSwitchStopsTurningAndTurnsOnlyWhilePlaying() throws Exception {
        start(THREE_SONGS);
        View art = activity.findViewById(R.id.imgAlbumArt);
        menu(R.id.btn_setting);
        turn(R.id.switch_album, true);
        // With nothing playing, turning the switch on only shows this toast and the art stays at 0
        // degrees.
        assertEquals("Play Music to Enable this effect", ShadowToast.getTextOfLatestToast());
        // A new animation starts counting at the end of the first idle() after it.
        idle(50);
        idle(1000);
        assertEquals(0f, art.getRotation(), 0f);
        cancel();
        playFromList(0);
        menu(R.id.btn_setting);
        turn(R.id.switch_album, false);
        // Saves the angle at the moment the switch stops the turning; the angle must stay fixed
        // while playback continues.
        float stopped = art.getRotation();
        idle(1000);
        assertEquals(stopped, art.getRotation(), 0f);
        turn(R.id.switch_album, true);
        idle(50);
        idle(1000);
        assertTrue(art.getRotation() > stopped);
    }

    @Test
    public void headsetPlugShowsHeadphoneOrSpeakerInDrawerHeader() throws Exception {
        start(NO_SONGS);
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        // The extra "state" is 1 when a headset is plugged in and 0 when it is removed. The drawer
        // header background changes to match.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(50);
        assertEquals(R.mipmap.image_heaphone, shadowOf(header.getBackground()).getCreatedFromResId());
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(50);
        assertEquals(R.mipmap.image_speaker, shadowOf(header.getBackground()).getCreatedFromResId());
    }

    @Test
    public void permissionAnswersResumeVisualizerOpenSettingsOrClose() throws Exception {
        start(THREE_SONGS);
        String[] audio = {Manifest.permission.RECORD_AUDIO};
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        assertFalse(CaptureVisualizer.capturing);
        // Request code 0 with RECORD_AUDIO granted starts visualizer capture.
        activity.onRequestPermissionsResult(0, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(CaptureVisualizer.capturing);

        // A denial without rationale opens this app's details page in system settings for a
        // result.
        activity.onRequestPermissionsResult(0, audio, denied);
        ShadowActivity shadow = shadowOf(activity);
        Intent page = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals(Uri.parse("package:animation.volumebooster"), page.getData());
        // On return each permission still missing is asked for; the last one asked shows.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        // Returning from the settings page, storage is granted and audio is still missing, so
        // audio is asked for.
        shadow.receiveResult(page, Activity.RESULT_CANCELED, null);
        assertArrayEquals(audio, shadow.getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).denyPermissions(storage);
        shadowOf(activity.getApplication()).grantPermissions(audio);
        // With the grants reversed, storage is now the permission asked for, and the activity
        // keeps running.
        shadow.receiveResult(page, Activity.RESULT_CANCELED, null);
        assertArrayEquals(storage, shadow.getLastRequestedPermission().requestedPermissions);
        assertFalse(activity.isFinishing());

        // When the system would show a rationale, a denial closes the activity.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(audio[0], true);
        activity.onRequestPermissionsResult(0, audio, denied);
        assertTrue(activity.isFinishing());
    }

    private void assertFont(String name, int id) {
        // Assumes the helper returns the same instance for the same name, so assertSame proves the
        // view's font came from the helper.
        assertSame(TypefaceHelper.getTypeface(activity, name), ((TextView) activity.findViewById(id)).getTypeface());
    }

    @Test
    public void toolbarTitleDrawerItemsAndLabelsUseTheirFonts() throws Exception {
        start(NO_SONGS);
        Typeface bold = TypefaceHelper.getTypeface(activity, "Roboto-Bold");
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        TextView title = null;
        // Takes the last TextView child of the toolbar as the title; if there is none, title stays
        // null and the next line throws.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                title = (TextView) toolbar.getChildAt(i);
            }
        }
        assertEquals(activity.getTitle(), title.getText().toString());
        assertSame(bold, title.getTypeface());
        for (int i = 0; i < drawer().size(); i++) {
            Spanned item = (Spanned) drawer().getItem(i).getTitle();
            TextPaint paint = new TextPaint();
            // Each drawer title must carry at least one CustomTypefaceSpan. Applying the first
            // span to a fresh paint shows which typeface it sets.
            item.getSpans(0, item.length(), CustomTypefaceSpan.class)[0].updateDrawState(paint);
            assertSame(bold, paint.getTypeface());
        }
        assertFont("Roboto-Regular", R.id.lyrics);
        assertFont("OpenSans-Regular", R.id.startdurr);
        assertFont("DroidSans", R.id.presetname);
    }

    @Test
    public void typefaceHelperCachesEachFontAndGivesNullForAMissingOne() {
        Context context = RuntimeEnvironment.getApplication();
        Typeface font = TypefaceHelper.getTypeface(context, "OpenSans-Regular");
        assertNotNull(font);
        // A second lookup returns the same instance, so each font is loaded once and then cached.
        // A name with no font file gives null rather than an exception.
        assertSame(font, TypefaceHelper.getTypeface(context, "OpenSans-Regular"));
        assertNull(TypefaceHelper.getTypeface(context, "NoSuchFont"));
    }
}
