/*
 * Builds the text appearance settings screen. Spinners pick the translation mode, the menu font,
 * the Arabic font, the translation font and the smart action. Two seek bars set the font sizes,
 * and one shared colour-picker dialog sets the text, highlight and background colours. Each choice
 * is written to G.preferences, and some choices also go into the matching static field on G. The
 * three sample TextViews then update at once, and refreshArabiSample rebuilds the Arabic sample
 * from the saved preferences.
 */
package ir.drararia.SmartMafatih.setting;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.R;
import ir.drararia.SmartMafatih.libs.Utills;

public class SettingFragmentText extends Fragment {
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them after a
	 * configuration change or process restore.
	 */
	public SettingFragmentText() {
	}

	private TextView txtArabiSample, txtMenuSample, txtFarsiSample;
	/**
	 * These are static, so other classes can reach them and every onCreateView call overwrites
	 * them with the views of the newest layout.
	 */
	public static AppCompatSpinner spinTranslateType, spinFontMenu, spinFontName, spinFontTarjomeName, spinSmartAction;

	private AppCompatSeekBar fontSeekBar, fontSeekBarTarjome;
	private LinearLayout pTafsirTarjomeSetting;
	/**
	 * Each counter is 0 until its spinner's listener has run once, so each listener can tell the
	 * first callback apart from a real user choice.
	 */
	private int spinTranslateTypeCount = 0, spinFontNameCount = 0, spinFontTarjomeNameCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_fragment_text, container, false);
		// The sample views must be bound before refreshArabiSample runs, because it writes
		// straight into txtArabiSample.
		pTafsirTarjomeSetting = (LinearLayout) view.findViewById(R.id.pTafsirTarjomeSetting);
		txtFarsiSample = (TextView) view.findViewById(R.id.txtFarsiSample);
		txtArabiSample = (TextView) view.findViewById(R.id.txtArabiSample);
		txtMenuSample = (TextView) view.findViewById(R.id.txtMenuSample);
		refreshArabiSample();
		txtFarsiSample.setTypeface(G.fontMatn);
		txtFarsiSample.setTextSize(G.fontSizeTarjome + G.FontOffsetTarjome);
		txtFarsiSample.setTextColor(G.TextColor);

		txtArabiSample.setBackgroundColor(G.BackgroundColor);
		txtFarsiSample.setBackgroundColor(G.BackgroundColor);
		// The menu font file name comes from FontMenuNames, indexed by the saved menu font id.
		// FontMenuNames must line up in order and length with the FontMenuTitles shown in
		// spinFontMenu.
		txtMenuSample.setTypeface(
				Typeface.createFromAsset(G.context.getAssets(), "fonts/" + getResources().getStringArray(R.array.FontMenuNames)[G.FontMenuID]));

		spinTranslateType = (AppCompatSpinner) view.findViewById(R.id.spinTranslateType);
		String[] spinTitles = getResources().getStringArray(R.array.TarnslateTypeTitles);
		// getDropDownView returns getView, so the open list uses the same spinner_item row as the
		// closed spinner. The same pattern repeats for every adapter below.
		ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, spinTitles) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};
		spinTranslateType.setAdapter(adapter);
		// The tafsir/translation panel is shown only for a non-zero translation type, and position
		// 0 hides it.
		if (G.DetailNoneAyePage == 0)
			pTafsirTarjomeSetting.setVisibility(View.GONE);
		else pTafsirTarjomeSetting.setVisibility(View.VISIBLE);

		spinTranslateType.setSelection(G.DetailNoneAyePage);
		spinTranslateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences.Editor editor = G.preferences.edit();
				// The position is saved on every callback, including the first. The panel toggle
				// and G.resetTranslatePos run only from the second callback onwards, so opening
				// the screen does not reset the translate position.
				G.DetailNoneAyePage = spinTranslateType.getSelectedItemPosition() ;
				editor.putInt("DetailNoneAyePage", G.DetailNoneAyePage);
				editor.apply();
				refreshArabiSample();
				if (spinTranslateTypeCount > 0) {
					if (spinTranslateType.getSelectedItemPosition() == 0)
						pTafsirTarjomeSetting.setVisibility(View.GONE);
					else pTafsirTarjomeSetting.setVisibility(View.VISIBLE);

					G.resetTranslatePos();
				}
				spinTranslateTypeCount++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinFontMenu = (AppCompatSpinner) view.findViewById(R.id.spinFontMenu);

		String[] spinFontMenuTitles = getResources().getStringArray(R.array.FontMenuTitles);
		ArrayAdapter adapter4 = new ArrayAdapter(getActivity(), R.layout.spinner_item, spinFontMenuTitles) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};
		spinFontMenu.setAdapter(adapter4);

		spinFontMenu.setSelection(G.FontMenuID);
		spinFontMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
			                           int arg2, long arg3) {
				// This listener has no counter, so the first callback also rewrites fontMenuID
				// with the position preselected from G.FontMenuID. It updates only the preference
				// and the sample, not G.FontMenuID.
				txtMenuSample.setTypeface(
						Typeface.createFromAsset(G.context.getAssets(), "fonts/" + getResources().getStringArray(R.array.FontMenuNames)[spinFontMenu.getSelectedItemPosition()]));
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putInt("fontMenuID", spinFontMenu.getSelectedItemPosition());
				editor.apply();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		spinFontName = (AppCompatSpinner) view.findViewById(R.id.spinFontName);

		String[] spinFontTitles = getResources().getStringArray(R.array.FontTitles);
		ArrayAdapter adapter5 = new ArrayAdapter(getActivity(), R.layout.spinner_item, spinFontTitles) {
			@Override

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};
		spinFontName.setAdapter(adapter5);
		// The listener is cleared while the saved position is applied, and the counter in the new
		// listener then skips the first callback that reaches it.
		spinFontName.setOnItemSelectedListener(null);
		spinFontName.setSelection(G.FontNameID);

		spinFontName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			                           long arg3) {
				// The id is saved with apply() before refreshArabiSample runs. apply() updates the
				// in-memory preferences at once, so refreshArabiSample reads the new FontNameID
				// and draws the sample in the chosen Arabic font.
				if (spinFontNameCount > 0) {
					G.FontNameID = spinFontName.getSelectedItemPosition();
					SharedPreferences.Editor editor = G.preferences.edit();
					editor.putInt("FontNameID", G.FontNameID);
					editor.apply();
					txtMenuSample.setTypeface(
							Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getResources().getStringArray(R.array.FontMenuNames)[G.preferences.getInt("fontMenuID", 0)]));

					refreshArabiSample();
				}
				spinFontNameCount++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		spinSmartAction = (AppCompatSpinner) view.findViewById(R.id.spinSmartShortAction);

		String[] spinSmartActionTitles = getResources().getStringArray(R.array.SmartActionTitles);
		ArrayAdapter adapter6 = new ArrayAdapter(getActivity(), R.layout.spinner_item, spinSmartActionTitles) {
			@Override

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};
		spinSmartAction.setAdapter(adapter6);
		spinSmartAction.setSelection(G.SmartActionID);
		// The smart action choice is only persisted, under "SmartShortActionID". No G field or
		// preview changes here.
		spinSmartAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			                           long arg3) {

				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putInt("SmartShortActionID", spinSmartAction.getSelectedItemPosition());
				editor.apply();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// A single dialog is built per view and shared by all three colour buttons. The
		// transparent window background lets the color_picker layout draw its own frame.
		final Dialog customDialog = new Dialog(
				getActivity());
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		customDialog.setContentView(R.layout.color_picker);
		final ColorPicker picker = (ColorPicker) customDialog.findViewById(R.id.picker);
		final SVBar svBar = (SVBar) customDialog.findViewById(R.id.svbar);
		final OpacityBar opacityBar = (OpacityBar) customDialog.findViewById(R.id.opacitybar);
		// Each colour button carries its current colour as an Integer tag. The picker starts from
		// that tag, with the old and new centre both set to it, so cancelling shows no change.
		final View.OnClickListener onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Button b = (Button) v;

				picker.addSVBar(svBar);
				picker.addOpacityBar(opacityBar);
				// The unboxing cast needs every button's tag to be an Integer. The tags are set
				// when the buttons are created and again after each OK.
				int selected = (int) b.getTag();
				picker.setNewCenterColor(selected);
				picker.setOldCenterColor(selected);
				picker.setColor(selected);
				Button btnOK = (Button) customDialog.findViewById(R.id.btnOK);
				// The OK listener is replaced on every open, so it captures the button that opened
				// the dialog this time. Otherwise the colour would go to whichever button opened
				// it first.
				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						b.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, picker.getColor()), null, null, null);
						b.setTag(picker.getColor());
						b.setTextColor(picker.getColor());

						SharedPreferences.Editor editor = G.preferences.edit();

						// The button id decides which G field and preference key get the colour.
						// For example, opening from btnSetBackgroundColor and pressing OK stores
						// G.BackgroundColor under "BackgroundColor", and then both sample
						// backgrounds are repainted.
						switch (b.getId()) {
							case R.id.btnSetTextColor:
								G.TextColor = picker.getColor();
								editor.putInt("TextColor", G.TextColor);
								break;
							case R.id.btnSetHighlightTextColor:
								G.HighLightTextColor = picker.getColor();
								editor.putInt("HighLightTextColor", G.HighLightTextColor);
								break;
							case R.id.btnSetBackgroundColor:
								G.BackgroundColor = picker.getColor();
								editor.putInt("BackgroundColor", G.BackgroundColor);
								break;
						}
						editor.apply();
						txtFarsiSample.setTextColor(G.TextColor);
						txtArabiSample.setBackgroundColor(G.BackgroundColor);
						txtFarsiSample.setBackgroundColor(G.BackgroundColor);

						customDialog.dismiss();
						// This refresh redraws the Arabic sample from preferences, so a new text
						// or highlight colour shows in it too.
						refreshArabiSample();
					}
				});
				Button btnCancel = (Button) customDialog.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				customDialog.show();

			}
		};

		// The three buttons start with their saved colour as text colour, as a 12-unit swatch
		// drawable and as their tag, which the click handler reads.
		Button btnTextColor = (Button) view.findViewById(R.id.btnSetTextColor);
		Button btnHighlightTextColor = (Button) view.findViewById(R.id.btnSetHighlightTextColor);
		Button btnBackgroundColor = (Button) view.findViewById(R.id.btnSetBackgroundColor);
		btnTextColor.setOnClickListener(onclick);
		btnTextColor.setTextColor(G.TextColor);
		btnTextColor.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, G.TextColor), null, null, null);
		btnTextColor.setTag(G.TextColor);

		btnHighlightTextColor.setOnClickListener(onclick);
		btnHighlightTextColor.setTextColor(G.HighLightTextColor);
		btnHighlightTextColor.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, G.HighLightTextColor), null, null, null);
		btnHighlightTextColor.setTag(G.HighLightTextColor);

		btnBackgroundColor.setOnClickListener(onclick);
		btnBackgroundColor.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, G.BackgroundColor), null, null, null);
		btnBackgroundColor.setTextColor(G.BackgroundColor);
		btnBackgroundColor.setTag(G.BackgroundColor);

		fontSeekBar = (AppCompatSeekBar) view.findViewById(R.id.seekBarfont);
		// The progress is set before the listener is attached, so showing the saved size does not
		// write it back.
		fontSeekBar.setProgress(G.fontSize);
		fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
			                              boolean fromUser) {
				SharedPreferences.Editor editor = G.preferences
						.edit();
				// The raw progress is stored, and the displayed size adds G.FontOffset, so
				// progress 0 shows G.FontOffset. G.fontSize is not changed here, but
				// refreshArabiSample reads "fontSize" from preferences and keeps the slider value.
				editor.putInt("fontSize", progress);
				editor.apply();
				txtArabiSample.setTextSize(progress + G.FontOffset);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		spinFontTarjomeName = (AppCompatSpinner) view.findViewById(R.id.spinFontTarjomeName);

		String[] spinFontTarjomeTitles = getResources().getStringArray(R.array.FontTarjomeTitles);
		ArrayAdapter adapter7 = new ArrayAdapter(getActivity(), R.layout.spinner_item, spinFontTarjomeTitles) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};

		spinFontTarjomeName.setAdapter(adapter7);
		spinFontTarjomeName.setOnItemSelectedListener(null);
		spinFontTarjomeName.setSelection(G.FontTarjomeNameID);

		spinFontTarjomeName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			                           long arg3) {
				if (spinFontTarjomeNameCount > 0) {
					// The translation font id indexes FontTarjomeNames, which must line up with
					// FontTarjomeTitles. Reading the preference right after apply() returns this
					// new id.
					G.FontTarjomeNameID = spinFontTarjomeName.getSelectedItemPosition();
					SharedPreferences.Editor editor = G.preferences.edit();
					editor.putInt("FontTarjomeNameID", G.FontTarjomeNameID);
					editor.apply();
					// G.fontMatn is a shared Typeface, so replacing it also changes the font other
					// screens read from G, not only the Farsi sample here.
					G.fontMatn = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getResources().getStringArray(R.array.FontTarjomeNames)[G.preferences.getInt("FontTarjomeNameID", G.FontTarjomeNameID)]);
					txtFarsiSample.setTypeface(G.fontMatn);

				}
				spinFontTarjomeNameCount++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		fontSeekBarTarjome = (AppCompatSeekBar) view.findViewById(R.id.seekBarfontTarjome);
		// As with the Arabic slider, the listener is attached after the initial progress, so
		// opening the screen does not write "fontSizeTarjome".
		fontSeekBarTarjome.setProgress(G.fontSizeTarjome);
		fontSeekBarTarjome.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
			                              boolean fromUser) {
				SharedPreferences.Editor editor = G.preferences
						.edit();
				editor.putInt("fontSizeTarjome", progress);
				editor.apply();
				// Must match onCreateView's initial G.fontSizeTarjome + G.FontOffsetTarjome. For
				// example, progress 12 shows 16.
				txtFarsiSample.setTextSize(progress + G.FontOffsetTarjome);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		return view;
	}

	/**
	 * Rebuilds the Arabic sample from saved preferences, falling back to the G fields when a key
	 * is missing. Saved choices therefore take effect even when the matching G field was never
	 * updated, as with the font size slider.
	 */
	private void refreshArabiSample() {
		int FontNameID = G.preferences.getInt("FontNameID", G.FontNameID);
		int HighLightTextColor = G.preferences.getInt("HighLightTextColor", G.HighLightTextColor);
		int TextColor = G.preferences.getInt("TextColor", G.TextColor);
		int fontS = G.preferences.getInt("fontSize", G.fontSize);
		// FontNameID indexes FontNames, so a stored id past the end of that array throws
		// ArrayIndexOutOfBoundsException.
		txtArabiSample.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getResources().getStringArray(R.array.FontNames)[FontNameID]));
		txtArabiSample.setTextSize(fontS + G.FontOffset);


		Spannable WordtoSpan = new SpannableString(getString(R.string.متن_نمونه_قرآن));
		// The highlight colour covers characters 7 through 21 of the sample string, since the end
		// index 22 is exclusive. setSpan throws if the string is shorter than 22 characters. The
		// rest of the text keeps the plain text colour set next.
		WordtoSpan.setSpan(new ForegroundColorSpan(HighLightTextColor), 7, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtArabiSample.setTextColor(TextColor);
		txtArabiSample.setText(WordtoSpan);
	}
}
