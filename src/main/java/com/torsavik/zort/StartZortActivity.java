/*
 * Shows a start screen whose tappable text logs in with the email and password passed in the
 * launching Intent, then opens MainActivity. onCreate applies an English or Thai locale from the
 * shared static UserAuthen.lang, reads the extras and wires the click to a background
 * UserLoginTask. The task posts a LOGIN request, and if the server answers with a non-success code
 * it retries once with the hash of the URL-decoded password. On success it copies the user,
 * merchant and menu fields into UserAuthen. onPostExecute then either toasts the failure text or
 * saves key fields to SharedPreferences, reapplies the locale from the server's language and
 * replaces this screen with MainActivity.
 */
package com.torsavik.zort;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.LoginModel;
import com.torsavik.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class StartZortActivity extends AppCompatActivity {

    String desc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check trims and lowercases first, so " EN " becomes "en" and selects English. Any
        // other value, including an empty string or "fr", falls to Thai.
        if (UserAuthen.lang.trim().toLowerCase().equals("en")){
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            // The configuration is updated before setContentView, so the layout is inflated with
            // strings from the chosen locale.
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }else{
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_start_zort);

        // A missing or empty "email" or "password" extra becomes "", so the task always receives
        // non-null strings.
        final Bundle extras = getIntent().getExtras();
        final String email, password;

        if (extras.getString("email") != null && !extras.getString("email").isEmpty()){
            email = extras.getString("email");
        }else{
            email = "";
        }

        if (extras.getString("password") != null && !extras.getString("password").isEmpty()){
            password = extras.getString("password");
        }else{
            password = "";
        }


        final TextView startzort = (TextView) findViewById(R.id.startzort);

        startzort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A login already in flight makes further taps do nothing until onPostExecute
                // clears mAuthTask, so at most one request runs at a time.
                if (mAuthTask != null) {
                    return;
                }

                // The click captures the final email and password read once in onCreate, so every
                // retry tap sends the same credentials.
                mAuthTask = new UserLoginTask(email, password);
                mAuthTask.execute((Void) null);
            }
        });
    }

    /**
     * Non-null while a task runs; it is set only by the click handler and reset only in
     * onPostExecute.
     */
    private UserLoginTask mAuthTask = null;

    /**
     * Runs the network login off the main thread. doInBackground returns true only when one of its
     * two requests gets Common.SUCCESS_CODE, and leaves the message to show in this task's own
     * desc field.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;

        String desc = "";

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String res = "";

            String tmp_mPassword = mPassword;

            SharedPreferences sharedPreferences = getSharedPreferences(Common.PREF_STRING, Context.MODE_PRIVATE);
            // Returns "" if no device id was ever stored, and that empty value is then sent as the
            // deviceid field.
            String ZORT_UNIQUEID = sharedPreferences.getString(Common.ZORT_UNIQUEID, "");

            String url = Common.LINK_URL;
            String version = Common.VERSION;

            try {
                // Decoding turns "a%40b" into "a@b" and "a+b" into "a b". A malformed value such
                // as "%zz" throws IllegalArgumentException, which is caught, so tmp_mPassword
                // keeps the given text and both hashes come out equal.
                tmp_mPassword = URLDecoder.decode(tmp_mPassword, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            boolean login_status = false;
            // the password is tried hashed both as given and URL-decoded
            String tmp_password = Utils.sha256(mPassword, "PASSWORD_SALT_PLACEHOLDER");
            String tmp_password1 = Utils.sha256(tmp_mPassword, "PASSWORD_SALT_PLACEHOLDER");

            try {

//case1.........................................................................................
                String method = "LOGIN";
                String email = mEmail;
                String password = tmp_password;

                String deviceid = ZORT_UNIQUEID;
                String devicetype = "android";

                // Both attempts post these six form fields; only the password value differs
                // between them.
                String nameValuePair[][] = {
                        {"method", method},
                        {"version", version},
                        {"username", email},
                        {"password", password},
                        {"deviceid", deviceid},
                        {"devicetype", devicetype},
                };

                res = Utils.postHttp(url, nameValuePair);
                LoginModel login = new LoginModel();
                // parse reads from original, so the raw reply must be assigned before parse is
                // called.
                login.original = res;
                login.parse();

                // An empty or null reply counts as a connection failure and skips the second
                // attempt. Only a non-empty reply with another result code triggers the retry.
                if (res != null && res.length() != 0) {
                    if (login.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                        login_status = true;
                        UserAuthen.userid = login.userid;
                        UserAuthen.username = email;
                        UserAuthen.merchantid = login.merchantid;
                        UserAuthen.displayname = login.displayname;
                        UserAuthen.merchantname = login.merchantname;
                        UserAuthen.merchanthavelogo = login.merchanthavelogo;
                        UserAuthen.devicestatus = String.valueOf(login.devicestatus);
                        // The stored password is the hash that the server accepted, not the text
                        // the user typed, and onPostExecute persists that hash.
                        UserAuthen.password = password;
                        UserAuthen.dashboardmenu = login.dashboardmenu;
                        UserAuthen.productmenu = login.productmenu;
                        UserAuthen.buymenu = login.buymenu;
                        UserAuthen.sellmenu = login.sellmenu;
                        UserAuthen.warehousemenu = login.warehousemenu;
                        UserAuthen.auditstockmenu = login.auditstockmenu;
                        UserAuthen.packmenu = login.packmenu;
                        UserAuthen.addbuy = login.addbuy;
                        UserAuthen.addsell = login.addsell;
                        UserAuthen.addproduct = login.addproduct;
                        UserAuthen.displaystockvalue = login.displaystockvalue;
                        UserAuthen.showproductcost = login.showproductcost;
                        UserAuthen.showproductoverview = login.showproductoverview;
                        UserAuthen.defaultvatpercent = login.defaultvatpercent;
                        UserAuthen.lang = login.lang;
                        UserAuthen.showbundle = login.showbundle;
                        UserAuthen.showverifyslip = login.showverifyslip;
                        UserAuthen.packmenu = login.packmenu;
                    } else {
//case2...........................................................................................
                        password = tmp_password1;
                        // This second attempt is the same request carrying the hash of the
                        // URL-decoded password.
                        nameValuePair = new String[][]{
                                {"method", method},
                                {"version", version},
                                {"username", email},
                                {"password", password},
                                {"deviceid", deviceid},
                                {"devicetype", devicetype},
                        };

                        res = Utils.postHttp(url, nameValuePair);
                        LoginModel login2 = new LoginModel();
                        login2.original = res;
                        login2.parse();

                        if (res != null && res.length() != 0) {
                            if (login2.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                                login_status = true;
                                UserAuthen.userid = login2.userid;
                                UserAuthen.username = email;
                                UserAuthen.merchantid = login2.merchantid;
                                UserAuthen.displayname = login2.displayname;
                                UserAuthen.merchantname = login2.merchantname;
                                UserAuthen.merchanthavelogo = login2.merchanthavelogo;
                                UserAuthen.devicestatus = String.valueOf(login2.devicestatus);
                                UserAuthen.password = password;
                                UserAuthen.dashboardmenu = login2.dashboardmenu;
                                UserAuthen.productmenu = login2.productmenu;
                                UserAuthen.buymenu = login2.buymenu;
                                UserAuthen.sellmenu = login2.sellmenu;
                                UserAuthen.warehousemenu = login2.warehousemenu;
                                UserAuthen.auditstockmenu = login2.auditstockmenu;
                                UserAuthen.packmenu = login2.packmenu;
                                UserAuthen.addbuy = login2.addbuy;
                                UserAuthen.addsell = login2.addsell;
                                UserAuthen.addproduct = login2.addproduct;
                                UserAuthen.displaystockvalue = login2.displaystockvalue;
                                UserAuthen.showproductcost = login2.showproductcost;
                                UserAuthen.showproductoverview = login2.showproductoverview;
                                UserAuthen.defaultvatpercent = login2.defaultvatpercent;
                                UserAuthen.lang = login2.lang;
                                UserAuthen.showbundle = login2.showbundle;
                                UserAuthen.showverifyslip = login2.showverifyslip;
                                UserAuthen.packmenu = login2.packmenu;
                            } else {
                                desc = login.resDesc;
                            }
                        } else {
                            desc = login.resDesc;
                        }

                    }
                } else {
                    desc = getString(R.string.error_connection);
                }

            } catch (Exception e) {
                // Any exception, including a parse failure or a null resCode, ends the login as
                // failed. The finally block still runs before the false value is returned.
                desc = getString(R.string.error_connection);
                return false;
            } finally {
                // The finally block guarantees that desc is never blank, so the toast always has
                // text. It also runs on success, but desc is only shown on failure.
                if ((desc == null) || (desc.trim().length()==0)){
                    desc = getString(R.string.error_connection);
                }
            }
            return login_status;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the task lets the next tap start a new login, whether this one succeeded or
            // failed.
            mAuthTask = null;

            // Failure leaves the user on this screen and shows desc.
            if (!success) {
                Toast.makeText(StartZortActivity.this, desc, Toast.LENGTH_LONG).show();
            } else {
                // keep user login data

                SharedPreferences sharedPreferences=getSharedPreferences(Common.PREF_STRING, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // These six values are written under the Common keys so they can be read back
                // later; commit writes them synchronously before the next screen starts.
                editor.putInt(Common.ZORT_USERID, UserAuthen.userid);
                editor.putString(Common.ZORT_USERNAME, UserAuthen.username);
                editor.putString(Common.ZORT_PASSWORD, UserAuthen.password);
                editor.putInt(Common.ZORT_MERCHANTID, UserAuthen.merchantid);
                editor.putString(Common.ZORT_MERCHANTNAME, UserAuthen.merchantname);
                editor.putString(Common.ZORT_LANG, UserAuthen.lang);
                editor.commit();

                // The locale is applied again because the server's language may differ from the
                // one used in onCreate. The same rule applies: "en" in any case or padding gives
                // English, and anything else gives Thai.
                if (UserAuthen.lang.trim().toLowerCase().equals("en")){
                    Locale locale = new Locale("en");
                    Locale.setDefault(locale);
                    Configuration config = getBaseContext().getResources().getConfiguration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                }else{
                    Locale locale = new Locale("th");
                    Locale.setDefault(locale);
                    Configuration config = getBaseContext().getResources().getConfiguration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                }

                Intent i = new Intent(StartZortActivity.this, MainActivity.class);
                // finish removes this start screen, so going back from MainActivity does not
                // return here.
                finish();
                startActivity(i);
            }
        }
    }

}
