/*
 * onCreate inflates the mode grid and makes this dialog the click listener of all five mode
 * buttons. Each tap ends in onClick, which maps the button id to a CameraModes constant. It then
 * tells the listener the id first and the mode second, and closes the dialog. A touch outside the
 * dialog cancels it without calling the listener.
 */
package com.solrimex.www.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.solrimex.www.R;
import com.solrimex.www.data.CameraModes;

/**
 * Grid of the shooting modes of the single-camera screen. A tap reports the button id, then the
 * chosen mode name (a CameraModes value) and closes the dialog.
 */
public class GridModeDialog extends Dialog implements View.OnClickListener {

    /**
     * On each tap, onModeButtonClick is called before onModelSelected, and both are called before
     * the dialog is dismissed.
     */
    public interface ModeSelectListener {
        void onModeButtonClick(int id);

        void onModelSelected(String model);
    }

    private final ModeSelectListener listener;

    /**
     * The listener may be null; taps then only close the dialog.
     */
    public GridModeDialog(Context context, ModeSelectListener listener, int style) {
        super(context, style);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_grid_mode);
        // A cancel by an outside touch goes through neither callback, so the caller hears nothing
        // about it.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.btn_dialog_model_auto).setOnClickListener(this);
        findViewById(R.id.btn_dialog_model_manual).setOnClickListener(this);
        findViewById(R.id.btn_dialog_model_aerial).setOnClickListener(this);
        findViewById(R.id.btn_dialog_model_indoor).setOnClickListener(this);
        findViewById(R.id.btn_dialog_model_movement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String model;
        // The auto button has no branch of its own and falls to the else. Any other id also maps
        // to autoMode: a tap on btn_dialog_model_auto yields CameraModes.autoMode.
        if (id == R.id.btn_dialog_model_manual) {
            model = CameraModes.manualMode;
        } else if (id == R.id.btn_dialog_model_aerial) {
            model = CameraModes.aerialMode;
        } else if (id == R.id.btn_dialog_model_indoor) {
            model = CameraModes.indoorScene;
        } else if (id == R.id.btn_dialog_model_movement) {
            model = CameraModes.sportsScene;
        } else {
            model = CameraModes.autoMode;
        }
        if (listener != null) {
            listener.onModeButtonClick(id);
            listener.onModelSelected(model);
        }
        // Dismissed on every tap, after the callbacks, whether or not a listener is set.
        dismiss();
    }
}
