package io.casper.android.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Lets Picasso load a local .mp4 file: the result is a frame of the video, made the same way as
 * GenerateVideoThumbnailTask makes its thumbnail.
 */
public class VideoRequestHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        // Takes only file URIs whose path ends in ".mp4", matched case-sensitively, so ".MP4" goes
        // to Picasso's other handlers, as do content URIs.
        return data.uri != null && "file".equals(data.uri.getScheme())
                && data.uri.getPath() != null && data.uri.getPath().endsWith(".mp4");
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // ThumbnailUtils returns null when no frame can be read.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), Thumbnails.MINI_KIND);
        if (bitmap == null) {
            // Reported to Picasso as a failed load rather than a null bitmap.
            throw new IOException("No thumbnail for " + request.uri);
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
