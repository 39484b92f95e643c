/*
 * Hosts a ConversationFragment for one conversation, received as JSON in the "conversation" extra,
 * inside a layout with a toolbar and a banner ad. onCreate decodes the JSON for its own menu
 * actions and passes the unchanged string on to the fragment as its argument. The reply action
 * asks the account manager to reply to the other participant. The messages action only shows an
 * info dialog. The clear action sends a ClearConversationRequest behind a progress dialog and
 * closes the screen on HTTP 200. On any other result it offers a retry dialog that reruns the same
 * request with the same callback.
 */
package io.casper.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.fragments.ConversationFragment;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.net.http.callback.HttpCallback;
import io.casper.android.api.model.Conversation;
import io.casper.android.network.request.ClearConversationRequest;
import io.casper.android.util.SnapUtils;

public class ConversationActivity extends BaseActivity
{
    /**
     * Context for the base activity
     */
    private Context mContext;

    /**
     * Toolbar
     */
    private Toolbar mToolbar;

    /**
     * Frame layout
     */
    private FrameLayout mFragmentContainer;

    /**
     * Our conversation
     */
    private Conversation mConversation;

    /**
     * For displaying ads
     */
    private CasperAdManager mAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Check if authenticated
        if (!ensureLoggedIn())
        {
            // Returning before setContentView leaves the screen with no layout and no fragment
            // when the user is not logged in.
            return;
        }

        setContentView(R.layout.activity_fragment_container);

        mContext = this;

        // Ads
        mAdManager = new CasperAdManager(mContext);

        // Setup a toolbar manually
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

        // Setup the toolbar into the action bar
        setSupportActionBar(mToolbar);

        // Ads
        mAdManager.showBannerAd((LinearLayout) findViewById(R.id.adView));

        // Enable the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get gson data from intent
        String conversationJson = getIntent().getStringExtra("conversation");
        // The decoded object is used only by the menu handlers; the fragment receives the raw JSON
        // string instead.
        mConversation = new Gson().fromJson(conversationJson, Conversation.class);

        // After a restore the fragment manager has already restored the fragment.
        if (savedInstanceState == null)
        {
            // Create a bundle
            Bundle bundle = new Bundle(1);
            // The bundle is sized for its one entry, and the JSON is passed under the same
            // "conversation" key the intent used.
            bundle.putString("conversation", conversationJson);

            // Create the conversation fragment
            ConversationFragment conversationFragment = new ConversationFragment();
            conversationFragment.setArguments(bundle);

            // Grab the fragment manager
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment goes into the container found in activity_fragment_container, so that
            // layout must provide the fragmentContainer id.
            transaction.add(mFragmentContainer.getId(), conversationFragment);

            // Commit the transactions
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is inflated after the base class adds its own items, and returning true makes
        // the menu show.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_conversation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                return true;
            }
            case R.id.action_reply:
            {
                // SnapUtils picks the participant who is not the signed-in account, and the reply
                // starts while this screen stays open.
                mSnapchatAccountManager.replyToSnap(SnapUtils.getOtherUsername(mSnapchatAccount, mConversation));
                return true;
            }
            case R.id.action_messages:
            {
                // Show an info dialog
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(mContext);
                dialogBuilder.title(R.string.title_info);
                dialogBuilder.content(R.string.info_chat_unavailable);
                dialogBuilder.positiveText(R.string.button_ok);

                DialogWrapper dialogWrapper = new DialogWrapper(dialogBuilder.build());
                dialogWrapper.show();

                return true;
            }
            case R.id.action_clear_conversation:
            {
                // Build a progress dialog
                MaterialDialog.Builder progressBuilder = new MaterialDialog.Builder(mContext);
                progressBuilder.progress(true, 0);
                progressBuilder.content(getString(R.string.info_deleting));

                // The dialog is final so the asynchronous callbacks, and the retry button, can
                // dismiss and re-show this same instance.
                final MaterialDialog progressDialog = progressBuilder.build();

                // Show it
                DialogWrapper progressWrapper = new DialogWrapper(progressDialog);
                progressWrapper.show();

                // Now create a new request
                final ClearConversationRequest request = new ClearConversationRequest(mContext, mConversation);
                request.executeAsync(new HttpCallback<Void>()
                {
                    @Override
                    public void onSuccess(Response response, Void result)
                    {
                        // The spinner is dismissed before the status check so that both outcomes
                        // close it.
                        progressDialog.dismiss();

                        // Check for success
                        if (response.code() == 200)
                        {
                            Toast.makeText(mContext, R.string.info_deleted, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else
                        {
                            // Only status 200 counts as cleared. Any other code, for example 204
                            // or 500, is sent to onFailure, which shows the HTTP reason phrase as
                            // the error text.
                            onFailure(response, new Exception(response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Response response, Throwable exception)
                    {
                        progressDialog.dismiss();

                        // Build dialog
                        MaterialDialog.Builder retryBuilder = new MaterialDialog.Builder(mContext);
                        retryBuilder.title(R.string.title_error_occurred);
                        // When the failure comes from a non-200 response, this text is
                        // response.message(), the status line's reason phrase, such as "Not
                        // Found".
                        retryBuilder.content(exception.getMessage());
                        retryBuilder.positiveText(R.string.button_retry);
                        retryBuilder.negativeText(R.string.button_cancel);
                        // The callback keeps a reference to itself so that Retry reuses it. Each
                        // retry therefore leads back into the same success and failure handling,
                        // repeating until the request succeeds or the user cancels.
                        final HttpCallback<Void> httpCallback = this;
                        retryBuilder.callback(new MaterialDialog.ButtonCallback()
                        {
                            @Override
                            public void onPositive(MaterialDialog dialog)
                            {
                                // Show progress to user
                                progressDialog.show();

                                // Retry the request
                                request.executeAsync(httpCallback);
                            }
                        });
                        retryBuilder.show();
                    }
                });
                // The handler returns true at once; the outcome arrives later through the
                // callback.
                return true;
            }
        }
        return false;
    }
}
