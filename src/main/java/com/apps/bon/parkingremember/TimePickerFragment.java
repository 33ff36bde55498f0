package com.apps.bon.parkingremember;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 24-hour picker for a duration, from the arguments "hour", "minute", "title" and "buttonOK".
 */
public class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener mListener;

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), mListener,
                args.getInt("hour"), args.getInt("minute"), true);
        dialog.setTitle(args.getString("title"));
        // The positive button hands the time to the listener. An empty text hides Cancel.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, args.getString("buttonOK"), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "", (DialogInterface.OnClickListener) null);
        return dialog;
    }
}
