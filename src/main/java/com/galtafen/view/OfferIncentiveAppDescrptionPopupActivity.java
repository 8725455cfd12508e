/*
 * Builds a popup screen for one offer: a banner image on top and a gradient info panel below with
 * an icon, title, credits, price term, description and an install button. The parent activity
 * supplies the shared views (contentView, popupFrame, windowView, closeButton, actionButton), the
 * offer, the text sizes and the orientation check. initComponentsChild creates most child views,
 * one of the two layout methods sizes them from the display and nests them into contentView, and
 * layoutData then fills them with offer data and wires both buttons. layoutData needs a layout
 * method to have run first, because offerCreditTextView is only created inside those methods.
 */
package com.galtafen.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtafen.GaltaFen;
import com.galtafen.GaltaFenAssets;
import com.galtafen.GaltaFenLocalisation;
import com.galtafen.GaltaFenUtils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.DecimalFormat;

/**
 * Fills the hooks of the abstract popup with a layout that shows, besides the title and
 * description, the credits an offer grants and its price term.
 */
public class OfferIncentiveAppDescrptionPopupActivity extends AbstractOfferAppDescriptionPopupActivity {
	
	private static final String TAG = "OfferIncentiveAppDescrptionPopupActivity";
	
	/**
	 * Banner image, loaded from the long or wide image URL depending on orientation.
	 */
	private ImageView offerImageView;
	/**
	 * Small square icon, loaded from the square image URL in every orientation.
	 */
	private ImageView offerIconImageView;
	/**
	 * Created in initComponentsChild, but each layout method replaces it with a fresh instance,
	 * and only that replacement is added to the tree and filled by layoutData.
	 */
	private ImageView offerPriceTermImageView;
	
	private TextView offerTitleTextView;
	/**
	 * Stays null until a layout method runs, since initComponentsChild does not create it.
	 */
	private TextView offerCreditTextView;
	/**
	 * Like offerPriceTermImageView, replaced by a new instance in each layout method before it is
	 * added to a parent.
	 */
	private TextView offerPriceTextView;
	private TextView offerDescriptionTextView;

	/**
	 * Creates the views that keep their identity across layout and data binding; their sizes,
	 * fonts and parents are set later by the orientation-specific layout method.
	 */
	@Override
	void initComponentsChild(Context context) {
		//init everything that needs initializing for this type of popup
		offerImageView = new ImageView(context);
		offerIconImageView = new ImageView(context);
		
		offerTitleTextView = new TextView(context);
		offerDescriptionTextView = new TextView(context);
		
		// These two instances are discarded once a layout method creates new ones.
		offerPriceTermImageView = new ImageView(context);
		offerPriceTextView = new TextView(context);
		
		
		// Stored in the parent's field so the layout methods and layoutData style, place and wire
		// the same button.
		actionButton = new Button(context);
	}

	/**
	 * Binds the offer to the views built by the layout method and attaches the click handlers; it
	 * reads offerCreditTextView, which exists only after layoutLandscapeAppInstallOffer or
	 * layoutPortraitAppInstallOffer has run.
	 */
	@Override
	protected void layoutData() {
		
		setDrawablesFromUrl();
		offerTitleTextView.setText(offer.getTitle());
		// Concatenating with an empty string means a null description is shown as the text "null"
		// instead of being passed as null.
		offerDescriptionTextView.setText(""+offer.getDescription());
		if (GaltaFen.verbose) Log.i(TAG, "offer.getCurrencyImageUrl() "+offer.getCurrencyImageUrl() );
		// A default DecimalFormat uses the locale's grouping and drops a trailing separator, so in
		// an English locale a credits value of 1500 prints as "1,500" and 12.5 as "12.5".
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setDecimalSeparatorAlwaysShown(false);
		if (GaltaFen.verbose) Log.i(TAG, "credits text: "+ offer.getCredits() + "\n"+ offer.getCreditsName() );
		String formattedCredits = decimalFormat.format(offer.getCredits());
									
		if (GaltaFen.verbose) Log.i(TAG, ""+ formattedCredits + "\n"+ offer.getCreditsName() );
		// Amount and credit name go on separate lines, matching the two-line minimum and maximum
		// set on offerCreditTextView, so a long name is cut with an ellipsis on the second line.
		offerCreditTextView.setText("" + formattedCredits + "\n" + offer.getCreditsName());
		// The price-term icon is chosen by the offer's type, and the text beside it comes from the
		// localisation helper for the same offer.
		offerPriceTermImageView.setImageBitmap(GaltaFenAssets.iconForAdType(offer.getType()));
		offerPriceTextView.setText(GaltaFenLocalisation.priceTermStringForOffer(offer));
	
		// Looks up the localised label for the INSTALL key, passing the key's default text as the
		// fallback.
		actionButton.setText(GaltaFenLocalisation.getLocalisedString("INSTALL", GaltaFenLocalisation.getDefaultValueForKey("INSTALL")));
		actionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOffer(offer);
			}
		});
		
		// Reports how long the popup was open before closing it; if openTime was set 4200 ms
		// before the tap, 4200 is sent, and finish() only runs after the report call returns.
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				GaltaFenUtils.internalClosedOffer(getApplicationContext(), appId, clientId, System.currentTimeMillis() - openTime);
				finish();
			}
		});
	}


	/**
	 * Starts asynchronous loading of the icon and banner images, choosing the banner source by
	 * orientation with a fallback to the other banner URL.
	 */
	private void setDrawablesFromUrl(){
		String sqrImgUrl = offer.getSquareImageUrl();
		String longImgUrl = offer.getLongImageUrl();
		String wideImgUrl = offer.getWideImageUrl();
		if (GaltaFen.verbose) Log.i(TAG, "sqrImgUrl " + sqrImgUrl);
		// The icon always uses the square image, whatever the orientation.
		UrlImageViewHelper.setUrlDrawable(offerIconImageView, sqrImgUrl, 0, null);
		
		// Landscape prefers the long image and portrait prefers the wide one, so the banner's
		// shape fits the area it fills.
		if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()){
			// A URL counts as usable only when it is non-empty and differs from a fixed upload
			// path ending in null; the fallback URL is used without the same check.
			boolean isValidUrl = !TextUtils.isEmpty(longImgUrl) && !longImgUrl.equals("http://static.offers.example/upload/null") ;
			if (!isValidUrl) {
				longImgUrl = wideImgUrl;
				if (GaltaFen.verbose) Log.i(TAG, "long image url invalid, trying to use wide image url");
			}
			
			UrlImageViewHelper.setUrlDrawable(offerImageView, longImgUrl, 0, null);
			if (GaltaFen.verbose) Log.i(TAG, "longImageUrl " + longImgUrl);
		}else{
			// Mirror of the landscape rule: use the wide image, otherwise fall back to the long
			// image URL.
			boolean isValidUrl = !TextUtils.isEmpty(wideImgUrl) && !wideImgUrl.equals("http://static.offers.example/upload/null");
			if (!isValidUrl) {
				wideImgUrl = longImgUrl;
				if (GaltaFen.verbose) Log.i(TAG, "wide image url invalid, trying to use long image url");
			}
			UrlImageViewHelper.setUrlDrawable(offerImageView, wideImgUrl, 0, null);
			if (GaltaFen.verbose) Log.i(TAG, "wideImageUrl " + wideImgUrl);
		}
	}
	/**
	 * Builds the landscape tree: banner above, then an info panel split side by side into a left
	 * block (icon, title, credits, price term) and a right block (description and install button).
	 */
	@Override
	protected void layoutLandscapeAppInstallOffer(Context context) {
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		
		// The popup keeps 90% of each screen dimension; for a 1000 x 600 screen, marginWidth is
		// 100 and marginHeight 60, giving a 900 x 540 frame.
		int marginWidth = (int) (screenWidth - (screenWidth * 0.9));
		int marginHeight = (int) (screenHeight - (screenHeight * 0.9)); 
		int frameWidth = screenWidth-marginWidth;
		int frameHeight = screenHeight-marginHeight;
		//for background
		FrameLayout.LayoutParams popupFrameLayoutParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
		// Splitting each margin in half centres the frame, e.g. 50 px left and right and 30 px top
		// and bottom for the example above.
		popupFrameLayoutParams.setMargins(marginWidth/2, marginHeight/2, marginWidth/2, marginHeight/2);
		//for box
		FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(-3, -3);
		
		contentView.setBackgroundColor(Color.WHITE);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentLayoutParams.width = screenWidth-marginWidth;
		contentLayoutParams.height = screenHeight-marginHeight;
		
		LinearLayout imageLayout = new LinearLayout(context);
		// With height 0 and weight 1 on both imageLayout and offerInfoLayout, contentView gives
		// each exactly half of its height.
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		imageLayoutParams.weight = 1;
		
		LinearLayout.LayoutParams offerImageViewNormalLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		offerImageViewNormalLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		// CENTER_CROP fills the banner area and crops any overflow, so banners of any aspect ratio
		// leave no gaps.
		offerImageView.setScaleType(ScaleType.CENTER_CROP);
		offerImageViewNormalLayoutParams.setMargins(2, 2, 2, 2);
		
		
		//----------------------------------------- offerInfoLayout  color-----------------------------------------
		int startColor = 0xFF295476;
		int endColor = 0xFF608593;
		
		int[] colors = new int[] { startColor, endColor };
		
		
		LinearLayout offerInfoLayout = new LinearLayout(context);
		LinearLayout.LayoutParams offerInfoLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 0);
		offerInfoLayoutParams.weight = 1;
		offerInfoLayoutParams.setMargins(2, 2, 2, 2);
		offerInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
	
		
		Drawable[] drawables = new Drawable[2];
		// Two gradients run in opposite directions; LayerDrawable draws array entries in order, so
		// backgroundBottom is painted over backgroundTop.
		GradientDrawable backgroundTop = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		
		backgroundTop.setSize(offerInfoLayout.getWidth() / 2, offerInfoLayout.getHeight()/2);
		GradientDrawable backgroundBottom = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		backgroundTop.setSize(offerInfoLayout.getWidth() / 2, offerInfoLayout.getHeight()/2);
		drawables[0] = backgroundTop;
		drawables[1] = backgroundBottom;
		
		LayerDrawable layeredItem = new LayerDrawable(drawables);
				
		offerInfoLayout.setBackgroundDrawable(layeredItem);
		
		
		//----------------------------------------- offerInfoLayout FIRST LINE  ----------------------------------
		
		RelativeLayout infoLeftLayout = new RelativeLayout(context);
		// Each half starts at half the content width, and since both halves carry weight 1, any
		// space left over or missing is shared equally between them.
		LinearLayout.LayoutParams infoLeftLayoutLayoutParams = new LinearLayout.LayoutParams((contentLayoutParams.width/2), LayoutParams.WRAP_CONTENT);
		
		infoLeftLayoutLayoutParams.weight = 1;
		infoLeftLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		// The icon is a square 30% of the screen height, e.g. 180 px on a 600 px tall screen.
		int iconH = (int) (screenHeight * 0.3);
		// Height divided by 24 serves as this layout's spacing unit, e.g. 540 / 24 = 22 px.
		infoLeftLayoutLayoutParams.setMargins(contentLayoutParams.height /24, 0, 0, 0);
		
		
		RelativeLayout.LayoutParams offerIconImageViewLayoutParams = new RelativeLayout.LayoutParams(iconH, iconH);
		offerIconImageView.setLayoutParams(offerIconImageViewLayoutParams);
		// Ids 1, 2 and 3 are what the RIGHT_OF and BELOW rules inside infoLeftLayout refer to;
		// RelativeLayout resolves them among its own children, so the description reusing id 1 in
		// infoRightLayout refers to a different view.
		offerIconImageView.setId(1);
		
		offerTitleTextView.setTextColor(Color.WHITE);
		offerTitleTextView.setTypeface(GaltaFenAssets.ALEF, Typeface.BOLD);
		RelativeLayout.LayoutParams offerTitleTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Title sits right of the icon and is capped at three lines with an ellipsis at the end.
		offerTitleTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
		
		offerTitleTextViewLayoutParams.setMargins(contentLayoutParams.height /24, 0, 0, 0);
		offerTitleTextView.setTextSize(medium);
		offerTitleTextView.setId(2);
		offerTitleTextView.setMaxLines(3);
        offerTitleTextView.setEllipsize(TruncateAt.END);
        
		
		
		LinearLayout creditsLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams creditsLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		creditsLayoutLayoutParams.setMargins(contentLayoutParams.height /24, 0, 0, 0);
		creditsLayoutLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
		// Credits go below the title and right of the icon, so title, credits and price term stack
		// in a column beside it.
		creditsLayoutLayoutParams.addRule(RelativeLayout.BELOW, 2);
		creditsLayout.setId(3);
		creditsLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The only place this view is created; layoutData depends on this.
		offerCreditTextView = new TextView(context);
		offerCreditTextView.setTextColor(Color.WHITE);
		offerCreditTextView.setMinLines(2);
		offerCreditTextView.setMaxLines(2);
		offerCreditTextView.setEllipsize(TruncateAt.END);
		offerCreditTextView.setTypeface(GaltaFenAssets.ALEF);
		offerCreditTextView.setTextSize(medium);
		
		LinearLayout.LayoutParams offerCreditTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER ); 
		
		LinearLayout priceTermLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams priceTermLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		priceTermLayoutLayoutParams.setMargins(contentLayoutParams.height /24, 0, 0, 0);
		priceTermLayout.setOrientation(LinearLayout.HORIZONTAL);
		priceTermLayoutLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
		// The price-term row sits below the credits block, which is why creditsLayout needs id 3.
		priceTermLayoutLayoutParams.addRule(RelativeLayout.BELOW, 3);
		
		offerPriceTermImageView = new ImageView(context);
		// The price-term icon is a square of width / 24, e.g. 900 / 24 = 37 px, and the text
		// beside it gets the same height so the two line up.
		LinearLayout.LayoutParams offerPriceTermImageViewLayoutParams = new LinearLayout.LayoutParams(contentLayoutParams.width /24, contentLayoutParams.width /24);
		
		offerPriceTermImageView.setScaleType(ScaleType.CENTER_INSIDE);
		
		// Gravity BOTTOM, set below, pins the single-line price text to the base of that
		// fixed-height row.
		LinearLayout.LayoutParams offerPriceTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, contentLayoutParams.width/24);
		offerPriceTextViewLayoutParams.leftMargin = contentLayoutParams.height/24;
		
		offerPriceTextView = new TextView(context);
		offerPriceTextView.setTextColor(Color.WHITE);
		offerPriceTextView.setTypeface(GaltaFenAssets.ALEF);
		offerPriceTextView.setSingleLine(true);
		offerPriceTextView.setEllipsize(TruncateAt.END);
		offerPriceTextView.setTextSize(medium);
		offerPriceTextView.setGravity(Gravity.BOTTOM);
		
		
		//----------------------------------------- offerInfoLayout SECOND LINE -----------------------------------------
		
		RelativeLayout infoRightLayout = new RelativeLayout(context);
		// Right half: the description, with the install button centred below it.
		LinearLayout.LayoutParams infoRightLayoutLayoutParams = new LinearLayout.LayoutParams((contentLayoutParams.width/2), LayoutParams.WRAP_CONTENT);
		
		
		infoRightLayoutLayoutParams.setMargins(0, 0, contentLayoutParams.height /24, 0);
		infoRightLayoutLayoutParams.weight = 1;
		infoRightLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		
		offerDescriptionTextView.setTextColor(Color.WHITE);
		offerDescriptionTextView.setTypeface(GaltaFenAssets.ALEF);
		
		offerDescriptionTextView.setMinLines(3);
		offerDescriptionTextView.setMaxLines(3);
		// Id 1 is the target of the action button's BELOW rule in this same RelativeLayout.
		offerDescriptionTextView.setId(1);
		// An extra spacing of -3 px with multiplier 1 pulls the three description lines slightly
		// closer together.
		offerDescriptionTextView.setLineSpacing(-3, 1);
		
		RelativeLayout.LayoutParams offerDescriptionTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		offerDescriptionTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		
		
		
		actionButton.setTypeface(GaltaFenAssets.ALEF);
		RelativeLayout.LayoutParams actionButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		actionButton.setBackgroundDrawable(GaltaFenUtils.createRoundRectButtonDrawable(0, 0, 0xFF00FFC6, 5));
		// Padding scales with the content box, e.g. 150 px horizontally (900 / 6) and 22 px
		// vertically (540 / 24).
		actionButton.setPadding(contentLayoutParams.width/6, contentLayoutParams.height/24, contentLayoutParams.width/6, contentLayoutParams.height/24);
		actionButton.setTextSize(large);
		actionButton.setTextColor(Color.BLACK);
		
		actionButtonLayoutParams.topMargin = contentLayoutParams.height /24;
		actionButtonLayoutParams.addRule(RelativeLayout.BELOW, offerDescriptionTextView.getId());
		actionButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		// The outer window fills the screen, so the popup frame's margins leave a band around the
		// box.
		windowView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageBitmap(GaltaFenAssets.CLOSE_ICON.getBitmap());
		closeButton.setScaleType(ScaleType.FIT_XY);
		// Close button is a square 15% of the screen height anchored top-right, e.g. 90 px on a
		// 600 px screen, inset 15 px from the top and 25 px from the right in the example.
		FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams((int) (screenHeight * 0.15), (int) (screenHeight * 0.15), Gravity.RIGHT | Gravity.TOP);
		closeButtonLayoutParams.setMargins(0, marginHeight/4, marginWidth/4, 0);
		
		// All layout params are assigned first; the tree is assembled below.
		closeButton.setLayoutParams(closeButtonLayoutParams);
		actionButton.setLayoutParams(actionButtonLayoutParams);
		imageLayout.setLayoutParams(imageLayoutParams);
		offerImageView.setLayoutParams(offerImageViewNormalLayoutParams);
		offerInfoLayout.setLayoutParams(offerInfoLayoutParams);
		
		infoLeftLayout.setLayoutParams(infoLeftLayoutLayoutParams);
		infoRightLayout.setLayoutParams(infoRightLayoutLayoutParams);

		offerCreditTextView.setLayoutParams(offerCreditTextViewLayoutParams);
		offerPriceTermImageView.setLayoutParams(offerPriceTermImageViewLayoutParams);
		offerPriceTextView.setLayoutParams(offerPriceTextViewLayoutParams);
		
		creditsLayout.setLayoutParams(creditsLayoutLayoutParams);
		priceTermLayout.setLayoutParams(priceTermLayoutLayoutParams);
		
		offerTitleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
		offerDescriptionTextView.setLayoutParams(offerDescriptionTextViewLayoutParams);
		
		contentView.setLayoutParams(contentLayoutParams);
		popupFrame.setLayoutParams(popupFrameLayoutParams);
		
		
		
		
		// Adding imageLayout before offerInfoLayout puts the banner above the info panel in the
		// vertical contentView.
		imageLayout.addView(offerImageView);
		
		// In the horizontal offerInfoLayout, infoLeftLayout is added first, so it appears on the
		// left.
		offerInfoLayout.addView(infoLeftLayout);
		offerInfoLayout.addView(infoRightLayout);
		
		infoLeftLayout.addView(offerIconImageView);
		infoLeftLayout.addView(offerTitleTextView);
		infoLeftLayout.addView(creditsLayout);
		infoLeftLayout.addView(priceTermLayout);
		
		
		priceTermLayout.addView(offerPriceTermImageView);
		priceTermLayout.addView(offerPriceTextView);

		
		creditsLayout.addView(offerCreditTextView);
		
		infoRightLayout.addView(offerDescriptionTextView);
		
		infoRightLayout.addView(actionButton);
		
		
		contentView.addView(imageLayout);
		contentView.addView(offerInfoLayout);
	}
	/**
	 * Builds the portrait tree: the same views as landscape, but the info panel is a
	 * RelativeLayout that stacks the icon/title block above the description and button.
	 */
	@Override
	protected void layoutPortraitAppInstallOffer(Context context) {
		// image should take half of the popup height
		
		//----------------------------------------- init --------------------------------------------------------
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		
		// For a 600 x 1000 screen this gives 60 and 100 px margins and a 540 x 900 content box.
		int marginWidth = (int) (screenWidth - (screenWidth * 0.9));
		int marginHeight = (int) (screenHeight - (screenHeight * 0.9)); 
		int frameWidth = screenWidth-marginWidth;
		int frameHeight = screenHeight-marginHeight;
		//for background
		FrameLayout.LayoutParams popupFrameLayoutParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
		popupFrameLayoutParams.setMargins(marginWidth/2, marginHeight/2, marginWidth/2, marginHeight/2);
		//for box
		FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(-3, -3);
		contentView.setBackgroundColor(Color.WHITE);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentLayoutParams.width = screenWidth-marginWidth;
		contentLayoutParams.height = screenHeight-marginHeight;
		
		//----------------------------------------- offerImageView -----------------------------------------
		LinearLayout imageLayout = new LinearLayout(context);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		imageLayoutParams.weight = 1;
		
		LinearLayout.LayoutParams offerImageViewNormalLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		offerImageViewNormalLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		offerImageView.setScaleType(ScaleType.CENTER_CROP);
		offerImageViewNormalLayoutParams.setMargins(2, 2, 2, 2);
		
		//----------------------------------------- offerInfoLayout  color-----------------------------------------
		int startColor = 0xFF295476;
		int endColor = 0xFF608593;
		
		int[] colors = new int[] { startColor, endColor };
		
		//----------------------------------------- offerInfoLayout -----------------------------------------
		RelativeLayout offerInfoLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams offerInfoLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 0);
		offerInfoLayoutParams.setMargins(2, 2, 2, 2);
		offerInfoLayoutParams.weight = 1;
		
		Drawable[] drawables = new Drawable[2];
		GradientDrawable backgroundTop = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		
		backgroundTop.setSize(offerInfoLayout.getWidth() / 2, offerInfoLayout.getHeight()/2);
		GradientDrawable backgroundBottom = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		backgroundTop.setSize(offerInfoLayout.getWidth() / 2, offerInfoLayout.getHeight()/2);
		drawables[0] = backgroundTop;
		drawables[1] = backgroundBottom;
		
		LayerDrawable layeredItem = new LayerDrawable(drawables);
				
		offerInfoLayout.setBackgroundDrawable(layeredItem);
		
		
		
		//----------------------------------------- offerInfoLayout FIRST LINE  ----------------------------------
		
		
		RelativeLayout infoLeftLayout = new RelativeLayout(context);
		// Id 4 is what infoRightLayout's BELOW rule points to.
		infoLeftLayout.setId(4);
		RelativeLayout.LayoutParams infoLeftLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		infoLeftLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// Icon size is 15% of screen height, e.g. 150 px on a 1000 px tall screen, centred
		// vertically within its block.
		int iconH = (int)( screenHeight * 0.15);
		// In portrait, width / 24 is the spacing unit, e.g. 540 / 24 = 22 px on the top, left and
		// right.
		infoLeftLayoutLayoutParams.setMargins(contentLayoutParams.width /24, contentLayoutParams.width /24, contentLayoutParams.width /24, 0);
		
		
		RelativeLayout.LayoutParams offerIconImageViewLayoutParams = new RelativeLayout.LayoutParams(iconH, iconH);
		offerIconImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		offerIconImageView.setLayoutParams(offerIconImageViewLayoutParams);
		offerIconImageView.setId(1);
		
		offerTitleTextView.setTextColor(Color.WHITE);
		offerTitleTextView.setTypeface(GaltaFenAssets.ALEF, Typeface.BOLD);
		RelativeLayout.LayoutParams offerTitleTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		offerTitleTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
		
		offerTitleTextViewLayoutParams.leftMargin = contentLayoutParams.width /24;
		offerTitleTextView.setTextSize(medium);
		offerTitleTextView.setId(2);
		
		LinearLayout creditsLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams creditsLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		creditsLayoutLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
		creditsLayoutLayoutParams.addRule(RelativeLayout.BELOW, 2);
		creditsLayout.setId(3);
		creditsLayout.setOrientation(LinearLayout.HORIZONTAL);
		creditsLayoutLayoutParams.leftMargin =  contentLayoutParams.width /24;
		// The only place this view is created in portrait; layoutData writes to it afterwards.
		offerCreditTextView = new TextView(context);
		offerCreditTextView.setTextColor(Color.WHITE);
		offerCreditTextView.setMinLines(2);
		offerCreditTextView.setMaxLines(2);
		offerCreditTextView.setEllipsize(TruncateAt.END);
		offerCreditTextView.setTypeface(GaltaFenAssets.ALEF);
		offerCreditTextView.setTextSize(medium);
		
		LinearLayout.LayoutParams offerCreditTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER ); 
		LinearLayout priceTermLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams priceTermLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		priceTermLayout.setOrientation(LinearLayout.HORIZONTAL);
		priceTermLayoutLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
		priceTermLayoutLayoutParams.addRule(RelativeLayout.BELOW, 3);
		priceTermLayoutLayoutParams.leftMargin =  contentLayoutParams.width /24;
		
		offerPriceTermImageView = new ImageView(context);
		// The price-term icon and text height are based on content height here, e.g. 900 / 24 = 37
		// px.
		LinearLayout.LayoutParams offerPriceTermImageViewLayoutParams = new LinearLayout.LayoutParams( contentLayoutParams.height  /24,  contentLayoutParams.height  /24);
		
		offerPriceTermImageView.setScaleType(ScaleType.CENTER_INSIDE);
		
		LinearLayout.LayoutParams offerPriceTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, contentLayoutParams.height /24);
		offerPriceTextViewLayoutParams.leftMargin = contentLayoutParams.width /24;
		
		offerPriceTextView = new TextView(context);
		offerPriceTextView.setTextColor(Color.WHITE);
		offerPriceTextView.setTypeface(GaltaFenAssets.ALEF);
		offerPriceTextView.setSingleLine(true);
		offerPriceTextView.setEllipsize(TruncateAt.END);
		offerPriceTextView.setTextSize(medium);
		offerPriceTextView.setGravity(Gravity.BOTTOM);
		
		
		//----------------------------------------- offerInfoLayout SECOND LINE -----------------------------------------
		
		RelativeLayout infoRightLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams infoRightLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Places the description and button block under the icon and title block.
		infoRightLayoutLayoutParams.addRule(RelativeLayout.BELOW, infoLeftLayout.getId());
		infoRightLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		offerDescriptionTextView.setTextColor(Color.WHITE);
		offerDescriptionTextView.setTypeface(GaltaFenAssets.ALEF);
		
		offerDescriptionTextView.setMinLines(3);
		offerDescriptionTextView.setMaxLines(3);
		offerDescriptionTextView.setId(1);
		offerDescriptionTextView.setLineSpacing(-3, 1);
		
		RelativeLayout.LayoutParams offerDescriptionTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The description is centred and given width / 24 side margins so it stays clear of the
		// panel edges.
		offerDescriptionTextViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		offerDescriptionTextViewLayoutParams.setMargins(contentLayoutParams.width /24, 0, contentLayoutParams.width /24, 0);
		
		
		
		actionButton.setTypeface(GaltaFenAssets.ALEF);
		RelativeLayout.LayoutParams actionButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		actionButton.setBackgroundDrawable(GaltaFenUtils.createRoundRectButtonDrawable(0, 0, 0xFF00FFC6, 5));
		int padding;
		// On screens where the multiplier is at most 1 the button gets only horizontal padding of
		// width / 4; otherwise it also gets vertical padding of width / 48, e.g. 135 px and 11 px
		// for a 540 px box.
		if (GaltaFenUtils.DP_MULTPLIER <= 1) {
			padding = contentLayoutParams.width  / 4;
			actionButton.setPadding(padding, 0, padding, 0);
		}else{
			padding = contentLayoutParams.width  / 48;
			actionButton.setPadding(contentLayoutParams.width  / 4, padding, contentLayoutParams.width  / 4, padding);
		}
		actionButton.setTextSize(large);
		actionButton.setTextColor(Color.BLACK);
		
		// Equal top and bottom margins, e.g. 22 px, keep the button off the description and off
		// the bottom of the panel.
		actionButtonLayoutParams.topMargin = contentLayoutParams.width /24;
		actionButtonLayoutParams.bottomMargin= contentLayoutParams.width /24;
		actionButtonLayoutParams.addRule(RelativeLayout.BELOW, offerDescriptionTextView.getId());
		actionButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		windowView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageBitmap(GaltaFenAssets.CLOSE_ICON.getBitmap());
		closeButton.setScaleType(ScaleType.FIT_XY);
		// In portrait the close button is 15% of screen width instead of height, e.g. 90 px on a
		// 600 px wide screen.
		FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams((int) (screenWidth * 0.15), (int) (screenWidth * 0.15), Gravity.RIGHT | Gravity.TOP);
		closeButtonLayoutParams.setMargins(0, marginHeight/4, marginWidth/4, 0);
		
		closeButton.setLayoutParams(closeButtonLayoutParams);
		actionButton.setLayoutParams(actionButtonLayoutParams);
		imageLayout.setLayoutParams(imageLayoutParams);
		offerImageView.setLayoutParams(offerImageViewNormalLayoutParams);
		offerInfoLayout.setLayoutParams(offerInfoLayoutParams);
		
		infoLeftLayout.setLayoutParams(infoLeftLayoutLayoutParams);
		infoRightLayout.setLayoutParams(infoRightLayoutLayoutParams);

		offerCreditTextView.setLayoutParams(offerCreditTextViewLayoutParams);
		offerPriceTermImageView.setLayoutParams(offerPriceTermImageViewLayoutParams);
		offerPriceTextView.setLayoutParams(offerPriceTextViewLayoutParams);
		
		creditsLayout.setLayoutParams(creditsLayoutLayoutParams);
		priceTermLayout.setLayoutParams(priceTermLayoutLayoutParams);
		
		offerTitleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
		offerDescriptionTextView.setLayoutParams(offerDescriptionTextViewLayoutParams);
		
		contentView.setLayoutParams(contentLayoutParams);
		popupFrame.setLayoutParams(popupFrameLayoutParams);
		
		
		
		
		imageLayout.addView(offerImageView);
		
		// Same tree as landscape, but positions come from the RelativeLayout rules rather than the
		// order of addView calls.
		offerInfoLayout.addView(infoLeftLayout);
		offerInfoLayout.addView(infoRightLayout);
		
		infoLeftLayout.addView(offerIconImageView);
		infoLeftLayout.addView(offerTitleTextView);
		infoLeftLayout.addView(creditsLayout);
		infoLeftLayout.addView(priceTermLayout);
		
		
		priceTermLayout.addView(offerPriceTermImageView);
		priceTermLayout.addView(offerPriceTextView);

		
		creditsLayout.addView(offerCreditTextView);
		
		infoRightLayout.addView(offerDescriptionTextView);
		
		infoRightLayout.addView(actionButton);
		
		
		// As in landscape, contentView shows the banner first and then the info panel.
		contentView.addView(imageLayout);
		contentView.addView(offerInfoLayout);
	}

}
