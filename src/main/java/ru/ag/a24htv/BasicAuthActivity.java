/*
 * Base activity that holds only view fields for a device list and its popup, plus a public adapter
 * field for other code to assign.
 */
package ru.ag.a24htv;

import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import ru.ag.a24htv.DataAdapters.DevicesListViewAdapter;

public class BasicAuthActivity extends AppCompatActivity {

    @BindView(R.id.devicesList)
    public ListView devicesList;
    @BindView(R.id.devicesPopup) public LinearLayout devicesPopup;
    public DevicesListViewAdapter devAdapter;

}
