/*
 * Builds the parental-control settings screen from three parts. An adult-content switch is saved
 * locally and sent to the server. A spinner chooses how long parental authorization lasts. A PIN
 * panel slides up from below the screen. The panel starts translated off-screen;
 * showParentalDialog slides it in and adds a key listener that collects a 4-digit PIN twice, then
 * either stores a new PIN (mode 0) or checks it to lift the time restriction (mode 3).
 * hideParental slides the panel back out and clears the two PIN buffers, which it shares with the
 * key listener. The bound view fields exist only after initLayout has run ButterKnife.bind.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.ParentalTimerAdapter;

public class ParentControlActivity extends Basic24htvActivity {
  @BindView(R.id.search)
  ImageView mSearchWidget;
  @BindView(R.id.title)
  TextView mTitleTextView;
  @BindView(R.id.parentPinLayout)
  LinearLayout parentPinLayout;
  @BindView(R.id.code)
  EditText code;
  @BindView(R.id.switch18)
  Switch switch18;
  @BindView(R.id.current_pin)
  TextView current_pin;
  @BindView(R.id.parentalBlock)
  LinearLayout parentalBlock;

  @BindView(R.id.spinnerTimer)
  MySpinner spinnerTimer;
  @BindView(R.id.spinnerTimerContainer)
  FrameLayout spinnerTimerContainer;
  /**
   * Bound but not updated anywhere in this class; the prompt text shown on the PIN panel is
   * passwordText.
   */
  @BindView(R.id.textView5)
  TextView password;
  @BindView(R.id.parentalText)
  TextView passwordText;


  /**
   * First 4-digit entry; an empty value means the first entry has not been made yet.
   */
  String code_str = "";
  /**
   * Second entry, compared with code_str; both are reset after a match or by hideParental, but
   * stay set after a mismatch until hideParental runs.
   */
  String code_confirmation = "";

  /**
   * Соединяем layout и класс
   */
  @Override
  public void initLayout() {
    setContentView(R.layout.activity_parent_control);
    ButterKnife.bind(this);
  }

  @Override
  public void initSpecificElements(Bundle savedInstanceState) {
    final DisplayMetrics dm = getResources().getDisplayMetrics();
    final float scale = dm.density;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // On API 28 and above, the block is padded by the status-bar height plus
      // Garbage.status_padding at the top and by the nav-bar height at the bottom, so content
      // clears the system bars.
      parentalBlock.setPadding(0, (int) (Application24htv.getStatusbarHeight(this) + Garbage.status_padding), 0, Application24htv.getNavbarHeight(this));
    }

    customToolbar.setVisibility(View.VISIBLE);
    mSearchWidget.setVisibility(View.GONE);

    mTitleTextView.setTypeface(Garbage.fontSemibold);
    current_pin.setTypeface(Garbage.fontRegular);
    switch18.setTypeface(Garbage.fontRegular);
    TextView switch18txt = ((TextView) this.findViewById(R.id.textView19));
    switch18txt.setTypeface(Garbage.fontRegular);

    // PIN-код
    final Point parentPinDisplay = new Point();
    // getRealSize gives the full display height including system bars, so translating by it puts
    // the panel entirely below the screen; on API 28+ the bar heights are added as well, e.g. 2340
    // + 126 + 63 = 2529.
    this.getWindowManager().getDefaultDisplay().getRealSize(parentPinDisplay);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      parentPinLayout.setTranslationY(parentPinDisplay.y + Application24htv.getNavbarHeight(this) + Application24htv.getStatusbarHeight(this));
    } else {
      parentPinLayout.setTranslationY(parentPinDisplay.y);
    }

    // The stored state is applied before the listener is attached, so this first setChecked does
    // not trigger a server update.
    switch18.setChecked(User.request_adult);
    current_pin.setText(User.parent_control_pin);
    mTitleTextView.setText(getString(R.string.parental_control));

    // На/Выкл
    switch18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The local value is saved before the request, so it stays changed even if the PATCH
        // fails; a failure only records a metric and does not revert the switch.
        User.request_adult = switch18.isChecked();
        User.save(ParentControlActivity.this);
        Api24htv api24htv = Api24htv.getInstance(ParentControlActivity.this);
        Metrics.sendEvent(ParentControlActivity.this, "parent_control_send", 0);
        // The body is built by string concatenation, e.g. {"settings" : {"parentalControl" :
        // true}}.
        api24htv.patchUserDevice(User.deviceId, "{\"settings\" : {\"parentalControl\" : " + String.valueOf(User.request_adult) + "}}",
            new APICallback() {
              @Override
              public void callback(Object success, Object error) {
              }
            },
            new APICallback() {
              @Override
              public void callback(Object success, Object error) {
                Metrics.sendEvent(ParentControlActivity.this, "parent_control_send_failed", 0);
              }
            }
        );
      }
    });

    // Applied again after the listener is attached; the value equals the one set above, so the
    // checked state does not change and the listener is not called.
    switch18.setChecked(User.request_adult);
    current_pin.setText(User.parent_control_pin);

    // The order of these labels must match the position cases in onItemSelected, where position 0
    // is 15 minutes and position 3 is 8 hours.
    List items = new ArrayList();
    items.add("15 " + getString(R.string.minutes));
    items.add("30 " + getString(R.string.minutes));
    items.add("1 " + getString(R.string.hour));
    items.add("8 " + getString(R.string.hours));

    spinnerTimer.setAdapter(new ParentalTimerAdapter(this, items));

    spinnerTimer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.e("ITEM", String.valueOf(position));
        switch (position) {
          case 0:
            // 15 × 60 × 1000 = 900,000 ms; the other cases follow the same pattern, e.g. 8 hours =
            // 28,800,000 ms.
            User.setParentalTimer(15 * 60 * 1000L); // 15 минут
            break;
          case 1:
            User.setParentalTimer(30 * 60 * 1000L); // 30 минут
            break;
          case 2:
            User.setParentalTimer(60 * 60 * 1000L); // 1 час
            break;
          case 3:
            User.setParentalTimer(8 * 60 * 60 * 1000L); // 8 часов
            break;
        }
        if (parent == null) spinnerTimerContainer.setVisibility(View.GONE);
        // Any position outside 0 to 3 leaves the timer unchanged, but the user data is still saved
        // and the container is hidden.
        User.save(ParentControlActivity.this);
        spinnerTimerContainer.setVisibility(View.GONE);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        Log.e("ITEM", "NOTHING");
        spinnerTimerContainer.setVisibility(View.GONE);
      }
    });

    spinnerTimerContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap on the container around the spinner closes it without changing the selection.
        spinnerTimerContainer.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Обработчик кнопки в toolbar'е
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the toolbar's home arrow is handled, and it closes the screen; any other item returns
    // false so it is handled elsewhere.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return false;
    }
  }


  /**
   * Окно, запрашивающее PIN родительского контроля
   */
  @Override
  public void showParentalDialog(final int mode) {
    // mode 0 sets a new PIN and mode 3 checks the entry against the stored PIN; with any other
    // mode, a matching pair only clears the buffers and the panel stays open.
    passwordText.setText(getString(R.string.input_parent_control_pin));

    final Point parentPinDisplay = new Point();
    this.getWindowManager().getDefaultDisplay().getRealSize(parentPinDisplay);
    float hidden_y = parentPinDisplay.y;
    // Slides the panel from its off-screen offset up to its layout position.
    parentPinLayout.animate().translationY(0);

    // Tapping the panel background hides the soft keyboard but leaves the panel open.
    parentPinLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
      }
    });

    // The off-screen offset used when the panel is hidden again; unlike the initial offset, it
    // does not include the bar heights.
    final float finalHidden_y = hidden_y;

    code.setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only when the field holds exactly 4 characters; the first complete entry goes into
        // code_str and a later one into code_confirmation.
        if (code.getText().length() == 4) {
          if (code_str.length() == 0) {
            code_str = code.getText().toString();
          } else {
            code_confirmation = code.getText().toString();
          }

          //  Check for input validness
          if (code_str.length() > 0 && code_confirmation.length() == 0) { // Завершён первый ввод пин-кода, продолжим ввод
            code.setText("");
            passwordText.setText(getString(R.string.confirm_password));
            return true;
          } else if (code_str.length() > 0 && code_str.equals(code_confirmation)) { // Действие завершено успешно
            code_str = "";
            code_confirmation = "";
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

            switch (mode) {
              case 0:
                // The field still holds the confirmed PIN here, so it must be read before the
                // setText("") further down.
                User.parent_control_pin = code.getText().toString();
                JSONObject params = new JSONObject();
                try {
                  params.put("pincode", User.parent_control_pin);
                  Api24htv api24htv = Api24htv.getInstance(ParentControlActivity.this);
                  Metrics.sendEvent(ParentControlActivity.this, "password", 0);
                  // On success the activity is recreated so the new PIN is shown; failure does
                  // nothing, and the PIN is saved locally below either way.
                  api24htv.patchUserSelf(params,
                      new APICallback() {
                        @Override
                        public void callback(Object success, Object error) {
                          ParentControlActivity.this.recreate();
                        }
                      },
                      new APICallback() {
                        @Override
                        public void callback(Object success, Object error) {
                        }
                      }
                  );
                } catch (JSONException ex) {
                  ex.printStackTrace();
                }

                User.save(ParentControlActivity.this);
                code.setText("");
                parentPinLayout.animate().translationY(finalHidden_y);
                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                break;
              case 3: // Снять ограничение на время
                // Besides matching its confirmation, the entry must equal the stored PIN; only
                // then does User.parentalAuthorize run and the screen rebuild. A wrong PIN just
                // hides the panel.
                if (User.parent_control_pin.equals(code.getText().toString())) {
                  parentPinLayout.animate().translationY(finalHidden_y);
                  User.parentalAuthorize();
                  code.setText("");
                  code.clearFocus();
                  imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                  ParentControlActivity.this.recreate();
                } else {
                  parentPinLayout.animate().translationY(finalHidden_y);
                  code.setText("");
                  code.clearFocus();
                  imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                }
                break;
            }
          } else { // Пароли не совпали, действие не завершено
            // On a mismatch the buffers are kept; the dialog's close button calls hideParental,
            // which clears them so the next attempt starts from the first entry.
            AlertDialog.Builder builder = new AlertDialog.Builder(ParentControlActivity.this);
            builder.setTitle(getResources().getString(R.string.error))
                .setMessage(getResources().getString(R.string.passwords_not_match))
                .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dial, int id) {
                    if (dial != null) {
                      dial.cancel();
                      hideParental();
                    }
                  }
                });
            AlertDialog dial = builder.create();
            dial.show();
          }
        }
        // Returning false lets the EditText handle the key normally, so the typed character is
        // still inserted.
        return false;
      }
    });

    // Focuses the PIN field and asks for the soft keyboard so the user can type at once.
    code.requestFocus();
    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
  }


  /**
   * Убирает экран родительского контроля вниз
   */
  @OnClick(R.id.cancelDialog)
  public void hideParental() {
    // Moves the panel back by the display height only, which matches finalHidden_y in
    // showParentalDialog. The attached animator listener does nothing.
    final Point parentPinDisplay = new Point();
    this.getWindowManager().getDefaultDisplay().getRealSize(parentPinDisplay);
    float hidden_y = parentPinDisplay.y;
    parentPinLayout.animate().translationY(hidden_y).setListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    code.setText("");
    code.clearFocus();
    // Clearing both buffers makes the next showParentalDialog begin with a first entry instead of
    // a confirmation.
    code_str = "";
    code_confirmation = "";

    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
  }

  /**
   * Показ экрана родительского контроля
   */
  @OnClick(R.id.currentPinLayout)
  public void editPin() {
    // Makes the panel visible in case the layout hides it, then opens it in mode 0 to set a new
    // PIN.
    findViewById(R.id.parentPinLayout).setVisibility(View.VISIBLE);
    findViewById(R.id.code).requestFocus();
    showParentalDialog(0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result code 1 from a child screen is passed back to this screen's caller and closes this
    // screen; any other result is ignored.
    if (resultCode == 1) {
      setResult(resultCode);
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    ((Application24htv) getApplication()).setCurrentActivity(this);

    Metrics.sendEvent(this, "settings_restrictions", "init", 0);
    // With no current profile loaded, user data is recovered; the callback ignores the outcome.
    if (User.current_profile == null) {
      User.recoverProtocol(this, new APICallback() {
        @Override
        public void callback(Object e, Object response) {
        }
      });
    }

  }

  @Override
  public void onPause() {
    super.onPause();
    // Sent on every pause, including when another activity covers this one, not only when the user
    // goes back.
    Metrics.sendEvent(this, "back", 0);
  }
}
