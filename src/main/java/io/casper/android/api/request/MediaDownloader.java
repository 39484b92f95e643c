package io.casper.android.api.request;

import android.content.Context;

import com.norvira.lib.okhttpwrapper.request.GetRequest;
import com.norvira.lib.okhttpwrapper.response.parser.ResponseParser;
import com.squareup.okhttp.ResponseBody;

import io.casper.android.api.model.ChatMessage;
import io.casper.android.api.model.MediaKeys;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.media.crypto.cipher.MediaDecryptor;
import io.casper.android.model.Account;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Downloads the media of a chat message by its media id, decrypts it with the message's key and iv
 * and writes it to the message's cache file. The result is true when a file was written.
 */
public class MediaDownloader extends GetRequest<Boolean> {

    public MediaDownloader(Context context, ChatMessage message) {
        // These values are read once, here; the parser below uses the captured media keys and
        // file, not later state.
        final MediaKeys media = message.getBody().getMedia();
        final File file = new InternalCacheManager(context).getCacheFile(message);
        Account account = new AccountStore(context).getActiveAccount();

        setRequestUrl(new SnapchatManager(context).getAppConfig().getRequests().getServer() + "/messaging/chat_media");
        addParam("username", account.getUsername());
        addParam("auth_token", account.getAuthToken());
        addParam("media_id", media.getMediaId());

        setResponseParser(new ResponseParser<Boolean>() {
            @Override
            public Boolean parse(ResponseBody body) throws Exception {
                InputStream inputStream = MediaDecryptor.decrypt(body.byteStream(), media.getKey(), media.getIv());
                // A null stream from the decryptor yields false, and the cache file is not opened
                // or touched.
                if (inputStream == null) {
                    return false;
                }
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    // An empty decrypted stream still creates or truncates the file but returns
                    // false; copy also returns -1 past 2 GB, which reads as false too.
                    return IOUtils.copy(inputStream, outputStream) > 0;
                } finally {
                    // Both streams are closed even when copying throws; the exception still
                    // reaches the caller.
                    IOUtils.closeQuietly(outputStream);
                    IOUtils.closeQuietly(inputStream);
                }
            }
        });
    }
}
