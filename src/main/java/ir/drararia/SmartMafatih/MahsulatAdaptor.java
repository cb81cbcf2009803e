/*
 * Supplies product rows for a list or drop-down. Each row is inflated from mahsulat_row: its image
 * is looked up by drawable name, its title and text are set in the default font, and its button
 * opens the item's link. Items are kept in Mahsulat rather than handed to the ArrayAdapter
 * superclass, which is why getCount reads that list directly.
 */
package ir.drararia.SmartMafatih;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.model.Mahsul;

import java.util.ArrayList;

public class MahsulatAdaptor extends ArrayAdapter<Mahsul> implements Filterable {


    public ArrayList<Mahsul> Mahsulat;
    Context contxt;


    public MahsulatAdaptor(Context context, int resource, ArrayList<Mahsul> objects) {
        super(context, resource);
        contxt = context;
        Mahsulat = objects;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        if (Mahsulat == null) {
            return 0;
        } else
            return Mahsulat.size();
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and binding as the normal rows.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(contxt);
        // A new row is inflated on every call; convertView is not reused.
        View style1v = inflater.inflate(R.layout.mahsulat_row, parent, false);

        Button BtnGotPage = (Button) style1v.findViewById(R.id.buttonGotPage);
        TextView TxtEsm = (TextView) style1v.findViewById(R.id.textViewEsm);
        TextView TxtMatn = (TextView) style1v.findViewById(R.id.textViewMatn);
        ImageView ImgAx = (ImageView) style1v.findViewById(R.id.imageViewAxMahsul);
        // Finds the drawable whose name equals the item's AxEsm; getIdentifier returns 0 when no
        // drawable matches.
        int id = contxt.getResources().getIdentifier(Mahsulat.get(position).AxEsm, "drawable", contxt.getPackageName());
        ImgAx.setImageResource(id);


        TxtMatn.setText(Utills.ReplaceAdadFarsi(Mahsulat.get(position).Matn));
        TxtMatn.setTypeface(G.fontDefault);
        BtnGotPage.setTypeface(G.fontDefault);
        TxtEsm.setText(Mahsulat.get(position).Titr);
        TxtEsm.setTypeface(G.fontDefault);

        BtnGotPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                if (Mahsulat.get(position).URL.contains("http://") || Mahsulat.get(position).URL.contains("https://"))
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(Mahsulat.get(position).URL));
                else

                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Mahsulat.get(position).URL));
                // NEW_TASK allows starting the activity from a context that is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utills.startActivityOrNotice(contxt, i);
            }
        });

        return style1v;
    }
}
