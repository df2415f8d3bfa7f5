package com.android.FileBrowser;

import com.ralbeno.ipcam.R;

import java.io.File;

/** One row of the file browser: a file or a folder. */
public class FileInfo
{
	public String Name;
	public boolean IsDirectory;

	public FileInfo(File file)
	{
		Name = file.getName();
		IsDirectory = file.isDirectory();
	}

	public int getIconResourceId()
	{
		if (IsDirectory) {
			return R.drawable.folder;
		}
		return Name.startsWith("V-") ? R.drawable.film : R.drawable.doc;
	}
}
