/*
 * Feeds the story's SequenceNode list into a wearable RecyclerView, one cell per node.
 * getItemViewType maps each node's engine type to a cell type, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder fills the cell and wires its buttons back to EngineManager
 * (choices, waypoints) or to WearStoryActivity (menu, messages, rewind, speech input). The
 * rewindOn flag mirrors the engine's game-over state and decides whether past choices can be
 * tapped to rewind. A game-over cell sets that state the first time it is bound.
 */
package com.tordazo.lifelinebase;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.data.Action;
import com.tordazo.lifelineengine.data.Category;
import com.tordazo.lifelineengine.data.SequenceNode;

import java.util.HashMap;
import java.util.List;

public class WearStoryListAdapter extends RecyclerView.Adapter {
    // Constants
    public final int TEXT_TYPE = 0,
            CHOICE_TYPE = 1,
            SPINNER_TYPE = 2,
            GAMEOVER_TYPE = 3,
            BLANK_TYPE = 4,
            PADDING_TYPE = 5,
            CHOICE_CHOSEN = 6,
            TEXT_INPUT = 7,
            COUNTDOWN = 8,
            URLLINK = 9,
            INTERFACE = 10,
            ENDINTERFACE = 11,
            HULKOUT = 12,
            HULKIN = 13;
    private String TAG = "Lifeline";

    // Members
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list itself rather than a copy, so positions index straight into it and
     * its size is the item count.
     */
    public List<SequenceNode> sequenceNodes;
    private Context mContext;
    private WearStoryActivity wearStoryActivity;

    public WearStoryListAdapter(final Context context, final List<SequenceNode> notifications, WearStoryActivity activity) {
        mContext = context;
        wearStoryActivity = activity;
        sequenceNodes = notifications;
        mInflater = LayoutInflater.from(context);

        // If the engine bridge is not running yet, rewindOn is read once more after 500 ms on this
        // thread's Handler. If the bridge still is not running then, setRewindOn changes nothing
        // and rewindOn stays false.
        if (EngineManager.getInstance(context).isBridgeStarted() == false) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRewindOn();
                }
            }, 500);
        } else {
            // The bridge is already running, so the game-over state is read straight away.
            rewindOn = EngineManager.getInstance(mContext).getGameOverState();
        }

    }

    /**
     * When true, chosen-choice cells are enabled and show rewind arrows; it defaults to false.
     * Only cells bound after it changes show the new value, because setting it does not rebind
     * existing rows.
     */
    boolean rewindOn;

    /**
     * Copies the engine's game-over state into rewindOn, but only once the bridge has started.
     */
    public void setRewindOn() {
        if (EngineManager.getInstance(mContext).isBridgeStarted()) {
            rewindOn = EngineManager.getInstance(mContext).getGameOverState();
        }
    }

    /**
     * Also called from onBindViewHolder, so it logs both during layout creation and during each
     * bind.
     */
    @Override
    public int getItemViewType(int position) {

        /** maps the SequenceNode's type to one of the cell view types. **/

        int type = TEXT_TYPE;
        Log.d(TAG, "getItemViewType() called with: position = [" + position + "]");
        SequenceNode sequenceNode = sequenceNodes.get(position);
        // Engine types without a case, such as 1 or 12, keep the TEXT_TYPE default.
        switch (sequenceNode.getType()) {
            case 3:
                // A choice node with a recorded input is shown as the chosen answer; without one,
                // it is shown as open choice buttons.
                if (sequenceNode.getInputValue() != null && !TextUtils.isEmpty(sequenceNode.getInputValue())) {
                    type = CHOICE_CHOSEN;
                    break;
                }
                type = CHOICE_TYPE;
                break;
            case 8:
                type = TEXT_INPUT;
                break;
            case 10:
                type = SPINNER_TYPE;
                break;
            case 11:
                type = GAMEOVER_TYPE;
                break;
            case 13:
                type = COUNTDOWN;
                break;
            case 14:
                type = URLLINK;
                break;
            case 15:
                type = INTERFACE;
                break;
            case 16:
                type = ENDINTERFACE;
                break;
            case 17:
                type = HULKOUT;
                break;
            case 18:
                type = HULKIN;
                break;

        }
        return type;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View contentView;
        // COUNTDOWN, URLLINK, INTERFACE, ENDINTERFACE, HULKOUT and HULKIN fall to the default
        // plain TextView, which onBindViewHolder leaves empty.
        switch (viewType) {
            case SPINNER_TYPE:
                contentView = mInflater.inflate(R.layout.cell_spinner, viewGroup, false);
                break;
            case TEXT_TYPE:
                contentView = mInflater.inflate(R.layout.cell_text, viewGroup, false);
                break;
            case CHOICE_CHOSEN:
                contentView = mInflater.inflate(R.layout.cell_choice_chosen, viewGroup, false);
                break;
            case CHOICE_TYPE:
                contentView = mInflater.inflate(R.layout.cell_choice, viewGroup, false);
                break;
            case TEXT_INPUT:
                contentView = mInflater.inflate(R.layout.cell_text_entry, viewGroup, false);
                break;
            case PADDING_TYPE:
                contentView = new View(mContext);
                // A spacer with no content, 10 by 80 pixels.
                contentView.setLayoutParams(new ViewGroup.LayoutParams(10,80));
                break;
            case GAMEOVER_TYPE:
                contentView = mInflater.inflate(R.layout.cell_single_button, viewGroup, false);
                break;
            default:
                // Unlike ListView adapters, you need to supply a view
                // when inflating your content view holder
                contentView = new TextView(mContext);
        }
        // Every cell of any type opens the menu on long press, through the activity's static
        // instance rather than the activity passed to the constructor.
        contentView.setLongClickable(true);
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WearStoryActivity.getInstance().showMenu();
                return true;
            }
        });

        return new WearableListView.ViewHolder(contentView);
    }

    /**
     *
     * At the moment every cell type gets in the switch statement, where require are added and specific behaviour is defined,
     * the cell type inflated. Its like a big ugly controller, should try setup action listeners in ViewHolder extentions for each cell type.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final SequenceNode notification = sequenceNodes.get(position);
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case TEXT_TYPE:
                // The colour comes from the node's style, used as a character name; a null or
                // empty style gets the colour for "wynn".
                TextView textView = ((TextView) viewHolder.itemView.findViewById(R.id.title));
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                if (sequenceNodes.get(position).getStyle() != null
                        && !sequenceNodes.get(position).getStyle().isEmpty()) {
                    String characterName = sequenceNodes.get(position)
                            .getStyle();

                    int textColor = EngineManager.getInstance(mContext)
                            .getWatchColorForCharacter(characterName);
                    textView.setTextColor(textColor); // set text color
                } else {
                    int textColor = EngineManager.getInstance(mContext)
                            .getWatchColorForCharacter("wynn");
                    textView.setTextColor(textColor); // set text color
                }

                String text = sequenceNodes.get(position).getProcessedValue();
                // The processed value is parsed as HTML, so its markup is rendered rather than
                // shown as text.
                textView.setText(Html.fromHtml(text));
                break;
            case CHOICE_TYPE:
                // The processed value names the choice set. At least one action is expected,
                // because the first is read unconditionally.
                final List<Action> actions = EngineManager.getInstance(mContext).getChoices(notification.getProcessedValue());
                Button choice1 = ((Button) viewHolder.itemView.findViewById(R.id.buttonchoice1));
                Button choice2 = ((Button) viewHolder.itemView.findViewById(R.id.buttonchoice2));
                choice1.setBackgroundResource(R.drawable.button_selector);
                choice1.setText(Html.fromHtml(actions.get(0).shorter));
                choice1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button triggers the waypoint of its own action, captured from the
                        // actions list when the cell was bound.
                        EngineManager.getInstance(mContext).triggerWaypoint(actions.get(0).identifier);
                    }
                });
                // Visibility is set in both branches because a recycled cell may keep the state of
                // its previous binding. INVISIBLE rather than GONE keeps the second button's space
                // in the layout.
                if (actions.size() > 1) {
                    choice2.setVisibility(View.VISIBLE);
                    choice2.setBackgroundResource(R.drawable.button_selector);
                    choice2.setText(Html.fromHtml(actions.get(1).shorter));
                    choice2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EngineManager.getInstance(mContext).triggerWaypoint(actions.get(1).identifier);
                        }
                    });
                } else {
                    choice2.setVisibility(View.INVISIBLE);
                }
                break;
            case SPINNER_TYPE:
                ImageView spinner = ((ImageView) viewHolder.itemView.findViewById(R.id.spinner_anim));
                // The ImageView's drawable is cast to AnimationDrawable, and its frame loop is
                // started each time the cell is bound.
                AnimationDrawable frameAnimation = (AnimationDrawable) spinner.getDrawable();
                frameAnimation.start();
                break;
            case GAMEOVER_TYPE:
                Button systemMessageButton =
                        (Button) viewHolder.itemView.findViewById(R.id.buttonSystemMessage);
                systemMessageButton.setText(EngineManager.getInstance(mContext)
                        .lookUpWord("story_display_system_message"));
                systemMessageButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Options for the activity's message dialog: the game-over text, a
                                // vertical layout, one button label, skipHide and the callback
                                // below.
                                HashMap<String, Object> params =
                                        new HashMap<String, Object>();
                                params.put("text",
                                        EngineManager.getInstance(mContext)
                                                .lookUpWord("dialog_game_over_watch"));
                                params.put("vertical", true);
                                params.put("button0",
                                        EngineManager.getInstance(mContext)
                                                .lookUpWord("dialog_game_over_option_2"));
                                params.put("skipHide", true);
                                params.put("callback",
                                        new WearStoryActivity.Callback() {
                                    @Override
                                    public void callback(int result) {
                                        // Only result 0 goes further, showing the rewind
                                        // confirmation 1000 ms later on a new Handler.
                                        if (result == 0) {

                                            final Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WearStoryActivity.getInstance()
                                                            .showRewindConfirmation();

                                                }
                                            }, 1000);

                                        }
                                    }
                                });
                                WearStoryActivity.getInstance().showMessage(params);
                            }
                        });

                // Binding a game-over cell is what records game over. The first bind sets the
                // state and refreshes rewindOn, so chosen choices bound afterwards can rewind;
                // later binds skip this.
                if (!EngineManager.getInstance(mContext).getGameOverState()) {
                    EngineManager.getInstance(mContext).setGameOverState(true);
                    // keep rewindOn in sync with the new game over state.
                    setRewindOn();
                }
                break;
            case CHOICE_CHOSEN:
                final Button pastChoice = ((Button) viewHolder.itemView
                        .findViewById(R.id.buttonchoice1));
                // The category is looked up by waypoint, or by processed value when the waypoint
                // is null or empty. The key must exist in categories, because cat is dereferenced
                // below.
                String waypoint = notification.getWaypoint();
                if (waypoint == null || waypoint.isEmpty()) {
                    // fall back to the processed value when no waypoint is set.
                    waypoint = notification.getProcessedValue();
                }

                final Category cat = EngineManager.getInstance(mContext).categories
                        .get(waypoint);

                // With rewind on, the past choice is tappable and marked with the rewind arrows.
                if (rewindOn) {
                    pastChoice.setEnabled(true);
                    ImageView rewindArrows = ((ImageView) viewHolder.itemView
                            .findViewById(R.id.icon_rewind_in_game));
                    rewindArrows.setVisibility(View.VISIBLE);
                } else {
                    pastChoice.setEnabled(false);
                }

                // The label is the first action's full text when its identifier matches the stored
                // input, ignoring case. Otherwise it is the second action's text if there is one.
                // With a single action and no match, the label is left as it was.
                if (cat.getActionOne().identifier
                        .equalsIgnoreCase(notification.getInputValue())) {
                    pastChoice.setText(Html.fromHtml(cat.getActionOne().full));
                } else {
                    if (cat.array.length > 1) {
                        pastChoice.setText(Html.fromHtml(cat.getActionTwo().full));
                    }
                }

                pastChoice.setSelected(true);
                pastChoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the input value and the node's rewind key joined into one string.
                        WearStoryActivity.getInstance().showRewindConfirmation(notification.getInputValue() + notification.getRewindKey());
                    }
                });
                break;
            case TEXT_INPUT:
                final Button voiceCommandButton = (Button) viewHolder.itemView.findViewById(R.id.button_voice_command_name_entry);
                // A null input means there is no answer yet: the button prompts to open on the
                // phone and starts speech recognition. Once answered, it shows the processed value
                // instead.
                if (sequenceNodes.get(position).getInputValue() == null) {
                    voiceCommandButton.setText(EngineManager.getInstance(mContext).lookUpWord("open_on_phone"));
                } else {
                    voiceCommandButton.setText(sequenceNodes.get(position).getProcessedValue());
                }
                voiceCommandButton.setSelected(true);
                // Clears any listener left from an earlier bind of this recycled view, so answered
                // cells do nothing on tap.
                voiceCommandButton.setOnClickListener(null);
                if (sequenceNodes.get(position).getInputValue() == null) {
                    voiceCommandButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displaySpeechRecognizer();
                        }
                    });
                }
                break;

        }
    }

    @Override
    public int getItemCount() {
        return sequenceNodes.size();
    }

    /**
     * Returns the count plus one; for example, 6 for five nodes, which is two past the last index,
     * 4.
     */
    public int endScrollPosition() {
        return sequenceNodes.size() + 1;
    }

    /**
     * Fire an intent to start the speech recognition activity.
     */
    private void displaySpeechRecognizer() {
        // The free-form model asks the recognizer for general dictation rather than short search
        // phrases.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The result returns to the activity's onActivityResult with SPEECH_REQUEST_CODE.
        wearStoryActivity.startActivityForResult(intent, WearStoryActivity.SPEECH_REQUEST_CODE);
    }


}
