/*
 * Runs the main screen after login. onCreate builds a navigation drawer with one profile per
 * stored account, a four-page pager of snaps, stories, friends and friend requests, a banner ad,
 * and a bottom sheet for picking gallery media, then acts on any extras in the launching intent.
 * Drawer items and toolbar menu entries lead to pager pages, other activities, web pages or
 * dialogs. Gallery picks and camera captures come back through onActivityResult, which passes a
 * local file path and a media type to EditorActivity. Several fields carry state between these
 * callbacks: mCurrentPage drives back handling, mCaptureFile carries the camera output path across
 * the capture round trip, and mChatSession is opened in onResume and closed in onPause. Most
 * fields are assigned only inside the ensureLoggedIn branch of onCreate, so the other methods
 * assume that branch ran.
 */
package io.casper.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.heinrichreimersoftware.materialdrawer.DrawerView;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerHeaderItem;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerProfile;
import com.squareup.okhttp.Response;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.adapter.FragmentListPagerAdapter;
import io.casper.android.analytics.event.MultipleAccountsEvent;
import io.casper.android.analytics.event.OpenLinkEvent;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.api.request.AddonsRequest;
import io.casper.android.api.request.ConfigRequest;
import io.casper.android.api.response2.AddonsResponse;
import io.casper.android.api.response2.ConfigResponse;
import io.casper.android.camera.CameraActivity;
import io.casper.android.model.Account;
import io.casper.android.database.AccountTable;
import io.casper.android.dialog.RedeemCreditsDialog;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.fragments.FriendRequestsFragment;
import io.casper.android.fragments.FriendsFragment;
import io.casper.android.fragments.SnapsFragment;
import io.casper.android.fragments.StoriesFragment2;
import io.casper.android.log.DebugLog;
import io.casper.android.login.SnapchatLoginTask;
import io.casper.android.manager.AddonManager;
import io.casper.android.manager.AnalyticsManager;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.manager.GoogleAuthManager;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.LearntPreferences;
import io.casper.android.manager.RoutingPreferences;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.manager.SuperSonicManager;
import io.casper.android.manager.UpdateManager;
import io.casper.android.chat.ChatSession;
import io.casper.android.network.request.LogoutRequest;
import io.casper.android.notifications.AlarmManagerBroadcastReceiver;
import io.casper.android.util.AppUtils;
import io.casper.android.util.FilePathResolver;
import io.casper.android.util.MemoryUtil;
import io.casper.android.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extends BaseActivity, from which it uses ensureLoggedIn, mSnapchatAccount and
 * mSnapchatAccountManager; none of these three is declared in this class, so their behaviour comes
 * from the parent.
 */
public class MainActivity extends BaseActivity {

    /**
     * Log tag passed to MemoryUtil and DebugLog, so memory snapshots and schedule messages from
     * this screen can be filtered together.
     */
    private static final String TAG = "MainActivity";

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. Gallery photo
     * picks and gallery video picks both use PHOTO_SELECT, and the media type is worked out later
     * from the returned file path rather than from the request code.
     */
    private static final int PHOTO_SELECT = 1000;
    private static final int PHOTO_CAPTURE = 1001;

    /**
     * Set to this activity in onCreate and used for dialogs, intents and toasts, including inside
     * anonymous listeners where the keyword this would refer to the listener instead of the
     * activity.
     */
    private Context mContext;

    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    /**
     * Offerwall mediation agent. It is assigned only when mSuperSonicManager.isEnabled() returns
     * true in onCreate, which is the same condition under which the drawer items that call
     * showOfferwall are added.
     */
    private Supersonic mMediationAgent;

    private DrawerLayout mDrawerLayout;
    private BottomSheetLayout mBottomSheetLayout;
    private DrawerView mDrawerView;
    /**
     * Shared indeterminate progress dialog built once in onCreate. checkPurchases shows it while
     * the addons request runs, and both request callbacks dismiss it.
     */
    private MaterialDialog mProgressDialog;
    /**
     * AccountTable singleton. onCreate reads it once to build a drawer profile for each stored
     * account.
     */
    private AccountTable mSnapchatAccountsTable;

    private SnapchatManager mSnapchatManager;

    private CasperAdManager mAdManager;
    private GoogleAuthManager mGoogleAuthManager;
    private AddonManager mAddonManager;
    private UpdateManager mUpdateManager;
    private LearntPreferences mLearnManager;
    private InternalCacheManager mInternalCacheManager;
    private AppSettings mSettingsManager;
    private RoutingPreferences mRoutingManager;
    private SuperSonicManager mSuperSonicManager;

    private FragmentListPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Index of the selected pager page, kept up to date by the page change listener. onBackPressed
     * reads it to choose between returning to page 0 and finishing.
     */
    private int mCurrentPage = 0;

    /**
     * Bottom sheet menu built at the end of onCreate and shown by showGalleryMenu. Its two items
     * start a photo picker or a video picker for a result.
     */
    private MenuSheetView mMenuSheetView;

    /**
     * Output file for a stock camera capture. openCamera sets it before the capture intent starts
     * and onActivityResult reads it for PHOTO_CAPTURE. It is saved to and restored from the
     * instance state, because the activity can be recreated while the camera app is in the
     * foreground.
     */
    private File mCaptureFile;

    /**
     * Chat connection created in onResume when pinging is enabled and disconnected in onPause.
     * Each resume with pinging enabled replaces it with a new session object.
     */
    private ChatSession mChatSession;

    @Override
    public void onResume() {
        // Runs on every return to the foreground, so the progress bar tint and the chat session
        // are re-established after each pause, not just after onCreate.
        super.onResume();

        //
        // Reapply the toolbar progress bar colour
        //
        UiUtils.setProgressBarColorFilter(mProgressBar, UiUtils.WHITE_COLOUR_FILTER);

        MemoryUtil.logMemory(TAG, "onResume");

        // The setting is read on each resume, so turning pinging on or off takes effect the next
        // time the screen comes back without recreating the activity.
        if (mSnapchatManager.isChatSessionPingEnabled()) {
            mChatSession = new ChatSession(mContext);
            mChatSession.connect();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the capture file's absolute path is stored, under the key capture_file. Nothing is
        // written when no capture is pending, so a later restore reads null for that key.
        super.onSaveInstanceState(outState);

        if (mCaptureFile != null) {
            outState.putString("capture_file", mCaptureFile.getAbsolutePath());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing key returns null, which clears mCaptureFile instead of leaving a stale file
        // from an earlier capture.
        String cacheFile = savedInstanceState.getString("capture_file");
        mCaptureFile = cacheFile != null ? new File(cacheFile) : null;
    }

    /**
     * Back is handled in three steps. An open drawer is closed first; otherwise a pager that is
     * not on page 0 returns to page 0; only on page 0 with the drawer closed does the activity
     * finish. Example: on the friends page (index 2) with the drawer closed, the first press shows
     * snaps and the second finishes.
     */
    @Override
    public void onBackPressed() {
        //
        // Backbutton should close the drawer first
        //
        if (mDrawerLayout != null
                && mDrawerView != null
                && mDrawerLayout.isDrawerOpen(mDrawerView)) {
            // Closing the drawer consumes the press, so the pager page stays where it was until
            // the next back press.
            mDrawerLayout.closeDrawer(mDrawerView);
        }

        //
        // If we are not on the first page, move there
        //
        else if (mViewPager != null
                && mCurrentPage != 0) {
            // The page change listener resets mCurrentPage to 0 when this selection lands, so the
            // following back press reaches finish.
            mViewPager.setCurrentItem(0);
        } else {
            // Finishing is used instead of the default back behaviour, so the three-step order
            // above is the only back path for this screen.
            finish();
        }
    }

    /**
     * The null check covers resumes in which pinging was disabled and no session was ever created.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mChatSession != null) {
            mChatSession.disconnect();
        }
    }

    /**
     * Everything after super.onCreate runs only when ensureLoggedIn returns true; otherwise no
     * layout is set and the fields stay null. Setup happens in dependency order: context and
     * managers, layout, the views found in it, drawer contents, pager, banner ad, intent extras,
     * background requests, offerwall and finally the gallery sheet.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ensureLoggedIn()) {
            MemoryUtil.logMemory(TAG, "onCreate");

            // Assigned first because the managers, dialog builders and drawer listeners below all
            // take this context.
            mContext = this;

            mSnapchatAccountsTable = AccountTable.getInstance();

            // Each manager is a new instance built with the activity context. Later drawer and
            // menu handlers read settings through these instances.
            mAdManager = new CasperAdManager(mContext);
            mGoogleAuthManager = new GoogleAuthManager(mContext);
            mAddonManager = new AddonManager(mContext);
            mUpdateManager = new UpdateManager(mContext);
            mLearnManager = new LearntPreferences(mContext);
            mInternalCacheManager = new InternalCacheManager(mContext);
            mSettingsManager = new AppSettings(mContext);
            mRoutingManager = new RoutingPreferences(mContext);
            mSuperSonicManager = new SuperSonicManager(mContext);
            mSnapchatManager = new SnapchatManager(mContext);

            // The layout must be set before any of the findViewById calls that follow, or they
            // would return null.
            setContentView(R.layout.activity_main);

            //
            // Initialize the progress dialog
            //
            MaterialDialog.Builder progressDialogBuilder = new MaterialDialog.Builder(mContext);
            progressDialogBuilder.progress(true, 0);
            progressDialogBuilder.content(mContext.getString(R.string.info_one_moment));
            mProgressDialog = progressDialogBuilder.build();
            // Non-cancelable, so the user can't dismiss the loader while the purchases request is
            // still running; only the request callbacks close it.
            mProgressDialog.setCancelable(false);

            //
            // Setup toolbar
            //
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            // The progress bar is looked up inside the toolbar because it is part of the toolbar
            // layout. setProgressVisible later toggles this same view.
            mProgressBar = (ProgressBar) mToolbar.findViewById(R.id.toolbarProgressBar);

            UiUtils.setProgressBarColorFilter(mProgressBar, UiUtils.WHITE_COLOUR_FILTER);

            // Must come before the getSupportActionBar calls further down, which otherwise have no
            // action bar to configure.
            setSupportActionBar(mToolbar);

            //
            // Init the drawer
            //
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            // The drawer view is the child that isDrawerOpen and closeDrawer are called with
            // throughout this class.
            mDrawerView = (DrawerView) findViewById(R.id.drawer);

            //
            // Init the bottomsheet
            //
            mBottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomsheet);

            //
            // Get a list of currently logged in accounts
            //
            List<Account> accountList = mSnapchatAccountsTable.findAll();

            //
            // Create a user drawer profile for every account, current account first
            //
            accountList.remove(mSnapchatAccount);
            accountList.add(0, mSnapchatAccount);
            for (Account account : accountList) {
                // The avatar letter is the first character of the upper-cased username, so bob
                // becomes B. Locale.US keeps the upper-casing independent of the device language.
                // An empty username would make substring(0, 1) throw
                // StringIndexOutOfBoundsException.
                String accountText = account.getUsername()
                        .toUpperCase(Locale.US).substring(0, 1);

                // Every avatar uses the same theme colour, so only the letter tells the profiles
                // apart.
                int accountColour = getResources().getColor(R.color.theme_primary);

                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(accountText, accountColour);

                // The profile id is the account's database id and the name is the username; the
                // switch listener below looks the account up by that name.
                DrawerProfile profile = new DrawerProfile()
                        .setAvatar(drawable)
                        .setId(account.getId())
                        .setName(account.getUsername());
                // The email is shown as the description only when it is non-empty; otherwise the
                // profile shows just the username.
                if (!TextUtils.isEmpty(account.getEmail())) {
                    profile.setDescription(account.getEmail());
                }

                profile.setBackground(getResources().getDrawable(R.drawable.background_navigation));

                //
                // Add the account to the drawerview
                //
                mDrawerView.addProfile(profile);
            }

            //
            // When a user switches accounts
            //
            mDrawerView.setOnProfileSwitchListener(new DrawerProfile.OnProfileSwitchListener() {
                @Override
                public void onSwitch(DrawerProfile oldProfile, long oldId, DrawerProfile newProfile, long newId) {
                    // The account is looked up by the profile's displayed name, which is the
                    // username set above. When no account matches, the active id is set to -1.
                    Account account = mSnapchatAccountManager.findAccount(newProfile.getName());
                    if (account != null) {
                        mSnapchatAccountManager.setActiveAccountId(account.getId());
                    } else {
                        // -1 marks that no account is active. The manage-accounts item uses the
                        // same value before relaunching to add a new account.
                        mSnapchatAccountManager.setActiveAccountId(-1);
                    }

                    //
                    // Lets recreate the MainActivity with the new account now
                    //
                    mSnapchatAccountManager.startLaunchActivity();

                    // Sent after the relaunch has been requested, tagged Switch to separate it
                    // from the Add action recorded by the manage-accounts item.
                    AnalyticsManager.sendEvent(
                            new MultipleAccountsEvent(mContext).setAccountAction("Switch"));

                }
            });

            //
            // Get snaps from Drawer
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_snaps))
                    .setTextPrimary(getString(R.string.title_snaps))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            mDrawerLayout.closeDrawer(mDrawerView);
                            // Drawer targets are tied to the order in which fragments are added to
                            // the pager below: snaps 0, stories 1, friends 2, friend requests 3.
                            // Reordering the fragments requires updating these indexes and the
                            // title switch.
                            mViewPager.setCurrentItem(0);
                        }
                    })
            );

            //
            // Get stories from drawer
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_stories))
                    .setTextPrimary(getString(R.string.title_stories))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            mDrawerLayout.closeDrawer(mDrawerView);
                            // Index 1 is StoriesFragment2, the second fragment in the pager list.
                            mViewPager.setCurrentItem(1);
                        }
                    })
            );

            //
            // View Saved Snaps
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_folder))
                    .setTextPrimary(getString(R.string.title_saved_snaps))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            //
                            // Show saved snaps
                            //
                            startActivity(new Intent(mContext, SavedSnapsActivity.class));
                            // The activity is started before the drawer is closed; either order
                            // leaves the drawer closed when the user returns.
                            mDrawerLayout.closeDrawer(mDrawerView);
                        }
                    }));

            //
            // Friends header
            //
            mDrawerView.addItem(new DrawerHeaderItem()
                    .setTitle(getString(R.string.title_friends)));

            //
            // Get friends from Drawer
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_friends))
                    .setTextPrimary(getString(R.string.title_friends))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            //
                            // This navigates to the selected fragment in the list
                            //
                            mDrawerLayout.closeDrawer(mDrawerView);
                            // Index 2 is FriendsFragment in the pager list.
                            mViewPager.setCurrentItem(2);
                        }
                    })
            );

            //
            // Get friend requests from Drawer
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_friend_requests))
                    .setTextPrimary(getString(R.string.title_friends_requests))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            //
                            // This navigates to the selected fragment in the list
                            //
                            mDrawerLayout.closeDrawer(mDrawerView);
                            // Index 3 is FriendRequestsFragment, the last fragment added to the
                            // pager.
                            mViewPager.setCurrentItem(3);
                        }
                    })
            );

            //
            // View Addons header
            //
            mDrawerView.addItem(new DrawerHeaderItem()
                    .setTitle(getString(R.string.title_addons)));

            //
            // Get addons from Drawer
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_get_extras))
                    .setTextPrimary(getString(R.string.title_get_addons))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            //
                            // This opens the addons page
                            //
                            mDrawerLayout.closeDrawer(mDrawerView);

                            //
                            // Open website
                            //
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRoutingManager.getAddonsUrl())));

                        }
                    })
            );

            //
            // Show get remove ads addon
            //
            if (!mAddonManager.isAdsEnabled()) {
                // This item is added only when isAdsEnabled() returns false. The check runs once
                // in onCreate, so a change is reflected only after the activity is recreated, for
                // example by the relaunch in checkPurchases.
                mDrawerView.addItem(new DrawerItem()
                        .setImage(getResources().getDrawable(R.drawable.ic_coin))
                        .setTextPrimary(getString(R.string.title_get_addons_ads))
                        .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                            @Override
                            public void onClick(DrawerItem item, long id, int position) {
                                //
                                // This opens the remove ads page
                                //
                                mDrawerLayout.closeDrawer(mDrawerView);

                                //
                                // Open website
                                //
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRoutingManager.getRemoveAdsUrl())));

                            }
                        })
                );
            }

            //
            // Check purchased addons
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_basket))
                    .setTextPrimary(getString(R.string.title_check_purchases))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            // Unlike the other items this leaves the drawer open; checkPurchases
                            // shows its own progress dialog over the screen.
                            checkPurchases();
                        }
                    })
            );

            //
            // Free addons section
            //
            if (mSuperSonicManager.isEnabled()) {
                // The free-addons header and its three items exist only when the offerwall manager
                // is enabled, the same condition under which mMediationAgent is assigned later in
                // onCreate, so their showOfferwall calls always find an assigned agent.
                mDrawerView.addItem(new DrawerHeaderItem()
                        .setTitle(getString(R.string.title_get_addons_for_free)));

                //
                // Explain how to get free addons
                //
                mDrawerView.addItem(new DrawerItem()
                        .setImage(getResources().getDrawable(R.drawable.ic_question_mark_grey))
                        .setTextPrimary(getString(R.string.title_get_addons_for_free_how))
                        .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                            @Override
                            public void onClick(DrawerItem item, long id, int position) {
                                //
                                // Open the explanation page
                                //
                                mDrawerLayout.closeDrawer(mDrawerView);
                                // Opens the explanation page in a browser through ACTION_VIEW with
                                // the URL from the routing preferences.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRoutingManager.getAddonsFreeHowUrl())));
                            }
                        })
                );

                //
                // Earn credits
                //
                mDrawerView.addItem(new DrawerItem()
                        .setImage(getResources().getDrawable(R.drawable.ic_star_grey))
                        .setTextPrimary(getString(R.string.title_get_addons_for_free_earn))
                        .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                            @Override
                            public void onClick(DrawerItem item, long id, int position) {
                                //
                                // Show offerwall
                                //
                                mDrawerLayout.closeDrawer(mDrawerView);
                                // Credits earned in the offerwall come back through
                                // mOfferwallListener.onOfferwallAdCredited, not through this click
                                // handler.
                                mMediationAgent.showOfferwall();
                            }
                        })
                );

                //
                // Start redeem credits
                //
                mDrawerView.addItem(new DrawerItem()
                        .setImage(getResources().getDrawable(R.drawable.ic_get_extras))
                        .setTextPrimary(getString(R.string.title_get_addons_for_free_redeem))
                        .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                            @Override
                            public void onClick(DrawerItem item, long id, int position) {
                                mDrawerLayout.closeDrawer(mDrawerView);

                                //
                                // Redeem credits
                                //
                                RedeemCreditsDialog redeemCreditsDialog = new RedeemCreditsDialog();
                                // The cast works because mContext is this activity. The callback
                                // lets the dialog send the user to the offerwall when they choose
                                // to earn more credits.
                                redeemCreditsDialog.showRedeemCredits((Activity) mContext, new RedeemCreditsDialog.RedeemCreditsCallback() {
                                    @Override
                                    public void onEarnCredits() {
                                        //
                                        // Show offerwall
                                        //
                                        mMediationAgent.showOfferwall();
                                    }
                                });
                            }
                        })
                );
            }

            //
            // Managers header
            //
            mDrawerView.addItem(new DrawerHeaderItem()
                    .setTitle(getString(R.string.title_managers)));

            //
            // Manage accounts in Drawer
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_key))
                    .setTextPrimary(getString(R.string.title_manage_accounts))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            //
                            // With the multiple accounts addon, go directly to login for a new account
                            //
                            if (mAddonManager.isMultipleAccountsEnabled()) {
                                // Uses the same sequence as a profile switch without a matching
                                // account: clear the active id to -1, then relaunch. The analytics
                                // action recorded is Add rather than Switch.
                                mSnapchatAccountManager.setActiveAccountId(-1);

                                //
                                // Lets recreate the MainActivity with the new account now
                                //
                                mSnapchatAccountManager.startLaunchActivity();

                                AnalyticsManager.sendEvent(
                                        new MultipleAccountsEvent(mContext).setAccountAction("Add"));

                            } else {
                                //
                                // Let user know they need to buy multiple accounts addon
                                //
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                                // Without the multiple accounts addon, this dialog only offers a
                                // link; the active account stays as it is.
                                builder.title(R.string.title_info);
                                builder.content(R.string.info_addon_multiple_accounts);
                                builder.positiveText(R.string.button_buy_addon);
                                builder.negativeText(R.string.button_cancel);
                                builder.callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // Buy opens the multiple accounts page in a browser;
                                        // Cancel only closes the dialog.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRoutingManager.getMultipleAccountsUrl())));
                                    }
                                });
                                builder.show();

                            }
                        }
                    })
            );

            //
            // Fonts in Drawer
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_abc_dark))
                    .setTextPrimary(getString(R.string.title_fonts))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            //
                            // Open fonts
                            //
                            mDrawerLayout.closeDrawer(mDrawerView);

                            // The drawer closes before the fonts activity opens, so it is closed
                            // when the user returns.
                            startActivity(new Intent(mContext, FontsActivity.class));
                        }
                    })
            );

            //
            // Follow me header
            //
            mDrawerView.addItem(new DrawerHeaderItem()
                    .setTitle(getString(R.string.title_follow_me)));

            //
            // Facebook
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_facebook))
                    .setTextPrimary(getString(R.string.title_facebook))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            //
                            // Open Facebook page
                            //
                            mDrawerLayout.closeDrawer(mDrawerView);
                            // AppUtils builds and starts the page intent, so this handler only
                            // closes the drawer first.
                            AppUtils.openFacebookPage(mContext);
                        }
                    })
            );

            //
            // Instagram
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_instagram))
                    .setTextPrimary(getString(R.string.title_instagram))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            //
                            // Open Instagram page
                            //
                            mDrawerLayout.closeDrawer(mDrawerView);
                            AppUtils.openInstagramPage(mContext);
                        }
                    })
            );


            //
            // Help header
            //
            mDrawerView.addItem(new DrawerHeaderItem()
                    .setTitle(getString(R.string.title_help)));

            //
            // Knowledge Base
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_forums))
                    .setTextPrimary(getString(R.string.title_knowledge_base))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            //
                            // Knowledge base
                            //
                            mDrawerLayout.closeDrawer(mDrawerView);
                            // An OpenLinkEvent is logged after the browser starts, recording the
                            // same knowledge base URL that was opened.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRoutingManager.getKnowledgeBaseUrl())));

                            //
                            // Log analytics
                            //
                            AnalyticsManager.sendEvent(
                                    new OpenLinkEvent(mContext).setLink(
                                            mRoutingManager.getKnowledgeBaseUrl()));
                        }
                    })
            );

            //
            // Show updates and announcements
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_forums))
                    .setTextPrimary(getString(R.string.title_announcements))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            //
                            // Open announcements
                            //
                            mDrawerLayout.closeDrawer(mDrawerView);
                            // Uses the same AppUtils call as the first-run announcements dialog
                            // further down in onCreate.
                            AppUtils.openAnnouncements(mContext);
                        }
                    })
            );

            //
            // Divider for settings and logout
            //
            mDrawerView.addDivider();

            //
            // Add settings drawer item
            //
            mDrawerView.addItem(new DrawerItem()
                    .setImage(getResources().getDrawable(R.drawable.ic_settings))
                    .setTextPrimary(getString(R.string.title_settings))
                    .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                        @Override
                        public void onClick(DrawerItem item, long id, int position) {
                            //
                            // Open out setting activity when settings clicked
                            //
                            mDrawerLayout.closeDrawer(mDrawerView);
                            // Settings opens OldSettingsActivity; values changed there, such as
                            // the default camera, are read the next time the related handler runs.
                            startActivity(new Intent(mContext, OldSettingsActivity.class));
                        }
                    })
            );

            //
            // Add logout drawer item
            //
            mDrawerView.addItem(new DrawerItem()
                            .setTextPrimary(getString(R.string.action_logout))
                            .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                                // Both buttons log out locally and clear the Google token; only
                                // Yes also executes a LogoutRequest for the server session. The
                                // callbacks are button callbacks, so dismissing the dialog without
                                // a button leaves the user logged in.
                                @Override
                                public void onClick(DrawerItem item, long id, int position) {
                                    //
                                    // Ask whether to also log out on the server
                                    //
                                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                                    builder.title(R.string.title_info);
                                    builder.content(R.string.info_logout_server);
                                    builder.positiveText(R.string.button_yes);
                                    builder.negativeText(R.string.button_no);
                                    builder.callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            // The server request is the only step that differs
                                            // between the two buttons; the local logout lines
                                            // after it are the same in both callbacks.
                                            new LogoutRequest(mContext).execute();

                                            //
                                            // Log out locally
                                            //
                                            mSnapchatAccountManager.logOut();
                                            // Clearing the Google token together with the local
                                            // logout keeps the next login from reusing the
                                            // previous token.
                                            mGoogleAuthManager.clearToken();
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);

                                            //
                                            // Log out locally
                                            //
                                            mSnapchatAccountManager.logOut();
                                            mGoogleAuthManager.clearToken();
                                        }

                                    });
                                    builder.show();

                                }

                            }));


            //
            // Toggle the drawer from the toolbar
            //
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                    R.string.action_open_drawer, R.string.action_close_drawer);
            // The toggle listens to drawer events to animate the toolbar icon. setDrawerListener
            // replaces any listener set earlier on this DrawerLayout.
            mDrawerLayout.setDrawerListener(drawerToggle);
            // Both flags are needed for the toolbar navigation button to appear and respond, so
            // the toggle can open the drawer from the toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // Called after the flags are set so the icon matches the drawer's current open or
            // closed state.
            drawerToggle.syncState();

            //
            // On toolbar long press
            //
            mToolbar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext, "#Casper", Toast.LENGTH_SHORT).show();
                    // Returning true consumes the long press so no normal click follows it.
                    return true;
                }
            });

            //
            // Initialize ViewPager
            //
            mViewPager = (ViewPager) findViewById(R.id.viewPager);

            //
            // Setup fragments
            //
            List<Fragment> fragments = new ArrayList<Fragment>();
            fragments.add(new SnapsFragment());
            fragments.add(new StoriesFragment2());
            fragments.add(new FriendsFragment());
            fragments.add(new FriendRequestsFragment());
            // The adapter receives the fragment list in display order; this order defines the
            // indexes used by the drawer items, the title switch and onBackPressed.
            mPagerAdapter = new FragmentListPagerAdapter(this, getSupportFragmentManager(), fragments);
            mViewPager.setAdapter(mPagerAdapter);
            // A limit of size - 1 (3 for four fragments) keeps every page alive offscreen, so
            // switching pages never recreates a fragment.
            mViewPager.setOffscreenPageLimit(fragments.size() - 1);
            // Only onPageSelected is overridden. It records the page and sets the toolbar title
            // for it.
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    //
                    // Save position
                    //
                    mCurrentPage = position;

                    //
                    // Update the action bar title
                    //
                    switch (position) {
                        case 0: {
                            // Page 0 shows the app name instead of a snaps title; any index
                            // outside 0 to 3 keeps the previous title.
                            setTitle(R.string.app_name);
                            break;
                        }

                        case 1: {
                            setTitle(R.string.title_stories);
                            break;
                        }

                        case 2: {
                            setTitle(R.string.title_friends);
                            break;
                        }

                        case 3: {
                            setTitle(R.string.title_friends_requests);
                            break;
                        }

                    }
                }
            });

            //
            // Get banner ad
            //
            LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.adView);
            // The banner is placed into the adView container; CasperAdManager decides what, if
            // anything, is shown there.
            mAdManager.showBannerAd(bannerContainer);

            //
            // Facebook and updates info, shown once
            //
            if (!mLearnManager.isLearnt(LearntPreferences.FACEBOOK_AND_UPDATES)) {
                // Marked as learnt before the dialog is shown, so it appears only once even if the
                // user leaves without pressing a button.
                mLearnManager.setLearnt(LearntPreferences.FACEBOOK_AND_UPDATES);
                MaterialDialog.Builder facebookDialog = new MaterialDialog.Builder(mContext);
                facebookDialog.title(R.string.title_info);
                facebookDialog.content(R.string.info_facebook_and_updates);
                facebookDialog.positiveText(R.string.button_ok);
                facebookDialog.negativeText(R.string.button_close);
                facebookDialog.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // OK opens the announcements; Close only dismisses the dialog.
                        AppUtils.openAnnouncements(mContext);
                    }
                });
                facebookDialog.show();

            }

            //
            // If a file to send was passed in
            //
            final Intent intent = getIntent();
            // Exactly one of four branches runs: a file to edit, a post-send interstitial, a reply
            // hint, or, when none of those extras is present, the update check. Launches that
            // carry any of these extras therefore skip the update check.
            if (intent.hasExtra("file")
                    && intent.hasExtra("type")) {
                // Both extras are read as strings and passed unchanged to the editor; type is
                // compared to video, and anything else is treated as not a video here.
                final String file = intent.getStringExtra("file");
                final String type = intent.getStringExtra("type");
                // Named videoFile but built for any type; for images it is only created and never
                // read.
                final File videoFile = new File(file);

                //
                // Warn about videos over 5MB before opening the editor
                //
                if (type.equals("video")
                        && AppUtils.bytesToMegabytes(videoFile.length()) > 5) {
                    // A video over 5 MB still opens in the editor after OK, unlike a gallery pick
                    // in onActivityResult, which stops at the warning. Example: when
                    // bytesToMegabytes returns 7, 7 > 5 shows the dialog with 7MB in its text, and
                    // OK then starts EditorActivity.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                    builder.title(R.string.title_info);
                    builder.content(String.format(getString(R.string.info_video_too_large), AppUtils.bytesToMegabytes(videoFile.length()) + "MB"));
                    builder.positiveText(R.string.button_ok);
                    builder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);

                            // The editor gets the same file and type extras on this path as on the
                            // direct path below.
                            Intent editorIntent = new Intent(mContext, EditorActivity.class);
                            editorIntent.putExtra(EditorActivity.KEY_FILE, file);
                            editorIntent.putExtra(EditorActivity.KEY_TYPE, type);
                            startActivity(editorIntent);
                        }
                    });
                    builder.show();

                } else {
                    // Images, and videos of 5 MB or less, go straight to the editor without any
                    // dialog.
                    Intent editorIntent = new Intent(mContext, EditorActivity.class);
                    editorIntent.putExtra(EditorActivity.KEY_FILE, file);
                    editorIntent.putExtra(EditorActivity.KEY_TYPE, type);
                    startActivity(editorIntent);

                }

            }

            //
            // Shown an ad after sending the snap
            //
            else if (intent.hasExtra("SNAP_SENT")) {
                //
                // Show the interstitial
                // We will do nothing with result for now
                //
                mAdManager.showInterstitial(null);

                //
                // Remove the extra
                //
                getIntent().removeExtra("SNAP_SENT");
            }

            //
            // Show reply snap help
            //
            else if (intent.hasExtra("REPLY_SNAP")) {
                // Only a hint toast is shown for a reply launch; nothing else runs in this branch.
                Toast.makeText(mContext, R.string.info_reply_snap, Toast.LENGTH_SHORT).show();

            }

            //
            // If not, lets check for updates
            //
            else {
                //
                // Lets check for update
                //
                mUpdateManager.checkForUpdate(new UpdateManager.UpdateListener() {
                    @Override
                    public void onUpdateChecked(boolean updateAvailable) {
                        // The dialog is built only when the listener reports an update. Update
                        // opens UpdatesActivity and Later just closes the dialog.
                        if (updateAvailable) {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                            builder.title(R.string.title_update);
                            builder.content(R.string.info_update_available);
                            builder.positiveText(R.string.button_update);
                            builder.negativeText(R.string.button_later);
                            builder.callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    startActivity(new Intent(mContext, UpdatesActivity.class));
                                }
                            });
                            builder.show();

                        }
                    }
                });

            }

            //
            // Get a new configuration
            //
            new ConfigRequest(mContext).executeAsync(new ResponseCallback<ConfigResponse>() {
                @Override
                public void onSuccess(Response response, ConfigResponse configResponse) {
                    // A successful config response is passed to UpdateManager together with its
                    // checksum. Unsuccessful responses and request failures are ignored, so
                    // nothing is applied in those cases.
                    if (configResponse.isSuccess()) {
                        mUpdateManager.applyConfiguration(configResponse.getConfiguration(),
                                configResponse.getConfigurationChecksum());
                    }
                }

                @Override
                public void onFailure(Response response, Throwable error) {

                }

            });

            //
            // Start the notification schedule alarm
            //
            if (!AlarmManagerBroadcastReceiver.isAlarmRunning(mContext,
                    new Intent(CasperApplication.INTENT_BROADCAST_START_NOTIFICATION_SCHEDULE))) {
                // The start broadcast is sent only when isAlarmRunning reports no alarm for this
                // intent, which avoids starting the notification schedule again on each launch.
                DebugLog.debug(TAG, "NotificationSchedule started via MainActivity");
                sendBroadcast(new Intent(CasperApplication.INTENT_BROADCAST_START_NOTIFICATION_SCHEDULE));
            } else {
                // Logged only for diagnosis; no action is taken when the alarm already runs.
                DebugLog.debug(TAG, "NotificationSchedule already Running");
            }

            //
            // Start super sonic objects
            //
            if (mSuperSonicManager.isEnabled()) {
                //
                // Get mediation sdk
                //
                mMediationAgent = SupersonicFactory.getInstance();

                //
                // Use client side callbacks for crediting
                //
                SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

                //
                // Set the listener
                //
                mMediationAgent.setOfferwallListener(mOfferwallListener);

                //
                // Initialize the offerwall for the current user
                //
                mMediationAgent.initOfferwall(this,
                        mSuperSonicManager.getAppKey(), mSnapchatAccount.getUsername());

            }

            //
            // Create sheetview
            //
            mMenuSheetView =
                    new MenuSheetView(mContext, MenuSheetView.MenuType.LIST, R.string.title_send_gallery, new MenuSheetView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Both items start a picker for a result under PHOTO_SELECT. With the
                            // documents-app setting, a chooser wraps a GET_CONTENT intent and adds
                            // the gallery pick intent as an extra initial choice; otherwise a
                            // plain ACTION_PICK is used. A missing handler app raises
                            // ActivityNotFoundException, which shows an error dialog. The sheet is
                            // dismissed afterwards in every case.
                            switch (item.getItemId()) {
                                case R.id.action_photo: {
                                    try {
                                        // The setting is read at click time, so a change in
                                        // settings applies to the next pick without recreating the
                                        // activity.
                                        if (mSettingsManager.isSelectDocumentsApp()) {
                                            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                            // The MIME type limits GET_CONTENT providers to
                                            // images.
                                            contentIntent.setType("image/*");

                                            //
                                            // Select the gallery from the initial chooser
                                            //
                                            Intent chooserIntent = new Intent(Intent.ACTION_PICK,
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            // setType clears the data URI passed to the
                                            // constructor, so this leaves a pick intent defined
                                            // only by its type.
                                            chooserIntent.setType("image/*");

                                            // createChooser wraps the GET_CONTENT intent, and
                                            // EXTRA_INITIAL_INTENTS adds the gallery pick intent
                                            // as a further option in the same chooser.
                                            Intent finalIntent = Intent.createChooser(contentIntent, getString(R.string.button_choose));
                                            finalIntent.putExtra(android.content.Intent.EXTRA_INITIAL_INTENTS, new Intent[] {
                                                    chooserIntent
                                            });

                                            // The result comes back through onActivityResult,
                                            // which resolves the returned URI to a file path.
                                            startActivityForResult(finalIntent, PHOTO_SELECT);

                                        
                                        } else {
                                            Intent pickIntent = new Intent(Intent.ACTION_PICK);
                                            pickIntent.setType("image/*");

                                            //
                                            // Start the activity
                                            //
                                            startActivityForResult(pickIntent, PHOTO_SELECT);
                                        
                                        }

                                    } catch (ActivityNotFoundException e) {
                                        // Shown when no installed app can handle the pick or
                                        // chooser intent; the sheet is still dismissed below.
                                        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                                        builder.title(R.string.title_error_occurred);
                                        builder.content(R.string.info_no_media_apps_available);
                                        builder.positiveText(R.string.button_close);
                                        builder.show();
                                    }

                                    break;
                                }

                                case R.id.action_video: {
                                    try {
                                        if (mSettingsManager.isSelectDocumentsApp()) {
                                            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                            contentIntent.setType("video/*");

                                            //
                                            // Select the gallery from the initial chooser
                                            //
                                            Intent chooserIntent = new Intent(Intent.ACTION_PICK,
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            // As for photos, setType clears the URI given to the
                                            // constructor, leaving a video-typed pick intent.
                                            chooserIntent.setType("video/*");

                                            Intent finalIntent = Intent.createChooser(contentIntent, getString(R.string.button_choose));
                                            finalIntent.putExtra(android.content.Intent.EXTRA_INITIAL_INTENTS, new Intent[] {
                                                    chooserIntent
                                            });

                                            // Videos also return under PHOTO_SELECT;
                                            // onActivityResult tells them apart from images only
                                            // by an mp4 path ending.
                                            startActivityForResult(finalIntent, PHOTO_SELECT);
                                        
                                        } else {
                                            Intent pickIntent = new Intent(Intent.ACTION_PICK);
                                            pickIntent.setType("video/*");

                                            //
                                            // Start the activity
                                            //
                                            startActivityForResult(pickIntent, PHOTO_SELECT);
                                        
                                        }

                                    } catch (ActivityNotFoundException e) {
                                        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                                        builder.title(R.string.title_error_occurred);
                                        builder.content(R.string.info_no_media_apps_available);
                                        builder.positiveText(R.string.button_close);
                                        builder.show();

                                    }

                                    break;
                                }


                            }

                            //
                            // Close the sheet
                            //
                            if (mBottomSheetLayout.isSheetShowing()) {
                                // Checked first so the sheet is dismissed only if it is still
                                // showing.
                                mBottomSheetLayout.dismissSheet();
                            }

                            // Every click, including an id matched by neither case, is reported as
                            // handled.
                            return true;
                        }

                    });
            // Inflates the menu whose action_photo and action_video ids are matched in the
            // listener above.
            mMenuSheetView.inflateMenu(R.menu.activity_main_choose_gallery);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true after inflating makes the toolbar show these items.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item breaks out to return true; an unknown id returns false at the default
        // branch without calling the superclass.
        switch (item.getItemId()) {
            //
            // Select and send snaps from the gallery
            //
            case R.id.action_send_gallery:
                // Shows the bottom sheet built at the end of onCreate.
                showGalleryMenu();
                break;

            //
            // Take and send snaps with our camera
            //
            case R.id.action_send_camera:
                // Goes through showCameraChooser so the first use can explain the default camera
                // setting before the camera opens.
                showCameraChooser();
                break;

            //
            // No messages
            //
            case R.id.action_messages:
                // This item only explains that messages are not available; it opens no other
                // screen.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                builder.title(R.string.title_info);
                builder.content(R.string.info_no_chat);
                builder.positiveText(R.string.button_ok);
                builder.show();
                break;

            //
            // Check for an update
            //
            case R.id.action_check_update:
                // Same destination as the Update button in the update dialog from onCreate.
                startActivity(new Intent(mContext, UpdatesActivity.class));
                break;

            //
            // View terms of use
            //
            case R.id.action_terms_of_use:
                //
                // Open the browser with the specified url
                //
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRoutingManager.getTosUrl())));

                //
                // Log analytics
                //
                AnalyticsManager.sendEvent(
                        new OpenLinkEvent(mContext).setLink(
                                mRoutingManager.getTosUrl()));
                break;

            //
            // View account statistics
            //
            case R.id.action_account_stats:
                // Account statistics and the SnapTag view are separate activities, started without
                // any extras.
                startActivity(new Intent(mContext, AccountStatisticsActivity.class));
                break;


            //
            // View the user SnapTag
            //
            case R.id.action_view_snaptag:
                startActivity(new Intent(mContext, SnapTagActivity.class));
                break;

            //
            // Inject the Snapchat session
            //
            case R.id.action_inject_snapchat_session:
                // OK shows a progress dialog and runs the login task; its callback dismisses the
                // dialog and reports success or failure with a toast, opening the app only on
                // success.
                MaterialDialog.Builder injectSessionBuilder = new MaterialDialog.Builder(mContext);
                injectSessionBuilder.title(R.string.title_inject_snapchat_session);
                injectSessionBuilder.content(R.string.info_inject_snapchat_session);
                injectSessionBuilder.positiveText(R.string.button_ok);
                injectSessionBuilder.negativeText(R.string.button_cancel);
                injectSessionBuilder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        MaterialDialog.Builder progressDialogBuilder = new MaterialDialog.Builder(mContext);
                        progressDialogBuilder.progress(true, 0);
                        progressDialogBuilder.content(R.string.info_one_moment);
                        // This progress dialog is local to the callback and left cancelable,
                        // unlike the shared mProgressDialog.
                        final MaterialDialog progressDialog = progressDialogBuilder.build();

                        //
                        // Show our progressdialog
                        //
                        progressDialog.show();

                        //
                        // Start the login
                        //
                        SnapchatLoginTask snapchatLoginTask = new SnapchatLoginTask(mContext,
                                new SnapchatLoginTask.LoginCallback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        //
                                        // Remove dialog
                                        //
                                        progressDialog.dismiss();

                                        //
                                        // Show accordingly
                                        //
                                        if (result) {
                                            Toast.makeText(mContext, R.string.info_inject_snapchat_session_success, Toast.LENGTH_SHORT).show();
                                            AppUtils.openSnapchat(mContext);
                                        
                                        } else {
                                            Toast.makeText(mContext, R.string.info_inject_snapchat_session_failed, Toast.LENGTH_SHORT).show();
                                        
                                        }
                                    }

                                });
                        // The task is created with its callback and then executed; the progress
                        // dialog stays up until the callback dismisses it.
                        snapchatLoginTask.execute();

                    }

                });

                injectSessionBuilder.show();
                break;

            //
            // View authtoken
            //
            case R.id.action_view_authtoken:
                // The token is shown as prefilled input text. The positive Copy button triggers
                // the input callback, but the clipboard receives the stored token rather than the
                // edited text.
                MaterialDialog.Builder authTokenBuilder = new MaterialDialog.Builder(mContext);
                authTokenBuilder.title(R.string.title_session_authtoken);
                authTokenBuilder.positiveText(R.string.button_copy);
                authTokenBuilder.input(null, mSnapchatAccount.getAuthToken(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        //
                        // Put authtoken in clipboard
                        //
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Snapchat AuthToken", mSnapchatAccount.getAuthToken());
                        // The clip label is a fixed string; the copied value is always read again
                        // from mSnapchatAccount.
                        clipboard.setPrimaryClip(clip);

                        //
                        // Inform user it has been copied to clipboard
                        //
                        Toast.makeText(mContext, R.string.info_copied_clipboard, Toast.LENGTH_SHORT).show();
                    }

                });

                //
                // Show our dialog
                //
                new DialogWrapper(authTokenBuilder.build())
                        .show();
                break;

            default:
                // Unknown ids are left unhandled by returning false.
                return false;
        }

        return true;
    }

    /**
     * Shows or hides the toolbar progress bar.
     *
     * @param visible whether the progress bar is shown
     */
    public void setProgressVisible(boolean visible) {
        // The null check covers calls made when onCreate skipped view setup or has not run yet.
        // INVISIBLE keeps the space the bar takes in the toolbar, so the layout does not shift
        // when it toggles.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        
        }
    
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or failed results are ignored. For PHOTO_SELECT, the returned URI is resolved
        // to a path by FilePathResolver; a null URI, a null path, a web path or a missing file
        // ends in a toast. Videos over 5 MB are refused, and anything else opens EditorActivity.
        // For PHOTO_CAPTURE, the file recorded by openCamera is edited as an image if it exists.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_SELECT: {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String user_selected_file_path = FilePathResolver.getPath(mContext, uri);
                        if (user_selected_file_path != null) {
                            if (!user_selected_file_path.contains("http://") && !user_selected_file_path.contains("https://")) {
                                File file = new File(user_selected_file_path);
                                if (file.exists()) {
                                    // Only the mp4 ending marks a video, and the check is case
                                    // sensitive: clip.mp4 is video, while clip.3gp, photo.jpg and
                                    // CLIP.MP4 all count as image.
                                    String type = user_selected_file_path.endsWith("mp4") ? "video" : "image";

                                    //
                                    // Videos over 5MB are refused
                                    //
                                    if (type.equals("video")
                                            && AppUtils.bytesToMegabytes(file.length()) > 5) {
                                        // Unlike the intent-extra path in onCreate, this dialog
                                        // has no callback, so an oversized gallery video stops
                                        // here and the editor is never opened.
                                        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                                        builder.title(R.string.title_info);
                                        builder.content(String.format(getString(R.string.info_video_too_large), AppUtils.bytesToMegabytes(file.length()) + "MB"));
                                        builder.positiveText(R.string.button_ok);
                                        builder.show();
                                    
                                    } else {
                                        // The path passed on is the resolved local path, not the
                                        // content URI that the picker returned.
                                        Intent editorIntent = new Intent(mContext, EditorActivity.class);
                                        editorIntent.putExtra(EditorActivity.KEY_FILE, user_selected_file_path);
                                        editorIntent.putExtra(EditorActivity.KEY_TYPE, type);
                                        startActivity(editorIntent);
                                    
                                    }

                                } else {
                                    // Reached when the resolved path points at a file that does
                                    // not exist.
                                    Toast.makeText(mContext, R.string.error_file_not_usable, Toast.LENGTH_SHORT).show();
                                
                                }

                            } else {
                                // The long toast is used only for web paths; the other rejections
                                // use short toasts.
                                Toast.makeText(mContext, R.string.error_file_web_not_usable, Toast.LENGTH_LONG).show();
                            
                            }

                        } else {
                            // Reached when FilePathResolver could not turn the URI into a path.
                            Toast.makeText(mContext, R.string.error_file_not_usable, Toast.LENGTH_SHORT).show();
                        
                        }

                    } else {
                        // Reached when the picker returned an OK result without a data URI.
                        Toast.makeText(mContext, R.string.error_file_not_usable, Toast.LENGTH_SHORT).show();
                    
                    }

                    break;
                }

                case PHOTO_CAPTURE: {
                    // The file must exist because the camera app writes it; if mCaptureFile was
                    // never set or the app wrote nothing, the result is ignored silently.
                    if (mCaptureFile != null
                            && mCaptureFile.exists()) {
                        Intent editorIntent = new Intent(mContext, EditorActivity.class);
                        editorIntent.putExtra(EditorActivity.KEY_FILE, mCaptureFile.getAbsolutePath());
                        // Uses the KEY_TYPE_IMAGE constant, whereas the gallery path passes the
                        // literal string image.
                        editorIntent.putExtra(EditorActivity.KEY_TYPE, EditorActivity.KEY_TYPE_IMAGE);
                        startActivity(editorIntent);
                    
                    }

                    break;
                }

            }

        }

    }

    /**
     * Fetches the purchased addons and applies them.
     */
    public void checkPurchases() {
        //
        // Show the loader while requesting
        //
        mProgressDialog.show();

        // The request is made with the current account's username; both callbacks dismiss
        // mProgressDialog before showing anything else.
        AddonsRequest addonsRequest = new AddonsRequest(mContext, mSnapchatAccount.getUsername());
        addonsRequest.executeAsync(new ResponseCallback<AddonsResponse>() {
            @Override
            public void onSuccess(Response response, AddonsResponse addonsResponse) {
                //
                // Now that we have the response, lets stop showing loader
                //
                mProgressDialog.dismiss();

                //
                // If the process was a success
                //
                if (addonsResponse.isSuccess()) {
                    // A successful response with a null addon list dismisses the loader and shows
                    // nothing. A non-null list is handed to the addon manager before any dialog
                    // appears, even when it is empty.
                    List<String> addons = addonsResponse.getAddons();
                    if (addons != null) {
                        mAddonManager.enableAddons(addons);

                        //
                        // Tell the user what was found
                        //
                        if (addons.size() == 0) {
                            // An empty list still reaches enableAddons above; the user only sees
                            // that no purchases were found.
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                            builder.title(R.string.title_info);
                            builder.content(R.string.info_no_addons_purchased);
                            builder.positiveText(R.string.button_close);
                            builder.show();

                        } else {
                            // The joined addon names and the username fill the relaunch message. A
                            // relaunch is needed because onCreate reads addon state once, for
                            // example the ads check that decides whether the remove-ads drawer
                            // item exists.
                            String addonsList = UiUtils.joinList(addonsResponse.getAddons());

                            //
                            // Force relaunch to ensure new addons work
                            //
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                            builder.title(R.string.title_info);
                            builder.content(String.format(getString(R.string.info_addons_relaunch_required),
                                    mSnapchatAccount.getUsername(), addonsList));
                            // Relaunch is the only button; closing the dialog another way keeps
                            // the current screen until the next launch.
                            builder.positiveText(R.string.button_relaunch);
                            builder.callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    //
                                    // Lets recreate the MainActivity now
                                    //
                                    mSnapchatAccountManager.startLaunchActivity();
                                }

                            });
                            builder.show();

                        }

                    }

                } else {
                    // An unsuccessful response is turned into a failure by calling onFailure with
                    // a null response and the server message, so one error dialog covers both
                    // cases.
                    onFailure(null, new Exception(addonsResponse.getMessage()));
                }

            }

            @Override
            public void onFailure(Response response, Throwable error) {
                //
                // Now that we have the response, lets stop showing loader
                //
                mProgressDialog.dismiss();

                //
                // Error occurred
                //
                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                builder.title(R.string.title_error_occurred);
                // The dialog text is the error's message, which for the rerouted case is the
                // server message from the addons response.
                builder.content(error.getMessage());
                builder.positiveText(R.string.button_close);
                builder.show();

            }

        });

    }

    /**
     * Opens the camera chosen in the settings.
     */
    public void openCamera() {
        // Only two camera types act. CASPER opens CameraActivity; INSTALLED_APP sends an image
        // capture intent to another app, with EXTRA_OUTPUT pointing at a new cache file. Any other
        // value does nothing.
        AppSettings.CameraType cameraType = mSettingsManager.getDefaultCamera();
        if (cameraType == AppSettings.CameraType.CASPER) {
            //
            // Open Casper Camera screen
            //
            startActivity(new Intent(mContext, CameraActivity.class));

        } else if (cameraType == AppSettings.CameraType.INSTALLED_APP) {
            //
            // Capture from stock camera
            //
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            //
            // Cache to file location
            //
            mCaptureFile = mInternalCacheManager.createCaptureFile();
            // mCaptureFile is assigned before the capture starts so onActivityResult and
            // onSaveInstanceState can find it; Uri.fromFile produces a file URI for the camera app
            // to write to.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));

            //
            // Start activity
            //
            startActivityForResult(captureIntent, PHOTO_CAPTURE);

        }

    }

    /**
     * Shows the gallery bottomsheet.
     */
    public void showGalleryMenu() {
        //
        // Show the bottomsheet
        //
        mBottomSheetLayout.showWithSheetView(mMenuSheetView);
    
    }

    /**
     * Opens the camera, explaining the default camera setting the first time.
     */
    public void showCameraChooser() {
        //
        // Explain the default camera setting once
        //
        if (!mLearnManager.isLearnt(LearntPreferences.CAMERA_PREFERENCES)) {
            // Marked as learnt before the dialog is shown, so the explanation appears at most
            // once. On that first time the camera opens only if OK is pressed.
            mLearnManager.setLearnt(LearntPreferences.CAMERA_PREFERENCES);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.title(R.string.title_info);
            builder.content(R.string.info_default_camera);
            builder.positiveText(R.string.button_ok);
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);

                    //
                    // Now we want the camera to open
                    //
                    openCamera();

                }

            });
            builder.show();

        } else {
            // After the first time, the camera opens directly using the type currently stored in
            // the settings.
            openCamera();

        }

    }

    /**
     * Registered in onCreate with client-side callbacks enabled. Only onOfferwallAdCredited has a
     * body; the other callbacks do nothing.
     */
    private OfferwallListener mOfferwallListener = new OfferwallListener() {

        //
        // Offerwall events
        //
        @Override
        public void onOfferwallInitSuccess() {

        }

        @Override
        public void onOfferwallInitFail(SupersonicError error) {

        }

        @Override
        public void onOfferwallOpened() {

        }

        @Override
        public void onOfferwallShowFail(SupersonicError error) {

        }

        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean b) {
            //
            // Add the earned credits to the local credits
            //
            final long localCredits = mSuperSonicManager.getCredits() + credits;
            mSuperSonicManager.setCredits(localCredits);

            //
            // Show toast indicating credits have been updated
            //
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The credits string resource is formatted with the new local total, not with
                    // the amount just earned.
                    Toast.makeText(mContext, mContext.getString(R.string.info_credits_updated, localCredits), Toast.LENGTH_SHORT).show();
                }
            });

            // Returns true in every case once the credits have been stored.
            return true;
        }

        @Override
        public void onGetOfferwallCreditsFail(SupersonicError error) {

        }

        @Override
        public void onOfferwallClosed() {

        }

    };

}
