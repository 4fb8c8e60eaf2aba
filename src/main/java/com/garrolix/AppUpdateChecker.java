/*
 * Asks the app's server for the latest version and reports it through onAppUpdateAvaliable when it
 * is newer than the installed build. checkForUpdate starts a RestClient request, and the reply
 * comes back through the ApiHitListener methods. Only onSuccessResponse acts: it parses the reply
 * into an AppUpdatemodal and compares that with the installed package. Failed requests, rest
 * errors and a missing network end the check without a callback.
 */
package com.garrolix;

import android.content.Context;
import android.text.TextUtils;

import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;

import org.json.JSONObject;

public class AppUpdateChecker implements ApiHitListener {
    Context context;
    onAppUpdateAvaliable onAppUpdateAvaliable;
    RestClient restClient;

    public void setOnAppUpdateAvaliable(AppUpdateChecker.onAppUpdateAvaliable onAppUpdateAvaliable) {
        this.onAppUpdateAvaliable = onAppUpdateAvaliable;
    }

    public AppUpdateChecker(Context context, AppUpdateChecker.onAppUpdateAvaliable callBack) {
        this.context = context;
        this.onAppUpdateAvaliable = callBack;
        restClient = new RestClient(context, this);


    }


    public void checkForUpdate() {
        AppUpdateUtils.getPlayStoreUrl(context);
        restClient.checkAppVersion();
    }

    @Override
    public void onSuccessResponse(int requestCode, Object response) {
        if (response == null) {
            return;
        }

        // The response is cast to String; an unparseable or error reply gives null and ends the
        // check here with no callback.
        AppUpdatemodal modal = parseOurServerResponse((String) response);

        if (modal == null) {

            return;
        }
        AppUpdateUtils.printLog(modal.toString());
        if (isUpdateAvailable(modal)) {
            if (onAppUpdateAvaliable != null)
                onAppUpdateAvaliable.appUpdateAvaliable(modal);
        }
    }

    private AppUpdatemodal parseOurServerResponse(String response) {
        // Expects a JSON object whose error flag is false and whose data object holds
        // version_name, version_code, version_desc and update_type. A missing key, or a
        // version_code that Integer.valueOf cannot parse, throws and is swallowed, giving null.
        if (response != null && !response.trim().isEmpty()) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                Boolean error = jsonObject.getBoolean("error");
                if (!error) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String version_name = data.getString("version_name");
                    String version_code = data.getString("version_code");
                    String version_desc = data.getString("version_desc");
                    String update_type = data.getString("update_type");
                    Boolean isforceupdate = false;
                    if (update_type != null) {
                        // Only the exact value FORCEFULLY marks a forced update; any other value,
                        // lowercase included, means an optional one.
                        if (update_type.equals("FORCEFULLY")) {
                            isforceupdate = true;
                        }

                    }

                    AppUpdatemodal updatemodal = new AppUpdatemodal(version_name, Integer.valueOf(version_code), isforceupdate, version_desc);
                    return updatemodal;
                }

            } catch (Exception ignored) {

            }
        }

        return null;

    }

    @Override
    public void onFailResponse(int requestCode, int statuscode, Object response) {

    }

    @Override
    public void onRestError(int requestCode, Exception error) {

    }

    @Override
    public void networkNotAvailable() {

    }

    Boolean isUpdateAvailable(AppUpdatemodal latestApp) {
        // Init installed app
        AppUpdatemodal installedApp = new AppUpdatemodal();
        installedApp.setVersionCode(AppUpdateUtils.getAppInstalledVersionCode(context));
        installedApp.setVersion(AppUpdateUtils.getAppInstalledVersion(context));

        // Flag
        Boolean isUpdateAvailable = false;


        // Try check version code
        if (latestApp.getVersionCode() != null && latestApp.getVersionCode() > 0) {

            // Check installed instance
            if (latestApp.getVersionCode() > installedApp.getVersionCode()) {
                // A positive server code decides on its own: server 12 against installed 11 gives
                // true, against 12 gives false, and the version names are then ignored.
                isUpdateAvailable = true;
            }

            // Try check version name
        } else if (!TextUtils.equals(installedApp.getVersion(), "0.0.0.0") && !TextUtils.equals(latestApp.getVersion(), "0.0.0.0")) {

            // Init version
            VersionValidator installedVersion = new VersionValidator(installedApp.getVersion());
            VersionValidator latestVersion = new VersionValidator(latestApp.getVersion());

            // Check validate versions
            if (AppUpdateUtils.isStringAVersion(installedVersion.get()) && AppUpdateUtils.isStringAVersion(latestVersion.get())) {


                // <0 = older than | >0 = newer than
                if (installedVersion.compareTo(latestVersion) < 0) {
                    // Both names must contain a digit, checked by isStringAVersion; the ordering
                    // itself comes from VersionValidator.
                    isUpdateAvailable = true;
                }
            }
        }


        return isUpdateAvailable;
    }


    /**
     * Called at most once per successful check, and only when an update is found.
     */
    public interface onAppUpdateAvaliable {
        void appUpdateAvaliable(AppUpdatemodal appUpdatemodal);

    }
}
