/*
 * Scans the saved-snaps folder of SnapFiles for .jpg and .mp4 files. It returns one (username,
 * file) pair for each distinct username parsed from the file names. The work runs in
 * doInBackground, and the list reaches the LoadCallback on the main thread. Which file is picked
 * for a username depends on the FileNameComparator order, since the first matching file seen wins.
 */
package io.casper.android.login;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import io.casper.android.manager.SnapFiles;
import io.casper.android.util.SavedSnapFilenameParser;
import io.casper.android.util.comparator.FileNameComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadSavedSnapsTask extends AsyncTask<Void, Void, List<Pair<String, File>>>
{
  private Context mContext;
  
  private SnapFiles mSavedMediaManager;
  
  private LoadCallback mCompletionListener;
  
  public LoadSavedSnapsTask(Context context, LoadCallback completionListener)
  {
    mContext = context;
    mSavedMediaManager = new SnapFiles(mContext);
    
    mCompletionListener = completionListener;
  }
  
  @Override
  protected List<Pair<String, File>> doInBackground(Void... params)
  {
    return loadSavedSnaps(params);
  }
  
  protected List<Pair<String, File>> loadSavedSnaps(Void... params)
  {
    List<String> usernames = new ArrayList<String>();
    List<Pair<String, File>> usernameFiles = new ArrayList<Pair<String, File>>();
    
    File[] savedSnaps = mSavedMediaManager.mSavedSnapsFolder.listFiles();
    
    // listFiles gives null when the folder is missing or cannot be read; the result is then an
    // empty list, not null.
    if (savedSnaps != null)
    {
      Arrays.sort(savedSnaps, new FileNameComparator());
      
      for (File snapFile : savedSnaps)
      {
        String fileName = snapFile.getName();
        
        if (fileName.endsWith(".jpg") || fileName.endsWith(".mp4"))
        {
          SavedSnapFilenameParser filenameParser = new SavedSnapFilenameParser(fileName);
          
          String snapUsername = filenameParser.getUsername();
          
          // Keep one file per username
          if (!usernames.contains(snapUsername))
          {
            // usernames mirrors the pairs' first elements so the check above can find a repeat.
            // Two files whose names parse to the same username therefore yield only the pair for
            // the one that sorts first.
            usernames.add(snapUsername);
            usernameFiles.add(Pair.create(snapUsername, snapFile));
          }
        }
      }
    }
    
    return usernameFiles;
  }
  
  @Override
  protected void onPostExecute(List<Pair<String, File>> result)
  {
    notifyLoaded(result);
  }
  
  protected void notifyLoaded(List<Pair<String, File>> result)
  {
    if (mCompletionListener != null)
    {
      mCompletionListener.onLoaded(result);
    }
  }
  
  public interface LoadCallback
  {
    void onLoaded(List<Pair<String, File>> result);
  }
}
