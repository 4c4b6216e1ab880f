package com.lanvitro.borbik.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lanvitro.borbik.R;

public class AboutDialog extends DialogFragment implements View.OnClickListener {

    private GoogleAnalytics mAnalyticsInstance;
    private Tracker mAnalyticsTracker;

    private TextView mUIAppName;
    private TextView mUIAppVersion;

    private Button mUIBtnFeedback;
    private Button mUIBtnMoreApps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before Honeycomb a compatibility theme is supplied. From Honeycomb on, 0 lets
        // DialogFragment pick the theme for STYLE_NO_TITLE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Compatibility_Dialog_Light_NoTitle);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }

        mAnalyticsInstance = GoogleAnalytics.getInstance(getActivity());
        mAnalyticsTracker = mAnalyticsInstance.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This is shown as the version if the package lookup below throws.
        String versionName = "N/A";
        View view;

        // Any exception here is only printed and the fallback stays, so the dialog still opens
        // with a version line.
        try {
            final PackageInfo pInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);

            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        view = inflater.inflate(R.layout.fragment_dialog_about, null);

        mUIAppName = (TextView) view.findViewById(R.id.text_about_appname);
        mUIAppName.setText(R.string.app_name);
        mUIAppVersion = (TextView) view.findViewById(R.id.text_about_version);
        // text_about_version is a format string that takes the version name as its argument.
        mUIAppVersion.setText(getActivity().getString(R.string.text_about_version, versionName));

        mUIBtnMoreApps = (Button) view.findViewById(R.id.btn_more_apps);
        mUIBtnMoreApps.setOnClickListener(this);

        mUIBtnFeedback = (Button) view.findViewById(R.id.btn_feedback);
        mUIBtnFeedback.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the two buttons stored in onCreateView, the only
        // views given this listener.
        if (v == mUIBtnFeedback) {
            mAnalyticsTracker.sendEvent(
                    "ui_action",
                    "about_dialog_button_click",
                    "feedback",
                    null);

            // Launch Marketplace with intent.
            startMarketActivity(Uri.parse("market://details?id=" + getActivity().getPackageName()));
        } else if (v == mUIBtnMoreApps) {
            mAnalyticsTracker.sendEvent(
                    "ui_action",
                    "about_dialog_button_click",
                    "more_apps",
                    null);

            // Launch Marketplace with intent.
            startMarketActivity(Uri.parse("market://search?q=pub:" + Uri.encode("Example Developer")));
        }

        // This runs for both buttons, so the dialog closes whether or not a store activity was
        // started.
        dismiss();
    }

    /**
     * Opens the given store URI with a VIEW intent. NO_HISTORY keeps the store activity off the
     * back stack once the user leaves it, and CLEAR_WHEN_TASK_RESET drops it when the task is
     * relaunched from the home screen.
     */
    private void startMarketActivity(Uri marketUri) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            // With no activity able to handle market URIs, startActivity throws
            // ActivityNotFoundException. It is caught here so the click does not crash the app.
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // No store is installed; the dialog is dismissed anyway.
        }
    }

}
