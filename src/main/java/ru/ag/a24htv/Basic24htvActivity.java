/*
 * Base activity whose onCreate calls initLayout, initCommonElements, then initSpecificElements;
 * the first and last are empty hooks for subclasses. initCommonElements colours the status bar and
 * sets up the toolbar. On Android 9 and later it also lets the window draw under the system bars
 * and pads views by the bar heights that Application24htv reports. The listener and dialog methods
 * of the two implemented interfaces are empty here.
 */
package ru.ag.a24htv;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;

public class Basic24htvActivity extends AppCompatActivity implements OnFragmentInteractionListener, HasBuyDialog {

    public void initLayout() {

    }

    public void initSpecificElements(Bundle savedInstanceState) {

    }

    /**
     * initCommonElements reads both fields, so they must be bound before it runs, which in
     * onCreate means inside initLayout.
     */
    @BindView(R.id.custom_toolbar) RelativeLayout customToolbar;
    @BindView(R.id.toolbar) Toolbar toolbar;

    public void initCommonElements() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();

            // setStatusBarColor has no effect unless FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window w = getWindow();
            //КОСТЫЛИ ДЛЯ ПЭДДИНГОВ ПОД НАВБАР, а также для отрисовки под ним
            w.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            // Lets the window extend under the status and navigation bars; the padding below keeps
            // content from sitting beneath them.
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            final int toolbarHeight = toolbar.getLayoutParams().height;
            // The cast requires the toolbar's parent to be a FrameLayout; any other parent throws
            // ClassCastException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)toolbar.getLayoutParams();
            // The toolbar grows by the status bar height and gets the same amount as top padding,
            // so its content sits below the bar.
            params.height = toolbarHeight + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(params);
            if (findViewById(R.id.navbar_gradient) != null) {
                ViewGroup.LayoutParams params2 = findViewById(R.id.navbar_gradient).getLayoutParams();
                params2.height = Application24htv.getNavbarHeight(this);
                findViewById(R.id.navbar_gradient).setLayoutParams(params2);
                findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);
            }
            toolbar.setPadding(0,Application24htv.getStatusbarHeight(this),0,0);
            // fragment_container is required here, unlike the views checked for null around it.
            // Top padding is the enlarged toolbar plus 20dp in pixels. Example: 56px toolbar, 24px
            // status bar and density 2 give 56+24+40 = 120px.
            findViewById(R.id.fragment_container).setPadding(0,(int)(params.height+20*getResources().getDisplayMetrics().density),0,Application24htv.getNavbarHeight(this));
            if (findViewById(R.id.spinnerContainer) != null) findViewById(R.id.spinnerContainer).setPadding(0,Application24htv.getStatusbarHeight(this),0,Application24htv.getNavbarHeight(this));
            if (findViewById(R.id.parentPinLayout) != null) findViewById(R.id.parentPinLayout).setPadding(0,Application24htv.getStatusbarHeight(this),0,Application24htv.getNavbarHeight(this));
        }




        // With a toolbar, it becomes the action bar with an up arrow and the custom toolbar is
        // hidden. Otherwise the custom toolbar is shown and the action bar's logo and title are
        // turned off.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Raises the toolbar above its siblings in its parent's drawing order.
            toolbar.bringToFront();
        } else {
            customToolbar.setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayUseLogoEnabled(false);

            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        // Order matters: views are bound in initLayout before this touches them, and subclass
        // setup runs last, on the styled window.
        initCommonElements();
        initSpecificElements(savedInstanceState);
    }

    @Override
    public void onUserAuthorized() {
    }

    @Override
    public void onUserLogout() {
    }

    @Override
    public void showDialog(ArrayList<Packet> packets, String full_name, int channel_id) {

    }

    @Override
    public void showParentalDialog(UserProfile user) {

    }

    @Override
    public void showParentalDialog(int channel_id) {

    }

    @Override
    public void showParentalDialog(Channel channel) {

    }

    @Override
    public void showParentalDialog(Program.Episode episode) {

    }

    @Override
    public void showParentalDialog(Video.Episode episode) {

    }
}
