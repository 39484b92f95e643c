/*
 * Downloads a live story thumbnail into a temporary cache file, checks its size against the
 * declared content length, and copies it unchanged to the story's thumbnail file. No decryption or
 * unzipping takes place. parse returns true only when the copy finishes, and false when the
 * download is empty or short or any step throws; the temporary file is deleted afterwards either
 * way.
 */
package io.casper.android.media.response;

import android.content.Context;

import com.squareup.okhttp.ResponseBody;

import io.casper.android.manager.InternalCacheManager;
import io.casper.android.api.model.Story;
import io.casper.android.net.parser.ResponseParser;
import io.casper.android.net.progress.DownloadProgressListener;
import io.casper.android.log.DebugLog;
import io.casper.android.log.FileDeleteLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class LiveStoryThumbnailResponseParser implements ResponseParser {
	/**
	 * Constants
	 */
	private static final String 		TAG = "LiveStoryThumbnailResponseParser";
	
	/**
	 * Private Fields
	 */
	private Context 					mContext;
	/**
	 * Selects the thumbnail file in the internal cache.
	 */
	private Story 						mStory;
	private DownloadProgressListener 	mDownloadProgressListener;
	/**
	 * Supplies the temporary file and the story's thumbnail file.
	 */
	private InternalCacheManager 		mInternalCacheManager;
	
	/**
	 * Public Constructor
	 * @param story
	 * @param context
	 */
	public LiveStoryThumbnailResponseParser(Context context, Story story) {
		// Delegates with a null listener, so no progress is reported.
		this(context, story, null);
	}
	
	/**
	 * Public Constructor
	 * @param story
	 * @param context
	 * @param downloadProgressListener
	 */
	public LiveStoryThumbnailResponseParser(Context context, Story story, DownloadProgressListener downloadProgressListener) {
		mContext 					= context;
		mStory 						= story;
		mDownloadProgressListener 	= downloadProgressListener;
		mInternalCacheManager 		= new InternalCacheManager(mContext);
	}

	/**
	 * Adapts parse to the ResponseParser interface, returning the Boolean as Object.
	 */
	public Object parseResponse(ResponseBody responseBody) throws Exception {
		return parse(responseBody);
	}
	
	/**
	 * Public Method to parse the Response
	 * @param responseBody
	 */

	public Boolean parse(ResponseBody responseBody) throws Exception {
		// Declarations
		InputStream			mediaInputStream;
		FileOutputStream 	mediaTempFileOutputStream;
		FileInputStream 	mediaTempFileInputStream;
		FileOutputStream 	mediaFileOutputStream;
		long 				totalSize;
		long 				totalWrittenSize;
		File 				mediaTempFile;
		File 				mediaFile;
		boolean 			mediaExtractedSuccessfully;

		// Initialisations
		mediaInputStream = responseBody.byteStream();
		mediaTempFileInputStream = null;
		mediaFileOutputStream = null;
		// OkHttp gives -1 for an unknown length, which disables both progress reporting and the
		// mismatch check below.
		totalSize = responseBody.contentLength();
		totalWrittenSize = 0;
		mediaTempFile = mInternalCacheManager.getTempFile();
		mediaFile = mInternalCacheManager.getThumbnailFile(mStory);
		mediaExtractedSuccessfully = false;

		// Write the entire Stream to a regular file.
		mediaTempFileOutputStream = new FileOutputStream(mediaTempFile);

		try {
			byte[] buffer = new byte[1024];
			int bytesRead;

			while ((bytesRead = mediaInputStream.read(buffer)) != -1) {
				totalWrittenSize += bytesRead;
				// With 4096 bytes expected and 1024 written, progress is 1024 * 100 / 4096 = 25.
				if (mDownloadProgressListener != null && totalSize > 0)
					mDownloadProgressListener.onProgress((totalWrittenSize * 100) / totalSize);
				mediaTempFileOutputStream.write(buffer, 0, bytesRead);
			}

			// Check for correct size
			long fileSize = mediaTempFile.length();
			// An empty file always fails; a mismatch only when the length is known.
			if (fileSize == 0 || (totalSize > 0 && fileSize != totalSize)) {
				DebugLog.debug(TAG, "Failed to write entire Response Stream to Temporary File");
				return false;
			}

			// Read the Stream from the Temporary File
			mediaTempFileInputStream = new FileInputStream(mediaTempFile);

			try {
				// A failure while opening or copying is logged here and leaves the result false.
				mediaFileOutputStream = new FileOutputStream(mediaFile);
				IOUtils.copyLarge(mediaTempFileInputStream, mediaFileOutputStream);

				// Set only after the whole copy has completed.
				mediaExtractedSuccessfully = true;
			} catch (Exception e) {
				DebugLog.errorWithMessage(TAG, "Parsing LiveStoryThumbnailResponse failed with Exception", e);
			}

			return mediaExtractedSuccessfully;
		} catch (Exception e) {
			DebugLog.errorWithMessage(TAG, "Parsing LiveStoryThumbnailResponse failed with Exception", e);
			return false;
		} finally {
			IOUtils.closeQuietly(mediaInputStream);
			IOUtils.closeQuietly(mediaTempFileInputStream);
			IOUtils.closeQuietly(mediaTempFileOutputStream);
			IOUtils.closeQuietly(mediaFileOutputStream);

			// Clean up temp file
			boolean hasDeleted = mediaTempFile.delete();
			if(!hasDeleted) {
				FileDeleteLogger.logFailedDelete(TAG, mediaTempFile);
			}
		}
	}
}
