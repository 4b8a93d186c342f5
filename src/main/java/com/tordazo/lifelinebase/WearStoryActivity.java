/*
 * Shows the story's messages on a watch as a scrolling list, fed by events from the story engine's
 * bus. onResume registers with the bus and starts the engine. Engine-started and sequence events
 * go through onSequenceUpdate. There, getCurrentSequence filters nodes by their available time,
 * and updateUI merges the result into uiSequence on the UI thread. One shared ScrollView popup,
 * set up from a params map in showMessage, serves the fast-mode, rewind and name confirmations and
 * the open-on-phone prompt, and it reports the tapped button's index through Callback.
 */
package com.tordazo.lifelinebase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.tordazo.lifelineengine.BusProvider;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.PlayerSettings;
import com.tordazo.lifelineengine.data.SequenceNode;
import com.tordazo.lifelineengine.topics.EngineStartedTopic;
import com.tordazo.lifelineengine.topics.SequenceTopic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WearStoryActivity extends WearableActivity {
    private ImageButton mFastButton;
    private ImageButton mRewindButton;
    private FrameLayout mRewindFastMenu;
    private ScrollView mConfirmPopup;
    private SurfaceView mMenuCloseSurfaceButton;

    String TAG = "WearStoryActivity";
    /**
     * Set the first time an empty visible sequence triggers the "Start" waypoint, so each activity
     * instance triggers it at most once.
     */
    boolean started = false;
    int mAlarmInt = 0;
    /**
     * Passed to startActivityForResult for speech recognition and matched again in
     * onActivityResult; its value is 2.
     */
    public static final int SPEECH_REQUEST_CODE = 0x0002;

    /**
     * Assigned in onCreate and returned by getInstance; this class never resets it.
     */
    private static WearStoryActivity wearStoryActivity;

    private RecyclerView mRecyclerView;
    private WearStoryListAdapter mAdapter;
    /**
     * The same list is handed to the adapter in onCreate, so updateUI edits it in place and then
     * notifies the adapter.
     */
    private List<SequenceNode> uiSequence;


    /**
     * Receives the tapped popup button's tag: 0 for left or top, 1 for right or mid, and 2 to 4
     * for the lower vertical buttons.
     */
    public interface Callback {
        void callback(int index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear_story);
        setAmbientEnabled();

        mConfirmPopup = (ScrollView) findViewById(R.id.confirm_popup);
        // The popup stays hidden until showMessage calls showPopup.
        mConfirmPopup.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.wearable_list);

        mRewindFastMenu = (FrameLayout) findViewById(R.id.menu);
        mFastButton = (ImageButton)findViewById(R.id.menu_fast_button);
        mRewindButton = (ImageButton)findViewById(R.id.menu_rewind_button);

        mMenuCloseSurfaceButton = (SurfaceView)findViewById(R.id.menu_close_surface);
        mMenuCloseSurfaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        mFastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(mFastButton);
            }
        });
        mRewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(mRewindButton);
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        wearStoryActivity = this;

        // The flag defaults to true when unset and is only read in this class, so these defaults
        // are rewritten on every create while it stays true; updateUI also shows only the phone
        // prompt in that state.
        if (PlayerSettings.readBoolean(getApplicationContext(), "first_run", true)) {
            PlayerSettings.writeBoolean(getApplicationContext(), "music", true);
            PlayerSettings.writeBoolean(getApplicationContext(), "sound", true);
            PlayerSettings.writeBoolean(getApplicationContext(), "inbox_notifications", true);
            PlayerSettings.writeBoolean(getApplicationContext(), "fast_forward_enabled", false);
            PlayerSettings.writeBoolean(getApplicationContext(), "fast_forward", false);
            PlayerSettings.writeBoolean(getApplicationContext(), "rewind", false);
        }
        uiSequence  = new ArrayList<SequenceNode>();
        mAdapter = new WearStoryListAdapter(WearStoryActivity.this, uiSequence, WearStoryActivity.this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before starting the engine lets events posted during start reach this
        // activity's subscribers.
        BusProvider.getInstance().register(this);
        startEngine();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register in onResume, so bus events reach the activity only while it is
        // in the foreground.
        BusProvider.getInstance().unregister(this);
    }

    public void startEngine() {
        // Runs on every resume, with the watch notification scheduler.
        Log.d(TAG, "startEngine() called with: ");
        // Start story engine
        EngineManager.
                getInstance(this).
                start(NotificationSchedulerWatchImpl.sharedInstance(this));
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        updateDisplay();

    }

    @Override
    public void onUpdateAmbient() {
        super.onUpdateAmbient();
        updateDisplay();
    }

    @Override
    public void onExitAmbient() {
        updateDisplay();

        super.onExitAmbient();
    }

    private void updateDisplay() {
    }

    @Subscribe
    public void EngineStarted(EngineStartedTopic topic) {
        Log.d(TAG, "EngineStarted() called with: topic = [" + topic + "]");

        onSequenceUpdate(null);
    }

    @Subscribe
    public void onSequenceUpdate(SequenceTopic sequenceTopic) {
        Log.d(TAG, "onSequenceUpdate() called with: sequenceTopic = [" + sequenceTopic + "]");
        ArrayList<SequenceNode> currentSequence;

        // With no usable node list, the engine's current sequence is used instead.
        if(sequenceTopic == null || sequenceTopic.sequenceNodes == null){
            currentSequence = getCurrentSequence(null);
        }else{
            currentSequence = getCurrentSequence(sequenceTopic.sequenceNodes);
        }


        // An empty result can also mean every node is further than 15 seconds away; started keeps
        // the waypoint from firing again either way.
        if (currentSequence.size() == 0 && !started) {
            started = true;
            EngineManager.getInstance(getApplicationContext()).triggerWaypoint("Start");
        }

        boolean resetValue = false;
        // Only a real topic can request a reset; a null topic never clears the list.
        if(sequenceTopic != null){

            resetValue = sequenceTopic.resetAll;
        }

        updateUI(currentSequence, resetValue);
    }

    public void updateUI(final ArrayList<SequenceNode> nodes, final boolean resetAll){
        // Does the merge inside runOnUiThread, because the adapter's list and the RecyclerView are
        // touched from bus and handler callbacks.
        Log.d(TAG, "updateUI() called with: " + " resetAll = [" + resetAll + "]");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int viewableNodes = uiSequence.size();
                int actualNodes = nodes.size();

                // While first_run is true, only the prompt is shown and the list is left
                // untouched.
                if(PlayerSettings.readBoolean(getApplicationContext(), "first_run", true)){
                    showNotificationPrompt();
                }else{
                    if(resetAll){
                        //We need to clear everything out and restart
                        uiSequence.clear();
                        uiSequence.addAll(nodes);
                    }else{
                        // Example with 3 shown and 5 actual: difference is 2, so index 2 is
                        // replaced by nodes.get(5-2-1) = nodes.get(2), and the loop then appends
                        // nodes 3 and 4. With 3 and 3, only index 2 is refreshed.
                        if (viewableNodes <= actualNodes) {
                            int difference = actualNodes - viewableNodes;

                            if(uiSequence.size() > 0){
                                // Replace the last shown node with its current version
                                uiSequence.remove(uiSequence.size() - 1);
                                uiSequence.add(nodes.get(actualNodes - difference - 1));
                            }
                            for (int i = uiSequence.size(); i < nodes.size(); i++) {
                                uiSequence.add(nodes.get(i));
                            }
                        } else if (viewableNodes > actualNodes) {
                            for (int i = nodes.size(); i >= uiSequence.size(); i--) {
                                uiSequence.clear();
                                uiSequence = uiSequence.subList(0, nodes.size());
                            }
                        }
                    }



                    // An empty list gets a spinner node, so the view never shows nothing.
                    if (uiSequence.size() == 0) {
                        uiSequence.add(SequenceNode.createSpinnerNode());
                    }
                    //Update UI
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the last item, then 60 more pixels so that item's bottom is in
                    // view.
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                    mRecyclerView.scrollBy(0, 60);
                }
            }
        });
    }

    public ArrayList<SequenceNode> getCurrentSequence(ArrayList<SequenceNode> list) {
        // Builds the list that should be visible now and may schedule one re-check for the next
        // node that is not yet due.
        Log.d(TAG, "getCurrentSequence() called with: list = [" + list + "]");

        ArrayList<SequenceNode> validSequence = new ArrayList<>();
        ArrayList<SequenceNode> sequence;
        // A passed list is used as it is; the engine's sequence is copied; with neither, the
        // result is empty.
        if(list != null){
            sequence = list;
        }else if(EngineManager.getInstance(this).getSequence() != null){
            sequence = new ArrayList<>(EngineManager.getInstance(this).getSequence());
        }else{
            sequence = new ArrayList<>();
        }

        long currentTime = System.currentTimeMillis();

        for (SequenceNode item : sequence) {
            // Nodes of type 0 or 12 are skipped before any timing check.
            if(item.getType() == 0 || item.getType() == 12) continue;
            // delta is the number of milliseconds until the node becomes available; a negative
            // value means it is already due.
            final long delta = item.getAvailableTime() - currentTime;
            if (delta < 0) { //show the message if it's available
                // Due nodes of type 5 are left out, but they do not stop the loop.
                if(item.getType() != 5){
                    validSequence.add(item);
                }
            } else {
                // Example: a node due in 8000 ms gets a spinner placeholder; with more than two
                // nodes, a re-check is posted after 8500 ms.
                if(delta < 15 * 1000){
                    validSequence.add(SequenceNode.createSpinnerNode());
                }
                // With more than two nodes, the loop stops at the first node not yet due, so later
                // nodes stay hidden. With two or fewer it keeps going, and each near future node
                // adds its own spinner.
                if(sequence.size() > 2){
                    // Re-check the sequence once the next node becomes available
                    final ArrayList<SequenceNode> sequenceCopy = sequence;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The re-check reuses the same list, not a fresh engine read, and
                            // never asks for a reset.
                            onSequenceUpdate(new SequenceTopic(sequenceCopy));
                        }
                    }, 500+delta);
                    break;
                }
            }
        }

        return validSequence;
    }

    //-----------------================ Popup Functions ========================================------------------------
    public void showNameConfirmation(final String name){
        HashMap<String, Object> params = new HashMap<>();
        params.put("text",name + "\n" + EngineManager.getInstance(getApplicationContext()).lookUpWord("dialog_name_confirmation"));
        params.put("button0",EngineManager.getInstance(getApplicationContext()).lookUpWord("dialog_yes"));
        params.put("button1",EngineManager.getInstance(getApplicationContext()).lookUpWord("dialog_no"));
        params.put("callback", new Callback() {
            @Override
            public void callback(int result) {
                // Yes sends the name with the waypoint of the engine's last sequence node, so that
                // sequence must not be empty here.
                if(result == 0){
                    int sizeOfSequence = EngineManager.getInstance(getApplicationContext()).getSequence().size();
                    EngineManager.getInstance(getApplicationContext()).setTextInput(name, EngineManager.getInstance(getApplicationContext()).getSequence().get(sizeOfSequence - 1).getWaypoint());
                }else{
                    // Start the speech search activity
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    // The spoken result comes back through onActivityResult, which calls this
                    // method again. The user is asked until they accept a name.
                    startActivityForResult(intent, SPEECH_REQUEST_CODE);
                }
            }
        });
        showMessage(params);
    }

    /**
     * With no button keys, the default labels apply: left "dialog_no" is tag 0 and right
     * "dialog_yes" is tag 1, so only result 1 turns fast mode on.
     */
    public void showFastConfirmation(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("text",EngineManager
                .getInstance(getApplicationContext())
                .lookUpWord("dialog_fast_confirmation"));

        params.put("callback", new Callback() {
            @Override
            public void callback(int result) {
                if(result == 1){
                    EngineManager.getInstance(getApplicationContext()).setGameSpeed("Fast");
                }
                // The menu closes whatever the answer. showMessage then calls updateHUD, so the
                // fast button's icon matches the new speed.
                hideMenu();
            }
        });

        showMessage(params);
    }

    /**
     * Lists one vertical button per chapter. The layout has five vertical slots (button0 to
     * button4), so chapters past the fifth get no button.
     */
    public void showRewindConfirmation(){

        HashMap<String, Object> params = new HashMap<>();
        params.put("text",EngineManager
                .getInstance(this)
                .lookUpWord("dialog_rewind_confirmation"));
        params.put("vertical", true);

        EngineManager em = EngineManager.getInstance(this);
        final ArrayList<String> rewindOptions = EngineManager.getInstance(this).getChapters();
        int i = 1;
        for(String s : rewindOptions){
            // Labels are numbered from 1 but stored under button(i-1). Each button's tag then
            // equals its chapter's index; for example, tapping tag 1 rewinds to
            // getChapters().get(1).
            String key = "dialog_rewind_option_" + i;
            String title = em.lookUpWord(key);
            params.put("button"+(i-1), title);
            i++;
        }

        params.put("callback", new Callback() {
            @Override
            public void callback(int result) {
                if (result > -1) {
                    Log.d("Lifeline", "callback: " + result);
                    String waypoint = rewindOptions.get(result);
                    Log.d("Lifeline", "Rewind to waypoint: " + waypoint);
                    EngineManager.getInstance(getApplicationContext()).rewindToChapter(waypoint);
                }
                hideMenu();
            }
        });
        showMessage(params);
    }

    /**
     * Only the right button (tag 1, default label "dialog_yes") rewinds to the given choice.
     */
    public void showRewindConfirmation(final String waypoint){
        HashMap<String, Object> params = new HashMap<>();
        params.put("text",EngineManager.getInstance(getApplicationContext()).lookUpWord("dialog_rewind_time"));

        params.put("callback", new Callback() {
            @Override
            public void callback(int result) {
                if(result == 1){
                    // The reset topic carries no node list, so onSequenceUpdate falls back to the
                    // engine's sequence, and resetAll makes updateUI replace the whole list.
                    EngineManager.getInstance(getApplicationContext()).rewindToChoice(waypoint);
                    //clear out the whole sequence
                    BusProvider.getInstance().post(new SequenceTopic(null, true));
                }
            }
        });
        showMessage(params);
    }

    /**
     * Vertical with no button keys, so every button is hidden and only the close surface dismisses
     * it. updateUI calls this on each update while first_run is true.
     */
    private void showNotificationPrompt() {
        EngineManager em = EngineManager.getInstance(this);
        HashMap<String, Object> params = new HashMap<>();
        params.put("text", em.lookUpWord("open_on_phone"));
        params.put("vertical", true);
        showMessage(params);
    }
    //-----------------================ Button Presses  ========================================------------------------
    public void buttonClicked(ImageButton sender) {
        // Turning fast mode off happens at once; turning it on goes through showFastConfirmation
        // first.
        if (sender == mFastButton) {
            if (EngineManager.getInstance(getApplicationContext()).getGameSpeed().equalsIgnoreCase("fast")) {
                EngineManager.getInstance(getApplicationContext()).setGameSpeed("Normal");
                hideMenu();
            } else {
                showFastConfirmation();
            }
        }else if (sender == mRewindButton) {
            showRewindConfirmation();
        }
    }

    public static WearStoryActivity getInstance(){
        // Returns the instance last stored by onCreate, or null if no activity has been created
        // yet.
        return wearStoryActivity;
    }

    //-----------------================ Visibility ========================================------------------------
    public void hideMenu(){
        hideView(mRewindFastMenu);
    }
    public void showMenu(){
        // The menu opens only when the engine reports the game-over state as true; labels are
        // refreshed before it fades in.
        if (EngineManager.getInstance(getApplicationContext()).getGameOverState()) {
            updateHUD();
            showView(mRewindFastMenu);
        }
    }
    public void showPopup(){
        showView(mConfirmPopup);
    }
    public void hidePopup(){
        hideView(mConfirmPopup);
    }

    public void showView(View view){
        // The view starts fully transparent and fades to opaque with the animator's default
        // duration.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);
        view.animate().alpha(1.0f);
    }

    public void hideView(final View view){
        // Resets any alpha left over from showView. AlphaAnimation changes only drawing, so
        // visibility is set to GONE in onAnimationEnd after 500 ms.
        view.setAlpha(1.0f);
        Animation fadeout = new AlphaAnimation(1f, 0f);
        fadeout.setDuration(500);
        fadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(fadeout);
    }
    //-----------------================ View Updates ========================================------------------------
    public void updateHUD() {
        // Labels show the action a tap will take: in fast mode, the slow icon and the "turn off"
        // text.
        if (EngineManager.getInstance(this).getGameSpeed().equalsIgnoreCase("fast")) {
            mFastButton.setImageResource(R.drawable.icon_slow);
            ((TextView) findViewById(R.id.menu_fast_text)).
                    setText(EngineManager.getInstance(getApplicationContext()).lookUpWord("hud_turn_fast_mode_off"));
        } else {
            mFastButton.setImageResource(R.drawable.icon_fast);
            ((TextView) findViewById(R.id.menu_fast_text)).
                    setText(EngineManager.getInstance(getApplicationContext()).lookUpWord("hud_turn_fast_mode_on"));
        }

        ((TextView) findViewById(R.id.menu_rewind_text)).setText(EngineManager.getInstance(getApplicationContext()).lookUpWord("hud_rewind_story"));
    }



    /**
     * Reads the keys text, callback, skipHide, noButtons, vertical and button0 to button4. The
     * popup view is shared, so each call rewires every button and replaces the previous callback.
     */
    public void showMessage(HashMap<String, Object> params){
        final ScrollView dialogView = mConfirmPopup;
        mConfirmPopup.scrollTo(0,0);

        final Callback callback = (Callback)params.get("callback");

        // skipHide keeps the popup open after a button tap; the close surface still hides it.
        final boolean skip = params.get("skipHide")!=null && (boolean)params.get("skipHide");


        final View.OnClickListener buttonClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, a tap only hides the popup and skips the HUD refresh.
                if(callback != null){
                    callback.callback((int) v.getTag());
                    updateHUD();
                }
                if(!skip){
                    hidePopup();
                }
            }
        };


        if(params.get("text")!=null){
            ((TextView)dialogView.findViewById(R.id.popup_label)).setText((String)params.get("text"));
        }

        SurfaceView closeSurfaceButton = (SurfaceView)dialogView.findViewById(R.id.popup_surface_close_button);
        // Closing through the surface hides both popup and menu without calling the callback, so
        // no result is reported.
        closeSurfaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
                hideMenu();
            }
        });
        if(params.get("noButtons")!=null && (boolean)params.get("noButtons")){
            dialogView.findViewById(R.id.popup_button_left).setVisibility(View.GONE);
            dialogView.findViewById(R.id.popup_button_right).setVisibility(View.GONE);
            dialogView.findViewById(R.id.popup_button_top).setVisibility(View.GONE);
            dialogView.findViewById(R.id.popup_button_mid).setVisibility(View.GONE);
            dialogView.findViewById(R.id.popup_button_bottom).setVisibility(View.GONE);
        } else if(params.get("vertical")!=null && (boolean)params.get("vertical")){
            dialogView.findViewById(R.id.popup_button_left).setVisibility(View.GONE);
            dialogView.findViewById(R.id.popup_button_right).setVisibility(View.GONE);

            if(params.get("button0")!=null){
                dialogView.findViewById(R.id.popup_button_top).setVisibility(View.VISIBLE);
                ((Button)dialogView.findViewById(R.id.popup_button_top)).setText((String)params.get("button0"));
                dialogView.findViewById(R.id.popup_button_top).setTag(0);
                dialogView.findViewById(R.id.popup_button_top).setOnClickListener(buttonClicked);
            }else{
                dialogView.findViewById(R.id.popup_button_top).setVisibility(View.GONE);
            }
            if(params.get("button1")!=null){
                dialogView.findViewById(R.id.popup_button_mid).setVisibility(View.VISIBLE);
                ((Button)dialogView.findViewById(R.id.popup_button_mid)).setText((String)params.get("button1"));
                dialogView.findViewById(R.id.popup_button_mid).setTag(1);
                dialogView.findViewById(R.id.popup_button_mid).setOnClickListener(buttonClicked);
            }else{
                dialogView.findViewById(R.id.popup_button_mid).setVisibility(View.GONE);
            }
            if(params.get("button2")!=null){
                dialogView.findViewById(R.id.popup_button_bottom).setVisibility(View.VISIBLE);
                ((Button)dialogView.findViewById(R.id.popup_button_bottom)).setText((String)params.get("button2"));
                dialogView.findViewById(R.id.popup_button_bottom).setTag(2);
                dialogView.findViewById(R.id.popup_button_bottom).setOnClickListener(buttonClicked);
            }else{
                dialogView.findViewById(R.id.popup_button_bottom).setVisibility(View.GONE);
            }

            if(params.get("button3")!=null){
                dialogView.findViewById(R.id.popup_button_bottom1).setVisibility(View.VISIBLE);
                ((Button)dialogView.findViewById(R.id.popup_button_bottom1)).setText((String)params.get("button3"));
                dialogView.findViewById(R.id.popup_button_bottom1).setTag(3);
                dialogView.findViewById(R.id.popup_button_bottom1).setOnClickListener(buttonClicked);
            }else{
                dialogView.findViewById(R.id.popup_button_bottom1).setVisibility(View.GONE);
            }

            if(params.get("button4")!=null){
                dialogView.findViewById(R.id.popup_button_bottom2).setVisibility(View.VISIBLE);
                ((Button)dialogView.findViewById(R.id.popup_button_bottom2)).setText((String)params.get("button4"));
                dialogView.findViewById(R.id.popup_button_bottom2).setTag(4);
                dialogView.findViewById(R.id.popup_button_bottom2).setOnClickListener(buttonClicked);
            }else{
                dialogView.findViewById(R.id.popup_button_bottom2).setVisibility(View.GONE);
            }


        }else{
            dialogView.findViewById(R.id.popup_button_top).setVisibility(View.GONE);
            dialogView.findViewById(R.id.popup_button_mid).setVisibility(View.GONE);
            dialogView.findViewById(R.id.popup_button_bottom).setVisibility(View.GONE);
            dialogView.findViewById(R.id.popup_button_bottom1).setVisibility(View.GONE);
            dialogView.findViewById(R.id.popup_button_bottom2).setVisibility(View.GONE);

            dialogView.findViewById(R.id.popup_button_left).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.popup_button_right).setVisibility(View.VISIBLE);

            Button leftButton = (Button)dialogView.findViewById(R.id.popup_button_left);
            leftButton.setSelected(true);
            if(params.get("button0")!=null){
                leftButton.setText((String)params.get("button0"));
            }else{
                leftButton.setText(EngineManager.getInstance(getApplicationContext()).lookUpWord("dialog_no"));
            }
            dialogView.findViewById(R.id.popup_button_left).setTag(0);
            dialogView.findViewById(R.id.popup_button_left).setOnClickListener(buttonClicked);


            if(params.get("button1")!=null){
                ((Button)dialogView.findViewById(R.id.popup_button_right)).setText((String)params.get("button1"));
            }else{
                ((Button)dialogView.findViewById(R.id.popup_button_right)).setText(EngineManager.getInstance(getApplicationContext()).lookUpWord("dialog_yes"));
            }
            dialogView.findViewById(R.id.popup_button_right).setTag(1);
            dialogView.findViewById(R.id.popup_button_right).setOnClickListener(buttonClicked);
        }

        showPopup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            String spokenText = results.get(0);
            showNameConfirmation(spokenText);
        }
        // Request code 0 with a cancelled result finishes the activity. The speech code, 2, falls
        // to the default case, so super also runs for it.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
