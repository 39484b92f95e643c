/*
 * Builds a MICRO_KIND thumbnail of a video file with ThumbnailUtils and saves it to a target file
 * as a JPEG at quality 100, on a worker thread. The result is null on success, or else the caught
 * Exception or Error. That result is delivered to the ExportCallback as onSuccess or onError on
 * the main thread.
 */
package io.casper.android.login;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore.Video.Thumbnails;

import io.casper.android.log.DebugLog;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class GenerateVideoThumbnailTask extends AsyncTask<Void, Void, Object>
{
  private static final String TAG = "GenerateAndExportVideoThumbnailTask";

  private File mFile;
  private File mVideoFile;
  
  private ExportCallback mCallback;
  
  public GenerateVideoThumbnailTask(File file, File videoFile, ExportCallback callback)
  {
    mFile = file;
    mVideoFile = videoFile;
    mCallback = callback;
  }
  
  @Override
  protected Object doInBackground(Void... params)
  {
    return generateAndExportVideoThumbnail(params);
  }
  
  protected Object generateAndExportVideoThumbnail(Void... params)
  {
    System.gc();

    FileOutputStream fileOutput = null;
    
    Bitmap bitmap = null;
    
    try
    {
      try
      {
        // Opening the output first creates or truncates the target file, even when no thumbnail
        // can be made.
        fileOutput = new FileOutputStream(mFile);

        // createVideoThumbnail returns null when the video cannot be decoded. The compress call
        // then throws a NullPointerException, which the Exception branch returns for onError.
        bitmap = ThumbnailUtils.createVideoThumbnail(mVideoFile.getAbsolutePath(), Thumbnails.MICRO_KIND);
        
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput);

        return null;
      }
      catch (Exception exception)
      {
        DebugLog.errorWithMessage(TAG, "Generating and Exporting Video Thumbnail failed with Exception", exception);

        return exception;
      }
      catch (Error error)
      {
        DebugLog.errorWithMessage(TAG, "Generating and Exporting Video Thumbnail failed with Error", error);

        return error;
      }
    }
    finally
    {
      IOUtils.closeQuietly(fileOutput);
      
      if (bitmap != null)
      {
        // The bitmap is recycled in finally because it is created here and never handed to the
        // caller.
        bitmap.recycle();
      }
    }
  }
  
  @Override
  public void onPostExecute(Object result)
  {
    if (mCallback != null)
    {
      if (result == null)
      {
        mCallback.onSuccess();
      }
      else if(result instanceof Throwable)
      {
        mCallback.onError((Throwable)result);
      }
    }
  }
  
  public interface ExportCallback
  {
    void onSuccess();
    void onError(Throwable throwable);
  }
}
