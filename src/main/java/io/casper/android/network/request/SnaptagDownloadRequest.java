package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.manager.AccountStore;
import io.casper.android.manager.SnapFiles;
import io.casper.android.model.Account;
import io.casper.android.net.request.download.DownloadRequest;

/**
 * Downloads the active account's snap tag image from the messaging service into
 * SnapFiles.getSnapTagFile(username).
 */
public class SnaptagDownloadRequest extends DownloadRequest {

    public SnaptagDownloadRequest(Context context) {
        this(context, new AccountStore(context).getActiveAccount());
    }

    private SnaptagDownloadRequest(Context context, Account account) {
        super(context, null, new SnapFiles(context).getSnapTagFile(account.getUsername()));
        addAccount(account);
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/snaptag");
    }

    @Override
    protected String getMethod() {
        return "POST";
    }
}
