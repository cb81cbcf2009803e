/*
 * Hosts a two-tab pager of download lists: DownloadFragmentMadah at position 0 and
 * DownloadFragmentDoa at position 1. Every page change saves the selected index to preferences,
 * and building the pager restores it. A help overlay appears automatically on the second creation
 * only, and btnTL can reopen it at any time. Results from child screens either refresh both
 * fragments' static adapters (request codes 800 and 900) or, for 5001, open PageActivity. The
 * pager is held in a static field, so each new onCreate overwrites it.
 */
package ir.drararia.SmartMafatih.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import ir.drararia.SmartMafatih.PageActivity;
import ir.drararia.SmartMafatih.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends AppCompatActivity {
    TextView txtBookmark, txtLastRead, txtPages, txtSpaceLeft, txtSpaceRight, txtSpaceUp;
    LinearLayout pUp, pBottom, pLeft, pRight;
    private LinearLayout pHelp;
    private TabLayout tabLayout;
    /**
     * Static, so it is shared across instances and replaced by the most recent onCreate.
     */
    public static ViewPager viewPager;
    private Button btnTL;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // As on the support screen, each background is cleared with 0 and then set again so the
        // drawable reloads under the new configuration.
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before G.preferences is read below for the premium flag, the saved tab and the help
        // counter.
        G.loadPrefrences(this);
        if (G.isFullscreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.download_activity);
        // The OR means the stored SALAM flag can only switch premium on; a true value already in
        // memory is never turned off here.
        G.mIsPremium = G.mIsPremium || G.preferences.getBoolean("SALAM", false);
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saves the tab index on every selection. apply() writes asynchronously, and
                // setupViewPager reads the value back on the next creation.
                SharedPreferences.Editor editPref = G.preferences.edit();
                editPref.putInt("QuranListActiveTab", position);
                editPref.apply();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter is set before setupWithViewPager so the tabs are generated from its pages.
        // setupTabIcons runs last because getTabAt(0) and getTabAt(1) only return tabs after that
        // binding.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
        pHelp = (LinearLayout) findViewById(R.id.pHelp);
        // The counter counts creations. On the first run it reads 0, so the overlay is hidden and
        // 1 is stored; on the second run it reads 1, so the overlay shows and 2 is stored; every
        // later value keeps it hidden.
        int k = G.preferences.getInt("HELP_DownloadInt", 0);
        if (k == 1) {
            pHelp.setVisibility(View.VISIBLE);
            pHelp.setClickable(true);
        } else
            pHelp.setVisibility(View.GONE);
        // The counter is incremented on every creation; commit() writes synchronously before the
        // method continues.
        k++;
        SharedPreferences.Editor editPref = G.preferences.edit();
        editPref.putInt("HELP_DownloadInt", k);
        editPref.commit();
        btnTL = (Button) findViewById(R.id.btnTL);
        btnTL = (Button) findViewById(R.id.btnTL);
        // Lets the user reopen the help overlay at any time, regardless of the counter.
        btnTL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pHelp.setVisibility(View.VISIBLE);
                pHelp.setClickable(true);
            }
        });
        txtBookmark = (TextView) findViewById(R.id.txtBookmark);
        txtLastRead = (TextView) findViewById(R.id.txtLastRead);
        txtPages = (TextView) findViewById(R.id.txtPages);
        txtSpaceLeft = (TextView) findViewById(R.id.txtSpaceLeft);
        txtSpaceRight = (TextView) findViewById(R.id.txtSpaceRight);
        txtSpaceUp = (TextView) findViewById(R.id.txtSpaceUp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the help overlay if it is visible; otherwise the activity finishes
        // with the push-up animation. Either way true is returned, so the default back handling
        // does not also run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (pHelp.getVisibility() == View.VISIBLE)
                    pHelp.setVisibility(View.GONE);
                else {
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DownloadDoaAdaptor starts its list screen with 900. Both static adapters are refreshed
        // on return, whatever the result code, so the row marks reflect files fetched on the child
        // screen.
        if (requestCode == 800 || requestCode == 900) {
            DownloadFragmentDoa.adptr1.notifyDataSetChanged();
            DownloadFragmentMadah.adptr1.notifyDataSetChanged();
        } else if (requestCode == 5001) {
            // Only on RESULT_OK is the returned Suraye extra forwarded to PageActivity as Pos,
            // together with Select set to true.
            if (resultCode == RESULT_OK) {
                Intent returnIntent = new Intent(this, PageActivity.class);
                returnIntent.putExtra("Pos", data.getStringExtra("Suraye"));
                returnIntent.putExtra("Select", true);
                startActivity(returnIntent);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        }
    }

    private void setupTabIcons() {
        // Each tab gets an inflated custom_tab TextView with its icon as the left compound
        // drawable. The text and index order must match the addFrag order in setupViewPager.
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText(getString(R.string.مداحان));
        tabOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.person, 0, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTow = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTow.setText(getString(R.string.ادعیه));
        tabTow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.setting_text, 0, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTow);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Insertion order fixes the positions: 0 is Madah and 1 is Doa. The default of 1 for the
        // saved tab therefore opens the Doa tab on first use.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new DownloadFragmentMadah(), getString(R.string.مداحان));
        adapter.addFrag(new DownloadFragmentDoa(), getString(R.string.ادعیه));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(G.preferences.getInt("QuranListActiveTab", 1));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context before onCreate so ViewPump sees this activity's inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by position. addFrag appends to
     * both, so getItem, getCount and getPageTitle always agree.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
