/*
 * Keeps the total size of the files directly inside a directory at or under 30MB by deleting
 * entries, oldest modification time first, until the running total falls to the limit. Only
 * regular files add to the total; subdirectories are sorted and passed to delete along with files
 * but subtract nothing.
 */
package com.solrimex.www.viewimage;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class DirectoryTrimmer {
    // 30MB
    private static final long maxSizeBytes = 30 * 1024 * 1024;
    
    public static void trimDirectory(File directory){
        // A null argument or a plain file returns at once; listFiles gives null when the path
        // cannot be listed, which the next check handles.
        if(directory==null||directory.isFile()) return;
        
        long totalSize = 0;
        File[] files = directory.listFiles();
        if(files==null) return;
        for(File f : files){
            if(f.isFile()) totalSize+=f.length();
        }
        
        if(totalSize>maxSizeBytes){
            // Sort here only for a path with more than one children.
            if(files.length>1){
                Arrays.sort(files, new ModifiedTimeComparator());
            }
            
            for(File f : files){
                // A directory counts as zero length, so deleting one never lowers the running
                // total.
                long length = f.isFile() ? f.length() : 0;
                f.delete();
                totalSize-=length;
                if(totalSize<=maxSizeBytes){
                    break;
                }
            }
        }
    }
    
    private static class ModifiedTimeComparator implements Comparator<File>{
        @Override
        public int compare(File lhs, File rhs) {
            return compareModified(lhs, rhs);
        }
        
        // File.compareTo method will compare filename.
        // But we want file with older modified directory here.
        public int compareModified(File lhs, File rhs){
            // The long difference is reduced to its sign rather than cast to int, because a cast
            // could overflow: a gap of 2^32 ms would cast to 0 and report equal times.
            long result = lhs.lastModified()-rhs.lastModified();
            return (result>0 ? 1 : (result<0 ? -1 : 0));
        }
    }
}
