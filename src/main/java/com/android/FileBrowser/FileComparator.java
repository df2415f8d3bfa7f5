/*
 * Orders directories before files, and sorts within each group by name with case-sensitive
 * String.compareTo.
 */
package com.android.FileBrowser;

import java.util.Comparator;

public class FileComparator implements Comparator<FileInfo>
{
	@Override
	public int compare(FileInfo first, FileInfo second)
	{
        if(first.IsDirectory && !second.IsDirectory)
        {
            // Only the sign matters to sorting; the factor of 1000 does not change the order.
            return -1 * 1000;
        }
        else if(!first.IsDirectory && second.IsDirectory)
        {
            return 1 * 1000;
        }
        else
        {
            return first.Name.compareTo(second.Name);
        }
	}
}
