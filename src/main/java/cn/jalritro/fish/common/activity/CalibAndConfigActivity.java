/*
 * Shows calibration and configuration pages in a swipeable pager, with the page list taken from
 * AllTool.initParamCal according to the debug preference. The returned map gives title string
 * resources as keys and fragment IDs as values. Both are copied into lists so that one pager
 * position picks a matching title and fragment. A toolbar spinner lists the same titles, and two
 * listeners keep the spinner selection and the current page on the same index in both directions.
 */
package cn.jalritro.fish.common.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jalritro.fish.R;
import cn.jalritro.fish.tool.AllTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalibAndConfigActivity extends SuperActivity {

    AllTool allTool=AllTool.getIntance();

    private ViewPager mViewPager;
    /**
     * Keys are string resource IDs for page titles and values are IDs passed to
     * AllTool.getParamCalFragment; this is filled in onCreate before the adapter is attached.
     */
    Map<Integer,Integer> mapFragmentIDs=null;
    List<Integer> titleRes=null;
    List<Integer> fragmentIDs=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calibandconfig);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference reads as "0", so debug pages stay off unless the stored value is
        // anything else; for example "1" gives initParamCal(true).
        String debug_mode = prefs.getString("pref_radio_debug", "0");
        mapFragmentIDs=allTool.initParamCal(!debug_mode.equals("0"));

        // Both lists come from the same map's keys and values, so index i in each refers to one
        // entry; the adapter and the spinner depend on this pairing.
        titleRes=new ArrayList<>(mapFragmentIDs.keySet());
        fragmentIDs=new ArrayList<>(mapFragmentIDs.values());
        mViewPager=findViewById(R.id.id_viewpager);
        //一次加载几个fragment
        mViewPager.setOffscreenPageLimit(1);
        // Set the ViewPager's PagerAdapter so that it can display items
        ConfigPagerAdapter adapter = new ConfigPagerAdapter(this, getSupportFragmentManager());
        // The adapter reads the lists and the map, so it is attached only after they are filled.
        mViewPager.setAdapter(adapter);

        Toolbar mToolbar = findViewById(R.id.toolbar_calconfig);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setTitle(R.string.title_activity_calib_and_config);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The spinner is looked up inside the toolbar's own layout, not the activity root.
        final AppCompatSpinner spinner=mToolbar.findViewById(R.id.toolbar_spinner);
        List<String> spinnerTitles=new ArrayList<>();

        for(Integer id : titleRes){
            spinnerTitles.add(getText(id).toString());
        }
        //对spinner的监听
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a title scrolls the pager to the same index, animated.
                mViewPager.setCurrentItem(position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter spinnerAdapter=new ArrayAdapter(this, R.layout.spinner_item_toolbar_stypelayout, spinnerTitles);
        spinner.setAdapter(spinnerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping updates the spinner to the same index without animation.
                spinner.setSelection(position, false);
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }


    private class ConfigPagerAdapter extends FragmentPagerAdapter {
        private final Context mContext;



        public ConfigPagerAdapter(Context context, FragmentManager fm) {
            // Only the visible fragment is resumed; the neighbouring page kept by the offscreen
            // limit stays at most started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            mContext = context;
        }


        @Override
        public Fragment getItem(int position) {
            // A new fragment is built from the position's fragment ID each time the pager asks for
            // one.
            return allTool.getParamCalFragment(fragmentIDs.get(position));
        }

        // fragment的数量
        @Override
        public int getCount() {
            // The map size equals both list sizes, so every position has a title and a fragment.
            return mapFragmentIDs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return mContext.getText(titleRes.get(position));
        }
    }
}
