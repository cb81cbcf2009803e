/*
 * Runs a search screen whose pager holds a translation tab, a text tab and, only when the intent
 * has no extras bundle, a titles tab, each holding a search fragment. The shown tab is saved under
 * SearchActiveTab on every page change and in setupViewPager. onActivityResult reads it back to
 * rerun that fragment's search through its static lstSearch and StartSearch, keeping the list's
 * scroll state. The public doaId is read by AyeAdapter to choose between browsing results and
 * returning a picked row. A help panel shows on the second creation of the screen, and a button
 * can reopen it.
 */
package ir.drararia.SmartMafatih.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    /**
     * Static so other classes can reach the pager; each onCreate assigns it again.
     */
    public static ViewPager viewPager;
    private TabLayout tabLayout;


    EditText edtSearchText;
    ListView lstSearch;
    TextView txtSearchResult;
    CheckBox chkWholeWord;

    LinearLayout pRight, pLeft, pUp, pBottom;

    LinearLayout pHelp;
    private Button btnTL;
    /**
     * Null means browse mode; any extras bundle sets it, to 0 when DOA_ID is absent, since
     * Bundle.getInt then returns 0.
     */
    public Integer doaId = null;
    ImageView btnSearch;

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each side panel's background is cleared and set again from its drawable resource, so it
        // is loaded anew after the configuration change.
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
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any G setting is read below.
        G.loadPrefrences(this);
        if(G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.search_activity);


        viewPager=(ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selected page is stored, so onActivityResult and the next launch without
                // extras use the same tab.
                SharedPreferences.Editor settings = G.preferences.edit();
                settings.putInt("SearchActiveTab", position);
                settings.apply();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // Without extras, the last saved tab is restored; it defaults to 2, the titles tab.
            setupViewPager(viewPager, G.preferences.getInt("SearchActiveTab", 2),null);
        } else {
            // ACTIVE_TAB chooses the starting tab, and is 0 when absent.
            int activeTab = extras.getInt("ACTIVE_TAB");
            int focusTab = extras.getInt("ACTIVE_TAB");
            doaId = extras.getInt("DOA_ID");
            setupViewPager(viewPager,activeTab,doaId);
        }

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);
        // The third tab gets its custom view only when the pager was built with three pages.
        setupTabIcons(doaId == null);

        pRight=(LinearLayout)findViewById(R.id.panRight);
        pLeft=(LinearLayout)findViewById(R.id.panLeft);
        pUp=(LinearLayout)findViewById(R.id.panUp);
        pBottom=(LinearLayout)findViewById(R.id.panBottom);
        pHelp =(LinearLayout)findViewById(R.id.pHelp);



        // Counts screen openings: a stored 0 hides the panel and stores 1, a stored 1 shows it and
        // stores 2, and any later value hides it.
        int  i  = G.preferences.getInt("HELP_SearchInt", 0);
        if (i==1){
            pHelp.setVisibility(View.VISIBLE);
        }else {
            pHelp.setVisibility(View.GONE);
        }

        i += 1;
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putInt("HELP_SearchInt", i);
        // commit writes synchronously, unlike the apply calls used for the tab.
        editor.commit();

        btnTL=(Button)findViewById(R.id.btnTL);
        btnTL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pHelp.setVisibility(View.VISIBLE);
            }
        });

        edtSearchText =(EditText)findViewById(R.id.edtSearchText);
        lstSearch=(ListView)findViewById(R.id.lstSearch);
        txtSearchResult=(TextView)findViewById(R.id.txtSearchResult);
        chkWholeWord=(CheckBox) findViewById(R.id.chkWholeWord);
        btnSearch=(ImageView) findViewById(R.id.btnSearch);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu both first close an open help panel and leave the screen only when none is
        // shown; the event is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (pHelp.getVisibility() == View.VISIBLE) {
                pHelp.setVisibility(View.GONE);
            } else {
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Tab order must match setupViewPager (0 translation, 1 text, 2 titles), and getTabAt(2)
     * exists only when the titles page was added.
     */
    private void setupTabIcons(boolean showFehrest) {
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText(getString(R.string.ترجمه));
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText(getString(R.string.متن));
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        if(showFehrest) {
            TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tabThree.setText(getString(R.string.عناوین));
            tabLayout.getTabAt(2).setCustomView(tabThree);
        }
    }

    /**
     * tabId comes from preferences or the intent and is not checked here; ViewPager clamps it to
     * the last page, so a saved 2 opens the text tab when only two pages exist.
     */
    private void setupViewPager(ViewPager viewPager,int  tabId,Integer doaId) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new SearchFragmentTarjome(), getString(R.string.ترجمه),doaId);
        adapter.addFrag(new SearchFragmentMatn(), getString(R.string.متن),doaId);
        if(doaId==null){
            adapter.addFrag(new SearchFragmentFehrest(), getString(R.string.عناوین),doaId);
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(tabId);
        // Tab 0 of a new pager fires no onPageSelected, so the shown tab is saved here too.
        G.preferences.edit().putInt("SearchActiveTab", tabId).apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result, whatever its codes, reruns the search of the tab saved as active, asking for
        // as many rows as its list now shows, then restores the scroll state; a missing saved tab
        // counts as 2.
        if ( G.preferences.getInt("SearchActiveTab", 2)==0 && SearchFragmentTarjome.lstSearch!=null) {
            Parcelable state = SearchFragmentTarjome.lstSearch.onSaveInstanceState();
            SearchFragmentTarjome.StartSearch(this, SearchFragmentTarjome.lstSearch.getCount(), doaId);
            SearchFragmentTarjome.lstSearch.onRestoreInstanceState(state);
        }
        if ( G.preferences.getInt("SearchActiveTab", 2)==1 && SearchFragmentMatn.lstSearch!=null) {
           Parcelable state = SearchFragmentMatn.lstSearch.onSaveInstanceState();
           SearchFragmentMatn.StartSearch(this, SearchFragmentMatn.lstSearch.getCount(), doaId);
           SearchFragmentMatn.lstSearch.onRestoreInstanceState(state);
        }
        if ( G.preferences.getInt("SearchActiveTab", 2)==2 && SearchFragmentFehrest.lstSearch!=null) {
            Parcelable state = SearchFragmentFehrest.lstSearch.onSaveInstanceState();
            SearchFragmentFehrest.StartSearch(this, SearchFragmentFehrest.lstSearch.getCount());
            SearchFragmentFehrest.lstSearch.onRestoreInstanceState(state);
        }
    }
    /**
     * addFrag fills three lists together, so index i in each refers to the same page; pages are
     * served by position from mFragmentList.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<Integer> mFragmentDoaId = new ArrayList<>();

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

        public void addFrag(Fragment fragment, String title,Integer doaId) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            mFragmentDoaId.add(doaId);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
