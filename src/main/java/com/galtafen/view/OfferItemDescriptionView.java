/*
 * Builds the whole description screen in code and only lays it out: it sets no text, images or
 * listeners. The caller fills the views and wires the buttons through the getters. A translucent
 * full-size frame holds a centred, outlined white column. The column stacks a header row, the
 * description, the stars, a credits row and the action button. The close button sits on the outer
 * frame, outside the column.
 */
package com.galtafen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galtafen.GaltaFenAssets;
import com.galtafen.GaltaFenUtils;

/**
 * The offer's description, built in code for OfferDescriptionActivity: its image and title, the
 * description, the app's stars, the credits with their currency, the price term, the action
 * button and a close button, in an outlined box on a translucent backdrop.
 */
public class OfferItemDescriptionView extends FrameLayout {

	/**
	 * Each field is created once in the constructor and handed out unchanged by its getter.
	 */
	private final ImageView offerImageView;
	private final TextView offerTitleTextView;
	private final TextView offerDescriptionTextView;
	private final RatingBar offerRatingBar;
	private final ImageView offerCurrencyImageView;
	private final TextView offerCreditTextView;
	private final ImageView offerPriceTermImageView;
	private final TextView offerPriceTextView;
	private final Button actionButton;
	private final ImageButton closeButton;

	public OfferItemDescriptionView(Context context) {
		super(context);
		setBackgroundColor(AbstractOfferAppDescriptionPopupActivity.WINDOW_TRANSLUCENCY_COLOR);
		// All sizes derive from this one unit of 16 scaled by GaltaFenUtils.DP_MULTPLIER,
		// truncated to whole pixels; a multiplier of 2 gives 32 px, so the offer image is 160 px
		// square and the icons 64 px.
		int unit = (int) (16 * GaltaFenUtils.DP_MULTPLIER);

		// The outline is drawn over the white background, and the padding of one unit keeps the
		// content clear of the stroke.
		LinearLayout content = new LinearLayoutOutlined(context, AbstractOfferAppDescriptionPopupActivity.BORDER_COLOR,
				AbstractOfferAppDescriptionPopupActivity.OUTLINE_STROKE_WIDTH);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		content.setPadding(unit, unit, unit, unit);
		// The column spans the width but wraps its height and is centred; the one-unit margins
		// leave a band of the translucent backdrop showing on every side.
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		contentParams.setMargins(unit, unit, unit, unit);
		addView(content, contentParams);

		// The header centres the image and the title vertically against each other, whichever is
		// taller.
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		offerImageView = new ImageView(context);
		offerImageView.setScaleType(ScaleType.FIT_CENTER);
		header.addView(offerImageView, new LinearLayout.LayoutParams(5 * unit, 5 * unit));
		offerTitleTextView = text(context, 20, Typeface.BOLD);
		// Left padding only, to separate the title from the image before it.
		offerTitleTextView.setPadding(unit, 0, 0, 0);
		header.addView(offerTitleTextView);
		content.addView(header);

		offerDescriptionTextView = text(context, 14, Typeface.NORMAL);
		content.addView(offerDescriptionTextView);
		offerRatingBar = new RatingBar(context);
		// An indicator bar only shows a value and ignores touches; half-star steps let a ranking
		// such as 4.5 show as four and a half stars.
		offerRatingBar.setIsIndicator(true);
		offerRatingBar.setNumStars(5);
		offerRatingBar.setStepSize(0.5f);
		content.addView(offerRatingBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout credits = new LinearLayout(context);
		credits.setGravity(Gravity.CENTER_VERTICAL);
		offerCurrencyImageView = new ImageView(context);
		credits.addView(offerCurrencyImageView, new LinearLayout.LayoutParams(2 * unit, 2 * unit));
		offerCreditTextView = text(context, 16, Typeface.NORMAL);
		// Half a unit separates the amount from the currency icon, and a full unit on the right
		// separates it from the price term icon that follows.
		offerCreditTextView.setPadding(unit / 2, 0, unit, 0);
		credits.addView(offerCreditTextView);
		offerPriceTermImageView = new ImageView(context);
		credits.addView(offerPriceTermImageView, new LinearLayout.LayoutParams(2 * unit, 2 * unit));
		offerPriceTextView = text(context, 16, Typeface.NORMAL);
		offerPriceTextView.setPadding(unit / 2, 0, 0, 0);
		credits.addView(offerPriceTextView);
		content.addView(credits);

		actionButton = new Button(context);
		actionButton.setTypeface(GaltaFenAssets.ALEF);
		actionButton.setTextColor(Color.BLACK);
		actionButton.setBackgroundDrawable(
				GaltaFenUtils.createRoundRectButtonDrawable(0, 0, AbstractOfferAppDescriptionPopupActivity.BORDER_COLOR, 5));
		// The action button wraps its text and is centred in the column, one unit below the
		// credits row.
		LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		actionParams.gravity = Gravity.CENTER_HORIZONTAL;
		actionParams.topMargin = unit;
		content.addView(actionButton, actionParams);

		closeButton = new ImageButton(context);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setScaleType(ScaleType.FIT_XY);
		closeButton.setImageBitmap(GaltaFenAssets.CLOSE_ICON.getBitmap());
		// Added to the outer frame after the column, so it is drawn above the column and pinned
		// three units square to the frame's top right corner.
		addView(closeButton, new FrameLayout.LayoutParams(3 * unit, 3 * unit, Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * Every text view shares the black colour and the ALEF typeface, and differs only in size (in
	 * sp) and style.
	 */
	private static TextView text(Context context, float size, int style) {
		TextView view = new TextView(context);
		view.setTextColor(Color.BLACK);
		view.setTextSize(size);
		view.setTypeface(GaltaFenAssets.ALEF, style);
		return view;
	}

	public ImageView getOfferImageView() { return offerImageView; }
	public TextView getOfferTitleTextView() { return offerTitleTextView; }
	public TextView getOfferDescriptionTextView() { return offerDescriptionTextView; }
	public RatingBar getOfferRatingBar() { return offerRatingBar; }
	public ImageView getOfferCurrencyImageView() { return offerCurrencyImageView; }
	public TextView getOfferCreditTextView() { return offerCreditTextView; }
	public ImageView getOfferPriceTermImageView() { return offerPriceTermImageView; }
	public TextView getOfferPriceTextView() { return offerPriceTextView; }
	public Button getActionButton() { return actionButton; }
	/**
	 * Only the close button is exposed as a plain View, which is enough for setting a click
	 * listener.
	 */
	public View getCloseButton() { return closeButton; }
}
