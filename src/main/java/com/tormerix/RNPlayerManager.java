/*
 * Exposes a Bitmovin player to React Native as a native view named RNPlayer, which is configured
 * through a single configuration prop. createViewInstance builds the player with a web-based UI
 * loaded from app assets and registers sixteen player event listeners. Each listener turns a
 * player event into a React event on the view's id, mostly a generic onEvent carrying event_type,
 * current_time, total_duration and media_type. The UI's JavaScript calls back through a custom
 * message handler whose methods emit onToggleChat or onExit or mirror the view, while the
 * listeners send enable messages the other way. The player, the view and the flags live in
 * instance fields shared by all these paths; onDropViewInstance clears them, while an exit clears
 * only the player.
 */
package com.tormerix;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.bitmovin.player.PlayerView;
import com.bitmovin.player.api.Player;
import com.bitmovin.player.api.PlayerConfig;
import com.bitmovin.player.api.advertising.AdItem;
import com.bitmovin.player.api.advertising.AdSource;
import com.bitmovin.player.api.advertising.AdSourceType;
import com.bitmovin.player.api.advertising.AdvertisingConfig;
import com.bitmovin.player.api.event.EventListener;
import com.bitmovin.player.api.event.PlayerEvent;
import com.bitmovin.player.api.media.subtitle.SubtitleTrack;
import com.bitmovin.player.api.source.Source;
import com.bitmovin.player.api.source.SourceConfig;
import com.bitmovin.player.api.source.SourceOptions;
import com.bitmovin.player.api.source.SourceType;
import com.bitmovin.player.api.ui.FullscreenHandler;
import com.bitmovin.player.api.ui.StyleConfig;
import com.bitmovin.player.ui.CustomMessageHandler;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class RNPlayerManager extends SimpleViewManager<PlayerView> implements FullscreenHandler, LifecycleEventListener {
    public static final String REACT_CLASS = "RNPlayer";

    /**
     * The manager holds one view and one player in fields, so a second createViewInstance would
     * overwrite them, and every listener and JavaScript method would then use whichever was
     * created last.
     */
    private PlayerView _playerView;
    private ThemedReactContext _reactContext;
    /**
     * Set to null on exit and on drop. Every listener checks for null first and returns, and
     * setConfiguration does not load a new source while it is null.
     */
    private Player _player;
    /**
     * Returned by isFullscreen. It starts true in createViewInstance and is changed only by the
     * two fullscreen request callbacks.
     */
    private boolean _fullscreen;

    /**
     * Set by toggleChat and consumed by the next TimeChanged event, which resends the exit, swipe
     * and, if enabled, chat button messages once and then clears it again.
     */
    private boolean _enableButton = false;
    /**
     * Reset to false on every setConfiguration call that loads a source without an enableChat key.
     * Every listener that sends UI enable messages reads it to decide whether to add
     * enableChatButton.
     */
    private boolean _enableChatButton;
    private boolean _enableMirrorButton;

    private Gson gson = new Gson();

    // Methods invoked from the player UI's JavaScript via the custom message handler
    Object javascriptInterface = new Object() {

        // Android calls @JavascriptInterface methods on a WebView background thread, which is why
        // the view changes in the other methods are posted to the UI thread. This one only sets a
        // flag and sends an event, and it does not read its message argument.
        @JavascriptInterface
        public void toggleChat(String message) {
            _enableButton = true;
            try {
                _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onToggleChat", null);
            } catch (Exception e) {
                throw new ClassCastException(String.format(
                        "Cannot onToggleChat closePlater error message: %s", e.getMessage()));
            }
        }

        // onExit is emitted before the teardown is posted, so React receives it while the player
        // still exists. The message argument is not read.
        @JavascriptInterface
        public void toggleExit(String message) {
            try {
                _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onExit", null);
            } catch (Exception e) {
                throw new ClassCastException(String.format(
                        "Cannot onExit closePlater error message: %s", e.getMessage()));
            }

            // Listeners are detached before unload and destroy, so the events those calls fire
            // never reach React for a view that is exiting. Unload runs before destroy, on the UI
            // thread, and the player is cleared so that nothing loads into it afterwards.
            UiThreadUtil.runOnUiThread(() -> {
                removeListeners();
                _player.unload();
                _player.destroy();
                // Listener callbacks that still arrive after this point see a null player and
                // return without emitting.
                _player = null;
            });
        }

        // Sets the scale to -1 rather than inverting the current value, so calling it again leaves
        // the view mirrored.
        @JavascriptInterface
        public void toggleMirror(String message) {
            // Flips the view horizontally, on the UI thread. The mirror flag from the configuration
            // is not consulted here.
            UiThreadUtil.runOnUiThread(() -> _playerView.setScaleX(-1));
        }
    };

    private final CustomMessageHandler _customMessageHandler = new CustomMessageHandler(javascriptInterface);

    /**
     * The name returned here is the component name the React Native side uses to refer to this
     * view.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Listeners are detached while _player is still set, because removeListeners returns early on
     * null. The lifecycle listener is then removed so host callbacks stop reaching a destroyed
     * view, and the view is destroyed before the base class handles the drop. The fields are
     * cleared last.
     */
    @Override
    public void onDropViewInstance(PlayerView playerView) {
        removeListeners();
        _reactContext.removeLifecycleEventListener(this);
        playerView.onDestroy();
        super.onDropViewInstance(playerView);
        _player = null;
        _playerView = null;
    }

    /**
     * Each event name the view emits is registered here with a bubbled registration name of the
     * same spelling, so that React Native maps it to a prop of that name. All eight names passed
     * to receiveEvent in this class appear, and a new event needs an entry here too.
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder()
                .put("onReady",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onReady")))
                .put("onPlay",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPlay")))
                .put("onPause",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPause")))
                .put("onEvent",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onEvent")))
                .put("onToggleChat",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onToggleChat")))
                .put("onExit",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onExit")))
                .put("onFullscreenEnter",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onFullscreenEnter")))
                .put("onFullscreenExit",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onFullscreenExit")))
                .build();
    }

    /**
     * The player is created from the config before the view wraps it, and the message and
     * fullscreen handlers are attached to the view. Listeners are registered last, once _player is
     * set, because setListeners dereferences it. No source is loaded here; playback starts only
     * after setConfiguration loads one and the Ready listener calls play.
     */
    @Override
    public PlayerView createViewInstance(ThemedReactContext themedReactContext) {
        _reactContext = themedReactContext;
        PlayerConfig playerConfig = new PlayerConfig();
        // An empty advertising config is set up front, and ads are added per source later through
        // scheduleAd in setConfiguration.
        playerConfig.setAdvertisingConfig(new AdvertisingConfig());

        StyleConfig styleConfig = new StyleConfig();
        // All three UI files are read from the app's assets under player/, and the supplemental
        // stylesheet is added alongside the main one.
        styleConfig.setPlayerUiJs("file:///android_asset/player/bitmovinplayer-ui.min.js");
        styleConfig.setPlayerUiCss("file:///android_asset/player/bitmovinplayer-ui.min.css");
        styleConfig.setSupplementalPlayerUiCss("file:///android_asset/player/customUI.css");
        playerConfig.setStyleConfig(styleConfig);

        _player = Player.create(themedReactContext, playerConfig);
        _playerView = new PlayerView(themedReactContext, _player);
        _playerView.setCustomMessageHandler(_customMessageHandler);
        _playerView.setFullscreenHandler(this);
        // Registering for host lifecycle makes onHostResume, onHostPause and onHostDestroy forward
        // to the view.
        themedReactContext.addLifecycleEventListener(this);
        // Fullscreen state starts as true, so isFullscreen reports fullscreen until the UI
        // requests an exit.
        _fullscreen = true;
        setListeners();
        return _playerView;
    }

    /**
     * The host callbacks use _playerView without a null check. They rely on onDropViewInstance
     * removing this listener before the field is cleared.
     */
    @Override
    public void onHostResume() {
        _playerView.onResume();
    }

    @Override
    public void onHostPause() {
        _playerView.onPause();
    }

    @Override
    public void onHostDestroy() {
        _playerView.onDestroy(); 
    }

    /**
     * The player view reads this through FullscreenHandler. The value comes only from the flag set
     * at creation and by the two request callbacks.
     */
    @Override
    public boolean isFullscreen() {
        return _fullscreen;
    }

    /**
     * Only records the state; nothing here changes the layout or the orientation.
     */
    @Override
    public void onFullscreenRequested() {
        _fullscreen = true;
    }

    /**
     * Clears the flag, so isFullscreen returns false until fullscreen is requested again.
     */
    @Override
    public void onFullscreenExitRequested() {
        _fullscreen = false;
    }

    /**
     * Runs each time the configuration prop changes and loads a new source on every call that has
     * one, unless the player has exited. The keys read are source, poster, media_uuid, api_url,
     * api_token, startPlayAt, subtitles, ads, enableChat and enableMirror.
     */
    @ReactProp(name = "configuration")
    public void setConfiguration(PlayerView playerView, ReadableMap data) {
        // Stays null unless a source map with a src string is given. While it is null, the early
        // return below skips everything else.
        SourceConfig sourceConfig = null;

        if (data.hasKey("source")) {
            final ReadableMap source = data.getMap("source");
            if (source != null && source.getString("src") != null) {
                // The comparison ignores case, so "application/x-mpegURL" selects HLS. Any other
                // type, such as "video/mp4", is loaded as progressive.
                if (source.getString("type").equalsIgnoreCase("application/x-mpegurl")) {
                    sourceConfig = new SourceConfig(source.getString("src"), SourceType.Hls);
                } else {
                    sourceConfig = new SourceConfig(source.getString("src"), SourceType.Progressive);
                }
            }
        }

        // Returning here leaves earlier state untouched: no ad is scheduled and the chat flag
        // keeps its value. This happens both when there is no source and after an exit has cleared
        // the player.
        if (sourceConfig == null || _player == null) {
            return;
        }

        if (data.hasKey("poster")) {
            final ReadableMap poster = data.getMap("poster");
            // The poster is optional, and without a url the source gets no poster.
            if (poster != null && poster.getString("url") != null) {
                sourceConfig.setPosterSource(poster.getString("url"));
            }
        }

        // Only non-empty strings are copied, so an empty media_uuid adds nothing and the map may
        // stay empty. The map is attached to the source either way.
        Map<String, String> customData = new HashMap<>();

        if (data.hasKey("media_uuid")) {
            final String media_uuid = data.getString("media_uuid");
            if (media_uuid != null && media_uuid.length() > 0) {
                customData.put("media_uuid", media_uuid);
            }
        }

        if (data.hasKey("api_url")) {
            final String api_url = data.getString("api_url");
            if (api_url != null && api_url.length() > 0) {
                customData.put("api_url", api_url);
            }
        }

        if (data.hasKey("api_token")) {
            final String api_token = data.getString("api_token");
            if (api_token != null && api_token.length() > 0) {
                customData.put("api_token", api_token);
            }
        }
        sourceConfig.setMetadata(customData);

        if (data.hasKey("startPlayAt")) {
            final double startPlayAt = data.getDouble("startPlayAt");
            // Only positive values set a start offset; for example, 90 is passed through as an
            // offset of 90. A value of 0 or below leaves the source options unset.
            if (startPlayAt > 0) {
                SourceOptions sourceOptions = new SourceOptions();
                sourceOptions.setStartOffset(startPlayAt);
                sourceConfig.setOptions(sourceOptions);
            }
        }

        if (data.hasKey("subtitles")) {
            final ReadableArray subtitles = data.getArray("subtitles");
 
            if (subtitles != null) {
                // Each entry must carry url, label, id, lang and default, and the constructor
                // receives them in the order url, label, id, default flag, lang. Each call builds
                // a fresh SourceConfig, so tracks from earlier configurations do not carry over.
                for (int index = 0; index < subtitles.size(); index++) {
                    final ReadableMap currentSubtitle = subtitles.getMap(index);
                    final String url = currentSubtitle.getString("url");
                    final String label = currentSubtitle.getString("label");
                    final String id = currentSubtitle.getString("id");
                    final String lang = currentSubtitle.getString("lang");
                    final boolean isDefaultSubtitle = currentSubtitle.getBoolean("default");
                    sourceConfig.addSubtitleTrack(new SubtitleTrack(url, label, id, isDefaultSubtitle, lang));
                }
            }
        }

        if (data.hasKey("ads")) {
            final ReadableMap ad = data.getMap("ads");
            // The sources string is used as an IMA ad tag, and timeOffset is passed through as
            // given. The ad is scheduled on the player itself rather than on the source, before
            // the new source is loaded.
            if (ad != null && ad.getString("sources") != null) {
                AdSource adSource = new AdSource(AdSourceType.Ima, ad.getString("sources"));
                AdItem adItem = new AdItem(ad.getString("timeOffset"), new AdSource[]{adSource});
                _player.scheduleAd(adItem);
            }
        }

        if (data.hasKey("enableChat")) {
            // enableChat falls back to false whenever it is absent, so each configuration must
            // repeat it to keep the chat button.
            _enableChatButton = data.getBoolean("enableChat");
        } else {
            _enableChatButton = false;
        }

        if (data.hasKey("enableMirror")) {
            _enableMirrorButton = data.getBoolean("enableMirror");
        }

        // Loading is the last step, so the poster, metadata, options and subtitles are all on the
        // config before the source is created from it. Every call that has a source loads again.
        _player.load(Source.create(sourceConfig));
    }

    private WritableMap calculateProgress(double currentTime) {
        final double duration = _player.getDuration();
        final double percentage = Math.round((currentTime / duration) * 100);
        WritableMap payload = Arguments.createMap();
        payload.putDouble("currentTime", currentTime);
        payload.putDouble("percentage", percentage);
        return payload;
    }

    /**
     * Besides reporting the position at which the source became ready, this listener turns on the
     * exit button and touch swipe in the UI and starts playback. As a result, a loaded source
     * plays without a separate play call, and any exception in the block is logged and swallowed.
     */
    private final EventListener<PlayerEvent.Ready> onReadyListener = (readyEvent) -> {
        // This null-player and null-source guard is repeated in every listener, and it drops
        // events after an exit or while no source is loaded.
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();
            payload.putDouble("current_time", _player.getCurrentTime());

            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onReady", payload);

            _customMessageHandler.sendMessage("enableExitButton", "true");
            _customMessageHandler.sendMessage("enableTouchSwipe", "true");

            if (_enableChatButton) {
                _customMessageHandler.sendMessage("enableChatButton", "true");
            }

            _player.play();

        } catch (Exception e) {
            Log.d("OkastEventError", "OnReadyListener", e);
        }
    };

    /**
     * Reports video_playing with media_type "preroll" while an ad is showing, and sends the same
     * UI enable messages as the Ready listener.
     */
    private final EventListener<PlayerEvent.RenderFirstFrame> onRenderFirstFrameListener = (firstFrameEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();
            payload.putString("event_type", "video_playing");
            payload.putDouble("current_time", _player.getCurrentTime());
            payload.putDouble("total_duration", _player.getDuration());
            payload.putString("media_type", _player.isAd() ? "preroll" : "video");
            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);

            _customMessageHandler.sendMessage("enableExitButton", "true");
            _customMessageHandler.sendMessage("enableTouchSwipe", "true");

            if (_enableChatButton) {
                _customMessageHandler.sendMessage("enableChatButton", "true");
            }

        } catch (Exception e) {
            Log.d("OkastEventError", "RenderFirstFrameEvent", e);
        }
    };

    /**
     * Emits two events per play: a bare onPlay with no payload, then onEvent with video_play. The
     * time comes from the event itself rather than from the player.
     */
    private final EventListener<PlayerEvent.Play> onPlayListener = (playEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();
            payload.putString("event_type", "video_play");
            payload.putDouble("current_time", playEvent.getTime());
            payload.putDouble("total_duration", _player.getDuration());
            payload.putString("media_type", _player.isAd() ? "preroll" : "video");

            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onPlay", null);
            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);

        } catch (Exception e) {
            Log.d("OkastEventError", "PlayEvent", e);
        }
    };

    /**
     * Mirrors the play listener: onPause without a payload, then onEvent with video_pause and the
     * event's own time.
     */
    private final EventListener<PlayerEvent.Paused> onPausedListener = (pausedEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();

            payload.putString("event_type", "video_pause");
            payload.putDouble("current_time", pausedEvent.getTime());
            payload.putDouble("total_duration", _player.getDuration());
            payload.putString("media_type", _player.isAd() ? "preroll" : "video");
            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onPause", null);
            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);

        } catch (Exception e) {
            Log.d("OkastEventError", "PausedEvent", e);
        }
    };

    /**
     * A stall is reported as video_waiting, and the UI enable messages are sent again here as
     * well.
     */
    private final EventListener<PlayerEvent.StallStarted> onStallStartedListener = (stallStartedEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();
            payload.putString("event_type", "video_waiting");
            payload.putDouble("current_time", _player.getCurrentTime());
            payload.putDouble("total_duration", _player.getDuration());
            payload.putString("media_type", _player.isAd() ? "preroll" : "video");
            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);

            _customMessageHandler.sendMessage("enableExitButton", "true");
            _customMessageHandler.sendMessage("enableTouchSwipe", "true");

            if (_enableChatButton) {
                _customMessageHandler.sendMessage("enableChatButton", "true");
            }
        } catch (Exception e) {
            Log.d("OkastEventError", "StallStartedEvent", e);
        }
    };

    /**
     * TimeChanged fires repeatedly during playback, so a payload goes out on each tick. It adds
     * playbackSpeed, which the other payloads lack.
     */
    private final EventListener<PlayerEvent.TimeChanged> onTimeChangedListener = (timeChangedEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        // Runs once per toggleChat, since the flag set there is cleared here after the messages
        // are sent. This block sits outside the try, so it is not covered by the logging catch.
        if (_enableButton) {
            _customMessageHandler.sendMessage("enableExitButton", "true");
            _customMessageHandler.sendMessage("enableTouchSwipe", "true");
            if (_enableChatButton) {
                _customMessageHandler.sendMessage("enableChatButton", "true");
            }
            _enableButton = false;
        }

        try {
            WritableMap payload = Arguments.createMap();
            payload.putString("event_type", "time_update");
            payload.putDouble("current_time", _player.getCurrentTime());
            payload.putDouble("total_duration", _player.getDuration());
            payload.putString("media_type", _player.isAd() ? "preroll" : "video");
            payload.putDouble("playbackSpeed", _player.getPlaybackSpeed());
            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);

        } catch (Exception e) {
            Log.d("OkastEventError", "TimeChangedEvent", e);
        }
    };

    /**
     * Muted and Unmuted share the event_type volume_muted, and only status tells them apart: true
     * here and false in the Unmuted listener.
     */
    private final EventListener<PlayerEvent.Muted> onMutedListener = (mutedEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();
            payload.putString("event_type", "volume_muted");
            payload.putDouble("current_time", _player.getCurrentTime());
            payload.putDouble("total_duration", _player.getDuration());
            payload.putString("media_type", _player.isAd() ? "preroll" : "video");
            payload.putBoolean("status", true);
            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);

        } catch (Exception e) {
            Log.d("OkastEventError", "MutedEvent", e);
        }
    };

    private final EventListener<PlayerEvent.Unmuted> onUnmutedListener = (unmutedEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();
            payload.putString("event_type", "volume_muted");
            payload.putDouble("current_time", _player.getCurrentTime());
            payload.putDouble("total_duration", _player.getDuration());
            payload.putString("media_type", _player.isAd() ? "preroll" : "video");
            payload.putBoolean("status", false);
            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);

        } catch (Exception e) {
            Log.d("OkastEventError", "UnmutedEvent", e);
        }
    };

    /**
     * Reports video_finished; media_type still follows isAd, as in the other playback listeners.
     */
    private final EventListener<PlayerEvent.PlaybackFinished> onPlaybackFinishedListener = (playbackFinishedEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();
            payload.putString("event_type", "video_finished");
            payload.putDouble("current_time", _player.getCurrentTime());
            payload.putDouble("total_duration", _player.getDuration());
            payload.putString("media_type", _player.isAd() ? "preroll" : "video");
            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);

        } catch (Exception e) {
            Log.d("OkastEventError", "PlaybackFinishedEvent", e);
        }
    };

    /**
     * The three ad listeners report media_type "preroll" directly instead of asking isAd.
     */
    private final EventListener<PlayerEvent.AdFinished> onAdFinishedListener = (adFinishedEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();
            payload.putString("event_type", "preroll_watched");
            payload.putDouble("current_time", _player.getCurrentTime());
            payload.putDouble("total_duration", _player.getDuration());
            payload.putString("media_type", "preroll");
            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);

        } catch (Exception e) {
            Log.d("OkastEventError", "AdFinishedEvent", e);
        }
    };

    private final EventListener<PlayerEvent.AdSkipped> onAdSkippedListener = (adSkippedEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();
            payload.putString("event_type", "preroll_skipped");
            payload.putDouble("current_time", _player.getCurrentTime());
            payload.putDouble("total_duration", _player.getDuration());
            payload.putString("media_type", "preroll");

            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);
        } catch (Exception e) {
            Log.d("OkastEventError", "AdSkippedEvent", e);
        }
    };

    private final EventListener<PlayerEvent.AdClicked> onAdClickedListener = (adClickedEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();
            payload.putString("event_type", "preroll_clicked");
            payload.putDouble("current_time", _player.getCurrentTime());
            payload.putDouble("total_duration", _player.getDuration());
            payload.putString("media_type", "preroll");

            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);
        } catch (Exception e) {
            Log.d("OkastEventError", "AdClickedEvent", e);
        }
    };

    /**
     * A null new quality sends nothing. Otherwise the quality is reported as the frame height
     * inside a nested data map, so a 1280x720 rendition gives 720.
     */
    private final EventListener<PlayerEvent.VideoPlaybackQualityChanged> onVideoPlaybackQualityChangedListener = (qualityChangedEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();
            WritableMap data = Arguments.createMap();

            if (qualityChangedEvent.getNewVideoQuality() != null) {
                payload.putString("event_type", "video_quality_changed");
                payload.putDouble("current_time", _player.getCurrentTime());
                payload.putDouble("total_duration", _player.getDuration());
                payload.putString("media_type", _player.isAd() ? "preroll" : "video");
                data.putInt("quality", qualityChangedEvent.getNewVideoQuality().getHeight());
                payload.putMap("data", data);

                _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);
            }

        } catch (Exception e) {
            Log.d("OkastEventError", "VideoQualityChangedEvent", e);
        }
    };

    /**
     * A null new quality sends nothing. Otherwise the label and id are sent in a nested data map,
     * with the id under the key "name".
     */
    private final EventListener<PlayerEvent.AudioPlaybackQualityChanged> onAudioPlaybackQualityChangedListener = (qualityChangedEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            WritableMap payload = Arguments.createMap();
            WritableMap data = Arguments.createMap();

            if (qualityChangedEvent.getNewAudioQuality() != null) {
                payload.putString("event_type", "audio_quality_changed");
                payload.putDouble("current_time", _player.getCurrentTime());
                payload.putDouble("total_duration", _player.getDuration());
                payload.putString("media_type", _player.isAd() ? "preroll" : "video");

                data.putString("label", qualityChangedEvent.getNewAudioQuality().getLabel());
                data.putString("name", qualityChangedEvent.getNewAudioQuality().getId());

                payload.putMap("data", data);

                _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onEvent", payload);
            }

        } catch (Exception e) {
            Log.d("OkastEventError", "AudioQualityChangedEvent", e);
        }
    };

    /**
     * Fullscreen events carry an empty map and no position. They are separate from the _fullscreen
     * flag, which only the FullscreenHandler callbacks change.
     */
    private final EventListener<PlayerEvent.FullscreenEnter> onFullscreenEnterListener = (enterEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onFullscreenEnter", Arguments.createMap());
        } catch (Exception e) {
            Log.d("OkastEventError", "OnReadyListener", e);
        }
    };

    private final EventListener<PlayerEvent.FullscreenExit> onFullscreenExitListener = (exitEvent) -> {
        if (_player == null || _player.getSource() == null) {
            return;
        }
        try {
            _reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(_playerView.getId(), "onFullscreenExit", Arguments.createMap());
        } catch (Exception e) {
            Log.d("OkastEventError", "OnReadyListener", e);
        }
    };

    /**
     * Registers each listener field by its event class. The fields are final, so removeListeners
     * can pass the very same instances to off. This is called only from createViewInstance, after
     * _player is set.
     */
    private void setListeners() {
        _player.on(PlayerEvent.Ready.class, onReadyListener);
        _player.on(PlayerEvent.RenderFirstFrame.class, onRenderFirstFrameListener);
        _player.on(PlayerEvent.Play.class, onPlayListener);
        _player.on(PlayerEvent.Paused.class, onPausedListener);
        _player.on(PlayerEvent.StallStarted.class, onStallStartedListener);
        _player.on(PlayerEvent.TimeChanged.class, onTimeChangedListener);
        _player.on(PlayerEvent.Muted.class, onMutedListener);
        _player.on(PlayerEvent.Unmuted.class, onUnmutedListener);
        _player.on(PlayerEvent.PlaybackFinished.class, onPlaybackFinishedListener);
        _player.on(PlayerEvent.AdFinished.class, onAdFinishedListener);
        _player.on(PlayerEvent.AdSkipped.class, onAdSkippedListener);
        _player.on(PlayerEvent.AdClicked.class, onAdClickedListener);
        _player.on(PlayerEvent.VideoPlaybackQualityChanged.class, onVideoPlaybackQualityChangedListener);
        _player.on(PlayerEvent.AudioPlaybackQualityChanged.class, onAudioPlaybackQualityChangedListener);
        _player.on(PlayerEvent.FullscreenEnter.class, onFullscreenEnterListener);
        _player.on(PlayerEvent.FullscreenExit.class, onFullscreenExitListener);
    }

    /**
     * Detaches the same sixteen listeners. The null check means a drop after an exit, when the
     * player is already cleared, does nothing here.
     */
    private void removeListeners() {
        if (_player == null) {
            return;
        }

        _player.off(onReadyListener);
        _player.off(onRenderFirstFrameListener);
        _player.off(onPlayListener);
        _player.off(onPausedListener);
        _player.off(onStallStartedListener);
        _player.off(onTimeChangedListener);
        _player.off(onMutedListener);
        _player.off(onUnmutedListener);
        _player.off(onPlaybackFinishedListener);
        _player.off(onAdFinishedListener);
        _player.off(onAdSkippedListener);
        _player.off(onAdClickedListener);
        _player.off(onVideoPlaybackQualityChangedListener);
        _player.off(onAudioPlaybackQualityChangedListener);
        _player.off(onFullscreenEnterListener);
        _player.off(onFullscreenExitListener);
    }

    /**
     * These FullscreenHandler lifecycle callbacks do nothing; the view's lifecycle is driven by
     * the host callbacks above instead.
     */
    @Override
    public void onDestroy() {}

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}
}
