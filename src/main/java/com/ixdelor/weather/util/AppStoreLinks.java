/*
 * Opens store pages, a problem-report email and a share sheet for the app through Android intents.
 * Each store method tries the store app's market URI first; on ActivityNotFoundException it
 * retries with the store's web URL, and if that also fails it gives up without notice. The
 * developer page depends on the static developerQuery. When that query is still empty,
 * openDeveloperPageAfterFetch fills it from MoreAppsFetcher and shows a loading dialog until the
 * callback runs. shareApp asks createShareIntent for one targeted intent per known share code and
 * hands them all to a single chooser.
 */
package com.ixdelor.weather.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixdelor.weather.R;
import com.ixdelor.weather.request.MoreAppsFetcher;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppStoreLinks {
    /**
     * Query path appended after the market or web prefix. Empty means unknown, and
     * openDeveloperPage then uses a fixed developer query instead. Because it is static, a value
     * fetched once is reused for the rest of the process.
     */
    public static String developerQuery = "";

    public static void saveMoreAppsInfo(Context context, String moreApps) {
        // Saved as a string under "MORE_APPS_INFO" through the SharedPreference helper.
        SharedPreference.setString(context, "MORE_APPS_INFO", moreApps);
    }

    public static void openInGooglePlay(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the store activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.ixdelor.weather"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            try {

                // The same intent is reused with only its data replaced, so it keeps the NEW_TASK
                // flag.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixdelor.weather"));
                context.startActivity(intent);

            } catch (Exception e) {
            }
        }
    }

    public static void openDeveloperPage(Context context) {
        String query;
        if (developerQuery.isEmpty()) {
            query = "developer?id=Example+Developer";
        } else {
            query = developerQuery;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://" + query));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            try {

                intent.setData(Uri.parse("https://play.google.com/store/apps/" + query));
                context.startActivity(intent);

            } catch (Exception e) {
            }
        }
    }

    public static void openForecastProPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.droidteam.forecastpro"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            try {

                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.droidteam.forecastpro"));
                context.startActivity(intent);

            } catch (Exception e) {
            }
        }
    }

    public static void sendReportEmail(Context context) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/email");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"app@developer.example"});
        // The subject joins the report label and the app name with one space, and the chooser
        // reuses the label as its title.
        email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_report_problem) + " " + context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(email, context.getString(R.string.lbl_report_problem)));
    }

    public static void shareApp(Context mContext) {
        if (mContext == null) {
            return;
        }

        List<Intent> shareIntents = new ArrayList<>();
        String[] shareCode = {"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String code : shareCode) {
            Intent intentShare = createShareIntent(mContext, code);
            if (intentShare != null) {
                shareIntents.add(intentShare);
            }
        }

        // When no installed app matches any code, nothing opens.
        if (!shareIntents.isEmpty()) {
            try {
                // The first intent becomes the chooser's main target. It is removed from the list
                // before toArray, so it is not offered twice, and the rest are passed as
                // EXTRA_INITIAL_INTENTS.
                Intent openInChooser = Intent.createChooser(shareIntents.remove(0), "Share app");
                openInChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[shareIntents.size()]));
                mContext.startActivity(openInChooser);
            } catch (Exception e) {
                //No Activity found to handle Intent android.intent.action.SEND
            }
        }
    }

    private static Intent createShareIntent(Context context, String share) {
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        // The "gmail" code is queried with the wildcard type and the others with text/plain, so
        // each gets a different set of candidate activities.
        if (share.equals("gmail")) {
            intentShare.setType("*/*");
        } else {
            intentShare.setType("text/plain");
        }
        PackageManager pmShare = context.getPackageManager();
        boolean found = false;
        List<ResolveInfo> activitiesShares = pmShare.queryIntentActivities(intentShare, 0);
        if (activitiesShares.isEmpty()) {
            return null;
        } else {
            for (final ResolveInfo app : activitiesShares) {
                // Matching is a lowercase substring test on the package or activity name, and the
                // first hit wins. For example, a package whose name contains "online" also matches
                // the code "line".
                if ((app.activityInfo.packageName.toLowerCase().contains(share) || app.activityInfo.name.toLowerCase().contains(share))) {
                    found = true;
                    intentShare.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    intentShare.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.ixdelor.weather");
                    // setPackage ties the intent to that one app, so the chooser lists it as its
                    // own entry.
                    intentShare.setPackage(app.activityInfo.packageName);
                    break;
                }
            }
            if (!found) {
                // null tells shareApp to leave this code out.
                return null;
            }

            return intentShare;
        }
    }

    public static void openDeveloperPageAfterFetch(Context context) {
        if (!TextUtils.isEmpty(developerQuery)) {
            openDeveloperPage(context);
        } else {
            WeatherUtils.showLoading(context, context.getString(R.string.lbl_please_wait));
            // The callback stores the fetched query before opening the page, so later calls skip
            // the fetch. The loading dialog is hidden only in this callback.
            new MoreAppsFetcher(context, developerId -> {
                developerQuery = developerId;
                openDeveloperPage(context);
                WeatherUtils.hideLoading();
            }).fetchMoreApps();
        }
    }
}
