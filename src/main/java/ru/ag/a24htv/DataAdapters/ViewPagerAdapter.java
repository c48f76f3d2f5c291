/*
 * Drives a five-page sign-in pager: a feature intro, a network page, a keypad for a ten-digit
 * phone number, a user agreement page and a keypad for a six-digit SMS code. The network page
 * fills in IP, provider and agreement details from an API call. instantiateItem attaches the
 * prebuilt view for a position and sets it up by position number, so the order of views in the
 * list must match pages 0 to 4. Keypad listeners edit the shared phone and code fields and redraw
 * them through displayPhone or displayCode; getPhone and getCode expose the results. The network
 * page stores the agreement address in shared static state, and the agreement page reads it when
 * it is built.
 */
package ru.ag.a24htv.DataAdapters;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.R;

public class ViewPagerAdapter extends PagerAdapter
{
    /**
     * Prebuilt page views indexed by position; the same View objects are added back whenever a
     * page is instantiated again.
     */
    ArrayList<View> pages = null;
    AuthorizationActivity context;
    /**
     * Digits typed so far. phone leaves out the +7 prefix and holds at most 10 digits, code at
     * most 6; the key listeners enforce both limits.
     */
    String phone = "", code = "";

    public ViewPagerAdapter(ArrayList<View> list, AuthorizationActivity context)
    {
        this.pages = list;
        this.context = context;

    }

    @Override
    public Object instantiateItem(View collection, int position)
    {
        // The page view itself is returned as the page key, which isViewFromObject compares by
        // equality.
        final View view = pages.get(position);
        ((ViewPager) collection).addView(view, 0);


        // Only page 2 uses this phone field, though it is looked up for every page.
        TextView input = view.findViewById(R.id.phone);
        switch (position) {
            // Intro page: only applies the shared regular typeface to the header and the four
            // feature lines.
            case 0: {
                TextView header = view.findViewById(R.id.header);
                TextView feature1 = view.findViewById(R.id.feature_1);
                TextView feature2 = view.findViewById(R.id.feature_2);
                TextView feature3 = view.findViewById(R.id.feature_3);
                TextView feature4 = view.findViewById(R.id.feature_4);

                header.setTypeface(Garbage.fontRegular);
                feature1.setTypeface(Garbage.fontRegular);
                feature2.setTypeface(Garbage.fontRegular);
                feature3.setTypeface(Garbage.fontRegular);
                feature4.setTypeface(Garbage.fontRegular);
                break;
            }
            case 1: {
                TextView header = view.findViewById(R.id.header);
                TextView ip = view.findViewById(R.id.ip);
                TextView provider = view.findViewById(R.id.provider);

                header.setTypeface(Garbage.fontRegular);
                ip.setTypeface(Garbage.fontRegular);
                provider.setTypeface(Garbage.fontRegular);

                // The response arrives in a callback after instantiateItem has returned, so the
                // views are looked up again inside it through the captured page view.
                Api24htv.getInstance(this.context).getUserNetwork(new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        try {
                            // A missing required key throws JSONException, which the catch below
                            // logs; any text already set before the failing key stays as it is.
                            JSONObject json = new JSONObject(result.toString());
                            // Shared agreement address that page 3 reads when it is instantiated.
                            Garbage.agreementUrl = json.getString("agreement");
                            // For one particular app name, the agreement address from the server
                            // is replaced by a fixed one.
                            if (Application24htv.app_name.equals("motivtv")) Garbage.agreementUrl = "http://static.tv-platform.example/landing/txt/oferta_partner.txt";

                            if (json.has("static_url") && !json.isNull("static_url")) {
                                Garbage.static_url = json.getString("static_url");
                            }

                            TextView ip = view.findViewById(R.id.ip);
                            ip.setText("IP "+json.getString("remote"));

                            // A non-null provider supplies its name and, when present, a login
                            // description that is rendered from HTML into the header. Otherwise
                            // the header gets a fixed notice that only a limited set of channels
                            // is free.
                            if (json.has("provider") && !json.isNull("provider")) {
                                TextView provider = view.findViewById(R.id.provider);
                                provider.setText(json.getJSONObject("provider").getString("name"));
                                if (json.getJSONObject("provider").has("landing") && !json.getJSONObject("provider").isNull("landing")) {
                                    if (json.getJSONObject("provider").getJSONObject("landing").has("login") && !json.getJSONObject("provider").getJSONObject("landing").isNull("login")) {
                                        TextView header = view.findViewById(R.id.header);
                                        header.setText(Html.fromHtml(json.getJSONObject("provider").getJSONObject("landing").getJSONObject("login").getString("description")));
                                    } else {
                                        TextView header = view.findViewById(R.id.header);
                                        header.setText("Ваш провайдер ещё не сотрудничает с 24часаТВ, вам будут бесплатно доступны только 21 канал");
                                    }
                                } else {
                                    TextView header = view.findViewById(R.id.header);
                                    header.setText("Ваш провайдер ещё не сотрудничает с 24часаТВ, вам будут бесплатно доступны только 21 канал");
                                }

                                // support contacts are read but not used
                                json.getJSONObject("provider").getJSONObject("landing").getJSONObject("support").getString("email");
                                json.getJSONObject("provider").getJSONObject("landing").getJSONObject("support").getString("url");
                            } else {
                                // With no provider, the provider label is cleared. The header then
                                // comes from the default block's login description, or from the
                                // fixed notice if default is absent.
                                if (json.has("default") && !json.isNull("default")) {
                                    TextView provider = view.findViewById(R.id.provider);
                                    provider.setText("");

                                    TextView header = view.findViewById(R.id.header);
                                    header.setText(Html.fromHtml(json.getJSONObject("default").getJSONObject("login").getString("description")));
                                } else {
                                    TextView provider = view.findViewById(R.id.provider);
                                    provider.setText("");

                                    TextView header = view.findViewById(R.id.header);
                                    header.setText("Ваш провайдер ещё не сотрудничает с 24часаТВ, вам будут бесплатно доступны только 21 канал");
                                }

                                // support contacts are read but not used
                                json.getJSONObject("default").getJSONObject("support").getString("email");
                                json.getJSONObject("default").getJSONObject("support").getString("url");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                    }
                });


                break;
            }
            // Phone page: each digit key appends its digit to phone, and the backspace key, given
            // an empty value, removes the last digit.
            case 2: {
                Button key0 = view.findViewById(R.id.key_0);
                Button key1 = view.findViewById(R.id.key_1);
                Button key2 = view.findViewById(R.id.key_2);
                Button key3 = view.findViewById(R.id.key_3);
                Button key4 = view.findViewById(R.id.key_4);
                Button key5 = view.findViewById(R.id.key_5);
                Button key6 = view.findViewById(R.id.key_6);
                Button key7 = view.findViewById(R.id.key_7);
                Button key8 = view.findViewById(R.id.key_8);
                Button key9 = view.findViewById(R.id.key_9);
                ImageButton key_backspace = view.findViewById(R.id.key_backspace);

                TextView header = view.findViewById(R.id.header);
                header.setTypeface(Garbage.fontRegular);


                input.setTypeface(Garbage.fontSemibold);

                key0.setTypeface(Garbage.fontLight);
                key1.setTypeface(Garbage.fontLight);
                key2.setTypeface(Garbage.fontLight);
                key3.setTypeface(Garbage.fontLight);
                key4.setTypeface(Garbage.fontLight);
                key5.setTypeface(Garbage.fontLight);
                key6.setTypeface(Garbage.fontLight);
                key7.setTypeface(Garbage.fontLight);
                key8.setTypeface(Garbage.fontLight);
                key9.setTypeface(Garbage.fontLight);

                key0.setOnClickListener(new KeyboardPhoneClick("0", input));
                key1.setOnClickListener(new KeyboardPhoneClick("1", input));
                key2.setOnClickListener(new KeyboardPhoneClick("2", input));
                key3.setOnClickListener(new KeyboardPhoneClick("3", input));
                key4.setOnClickListener(new KeyboardPhoneClick("4", input));
                key5.setOnClickListener(new KeyboardPhoneClick("5", input));
                key6.setOnClickListener(new KeyboardPhoneClick("6", input));
                key7.setOnClickListener(new KeyboardPhoneClick("7", input));
                key8.setOnClickListener(new KeyboardPhoneClick("8", input));
                key9.setOnClickListener(new KeyboardPhoneClick("9", input));
                key_backspace.setOnClickListener(new KeyboardPhoneClick("", input));

                // Draws the current number at once, so a page rebuilt after being destroyed shows
                // the digits already typed.
                displayPhone(input);

                break;
            }
            case 3: {

                TextView userAgreement = view.findViewById(R.id.userAgreement);
                userAgreement.setTypeface(Garbage.fontRegular);

                // Uses the agreement address as it stands right now. It reflects the page 1
                // response only if that response has already arrived.
                Api24htv.getInstance(this.context).getUserAgreement(Garbage.agreementUrl, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        String string = result.toString();
                        TextView userAgreement = view.findViewById(R.id.userAgreement);
                        userAgreement.setText(string);
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        TextView userAgreement = view.findViewById(R.id.userAgreement);
                        userAgreement.setText("Не удалось получить пользовательское соглашение");
                    }
                });
                break;
            }
            // Same keypad setup as page 2, but here the keys edit code and redraw the code field.
            case 4: {
                Button key0 = view.findViewById(R.id.key_0);
                Button key1 = view.findViewById(R.id.key_1);
                Button key2 = view.findViewById(R.id.key_2);
                Button key3 = view.findViewById(R.id.key_3);
                Button key4 = view.findViewById(R.id.key_4);
                Button key5 = view.findViewById(R.id.key_5);
                Button key6 = view.findViewById(R.id.key_6);
                Button key7 = view.findViewById(R.id.key_7);
                Button key8 = view.findViewById(R.id.key_8);
                Button key9 = view.findViewById(R.id.key_9);
                ImageButton key_backspace = view.findViewById(R.id.key_backspace);
                TextView codeInput = view.findViewById(R.id.code);

                TextView header = view.findViewById(R.id.header);
                header.setTypeface(Garbage.fontRegular);


                codeInput.setTypeface(Garbage.fontSemibold);

                key0.setTypeface(Garbage.fontLight);
                key1.setTypeface(Garbage.fontLight);
                key2.setTypeface(Garbage.fontLight);
                key3.setTypeface(Garbage.fontLight);
                key4.setTypeface(Garbage.fontLight);
                key5.setTypeface(Garbage.fontLight);
                key6.setTypeface(Garbage.fontLight);
                key7.setTypeface(Garbage.fontLight);
                key8.setTypeface(Garbage.fontLight);
                key9.setTypeface(Garbage.fontLight);

                key0.setOnClickListener(new KeyboardCodeClick("0", codeInput));
                key1.setOnClickListener(new KeyboardCodeClick("1", codeInput));
                key2.setOnClickListener(new KeyboardCodeClick("2", codeInput));
                key3.setOnClickListener(new KeyboardCodeClick("3", codeInput));
                key4.setOnClickListener(new KeyboardCodeClick("4", codeInput));
                key5.setOnClickListener(new KeyboardCodeClick("5", codeInput));
                key6.setOnClickListener(new KeyboardCodeClick("6", codeInput));
                key7.setOnClickListener(new KeyboardCodeClick("7", codeInput));
                key8.setOnClickListener(new KeyboardCodeClick("8", codeInput));
                key9.setOnClickListener(new KeyboardCodeClick("9", codeInput));
                key_backspace.setOnClickListener(new KeyboardCodeClick("", codeInput));

                displayCode(codeInput);
                break;
            }
        }

        return view;
    }

    /**
     * Expose the entered digits. phone has no +7 prefix; that prefix is added only for display.
     */
    public String getPhone() {
        return this.phone;
    }
    public String getCode() {
        return this.code;
    }


    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    /**
     * One instance serves each phone key, including backspace; it writes the adapter's phone
     * field.
     */
    class KeyboardPhoneClick implements View.OnClickListener {
        String value = "";
        TextView inputView;

        public KeyboardPhoneClick(String value, TextView inputView) {
            this.value = value;
            this.inputView = inputView;
        }

        @Override
        public void onClick(View view) {
            // an empty value acts as backspace
            if (!this.value.equals("")) {
                // Digits past the tenth are dropped: pressing 5 with ten digits already typed
                // leaves phone unchanged but still redraws it.
                if (phone.length() < 10) {
                    phone += this.value;
                }
            } else {
                // Backspace on an empty number does nothing, so substring never gets a negative
                // end.
                if (phone.length() > 0) {
                    phone = phone.substring(0, phone.length() - 1);
                }
            }
            displayPhone(this.inputView);
        }
    }

    /**
     * Same as KeyboardPhoneClick, but it edits code with a limit of six digits.
     */
    class KeyboardCodeClick implements View.OnClickListener {
        String value = "";
        TextView inputView;

        public KeyboardCodeClick(String value, TextView inputView) {
            this.value = value;
            this.inputView = inputView;
        }

        @Override
        public void onClick(View view) {
            // an empty value acts as backspace
            if (!this.value.equals("")) {
                // Digits past the sixth are dropped, so code never exceeds the six places
                // displayCode formats.
                if (code.length() < 6) {
                    code += this.value;
                }
            } else {
                if (code.length() > 0) {
                    code = code.substring(0, code.length() - 1);
                }
            }
            displayCode(this.inputView);
        }
    }

    /**
     * Pads the typed digits with zeros to ten and formats them as a +7 mask. Only the prefix, the
     * parentheses and the entered digits are colored white; the placeholder zeros keep the view's
     * default color. For phone "9161" the text is "+7 (916) 100 00 00".
     */
    private void displayPhone(TextView input) {
        int typedDigits = phone.length();
        String s = "";
        for(int i = typedDigits; i < 10; i++) {
            s += "0";
        }
        s = "+7" + phone + s;
        // The result always has 18 characters at fixed offsets: the area code at 4 to 6, then
        // groups at 9 to 11, 13 to 14 and 16 to 17. The span ranges below depend on this layout.
        String formatted = s.substring(0, 2) + " (" + s.substring(2, 5) + ") " + s.substring(5, 8) + " " + s.substring(8, 10) + " " + s.substring(10, 12);

        // highlight the prefix and the digits entered so far
        SpannableString ss=  new SpannableString(formatted);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
        // 0 to 4 covers "+7 (" and 7 to 8 the closing parenthesis; both are white no matter how
        // much has been typed.
        ss.setSpan(fcs, 0, 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan fcs5 = new ForegroundColorSpan(Color.WHITE);
        ss.setSpan(fcs5, 7, 8, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A group is white up to the digits typed in it. A partial group's span ends at its start
        // plus the digits beyond the earlier groups; a full group gets its whole range. For
        // "9161", "916" is white and, in the second group, only the "1" at 9 to 10. With no digits
        // the span is empty, from 4 to 4.
        if (phone.length() < 3) {
            ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.WHITE);
            ss.setSpan(fcs2, 4, 4 + phone.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.WHITE);
            ss.setSpan(fcs2, 4, 7, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Exactly 3 digits matches neither branch, so the second group gets no span and stays
        // fully in the default color.
        if (phone.length() > 3 && phone.length() < 6) {
            ForegroundColorSpan fcs4 = new ForegroundColorSpan(Color.WHITE);
            ss.setSpan(fcs4, 9, 9 + phone.length() - 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (phone.length() >= 6) {
            ForegroundColorSpan fcs4 = new ForegroundColorSpan(Color.WHITE);
            ss.setSpan(fcs4, 9, 12, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (phone.length() > 6 && phone.length() < 8) {
            ForegroundColorSpan fcs3 = new ForegroundColorSpan(Color.WHITE);
            ss.setSpan(fcs3, 13, 13 + phone.length() - 6, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (phone.length() >= 8) {
            ForegroundColorSpan fcs3 = new ForegroundColorSpan(Color.WHITE);
            ss.setSpan(fcs3, 13, 15, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (phone.length() > 8 && phone.length() < 10) {
            ForegroundColorSpan fcs3 = new ForegroundColorSpan(Color.WHITE);
            ss.setSpan(fcs3, 16, 16 + phone.length() - 8, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (phone.length() >= 10) {
            ForegroundColorSpan fcs3 = new ForegroundColorSpan(Color.WHITE);
            ss.setSpan(fcs3, 16, 18, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        input.setText(ss);
    }

    /**
     * Writes a prompt with the full number into the header inside the given view, asking for the
     * SMS code. phone must be empty or hold all ten digits, because substring(8, 10) throws
     * StringIndexOutOfBoundsException on a shorter number. An empty phone leaves the header
     * unchanged. Non-breaking spaces prevent line breaks inside the number, as in "+7 (916) 123 45
     * 67".
     */
    public void formatPhone(TextView view) {
        if (this.phone != null && phone.length() > 0) {
            String formatted = "+7\u00a0(" + phone.substring(0, 3) + ")\u00a0" + phone.substring(3, 6) + "\u00a0" + phone.substring(6, 8) + "\u00a0" + phone.substring(8, 10);

            TextView header = view.findViewById(R.id.header);
            header.setText("Введите код высланный по SMS на номер " + formatted);
        }
    }

    /**
     * Pads code with zeros to six digits and shows them as two groups of three, with the entered
     * digits in white. For example, code "1234" shows "123 400", and the white spans cover "123"
     * at 0 to 3 and the "4" at 4 to 5.
     */
    private void displayCode(TextView input) {
        int typedDigits = code.length();
        String s = "";
        for(int i = typedDigits; i < 6; i++) {
            s += "0";
        }
        s = code + s;
        String formatted = s.substring(0, 3) + " " + s.substring(3, 6);

        // highlight the digits entered so far
        SpannableString ss=  new SpannableString(formatted);
        if (code.length() < 3) {
            ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.WHITE);
            ss.setSpan(fcs2, 0, 0 + code.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.WHITE);
            ss.setSpan(fcs2, 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (code.length() > 3 && code.length() < 6) {
            ForegroundColorSpan fcs4 = new ForegroundColorSpan(Color.WHITE);
            ss.setSpan(fcs4, 4, 4 + code.length() - 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (code.length() >= 6) {
            ForegroundColorSpan fcs4 = new ForegroundColorSpan(Color.WHITE);
            ss.setSpan(fcs4, 4, 7, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        input.setText(ss);
    }

    /**
     * The page count is the number of prebuilt views. instantiateItem's switch sets up only
     * positions 0 to 4, so any further view is added without setup.
     */
    @Override
    public int getCount()
    {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Holds a page's container; ButterKnife.bind fills it through the matching binding class.
     */
    static class ViewHolder {
        @BindView(R.id.page_container)
        FrameLayout page_container;
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
