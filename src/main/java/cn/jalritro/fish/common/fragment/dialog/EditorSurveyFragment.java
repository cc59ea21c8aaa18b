/*
 * Shows a survey-grid editor as a dialog, with two sliders for the grid angle and line spacing and
 * read-outs for polygon area, waypoint count and path length. The SurveyManager comes in through
 * the constructor and is shared with the caller; each slider change writes to it, refreshes the
 * read-outs and sends the new grid points to the host activity as a preview through
 * updateSurveypoints. Confirming hands the grid points over through updateWaypoints and then
 * clears the preview; cancelling only clears it. The host activity must implement
 * OnEditorSurveyListener, because onAttach casts it.
 */
package cn.jalritro.fish.common.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.manager.SurveyManager;
import cn.jalritro.fish.common.view.SeekBarWithText;

import java.util.List;

import org.britevel.core.helpers.coordinates.Coord2D;

public class EditorSurveyFragment extends DialogFragment {

    /**
     * Changes made here through setAngle and setDistance are visible to whoever passed the survey
     * in.
     */
    SurveyManager survey;

    SeekBarWithText angleView = null;
    SeekBarWithText spaceView = null;
    TextView area = null;
    TextView waypointNum = null;
    TextView waypointLength = null;

    OnEditorSurveyListener listener = null;

    /**
     * For the system's recreation of the dialog, which does not keep the survey; onCreateView then
     * closes the dialog.
     */
    public EditorSurveyFragment() {
    }

    /**
     * The normal way to open the dialog, with the survey to edit.
     */
    public EditorSurveyFragment(SurveyManager survey) {
        this.survey = survey;
    }

    /**
     * The cast throws ClassCastException when the host does not implement OnEditorSurveyListener,
     * so a host without it cannot show this dialog.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The host activity must implement the callback interface
        listener = (OnEditorSurveyListener) activity;
    }

    public interface OnEditorSurveyListener {
        void updateWaypoints(List<Coord2D> waypointPoints);
        void updateSurveypoints(List<Coord2D> waypointPoints);
        void clearSurveypoints();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated dialog has no survey, so it closes itself and builds no view.
        if (survey == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_editor_waypoint_survey, container, false);

        area = (TextView)view.findViewById(R.id.area);
        area.setText(survey.polygon.getArea().toString());

        waypointNum = (TextView)view.findViewById(R.id.waypointNum);

        waypointLength = (TextView)view.findViewById(R.id.waypointLength);

        // Before a grid has been generated it is null, and the count and length keep the layout's
        // text.
        if (survey.grid != null) {
            waypointNum.setText(String.valueOf(survey.grid.getNumberPoints()));
            waypointLength.setText(survey.grid.getLength().toString());
        }

        angleView = (SeekBarWithText) view.findViewById(R.id.angleView);
        angleView.setValue(survey.angle);
        // The grid is read again after setAngle, so the count, length and preview show the new
        // angle; any exception, including a grid that is still null, only shows a short toast.
        angleView.setOnChangedListener(() -> {
            try {
                survey.setAngle(angleView.getValue());
                waypointLength.setText(survey.grid.getLength().toString());
                waypointNum.setText(String.valueOf(survey.grid.getNumberPoints()));
                listener.updateSurveypoints(survey.grid.gridPoints);
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.waypoint_error_2, Toast.LENGTH_SHORT).show();
            }
        });

        spaceView = (SeekBarWithText) view.findViewById(R.id.distanceView);
        spaceView.setValue(survey.distance);
        spaceView.setOnChangedListener(() -> {
            try {
                survey.setDistance(spaceView.getValue());
                waypointNum.setText(String.valueOf(survey.grid.getNumberPoints()));
                waypointLength.setText(survey.grid.getLength().toString());
                listener.updateSurveypoints(survey.grid.gridPoints);
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.waypoint_error_2, Toast.LENGTH_SHORT).show();
            }
        });
        // Spacing runs from 1 up to the starting distance cut to an int, in steps of 1; for
        // example, a distance of 25.7 gives a range of 1 to 25.
        spaceView.setMinMaxInc(1.0, (int) survey.distance, 1.0);
        // The distance is set again once the range is in place, since the first setValue ran
        // before the range existed.
        spaceView.setValue(survey.distance);

        view.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a grid, confirming sends no waypoints but still clears the preview and
                // closes.
                if (survey.grid != null) {
                    listener.updateWaypoints(survey.grid.gridPoints);
                }
                listener.clearSurveypoints();
                dismiss();
            }
        });

        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clearSurveypoints();
                dismiss();
            }
        });

        // Shows the initial preview, if there is a grid yet.
        if (survey.grid != null) {
            listener.updateSurveypoints(survey.grid.gridPoints);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A zero dim amount keeps the content behind fully visible. FLAG_NOT_FOCUSABLE keeps key
        // focus off this window and also makes it non-touch-modal, so touches outside the dialog
        // reach the screen behind it.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        param.dimAmount = 0.0f;
        param.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        param.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Pins the dialog to the top-right corner, leaving the rest of the screen free.
        window.setGravity(Gravity.TOP | Gravity.RIGHT);

        window.setAttributes(param);
        // With outside touches going to the screen behind, only the two buttons close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
