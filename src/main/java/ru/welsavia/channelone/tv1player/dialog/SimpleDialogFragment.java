/*
 * Plain message dialog with an optional title, text, and positive and negative buttons, whose
 * clicks and cancellation are forwarded to a DialogActionsListener. The Builder writes the texts
 * and the outside-touch flag into the fragment arguments. onAttach resolves the listener from the
 * host activity or the target fragment, and onCreateDialog builds an AlertDialog from those
 * arguments. The listener must be resolved before the dialog is shown, because both buttons and
 * onCancel call it without a null check.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Class that handles operations with simple text.
 * Use {@link SimpleDialogFragment.Builder} to create new instance of {@link SimpleDialogFragment}.
 */
public class SimpleDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE_TEXT = "positive_text";
    private static final String ARG_NEGATIVE_TEXT = "negative_text";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";

    /**
     * Resolved in onAttach and used by both buttons and by onCancel.
     */
    private DialogActionsListener mButtonClickListener;


    public SimpleDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is checked first, so a target fragment is used only when the activity does
        // not implement the listener. With neither, attaching fails with IllegalStateException.
        if (getActivity() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) context;
        } else if (getTargetFragment() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) getTargetFragment();
        } else {
            throw new IllegalStateException("Activity or target fragment must implements OnDialogButtonClickListener!");
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle bundle = getArguments();

        // The Builder writes all four text keys, even null ones, so these checks skip a part only
        // when the fragment is created with arguments that lack that key.
        if (bundle.containsKey(SimpleDialogFragment.ARG_TITLE)) {
            builder.setTitle(bundle.getString(SimpleDialogFragment.ARG_TITLE));
        }
        if (bundle.containsKey(SimpleDialogFragment.ARG_CONTENT)) {
            builder.setMessage(bundle.getString(SimpleDialogFragment.ARG_CONTENT));
        }

        // AlertDialog dismisses itself after a button click, so the handler only has to notify the
        // listener.
        if (bundle.containsKey(SimpleDialogFragment.ARG_POSITIVE_TEXT)) {
            builder.setPositiveButton(bundle.getString(SimpleDialogFragment.ARG_POSITIVE_TEXT), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mButtonClickListener.onPositive(SimpleDialogFragment.this);
                }
            });
        }

        if (bundle.containsKey(SimpleDialogFragment.ARG_NEGATIVE_TEXT)) {
            builder.setNegativeButton(bundle.getString(SimpleDialogFragment.ARG_NEGATIVE_TEXT), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mButtonClickListener.onNegative(SimpleDialogFragment.this);
                }
            });
        }
        Dialog dialog = builder.create();
        // The true fallback applies only when the key is missing. The Builder stores false unless
        // canceledOnTouchOutside(true) was called.
        dialog.setCanceledOnTouchOutside(bundle.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back presses and outside touches reach onCancel, while button clicks only dismiss the
        // dialog, so a button click is never also reported as a cancel.
        super.onCancel(dialog);
        mButtonClickListener.onCancel(this);
    }

    public interface DialogActionsListener {
        void onPositive(SimpleDialogFragment context);

        void onNeutral(SimpleDialogFragment context);

        void onNegative(SimpleDialogFragment context);

        void onCancel(SimpleDialogFragment context);
    }

    /**
     * Builder class that constructs {@link SimpleDialogFragment} object.
     */
    public static class Builder {

        private String mTitle;
        private String mContent;
        private boolean mCanceledOnTouchOutside;
        private String mPositiveText;
        private String mNegativeText;
        private Bundle mAdditionalParams;

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder content(String content) {
            mContent = content;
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
         * Extra arguments are merged after the standard keys, so an extra with a matching key,
         * e.g. "title", replaces the Builder's value.
         */
        public SimpleDialogFragment build() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, mTitle);
            args.putString(ARG_CONTENT, mContent);
            args.putString(ARG_POSITIVE_TEXT, mPositiveText);
            args.putString(ARG_NEGATIVE_TEXT, mNegativeText);
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, mCanceledOnTouchOutside);

            if (mAdditionalParams != null) {
                args.putAll(mAdditionalParams);
            }
            fragment.setArguments(args);
            return fragment;
        }

    }
}
