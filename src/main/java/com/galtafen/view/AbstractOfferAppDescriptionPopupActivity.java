/*
 * Builds an offer popup in a fixed order. onCreate reads the offer and ids from the intent and
 * makes the shared views. It then lets the subclass create its own views, lay them out for the
 * current orientation and fill in their data, and finally stacks the content and the close button
 * into the frame. The entry animation is attached before the content view is set, and the open
 * time is recorded last so onBackPressed can report how long the popup was shown. openOffer and
 * offerPageIntent move on to OfferPopupActivity.
 */
package com.galtafen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galtafen.GaltaFenUtils;
import com.galtafen.model.GaltaFenOffer;
import com.galtafen.view.animations.GaltaFenAnimation;
import com.galtafen.view.animations.GaltaFenRotateAnimation;
import com.galtafen.view.animations.GaltaFenScaleAnimation;
import com.galtafen.view.animations.GaltaFenSideSlideAnimation;

/**
 * The frame of the app-install description popups: the translucent backdrop, the outlined popup
 * frame with its content box and close button, the entry animation and the report of the close.
 * Subclasses fill contentView.
 */
public abstract class AbstractOfferAppDescriptionPopupActivity extends Activity {

	static final int BORDER_COLOR = 0xFF00FFC6;
	static final int OUTLINE_STROKE_WIDTH = 2; // In pixels
	static final int WINDOW_TRANSLUCENCY_COLOR = 0xAA000000;

	// Text sizes in sp
	protected final float small = 12;
	protected final float medium = 16;
	protected final float large = 20;

	protected GaltaFenOffer offer;
	protected String appId;
	protected String clientId;
	protected long openTime;

	protected FrameLayout windowView;
	protected FrameLayoutOutlined popupFrame;
	protected LinearLayoutOutlined contentView;
	protected ImageButton closeButton;
	protected Button actionButton;

	private GaltaFenAnimation animation;

	abstract void initComponentsChild(Context context);

	protected abstract void layoutData();

	protected abstract void layoutLandscapeAppInstallOffer(Context context);

	protected abstract void layoutPortraitAppInstallOffer(Context context);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Lets touches outside this window's bounds reach the windows behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// Set before the subclass builds its views, so drawables and sizes use this screen's
		// density and action bar height.
		GaltaFenUtils.initScaleFactor(this);
		GaltaFenUtils.initActionBarHeight(this);
		// The intent must carry these extras; getExtras returns null for an intent that has none.
		Bundle extras = getIntent().getExtras();
		offer = extras.getParcelable("OFFER_EXTRA");
		appId = extras.getString("APP_ID_EXTRA");
		clientId = extras.getString("CLIENT_ID_EXTRA");
		// May be null or of a type startAnimation doesn't handle, in which case no animation runs.
		animation = extras.getParcelable("ANIMATION_EXTRA");

		windowView = new FrameLayout(this);
		windowView.setBackgroundColor(WINDOW_TRANSLUCENCY_COLOR);
		popupFrame = new FrameLayoutOutlined(this, BORDER_COLOR, OUTLINE_STROKE_WIDTH);
		contentView = new LinearLayoutOutlined(this, BORDER_COLOR, OUTLINE_STROKE_WIDTH);
		closeButton = new ImageButton(this);
		// The subclass's views must exist before either layout method positions them.
		initComponentsChild(this);
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscapeAppInstallOffer(this);
		} else {
			layoutPortraitAppInstallOffer(this);
		}
		// Runs after layout, so the data goes into views that are already placed.
		layoutData();
		popupFrame.addView(contentView);
		// Added after the content, so the close button draws above it in the FrameLayout.
		popupFrame.addView(closeButton);
		windowView.addView(popupFrame);

		// Attached before setContentView, so the layout animation runs on the first layout pass.
		startAnimation(windowView, animation, closeButton);
		setContentView(windowView);
		// Taken after the view is set, so the reported duration leaves out building time.
		openTime = System.currentTimeMillis();
	}

	@Override
	public void onBackPressed() {
		// Reports through the application context because the activity is about to finish; the
		// report runs asynchronously.
		GaltaFenUtils.internalClosedOffer(getApplicationContext(), appId, clientId, System.currentTimeMillis() - openTime);
		super.onBackPressed();
	}

	/**
	 * @return Configuration.ORIENTATION_LANDSCAPE or Configuration.ORIENTATION_PORTRAIT
	 */
	protected int getScreenOrientation() {
		// Any orientation other than landscape, including undefined, is treated as portrait.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Opens the offer's click URL in OfferPopupActivity and closes this popup.
	 */
	protected void openOffer(GaltaFenOffer offer) {
		startActivity(offerPageIntent(this, offer, appId, clientId));
		// Finishes without sending a close report, unlike the back button.
		finish();
	}

	/**
	 * @return the intent that opens the offer's click URL in OfferPopupActivity
	 */
	static Intent offerPageIntent(Context context, GaltaFenOffer offer, String appId, String clientId) {
		Intent intent = new Intent(context, OfferPopupActivity.class);
		intent.putExtra("clickURL", offer.getUrl());
		// The ad type travels as its ordinal, the wire value that GaltaFenAdType.fromOrdinal maps
		// back.
		intent.putExtra("conversionType", offer.getType().ordinal());
		intent.putExtra(OfferPopupActivity.APP_ID_EXTRA, appId);
		intent.putExtra(OfferPopupActivity.CLIENT_ID_EXTRA, clientId);
		return intent;
	}

	/**
	 * Runs the entry animation on the window's children, for every popup and dialog; the rotation
	 * hides the close button until it ends.
	 */
	static void startAnimation(ViewGroup windowView, GaltaFenAnimation animation, final View closeButton) {
		Animation entry;
		// The animation's concrete class picks the entry effect, and each effect is built from its
		// screen coordinates.
		if (animation instanceof GaltaFenScaleAnimation) {
			entry = GaltaFenScaleAnimation.scaleAnimation(animation.getScreenChoords());
		} else if (animation instanceof GaltaFenRotateAnimation) {
			entry = GaltaFenRotateAnimation.rotateAnimation(animation.getScreenChoords());
			// Hidden so it can't be tapped while the popup rotates; the listener shows it again
			// when the rotation ends.
			closeButton.setVisibility(View.INVISIBLE);
			entry.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					closeButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
		} else if (animation instanceof GaltaFenSideSlideAnimation) {
			entry = GaltaFenSideSlideAnimation.scaleAnimation(animation.getScreenChoords());
		} else {
			// For a null or unknown animation no layout animation is set, and the close button
			// stays visible.
			return;
		}
		// A delay of 0 starts every child's animation at the same time.
		windowView.setLayoutAnimation(new LayoutAnimationController(entry, 0));
	}
}
