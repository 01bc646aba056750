/*
 * Drives the music screen and its playback service end to end under Robolectric, using helpers
 * from AppHarness (start, idle, click, playFromList) and the shared statics MediaPOJO.mp,
 * MusicFile.song_name and Equali.equalizer. Each test opens the screen with a song list and acts
 * through views, the drawer, the notification's expanded view or service callbacks. It then checks
 * the title on screen, the shadow player's state and data source, and drawable resource ids. The
 * clock moves only through idle and pass, so every action is followed by enough idle time for
 * frames, posted work and preparation delays to run.
 */
package animation.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import animation.volumebooster.globalclass.CommonClass;
import animation.volumebooster.globalclass.MediaPOJO;
import animation.volumebooster.service.MusicServices;
import animation.volumebooster.utils.Equali;
import animation.volumebooster.utils.MusicFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class PlayerTest extends AppHarness {
    /**
     * Opaque ARGB green: the colour painted into the temporary cover, and the colour a song row or
     * the album art shows when that cover is used.
     */
    private static final int GREEN = 0xff00ff00;

    /** THREE_SONGS, with a green cover for "First Album" (Bravo and Charlie). */
    List<String> songsWithArt() throws Exception {
        // The temp file must outlive this method, because the screen decodes the cover later from
        // the path appended to the song entry.
        File art = File.createTempFile("cover", ".png");
        art.deleteOnExit();
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        // Fills all 64 pixels, one per step: i % 8 is the column and i / 8 the row, so i = 9
        // paints (1, 1). With every pixel green, the centre stays green at any scale the view
        // uses.
        for (int i = 0; i < 64; i++) {
            img.setRGB(i % 8, i / 8, GREEN);
        }
        ImageIO.write(img, "png", art);
        // Copies THREE_SONGS so the shared list is never changed. Entry 0 gets "|" and the cover
        // path appended after its fields.
        List<String> songs = new ArrayList<>(THREE_SONGS);
        songs.set(0, songs.get(0) + "|" + art.getPath());
        return songs;
    }

    void open(List<String> songs) throws Exception {
        start(songs);
        // The screen refreshes the title and times from 1 s on.
        idle(1000);
    }

    /** Lets time pass frame by frame: idle(ms) runs all it holds at its end time, with one frame. */
    void pass(long ms) {
        // Steps of 15 ms, so the loop rounds up to a whole frame count: pass(30) makes two calls
        // (30 ms), and pass(400) makes 27 calls (405 ms).
        for (long t = 0; t < ms; t += 15) {
            idle(15);
        }
    }

    String text(int id) {
        // The cast assumes the id belongs to a TextView; any other view type fails with
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int centre(ImageView view) {
        // Holds only when the view's drawable is a BitmapDrawable; a vector or colour drawable
        // would fail the cast.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    int defaultArt() {
        // Decodes the fallback cover the same way, so a row without art can be compared pixel for
        // pixel with the resource.
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.default_player);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    State player() {
        // Reads the state of the shadow behind the current static player, so it throws if
        // MediaPOJO.mp is null.
        return shadowOf(MediaPOJO.mp).getState();
    }

    /** The title on screen, and the song the player plays (songs get ids in THREE_SONGS order). */
    void assertPlaying(String title) {
        // 150 ms lets a track change, its preparation and the screen update finish before the
        // checks.
        idle(150);
        assertEquals(title, text(R.id.lyrics));
        assertEquals(State.STARTED, player());
        int row = 0;
        // Finds the row whose entry begins with the title and "|". The separator keeps a title
        // from matching a longer one that shares its start. A title missing from THREE_SONGS runs
        // past the end and throws.
        while (!THREE_SONGS.get(row).startsWith(title + "|")) {
            row++;
        }
        // Ids start at 1, so Bravo (row 1) must be playing content URI id 2.
        assertEquals(DataSource.toDataSource(activity,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row + 1)),
                shadowOf(MediaPOJO.mp).getDataSource());
    }

    Notification notification() {
        // 1112 is the notification id the service posts under; null means no such notification is
        // showing.
        return shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class))
                .getNotification(1112);
    }

    /** Taps a button of the notification's expanded view. */
    void tap(int button) {
        // Inflates the RemoteViews of the big layout into a real view tree, so its click intents
        // fire as a tap on a device would.
        View expanded = notification().bigContentView.apply(RuntimeEnvironment.getApplication(), null);
        expanded.findViewById(button).performClick();
        idle(150);
    }

    int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Twenty steps, each to one of the three songs: did one not go to the next in order? */
    boolean jumps(Runnable step) {
        List<String> titles = Arrays.asList("Alpha", "Bravo", "Charlie");
        boolean jumped = false;
        for (int i = 0; i < 20; i++) {
            // MusicFile.song_name gives the song before the step. A name not among the three gives
            // -1, so the expected next song is index 0.
            int before = titles.indexOf(MusicFile.song_name);
            step.run();
            idle(150);
            // Reads the title after the step from the screen. The assertion below requires it to
            // be one of the three songs.
            int after = titles.indexOf(text(R.id.lyrics));
            assertTrue(after >= 0);
            // The expected order wraps: from Charlie (2), (2 + 1) % 3 = 0 is Alpha. Any other
            // result marks a jump, and one jump in the 20 steps is enough.
            jumped |= after != (before + 1) % 3;
        }
        return jumped;
    }

    @Test
    public void listIconAndDrawerMusicShowTheSongs() throws Exception {
        open(songsWithArt());
        View list = activity.findViewById(R.id.lay_list);
        // The list icon toggles the list: the first click shows it and the second click hides it.
        click(R.id.musiclist);
        pass(30);
        assertEquals(View.VISIBLE, list.getVisibility());
        ListView songs = (ListView) activity.findViewById(R.id.songlist);
        // Three rows in THREE_SONGS order. Alpha has no cover and shows the default art, while
        // Bravo shares the green "First Album" cover.
        assertEquals(3, songs.getCount());
        View alpha = songs.getChildAt(0);
        View bravo = songs.getChildAt(1);
        assertEquals("Alpha", ((TextView) alpha.findViewById(R.id.song_title)).getText().toString());
        assertEquals("Abel", ((TextView) alpha.findViewById(R.id.song_artist)).getText().toString());
        assertEquals(defaultArt(), centre((ImageView) alpha.findViewById(R.id.song_art)));
        assertEquals("Bravo", ((TextView) bravo.findViewById(R.id.song_title)).getText().toString());
        assertEquals(GREEN, centre((ImageView) bravo.findViewById(R.id.song_art)));

        click(R.id.musiclist);
        pass(400);
        assertEquals(View.GONE, list.getVisibility());
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Calls the drawer's selection handler directly with the Music item, which must show the
        // list again.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_Music));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void tappingARowPlaysThatSong() throws Exception {
        open(songsWithArt());
        playFromList(1);

        assertPlaying("Bravo");
        assertEquals("Bravo", MusicFile.song_name);
        assertEquals("1:00", text(R.id.enddurr));
        assertEquals("Bravo", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ImageView art = (ImageView) activity.findViewById(R.id.imgAlbumArt);
        assertEquals(GREEN, centre(art));
        // Saves the angle; one more second of playback must turn the art further.
        float angle = art.getRotation();
        idle(1000);
        assertTrue(art.getRotation() > angle);

        // Switching back to Alpha, which has no cover, must bring back the default art.
        playFromList(0);
        assertPlaying("Alpha");
        assertEquals(defaultArt(), centre(art));
    }

    @Test
    public void playPausesAndResumes() throws Exception {
        open(THREE_SONGS);
        // Alpha takes half a second to prepare, and the player fails a call made in a wrong state,
        // as a device's does.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2)), new ShadowMediaPlayer.MediaInfo(90000, 500));
        // Every player created from here on emulates a device, so a call in the wrong state goes
        // to the error path instead of being ignored.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Nothing played yet: play starts the first song. A pause while it prepares stands.
        click(R.id.play);
        // 200 ms is still inside the 500 ms preparation, so the second click lands while the
        // player is preparing.
        idle(200);
        click(R.id.play);
        // Ends past the preparation delay. The player reaches PREPARED, but the pause must keep it
        // from starting.
        idle(500);
        assertEquals(MusicServices.State.Paused, service.mState);
        assertEquals(State.PREPARED, player());
        assertEquals(R.drawable.play_selector, image(R.id.play));
        click(R.id.play);
        assertPlaying("Alpha");
        assertEquals(R.drawable.pause_selector, image(R.id.play));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_visualizer).getVisibility());

        click(R.id.play);
        idle(150);
        // Pausing also hides the visualizer layout, and resuming below shows it again.
        assertEquals(State.PAUSED, player());
        assertEquals(R.drawable.play_selector, image(R.id.play));
        assertEquals(View.GONE, activity.findViewById(R.id.lay_visualizer).getVisibility());

        click(R.id.play);
        assertPlaying("Alpha");
        assertEquals(R.drawable.pause_selector, image(R.id.play));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_visualizer).getVisibility());
    }

    @Test
    public void nextPreviousRepeatShuffleAndSongEnd() throws Exception {
        open(THREE_SONGS);
        playFromList(1);
        // From Bravo, next goes to Charlie and then wraps to Alpha; prev from Alpha wraps back to
        // Charlie.
        click(R.id.next);
        assertPlaying("Charlie");
        click(R.id.next);
        assertPlaying("Alpha");
        click(R.id.prev);
        assertPlaying("Charlie");
        // With repeat on, next replays Charlie. The second click turns repeat off again before the
        // song-end check.
        click(R.id.repeat);
        click(R.id.next);
        assertPlaying("Charlie");
        click(R.id.repeat);

        // At the end of the last song the service wraps to the first.
        MediaPOJO.mp.seekTo(119900);
        pass(200);
        assertPlaying("Alpha");

        click(R.id.shuffle);
        assertTrue(jumps(() -> click(R.id.next)));
    }

    @Test
    public void draggingTheRingSeeksAndTimesShowMinutesAndSeconds() throws Exception {
        open(THREE_SONGS);
        playFromList(2);
        idle(150);
        View ring = activity.findViewById(R.id.sngprgress);
        // Ring geometry: centre of the view, radius 0.45 * the smaller side, angle from 12 o'clock.
        float cx = ring.getWidth() / 2f;
        float cy = ring.getHeight() / 2f;
        float r = 0.45f * Math.min(ring.getWidth(), ring.getHeight());
        // Touches the ring at 3 o'clock, drags a quarter turn to 6 o'clock and releases there.
        // Half a circle from 12 o'clock is half of Charlie's 120000 ms, so the player must seek to
        // 60000 and show "1:00".
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx + r, cy, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, cx, cy + r, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy + r, 0));
        idle(100);
        assertEquals(60000, MediaPOJO.mp.getCurrentPosition());
        assertEquals("1:00", text(R.id.startdurr));
        assertEquals("2:00", text(R.id.enddurr));
    }

    @Test
    public void tappingTheTurningArtStopsAndRestartsIt() throws Exception {
        open(THREE_SONGS);
        playFromList(1);
        ImageView art = (ImageView) activity.findViewById(R.id.imgAlbumArt);
        // The first tap stops the turning art; the angle is read after the tap, so it is the
        // stopped angle.
        art.performClick();
        float angle = art.getRotation();
        pass(500);
        assertEquals(angle, art.getRotation(), 0f);

        // The second tap starts the turning again, so the angle grows over the next 500 ms.
        art.performClick();
        pass(500);
        assertTrue(art.getRotation() > angle);

        // Paused, a tap does not turn it.
        click(R.id.play);
        art.performClick();
        angle = art.getRotation();
        pass(500);
        assertEquals(angle, art.getRotation(), 0f);
    }

    @Test
    public void notificationButtonsDriveThePlayerAndItsCrossStopsTheService() throws Exception {
        open(THREE_SONGS);
        playFromList(1);
        // The notification's next and previous buttons move the song, and the notification text
        // follows the new title.
        tap(R.id.notif_next);
        assertPlaying("Charlie");
        assertEquals("Charlie", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tap(R.id.notif_previous);
        assertPlaying("Bravo");
        // On the notification, play toggles: while a song plays it pauses the player.
        tap(R.id.notif_play);
        assertEquals(State.PAUSED, player());

        // The cross ends the process (System.exit): trap the exit for this test only.
        final int[] exit = {-1};
        SecurityManager old = System.getSecurityManager();
        // Allows every other permission check, so the old manager can be put back in the finally
        // block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                // Throwing stops the exit before the JVM ends. The exception comes back up through
                // tap, and the catch below absorbs it.
                throw new SecurityException("exit");
            }
        });
        try {
            tap(R.id.notif_cross);
        } catch (SecurityException e) {
            // System.exit was called.
        } finally {
            System.setSecurityManager(old);
        }
        // Status 0, with the notification gone, the service stopped and the shared connection
        // unbound.
        assertEquals(0, exit[0]);
        assertNull(notification());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(new ComponentName(app, MusicServices.class), shadowOf(app).getNextStoppedService().getComponent());
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(CommonClass.mConnection));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backClosesDrawerListPresetsEqualizerThenFinishes() throws Exception {
        // The drawer slides only while it is drawn.
        ShadowView.setUseRealDrawTraversals(true);
        try {
            back();
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    void back() throws Exception {
        open(THREE_SONGS);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // pass(400) gives the slide animation frames to reach the open and closed states.
        drawer.openDrawer(GravityCompat.START);
        pass(400);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        pass(400);
        assertTrue(!drawer.isDrawerOpen(GravityCompat.START));

        // Each back press closes only the innermost open layer, in a fixed order: drawer, song
        // list, preset list, equalizer. Only a press with nothing open finishes the activity.
        click(R.id.musiclist);
        activity.onBackPressed();
        pass(400);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_list).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.btn_equalizer);
        click(R.id.container_preset);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_presetList).getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.lay_presetList).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_equ).getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.lay_equ).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.musicplayer).getVisibility());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScreenHearsTheNotificationOnceAfterARestartAndNotAfterItCloses() throws Exception {
        open(THREE_SONGS);
        playFromList(1);
        // Runs the activity through a stop and restart. A notification tap afterward must update
        // the screen to Charlie.
        controller.pause().stop().restart().resume();
        tap(R.id.notif_next);
        assertPlaying("Charlie");

        // After destroy, two seconds pass and the elapsed time on screen stays the same, so the
        // screen no longer refreshes. A notification next then leaves song_name at Charlie.
        controller.pause().stop().destroy();
        String elapsed = text(R.id.startdurr);
        idle(2000);
        assertEquals(elapsed, text(R.id.startdurr));
        tap(R.id.notif_next);
        assertEquals("Charlie", MusicFile.song_name);
    }

    @Test
    public void aTrackThatFailsStopsAndADeadMediaServerGetsANewPlayerAndEqualizer() throws Exception {
        open(THREE_SONGS);
        playFromList(1);
        Equalizer before = Equali.equalizer;
        // A server death makes the service build a new player and a new enabled equalizer, then
        // resume the same song.
        shadowOf(MediaPOJO.mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertPlaying("Bravo");
        assertNotSame(before, Equali.equalizer);
        assertTrue(Equali.equalizer.getEnabled());

        // A file that cannot be read fails while it prepares: no new try.
        click(R.id.next);
        // MEDIA_ERROR_MALFORMED as the extra marks an unreadable file. The service drops the
        // player, leaving MediaPOJO.mp null, and stops.
        shadowOf(MediaPOJO.mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        idle(150);
        assertNull(MediaPOJO.mp);
        assertEquals(MusicServices.State.Stopped, service.mState);
    }

    @Test
    public void losingAudioFocusPausesAndRegainingResumesWhilePlaying() throws Exception {
        open(THREE_SONGS);
        playFromList(1);
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // Takes the listener the service registered with its last focus request and calls it
        // directly to simulate other apps taking focus and giving it back.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(State.PAUSED, player());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(State.STARTED, player());

        // Paused by the user: focus coming back does not resume.
        click(R.id.play);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(State.PAUSED, player());
    }

    @Test
    public void withNoSongsNothingListsOrPlays() throws Exception {
        open(NO_SONGS);
        click(R.id.musiclist);
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.lay_list).getVisibility());
        for (int button : new int[]{R.id.play, R.id.next, R.id.prev}) {
            // Resetting before each click makes the latest toast belong to this button.
            ShadowToast.reset();
            click(button);
            assertEquals("There is no music in your device", ShadowToast.getTextOfLatestToast());
        }
        // No player is ever created when the list is empty.
        assertNull(MediaPOJO.mp);
    }

    @Test
    public void nextAndPreviousRules() throws Exception {
        open(THREE_SONGS);
        // Starts at Charlie, the last song, where the last-song rules apply.
        playFromList(2);
        // Shuffle applies only before the last song; there repeat wins, else next wraps.
        click(R.id.shuffle);
        click(R.id.repeat);
        click(R.id.next);
        assertPlaying("Charlie");
        // Repeat holds previous on the same song too. With repeat off, previous steps back to
        // Bravo.
        click(R.id.prev);
        assertPlaying("Charlie");
        click(R.id.repeat);
        click(R.id.prev);
        assertPlaying("Bravo");
        // Shuffle is still on here, yet next from the last song wraps to Alpha.
        playFromList(2);
        click(R.id.next);
        assertPlaying("Alpha");
    }

    @Test
    public void songEndRules() throws Exception {
        open(THREE_SONGS);
        playFromList(1);
        // Calls the completion callback directly instead of playing to the end, so each rule is
        // checked without waiting.
        service.onCompletion(MediaPOJO.mp);
        assertPlaying("Charlie");
        // At the last song shuffle does not apply: repeat replays it, else it wraps.
        click(R.id.shuffle);
        click(R.id.repeat);
        service.onCompletion(MediaPOJO.mp);
        assertPlaying("Charlie");
        click(R.id.repeat);
        service.onCompletion(MediaPOJO.mp);
        assertPlaying("Alpha");
        // Before the last song, repeat replays; else shuffle picks any of the three.
        click(R.id.shuffle);
        click(R.id.repeat);
        service.onCompletion(MediaPOJO.mp);
        assertPlaying("Alpha");
        click(R.id.repeat);
        click(R.id.shuffle);
        assertTrue(jumps(() -> service.onCompletion(MediaPOJO.mp)));
    }

    @Test
    public void durationsShowAsMinutesAndSeconds() {
        // Minutes, then seconds padded to two digits: 65000 ms is 65 s, or 1 min 5 s, so "1:05".
        // 600000 ms gives "10:00", since minutes are not capped at 59.
        assertEquals("1:05", MusicFile.formatDuration(65000));
        assertEquals("0:00", MusicFile.formatDuration(0));
        assertEquals("10:00", MusicFile.formatDuration(600000));
    }
}
