/*
 * Obtains an auth token off the main thread and reports it to an AuthCallback on the main thread.
 * Credentials come from the constructor or, when passed as null, from GoogleAuthManager. A token
 * cached there is returned while unexpired and issued for matching credentials; otherwise
 * GoogleAuthRequest fetches a new one. The background step returns either the token String or an
 * Exception, and onPostExecute picks the callback method by that type.
 */
package io.casper.android.login;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import io.casper.android.google.auth.exception.GoogleAuthException.ErrorType;
import io.casper.android.google.auth.exception.GoogleAuthException;
import io.casper.android.google.auth.request.GoogleAuthRequest;
import io.casper.android.manager.GoogleAuthManager;

public class AuthTokenTask extends AsyncTask<Void, Void, Object>
{
  private Context mContext;
  private GoogleAuthManager mGoogleAuthManager;
  
  private String mEmail;
  private String mPassword;
  
  private AuthCallback mCallback;
  
  public AuthTokenTask(Context context, String email, String password, AuthCallback callback)
  {
    mContext = context;
    mGoogleAuthManager = new GoogleAuthManager(mContext);
    
    mEmail = email;
    mPassword = password;
    mCallback = callback;
  }
  
  @Override
  public Object doInBackground(Void... params)
  {
    return fetchAuthToken(params);
  }
  
  public Object fetchAuthToken(Void ...params)
  {
    // A null argument means "use the stored credentials"; an empty string is kept as it is and
    // fails the emptiness check below.
    if (mEmail == null)
    {
      mEmail = mGoogleAuthManager.getEmail();
    }
    
    if (mPassword == null)
    {
      mPassword  = mGoogleAuthManager.getPassword();
    }
    
    Object result = null;
    
    if (TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPassword))
    {
      // The exception is returned, not thrown, so onPostExecute delivers it through onError.
      result = new GoogleAuthException(ErrorType.BAD_AUTHENTICATION);
    }
    else
    {
      // The cached token is reused only while unexpired and issued for the same credentials
      if (System.currentTimeMillis() > mGoogleAuthManager.getTokenExpires() || !mEmail.equals(mGoogleAuthManager.getEmail()) || !mPassword.equals(mGoogleAuthManager.getPassword()))
      {
        try
        {
          String token = new GoogleAuthRequest(mContext, mEmail, mPassword).executeSync();
          
          // Only the token and its expiry are stored, not the credentials, so a token is stored only
          // when issued for the stored credentials; one for other credentials is not reused.
          if (mEmail.equals(mGoogleAuthManager.getEmail()) && mPassword.equals(mGoogleAuthManager.getPassword()))
          {
            mGoogleAuthManager.setToken(token);
            // The expiry is an absolute time. For example, a token stored at 1,000 ms with a valid
            // period of 500 ms expires at 1,500, and a call at 1,501 fetches again.
            mGoogleAuthManager.setTokenExpires(System.currentTimeMillis() + mGoogleAuthManager.getTokenValidMillis());
          }
          
          result = token;
        }
        catch (Exception exception)
        {
          // Any failure of the request, including one raised while storing the token above,
          // becomes the result instead of propagating.
          result = exception;
        }
      }
      else
      {
        result = mGoogleAuthManager.getToken();
      }
    }
    
    return result;
  }

  @Override
  public void onPostExecute(Object result)
  {
    if (mCallback != null)
    {
      // Any other result, such as a null cached token, reaches neither callback method.
      if (result instanceof String)
      {
        mCallback.onSuccess((String)result);
      }
      else if(result instanceof Exception)
      {
        mCallback.onError((Exception)result);
      }
    }
  }
  
  public interface AuthCallback
  {
    void onSuccess(String token);
    void onError(Exception exception);
  }
}
