/*
 * Drives a music player screen and a ten-bar equalizer screen on top of a bound MusicServices
 * instance, and switches between the two layouts from the toolbar, the drawer and the back key.
 * Playback changes go through playSong, playNextSong, playPreviousSong and the song list. Each one
 * writes the chosen index into the service and MusicFile, asks the service to play, then calls
 * initEq to attach a fresh Equalizer to the new audio session. An Updater posted on updateHandler
 * polls the service every 100 ms for position, length, title and state. Much of the state is
 * static and held outside the class: Equali.equalizer, MediaPOJO.mp and the CommonClass flags;
 * presets come either from usePreset or from DBAdapter rows. init must run after setContentView,
 * and initEq must run before setupEqualizerFxAndUI, which reads the band range initEq stores.
 */
package animation.volumebooster;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import animation.volumebooster.adapters.PresetList;
import animation.volumebooster.adapters.SongList;
import animation.volumebooster.dbhelpers.DBAdapter;
import animation.volumebooster.dialog.Dialog_Settings;
import animation.volumebooster.globalclass.CommonClass;
import animation.volumebooster.globalclass.MediaPOJO;
import animation.volumebooster.presenter.MainActiPresenter;
import animation.volumebooster.service.MusicServices;
import animation.volumebooster.utils.Equali;
import animation.volumebooster.utils.MusicFile;
import animation.volumebooster.utils.TypefaceHelper;
import animation.volumebooster.widget.CircularSeekBar;
import animation.volumebooster.widget.VerticalSeekBar;

import com.cleveroad.audiovisualization.DbmHandler;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;
import java.util.Random;

/**
 * One instance listens for drawer items, clicks, SeekArc and SeekBar changes and animation ends
 * across many views, so each handler tells its sources apart by switching on the view id or by
 * comparing the Animation object.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, SeekArc.OnSeekArcChangeListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {
    /**
     * Runs the Updater on the main thread; onDestroy clears every pending post with
     * removeCallbacksAndMessages(null).
     */
    private Handler updateHandler;
    /**
     * Starts as a directly constructed MusicServices in init, is replaced by the bound instance in
     * onServiceConnected, and becomes null on disconnect, which is why most playback paths check
     * it first.
     */
    public MusicServices mService;
    private Context ctx;
    AudioManager audioManager;
    Animation slideup;
    Animation slidedown;
    Animation slide_left;
    Animation slide_right;
    /**
     * Static so that the static MusicIntentReceiver can swap its background; it holds the header
     * of the most recently created activity.
     */
    public static RelativeLayout nav_header;
    Menu menu;
    public ImageView imgAlbumArt;
    ListView songs_list;
    ImageView play;
    TextView lyrics;
    ImageView shuffle;
    private ImageView repeat;
    ImageView fwd, prev;
    ViewGroup parent;
    RelativeLayout music_layout;
    RelativeLayout equ_layout;
    TextView strttym;
    TextView endtym;
    ImageView volimg;
    ImageView trebleimg;
    SeekArc vol_knob;
    LinearLayout equil;
    SeekArc vol_bar;
    LinearLayout lay_list;
    SeekArc treble_knob;
    SeekArc treble;
    ImageView musiclist;
    /**
     * Band level limits in millibels, read from getBandLevelRange in initEq. Bar progress p
     * becomes level minEQLevel + p, so a bar spans maxEQLevel - minEQLevel.
     */
    short minEQLevel;
    short maxEQLevel;
    CircularSeekBar sng_progrss;
    private GLAudioVisualizationView audioVisualization;
    private SongBroadCastReceiver song_playing_receiver;
    /**
     * True while the song list is open. setSongList flips it, and every path that hides the list
     * clears it, so the next toggle opens rather than closes.
     */
    private boolean listActive;


    private Toolbar toolbar = null;
    private DrawerLayout drawer = null;
    InterstitialAd interstitialAd;
    com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    /**
     * Mirrored into CommonClass.shffl and CommonClass.rept as 1 or 0 whenever the buttons toggle
     * them; playNextSong and playPreviousSong read these fields.
     */
    public boolean isShuffle;
    public boolean isRepeat;
    /**
     * Runs parallel to presets_name: index i holds the database row id of the preset named at i,
     * or null for the ten built-in labels, so one tapped list position indexes both lists.
     */
    public ArrayList<Long> id;
    /**
     * Also tracks whether the song list is shown; onBackPressed checks it after the drawer and
     * before the preset list and the equalizer.
     */
    private boolean isVisible;
    TextView showpreset;
    DBAdapter db;
    private NavigationView navigationView = null;
    private Menu nav_dynamicMenu;
    Dialog mCustomPresetDialog;
    private EditText et;
    private RelativeLayout presetContainer;
    private PopupWindow presetPopupWindow;
    /**
     * The ten equalizer bars; bar n writes the band that Frequency[n-1] falls in.
     */
    VerticalSeekBar bar1, bar2, bar3, bar4, bar5, bar6, bar7, bar8, bar9, bar10;
    RelativeLayout presetAllContainer;
    ImageView preset_arrow;
    ImageView on_off;
    private ImageView virtuimg;
    private ImageView volcntrlimg;
    SeekArc virtu_knob;
    SeekArc virtu_bar;
    SeekArc volcntrl_knob;
    SeekArc volcntrl_bar;
    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10;
    private TextView txt_volume;
    private TextView txt_trebble;
    private TextView txt_bass;
    private TextView txt_LR;
    Button save_preset, cancel_preset;
    ArrayList<String> presets_name;
    ListView presetlist;
    int Position;
    TextView add_custom_presets;
    MainActiPresenter mainPresenter;
    private String TAG = "MainActivity";
    private boolean adShownEqualizer;
    private Bitmap appImage;
    private String app_Name;
    private String appLink;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both interstitials start loading before init. The Facebook one shows itself as soon as
        // it loads, while the AdMob one waits for ShowGoogleInterstitial.
        LoadFBInterestial();
        // createAdmobFullAd assigns the field, which must exist before loadAdmobAd uses it.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();
        // The presenter and ctx must exist before init, which binds the service through ctx and
        // calls the presenter for album art and menu fonts.
        mainPresenter = new MainActiPresenter(MainActivity.this);
        ctx = getApplicationContext();
        init();

    }

    /**
     * Creates and loads one Facebook interstitial per call and shows it from onAdLoaded, so it
     * appears as soon as loading succeeds. A failed load reaches the empty onError and nothing is
     * shown.
     */
    private void LoadFBInterestial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Builds the AdMob interstitial for the unit in R.string.interstitial_full_screen. Closing a
     * shown ad reloads it through loadAdmobAd, so the next ShowGoogleInterstitial finds a ready
     * ad.
     */
    private com.google.android.gms.ads.InterstitialAd createAdmobFullAd() {
        mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();

            }
        });
        return mInterstitialAdMob;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Shows the AdMob interstitial only when one has finished loading. Otherwise the call does
     * nothing, and the action that triggered it goes on without an ad.
     */
    private void ShowGoogleInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    /**
     * Order matters here: views are looked up before fonts, listeners and the presenter's album
     * art touch them, and initEq runs before setupEqualizerFxAndUI, which reads the band range
     * initEq stores.
     */
    private void init() {
        CommonClass.mConnection = new MusicConnection();
        updateHandler = new Handler();
        // The bind completes asynchronously, so mService set below is a plain instance until
        // MusicConnection.onServiceConnected replaces it.
        ctx.bindService(new Intent(this, MusicServices.class),
                CommonClass.mConnection, Context.BIND_AUTO_CREATE);
        // The first Updater run waits one second; after that it reposts itself every 100 ms.
        updateHandler.postDelayed(new Updater(), 1000);
        db = new DBAdapter(MainActivity.this);
        initViewsById();
        initFonts();
        initListeners();
        initAnimations();
        mainPresenter.setAlbumArt(imgAlbumArt);

        // Zero here means effects on, repeat off and shuffle off. offtogl and both preset flags
        // also start at zero, matching the icons in their default state.
        CommonClass.power = 0;
        CommonClass.rept = 0;
        CommonClass.shffl = 0;
        offtogl = 0;
        this.Flag_Dynamic_Set = 0;
        this.Flag_Dynamic_Set1 = 0;
        myReceiver = new MusicIntentReceiver();
        song_playing_receiver = new SongBroadCastReceiver();
        final IntentFilter filter_song = new IntentFilter();
        filter_song.addAction(CommonClass.ACTION_PREVIOUS);
        filter_song.addAction(CommonClass.ACTION_PLAY_PAUSE);
        filter_song.addAction(CommonClass.ACTION_NEXT);
        // Registers once, for the life of the screen, for the three song actions, which run the
        // same next, previous and play handlers as the on-screen buttons. onDestroy unregisters.
        registerReceiver(song_playing_receiver, filter_song);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setItemIconTintList(null);
        mService = new MusicServices();
        showpreset.setText(getResources().getString(R.string.preset_flat));
        id = new ArrayList<>();
        // Holds the five band levels read back from the equalizer after a built-in preset, which
        // setBand spreads across the ten bars.
        bandValue = new int[5];
        // Each of the ten built-in labels gets a null entry in id at the same index. The preset
        // container click rebuilds both lists the same way and inserts saved presets at index 1.
        presets_name = new ArrayList<>();
        presets_name.add("Normal");
        presets_name.add("Classical");
        presets_name.add("Dance");
        presets_name.add("Flat");
        presets_name.add("Folk");
        presets_name.add("Heavy Metal");
        presets_name.add("Hip Hop");
        presets_name.add("Jazz");
        presets_name.add("Pop");
        presets_name.add("Rock");
        id.add(null);
        id.add(null);
        id.add(null);
        id.add(null);
        id.add(null);
        id.add(null);
        id.add(null);
        id.add(null);
        id.add(null);
        id.add(null);
        initEq();
        setupEqualizerFxAndUI();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The volume arc counts music stream steps, so it starts at the current stream volume;
        // onKeyDown and onProgressChanged map one step to 20 degrees of knob rotation.
        vol_bar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 150 is the balance midpoint: in onProgressChanged, progress 150 gives setVolume(1, 1.0),
        // both channels at full.
        volcntrl_knob.setRotation(150);
        volcntrl_bar.setProgress(150);
        volcntrl_knob.invalidate();

        // The virtualizer arc reads the band that Frequency[8] falls in, offset by 1500 like the
        // bars, so it starts where bar9 stands.
        if (Equali.equalizer != null) {
            virtu_bar.setProgress(Equali.equalizer.getBandLevel(Equali.equalizer.getBand(Frequency[8])) + 1500);
        }
        // Audio session 0 links the visualization to the global output mix rather than to one
        // player. That needs the RECORD_AUDIO permission, which onResume checks before resuming
        // the view.
        audioVisualization.linkTo(DbmHandler.Factory.newVisualizerHandler(this, 0));
        adShownEqualizer = false;
        mainPresenter.isAdmobDisplay = false;


    }


    /**
     * Must run before any other init step that touches a view. equ_layout is hidden at the end so
     * that the player screen shows first.
     */
    private void initViewsById() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        play = (ImageView) findViewById(R.id.play);
        shuffle = (ImageView) findViewById(R.id.shuffle);
        repeat = (ImageView) findViewById(R.id.repeat);
        fwd = (ImageView) findViewById(R.id.next);
        prev = (ImageView) findViewById(R.id.prev);
        lyrics = (TextView) findViewById(R.id.lyrics);
        lay_list = (LinearLayout) findViewById(R.id.lay_list);
        songs_list = (ListView) findViewById(R.id.songlist);
        strttym = (TextView) findViewById(R.id.startdurr);
        endtym = (TextView) findViewById(R.id.enddurr);
        sng_progrss = (CircularSeekBar) findViewById(R.id.sngprgress);
        music_layout = (RelativeLayout) findViewById(R.id.musicplayer);
        parent = (ViewGroup) findViewById(R.id.parent);
        equ_layout = (RelativeLayout) findViewById(R.id.lay_equ);
        volimg = (ImageView) findViewById(R.id.volimg);
        trebleimg = (ImageView) findViewById(R.id.trebleimg);
        vol_knob = (SeekArc) findViewById(R.id.volknob);
        vol_bar = (SeekArc) findViewById(R.id.volume_bar);
        treble_knob = (SeekArc) findViewById(R.id.trebleknob);
        treble = (SeekArc) findViewById(R.id.treble);
        musiclist = (ImageView) findViewById(R.id.musiclist);
        showpreset = (TextView) findViewById(R.id.presetname);
        presetContainer = (RelativeLayout) findViewById(R.id.parent_container);
        bar1 = (VerticalSeekBar) findViewById(R.id.bar1);
        bar2 = (VerticalSeekBar) findViewById(R.id.bar2);
        bar3 = (VerticalSeekBar) findViewById(R.id.bar3);
        bar4 = (VerticalSeekBar) findViewById(R.id.bar4);
        bar5 = (VerticalSeekBar) findViewById(R.id.bar5);
        bar6 = (VerticalSeekBar) findViewById(R.id.bar6);
        bar7 = (VerticalSeekBar) findViewById(R.id.bar7);
        bar8 = (VerticalSeekBar) findViewById(R.id.bar8);
        bar9 = (VerticalSeekBar) findViewById(R.id.bar9);
        bar10 = (VerticalSeekBar) findViewById(R.id.bar10);
        on_off = (ImageView) findViewById(R.id.on_off);
        virtuimg = (ImageView) findViewById(R.id.virtualimg);
        volcntrlimg = (ImageView) findViewById(R.id.volcntrl_img);
        virtu_knob = (SeekArc) findViewById(R.id.virtuknob);
        virtu_bar = (SeekArc) findViewById(R.id.virtu_bar);
        volcntrl_knob = (SeekArc) findViewById(R.id.vcntrl_knob);
        volcntrl_bar = (SeekArc) findViewById(R.id.volcntrl);
        equil = (LinearLayout) findViewById(R.id.lay_visualizer);
        imgAlbumArt = (ImageView) findViewById(R.id.imgAlbumArt);
        lay_presetList = (LinearLayout) findViewById(R.id.lay_presetList);
        add_custom_presets = (TextView) findViewById(R.id.add_preset);
        txt_volume = (TextView) findViewById(R.id.txt_vol);
        txt_trebble = (TextView) findViewById(R.id.txt_tre);
        txt_bass = (TextView) findViewById(R.id.txt_bass);
        txt_LR = (TextView) findViewById(R.id.txt_LR);
        equ_layout.setVisibility(View.GONE);
        View hView = navigationView.getHeaderView(0);
        nav_header = (RelativeLayout) hView.findViewById(R.id.nav_header);
        presetAllContainer = (RelativeLayout) findViewById(R.id.container_preset);

        preset_arrow = (ImageView) findViewById(R.id.preset_arrow);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv1.setText(R.string.txt_eq1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv2.setText(R.string.txt_eq2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv3.setText(R.string.txt_eq3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv4.setText(R.string.txt_eq4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv5.setText(R.string.txt_eq5);
        tv6 = (TextView) findViewById(R.id.tv6);
        tv6.setText(R.string.txt_eq6);
        tv7 = (TextView) findViewById(R.id.tv7);
        tv7.setText(R.string.txt_eq7);
        tv8 = (TextView) findViewById(R.id.tv8);
        tv8.setText(R.string.txt_eq8);
        tv9 = (TextView) findViewById(R.id.tv9);
        tv9.setText(R.string.txt_eq9);
        tv10 = (TextView) findViewById(R.id.tv10);
        tv10.setText(R.string.txt_eq10);
        audioVisualization = (GLAudioVisualizationView) findViewById(R.id.visualizer_view);
    }

    /**
     * Applies the app's typefaces, including one for each drawer menu item through the presenter.
     * The toolbar title has no id, so it is found as the first TextView child whose text equals
     * the activity title; if none matches, no title font is set.
     */
    private void initFonts() {
        lyrics.setTypeface(TypefaceHelper.getTypeface(this, "Roboto-Regular"));
        txt_volume.setTypeface(TypefaceHelper.getTypeface(this, "OpenSans-Regular"));
        txt_trebble.setTypeface(TypefaceHelper.getTypeface(this, "OpenSans-Regular"));
        strttym.setTypeface(TypefaceHelper.getTypeface(this, "OpenSans-Regular"));
        endtym.setTypeface(TypefaceHelper.getTypeface(this, "OpenSans-Regular"));
        txt_bass.setTypeface(TypefaceHelper.getTypeface(this, "DroidSans"));
        txt_LR.setTypeface(TypefaceHelper.getTypeface(this, "DroidSans"));
        Menu m = navigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            mainPresenter.applyFontToNavMenuItem(mi);
        }
        showpreset.setTypeface(TypefaceHelper.getTypeface(this, "DroidSans"));
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface titleFont = TypefaceHelper.getTypeface(this, "Roboto-Bold");
                if (tv.getText().equals(getTitle())) {
                    tv.setTypeface(titleFont);
                    break;
                }
            }
        }
    }

    /**
     * settingsClickListener is built here, before any settings dialog can be opened with it.
     */
    private void initListeners() {
        navigationView.setNavigationItemSelectedListener(this);
        lyrics.setOnClickListener(this);

        vol_knob.setOnSeekArcChangeListener(this);
        vol_bar.setOnSeekArcChangeListener(this);
        treble_knob.setOnSeekArcChangeListener(this);
        treble.setOnSeekArcChangeListener(this);
        volcntrl_knob.setOnSeekArcChangeListener(this);
        volcntrl_bar.setOnSeekArcChangeListener(this);
        virtu_bar.setOnSeekArcChangeListener(this);
        virtu_knob.setOnSeekArcChangeListener(this);
        add_custom_presets.setOnClickListener(this);
        sng_progrss.setOnSeekBarChangeListener(new CircularSeekListener());
        settingsClickListener = new SettingsClickListener();
        imgAlbumArt.setOnClickListener(new AlbumArtClickListener());


    }

    /**
     * Only slideup and slidedown report to this activity, so onAnimationEnd can hide the song list
     * once it has slid away; the left and right slides run without callbacks.
     */
    private void initAnimations() {
        slidedown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.list_anim);
        slideup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideup);
        slide_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_to_left);
        slide_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_to_right);
        slideup.setAnimationListener(this);
        slidedown.setAnimationListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.btn_equalizer:
                openEqualizer();
                ShowGoogleInterstitial();
                break;
            case R.id.btn_setting:
                mainPresenter.openDialogFragment(settingsClickListener);
                ShowGoogleInterstitial();
                break;
            case R.id.btn_player:
                openPlayerScreen();
                break;
            case R.id.btn_setting1:
                mainPresenter.openDialogFragment(settingsClickListener);
                ShowGoogleInterstitial();
                break;
        }

        return true;
    }

    /**
     * Shows or hides the equalizer screen's menu group; a no-op until onCreateOptionsMenu has
     * stored the menu.
     */
    public void showOverflowMenu(boolean showMenu) {
        if (menu != null) {
            menu.setGroupVisible(R.id.equ_menu_group, showMenu);
        }
    }

    /**
     * Counterpart for the player screen's group; openPlayerScreen and openEqualizer always call
     * the pair with opposite values.
     */
    public void showMainMenu(boolean showMenu) {
        if (menu != null) {
            menu.setGroupVisible(R.id.main_menu_group, showMenu);
        }
    }

    public Dialog_Settings.dialogSettingsClickListener settingsClickListener;

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Screen items open their screen only if it is hidden, so repeated taps do not replay the
        // slide animation. They also close an open song list without animating it.
        if (id == R.id.nav_EQ) {
            if (equ_layout.getVisibility() == View.GONE) {
                openEqualizer();
            }
            if (listActive) {
                lay_list.setVisibility(View.GONE);
                listActive = false;
            }
            ShowGoogleInterstitial();

        } else if (id == R.id.nav_Home) {
            if (music_layout.getVisibility() == View.GONE) {
                openPlayerScreen();
            }
            if (listActive) {
                lay_list.setVisibility(View.GONE);
                listActive = false;
            }
        } else if (id == R.id.nav_Music) {
            // The song list opens only when the service has songs and the list is closed; tapping
            // this item while the list is open leaves it open.
            if (mService.songs_array != null && mService.songs_array.length > 0) {
                if (!listActive) {

                    setSongList();
                }
            }
        } else if (id == R.id.nav_setting) {
            mainPresenter.openDialogFragment(settingsClickListener);
            ShowGoogleInterstitial();
        } else {
            // Any other item opens appLink in a viewing activity, and only when appLink has been
            // set.
            if (appLink != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
            }
        }

        // Every item, handled or not, closes the drawer and reports the selection as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Only the first result decides the outcome. A grant resumes the visualizer. A refusal with a
     * rationale still due finishes the activity. A refusal after the user opted out of further
     * prompts opens this app's details settings, and onActivityResult asks again on return.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults.length <= 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                audioVisualization.onResume();
            } else {
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                    finish();
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, CommonClass.REQUEST_PERMISSION_SETTING);
                }
            }

            Log.e("Launcher", "permission accepted " + grantResults[0] + " : " + grantResults[0]);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mainPresenter.call_Audio_permission();
        mainPresenter.call_Storage_permission();
    }

    @Override
    protected void onResume() {
        registerReceiver(myReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        super.onResume();
        // Runtime permissions exist only from API level M; older versions grant them at install,
        // so the visualizer resumes directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                mainPresenter.call_Audio_permission();
            } else {
                audioVisualization.onResume();
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mainPresenter.call_Storage_permission();
            }
        } else {
            audioVisualization.onResume();
        }


    }

    @Override
    protected void onPause() {
        unregisterReceiver(myReceiver);
        super.onPause();
        audioVisualization.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(song_playing_receiver);
        updateHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Static, so it can run without an activity instance; it reaches the screen only through the
     * static nav_header. The state extra is 0 for unplugged and 1 for plugged; a missing extra
     * reads as -1 and falls to the speaker image.
     */
    public static class MusicIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        /*
                         * Headset is NOT plugged in
                         */
                        nav_header.setBackground(ContextCompat.getDrawable(context, R.mipmap.image_speaker));

                        break;
                    case 1:
                        /*
                       * Headset IS plugged in
                       */
                        nav_header.setBackground(ContextCompat.getDrawable(context, R.mipmap.image_heaphone));

                        break;
                    default:
                        nav_header.setBackground(ContextCompat.getDrawable(context, R.mipmap.image_speaker));
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if ((vol_knob.getRotation() >= 0) && (vol_knob.getRotation() <= 300)) {
                int position = (int) vol_knob.getRotation();
                int pro = position / 20;

                if (pro < 15) {
                    vol_bar.setProgress(pro + 1);
                    vol_knob.setRotation((pro + 1) * 20);
                    vol_knob.invalidate();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if ((vol_knob.getRotation() >= 0) && (vol_knob.getRotation() <= 300)) {
                int position = (int) vol_knob.getRotation();
                int pro = position / 20;

                if (pro > 0) {
                    vol_bar.setProgress(pro - 1);
                    vol_knob.setRotation((pro - 1) * 20);
                    vol_knob.invalidate();
                }
            }
            return true;
        }
        // The volume keys are handled above alone, so the system does not step the volume again;
        // other keys go to super.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (isVisible) {
            isVisible = false;
            listActive = false;
            // The list stays visible until slideup ends; onAnimationEnd then sets it to GONE.
            lay_list.startAnimation(slideup);
        } else if (isLayPreset) {
            lay_presetList.setVisibility(View.GONE);
            isLayPreset = false;
        } else {
            if (!isEqualizerOpen) {
                // Both finish branches need a non-null mService. The second also requires that no
                // player exists and the song list is hidden, then returns.
                if ((mService != null) && (MediaPOJO.mp != null)) {
                    finish();
                }
                if ((!isVisible) && (mService != null) && (MediaPOJO.mp == null)) {
                    finish();
                    return;
                }
            }
            // openEqualizer sets isEqualizerOpen and openPlayerScreen clears it.
            if (isEqualizerOpen) {
                openPlayerScreen();
                isEqualizerOpen = false;
            }
        }
    }

    /**
     * Swaps in touch listeners from the presenter: the ten bars get the stronger vibration and the
     * four arcs the lighter one. A view keeps only one touch listener, so offVibration replaces
     * these rather than removing them.
     */
    private void onVibration() {
        bar1.setOnTouchListener(mainPresenter.vibrateOnTouch_high);
        bar2.setOnTouchListener(mainPresenter.vibrateOnTouch_high);
        bar3.setOnTouchListener(mainPresenter.vibrateOnTouch_high);
        bar4.setOnTouchListener(mainPresenter.vibrateOnTouch_high);
        bar5.setOnTouchListener(mainPresenter.vibrateOnTouch_high);
        bar6.setOnTouchListener(mainPresenter.vibrateOnTouch_high);
        bar7.setOnTouchListener(mainPresenter.vibrateOnTouch_high);
        bar8.setOnTouchListener(mainPresenter.vibrateOnTouch_high);
        bar9.setOnTouchListener(mainPresenter.vibrateOnTouch_high);
        bar10.setOnTouchListener(mainPresenter.vibrateOnTouch_high);
        virtu_bar.setOnTouchListener(mainPresenter.vibrateOnTouch_low);
        volcntrl_bar.setOnTouchListener(mainPresenter.vibrateOnTouch_low);
        vol_bar.setOnTouchListener(mainPresenter.vibrateOnTouch_low);
        treble.setOnTouchListener(mainPresenter.vibrateOnTouch_low);
    }

    private void offVibration() {
        bar1.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        bar2.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        bar3.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        bar4.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        bar5.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        bar6.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        bar7.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        bar8.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        bar9.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        bar10.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        virtu_bar.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        volcntrl_bar.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        vol_bar.setOnTouchListener(mainPresenter.offVibrateOnTouch);
        treble.setOnTouchListener(mainPresenter.offVibrateOnTouch);
    }


    /**
     * openPlayerScreen and openEqualizer are mirror images. Each closes the song list, clears
     * listActive, shows its own layout, slides parent in its own direction and swaps the two menu
     * groups.
     */
    private void openPlayerScreen() {
        isEqualizerOpen = false;
        if (isVisible) {
            isVisible = false;
            listActive = false;
            lay_list.setVisibility(View.GONE);
        }
        listActive = false;
        equ_layout.setVisibility(View.GONE);
        music_layout.setVisibility(View.VISIBLE);
        parent.startAnimation(slide_right);
        showMainMenu(true);
        showOverflowMenu(false);

    }

    private void openEqualizer() {
        isEqualizerOpen = true;
        if (isVisible) {
            isVisible = false;
            listActive = false;
            lay_list.setVisibility(View.GONE);
        }
        listActive = false;
        music_layout.setVisibility(View.GONE);
        equ_layout.setVisibility(View.VISIBLE);
        parent.startAnimation(slide_left);
        showOverflowMenu(true);
        showMainMenu(false);
    }

    /**
     * Inner rather than static so that it can call this activity's playback methods. The three
     * actions match the filter registered in init; any other action falls through untouched.
     */
    public class SongBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            switch (intent.getAction()) {
                case CommonClass.ACTION_NEXT:
                    playNextSong();
                    break;
                case CommonClass.ACTION_PREVIOUS:
                    playPreviousSong();
                    break;
                case CommonClass.ACTION_PLAY_PAUSE:
                    playSong();
                    break;
            }
        }
    }

    private MusicIntentReceiver myReceiver;

    /**
     * Releases the current equalizer and attaches a new one at priority 0 to the player's audio
     * session, so it must run again after every track change that creates a new session. Bar
     * listeners are attached only in the player branch, so the bars drive nothing until a track
     * has been started.
     */
    private void initEq() {
        if (Equali.equalizer != null) {
            Equali.equalizer.release();
        }
        if (MediaPOJO.mp != null) {
            Equali.equalizer = new Equalizer(0, MediaPOJO.mp.getAudioSessionId());
            Equali.equalizer.setEnabled(true);
            bar1.setOnSeekBarChangeListener(this);
            bar2.setOnSeekBarChangeListener(this);
            bar3.setOnSeekBarChangeListener(this);
            bar4.setOnSeekBarChangeListener(this);
            bar5.setOnSeekBarChangeListener(this);
            bar6.setOnSeekBarChangeListener(this);
            bar7.setOnSeekBarChangeListener(this);
            bar8.setOnSeekBarChangeListener(this);
            bar9.setOnSeekBarChangeListener(this);
            bar10.setOnSeekBarChangeListener(this);
        } else {
            // With no player yet, session 0 attaches the equalizer to the output mix; a
            // constructor failure is only logged.
            try {
                Equali.equalizer = new Equalizer(0, 0);
                Equali.equalizer.setEnabled(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (Equali.equalizer != null) {
            // getBandLevelRange returns {min, max} in millibels. With no equalizer, the range 0 to
            // 1 keeps the bar maxima non-negative.
            minEQLevel = Equali.equalizer.getBandLevelRange()[0];
            maxEQLevel = Equali.equalizer.getBandLevelRange()[1];
        } else {
            minEQLevel = 0;
            maxEQLevel = 1;
        }
    }

    /**
     * Each bar's max is the width of the level range and its progress is the band level plus 1500.
     * Example with a range of -1500 to 1500: max is 3000, and a band at -300 shows at 1200, which
     * onProgressChanged turns back into -1500 + 1200 = -300. An exception, such as a missing
     * equalizer, leaves the remaining bars as they were.
     */
    private void setupEqualizerFxAndUI() {
        try {
            bar1.setMax(maxEQLevel - minEQLevel);
            bar1.setProgress(Equali.equalizer.getBandLevel(Equali.equalizer.getBand(Frequency[0])) + 1500);
            bar2.setMax(maxEQLevel - minEQLevel);
            bar2.setProgress(Equali.equalizer.getBandLevel(Equali.equalizer.getBand(Frequency[1])) + 1500);
            bar3.setMax(maxEQLevel - minEQLevel);
            bar3.setProgress(Equali.equalizer.getBandLevel(Equali.equalizer.getBand(Frequency[2])) + 1500);
            bar4.setMax(maxEQLevel - minEQLevel);
            bar4.setProgress(Equali.equalizer.getBandLevel(Equali.equalizer.getBand(Frequency[3])) + 1500);
            bar5.setMax(maxEQLevel - minEQLevel);
            bar5.setProgress(Equali.equalizer.getBandLevel(Equali.equalizer.getBand(Frequency[4])) + 1500);
            bar6.setMax(maxEQLevel - minEQLevel);
            bar6.setProgress(Equali.equalizer.getBandLevel(Equali.equalizer.getBand(Frequency[5])) + 1500);
            bar7.setMax(maxEQLevel - minEQLevel);
            bar7.setProgress(Equali.equalizer.getBandLevel(Equali.equalizer.getBand(Frequency[6])) + 1500);
            bar8.setMax(maxEQLevel - minEQLevel);
            bar8.setProgress(Equali.equalizer.getBandLevel(Equali.equalizer.getBand(Frequency[7])) + 1500);
            bar9.setMax(maxEQLevel - minEQLevel);
            bar9.setProgress(Equali.equalizer.getBandLevel(Equali.equalizer.getBand(Frequency[8])) + 1500);
            bar10.setMax(maxEQLevel - minEQLevel);
            bar10.setProgress(Equali.equalizer.getBandLevel(Equali.equalizer.getBand(Frequency[9])) + 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last tapped row, restored with setSelection when setSongList rebuilds the list.
     */
    private int list_position = 0;

    class SongItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            Position = position;
            list_position = position;
            try {
                mService.currentSongIndex = position;
                MusicFile.id = mService.id_array[position];
                MusicFile.song_name = mService.songs_array[position];
                if (mService != null) {
                    mService.processPlayNowRequest();
                    lay_list.setVisibility(View.GONE);
                    isVisible = false;
                    mainPresenter.setAlbumArt(imgAlbumArt);
                    imgAlbumArt.invalidate();
                    mainPresenter.rotateImage(imgAlbumArt);
                    initEq();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                lay_list.setVisibility(View.GONE);
                isVisible = false;
                listActive = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                lay_list.setVisibility(View.GONE);
                isVisible = false;
                listActive = false;
            }
            // The list is hidden on every path out, success included.
            lay_list.setVisibility(View.GONE);
            isVisible = false;
            listActive = false;


        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.on_off:
                toggleEffects();
                break;
            case R.id.container_preset:
                // Rebuilds both parallel lists from scratch on each open: first the ten built-in
                // labels with null ids, then every saved row inserted at index 1. Saved presets
                // therefore appear after Normal in reverse cursor order. Example: rows A then B
                // give Normal, B, A, Classical, and id gets null, idB, idA, null.
                db.open();
                Cursor cursor1 = db.getAllContacts();

                if (id != null) {
                    if (id.size() > 0) {
                        id.clear();
                    }
                }

                presets_name.clear();
                presets_name.add("Normal");
                presets_name.add("Classical");
                presets_name.add("Dance");
                presets_name.add("Flat");
                presets_name.add("Folk");
                presets_name.add("Heavy Metal");
                presets_name.add("Hip Hop");
                presets_name.add("Jazz");
                presets_name.add("Pop");
                presets_name.add("Rock");

                id.add(null);
                id.add(null);
                id.add(null);
                id.add(null);
                id.add(null);
                id.add(null);
                id.add(null);
                id.add(null);
                id.add(null);
                id.add(null);
                if (cursor1.moveToFirst()) {
                    do {
                        // Column 11 holds the preset name and column 0 the row id; columns 1 to 10
                        // hold the bar values that PresetClickListener reads.
                        String s = cursor1.getString(11);
                        Long long1 = cursor1.getLong(0);
                        presets_name.add(1, s);
                        id.add(1, long1);
                    } while (cursor1.moveToNext());
                }
                db.close();
                cursor1.close();
                presetlistdialog();
                // The popup toggles on each click, while presetlistdialog creates it only once.
                if (presetPopupWindow.isShowing()) {
                    presetPopupWindow.dismiss();
                } else {
                    presetPopupWindow.showAsDropDown(v, 4, 0);
                }
                break;
            case R.id.add_preset:
                showCustomPresetDialog();
                Flag_Dynamic_Set = 1;
                break;
            case R.id.musiclist:
                if (mService != null) {
                    if (mService.songs_array != null && mService.songs_array.length > 0) {
                        setSongList();
                    }
                }
                break;
            case R.id.play:
                playSong();
                break;
            case R.id.repeat:
                // Each toggle flips the field, the matching CommonClass flag (1 on, 0 off) and the
                // icon together, so the three always agree.
                if (isRepeat) {
                    isRepeat = false;
                    CommonClass.rept = 0;
                    repeat.setImageResource(R.mipmap.repeat);
                } else {
                    isRepeat = true;
                    repeat.setImageResource(R.mipmap.repeat_pressed);
                    CommonClass.rept = 1;
                }
                break;
            case R.id.prev:
                playPreviousSong();
                break;
            case R.id.next:
                playNextSong();
                break;
            case R.id.shuffle:
                if (isShuffle) {
                    isShuffle = false;
                    CommonClass.shffl = 0;
                    shuffle.setImageResource(R.mipmap.shuffle);
                } else {
                    isShuffle = true;
                    CommonClass.shffl = 1;
                    shuffle.setImageResource(R.mipmap.shuffle_active);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With a player, the service toggles play and pause and the album art follows: if
     * CommonClass.check_play_pause is set, rotation stops (stopRotation also clears the flag); if
     * it is clear, rotation starts. Without a player, the service's current index is loaded into
     * MusicFile and started, and the equalizer is rebuilt for the new session. With no song ids, a
     * toast is shown.
     */
    private void playSong() {
        if (mService != null) {
            if (MediaPOJO.mp != null) {
                mService.processPlayPauseRequest();
                if (CommonClass.check_play_pause) {
                    stopRotation();
                } else {
                    mainPresenter.rotateImage(imgAlbumArt);
                }
            } else {
                if (mService.id_array != null) {
                    MusicFile.id = mService.id_array[mService.currentSongIndex];
                    MusicFile.song_name = mService.songs_array[mService.currentSongIndex];
                    mService.processPlayNowRequest();
                    mainPresenter.setAlbumArt(imgAlbumArt);
                    imgAlbumArt.invalidate();
                    mainPresenter.rotateImage(imgAlbumArt);
                    initEq();
                } else {
                    Toast.makeText(MainActivity.this, "There is no music in your device", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Picks the next index in this order of priority. Shuffle jumps to a random index, possibly
     * the same one, unless the current song is the last. Repeat keeps the index. Otherwise the
     * index advances, wrapping to 0. Example with 5 songs at index 4 and shuffle on: 4 < 4 fails,
     * so repeat replays index 4, or with repeat off play wraps to 0.
     */
    public void playNextSong() {
        if (mService != null && mService.id_array != null) {
            if (mService.id_array.length != 0) {
                if (isShuffle && mService.currentSongIndex < mService.id_array.length - 1) {
                    Random random = new Random();
                    mService.currentSongIndex = random.nextInt(mService.id_array.length);
                    MusicFile.id = mService.id_array[mService.currentSongIndex];
                    MusicFile.song_name = mService.songs_array[mService.currentSongIndex];
                } else if (isRepeat) {
                    MusicFile.id = mService.id_array[mService.currentSongIndex];
                    MusicFile.song_name = mService.songs_array[mService.currentSongIndex];
                } else if (mService.currentSongIndex < mService.id_array.length - 1) {
                    mService.currentSongIndex++;
                    MusicFile.id = mService.id_array[mService.currentSongIndex];
                    MusicFile.song_name = mService.songs_array[mService.currentSongIndex];
                } else {
                    mService.currentSongIndex = 0;
                    MusicFile.id = mService.id_array[mService.currentSongIndex];
                    MusicFile.song_name = mService.songs_array[mService.currentSongIndex];
                }
                if (mService != null) {
                    mService.processPlayNowRequest();
                    mainPresenter.setAlbumArt(imgAlbumArt);
                    imgAlbumArt.invalidate();
                    mainPresenter.rotateImage(imgAlbumArt);
                    initEq();

                }
            } else {
                Toast.makeText(MainActivity.this, "There is no music in your device", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "There is no music in your device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors playNextSong downward, wrapping from index 0 to the last song. The wrap reads
     * songs_array.length, so it relies on songs_array and id_array having the same length.
     */
    private void playPreviousSong() {
        if (mService != null && mService.id_array != null) {
            if (mService.id_array.length != 0) {
                if (isShuffle && mService.currentSongIndex < mService.id_array.length - 1) {
                    Random random = new Random();
                    mService.currentSongIndex = random.nextInt(mService.id_array.length);
                    MusicFile.id = mService.id_array[mService.currentSongIndex];
                    MusicFile.song_name = mService.songs_array[mService.currentSongIndex];
                } else if (isRepeat) {
                    MusicFile.id = mService.id_array[mService.currentSongIndex];
                    MusicFile.song_name = mService.songs_array[mService.currentSongIndex];
                } else if (mService.currentSongIndex > 0) {
                    mService.currentSongIndex--;
                    MusicFile.id = mService.id_array[mService.currentSongIndex];
                    MusicFile.song_name = mService.songs_array[mService.currentSongIndex];
                } else {
                    mService.currentSongIndex = mService.songs_array.length - 1;
                    MusicFile.id = mService.id_array[mService.currentSongIndex];
                    MusicFile.song_name = mService.songs_array[mService.currentSongIndex];
                }
                if (mService != null) {
                    mService.processPlayNowRequest();
                    mainPresenter.setAlbumArt(imgAlbumArt);
                    imgAlbumArt.invalidate();
                    mainPresenter.rotateImage(imgAlbumArt);
                    initEq();
                }
            } else {
                Toast.makeText(MainActivity.this, "There is no music in your device", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "There is no music in your device", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs on the main thread through updateHandler, so it can touch views directly. It turns the
     * player's position and length into the time labels, the circular bar and the play icon.
     */
    private class Updater implements Runnable {
        // The length last read from the player, shown while it is not playing.
        private int totalDuration;

        @Override
        public void run() {
            if (mService != null && (MediaPOJO.mp != null)) {
                int currentDuration = mService.getPosition();
                // Only a playing player is asked for its length: on a device, one still preparing
                // fails the call with an error, and onError then starts the track over.
                if (mService.mState == MusicServices.State.Playing)
                    totalDuration = MediaPOJO.mp.getDuration();
                // Player times are in milliseconds; the circular bar's max follows the last known
                // length, so its progress shares that scale.
                strttym.setText(MusicFile.formatDuration(currentDuration));
                endtym.setText(MusicFile.formatDuration(totalDuration));
                sng_progrss.setMax(totalDuration);
                // Setting progress here does not seek, because CircularSeekListener acts only on
                // changes made by the user.
                sng_progrss.setProgress(currentDuration);
                if (mService.s == 0) {
                    mService.s = 1;
                }
                lyrics.setText(MusicFile.song_name);
                // Preparing counts as playing, so the pause icon and visualizer show while a track
                // loads; any other state leaves both as they were.
                switch (mService.mState) {

                    case Stopped:
                    case Paused:
                        equil.setVisibility(View.GONE);
                        play.setImageResource(R.drawable.play_selector);
                        break;
                    case Preparing:
                    case Playing:
                        equil.setVisibility(View.VISIBLE);
                        play.setImageResource(R.drawable.pause_selector);
                        break;
                    default:
                        break;
                }
            }
            // Reschedules itself every 100 ms whether or not a player exists, so the display picks
            // up playback once it starts; onDestroy ends it.
            updateHandler.postDelayed(this, 100);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == slideup) {
            lay_list.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (seekBar.getId()) {
            case R.id.bar1:
                if (Equali.equalizer != null) {
                    Equali.equalizer.setBandLevel(Equali.equalizer.getBand(Frequency[0]), (short) (minEQLevel + i));

                }
                break;
            case R.id.bar2:
                if (Equali.equalizer != null) {
                    Equali.equalizer.setBandLevel(Equali.equalizer.getBand(Frequency[1]), (short) (minEQLevel + i));
                }
                break;
            case R.id.bar3:
                if (Equali.equalizer != null) {
                    Equali.equalizer.setBandLevel(Equali.equalizer.getBand(Frequency[2]), (short) (minEQLevel + i));
                }
                break;
            case R.id.bar4:
                if (Equali.equalizer != null) {
                    Equali.equalizer.setBandLevel(Equali.equalizer.getBand(Frequency[3]), (short) (minEQLevel + i));
                }
                break;
            case R.id.bar5:
                if (Equali.equalizer != null) {
                    Equali.equalizer.setBandLevel(Equali.equalizer.getBand(Frequency[4]), (short) (minEQLevel + i));
                }
                break;
            case R.id.bar6:
                if (Equali.equalizer != null) {
                    Equali.equalizer.setBandLevel(Equali.equalizer.getBand(Frequency[5]), (short) (minEQLevel + i));
                }
                break;
            case R.id.bar7:
                if (Equali.equalizer != null) {
                    Equali.equalizer.setBandLevel(Equali.equalizer.getBand(Frequency[6]), (short) (minEQLevel + i));
                }
                break;
            case R.id.bar8:
                if (Equali.equalizer != null) {
                    Equali.equalizer.setBandLevel(Equali.equalizer.getBand(Frequency[7]), (short) (minEQLevel + i));
                }
                break;
            case R.id.bar9:
                if (Equali.equalizer != null) {
                    Equali.equalizer.setBandLevel(Equali.equalizer.getBand(Frequency[8]), (short) (minEQLevel + i));
                }
                break;
            case R.id.bar10:
                if (Equali.equalizer != null) {
                    Equali.equalizer.setBandLevel(Equali.equalizer.getBand(Frequency[9]), (short) (minEQLevel + i));
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekArc seekArc, int i, boolean fromTouch) {
        switch (seekArc.getId()) {
            // Shares the Frequency[8] band with bar9, so whichever moved last sets it. The knob
            // turns i * 2 / 10 degrees in integer steps, for example 600 at progress 3000.
            case R.id.virtu_bar:
                if (Equali.equalizer != null) {
                    Equali.equalizer.setBandLevel(Equali.equalizer.getBand(Frequency[8]), (short) (minEQLevel + i));
                }
                virtu_knob.setRotation((i * 2) / 10);
                virtu_knob.invalidate();
                break;
            case R.id.volcntrl:
                // Balance: at 150 both channels are full. Below 150 the right channel fades as i /
                // 150; above it the left channel fades as 1 - (i - 150) / 150. Example: 75 gives
                // right 0.5 and 225 gives left 0.5; the knob turns i degrees either way.
                if (i <= 150) {
                    if (mService != null && MediaPOJO.mp != null) {
                        MediaPOJO.mp.setVolume(1, (float) (i / 150.0));
                    }
                    volcntrl_knob.setRotation(i);
                    volcntrl_knob.invalidate();
                } else {
                    if (mService != null && MediaPOJO.mp != null) {
                        MediaPOJO.mp.setVolume((float) (1.0 - (i - 150) / 150.0), 1);
                    }
                    volcntrl_knob.setRotation(i);
                    volcntrl_knob.invalidate();
                }
                break;
            case R.id.volume_bar:
                // Flag 0 changes the music stream without showing the system volume panel; 20
                // degrees per step matches onKeyDown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                vol_knob.setRotation(i * 20);
                vol_knob.invalidate();
                break;
            case R.id.treble:
                // Treble writes bands by index: band 4 gets minEQLevel + i, band 3 gets i * 0.75 -
                // 1500, and bands 0 to 2 are zeroed. Example: i = 2000 with minEQLevel -1500 puts
                // band 4 at 500 and band 3 at 0. Indexing bands 0 to 4 directly assumes the
                // equalizer has at least five.
                if (Equali.equalizer != null) {
                    Equali.equalizer.setBandLevel((short) 4, (short) (minEQLevel + i));
                    Equali.equalizer.setBandLevel((short) 3, (short) (i * 0.75 - 1500));
                    Equali.equalizer.setBandLevel((short) 2, (short) 0);
                    Equali.equalizer.setBandLevel((short) 1, (short) 0);
                    Equali.equalizer.setBandLevel((short) 0, (short) 0);
                }
                treble_knob.setRotation(i / 10);
                treble_knob.invalidate();
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekArc seekArc) {
        switch (seekArc.getId()) {
            case R.id.virtu_bar:
                virtuimg.setVisibility(View.VISIBLE);
                break;
            case R.id.volcntrl:
                volcntrlimg.setVisibility(View.VISIBLE);
                break;
            case R.id.volume_bar:
                volimg.setVisibility(View.VISIBLE);
                break;
            case R.id.treble:
                trebleimg.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekArc seekArc) {
        switch (seekArc.getId()) {
            case R.id.virtu_bar:
                virtuimg.setVisibility(View.GONE);
                break;
            case R.id.volcntrl:
                volcntrlimg.setVisibility(View.GONE);
                break;
            case R.id.volume_bar:
                volimg.setVisibility(View.INVISIBLE);
                break;
            case R.id.treble:
                trebleimg.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 0 while effects are on and 1 while they are off; toggleEffects flips it along with
     * CommonClass.power.
     */
    int offtogl;

    /**
     * Toggles the list and its icon. The adapter is rebuilt on every call, opening or closing, but
     * set only when songs exist. Precondition: mService and its songs_array are non-null, which
     * both callers check.
     */
    public void setSongList() {
        if (listActive) {
            lay_list.startAnimation(slideup);
            isVisible = false;
            listActive = false;
            musiclist.setImageResource(R.mipmap.musiclist);
        } else {
            lay_list.setVisibility(View.VISIBLE);
            lay_list.startAnimation(slidedown);
            isVisible = true;
            musiclist.setImageResource(R.mipmap.musiclist_active);
            listActive = true;
        }
        SongList songlist = new SongList(MainActivity.this, R.layout.songlist,
                mService.songs_array, mService.song_count, mService.artist_array, mService.albumart);
        if (mService.songs_array.length > 0) {
            songs_list.setAdapter(songlist);
            songs_list.setSelection(list_position);
        }
        songs_list.setOnItemClickListener(new SongItemClickListener());


    }


    /**
     * Turning effects off disables the equalizer, disables the bars, dims them and the preset
     * arrow to alpha 100 of 255, removes the preset click listeners and greys the label. Turning
     * them on restores each of these and reattaches this activity as the click listener.
     */
    public void toggleEffects() {
        if (offtogl == 0) {
            on_off.setImageResource(R.mipmap.off);
            if (Equali.equalizer != null) {
                if (Equali.equalizer.getEnabled()) {
                    Equali.equalizer.setEnabled(false);
                }
            }
            bar1.setEnabled(false);
            bar1.getProgressDrawable().setAlpha(100);
            bar1.getThumb().setAlpha(100);
            bar2.setEnabled(false);
            bar2.getProgressDrawable().setAlpha(100);
            bar2.getThumb().setAlpha(100);
            bar3.setEnabled(false);
            bar3.getProgressDrawable().setAlpha(100);
            bar3.getThumb().setAlpha(100);
            bar4.setEnabled(false);
            bar4.getProgressDrawable().setAlpha(100);
            bar4.getThumb().setAlpha(100);
            bar5.setEnabled(false);
            bar5.getProgressDrawable().setAlpha(100);
            bar5.getThumb().setAlpha(100);
            bar6.setEnabled(false);
            bar6.getProgressDrawable().setAlpha(100);
            bar6.getThumb().setAlpha(100);
            bar7.setEnabled(false);
            bar7.getProgressDrawable().setAlpha(100);
            bar7.getThumb().setAlpha(100);
            bar8.setEnabled(false);
            bar8.getProgressDrawable().setAlpha(100);
            bar8.getThumb().setAlpha(100);
            bar9.setEnabled(false);
            bar9.getProgressDrawable().setAlpha(100);
            bar9.getThumb().setAlpha(100);
            bar10.setEnabled(false);
            bar10.getProgressDrawable().setAlpha(100);
            bar10.getThumb().setAlpha(100);
            preset_arrow.getDrawable().setAlpha(100);
            presetContainer.setOnClickListener(null);
            presetAllContainer.setOnClickListener(null);
            add_custom_presets.setOnClickListener(null);
            showpreset.setTextColor(Color.GRAY);
            CommonClass.power = 1;
            offtogl = 1;
        } else if (offtogl == 1) {
            on_off.setImageResource(R.mipmap.on);
            offtogl = 0;
            CommonClass.power = 0;
            if (Equali.equalizer != null) {
                if (!Equali.equalizer.getEnabled()) {
                    Equali.equalizer.setEnabled(true);
                }
            }
            bar1.setEnabled(true);
            bar1.getProgressDrawable().setAlpha(255);
            bar1.getThumb().setAlpha(255);
            bar2.setEnabled(true);
            bar2.getProgressDrawable().setAlpha(255);
            bar2.getThumb().setAlpha(255);
            bar3.setEnabled(true);
            bar3.getProgressDrawable().setAlpha(255);
            bar3.getThumb().setAlpha(255);
            bar4.setEnabled(true);
            bar4.getProgressDrawable().setAlpha(255);
            bar4.getThumb().setAlpha(255);
            bar5.setEnabled(true);
            bar5.getProgressDrawable().setAlpha(255);
            bar5.getThumb().setAlpha(255);
            bar6.setEnabled(true);
            bar6.getProgressDrawable().setAlpha(255);
            bar6.getThumb().setAlpha(255);
            bar7.setEnabled(true);
            bar7.getProgressDrawable().setAlpha(255);
            bar7.getThumb().setAlpha(255);
            bar8.setEnabled(true);
            bar8.getProgressDrawable().setAlpha(255);
            bar8.getThumb().setAlpha(255);
            bar9.setEnabled(true);
            bar9.getProgressDrawable().setAlpha(255);
            bar9.getThumb().setAlpha(255);
            bar10.setEnabled(true);
            bar10.getProgressDrawable().setAlpha(255);
            bar10.getThumb().setAlpha(255);
            preset_arrow.getDrawable().setAlpha(255);
            presetContainer.setOnClickListener(this);
            presetAllContainer.setOnClickListener(this);
            add_custom_presets.setOnClickListener(this);
            showpreset.setTextColor(Color.WHITE);
        }
    }

    /**
     * Set while the preset list is shown; onBackPressed hides the list and clears the flag.
     */
    private LinearLayout lay_presetList;
    private boolean isLayPreset = false;
    public boolean isEqualizerOpen = false;


    /**
     * Fills the list from presets_name as it stands, so callers rebuild presets_name and id first.
     * The popup window is created only on the first call and reused afterwards.
     */
    public void presetlistdialog() {
        lay_presetList.setVisibility(View.VISIBLE);
        isLayPreset = true;
        presetlist = (ListView) findViewById(R.id.presetlist);
        presetlist.setAdapter(new PresetList(MainActivity.this, R.layout.item_spinner, presets_name));
        presetlist.setOnItemLongClickListener(new PresetLongClickListener());
        presetlist.setOnItemClickListener(new PresetClickListener());
        if (presetPopupWindow == null) {
            presetPopupWindow = new PopupWindow();
            presetPopupWindow.setOutsideTouchable(true);
            presetPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            presetPopupWindow.setFocusable(true);
        }

    }

    class PresetClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            // Presets apply only while a player exists; otherwise the presenter shows a toast and
            // the list stays open.
            try {
                if (MediaPOJO.mp != null) {
                    showpreset.setText(presets_name.get(position));

                    if (presetPopupWindow.isShowing()) {
                        presetPopupWindow.dismiss();
                    }
                    // Each built-in label calls usePreset with its index in the original ten-label
                    // order, Normal 0 through Rock 9, wherever the label now sits. The five
                    // resulting levels are read back into bandValue and spread over the bars by
                    // setBand. Flag_Dynamic_Set 1 marks the tap as built-in.
                    if (presets_name.get(position).equals("Normal")) {
                        if (Equali.equalizer != null) {
                            Equali.equalizer.usePreset((short) 0);
                        }
                        for (int i = 0; i < 5; i++) {
                            bandValue[i] = Equali.equalizer.getBandLevel((short) i);
                        }
                        setBand(bandValue);
                        Flag_Dynamic_Set = 1;
                    } else if (presets_name.get(position).equals("Classical")) {
                        if (Equali.equalizer != null) {
                            Equali.equalizer.usePreset((short) 1);
                        }
                        for (int i = 0; i < 5; i++) {
                            bandValue[i] = Equali.equalizer.getBandLevel((short) i);
                        }
                        setBand(bandValue);
                        Flag_Dynamic_Set = 1;
                    } else if (presets_name.get(position).equals("Dance")) {
                        if (Equali.equalizer != null) {
                            Equali.equalizer.usePreset((short) 2);
                        }
                        for (int i = 0; i < 5; i++) {
                            bandValue[i] = Equali.equalizer.getBandLevel((short) i);
                        }
                        setBand(bandValue);
                        Flag_Dynamic_Set = 1;
                    } else if (presets_name.get(position).equals("Flat")) {
                        if (Equali.equalizer != null) {
                            Equali.equalizer.usePreset((short) 3);
                        }
                        for (int i = 0; i < 5; i++) {
                            bandValue[i] = Equali.equalizer.getBandLevel((short) i);
                        }
                        setBand(bandValue);
                        Flag_Dynamic_Set = 1;
                    } else if (presets_name.get(position).equals("Folk")) {
                        if (Equali.equalizer != null) {
                            Equali.equalizer.usePreset((short) 4);
                        }
                        for (int i = 0; i < 5; i++) {
                            bandValue[i] = Equali.equalizer.getBandLevel((short) i);
                        }
                        setBand(bandValue);
                        Flag_Dynamic_Set = 1;
                    } else if (presets_name.get(position).equals("Heavy Metal")) {
                        if (Equali.equalizer != null) {
                            Equali.equalizer.usePreset((short) 5);
                        }
                        for (int i = 0; i < 5; i++) {
                            bandValue[i] = Equali.equalizer.getBandLevel((short) i);
                        }
                        setBand(bandValue);
                        Flag_Dynamic_Set = 1;
                    } else if (presets_name.get(position).equals("Hip Hop")) {
                        if (Equali.equalizer != null) {
                            Equali.equalizer.usePreset((short) 6);
                        }
                        for (int i = 0; i < 5; i++) {
                            bandValue[i] = Equali.equalizer.getBandLevel((short) i);
                        }
                        setBand(bandValue);
                        Flag_Dynamic_Set = 1;
                    } else if (presets_name.get(position).equals("Jazz")) {
                        if (Equali.equalizer != null) {
                            Equali.equalizer.usePreset((short) 7);
                        }
                        for (int i = 0; i < 5; i++) {
                            bandValue[i] = Equali.equalizer.getBandLevel((short) i);
                        }
                        setBand(bandValue);
                        Flag_Dynamic_Set = 1;
                    } else if (presets_name.get(position).equals("Pop")) {
                        if (Equali.equalizer != null) {
                            Equali.equalizer.usePreset((short) 8);
                        }
                        for (int i = 0; i < 5; i++) {
                            bandValue[i] = Equali.equalizer.getBandLevel((short) i);
                        }
                        setBand(bandValue);
                        Flag_Dynamic_Set = 1;
                    } else if (presets_name.get(position).equals("Rock")) {
                        if (Equali.equalizer != null) {
                            Equali.equalizer.usePreset((short) 9);
                        }
                        for (int i = 0; i < 5; i++) {
                            bandValue[i] = Equali.equalizer.getBandLevel((short) i);
                        }
                        setBand(bandValue);
                        Flag_Dynamic_Set = 1;
                    } else {
                        Flag_Dynamic_Set = 0;
                    }

                    // A size of 11 or more means at least one saved preset, and a flag of 0 means
                    // the label was not built-in, so id at this position holds its row id. The
                    // row's columns 1 to 10 are bar progress values, applied unchanged by
                    // setNewBandValue.
                    if (presets_name.size() >= 11 && Flag_Dynamic_Set != 1) {
                        db.open();
                        Cursor newCursor = db.getContact(id.get(position).longValue());
                        setNewBandValue(newCursor.getInt(1), newCursor.getInt(2), newCursor.getInt(3), newCursor.getInt(4), newCursor.getInt(5),
                                newCursor.getInt(6), newCursor.getInt(7), newCursor.getInt(8), newCursor.getInt(9), newCursor.getInt(10));
                        newCursor.close();
                        Flag_Dynamic_Set = 0;
                        db.close();

                    }
                    lay_presetList.setVisibility(View.INVISIBLE);
                } else {
                    mainPresenter.showToast_PlayMusic();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A long press deletes a saved preset's row. The ten built-in labels and any label named Save
     * Preset set Flag_Dynamic_Set1 to 1 and are kept. presets_name and id are not changed here, so
     * the list keeps the deleted name until the container click rebuilds both.
     */
    class PresetLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {
            // Every long press resets the shown label to the flat preset string and closes the
            // popup before the label is examined.
            showpreset.setText(getResources().getString(R.string.preset_flat));
            if (presetPopupWindow.isShowing()) {
                presetPopupWindow.dismiss();
            }
            if (presets_name.get(position).equals("Save Preset")) {
                Flag_Dynamic_Set1 = 1;
            } else if (presets_name.get(position).equals("Normal")) {
                Flag_Dynamic_Set1 = 1;
            } else if (presets_name.get(position).equals("Classical")) {
                Flag_Dynamic_Set1 = 1;
            } else if (presets_name.get(position).equals("Dance")) {
                Flag_Dynamic_Set1 = 1;
            } else if (presets_name.get(position).equals("Flat")) {
                Flag_Dynamic_Set1 = 1;
            } else if (presets_name.get(position).equals("Folk")) {
                Flag_Dynamic_Set1 = 1;
            } else if (presets_name.get(position).equals("Heavy Metal")) {
                Flag_Dynamic_Set1 = 1;
            } else if (presets_name.get(position).equals("Hip Hop")) {
                Flag_Dynamic_Set1 = 1;
            } else if (presets_name.get(position).equals("Jazz")) {
                Flag_Dynamic_Set1 = 1;
            } else if (presets_name.get(position).equals("Pop")) {
                Flag_Dynamic_Set1 = 1;
            } else if (presets_name.get(position).equals("Rock")) {
                Flag_Dynamic_Set1 = 1;
            } else {
                Flag_Dynamic_Set1 = 0;
            }

            if (presets_name.size() >= 11 && Flag_Dynamic_Set1 != 1) {
                db.open();
                // The id parameter shadows the field, so the list of row ids is reached through
                // MainActivity.this.
                db.deleteContact(MainActivity.this.id.get(position).longValue());
                Flag_Dynamic_Set1 = 0;
                db.close();
            }
            return false;
        }

    }

    /**
     * Set to 1 when a tapped or long-pressed label is built-in and to 0 when it names a saved
     * preset; the preset handlers read them right after setting them.
     */
    int Flag_Dynamic_Set;
    int Flag_Dynamic_Set1;

    /**
     * Takes five levels in millibels: bars 1 to 5 get levels 0 to 4, bars 6 to 10 repeat the same
     * five, and each progress is the level plus 1500. Example: levels {300, 0, 0, 0, 300} put bars
     * 1, 5, 6 and 10 at 1800 and the rest at 1500.
     */
    public void setBand(int[] bandLevels) {
        if (bar1 != null) {
            bar1.setProgress(bandLevels[0] + 1500);
            bar2.setProgress(bandLevels[1] + 1500);
            bar3.setProgress(bandLevels[2] + 1500);
            bar4.setProgress(bandLevels[3] + 1500);
            bar5.setProgress(bandLevels[4] + 1500);
            bar6.setProgress(bandLevels[0] + 1500);
            bar7.setProgress(bandLevels[1] + 1500);
            bar8.setProgress(bandLevels[2] + 1500);
            bar9.setProgress(bandLevels[3] + 1500);
            bar10.setProgress(bandLevels[4] + 1500);
            bar1.updateThumb();
            bar2.updateThumb();
            bar3.updateThumb();
            bar4.updateThumb();
            bar5.updateThumb();
            bar6.updateThumb();
            bar7.updateThumb();
            bar8.updateThumb();
            bar9.updateThumb();
            bar10.updateThumb();
            // The bars' listeners have just set their own bands; the preset's levels stand.
            for (short band = 0; band < bandLevels.length; band++) {
                Equali.equalizer.setBandLevel(band, (short) bandLevels[band]);
            }
        }
    }

    /**
     * Unlike setBand, takes raw progress values as SavePresetListener stored them, so no offset is
     * added; the bars' listeners turn each value into a band level.
     */
    public void setNewBandValue(int band1, int band2, int band3, int band4, int band5, int band6, int band7, int band8, int band9,
                                int band10) {
        bar1.setProgress(band1);
        bar2.setProgress(band2);
        bar3.setProgress(band3);
        bar4.setProgress(band4);
        bar5.setProgress(band5);
        bar6.setProgress(band6);
        bar7.setProgress(band7);
        bar8.setProgress(band8);
        bar9.setProgress(band9);
        bar10.setProgress(band10);
        bar1.updateThumb();
        bar2.updateThumb();
        bar3.updateThumb();
        bar4.updateThumb();
        bar5.updateThumb();
        bar6.updateThumb();
        bar7.updateThumb();
        bar8.updateThumb();
        bar9.updateThumb();
        bar10.updateThumb();
    }

    class SavePresetListener implements View.OnClickListener {
        /**
         * An empty name does nothing and leaves the dialog open. A name matching any current
         * label, built-in or saved, shows a toast and closes the dialog without saving. Otherwise
         * the progress values of bars 1 to 10 go to the database in the order PresetClickListener
         * reads back as columns 1 to 10.
         */
        public void onClick(View v) {
            if (et.getText().toString().length() > 0) {
                db.open();
                boolean Flag = false;
                for (int i = 0; i < presets_name.size(); i++) {
                    if ((presets_name.get(i).equals(et.getText().toString()))) {
                        Toast.makeText(getApplicationContext(), "Already Exist", Toast.LENGTH_SHORT).show();
                        Flag = true;
                        mCustomPresetDialog.dismiss();
                    }
                }
                if (!Flag) {
                    db.insertContact(et.getText().toString(), bar1.getProgress(), bar2.getProgress(), bar3.getProgress(), bar4.getProgress(),
                            bar5.getProgress(), bar6.getProgress(), bar7.getProgress(), bar8.getProgress(), bar9.getProgress(), bar10.getProgress());
                    mCustomPresetDialog.dismiss();

                }
            }
        }
    }

    /**
     * The dialog is not cancelable, so the back key and outside taps do not reach this listener.
     */
    class CancelListener implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface p1) {
            mCustomPresetDialog.dismiss();
        }
    }

    /**
     * A new dialog is built on every call; et, save_preset and cancel_preset then refer to the
     * views of this latest dialog, which SavePresetListener reads.
     */
    public void showCustomPresetDialog() {
        mCustomPresetDialog = new Dialog(MainActivity.this);
        mCustomPresetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCustomPresetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCustomPresetDialog.setContentView(R.layout.preset_save);
        mCustomPresetDialog.setCancelable(false);
        et = (EditText) mCustomPresetDialog.findViewById(R.id.preset_name);
        save_preset = (Button) mCustomPresetDialog.findViewById(R.id.save);
        cancel_preset = (Button) mCustomPresetDialog.findViewById(R.id.cancel);
        mCustomPresetDialog.setOnCancelListener(new CancelListener());
        save_preset.setOnClickListener(new SavePresetListener());
        cancel_preset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p1) {
                mCustomPresetDialog.dismiss();
            }
        });
        mCustomPresetDialog.show();
    }

    int bandValue[];

    class CircularSeekListener implements CircularSeekBar.OnCircularSeekBarChangeListener {
        @Override
        public void onProgressChanged(CircularSeekBar circularSeekBar, int i, boolean b) {
            // Only drags by the user seek; the Updater's setProgress calls arrive with fromUser
            // false and are ignored.
            if (b) {
                if (mService != null) {
                    mService.setPosition(i);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(CircularSeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar seekBar) {

        }
    }

    class SettingsClickListener implements Dialog_Settings.dialogSettingsClickListener {
        @Override
        public void onVibrationButtonClick(Boolean check) {
            // The vibration switch swaps the touch listeners on the ten bars and the four arcs.
            if (check) {
                onVibration();
            } else {
                offVibration();
            }
        }

        @Override
        public void onVisualizerButtonClick(Boolean check) {
            if (check) {
                audioVisualization.onResume();
            } else {
                if (audioVisualization != null) {
                    audioVisualization.onPause();
                } else {
                    Log.e(TAG, "audioVisual is null");
                }
            }
        }

        @Override
        public void onAlbumSwitchClick(Boolean check) {
            // Turning rotation on starts it only while the service is Playing; otherwise the
            // presenter shows a toast.
            if (!check) {
                stopRotation();
            } else {
                if (mService.mState == MusicServices.State.Playing) {
                    mainPresenter.rotateImage(imgAlbumArt);
                } else {
                    mainPresenter.showToast_PlayMusic();
                }
            }
        }

        @Override
        public void onDialogCancel() {

        }
    }

    /**
     * Values passed to Equalizer.getBand, which takes milliHertz and returns the band whose range
     * holds that frequency; 125000 is 125 Hz. Index n serves bar n+1, and index 8 also serves the
     * virtualizer arc.
     */
    int Frequency[] = {125000, 125000, 125000, 250000, 500000, 1000000, 2000000, 4000000, 8000000, 16000000};

    /**
     * Taps on the art toggle its rotation only while the service is Playing, with the same
     * check_play_pause test as playSong.
     */
    class AlbumArtClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mService.mState == MusicServices.State.Playing) {
                if (CommonClass.check_play_pause) {
                    stopRotation();
                } else {
                    mainPresenter.rotateImage(imgAlbumArt);
                }
            }
        }
    }


    /**
     * Binding completes asynchronously on the main thread. Until then mService is the instance
     * init built, and after a disconnect it is null; service_binded mirrors the connection state
     * for code outside this class.
     */
    class MusicConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MusicServices.LocalBinder binder = (MusicServices.LocalBinder) service;
            mService = binder.getService();
            CommonClass.service_binded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
            CommonClass.service_binded = false;
        }
    }

    /**
     * Cancels the album art's ViewPropertyAnimator and clears check_play_pause. Below Jelly Bean
     * neither step happens, so the flag stays as it was.
     */
    private void stopRotation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imgAlbumArt.animate().cancel();
            CommonClass.check_play_pause = false;
        }
    }

}
