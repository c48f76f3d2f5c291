/*
 * Fills in the values that BasicPhoneAuthActivity leaves open: phone_length 10, code_length 6, and
 * phone_mask_cover taken from this layout.
 */
package ru.ag.a24htv.AuthorizationActivities;

import android.widget.TextView;

import ru.ag.a24htv.BasicPhoneAuthActivity;
import ru.ag.a24htv.R;

public class AuthorizationActivity extends BasicPhoneAuthActivity {

    @Override
    public void setCustomValues(){
        phone_length = 10;
        code_length = 6;
        phone_mask_cover = findViewById(R.id.phone_mask_cover);
    }
}
