/*
 * Quality-choice dialog that shows four check boxes (Auto, High, Medium and Low) and returns the
 * chosen Quality, or null for Auto, to a listener. The Builder packs the quality list, the
 * preselected quality, the current bitrate and the button texts into the arguments. onCreateDialog
 * unpacks them, binds the check boxes, enables only the bands that have a matching entry, presets
 * the selection and only then attaches the shared check listener. That listener keeps exactly one
 * box checked and updates selectedQuality, which the positive button hands to the listener before
 * dismissing.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.Quality;

/**
 * Class that handles operations with quality choice.
 * Use {@link SelectQualityDialogFragment.Builder} to create new instance of {@link SelectQualityDialogFragment}.
 */
public class SelectQualityDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE_TEXT = "positive_text";
    private static final String ARG_NEGATIVE_TEXT = "negative_text";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_CONTENT_DEFAULT = "content_default";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";
    private static final String ARG_CURRENT_BITRATE = "current_bitrate";
    /**
     * Fallback for getCurrentBitrate when the argument is absent; this value suppresses the
     * bracketed quality hint on the Auto label.
     */
    private static final int UNKNOWN_BITRATE = -1;

    /**
     * Currently chosen entry of qualityList, where null stands for Auto.
     */
    @Nullable
    Quality selectedQuality;
    List<Quality> qualityList;
    int currentBitrate;

    private DialogActionsListener mButtonClickListener;

    private CheckBox checkQualityAuto;
    private CheckBox checkQualityHigh;
    private CheckBox checkQualityMedium;
    private CheckBox checkQualityLow;

    /**
     * Makes the four check boxes behave like a radio group. Listeners are detached before other
     * boxes are changed, so those setChecked calls do not re-enter this method. Unchecking the
     * current box simply re-checks it, so one option always stays selected.
     */
    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                unregisterCheckListeners();
                unselectAllQuality();
                changeSelectedQuality(buttonView);
                registerCheckListeners();
            } else {
                unregisterCheckListeners();
                buttonView.setChecked(true);
                registerCheckListeners();
            }
        }

        private void changeSelectedQuality(CompoundButton buttonView) {
            buttonView.setChecked(true);
            // The tag holds the index stored by the matching isXxxQualityExist method, e.g. a
            // Medium box tagged 2 selects qualityList.get(2). Auto carries no tag and maps to
            // null.
            if (buttonView.getId() != checkQualityAuto.getId()) {
                selectedQuality = qualityList.get((Integer) buttonView.getTag());
            } else {
                selectedQuality = null;
            }
        }
    };


    public SelectQualityDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity wins over the target fragment, and attaching throws if neither
        // implements DialogActionsListener.
        if (getActivity() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) activity;
        } else if (getTargetFragment() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) getTargetFragment();
        } else {
            throw new IllegalStateException("Activity or target fragment must implements OnDialogButtonClickListener!");
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        // Order matters here: the list and the selection must be loaded before presetCheckBoxes
        // and setDefaultQualitySelection read them, and currentBitrate must be loaded before the
        // Auto label is built.
        qualityList = getContent(bundle);
        selectedQuality = getSelectedQuality(bundle);
        currentBitrate = getCurrentBitrate(bundle);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.fragment_quality_dialog, null);
        builder.setView(view);

        presetCheckBoxes(view);
        setDefaultQualitySelection();
        // The listener is registered last so that the preset checks above do not fire it and
        // overwrite selectedQuality.
        registerCheckListeners();

        // The Builder always writes the title and button keys, even when their text is null, so
        // with the Builder these branches always run and both buttons always get click handlers.
        if (bundle.containsKey(SelectQualityDialogFragment.ARG_TITLE)) {
            TextView titleView = view.findViewById(R.id.fmd_title);
            titleView.setText(bundle.getString(SelectQualityDialogFragment.ARG_TITLE));
        }

        if (bundle.containsKey(SelectQualityDialogFragment.ARG_POSITIVE_TEXT)) {
            Button positive = view.findViewById(R.id.positive_action);
            positive.setText(bundle.getString(SelectQualityDialogFragment.ARG_POSITIVE_TEXT));
            positive.setOnClickListener(v -> {
                // Passes null when Auto is selected.
                mButtonClickListener.onPositive(selectedQuality, SelectQualityDialogFragment.this);
                dismiss();
            });
        }

        if (bundle.containsKey(SelectQualityDialogFragment.ARG_NEGATIVE_TEXT)) {
            Button negative = view.findViewById(R.id.cancel_action);
            negative.setText(bundle.getString(SelectQualityDialogFragment.ARG_NEGATIVE_TEXT));
            negative.setOnClickListener(v -> {
                mButtonClickListener.onNegative(SelectQualityDialogFragment.this);
                dismiss();
            });
        }

        Dialog dialog = builder.create();
        // The fallback true applies only when the key is missing. The Builder always stores its
        // flag, which is false unless canceledOnTouchOutside(true) was called.
        dialog.setCanceledOnTouchOutside(bundle.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    private void registerCheckListeners() {
        checkQualityAuto.setOnCheckedChangeListener(listener);
        checkQualityHigh.setOnCheckedChangeListener(listener);
        checkQualityMedium.setOnCheckedChangeListener(listener);
        checkQualityLow.setOnCheckedChangeListener(listener);
    }

    private void unregisterCheckListeners() {
        checkQualityAuto.setOnCheckedChangeListener(null);
        checkQualityHigh.setOnCheckedChangeListener(null);
        checkQualityMedium.setOnCheckedChangeListener(null);
        checkQualityLow.setOnCheckedChangeListener(null);
    }

    private void unselectAllQuality() {
        checkQualityAuto.setChecked(false);
        checkQualityHigh.setChecked(false);
        checkQualityMedium.setChecked(false);
        checkQualityLow.setChecked(false);
    }

    private void setDefaultQualitySelection() {

        // No preselected quality means Auto. The Auto text is set in every case and gains a
        // bracketed band hint only while Auto is selected.
        if (selectedQuality == null) {
            checkQualityAuto.setChecked(true);
        }
        checkQualityAuto.setText(getString(R.string.quality_auto, getQualityDescription()));

        // The subclass of the preselected quality, not its bitrate, decides which box is checked.
        if (selectedQuality instanceof Quality.Low) {
            checkQualityLow.setChecked(true);
        }

        if (selectedQuality instanceof Quality.Middle) {
            checkQualityMedium.setChecked(true);
        }

        if (selectedQuality instanceof Quality.High) {
            checkQualityHigh.setChecked(true);
        }
    }

    private String getQualityDescription() {
        // Maps the current bitrate to a band using the same limits as the isXxxQualityExist
        // checks: up to LOW_QUALITY_BITRATE is low, up to HIGH_QUALITY_BITRATE is medium, and
        // anything above is high. The result is empty when a specific quality is chosen or the
        // bitrate is unknown.
        if (currentBitrate != UNKNOWN_BITRATE
                && selectedQuality == null) {
            if (currentBitrate <= Quality.LOW_QUALITY_BITRATE) {
                return getString(R.string.quality_brackets, getString(R.string.quality_low).toLowerCase());
            } else if (currentBitrate <= Quality.HIGH_QUALITY_BITRATE) {
                return getString(R.string.quality_brackets, getString(R.string.quality_medium).toLowerCase());
            } else {
                return getString(R.string.quality_brackets, getString(R.string.quality_high).toLowerCase());
            }
        }
        return "";
    }

    private void presetCheckBoxes(View view) {
        checkQualityAuto = view.findViewById(R.id.checkQualityAuto);
        checkQualityHigh = view.findViewById(R.id.checkQualityHigh);
        checkQualityMedium = view.findViewById(R.id.checkQualityMedium);
        checkQualityLow = view.findViewById(R.id.checkQualityLow);

        // A band stays disabled when no list entry falls into it, so its tag is never read. These
        // calls also store the tags as a side effect.
        checkQualityHigh.setEnabled(isHighQualityExist());
        checkQualityMedium.setEnabled(isMediumQualityExist());
        checkQualityLow.setEnabled(isLowQualityExist());
    }

    private boolean isLowQualityExist() {
        // Picks the first entry in list order that falls in the band and tags the box with its
        // index. With an empty list, every band is disabled.
        for (Quality quality : qualityList) {
            if (quality.getBitrate() <= Quality.LOW_QUALITY_BITRATE) {
                checkQualityLow.setTag(qualityList.indexOf(quality));
                return true;
            }
        }
        return false;
    }

    private boolean isMediumQualityExist() {
        for (Quality quality : qualityList) {
            if (quality.getBitrate() > Quality.LOW_QUALITY_BITRATE
                    && quality.getBitrate() <= Quality.HIGH_QUALITY_BITRATE) {
                checkQualityMedium.setTag(qualityList.indexOf(quality));
                return true;
            }
        }
        return false;
    }

    private boolean isHighQualityExist() {
        for (Quality quality : qualityList) {
            if (quality.getBitrate() > Quality.HIGH_QUALITY_BITRATE) {
                checkQualityHigh.setTag(qualityList.indexOf(quality));
                return true;
            }
        }
        return false;
    }

    @Nullable
    private Quality getSelectedQuality(Bundle bundle) {
        if (bundle.containsKey(SelectQualityDialogFragment.ARG_CONTENT_DEFAULT)) {
            return (Quality) bundle.getSerializable(SelectQualityDialogFragment.ARG_CONTENT_DEFAULT);
        }
        return null;
    }

    @NonNull
    private List<Quality> getContent(Bundle bundle) {
        List<Quality> content = new ArrayList<>();
        // A missing key and a null list both yield an empty list, so the band checks can iterate
        // without a null test.
        if (bundle.containsKey(SelectQualityDialogFragment.ARG_CONTENT)) {
            content = (ArrayList<Quality>) bundle.getSerializable(SelectQualityDialogFragment.ARG_CONTENT);
            if (content == null) {
                content = new ArrayList<>();
            }
        }
        return content;
    }

    private int getCurrentBitrate(Bundle bundle) {
        // Falls back to UNKNOWN_BITRATE only when the key is absent. The Builder always stores its
        // value, which is 0 unless currentBitrate was called.
        return bundle.getInt(ARG_CURRENT_BITRATE, UNKNOWN_BITRATE);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Called for back presses and outside touches. The button handlers use dismiss, which does
        // not route through here.
        super.onCancel(dialog);
        mButtonClickListener.onCancel(this);
    }

    public interface DialogActionsListener {
        /**
         * value is null when the user kept Auto.
         */
        void onPositive(@Nullable Quality value, SelectQualityDialogFragment context);

        void onNegative(SelectQualityDialogFragment context);

        void onCancel(SelectQualityDialogFragment context);
    }

    /**
     * Builder class that constructs {@link SelectQualityDialogFragment} object.
     */
    public static class Builder {

        private String mTitle;
        private ArrayList<Quality> mContent;
        private Quality defaultValue;
        private int mCurrentBitrate;
        private boolean mCanceledOnTouchOutside;
        private String mPositiveText;
        private String mNegativeText;
        private Bundle mAdditionalParams;

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder content(ArrayList<Quality> content) {
            mContent = content;
            return this;
        }

        public Builder defaultValue(Quality value) {
            defaultValue = value;
            return this;
        }

        public Builder currentBitrate(int bitrate) {
            mCurrentBitrate = bitrate;
            return this;
        }

        public Builder positiveText(String text) {
            mPositiveText = text;
            return this;
        }

        public Builder negativeText(String text) {
            mNegativeText = text;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean isCanceled) {
            mCanceledOnTouchOutside = isCanceled;
            return this;
        }

        public Builder addArguments(Bundle args) {
            mAdditionalParams = args;
            return this;
        }

        /**
         * Every standard key is written even when its value is null, and extra arguments are
         * merged last, so an extra with the same key replaces the standard value.
         */
        public SelectQualityDialogFragment build() {
            SelectQualityDialogFragment fragment = new SelectQualityDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, mTitle);
            args.putSerializable(ARG_CONTENT, mContent);
            args.putSerializable(ARG_CONTENT_DEFAULT, defaultValue);
            args.putString(ARG_POSITIVE_TEXT, mPositiveText);
            args.putString(ARG_NEGATIVE_TEXT, mNegativeText);
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, mCanceledOnTouchOutside);
            args.putInt(ARG_CURRENT_BITRATE, mCurrentBitrate);

            if (mAdditionalParams != null) {
                args.putAll(mAdditionalParams);
            }
            fragment.setArguments(args);
            return fragment;
        }

    }

}
