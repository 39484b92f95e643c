/*
 * Deletes each given story with a blocking DeleteStoryRequest on a worker thread, then calls the
 * CompletionListener once on the main thread.
 */
package io.casper.android.login;

import android.content.Context;
import android.os.AsyncTask;

import io.casper.android.api.model.StoryDetails;
import io.casper.android.network.request.DeleteStoryRequest;

import java.util.List;

public class DeleteStoriesTask extends AsyncTask<Void, Void, Object>
{
  private Context mContext;
  private List<StoryDetails> mMyStories;
  private CompletionListener mCompletionListener;
  
  public DeleteStoriesTask(Context context, List<StoryDetails> myStories, CompletionListener completionListener)
  {
    mContext = context;
    mMyStories = myStories;
    mCompletionListener = completionListener;
  }
  
  @Override
  protected Object doInBackground(Void... params)
  {
    for (StoryDetails storyDetails : mMyStories)
    {
      try
      {
        // Each failure is swallowed so the remaining stories are still tried; the listener is not
        // told which deletions succeeded.
        new DeleteStoryRequest(mContext, storyDetails.getStory()).executeSync();
      }
      catch(Throwable t){}
    }
    
    return null;
  }
  
  @Override
  protected void onPostExecute(Object result)
  {
    // The background step always returns null, so this cast never fails.
    notifyCompletion((Void)result);
  }
  
  protected void notifyCompletion(Void result)
  {
    if (mCompletionListener != null)
    {
      mCompletionListener.onComplete();
    }
  }
  
  public interface CompletionListener
  {
    void onComplete();
  }
}
