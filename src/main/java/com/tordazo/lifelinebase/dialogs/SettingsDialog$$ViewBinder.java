/*
 * Binds the settings dialog's layout to its target object. bind looks up each view by id inside
 * the given source and stores it in the matching target field. For clickable views it also
 * attaches a listener that forwards the tapped view to one handler method on the target. The two
 * frame views get a field but no listener, and the close button gets a listener but no field.
 * unbind clears every field that bind set, so it belongs after bind and before the target is
 * reused; the click listeners stay attached to the views.
 */
package com.tordazo.lifelinebase.dialogs;

import android.view.View;

import com.tordazo.lifelinebase.R;

public class SettingsDialog$$ViewBinder<T extends SettingsDialog> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when an id is absent from source, and
   * castView fails when the view is not the field's declared type. A layout that drops or retypes
   * any of these ids therefore breaks binding when the dialog is created, not at the first tap.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_dialog_title, "field 'mSettingsDialogTitle'");
    target.mSettingsDialogTitle = finder.castView(view, R.id.settings_dialog_title, "field 'mSettingsDialogTitle'");
    view = finder.findRequiredView(source, R.id.notification_settings, "field 'mNotificationSettings' and method 'showNotificationSettings'");
    target.mNotificationSettings = finder.castView(view, R.id.notification_settings, "field 'mNotificationSettings'");
    // The debouncing listener runs doClick only while clicks are enabled. It disables them and
    // posts a re-enable to the main thread, so a second tap that arrives before that runs is
    // dropped and a double tap opens one dialog, not two.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showNotificationSettings(p0);
        }
      });
    // Each view is looked up once and reused for both the field and the listener, so the field and
    // the click handler always refer to the same button.
    view = finder.findRequiredView(source, R.id.change_language_button, "field 'mChangeLanguage' and method 'showChangeLanguageDialog'");
    target.mChangeLanguage = finder.castView(view, R.id.change_language_button, "field 'mChangeLanguage'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showChangeLanguageDialog(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.music_switch, "field 'mMusicSwitch' and method 'musicSwitch'");
    target.mMusicSwitch = finder.castView(view, R.id.music_switch, "field 'mMusicSwitch'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.musicSwitch(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sound_switch, "field 'mSoundSwitch' and method 'soundSwitch'");
    target.mSoundSwitch = finder.castView(view, R.id.sound_switch, "field 'mSoundSwitch'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.soundSwitch(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rate_game_button, "field 'mRateGameButton' and method 'rateGame'");
    target.mRateGameButton = finder.castView(view, R.id.rate_game_button, "field 'mRateGameButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.rateGame(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.credits_button, "field 'mCreditsButton' and method 'showCredits'");
    target.mCreditsButton = finder.castView(view, R.id.credits_button, "field 'mCreditsButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showCredits(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.privacy_button, "field 'mPrivacyPolicyButton' and method 'showPrivacyPolicy'");
    target.mPrivacyPolicyButton = finder.castView(view, R.id.privacy_button, "field 'mPrivacyPolicyButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showPrivacyPolicy(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rewind_story_button, "field 'mRewindButton' and method 'showRewindDialog'");
    target.mRewindButton = finder.castView(view, R.id.rewind_story_button, "field 'mRewindButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showRewindDialog(p0);
        }
      });
    // The rewind frame is bound but gets no click handler; the dialog shows or hides it together
    // with the rewind button.
    view = finder.findRequiredView(source, R.id.rewind_story_frame, "field 'mRewindFrame'");
    target.mRewindFrame = finder.castView(view, R.id.rewind_story_frame, "field 'mRewindFrame'");
    view = finder.findRequiredView(source, R.id.fast_mode_button, "field 'mFastModeButton' and method 'showFastModeDialog'");
    target.mFastModeButton = finder.castView(view, R.id.fast_mode_button, "field 'mFastModeButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showFastModeDialog(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.fast_mode_frame, "field 'mFastModeFrame'");
    target.mFastModeFrame = finder.castView(view, R.id.fast_mode_frame, "field 'mFastModeFrame'");
    view = finder.findRequiredView(source, R.id.more_lifeline_button, "field 'mMoreLifeline' and method 'showMoreGames'");
    target.mMoreLifeline = finder.castView(view, R.id.more_lifeline_button, "field 'mMoreLifeline'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showMoreGames(p0);
        }
      });
    // The close button is looked up only to attach its listener; with no field set for it, unbind
    // has nothing to clear.
    view = finder.findRequiredView(source, R.id.settings_dialog_close_button, "method 'closeSettingsDialog'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.closeSettingsDialog(p0);
        }
      });
  }

  /**
   * Nulls the thirteen fields that bind stored, so the target keeps no view references after
   * dismissal. Listeners set in bind remain on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mSettingsDialogTitle = null;
    target.mNotificationSettings = null;
    target.mChangeLanguage = null;
    target.mMusicSwitch = null;
    target.mSoundSwitch = null;
    target.mRateGameButton = null;
    target.mCreditsButton = null;
    target.mPrivacyPolicyButton = null;
    target.mRewindButton = null;
    target.mRewindFrame = null;
    target.mFastModeButton = null;
    target.mFastModeFrame = null;
    target.mMoreLifeline = null;
  }
}
