/*
 * Builds the products list from four string arrays and passes it to MahsulatAdaptor with the
 * mahsulat_row layout. Each array index becomes one Mahsul. The screen's four edge panels have
 * their backgrounds reloaded whenever the configuration changes.
 */
package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.model.Mahsul;

import java.util.ArrayList;

/**
 * Products screen. The rows come from four parallel string arrays in the resources: image name,
 * URL or store package, title and text.
 */
public class MahsulatActivity extends Activity {
    /**
     * Edge panels found in onCreate; onConfigurationChanged uses them and expects onCreate to have
     * set them.
     */
    LinearLayout pUp, pBottom, pLeft, pRight;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing to 0 first matters because setting the same resource id again is skipped, so
        // only this forces the drawable to load again for the new configuration; each panel
        // follows the same pattern.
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
        // Full screen is applied from G.isFullscreen before the content view exists.
        if (G.isFullscreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature can only be requested before setContentView, so this call must stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mahsulat_activity);
        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
        // Runs after setContentView, because it walks the inflated tree and only affects views
        // that already exist.
        Utills.overrideFonts(this, findViewById(android.R.id.content), G.fontDefault);
        Resources res = getResources();
        String[] axEsm = res.getStringArray(R.array.MahsulAxEsm);
        String[] url = res.getStringArray(R.array.MahsulURL);
        String[] titr = res.getStringArray(R.array.MahsulTitr);
        String[] matn = res.getStringArray(R.array.MahsulMatn);
        ArrayList<Mahsul> mahsulat = new ArrayList<Mahsul>();
        // axEsm sets the row count, so the other three arrays need at least as many items, paired
        // by index; for example, index 2 of each array forms the third row.
        for (int i = 0; i < axEsm.length; i++)
            mahsulat.add(new Mahsul(axEsm[i], url[i], titr[i], matn[i]));
        ListView lstMahsulat = (ListView) findViewById(R.id.lstMahsulat);
        lstMahsulat.setAdapter(new MahsulatAdaptor(this, R.layout.mahsulat_row, mahsulat));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept inflation for every view in this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
