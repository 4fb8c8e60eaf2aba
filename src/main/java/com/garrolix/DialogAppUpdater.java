/*
 * Builds an AlertDialog from an AppUpdatemodal: the version name plus any non-blank description as
 * the message, and an Update button that opens this app's store listing. A forced update cannot be
 * cancelled and has no Later button. After the dialog shows, its Update button is rebound so that
 * tapping it does not dismiss. openStore tries the store app first and falls back to a web page.
 */
package com.garrolix;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renbevo.muve.R;

/**
 * "New version available" dialog. Update opens the store page of this app; Later only dismisses.
 * A forced update has no Later button and cannot be cancelled.
 */
public class DialogAppUpdater extends AlertDialog {

    public DialogAppUpdater(final Context context, AppUpdatemodal appUpdatemodal) {
        super(context);
        // A null flag counts as false, so a model built without one gives a dialog that can be
        // dismissed.
        boolean forceUpdate = appUpdatemodal.isForceUpdate() != null && appUpdatemodal.isForceUpdate();
        setTitle("New version available");
        String message = "Version " + appUpdatemodal.getVersion();
        // A description of only whitespace is left out, so the message is just the version line.
        if (appUpdatemodal.getDescription() != null && appUpdatemodal.getDescription().trim().length() > 0) {
            message = message + "\n\n" + appUpdatemodal.getDescription();
        }
        setMessage(message);
        setCancelable(!forceUpdate);
        setCanceledOnTouchOutside(!forceUpdate);
        setButton(BUTTON_POSITIVE, "Update", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStore(context);
            }
        });
        if (forceUpdate) {
            // A forced update stays open after Update, so the app cannot be used until updated.
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The button exists only once the dialog is shown; replacing its view listener
                    // bypasses AlertDialog's dismiss-after-click.
                    getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openStore(context);
                        }
                    });
                }
            });
        } else {
            setButton(BUTTON_NEGATIVE, "Later", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * The store app when installed, else the store page under web_url.
     */
    private void openStore(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Lets startActivity work even when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The path is joined straight onto web_url, so web_url must end where the path begins.
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.web_url) + "store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }
}
