/*
 * Shows a web page in a full-width overlay added on top of the Cordova activity's content, with a
 * black bottom toolbar of back and forward buttons. "open" stores the URL and top margin, then
 * posts a runnable to the UI thread that removes any earlier overlay, builds a new WebView,
 * toolbar and buttons in static fields, and attaches them below a top margin. A progress dialog
 * stays up until a page finishes loading, and each finished page also re-enables or disables the
 * two buttons. "close" posts the overlay's removal to the UI thread.
 */
package cordova.plugins;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin that overlays a WebView with a bottom back/forward toolbar on the Cordova activity. All
 * views are static, so a second "open" first removes the overlay that is still attached and
 * "close" removes the newest.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CustomInAppBrowser extends CordovaPlugin {

    /**
     * Set by each "open" and used for its OK result and for the JSON error result; "close" answers
     * on the callback it is passed instead.
     */
    private CallbackContext callbackContext;
    private static ProgressDialog progress;
    private static WebView wvbrowser;
    /**
     * Overwritten by every "open" before the UI runnable reads it, so the latest call's URL is the
     * one loaded.
     */
    private static String URL;
    private static RelativeLayout overlayLayout;
    private static Button back;
    private static Button forward;
    /**
     * In dp, not pixels; the default holds only until the first "open", which replaces it from its
     * second argument.
     */
    private static int TOP_MARGIN = 75;
    
    /** Removes the overlay when one is attached; with none, nothing happens. */
    private static void removeOverlay() {
        // The parent check means a second "close", or a "close" before any "open", does nothing
        // instead of calling removeView.
        if (overlayLayout != null && overlayLayout.getParent() != null) {
            ((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
        }
    }

    private void goBack() {
        // Checked here because a click can arrive before onPageFinished has disabled the button.
        if (wvbrowser.canGoBack()) {
            wvbrowser.goBack();
        }
    }
    
    private void goForward() {
        if (wvbrowser.canGoForward()) {
            wvbrowser.goForward();
        }
    }
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays false for any action other than "open" or "close", which tells Cordova the action
        // was not handled.
        boolean executed=false;
        try {
            if (action.equals("open")) {
                executed = true;
                this.callbackContext = callbackContext;
                URL = args.getString(0);
                // The margin arrives as a string and is parsed, e.g. "75" gives 75 dp, later
                // converted to pixels for params.topMargin.
                TOP_MARGIN = Integer.parseInt(args.getString(1));
                String message = "";

                Runnable runnable = new Runnable() {
                    // Convert dip to pixels
                    private int dpToPixels(int dipValue) {
                        // Uses the display density, e.g. 50 dp at density 2.0 gives 100 px; the
                        // cast drops any fraction.
                        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, cordova.getActivity().getResources().getDisplayMetrics());
                    }

                    public void run() {
                        // An overlay that an earlier "open" left attached is removed first.
                        removeOverlay();
                        // Assigned to the static field so that onPageFinished can dismiss it.
                        progress = new ProgressDialog(cordova.getActivity());
                        progress.setMessage("Attendere prego...");
                        progress.show();
                        wvbrowser = new WebView(cordova.getActivity());
                        wvbrowser.setWebViewClient(new WebViewClient() {
                            // Loading the URL itself and returning true keeps every followed link
                            // inside this WebView.
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }

                            // Runs after each page load, so back becomes enabled once there is
                            // history, e.g. after following the first link.
                            public void onPageFinished(WebView view, String url) {
                                back.setEnabled(view.canGoBack());
                                forward.setEnabled(view.canGoForward());
                                if (progress != null) {
                                    progress.dismiss();
                                }
                            }
                        });

                        wvbrowser.getSettings().setJavaScriptEnabled(true);
						wvbrowser.getSettings().setDomStorageEnabled(true);
						wvbrowser.getSettings().setBuiltInZoomControls(true);
						wvbrowser.getSettings().setSupportZoom(true);
						wvbrowser.getSettings().setUseWideViewPort(true);
						wvbrowser.getSettings().setLoadWithOverviewMode(true);
                        wvbrowser.loadUrl(URL);
						wvbrowser.setVerticalScrollBarEnabled(true);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        // The top margin leaves that strip of the activity's own content visible
                        // above the overlay.
                        params.topMargin = dpToPixels(TOP_MARGIN);
                        overlayLayout = new RelativeLayout(cordova.getActivity());
                        RelativeLayout toolbar = new RelativeLayout(cordova.getActivity());
						toolbar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPixels(50)));
						toolbar.setHorizontalGravity(Gravity.RIGHT);
						RelativeLayout.LayoutParams toolBarParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
						// Pins the 50 dp toolbar to the overlay's bottom edge.
						toolBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						toolbar.setLayoutParams(toolBarParams);
						
						back = new Button(cordova.getActivity());
						RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(dpToPixels(30), RelativeLayout.LayoutParams.MATCH_PARENT);
						backLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
						back.setLayoutParams(backLayoutParams);
						back.setContentDescription("Back Button");
						// The id 2 is what the forward button's RIGHT_OF rule refers to.
						back.setId(2);
						back.setEnabled(false);
						back.setText("<");
                        back.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goBack();
							}
                    	});
						toolbar.addView(back);
						
						forward = new Button(cordova.getActivity());
						RelativeLayout.LayoutParams forwardLayoutParams = new RelativeLayout.LayoutParams(dpToPixels(30), RelativeLayout.LayoutParams.MATCH_PARENT);
                        // Places forward directly to the right of the view with id 2, the back
                        // button.
                        forwardLayoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
						forward.setLayoutParams(forwardLayoutParams);
						forward.setContentDescription("Forward Button");
						forward.setId(3);
						forward.setEnabled(false);
						forward.setText(">");
                        forward.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goForward();
							}
                    	});
						toolbar.addView(forward);
							
                        toolbar.setBackgroundColor(Color.parseColor("#000000"));
                        overlayLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

                        overlayLayout.addView(wvbrowser);
                        // Added after the WebView, so the toolbar is drawn over it where the two
                        // overlap.
                        overlayLayout.addView(toolbar);
                        // params carries the MATCH_PARENT size and the top margin computed above.
                        cordova.getActivity().addContentView(overlayLayout, params);
                    }
                };
                // The runnable runs later on the UI thread, so the result below is sent before the
                // overlay exists.
                cordova.getActivity().runOnUiThread(runnable);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
                // Keeping the callback leaves it open on the JavaScript side after this first OK.
                pluginResult.setKeepCallback(true);
                this.callbackContext.sendPluginResult(pluginResult);

            } else if (action.equals("close")) {
                executed = true;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        removeOverlay();
                    }
                };
                cordova.getActivity().runOnUiThread(runnable);
                // Sent without keep-callback, so this call's callback ends with this result.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            }
        } catch (JSONException e) {
            this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }

        return executed;
    }
}
