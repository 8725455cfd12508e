/*
 * Shows the offer list in a scrolling column. onCreate builds an empty list, asks the server for
 * offers and, when the JSON arrives, appends one row per offer; an empty or unreadable answer
 * reports an error and closes the wall. A tapped row starts the description for a result with
 * DESCRIPTION_REQUEST_CODE. onActivityResult opens the offer page only when that description
 * returns OK with the offer. appId and clientId are kept from the intent so that page request can
 * reuse them.
 */
package com.galtafen.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtafen.GaltaFen;
import com.galtafen.GaltaFenAssets;
import com.galtafen.GaltaFenError;
import com.galtafen.GaltaFenServer;
import com.galtafen.GaltaFenUtils;
import com.galtafen.model.GaltaFenOffer;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * The offer wall: lists the server's offers; a chosen offer opens OfferDescriptionActivity, whose
 * button returns it, and the wall then opens it in OfferPopupActivity.
 */
public class OfferWallActivity extends Activity {

	private static final String TAG = "OfferWallActivity";
	/**
	 * Package-visible, and also sent as an extra, so the description can carry the same code;
	 * onActivityResult acts only on results with this code.
	 */
	static final int DESCRIPTION_REQUEST_CODE = 1;
	private static final int ROW_COLOR = 0xFF295476;

	private String appId;
	private String clientId;
	private LinearLayout offerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes before
		// setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Runs before the rows are built, since they size themselves from
		// GaltaFenUtils.DP_MULTPLIER.
		GaltaFenUtils.initScaleFactor(this);
		Intent intent = getIntent();
		appId = intent.getStringExtra("APP_ID_EXTRA");
		clientId = intent.getStringExtra("CLIENT_ID_EXTRA");

		// The list stays empty until the server answers; rows are only ever appended inside the
		// callback.
		offerList = new LinearLayout(this);
		offerList.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(Color.WHITE);
		scrollView.addView(offerList);
		setContentView(scrollView);

		String url = GaltaFenUtils.getFinalAdRequestUrl(GaltaFenUtils.GET_OFFERS_URL_FORMAT, null, appId, clientId,
				intent.getStringExtra("CUSTOM_PARAMS_EXTRA"), intent.getStringExtra("USR_STAT_EXTRA"),
				intent.getStringExtra("LEVEL_EXTRA"), intent.getStringExtra("ADVERTISER_ID_EXTRA"), null);
		GaltaFenServer.doGetJSON(this, url, new GaltaFenServer.JSONTaskFinishedListener() {
			@Override
			public void finishedLoadingJSON(JSONObject json) {
				try {
					// All four keys are read before the empty check, so a missing key throws and
					// is reported as API_ERROR_SERVER, even when there would have been no offers.
					JSONArray offers = json.getJSONArray("offers");
					String creditsSingular = json.getString("creditsSingular");
					String creditsPlural = json.getString("creditsPlural");
					String creditImgURl = "http:" + json.getString("creditsUrlImg");
					if (offers.length() == 0) {
						failed(GaltaFenError.API_ERROR_NO_OFFERS);
						return;
					}
					// If one entry fails to parse, the rows already added stay in place, but
					// failed() then closes the wall.
					for (int i = 0; i < offers.length(); i++) {
						addOfferRow(new GaltaFenOffer(offers.getJSONObject(i), creditsSingular, creditsPlural, creditImgURl));
					}
				} catch (Exception e) {
					failed(GaltaFenError.API_ERROR_SERVER);
				}
			}

			@Override
			public void error(Exception e) {
				failed(GaltaFenError.API_ERROR_SERVER);
			}
		});
	}

	/**
	 * Always finishes the wall. The error is logged only in verbose mode and passed on only when
	 * an event listener is set.
	 */
	private void failed(GaltaFenError error) {
		if (GaltaFen.verbose) Log.i(TAG, "offer wall failed: " + error);
		if (GaltaFen.getEventListener() != null) {
			GaltaFen.getEventListener().onError(error);
		}
		finish();
	}

	/**
	 * One row: the offer's image, its title, and its credits with the credits name.
	 */
	private void addOfferRow(final GaltaFenOffer offer) {
		// A row unit of 8 scaled pixels; the image is 6 units square, and rows are separated by a
		// quarter unit.
		int unit = (int) (8 * GaltaFenUtils.DP_MULTPLIER);
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setBackgroundColor(ROW_COLOR);
		row.setPadding(unit, unit, unit, unit);

		ImageView image = new ImageView(this);
		// The square image is loaded from its URL into the view by UrlImageViewHelper.
		UrlImageViewHelper.setUrlDrawable(image, offer.getSquareImageUrl(), 0, null);
		row.addView(image, new LinearLayout.LayoutParams(6 * unit, 6 * unit));

		TextView title = new TextView(this);
		title.setText(offer.getTitle());
		title.setTextColor(Color.WHITE);
		title.setTypeface(GaltaFenAssets.ALEF, Typeface.BOLD);
		title.setPadding(unit, 0, unit, 0);
		// A width of 0 with weight 1 gives the title all the space left over, which pushes the
		// credits text to the right end of the row.
		row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		TextView credits = new TextView(this);
		// The default DecimalFormat follows the device locale and drops a trailing separator and
		// zero decimals, so 150 shows as "150", and 1500 as "1,500" in an English locale.
		DecimalFormat format = new DecimalFormat();
		format.setDecimalSeparatorAlwaysShown(false);
		credits.setText(format.format(offer.getCredits()) + " " + offer.getCreditsName());
		credits.setTextColor(Color.WHITE);
		credits.setTypeface(GaltaFenAssets.ALEF);
		row.addView(credits);

		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OfferWallActivity.this, OfferDescriptionActivity.class);
				// The offer travels as a Parcelable, and the final parameter lets the listener use
				// the offer its own row was built for.
				intent.putExtra("OFFER_EXTRA", offer);
				intent.putExtra("REQUEST_CODE_EXTRA", DESCRIPTION_REQUEST_CODE);
				startActivityForResult(intent, DESCRIPTION_REQUEST_CODE);
			}
		});
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// With a unit of 8 the gap is 2 px, through which the white scroll background shows as a
		// divider.
		rowParams.bottomMargin = unit / 4;
		offerList.addView(row, rowParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled description, or one that returns no data, opens nothing; only an OK result
		// carrying the offer leads to its page.
		if (requestCode == DESCRIPTION_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			GaltaFenOffer offer = data.getParcelableExtra("OFFER_EXTRA");
			// The offer page gets the appId and clientId taken from the wall's own intent in
			// onCreate.
			startActivity(AbstractOfferAppDescriptionPopupActivity.offerPageIntent(this, offer, appId, clientId));
		}
	}
}
