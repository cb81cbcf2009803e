/*
 * Backs a list of Doa entries, building each row with the name in the menu font, a favorite
 * toggle, and a click action that opens PageActivity at the entry's first page. Doaha is the list
 * currently shown and DoahaBackup is the list given at construction. The Filter from getFilter
 * matches names against DoahaBackup, and publishResults replaces Doaha with the result. getCount
 * and getView then read the new list. Each row is animated up or down depending on whether its
 * position is past the last row drawn.
 */
package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import ir.drararia.SmartMafatih.model.Doa;
import ir.drararia.SmartMafatih.model.Matn;

import java.util.ArrayList;

public class DoaListAdaptor extends ArrayAdapter<Doa> implements Filterable
{
    Activity activity;
    /**
     * Shown list; each filter result replaces it, so positions given to getView index into it
     * rather than into the original.
     */
    public ArrayList<Doa> Doaha;
    /**
     * List given to the constructor, at first the same instance as Doaha; filters search it so a
     * shorter result never limits the next query.
     */
    public ArrayList<Doa> DoahaBackup;

    /**
     * id goes to ArrayAdapter as its layout resource, but getView builds rows from doa_list_row
     * and does not use it.
     */
    public DoaListAdaptor(Activity activity, int id, ArrayList<Doa> Doa) {
        super(activity, id, Doa);
        this.activity = activity;
        this.Doaha=Doa;
        DoahaBackup = Doa;
    }

    @Override
    public int getCount() {
        // A null list shows as empty: filter(null) leaves results.values null, publishResults
        // stores that in Doaha, and the count becomes 0.
        if(Doaha== null) return 0;
        return Doaha.size();
    }



    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);

    }
    /**
     * Position of the last row drawn; starting at -1 makes row 0 count as moving down, so it gets
     * up_from_bottom.
     */
    private int lastPosition = -1;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater=LayoutInflater.from(activity);
        // convertView is ignored, so each call inflates a new row and loads the typeface from
        // assets again.
        View rowView= inflater.inflate(R.layout.doa_list_row, parent, false);
        Typeface faceDuaName = Typeface.createFromAsset(G.context.getAssets(), "fonts/" + G.context.getResources().getStringArray(R.array.FontMenuNames)[G.FontMenuID]);
        TextView txtRowDoaName= (TextView) rowView.findViewById(R.id.txtRowDoaName);
        txtRowDoaName.setText(Doaha.get(position).name);
        txtRowDoaName.setTypeface(faceDuaName);
        txtRowDoaName.setTextSize(16);
        TextView txtRowDoaIndex= (TextView) rowView.findViewById(R.id.txtRowDoaIndex);
        TextView txtRowResult= (TextView) rowView.findViewById(R.id.txtRowResult);
        txtRowDoaIndex.setVisibility(View.GONE);
        txtRowResult.setVisibility(View.GONE);
        ToggleButton tglFav = (ToggleButton)rowView.findViewById(R.id.tglFav);
        tglFav.setVisibility(View.VISIBLE);
        // The initial state is set before the listener is attached, so showing a saved favorite
        // does not call addFavorite again or show a message.
        tglFav.setChecked(Doaha.get(position).favorite);
        tglFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // position is captured when the row is built and looked up in Doaha when the
                    // toggle fires, so it indexes whatever list is shown at that moment.
                    Doaha.get(position).addFavorite();
                    Crouton.makeText(activity, R.string.نشان_شد, G.INFO_STYLE).show();
                } else {
                    Doaha.get(position).clearFavorite();
                    Crouton.makeText(activity, R.string.نشان_حذف_شد, G.INFO_STYLE).show();
                }
            }
        });
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(activity, PageActivity.class);
                // The entry always opens at page 1, starting from the first row Matn reports for
                // that page of this entry, with Select 0.
                i.putExtra("Row",Matn.getFirstRowByPage(1, Integer.valueOf(Doaha.get(position).id)));
                i.putExtra("Page",1);
                i.putExtra("Select",0);
                i.putExtra("Doa", Integer.valueOf(Doaha.get(position).id));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        // Example: drawing row 5 after row 4 uses up_from_bottom; drawing row 3 after row 5 uses
        // down_from_top.
        Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        rowView.startAnimation(animation);
        lastPosition = position;
        return rowView;
    }
    @Override
    public Filter getFilter() {

        return new Filter() {

            // Captures DoahaBackup when the Filter is created; getFilter builds a new Filter on
            // each call, and DoaListActivity calls it on every text change.
            ArrayList<Doa> orig = DoahaBackup;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<Doa> filteredArrayList = new ArrayList<Doa>();
                // Falls back to the shown list only when no backup list exists.
                if (orig == null)
                    orig = Doaha;
                // Matching is a plain case-sensitive substring test on the name; an empty query
                // matches every entry, because contains("") is true, which restores the full list.
                if (constraint != null) {
                    ArrayList<Doa> o = orig;
                    if (o != null && o.size() > 0) {
                        for (final Doa g : o) {
                            if (g.name.contains(constraint.toString()))
                                filteredArrayList.add(g);
                        }
                    }
                    results.values = filteredArrayList;
                }
                // For a null constraint values stays null, which getCount shows as zero rows.
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Only the shown list is replaced; DoahaBackup is untouched, so the next query
                // still searches every entry.
                Doaha = (ArrayList<Doa>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
