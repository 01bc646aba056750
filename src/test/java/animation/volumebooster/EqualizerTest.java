/*
 * Drives MainActivity's equalizer screen through its menu, drawer, bars, preset list, save dialog,
 * on/off button and dials. Results are checked on the shared Equali.equalizer, the preset
 * database, the audio manager and the player's channel volumes. Presets only take effect while a
 * song plays, so most tests call playFromList first. The helpers idle the looper after each
 * action, so values can be read straight away. One test exercises DBAdapter directly, without the
 * UI.
 */
package animation.volumebooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import animation.volumebooster.dbhelpers.DBAdapter;
import animation.volumebooster.globalclass.MediaPOJO;
import animation.volumebooster.utils.Equali;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class EqualizerTest extends AppHarness {

    /**
     * Each value is its band level plus the flat mid-bar 1500, so 500 gives 2000 and -100 gives
     * 1400; bars 1 to 5 and bars 6 to 10 repeat the same five values.
     */
    static final int[] ROCK_BARS = {2000, 1800, 1400, 1800, 2000, 2000, 1800, 1400, 1800, 2000};

    @Test
    public void menuDrawerAndBackSwitchScreensAndBarsSetBands() throws Exception {
        start(THREE_SONGS);
        idle(100);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        activity.onOptionsItemSelected(menu.findItem(R.id.btn_equalizer));
        assertEqualizerShown(true);
        // A flat band sits mid-bar.
        assertEquals(1500, ((SeekBar) activity.findViewById(R.id.bar1)).getProgress());
        // In the equalizer screen the toolbar offers btn_player as the way back.
        assertTrue(menu.findItem(R.id.btn_player).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.btn_player));
        assertEqualizerShown(false);
        activity.onNavigationItemSelected(drawer.findItem(R.id.nav_EQ));
        assertEqualizerShown(true);
        activity.onNavigationItemSelected(drawer.findItem(R.id.nav_Home));
        assertEqualizerShown(false);

        playFromList(0);
        openEqualizer();
        // Bar 8 is 4 kHz, in band 3; a touch a quarter down from its top is progress 2250.
        SeekBar bar = (SeekBar) activity.findViewById(R.id.bar8);
        touch(bar, bar.getWidth() / 2f, bar.getHeight() / 4f);
        assertEquals(2250, bar.getProgress());
        // 2250 is 750 above the flat 1500, and band 3 now holds that 750; band 2 is untouched.
        assertEquals(750, Equali.equalizer.getBandLevel((short) 3));
        assertEquals(0, Equali.equalizer.getBandLevel((short) 2));
        activity.onBackPressed();
        assertEqualizerShown(false);
    }

    @Test
    public void builtInPresetAppliesOnlyWhilePlaying() throws Exception {
        start(THREE_SONGS);
        openEqualizer();
        tapPreset("Rock");
        // With no song playing, the tap only shows a toast and leaves the bands at 0.
        assertEquals("Play Music to Enable this effect", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Equali.equalizer.getBandLevel((short) 0));

        playFromList(0);
        // Ten rows, the built-in presets, while nothing has been saved.
        assertEquals(10, presetNames().size());
        tapPreset("Rock");
        assertEquals("Rock", ((TextView) activity.findViewById(R.id.presetname)).getText().toString());
        assertArrayEquals(new int[]{500, 300, -100, 300, 500}, bands());
        assertArrayEquals(ROCK_BARS, bars());
    }

    @Test
    public void savedPresetStoresBarsListsAndApplies() throws Exception {
        start(THREE_SONGS);
        playFromList(0);
        openEqualizer();
        tapPreset("Rock");
        click(R.id.add_preset);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving with the name field empty keeps the dialog open; cancel then closes it without
        // storing anything.
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        save("Rock");
        // A name already in the list, here a built-in one, is refused with a toast; the dialog
        // closes and nothing is stored.
        assertEquals("Already Exist", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, savedRows().size());

        save("Mine");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The stored row is the name followed by columns band1 to band10, which hold the bar
        // positions rather than the band levels.
        assertEquals("[Mine 2000 1800 1400 1800 2000 2000 1800 1400 1800 2000]", savedRows().toString());
        tapPreset("Flat");
        assertEquals(1500, bars()[0]);
        assertEquals("Mine", presetNames().get(1));
        // Tapping the saved preset brings back the stored bars, Rock's, after Flat had reset them.
        tapPreset("Mine");
        assertArrayEquals(ROCK_BARS, bars());
    }

    @Test
    public void longPressDeletesLoneSavedPreset() throws Exception {
        start(THREE_SONGS);
        playFromList(0);
        openEqualizer();
        save("Mine");
        click(R.id.container_preset);
        idle(100);
        ListView list = (ListView) activity.findViewById(R.id.presetlist);
        // Child 1 is the second visible row, which holds the only saved preset.
        View row = list.getChildAt(1);
        assertEquals("Mine", ((TextView) row).getText().toString());
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Holding the press past the long-press timeout fires the long click; the extra 200 ms
        // leaves the looper room to run it.
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        // CANCEL is used instead of UP, so lifting the finger does not also count as a tap on the
        // row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, y, 0));
        assertEquals(0, savedRows().size());
        click(R.id.container_preset);
        assertEquals(10, presetNames().size());
    }

    @Test
    public void onOffTurnsEffectsAndPresetControlsOffAndOn() throws Exception {
        start(THREE_SONGS);
        openEqualizer();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.bar10);
        // Turning it off disables the equalizer and the bars and dims the thumbs to alpha 100 of
        // 255. The preset list and the save dialog then refuse to open.
        click(R.id.on_off);
        assertFalse(Equali.equalizer.getEnabled());
        assertFalse(bar.isEnabled());
        assertEquals(100, bar.getThumb().getAlpha());
        click(R.id.container_preset);
        click(R.id.add_preset);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_presetList).getVisibility());
        // A null result means no dialog has been shown in this test so far.
        assertNull(ShadowDialog.getLatestDialog());

        click(R.id.on_off);
        assertTrue(Equali.equalizer.getEnabled());
        assertTrue(bar.isEnabled());
        assertEquals(255, bar.getThumb().getAlpha());
        click(R.id.container_preset);
        click(R.id.add_preset);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_presetList).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dialsAndVolumeKeysSetVolumeBandsAndBalance() throws Exception {
        start(THREE_SONGS);
        playFromList(0);
        openEqualizer();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Angles run clockwise from 12 o'clock; each arc starts at 210 and sweeps 300 degrees.
        turn(R.id.volume_bar, 310);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(100f, activity.findViewById(R.id.volknob).getRotation(), 0);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Each volume key moves one step, which is 300 / 15 = 20 degrees of knob rotation.
        assertEquals(120f, activity.findViewById(R.id.volknob).getRotation(), 0);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        Equali.equalizer.setBandLevel((short) 0, (short) 700);
        // 90 is 240 degrees into the arc. The treble dial writes all five bands: it sets bands 3
        // and 4 and clears the 700 just put on band 0.
        turn(R.id.treble, 90);
        assertArrayEquals(new int[]{0, 0, 0, 300, 900}, bands());
        assertEquals(240f, activity.findViewById(R.id.trebleknob).getRotation(), 0);
        // 0 is 150 degrees into the arc, its middle, and gives band 4 a level of -750.
        turn(R.id.virtu_bar, 0);
        assertEquals(-750, Equali.equalizer.getBandLevel((short) 4));
        assertEquals(150f, activity.findViewById(R.id.virtuknob).getRotation(), 0);
        // 75 is 225 degrees in, 75 past the centre, which halves the left channel and keeps the
        // right at full.
        turn(R.id.volcntrl, 75);
        ShadowMediaPlayer player = shadowOf(MediaPOJO.mp);
        assertEquals(0.5f, player.getLeftVolume(), 0.001f);
        assertEquals(1f, player.getRightVolume(), 0);
        assertEquals(225f, activity.findViewById(R.id.vcntrl_knob).getRotation(), 0);
    }

    @Test
    public void balanceBelowCentreAndVolumeKeysAtTheEnds() throws Exception {
        start(THREE_SONGS);
        playFromList(0);
        openEqualizer();
        ShadowMediaPlayer player = shadowOf(MediaPOJO.mp);
        // 285 is 75 degrees into the arc, 75 before the centre, so the right channel is halved
        // instead.
        turn(R.id.volcntrl, 285);
        assertEquals(1f, player.getLeftVolume(), 0);
        assertEquals(0.5f, player.getRightVolume(), 0.001f);
        // 0 is the centre, 150 degrees in, where both channels play at full.
        turn(R.id.volcntrl, 0);
        assertEquals(1f, player.getLeftVolume(), 0);
        assertEquals(1f, player.getRightVolume(), 0);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // 150 is 300 degrees in, the end of the arc, so the volume is already 15 and a further key
        // up stays there.
        turn(R.id.volume_bar, 150);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(300f, activity.findViewById(R.id.volknob).getRotation(), 0);
        // 210 is the start of the arc, volume 0, so a key down stays at 0.
        turn(R.id.volume_bar, 210);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0f, activity.findViewById(R.id.volknob).getRotation(), 0);
    }

    @Test
    public void presetRowsKeepSaveOrderAndDeleteOnlyExistingRows() throws Exception {
        // Uses the application context and no activity; the rows go into the same presets.db that
        // the app opens.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        long first = db.insertContact("First", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        long second = db.insertContact("Second", 11, 12, 13, 14, 15, 16, 17, 18, 19, 20);
        Cursor all = db.getAllContacts();
        assertTrue(all.moveToNext());
        assertEquals(first, all.getLong(0));
        assertEquals("First", all.getString(11));
        assertTrue(all.moveToNext());
        assertEquals("Second", all.getString(11));
        all.close();
        Cursor row = db.getContact(second);
        // Column 1 is band1 and column 10 is band10 of the second insert.
        assertEquals(11, row.getInt(1));
        assertEquals(20, row.getInt(10));
        row.close();
        assertTrue(db.deleteContact(first));
        // The second delete of the same id removes no row, so it gives false.
        assertFalse(db.deleteContact(first));
        all = db.getAllContacts();
        assertEquals(1, all.getCount());
        all.close();
        db.close();
    }

    // Opens the preset list if it is not up, then taps the named row.
    private void tapPreset(String name) {
        int position = presetNames().indexOf(name);
        ((ListView) activity.findViewById(R.id.presetlist)).performItemClick(null, position, position);
        idle(0);
    }

    private List<String> presetNames() {
        // Reading the names opens the list if it is closed, so callers get that side effect too.
        if (activity.findViewById(R.id.lay_presetList).getVisibility() != View.VISIBLE) {
            click(R.id.container_preset);
        }
        ListView list = (ListView) activity.findViewById(R.id.presetlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names come from the adapter, so rows scrolled out of view are included.
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    private void save(String name) {
        click(R.id.add_preset);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.preset_name)).setText(name);
        // The dialog stays as the save handler leaves it: closed on success or on a duplicate
        // name, open on an empty name.
        dialog.findViewById(R.id.save).performClick();
    }

    private List<String> savedRows() {
        // Reads through a separate DBAdapter on the same database and closes it afterwards, so
        // each call sees what the app has stored.
        DBAdapter db = new DBAdapter(activity).open();
        Cursor c = db.getAllContacts();
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            // Each entry is the name followed by the ten band columns, separated by spaces.
            StringBuilder row = new StringBuilder(c.getString(11));
            for (int i = 1; i <= 10; i++) {
                row.append(' ').append(c.getInt(i));
            }
            rows.add(row.toString());
        }
        c.close();
        db.close();
        return rows;
    }

    private int[] bars() {
        int[] ids = {R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4, R.id.bar5,
                R.id.bar6, R.id.bar7, R.id.bar8, R.id.bar9, R.id.bar10};
        int[] progress = new int[10];
        for (int i = 0; i < 10; i++) {
            progress[i] = ((SeekBar) activity.findViewById(ids[i])).getProgress();
        }
        return progress;
    }

    private int[] bands() {
        int[] levels = new int[5];
        for (short band = 0; band < 5; band++) {
            // Reads bands 0 to 4 of the shared equalizer that the app created.
            levels[band] = Equali.equalizer.getBandLevel(band);
        }
        return levels;
    }

    private void openEqualizer() {
        // clickMenuItem selects the toolbar item as a user would, and 500 ms of looper time lets
        // the screen switch finish.
        shadowOf(activity).clickMenuItem(R.id.btn_equalizer);
        idle(500);
    }

    private void assertEqualizerShown(boolean shown) {
        // The equalizer and player layouts exclude each other: one is VISIBLE while the other is
        // GONE.
        idle(500);
        assertEquals(shown ? View.VISIBLE : View.GONE, activity.findViewById(R.id.lay_equ).getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, activity.findViewById(R.id.musicplayer).getVisibility());
    }

    // Touches a dial on its arc at that angle.
    private void turn(int id, double degrees) {
        View dial = activity.findViewById(id);
        // Uses the ring geometry CircularSeekBar documents: radius 0.45 of the smaller side and
        // angles clockwise from 12 o'clock, so the point lies on the dial's ring. For example, 90
        // degrees lands at (width / 2 + radius, height / 2).
        float radius = Math.min(dial.getWidth(), dial.getHeight()) * 0.45f;
        double a = Math.toRadians(degrees);
        touch(dial, dial.getWidth() / 2f + radius * (float) Math.sin(a),
                dial.getHeight() / 2f - radius * (float) Math.cos(a));
    }

    private void touch(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN and an UP at one point with no MOVE between them; idle(0) then runs whatever the
        // handlers posted.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    // A volume key left unhandled goes on to the window, which steps the system volume again.
    private void key(int code) {
        assertTrue(activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
    }
}
