/*
 * Shows a full-screen detail card for one offer passed in through the launching intent, and
 * decides what happens when the user acts on it. onCreate reads the offer, an optional window
 * animation and a request code from the extras, builds an OfferItemDescriptionView, then fills
 * each of its parts in layoutView. The request code decides the action button's path: a non-zero
 * code hands the offer back to the caller as the activity result, while zero opens the offer's
 * click URL in OfferPopupActivity.
 */
package com.galtafen.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galtafen.GaltaFen;
import com.galtafen.GaltaFenAssets;
import com.galtafen.GaltaFenLocalisation;
import com.galtafen.GaltaFenUtils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.galtafen.model.GaltaFenAdType;
import com.galtafen.model.GaltaFenOffer;
import com.galtafen.view.animations.GaltaFenAnimation;
import com.galtafen.view.animations.GaltaFenScaleAnimation;

import java.text.DecimalFormat;

public class OfferDescriptionActivity extends Activity {

    private static final String TAG = "OfferDescriptionActivity";
    /**
     * Compared with the offer's ranking as a float, so an app-install offer rated 3.5 keeps its
     * rating bar hidden while one rated 4.0 or 4.2 shows it.
     */
    private static final float APP_MINIMUM_DISPLAY_RANKING = 4; // display an app's ranking if it's 4 stars or better
    private OfferItemDescriptionView descriptionView;
    private GaltaFenOffer offer;
    private GaltaFenAnimation animation;
    /**
     * Stays 0 unless the extras carry REQUEST_CODE_EXTRA, since Bundle.getInt also yields 0 for a
     * missing key; 0 makes the action button open the offer itself instead of returning a result.
     */
    int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Window features have to be requested before setContentView, which is why this comes
        // before the view is built below.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Must run before layoutView, which reads offer without a null check, so the launching
            // intent is expected to carry OFFER_EXTRA.
            initWithBundle(intent.getExtras());
        }
        GaltaFenUtils.initScaleFactor(this);
        GaltaFenUtils.initActionBarHeight(this);
        descriptionView = new OfferItemDescriptionView(this);
        setContentView(descriptionView);
        layoutView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initWithBundle(Bundle extras) {
        offer = extras.getParcelable("OFFER_EXTRA");
        // The animation may be absent; layoutView only uses it when it is a
        // GaltaFenScaleAnimation.
        animation = extras.getParcelable("ANIMATION_EXTRA");
        try {
            requestCode = extras.getInt("REQUEST_CODE_EXTRA");
            if (GaltaFen.verbose) Log.i(TAG, " requestcode: " + requestCode);
        } catch (Exception ex) {
            if (GaltaFen.verbose) Log.i(TAG, " missing requestcode");
        }
    }

    /**
     * Fills the description view step by step; each part is skipped when its getter returns null,
     * except the close button, which is used directly.
     */
    private void layoutView() {
        // 1. Image
        ImageView imageView = descriptionView.getOfferImageView();
        if (imageView != null) {
            if (GaltaFen.verbose) Log.i(TAG, "offer.getSquareImageUrl() "  + offer.getSquareImageUrl());
            UrlImageViewHelper.setUrlDrawable(imageView, offer.getSquareImageUrl(), 0, null);
        }

        // 2. title
        TextView titleView = descriptionView.getOfferTitleTextView();
        if (titleView != null) {
            titleView.setText(offer.getTitle());
        }

        // 3. description
        TextView descriptionTextView = descriptionView.getOfferDescriptionTextView();
        if (descriptionTextView != null) {
            descriptionTextView.setText("" + offer.getDescription());
        }

        // 4. ranking
        RatingBar ratingBar = descriptionView.getOfferRatingBar();
        if (ratingBar != null) {
            // Hidden first so that every offer that is not an app install, and any app below the
            // minimum ranking, leaves the bar invisible.
            ratingBar.setVisibility(View.INVISIBLE);
        }
        if (GaltaFenAdType.APP_INSTALL == offer.getType() && ratingBar != null) {
            float rank = offer.getRanking();
            if (rank >=  APP_MINIMUM_DISPLAY_RANKING && ratingBar != null) {
                ratingBar.setVisibility(View.VISIBLE);
            }
            // The rating is set even when the bar stays hidden.
            ratingBar.setRating(rank);
        }

        // 5. currency image
        ImageView currencyImageView = descriptionView.getOfferCurrencyImageView();
        if (currencyImageView != null) {
            // Accumulation offers use the bundled accumulation icon here and their accumulation
            // points below; other offers load the currency image from its URL and show their
            // credits.
            if (offer.getIsOfferForAccumulation()) {
                if (GaltaFen.verbose) Log.i(TAG, "offer showing accumulation image");
                currencyImageView.setImageBitmap(GaltaFenAssets.OFFER_ACCUMULATION_ICON.getBitmap());
            } else {
                if (GaltaFen.verbose) Log.i(TAG, "offer.getCurrencyImageUrl() "  + offer.getCurrencyImageUrl());
                UrlImageViewHelper.setUrlDrawable(currencyImageView, offer.getCurrencyImageUrl(), 0, null);
            }
        }

        // 6. credits
        TextView creditTextView = descriptionView.getOfferCreditTextView();
        if (creditTextView != null) {
            double valueToDisplay;
            if (offer.getIsOfferForAccumulation()) {
                valueToDisplay = offer.getAccumulationOfferPoints();
            } else {
                valueToDisplay = offer.getCredits();
            }
            DecimalFormat format = new DecimalFormat();
            // With the separator suppressed a whole value such as 150.0 prints as 150, while 2.5
            // keeps its fraction; the credits name goes on a second line.
            format.setDecimalSeparatorAlwaysShown(false);
            if (GaltaFen.verbose) Log.i(TAG, "credits text: " + valueToDisplay + "\n" + offer.getCreditsName());
            String valueString = format.format(valueToDisplay);
            creditTextView.setText(valueString +"\n" + offer.getCreditsName());
        }

        // 7. price term
        ImageView priceTermImageView = descriptionView.getOfferPriceTermImageView();
        if (priceTermImageView != null) {
            priceTermImageView.setImageBitmap(GaltaFenAssets.iconForAdType(offer.getType()));
        }

        // 8. price
        TextView priceTextView = descriptionView.getOfferPriceTextView();
        if (priceTextView != null) {
            priceTextView.setText(GaltaFenLocalisation.priceTermStringForOffer(offer));
        }

        // 9. action button
        Button actionButton = descriptionView.getActionButton();
        if (actionButton != null) {
            if (offer.getType() == GaltaFenAdType.APP_INSTALL) {
                actionButton.setText(GaltaFenLocalisation.getLocalisedString("INSTALL", GaltaFenLocalisation.getDefaultValueForKey("INSTALL")));
            } else {
                actionButton.setText(GaltaFenLocalisation.getLocalisedString("EARN", GaltaFenLocalisation.getDefaultValueForKey("EARN")));
            }
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-zero request code means the caller expects a result, so the offer is
                    // returned under OFFER_EXTRA with RESULT_OK and this screen closes.
                    if (requestCode != 0) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("OFFER_EXTRA", offer);
                        intent.putExtras(bundle);
                        OfferDescriptionActivity.this.setResult(RESULT_OK, intent);
                        OfferDescriptionActivity.this.finish();
                    } else {
                        OfferDescriptionActivity.this.openOffer(offer);
                    }
                }
            });
        }

        // 10. close button
        descriptionView.getCloseButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reporting RESULT_CANCELED lets a caller that passed a request code tell a
                // dismissal from an accepted offer.
                OfferDescriptionActivity.this.setResult(RESULT_CANCELED);
                OfferDescriptionActivity.this.finish();
            }
        });

        // 11. animation of window
        if (animation != null && animation instanceof GaltaFenScaleAnimation) {
            LayoutAnimationController controller = new LayoutAnimationController(
                    GaltaFenScaleAnimation.scaleAnimation(animation.getScreenChoords()), 0);
            descriptionView.setLayoutAnimation(controller);
        }

    }

    private void openOffer(GaltaFenOffer offer) {
        // going to open the offer activity with the offer
        Intent intent = new Intent(this, OfferPopupActivity.class);
        Log.i(TAG, " openOffer");
        intent.putExtra("clickURL", offer.getUrl());
        // The type travels as its ordinal, which OfferPopupActivity turns back into a
        // GaltaFenAdType with fromOrdinal.
        intent.putExtra("conversionType", offer.getType().ordinal());
        // This screen finishes before the popup starts, so it is not left behind the popup.
        finish();
        startActivity(intent);
    }

}
