/*
 * A settings screen whose ViewPager holds a text-settings fragment and an other-settings fragment,
 * with a TabLayout above it using custom tab views. onCreate calls G.loadPrefrences ahead of the
 * G.isFullscreen check. The pager, tabs and custom tab views are set up in that order, because
 * tabs only exist once the pager has an adapter. The activity is registered in G.activitySetting,
 * and onConfigurationChanged reloads the edge panel backgrounds.
 */
package ir.drararia.SmartMafatih.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.R;
import ir.drararia.SmartMafatih.libs.Utills;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen: text settings at tab 0, other settings at tab 1. Registered in
 * G.activitySetting from onStart until onDestroy so G.closeApp can finish it.
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Edge panels found in onCreate whose backgrounds are reloaded on configuration changes.
     */
    LinearLayout pUp, pBottom, pLeft, pRight;
    private TabLayout tabLayout;

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared in onDestroy rather than onStop, so the reference stays set while the screen is
        // stopped in the background.
        G.activitySetting = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        G.activitySetting = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing first forces the same resource id to load again under the new configuration;
        // setting it directly would be skipped as unchanged.
        pRight.setBackgroundResource(0);
        pRight.setBackgroundResource(R.drawable.bg6_6);
        pLeft.setBackgroundResource(0);
        pLeft.setBackgroundResource(R.drawable.bg4_4);
        pUp.setBackgroundResource(0);
        pUp.setBackgroundResource(R.drawable.bg2_2);
        pBottom.setBackgroundResource(0);
        pBottom.setBackgroundResource(R.drawable.bg8_8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.loadPrefrences(this);
        if (G.isFullscreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, or the feature request is refused.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_activity);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, which builds one tab per page.
        // setupTabIcons comes after because it looks up tabs 0 and 1.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
        // Runs after the whole tree, including the pager, is in place.
        Utills.overrideFonts(this, findViewById(android.R.id.content), G.fontDefault);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes with the slide-up animation pair instead of the default transition.
            // overridePendingTransition must follow finish directly to apply to this exit.
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupTabIcons() {
        // Inflating with a null parent drops the layout parameters of the XML root; the tab
        // supplies its own.
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText(getString(R.string.متن));
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText(getString(R.string.سایر));
        tabLayout.getTabAt(1).setCustomView(tabTwo);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of addFrag sets the tab order: text at 0, other at 1, matching setupTabIcons.
        adapter.addFrag(new SettingFragmentText());
        adapter.addFrag(new SettingFragmentOther());
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The fragments are built once in setupViewPager and handed out by position. getItem is only
     * asked for pages the fragment manager has not yet added.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The position must be below the list size; there are two pages here.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }
}
