/*
 * Shows a non-cancelable dialog after a recording that lets the user publish the recorded movie,
 * delete it, or put the choice off until later. The constructor inflates the dialog layout, binds
 * its controls and prepares an AlertDialog.Builder, and show must then be called to create the
 * dialog. deleteVideo and saveVideo disable the controls, show a wait indicator and send a command
 * request for movieId through HTTPConnect. The callback re-enables the controls and then either
 * dismisses the dialog and resets the overlay timer on success, or shows an error in the status
 * label. Every dismissal collapses the overlay's live indicator and asks the overlay to request an
 * app rating.
 */
package com.ralsavik.TCLive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavik.Utility.HTTPConnect;
import com.ralsavik.Utility.Stdlib;

import timber.log.Timber;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HttpContext;

public class SubSaveVideoViewController {
  View view;
  @BindView(R.id.DeleteButton) Button mDeleteButton;
  @BindView(R.id.SaveButton) Button mSaveButton;
  @BindView(R.id.LaterSwitch) CheckBox mLaterSwitch;
  @BindView(R.id.StatusLabel) TextView mStatusLabel;
  OverlayViewController overlayController;
  AlertDialog.Builder dialogBuilder;
  /**
   * Null until show succeeds; every dismiss call checks it first.
   */
  AlertDialog dialog;
  BaseApplication application;
  /**
   * Sent as a decimal string argument of the moviepublish or moviedelete command.
   */
  long movieId;
  public SubSaveVideoViewController(BaseApplication application, OverlayViewController controller, long movieId) {
    this.application = application;
    overlayController = controller;
    LayoutInflater inflater = LayoutInflater.from(overlayController);
    // Inflated with no parent because the view is handed to the dialog builder, which attaches it
    // when the dialog is shown.
    view = inflater.inflate(R.layout.sub_save_video, null);

    // Binding must come before the listener setup below, which uses the bound fields.
    ButterKnife.bind(this, view);
    mDeleteButton.setEnabled(true);
    this.movieId = movieId;
    
    this.dialogBuilder = new AlertDialog.Builder(overlayController);
    this.dialogBuilder.setTitle(R.string.dialog_save_video_title);
    this.dialogBuilder.setIcon(R.drawable.ic_icon_twitcasting_blue);

    mLaterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onLaterCheckedChanged(buttonView, isChecked));
    mSaveButton.setOnClickListener(v->onSaveClicked(v));
    mDeleteButton.setOnClickListener(v->onDeleteClicked(v));
    this.dialogBuilder.setView(view);
  }
  
  /**
   * While the later switch is checked the delete button is disabled, so deferring and deleting
   * cannot be chosen together; unchecking enables it again.
   */
  private void onLaterCheckedChanged(CompoundButton compoundButton, boolean isChecked){
    if (isChecked) {
      mDeleteButton.setEnabled(false);
    } else {
      mDeleteButton.setEnabled(true);
    }
  }
  private void onSaveClicked(View v){
    Timber.d("LOG");
    saveVideo();
  }
  private void onDeleteClicked(View v){
    deleteVideo();
  }
  private void onDialogDismissed(DialogInterface dialog){
    // Exceptions from the dismiss or the overlay calls are caught, so the dismiss listener never
    // throws.
    try {
      dialog.dismiss();
      overlayController.collapseLiveIndicator();
      overlayController.requestRateApp();
    } catch (Exception e){
    }
  }
  public void deleteVideo() {
    // The controls stay disabled while the request is in flight, so a second tap cannot send a
    // duplicate command. The callback re-enables them whatever the outcome.
    mDeleteButton.setEnabled(false);
    mSaveButton.setEnabled(false);
    mLaterSwitch.setEnabled(false);

    Stdlib.showActivityIndicator(overlayController, R.string.message_please_wait);
    HTTPConnect connect = new HTTPConnect();
    String movieIdString = "" + movieId;
    HttpPost request = Stdlib.createCommandURLRequest(application.getCurrentUserId(), application.getSocialId(), "moviedelete", movieIdString, null, application.getSessionToken());
    connect.connect(request, new HTTPConnect.Callback() {
      private void restoreControls(){
        mDeleteButton.setEnabled(true);
        mSaveButton.setEnabled(true);
        mLaterSwitch.setEnabled(true);
      }
      private void showPublishError(){
        setStatus(overlayController.getString(R.string.movie_publish_error));
      }
      private void onMovieReady(){
        overlayController.resetTimerDisplay();
      }
      @Override
      public void connectionDidFinish(HTTPConnect connect) {
        Stdlib.hideActivityIndicator();
        overlayController.runOnUiThread(() -> restoreControls());
        // Success needs both no connection error and status 200. For example, a response with
        // status 201 still shows the error message.
        if (!connect.isError && connect.statusCode == HttpStatus.SC_OK) {
          try {
            if(dialog != null) {
              dialog.dismiss();
            }
          } catch (Exception e) {
          }
          overlayController.runOnUiThread(() -> this.onMovieReady());
        } else {
          overlayController.runOnUiThread(() -> showPublishError());
        }
      }

      @Override
      public void connectionWillRedirect(HttpContext httpContext, HttpResponse httpResponse) {
      }
    });

  }

  public void saveVideo() {
    // With the later switch checked no request is sent: the dialog is closed and the timer reset,
    // and that dismissal still triggers the dismiss listener.
    if (mLaterSwitch.isChecked()) {
      try {
        if(dialog != null) {
          dialog.dismiss();
        }
      } catch (Exception e) {
      }
      overlayController.resetTimerDisplay();
    } else {
      mDeleteButton.setEnabled(false);
      mSaveButton.setEnabled(false);
      mLaterSwitch.setEnabled(false);
      Stdlib.showActivityIndicator(overlayController, R.string.message_please_wait);
      HTTPConnect connect = new HTTPConnect();
      String movieIdString = "" + movieId;
      // Follows the same flow as deleteVideo but sends the moviepublish command.
      HttpPost request = Stdlib.createCommandURLRequest(application.getCurrentUserId(), application.getSocialId(), "moviepublish", movieIdString, null, application.getSessionToken());
      connect.connect(request, new HTTPConnect.Callback() {
        private void restoreControls(){
          mDeleteButton.setEnabled(true);
          mSaveButton.setEnabled(true);
          mLaterSwitch.setEnabled(true);
        }
        private void showPublishError(){
          setStatus(overlayController.getString(R.string.movie_publish_error));
        }
        private void onMovieReady(){
          overlayController.resetTimerDisplay();
        }
        @Override
        public void connectionDidFinish(HTTPConnect connect) {
          Stdlib.hideActivityIndicator();
          overlayController.runOnUiThread(() -> restoreControls());
          if (!connect.isError && connect.statusCode == HttpStatus.SC_OK) {
            try {
              if(dialog != null) {
                dialog.dismiss();
              }
            } catch (Exception e) {
            }
            overlayController.runOnUiThread(() -> this.onMovieReady());
          } else {
            overlayController.runOnUiThread(() -> showPublishError());
          }
        }

        @Override
        public void connectionWillRedirect(HttpContext httpContext, HttpResponse httpResponse) {
        }
      });
    }
  }

  public void setStatus(String statusString) {
    mStatusLabel.setText(statusString);
  }

  /**
   * Clears any status text left from an earlier attempt before the dialog appears.
   */
  public void show() {
    setStatus("");
    // If building or showing the dialog throws, the error is logged and no dismiss listener is
    // attached.
    try {
      if(dialogBuilder != null) {
        dialog = dialogBuilder.show();
        if(dialog != null) {
          // Neither outside touches nor the back button close the dialog, so it closes only
          // through the dismiss calls in this class.
          dialog.setCanceledOnTouchOutside(false);
          dialog.setCancelable(false);
        }
      }
    } catch (Exception e) {
      Timber.e(e);
      return;
    }
    if(dialog != null) {
      // Attached after show, so it fires for every later dismissal, including those made by the
      // save and delete paths.
      dialog.setOnDismissListener((d)->onDialogDismissed(d));
    }
  }

}
