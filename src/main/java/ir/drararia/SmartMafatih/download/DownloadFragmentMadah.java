/*
 * Builds the searchable list for the Madah download tab. onCreateView inflates the layout, loads
 * the list from Madah.getFehrestList(-1) and shows it through a DownloadMadahAdaptor. Every edit
 * of the search box is passed to the filter of the adapter kept in the static field. Each new view
 * replaces that static adapter, and the listener reads it through the class name.
 */
package ir.drararia.SmartMafatih.download;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.R;
import ir.drararia.SmartMafatih.model.Madah;

import java.util.ArrayList;

public class DownloadFragmentMadah extends Fragment {

    ArrayList<Madah> madahan;
    ListView listView;
    /**
     * Static, so it holds the adapter of the latest created view; the text listener below filters
     * through this field, not a local reference.
     */
    public static DownloadMadahAdaptor adptr1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.download_fragment_madah, container, false);
        madahan = Madah.getFehrestList(-1);
        listView = (ListView) v.findViewById(R.id.lstQuran);
        // Passes the same -1 used for the list lookup as the adapter's id argument.
        adptr1 = new DownloadMadahAdaptor(getActivity(), R.id.lstQuran, madahan, -1);
        listView.setAdapter(adptr1);

        EditText edtName = (EditText) v.findViewById(R.id.tab_inputSearch);
        edtName.setTypeface(G.fontDefault);
        edtName.setHint(G.context.getString(R.string.جستجوی_مداح));

        edtName.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Normalizes the query before filtering: Arabic yeh and alef maksura become
                // Persian yeh, and keheh becomes Arabic kaf, so both keyboard forms of these
                // letters reach the filter as one character.
                String without = cs.toString().replace('ي', 'ی').replace('ى', 'ی').replace('ک', 'ك');

                // When user changed the Text
                DownloadFragmentMadah.adptr1.getFilter().filter(without);
            }

            public void afterTextChanged(Editable arg0) {
            }
        });

        // Repeats the setAdapter call above with the same adapter.
        listView.setAdapter(adptr1);
        return v;
    }

}
