/*
 * Adds a one-row input bar below a top margin on the Cordova activity: a text field and a ":123"
 * button. Text typed there is sent to JavaScript when it contains a newline, i.e. when Enter is
 * pressed, then the field is cleared. "open" builds the bar and keeps its callback for those
 * entries; "edit" and "setText" prefill the field and set two static flags that decide which
 * callback receives the next entry and whether the keyboard is hidden. All views, callbacks and
 * flags are static, so every instance shares them, and "edit", "setText" and the button all need
 * "open" to have created the views first.
 */
package cordova.plugins;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
public class CustomTextField extends CordovaPlugin {

    /**
     * Kept from "open" with keep-callback set, so it can receive many entries; used when the entry
     * is not an edit.
     */
    private static CallbackContext successCallbackContext;
    /**
     * Kept from "edit"; receives the next entry while isEditing is true.
     */
    private static CallbackContext editCallbackContext;
    private static EditText editText;
    private static LinearLayout linearLayout;
    private static Button b123;
    private static int TOP_MARGIN = 75;
    private static int COMPONENT_HEIGHT = 50;
    /**
     * True from "edit" until the next entry is sent; routes that entry to editCallbackContext.
     */
    private static Boolean isEditing = false;
    /**
     * True from "setText" until the next entry is sent; makes that entry also hide the keyboard.
     */
    private static Boolean isSetText = false;
    private static String textToBeEdited;
    /**
     * gdRed is the background of the enabled button and gdGray of the disabled one.
     */
    private static GradientDrawable gdRed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {0xffd6002f,0xffd6002f});
    private static GradientDrawable gdGray = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {0xffcccccc,0xffdddddd});

    private TextWatcher tw = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A newline is taken as the end of an entry; e.g. "Milk : 2\n" is sent as "Milk : 2",
            // every newline removed.
            if (editText.getText().toString().contains("\n")) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, editText.getText().toString().replace("\n", ""));
                pluginResult.setKeepCallback(true);
                // Routes by the flags: edits go to the edit callback, all else to the open
                // callback, and the keyboard is hidden for edits and for text set by "setText".
                if (isEditing) {
                    editCallbackContext.sendPluginResult(pluginResult);
                    editText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } else {
                    successCallbackContext.sendPluginResult(pluginResult);
                    if (isSetText) {
                        editText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }
                b123.setBackground(gdGray);
                b123.setEnabled(false);
                // Clearing the text re-enters this watcher with empty text, which has no newline
                // and so only disables the button.
                editText.setText("");
                // Both flags reset so the next plain entry goes to successCallbackContext again.
                isEditing = false;
                isSetText = false;
            }
            // The button is enabled only for non-empty text without a colon, e.g. "Milk" enables
            // it while "" or "Milk : 2" disables it.
            if (!(editText.getText().toString().length() > 0 && !editText.getText().toString().contains(":"))) {
                b123.setBackground(gdGray);
                b123.setEnabled(false);
            } else {
                b123.setBackground(gdRed);
                b123.setEnabled(true);
            }
        }
    };

    /** Removes the bar when one is attached; with none, nothing happens. */
    private static void removeBar() {
        // The parent check makes "close" a no-op when the bar is already gone or was never built.
        if (linearLayout != null && linearLayout.getParent() != null) {
            ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean executed=false;
        try {
            if (action.equals("open")) {
                executed = true;
                // Any later "open" replaces this, so entries go to the newest open callback.
                successCallbackContext = callbackContext;

                Runnable runnable = new Runnable() {
                    // Convert dip to pixels
                    private int dpToPixels(int dipValue) {
                        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, cordova.getActivity().getResources().getDisplayMetrics());
                    }

                    public void run() {
                        // A bar that an earlier "open" left attached is removed first.
                        removeBar();
                        editText = new EditText(cordova.getActivity());
                        editText.setId(1);
                        editText.setHint("Prodotto : Quantità");
                        // Width 0 with weights lets the field and button share the row width in
                        // the ratio 0.85 to 0.20.
                        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(0, dpToPixels(COMPONENT_HEIGHT));
                        editTextLayoutParams.weight = 0.85f;
                        editTextLayoutParams.setMargins(0, 3, 0, 0);
                        editTextLayoutParams.gravity = Gravity.CENTER;
                        editText.setLayoutParams(editTextLayoutParams);
                        editText.addTextChangedListener(tw);

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPixels(COMPONENT_HEIGHT));
                        params.topMargin = dpToPixels(TOP_MARGIN);
                        linearLayout = new LinearLayout(cordova.getActivity());
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        b123 = new Button(cordova.getActivity());
                        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(0, dpToPixels(COMPONENT_HEIGHT));
                        btnLayoutParams.weight = 0.20f;
                        // Overrides the height just set, making the button 10 dp shorter than the
                        // field, e.g. 40 dp with the default height of 50.
                        btnLayoutParams.height = dpToPixels(COMPONENT_HEIGHT - 10);
                        btnLayoutParams.leftMargin = dpToPixels(5);
                        btnLayoutParams.gravity = Gravity.CENTER;
                        b123.setLayoutParams(btnLayoutParams);
                        b123.setId(2);
                        b123.setText(":123");
                        b123.setBackground(gdGray);
                        b123.setTextColor(0xffffffff);
                        b123.setEnabled(false);
                        b123.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.CUPCAKE)
                            public void onClick(View v) {
                                // Same rule as the watcher; the appended " : " triggers the
                                // watcher, which then sees the colon and keeps the button
                                // disabled.
                                if (editText.getText().toString().length() > 0 && !editText.getText().toString().contains(":")) {
                                    b123.setBackground(gdGray);
                                    b123.setEnabled(false);
                                    editText.append(" : ");
                                    editText.setFocusableInTouchMode(true);
                                    editText.requestFocus();
                                }
                            }
                        });

                        linearLayout.addView(editText);
                        linearLayout.addView(b123);
                        cordova.getActivity().addContentView(linearLayout, params);
                    }
                };
                cordova.getActivity().runOnUiThread(runnable);
                // NO_RESULT with keep-callback leaves the JavaScript callback open without
                // delivering a value; entries arrive later from the watcher.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                pluginResult.setKeepCallback(true);
                successCallbackContext.sendPluginResult(pluginResult);

            } else if (action.equals("edit")) {
                executed = true;
                editCallbackContext = callbackContext;
                // The fourth argument is the text and a non-empty third one is added after a
                // colon, e.g. "Milk" and "2" give "Milk:2"; an empty third one leaves just "Milk".
                textToBeEdited = args.getString(3);
                if (args.getString(2).length() > 0) textToBeEdited += ":" + args.getString(2);

                Runnable runnable = new Runnable() {
                    public void run() {
                        // Clearing first makes the field hold only the new text rather than adding
                        // to what was typed.
                        editText.setText("");
                        editText.append(textToBeEdited);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED opens the soft keyboard so the prefilled text can be changed
                        // and confirmed with Enter.
                        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    }
                };
                cordova.getActivity().runOnUiThread(runnable);
                // Set here, so the next entry goes to editCallbackContext and is followed by
                // hiding the keyboard.
                isEditing = true;
                isSetText = false;
            } else if (action.equals("setText")) {
                executed = true;
                // Only the first argument is read; unlike "edit", nothing is added to it.
                textToBeEdited = args.getString(0);

                Runnable runnable = new Runnable() {
                    public void run() {
                        editText.setText("");
                        editText.append(textToBeEdited);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    }
                };
                cordova.getActivity().runOnUiThread(runnable);
                // The entry still goes to the open callback, but isSetText makes the watcher also
                // hide the keyboard.
                isEditing = false;
                isSetText = true;
            } else if (action.equals("close")) {
                executed = true;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        removeBar();
                    }
                };
                cordova.getActivity().runOnUiThread(runnable);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                pluginResult.setKeepCallback(true);
                // Kept open here, unlike the JSON error result, which ends the callback.
                callbackContext.sendPluginResult(pluginResult);
            }
        } catch (JSONException e) {
            // JSON errors from any action are reported on the caller's callback.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
        return executed;
    }
}
