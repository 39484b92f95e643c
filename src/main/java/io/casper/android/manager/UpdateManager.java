package io.casper.android.manager;

import android.content.Context;

import com.squareup.okhttp.Response;

import io.casper.android.CasperApplication;
import io.casper.android.api.request.UpdatesRequest;
import io.casper.android.api.response.model.UpdateEntry;
import io.casper.android.api.response2.ConfigUpdatesResponse;
import io.casper.android.config.CasperConfiguration;
import io.casper.android.log.DebugLog;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.update.prefs.PreferenceStore;

/**
 * Applies the configuration the app's own API serves, handing each part to the store that keeps
 * it, and checks for a newer app version at the interval the configuration gives.
 */
public class UpdateManager extends PreferenceStore {

    private static final String TAG = "UpdateManager";

    private static final String PREFERENCE_CONFIGURATION_CHECKSUM   = "pref_update_configuration_checksum";
    private static final String PREFERENCE_INTERVAL_CHECK           = "pref_update_interval_check";
    private static final String PREFERENCE_LAST_CHECK               = "pref_update_last_check";

    /**
     * How often updates are looked for until a configuration says otherwise: once a day.
     */
    private static final long DEFAULT_INTERVAL_CHECK = 86400000L;

    public UpdateManager(Context context) {
        super(context);
    }

    public interface UpdateListener {
        void onUpdateChecked(boolean updateAvailable);
    }

    /**
     * Applies each part of the configuration; a configuration with the checksum of the one
     * applied last changes nothing.
     */
    public void applyConfiguration(CasperConfiguration configuration, String checksum) {
        if (configuration == null) {
            return;
        }
        // A null checksum never matches, so such a configuration is always applied.
        if (checksum != null && checksum.equals(getString(PREFERENCE_CONFIGURATION_CHECKSUM, null))) {
            DebugLog.debug(TAG, "Configuration unchanged: " + checksum);
            return;
        }

        if (configuration.getAppConfig() != null) {
            new SnapchatManager(mContext).setAppConfig(configuration.getAppConfig());
        }
        // These three parts are passed on without a null check, unlike the parts below.
        new CasperAdManager(mContext).applyAdConfig(configuration.getAdConfiguration());
        new RoutingPreferences(mContext).applyRoutingConfig(configuration.getRoutingConfiguration());
        new NotificationHelper(mContext).applySettings(configuration.getPollingConfiguration());
        if (configuration.getAnalyticsConfiguration() != null) {
            new AnalyticsManager(mContext).applyAnalyticsConfig(configuration.getAnalyticsConfiguration());
        }
        if (configuration.getImojiCredentials() != null) {
            new ImojiManager(mContext).applyApiCredentials(configuration.getImojiCredentials());
        }
        if (configuration.getSecurityConfiguration() != null) {
            new GoogleAuthManager(mContext).applySecurityConfig(configuration.getSecurityConfiguration());
        }
        if (configuration.getFreeAddonsConfig() != null) {
            new SuperSonicManager(mContext).applyFreeAddonsConfig(configuration.getFreeAddonsConfig());
        }
        // A zero or negative interval is not stored, so the interval stored before stays.
        if (configuration.getUpdateConfig() != null && configuration.getUpdateConfig().getIntervalCheck() > 0) {
            setLong(PREFERENCE_INTERVAL_CHECK, configuration.getUpdateConfig().getIntervalCheck());
        }

        // Stored only after every part was applied, so the next configuration with this checksum
        // is skipped.
        setString(PREFERENCE_CONFIGURATION_CHECKSUM, checksum);
        DebugLog.debug(TAG, "Configuration applied: " + checksum);
    }

    /**
     * Asks the updates endpoint once per check interval; an update is available when its newest
     * version is not the installed one. Between checks, and on any failure, the answer is false.
     */
    public void checkForUpdate(final UpdateListener listener) {
        long now = System.currentTimeMillis();
        // The first check always runs, since the last check reads 0. With a one-day interval and a
        // check at 10:00, a call at 09:59 the next day answers false.
        if (now - getLong(PREFERENCE_LAST_CHECK, 0) < getLong(PREFERENCE_INTERVAL_CHECK, DEFAULT_INTERVAL_CHECK)) {
            listener.onUpdateChecked(false);
            return;
        }
        // Stored before the request, so a failed request also waits a full interval before the
        // next one.
        setLong(PREFERENCE_LAST_CHECK, now);

        new UpdatesRequest(mContext).executeAsync(new ResponseCallback<ConfigUpdatesResponse>() {
            @Override
            public void onSuccess(Response response, ConfigUpdatesResponse configUpdatesResponse) {
                boolean updateAvailable = false;
                if (configUpdatesResponse != null && configUpdatesResponse.isSuccess()) {
                    applyConfiguration(configUpdatesResponse.getConfiguration(),
                            configUpdatesResponse.getConfigurationChecksum());
                    // Only the first entry is compared; the loop breaks after it.
                    for (UpdateEntry entry : configUpdatesResponse.getUpdates()) {
                        updateAvailable = !entry.getVersionName().equals(CasperApplication.getVersionName());
                        break;
                    }
                }
                listener.onUpdateChecked(updateAvailable);
            }

            @Override
            public void onFailure(Response response, Throwable t) {
                listener.onUpdateChecked(false);
            }
        });
    }

}
