/*
 * Shows a first-run guide as a ViewPager of image pages, with a settings panel that appears when
 * the last page is selected. The panel holds a checkbox and two spinners for boat type and
 * connection method. Pressing the start button writes these choices into the default
 * SharedPreferences as strings and re-initialises AllTool. It then opens ContentActivity, calls
 * MyApplication.initGuide and finishes. initDatas must run before initViews, because initViews
 * sets the adapter that initDatas builds on the pager.
 */
package cn.jalritro.fish.common.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.tool.AllTool;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity {
    private ViewPager pager;
    private Button mBtnStart;
    private LinearLayout layoutGuide;
    private ViewPageAdapter mPageAdapter;
    private CheckBox checkFish;
    private Spinner spinnerBoatType = null, spinnerConnectMethod = null;
    /**
     * init is called only after the preferences are committed, so the newly chosen values are
     * already stored when it runs.
     */
    AllTool allTool = AllTool.getIntance();

    private List<View> mViewList = new ArrayList<View>();
    /**
     * One guide page is inflated per drawable listed here.
     */
    private int[] imgRes = new int[]{R.drawable.guide_2};

    private void initFishBoatType() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Every value is stored as a string: the checkbox as "1" or "0", and each spinner as its
        // selected position in decimal, e.g. the third boat type gives "2".
        String fish = "0", boatType = "0", connectMethod = "";
        if (checkFish.isChecked()) {
            fish = "1";
        }
        boatType = String.valueOf(spinnerBoatType.getSelectedItemPosition());
        connectMethod = String.valueOf(spinnerConnectMethod.getSelectedItemPosition());
        editor.putString("pref_boat_fish", fish);
        editor.putString("pref_connect_method", connectMethod);
        editor.putString("pref_boat_type", boatType);
        // commit() writes synchronously, so the values are stored before allTool.init and before
        // the next activity starts.
        editor.commit();
        allTool.init(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        initDatas();
        initViews();
    }

    private void initDatas() {
        for (int i = 0; i < imgRes.length; i++) {
            // Each page is a fresh view_guide inflation whose image background is the matching
            // drawable; no parent is given, and the pager adapter attaches the view later.
            View view =  getLayoutInflater().inflate(R.layout.view_guide, null);
            ImageView guideBg = (ImageView) view.findViewById(R.id.item_guide_bg);
            guideBg.setBackgroundResource(imgRes[i]);
            mViewList.add(view);
        }
        mPageAdapter = new ViewPageAdapter(mViewList);
    }

    private void initViews() {
        layoutGuide = (LinearLayout) findViewById(R.id.layout_guide);
        checkFish = (CheckBox) findViewById(R.id.check_guide_fish);
        spinnerBoatType = (Spinner) findViewById(R.id.spinner_boattype);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.boat_type));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBoatType.setAdapter(adapter);
        
        spinnerConnectMethod = (Spinner) findViewById(R.id.spinner_connect_method);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.connect_method));
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerConnectMethod.setAdapter(adapter1);
        // Preselects position 2, so that position is what gets stored if the user never touches
        // this spinner.
        spinnerConnectMethod.setSelection(2);


        pager = (ViewPager) findViewById(R.id.guide_viewPager);
        pager.setAdapter(mPageAdapter);
        pager.addOnPageChangeListener(new MyPageChangeListener());
        mBtnStart = (Button) findViewById(R.id.guide_button);
        mBtnStart.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  initFishBoatType();
        	  Intent intent = new Intent(GuideActivity.this, ContentActivity.class);
        	  // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing ContentActivity
        	  // in the task instead of stacking a new one on them.
        	  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
              ((MyApplication)getApplication()).initGuide();
              finish();
          }
        });
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The settings panel is shown, with its entry animation, only when the last page is
            // selected; selecting any other page hides it.
            if (position == mViewList.size() - 1) {
                layoutGuide.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(GuideActivity.this, R.anim.anim_guide_btn_start);
                layoutGuide.startAnimation(anim);
            } else {
                layoutGuide.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Wraps a fixed list of views inflated in advance. instantiateItem attaches the stored view
     * and returns the view itself as the page key, so isViewFromObject can compare by identity,
     * and destroyItem only detaches it.
     */
    public class ViewPageAdapter extends PagerAdapter {
        private List<View> mViews;

        public ViewPageAdapter(List<View> views) {
            this.mViews = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
