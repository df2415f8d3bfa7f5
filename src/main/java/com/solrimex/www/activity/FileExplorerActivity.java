/*
 * Browses folders of the phone's storage, starting at the external storage root. Each clicked
 * folder replaces the shown FileListFragment with a new one for that folder. A clicked file opens
 * in VRLiveActivity, with its absolute path as "url".
 */
package com.solrimex.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.solrimex.www.R;
import com.solrimex.www.activity.base.BaseActivity;
import com.solrimex.www.binding.FileClickListener;
import com.solrimex.www.fragment.FileListFragment;
import com.solrimex.www.util.BusHolder;

import java.io.File;

/**
 * Browses the phone's storage (FileListFragment, one folder at a time, ".." goes up) to pick a
 * panorama video; a picked file plays in VRLiveActivity.
 */
public class FileExplorerActivity extends BaseActivity implements FileClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);
        findViewById(R.id.file_explorer_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
        // On recreation the fragment manager restores the folder that was shown, so the root is
        // added only on first start.
        if (savedInstanceState == null) {
            showFolder(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
    }

    private void showFolder(String path) {
        // The replace is not added to the back stack, so the previous folder's fragment is not
        // kept.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.file_explorer_container, FileListFragment.newInstance(path, this))
                .commit();
    }

    @Override
    public void onClickFile(BusHolder.FileHolder holder) {
        File file = holder.file;
        // This activity is passed to each fragment as its click listener, so every click in any
        // folder lands here.
        if (file.isDirectory()) {
            showFolder(file.getAbsolutePath());
        } else {
            Intent intent = new Intent(this, VRLiveActivity.class);
            intent.putExtra("url", file.getAbsolutePath());
            startActivity(intent);
        }
    }
}
