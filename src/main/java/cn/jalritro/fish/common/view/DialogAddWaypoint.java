/*
 * Dialog that asks for a latitude and a longitude and passes the parsed numbers to a listener.
 * newInstance stores the title and layout id in the arguments, which survive when the fragment is
 * recreated. The listener comes either from newInstance or, when unset, from the host context in
 * onAttach. The positive button parses both fields and calls onYes, while the negative button
 * calls onNo.
 */
package cn.jalritro.fish.common.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import cn.jalritro.fish.R;

/**
 * 添加一个航点
 */
public class DialogAddWaypoint extends DialogFragment {

    public interface AddWaypointDialogListener {
        void onYes(double latitude, double longitude);
        void onNo();
    }

    /**
     * Held only as a field and not saved in the arguments; when the system recreates the fragment,
     * onAttach takes the host activity, which must implement the listener.
     */
    AddWaypointDialogListener mListener;

    public static DialogAddWaypoint newInstance(String title, int layoutId, AddWaypointDialogListener listener) {
        DialogAddWaypoint frag = new DialogAddWaypoint();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("layoutId", layoutId);
        frag.setArguments(args);
        frag.mListener = listener;
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mListener == null) {
            // A host that does not implement the listener makes this cast throw a
            // ClassCastException.
            mListener = (AddWaypointDialogListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The view is inflated with no parent because the AlertDialog provides the container
        // through setView.
        View view = inflater.inflate(getArguments().getInt("layoutId"), null);

        // The layout given by layoutId must contain both ids; otherwise these are null and the
        // failure appears only on the positive click, inside its try.
        final EditText latText = view.findViewById(R.id.waypoint_latitude);
        final EditText lngText = view.findViewById(R.id.waypoint_longitude);

        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getArguments().getString("title"))
                .setView(view)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Empty or non-numeric text throws NumberFormatException, which is caught
                        // and printed; onYes is then skipped, though the dialog still closes.
                        try {
                            double latitude = Double.parseDouble(latText.getText().toString());
                            double longitude = Double.parseDouble(lngText.getText().toString());

                            mListener.onYes(latitude, longitude);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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
