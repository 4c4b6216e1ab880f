/*
 * Reads the cycle-hire XML in one pass with an XmlPullParser. It builds a BikeStation for each
 * station element and passes it to the listener when that element closes. The root stations
 * element gives a lastUpdate timestamp, which is stamped on each station and returned; a version
 * other than 2.0 stops the parse. Field text goes to setters chosen by the latest tag name, but
 * only while a flag shows the parser is between the open and close of a known field tag. Every
 * failure reaches the caller as UpdateFeedXMLParserException.
 */
package com.lanvitro.borbik.feed;

import android.text.TextUtils;

import com.lanvitro.borbik.database.BikeStation;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no state of its own; all parse state is local to parse, so separate calls share nothing.
 */
public class UpdateFeedXMLParser {

    /**
     * Compared by exact string equality, so "2.0" passes but "2" or "2.00" fails.
     */
    private static final String EXPECTED_VERSION = "2.0";

    /**
     * Element names are matched case-sensitively with equals; terminalName is recognised, but its
     * text is never stored.
     */
    private static final String TAG_STATIONS = "stations",
                                TAG_STATION = "station",
                                TAG_ID = "id",
                                TAG_NAME = "name",
                                TAG_TERMINAL_NAME = "terminalName",
                                TAG_LATITUDE = "lat",
                                TAG_LONGITUDE = "long",
                                TAG_INSTALLED = "installed",
                                TAG_LOCKED = "locked",
                                TAG_INSTALL_DATE = "installDate",
                                TAG_REMOVAL_DATE = "removalDate",
                                TAG_TEMPORARY = "temporary",
                                TAG_NB_BIKES = "nbBikes",
                                TAG_NB_EMPTY_DOCKS = "nbEmptyDocks",
                                TAG_NB_DOCKS = "nbDocks";

    private static final String ATTR_VERSION = "version",
                                ATTR_LAST_UPDATE = "lastUpdate";

    /**
     * Splits the name text into station name and area.
     */
    private static final String COMMA = ",";

    /**
     * Called once for each closing station tag, synchronously on the thread running parse, before
     * parse returns.
     */
    public interface UpdateXMLFeedParserListener {
        public void onStationEntryFound(BikeStation station);
    }

    /**
     * Returns the root's lastUpdate attribute, or 0 if it never appears. The listener may be null;
     * stations are then built and dropped.
     */
    public static long parse(InputStream inputStream, UpdateXMLFeedParserListener listener)
            throws UpdateFeedXMLParserException {

        long lastUpdate = 0;
        // The station being built; null between station elements.
        BikeStation station = null;

        // flag that we are inside one of the station attributes tag that we are
        // interested in
        boolean inStationAttributeTag = false;

        try {
            XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser();

            // disable namespaces (just plain elements)
            xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            // set the InputStream
            xmlParser.setInput(inputStream, "UTF-8");

            int eventType;
            String tagName = null;
            // next() reports whitespace between tags as TEXT events too, which is why TEXT
            // handling depends on the flag.
            while ((eventType = xmlParser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // get tag name
                    tagName = xmlParser.getName();
                    if (TAG_STATIONS.equals(tagName)) {
                        //
                        // root tag
                        //
                        for (int i = 0, count = xmlParser.getAttributeCount(); i < count; i++) {
                            String attrName = xmlParser.getAttributeName(i);
                            if (ATTR_LAST_UPDATE.equals(attrName)) {
                                // A value that is not a whole number throws NumberFormatException,
                                // which the outer catch turns into UpdateFeedXMLParserException.
                                lastUpdate = Long.valueOf(xmlParser.getAttributeValue(i));
                            } else if (ATTR_VERSION.equals(attrName)) {
                                // check expected XML feed version
                                String version = xmlParser.getAttributeValue(i);
                                if (EXPECTED_VERSION.equals(version) == false) {
                                    // This is thrown inside the outer try, so the outer catch
                                    // wraps it again and callers receive it as the cause of a new
                                    // exception.
                                    throw new UpdateFeedXMLParserException("Wrong update XML version [current=" + version + ", expected=" + EXPECTED_VERSION + "]");
                                }
                            }
                        }
                    } else if (TAG_STATION.equals(tagName)) {
                        //
                        // <station> tag is the start of a station entry
                        //
                        station = new BikeStation();
                        // The root's attributes are read on its start tag, which comes before any
                        // nested station, so this value is already set here.
                        station.setLastUpdate(lastUpdate);
                    } else if (TAG_ID.equals(tagName) ||
                            TAG_NAME.equals(tagName) ||
                            TAG_LATITUDE.equals(tagName) ||
                            TAG_LONGITUDE.equals(tagName) ||
                            TAG_INSTALLED.equals(tagName) ||
                            TAG_LOCKED.equals(tagName) ||
                            TAG_INSTALL_DATE.equals(tagName) ||
                            TAG_REMOVAL_DATE.equals(tagName) ||
                            TAG_TEMPORARY.equals(tagName) ||
                            TAG_NB_BIKES.equals(tagName) ||
                            TAG_NB_EMPTY_DOCKS.equals(tagName) ||
                            TAG_NB_DOCKS.equals(tagName)) {
                        inStationAttributeTag = true;
                    } else if (TAG_TERMINAL_NAME.equals(tagName)) {
                        // terminal name is ignored
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = xmlParser.getName();
                    if (TAG_STATION.equals(tagName)) {
                        //
                        // <station> tag is the end of a station entry
                        //
                        if (listener != null) {
                            // The station is handed over only at its closing tag, after all its
                            // field setters have run.
                            listener.onStationEntryFound(station);
                        }
                        station = null;
                    } else if (TAG_ID.equals(tagName) ||
                               TAG_NAME.equals(tagName) ||
                               TAG_LATITUDE.equals(tagName) ||
                               TAG_LONGITUDE.equals(tagName) ||
                               TAG_INSTALLED.equals(tagName) ||
                               TAG_LOCKED.equals(tagName) ||
                               TAG_INSTALL_DATE.equals(tagName) ||
                               TAG_REMOVAL_DATE.equals(tagName) ||
                               TAG_TEMPORARY.equals(tagName) ||
                               TAG_NB_BIKES.equals(tagName) ||
                               TAG_NB_EMPTY_DOCKS.equals(tagName) ||
                               TAG_NB_DOCKS.equals(tagName)) {
                        inStationAttributeTag = false;
                    } else if (TAG_TERMINAL_NAME.equals(tagName)) {
                        // terminal name is ignored
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (inStationAttributeTag) {
                        try {
                            String stringValue = xmlParser.getText();
                            // Empty or all-whitespace text is skipped, so a blank field such as an
                            // empty removalDate keeps the object's default.
                            if (stringValue != null && stringValue.trim().length() > 0) {
                                // set the station attribute
                                String trimmedText = stringValue.trim();
                                if (TAG_ID.equals(tagName)) {
                                    station.setId(Integer.valueOf(trimmedText));
                                } else if (TAG_NAME.equals(tagName)) {
                                    // the name string is <station-name>,<area>
                                    String[] splitString = TextUtils.split(trimmedText, COMMA);
                                    if (splitString.length > 0) {
                                        station.setName(splitString[0].trim());
                                    }
                                    if (splitString.length > 1) {
                                        station.setArea(splitString[1].trim());
                                    }
                                } else if (TAG_LATITUDE.equals(tagName)) {
                                    station.setLatitude(Float.valueOf(trimmedText));
                                } else if (TAG_LONGITUDE.equals(tagName)) {
                                    station.setLongitude(Float.valueOf(trimmedText));
                                } else if (TAG_INSTALLED.equals(tagName)) {
                                    // parseBoolean gives true only for "true" in any letter case
                                    // and false for anything else, so it never throws.
                                    station.setInstalled(Boolean.parseBoolean(trimmedText));
                                } else if (TAG_LOCKED.equals(tagName)) {
                                    station.setLocked(Boolean.parseBoolean(trimmedText));
                                } else if (TAG_INSTALL_DATE.equals(tagName)) {
                                    // Dates are read as whole numbers with Long.valueOf; text with
                                    // a decimal point or other characters throws and is caught
                                    // below.
                                    station.setInstallDate(Long.valueOf(trimmedText));
                                } else if (TAG_REMOVAL_DATE.equals(tagName)) {
                                    station.setRemovalDate(Long.valueOf(trimmedText));
                                } else if (TAG_TEMPORARY.equals(tagName)) {
                                    station.setTemporary(Boolean.parseBoolean(trimmedText));
                                } else if (TAG_NB_BIKES.equals(tagName)) {
                                    station.setNbBikes(Integer.valueOf(trimmedText));
                                } else if (TAG_NB_EMPTY_DOCKS.equals(tagName)) {
                                    station.setNbEmptyDocks(Integer.valueOf(trimmedText));
                                } else if (TAG_NB_DOCKS.equals(tagName)) {
                                    station.setNbDocks(Integer.valueOf(trimmedText));
                                }
                            }
                        } catch (Exception e) {
                            // A field whose text fails to convert stays unset, and parsing of the
                            // rest of the feed continues.
                            e.printStackTrace();
                        }
                    }
                default:
                    break;
                }
            }

        } catch (Exception e) {
            // Wraps every failure, including pull-parser errors and a bad root attribute, so
            // callers handle a single checked type.
            throw new UpdateFeedXMLParserException(e);
        }

        return lastUpdate;
    }

}
