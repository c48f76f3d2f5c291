/*
 * Dialog that lists Chromecast devices by title and reports the tapped device to a listener. The
 * Builder stores the device list as a Serializable argument, and onCreateDialog reads it back and
 * fills an adapter in list order. Before the dialog is built, onAttach resolves the listener from
 * the host activity or the target fragment.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.cast.ChromeCastDeviceViewModel;

public class SelectChromeCastDeviceDialogFragment extends DialogFragment {


    private static final String ARG_DEVICES_LIST = "devices_list";

    public interface DialogActionsListener {

        void onItemClick(ChromeCastDeviceViewModel itemData);
    }


    private DialogActionsListener mButtonClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity takes precedence over a target fragment. If neither implements
        // DialogActionsListener, the fragment refuses to attach, so callers must set one of them
        // before showing it.
        if (getActivity() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) context;
        } else if (getTargetFragment() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) getTargetFragment();
        } else {
            throw new IllegalStateException("Activity or target fragment must implements OnDialogButtonClickListener!");
        }
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        final ArrayList<ChromeCastDeviceViewModel> devicesList =
                (ArrayList<ChromeCastDeviceViewModel>) getArguments().getSerializable(ARG_DEVICES_LIST);


        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_singlechoice);
        // Titles are added in list order, so each adapter position equals the list index used in
        // the click handler below.
        for (ChromeCastDeviceViewModel deviceViewModel : devicesList) {
            arrayAdapter.add(deviceViewModel.title);
        }
        // setAdapter dismisses the dialog after a tap, and which is the adapter position, so
        // tapping the second title gives devicesList.get(1).
        builder.setAdapter(arrayAdapter, (dialog, which) -> {
            mButtonClickListener.onItemClick(devicesList.get(which));
        });


        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public static class Builder {

        private ArrayList<ChromeCastDeviceViewModel> mDevicesList;

        public Builder devices(ArrayList<ChromeCastDeviceViewModel> devicesList) {
            mDevicesList = devicesList;
            return this;
        }


        public SelectChromeCastDeviceDialogFragment build() {
            SelectChromeCastDeviceDialogFragment fragment = new SelectChromeCastDeviceDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARG_DEVICES_LIST, mDevicesList);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
