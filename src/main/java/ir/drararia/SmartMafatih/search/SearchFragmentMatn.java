/*
 * Searches with Matn.search and shows the hits in a list that loads more rows as the user scrolls
 * to its end. The search is limited by the doaId of the host activity, which must be a
 * SearchActivity because onCreateView and both triggers cast getActivity() to it. onCreateView
 * inflates search_fragment, stores its views in static fields, shows a title only when doaId is
 * set, and wires the button and the keyboard's search action to StartSearch with 10. StartSearch
 * depends on those static fields, so it needs onCreateView to have run first.
 */
package ir.drararia.SmartMafatih.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import enums.AyeAdapterType;

import ir.drararia.SmartMafatih.R;
import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.model.Doa;
import ir.drararia.SmartMafatih.model.Matn;

import java.util.ArrayList;

public class SearchFragmentMatn extends Fragment {

	public SearchFragmentMatn() {}

	/**
	 * Static so the static StartSearch can use them; each new view of this fragment overwrites
	 * them, and StartSearch acts on the latest.
	 */
	public static EditText edtSearchText;
	public static TextView txtSearchResult;
	public static ListView lstSearch;
	public static CheckBox chkWholeWord;
	public static ImageView btnSearch;
	public static TextView txtSearchTitle;
	
	/**
	 * Validates the typed text, runs Matn.search with dua_id (passed through even when null), then
	 * either shows a paged AyeAdapter or hides the list and shows the not-found string.
	 */
	public static void StartSearch(final Activity activity, final int default_count, final Integer dua_id) {

		final Editable pattern = edtSearchText.getText();
		final boolean allWord = chkWholeWord.isChecked();

		// An empty box ends here with a dialog, leaving the earlier results on screen.
		if (pattern.length() < 1) {
			Utills.ShowDialog(activity, activity.getString(R.string.عبارت_جستجو_را_وارد_فرمایید), false);
			return;
		}
		
		// Both Ye forms become one code point and Kaf becomes the other, so typing either variant
		// yields the same pattern for both the search and the adapter.
		String pattern__ = pattern
				.toString()
				.replace('\u064A', '\u06CC')		// Arabic Ye to Farsi Ye
				.replace('\u0649', '\u06CC') 		// Arabic Alef Maksure to Farsi Ye
				.replace('\u06A9', '\u0643');		// Farsi Kaf to Arabic Kaf
		
		// count below is final so the scroll listener can capture it as the upper limit.
		final ArrayList moez_list = Matn.search(activity, pattern__, allWord, dua_id);
		
		final int count = moez_list.size();
		if (count > 0)
		{
			// The count is prefixed to the resource string, e.g. 7 hits gives "7" followed by it.
			txtSearchResult.setText(count + activity.getString(R.string.مورد_یافت_شد));
			txtSearchResult.setVisibility(View.VISIBLE);
			lstSearch.setVisibility(View.VISIBLE);
			// A separate ArrayList with the same elements is given to the adapter.
			ArrayList array = new ArrayList<>();
			array.addAll(moez_list);
			final AyeAdapter saa = new AyeAdapter(activity, R.id.lstQuran, array, pattern__, AyeAdapterType.SEARCH_MATN, default_count);
			// A fresh listener per search, bound to this search's adapter and count, replaces the
			// one set by any earlier search.
			lstSearch.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState){}
				
				// Show 5 more rows each time the end of the list is reached
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// Reached the end when first plus visible rows covers all rows, e.g. 8 + 4 >=
					// 12.
					boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
					
					if(loadMore) 
					{
						// Adds 5 rows while that stays within count, else snaps to count: with
						// count 12 and getCount() at 10, 15 > 12 so it sets 12; at 12 both
						// branches are skipped, so no further refresh.
						if(saa.getCount() + 5 <= count)
						{
							saa.setCount(saa.getCount() + 5);
							saa.notifyDataSetChanged();						
						}
						else if(saa.getCount() != count)
						{
							saa.setCount(count);
							saa.notifyDataSetChanged();
						}
					}
				}
			});		
			lstSearch.setAdapter(saa);
		}
		else
		{
			// No hits: the list is hidden rather than emptied, so the old adapter stays attached.
			lstSearch.setVisibility(View.GONE);
			txtSearchResult.setText(activity.getString(R.string.یافت_نشد));
			txtSearchResult.setVisibility(View.VISIBLE);
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.search_fragment, container, false);
		
		edtSearchText = (EditText) view.findViewById(R.id.edtSearchText);
		lstSearch = (ListView) view.findViewById(R.id.lstSearch);
		txtSearchResult = (TextView) view.findViewById(R.id.txtSearchResult);
		txtSearchTitle = (TextView) view.findViewById(R.id.txtSearchTitle);
		// A null doaId hides the title; otherwise the title is the resource prefix followed by the
		// name of Doa.Load(doaId).
		if( ((SearchActivity) getActivity()).doaId == null)
		{
			txtSearchTitle.setVisibility(View.GONE);			
		}
		else
		{
			txtSearchTitle.setVisibility(View.VISIBLE);
			txtSearchTitle.setText(getActivity().getString(R.string.جستجو_در_) + Doa.Load(((SearchActivity) getActivity()).doaId).name + "");
		}
		chkWholeWord = (CheckBox) view.findViewById(R.id.chkWholeWord);

		// Set Search Button
		btnSearch = (ImageView) view.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// doaId is read at click time, so the current value on the activity is used.
				StartSearch(getActivity(), 10, ((SearchActivity) getActivity()).doaId);
				// Hide Keyboard
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(edtSearchText.getWindowToken(), 0);
			}
		});
	
		edtSearchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Any edit hides the result line so the count from the previous text disappears.
				txtSearchResult.setVisibility(View.GONE);
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {	}
		});

		edtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int action, KeyEvent event) {
				// Only the search action runs a search, yet true is returned for every action, so
				// the editor treats all of them as handled.
				if(action == EditorInfo.IME_ACTION_SEARCH)
				{
					StartSearch(getActivity(), 10, ((SearchActivity) getActivity()).doaId);
					// Hide Keyboard
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(edtSearchText.getWindowToken(), 0);
				}
				return true;
			}
		});
		return view;
	}
}
