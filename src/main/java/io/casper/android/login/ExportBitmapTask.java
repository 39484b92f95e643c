/*
 * Writes a given Bitmap to a file as a JPEG at quality 100 on a worker thread and, if asked,
 * recycles it afterwards. The background step returns null on success, or else the caught
 * Exception or Error. onPostExecute maps that result to onSuccess or onError on the main thread.
 */
package io.casper.android.login;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import io.casper.android.log.DebugLog;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class ExportBitmapTask extends AsyncTask<Void, Void, Object>
{
  private static final String TAG = "ExportBitmapTask";
  
  private File mFile;
  private Bitmap mBitmap;
  /**
   * When true, the bitmap is recycled after the attempt whether it succeeded or failed, so the
   * caller must not draw it afterwards.
   */
  private boolean mAutoRecycle;
  
  private ExportCallback mCallback;
  
  public ExportBitmapTask(File file, Bitmap bitmap, boolean autoRecycle, ExportCallback callback)
  {
    mFile = file;
    mBitmap = bitmap;
    mAutoRecycle = autoRecycle;
    mCallback = callback;
  }
  
  @Override
  protected Object doInBackground(Void... params)
  {
    return exportBitmap(params);
  }
  
  protected Object exportBitmap(Void... params)
  {
    System.gc();
    
		FileOutputStream fileOutput = null;
		
		try
		{
  		try
  		{
  		  fileOutput = new FileOutputStream(mFile);
  		  // Quality 100 is the top of Bitmap.compress's 0 to 100 scale.
  		  mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput);

  		  return null;
  		}
  		catch (Exception exception)
  		{
  		  DebugLog.errorWithMessage(TAG, "Exporting Bitmap failed with Exception", exception);

  		  return exception;
  		}
  		catch (Error error)
  		{
  		  // Errors such as OutOfMemoryError are also returned rather than thrown, so they too
  		  // reach onError.
  		  DebugLog.errorWithMessage(TAG, "Exporting Bitmap failed with Error", error);

  		  return error;
  		}
		}
		finally
		{
		  IOUtils.closeQuietly(fileOutput);
		  
      if (mBitmap != null && mAutoRecycle)
      {
        mBitmap.recycle();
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
