/*
 * Downloads the live cycle-hire XML feed over HTTP, parses it into BikeStation objects and stores
 * them through BikeStationDAO, at most once per three-minute gap. Each queued intent runs
 * onHandleIntent on the IntentService worker thread. Every run broadcasts update-started first,
 * then update-complete, and finally data-changed only after a successful download. The feed's own
 * lastUpdate value is saved in the default shared preferences; it gates the next run, and the
 * first success also marks the app as initialized.
 */
package com.lanvitro.borbik.feed;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvitro.android.util.AndroidUtil;
import com.lanvitro.borbik.Global;
import com.lanvitro.borbik.database.BikeStation;
import com.lanvitro.borbik.database.BikeStationDAO;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IntentService handles queued intents one at a time, so two feed updates from this service never
 * run at once.
 */
public class UpdateFeedService extends IntentService {

    public static final String EXTRA_ACTIVE_UI = "service.extra_active_ui";

    private static final Logger log = LoggerFactory.getLogger(UpdateFeedService.class);

    // service
    private static final String SERVICE_NAME = "BorbikUpdateService";

    // feed
    private static final String FEED_UPDATE_URL = "http://www.tfl.gov.uk/tfl/syndication/feeds/cycle-hire/livecyclehireupdates.xml";

    /**
     * Created once per service instance in the constructor; the update step reaches it through
     * getBikeStationDAO to store the parsed stations.
     */
    private BikeStationDAO mBikeStationDAO;

    /**
     * 1000 ms × 60 × 3 = 180000 ms, the least time after the saved feed timestamp before another
     * download is tried.
     */
    private static final long MIN_UPDATE_PERIOD = (1000 * 60 * 3);

    public UpdateFeedService() {
        // IntentService uses this name for its worker thread.
        super(SERVICE_NAME);
        mBikeStationDAO = new BikeStationDAO(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        log.info("Starting feed update service...");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 means no update was ever stored, and the check below tests for it so the first run is
        // never held back. The stored value is the feed's own lastUpdate attribute, not the device
        // clock.
        final long savedLastUpdate = prefs.getLong(Global.PreferenceKeys.LAST_FEED_UPDATE, -1);
        final long allowedNextUpdate = savedLastUpdate + MIN_UPDATE_PERIOD,
                   currentTime = System.currentTimeMillis();

        // Sent before any branch, and each of the three branches below sends exactly one
        // ACTION_UPDATE_COMPLETE, so receivers always see a start and a finish.
        notifyUpdateStarted();

        // Example: with a saved time of 1000000 ms the next download is allowed from 1180001 ms;
        // at 1180000 ms it is still skipped because the test is >=.
        if ((savedLastUpdate != -1) && (allowedNextUpdate >= currentTime)) {
            log.info("Update skipped, too early since last update");
            notifyUpdateCompleted(false);
        } else if (AndroidUtil.isNetworkConnected(this)) {
            InputStream input = null;
            HttpURLConnection conn = null;
            boolean updated = false;
            try {
                conn = (HttpURLConnection) new URL(FEED_UPDATE_URL).openConnection();
                // The 10 s read and 15 s connect timeouts limit how long the worker thread can
                // block; a timeout surfaces as an exception caught below.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                int response = conn.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    input = conn.getInputStream();
                }

                // The listener gathers each finished station in feed order, so the DAO is written
                // once with the whole list after parsing ends.
                final List<BikeStation> stations = new ArrayList<BikeStation>();
                long lastFeedUpdate = UpdateFeedXMLParser.parse(input, new UpdateFeedXMLParser.UpdateXMLFeedParserListener() {
                    @Override
                    public void onStationEntryFound(BikeStation station) {
                        stations.add(station);
                    }
                });

                // An empty feed leaves the stored stations untouched, but the timestamp below is
                // still saved and the run still counts as an update.
                if (stations.size() > 0) {
                    getBikeStationDAO().updateFromFeed(stations);
                }

                // The timestamp and the initialized flag are written through one editor, and
                // commit saves them together synchronously on this worker thread.
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putLong(Global.PreferenceKeys.LAST_FEED_UPDATE, lastFeedUpdate);

                if (prefs.getBoolean(Global.PreferenceKeys.INITIALIZED, false) == false) {
                    // mark the app as initialized after the first successful update
                    prefsEditor.putBoolean(Global.PreferenceKeys.INITIALIZED, true);
                }
                prefsEditor.commit();
                updated = true;
            } catch (UpdateFeedXMLParserException e) {
                log.error("Error parsing the update feed", e);
            } catch (Exception e) {
                log.error("Error connecting to the update feed server", e);
            } finally {
                // input is assigned only on HTTP 200; disconnect releases the connection in
                // every case.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        log.error("Error closing input stream", e);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // After an error the update still completes, but nothing is said to have changed.
            if (updated) {
                log.info("Feed update service completed successfully");
            }
            notifyUpdateCompleted(updated);
        } else {
            log.error("No network connection available");
            notifyUpdateCompleted(false);
        }

    }

    /**
     * The broadcast carries only the action, with no extras.
     */
    private void notifyUpdateStarted() {
        //
        // notify UI of update started
        //
        Intent updateStartedIntent = new Intent(Global.ApplicationIntent.ACTION_UPDATE_STARTED);
        sendBroadcast(updateStartedIntent);
    }

    /**
     * When fireDataChanged is true, ACTION_DATA_CHANGED is sent after ACTION_UPDATE_COMPLETE, never
     * before it.
     */
    private void notifyUpdateCompleted(boolean fireDataChanged) {
        //
        // notify UI of update completed
        //
        Intent updateCompleteIntent = new Intent(Global.ApplicationIntent.ACTION_UPDATE_COMPLETE);
        sendBroadcast(updateCompleteIntent);

        if (fireDataChanged) {
            //
            // notify UI that data has changed
            //
            Intent notifyIntent = new Intent(Global.ApplicationIntent.ACTION_DATA_CHANGED);
            sendBroadcast(notifyIntent);
        }
    }

    public BikeStationDAO getBikeStationDAO() {
        return mBikeStationDAO;
    }

}
