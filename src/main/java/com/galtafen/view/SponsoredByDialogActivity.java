/*
 * Shows a sponsor's brand image in an outlined box on a translucent backdrop, with a close button.
 * Tapping the image asks GaltaFen.showSponsoredBy to open the sponsor's offer from the publisher
 * activity and then closes the dialog. The close button only closes it. Everything shown comes
 * from the intent extras, and the entry animation is started on the whole window view.
 */
package com.galtafen.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.galtafen.GaltaFen;
import com.galtafen.GaltaFenAssets;
import com.galtafen.GaltaFenUtils;
import com.galtafen.model.GaltaFenSponsoredBy;
import com.galtafen.view.animations.GaltaFenAnimation;

/**
 * The default sponsored-by dialog: the sponsor's brand image, linking to its offer, and a close
 * button.
 */
public class SponsoredByDialogActivity extends Activity {

	/**
	 * Static and shared by every instance, so it must be set through setPublisherActivity before a
	 * brand image is tapped; the dialog itself never passes itself as the publisher.
	 */
	private static Activity publisherActivity;

	/**
	 * The activity that showSponsoredBy opens the offer from; set before the dialog starts.
	 */
	public static void setPublisherActivity(Activity activity) {
		publisherActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before any content is set on the window.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		GaltaFenUtils.initScaleFactor(this);
		// Final so the click listener can read the app id, client id and other extras later, when
		// the image is tapped.
		final Bundle extras = getIntent().getExtras();
		final GaltaFenSponsoredBy sponsoredBy = extras.getParcelable("SPONSORED_BY_OBJ_EXTRA");
		Bitmap brandImage = extras.getParcelable("SPONSORED_BY_BRAND_IMG_EXTRA");
		GaltaFenAnimation animation = extras.getParcelable("ANIMATION_EXTRA");
		int unit = (int) (16 * GaltaFenUtils.DP_MULTPLIER);

		FrameLayout windowView = new FrameLayout(this);
		windowView.setBackgroundColor(AbstractOfferAppDescriptionPopupActivity.WINDOW_TRANSLUCENCY_COLOR);
		FrameLayoutOutlined popupFrame = new FrameLayoutOutlined(this, AbstractOfferAppDescriptionPopupActivity.BORDER_COLOR,
				AbstractOfferAppDescriptionPopupActivity.OUTLINE_STROKE_WIDTH);
		// The box wraps its image and is centred, with a one-unit margin keeping it off the screen
		// edges.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		frameParams.setMargins(unit, unit, unit, unit);

		ImageView brandImageView = new ImageView(this);
		// Lets the view take the bitmap's aspect ratio, so the wrapped box matches the image
		// rather than leaving empty bands.
		brandImageView.setAdjustViewBounds(true);
		brandImageView.setImageBitmap(brandImage);
		// Gives the image a spoken label taken from the brand name.
		brandImageView.setContentDescription(sponsoredBy.getBrandName());
		brandImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The offer is opened from the publisher activity and not from this dialog, which
				// finishes right after the call.
				GaltaFen.showSponsoredBy(publisherActivity, extras.getString("APP_ID_EXTRA"), extras.getString("CLIENT_ID_EXTRA"),
						extras.getString("CUSTOM_PARAMS_EXTRA"), extras.getString("USR_STAT_EXTRA"), extras.getString("LEVEL_EXTRA"),
						sponsoredBy);
				finish();
			}
		});
		popupFrame.addView(brandImageView);

		ImageButton closeButton = new ImageButton(this);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setScaleType(ScaleType.FIT_XY);
		closeButton.setImageBitmap(GaltaFenAssets.CLOSE_ICON.getBitmap());
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Added after the image, so it is drawn over the image's top right corner inside the
		// outlined box.
		popupFrame.addView(closeButton, new FrameLayout.LayoutParams(3 * unit, 3 * unit, Gravity.TOP | Gravity.RIGHT));
		windowView.addView(popupFrame, frameParams);

		// The animation from the extras is applied to the whole window view, together with the
		// close button, before that view becomes the content.
		AbstractOfferAppDescriptionPopupActivity.startAnimation(windowView, animation, closeButton);
		setContentView(windowView);
	}
}
