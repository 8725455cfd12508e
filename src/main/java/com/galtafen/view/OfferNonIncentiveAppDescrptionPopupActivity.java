/*
 * Builds a popup that shows one app-install offer: a large offer image above a gradient band that
 * holds the icon, title, description, a star rating and an install button, with a close button on
 * top. initComponentsChild creates the view objects kept in fields. The landscape or portrait
 * layout method sizes them from the display and nests them into the inherited contentView and
 * popupFrame. layoutData then loads the offer's text and images and wires the click handlers. The
 * layout methods and layoutData all dereference the fields set by initComponentsChild, so it has
 * to run first.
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

/**
 * The offer, the frame, content and window views, both buttons, the ids and the text sizes (small,
 * medium, large) are inherited. This class creates, places and fills only the offer-specific
 * views.
 */
@SuppressWarnings("unused")
public class OfferNonIncentiveAppDescrptionPopupActivity extends
		AbstractOfferAppDescriptionPopupActivity {

	private static final String TAG = OfferNonIncentiveAppDescrptionPopupActivity.class
			.getSimpleName();

	/**
	 * Each of these fields is assigned in initComponentsChild. The same instances are then sized
	 * and nested by a layout method and filled by layoutData.
	 */
	private ImageView mOfferImageView;
	private ImageView mOfferIconImageView;
	private ImageView mOfferRatingImageView;
	private TextView mOfferTitleTextView;
	private TextView mOfferDescriptionTextView;

	/**
	 * Creates new, unattached views for all five offer fields and for the inherited actionButton.
	 * No sizes, rules or content are set here.
	 */
	@Override
	void initComponentsChild(Context context) {

		mOfferImageView = new ImageView(context);

		mOfferIconImageView = new ImageView(context);

		mOfferRatingImageView = new ImageView(context);

		mOfferTitleTextView = new TextView(context);

		mOfferDescriptionTextView = new TextView(context);

		actionButton = new Button(context);
	}

	/**
	 * Fills the views created in initComponentsChild and wires the two buttons. It sets no layout
	 * parameters, so it works the same whichever layout method built the tree.
	 */
	@Override
	protected void layoutData() {

		setDrawablesFromUrl();
		mOfferTitleTextView.setText(offer.getTitle());
		mOfferDescriptionTextView.setText(offer.getDescription());
		if (GaltaFen.verbose)
			Log.i(TAG, "offer.getDescription() " + offer.getDescription());
		if (GaltaFen.verbose)
			Log.i(TAG,
					"offer.getCurrencyImageUrl() " + offer.getCurrencyImageUrl());

		actionButton.setText(GaltaFenLocalisation.getLocalisedString("INSTALL",
				GaltaFenLocalisation.getDefaultValueForKey("INSTALL")));

		// Tapping install passes the current offer field to the inherited openOffer.
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				openOffer(offer);

			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Reports how long the popup was open, as the current time minus openTime in
				// milliseconds, along with appId and clientId. Only after that does it finish the
				// activity.
				GaltaFenUtils.internalClosedOffer(getApplicationContext(),
						appId, clientId, System.currentTimeMillis() - openTime);
				finish();
			}
		});

	}

	/**
	 * Loads the square image into the icon and picks the banner image by orientation. Landscape
	 * tries the long image and falls back to the wide one; any other orientation does the reverse.
	 * The fallback URL is passed on without being checked itself.
	 */
	private void setDrawablesFromUrl() {

		String sqrImgUrl = offer.getSquareImageUrl();
		String longImageUrl = offer.getLongImageUrl();
		String wideImageUrl = offer.getWideImageUrl();
		if (GaltaFen.verbose)
			Log.i(TAG, "sqrImgUrl " + sqrImgUrl);
		// The icon always uses the square image, and its URL gets no emptiness check.
		UrlImageViewHelper.setUrlDrawable(mOfferIconImageView, sqrImgUrl, 0,
				null);

		// landscape prefers the long image, otherwise the wide one
		if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) {

			// isEmpty is true for null as well as for an empty string, and the || short-circuits,
			// so equals is only reached on a non-null string. A URL ending in upload/null counts
			// as invalid too.
			if (TextUtils.isEmpty(longImageUrl)
					|| longImageUrl
							.equals("http://static.offers.example/upload/null")) {
				longImageUrl = wideImageUrl;
				if (GaltaFen.verbose)
					Log.i(TAG,
							"long image url invalid, trying to use wide image url");
			}

			UrlImageViewHelper.setUrlDrawable(mOfferImageView, longImageUrl, 0,
					null);
			if (GaltaFen.verbose)
				Log.i(TAG, "longImageUrl " + longImageUrl);

		} else {

			if (TextUtils.isEmpty(wideImageUrl)
					|| wideImageUrl
							.equals("http://static.offers.example/upload/null")) {
				wideImageUrl = longImageUrl;
				if (GaltaFen.verbose)
					Log.i(TAG,
							"wide image url invalid, trying to use long image url");
			}

			UrlImageViewHelper.setUrlDrawable(mOfferImageView, wideImageUrl, 0,
					null);
			if (GaltaFen.verbose)
				Log.i(TAG, "wideImageUrl " + wideImageUrl);
		}

	}

	/**
	 * Turns offer.getRanking() into a row of star images. It adds one full star per whole unit,
	 * then reads the fraction: below 0.25 adds nothing, 0.25 up to 0.75 adds one empty-icon star,
	 * and 0.75 or more adds a full star. For example, 3.6 gives three full stars plus one empty
	 * star, 3.8 gives four full stars, and 3.1 gives three. The row is wrapped in a RelativeLayout
	 * so that callers can give it RelativeLayout rules.
	 */
	private RelativeLayout getRankingView(final int starSize) {

		float ranking = offer.getRanking();
		// The int cast truncates toward zero, so the fraction is what remains after the whole
		// stars.
		int fullRanking = (int) ranking;
		float fractionRanking = ranking - fullRanking;

		RelativeLayout rankingView = new RelativeLayout(getApplicationContext());

		LinearLayout internalStarsView = new LinearLayout(
				getApplicationContext());
		LinearLayout.LayoutParams internalStarsParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		internalStarsView.setLayoutParams(internalStarsParams);

		LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(
				starSize, starSize);
		// One params object is shared by every star, so any change to it affects them all. The
		// right margin is a tenth of the star size with integer division; a 32-pixel star gets a
		// 3-pixel gap.
		starParams.setMargins(0, 0, starSize / 10, 0);

		// full stars
		for (int i = 0; i < fullRanking; i++) {
			internalStarsView.addView(getStarImageView(starParams, true));
		}

		// fraction star
		if (0.25 <= fractionRanking && fractionRanking < 0.75) {
			internalStarsView.addView(getStarImageView(starParams, false));
		} else if (fractionRanking >= 0.75) {
			internalStarsView.addView(getStarImageView(starParams, true));
		}

		rankingView.addView(internalStarsView);

		return rankingView;

	}

	/**
	 * Builds one star view on the shared params. The flag picks the full or the empty bitmap from
	 * GaltaFenAssets.
	 */
	private ImageView getStarImageView(
			LinearLayout.LayoutParams starParams, boolean isFullStar) {
		ImageView starIV = new ImageView(getApplicationContext());
		starIV.setImageBitmap(isFullStar ? GaltaFenAssets.OFFER_STAR_FULL_ICON
				.getBitmap()
				: GaltaFenAssets.OFFER_STAR_EMPTY_ICON.getBitmap());
		starIV.setLayoutParams(starParams);
		return starIV;

	}

	/**
	 * Landscape tree. popupFrame takes about 90% of the display on each axis and is centred by
	 * half of the leftover on each side. contentView stacks the offer image and the info band with
	 * equal weight. The band is split side by side into an icon, text and rating half and an
	 * install-button half.
	 */
	@Override
	protected void layoutLandscapeAppInstallOffer(Context context) {

		Display display = getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();

		// The margins are roughly 10% of each side, truncated. A 1280x720 display gives
		// marginWidth 128 and marginHeight 72, so the frame is 1152x648 with 64 and 36 pixels on
		// each side.
		int marginWidth = (int) (width - width * .9);
		int marginHeight = (int) (height - height * .9);

		int frameWidth = width - marginWidth;
		int frameHeight = height - marginHeight;

		/** The main frame of the popup activity **/
		FrameLayout.LayoutParams popupFrameLayoutParams = new FrameLayout.LayoutParams(
				frameWidth, frameHeight);

		popupFrameLayoutParams.setMargins(marginWidth / 2, marginHeight / 2,
				marginWidth / 2, marginHeight / 2);

		/** The layout where we add all our popup elements **/
		FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
				-3, -3);
		contentView.setBackgroundColor(Color.WHITE);
		contentView.setOrientation(LinearLayout.VERTICAL);

		// Replaces the size given to the constructor with the frame size, 1152x648 in the example
		// above. The paddings and margins below are fractions of this size.
		contentLayoutParams.width = width - marginWidth;
		contentLayoutParams.height = height - marginHeight;

		/** Image layout **/
		LinearLayout imageLayout = new LinearLayout(context);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		// A height of 0 with weight 1, matched by the info band, makes the two split contentView's
		// height equally.
		imageLayoutParams.weight = 1;

		/** Offer Image **/
		LinearLayout.LayoutParams offerImageViewNormalLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		offerImageViewNormalLayoutParams.gravity = Gravity.CENTER;

		// CENTER_CROP fills the image area and crops the overflow, so a banner of any aspect ratio
		// fills its half.
		mOfferImageView.setScaleType(ScaleType.CENTER_CROP);

		offerImageViewNormalLayoutParams.setMargins(2, 2, 2, 2);

		/** Information **/

		int[] colors = { 0xff295476, 0xff608593 };

		LinearLayout offerInfoLayout = new LinearLayout(context);
		LinearLayout.LayoutParams offerInfoLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		offerInfoLayoutParams.weight = 1;

		offerInfoLayoutParams.setMargins(2, 2, 2, 2);

		offerInfoLayout.setOrientation(LinearLayout.HORIZONTAL);

		@SuppressWarnings("deprecation")
		GradientDrawable backgroundTop = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, colors);
		backgroundTop.setSize(offerInfoLayout.getWidth() / 2,
				offerInfoLayout.getHeight() / 2);

		@SuppressWarnings("deprecation")
		GradientDrawable backgroundBottom = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, colors);
		backgroundTop.setSize(offerInfoLayout.getWidth() / 2,
				offerInfoLayout.getHeight() / 2);

		Drawable layers[] = new Drawable[2];

		layers[0] = backgroundTop;
		layers[1] = backgroundBottom;

		// LayerDrawable paints layers in array order, so backgroundBottom is drawn over
		// backgroundTop.
		LayerDrawable layerList = new LayerDrawable(layers);
		offerInfoLayout.setBackgroundDrawable(layerList);

		/** Information - left **/
		RelativeLayout infoLeftLayout = new RelativeLayout(context);
		// Each half asks for half the content width. Their equal weights then share out the
		// difference left after the margins.
		LinearLayout.LayoutParams infoLeftLayoutLayoutParams = new LinearLayout.LayoutParams(
				contentLayoutParams.width / 2, LayoutParams.WRAP_CONTENT);
		infoLeftLayoutLayoutParams.weight = 1;
		infoLeftLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;

		// The square icon is 30% of the display height, for example 216 pixels on a 720-pixel-high
		// screen.
		int iconImageWidth = (int) (height * .3);

		infoLeftLayoutLayoutParams.setMargins(
				(contentLayoutParams.height / 24), 0, 0, 0);

		RelativeLayout.LayoutParams offerIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
				iconImageWidth, iconImageWidth);

		mOfferIconImageView.setLayoutParams(offerIconImageViewLayoutParams);

		// Id 1 is the target of the RIGHT_OF rules on the title, description and ratings. Ids 2
		// and 5 are the targets of the BELOW rules. Changing an id means changing the rules that
		// name it.
		mOfferIconImageView.setId(1);

		mOfferTitleTextView.setTextColor(android.graphics.Color.WHITE);

		mOfferTitleTextView.setTypeface(GaltaFenAssets.ALEF, Typeface.BOLD);

		RelativeLayout.LayoutParams offerTitleTextViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		offerTitleTextViewLayoutParams.addRule(
				RelativeLayout.RIGHT_OF, 1);
		// A gap of the content height divided by 24 (27 pixels in the example) is used for every
		// item beside the icon.
		offerTitleTextViewLayoutParams.setMargins(
				(contentLayoutParams.height / 24), 0, 0, 0);

		mOfferTitleTextView.setTextSize(medium);

		mOfferTitleTextView.setId(2);

		mOfferTitleTextView.setMaxLines(3);
		mOfferTitleTextView.setEllipsize(TruncateAt.END);

		mOfferDescriptionTextView.setTextColor(android.graphics.Color.WHITE);

		mOfferDescriptionTextView.setTypeface(GaltaFenAssets.ALEF, Typeface.BOLD);

		RelativeLayout.LayoutParams offerDescriptionTextViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		offerDescriptionTextViewLayoutParams.addRule(
				RelativeLayout.BELOW, 2);

		offerDescriptionTextViewLayoutParams.addRule(
				RelativeLayout.RIGHT_OF, 1);
		offerDescriptionTextViewLayoutParams.setMargins(
				(contentLayoutParams.height / 24), 0, 0, 0);

		mOfferDescriptionTextView.setTextSize(small);

		mOfferDescriptionTextView.setId(5);

		// Setting both min and max lines to 3 keeps the description exactly three lines tall
		// whatever the text length. That keeps the ratings row placed below it (id 5) at a fixed
		// height.
		mOfferDescriptionTextView.setMaxLines(3);
		mOfferDescriptionTextView.setMinLines(3);
		mOfferDescriptionTextView.setEllipsize(TruncateAt.END);

		// rating
		int starSize = (int) (width * 0.025);

		RelativeLayout ratingsView = getRankingView(starSize);
		RelativeLayout.LayoutParams rankingViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The ratings row sits right of the icon and below the description. Its margins are 27
		// pixels left and 648/32 = 20 pixels on top in the example.
		rankingViewParams
				.addRule(RelativeLayout.RIGHT_OF,
						1);
		rankingViewParams.addRule(RelativeLayout.BELOW,
				5);
		rankingViewParams.setMargins(
				(contentLayoutParams.height / 24),
				(contentLayoutParams.height / 32), 0, 0);
		ratingsView.setLayoutParams(rankingViewParams);

		LinearLayout priceTermLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams priceTermLayoutLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		priceTermLayoutLayoutParams.setMargins(
				(contentLayoutParams.height / 24), 0, 0, 0);
		priceTermLayout.setOrientation(LinearLayout.HORIZONTAL);
		priceTermLayoutLayoutParams
				.addRule(RelativeLayout.RIGHT_OF, 1);
		priceTermLayoutLayoutParams.addRule(RelativeLayout.BELOW,
				3);

		/** Information - right **/
		RelativeLayout infoRightLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams infoRightLayoutLayoutParams = new LinearLayout.LayoutParams(
				contentLayoutParams.width / 2, LayoutParams.WRAP_CONTENT);
		infoRightLayoutLayoutParams.setMargins(0, 0,
				(contentLayoutParams.height / 24), 0);
		infoRightLayoutLayoutParams.weight = 1;
		infoRightLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;

		actionButton.setTypeface(GaltaFenAssets.ALEF);
		RelativeLayout.LayoutParams actionButtonLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		actionButton.setBackgroundDrawable(GaltaFenUtils
				.createRoundRectButtonDrawable(0, 0, 0xff00ffc6, 5));
		// Padding is the content width divided by 6 on the sides and the content height divided by
		// 24 on top and bottom. That is 192 and 27 pixels for a 1152x648 content area.
		actionButton.setPadding((contentLayoutParams.width / 6),
				(contentLayoutParams.height / 24),
				(contentLayoutParams.width / 6),
				(contentLayoutParams.height / 24));
		actionButton.setTextSize(large);
		actionButton.setTextColor(android.graphics.Color.BLACK);
		actionButtonLayoutParams.topMargin = (contentLayoutParams.height / 24);
		// Centred inside the right half, with a top margin of 27 pixels in the example.
		actionButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// popup close button
		windowView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageBitmap(GaltaFenAssets.CLOSE_ICON.getBitmap());

		closeButton.setScaleType(ScaleType.FIT_XY);

		// The square close button is 15% of the display height, 108 pixels at 720.
		FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(
				(int) (height * .15), (int) (height * .15),
				Gravity.TOP | Gravity.RIGHT);

		// A quarter of the popup margins (18 pixels from the top and 32 from the right in the
		// example) is half the gap left around the frame.
		closeButtonLayoutParams.setMargins(0, marginHeight / 4,
				marginWidth / 4, 0);
		closeButton.setLayoutParams(closeButtonLayoutParams);
		actionButton.setLayoutParams(actionButtonLayoutParams);
		imageLayout.setLayoutParams(imageLayoutParams);
		mOfferImageView.setLayoutParams(offerImageViewNormalLayoutParams);
		offerInfoLayout.setLayoutParams(offerInfoLayoutParams);
		infoLeftLayout.setLayoutParams(infoLeftLayoutLayoutParams);
		infoRightLayout.setLayoutParams(infoRightLayoutLayoutParams);
		priceTermLayout.setLayoutParams(priceTermLayoutLayoutParams);

		mOfferTitleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
		mOfferDescriptionTextView
				.setLayoutParams(offerDescriptionTextViewLayoutParams);

		contentView.setLayoutParams(contentLayoutParams);
		popupFrame.setLayoutParams(popupFrameLayoutParams);

		// contentView holds imageLayout and offerInfoLayout. The band holds the left
		// RelativeLayout with the icon, ratings, title and description, and the right one with the
		// install button.
		imageLayout.addView(mOfferImageView);

		offerInfoLayout.addView(infoLeftLayout);
		offerInfoLayout.addView(infoRightLayout);

		infoLeftLayout.addView(mOfferIconImageView);
		// Child order inside a RelativeLayout only sets drawing order. Position comes from the id
		// rules, so ratingsView can be added before the views it is placed against.
		infoLeftLayout.addView(ratingsView);
		infoLeftLayout.addView(mOfferTitleTextView);
		infoLeftLayout.addView(mOfferDescriptionTextView);

		infoRightLayout.addView(actionButton);

		contentView.addView(imageLayout);
		contentView.addView(offerInfoLayout);
	}

	/**
	 * Portrait version of the same tree. Most spacing comes from the content width, and the info
	 * band is a RelativeLayout that stacks the text block above a centred button row instead of
	 * placing them side by side.
	 */
	@Override
	protected void layoutPortraitAppInstallOffer(Context context) {

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		int marginWidth = (int) (width - width * .9);
		int marginHeight = (int) (height - height * .9);

		int frameWidth = width - marginWidth;
		int frameHeight = height - marginHeight;

		/** The main frame of the popup activity **/
		FrameLayout.LayoutParams popupFrameLayoutParams = new FrameLayout.LayoutParams(
				frameWidth, frameHeight);

		popupFrameLayoutParams.setMargins(marginWidth / 2, marginHeight / 2,
				marginWidth / 2, marginHeight / 2);

		/** The layout where we add all our popup elements **/
		FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
				-3, -3);
		contentView.setBackgroundColor(Color.WHITE);
		contentView.setOrientation(LinearLayout.VERTICAL);

		contentLayoutParams.width = width - marginWidth;
		contentLayoutParams.height = height - marginHeight;

		/** Image layout **/
		LinearLayout imageLayout = new LinearLayout(context);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		imageLayoutParams.weight = 1;

		/** Offer Image **/
		LinearLayout.LayoutParams offerImageViewNormalLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		offerImageViewNormalLayoutParams.gravity = Gravity.CENTER;

		mOfferImageView.setScaleType(ScaleType.CENTER_CROP);

		offerImageViewNormalLayoutParams.setMargins(2, 2, 2, 2);

		/** Information **/

		int[] colors = { 0xff295476, 0xff608593 };

		// A RelativeLayout here lets the button row be placed with a BELOW rule under the text
		// block.
		RelativeLayout offerInfoLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams offerInfoLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);

		offerInfoLayoutParams.setMargins(2, 2, 2, 2);

		offerInfoLayoutParams.weight = 1;

		@SuppressWarnings("deprecation")
		GradientDrawable backgroundTop = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, colors);
		backgroundTop.setSize(offerInfoLayout.getWidth() / 2,
				offerInfoLayout.getHeight() / 2);

		@SuppressWarnings("deprecation")
		GradientDrawable backgroundBottom = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, colors);
		backgroundTop.setSize(offerInfoLayout.getWidth() / 2,
				offerInfoLayout.getHeight() / 2);

		Drawable layers[] = new Drawable[2];

		layers[0] = backgroundTop;
		layers[1] = backgroundBottom;

		LayerDrawable layerList = new LayerDrawable(layers);
		offerInfoLayout.setBackgroundDrawable(layerList);

		/** Information - left **/
		RelativeLayout infoLeftLayout = new RelativeLayout(context);
		// Id 4 is read back through getId for the button row's BELOW rule, so it must be set
		// before that rule is built.
		infoLeftLayout.setId(4);
		RelativeLayout.LayoutParams infoLeftLayoutLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		infoLeftLayoutLayoutParams.addRule(
				RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		// The icon is 15% of the display height, for example 192 pixels at 1280.
		int iconImageWidth = (int) (height * .15);

		// A 720-pixel-wide display gives a 648-pixel content width, so the left, top and right
		// margins are 27 pixels each.
		infoLeftLayoutLayoutParams.setMargins(
				(contentLayoutParams.width / 24),
				(contentLayoutParams.width / 24),
				(contentLayoutParams.width / 24), 0);

		RelativeLayout.LayoutParams offerIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
				iconImageWidth, iconImageWidth);

		// Centres the icon vertically within the text block, whose height comes from the title,
		// description and ratings beside it.
		offerIconImageViewLayoutParams
				.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		mOfferIconImageView.setLayoutParams(offerIconImageViewLayoutParams);

		mOfferIconImageView.setId(1);

		mOfferTitleTextView.setTextColor(android.graphics.Color.WHITE);

		mOfferTitleTextView.setTypeface(GaltaFenAssets.ALEF, Typeface.BOLD);

		RelativeLayout.LayoutParams offerTitleTextViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mOfferTitleTextView.setTypeface(GaltaFenAssets.ALEF);

		offerTitleTextViewLayoutParams.addRule(
				RelativeLayout.RIGHT_OF, 1);
		// The top margin is the content height divided by 128: 1152/128 = 9 pixels in the example.
		offerTitleTextViewLayoutParams.setMargins(
				(contentLayoutParams.width / 24),
				(contentLayoutParams.height / 128), 0, 0);

		mOfferTitleTextView.setTextSize(medium);

		mOfferTitleTextView.setId(2);

		mOfferDescriptionTextView.setTextColor(android.graphics.Color.WHITE);

		mOfferDescriptionTextView.setTypeface(GaltaFenAssets.ALEF, Typeface.BOLD);

		RelativeLayout.LayoutParams offerDescriptionTextViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		offerDescriptionTextViewLayoutParams.addRule(
				RelativeLayout.BELOW, 2);

		offerDescriptionTextViewLayoutParams.addRule(
				RelativeLayout.RIGHT_OF, 1);
		offerDescriptionTextViewLayoutParams.setMargins(
				(contentLayoutParams.width / 24), 0, 0, 0);

		mOfferDescriptionTextView.setTextSize(small);

		mOfferDescriptionTextView.setId(5);

		mOfferDescriptionTextView.setMaxLines(3);
		mOfferDescriptionTextView.setMinLines(3);
		mOfferDescriptionTextView.setEllipsize(TruncateAt.END);

		// rating
		int starSize = (int) (width * 0.025);

		RelativeLayout ratingsView = getRankingView(starSize);
		RelativeLayout.LayoutParams rankingViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rankingViewParams.addRule(RelativeLayout.RIGHT_OF,
				1);
		rankingViewParams.addRule(RelativeLayout.BELOW, 5);
		// Sits below the description at a top margin of the content height divided by 64, which is
		// 18 pixels for 1152.
		rankingViewParams.setMargins(contentLayoutParams.width / 24,
				contentLayoutParams.height / 64, 0, 0);
		ratingsView.setLayoutParams(rankingViewParams);

		/** Information - right **/
		RelativeLayout infoRightLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams infoRightLayoutLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Puts the button row under the text block (id 4) and centres it across the band.
		infoRightLayoutLayoutParams.addRule(
				RelativeLayout.BELOW,
				infoLeftLayout.getId());
		infoRightLayoutLayoutParams.addRule(
				RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		actionButton.setTypeface(GaltaFenAssets.ALEF);
		RelativeLayout.LayoutParams actionButtonLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		actionButton.setBackgroundDrawable(GaltaFenUtils
				.createRoundRectButtonDrawable(0, 0, 0xff00ffc6, 5));
		// When DP_MULTPLIER is 1 or less there is no vertical padding. Otherwise vertical padding
		// is the content width divided by 48 (648/48 truncates to 13), and horizontal padding is
		// 648/4 = 162 on each side.
		if (GaltaFenUtils.DP_MULTPLIER <= 1) {
			actionButton.setPadding((contentLayoutParams.width / 4), 0,
					(contentLayoutParams.width / 4), 0);
		} else {
			actionButton.setPadding((contentLayoutParams.width / 4),
					contentLayoutParams.width / 48,
					(contentLayoutParams.width / 4),
					contentLayoutParams.width / 48);
		}
		actionButton.setTextSize(large);
		actionButton.setTextColor(android.graphics.Color.BLACK);
		// The top and bottom margins are 27 pixels for a 648-pixel content width.
		actionButtonLayoutParams.topMargin = (contentLayoutParams.width / 24);
		actionButtonLayoutParams.bottomMargin = (contentLayoutParams.width / 24);
		actionButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		// popup close button
		windowView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageBitmap(GaltaFenAssets.CLOSE_ICON.getBitmap());

		closeButton.setScaleType(ScaleType.FIT_XY);

		// Sized from the display width here, where landscape uses the height. On a 720x1280
		// display both come out at 108 pixels.
		FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(
				(int) (width * .15), (int) (width * .15),
				Gravity.TOP | Gravity.RIGHT);

		closeButtonLayoutParams.setMargins(0, marginHeight / 4,
				marginWidth / 4, 0);
		closeButton.setLayoutParams(closeButtonLayoutParams);
		actionButton.setLayoutParams(actionButtonLayoutParams);
		imageLayout.setLayoutParams(imageLayoutParams);
		mOfferImageView.setLayoutParams(offerImageViewNormalLayoutParams);
		offerInfoLayout.setLayoutParams(offerInfoLayoutParams);
		infoLeftLayout.setLayoutParams(infoLeftLayoutLayoutParams);
		infoRightLayout.setLayoutParams(infoRightLayoutLayoutParams);

		mOfferTitleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
		mOfferDescriptionTextView
				.setLayoutParams(offerDescriptionTextViewLayoutParams);

		contentView.setLayoutParams(contentLayoutParams);
		popupFrame.setLayoutParams(popupFrameLayoutParams);

		// Same nesting as in landscape, except that ratingsView is added last. Its placement still
		// comes only from its RIGHT_OF and BELOW rules.
		imageLayout.addView(mOfferImageView);

		offerInfoLayout.addView(infoLeftLayout);
		offerInfoLayout.addView(infoRightLayout);

		infoLeftLayout.addView(mOfferIconImageView);
		infoLeftLayout.addView(mOfferTitleTextView);
		infoLeftLayout.addView(mOfferDescriptionTextView);
		infoLeftLayout.addView(ratingsView);

		infoRightLayout.addView(actionButton);

		contentView.addView(imageLayout);
		contentView.addView(offerInfoLayout);
	}

}
