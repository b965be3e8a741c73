package com.zenberix.scanditsdk.gui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.scandit.base.system.SbSystemUtils;
import com.zenberix.scanditsdk.ScanditSDKGlobals;

/**
 * The bar above the preview for typing a barcode by hand: a text field and a search button that
 * calls the listener it was given. The placeholder and keyboard type come from the globals.
 */
public class ScanditSDKSearchBar extends LinearLayout {

	private final EditText mText;

	public ScanditSDKSearchBar(Context context, View.OnClickListener searchListener) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xffe0e0e0);
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(context);

		// The placeholder and keyboard type are read once here; later changes go through setHint
		// and setInputType.
		mText = new EditText(context);
		mText.setSingleLine(true);
		mText.setHint(globals.getSearchBarPlaceholder());
		mText.setInputType(globals.getSearchBarKeyboardType());
		// A width of 0 with weight 1 lets the field take all the room the button leaves.
		addView(mText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		ImageButton search = new ImageButton(context);
		search.setImageBitmap(globals.getSearchIcon(context));
		search.setContentDescription("Search");
		search.setOnClickListener(searchListener);
		// The search button is a 44 dp square, converted to pixels for this screen.
		int size = SbSystemUtils.pxFromDp(context, 44);
		addView(search, new LinearLayout.LayoutParams(size, size));
	}

	public String getText() {
		return mText.getText().toString();
	}

	public void setHint(String hint) {
		mText.setHint(hint);
	}

	public void setInputType(int type) {
		mText.setInputType(type);
	}
}
