/*
 * Builds the support screen and wires six tappable text views to outgoing intents: the store
 * details page for this package, the phone dialer, an email chooser, a web page, a share chooser
 * and a fixed support channel page. In onCreate, the layout is inflated first. Then the four edge
 * panels are captured, the default font is applied to the whole tree, and the version line is
 * filled. onConfigurationChanged reuses those panel fields, so it depends on onCreate having
 * assigned them. attachBaseContext wraps the context with ViewPump before any of this runs.
 */
package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartMafatih.libs.Utills;

public class SupportActivity extends Activity {
    /**
     * Edge panels around the content. They stay null until onCreate assigns them, and
     * onConfigurationChanged dereferences all four.
     */
    LinearLayout pUp, pBottom, pLeft, pRight;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each panel's background is cleared with 0 and then set again, so the drawable is
        // reloaded from resources under the new configuration.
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
        // Both the fullscreen flag and the no-title feature are applied before setContentView,
        // because requestWindowFeature must run before content is set or the framework throws.
        if (G.isFullscreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.support_activity);
        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
        // Walks the tree under android.R.id.content, so it must follow setContentView; it also
        // covers every text view looked up later in this method.
        Utills.overrideFonts(this, findViewById(android.R.id.content), G.fontDefault);
        TextView txtAbout = (TextView) findViewById(R.id.txtAbout);
        TextView txtTitr3 = (TextView) findViewById(R.id.txtTitr3);
        // The version name goes through Utills.ReplaceAdadFarsi before being appended after the
        // string resource and a space.
        txtTitr3.setText(getString(R.string.نسخه) + " " + Utills.ReplaceAdadFarsi(G.versionName));
        final TextView txtRate = (TextView) findViewById(R.id.txtRate);
        final TextView txtWebsite = (TextView) findViewById(R.id.txtWebsite);
        final TextView txtMail = (TextView) findViewById(R.id.txtMail);
        final TextView txtTel = (TextView) findViewById(R.id.txtTel);
        TextView txtSupport = (TextView) findViewById(R.id.txtSupport);
        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                // The market scheme URI with this app's own package name targets its store details
                // page; launching is delegated to Utills.startActivityOrNotice, as the dial
                // handler also does.
                goToMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
                Utills.startActivityOrNotice(SupportActivity.this, goToMarket);
            }
        });
        txtTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever text txtTel displays becomes the number. ACTION_DIAL only opens the
                // dialer prefilled, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + txtTel.getText()));
                Utills.startActivityOrNotice(SupportActivity.this, intent);
            }
        });
        txtMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent email = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to mail-capable apps. The recipient
                // is the displayed txtMail text, wrapped in the String array that EXTRA_EMAIL
                // expects, and the subject is the app name.
                email.setType("message/rfc822");
                email.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{txtMail.getText().toString()});
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // If no activity can take the chooser intent, a short toast is shown instead of
                // letting ActivityNotFoundException propagate.
                try {
                    startActivity(Intent.createChooser(email, getString(R.string.ارسال_ایمیل)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SupportActivity.this,
                            R.string.بدون_برنامه_برای_ارسال_پیام, Toast.LENGTH_SHORT).show();
                }
            }
        });
        txtWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed website text is parsed as the URI, so it needs a scheme such as
                // https for a browser to match it.
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(txtWebsite.getText().toString()));
                startActivity(browserIntent);
            }
        });
        txtMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text comes from a format-string resource whose single placeholder is
                // filled with the app's store page address.
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(
                        getString(R.string.پیشنهاد_به_دوستان),
                        "https://cafebazaar.ir/app/ir.drararia.SmartMafatih/?l=fa"));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,
                        getString(R.string.معرفی_از_طریق)));
            }
        });
        txtSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the fixed support channel address in whichever app handles that web URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://eitaa.com/SupportChannel"));
                startActivity(browserIntent);
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so wrapping here puts ViewPump's inflation
        // interception in place for setContentView.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
