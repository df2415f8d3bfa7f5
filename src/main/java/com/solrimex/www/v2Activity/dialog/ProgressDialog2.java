/*
 * Upload progress panel for a four-batch transfer. The bar's maximum is 400, or 100 per batch. The
 * caller bumps the file and batch counters through onFileUploaded() and onBatchDone(), and show()
 * must run before a transfer to reset both counters and the bar. When the fourth batch finishes,
 * the panel clears the presenter's adjusting state, hides, and posts a long toast plus a confirm
 * dialog with the same notice. It then stops the live view. The cancel button hides the panel and
 * calls disableAE().
 */
package com.solrimex.www.v2Activity.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrimex.www.R;
import com.solrimex.www.base.PanelController;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.dialog.DialogHelper;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;

public class ProgressDialog2 extends PanelController implements View.OnClickListener{

    ProgressBar progressBar;
    Button cancelButton;
    TextView progressText;

    int uploaded = 0;
    int totalBatches = 0;

    public ProgressDialog2(ActivityHost host){
        overlayManager = host;
        bindViews();
    }

    private void bindViews(){
        panel = (LinearLayout)overlayManager.context().findViewById(R.id.mainV2_dialog_layout_progress);
        cancelButton = (Button)overlayManager.context().findViewById(R.id.dialog_v2_progress_btn_cancel);
        progressBar = (ProgressBar)overlayManager.context().findViewById(R.id.dialog_v2_progress_progressbar);
        progressText = (TextView)overlayManager.context().findViewById(R.id.dialog_v2_progress_text);
        cancelButton.setOnClickListener(this);
    }

    public void setProgress(int p){
        // The current batch's percentage is added on top of 100 per finished batch. For example,
        // with totalBatches 2 and p 50 the bar shows 250 of 400.
        int progress = totalBatches * 100 + p;
        progressBar.setProgress(progress);
        progressText.setText(String.format("正在上传 (%d/%d)", uploaded, 4));
    }

    public void onFileUploaded(){
        ++uploaded;
    }

    public void onBatchDone(){

        ++totalBatches;

        // The finish steps run only when the count reaches exactly 4; later calls go past 4 and
        // return here.
        if(totalBatches != 4) return;

        CameraConnectPresenter.getInstance().setAdjusting(false);
        hide();
        overlayManager.showLong("上传完成,相机正在重启更新固件,更新过程中请确保电量充足,等待相机自动关机15秒后,开启相机,开启后一分钟内相机会重启一次.");
        DialogHelper.getInstance().showConfirmDialog(
                overlayManager.context(), "警告.",
                "上传完成,相机正在重启更新固件,更新过程中请确保电量充足,等待相机自动关机15秒后,开启相机,开启后一分钟内相机会重启一次.",
                null,null);
        CameraConnectPresenter.getInstance().stopLiveView();
    }

    @Override
    public void show(){
        super.show();
        // The maximum of 400 matches the four batches of 100 that setProgress() adds up.
        progressBar.setMax(400);
        progressBar.setProgress(0);
        progressText.setText("请稍候...");
        uploaded = 0;
        totalBatches = 0;
    }

    @Override
    public void onClick(View view) {
        hide();
        CameraConnectPresenter.getInstance().disableAE();
    }
}
