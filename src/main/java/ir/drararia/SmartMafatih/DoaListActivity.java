/*
 * Shows the entries of one menu group as a list, with a search box that narrows the list as the
 * user types. onCreate reads the "MenuID" extra, loads the entries through Doa.getFehrestList and
 * sets the header. It then hands the list to DoaListAdaptor, whose filter the text watcher drives
 * on every change. The activity holds its place in G.activityDoaList from onStart until onDestroy,
 * and reloads preferences when it is created and after a started activity returns a result.
 */
package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.model.Doa;

import java.util.ArrayList;

public class DoaListActivity extends Activity
{
    /**
     * Border panels whose backgrounds are reset on configuration change; they are assigned in
     * onCreate, which must run before onConfigurationChanged uses them.
     */
    LinearLayout pRight,pLeft,pUp,pBottom;
    @Override
    protected void onStart() {
        super.onStart();
        G.activityDoaList = this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Setting 0 first clears the stored resource id, because setBackgroundResource ignores a
        // call with the id already set; the second call then loads the drawable again under the
        // new configuration.
        pRight.setBackgroundResource(0);pRight.setBackgroundResource(R.drawable.bg6_6);
        pLeft.setBackgroundResource(0);pLeft.setBackgroundResource(R.drawable.bg4_4);
        pUp.setBackgroundResource(0);pUp.setBackgroundResource(R.drawable.bg2_2);
        pBottom.setBackgroundResource(0);pBottom.setBackgroundResource(R.drawable.bg8_8);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        G.activityDoaList = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature are applied before setContentView, since
        // requestWindowFeature fails once content has been set.
        if(G.isFullscreen)
            getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.doa_list_activity);
        // Premium status only moves from false to true here: a true value already in G is kept,
        // otherwise the "SALAM" preference decides, defaulting to false.
        G.mIsPremium = G.mIsPremium || G.preferences.getBoolean("SALAM",false);
        Utills.overrideFonts(this, findViewById(android.R.id.content), G.fontDefault);
        pRight =(LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout)findViewById(R.id.panLeft);
        pUp = (LinearLayout)findViewById(R.id.panUp);
        pBottom = (LinearLayout)findViewById(R.id.panBottom);
        G.loadPrefrences(this);
        Bundle b =getIntent().getExtras();
        // With no extras the list falls back to menu 1; if extras exist but lack "MenuID", getInt
        // returns 0 instead.
        int mi =1;
        if( b != null)
            mi = b.getInt("MenuID");
        EditText edtInputSearch = (EditText)findViewById(R.id.tab_inputSearch);
        ListView lvTab = (ListView)findViewById(R.id.tab_lv);
        TextView txtListHeader = (TextView) findViewById(R.id.txtListHeader);
        Typeface faceMenu = Typeface.createFromAsset(G.context.getAssets(), "fonts/" + G.context.getResources().getStringArray(R.array.FontMenuNames)[G.FontMenuID]);
        txtListHeader.setTypeface(faceMenu);
        final ArrayList<Doa> Doas = new ArrayList<Doa>();
        ArrayList<Doa> Doaha = Doa.getFehrestList(mi);
        // Id -100 gets a fixed header string; any other id reads the header from element 0, so its
        // list must not be empty.
        if(mi==-100)
            txtListHeader.setText("فهرست برگزیده شخصی");
        else
            txtListHeader.setText(Doaha.get(0).faslTitle);
        // The adapter keeps Doaha as both its shown list and its backup, so each search runs
        // against this full list.
        final DoaListAdaptor lvAdapter = new DoaListAdaptor(this,R.id.lstQuran,Doaha);
        edtInputSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        edtInputSearch.setTypeface(G.fontDefault);
        edtInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before filtering, Arabic yeh 'ي' becomes Persian yeh 'ی' and Persian keheh 'ک'
                // becomes Arabic kaf 'ك', so typed letters take one fixed form; the Filter then
                // matches on a background thread.
                lvAdapter.getFilter().filter(s.toString().replace('ي', 'ی').replaceAll("ک", "ك"));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lvTab.setAdapter(lvAdapter);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity and consumes the key; every other key goes to the default
        // handling.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;   // consume.
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Preferences are reloaded after any returned result, whatever the request or result code,
        // so changes made in the child activity take effect.
        G.loadPrefrences(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
