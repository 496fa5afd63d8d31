/*
 * Manages the list of live streaming modes, each one a comma-separated line, and the current
 * choice, both stored in the private TCViewer shared preferences. Two built-in lines seed the
 * list: one for when the camera can be used and one for when it cannot. A list cached in
 * preferences, or fetched from the server, replaces them in modeList. The getters split the
 * current line and read fixed columns, most of them paired as two alternatives, and applyLiveMode
 * pushes those values into the streamer. createStreamConfig prefers a mode from
 * ApiV3LiveModeHolder and parses the line only as a fallback.
 */
package com.ralsavik.TCLive.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.R;
import com.ralsavik.TCLive.streamer.DelegatingLiveStreamer;
import com.ralsavik.Utility.HTTPConnect;
import com.ralsavik.Utility.Stdlib;
import com.ralsavik.domainmodule.infra.live.LiveMode;

import timber.log.Timber;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HttpContext;

public class LiveModeManager {

    BaseApplication application;
    public LiveModeManager(BaseApplication application){
        this.application = application;
        // Columns as the getters read them: 0 id, 1 encoded title, then pairs 4/5 frame rate, 6/7
        // bitrate level, 8/9 volume, 10/11 key frame rate, 12/13 mirror flag, 14/15 zoom, 16/17
        // width, 18/19 height, and single columns 20 audio, 21 video, 22 stereo mode, 24 landscape
        // flag. Each default line has 25 columns.
        String defaultModeListForCameraEnabled = String.format(Locale.US, "auto,%s,%s,%s,10,10,16,16,0,0,5716,4891,1,1,0,0,320,320,180,180,1,0,1,1,0",
                Stdlib.getEncodedString(application.getString(R.string.live_mode_auto_title)),
                Stdlib.getEncodedString(this.application.getString(R.string.live_mode_auto_desc)),
                Stdlib.getEncodedString(this.application.getString(R.string.live_mode_auto_subtitle))
                );
        String defaultModeListForCameraDisabled = String.format(Locale.US, "radio,%s,%s,%s,2,2,16,16,1,1,17195,17195,0,0,0,0,480,480,270,270,0,0,1,1,0",
                Stdlib.getEncodedString(this.application.getString(R.string.live_mode_radio_title)),
                Stdlib.getEncodedString(this.application.getString(R.string.live_mode_radio_desc)),
                Stdlib.getEncodedString(this.application.getString(R.string.live_mode_radio_subtitle))
        );
        // Index 0 is the camera-enabled default and index 1 the camera-disabled one.
        // getCurrentMode and resetLiveMode choose between them by these positions.
        defaultModes = new ArrayList<>();
        defaultModes.add( defaultModeListForCameraEnabled );
        defaultModes.add( defaultModeListForCameraDisabled );
        // modeList starts with the same two lines and is later overwritten in place by cached or
        // fetched lines. It is also the lock object for those updates.
        modeList = new ArrayList<>();
        modeList.add( defaultModeListForCameraEnabled );
        modeList.add( defaultModeListForCameraDisabled );

        // Assigned here although the field is declared further down; createStreamConfig and
        // fetchLiveModeList both depend on it.
        modeApi = new ApiV3LiveModeHolder( this.application );
    }

    ArrayList<String> defaultModes;
    ArrayList<String> modeList;

    /**
     * A mode from the API for the current id wins. Otherwise the stored or default line is parsed;
     * both paths are told whether the network is connected.
     */
    public LiveMode createStreamConfig( boolean cannotAccessToCamera ) {
        String mode = getCurrentMode(cannotAccessToCamera);
        String liveModeId = getCurrentModeId(cannotAccessToCamera);
        boolean networkConnected = application.isNetworkConnected();
        LiveMode apiMode = modeApi.findLiveMode( networkConnected, liveModeId );
        if( apiMode != null ){
            return apiMode;
        }
        return LiveMode.parseCsv( mode, networkConnected );
    }

    public String getCurrentMode(Boolean cameraDisabled) {
        Timber.d("MODE AVAILABLE "+cameraDisabled );
        String currentMode = application.getSharedPreferences("TCViewer", Context.MODE_PRIVATE).getString("pref_key_current_live_mode","");
        // An empty stored mode means nothing is chosen. The matching built-in default is returned
        // without being written back.
        if (currentMode != null && currentMode.length() != 0) {
            return currentMode;
        }
        if (cameraDisabled) {
            currentMode = defaultModes.get(1);
        }else{
            currentMode = defaultModes.get(0);
        }
        return currentMode;
    }

    public String getCurrentModeId( Boolean cameraDisabled ){
        String mode = getCurrentMode(cameraDisabled);
        String[] modeComp = mode.split(",");
        String modeId = "";
        // Lines with fewer than 24 columns count as malformed and give an empty id.
        if( modeComp.length < 24 ){
            return "";
        }
        modeId = modeComp[0];
        return modeId;
    }
    public String getCurrentModeTitle( Boolean cameraDisabled ){
        String mode = getCurrentMode( cameraDisabled );
        String[] modeComp = mode.split(",");
        String modeTitle = "";
        if( modeComp.length < 24 ){
            return "";
        }
        // Column 1 is stored encoded, so it is decoded before being returned.
        modeTitle = Stdlib.getDecodedString(modeComp[1]);
        return modeTitle;
    }
    public Stdlib.CGSize getCurrentResolution( Boolean cameraDisabled, Boolean landscape ){
        String currentMode = getCurrentMode( cameraDisabled );
        int width = Stdlib.MOVIE_WIDTH;
        int height = Stdlib.MOVIE_HEIGHT;
        String[] modeComp = currentMode.split(",");
        if( modeComp.length < 24 ){
            return new Stdlib.CGSize( Stdlib.MOVIE_WIDTH, Stdlib.MOVIE_HEIGHT );
        }
        // Here the pair is chosen by orientation, not camera state. Example: the camera-enabled
        // default in portrait reads columns 16 and 18, giving 320x180; landscape reads 17 and 19.
        int baseIndex = landscape?1:0;
        // Halving and then doubling rounds down to an even number, so 321 becomes 320. A
        // non-numeric column makes parseInt throw.
        width = (Integer.parseInt(modeComp[16+baseIndex])/2)*2;
        height = (Integer.parseInt(modeComp[18+baseIndex])/2)*2;

        return new Stdlib.CGSize(width,height);
    }

    /**
     * Reloads the cache on every call and returns the shared modeList itself, not a copy.
     */
    public ArrayList<String> getLiveModeList(){
        SharedPreferences pref = application.getSharedPreferences("TCViewer", Context.MODE_PRIVATE);
        String tempModeList = pref.getString("pref_key_live_mode_list","");
        if (tempModeList != null && tempModeList.length() != 0) {
            String[] modeTempComps = tempModeList.split("\n");
            synchronized (modeList) {
                // Insert the cached modes at the front, then trim the list to the cached count
                int i=0;
                for (String tempMode:modeTempComps) {
                    modeList.add(i++,tempMode);
                }
                // With the two defaults and three cached lines, the list grows to five and the
                // loop removes the last two, leaving only the cached lines. With one cached line,
                // both defaults are removed.
                if (modeList.size() > modeTempComps.length) {
                    for (i=modeList.size(); i>modeTempComps.length; i--) {
                        modeList.remove(i-1);
                    }
                }
            }
        }
        return modeList;
    }

    /**
     * Maps a level to bits per second. Any level outside 1 to 7, including the fallback 32, gives
     * 32000.
     */
    public int getBitrate( boolean cameraDisabled ){
        int bitrate = 0;
        int bitrateLevel = getBitrateLevel( cameraDisabled );

        switch ( bitrateLevel ){
            case 1:
                bitrate = 256000;
                break;
            case 2:
                bitrate = 196000;
                break;
            case 3:
                bitrate = 148000;
                break;
            case 4:
                bitrate = 114000;
                break;
            case 5:
                bitrate = 82000;
                break;
            case 6:
                bitrate = 56000;
                break;
            case 7:
                bitrate = 44000;
                break;
            case 8:
            default:
                bitrate = 32000;
                break;
        }
        return bitrate;
    }
    public int getBitrateLevel(Boolean cameraDisabled ){
        // Reads the stored preference directly instead of calling getCurrentMode. With nothing
        // stored it returns 32, although the defaults hold 16. It needs 25 columns, where the
        // other getters need 24.
        String mode = application.getSharedPreferences("TCViewer", Context.MODE_PRIVATE).getString("pref_key_current_live_mode","");
        if( mode.length()==0 ){
            return 32;
        }
        String modeComp[] = mode.split(",");
        if( modeComp.length < 25 ){
            return 32;
        }
        int bitrateLevel = (Integer.parseInt(modeComp[6+ (cameraDisabled?1:0)]));

        return bitrateLevel;
    }

    /**
     * An id part must match whole. "a.solreza.client.b" and "a.solreza.client" both match. Any
     * solreza client id also satisfies isSolreza.
     */
    public boolean isSolrezaClient() {
        String modeId = getCurrentModeId( false );
        return (modeId.contains( ".solreza.client." ) || modeId.endsWith( ".solreza.client" ));
    }
    public boolean isSolreza() {
        // The id is read with cameraDisabled false, so with nothing stored it checks the
        // camera-enabled default's id.
        String modeId = getCurrentModeId( false );
        return (modeId.contains( ".solreza." ) || modeId.endsWith( ".solreza" ));
    }
    public Boolean isFlip( Boolean cameraDisabled ) {
        String modeId = getCurrentModeId( cameraDisabled );
        // Uses the same whole-part rule, so an id like "x.flipped" does not match.
        return (modeId.contains( ".flip." ) || modeId.endsWith( ".flip" ));
    }

    public Boolean isAudioEnabled( Boolean cameraDisabled ){
        String currentMode = getCurrentMode( cameraDisabled );
        String[] modeComp = currentMode.split(",");
        // A malformed line defaults to audio on, while the next method defaults to video off.
        if( modeComp.length < 24 ) {
            return true;
        }
        return (Integer.parseInt(modeComp[20]) > 0);
    }
    public Boolean isVideoEnabled( Boolean cameraDisabled ) {
        String currentMode = getCurrentMode( cameraDisabled );
        String[] modeComp = currentMode.split(",");
        if( modeComp.length < 24 ) {
            return false;
        }
        return (Integer.parseInt(modeComp[21]) > 0);
    }
    public boolean isLowBitrate( boolean cameraDisabled ) {
        int bitrateLevel = getBitrateLevel( cameraDisabled );
        // The fallback level 32 counts as not low.
        if( bitrateLevel <= 8 ){
            return true;
        }
        return false;
    }
    /**
     * Reads only the stored mode. With nothing stored, a short line, or column 24 other than 1,
     * the result is false.
     */
    public boolean isLandscapeMode(){
        SharedPreferences pref = application.getSharedPreferences("TCViewer", Context.MODE_PRIVATE);
        String mode = pref.getString("pref_key_current_live_mode","");
        if (mode != null && mode.length() != 0) {
            String[] modeComp = mode.split(",");
            if( modeComp.length < 25 ){
                return false;
            }
            if (Integer.parseInt(modeComp[24]) == 1) {
                return true;
            }
        }
        return false;
    }

    public void resetLiveMode() {
        SharedPreferences pref = application.getSharedPreferences("TCViewer", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("pref_key_current_live_mode", "");
        // commit writes synchronously, so the reads inside selectLiveMode already see the empty
        // value.
        edit.commit();
        String initialMode = "";
        if( !Stdlib.isCameraAvailable() ){
            initialMode =defaultModes.get(1);
        } else {
            initialMode = defaultModes.get(0);
        }
        String initialModeId = initialMode.split(",")[0];
        // If the refreshed list no longer holds this default id, the preference stays empty and
        // the getters fall back to the built-in defaults.
        selectLiveMode( initialModeId );
    }

    /**
     * Refreshes modeList from the cache the same way getLiveModeList does. It then stores the
     * first line with at least 24 columns whose id matches. An unknown id leaves the stored mode
     * as it was.
     */
    public void selectLiveMode(String modeId) {
        SharedPreferences pref = application.getSharedPreferences("TCViewer", Context.MODE_PRIVATE);
        String tempModeList = pref.getString("pref_key_live_mode_list","");
        if (tempModeList != null && tempModeList.length() != 0) {
            String[] modeTempComps = tempModeList.split("\n");
            synchronized (modeList) {
                int i=0;
                for (String tempMode:modeTempComps) {
                    modeList.add(i++,tempMode);
                }
                if (modeList.size() > modeTempComps.length) {
                    for (i=modeList.size(); i>modeTempComps.length; i--) {
                        modeList.remove(i - 1);
                    }
                }
            }
        }
        String defaultMode = defaultModes.get(0);
        for (int i = 0; i < modeList.size(); i++) {
            String mode = modeList.get(i);
            String[] modeComps = mode.split(",");
            if( modeComps.length < 24 ){
                continue;
            }
            if( modeComps[0].equals( modeId ) ){
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("pref_key_current_live_mode", mode);
                edit.commit();
                break;
            }
        }
    }
    public void applyLiveMode( DelegatingLiveStreamer streamer, Boolean cameraDisabled, Boolean isReplayMode ) {
        // The line is chosen by camera availability, while cameraDisabled picks which column of
        // each pair is read.
        String currentMode = getCurrentMode( !Stdlib.isCameraAvailable() );
        int baseIndex = cameraDisabled?1:0;

        String[] modeComp = currentMode.split(",");
        if( modeComp.length < 24 ){
            return;
        }


        String modeId = modeComp[0];
        // Example with the camera-enabled default and cameraDisabled false: frame rate 10, bitrate
        // 16, volume 0, key frame rate 5716, mirrored true, zoom 0, stereo mode 1.
        float frameRate = Float.parseFloat(modeComp[4+baseIndex]);
        int bitrate = Integer.parseInt(modeComp[6+baseIndex]);
        int volume = Integer.parseInt(modeComp[8+baseIndex]);
        int keyFrameRate = Integer.parseInt(modeComp[10+baseIndex]);
        Boolean isMirrored = (Integer.parseInt(modeComp[12+baseIndex]) > 0);
        float zoom = Float.parseFloat(modeComp[14+baseIndex]);
        int liveStereoMode = Integer.parseInt(modeComp[22]);


        Timber.d("SET LIVE MODE WITH " + isReplayMode);
        streamer.setMirrored( isMirrored );
        streamer.setZoom( zoom );
        // Replay mode skips the volume and the streamer initialisation, but mirror, zoom and
        // encoder settings are still applied.
        if( !isReplayMode ) {
            streamer.setVolume( volume );
        }
        streamer.configureEncoder( frameRate, bitrate, keyFrameRate, liveStereoMode, modeId );

        if( ! isReplayMode ) {
            streamer.initStreamer( application, isForceVp8() );
        }
    }

    /**
     * Stores the given line as current before applying it, so applyLiveMode reads it back. The
     * line is not checked against modeList.
     */
    public void saveAndApplyLiveMode(String modes, DelegatingLiveStreamer streamer, boolean isReplayMode) {
        SharedPreferences pref = application.getSharedPreferences("TCViewer", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString( "pref_key_current_live_mode", modes );
        edit.commit();

        applyLiveMode( streamer, !Stdlib.isCameraAvailable(), isReplayMode );
    }

    public boolean isForceVp8(){
        // A plain substring match on the id, with no check that the part ends there.
        return getCurrentModeId( false ).contains( ".forcevp8" );
    }
    private final ApiV3LiveModeHolder modeApi;
    /**
     * Sends the livemode command. Only on a 200 reply without error is the body handled on
     * callbackHandler's thread. modeApi.fetchLiveModes starts right after, without waiting for
     * this reply.
     */
    public void fetchLiveModeList(final Handler callbackHandler){
        HttpPost post = Stdlib.createCommandURLRequest(
                application.getCurrentUserId(),
                application.getSocialId(),
                "livemode",
                "","",
                application.getSessionToken()
        );
        new HTTPConnect().connect(post, new HTTPConnect.Callback() {
            @Override
            public void connectionDidFinish(final HTTPConnect connection) {
                if ( connection.isError == false && connection.statusCode == HttpStatus.SC_OK) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Timber.d(" RESULT = %"+connection.result );
                            // The body holds one mode per line, in the same format as the cached
                            // list.
                            String[] modeTempComps = connection.result.split("\n");
                            synchronized (modeList) {
                                int i=0;
                                for (String tempMode: modeTempComps) {
                                    String[] modeComp = tempMode.split(",");
                                    // Short lines are logged and skipped, and i advances only
                                    // for lines that are added.
                                    if( modeComp.length < 24 ){
                                        Timber.d( "NNOOOO %d"+modeComp.length );
                                    } else {
                                        modeList.add(i++, tempMode);
                                    }
                                }
                                // The trim target counts every reply line, skipped ones included.
                                // A reply of fewer than two lines trims nothing.
                                if( modeList.size() > modeTempComps.length && modeTempComps.length >= 2 ) {
                                    for (i=modeList.size(); i>modeTempComps.length; i--) {
                                        modeList.remove(i-1);
                                    }
                                }
                            }
                            // The raw reply is cached, and message 0 is sent, only when the list
                            // then holds more than two entries.
                            if( modeList.size() > 2 ) {
                                SharedPreferences pref = application.getSharedPreferences("TCViewer", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = pref.edit();
                                edit.putString("pref_key_live_mode_list", connection.result);
                                edit.commit();

                                if (callbackHandler != null) {
                                    callbackHandler.sendEmptyMessage(0);
                                }
                            }
                        }
                    });
                }
            }
            @Override
            public void connectionWillRedirect(HttpContext context, HttpResponse response) {
            }
        });
        modeApi.fetchLiveModes();
    }

}
