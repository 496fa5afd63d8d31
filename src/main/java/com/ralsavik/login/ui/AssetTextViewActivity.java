/*
 * Shows the text of a bundled asset file in a single text view under a toolbar. The file name
 * comes from the launching intent's "ARG_FILENAME" extra. The whole file is read synchronously in
 * onCreate and set on the view once, and the toolbar's home button closes the screen.
 */
package com.ralsavik.login.ui;

import timber.log.Timber;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import app.base.login.LayoutIds;
import app.base.login.ViewIds;
import app.di.AppComponent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetTextViewActivity extends LoginBaseActivity {
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityAssetText);
        setupToolbar();

        Intent intent = getIntent();
        if (intent != null) {
            fileName = intent.getStringExtra("ARG_FILENAME");
        }

        String buf = null;

        try {
            InputStream inputStream = getAssets().open(fileName);
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            StringBuilder sb = new StringBuilder();

            String line;
            // readLine drops each line terminator, so every line, the last one included, is
            // re-ended with CRLF; for example "a\nb" becomes "a\r\nb\r\n".
            while ((line = rd.readLine()) != null) {
                sb.append(line);
                sb.append("\r\n");
            }

            inputStream.close();
            rd.close();

            // If an IOException is thrown, this assignment is skipped and buf stays null, which
            // the text view shows as empty text.
            buf = sb.toString();

        } catch (IOException e) {
            Timber.e(e, "" + e.getMessage());
        }

        ((TextView)findViewById(ViewIds.contentText)).setText(buf);
    }

    @Override
    protected void injectDependencies(AppComponent applicationComponent, Application application) {
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
