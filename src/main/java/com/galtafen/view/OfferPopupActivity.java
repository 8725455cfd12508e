/*
 * Shows an offer's click URL in a JavaScript-enabled WebView framed inside a translucent
 * full-screen window, and hands store and APK links off to other apps. onCreate reads the extras,
 * and initWithBundle builds the views, lays them out and starts loading, so the window exists only
 * when extras were supplied. The WebViewClient checks each page start: market links go to the
 * store app or its web page, APK links go to the DownloadManager, and both close the popup. Every
 * exit runs through finish, which tears down the WebView; back and close also report the open
 * time.
 */
package com.galtafen.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galtafen.GaltaFen;
import com.galtafen.GaltaFenAssets;
import com.galtafen.GaltaFenLocalisation;
import com.galtafen.GaltaFenUtils;
import com.galtafen.model.GaltaFenAdType;
import com.galtafen.view.animations.GaltaFenAnimation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OfferPopupActivity extends Activity {

    private static final String TAG = "OfferPopupActivity";

    /**
     * Keys under which callers pass the app and client ids; here both are used only in the
     * internalClosedOffer reports.
     */
    public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
    public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";

    private static final int BORDER_COLOR = 0xFF00FFC6;
    private static final int OUTLINE_STROKE_WIDTH = 2; // In pixels
    private static final int WINDOW_TRANSLUCENCY_COLOR = 0xAA000000;

    private String clickUrl;
    private WebView webView;
    private FrameLayout windowView;
    private FrameLayoutOutlined popupFrame;
    private LinearLayout contentView;
    private GaltaFenAdType adType;
    private GaltaFenAnimation animation;

    private ImageButton closeButton;
    /**
     * Wall-clock time taken in onCreate; the back and close paths subtract it from the current
     * time, so a popup closed 4500 ms after creation reports 4500.
     */
    private long openTime;

    private String appId;
    private String clientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            initWithBundle(intent.getExtras());
        }
        GaltaFenUtils.initScaleFactor(this);
        GaltaFenUtils.initActionBarHeight(this);

        openTime = System.currentTimeMillis();

        //animation of window
        AbstractOfferAppDescriptionPopupActivity.startAnimation(windowView, animation, closeButton);
        setContentView(windowView);
    }

    @Override
    public void onBackPressed() {
        // Activity.onBackPressed finishes the activity, so the overridden finish below still
        // releases the WebView after this report.
        GaltaFenUtils.internalClosedOffer(getApplicationContext(), appId, clientId, System.currentTimeMillis() - openTime);
        super.onBackPressed();
    }

    private void initWithBundle(Bundle extras) {
        // A missing conversionType falls back to VIDEO, which also forces landscape.
        adType = GaltaFenAdType.fromOrdinal(extras.getInt("conversionType", GaltaFenAdType.VIDEO.ordinal()));
        if (GaltaFen.verbose) Log.i(TAG, "adType.toString()" + adType.toString());
        if (adType == GaltaFenAdType.VIDEO || adType == GaltaFenAdType.MOBILE_CONTENT) { // video ads always in landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        clickUrl = extras.getString("clickURL");
        animation = extras.getParcelable("ANIMATION_EXTRA");
        appId = extras.getString(APP_ID_EXTRA);
        clientId = extras.getString(CLIENT_ID_EXTRA);
        // The views must exist before layout sizes and nests them, and loadUrl comes last so the
        // WebViewClient set in initComponents sees the first page start.
        initComponents(this);
        layout(this);
        webView.loadUrl(clickUrl);
    }

    private void initComponents(Context context) {
        this.windowView = new FrameLayout(context);
        this.popupFrame = new FrameLayoutOutlined(context, BORDER_COLOR, OUTLINE_STROKE_WIDTH);
        this.closeButton = new ImageButton(context);

        this.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GaltaFenUtils.internalClosedOffer(OfferPopupActivity.this.getApplicationContext(), appId, clientId, System.currentTimeMillis() - openTime);
                OfferPopupActivity.this.finish();
            }
        });
        this.contentView = new LinearLayoutOutlined(context, BORDER_COLOR, OUTLINE_STROKE_WIDTH);
        // JavaScript may open windows on its own and zoom is off; the transparent background lets
        // the white content panel show behind the page.
        this.webView = new WebView(this);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        settings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
        webView.setBackgroundColor(Color.TRANSPARENT);

        settings.setPluginState(PluginState.ON);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressLint("NewApi")
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                if (GaltaFen.verbose) Log.i(TAG, "url: " + url);
                if (GaltaFenUtils.isMarketAppUrl(url)) {
                    // With a store app installed, Play Store web detail links have their prefix
                    // swapped for the market scheme, so the details path and query are kept; the
                    // intent goes to the store app and the popup closes.
                    if (GaltaFenUtils.isMarketAppExisting(OfferPopupActivity.this)) {
                        // open Play Store web links in the market app
                        if (url.startsWith("https://play.google.com/store/apps/details")) {
                            url = url.replace("https://play.google.com/store/apps/", "market://");
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        view.stopLoading();
                        OfferPopupActivity.this.finish();
                    } else {
                        // Without a store app, a market-scheme link is rebuilt as the web details
                        // page with the same query string and loaded in this WebView; other store
                        // URLs keep loading as they are.
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        if (scheme.equals("market")) {
                            Uri webMarketUri = Uri.parse(url.replace("market://", "https://play.google.com/store/apps/"));
                            String storePageUrl = "https://play.google.com/store/apps/details?" + webMarketUri.getQuery();
                            webView.loadUrl(storePageUrl);
                        }
                    }
                } else {

                    // A URL ending in .apk is fetched by the system DownloadManager into the
                    // public Downloads folder instead of being shown, then loading stops and the
                    // popup closes.
                    if (url.endsWith(".apk")) {
                        Uri source = Uri.parse(url);
                        Request request = new Request(source);
                        request.setDescription("Description for the DownloadManager Bar");
                        // From Honeycomb on, the download shows a notification while running and
                        // on completion; older systems get a short localised toast instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        } else {
                            String text = GaltaFenLocalisation.getLocalisedString("DOWNLOADING", GaltaFenLocalisation.getDefaultValueForKey("DOWNLOADING"));
                            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                        }
                        String fileName = GaltaFenUtils.getApkFileNameFromUrl(url);
                        // getApkFileNameFromUrl can return null, in which case the fixed name
                        // download.apk is used.
                        if (fileName == null) {
                            fileName = "download.apk";
                        }
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        manager.enqueue(request);
                        view.stopLoading();
                        OfferPopupActivity.this.finish();
                    } else {
                        super.onPageStarted(view, url, favicon);
                    }
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Page console output reaches the log only in verbose mode.
                if (GaltaFen.verbose) Log.i(TAG, message);
            }
        });
    }

    /**
     * Sizes the popup at 90% of the display in each direction and centres it with half the
     * leftover on each side; on a 1080x1920 display the borders are 108 and 192, the frame
     * 972x1728 and the margins 54 and 96.
     */
    protected void layout(Context context) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        int widthBorder = (int) (width - width * 0.9);
        int heightBorder = (int) (height - height * 0.9);
        int frameWidth = width - widthBorder;
        int frameHeight = height - heightBorder;

        LayoutParams popupFrameLayoutParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
        popupFrameLayoutParams.setMargins(widthBorder / 2, heightBorder / 2, widthBorder / 2, heightBorder / 2);

        LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(-3, -3);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setOrientation(LinearLayout.VERTICAL);
        // The content panel fills the same 90% area as its frame.
        contentLayoutParams.width = width - widthBorder;
        contentLayoutParams.height = height - heightBorder;
        contentLayoutParams.setMargins(0, 0, 0, 0);

        LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewLayoutParams);
        // These margins still apply because the same params object was handed to the WebView,
        // which is added to its parent only further down.
        webViewLayoutParams.setMargins(2, 2, 2, 2);

        windowView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // close-Button for popup frame at right upper corner
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageBitmap(GaltaFenAssets.CLOSE_ICON.getBitmap());
        closeButton.setScaleType(ScaleType.FIT_XY);
        // The close button is a square of 15% of the display height, 288 px on a 1920-high
        // display, at the top-right corner with margins of a quarter of each border, 48 and 27 px
        // there.
        LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams((int) (height * 0.15), (int) (height * 0.15), Gravity.TOP
                | Gravity.RIGHT);
        closeButtonLayoutParams.setMargins(0, heightBorder / 4, widthBorder / 4, 0);
        closeButton.setLayoutParams(closeButtonLayoutParams);

        contentView.setLayoutParams(contentLayoutParams);
        popupFrame.setLayoutParams(popupFrameLayoutParams);
        contentView.addView(webView);
        popupFrame.addView(contentView);
        // Added after the content so the FrameLayout draws the close button on top of the WebView.
        popupFrame.addView(closeButton);
        windowView.addView(popupFrame);
        windowView.setBackgroundColor(WINDOW_TRANSLUCENCY_COLOR);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Calls a public no-argument WebView method by name through reflection, doing nothing once the
     * WebView is released; failures are only logged, with the method name in the log tag.
     */
    private void callHiddenWebViewMethod(String name) {
        if (this.webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(this.webView);
            } catch (NoSuchMethodException e) {
                Log.e("No such method: " + name, e.toString());
            } catch (IllegalAccessException e) {
                Log.e("Illegal Access: " + name, e.toString());
            } catch (InvocationTargetException e) {
                Log.e("Invocation Target Exception: " + name, e.toString());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        callHiddenWebViewMethod("onPause");
        // Orientation is released while paused; onResume requests landscape again for video and
        // mobile-content ads.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        callHiddenWebViewMethod("onResume");
        if (adType == GaltaFenAdType.VIDEO || adType == GaltaFenAdType.MOBILE_CONTENT) { // video ads always in landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    // release the WebView before finishing
    @Override
    public void finish() {
        // webView is nulled at the end of this block, so the teardown, the onClosePopup notice and
        // RESULT_OK happen on the first finish call only; later calls go straight to super.finish.
        if (this.webView != null) {
            if (GaltaFen.verbose) Log.i(TAG, "freeing up the WebView");
            // The WebView is detached from its parent, cleared and pointed at a blank page before
            // destroy is called.
            ViewGroup parentView = (ViewGroup) this.webView.getParent();
            if (parentView != null) {
                parentView.removeView(this.webView);
            }
            this.webView.clearHistory();
            this.webView.loadUrl("about:blank");
            this.webView.removeAllViews();
            this.webView.freeMemory();
            this.webView.destroy();
            this.webView = null;
            if (GaltaFen.getEventListener() != null) {
                GaltaFen.getEventListener().onClosePopup();
            }
            OfferPopupActivity.this.setResult(RESULT_OK, null);
        }
        super.finish();
    }

}
