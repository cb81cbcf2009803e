/*
 * Builds the rows of a search result list, where each entry is a two-string array whose meaning
 * depends on the adapter type: a title hit holds an id and a name, while a text or translation hit
 * holds a row id and a code used to load a Matn. getView builds a fresh row for each position. It
 * highlights every occurrence of the filter in the loaded text through getSpannable, and it wires
 * the tap, the long-press and the favourite toggle. A tap on a title opens PageActivity at page 1.
 * A tap on a text hit either shows a bottom sheet or, when the hosting SearchActivity has a doaId,
 * returns the row and page to the caller and finishes. Only the first count entries are shown, and
 * count starts as the smaller of the list size and MaxItem.
 */
package ir.drararia.SmartMafatih.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cocosw.bottomsheet.BottomSheet;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import enums.AyeAdapterType;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.PageActivity;
import ir.drararia.SmartMafatih.R;
import ir.drararia.SmartMafatih.libs.Roozh;
import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.model.Doa;
import ir.drararia.SmartMafatih.model.Matn;

import java.util.ArrayList;
import java.util.Locale;

public class AyeAdapter extends ArrayAdapter<Object> implements Filterable {
    private Activity activity;
    /**
     * Search term highlighted in every text row; getSpannable lowercases it before its try block,
     * so it must not be null.
     */
    private String filter;

    /**
     * Same list object handed to ArrayAdapter, so both see any change to it; getView casts its
     * entries to String arrays.
     */
    public ArrayList<Object> aye_ha;
    /**
     * Number of rows reported to the list; when it is below aye_ha.size(), the later entries are
     * never built.
     */
    private int count;
    private AyeAdapterType ayeAdapterType;

    public AyeAdapter(Activity activity, int resource, ArrayList<Object> objects, String filter, AyeAdapterType ayeAdapterType, int MaxItem) {
        super(activity, resource, objects);
        this.activity = activity;
        this.filter = filter;
        aye_ha = objects;
        this.ayeAdapterType = ayeAdapterType;
        // Caps the visible rows: 120 results with MaxItem 50 give count 50, and 30 results give
        // 30.
        count = aye_ha.size() < MaxItem ? aye_ha.size() : MaxItem;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Callers must keep count at most aye_ha.size(), since getView reads aye_ha.get(position) for
     * every position below it.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Drop-down rows are built exactly like list rows.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row;

        // Stays an empty two-element array for any type other than the three search types, and is
        // captured for the bottom sheet title.
        String[] search_row_ha = new String[2];
        Matn matn = null;
        final int doaId;
        String txt2 = "";

        // A new row is inflated on every call and convertView is ignored, so text and listeners
        // are always set on a fresh view.
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        row = layoutInflater.inflate(R.layout.doa_list_row, parent, false);

        final TextView txtRowDoaName = row.findViewById(R.id.txtRowDoaName);
        TextView txtRowDoaIndex = row.findViewById(R.id.txtRowDoaIndex);
        final TextView txtRowResult = row.findViewById(R.id.txtRowResult);

        // Both typefaces are picked by index from font name arrays using the current G settings:
        // FontMenuID for the name and index, FontNameID for the result text.
        Typeface typeface = Typeface.createFromAsset(G.context.getAssets(), "fonts/" + G.context.getResources().getStringArray(R.array.FontMenuNames)[G.FontMenuID]);
        Typeface typefaceText = Typeface.createFromAsset(G.context.getAssets(), "fonts/" + G.context.getResources().getStringArray(R.array.FontNames)[G.FontNameID]);

        if (ayeAdapterType == AyeAdapterType.SEARCH_FEHREST) {
            // Title hits store the id at index 0 and the display name at index 1, and they show no
            // result line.
            search_row_ha = (String[]) aye_ha.get(position);
            doaId = Integer.valueOf(search_row_ha[0]);
            txtRowResult.setVisibility(View.GONE);
            txtRowDoaName.setText(search_row_ha[1]);

        } else if (ayeAdapterType == AyeAdapterType.SEARCH_MATN || ayeAdapterType == AyeAdapterType.SEARCH_TARJOME) {
            search_row_ha = (String[]) aye_ha.get(position);
            String rowId = search_row_ha[0]; // row ID
            String doaCode = search_row_ha[1]; // Doacode

            // Index 1 goes in as the first argument and index 0 as the second; the loaded Matn
            // supplies the doaId, name, text and translation for the row.
            matn = Matn.Load(Integer.valueOf(doaCode), Integer.valueOf(rowId));
            doaId = matn.doaId;

            txtRowResult.setVisibility(View.VISIBLE);
            txtRowDoaName.setText(matn.doaName);
            if (ayeAdapterType == AyeAdapterType.SEARCH_MATN) {

                txtRowResult.setTypeface(typefaceText);
                txtRowResult.setTextSize(G.fontSize + G.FontOffset);
                // The original text is shown but matching runs on searchText, so getSpannable maps
                // match positions back onto the shown text.
                txtRowResult.setText(getSpannable(matn.text, matn.searchText, filter), TextView.BufferType.SPANNABLE);
            } else {
                txtRowResult.setTypeface(G.fontMatn);
                txtRowResult.setTextSize(G.fontSizeTarjome + G.FontOffsetTarjome);
                // The translation is both shown and searched, so positions map straight across.
                txtRowResult.setText(getSpannable(matn.translate, matn.translate, filter), TextView.BufferType.SPANNABLE);
            }

        } else {
            // Other types get id 0, which the tap, long-press and toggle then act on.
            doaId = 0;
        }

        // The index is one-based and passed through Utills.ReplaceAdadFarsi, so position 0 shows
        // the converted form of "1".
        txt2 = Utills.ReplaceAdadFarsi("" + (position + 1));
        txtRowDoaIndex.setText(txt2);
        txtRowDoaIndex.setTextSize(Utills.getSize(activity, R.dimen.font_size_16));
        txtRowDoaName.setTextSize(Utills.getSize(activity, R.dimen.font_size_16));
        txtRowDoaName.setTypeface(typeface);
        txtRowDoaIndex.setTypeface(typeface);

        // Copies the listeners below can capture: the loaded row, which is null for title hits,
        // and the raw entry.
        final Matn finalMatn = matn;
        final String[] finalSearchRowHa = search_row_ha;
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (ayeAdapterType == AyeAdapterType.SEARCH_FEHREST) {
                    Intent intent = new Intent(activity, PageActivity.class);

                    // Title hits open the first row of page 1 with Select 0.
                    intent.putExtra("Row", Matn.getFirstRowByPage(1, doaId));
                    intent.putExtra("Page", 1);
                    intent.putExtra("Select", 0);
                    intent.putExtra("Doa", doaId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                } else {
                    // For text and translation hits, the hosting activity must be a
                    // SearchActivity; its doaId chooses between browsing with a bottom sheet and
                    // picking a row for the caller.
                    if (((SearchActivity) activity).doaId == null) {


                        final BottomSheet.Builder builder = new BottomSheet.Builder(activity)
                                .listener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case R.id.itemGotoQuran:
                                                Intent intent = new Intent(activity, PageActivity.class);

                                                // Go-to opens the hit's own page and row with Select
                                                // 1.
                                                intent.putExtra("Row", finalMatn.row);
                                                intent.putExtra("Page", finalMatn.pageNumber);
                                                intent.putExtra("Select", 1);
                                                intent.putExtra("Doa", doaId);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                                                break;

                                            // Shares the field the row was searched in: the
                                            // original text for text hits, the translation
                                            // otherwise.
                                            case R.id.itemShareAye:
                                                if (ayeAdapterType == AyeAdapterType.SEARCH_MATN) {
                                                    PageActivity.shareText(activity, finalMatn.text);
                                                } else {
                                                    PageActivity.shareText(activity, finalMatn.translate);
                                                }
                                                break;
                                        }
                                    }
                                });
                        builder.sheet(R.menu.bookmark_menu);
                        // The title falls back to the raw entry's second string when no Matn was
                        // loaded.
                        if (finalMatn == null) {
                            builder.title(finalSearchRowHa[1]);
                        } else {
                            builder.title(finalMatn.doaName);
                        }
                        builder.show();
                    }
                    else {
                        // Picking mode: the caller receives Row and Page in the result, and this
                        // screen closes.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("Row", finalMatn.row);
                        returnIntent.putExtra("Page", finalMatn.pageNumber);
                        activity.setResult(Activity.RESULT_OK, returnIntent);
                        activity.finish();
                    }

                }
            }
        });


        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A title row has no text row to open; it is left to the tap.
                if (finalMatn == null)
                    return false;
                Intent intent = new Intent(activity, PageActivity.class);

                intent.putExtra("Row", finalMatn.row);
                intent.putExtra("Page", finalMatn.pageNumber);
                intent.putExtra("Select", 1);
                intent.putExtra("Doa", doaId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                return true;
            }
        });
        final ToggleButton toggleButton = (ToggleButton) row.findViewById((R.id.tglFav));

        // The favourite toggle is hidden, and it is unchecked before its listener is attached, so
        // this reset never adds or clears a favourite.
        toggleButton.setVisibility(View.GONE);
        toggleButton.setChecked(false);
        toggleButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    Doa.addFavorite(doaId);
                    Crouton.makeText(activity, R.string.نشان_شد, G.INFO_STYLE).show();
                } else {
                    Doa.clearFavorite(doaId);
                    Crouton.makeText(activity, R.string.نشان_حذف_شد, G.INFO_STYLE).show();
                }
            }
        });
        return (row);
    }

    /**
     * Expects a yyyyMMdd date in characters 0 to 7, one separator at 8, and hour and minute in
     * characters 9 to 12. The date goes through Roozh.GregorianToPersian and the time is appended
     * as HH:mm; shorter input throws from substring.
     */
    private String gatCreateDate(String txtCreateDate) {
        int xyear = Integer.valueOf(txtCreateDate.substring(0, 4).toString());
        int xmonth = Integer.valueOf(txtCreateDate.substring(4, 6).toString());
        int xday = Integer.valueOf(txtCreateDate.substring(6, 8).toString());


        Roozh roozh = new Roozh();
        roozh.GregorianToPersian(xyear, xmonth, xday);

        return roozh.toString() + " " + txtCreateDate.substring(9, 11) + ":" + txtCreateDate.substring(11, 13);
    }

    /**
     * Returns sourceText with a yellow background over each occurrence of filter found in
     * matchText, matched case-insensitively under Locale.US.
     */
    private Spannable getSpannable(String sourceText, String matchText, String filter) {
        int start = -1;
        int end = -1;
        int spanLen = 0;
        String sa = matchText.toLowerCase(Locale.US);
        String fi = filter.toLowerCase(Locale.US);
        Spannable spannable;
        // Characters in tashkil do not advance the position count in sourceText; each character of
        // tashkilOFF is also in tashkil, so it adds nothing and then takes one away.
        String tashkil = "\u0640\u06DB\u06D9\u06E6\u06D8\u06E5\u0654\u0653\u06E2\u064B\u06EC\u06DC\u06E3\u0655\u06E7\u06E8\u06ED\u06EB\u06EA\u06E9\u06DF\u06E0\u064C\u064D\u064E\u064F\u0650\u0652\u0651\u0670\u06DE\u06D6\u06D7\u06DA";
        String tashkilOFF = "\u06D9\u0640\u06DB\u06D6\u06D7\u06D8\u06da";
        try {
            int j = sa.indexOf(fi);
            // With no source text, matchText itself is shown and both lists are emptied, so each
            // character counts once and positions match one to one.
            if (sourceText.equals("")) {
                sourceText = sa;
                tashkil = "";
                tashkilOFF = "";
            } else {
                tashkil = "\u0640\u06DB\u06D9\u06E6\u06D8\u06E5\u0654\u0653\u06E2\u064B\u06EC\u06DC\u06E3\u0655\u06E7\u06E8\u06ED\u06EB\u06EA\u06E9\u06DF\u06E0\u064C\u064D\u064E\u064F\u0650\u0652\u0651\u0670\u06DE\u06D6\u06D7\u06DA";
                tashkilOFF = "\u06D9\u0640\u06DB\u06D6\u06D7\u06D8\u06da";
            }

            spannable = new SpannableString(sourceText);
            // Each pass finds the next match at or after i and resumes one past its start, so
            // overlapping matches are highlighted too.
            for (int i = 0; i < sa.length() && j != -1; i = j + 1) {
                j = sa.indexOf(fi, i);
                // spanLen is the match end in matchText: a filter of length 3 found at j 5 gives
                // 8.
                spanLen = fi.length() + j;
                if (j == -1)
                    break;
                start = 0;
                end = 0;
                int counter = 0;
                // map match positions (counted without diacritics) to positions in the source text
                for (int k = 0; k < sourceText.length(); k++) {
                    if (counter == spanLen) {
                        end = k;
                        break;
                    }
                    String a = sourceText.substring(k, k + 1);

                    if (a.equals("\u06DE")) {
                        j += 1;
                        spanLen += 1;
                    }

                    int s = tashkil.indexOf(a);
                    // Worked case with no listed characters: source abc with filter b gives j 1
                    // and spanLen 2; k 1 sets start to 1 and k 2 sets end to 2, so only b is
                    // coloured.
                    if (counter == j) {
                        start = k;
                    } else if (counter == spanLen) {
                        end = k;
                        break;
                    }
                    if (s == -1)
                        counter++;
                    if (tashkilOFF.indexOf(a) >= 0)
                        counter--;
                }

                // If the end bound was never reached, the match ends with the text and so does the
                // span.
                if (end == 0)
                    end = sourceText.length();

                // Empty or reversed ranges are not coloured.
                if (start != -1 && start < end) {


                    spannable.setSpan(new BackgroundColorSpan(0xFFFFFF00), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        } catch (Exception e) {
            // Any failure while mapping, such as setSpan rejecting an out-of-range span, gives the
            // text back with no highlight.
            spannable = new SpannableString(sourceText);
        }
        return spannable;

    }

}
