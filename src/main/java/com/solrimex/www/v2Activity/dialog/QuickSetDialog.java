/*
 * Exposure quick-set panel with four mode tabs and three rulers for EV, ISO and shutter, all
 * backed by the CameraConfig singleton. Each ruler maps its float position to an index in an
 * option list, updates config at once, and schedules a debounced setAndSave on the host handler.
 * Picking a preset mode sends it to the camera presenter and resets the three values. setMode()
 * moves the underline; only manual mode enables the ISO and shutter rulers, showing their rows in
 * place of the EV row. show() opens the panel, then refreshIfVisible() reloads the rulers from
 * config and settles the mode.
 */
package com.solrimex.www.v2Activity.dialog;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrimex.www.R;
import com.solrimex.www.base.PanelController;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.util.AppController;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.ralvino.animation.ViewAnimator;
import com.ralvino.util.DpUtil;
import com.ralvino.view.DecimalScaleRulerView;

public class QuickSetDialog extends PanelController implements View.OnClickListener {

    /**
     * The mode values also serve as indexes into modeLayouts and as underline positions for
     * moveBy.
     */
    public static final int MODE_AUTO = 0;
    public static final int MODE_NIGHT = 1;
    public static final int MODE_SPORT = 2;
    public static final int MODE_M = 3;

    static final String TAG = "DialogMenuQuickSet";


    /**
     * Option keys for CameraConfig lookups, updates and setAndSave calls.
     */
    private String isoKey = "ISO";
    private String shutterKey = "快门";
    private String evKey = "EV";

    DecimalScaleRulerView isoRuler;
    DecimalScaleRulerView shutterRuler;
    DecimalScaleRulerView evRuler;
    private RelativeLayout evLayout;
    private RelativeLayout isoLayout;
    private RelativeLayout shutterLayout;

    TextView isoText;
    TextView shutterText;
    TextView evText;

    /**
     * Last values picked on the rulers; each delayed runnable saves whatever its field holds when
     * it fires.
     */
    String isoValue = "";
    String shutterValue = "";
    String evValue = "";

    private CameraConfig config;

    /**
     * Current mode index, starting at MODE_AUTO; setMode() compares against it and updates it
     * after animating.
     */
    private int mode = 0;
    private boolean ready = true;

    /**
     * Filled in bindViews() in MODE_ constant order, so a mode value indexes its own tab.
     */
    private RelativeLayout[] modeLayouts = new RelativeLayout[4];
    private ImageView modeLine;

    public QuickSetDialog(ActivityHost host){
        overlayManager = host;
        config = CameraConfig.getInstance();
        bindButtons();
        bindViews();
        initEvRuler();
        initIsoRuler();
        initShutterRuler();
        resetShutterRuler();
        // Starts with the ISO and shutter rulers dimmed and disabled and the EV row shown,
        // matching the initial auto mode.
        setRulersEnabled(false);
    }

    private void bindViews(){
        shutterLayout = (RelativeLayout)overlayManager.context().findViewById(R.id.layoutShutter);
        evLayout = (RelativeLayout)overlayManager.context().findViewById(R.id.layoutEV);
        isoLayout = (RelativeLayout)overlayManager.context().findViewById(R.id.layoutISO);
        modeLine = (ImageView) overlayManager.context().findViewById(R.id.mainV2_dialog_menu_quick_line);
        modeLayouts[0] = (RelativeLayout) overlayManager.context().findViewById(R.id.mainV2_dialog_menu_quick_mode_auto);
        modeLayouts[1] = (RelativeLayout)overlayManager.context().findViewById(R.id.mainV2_dialog_menu_quick_mode_night);
        modeLayouts[2] = (RelativeLayout)overlayManager.context().findViewById(R.id.mainV2_dialog_menu_quick_mode_sport);
        modeLayouts[3] = (RelativeLayout)overlayManager.context().findViewById(R.id.mainV2_dialog_menu_quick_mode_m);
        for (RelativeLayout layout : modeLayouts) {
            layout.setOnClickListener(modeClickListener);
        }
    }

    /**
     * true shows only the EV row; false hides it and shows the ISO and shutter rows.
     */
    private void setLayoutVisibility(boolean show){
        if(show){
            evLayout.setVisibility(View.VISIBLE);
            isoLayout.setVisibility(View.GONE);
            shutterLayout.setVisibility(View.GONE);
        }else{
            evLayout.setVisibility(View.GONE);
            isoLayout.setVisibility(View.VISIBLE);
            shutterLayout.setVisibility(View.VISIBLE);
        }
    }


    private void initEvRuler() {
        evRuler = (DecimalScaleRulerView) overlayManager.context().findViewById(R.id.ruler_ev);
        evText = (TextView)overlayManager.context().findViewById(R.id.mainV2_dialog_quickset_txt_ev2);
        evRuler.setParam(DpUtil.dpToPx(15.0F), DpUtil.dpToPx(32.0F), DpUtil.dpToPx(24.0F), DpUtil.dpToPx(14.0F),
                DpUtil.dpToPx(9.0F), DpUtil.dpToPx(30.0F), DpUtil.dpToPx(80.0F));
        evRuler.setValues(config.getOptionValues(evKey), 0, 2);
        evRuler.setValueChangeListener(new DecimalScaleRulerView.ValueChangeListener() {
            @Override
            public void onValueChanged(boolean fromUser, float value) {
                // Math.round picks the nearest option index, so 3.6 selects index 4. An index past
                // the list throws, and the catch then shows the raw float instead.
                try {
                    evValue = config.getOptionValues(evKey)[Math.round(value)];
                    // EV returns before touching the label when the value equals config's current
                    // one, so the label changes only on a real change.
                    if(config.getCurrentValue().equals(evValue)) return;
                    setEvText(evValue);
                    config.updateOption(evKey, evValue);
                    AppController.getInstance().onSettingChanged();
                    // Removing the pending runnable before re-posting it means a drag saves only
                    // the value held 1500 ms after the last change.
                    overlayManager.handler().removeCallbacks(evRunnable);
                    overlayManager.handler().postDelayed(evRunnable, 1500);
                } catch (Exception e) {
                    evText.setText(value + "");
                }
            }
        });
    }

    private void initIsoRuler() {
        isoRuler = (DecimalScaleRulerView) overlayManager.context().findViewById(R.id.ruler_iso);
        isoText = (TextView)overlayManager.context().findViewById(R.id.mainV2_dialog_quickset_txt_iso2);
        isoRuler.setParam(DpUtil.dpToPx(15.0F), DpUtil.dpToPx(32.0F), DpUtil.dpToPx(24.0F), DpUtil.dpToPx(14.0F),
                DpUtil.dpToPx(9.0F), DpUtil.dpToPx(30.0F), DpUtil.dpToPx(80.0F));
        isoRuler.setValues(config.getOptionValues(isoKey), 0, 2);
        isoRuler.setValueChangeListener(new DecimalScaleRulerView.ValueChangeListener() {
            @Override
            public void onValueChanged(boolean fromUser, float value) {
                try {
                    isoValue = config.getOptionValues(isoKey)[Math.round(value)];
                    // Unlike EV, the ISO label updates even when unchanged. Only a changed value
                    // notifies AppController, reaches config, and is saved 500 ms after the last
                    // change.
                    setIsoText(isoValue);
                    if(config.getIsoValue().equals(isoValue)) return;
                    AppController.getInstance().onSettingChanged();
                    config.updateOption(isoKey, isoValue);
                    overlayManager.handler().removeCallbacks(isoRunnable);
                    overlayManager.handler().postDelayed(isoRunnable, 500);
                } catch (Exception e) {
                    isoText.setText(value + "");
                }
            }
        });
    }

    private void initShutterRuler() {
        shutterRuler = (DecimalScaleRulerView) overlayManager.context().findViewById(R.id.ruler_shutter);
        shutterText = (TextView)overlayManager.context().findViewById(R.id.mainV2_dialog_quickset_txt_shurttertime2);
        shutterRuler.setParam(DpUtil.dpToPx(25.0F), DpUtil.dpToPx(32.0F), DpUtil.dpToPx(24.0F), DpUtil.dpToPx(14.0F),
                DpUtil.dpToPx(9.0F), DpUtil.dpToPx(30.0F), DpUtil.dpToPx(80.0F));
        shutterRuler.setValues(config.getAvailableShutters(), 0, 2);
        shutterRuler.setValueChangeListener(new DecimalScaleRulerView.ValueChangeListener() {
            @Override
            public void onValueChanged(boolean fromUser, float value) {
                try {
                    shutterValue = config.getOptionValues(shutterKey)[Math.round(value)];
                    // Same order as ISO: label first, then notify, update and a 500 ms debounced
                    // save for changed values only.
                    setShutterText(shutterValue);
                    if(config.getShutterValue().equals(shutterValue)) return;
                    AppController.getInstance().onSettingChanged();
                    config.updateOption(shutterKey, shutterValue);
                    overlayManager.handler().removeCallbacks(shutterRunnable);
                    overlayManager.handler().postDelayed(shutterRunnable, 500);
                } catch (Exception e) {
                    shutterText.setText(value + "");
                }
            }
        });
    }

    private void bindButtons(){
        toggleButton = (Button)overlayManager.context().findViewById(R.id.mainV2_btn_quickset);
        toggleButton.setOnClickListener(this);
        panel = (LinearLayout)overlayManager.context().findViewById(R.id.mainV2_dialog_layout_quick_set);
        // The panel gets this listener too, so onClick can swallow taps that land on the panel
        // itself.
        panel.setOnClickListener(this);
    }

    /**
     * Posted by the ISO ruler; persists isoValue as it stands at run time.
     */
    Runnable isoRunnable = new Runnable() {
        @Override
        public void run() {
            config.setAndSave(isoKey, isoValue);
        }
    };

    Runnable shutterRunnable = new Runnable() {
        @Override
        public void run() {
            config.setAndSave(shutterKey, shutterValue);
        }
    };

    Runnable evRunnable = new Runnable() {
        @Override
        public void run() {
            config.setAndSave(evKey, evValue);
        }
    };

    /**
     * Reloads the shutter choices from config; it runs at construction and on every refresh.
     */
    private void resetShutterRuler(){
        shutterRuler.setValues(config.getAvailableShutters(), 0, 2);
    }

    /**
     * Logs the three values, then settles the mode. When isCustomExposure() is true, setMode(mode)
     * returns at once because it equals the current mode, so the tab stays. Otherwise manual mode
     * is forced.
     */
    private void logConfig(){
        Log.i(TAG, "v2Config.getEV():" + config.getCurrentValue());
        Log.i(TAG, "v2Config.getISO():" + config.getIsoValue());
        Log.i(TAG, "v2Config.getShutterTime():" + config.getShutterValue());
        if(CameraConfig.getInstance().isCustomExposure()){
            setMode(mode);
        } else {
            setMode(MODE_M);
        }
    }

    /**
     * Ignores repeats and indexes with no layout. It fades in the chosen tab, then moveBy shifts
     * modeLine across the panel width split into 4, from the old index to the new. mode is updated
     * only after moveBy has used the old value. Ruler enabling follows the new mode.
     */
    public void setMode(int mo){
        if(mo == mode) return;
        if(mo > modeLayouts.length || modeLayouts[mo] == null ) return;
        AppController.getInstance().onModeChanged();
        ViewAnimator.getInstance().fadeIn(modeLayouts[mo], 500, 0);
        ViewAnimator.getInstance().moveBy(modeLine, panel.getWidth(), 4, mode, mo);
        mode = mo;
        if(mode == MODE_M) {
            setRulersEnabled(true);
        }else {
            setRulersEnabled(false);
        }

    }

    /**
     * Maps each tab's view id to its mode constant; any other id is ignored.
     */
    View.OnClickListener modeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.mainV2_dialog_menu_quick_mode_auto:
                    selectMode(MODE_AUTO);
                    break;
                case R.id.mainV2_dialog_menu_quick_mode_night:
                    selectMode(MODE_NIGHT);
                    break;
                case R.id.mainV2_dialog_menu_quick_mode_sport:
                    selectMode(MODE_SPORT);
                    break;
                case R.id.mainV2_dialog_menu_quick_mode_m:
                    selectMode(MODE_M);
                    break;
                default:
                    break;
            }
        }
    };

    public void selectMode(int mo){
        // Without this check, tapping the active preset would resend the mode and wipe the values
        // again. Manual mode skips the preset block and keeps the current values.
        if(mo == mode) return;
        // preset modes reset ISO and shutter to their first option and EV to option 6
        if( mo != MODE_M ){
            CameraConnectPresenter.getInstance().setMode(mo);
            config.setAndSave(isoKey, config.getOptionValues(isoKey)[0]);
            config.setAndSave(shutterKey, config.getOptionValues(shutterKey)[0]);
            config.setAndSave(evKey, config.getOptionValues(evKey)[6]);
            // Moves the rulers and labels to the reset values before the mode switch.
            syncRulers();
        }
        setMode(mo);
    }

    /**
     * Disabled rulers are drawn at half opacity, and row visibility is the inverse of enabled.
     */
    private void setRulersEnabled(boolean enabled){
        if(enabled){
            shutterRuler.setEnabled(true);
            shutterRuler.setAlpha(1.0f);
            isoRuler.setEnabled(true);
            isoRuler.setAlpha(1.0f);
        }else{
            shutterRuler.setEnabled(false);
            shutterRuler.setAlpha(0.5f);
            isoRuler.setEnabled(false);
            isoRuler.setAlpha(0.5f);
        }
        setLayoutVisibility(!enabled);
    }

    /**
     * Places each ruler at its config value's option index; a value not in the list lands on index
     * 0.
     */
    public void syncRulers(){
        isoRuler.setProgress(indexOf(isoKey, config.getIsoValue()));
        setIsoText(config.getIsoValue());
        shutterRuler.setProgress(indexOf(shutterKey, config.getShutterValue()));
        setShutterText(config.getShutterValue());
        evRuler.setProgress(indexOf(evKey, config.getCurrentValue()));
        setEvText(config.getCurrentValue());
    }

    public void setEvText(String s){
        evText.setText("曝光补偿:"+s);
    }
    public void setIsoText(String s){
        isoText.setText("ISO:"+s);
    }
    public void setShutterText(String s){
        shutterText.setText("快门:"+s);
    }

    /**
     * Linear search returning the first matching index, or 0 when nothing matches, so an unknown
     * value looks like the first option. A null value throws NullPointerException.
     */
    private int indexOf(String key, String value){
        String[] options = config.getOptionValues(key);
        int index = 0;
        for(int i = 0; i < options.length; i++){
            if(value.equals(options[i])){
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onClick(View view) {
        // Taps on the panel background are consumed, so only the toggle button opens and closes
        // it.
        if(view.getId() == R.id.mainV2_dialog_layout_quick_set) return;
        toggle();
    }

    public void refreshIfVisible(){
        // Runs only when the panel is not GONE; show() calls super.show() first, so the check
        // passes there.
        if(panel.getVisibility() != View.GONE){
            resetShutterRuler();
            syncRulers();
            logConfig();
        }
    }

    @Override
    public void show(){
        super.show();
        refreshIfVisible();
        // The open-state background is set here; hide() restores the normal one.
        toggleButton.setBackgroundResource(R.drawable.btn_set_v2_nor);
    }

    @Override
    public boolean hide(){
        toggleButton.setBackgroundResource(R.drawable.btn_set_v2);
        return super.hide();
    }

}
