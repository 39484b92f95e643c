package io.casper.android.net.request.download;

import android.content.Context;

import com.squareup.okhttp.Response;

import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.FileResponseParser;
import io.casper.android.net.parser.ResponseParser;
import io.casper.android.net.progress.DownloadProgressListener;

import java.io.File;

/**
 * Downloads a URL into a file, reporting the progress in percent when a listener is given. The
 * callback gets true once the whole file is written, and false for an answer that is not 2xx
 * (its body, such as an error page, is never written).
 */
public class DownloadRequest extends HttpRequest<Boolean> {

    private String mUrl;
    private File mFile;
    private DownloadProgressListener mDownloadProgressListener;

    public DownloadRequest(Context context, String url, File file) {
        this(context, url, file, null);
    }

    public DownloadRequest(Context context, String url, File file, DownloadProgressListener downloadProgressListener) {
        super(context);
        mUrl = url;
        mFile = file;
        mDownloadProgressListener = downloadProgressListener;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected ResponseParser<Boolean> getResponseParser() {
        return new FileResponseParser(mFile, mDownloadProgressListener);
    }

    @Override
    public void executeAsync(final ResponseCallback<Boolean> callback) {
        super.executeAsync(callback == null ? null : new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Response response, Boolean written) {
                callback.onSuccess(response, written != null && written);
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                callback.onFailure(response, throwable);
            }
        });
    }
}
