/*
 * Builds the searchable list for the Doa download tab. onCreateView inflates the layout, loads the
 * list from Doa.getFehrestList(-1) and wraps it in a DownloadDoaAdaptor. Each edit of the search
 * box is passed to that adapter's filter. The adapter lives in a static field that the text
 * listener reads through the class name, so every new view replaces it.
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
import ir.drararia.SmartMafatih.model.Doa;

import java.util.ArrayList;

public class DownloadFragmentDoa extends Fragment {

    ArrayList<Doa> doaList;
    ListView listView;
    /**
     * Static, so it always points at the adapter made by the most recent onCreateView; the search
     * listener filters whatever it holds.
     */
    public static DownloadDoaAdaptor adptr1;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.download_fragment_doa, container, false);
        doaList = Doa.getFehrestList(-1);
        listView = (ListView) v.findViewById(R.id.lstQuran);
        // Receives the same -1 that selected the list above.
        adptr1 = new DownloadDoaAdaptor(getActivity(), R.id.lstQuran, doaList, -1);
        listView.setAdapter(adptr1);

        EditText edtName = (EditText) v.findViewById(R.id.tab_inputSearch);
        edtName.setTypeface(G.fontDefault);
        edtName.setHint(G.context.getString(R.string.جستجوی_دعا));

        edtName.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Normalizes the query before filtering: Arabic yeh and alef maksura become
                // Persian yeh, and keheh becomes Arabic kaf, so either keyboard form of these
                // letters reaches the filter as one character.
                String without = cs.toString().replace('ي', 'ی').replace('ى', 'ی').replace('ک', 'ك');

                // When user changed the Text
                DownloadFragmentDoa.adptr1.getFilter().filter(without);
            }

            public void afterTextChanged(Editable arg0) {
            }
        });

        // Sets the adapter a second time; the list already shows it from the call above.
        listView.setAdapter(adptr1);
        return v;
    }
}
