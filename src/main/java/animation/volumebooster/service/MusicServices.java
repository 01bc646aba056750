/*
 * Plays the device's songs through one MediaPlayer kept in MediaPOJO.mp, and shows a custom
 * notification whose buttons send play/pause, next, previous and stop broadcasts. On creation a
 * background task queries MediaStore and fills parallel arrays (ids, titles, artists, album ids,
 * cover paths) that currentSongIndex indexes. To play, a caller sets MusicFile.id,
 * MusicFile.song_name and currentSongIndex, then calls processPlayNowRequest or playNextSong,
 * which reset the player and call prepareAsync. onPrepared posts the notification and starts
 * through configAndStartMediaPlayer, which follows the audio-focus state. onCompletion picks the
 * next index from the shuffle and repeat flags in CommonClass and plays it.
 */
package animation.volumebooster.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.app.NotificationCompat;
import android.view.LayoutInflater;
import android.widget.RemoteViews;
import android.widget.Toast;

import animation.volumebooster.R;
import animation.volumebooster.globalclass.CommonClass;
import animation.volumebooster.globalclass.MediaPOJO;
import animation.volumebooster.utils.Equali;
import animation.volumebooster.utils.MusicFile;
import animation.volumebooster.utils.MusicFocusHelper;
import animation.volumebooster.utils.MusicFocusable;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class MusicServices extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MusicFocusable {
    /**
     * Song titles in the same order as id_array. LoadSongName rebuilds it after each cursor row.
     */
    public String[] songs_array;
    /**
     * One entry per song row: a cover file path or "nocover". playNextSong reads it by
     * currentSongIndex.
     */
    public ArrayList albumart;
    /**
     * MediaStore _ID of each song, ordered by title. Its length bounds every index choice in
     * onCompletion.
     */
    public Long[] id_array;
    public Long[] albmidlong;
    public String[] artist_array;
    /**
     * Running row numbers from 0, added only when a row's album lookup throws nothing.
     */
    public Integer[] song_count;
    /**
     * Source list that id_array is copied from. It is recreated in LoadSongName.onPreExecute.
     */
    public ArrayList sngid;
    /**
     * Position in the parallel arrays. onCompletion moves it, and playNextSong uses it to pick the
     * cover art.
     */
    public int currentSongIndex = 0;
    public int s;
    LayoutInflater inflater;
    /**
     * onBind returns this; bound clients call getService on it to reach this instance directly.
     */
    private final IBinder mBinder = new LocalBinder();
    private NotificationCompat.Builder builder;
    /**
     * Last notification built by updateNotification. The pause and play handlers post it again
     * after changing the play icon. It stays null until the first track is prepared.
     */
    private Notification notif;
    private NotificationManager notificationmanager;
    /**
     * A single RemoteViews shared by every notification, so icon changes need a new notify call to
     * show.
     */
    private RemoteViews remoteViews;

    /**
     * Bitmap for the current track, decoded in playNextSong. It is used as the large icon and as
     * the album-art view.
     */
    private Bitmap img;
    /**
     * Created in onCreate. The null checks in the focus methods cover any call made before that.
     */
    MusicFocusHelper musicFocusHelper = null;
    public int startPosition = 0;

    //Service States
    public enum State {
        Stopped,
        Preparing,
        Playing,
        Paused
    }

    public State mState = State.Stopped;
    boolean mStartPlayingAfterRetrieve = false;
    Uri mWhatToPlayAfterRetrieve = null;

    public enum PauseReason {
        UserRequest,
        FocusLoss,
    }

    PauseReason mPauseReason = PauseReason.UserRequest;

    public enum AudioFocus {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }

    /**
     * Starts with no focus. If the first focus request fails, a prepared track stays unstarted,
     * because configAndStartMediaPlayer returns early.
     */
    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    /**
     * Clears the shared player reference, so createMediaPlayerIfNeeded builds a new player for
     * this instance.
     */
    public MusicServices() {
        MediaPOJO.mp = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the intent itself is
        // ignored.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is never called for later binds.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public MusicServices getService() {
            return MusicServices.this;
        }
    }


    @Override
    public void onLostAudioFocus(boolean canDuck) {
        // mState stays Playing on a focus loss, so onGainedAudioFocus can resume. With
        // NoFocusNoDuck the call below pauses the player. With NoFocusCanDuck the volume stays at
        // 1.0.
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        if (MediaPOJO.mp != null) {
            if (MediaPOJO.mp.isPlaying())
                configAndStartMediaPlayer();
        }
    }

    void tryToGetAudioFocus() {
        // Requests focus only when not already focused. The state changes only if requestFocus
        // reports success.
        if (mAudioFocus != AudioFocus.Focused && musicFocusHelper != null && musicFocusHelper.requestFocus())
            mAudioFocus = AudioFocus.Focused;
    }

    void giveUpAudioFocus() {
        // Lets go of focus only when it is held and abandonFocus reports success.
        if (mAudioFocus == AudioFocus.Focused && musicFocusHelper != null && musicFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // The test length - 1 > currentSongIndex means this is not the last song. So shuffle
        // applies only before the last track, and on the last track control falls through to
        // repeat or to the wrap-around.
        if (CommonClass.shffl == 1 && id_array.length - 1 > currentSongIndex) {
            // nextInt gives a value from 0 to length - 1, which may be the song that just ended.
            currentSongIndex = new Random().nextInt(id_array.length);
            MusicFile.id = id_array[currentSongIndex];
            MusicFile.song_name = songs_array[currentSongIndex];
        } else if (CommonClass.rept == 1) {
            MusicFile.id = id_array[currentSongIndex];
            MusicFile.song_name = songs_array[currentSongIndex];
        } else if (CommonClass.shffl == 1 && CommonClass.rept == 1) {
            currentSongIndex = new Random().nextInt(id_array.length);
            MusicFile.id = id_array[currentSongIndex];
            MusicFile.song_name = songs_array[currentSongIndex];
        } else if (id_array.length - 1 > currentSongIndex) {
            currentSongIndex = currentSongIndex + 1;
            MusicFile.id = id_array[currentSongIndex];
            MusicFile.song_name = songs_array[currentSongIndex];
        } else {
            currentSongIndex = 0;
            MusicFile.id = id_array[currentSongIndex];
            MusicFile.song_name = songs_array[currentSongIndex];
        }


        // Loads whatever MusicFile.id now holds and replaces the finished track.
        playNextSong();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager and the RemoteViews must exist before any notification is built in
        // onPrepared.
        notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The song list loads asynchronously, so id_array is null until the first row is read.
        // playNextSong then shows a toast instead of playing.
        new LoadSongName().execute();
        musicFocusHelper = new MusicFocusHelper(getApplicationContext(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mState = State.Stopped;
        // Removes every notification this app has posted, not only the player's.
        notificationmanager.cancelAll();
        relaxResources(true);
        giveUpAudioFocus();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mState = State.Stopped;
        relaxResources(true);
        giveUpAudioFocus();
        // Returning true below stops MediaPlayer from also calling onCompletion. The player is
        // released and the same MusicFile.id is retried with a new one, except after
        // MEDIA_ERROR_UNKNOWN, which a file that cannot be read or played gives: it would only
        // fail again.
        if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN)
            processPlayNowRequest();
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // When the app is swiped from recents, only the player notification is removed; nothing
        // here stops playback.
        notificationmanager.cancel(1112);
    }

    @Override
    public void onGainedAudioFocus() {
        mAudioFocus = AudioFocus.Focused;

        // Resumes only in the Playing state, so a track the user paused stays paused when focus
        // comes back.
        if (mState == State.Playing)
            configAndStartMediaPlayer();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The notification is rebuilt for each prepared track, so notif exists only after the
        // first prepare.
        updateNotification(MusicFile.song_name);
        // A pause tapped while the track prepared stands: it starts when play is tapped.
        if (mState == State.Paused) {
            remoteViews.setImageViewResource(R.id.notif_play, R.mipmap.noti_play);
            notificationmanager.notify(1112, notif);
            return;
        }
        mState = State.Playing;
        // Starts playback only if audio focus allows it.
        configAndStartMediaPlayer();
    }

    public void playNextSong() {
        // The steps before the try block drop foreground state and reset the player, so
        // setDataSource is legal. Exceptions from the data source, the cover lookup or the
        // equalizer are caught, and the toast only covers an empty or unloaded list.
        mState = State.Stopped;
        relaxResources(false);
        startPosition=0;
        if (id_array != null && id_array.length > 0) {
            createMediaPlayerIfNeeded();
            // The stream type has to be set before the player is prepared.
            MediaPOJO.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                MediaPOJO.mp.setDataSource(getApplicationContext(), new MusicFile(MusicFile.id).getUri());
                String imgvalid = (String) albumart.get(currentSongIndex);
                // Cover cases: null, "nocover" or a single space uses the default image; an
                // existing file is decoded; a missing file also falls back. img and
                // CommonClass.imgAlbumArt are two separate decodes of the same source.
                if (imgvalid == null) {
                    img = BitmapFactory.decodeResource(getResources(), R.mipmap.default_player);
                    CommonClass.imgAlbumArt = BitmapFactory.decodeResource(getResources(), R.mipmap.default_player);
                } else if (imgvalid.equals("nocover") || imgvalid.equals(" ")) {
                    img = BitmapFactory.decodeResource(getResources(), R.mipmap.default_player);
                    CommonClass.imgAlbumArt = BitmapFactory.decodeResource(getResources(), R.mipmap.default_player);
                } else {
                    File imgFile = new File(imgvalid);

                    if (imgFile.exists()) {
                        img = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        CommonClass.imgAlbumArt = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    } else {
                        img = BitmapFactory.decodeResource(getResources(), R.mipmap.default_player);
                        CommonClass.imgAlbumArt = BitmapFactory.decodeResource(getResources(), R.mipmap.default_player);
                    }
                }
                // Preparing is set before prepareAsync, so a play/pause tap during preparation
                // takes the Preparing branch.
                mState = State.Preparing;
                // Returns at once; onPrepared or onError follows on the player's callback thread.
                MediaPOJO.mp.prepareAsync();
                // The equalizer follows the player's session from the start of each track; the
                // previous one is released first.
                if(MediaPOJO.mp!=null){
                    if (Equali.equalizer != null)
                        Equali.equalizer.release();
                    // Priority 0, bound to this player's audio session.
                    Equali.equalizer = new Equalizer(0, MediaPOJO.mp.getAudioSessionId());
                    // A power value of 0 turns the equalizer on; any other value turns it off.
                    if(CommonClass.power==0) {
                        Equali.equalizer.setEnabled(true);
                    }else
                    {
                        Equali.equalizer.setEnabled(false);
                    }
                }

            } catch (Exception e) {
                // After any failure mState is left at Stopped, so the next play/pause tap tries
                // playNextSong again.
                MusicFile.bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }
        } else
            Toast.makeText(getApplicationContext(), "There is no music in your device", Toast.LENGTH_SHORT).show();
    }

    public void processPlayNowRequest() {
        // Focus is requested before loading so that onPrepared can start the track. Without focus
        // the track prepares but does not play.
        tryToGetAudioFocus();

        playNextSong();

    }

    void configAndStartMediaPlayer() {
        // Expects MediaPOJO.mp to be non-null. Every case other than NoFocusNoDuck sets full
        // volume and then starts the player if it is not already running.
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            if (MediaPOJO.mp.isPlaying()) {
                MediaPOJO.mp.pause();
            }
            return;
        } else if (mAudioFocus == AudioFocus.NoFocusCanDuck)
            MediaPOJO.mp.setVolume(1.0f, 1.0f);
        else
            MediaPOJO.mp.setVolume(1.0f, 1.0f);


        // If we were playing when we lost focus, we need to resume playing.
        if (!MediaPOJO.mp.isPlaying()) {
            MediaPOJO.mp.start();
        }
    }

    /**
     * Position in milliseconds. Nothing happens when there is no player.
     */
    public void setPosition(int position) {
        if (MediaPOJO.mp != null)
            MediaPOJO.mp.seekTo(position);
    }

    /**
     * Milliseconds into the track, or 0 when there is no player.
     */
    public int getPosition() {
        if (MediaPOJO.mp != null)
            return MediaPOJO.mp.getCurrentPosition();
        else
            return 0;
    }

    public void processPlayPauseRequest() {
        // Cycles through the states: Stopped loads the current MusicFile.id, Playing or Preparing
        // become Paused, and Paused resumes.
        switch (mState) {
            case Stopped:
                tryToGetAudioFocus();
                playNextSong();
                break;
            case Playing:
            case Preparing:
                // A player still preparing cannot pause; onPrepared then leaves it unstarted.
                if (mState == State.Playing)
                    MediaPOJO.mp.pause();
                mState = State.Paused;
                CommonClass.check_play_pause = true;
                // Passing false keeps the player and its position, so resuming continues from the
                // same point.
                relaxResources(false);
                giveUpAudioFocus();
                remoteViews.setImageViewResource(R.id.notif_play, R.mipmap.noti_play);
                // Before the first track is ready there is no notification yet.
                if (notif != null)
                    notificationmanager.notify(1112, notif);

                break;
            case Paused:
                tryToGetAudioFocus();
                mState = State.Playing;
                configAndStartMediaPlayer();
                // Switches the notification button back to the pause icon while playing.
                remoteViews.setImageViewResource(R.id.notif_play, R.mipmap.noti_pause);
                notificationmanager.notify(1112, notif);
                break;
        }
    }

    void relaxResources(boolean releaseMediaPlayer) {
        // Always drops foreground state. The player is reset, released and set to null only when
        // asked, so createMediaPlayerIfNeeded later builds a new one.
        stopForeground(true);
        if (releaseMediaPlayer && MediaPOJO.mp != null) {
            MediaPOJO.mp.reset();
            MediaPOJO.mp.release();
            MediaPOJO.mp = null;
        }
    }

    void createMediaPlayerIfNeeded() {
        if (MediaPOJO.mp == null) {
            MediaPOJO.mp = new MediaPlayer();
            // The partial wake lock keeps the CPU running while the screen is off. The service
            // becomes the player's prepared, completion and error listener.
            MediaPOJO.mp.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            MediaPOJO.mp.setOnPreparedListener(MusicServices.this);
            MediaPOJO.mp.setOnCompletionListener(MusicServices.this);
            MediaPOJO.mp.setOnErrorListener(MusicServices.this);
        } else
            MediaPOJO.mp.reset();
    }

    void updateNotification(String text) {
        // All five PendingIntents use request code 0 and flags 0. They stay distinct only because
        // each carries a different action.
        builder = new NotificationCompat.Builder(this);
        Intent launchNowPlaying = new Intent();
        launchNowPlaying.setAction(CommonClass.ACTION_LAUNCH_NOW_PLAYING);
        PendingIntent launchPending = PendingIntent.getBroadcast(this, 0, launchNowPlaying, 0);
        
        Intent cancelNoti = new Intent();
        cancelNoti.setAction(CommonClass.ACTION_STOP_SERVICE);
        // Carries the id of the player notification, 1112.
        cancelNoti.putExtra("notificationId", 1112);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 0, cancelNoti, 0);

        Intent next = new Intent();
        next.setAction(CommonClass.ACTION_NEXT);
        PendingIntent nexPending = PendingIntent.getBroadcast(this, 0, next, 0);

        Intent previous = new Intent();
        previous.setAction(CommonClass.ACTION_PREVIOUS);
        PendingIntent previousPending = PendingIntent.getBroadcast(this, 0, previous, 0);

        Intent play = new Intent();
        play.setAction(CommonClass.ACTION_PLAY_PAUSE);
        PendingIntent playPending = PendingIntent.getBroadcast(this, 0, play, 0);

        builder.setTicker(getResources().getString(R.string.custom_notification));
        builder.setSmallIcon(R.mipmap.icon);
        // MusicFile.bmp is reset to the launcher icon each time a notification is built.
        MusicFile.bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(img);
        builder.setContentIntent(launchPending);
        builder.setContentText(text);
        // An ongoing notification cannot be swiped away; the cross button's broadcast is the route
        // for removing it.
        builder.setOngoing(true);
        remoteViews.setImageViewBitmap(R.id.notif_albumArt, img);
        remoteViews.setImageViewResource(R.id.notif_cross, R.mipmap.ic_cross);
        remoteViews.setImageViewResource(R.id.notif_next, R.mipmap.noti_next);
        remoteViews.setImageViewResource(R.id.notif_previous, R.mipmap.noti_previous);
        // The pause icon assumes the track is about to play. onPrepared swaps in the play icon
        // when the state is Paused.
        remoteViews.setImageViewResource(R.id.notif_play, R.mipmap.noti_pause);
        remoteViews.setTextViewText(R.id.notif_songName, MusicFile.song_name);
        remoteViews.setOnClickPendingIntent(R.id.notif_cross, cancelPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.notif_next, nexPending);
        remoteViews.setOnClickPendingIntent(R.id.notif_previous, previousPending);
        remoteViews.setOnClickPendingIntent(R.id.notif_play, playPending);
        notif = builder.build();
        // The custom layout is used as the expanded view of the notification.
        notif.bigContentView = remoteViews;
        notificationmanager.notify(1112, notif);
    }

    /**
     * Reads every audio row from MediaStore off the main thread. onPreExecute runs first on the
     * main thread and creates the lists.
     */
    public class LoadSongName extends AsyncTask {

        public Cursor cursor;
        ArrayList songs, album_cover, durationarr, songartist, albmid, countarry;
        public int count;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            songs = new ArrayList();
            sngid = new ArrayList();
            albmid = new ArrayList();
            durationarr = new ArrayList();
            songartist = new ArrayList();
            countarry = new ArrayList();
            album_cover = new ArrayList();
        }

        @Override
        protected Object doInBackground(Object[] params) {


            ContentResolver cr = getApplicationContext().getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // Sorting by title ascending makes every array index follow title order.
            String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";

            cursor = cr.query(uri, new String[]{
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID}, null, null, sortOrder);


            count = cursor.getCount();
            int i = 0;
            albumart = new ArrayList();
            // An empty result leaves the arrays null, and playNextSong then shows its "no music"
            // toast.
            if (cursor.moveToFirst()) {


                int title_col = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int id_col = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int artist_col = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int duration_col = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int album_col = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);


                do {

                    String songName = cursor.getString(title_col);
                    long songId = cursor.getLong(id_col);
                    String artist_name = cursor.getString(artist_col);
                    long duration_song = cursor.getLong(duration_col);
                    Long album_id = cursor.getLong(album_col);
                    songs.add(songName);
                    sngid.add(songId);
                    songartist.add(artist_name);
                    durationarr.add(duration_song);
                    albmid.add(album_id);
                    try {
                        // One album query per song, selected by that song's album id.
                        Cursor c = getApplicationContext().getContentResolver().query(
                                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{
                                        MediaStore.Audio.Albums._ID,
                                        MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=" + album_id, null, null);

                        if (c != null && c.moveToFirst()) {
                            // A null ALBUM_ART column becomes "nocover", which playNextSong maps
                            // to the default image.
                            String coverpath = c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                            c.close();
                            if (coverpath != null) {
                                album_cover.add(coverpath);
                                albumart.add(coverpath);

                            } else {
                                album_cover.add("nocover");
                                albumart.add("nocover");
                            }

                            countarry.add(i++);
                        } else {
                            if (c != null)
                                c.close();
                            album_cover.add("nocover");
                            albumart.add("nocover");
                            countarry.add(i++);

                        }

                        // The arrays are rebuilt after every row, so the service always holds a
                        // complete prefix of the list. For example, after the third row id_array
                        // has length 3. A row whose album lookup throws is still copied in when
                        // the next row succeeds.
                        id_array = (Long[]) sngid.toArray(new Long[sngid.size()]);
                        songs_array = (String[]) songs.toArray(new String[songs.size()]);
                        artist_array = (String[]) songartist.toArray(new String[songartist.size()]);
                        albmidlong = (Long[]) albmid.toArray(new Long[albmid.size()]);
                        song_count = (Integer[]) countarry.toArray(new Integer[countarry.size()]);
                    } catch (Exception r) {
                        System.out.println("Exception : " + r.getMessage());
                        // The song is listed, so albumart keeps its place.
                        albumart.add("nocover");
                    }
                }
                while (cursor.moveToNext());
            }
            // The per-album cursors are closed inside the loop; this closes the main song cursor.
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }
}
