/*
 * Lists the folder named by the intent's Util.BROWSE_PATH extra as sorted FileInfo rows. Tapping a
 * folder starts a fresh instance of this same activity with the child path in that extra, so Back
 * returns to the parent listing; tapping a file does nothing.
 */
package com.android.FileBrowser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbeno.ipcam.R;
import com.ralbeno.ipcam.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The file browser: lists the folder given as the extra Util.BROWSE_PATH, folders first; a tapped folder opens in the same screen. */
public class Main extends ListActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The extra must be present: new File(null) throws NullPointerException.
		String path = getIntent().getStringExtra(Util.BROWSE_PATH);
		((TextView) findViewById(R.id.file_path)).setText(path);
		List<FileInfo> files = new ArrayList<FileInfo>();
		// listFiles returns null when the path is not a readable folder, which leaves the list
		// empty.
		File[] list = new File(path).listFiles();
		if (list != null) {
			for (File file : list) {
				files.add(new FileInfo(file));
			}
		}
		Collections.sort(files, new FileComparator());
		setListAdapter(new FileAdapter(this, files));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		FileInfo file = (FileInfo) getListAdapter().getItem(position);
		if (file.IsDirectory) {
			// The parent path is read again from this activity's intent at tap time, since it is
			// not kept in a field.
			startActivity(new Intent(this, Main.class).putExtra(Util.BROWSE_PATH,
					new File(getIntent().getStringExtra(Util.BROWSE_PATH), file.Name).getPath()));
		}
	}
}
