/*
 * Settings panel opened and closed by a single button. SettingsPanel fills its list once when
 * views are bound and again on every show().
 */
package com.solrimex.www.v2Activity.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solrimex.www.R;
import com.solrimex.www.base.PanelController;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.v2Activity.panel.SettingsPanel;

public class SetMenuDialog extends PanelController implements View.OnClickListener{

    SettingsPanel setDialog;

    public SetMenuDialog(ActivityHost host){
        overlayManager = host;
        bindViews();
    }

    private void bindViews(){
        panel = (LinearLayout)overlayManager.context().findViewById(R.id.mainV2_dialog_layout_set);
        toggleButton = (Button)overlayManager.context().findViewById(R.id.mainV2_btnSetV2);
        toggleButton.setOnClickListener(this);
        setDialog = new SettingsPanel(overlayManager);
        setDialog.showList();
    }

    @Override
    public void onClick(View view) {
        toggle();
    }

    /**
     * Branches on exact VISIBLE state, so an INVISIBLE or GONE panel is shown.
     */
    @Override
    public void toggle(){
        if(panel.getVisibility() == View.VISIBLE){
            hide();
        }else{
            show();
        }
    }

    @Override
    public void show(){
        // The list is rebuilt each time the panel opens, not only at construction.
        super.show();
        setDialog.showList();
    }

}
