/*
 * Shows a paged, scrollable chart of recorded depth samples and lets the user send the boat to
 * where a chosen sample was taken. The enlarge button opens the panel and copies the shared
 * DeeperView.historyDeepers list and page size. The seek bar then picks which window of onePageNum
 * samples HistoryDeeperView draws and ChooseDeeperView overlays. The go-here button maps the
 * selected x position to a sample in that window and asks DialogBulider to confirm a goto through
 * the map fragment obtained in onStart.
 */
package cn.jalritro.fish.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.activity.ContentActivity;
import cn.jalritro.fish.common.deeper.DeeperView;
import cn.jalritro.fish.common.deeper.HistoryDeeperView;
import cn.jalritro.fish.common.entity.HistoryDeeper;
import cn.jalritro.fish.common.view.ChooseDeeperView;
import cn.jalritro.fish.common.view.DialogBulider;
import cn.jalritro.fish.map.MapEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.britevel.core.drone.Drone;

public class HistoryDeeperFragment extends Fragment implements View.OnClickListener {
    HistoryDeeperView historyView;
    public Map<Integer, TextView> mapViews = new LinkedHashMap<>();
    public RelativeLayout layout = null;
    public ChooseDeeperView chooseView = null;
    private DialogBulider dialogBulider = null;
    SuperMapFragment.OnGotoHere gotoHere = null;
    DeeperFishFragment deeperFishFragment = null;
    Handler handler = new Handler();
    public boolean deeperLow = false;
    SeekBar seekBar = null;
    /**
     * Snapshot taken in initData, so samples added to the shared list later do not shift the
     * indexes used by the seek bar and go-here button.
     */
    List<HistoryDeeper> historyValues = new ArrayList<>();
    /**
     * Samples per page; -1 until initData reads DeeperView.numPage, and the seek-bar handler draws
     * nothing while it is negative.
     */
    int onePageNum = -1;
    public ImageButton scaleBigButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_deeper, container, false);
        scaleBigButton = (ImageButton) view.findViewById(R.id.scale_big_button);
        scaleBigButton.setOnClickListener(this);
        view.findViewById(R.id.scale_small_button).setOnClickListener(this);
        layout = (RelativeLayout) view.findViewById(R.id.relative_layout);
        chooseView = (ChooseDeeperView) view.findViewById(R.id.mychoose_deeperview);
        dialogBulider = new DialogBulider(getActivity());
        MyApplication myApplication = (MyApplication) getActivity().getApplicationContext();
        final Drone drone = myApplication.drone;
        view.findViewById(R.id.go_here_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float x1 = chooseView.currentX;
                // A negative x means no point is selected yet.
                if (x1 < 0) {
                    return;
                }
                // Dividing x by the pixel width per sample gives the index inside the shown
                // window, and adding the seek-bar progress gives the index in the full history.
                // For example, currentX 45 and widthScale 10 truncate to index 4, so with progress
                // 20 this selects historyValues entry 24.
                int index = (int) (x1 / HistoryDeeperView.widthScale);
                if (index < historyView.listData.size()) {
                    HistoryDeeper selected = historyValues.get(index + seekBar.getProgress());
                    dialogBulider.bulidGoto(drone, new MapEntity.CustomLatLng(selected.lat, selected.lng), gotoHere);
                }
            }
        });
        historyView = (HistoryDeeperView) view.findViewById(R.id.history_imageview);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A max of 0 means the whole history is one page, which initData draws.
                if (seekBar.getMax() > 0) {
                    if (onePageNum < 0) {
                        return;
                    }
                    // Progress p shows samples p to p + onePageNum - 1. With 120 samples and a
                    // page of 50 the max is 70, so progress 70 shows the newest 50.
                    List<HistoryDeeper> list = historyValues.subList(progress, onePageNum + progress);
                    historyView.startDraw(list);
                    chooseView.listHistory = list;
                    chooseView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }

    @Override
    public void onStart() {
        // The host must be a ContentActivity; its map fragment receives the go-here requests.
        gotoHere = ((ContentActivity) getActivity()).mapFragment;
        deeperFishFragment = ((ContentActivity) getActivity()).deeperFishFragment;
        super.onStart();
    }

    public void updateScroll(boolean scroll) {
        if (!scroll) {
            chooseView.canScoll = false;
        } else {
            chooseView.canScoll = true;
        }
    }

    private void initData() {
        historyValues.clear();
        historyValues.addAll(DeeperView.historyDeepers);
        onePageNum = DeeperView.numPage;
        // The max is how many positions a full page can slide, or 0 when the whole history fits in
        // one page.
        if (historyValues.size() <= onePageNum) {
            seekBar.setMax(0);
        } else {
            seekBar.setMax(historyValues.size() - onePageNum);
        }
        // Without a page size nothing is drawn; the max set above is harmless because the seek-bar
        // handler returns while onePageNum is negative.
        if (onePageNum == -1) return;
        // The panel has just been made visible and may not be laid out yet, so drawing waits for
        // the next layout pass; the listener removes itself so it runs only once.
        historyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                List<HistoryDeeper> list;
                // A full page shows the newest onePageNum samples, and a shorter history is drawn
                // whole.
                if (onePageNum <= historyValues.size()) {
                    list = historyValues.subList(historyValues.size() - onePageNum, historyValues.size());
                    historyView.startDraw(list);
                } else {
                    list = historyValues.subList(0, historyValues.size());
                    historyView.startDraw(list);
                }
                historyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                chooseView.listHistory = list;
                chooseView.invalidate();
            }
        });
        // Moves the seek bar to the last page, matching the newest samples drawn by the layout
        // listener.
        seekBar.setProgress(seekBar.getMax());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scale_big_button:
                // The history is reloaded each time the panel opens, so it includes samples
                // recorded since it was last shown.
                layout.setVisibility(View.VISIBLE);
                initData();
                chooseView.canScoll = true;
                break;
            case R.id.scale_small_button:
                layout.setVisibility(View.GONE);
                chooseView.canScoll = false;
                break;
        }
    }
}
