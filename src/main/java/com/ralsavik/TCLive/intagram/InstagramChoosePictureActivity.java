/*
 * Shows Instagram images in a three-column grid and hands back the one the user taps. onCreate
 * injects the presenter first, then inflates the layout, binds the views and builds the adapter,
 * and only then asks for images. A tap goes to the presenter, which calls back onImageChosen. That
 * method posts a PictureSelectedEvent and closes the screen.
 */
package com.ralsavik.TCLive.intagram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavik.TCLive.Model.InstagramImage;
import com.ralsavik.TCLive.R;
import com.ralsavik.TCLive.activity.BaseActivity;
import com.ralsavik.TCLive.intagram.event.PictureSelectedEvent;
import com.ralsavik.Utility.Stdlib;

import java.util.ArrayList;
import java.util.List;

public class InstagramChoosePictureActivity extends BaseActivity implements ImageView2, ImageAdapter.ImageClickListener {
    private ImageAdapter adapter;
    /**
     * Package-visible so the members injector can assign it during onCreate; it must be set before
     * setupRecyclerView calls loadImages.
     */
    ImagePresenter presenter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private void bindViews() {
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_images);
        setupToolbar();
    }

    private void setupRecyclerView() {
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        this.adapter = new ImageAdapter(this, new ArrayList<>(), this);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setHasFixedSize(true);
        // Called after the adapter exists, so results that later reach showImages have an adapter
        // to fill.
        this.presenter.loadImages();
    }

    public static void start(Activity activity) {
        // Started for a result with request code 10, but the chosen image travels through the
        // event bus in onImageChosen rather than a result Intent.
        activity.startActivityForResult(new Intent(activity, InstagramChoosePictureActivity.class), 10);
    }

    @Override
    public void onImageClick(InstagramImage image) {
        this.presenter.selectImage(image);
    }

    @Override
    public void showImages(List<InstagramImage> images) {
        // If this callback arrives before the views and adapter are set up, the null check makes
        // it do nothing instead of throwing.
        if (this.adapter != null) {
            this.adapter.clearItems();
            this.adapter.addItems(images);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideProgress() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadError() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
        Stdlib.showToastMessage(this, getString(R.string.instagram_choose_picture_failed));
    }

    @Override
    public void onImageChosen(InstagramImage image) {
        PictureSelectedEvent.postPictureSelected(image);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.injector.injectInstagramPicker(this);
        setContentView((int) R.layout.activity_instagram_choose_picture);
        bindViews();
        setupRecyclerView();
    }
}
