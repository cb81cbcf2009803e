/*
 * Shows the main index screen. Nine tiles each open DoaListActivity with the menu id stored in the
 * tile's tag. Two text buttons reopen PageActivity at a saved bookmark or at the last-read
 * position, both read from G.preferences. The spacer below the tiles gets a layout weight chosen
 * by orientation, applied in onCreate from the detected orientation and again on every
 * configuration change. The Menu key opens SettingActivity, and the activity holds its place in
 * G.activityMenu from onStart until onDestroy.
 */
package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.setting.SettingActivity;

public class FehrestActivity extends Activity
{
    LinearLayout pRight,pLeft,pUp,pBottom;
    /**
     * Spacer whose layout weight follows the orientation.
     */
    TextView txtSpaceDown;
    @Override
    protected void onStart() {
        super.onStart();
        G.activityMenu = this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reweights the spacer before resetting backgrounds so the layout matches the new
        // orientation.
        setTextViewsWeight(newConfig);
        // Clearing with 0 first forces each drawable to load again, since setBackgroundResource
        // skips a call with the id it already holds; the bottom panel uses bg8 here.
        pRight.setBackgroundResource(0);pRight.setBackgroundResource(R.drawable.bg6_6);
        pLeft.setBackgroundResource(0);pLeft.setBackgroundResource(R.drawable.bg4_4);
        pUp.setBackgroundResource(0);pUp.setBackgroundResource(R.drawable.bg2_2);
        pBottom.setBackgroundResource(0);pBottom.setBackgroundResource(R.drawable.bg8);
    }

    /**
     * Orientation 1 is Configuration.ORIENTATION_PORTRAIT and gives the spacer weight 66; any
     * other value, including landscape, gives 115.
     */
    public void setTextViewsWeight(Configuration newConfig)
    {
        TextView[] a = {txtSpaceDown};
        if(newConfig.orientation == 1)
        {
            for(TextView item:a)
            if(item != null) {
                // The copy takes only width and height, because getLayoutParams is typed as
                // ViewGroup.LayoutParams; margins and gravity from the layout file are not carried
                // over.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.getLayoutParams());
                if(item==txtSpaceDown)
                    params.weight = 66;
                else
                    params.weight = 36;
                item.setLayoutParams(params);
            }
        }else {
            for(TextView item:a)
                if(item != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.getLayoutParams());
                    if (item == txtSpaceDown)
                        params.weight = 115;
                    else
                        params.weight = 33;
                    item.setLayoutParams(params);
                }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        G.activityMenu = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen and no-title must be requested before setContentView, or requestWindowFeature
        // fails.
        if(G.isFullscreen)
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fehrest_activity);

        pRight =(LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout)findViewById(R.id.panLeft);
        pUp = (LinearLayout)findViewById(R.id.panUp);
        pBottom = (LinearLayout)findViewById(R.id.panBottom);

        txtSpaceDown = (TextView)findViewById(R.id.txtSpaceDown);


        // Preferences load before overrideFonts so the font passed in G.fontDefault reflects the
        // saved settings.
        G.loadPrefrences(this);

        Utills.overrideFonts(this, findViewById(android.R.id.content), G.fontDefault);

        // A single listener serves all nine tiles; it tells them apart only by the Integer tag
        // each tile receives below.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FehrestActivity.this, DoaListActivity.class);
                intent.putExtra("MenuID", (Integer) v.getTag());
                startActivity(intent);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        };

        // A fresh Configuration carries only the detected orientation, so one weighting method
        // serves both creation and later configuration changes.
        Configuration newConfig =new Configuration();
        newConfig.orientation= Utills.getScreenOrientation(this);
        setTextViewsWeight(newConfig);

        LinearLayout m1 = (LinearLayout) findViewById(R.id.m1);
        LinearLayout m2 = (LinearLayout) findViewById(R.id.m2);
        LinearLayout m3 = (LinearLayout) findViewById(R.id.m3);
        LinearLayout m4 = (LinearLayout) findViewById(R.id.m4);
        LinearLayout m5 = (LinearLayout) findViewById(R.id.m5);
        LinearLayout m6 = (LinearLayout) findViewById(R.id.m6);
        LinearLayout m7 = (LinearLayout) findViewById(R.id.m7);
        LinearLayout m8 = (LinearLayout) findViewById(R.id.m8);
        LinearLayout m9 = (LinearLayout) findViewById(R.id.m9);
        // Tiles do not map to ids in order: m1 opens menu 2, m5 opens menu 1, and so on;
        // DoaListActivity passes the id to Doa.getFehrestList.
        m1.setOnClickListener(listener);m1.setTag(2);
        m2.setOnClickListener(listener);m2.setTag(6);
        m3.setOnClickListener(listener);m3.setTag(3);
        m4.setOnClickListener(listener);m4.setTag(7);
        m5.setOnClickListener(listener);m5.setTag(1);
        m6.setOnClickListener(listener);m6.setTag(4);
        m7.setOnClickListener(listener);m7.setTag(5);
        m8.setOnClickListener(listener);m8.setTag(8);
        m9.setOnClickListener(listener);m9.setTag(9);

        TextView txtBookmark = (TextView)findViewById(R.id.txtBookmark);
        txtBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bookmark counts as set only when its Doa id is above 0; with the default 0 a
                // dialog explains that none is saved.
                int currentDoa = G.preferences.getInt("BookMarkDoa", 0);
                int currentPage = G.preferences.getInt("BookMarkPage", 0);
                int currentRow = G.preferences.getInt("BookMarkRow", 0);
                if (currentDoa > 0) {
                    Intent intent = new Intent(FehrestActivity.this, PageActivity.class);
                    intent.putExtra("Row", currentRow);
                    intent.putExtra("Page", currentPage);
                    intent.putExtra("Doa", currentDoa);
                    // Select 1 and PlayLoad false are sent here, while list rows in DoaListAdaptor
                    // send Select 0 and no PlayLoad.
                    intent.putExtra("Select", 1);
                    intent.putExtra("PlayLoad", false);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                } else
                    Utills.ShowDialog(FehrestActivity.this, getString(R.string.نشانه_ثبت_نشده));
            }
        });

        TextView txtLastRead = (TextView)findViewById(R.id.txtLastRead);
        txtLastRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the bookmark flow but reads the CurrentDoa, CurrentPage and CurrentRow
                // keys, with its own message when nothing has been read.
                int currentDoa = G.preferences.getInt("CurrentDoa", 0);
                int currentPage = G.preferences.getInt("CurrentPage", 0);
                int currentRow = G.preferences.getInt("CurrentRow", 0);
                if (currentDoa > 0) {
                    Intent intent = new Intent(FehrestActivity.this, PageActivity.class);
                    intent.putExtra("Row", currentRow);
                    intent.putExtra("Page", currentPage);
                    intent.putExtra("Doa", currentDoa);
                    intent.putExtra("Select", 1);
                    intent.putExtra("PlayLoad", false);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                } else
                    Utills.ShowDialog(FehrestActivity.this, getString(R.string.عدم_وجود_آخرین_مطالعه));
            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and Menu opens settings with a push-down transition; both
        // consume the key, and other keys use the default handling.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;   // consume.
            case KeyEvent.KEYCODE_MENU:
                startActivity(new Intent(this, SettingActivity.class));
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Preferences are reloaded after any returned result, whatever its codes.
        G.loadPrefrences(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
