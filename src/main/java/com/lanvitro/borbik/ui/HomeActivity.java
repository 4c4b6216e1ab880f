/*
 * Runs the main screen: a bike-station map and a station list fed by one loader, plus search, a
 * feed-update service, ads and in-app purchase. onCreate sets up analytics and picks single or
 * multi panel from the inflated layout. If Google Maps is missing it shows a blocking dialog;
 * otherwise it builds the UI, starts the loader, binds the billing service and starts license
 * checks. Loader results go to both fragments. A broadcast receiver, alive from onResume to
 * onPause, reacts to update and license broadcasts by changing the status view, the last-update
 * text and the ad state. In single-panel mode only one fragment is shown at a time, and that
 * choice is kept in preferences.
 */
package com.lanvitro.borbik.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.android.vending.billing.IInAppBillingService;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanvitro.android.map.GoogleMapFragment;
import com.lanvitro.android.ui.activity.ActivityMode;
import com.lanvitro.android.ui.activity.FrameworkFragmentActivity;
import com.lanvitro.android.util.AndroidUtil;
import com.lanvitro.android.util.TimeUtil;
import com.lanvitro.borbik.Global;
import com.lanvitro.borbik.R;
import com.lanvitro.borbik.data.BikeStationLoader;
import com.lanvitro.borbik.database.BikeStation;
import com.lanvitro.borbik.database.BikeStationDAO;
import com.lanvitro.borbik.feed.UpdateFeedService;
import com.lanvitro.borbik.license.InAppPurchase;
import com.lanvitro.borbik.ui.dialog.AboutDialog;
import com.lanvitro.borbik.ui.dialog.WelcomeDialog;
import com.lanvitro.borbik.ui.fragment.StationListFragment;
import com.lanvitro.borbik.ui.phone.StationDetailActivity;
import com.lanvitro.borbik.ui.view.StatusMessageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the listener for both fragments, the map, the search view, the loader and the purchase
 * helper, so most fields here are set and read from those callbacks rather than in one linear
 * flow.
 */
public class HomeActivity extends FrameworkFragmentActivity
		implements GoogleMapFragment.OnGoogleMapFragmentListener<BikeStation>, GoogleMap.OnInfoWindowClickListener,
		WelcomeDialog.OnWelcomeDialogListener, GoogleMap.OnCameraChangeListener,
		StationListFragment.OnStationListFragmentListener, GoogleMap.OnMyLocationChangeListener,
		LoaderManager.LoaderCallbacks<List<BikeStation>>, SearchView.OnQueryTextListener, SearchView.OnCloseListener,
		InAppPurchase.OnInAppPurchaseCallback {

	private final static Logger log = LoggerFactory.getLogger(HomeActivity.class);

	/**
	 * Request code passed to startIntentSenderForResult and matched again in onActivityResult.
	 */
	private static final int PURCHASE_REQUEST = 1001;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
	 */
	private static final String STATE_ACTIVITY_MODE = "home.stateActivityMode";
	private static final String STATE_MAP_CAMERA_POSITION = "home.stateMapCameraPosition";

	private BikeStationDAO mBikeStationDAO;
	private HomeIntentBroadcastReceiver mUpdateCompleteReceiver;
	/**
	 * Set when the billing connection connects and cleared when it disconnects; it is null until
	 * then and is passed as is to startItemPurchase.
	 */
	private IInAppBillingService mBillingService;
	/**
	 * Lets unbindBillingService skip unbindService when onCreate took the missing-Maps path and
	 * never bound.
	 */
	private boolean mBillingServiceBound;

	// UI
	private GoogleMap mUIGoogleMap;
	/**
	 * Shows the last feed update time, filled in by updateLastFeedUpdateTime.
	 */
	private TextView mUITextTflUpdated;
	private GoogleMapFragment<BikeStation> mUIGoogleMapFragment;
	private StationListFragment mUIStationListFragment;
	/**
	 * Kept only so that the update-complete broadcast can dismiss the dialog.
	 */
	private WelcomeDialog mUIWelcomeDialog;
	/**
	 * Non-null only after setupActivityUI has run, so onResume uses it as the sign that the UI was
	 * built.
	 */
	private StatusMessageView mUIStatusMessageView;
	private AdView mUIAdView;

	// Members
	private boolean mInitialized;
	/**
	 * True when no "licence.key" preference exists, and flipped by the license broadcasts; it
	 * gates reloadAd and the remove-ads menu item.
	 */
	private boolean mAdEnabled;
	/**
	 * Set only in single-panel setup or restore, so it stays null in multi-panel mode.
	 */
	private StationViewMode mStationViewMode;
	/**
	 * Latest camera from onCameraChange or restore; onMapReady uses it in place of the default
	 * start position.
	 */
	private CameraPosition mCurrentCameraPosition;
	/**
	 * Null until the first location fix, which onMyLocationChange uses to decide on a one-time
	 * camera move.
	 */
	private Location mCurrentUserLocation;
	private SearchView mSearchView;

	// GA
	private GoogleAnalytics mAnalyticsInstance;
	private Tracker mAnalyticsTracker;

	/**
	 * Converts the bound binder into the billing interface; callers have to cope with
	 * mBillingService still being null before the connection arrives.
	 */
	private ServiceConnection mBillingServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBillingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBillingService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup GA tracking
		boolean analyticsEnabled = getApplicationPreferences().getBoolean(Global.PreferenceKeys.ANALYTICS_ENABLED, true);
		mAnalyticsInstance = GoogleAnalytics.getInstance(this);
		mAnalyticsInstance.setDebug(false);
		mAnalyticsInstance.setAppOptOut(!analyticsEnabled);
		mAnalyticsTracker = mAnalyticsInstance.getTracker(Global.ANALYTICS_TRACKER_ID);
		mAnalyticsInstance.setDefaultTracker(mAnalyticsTracker);
		// Queued analytics hits are sent every 30 seconds.
		GAServiceManager.getInstance().setDispatchPeriod(30);

		setContentView(R.layout.activity_home);
		// Must follow setContentView, because the panel mode is chosen by looking for a view in
		// the inflated layout.
		setupActivityPanelMode();

		// Without Maps the activity builds no UI and binds no billing; both dialog buttons end in
		// finish().
		if (!AndroidUtil.isGoogleMapsInstalled(this)) {
			AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.msg_missing_maps).setCancelable(
					false).setPositiveButton(R.string.label_install, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Whether the store page opens or startActivity throws, the finally block
					// finishes the activity.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
						                           Uri.parse("market://details?id=com.google.android.apps.maps"));
						startActivity(intent);
					} catch (Exception ex) {
						// The activity finishes anyway
					} finally {
						finish();
					}
				}
			}).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create();

			dialog.show();
		} else {
			SharedPreferences prefs = getApplicationPreferences();
			// INITIALIZED is false on first run and after a reset. It must be read before
			// setupActivityUI, which uses mInitialized to choose between an automatic update and
			// showing the stored timestamp.
			mInitialized = prefs.getBoolean(Global.PreferenceKeys.INITIALIZED, false);
			setupActivityUI();

			// Analytics
			mAnalyticsTracker.sendView("/HomeActivity-start");

			if (!mInitialized) {
				showWelcomeDialog();
			}

			// Only the presence of the key matters, not its value.
			mAdEnabled = !prefs.contains("licence.key");

			bindBillingService();
			InAppPurchase.startLicenseCheckerService(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the view-location action is handled; any other new intent is ignored.
		if (Global.ApplicationIntent.ACTION_VIEW_LOCATION.equals(intent.getAction())) {
			// The extra is a URI string whose query carries id, lat and lon. For example, id=42
			// takes the station-marker path, while id=-1 or no id uses lat and lon.
			String extraData = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
			Uri extraUri = Uri.parse(extraData);
			String id = extraUri.getQueryParameter("id");
			String lat = extraUri.getQueryParameter("lat");
			String lon = extraUri.getQueryParameter("lon");

			// Switch to the Map View if in single panel mode
			if (isSinglePanelActivity() && mStationViewMode == StationViewMode.LIST_VIEW) {
				switchActivityMode(StationViewMode.MAP_VIEW);
			}

			if (mUIGoogleMap != null) {
				// When present, id must parse as a long; -1 marks a result that is not a station.
				if (id != null && Long.parseLong(id) != -1L) { // Search Suggestion Clicked
					mAnalyticsTracker.sendEvent("ui_action", "search_suggestion_clicked", "marker", null);
					Marker marker = mUIGoogleMapFragment.getMarkerFromItemId(id);
					if (marker != null) {
						// Zoom 16 is the same close-up level used for list clicks and the first
						// location fix.
						CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16.0F);
						mUIGoogleMap.animateCamera(cameraUpdate);
						marker.showInfoWindow();
					}
				} else { // Geolocation result
					mAnalyticsTracker.sendEvent("ui_action", "search_suggestion_clicked", "location", null);
					if (mUIGoogleMapFragment != null) {
						// On this path lat and lon must both be present and parse as doubles.
						LatLng location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
						CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 16.0F);
						// This temporary marker is removed when the search action view collapses.
						mUIGoogleMapFragment.showTemporaryLocationMarker(location);
						mUIGoogleMap.animateCamera(cameraUpdate);
					}
				}
			}

			reloadAd();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the receiver and drops it, so that the next onResume registers a fresh one.
		if (mUpdateCompleteReceiver != null) {
			unregisterReceiver(mUpdateCompleteReceiver);
			mUpdateCompleteReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mUIStatusMessageView != null /* Check whether setupActivityUI has been called */) {
			// Constructing the receiver also registers it. When setupActivityUI never ran, no
			// receiver is made, and onPause has nothing to unregister.
			mUpdateCompleteReceiver = new HomeIntentBroadcastReceiver(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindBillingService();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// In multi-panel mode the view mode is null, so nothing is saved for it.
		if (mStationViewMode != null) {
			outState.putSerializable(STATE_ACTIVITY_MODE, mStationViewMode);
		}

		if (mUIGoogleMap != null) {
			outState.putParcelable(STATE_MAP_CAMERA_POSITION, mUIGoogleMap.getCameraPosition());
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState.containsKey(STATE_ACTIVITY_MODE)) {
			mStationViewMode = (StationViewMode) savedInstanceState.getSerializable(STATE_ACTIVITY_MODE);
		}

		if (savedInstanceState.containsKey(STATE_MAP_CAMERA_POSITION)) {
			// Also stored in mCurrentCameraPosition, which onMapReady uses instead of the default
			// start position.
			mCurrentCameraPosition = savedInstanceState.getParcelable(STATE_MAP_CAMERA_POSITION);
			mUIGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCurrentCameraPosition));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_home, menu);

		setupSearchView(menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The reset item is always hidden here.
		MenuItem menuItemReset = menu.findItem(R.id.menu_action_reset);
		menuItemReset.setVisible(false);

		MenuItem menuItemRemoveAds = menu.findItem(R.id.menu_action_remove_ads);
		// Remove-ads is offered only while ads are enabled.
		menuItemRemoveAds.setVisible(mAdEnabled);

		MenuItem menuItemViewMode = menu.findItem(R.id.menu_action_view_mode);
		// The toggle appears only in single-panel mode, and its icon and title name the mode a tap
		// switches to: in map view it offers the list.
		if (isSinglePanelActivity()) {
			menuItemViewMode.setVisible(true);
			if (mStationViewMode == StationViewMode.MAP_VIEW) {
				menuItemViewMode.setIcon(R.drawable.ic_action_view_list);
				menuItemViewMode.setTitle(R.string.label_view_as_list);
			} else {
				menuItemViewMode.setIcon(R.drawable.ic_action_view_map);
				menuItemViewMode.setTitle(R.string.label_view_as_map);
			}
		} else {
			menuItemViewMode.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {

			case R.id.menu_action_reset: {
				// Reset wipes stored stations, clears INITIALIZED and restarts, so the welcome
				// flow runs again.
				mAnalyticsTracker.sendEvent("ui_action", "menuitem_click", "reset_application", null);
				resetApplicationData();
				break;
			}

			case R.id.menu_action_remove_ads: {
				// The purchase starts only when a network is available; otherwise
				// checkNetworkAvailability shows a toast.
				if (checkNetworkAvailability()) {
					mAnalyticsTracker.sendEvent("ui_action", "menuitem_click", "buy_item_start", null);
					InAppPurchase.startItemPurchase(this, mBillingService, this);
				}
				break;
			}

			case R.id.menu_action_refresh: {
				mAnalyticsTracker.sendEvent("ui_action", "menuitem_click", "refresh", null);
				startUpdateService();
				break;
			}

			case R.id.menu_action_view_mode: {
				// Non-null here because the item is visible only in single-panel mode, where
				// setupSinglePanelActivityView sets the mode.
				switch (mStationViewMode) {
					case LIST_VIEW: {
						mAnalyticsTracker.sendEvent("ui_action", "menuitem_click", "switch_to_list", null);
						switchActivityMode(StationViewMode.MAP_VIEW);
						break;
					}
					case MAP_VIEW: {
						mAnalyticsTracker.sendEvent("ui_action", "menuitem_click", "switch_to_map", null);
						switchActivityMode(StationViewMode.LIST_VIEW);
						break;
					}
				}
				break;
			}

			case R.id.menu_action_settings: {
				mAnalyticsTracker.sendEvent("ui_action", "menuitem_click", "settings", null);

				// Below Honeycomb the compat settings screen is started instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // Use older preferences API
					startActivity(new Intent(this, SettingsActivityCompat.class));
				} else {
					startActivity(new Intent(this, SettingsActivity.class));
				}
				break;
			}

			case R.id.menu_action_info: {
				mAnalyticsTracker.sendEvent("ui_action", "menuitem_click", "about_dialog", null);
				showAboutDialog();
				break;
			}

			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// From here on mUIGoogleMap is non-null, so the map-guarded paths in onNewIntent,
		// onMyLocationChange and onStationListItemClicked start doing work.
		mUIGoogleMap = map;
		mUIGoogleMap.setMyLocationEnabled(true);

		UiSettings settings = mUIGoogleMap.getUiSettings();
		settings.setTiltGesturesEnabled(false);
		settings.setCompassEnabled(true);
		settings.setZoomControlsEnabled(false);
		settings.setRotateGesturesEnabled(false);

		// The adapter supplies only the inner content; the default window frame stays.
		mUIGoogleMap.setInfoWindowAdapter(new BorbikInfoWindowAdapter());
		mUIGoogleMap.setOnInfoWindowClickListener(this);

		mUIGoogleMap.setOnCameraChangeListener(this);
		mUIGoogleMap.setOnMyLocationChangeListener(this);

		mUIGoogleMap.setIndoorEnabled(false);

		// With no saved camera, the start is Global.LOCATION_LONDON at zoom 11.5 with no tilt or
		// bearing.
		CameraPosition cameraPosition = mCurrentCameraPosition;
		if (cameraPosition == null) {
			cameraPosition = new CameraPosition(Global.LOCATION_LONDON, 11.5F, 0F, 0F);
		}

		mUIGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public String onGetMapItemId(BikeStation item) {
		// The string form of the id is the key that getMarkerFromItemId is later called with.
		return String.valueOf(item.getId());
	}

	@Override
	public Loader<List<BikeStation>> onMapCreateLoader(int id, Bundle bundle, GoogleMap map) {
		// The map fragment's own loader is also a BikeStationLoader over the same data.
		return new BikeStationLoader(this);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		mCurrentCameraPosition = position;
	}

	@Override
	public void onMyLocationChange(Location location) {
		// The camera jumps to the user only for the first fix seen, only while isActivityResumed()
		// returns false, and only once the map exists; later fixes just update the field.
		if (!isActivityResumed() && mCurrentUserLocation == null && mUIGoogleMap != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
			                                                                         location.getLongitude()),
			                                                              16.0F);
			mUIGoogleMap.animateCamera(cameraUpdate);
		}

		mCurrentUserLocation = location;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		mAnalyticsTracker.sendEvent("ui_action", "info_window_click", "map_info_window", null);
		// The station is found from its marker, and its id is handed to the detail screen.
		startActivity(new Intent(this, StationDetailActivity.class).putExtra(Global.IntentExtraKeys.STATION_ID,
				mUIGoogleMapFragment.getItemFromMarker(marker).getId()));
	}

	@Override
	public MarkerOptions onMapCreateMarkerOptions(BikeStation item) {
		// Every marker uses the same icon; station state appears only in the info window.
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.barclays_pushpin_installed);
		LatLng location = new LatLng(item.getLatitude(), item.getLongitude());
		return new MarkerOptions().title(item.getName()).position(location).icon(icon);
	}

	@Override
	public void onStationListItemClicked(BikeStation station) {

		// Switch to the Map View if in single panel mode
		if (isSinglePanelActivity() && mStationViewMode == StationViewMode.LIST_VIEW) {
			switchActivityMode(StationViewMode.MAP_VIEW);
		}

		// Move the Google Map camera to show the selected station
		if (mUIGoogleMap != null) {
			// Uses the same zoom as search results, and opens the station's info window when its
			// marker is found.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(station.getMapLocation(), 16.0F);
			mUIGoogleMap.animateCamera(cameraUpdate);

			Marker marker = mUIGoogleMapFragment.getMarkerFromItemId(String.valueOf(station.getId()));
			if (marker != null) {
				marker.showInfoWindow();
			}
		}

		// The ad is refreshed on each station pick, as it is on search and on mode switch.
		reloadAd();

		mAnalyticsTracker.sendEvent("ui_action", "listitem_click", "bike_station_listitem", null);
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Returning false leaves query handling to the SearchView and the searchable configuration
		// set in setupSearchView.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public Loader<List<BikeStation>> onCreateLoader(int id, Bundle bundle) {
		// Loader id 0 is the one started in setupActivityUI.
		return new BikeStationLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<List<BikeStation>> loader, List<BikeStation> items) {
		// The same list goes to both fragments, so the list rows and the markers show the same
		// stations.
		mUIStationListFragment.setFragmentData(items);
		mUIGoogleMapFragment.setFragmentData(items);
	}

	@Override
	public void onLoaderReset(Loader<List<BikeStation>> items) {
		// Passing null clears both fragments when the loader is reset.
		mUIStationListFragment.setFragmentData(null);
		mUIGoogleMapFragment.setFragmentData(null);
	}

	@Override
	public void onWelcomeDialogContinueClicked() {
		if (checkNetworkAvailability()) {
			mAnalyticsTracker.sendEvent("ui_action", "welcome_dialog_button_click",
					"continue", null);
			// The welcome dialog stays open; it is dismissed when the update-complete broadcast
			// arrives.
			startUpdateService();
		}
	}

	@Override
	public void onWelcomeDialogCancelClicked() {
		mAnalyticsTracker.sendEvent("ui_action", "welcome_dialog_button_click",
				"cancel", null);
		finish();
	}

	@Override
	public void onInAppPurchasePrepared(PendingIntent intent, String developerPayload) {
		try {
			// Uses an empty fill-in intent and zero flag mask, values and extra flags; the result
			// returns to onActivityResult under PURCHASE_REQUEST.
			startIntentSenderForResult(intent.getIntentSender(), PURCHASE_REQUEST, new Intent(),
			                           Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInAppPurchaseItemsReceived(HashMap<String, InAppPurchase.InAppItem> items) {
		log.debug(items.values().toString());
	}

	@Override
	public void onInAppPurchaseAlert(int titleId, int messageId, Throwable t) {
		// Only the title and message resources are shown; the Throwable is not displayed.
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId).create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PURCHASE_REQUEST) {
			// Code 0 parses the purchase and stores a license, codes 1 and 8 clear the stored
			// license, and any other code leaves it unchanged.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			switch (responseCode) {
				case 0: {
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

					try {
						// productId and developerPayload must both be present; on a JSONException
						// the error is logged, no license is stored and no thank-you is shown.
						JSONObject json = new JSONObject(purchaseData);
						String sku = json.getString("productId");
						String developerPayload = json.getString("developerPayload");

						// The stored item combines the product id, the data signature and the
						// payload.
						InAppPurchase.storeLicense(this, new InAppPurchase.InAppItem(sku, dataSignature,
						                                                             developerPayload));

						Dialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.title_purchase_thank_you)
						                                                  .setMessage(R.string.msg_purchase_thank_you)
						                                                  .create();
						alertDialog.show();
					} catch (JSONException e) {
						log.error("Error parsing JSON response", e);
					}

					break;
				}
				case 1:
				case 8: {
					InAppPurchase.clearStoredLicense(this);
					break;
				}
				default:
					break;
			}

			// The license checker restarts after every purchase result, whatever the branch, so
			// its grant or fail broadcast updates the ad state.
			InAppPurchase.startLicenseCheckerService(this);
		}
	}

	private void setupActivityPanelMode() {
		// The layout resources decide the mode: only layouts that contain this view count as
		// multi-panel.
		if (findViewById(R.id.multi_panel_discriminator) == null) {
			setActivityMode(ActivityMode.SINGLE_PANEL);
		} else {
			setActivityMode(ActivityMode.MULTI_PANEL);
		}
	}

	private void setupActivityUI() {
		// Either fragment may be null here; the panel setup methods create and insert whichever is
		// missing.
		mUIGoogleMapFragment = (GoogleMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_home_map);
		mUIStationListFragment = (StationListFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_home_list);
		mUITextTflUpdated = (TextView) findViewById(R.id.text_tfl_updated);
		mUIStatusMessageView = (StatusMessageView) findViewById(R.id.status_message_view);
		mUIAdView = (AdView) findViewById(R.id.ad);

		// The panel mode was already fixed by setupActivityPanelMode before this runs.
		if (isSinglePanelActivity()) {
			mAnalyticsTracker.sendView("/HomeActivity-single-panel");
			setupSinglePanelActivityView();
		} else {
			mAnalyticsTracker.sendView("/HomeActivity-multi-panel");
			setupMultiPanelActivityView();
		}

		setUpActionBar();

		// initLoader reuses an existing loader across recreation, and its results arrive in
		// onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);

		// If activity has not been resumed(from pause) and not the first time starting the activity
		if (!isActivityResumed() && mInitialized) {
			startUpdateService(); // Start the update automatically
		} else {
			// Without an automatic update, only the stored timestamp is shown.
			updateLastFeedUpdateTime();
		}
	}

	private void setupSearchView(Menu menu) {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchableInfo info = searchManager.getSearchableInfo(getComponentName());

		MenuItem searchMenuItem = menu.findItem(R.id.menu_action_search);
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				if (mUIGoogleMapFragment != null) {
					// Collapsing the search removes the marker added for a location result in
					// onNewIntent.
					mUIGoogleMapFragment.clearTemporaryLocationMarker();
				}
				return true;
			}
		});

		mSearchView = (SearchView) searchMenuItem.getActionView();
		mSearchView.setIconifiedByDefault(true);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnCloseListener(this);
		mSearchView.setSearchableInfo(info);
	}

	private void setUpActionBar() {

	}

	private void setupSinglePanelActivityView() {
		SharedPreferences prefs = getApplicationPreferences();
		// The stored string must be an enum constant name; switchActivityMode writes it with
		// toString, so valueOf reads it back.
		if (prefs.contains(Global.PreferenceKeys.HOME_VIEW_MODE)) {
			mStationViewMode = StationViewMode.valueOf(prefs.getString(Global.PreferenceKeys.HOME_VIEW_MODE, null));
		} else {
			mStationViewMode = StationViewMode.MAP_VIEW; // Default
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (mUIStationListFragment == null) {
			mUIStationListFragment = StationListFragment.newInstance();
			ft.replace(R.id.fragment_home_list, mUIStationListFragment);
		}

		if (mUIGoogleMapFragment == null) {
			mUIGoogleMapFragment = GoogleMapFragment.newInstance(BikeStation.class);
			ft.replace(R.id.fragment_home_map, mUIGoogleMapFragment);
		}

		// Only one fragment is visible; the other is hidden rather than removed, so it keeps its
		// state.
		if (mStationViewMode == StationViewMode.MAP_VIEW) {
			ft.hide(mUIStationListFragment);
		} else {
			ft.hide(mUIGoogleMapFragment);
		}

		ft.commit();
	}

	private void setupMultiPanelActivityView() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (mUIStationListFragment == null) {
			mUIStationListFragment = StationListFragment.newInstance();
			ft.replace(R.id.fragment_home_list, mUIStationListFragment);
		}

		if (mUIGoogleMapFragment == null) {
			mUIGoogleMapFragment = GoogleMapFragment.newInstance(BikeStation.class);
			ft.replace(R.id.fragment_home_map, mUIGoogleMapFragment);
		}

		ft.commit();
	}

	private void switchActivityMode(StationViewMode mode) {
		// The mode is written synchronously before the switch, so the next single-panel setup
		// restores it.
		getApplicationPreferences().edit().putString(Global.PreferenceKeys.HOME_VIEW_MODE, mode.toString()).commit();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (mode) {
			case LIST_VIEW: {
				mStationViewMode = StationViewMode.LIST_VIEW;
				ft.hide(mUIGoogleMapFragment);
				ft.show(mUIStationListFragment);
				break;
			}
			case MAP_VIEW: {
				mStationViewMode = StationViewMode.MAP_VIEW;
				ft.show(mUIGoogleMapFragment);
				ft.hide(mUIStationListFragment);
				break;
			}
		}
		ft.commit();

		// Rebuilds the menu so the toggle icon and title follow the new mode.
		supportInvalidateOptionsMenu();
		reloadAd();
	}

	private void startUpdateService() {
		Intent updateServiceIntent = new Intent(this, UpdateFeedService.class);
		// The feed update runs in the service, outside the activity.
		startService(updateServiceIntent);
	}

	private void showWelcomeDialog() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		mUIWelcomeDialog = new WelcomeDialog();
		// The tag names the dialog inside the fragment manager.
		mUIWelcomeDialog.show(fragmentManager, "fragment_initialize_dialog");
	}

	private void showAboutDialog() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		new AboutDialog().show(fragmentManager, "fragment_about_dialog");
	}

	private void resetApplicationData() {
		getBikeStationDAO().deleteAll();
		getApplicationPreferences().edit().putBoolean(Global.PreferenceKeys.INITIALIZED, false).commit();
		// The restart puts the new instance back through onCreate with INITIALIZED false.
		restartActivity();
	}

	private void reloadAd() {
		if (mAdEnabled) {
			AdRequest adRequest = new AdRequest();

			// The resource holds comma-separated device ids, each trimmed; for example "a, b"
			// gives "a" and "b".
			String[] devices = getString(R.string.admob_test_devices).split(",");
			for (int i = 0; i < devices.length; i++) {
				String testDeviceId = devices[i].trim();
				adRequest.addTestDevice(testDeviceId);
			}

			// Only reached while ads are enabled, so a licensed user gets no requests.
			mUIAdView.loadAd(adRequest);
		}
	}

	private void restartActivity() {
		// Finishes first, then starts the same intent, so a fresh instance replaces this one.
		finish();
		startActivity(getIntent());
	}

	private void updateLastFeedUpdateTime() {
		// Posted to the current thread's looper, so the database read and the text update run
		// after the current callback returns.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long lastUpdatetime = getBikeStationDAO().getLastUpdateTime();
				// Time and date are both formatted from the same stored value.
				mUITextTflUpdated.setText(getString(R.string.text_tfl_updated_at,
				                                    TimeUtil.formatUnixTimeAsTime(getApplicationContext(),
				                                                                  lastUpdatetime),
				                                    TimeUtil.formatUnixTimeAsDate(getApplicationContext(),
				                                                                  lastUpdatetime)));
			}
		});
	}

	/**
	 * Created lazily on first use and then reused by the reset and timestamp code.
	 */
	private synchronized BikeStationDAO getBikeStationDAO() {
		if (mBikeStationDAO == null) {
			mBikeStationDAO = new BikeStationDAO(this);
		}

		return mBikeStationDAO;
	}

	private void bindBillingService() {
		// Service intents must be explicit from Lollipop on, so the store's package is named.
		bindService(new Intent(InAppPurchase.BILLING_BIND_ACTION).setPackage(InAppPurchase.BILLING_PACKAGE),
		            mBillingServiceConnection, Context.BIND_AUTO_CREATE);
		// Marks that onDestroy has to unbind.
		mBillingServiceBound = true;
	}

	private void unbindBillingService() {
		// Only unbind when bindBillingService has been called
		if (mBillingServiceConnection != null && mBillingServiceBound) {
			unbindService(mBillingServiceConnection);
			mBillingServiceBound = false;
		}
	}

	private boolean checkNetworkAvailability() {
		boolean available = true;
		if (!AndroidUtil.isNetworkConnected(this)) {
			// Shows a long toast and returns false, so callers simply skip their network action.
			Toast.makeText(this, R.string.msg_no_network, Toast.LENGTH_LONG).show();
			available = false;
		}
		return available;
	}

	/**
	 * Its constant names are what the home view-mode preference stores.
	 */
	private enum StationViewMode {
		LIST_VIEW,
		MAP_VIEW
	}

	/**
	 * Fills one reused content view with a station's name, area, bike count and empty-dock count.
	 */
	public class BorbikInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View mContentView;
		private TextView mUIStationName;
		private TextView mUIStationArea;
		private ImageView mUIImageBikesAvailable;
		private TextView mUITextBikesAvailable;
		private ImageView mUIImageEmptyDocks;
		private TextView mUITextEmptyDocks;

		/**
		 * The layout is inflated once, and getInfoContents refills that same view for every
		 * marker.
		 */
		public BorbikInfoWindowAdapter() {
			mContentView = getLayoutInflater().inflate(R.layout.map_info_content, null);
			mUIStationName = (TextView) mContentView.findViewById(R.id.text_station_name);
			mUIStationArea = (TextView) mContentView.findViewById(R.id.text_station_area);
			mUIImageBikesAvailable = (ImageView) mContentView.findViewById(R.id.img_available_bikes);
			mUITextBikesAvailable = (TextView) mContentView.findViewById(R.id.text_available_bikes);
			mUIImageEmptyDocks = (ImageView) mContentView.findViewById(R.id.img_empty_docks);
			mUITextEmptyDocks = (TextView) mContentView.findViewById(R.id.text_empty_docks);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null keeps the default window frame, so only getInfoContents supplies
			// content.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Setup station title/snippet text
			BikeStation station = mUIGoogleMapFragment.getItemFromMarker(marker);
			int bikes = station.getNbBikes();
			int docks = station.getNbEmptyDocks();

			mUIStationName.setText(station.getName());
			mUIStationArea.setText(station.getArea());
			mUITextBikesAvailable.setText(String.valueOf(bikes));

			// Available bikes color and image
			if (bikes == 0) {
				mUIImageBikesAvailable.setImageResource(R.drawable.ic_bike_empty);
				mUITextBikesAvailable.setTextColor(getResources().getColor(R.color.web_red));
			} else if (bikes < 5) {
				mUIImageBikesAvailable.setImageResource(R.drawable.ic_bike_low);
				mUITextBikesAvailable.setTextColor(getResources().getColor(R.color.web_orange));
			} else {
				mUIImageBikesAvailable.setImageResource(R.drawable.ic_bike_good);
				mUITextBikesAvailable.setTextColor(getResources().getColor(R.color.web_green));
			}

			// Empty docks color and image
			mUITextEmptyDocks.setText(String.valueOf(docks));
			// Docks use the same thresholds; for example 0 empty docks shows red with the
			// empty-dock icon.
			if (docks == 0) {
				mUIImageEmptyDocks.setImageResource(R.drawable.ic_dock_empty);
				mUITextEmptyDocks.setTextColor(getResources().getColor(R.color.web_red));
			} else if (docks < 5) {
				mUIImageEmptyDocks.setImageResource(R.drawable.ic_dock_low);
				mUITextEmptyDocks.setTextColor(getResources().getColor(R.color.web_orange));
			} else {
				mUIImageEmptyDocks.setImageResource(R.drawable.ic_dock_good);
				mUITextEmptyDocks.setTextColor(getResources().getColor(R.color.web_green));
			}

			return mContentView;
		}
	}

	private class HomeIntentBroadcastReceiver extends BroadcastReceiver {
		public HomeIntentBroadcastReceiver(Context context) {
			// Listens for four actions: update started and complete, and license granted and
			// failed.
			IntentFilter filter = new IntentFilter(Global.ApplicationIntent.ACTION_UPDATE_COMPLETE);
			filter.addAction(Global.ApplicationIntent.ACTION_UPDATE_STARTED);

			// License related intents
			filter.addAction("com.lanvitro.borbik.intent.ACTION_LICENSE_GRANTED");
			filter.addAction("com.lanvitro.borbik.intent.ACTION_LICENSE_FAIL");

			// Registers itself on construction; the activity's onPause unregisters it.
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Global.ApplicationIntent.ACTION_UPDATE_STARTED.equals(intent.getAction())) {
				// Shows the updating message; it does not auto-hide, unlike the success message
				// below.
				if (mUIStatusMessageView != null) {
					mUIStatusMessageView.show(R.string.msg_updating, false);
				}
			} else if (Global.ApplicationIntent.ACTION_UPDATE_COMPLETE.equals(intent.getAction())) {
				if (mUIStatusMessageView != null) {
					// On first run, update completion is what closes the welcome dialog.
					if (mUIWelcomeDialog != null) {
						mUIWelcomeDialog.dismiss();
						mUIWelcomeDialog = null;
					}

					if (mUIStatusMessageView != null) {
						mUIStatusMessageView.show(R.string.msg_update_successful, true);
						updateLastFeedUpdateTime();
					}
				}

				// The ad reloads after every completed update, whether or not the status view
				// exists.
				reloadAd();
			} else if ("com.lanvitro.borbik.intent.ACTION_LICENSE_FAIL".equals(intent.getAction())) {
				// A license failure turns ads back on, and the menu rebuild brings back the
				// remove-ads item.
				mAdEnabled = true;
				reloadAd();
				supportInvalidateOptionsMenu();
			} else if ("com.lanvitro.borbik.intent.ACTION_LICENSE_GRANTED".equals(intent.getAction())) {
				mAdEnabled = false;
				// A grant hides the ad view, and reloadAd then stops loading because the flag is
				// false.
				mUIAdView.setVisibility(View.GONE);
				supportInvalidateOptionsMenu();
			}
		}
	}
}
