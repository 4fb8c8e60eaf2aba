/*
 * Wraps Ion HTTP requests for screens, reporting each outcome through an ApiHitListener and
 * showing progress and error dialogs on the given Context. A subclass builds an Ion request and
 * passes it to sendRequest with an API id; sendRequest checks connectivity, optionally adds auth
 * headers, and sends asynchronously. Responses go to sendRestResponse, which handles 401/406 at
 * the application level, caches some successful bodies in AppPrefs and then calls the listener,
 * while failures go to sendRestError. The timeout retry counters and the single reusable
 * ErrorDialog are instance state shared by all requests made through one client.
 */
package com.renbevo.muve.rest;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.dialogs.ErrorDialog;
import com.renbevo.muve.modals.BaseApiModal;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.VechileModalFull;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.utilities.LogFileHandler;
import com.renbevo.muve.utilities.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * One instance is meant to be used by a single screen, since its dialogs and retry counters are
 * tied to that screen's Context.
 */
public class BaseRestClient {


    private ConnectionDetector cd;

    public String POST_REQ = "POST";

    public String GET_REQ = "GET";

    public String DELETE_REQ = "DELETE";

    /**
     * Timeout in milliseconds (30000 = 30 s).
     */
    public int timeout = 30000;

    ProgressDialog pDialog;

    private String TAG = "MuveRider";

    ApiHitListener apiHitListener;

    public Context _context;

    private String username;

    private String password;

    public String headerToken;

    /**
     * Id of the API whose timeouts are being counted; only one API is tracked at a time.
     */
    private int timeOutApiId = 0;

    /**
     * Consecutive timeouts for timeOutApiId, reset on success, on reaching the retry limit or when
     * another API times out.
     */
    private int timeOutcount = 0;

    LogFileHandler logFileHandler;

    MyApplication myapp;

    private String pDialogMessage = "Loading...";

    ErrorDialog errorDialog;

    public ConnectionDetector getCd() {
        return cd;
    }

    public LogFileHandler getLogFileHandler() {
        return logFileHandler;
    }

    public Context get_context() {
        return _context;
    }

    protected void set_context(Context _context) {
        this._context = _context;
    }

    /**
     * This constructor leaves apiHitListener and myapp unset, so results are dropped until
     * setApiHitListener is called.
     */
    protected BaseRestClient(final Context context) {

        this._context = context;

        init();
    }

    protected BaseRestClient(final Context context, ApiHitListener apiHitListener) {

        this._context = context;

        this.apiHitListener = apiHitListener;

        myapp = (MyApplication) context.getApplicationContext();

        init();
    }

    private void init() {

        logFileHandler = LogFileHandler.getInstance();

        // The ProgressDialog is bound to the Context passed in, so that Context must be able to
        // show windows.
        pDialog = new ProgressDialog(_context);
        pDialog.setCancelable(false);

        cd = new ConnectionDetector(_context);
    }

    /**
     * Stores the credentials and token that setHeaderParam reads when a request asks for header
     * parameters.
     */
    protected void setBasicAuthHeader(String username, String password, String headerToken) {

        this.username = username;
        this.password = password;
        this.headerToken = headerToken;

        Utils.printLog("username=" + username);
    }

    /**
     * to show SnackBar with a message
     *
     * @param termsCondationbtn
     * @param snackbarmessage
     */
    public void showSnackbar(View termsCondationbtn, String snackbarmessage) {
        Snackbar.make(termsCondationbtn, snackbarmessage, Snackbar.LENGTH_SHORT).show();
    }

    public void printLog(String printTxt) {
    }

    public void setApiHitListener(ApiHitListener apiHitListener) {
        this.apiHitListener = apiHitListener;
    }

    private boolean isNetAvail() {
        if (!cd.isConnectingToInternet()) {
            return false;
        } else
            return true;
    }

    public void showProgDialog() {
        pDialog.show();
    }

    public void showProgDialog(String message) {
        pDialog.setMessage(message);
        pDialog.show();
    }

    public void hideProgDialog() {

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Messages mentioning "ssl" or "connectivity", or containing an HTML or PHP tag, are replaced
     * with fixed user-facing text, ignoring case. One dialog is reused, and its listener is
     * cleared so that a listener set earlier does not fire for this message.
     */
    public void showErrorDialog(String message) {

        if (message.toLowerCase().contains("ssl") || message.toLowerCase().contains("connectivity")) {

            message = "Sorry, there is an issue with secure connectivity (Code:SSL01). Please try again or contact administrator at 0110000000.";
        } else if (message.toLowerCase().contains("<html>") || message.toLowerCase().contains("<?php")) {
            message = "Sorry, something went wrong. Please check your internet connection and try again.";
        }

        if (errorDialog == null) {
            errorDialog = new ErrorDialog(_context, message);
        } else {
            errorDialog.setErrordialogListner(null);
            errorDialog.setMessage(message);
        }

        errorDialog.show();
    }

    /**
     * Shares the dialog with showErrorDialog but skips the message rewriting.
     */
    public void showErrorDialogwithListner(String message, ErrorDialog.ErrorDialogListner errorDialogListner) {

        if (errorDialog == null) {
            errorDialog = new ErrorDialog(_context, message, errorDialogListner);
        } else {
            errorDialog.setErrordialogListner(errorDialogListner);
            errorDialog.setMessage(message);
        }

        errorDialog.show();
    }

    public void netNotAvail() {
        String msg = _context.getString(R.string.internetmsg);

        showErrorDialog(msg);
    }

    /**
     * Like showFailresponse and showBlankresponse, appends detail to the message and then goes
     * through showErrorDialog, so the same rewriting applies.
     */
    public void showExcption(String message, Exception e) {
        message += "\n" + e.toString();

        showErrorDialog(message);
    }

    public void showFailresponse(String message, int statusCode, Object response) {

        message += "\n" + response;
        showErrorDialog(message);
    }

    public void showBlankresponse(String message, int statusCode) {

        message += "\n" + "Blank or null response";
        showErrorDialog(message);
    }

    /**
     * Logs the API id and status, then tries to parse the body as BaseApiModal; baseApi stays null
     * when the body is not valid JSON.
     */
    private void sendRestResponse(int apiId, Response<String> response) {

        int reponsecode = response.getHeaders().code();
        String result = response.getResult();

        StringBuilder b = new StringBuilder();

        b.append("APIID=" + apiId + "  responsecode=" + reponsecode);

        writeLogFile(b.toString());

        BaseApiModal baseApi = null;
        try {
            baseApi = new Gson().fromJson(result, BaseApiModal.class);
        } catch (JsonSyntaxException e) {
        }

        // A 401 or 406 hides the progress dialog, passes the parsed model (possibly null) to the
        // application and returns, so the listener never sees these responses.
        if (reponsecode == 401) {

            hideProgDialog();
            MyApplication application = (MyApplication) _context.getApplicationContext();
            application.unAuthorizedUserAccess(baseApi);

            return;
        } else if (reponsecode == 406) {

            hideProgDialog();
            MyApplication application = (MyApplication) _context.getApplicationContext();
            application.unAuthorizedUserAccess(baseApi);

            return;

        } else if (apiId == 45 && reponsecode == 200) {

            AppPrefs.setStringKeyvaluePrefs(_context, "cities", result);
        } else if (apiId == 53 && reponsecode == 200) {

            AppPrefs.setStringKeyvaluePrefs(_context, "countries", result);
        } else if (apiId == 48 && reponsecode == 200) {

            AppPrefs.setStringKeyvaluePrefs(_context, "creditcards", result);
        } else if (apiId == 46 && reponsecode == 200) {

            AppPrefs.setStringKeyvaluePrefs(_context, "help_cat", result);
        } else if (apiId == 1 && reponsecode == 200) {

            AppPrefs.setStringKeyvaluePrefs(_context, "languages", result);
        } else if (apiId == 83 && reponsecode == 200) {

            AppPrefs.saveConfigData(_context, result);
        } else if (apiId == 10 && reponsecode == 200) {

            // This body is cached only if it parses, is not flagged as an error and has a
            // non-empty data list; otherwise the previously stored value is kept.
            VechileModalFull modal = null;

            try {
                modal = new Gson().fromJson(result, VechileModalFull.class);

                if (modal != null && !modal.isError() && modal.getData() != null && modal.getData().size() > 0) {
                    AppPrefs.setStringKeyvaluePrefs(_context, "vechiles", result);
                }

            } catch (JsonSyntaxException e) {
            }
        } else if (apiId == 25 && reponsecode == 200) {

            AppPrefs.setStringKeyvaluePrefs(_context, "peakhourCharges", result);
        }

        // Every status other than 401 and 406, including error codes, reaches the listener as
        // onSuccessResponse with the raw body.
        if (apiHitListener != null) {

            apiHitListener.onSuccessResponse(apiId, result);
        }
    }

    /**
     * The exception is logged only when present, but it is still passed to the listener.
     */
    private void sendRestError(int apiId, Exception ex) {

        if (ex != null)
            writeLogFile("APIID=" + apiId + "\r\n" + ex.toString());

        if (apiHitListener != null) {
            printLog(ex.toString());
            apiHitListener.onRestError(apiId, ex);
        }
    }

    private void sendNetworkerror() {

        if (apiHitListener != null) {

            printLog("Net not available");

            apiHitListener.networkNotAvailable();
        }
    }

    protected void sendRequest(final Builders.Any.B mbuilder, int apiId) {

        sendRequest(mbuilder, false, apiId);
    }

    /**
     * isOauthRequired is true when headerToken is null or empty, and setHeaderParam uses it to
     * choose its branch.
     */
    protected void sendRequest(final Builders.Any.B mbuilder, final boolean useHeaderParam, final int apiId) {

        boolean isOauthRequired = headerToken == null || headerToken.isEmpty();

        // Sets a process-wide system property that turns off keep-alive for java.net HTTP
        // connections.
        System.setProperty("http.keepAlive", "false");

        // Without a connection nothing is sent and only networkNotAvailable is raised. The check
        // also records the connected network that writeNetworkinfo logs next.
        if (cd.isConnectingToInternet()) {

            cd.writeNetworkinfo(logFileHandler);

            if (useHeaderParam) {

                setHeaderParam(mbuilder, isOauthRequired);
            }

            try {
                // The callback runs asynchronously; success, timeout and other errors go to
                // separate handlers.
                mbuilder.asString().withResponse().setCallback(new FutureCallback<Response<String>>() {

                    @Override
                    public void onCompleted(Exception e, Response<String> response) {

                        if (e == null) {
                            if (apiId == timeOutApiId) {
                                timeOutcount = 0;
                            }
                            sendRestResponse(apiId, response);
                        } else if (e != null && e instanceof TimeoutException) {

                            printLog("apiId=" + apiId + ", withHeader=" + useHeaderParam + " TimeoutException retry");

                            // Example: the first timeout on API 7 sets timeOutApiId to 7 and the
                            // count to 1, which is below 2, so the same builder is sent again. A
                            // second timeout raises the count to 2, which resets it and reports
                            // the error.
                            if (apiId != timeOutApiId) {
                                timeOutApiId = apiId;
                                timeOutcount = 0;
                            }

                            timeOutcount = timeOutcount + 1;

                            // retry a timed-out request once
                            if ((apiId == timeOutApiId) && timeOutcount < 2) {
                                // The retry reuses the same builder and header setting, so on
                                // retry setHeaderParam runs again on that builder.
                                sendRequest(mbuilder, useHeaderParam, apiId);
                            } else {
                                timeOutcount = 0;
                                sendRestError(apiId, e);
                            }


                        } else {
                            sendRestError(apiId, e);
                        }
                    }
                });

            } catch (Exception e) {

                e.printStackTrace();

                printLog("Exception in api call");
            }
        } else {
            sendNetworkerror();
        }
    }

    /**
     * Reads an X.509 certificate from the app assets, loads it as the only entry of an empty
     * keystore and builds a TLS SSLContext from the resulting trust managers.
     */
    private void trustHost(boolean isTokenAvl) {

        try {


            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = new BufferedInputStream(_context.getAssets().open("muve_com_lk.crt"));

            Certificate ca;
            try {

                ca = cf.generateCertificate(caInput);

                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, tmf.getTrustManagers(), null);
            if (!isTokenAvl) {
                Ion.getDefault(_context).getHttpClient().getSSLSocketMiddleware().setSSLContext(null);


            } else {
                Ion.getDefault(_context).getHttpClient().getSSLSocketMiddleware().setSSLContext(null);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }


    /**
     * When the flag is true, sends basic auth with the stored username and password plus a "token"
     * header. Otherwise sends a Bearer header with the saved OAuth access token, or "Bearer " with
     * an empty token when none is saved.
     */
    private void setHeaderParam(final Builders.Any.B mbuilder, boolean isTokenAvl) {
        if (isTokenAvl) {

            mbuilder.basicAuthentication(username, password);

            mbuilder.setHeader("token", headerToken);

        } else {
            Ridermodal.OauthTokenDetails authData = AppPrefs.getAuthData(_context);
            if (authData != null) {

                mbuilder.setHeader("Authorization", "Bearer " + authData.getAccess_token());
                Utils.printLog("Authorization : " + "Bearer token set");
            } else {

                mbuilder.setHeader("Authorization", "Bearer " + "");
                Utils.printLog("Authorization : " + "Bearer " + "");
            }

        }
    }

    /**
     * The file write is skipped if the log handler is null.
     */
    public void writeLogFile(String data) {

        printLog(data);

        if (logFileHandler != null)
            logFileHandler.WriteDatainFile(_context, data);
    }

    public void openBrowser(String url) {

        if (!Utils.checkValidString(url)) {
            return;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        try {


            Intent openbrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            _context.startActivity(openbrowser);

        } catch (ActivityNotFoundException e) {

            // Reached when no installed app can handle the view intent.
            showErrorDialog(_context.getString(R.string.text_no_browser_found));
        }

    }
}
