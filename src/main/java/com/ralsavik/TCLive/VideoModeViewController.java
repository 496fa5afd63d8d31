/*
 * An activity that lists live modes from LiveModeManager through VideoModeAdapter. Choosing an
 * enabled row returns its code as the "currentcode" extra with RESULT_OK and closes the screen.
 * launch starts it for a result, passing the current code, a live flag and a screen-cast
 * parameter. On API 21 and up, when not live, a menu item asks for screen-cast permission; a
 * successful result launches ScreenCastService with that parameter and finishes the task's
 * activities. The static isActive flag is true from onCreate until onStop.
 */
package com.ralsavik.TCLive;

import timber.log.Timber;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsavik.TCLive.Model.LiveModeManager;
import com.ralsavik.TCLive.activity.BaseActivity;
import com.ralsavik.TCLive.screencast.permission.ScreenCastPermission;
import com.ralsavik.TCLive.screencast.view.ScreenCastParameter;
import com.ralsavik.TCLive.screencast.view.ScreenCastService;
import com.ralsavik.Utility.Stdlib;

import kotlin.Unit;

public class VideoModeViewController extends BaseActivity {

    private VideoModeAdapter adapter;
    /**
     * Static, so it is shared by every instance. onStart does not set it, so an instance that is
     * stopped and then restarted without being recreated reports false.
     */
    static boolean   isActive = false;
    private ListView           listView;
    private LiveModeManager    model;
    private BaseApplication    application;
    /**
     * Read from key_is_live in onCreate; when true, no options menu is inflated.
     */
    private boolean liveMode = false;

    public static boolean isActive(){
        return isActive;
    }

    /**
     * Disabled rows are ignored. The result is set before finish() so the caller receives the
     * chosen code.
     */
    private void onItemSelected(View view, int position) {

        // Check for disabled.
        if (!view.isEnabled())
        {
            return;
        }

        Timber.d("ITEM CLICKED AT " + position);

        String selectedCode = adapter.getCode(position);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("currentcode", selectedCode);
        setResult(Activity.RESULT_OK, resultIntent);

        adapter.setCurrentCode(selectedCode);
        Timber.d("SET RESULT");

        adapter.notifyDataSetChanged();
        finish();

    }

    /**
     * Returns Unit because the callback passed to ScreenCastPermission is a Kotlin function type.
     */
    private Unit handleScreenCastResult(Integer resultCode, Intent data) {
        this.startScreenCast(resultCode, data);
        return Unit.INSTANCE;
    }

    /**
     * The parameter comes from the extra that launch stored. finishAffinity finishes this activity
     * and those below it in the task that share its affinity.
     */
    private void startScreenCast(int resultCode, Intent data) {
        ScreenCastParameter param = (ScreenCastParameter) this.getIntent().getSerializableExtra("key_screen_cast_parameter");
        ScreenCastService.launch(this, resultCode, data, param);
        this.finishAffinity();
    }

    /**
     * The code is stored under "startedLiveMode", which onCreate reads back as the adapter's
     * selected id.
     */
    public static void launch(Activity from, int requestCode, String currentCode, boolean isLive, ScreenCastParameter param) {
        Intent intent = new Intent(from, VideoModeViewController.class);
        intent.putExtra("key_screen_cast_parameter", param);
        intent.putExtra("startedLiveMode", currentCode);
        intent.putExtra("key_is_live", isLive);
        from.startActivityForResult(intent, requestCode);
    }

    public void refreshAdapter(){
        adapter.rebuild();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are ignored below API 21, matching the menu, which is only inflated from API 21
        // on.
        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            return;
        }

        ScreenCastPermission.onActivityResult(this, requestCode, resultCode, data, (integer, intent) -> {
            return handleScreenCastResult(integer, intent);
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before any other setup, so injected members are ready for the rest of
        // onCreate.
        this.injector.injectVideoModeController(this);

        this.application = (BaseApplication)getApplication();

        this.setContentView(R.layout.video_mode_view);

        listView = (ListView) this.findViewById(R.id.list);

        model = new LiveModeManager(this.application);

        adapter = new VideoModeAdapter(this, model, (BaseApplication) this.getApplication());

        final Intent origin = getIntent();
        String startedLiveMode = origin.getStringExtra("startedLiveMode");
        adapter.setSelectedId(startedLiveMode);

        listView.setAdapter(adapter);

        // The model is told whether the camera is unavailable when it picks the current mode id.
        adapter.setCurrentCode(model.getCurrentModeId(!Stdlib.isCameraAvailable()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onItemSelected(view, position);
            }
        });

        VideoModeViewController.isActive = true;
        liveMode = origin.getBooleanExtra("key_is_live", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The screen-cast menu appears only on API 21 and up, and only outside live mode.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            if(!liveMode){
                getMenuInflater().inflate(R.menu.menu_view_mode, menu);
            }

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.screen_cast) {
            // The outcome arrives later through onActivityResult.
            ScreenCastPermission.requestPermissions(this);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        Timber.d("onResume");
        super.onPause();

        System.gc();

        isFinishing();
    }

    @Override
    public void onResume() {
        Timber.d("onResume");

        System.gc();

        super.onResume();

        // Rebuilds the list on each resume, so changes made while the screen was away are shown.
        refreshAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Handler is created in onStart on the main thread, so refreshAdapter runs there when
        // the model delivers a message; the list is fetched again on each start.
        model.fetchLiveModeList(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                refreshAdapter();
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        VideoModeViewController.isActive = false;
    }
}
