/*
 * Downloads a story blob into a temporary cache file, checks its size against the declared content
 * length, then decrypts it with the story's media key and IV. The decrypted data is either written
 * straight to the story's media file or, when the story is zipped, unpacked so that entries named
 * media and overlay land in the story's media and overlay files. parse returns a MediaFileHolder
 * naming the files written, or null on failure, and deletes the temporary file whether parsing
 * succeeded or not.
 */
package io.casper.android.media.response;

import android.content.Context;

import com.squareup.okhttp.ResponseBody;

import io.casper.android.manager.InternalCacheManager;
import io.casper.android.media.crypto.cipher.MediaDecryptor;
import io.casper.android.api.model.Story;
import io.casper.android.media.files.MediaFileHolder;
import io.casper.android.net.parser.ResponseParser;
import io.casper.android.net.progress.DownloadProgressListener;
import io.casper.android.log.DebugLog;
import io.casper.android.log.FileDeleteLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.CipherInputStream;

import org.apache.commons.io.IOUtils;

public class AuthStoryBlobResponseParser implements ResponseParser {
	/**
	 * Constants
	 */
	private static final String 		TAG = "AuthStoryBlobResponseParser";
	
	/**
	 * Private Fields
	 */
	private Context 					mContext;
	/**
	 * Supplies the media key, IV and zipped flag, and selects the cache files the output is
	 * written to.
	 */
	private Story 						mStory;
	/**
	 * Optional; when null, no progress is reported.
	 */
	private DownloadProgressListener 	mDownloadProgressListener;
	private InternalCacheManager 		mInternalCacheManager;
	
	/**
	 * Public Constructor
	 * @param story
	 * @param context
	 */
	public AuthStoryBlobResponseParser(Context context, Story story) {
		// Delegates with a null listener, so this parser reports no download progress.
		this(context, story, null);
	}
	
	/**
	 * Public Constructor
	 * @param story
	 * @param context
	 * @param downloadProgressListener
	 */
	public AuthStoryBlobResponseParser(Context context, Story story, DownloadProgressListener downloadProgressListener) {
		mContext 					= context;
		mStory 						= story;
		mDownloadProgressListener 	= downloadProgressListener; 
		mInternalCacheManager 		= new InternalCacheManager(mContext);
	}

	/**
	 * Adapts parse to the ResponseParser interface; callers receive a MediaFileHolder or null
	 * typed as Object.
	 */
	public Object parseResponse(ResponseBody responseBody) throws Exception {
		return parse(responseBody);
	}
	
	/**
	 * Public Method to parse the Response
	 * @param responseBody
	 */

	public MediaFileHolder parse(ResponseBody responseBody) throws Exception {
		// Declarations
		InputStream			mediaInputStream;
		FileOutputStream	mediaTempFileOutputStream;
		FileInputStream		mediaTempFileInputStream;
		CipherInputStream 	mediaInputStreamDecrypted;
		FileOutputStream 	mediaFileOutputStream;
		long 				totalSize;
		long 				totalWrittenSize;
		File 				mediaTempFile;
		File 				mediaFile;
		File 				mediaOverlayFile;
		MediaFileHolder mediaFileHolder;

		// Initialisations
		mediaInputStream 		= responseBody.byteStream();
		mediaTempFileOutputStream 	= null;
		mediaTempFileInputStream 	= null;
		mediaInputStreamDecrypted = null;
		mediaFileOutputStream 	= null;
		// OkHttp reports -1 when the length is unknown; the progress call and the size check both
		// require totalSize > 0, so an unknown length turns both off.
		totalSize 				= responseBody.contentLength();
		totalWrittenSize 		= 0;
		mediaTempFile 			= mInternalCacheManager.getTempFile();
		mediaFile 				= mInternalCacheManager.getMediaFile(mStory);
		mediaOverlayFile 		= mInternalCacheManager.getOverlayFile(mStory);
		mediaFileHolder 		= null;

		// The blob is fully stored before decryption so its length can be validated before any
		// output file is opened.
		try {
			// Write the entire Stream to a regular file.
			mediaTempFileOutputStream = new FileOutputStream(mediaTempFile);

			byte[] buffer = new byte[1024];
			int bytesRead;

			while ((bytesRead = mediaInputStream.read(buffer)) != -1) {
				totalWrittenSize += bytesRead;
				// Multiplying before dividing keeps a whole percentage: with 2048 bytes expected
				// and 1024 written, 1024 * 100 / 2048 = 50, whereas 1024 / 2048 * 100 would give
				// 0.
				if (mDownloadProgressListener != null && totalSize > 0)
					mDownloadProgressListener.onProgress((totalWrittenSize * 100) / totalSize);
				mediaTempFileOutputStream.write(buffer, 0, bytesRead);
			}

			// Check for correct size
			long fileSize = mediaTempFile.length();
			// An empty file is always rejected; a mismatch only counts when the length is known,
			// so 2000 bytes written against 2048 declared returns null.
			if (fileSize == 0 || (totalSize > 0 && fileSize != totalSize)) {
				DebugLog.debug(TAG, "Failed to write entire Response Stream to Temporary File");
				return null;
			}

			// Decrypt Stream into a CipherInputStream
			mediaTempFileInputStream = new FileInputStream(mediaTempFile);
			// The cipher stream decrypts lazily while it is read; a null result means decryption
			// could not be set up.
			mediaInputStreamDecrypted = MediaDecryptor.decrypt(
					mediaTempFileInputStream,
					mStory.getMediaKey(),
					mStory.getMediaIv()
			);

			// Decrypting failed
			if (mediaInputStreamDecrypted == null) {
				return null;
			}

			// Initialize MediaFileHolder
			mediaFileHolder = new MediaFileHolder();

			// Zipped?
			if (mStory.isZipped()) {
				// Explode ZIP file
				ZipInputStream mediaZipStream = new ZipInputStream(mediaInputStreamDecrypted);

				try {
					// Entries are matched by name prefix and any other entry is skipped, since
					// getNextEntry moves past unread data; if nothing matches, the holder is
					// returned with no files set.
					ZipEntry zipEntry = mediaZipStream.getNextEntry();

					while (zipEntry != null) {
						FileOutputStream zippedFileOutputStream = null;
						String zippedFileName = zipEntry.getName();

						// Media file
						if (zippedFileName.startsWith("media")) {
							try {
								// The target is truncated on open, so a later entry with the same
								// prefix replaces an earlier one.
								zippedFileOutputStream = new FileOutputStream(mediaFile);
								IOUtils.copyLarge(mediaZipStream, zippedFileOutputStream);

								mediaFileHolder.setMediaFile(mediaFile);
							} catch (Exception e) {
								DebugLog.errorWithMessage(TAG, "Extracting Media File from Zip failed with Exception", e);
								mediaFileHolder = null;
							} finally {
								IOUtils.closeQuietly(zippedFileOutputStream);
							}

							// Overlay file
						} else if (zippedFileName.startsWith("overlay")) {
							try {
								zippedFileOutputStream = new FileOutputStream(mediaOverlayFile);
								IOUtils.copyLarge(mediaZipStream, zippedFileOutputStream);

								mediaFileHolder.setOverlayFile(mediaOverlayFile);
							} catch (Exception e) {
								DebugLog.errorWithMessage(TAG, "Extracting Overlay File from Zip failed with Exception", e);
								mediaFileHolder = null;
							} finally {
								IOUtils.closeQuietly(zippedFileOutputStream);
							}
						}

						// Break out early in case of any error
						if (mediaFileHolder == null) {
							// A null holder marks failure, and the loop stops so no further
							// entries are written.
							break;
						}

						zipEntry = mediaZipStream.getNextEntry();
					}
				} catch (Exception e) {
					// Reached when reading the next entry itself fails, such as on a corrupt
					// archive.
					DebugLog.debug(TAG, "Extracting Files from Zip failed with Exception", e);
					mediaFileHolder = null;
				} finally {
					// Closing the zip stream also closes the cipher stream beneath it.
					IOUtils.closeQuietly(mediaZipStream);
				}

				// Otherwise just copy the File
			} else {
				try {
					mediaFileOutputStream = new FileOutputStream(mediaFile);
					// Decryption actually runs during this copy, so a bad key or corrupt data
					// fails here and drops the holder.
					IOUtils.copyLarge(mediaInputStreamDecrypted, mediaFileOutputStream);

					mediaFileHolder.setMediaFile(mediaFile);
				} catch (Exception e) {
					DebugLog.errorWithMessage(TAG, "Parsing AuthStoryBlobResponse failed with Exception", e);
					mediaFileHolder = null;
				} finally {
					IOUtils.closeQuietly(mediaFileOutputStream);
				}
			}

			return mediaFileHolder;
		} catch (Exception e) {
			DebugLog.errorWithMessage(TAG, "Parsing AuthStoryBlobResponse failed with Exception", e);
			return null;
		} finally {
			// Streams never opened are still null; closeQuietly skips nulls and swallows close
			// errors.
			IOUtils.closeQuietly(mediaInputStream);
			IOUtils.closeQuietly(mediaTempFileOutputStream);
			IOUtils.closeQuietly(mediaTempFileInputStream);
			IOUtils.closeQuietly(mediaInputStreamDecrypted);
			IOUtils.closeQuietly(mediaFileOutputStream);

			// Clean up temp file
			boolean hasDeleted = mediaTempFile.delete();
			if(!hasDeleted) {
				FileDeleteLogger.logFailedDelete(TAG, mediaTempFile);
			}
		}
	}
}
