/*
 * Controls the first-level menu panel: a photo/video tab pair above a list filled by MenuOnePanel,
 * plus the main menu button that toggles the panel. The public photoMode flag is the shared state.
 * Tab clicks set it and call refreshMode(), which refills the list and restyles the tabs. show(),
 * refresh() and updateMode() open the panel and refill the list. hide() restores the menu button's
 * closed background, whereas checkMenu() hides without touching it; the detail menu uses
 * checkMenu() to hide this panel.
 */
package com.solrimex.www.v2Activity.dialog;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrimex.www.R;
import com.solrimex.www.base.PanelController;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.v2Activity.panel.MenuOnePanel;
import com.ralvino.view.ListViewForScrollView;

public class ModeMenuDialog extends PanelController implements View.OnClickListener{

    /**
     * Starts true, so the constructor fills the list with photo-mode entries.
     */
    public boolean photoMode = true;

    private ListViewForScrollView modeList;
    private Button photoButton;
    private Button videoButton;
    private RelativeLayout photoLayout;
    private RelativeLayout videoLayout;
    private MenuOnePanel listController;
    private ImageView line;

    public ModeMenuDialog(ActivityHost overlayManager) {
        this.overlayManager = overlayManager;
        bindViews();
        refreshMode();
    }

    private void bindViews(){
        panel = (LinearLayout) overlayManager.context().findViewById(R.id.mainV2_dialog_menu1);
        modeList = (ListViewForScrollView) overlayManager.context().findViewById(R.id.mainV2_dialog_menu1_listview);
        line = (ImageView)overlayManager.context().findViewById(R.id.mainV2_dialog_menu1_line);
        photoButton = (Button) overlayManager.context().findViewById(R.id.mainV2_dialog_btn_mode_photo);
        videoButton = (Button) overlayManager.context().findViewById(R.id.mainV2_dialog_btn_mode_video);
        photoLayout = (RelativeLayout)overlayManager.context().findViewById(R.id.mainV2_dialog_layout_mode_photo);
        videoLayout = (RelativeLayout)overlayManager.context().findViewById(R.id.mainV2_dialog_layout_mode_video);
        // toggleButton is inherited from PanelController; onClick routes its id to toggle().
        toggleButton = (Button)overlayManager.context().findViewById(R.id.mainV2_btn_menu);

        photoButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        toggleButton.setOnClickListener(this);

        listController = new MenuOnePanel(overlayManager, modeList);
        listController.populateList(photoMode);
    }

    @Override
    public void onClick(View view) {
        // A tab button and its surrounding layout share one case, so tapping either selects the
        // same mode.
        switch (view.getId()){
            case R.id.mainV2_btn_menu:
                toggle();
                break;
            case R.id.mainV2_dialog_btn_mode_photo:
            case R.id.mainV2_dialog_layout_mode_photo:
                photoMode = true;
                refreshMode();
                break;
            case R.id.mainV2_dialog_btn_mode_video:
            case R.id.mainV2_dialog_layout_mode_video:
                photoMode = false;
                refreshMode();
                break;
        }
    }

    @Override
    public void show(){
        // Does not call super.show() directly; updateMode() opens the panel and sets the
        // open-state menu button background.
        setModeBackgrounds(photoMode);
        updateMode(photoMode);
    }

    public void refresh(){
        updateMode(photoMode);
    }

    public void updateMode(boolean isModePhoto){
        super.show();
        toggleButton.setBackgroundResource(R.drawable.btn_menu_v2_nor);
        listController.populateList(isModePhoto);
    }

    @Override
    public boolean hide(){
        toggleButton.setBackgroundResource(R.drawable.btn_menu_v2_xml);
        return super.hide();
    }

    /**
     * The argument is ignored; this only hides the panel through the base class, leaving the
     * toggle button's background as it was.
     */
    public boolean checkMenu(boolean show){
        return super.hide();
    }

    public void refreshMode(){
        listController.populateList(photoMode);
        setModeBackgrounds(photoMode);
    }

    /**
     * The parameter shadows the field, but animateIndicator() reads the field, so callers pass the
     * field to keep both in step.
     */
    public void setModeBackgrounds(boolean photoMode){
        if(photoMode){
            photoButton.setBackgroundResource(R.drawable.btn_dialog_mode_photo_nor);
            videoButton.setBackgroundResource(R.drawable.btn_dialog_mode_video);
            animateIndicator(0);
        }else {
            photoButton.setBackgroundResource(R.drawable.btn_dialog_mode_photo);
            videoButton.setBackgroundResource(R.drawable.btn_dialog_mode_video_nor);
            animateIndicator(1);
        }
    }

    /**
     * Slides the underline between the two halves of the panel width. The start comes from the
     * photoMode field and the end from index. With a panel width of 600 and photoMode true, start
     * is 300 and index 0 gives end 0, so the line slides left. With photoMode false, start is 0
     * and index 1 gives end 300. setFillAfter keeps the line at its end position after the 200 ms
     * run.
     */
    private void animateIndicator(int index){
        int start = 0;
        if(photoMode){
            start = 1 * (panel.getWidth()/2);
        }
        int end = index*(panel.getWidth() / 2);
        TranslateAnimation translateAnimation = new TranslateAnimation(start, end, 0, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(200);
        line.startAnimation(translateAnimation);
    }


}
