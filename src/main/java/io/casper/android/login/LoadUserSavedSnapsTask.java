/*
 * Scans the SnapFiles saved-snaps folder on a worker thread and hands the matching files to the
 * LoadCallback on the main thread. The list is never null: it is empty when no file matches or the
 * folder listing fails.
 */
package io.casper.android.login;

import android.content.Context;
import android.os.AsyncTask;

import io.casper.android.manager.SnapFiles;
import io.casper.android.util.SavedSnapFilenameParser;
import io.casper.android.util.comparator.FileNameComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the saved .jpg and .mp4 files whose names carry the given username, in
 * FileNameComparator order.
 */
public class LoadUserSavedSnapsTask extends AsyncTask<Void, Void, List<File>>
{
  private Context mContext;
  private String mUsername;
  
  private SnapFiles mSavedMediaManager;
  
  private LoadCallback mCompletionListener;
  
  public LoadUserSavedSnapsTask(Context context, String username, LoadCallback completionListener)
  {
    mContext = context;
    mUsername = username;
    mSavedMediaManager = new SnapFiles(mContext);
    
    mCompletionListener = completionListener;
  }
  
  @Override
  protected List<File> doInBackground(Void... params)
  {
    return loadUserSavedSnaps(params);
  }
  
  protected List<File> loadUserSavedSnaps(Void... params)
  {
    List<File> userSnapFiles = new ArrayList<File>();
    
    File[] savedSnaps = mSavedMediaManager.mSavedSnapsFolder.listFiles();
    
    // listFiles returns null when the folder is missing or cannot be read, which leaves the list
    // empty.
    if (savedSnaps != null)
    {
      Arrays.sort(savedSnaps, new FileNameComparator());
      
      for (File snapFile : savedSnaps)
      {
        String fileName = snapFile.getName();
        
        // The name's username must be exactly this one ("ann" must not pick up "anna"'s files).
        if (new SavedSnapFilenameParser(fileName).getUsername().equals(mUsername) && (fileName.endsWith(".jpg") || fileName.endsWith(".mp4")))
        {
          // The username test runs first, so every name in the folder is parsed, including ones
          // that are not .jpg or .mp4. Matching files keep the sorted order.
          userSnapFiles.add(snapFile);
        }
      }
    }
    
    return userSnapFiles;
  }
  
  @Override
  protected void onPostExecute(List<File> result)
  {
    notifyLoaded(result);
  }
  
  protected void notifyLoaded(List<File> result)
  {
    if (mCompletionListener != null)
    {
      mCompletionListener.onLoaded(result);
    }
  }
  
  public interface LoadCallback
  {
    /**
     * This is called on the main thread with the list, even when it is empty.
     */
    void onLoaded(List<File> result);
  }
}
