/*
 * Restores a session from the active account stored in AccountStore. On a worker thread it passes
 * the account's username and auth token to SnapchatSessionUtil.injectCredentials. The Boolean
 * outcome is reported to the LoginCallback on the main thread.
 */
package io.casper.android.login;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import io.casper.android.session.SnapchatSessionUtil;
import io.casper.android.model.Account;
import io.casper.android.manager.AccountStore;

public class SnapchatLoginTask extends AsyncTask<Void, Void, Boolean>
{
  private Context mContext;
  private AccountStore mSnapchatAccountManager;

  private LoginCallback mListener;
  
  public SnapchatLoginTask(Context context, LoginCallback listener)
  {
    mContext = context;
    mListener = listener;
    mSnapchatAccountManager = new AccountStore(mContext);
  }
  
  @Override
  protected Boolean doInBackground(Void... params)
  {
    return loginAccount(params);
  }
  
  protected Boolean loginAccount(Void ... params)
  {
    Account account = mSnapchatAccountManager.getActiveAccount();
    
    if (account != null)
    {
      String username = account.getUsername();
      String authToken = account.getAuthToken();
      
      // Both values must be non-empty; a missing account, username or token yields false without
      // calling injectCredentials.
      if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(authToken))
      {
        return SnapchatSessionUtil.injectCredentials(username, authToken);
      }
    }
    
    return false;
  }
  
  @Override
  protected void onPostExecute(Boolean result)
  {
    notifyResult(result);
  }
  
  protected void notifyResult(Boolean result)
  {
    if (mListener != null)
    {
      mListener.onResult(result);
    }
  }
  
  public interface LoginCallback
  {
    /**
     * Receives true only when injectCredentials returned true.
     */
    void onResult(boolean result);
  }
}
