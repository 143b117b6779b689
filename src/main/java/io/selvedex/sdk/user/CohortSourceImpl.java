package io.selvedex.sdk.user;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CohortSourceImpl implements CohortSource {
    public final Context context;

    public CohortSourceImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getCohort() {
        long first;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            first = info.firstInstallTime;
        } catch (Exception e) {
            first = System.currentTimeMillis();
        }
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(first));
    }
}
