/*
 * Records a payment against a transaction by posting it to the server on a background thread. On
 * success it returns "refresh" = true to the caller. onCreate sets the locale, then reads from
 * extras a pre-filled amount, the transaction id and a JSON list of payment channels, and shows
 * the first channel's name. Tapping that name opens a single-choice dialog to switch channels. The
 * Add button checks the input and calls InsertPayment, which shows a blocking spinner, sends an
 * INSERTPAYMENT request and reports the outcome to threadHandler as a message code. The handler
 * dismisses the spinner, then shows an error toast or finishes with RESULT_OK.
 */
package com.torsavik.zort;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.PaymentChannelModel;
import com.torsavik.json.RequestModel;
import com.torsavik.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class AddPaymentActivity extends AppCompatActivity {

    Typeface myfont;
    /**
     * Holds the latest request thread so InsertPayment can interrupt one that is still running
     * before it starts another.
     */
    Thread t;
    /**
     * Stays 0 unless the caller passes "transactionid", and is sent with every request.
     */
    int transactionid;
    private ProgressDialog pbarDialog;
    /**
     * Written by the worker thread. desc holds the server's description and is read by
     * threadHandler for the error toast.
     */
    public String resCode = "", desc = "";
    /**
     * Message codes that the worker posts and threadHandler switches on.
     */
    final int UPDATE_FAIL = 41;
    final int UPDATE_UNABLE = 42;
    final int UPDATE_ERROR = 43;
    final int UPDATEPAYMENT_SUCCESS = 44;
    /**
     * Filled from the "paymentchannel" JSON extra. The channel dialog maps a chosen position
     * straight to an entry here.
     */
    private ArrayList<PaymentChannelModel> paymentchannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserAuthen.lang.trim().toLowerCase().equals("en")) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_add_payment);
        myfont = Typeface.createFromAsset(this.getAssets(), "fonts/CSPraJad.ttf");
        // Not cancelable, so the user cannot close the spinner while a request runs; threadHandler
        // dismisses it.
        pbarDialog = new ProgressDialog(this);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final EditText paymentamounttext = (EditText) findViewById(R.id.paymentamounttext);
        final TextView paymentnametext = (TextView) findViewById(R.id.paymentnametext);


        Bundle b = getIntent().getExtras();

        myfont = Typeface.createFromAsset(getAssets(), "fonts/CSPraJad.ttf");

        final Button button = (Button) findViewById(R.id.btnAdd);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                double paymentamount = 0.00;
                String paymentamountstr = paymentamounttext.getText().toString();
                if (paymentamountstr != null
                        && !paymentamountstr.isEmpty()) {
                    // Commas are stripped so "1,000" parses as 1000; non-numeric text counts as no
                    // amount.
                    try {
                        paymentamount = Double.valueOf(paymentamountstr.replace(",", ""));
                    } catch (NumberFormatException e) {
                        paymentamount = 0.00;
                    }
                }

                String paymentname = paymentnametext.getText().toString().trim();
                // Both the amount text and the channel name must be non-empty. Text that parsed to
                // 0, such as "0" or "abc", then gets the amount-specific message instead of being
                // sent.
                if (!paymentamountstr.isEmpty()
                        && paymentname.length() != 0) {
                    if (paymentamount == 0.00) {
                        Toast.makeText(AddPaymentActivity.this, R.string.pleaseinputpaymentamount, Toast.LENGTH_SHORT).show();
                    } else {

                            // Sends the name as displayed, without the trim used in the check
                            // above.
                            InsertPayment(paymentnametext.getText().toString(), paymentamount);
                        }
                } else {
                    Toast.makeText(AddPaymentActivity.this, R.string.pleaseinputdata, Toast.LENGTH_SHORT).show();
                }

            }
        });
        try {
            String paymentamount = b.getString("paymentamount");
            // Shows the incoming amount unless it is "0.00". A missing bundle or key throws here
            // and is caught, which leaves the field blank.
            if (!paymentamount.equals("0.00") && !paymentamount.isEmpty())
                paymentamounttext.setText(paymentamount);
        } catch (Exception e) {
        }

        try {
            // getInt returns 0 for a missing key, and with no extras the caught exception also
            // leaves 0.
            transactionid = b.getInt("transactionid");
        } catch (Exception e) {
        }

        try {
            String myPaymentchannel = b.getString("paymentchannel");
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds PaymentChannelModel objects rather than plain maps.
            TypeToken<ArrayList<PaymentChannelModel>> token =
                    new TypeToken<ArrayList<PaymentChannelModel>>() {
                    };
            Gson gson = new Gson();
            paymentchannel = gson.fromJson(myPaymentchannel, token.getType());
        } catch (Exception e) {
        }
        // When the list has entries, the first channel is preselected, so a caller passing one
        // channel needs no tap from the user.
        if (paymentchannel.size() > 0) {
            paymentnametext.setText(paymentchannel.get(0).name);
        }

        paymentnametext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence[] items = new CharSequence[paymentchannel.size()];
                // The dialog always opens with the first channel checked, whatever name is
                // currently shown.
                int selectedItem = 0;
                for (int i = 0; i < paymentchannel.size(); i++) {

                    items[i] = paymentchannel.get(i).name;
                }
                View dialoglayout = getLayoutInflater().inflate(R.layout.custom_dialog, null);

                TextView exemptionSubHeading4 = (TextView) dialoglayout.findViewById(R.id.exemptionSubHeading4);
                exemptionSubHeading4.setText(R.string.choosepaymentchannel);

                final AlertDialog.Builder builder = new AlertDialog.Builder(AddPaymentActivity.this);
                builder.setCustomTitle(dialoglayout);

                builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking an entry closes the dialog at once; there is no confirm button.
                        dialog.cancel();
                        PaymentChannelModel data = paymentchannel.get(which);
                        paymentnametext.setText(data.name);
                    }
                });


                final AlertDialog alert = builder.create();

                alert.show();
            }
        });


        setTitle(getString(R.string.savepayment));
    }
    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyBoard();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftKeyBoard();
    }
    private void hideSoftKeyBoard() {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);

            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

        } catch (Exception e) {
        }
    }

    public void InsertPayment(final String paymentname, final double paymentamount) {
        // Interrupts any earlier request that is still alive before t is replaced, and shows the
        // spinner on the calling UI thread.
        if (t != null && t.isAlive()) t.interrupt();
        pbarDialog.show();

        t = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    String url = Common.LINK_URL;
                    // Numbers become strings by concatenation. For example, an amount of 150 is
                    // sent as "150.0" and a transactionid of 7 as "7".
                    String nameValuePairs[][] = {
                            {"method", "INSERTPAYMENT"},
                            {"version", Common.VERSION},
                            {"userid", "" + UserAuthen.userid},
                            {"password", UserAuthen.password},
                            {"merchantid", "" + UserAuthen.merchantid},
                            {"transactionid", transactionid + ""},
                            {"paymentname", "" + paymentname},
                            {"paymentamount", "" + paymentamount}

                    };
                    String in = Utils.postHttp(url, nameValuePairs);

                    RequestModel res;
                    res = new RequestModel();
                    res.original = in;
                    // RequestModel parses the raw reply into resCode and resDesc, which are used
                    // below.
                    res.parse();

                    // A null or empty reply becomes UPDATE_UNABLE. A code equal to
                    // Common.SUCCESS_CODE, ignoring case, is success. Any other code keeps the
                    // server's description for the toast.
                    if (in == null || in.length() == 0) {
                        msg.what = UPDATE_UNABLE;
                    } else {
                        resCode = res.resCode;
                        if (res.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            msg.what = UPDATEPAYMENT_SUCCESS;
                        } else {
                            desc = res.resDesc;
                            msg.what = UPDATE_ERROR;
                        }
                    }

                    // Results go through threadHandler because Toasts, dialogs and finish must run
                    // on the UI thread, not on this worker.
                    threadHandler.sendMessage(msg);

                } catch (Exception e) {
                    // Any exception, including one from parsing, still posts a message, so the
                    // spinner is dismissed and the user sees a connection error.
                    msg.what = UPDATE_FAIL;
                    threadHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, the
     * main thread, so handleMessage can touch views.
     */
    Handler threadHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                // Dismissal is wrapped so a dialog whose window is already gone cannot stop the
                // result from being shown.
                pbarDialog.dismiss();
            } catch (Exception e) {
            }
            switch (msg.what) {
                // UPDATE_FAIL (exception) and UPDATE_UNABLE (empty reply) show the same
                // connection-error text.
                case UPDATE_FAIL:
                    Toast.makeText(AddPaymentActivity.this,
                            getString(R.string.error_connection),
                            Toast.LENGTH_LONG).show();
                    break;
                case UPDATE_UNABLE:
                    Toast.makeText(AddPaymentActivity.this,
                            getString(R.string.error_connection),
                            Toast.LENGTH_LONG).show();
                    break;
                case UPDATE_ERROR:
                    Toast.makeText(AddPaymentActivity.this, desc, Toast.LENGTH_LONG)
                            .show();
                    break;
                case UPDATEPAYMENT_SUCCESS:
                    // The caller gets refresh=true through onActivityResult, telling it to reload
                    // after the payment was saved.
                    Intent intent = new Intent();
                    intent.putExtra("refresh", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

            }
        }
    };
}
