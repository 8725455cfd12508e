/*
 * Shared helpers for the SDK's calls and popup screens. Request URLs are built from the format
 * constants by getFinalAdRequestUrl, on the address GaltaFenServer picks. The client id persists
 * in shared preferences, and the advertising id comes from binding to Google Play services'
 * identifier service and sending raw Binder transactions. Static state is shared by every screen:
 * initScaleFactor and initActionBarHeight must set DP_MULTPLIER and ACTION_BAR_HEIGHT before
 * drawables and layouts use them, and only one progress dialog is tracked at a time.
 */
package com.galtafen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ProgressBar;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Helpers that the SDK's calls and screens share: request URLs, the advertising id, the client id,
 * dialogs, sizes and drawables.
 */
public class GaltaFenUtils {

	private static final String TAG = "GaltaFenUtils";

	// Request URL formats; %s is the server address
	public static final String GET_SINGLE_OFFER_URL_FORMAT = "%s/api/offers/single";
	public static final String GET_NON_INCENT_SINGLE_OFFER_URL_FORMAT = "%s/api/offers/single-nonincent";
	public static final String GET_OFFERS_URL_FORMAT = "%s/api/offers";
	public static final String GET_COUNT_OFFER_URL_FORMAT = "%s/api/offers/count";
	public static final String GET_SPONSOR_OFFER_URL_FORMAT = "%s/api/offers/sponsor";
	public static final String GET_GET_POINTS_URL_FORMAT = "%s/api/points";
	private static final String CLOSED_OFFER_URL_FORMAT = "%s/api/offers/closed";

	private static final String PREFERENCES_NAME = "GaltaFen";
	private static final String CLIENT_ID_KEY = "clientId";

	/** Display density, set by initScaleFactor */
	public static float DP_MULTPLIER = 1;
	/** Height of the theme's action bar in pixels, set by initActionBarHeight */
	public static int ACTION_BAR_HEIGHT = 0;

	/**
	 * The one dialog that showProgressDialog tracks; null when none was shown or after
	 * hideProgressDialog.
	 */
	private static ProgressDialog progressDialog;

	private GaltaFenUtils() {
	}

	public static void showProgressDialog(Activity activity) {
		// Dismisses any earlier dialog first, so at most one is tracked and none is left on screen
		// untracked.
		hideProgressDialog();
		progressDialog = ProgressDialog.show(activity, null, null);
		// Replaces the default dialog content with a bare spinner, since the title and message
		// were passed as null.
		progressDialog.setContentView(new ProgressBar(activity));
	}

	public static void hideProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	public static void showCustomDialog(Activity activity, String title, String message, String buttonText) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(buttonText, null).show();
	}

	/**
	 * Fills the format with the server address and appends the given values, URL-encoded, leaving
	 * out those that are null.
	 */
	public static String getFinalAdRequestUrl(String format, String adType, String appId, String clientId, String customParams,
			String usrStat, String level, String advertiserId, String hash) {
		// Example: GET_OFFERS_URL_FORMAT with appId demo-app, clientId c1 and every other value
		// null gives the server address followed by /api/offers?appId=demo-app&clientId=c1.
		Uri.Builder builder = Uri.parse(String.format(format, GaltaFenServer.getServerAddress())).buildUpon();
		// The array fixes the order of the query parameters; usr_stat is the only name that
		// differs from its argument's name.
		String[][] params = { { "adType", adType }, { "appId", appId }, { "clientId", clientId }, { "customParams", customParams },
				{ "usr_stat", usrStat }, { "level", level }, { "advertiserId", advertiserId }, { "hash", hash } };
		for (String[] param : params) {
			if (param[1] != null) {
				builder.appendQueryParameter(param[0], param[1]);
			}
		}
		return builder.build().toString();
	}

	/**
	 * @return a client id that stays the same for the installation
	 */
	public static String generateClientId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String clientId = preferences.getString(CLIENT_ID_KEY, null);
		// The first call on an installation makes a random UUID and stores it; later calls return
		// the stored one.
		if (clientId == null) {
			clientId = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned.
			preferences.edit().putString(CLIENT_ID_KEY, clientId).commit();
		}
		return clientId;
	}

	/**
	 * @return the lowercase hex MD5 of the text's UTF-8 bytes
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// BigInteger with signum 1 reads the digest as unsigned, and %032x puts back any
			// leading zeros it drops, so the result is always 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// UTF-8 and MD5 are both required on every Java platform, so this path isn't expected
			// to run; it is wrapped as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the image at the URL, or null when it can't be loaded; call it off the main thread
	 */
	public static Bitmap getBitmapFromURL(String url) {
		try {
			byte[] data = GaltaFenServer.download(url);
			// decodeByteArray returns null for data that isn't an image, which GaltaFenAssets
			// treats as a failed load.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			if (GaltaFen.verbose) Log.i(TAG, "getBitmapFromURL failed: " + e);
			return null;
		}
	}

	public static void initScaleFactor(Activity activity) {
		// Pixels per dp; roundRect multiplies corner radii by it, so call this before building
		// drawables.
		DP_MULTPLIER = activity.getResources().getDisplayMetrics().density;
	}

	public static void initActionBarHeight(Activity activity) {
		TypedValue value = new TypedValue();
		// When the theme defines no action bar size, the previous value, initially 0, is kept.
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			ACTION_BAR_HEIGHT = TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
		}
	}

	/**
	 * A rounded rectangle in the fill colour, darker while pressed, with an optional outline.
	 */
	public static Drawable createRoundRectButtonDrawable(int strokeColor, int strokeWidth, int fillColor, int cornerRadius) {
		StateListDrawable states = new StateListDrawable();
		// Halves each RGB channel and keeps alpha; the 0xFEFEFE mask drops each channel's low bit
		// so the shift can't spill into the channel below. Example: 0xFF00FFC6 gives 0xFF007F63.
		int pressedColor = (fillColor & 0xFF000000) | ((fillColor & 0xFEFEFE) >> 1);
		// The pressed state is added first because a StateListDrawable uses the first state that
		// matches, and the empty state set matches every state.
		states.addState(new int[] { android.R.attr.state_pressed }, roundRect(strokeColor, strokeWidth, pressedColor, cornerRadius));
		states.addState(new int[0], roundRect(strokeColor, strokeWidth, fillColor, cornerRadius));
		return states;
	}

	private static GradientDrawable roundRect(int strokeColor, int strokeWidth, int fillColor, int cornerRadius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		// The corner radius is given in dp and scaled here, while the stroke width is used as
		// pixels.
		drawable.setCornerRadius(cornerRadius * DP_MULTPLIER);
		if (strokeWidth > 0) {
			drawable.setStroke(strokeWidth, strokeColor);
		}
		return drawable;
	}

	/**
	 * Reports a closed popup, and how long it was open, to the agency system.
	 */
	public static void internalClosedOffer(Context context, String appId, String clientId, long openMillis) {
		// The URL carries only appId and clientId, then openMillis is appended; the reply is only
		// logged, and a failure never reaches the caller.
		String url = Uri.parse(getFinalAdRequestUrl(CLOSED_OFFER_URL_FORMAT, null, appId, clientId, null, null, null, null, null))
				.buildUpon().appendQueryParameter("openMillis", String.valueOf(openMillis)).build().toString();
		GaltaFenServer.doGetJSON(context, url, new GaltaFenServer.JSONTaskFinishedListener() {
			@Override
			public void finishedLoadingJSON(JSONObject json) {
				if (GaltaFen.verbose) Log.i(TAG, "closed offer reported");
			}

			@Override
			public void error(Exception e) {
				if (GaltaFen.verbose) Log.i(TAG, "closed offer report failed: " + e);
			}
		});
	}

	public static boolean isMarketAppUrl(String url) {
		// A null URL is never a market URL; otherwise only the two prefixes below match.
		return url != null && (url.startsWith("market://") || url.startsWith("https://play.google.com/store/apps/"));
	}

	public static boolean isMarketAppExisting(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * @return the .apk file name that ends the URL's path, or null
	 */
	public static String getApkFileNameFromUrl(String url) {
		// Only the path counts. Example: a path /files/game.apk with query v=2 gives game.apk,
		// while a path ending in a folder or another extension gives null. The check is
		// case-sensitive.
		String name = Uri.parse(url).getLastPathSegment();
		return name != null && name.endsWith(".apk") ? name : null;
	}

	/**
	 * Answers getAdvertisingId on the main thread, with either the id or a GaltaFenError.
	 */
	public interface AdvertiserIdListener {
		void finishedRetreivingAdvertiserId(String advertiserId);

		void failedRetreivingAdvertiserId(GaltaFenError exception);
	}

	/**
	 * Reads the advertising id and the limit-ad-tracking flag from Google Play services.
	 */
	public static class AdvertisingIdClient {

		private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
		private static final String SERVICE_PACKAGE = "com.google.android.gms";
		private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
		private static final int GET_ID = 1;
		private static final int IS_LIMIT_AD_TRACKING_ENABLED = 2;
		private static final int BIND_TIMEOUT_SECONDS = 10;

		/**
		 * Binds to the service off the main thread and answers on the main thread with the id, or
		 * with API_ERROR_USER_OPT_OUT when the user limits ad tracking, or API_ERROR_SERVER when
		 * the service can't be reached.
		 */
		public static void getAdvertisingId(Context context, final AdvertiserIdListener listener) {
			final Context appContext = context.getApplicationContext();
			new AsyncTask<Void, Void, Object>() {
				@Override
				protected Object doInBackground(Void... params) {
					// Hands the binder from onServiceConnected, which runs on the main thread, to
					// this background thread; with capacity 1 only the first binder is kept.
					final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
					ServiceConnection connection = new ServiceConnection() {
						@Override
						public void onServiceConnected(ComponentName name, IBinder service) {
							if (service != null) {
								binders.offer(service);
							}
						}

						@Override
						public void onServiceDisconnected(ComponentName name) {
						}
					};
					Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
					try {
						// false means the service couldn't be found or bound; no unbind is needed
						// then, so this returns before the inner try and its finally.
						if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
							return GaltaFenError.API_ERROR_SERVER;
						}
						try {
							// Waits at most BIND_TIMEOUT_SECONDS; this blocking wait is why the
							// task can't run on the main thread, which delivers the connection.
							IBinder binder = binders.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
							if (binder == null) {
								return GaltaFenError.API_ERROR_SERVER;
							}
							// The limit-ad-tracking flag is checked first, so an opted-out user's
							// id is never read.
							if ((Boolean) call(binder, IS_LIMIT_AD_TRACKING_ENABLED)) {
								return GaltaFenError.API_ERROR_USER_OPT_OUT;
							}
							return call(binder, GET_ID);
						} finally {
							// Unbinds on every path once binding has succeeded, including timeouts
							// and failed transactions.
							appContext.unbindService(connection);
						}
					} catch (Exception e) {
						if (GaltaFen.verbose) Log.i(TAG, "advertising id failed: " + e);
						// Exceptions from a transaction, including those the service rethrows
						// through readException, become API_ERROR_SERVER.
						return GaltaFenError.API_ERROR_SERVER;
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					// The background result is always either a GaltaFenError or the id String,
					// which may be null, so these casts hold.
					if (result instanceof GaltaFenError) {
						listener.failedRetreivingAdvertiserId((GaltaFenError) result);
					} else {
						listener.finishedRetreivingAdvertiserId((String) result);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * @return the result of one call: the id (a String) or the flag (a Boolean)
		 */
		private static Object call(IBinder binder, int code) throws Exception {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				// The service checks this token against its interface name before it handles the
				// call.
				data.writeInterfaceToken(SERVICE_INTERFACE);
				if (code == IS_LIMIT_AD_TRACKING_ENABLED) {
					// The flag call carries one extra int argument; the id call carries none.
					data.writeInt(1);
				}
				binder.transact(code, data, reply, 0);
				// Rethrows any exception the service reported, before the reply is read.
				reply.readException();
				// Any non-zero int reads as true.
				return code == GET_ID ? reply.readString() : Boolean.valueOf(reply.readInt() != 0);
			} finally {
				// Parcels come from a shared pool and are returned to it on every path.
				data.recycle();
				reply.recycle();
			}
		}
	}
}
