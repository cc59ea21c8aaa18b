/*
 * Shows one point's details in editable fields and hands back the point with the user's edits.
 * onCreateView asks the hosting activity for the point through ObtainPointer, inflates the form
 * and fills it in afterView. getPointerInfo later copies the name and remarks text back into the
 * same object, leaving time, coordinates and depth unchanged.
 */
package cn.jalritro.fish.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.entity.PointerInfo;
import cn.jalritro.fish.common.util.DateUtil;
import cn.jalritro.fish.tool.AllTool;

import java.util.Date;

/**
 * 用于显示标记点信息的Fragment。
 */
public class ShowPointerFragment extends Fragment {

    /**
     * Implemented by a hosting activity to supply the point; with any other host the cast fails,
     * the exception is caught and pointerInfo stays as it was.
     */
    public interface ObtainPointer {
        PointerInfo getPointer();
    }

    private static final int REQUEST_IMAGE_PICK = 1001;
    private String currentImagePath;

    EditText textName;
    EditText textTime;
    EditText textLon;
    EditText textLat;
    EditText textDepth;
    EditText textRemarkers;

    AllTool allTool = AllTool.getIntance();

    public PointerInfo pointerInfo = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            pointerInfo = ((ObtainPointer) getActivity()).getPointer();
        } catch (ClassCastException e) {

        }
        View view = inflater.inflate(R.layout.scroll_pointer_params, container, false);
        textName = (EditText) view.findViewById(R.id.pointer_name_text);
        textTime = (EditText) view.findViewById(R.id.pointer_time_text);
        textLon = (EditText) view.findViewById(R.id.pointer_lon_text);
        textLat = (EditText) view.findViewById(R.id.pointer_lat_text);
        textDepth = (EditText) view.findViewById(R.id.pointer_depth_text);
        textRemarkers = (EditText) view.findViewById(R.id.pointer_remarks_text);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout_depth);
        allTool.initSaveDetail(linearLayout);

        afterView();
        return view;
    }


    public void afterView() {

        // Without a point, the fields keep their layout defaults.
        if (pointerInfo == null) {
            return;
        }

        if (pointerInfo.getPointerName() != null) {
            textName.setText(pointerInfo.getPointerName());
        }
        if (pointerInfo.getRemarkers() != null) {
            textRemarkers.setText(pointerInfo.getRemarkers());
        }
        // A point with no date is stamped with the current time, and that date stays on the object
        // that getPointerInfo returns.
        if (pointerInfo.getDate() == null) {
            pointerInfo.setDate(new Date());
        }
        textTime.setText(DateUtil.getDateTimeString(pointerInfo.getDate()));
        textLon.setText(pointerInfo.getLongitudeStr());
        textLat.setText(pointerInfo.getLatitudeStr());
        // Depth is shown as its string value.
        textDepth.setText(String.valueOf(pointerInfo.getDepth()));
    }

    /**
     * Needs both a point and a created view; it writes the name and remarks fields into
     * pointerInfo and returns that same object.
     */
    public PointerInfo getPointerInfo() {
        pointerInfo.setPointerName(textName.getText().toString());
        pointerInfo.setRemarkers(textRemarkers.getText().toString());
        return pointerInfo;
    }

}
