/*
 * Shows a numeric keypad dialog that edits a single number and reports it to a
 * NumberInputListener. newInstance stores the start value, title and decimal digits as arguments.
 * onCreate reads them and picks a one-, two- or three-decimal format and the locale's decimal
 * separator. onCreateView fills the field, keeps the system keyboard from opening and wires the
 * on-screen keys, each of which goes through onKeyPressed to insertText or deleteChar at the
 * caret. On OK the text is parsed back and sent to the listener, if one is set, before the dialog
 * closes.
 */
package com.dravavik.commons.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.commons.AppResources;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.DistanceFormatter;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage: 1. Create the instance of this class by using 'newInstance' method 2. Set the listener if NumberInput
 * result is needed
 * 
 */
public class NumericInputDialogFragment extends BaseDialogFragment {

	private DistanceFormatter parser;
	private String title;
	private Button cancelButton;
	private Button okButton;
	private EditText inputField;
	/**
	 * Replaced in onCreate, so setNumberFormat only takes effect when called after onCreate and
	 * before onCreateView formats the start value.
	 */
	NumberFormat numberFormat;
	/**
	 * These two act as mode flags: whichever is non-null decides which listener method OK calls.
	 */
	Float floatValue = null;
	Integer intValue = null;

	String decimalSeparator = ",";

	public interface NumberInputListener {
		public void onIntegerEntered(Integer value);

		public void onFloatEntered(Float value);
	}

	public NumberInputListener listener;

	/**
	 * A null start value is stored as 0.0f, so dialogs built here always carry fNumber and run in
	 * float mode; this method never sets the iNumber key.
	 */
	public static NumericInputDialogFragment newInstance(Float fNumber, String title, int digits) {
		NumericInputDialogFragment f = new NumericInputDialogFragment();
		Bundle args = new Bundle();
		if (fNumber == null) {
			args.putFloat("fNumber", 0.0f);
		} else {
			args.putFloat("fNumber", fNumber);
		}
		args.putInt("digits", digits);
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}

	public void setNumberFormat(NumberFormat format) {
		this.numberFormat = format;
	}

	InputMethodManager inputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parser = new DistanceFormatter(AppPreferences.getActiveUnit(getActivity()));
		// Default format; a digits value other than 1, 2 or 3 keeps it.
		numberFormat = DistanceFormatter.getOneDecimalFormat();
		if (getArguments().containsKey("digits")) {
			int digits = getArguments().getInt("digits");
			if (digits == 1) {
				numberFormat = DistanceFormatter.getOneDecimalFormat();
			}
			if (digits == 2) {
				numberFormat = DistanceFormatter.getTwoDecimalFormat();
			}
			if (digits == 3) {
				numberFormat = DistanceFormatter.getThreeDecimalFormat();
			}
		}
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getArguments().containsKey("iNumber")) {
			intValue = getArguments().getInt("iNumber");
		}
		if (getArguments().containsKey("fNumber")) {
			floatValue = getArguments().getFloat("fNumber");
		}
		title = getArguments().getString("title");
		// Taken from the default locale, for example ',' where decimals are written with a comma;
		// the keypad's clear key is relabelled with it and inserts it.
		decimalSeparator = Character.valueOf(new DecimalFormatSymbols().getDecimalSeparator()).toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		int layoutResource = AppResources.Layouts.numeric_input;
		final LayoutInflater theme_aware_inflater = inflater.cloneInContext(getActivity());
		final LinearLayout v = (LinearLayout) theme_aware_inflater.inflate(layoutResource, null);

		TextView titleView = (TextView) v.findViewById(AppResources.Ids.tvTitle);
		titleView.setText(title);

		okButton = (Button) v.findViewById(AppResources.Ids.btOk);
		cancelButton = (Button) v.findViewById(AppResources.Ids.btCancel);
		inputField = (EditText) v.findViewById(AppResources.Ids.etInput);
		inputField.setBackgroundColor(getResources().getColor(AppTheme.getCurrent(getContext()).getQuaternaryColor()));
		if (intValue != null) {
			inputField.setText(intValue.toString());
		}
		// A zero start value leaves the field blank instead of showing a formatted zero.
		if (floatValue != null && !floatValue.equals(0.0f)) {
			inputField.setText(numberFormat.format(floatValue));
		}
		// Puts the caret after the prefilled text so typed digits append.
		inputField.setSelection(inputField.length());
		int apiLevel = Build.VERSION.SDK_INT;
		configureSoftInput(apiLevel);
		bindKeys(v);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (intValue != null) {
						// When both flags are set, both listener methods run on the same text, the
						// integer one first.
						intValue = Integer.parseInt(inputField.getText().toString());
						listener.onIntegerEntered(intValue);
					}
					if (floatValue != null) {
						// Parsing goes through DistanceFormatter, which onCreate built for the
						// user's active unit.
						floatValue = parser.parseFloatLenient(inputField.getText().toString());
						listener.onFloatEntered(floatValue);
					}
				}
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		applyWindowStyle();
		return v;
	}

	/**
	 * Handles three cases. A selected range is removed and the caret placed at its start; a caret
	 * at the end removes the previous character; a caret inside the text removes the character
	 * after it. For example, "12.5" with the caret at index 1 becomes "1.5" with the caret kept at
	 * 1.
	 */
	private void deleteChar() {
		String text = inputField.getText().toString();
		if (text.isEmpty()) return;
		int start = inputField.getSelectionStart();
		int end = inputField.getSelectionEnd();

		if (start != end) {
			String before = text.substring(0, start);
			String after = text.substring(end, text.length());
			inputField.setText(before + after);
			inputField.setSelection(start);
		} else {
			if (end == text.length()) {
				String before = text.substring(0, end - 1);
				inputField.setText(before);
				inputField.setSelection(end - 1);
			} else {
				String before = text.substring(0, start);
				String after = text.substring(end + 1, text.length());
				inputField.setText(before + after);
				inputField.setSelection(start);
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void configureSoftInput(int apiLevel) {
		if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
			inputField.setShowSoftInputOnFocus(false);
		} else {
			inputField.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent ev) {
					view.onTouchEvent(ev);
					if (inputMethodManager != null) {
						inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					return true;
				}
			});
		}
	}

	private void bindKeys(LinearLayout v) {
		Button key1 = (Button) v.findViewById(AppResources.Ids.anti_theft_t9_key_1);
		Button key2 = (Button) v.findViewById(AppResources.Ids.anti_theft_t9_key_2);
		Button key3 = (Button) v.findViewById(AppResources.Ids.anti_theft_t9_key_3);
		Button key4 = (Button) v.findViewById(AppResources.Ids.anti_theft_t9_key_4);
		Button key5 = (Button) v.findViewById(AppResources.Ids.anti_theft_t9_key_5);
		Button key6 = (Button) v.findViewById(AppResources.Ids.anti_theft_t9_key_6);
		Button key7 = (Button) v.findViewById(AppResources.Ids.anti_theft_t9_key_7);
		Button key8 = (Button) v.findViewById(AppResources.Ids.anti_theft_t9_key_8);
		Button key9 = (Button) v.findViewById(AppResources.Ids.anti_theft_t9_key_9);
		Button key0 = (Button) v.findViewById(AppResources.Ids.anti_theft_t9_key_0);
		Button keyBackspace = (Button) v.findViewById(AppResources.Ids.anti_theft_t9_key_backspace);
		Button keyClear = (Button) v.findViewById(AppResources.Ids.anti_theft_t9_key_clear);
		// The clear key serves as the decimal point key; see onKeyPressed.
		keyClear.setText(decimalSeparator);

		List<View> keys = new ArrayList<View>();

		keys.add(key1);
		keys.add(key2);
		keys.add(key3);
		keys.add(key4);
		keys.add(key5);
		keys.add(key6);
		keys.add(key7);
		keys.add(key8);
		keys.add(key9);
		keys.add(key0);
		keys.add(keyBackspace);
		keys.add(keyClear);

		// All twelve keys share one handler that branches on the view id.
		for (View key : keys) {
			key.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onKeyPressed(v.getId());
				}
			});
		}
	}

	/**
	 * Inserts at the selection start and leaves any selected text in place. The caret moves one
	 * place right, which matches the one-character strings onKeyPressed passes.
	 */
	private void insertText(String newText) {
		int start = inputField.getSelectionStart();
		int end = inputField.getSelectionEnd();
		String text = insertAt(inputField.getText().toString(), newText, start);
		inputField.setText(text);
		inputField.setSelection(start + 1);
	}

	/**
	 * Splices textToAdd in before position index, so insertAt("125", ".", 2) gives "12.5"; index
	 * must lie between 0 and the length of original, or substring throws.
	 */
	public static String insertAt(String original, String textToAdd, int index) {
		return original.substring(0, index) + textToAdd + original.substring(index);
	}

	private void onKeyPressed(int id) {
		if (id == AppResources.Ids.anti_theft_t9_key_0) {
			insertText("0");
		} else if (id == AppResources.Ids.anti_theft_t9_key_1) {
			insertText("1");
		} else if (id == AppResources.Ids.anti_theft_t9_key_2) {
			insertText("2");
		} else if (id == AppResources.Ids.anti_theft_t9_key_3) {
			insertText("3");
		} else if (id == AppResources.Ids.anti_theft_t9_key_4) {
			insertText("4");
		} else if (id == AppResources.Ids.anti_theft_t9_key_5) {
			insertText("5");
		} else if (id == AppResources.Ids.anti_theft_t9_key_6) {
			insertText("6");
		} else if (id == AppResources.Ids.anti_theft_t9_key_7) {
			insertText("7");
		} else if (id == AppResources.Ids.anti_theft_t9_key_8) {
			insertText("8");
		} else if (id == AppResources.Ids.anti_theft_t9_key_9) {
			insertText("9");
		} else if (id == AppResources.Ids.anti_theft_t9_key_backspace) {
			if (inputField.getText().toString().length() > 0) {
				deleteChar();
			}
		} else if (id == AppResources.Ids.anti_theft_t9_key_clear) {
			// At most one decimal separator is allowed; a second press does nothing.
			if (!inputField.getText().toString().contains(decimalSeparator)) {
				insertText(decimalSeparator);
			}
		}
	}
}
