/*
 * A dialog fragment that Back and outside touches cannot close. It passes its Cancel and Continue
 * clicks to the host activity through OnWelcomeDialogListener. onAttach casts the activity to that
 * interface, onCreateView wires the buttons and blocks cancelling, and onClick makes the
 * callbacks. Continue leaves the dialog open with the progress bar spinning and the button
 * disabled, so the host decides when it closes; Cancel tells the host and then dismisses. A
 * BikeStationDAO is created on first request and reused after that.
 */
package com.lanvitro.borbik.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lanvitro.borbik.R;
import com.lanvitro.borbik.database.BikeStationDAO;

public class WelcomeDialog extends DialogFragment implements View.OnClickListener {
    /** Activity that implements the widget needs to implement this interface. */
    public interface OnWelcomeDialogListener {
        public void onWelcomeDialogContinueClicked();

        public void onWelcomeDialogCancelClicked();
    }

    /**
     * The host activity, set in onAttach before any view exists, so onClick can call it without a
     * null check.
     */
    private OnWelcomeDialogListener mCallback;

    private ProgressBar mUIProgressBar;

    private View mUIButtonBarDivider;
    private View mUIButtonBar;
    private Button mUIBtnCancel;
    private Button mUIBtnContinue;

    /**
     * Stays null until getLocalBikeStationDAO is first called.
     */
    private BikeStationDAO mLocalBikeStationDAO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only platforms before Honeycomb get an explicit compatibility theme; newer ones keep the
        // default style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.Compatibility_Dialog_Light);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_welcome, container);

        mUIProgressBar = (ProgressBar) view.findViewById(R.id.progress_welcome);

        mUIButtonBarDivider = view.findViewById(R.id.button_bar_divider);
        mUIButtonBar = view.findViewById(R.id.button_bar);
        mUIBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        mUIBtnCancel.setOnClickListener(this);

        mUIBtnContinue = (Button) view.findViewById(R.id.btn_continue);
        mUIBtnContinue.setOnClickListener(this);

        // getDialog returns a dialog only when the fragment is shown as one, so this fragment must
        // not be embedded in a layout.
        Dialog dialog = getDialog();
        dialog.setTitle(R.string.title_dialog_welcome);
        // Prevents closing the dialog by clicking outside the dialog content area.
        dialog.setCanceledOnTouchOutside(false);
        // Prevents closing the dialog when the Back button is pressed.
        setCancelable(false);

        // Show the button bar.
        setButtonBarVisibility(View.VISIBLE);

        // Before Honeycomb the progress bar is removed from the layout, so pressing Continue shows
        // no spinner there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mUIProgressBar.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that lacks the interface fails here, at attach time, with a
            // ClassCastException naming its class, not at the first click.
            mCallback = (OnWelcomeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() + " must implement OnWelcomeDialogListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mUIBtnContinue) {
            // Disabling Continue stops a second tap from calling the host again while it works.
            // The dialog is not dismissed here.
            mUIProgressBar.setIndeterminate(true);
            mUIBtnContinue.setEnabled(false);
            mCallback.onWelcomeDialogContinueClicked();
        } else if (v == mUIBtnCancel) {
            // The host is told before dismiss, while the fragment is still attached.
            mCallback.onWelcomeDialogCancelClicked();
            dismiss();
        }
    }

    /**
     * Keeps the divider and the button bar at the same visibility.
     */
    private void setButtonBarVisibility(int visibility) {
        mUIButtonBarDivider.setVisibility(visibility);
        mUIButtonBar.setVisibility(visibility);
    }

    /**
     * Built from the current activity on the first call and cached, so the first call must come
     * while the fragment is attached. Later calls return the same instance.
     */
    public BikeStationDAO getLocalBikeStationDAO() {
        if (mLocalBikeStationDAO == null) {
            mLocalBikeStationDAO = new BikeStationDAO(getActivity());
        }

        return mLocalBikeStationDAO;
    }
}
