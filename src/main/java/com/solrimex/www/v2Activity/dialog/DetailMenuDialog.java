/*
 * Drives the second-level menu panel. open() shows it and hides the first-level menu, builds a
 * title line from the passed map, and hands title and info to a MenuTwoPanel for the body. The
 * back button and the back layout share one listener that calls goBack(). goBack() re-shows the
 * first-level menu through the host, then hides this panel. open() must run before fillText(),
 * because the map is only set there.
 */
package com.solrimex.www.v2Activity.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrimex.www.R;
import com.solrimex.www.base.PanelController;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.v2Activity.panel.MenuTwoPanel;

import java.util.Map;

public class   DetailMenuDialog extends PanelController {

    private TextView titleText;
    private Button backButton;
    private MenuTwoPanel controller;
    private RelativeLayout backLayout;
    /**
     * Entry map passed in by open(); fillText() reads its "title" and "info" keys.
     */
    private Map<String, Object> values;

    private boolean initialized = true;

    public DetailMenuDialog(ActivityHost overlayManager) {
        this.overlayManager = overlayManager;
        bindViews();
    }

    private void bindViews(){
        backLayout = (RelativeLayout)overlayManager.context().findViewById(R.id.mainV2_dialog_menu2_layout_back);
        backButton = (Button)overlayManager.context().findViewById(R.id.mainV2_dialog_menu2_btn_back);
        panel = (LinearLayout)overlayManager.context().findViewById(R.id.mainV2_dialog_menu2);
        titleText = (TextView) overlayManager.context().findViewById(R.id.mainV2_dialog_menu2_txt_title);
        controller = new MenuTwoPanel(overlayManager);
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        };
        backButton.setOnClickListener(backListener);
        backLayout.setOnClickListener(backListener);
    }



    public void goBack(){
        overlayManager.dialogMenu1().refresh();
        hide();
    }

    public void open(Map<String, Object> source){
        super.show();
        values = source;
        // checkMenu() hides the first-level panel without resetting its toggle button background.
        overlayManager.dialogMenu1().checkMenu(false);
        fillText();
    }

    public void fillText(){
        // If the "title" or "info" key is missing, get() returns null and toString() throws
        // NullPointerException.
        String title = values.get("title").toString();
        String info = values.get("info").toString();
        titleText.setText(title + ":" + info);
        controller.show(title,info);
    }

}
