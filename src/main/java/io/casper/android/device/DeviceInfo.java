package io.casper.android.device;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import io.casper.android.util.AppUtils;
import io.casper.android.util.ChannelUtil;
import io.casper.android.util.CryptoUtil;
import io.casper.android.util.GoogleUtil;
import io.fabric.sdk.android.services.common.CommonUtils;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Gathers device identifiers and hardware traits into one object that Gson serializes under the
 * short names in the annotations. The constructor does all the work: it reads the Android and GSF
 * ids, hashes the given identifier, picks a channel, and records the emulator and root checks,
 * whether /system/lib/libhoudini.so exists, both CPU ABIs, the brand and the model.
 */
public class DeviceInfo {
    @SerializedName("aid")
    private String mAid;

    @SerializedName("gid")
    private String mGid;

    @SerializedName("dih")
    private String mDih;

    @SerializedName("ach")
    private String mAch;

    @SerializedName("has_libhoudini")
    private boolean mHasLibHoudini;

    @SerializedName("is_emu")
    private boolean mIsEmulator;

    @SerializedName("has_root")
    private boolean mHasRoot;

    @SerializedName("cpu_abi")
    private String mCpuAbi;

    @SerializedName("cpu_abi2")
    private String mCpuAbi2;

    @SerializedName("brand")
    private String mBrand;

    @SerializedName("model")
    private String mModel;

    public DeviceInfo(Context context, String identifier) {
        mAid = GoogleUtil.getAndroidId(context);
        mGid = AppUtils.normalizeId(GoogleUtil.getGsfId(context));
        mDih = hashIdentifier(identifier);

        String ach = ChannelUtil.getChannel(context);
        // When no channel is available, the literal "ce" is stored instead of null.
        mAch = ach == null ? "ce" : ach;

        File libHoudini = new File("/system/lib/libhoudini.so");
        mHasLibHoudini = libHoudini.exists();

        mIsEmulator = CommonUtils.isEmulator(context);
        mHasRoot = CommonUtils.isRooted(context);
        mCpuAbi = Build.CPU_ABI;
        mCpuAbi2 = Build.CPU_ABI2;
        mBrand = Build.BRAND;
        mModel = Build.MODEL;
    }

    private String hashIdentifier(String identifier) {
        // Throws if identifier is null, because getBytes is called on it directly.
        byte[] sha256 = CryptoUtil.getSHA256(identifier.getBytes(Charset.forName("UTF-8")));

        if (sha256 != null) {
            // URL-safe Base64 with no line wrapping; a 32-byte SHA-256 digest becomes a
            // 44-character string, including one padding character.
            return Base64.encodeToString(sha256, Base64.NO_WRAP | Base64.URL_SAFE);
        }

        // When getSHA256 returns null, the fixed string "ie" is sent instead of a hash.
        return "ie";
    }
}
