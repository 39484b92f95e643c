/*
 * Renders a View into a new ARGB_8888 bitmap, compresses it to a file in the given format and
 * quality, then recycles the bitmap. The work runs in doInBackground. Its result is null on
 * success, or else the caught Exception or Error, and onPostExecute turns it into onSuccess or
 * onError on the main thread.
 */
package io.casper.android.login;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import io.casper.android.log.DebugLog;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class ExportViewTask extends AsyncTask<Void, Void, Object>
{
  private static final String TAG = "ExportViewTask";
  
  /**
   * This quality is passed to Bitmap.compress when the four-argument constructor is used; it is on
   * the 0 to 100 scale, which PNG ignores.
   */
  private static final int DEFAULT_COMPRESSION = 60;
  
  private File mFile;
  private View mView;
  
  private Bitmap.CompressFormat mCompressFormat;
  private int mCompression;
  
  private ExportCallback mCallback;
  
  public ExportViewTask(File file, View view, Bitmap.CompressFormat compressFormat, ExportCallback callback)
  {
    this(file, view, compressFormat, DEFAULT_COMPRESSION, callback);
  }
  
  public ExportViewTask(File file, View view, Bitmap.CompressFormat compressFormat, int compression, ExportCallback callback)
  {
    mFile = file;
    mView = view;
    mCallback = callback;
    mCompression = compression;
    mCompressFormat = compressFormat;
  }
  
  @Override
  protected Object doInBackground(Void... params)
  {
    return exportView(params);
  }
  
  protected Object exportView(Void... params)
  {
    System.gc();
    
		FileOutputStream fileOutput = null;
		
		Bitmap bitmap = null;
		
		try
		{
  		try
  		{
  		  // Opening the file creates or truncates it before any drawing, so a later failure can
  		  // leave it empty.
  		  fileOutput = new FileOutputStream(mFile);
  
  		  Canvas canvas = new Canvas();
  
  		  // The bitmap is sized from the view's current layout; a width or height of zero makes
  		  // createBitmap throw, which is caught and reported through onError.
  		  bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(),
  		          Bitmap.Config.ARGB_8888);
  
  		  canvas.setBitmap(bitmap);
  		  canvas.scale(1, 1);
  
  		  mView.draw(canvas);
  
  		  bitmap.compress(mCompressFormat, mCompression,
  		          fileOutput);

  		  return null;
  		}
  		catch (Exception exception)
  		{
  		  DebugLog.errorWithMessage(TAG, "Exporting View as Bitmap failed with Exception", exception);

  		  return exception;
  		}
  		catch (Error error)
  		{
  		  DebugLog.errorWithMessage(TAG, "Exporting View as Bitmap failed with Error", error);

  		  return error;
  		}
		}
		finally
		{
      IOUtils.closeQuietly(fileOutput);
      
      if (bitmap != null)
      {
        // The bitmap belongs only to this call, so it is recycled whether or not compress
        // succeeded.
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
