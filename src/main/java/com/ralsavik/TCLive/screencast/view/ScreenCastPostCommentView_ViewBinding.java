/*
 * Connects a ScreenCastPostCommentView to its layout through three kinds of listener: a
 * checked-change listener on the social switch, a text watcher on the comment edit text, and
 * debounced click listeners on the post and close views. Five target fields receive views, and
 * each listener forwards to a target method. The binding keeps its own references to the views
 * with listeners and to the text watcher, so unbind can detach exactly what was attached.
 */
package com.ralsavik.TCLive.screencast.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavik.TCLive.R;

public final class ScreenCastPostCommentView_ViewBinding implements Unbinder {
  private ScreenCastPostCommentView target;

  private View socialSwitchView;

  private View commentEditTextView;

  /**
   * Held because a TextView can carry several watchers, and removing one needs the same instance
   * that was added.
   */
  private TextWatcher commentTextWatcher;

  private View postCommentView;

  private View closeView;

  public ScreenCastPostCommentView_ViewBinding(ScreenCastPostCommentView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.social_switch, "field 'socialSwitch' and method 'onSocialCheckedChanged'");
    target.socialSwitch = Utils.castView(view, R.id.social_switch, "field 'socialSwitch'", SwitchCompat.class);
    socialSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onSocialCheckedChanged(isChecked);
      }
    });
    target.socialIcon = Utils.findRequiredViewAsType(source, R.id.social_icon, "field 'socialIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.comment_edit_text, "field 'commentEditText' and method 'onTextChanged'");
    target.commentEditText = Utils.castView(view, R.id.comment_edit_text, "field 'commentEditText'", EditText.class);
    commentEditTextView = view;
    // Only onTextChanged forwards, and without its arguments, so the target must read the text
    // itself; the before and after callbacks are left empty.
    commentTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
    };
    ((TextView) view).addTextChangedListener(commentTextWatcher);
    target.leftCharacterCount = Utils.findRequiredViewAsType(source, R.id.left_character_count, "field 'leftCharacterCount'", TextView.class);
    // postCommentButton is assigned a plain View without a cast, so no type check is made for this
    // id.
    view = Utils.findRequiredView(source, R.id.post_comment, "field 'postCommentButton' and method 'onPostCommentClicked'");
    target.postCommentButton = view;
    postCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPostCommentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ScreenCastPostCommentView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.socialSwitch = null;
    target.socialIcon = null;
    target.commentEditText = null;
    target.leftCharacterCount = null;
    target.postCommentButton = null;

    ((CompoundButton) socialSwitchView).setOnCheckedChangeListener(null);
    socialSwitchView = null;
    ((TextView) commentEditTextView).removeTextChangedListener(commentTextWatcher);
    commentTextWatcher = null;
    commentEditTextView = null;
    postCommentView.setOnClickListener(null);
    postCommentView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
