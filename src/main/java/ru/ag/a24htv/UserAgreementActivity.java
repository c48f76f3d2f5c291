/*
 * Loads a text document by address and shows it under a heading, in the fonts held in Garbage. The
 * address and heading come from intent extras. When "url" is absent, both fall back to the user
 * agreement. The request is a Single from Api24htv2.getUserAgreement, and its string result
 * replaces the body text.
 */
package ru.ag.a24htv;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import ru.ag.a24htv.Data.Garbage;

/**
 * Shows an agreement's text, fetched from "url", under "title". Opened without extras, it shows
 * the user agreement whose address the settings screen has just stored in Garbage.agreementUrl.
 */
public class UserAgreementActivity extends Basic24htvActivity {

    /**
     * Both views are bound in initLayout, which must run before initSpecificElements uses them.
     */
    @BindView(R.id.title) TextView mTitleTextView;
    @BindView(R.id.agreementText) TextView agreementText;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_user_agreement);
        ButterKnife.bind(this);
    }

    @Override
    public void initSpecificElements(Bundle savedInstanceState) {
        customToolbar.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        agreementText.setTypeface(Garbage.fontRegular);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // Only a missing url triggers the fallback, so a "title" extra sent without a "url" is
        // replaced as well.
        if (url == null) {
            title = getString(R.string.user_agreement);
            url = Garbage.agreementUrl;
        }
        mTitleTextView.setText(title);

        // subscribeOn moves the request's work to the io scheduler.
        Api24htv2.getInstance(this).getUserAgreement(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String text) {
                        // The fetched string is shown exactly as received, with no markup
                        // handling.
                        agreementText.setText(text);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen rather than navigating to a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
