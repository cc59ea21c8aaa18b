/*
 * Builds an alert dialog from the title and message stored in the fragment arguments, and routes
 * its two buttons to the listener given to newInstance.
 */
package cn.jalritro.fish.common.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A question with Yes and No; the answer goes to the listener.
 */
public class DialogYesNo extends DialogFragment {

    public interface Listener {
        void onYes();
        void onNo();
    }

    Listener mListener;

    public static DialogYesNo newInstance(String title, String message, Listener listener) {
        DialogYesNo frag = new DialogYesNo();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        // Title and message travel in the arguments bundle that onCreateDialog reads back, while
        // the listener is set directly on this instance.
        frag.mListener = listener;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Yes calls onYes and No calls onNo; closing the dialog any other way, such as with back,
        // calls neither.
        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mListener.onYes();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mListener.onNo();
                    }
                })
                .create();
    }
}
