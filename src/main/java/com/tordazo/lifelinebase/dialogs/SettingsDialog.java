/*
 * Shows the game's settings as a full-height black dialog. Its buttons toggle music, sound and
 * fast mode, pick notification grouping and language, rewind to a chapter, and open the store
 * page, credits, privacy page or a web page. onCreateDialog inflates the layout, binds the views
 * and calls updateSettingsDialog, which reads stored PlayerSettings flags and EngineManager words
 * to set each label, color and visibility; the music, sound, fast-mode and language handlers
 * change state and call it again to redraw. Choices that need a pick go through GenericDialog,
 * built from a params map of text, buttonN labels and a callback that receives the pressed index.
 * onDismiss unbinds the views, leaving the fields null.
 */
package com.tordazo.lifelinebase.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigfishgames.bfglib.bfgManager;
import com.tordazo.lifelinebase.AnswersLogger;
import com.tordazo.lifelinebase.AudioEngine;
import com.tordazo.lifelinebase.R;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.Logger;
import com.tordazo.lifelineengine.PlayerSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsDialog extends DialogFragment {
    /**
     * Created in onCreateDialog and used by the handlers and GenericDialog callbacks to record
     * analytics events, so none of them may run before the dialog has been created.
     */
    Logger LOGGER;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_settings, null, false);

        dialog.setTitle(null);
        dialog.setContentView(v);
        // Retaining the instance keeps this fragment, and the callbacks it has passed to child
        // dialogs, alive across configuration changes.
        setRetainInstance(true);
        // Binding has to follow setContentView so the decor view already holds the inflated
        // layout; the bound fields are read right after this line.
        ButterKnife.bind(this, dialog.getWindow().getDecorView());

        // Touching outside the window dismisses the dialog, which still goes through onDismiss and
        // unbinds.
        dialog.setCanceledOnTouchOutside(true);

        LOGGER = new AnswersLogger();
        // The music and sound switches are not given this font and keep whatever the layout sets.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        mSettingsDialogTitle.setTypeface(tf);
        mNotificationSettings.setTypeface(tf);
        mChangeLanguage.setTypeface(tf);
        mRateGameButton.setTypeface(tf);
        mCreditsButton.setTypeface(tf);
        mPrivacyPolicyButton.setTypeface(tf);
        mRewindButton.setTypeface(tf);
        mFastModeButton.setTypeface(tf);
        mMoreLifeline.setTypeface(tf);

        // Runs only after binding and font setup, since it writes text, colors and visibility into
        // the bound views.
        updateSettingsDialog();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));


        AudioEngine.sharedInstance(getContext()).playSound(R.raw.menu_open, getContext());
        LOGGER.logCustomEvent("options_shown");

        return dialog;
    }

    @Bind(R.id.change_language_button)
    Button mChangeLanguage;
    @Bind(R.id.notification_settings)
    Button mNotificationSettings;
    @Bind(R.id.music_switch)
    Button mMusicSwitch;
    @Bind(R.id.sound_switch)
    Button mSoundSwitch;
    @Bind(R.id.rate_game_button)
    Button mRateGameButton;
    @Bind(R.id.credits_button)
    Button mCreditsButton;
    @Bind(R.id.privacy_button)
    Button mPrivacyPolicyButton;
    @Bind(R.id.rewind_story_button)
    Button mRewindButton;
    @Bind(R.id.rewind_story_frame)
    FrameLayout mRewindFrame;
    @Bind(R.id.fast_mode_frame)
    FrameLayout mFastModeFrame;
    @Bind(R.id.fast_mode_button)
    Button mFastModeButton;
    @Bind(R.id.settings_dialog_title)
    TextView mSettingsDialogTitle;
    @Bind(R.id.more_lifeline_button)
    Button mMoreLifeline;

    /**
     * Recomputes every label, style and visibility from stored state, so it is safe to call after
     * any change. Each toggle reads its flag with default false. True gives the normal selector,
     * the normal text color and a "turn off" label; false gives the inactive pair and a "turn on"
     * label. For example, with no "music" flag stored, the music switch shows the
     * hud_turn_music_on word on the inactive background.
     */
    public void updateSettingsDialog() {
        EngineManager em = EngineManager.getInstance(getContext());
        int onColor = R.color.buttonSettingsNormalText;
        int offColor = R.color.buttonSettingsInactiveText;

        int selectorDrawableOn = R.drawable.button_settings_selector;
        int selectorDrawableOff = R.drawable.button_settings_inactive_selector;

        // Music
        boolean musicPlaying = PlayerSettings.readBoolean(getContext(), "music", false);
        int textColor = musicPlaying ? onColor : offColor;
        String musicText = em.lookUpWord(musicPlaying ? "hud_turn_music_off" : "hud_turn_music_on");
        mMusicSwitch.setText(musicText);
        mMusicSwitch.setBackgroundResource(musicPlaying ? selectorDrawableOn : selectorDrawableOff);
        // From API 23 the color is resolved against the activity theme; older versions only have
        // the theme-less getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mMusicSwitch.setTextColor(getResources().getColor(textColor, getActivity().getTheme()));
        } else {
            mMusicSwitch.setTextColor(getResources().getColor(textColor));
        }

        // Sound
        boolean soundEnabled = PlayerSettings.readBoolean(getContext(), "sound", false);
        textColor = soundEnabled ? onColor : offColor;
        String soundText = em.lookUpWord(soundEnabled ? "hud_turn_sound_off" : "hud_turn_sound_on");
        mSoundSwitch.setText(soundText);
        mSoundSwitch.setBackgroundResource(soundEnabled ? selectorDrawableOn : selectorDrawableOff);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mSoundSwitch.setTextColor(getResources().getColor(textColor, getActivity().getTheme()));
        } else {
            mSoundSwitch.setTextColor(getResources().getColor(textColor));
        }

        // Fast mode and rewind are shown only when the engine reports the game-over state.
        // Otherwise they are set to GONE, so they take no space in the layout.
        if (EngineManager.getInstance(getContext()).getGameOverState()) {
            mFastModeFrame.setVisibility(View.VISIBLE);
            mFastModeButton.setVisibility(View.VISIBLE);
        } else {
            mFastModeFrame.setVisibility(View.GONE);
            mFastModeButton.setVisibility(View.GONE);
        }

        if (EngineManager.getInstance(getContext()).getGameOverState()) {
            mRewindFrame.setVisibility(View.VISIBLE);
            mRewindButton.setVisibility(View.VISIBLE);
        } else {
            mRewindFrame.setVisibility(View.GONE);
            mRewindButton.setVisibility(View.GONE);
        }

        // Fast mode
        boolean fastModeEnabled = PlayerSettings.readBoolean(getContext(), "fast_forward", false);
        textColor = fastModeEnabled ? onColor : offColor;
        String fastModeText = em.lookUpWord(fastModeEnabled ? "hud_turn_fast_mode_off" : "hud_turn_fast_mode_on");
        mFastModeButton.setText(fastModeText);
        mFastModeButton.setBackgroundResource(fastModeEnabled ? selectorDrawableOn : selectorDrawableOff);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFastModeButton.setTextColor(getResources().getColor(textColor, getActivity().getTheme()));
        } else {
            mFastModeButton.setTextColor(getResources().getColor(textColor));
        }

        // Fixed labels are looked up on every call, so a language change takes effect when this
        // method runs again.
        mNotificationSettings.setText(em.lookUpWord("hud_notification_settings"));
        mChangeLanguage.setText(em.lookUpWord("hud_change_language"));
        mRateGameButton.setText(em.lookUpWord("hud_rate_the_game"));
        mCreditsButton.setText(em.lookUpWord("hud_credits"));
        mPrivacyPolicyButton.setText(em.lookUpWord("hud_privacy_policy"));
        mRewindButton.setText(em.lookUpWord("hud_rewind_story"));
        mSettingsDialogTitle.setText(em.lookUpWord("hud_settings"));
        mMoreLifeline.setText(em.lookUpWord("hud_more_games"));

    }

    @OnClick(R.id.notification_settings)
    public void showNotificationSettings(View v) {
        AudioEngine.sharedInstance(getContext()).playSound(R.raw.button_tap, getContext());
        final EngineManager em = EngineManager.getInstance(getContext());
        HashMap<String, Object> params = new HashMap<>();
        params.put("text", em.lookUpWord("dialog_notification_settings"));
        params.put("button0", em.lookUpWord("dialog_notification_option_1"));
        params.put("button1", em.lookUpWord("dialog_notification_option_2"));
        params.put("callback", new GenericDialog.Callback() {
            @Override
            public void callback(int selectedIndex) {
                // Index 1 stores grouped inbox notifications and index 0 individual ones. Any
                // other index writes nothing, but em.save() still runs in every case.
                if (selectedIndex == 1) {
                    PlayerSettings.writeBoolean(getContext(), "inbox_notifications", true);
                    LOGGER.logCustomEvent("notifications_grouped");

                } else if (selectedIndex == 0) {
                    PlayerSettings.writeBoolean(getContext(), "inbox_notifications", false);
                    LOGGER.logCustomEvent("notifications_individual");
                }
                em.save();
            }
        });
        // The child dialog is shown through the activity's framework FragmentManager under the
        // shared tag "dialog".
        GenericDialog notificationSettingsDialog = GenericDialog.newInstance(params);
        notificationSettingsDialog.show(getActivity().getFragmentManager(), "dialog");
    }

    @OnClick(R.id.change_language_button)
    public void showChangeLanguageDialog(View v) {
        AudioEngine.sharedInstance(getContext()).playSound(R.raw.button_tap, getContext());
        final EngineManager em = EngineManager.getInstance(getContext());
        HashMap<String, Object> params = new HashMap<>();
        params.put("text", em.lookUpWord("dialog_change_language_text"));
        params.put("vertical", true);
        params.put("button0", em.lookUpWord("dialog_change_language_en_button"));
        params.put("button1", em.lookUpWord("dialog_change_language_de_button"));
        params.put("button2", em.lookUpWord("dialog_change_language_fr_button"));
        params.put("button3", em.lookUpWord("dialog_change_language_jp_button"));
        params.put("button4", em.lookUpWord("dialog_change_language_ru_button"));
        params.put("callback", new GenericDialog.Callback() {
            @Override
            public void callback(int selectedIndex) {
                // The button order fixes this mapping: indices 0 to 4 give en, de, fr, ja and ru.
                // Adding or reordering a buttonN entry means changing the switch to match. The
                // Japanese button's word key says jp, while the engine is given ja.
                switch (selectedIndex) {
                    case 0:
                        //English
                        EngineManager.getInstance(getActivity()).changeLanguage("en");
                        LOGGER.logCustomEvent("changed_language_to", "en");
                        break;
                    case 1:
                        //German
                        EngineManager.getInstance(getActivity()).changeLanguage("de");
                        LOGGER.logCustomEvent("changed_language_to", "de");
                        break;
                    case 2:
                        //French
                        EngineManager.getInstance(getActivity()).changeLanguage("fr");
                        LOGGER.logCustomEvent("changed_language_to", "fr");
                        break;
                    case 3:
                        //Japanese
                        EngineManager.getInstance(getActivity()).changeLanguage("ja");
                        LOGGER.logCustomEvent("changed_language_to", "ja");
                        break;
                    case 4:
                        //Russian
                        EngineManager.getInstance(getActivity()).changeLanguage("ru");
                        LOGGER.logCustomEvent("changed_language_to", "ru");
                        break;
                    default:
                        //Unexpected Behavior
                        break;
                }
                // The refresh runs for every index, including an unexpected one, and relabels the
                // dialog in whatever language the engine now uses.
                updateSettingsDialog();
            }
        });
        GenericDialog changeLanguageDialog = GenericDialog.newInstance(params);
        changeLanguageDialog.show(getActivity().getFragmentManager(), "dialog");
    }

    @OnClick(R.id.music_switch)
    public void musicSwitch(View v) {
        AudioEngine.sharedInstance(getContext()).playSound(R.raw.button_tap, getContext());

        // The flag read here is the state before the tap. Turning music on starts the track stored
        // under current_music, or "default" when none is stored, and then saves the flag. Turning
        // it off saves the flag first and then pauses.
        boolean musicOn = PlayerSettings.readBoolean(getContext(), "music", false);
        if (!musicOn) {
            AudioEngine.sharedInstance(getContext()).playMusic(getContext(), PlayerSettings.readString(getContext(), "current_music", "default"));
            PlayerSettings.writeBoolean(getContext(), "music", true);
        } else {
            PlayerSettings.writeBoolean(getContext(), "music", false);
            AudioEngine.sharedInstance(getContext()).pauseMusic(getContext(), true);
        }
        updateSettingsDialog();
    }

    @OnClick(R.id.sound_switch)
    public void soundSwitch(View v) {
        AudioEngine.sharedInstance(getContext()).playSound(R.raw.button_tap, getContext());

        // Only the stored flag flips here; no audio call starts or stops anything.
        boolean soundOn = PlayerSettings.readBoolean(getContext(), "sound", false);
        if (!soundOn) {
            PlayerSettings.writeBoolean(getContext(), "sound", true);
        } else {
            PlayerSettings.writeBoolean(getContext(), "sound", false);
        }
        updateSettingsDialog();
    }

    @OnClick(R.id.rate_game_button)
    public void rateGame(View v) {
        AudioEngine.sharedInstance(getContext()).playSound(R.raw.button_tap, getContext());

        if ("google".equalsIgnoreCase("GOOGLE")) {
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // The market URI targets this app's own package. If no installed app can handle it,
            // the exception is swallowed and the tap only plays its sound.
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
            }
        } else {
            Uri uri = Uri.parse("amzn://apps/android?p=" + getActivity().getPackageName());
            final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @OnClick(R.id.credits_button)
    public void showCredits(View v) {
        AudioEngine.sharedInstance(getContext()).playSound(R.raw.button_tap, getContext());
        EngineManager em = EngineManager.getInstance(getContext());
        HashMap<String, Object> params = new HashMap<>();
        params.put("text", em.lookUpWord("dialog_credits"));
        // noButtons is set and no callback is passed, so nothing here reacts to how the credits
        // dialog closes.
        params.put("noButtons", true);
        GenericDialog creditsDialog = GenericDialog.newInstance(params);
        creditsDialog.show(getActivity().getFragmentManager(), "dialog");
    }

    @OnClick(R.id.privacy_button)
    public void showPrivacyPolicy(View v) {
        AudioEngine.sharedInstance(getContext()).playSound(R.raw.button_tap, getContext());
        bfgManager.sharedInstance().showPrivacy();
    }

    /**
     * Buttons are labelled by position, not by chapter name: the n-th chapter gets the word for
     * dialog_rewind_option_n under button n-1. With three chapters, keys option_1 to option_3 fill
     * button0 to button2, and pressing button1 rewinds to the second chapter.
     */
    @OnClick(R.id.rewind_story_button)
    public void showRewindDialog(View v) {

        final EngineManager em = EngineManager.getInstance(getContext());

        HashMap<String, Object> params = new HashMap<>();
        params.put("text", em.lookUpWord("dialog_rewind_confirmation"));
        params.put("vertical", true);

        // The list is final so the callback can map the pressed index back to a chapter; its order
        // decides which chapter each button stands for.
        final ArrayList<String> rewindOptions  = em.getChapters();
        int optionNumber = 1;

        for (String s : rewindOptions) {

            String key = "dialog_rewind_option_" + optionNumber;
            String title = EngineManager.getInstance(getContext()).lookUpWord(key);
            params.put("button" + (optionNumber - 1), title);

            ++optionNumber;
        }

        params.put("callback", new GenericDialog.Callback() {
            @Override
            public void callback(int selectedIndex) {
                // A negative index means no option was chosen, so nothing is rewound. After a
                // rewind the settings dialog itself is dismissed as well.
                if (selectedIndex > -1) {
                    String waypoint = rewindOptions.get(selectedIndex);
                    EngineManager.getInstance(getContext())
                            .rewindToChapter(waypoint);
                    dismiss();
                }
            }
        });
        GenericDialog rewindToSpecificWaypointDialog = GenericDialog.newInstance(params);
        rewindToSpecificWaypointDialog.show(getActivity().getFragmentManager(), "dialog");
    }

    @OnClick(R.id.fast_mode_button)
    public void showFastModeDialog(View v) {
        AudioEngine.sharedInstance(getContext()).playSound(R.raw.button_tap, getContext());
        final EngineManager em = EngineManager.getInstance(getContext());
        // The speed is compared case-insensitively, so the "Fast" written below counts as fast.
        // Turning fast mode on asks for confirmation and only index 1 enables it; turning it off
        // happens at once with no dialog.
        if (!em.getGameSpeed().equalsIgnoreCase("fast")) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("text", em.lookUpWord("dialog_fast_confirmation"));
            params.put("callback", new GenericDialog.Callback() {
                @Override
                public void callback(int selectedIndex) {
                    if (selectedIndex == 1) {
                        em.setGameSpeed("Fast");
                        // Engine speed and the stored fast_forward flag are set together, because
                        // updateSettingsDialog reads the flag, not the engine, to label this
                        // button.
                        PlayerSettings.writeBoolean(getContext(), "fast_forward", true);
                        LOGGER.logCustomEvent("fast_mode_enabled");
                        updateSettingsDialog();
                    }
                }
            });
            GenericDialog fastModeDialog = GenericDialog.newInstance(params);
            fastModeDialog.show(getActivity().getFragmentManager(), "dialog");
        } else {
            em.setGameSpeed("Normal");
            PlayerSettings.writeBoolean(getContext(), "fast_forward", false);
            updateSettingsDialog();
        }
    }

    @OnClick(R.id.more_lifeline_button)
    public void showMoreGames(View v) {
        AudioEngine.sharedInstance(getContext()).playSound(R.raw.button_tap, getContext());
        String url = "http://moregames.example/";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @OnClick(R.id.settings_dialog_close_button)
    public void closeSettingsDialog(View v) {
        AudioEngine.sharedInstance(getContext()).playSound(R.raw.button_tap, getContext());
        // Dismissing leads to onDismiss, which plays the close sound and unbinds the views.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // getContext returns null once the fragment is detached, and in that case the close sound
        // is skipped.
        if (getContext() != null) {
            AudioEngine.sharedInstance(getContext()).playSound(R.raw.menu_close, getContext());
        }

        // Unbinding nulls the view fields before the base class finishes dismissal.
        ButterKnife.unbind(this);
        super.onDismiss(dialog);
    }
}
