/*
 * Builds a full-height dialog from a parameter map: the text goes in the label, every button is
 * hidden, and then the chosen set is shown with its labels. The callback hears at most one answer.
 * A button press reports its index before dismissing, so the answered flag drops the -1 that
 * onDismiss sends afterwards. A close tap or a touch outside only dismisses, so the callback then
 * gets -1.
 */
package com.tordazo.lifelinebase.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordazo.lifelinebase.R;
import com.tordazo.lifelineengine.EngineManager;

import java.util.HashMap;

/**
 * A message with up to five buttons, built from the same keys as WearStoryActivity.showMessage:
 * text, callback, noButtons, vertical and button0 to button4. The callback gets the index of the
 * pressed button, or -1 when the dialog is closed without one.
 */
public class GenericDialog extends DialogFragment {
    public interface Callback {
        void callback(int selectedIndex);
    }

    /**
     * Index i of the params, key "button" + i, maps to the i-th id here, from top to bottom.
     */
    private static final int[] VERTICAL_BUTTONS = {R.id.popup_button_top, R.id.popup_button_mid,
            R.id.popup_button_bottom, R.id.popup_button_bottom1, R.id.popup_button_bottom2};
    /**
     * In two-button mode index 0 is the left button, which defaults to dialog_no, and index 1 is
     * the right one, which defaults to dialog_yes.
     */
    private static final int[] TWO_BUTTONS = {R.id.popup_button_left, R.id.popup_button_right};

    private HashMap<String, Object> params;
    /**
     * The first answer sets this, so later calls, such as the -1 from onDismiss after a button
     * press, no longer reach the callback.
     */
    private boolean answered = false;

    public static GenericDialog newInstance(HashMap<String, Object> params) {
        GenericDialog dialog = new GenericDialog();
        dialog.params = params;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.popup, null, false);
        ((TextView) v.findViewById(R.id.popup_label)).setText((String) params.get("text"));
        v.findViewById(R.id.popup_surface_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Two buttons unless vertical is set; the two take dialog_no and dialog_yes when no
        // labels are given.
        boolean vertical = Boolean.TRUE.equals(params.get("vertical"));
        // noButtons wins over vertical and leaves the set empty. Example: vertical with only
        // button0 and button1 set shows the top and mid buttons; the bottom three stay hidden
        // because their labels are null.
        int[] shown = Boolean.TRUE.equals(params.get("noButtons")) ? new int[0] : vertical ? VERTICAL_BUTTONS : TWO_BUTTONS;
        for (int id : VERTICAL_BUTTONS) {
            v.findViewById(id).setVisibility(View.GONE);
        }
        for (int id : TWO_BUTTONS) {
            v.findViewById(id).setVisibility(View.GONE);
        }
        for (int i = 0; i < shown.length; i++) {
            String label = (String) params.get("button" + i);
            // Defaults apply only in two-button mode; a vertical button without its own label
            // stays hidden.
            if (label == null && !vertical) {
                label = EngineManager.getInstance(getActivity()).lookUpWord(i == 0 ? "dialog_no" : "dialog_yes");
            }
            if (label != null) {
                final int index = i;
                Button button = (Button) v.findViewById(shown[i]);
                button.setVisibility(View.VISIBLE);
                button.setText(label);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The answer must come before dismiss, because dismiss fires onDismiss and
                        // its -1.
                        answer(index);
                        dismiss();
                    }
                });
            }
        }

        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        answer(-1);
    }

    private void answer(int index) {
        Callback callback = (Callback) params.get("callback");
        if (!answered && callback != null) {
            answered = true;
            callback.callback(index);
        }
    }
}
