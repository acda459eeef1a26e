/*
 * Shows one transaction fetched from the server and lets the user act on it: pay, verify a slip,
 * share a payment link, move it to a warehouse, delete it or void it. Every server call runs on a
 * new worker thread that fills the activity's fields and then sends a code to threadHandler, which
 * updates the views on the main thread. Before starting, a new call interrupts any earlier worker
 * that is still alive. The menu, the buttons and the warehouse dialog only act on real data after
 * GetTransactionDetail has succeeded, because until then the fields hold Java defaults. Actions
 * that change the transaction set RESULT_OK with a refresh flag, then either reload the detail or
 * close the screen.
 */
package com.torsavik.zort;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.MenuCompat;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.BillDocumentModel;
import com.torsavik.json.PaymentChannelModel;
import com.torsavik.json.RequestModel;
import com.torsavik.json.ShareLinkModel;
import com.torsavik.json.TransactionModel;
import com.torsavik.json.TransactionProductModel;
import com.torsavik.json.WarehouseModel;
import com.torsavik.model.TransactionStatus;
import com.torsavik.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The fields below carry state between threads. Worker threads write them from the parsed response
 * and then send a message. The handler, the options menu, the buttons and the warehouse dialog
 * read them back on the main thread. Until the first load succeeds they hold 0, false or null, so
 * transactiontype 0 matches neither menu branch and no menu items appear.
 */
public class TransactionDetailActivity extends AppCompatActivity {

    /**
     * Message codes for threadHandler, grouped in tens by request. In each group, x0 means
     * success. x1 is sent from the catch block when any exception is thrown. x2 is sent when the
     * response is null or empty. x3 is sent when the server returns a result code other than
     * success, with its description left in desc. SHARELINK_COPY, SHARELINK_OPEN and
     * UPDATEPAYMENT_SUCCESS are extra success outcomes. ADD_PAYMENT is the request code for both
     * the payment screen and the slip screen.
     */
    final int GETTRANSACTIONDETAIL_SUCCESS = 10, GETTRANSACTIONDETAIL_FAIL = 11, GETTRANSACTIONDETAIL_UNABLE = 12, GETTRANSACTIONDETAIL_ERROR = 13,
            INSTALL_SUCCESS = 20, INSTALL_FAIL = 21, INSTALL_UNABLE = 22, INSTALL_ERROR = 23,
            SHARELINK_SUCCESS = 30, SHARELINK_FAIL = 31, SHARELINK_UNABLE = 32, SHARELINK_ERROR = 33, SHARELINK_COPY = 34, SHARELINK_OPEN = 35,
            UPDATE_SUCCESS = 40, UPDATE_FAIL = 41, UPDATE_UNABLE = 42, UPDATE_ERROR = 43, UPDATEPAYMENT_SUCCESS = 44,
            DELETE_SUCCESS = 50, DELETE_FAIL = 51, DELETE_UNABLE = 52, DELETE_ERROR = 53,
            VOID_SUCCESS = 60, VOID_FAIL = 61, VOID_UNABLE = 62, VOID_ERROR = 63,
            ADD_PAYMENT = 101;
    /**
     * Copied from the parsed detail response in GetTransactionDetail. status and transactiontype
     * drive the options menu, the button states and the status colours. Comparing paymentamount
     * with amount decides whether a payment is still open.
     */
    public int no, id, isshippingvat, contactid, status, transactiontype;
    public double amount, advancepaymentamount, paymentamount;
    public String customername, customeremail, customerphone, customeraddress, number, transactiondate, trackingno, remark, statustext, paymentstatustext, discount, saleschannel, shippingchannel, shippingaddress, shippingdate, transactiontypetext;
    /**
     * Per-transaction flags from the response. Combined with the static UserAuthen flags, they
     * decide which menu resource is inflated and which buttons stay enabled.
     */
    public boolean candelete, canpayment, userauthenstatus, transferauth, hideauth, voidauth, havestockmovement;
    public double vatamount, vatpercent, voucheramount, shippingamount;
    /**
     * Warehouse id the transaction already points at. If it is 0, or an id not in warehouse, the
     * transfer dialog shows every warehouse.
     */
    public int currentwarehouseid;
    /**
     * Replaced by reference on each successful load. openDialogtranfer reads it, and a null or
     * empty list makes that dialog show only a toast.
     */
    public ArrayList<WarehouseModel> warehouse;
    String documentname = "";
    /**
     * Holds BillDocumentModel entries, cleared and refilled by each successful load. Their names
     * follow the slip entry in the name array passed to DocumentActivity.
     */
    public ArrayList billdocument;
    private ProgressDialog pbarDialog;
    /**
     * The adapter holds this same list object. The handler therefore clears and refills it in
     * place and then calls notifyDataSetChanged; assigning a new list here would leave the adapter
     * reading the old one.
     */
    private ArrayList transactionproductArray;
    /**
     * Cleared and refilled on the worker thread during each load. It is then serialized with Gson
     * for AddPaymentActivity and VerifySlipActivity, and an empty list stops both screens with the
     * nopaymentchannel toast.
     */
    private ArrayList<PaymentChannelModel> paymentchannel;
    TransactionProductAdapter transactionproductadapter;
    ListView transactionproductlist;
    TextView emptyText, emptyAuthText;
    ListView documentist;
    LinearLayout autharea;
    ScrollView scrollmain;
    ConstraintLayout expandableLayout;

    /**
     * Written by the worker threads before they send an error code. The ERROR cases show desc, and
     * the detail error case picks the package button from resCode.
     */
    public String resCode = "", desc = "";
    /**
     * transactionid comes from the launching intent and keys every request. wareshouseidindex is
     * the position in warehouse chosen in the transfer dialog.
     */
    int transactionid = 0, wareshouseidindex = 0;
    Typeface myfont;
    /**
     * Only one request is tracked at a time. Each request method calls interrupt on this thread if
     * it is still alive, then replaces it with a new one.
     */
    Thread workerThread;
    /**
     * Set by GetSharePaymentLink before it sends a share code, so the handler can open, share or
     * copy that link.
     */
    String shareurl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces the language from UserAuthen.lang before setContentView, so the layout and
        // getString calls resolve against that locale. After trimming and lower-casing, "en"
        // selects English and any other value selects Thai.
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

        setContentView(R.layout.transaction_detail);

        myfont = Typeface.createFromAsset(getAssets(), "fonts/CSPraJad.ttf");

        // A single non-cancelable spinner serves every request. Request methods show it, and the
        // handler dismisses it on every message, whether success or failure.
        pbarDialog = new ProgressDialog(this);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);

        // The launching intent must carry extras with an int "transactionid". If getExtras()
        // returns null this line throws; if the key is missing, getInt returns 0.
        transactionid = this.getIntent().getExtras().getInt("transactionid");

        emptyText = (TextView) findViewById(R.id.emptyText);
        transactionproductlist = (ListView) findViewById(R.id.transactionproductlist);
        // These lists are created empty once, then only cleared and refilled. That way the adapter
        // below, and the code that reads them later, keep working on the same objects.
        transactionproductArray = new ArrayList();
        paymentchannel = new ArrayList();
        billdocument = new ArrayList();

        // Bound before any data exists, so the list shows no rows until the handler fills
        // transactionproductArray.
        transactionproductadapter = new TransactionProductAdapter(this, R.layout.transactionproductrow, transactionproductArray);
        transactionproductlist.setAdapter(transactionproductadapter);

        scrollmain = (ScrollView) findViewById(R.id.scrollmain);
        autharea = (LinearLayout) findViewById(R.id.autharea);
        emptyAuthText = (TextView) findViewById(R.id.emptyAuthText);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // number is still null here, so the bar starts with an empty title. The handler sets the
        // title again once the detail arrives.
        createCutomActionBarTitle(number);

        // Starts the first load. The views keep their layout defaults until
        // GETTRANSACTIONDETAIL_SUCCESS fills them.
        GetTransactionDetail();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applied on resume so the configuration matches UserAuthen.lang again after another
        // screen. Views that are already inflated keep the text they have.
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

        hideSoftKeyBoard();
    }

    @Override
    public void onPause() {
        super.onPause();

        hideSoftKeyBoard();
    }

    /**
     * Hides the keyboard only when the input method reports it is taking text. getCurrentFocus()
     * can return null; any exception from that is swallowed, so the lifecycle callbacks that call
     * this cannot fail here.
     */
    private void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the action bar's own title with custom_action_bar, showing the given text in
     * maintitle. Each call inflates a new view, so it can be called again after every reload.
     */
    private void createCutomActionBarTitle(String actionbartitle) {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.custom_action_bar, null);

        TextView title = (TextView) v.findViewById(R.id.maintitle);
        title.setText(actionbartitle);

        getSupportActionBar().setCustomView(v);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Picks at most one menu resource. The outer tests pair transactiontype 1 with
        // UserAuthen.addbuy and type 2 with addsell, and any other type inflates nothing. Apart
        // from the permission they check, the type 1 and type 2 branches are identical, so a
        // change to one needs the same change in the other.
        if (transactiontype == 1 && UserAuthen.addbuy) {
            // The payment variants apply while an amount is unpaid and both canpayment and
            // userauthenstatus are set. Example: amount 1000, paymentamount 400, transferauth
            // true, status 6 and voidauth false inflate mainpartialtransaction_payment_novoid.
            if (paymentamount < amount && canpayment && userauthenstatus) {
                if (transferauth) {
                    if (status == 1) {
                        if (voidauth) {
                            getMenuInflater().inflate(R.menu.maincompletedtransaction_payment, menu);
                        } else {
                            getMenuInflater().inflate(R.menu.maincompletedtransaction_payment_novoid, menu);
                        }
                    } else if (status == 6) {
                        if (voidauth) {
                            getMenuInflater().inflate(R.menu.mainpartialtransaction_payment, menu);
                        } else {
                            getMenuInflater().inflate(R.menu.mainpartialtransaction_payment_novoid, menu);
                        }
                    } else if ((status == 0 || status == 3 || status == 4 || status == 5) && havestockmovement) {
                        // Statuses 0, 3, 4 and 5 share status 6's menus when there is stock
                        // movement. Without movement they fall through to the next test.
                        if (voidauth) {
                            getMenuInflater().inflate(R.menu.mainpartialtransaction_payment, menu);
                        } else {
                            getMenuInflater().inflate(R.menu.mainpartialtransaction_payment_novoid, menu);
                        }
                    } else if (status != 1 && status != 2 && status != 6) {
                        // Reached for any status other than 1, 2 and 6 that did not match above.
                        // Status 2 passes none of these tests, so it gets no menu in this branch.
                        if (candelete) {
                            getMenuInflater().inflate(R.menu.mainwaitingtransaction_payment, menu);
                        } else {
                            getMenuInflater().inflate(R.menu.mainwaitingtransaction_payment_nodelete, menu);
                        }
                    }
                } else {
                    // Without transferauth, only the payment-only menus remain. The delete variant
                    // needs candelete plus status 0, 3, 4 or 5 without stock movement.
                    if (candelete) {
                        if ((status == 0 || status == 3 || status == 4 || status == 5) && !havestockmovement) {
                            getMenuInflater().inflate(R.menu.mainpaymentonly_delete, menu);
                        } else {
                            getMenuInflater().inflate(R.menu.mainpaymentonly, menu);
                        }
                    } else {
                        getMenuInflater().inflate(R.menu.mainpaymentonly, menu);
                    }
                }
            } else if (transferauth && userauthenstatus) {
                // With nothing left to pay, or no payment right, the menu depends on transferauth
                // and userauthenstatus alone. Status 1 without voidauth inflates nothing.
                if (status == 1) {
                    if (voidauth) {
                        getMenuInflater().inflate(R.menu.maincompletedtransaction, menu);
                    }
                } else if (status == 6) {
                    if (voidauth) {
                        getMenuInflater().inflate(R.menu.mainpartialtransaction, menu);
                    } else {
                        getMenuInflater().inflate(R.menu.mainpartialtransaction_novoid, menu);
                    }
                } else if ((status == 0 || status == 3 || status == 4 || status == 5) && havestockmovement) {
                    if (voidauth) {
                        getMenuInflater().inflate(R.menu.mainpartialtransaction, menu);
                    } else {
                        getMenuInflater().inflate(R.menu.mainpartialtransaction_novoid, menu);
                    }
                } else if (status != 1 && status != 2 && status != 6) {
                    if (candelete) {
                        getMenuInflater().inflate(R.menu.mainwaitingtransaction, menu);
                    } else {
                        getMenuInflater().inflate(R.menu.mainwaitingtransaction_nodelete, menu);
                    }
                }
            }
        } else if (transactiontype == 2 && UserAuthen.addsell) {
            if (paymentamount < amount && canpayment && userauthenstatus) {
                if (transferauth) {
                    if (status == 1) {
                        if (voidauth) {
                            getMenuInflater().inflate(R.menu.maincompletedtransaction_payment, menu);
                        } else {
                            getMenuInflater().inflate(R.menu.maincompletedtransaction_payment_novoid, menu);
                        }
                    } else if (status == 6) {
                        if (voidauth) {
                            getMenuInflater().inflate(R.menu.mainpartialtransaction_payment, menu);
                        } else {
                            getMenuInflater().inflate(R.menu.mainpartialtransaction_payment_novoid, menu);
                        }
                    } else if ((status == 0 || status == 3 || status == 4 || status == 5) && havestockmovement) {
                        if (voidauth) {
                            getMenuInflater().inflate(R.menu.mainpartialtransaction_payment, menu);
                        } else {
                            getMenuInflater().inflate(R.menu.mainpartialtransaction_payment_novoid, menu);
                        }
                    } else if (status != 1 && status != 2 && status != 6) {
                        if (candelete) {
                            getMenuInflater().inflate(R.menu.mainwaitingtransaction_payment, menu);
                        } else {
                            getMenuInflater().inflate(R.menu.mainwaitingtransaction_payment_nodelete, menu);
                        }
                    }
                } else {
                    if (candelete) {
                        if ((status == 0 || status == 3 || status == 4 || status == 5) && !havestockmovement) {
                            getMenuInflater().inflate(R.menu.mainpaymentonly_delete, menu);
                        } else {
                            getMenuInflater().inflate(R.menu.mainpaymentonly, menu);
                        }
                    } else {
                        getMenuInflater().inflate(R.menu.mainpaymentonly, menu);
                    }
                }
            } else if (transferauth && userauthenstatus) {
                if (status == 1) {
                    if (voidauth) {
                        getMenuInflater().inflate(R.menu.maincompletedtransaction, menu);
                    }
                } else if (status == 6) {
                    if (voidauth) {
                        getMenuInflater().inflate(R.menu.mainpartialtransaction, menu);
                    } else {
                        getMenuInflater().inflate(R.menu.mainpartialtransaction_novoid, menu);
                    }
                } else if ((status == 0 || status == 3 || status == 4 || status == 5) && havestockmovement) {
                    if (voidauth) {
                        getMenuInflater().inflate(R.menu.mainpartialtransaction, menu);
                    } else {
                        getMenuInflater().inflate(R.menu.mainpartialtransaction_novoid, menu);
                    }
                } else if (status != 1 && status != 2 && status != 6) {
                    if (candelete) {
                        getMenuInflater().inflate(R.menu.mainwaitingtransaction, menu);
                    } else {
                        getMenuInflater().inflate(R.menu.mainwaitingtransaction_nodelete, menu);
                    }
                }
            }
        }

        // Shows dividers between the item groups of whichever resource was inflated. An empty menu
        // is still returned, and returning true still marks it as shown.
        MenuCompat.setGroupDividerEnabled(menu, true);

        return true;
    }

    /**
     * Lets the user pick a warehouse, then calls UpdateTransaction with that warehouse's id. If
     * the warehouse list is null or empty, it only shows the nowarehouse toast.
     */
    public void openDialogtranfer() {

        if (warehouse != null && warehouse.size() > 0) {

            String[] indexes = new String[warehouse.size()];

            // Stays -1 when currentwarehouseid is 0 or not in the list, which keeps the full list
            // below.
            int currentwarehouseindex = -1;

            for (int i = 0; i < warehouse.size(); i++) {
                WarehouseModel data = warehouse.get(i);

                if (currentwarehouseid > 0 && data.id == currentwarehouseid) {
                    currentwarehouseindex = i;
                }

                indexes[i] = (transactiontype == 1 ? getString(R.string.warehousetext) +
                        " " + data.name : getString(R.string.warehousetext) + " " + data.name);
            }

            // For status 1 or 6, or status 0, 3, 4 or 5 with stock movement, only the current
            // warehouse is offered. Example: warehouses with ids 5 and 7, current id 7 and status
            // 6 shrink the list to the entry for 7, and firstshownindex becomes 1.
            if (currentwarehouseindex >= 0 && (status == 1 || status == 6 || (((status == 0 || status == 3 || status == 4 || status == 5) && havestockmovement)))) {
                String tempwarehouse = indexes[currentwarehouseindex];
                indexes = new String[1];
                indexes[0] = tempwarehouse;
            }
            // When the list was not shortened, its length equals warehouse.size(). The offset is
            // then 0, and the tapped position maps straight to the list position.
            final int firstshownindex = indexes.length < warehouse.size() ? currentwarehouseindex : 0;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, indexes);

            View v = getLayoutInflater().inflate(R.layout.custom_dialog, null);
            TextView titleText = (TextView) v.findViewById(R.id.exemptionSubHeading4);
            // Type 1 titles the dialog with transferto_short; every other type uses
            // transferfrom_short.
            if (transactiontype == 1) {
                titleText.setText(R.string.transferto_short);
            } else {
                titleText.setText(R.string.transferfrom_short);
            }
            builder.setCustomTitle(v);

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closes the list before the request starts, so the progress dialog is the
                    // only dialog on screen.
                    dialog.cancel();
                    // "which" counts from the first warehouse shown, which is the current one once
                    // the list is cut down.
                    wareshouseidindex = firstshownindex + which;
                    int warehouseid = warehouse.get(wareshouseidindex).id;
                    UpdateTransaction(warehouseid);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(this, getString(R.string.nowarehouse), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custom_dialog, null);
        TextView titleText = (TextView) dialogLayout.findViewById(R.id.exemptionSubHeading4);

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Opens AddPaymentActivity with the remaining balance, amount minus paymentamount run
            // through Utils.setDecimalformat. For example, 1000 and 400 send the formatted 600.
            // The result returns through onActivityResult under ADD_PAYMENT.
            case R.id.action_payment:
                if (paymentchannel != null && paymentchannel.size() > 0) {
                    String amount = Utils.setDecimalformat(this.amount - this.paymentamount);
                    Intent intent = new Intent(this, AddPaymentActivity.class);
                    intent.putExtra("paymentamount", amount);
                    intent.putExtra("transactionid", transactionid);
                    // Passed as a JSON string, so the receiving screen rebuilds the
                    // PaymentChannelModel list from the text.
                    intent.putExtra("paymentchannel", new Gson().toJson(paymentchannel));
                    startActivityForResult(intent, ADD_PAYMENT);
                } else {
                    Toast.makeText(this, getString(R.string.nopaymentchannel), Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_sharepaymentlink:
                ChooseShareLink();
                return true;
            // Opens the same warehouse dialog as the transfer button on the screen; the menu rules
            // above decide whether this item exists.
            case R.id.action_update:
                openDialogtranfer();
                return true;
            case R.id.action_delete:
                // Only the positive button calls DeleteTransaction. The negative button has no
                // listener and just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.confirmtodelete))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DeleteTransaction();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
                return true;
            case R.id.action_void:
                // Same confirmation pattern as delete, but the positive button calls
                // VoidTransaction.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.confirmtovoid))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                VoidTransaction();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Created while the activity is constructed, so it is tied to the main thread's looper and
     * every case runs there; the worker threads only set fields and send a code. The progress
     * dialog is dismissed first for every code, and any exception from dismiss is ignored.
     */
    Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                pbarDialog.dismiss();
            } catch (Exception e) {
            }

            switch (msg.what) {
                // Builds the whole screen from the fields the worker set. It runs again after
                // every reload, so a view keeps whatever the previous run left unless a branch
                // here sets it again.
                case GETTRANSACTIONDETAIL_SUCCESS:
                    // The status badge colours come from status plus stock movement. The payment
                    // badge below also weighs amount, paymentamount and advancepaymentamount.
                    TransactionStatus transactionstatus = Utils.mapTransactionColor(status, havestockmovement);
                    TextView statusText = (TextView) findViewById(R.id.statusheadertext);
                    statusText.setText(transactionstatus.textid);
                    statusText.setTextColor(getResources().getColor(transactionstatus.textcolor));
                    statusText.setBackground(Utils.SetBackgroundRounded(getResources().getColor(transactionstatus.backgroundcolor)));

                    transactionstatus = Utils.mapPaymentTransactionColor(status, amount, paymentamount, advancepaymentamount);
                    TextView paymentstatus = (TextView) findViewById(R.id.paymentstatusheadertext);
                    paymentstatus.setText(transactionstatus.textid);
                    paymentstatus.setTextColor(getResources().getColor(transactionstatus.textcolor));
                    paymentstatus.setBackground(Utils.SetBackgroundRounded(getResources().getColor(transactionstatus.backgroundcolor)));

                    RelativeLayout voucheramountarea = (RelativeLayout) findViewById(R.id.voucheramountarea);
                    TextView voucheramountText = (TextView) findViewById(R.id.voucheramounttext);
                    // The voucher row appears only for a nonzero voucher when costs may be shown:
                    // always for type 2, and for type 1 only with UserAuthen.showproductcost.
                    // Shipping, VAT, subtotal, discount and amount below follow the same
                    // visibility rule.
                    if ((voucheramount != 0) && (UserAuthen.showproductcost || transactiontype == 2)) {
                        voucheramountText.setText(Utils.setDecimalformat(voucheramount));
                        voucheramountarea.setVisibility(View.VISIBLE);
                    } else {
                        voucheramountText.setText(Utils.setDecimalformat(shippingamount));
                        voucheramountarea.setVisibility(View.GONE);
                    }

                    TextView maintitleText = (TextView) findViewById(R.id.transactionnumbertext);
                    maintitleText.setText(number);

                    TextView transactiondateText = (TextView) findViewById(R.id.transactiondatetext);
                    transactiondateText.setText(transactiondate);

                    TextView customernameText = (TextView) findViewById(R.id.customernametext);
                    customernameText.setText((customername != null && !customername.isEmpty() ? customername : "-"));

                    RelativeLayout saleschannelarea = (RelativeLayout) findViewById(R.id.saleschannelarea);
                    TextView saleschannelText = (TextView) findViewById(R.id.saleschanneltext);
                    // Sales and shipping channel rows are hidden when the value is null or empty.
                    // In that case the "-" text only sits in a hidden row.
                    saleschannelText.setText((saleschannel != null && !saleschannel.isEmpty() ? saleschannel : "-"));
                    if (saleschannel != null && !saleschannel.isEmpty()) {
                        saleschannelarea.setVisibility(View.VISIBLE);
                    } else {
                        saleschannelarea.setVisibility(View.GONE);
                    }

                    RelativeLayout shippingchannelarea = (RelativeLayout) findViewById(R.id.shippingchannelarea);
                    TextView shippingchannelText = (TextView) findViewById(R.id.shippingchanneltext);
                    shippingchannelText.setText((shippingchannel != null && !shippingchannel.isEmpty() ? shippingchannel : "-"));
                    if (shippingchannel != null && !shippingchannel.isEmpty()) {
                        shippingchannelarea.setVisibility(View.VISIBLE);
                    } else {
                        shippingchannelarea.setVisibility(View.GONE);
                    }

                    RelativeLayout shippingamountarea = (RelativeLayout) findViewById(R.id.shippingamountarea);
                    TextView shippingamountText = (TextView) findViewById(R.id.shippingamounttext);
                    // Shipping needs a nonzero amount and cost visibility. The hidden branch
                    // resets the text to "0.00".
                    if (shippingamount != 0 && (UserAuthen.showproductcost || transactiontype == 2)) {
                        shippingamountarea.setVisibility(View.VISIBLE);
                        shippingamountText.setText(Utils.setDecimalformat(shippingamount));
                    } else {
                        shippingamountarea.setVisibility(View.GONE);
                        shippingamountText.setText("0.00");
                    }

                    RelativeLayout vatarea = (RelativeLayout) findViewById(R.id.vatarea);
                    TextView vatheader = (TextView) findViewById(R.id.vatheader);
                    TextView vattext = (TextView) findViewById(R.id.vattext);
                    TextView subtotaltext = (TextView) findViewById(R.id.subtotaltext);

                    // The VAT row needs a positive vatamount. The header appends vatpercent as a
                    // Java double, so a percent of 7 shows as "(7.0)".
                    if (vatamount > 0 && (UserAuthen.showproductcost || transactiontype == 2)) {
                        vattext.setText(Utils.setDecimalformat(vatamount));
                        vatheader.setText(getString(R.string.vatshipping) + " (" + vatpercent + ")");
                        vatarea.setVisibility(View.VISIBLE);
                    } else {
                        vatarea.setVisibility(View.GONE);
                    }

                    // When shipping carries VAT, the subtotal only removes VAT. Otherwise shipping
                    // is removed too. For example, amount 1070, VAT 70 and shipping 50 give 1000
                    // or 950. Like the other amounts, a purchase's subtotal needs the cost right.
                    if (!UserAuthen.showproductcost && transactiontype != 2) {
                        subtotaltext.setText("-");
                    } else if (isshippingvat == 1) {
                        subtotaltext.setText(Utils.setDecimalformat(amount - vatamount));
                    } else {
                        subtotaltext.setText(Utils.setDecimalformat(amount - vatamount - shippingamount));
                    }

                    RelativeLayout discountarea = (RelativeLayout) findViewById(R.id.discountarea);
                    TextView discounttext = (TextView) findViewById(R.id.discounttext);
                    // Parses the discount string only to format it. "15" becomes
                    // Utils.setDecimalformat(15.0), and zero becomes "0.00". Text that is not a
                    // number keeps its raw form, because the exception is swallowed. A null or
                    // empty discount still hides the row below.
                    String discountvalue = discount;
                    try {
                        double discountdouble = ((discount != null && !discount.isEmpty() ? Double.valueOf(discount) : 0));
                        discountvalue = (discountdouble != 0 ? Utils.setDecimalformat(discountdouble) : "0.00");
                    } catch (Exception e) {

                    }
                    // When costs are hidden, the discount row is hidden outright, even if a
                    // discount exists.
                    if (!UserAuthen.showproductcost && transactiontype != 2) {
                        discounttext.setText("-");
                        discountarea.setVisibility(View.GONE);
                    } else {
                        discounttext.setText(discountvalue);
                        if (discount != null && !discount.isEmpty()) {
                            discountarea.setVisibility(View.VISIBLE);
                        } else {
                            discountarea.setVisibility(View.GONE);
                        }
                    }

                    TextView amounttext = (TextView) findViewById(R.id.amounttext);
                    if (!UserAuthen.showproductcost && transactiontype != 2) {
                        amounttext.setText("-");
                    } else {
                        // A zero amount is written as the literal "0.00" instead of going through
                        // Utils.setDecimalformat.
                        if (amount == 0) {
                            amounttext.setText("0.00");
                        } else {
                            amounttext.setText(Utils.setDecimalformat(amount));
                        }
                    }

                    // Both expandable groups are hidden on each reload. So the listener created
                    // below always starts with isExpanded false and the collapsed icon.
                    Group trackingnoexpandableGroup = findViewById(R.id.trackingnoexpandableGroup);
                    Group remarkexpandableGroup = findViewById(R.id.remarkexpandableGroup);
                    trackingnoexpandableGroup.setVisibility(View.GONE);
                    remarkexpandableGroup.setVisibility(View.GONE);
                    final TextView testexpend = (TextView) findViewById(R.id.expend);
                    testexpend.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_expand_12, 0);

                    // The toggle appears only if the remark or the tracking number has non-blank
                    // text. Each tap flips isExpanded, and expanding fills and shows only the
                    // non-blank ones.
                    if ((remark != null && remark.trim().length() > 0) || (trackingno != null && trackingno.trim().length() > 0)) {
                        testexpend.setVisibility(View.VISIBLE);
                        testexpend.setOnClickListener(new View.OnClickListener() {
                            boolean isExpanded = ((trackingnoexpandableGroup.getVisibility() == View.VISIBLE) || (remarkexpandableGroup.getVisibility() == View.VISIBLE));

                            @Override
                            public void onClick(View view) {
                                if (isExpanded) {
                                    testexpend.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_expand_12, 0);
                                    trackingnoexpandableGroup.setVisibility(View.GONE);
                                    remarkexpandableGroup.setVisibility(View.GONE);
                                } else {
                                    testexpend.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expend_more, 0);
                                    if (remark != null && remark.trim().length() > 0) {
                                        TextView remarktext = (TextView) findViewById(R.id.remarktext);
                                        remarktext.setText("" + remark);
                                        remarkexpandableGroup.setVisibility(View.VISIBLE);
                                    }
                                    if (trackingno != null && trackingno.trim().length() > 0) {
                                        TextView trackingnotext = (TextView) findViewById(R.id.trackingnotext);
                                        trackingnotext.setText("" + trackingno);
                                        trackingnoexpandableGroup.setVisibility(View.VISIBLE);
                                    }
                                }
                                isExpanded = !isExpanded;
                            }
                        });
                    } else {
                        testexpend.setVisibility(View.GONE);
                    }

                    RelativeLayout customerphonearea = (RelativeLayout) findViewById(R.id.customerphonearea);
                    if (customerphone != null && customerphone.trim().length() > 0) {
                        final TextView customerphonetext = (TextView) findViewById(R.id.customerphonetext);
                        // Underlines the number and dials it on tap. The dial intent uses the
                        // view's current text, trimmed, and a failure to start the dialer is
                        // ignored. When the phone is blank, nothing here changes the row.
                        SpannableString content = new SpannableString(customerphone);
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                        customerphonetext.setText(content);
                        customerphonetext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    String customerphone = customerphonetext.getText().toString().trim();
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", customerphone, null));
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                            }
                        });
                    }

                    // msg.obj carries the rows, which convertBundle already grouped on the worker
                    // thread.
                    transactionproductArray.clear();
                    transactionproductArray.addAll((ArrayList) msg.obj);
                    if (transactionproductArray.size() > 0) {
                        transactionproductlist.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        transactionproductadapter.notifyDataSetChanged();
                    } else {
                        transactionproductlist.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }

                    // The listener is set only when there is more than one row. Returning true
                    // marks every event as consumed here, after the list has handled it.
                    if (transactionproductArray.size() > 1) {
                        transactionproductlist.setOnTouchListener(new ListView.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                int action = event.getAction();

                                switch (action) {
                                    case MotionEvent.ACTION_DOWN:
                                        // Disallow ScrollView to intercept touch events.
                                        v.getParent().requestDisallowInterceptTouchEvent(true);
                                        break;

                                    case MotionEvent.ACTION_UP:
                                        // Allow ScrollView to intercept touch events.
                                        v.getParent().requestDisallowInterceptTouchEvent(false);
                                        break;
                                }

                                // Handle ListView touch events.
                                v.onTouchEvent(event);
                                return true;
                            }
                        });
                    }

                    // For type 1 without displaystockvalue, the total price area is hidden here
                    // and the price column is hidden in each row.
                    if (transactiontype == 1 && !UserAuthen.displaystockvalue) {
                        RelativeLayout totalpricearea = (RelativeLayout) findViewById(R.id.totalpricearea);
                        totalpricearea.setVisibility(View.GONE);
                    }

                    TextView name3text = (TextView) findViewById(R.id.name3text);
                    TextView name7text = (TextView) findViewById(R.id.name7text);

                    if (transactiontype == 1) {
                        name3text.setText(getString(R.string.contactname_c));
                        name7text.setText(getString(R.string.contactphone_c));
                    } else {
                        name3text.setText(getString(R.string.customername_c));
                        name7text.setText(getString(R.string.customerphone_c));
                    }

                    // Always visible, but disabled and dimmed for type 1 without showproductcost.
                    // Disabled views get no clicks, so the listener below only runs when costs may
                    // be shown.
                    Button printdocumenttext = (Button) findViewById(R.id.printdocumenttext);
                    printdocumenttext.setVisibility(View.VISIBLE);
                    if (UserAuthen.showproductcost || transactiontype == 2) {

                    } else {
                        printdocumenttext.setEnabled(false);
                        printdocumenttext.setAlpha(.4f);
                    }
                    printdocumenttext.setOnClickListener(new View.OnClickListener() {
                        ArrayList<BillDocumentModel> items;

                        {
                            items = new ArrayList();
                        }

                        @Override
                        public void onClick(View view) {
                            // Builds the names for DocumentActivity with the slip entry first and
                            // then each bill document. Two documents give an array of 3, and
                            // document i sits at i + 1.
                            String[] billdocumentname = new String[billdocument.size() + 1];
                            billdocumentname[0] = getString(R.string.slip);
                            for (int i = 0; i < billdocument.size(); i++) {
                                BillDocumentModel data = (BillDocumentModel) billdocument.get(i);
                                billdocumentname[i + 1] = data.name;
                            }

                            Intent intent = new Intent(TransactionDetailActivity.this, DocumentActivity.class);
                            intent.putExtra("billdocumentname", billdocumentname);
                            intent.putExtra("transactionid", transactionid);
                            startActivity(intent);
                        }
                    });

                    // Disabled for status 1 or 2. The menu's action_update reaches the same dialog
                    // under its own rules.
                    Button transferText = (Button) findViewById(R.id.action_update1);
                    if (status == 2 || status == 1) {
                        transferText.setEnabled(false);
                        transferText.setAlpha(.4f);
                    }
                    transferText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDialogtranfer();
                        }
                    });

                    Button makepaymentText = (Button) findViewById(R.id.makepaymenttext);
                    // Enabled only when all of these hold: canpayment, the permission matching the
                    // type (addsell for 2, addbuy for 1), paymentamount below amount,
                    // userauthenstatus, and status not 2. For example, type 1 with addbuy false
                    // stays disabled even with a balance due.
                    if (!canpayment || ((transactiontype != 2 || !UserAuthen.addsell) && (transactiontype != 1 || !UserAuthen.addbuy)) || !(paymentamount < amount) || !userauthenstatus || (status == 2)) {
                        makepaymentText.setEnabled(false);
                        makepaymentText.setAlpha(.4f);
                    }
                    makepaymentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (paymentchannel != null && paymentchannel.size() > 0) {
                                // The balance is read from the fields at tap time. If a reload
                                // runs before the tap, the amount sent changes with it.
                                String amount = Utils.setDecimalformat(TransactionDetailActivity.this.amount - paymentamount);
                                Intent intent = new Intent(TransactionDetailActivity.this, AddPaymentActivity.class);
                                intent.putExtra("paymentamount", amount);
                                intent.putExtra("transactionid", transactionid);
                                intent.putExtra("paymentchannel", new Gson().toJson(paymentchannel));
                                startActivityForResult(intent, ADD_PAYMENT);
                            } else {
                                Toast.makeText(TransactionDetailActivity.this, getString(R.string.nopaymentchannel), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    Button verifysliptext = (Button) findViewById(R.id.verifysliptext);
                    // Shown only for type 2 with showverifyslip and userauthenstatus. The next
                    // test also disables it when nothing is due or the status is 2, so a visible
                    // button can still be dimmed.
                    if (UserAuthen.showverifyslip && transactiontype == 2 && userauthenstatus) {
                        verifysliptext.setVisibility(View.VISIBLE);
                    }
                    if (!UserAuthen.showverifyslip || transactiontype != 2 || !(paymentamount < amount) || !userauthenstatus || (status == 2)) {
                        verifysliptext.setEnabled(false);
                        verifysliptext.setAlpha(.4f);
                    }
                    verifysliptext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (paymentchannel != null && paymentchannel.size() > 0) {
                                Intent intent = new Intent(TransactionDetailActivity.this, VerifySlipActivity.class);
                                intent.putExtra("transactionid", transactionid);
                                intent.putExtra("paymentchannel", new Gson().toJson(paymentchannel));
                                // Uses ADD_PAYMENT, the same request code as the payment screen,
                                // so a RESULT_OK from either screen takes the same path in
                                // onActivityResult.
                                startActivityForResult(intent, ADD_PAYMENT);
                            } else {
                                Toast.makeText(TransactionDetailActivity.this, getString(R.string.nopaymentchannel), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    scrollmain.setVisibility(View.VISIBLE);
                    autharea.setVisibility(View.GONE);
                    emptyAuthText.setText("");

                    createCutomActionBarTitle(number);

                    // Rebuilds the options menu from the loaded fields. Without the matching
                    // permission, onCreateOptionsMenu would inflate nothing anyway, so the rebuild
                    // is skipped.
                    if (((transactiontype == 2 && UserAuthen.addsell) || (transactiontype == 1 && UserAuthen.addbuy)) && userauthenstatus) {
                        supportInvalidateOptionsMenu();
                    }
                    break;
                // FAIL (an exception) and UNABLE (an empty response) both replace the content with
                // the same connection error.
                case GETTRANSACTIONDETAIL_FAIL:
                    scrollmain.setVisibility(View.GONE);
                    autharea.setVisibility(View.VISIBLE);
                    emptyAuthText.setText(getString(R.string.error_connection));
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETTRANSACTIONDETAIL_UNABLE:
                    scrollmain.setVisibility(View.GONE);
                    autharea.setVisibility(View.VISIBLE);
                    emptyAuthText.setText(getString(R.string.error_connection));
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                // The server's description replaces the content, and resCode decides the package
                // button. PACKAGE_CODE runs InstallPackage, which reloads on success. EXPIRED_CODE
                // and OTHERPACKAGE_CODE open Common.PACKAGEPAGE in WebViewActivity. Any other code
                // hides the button.
                case GETTRANSACTIONDETAIL_ERROR:
                    scrollmain.setVisibility(View.GONE);
                    autharea.setVisibility(View.VISIBLE);
                    emptyAuthText.setText(desc);
                    if (resCode.equalsIgnoreCase(Common.PACKAGE_CODE)) {
                        final Button packagebutton = (Button) findViewById(R.id.packagebutton);
                        packagebutton.setText(getString(R.string.activate));
                        packagebutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                InstallPackage(true);
                            }
                        });
                        packagebutton.setVisibility(View.VISIBLE);
                    } else if (resCode.equalsIgnoreCase(Common.EXPIRED_CODE)) {
                        Button packagebutton = (Button) findViewById(R.id.packagebutton);
                        packagebutton.setText(getString(R.string.extend));
                        packagebutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(TransactionDetailActivity.this, WebViewActivity.class);
                                intent.putExtra("rturl", Common.PACKAGEPAGE);
                                startActivity(intent);
                            }
                        });
                        packagebutton.setVisibility(View.VISIBLE);
                    } else if (resCode.equalsIgnoreCase(Common.OTHERPACKAGE_CODE)) {
                        Button packagebutton = (Button) findViewById(R.id.packagebutton);
                        packagebutton.setText(getString(R.string.activate));
                        packagebutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(TransactionDetailActivity.this, WebViewActivity.class);
                                intent.putExtra("rturl", Common.PACKAGEPAGE);
                                startActivity(intent);
                            }
                        });
                        packagebutton.setVisibility(View.VISIBLE);
                    } else {
                        Button packagebutton = (Button) findViewById(R.id.packagebutton);
                        packagebutton.setVisibility(View.GONE);
                    }
                    Toast.makeText(TransactionDetailActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
                // A successful install reloads the detail without setting a result for the caller.
                case INSTALL_SUCCESS:
                    GetTransactionDetail();
                    break;
                case INSTALL_FAIL:
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case INSTALL_UNABLE:
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case INSTALL_ERROR:
                    Toast.makeText(TransactionDetailActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
                // Mode 1 arrives as SHARELINK_SUCCESS and shares the link. Mode 0 arrives as
                // SHARELINK_OPEN and opens shareurl in WebViewActivity. Mode 2 arrives as
                // SHARELINK_COPY and copies it.
                case SHARELINK_SUCCESS:
                    sharelink(shareurl);
                    break;
                case SHARELINK_OPEN:
                    Intent intent = new Intent(TransactionDetailActivity.this, WebViewActivity.class);
                    intent.putExtra("rturl", shareurl);
                    startActivity(intent);
                    break;
                case SHARELINK_FAIL:
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case SHARELINK_UNABLE:
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case SHARELINK_ERROR:
                    Toast.makeText(TransactionDetailActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
                case SHARELINK_COPY:
                    copylink(shareurl);
                    break;
                case UPDATE_SUCCESS:
                    // RESULT_OK tells the caller to refresh while this screen reloads its own data.
                    Intent resultintent = new Intent();
                    resultintent.putExtra("refresh", true);
                    setResult(RESULT_OK, resultintent);

                    GetTransactionDetail();
                    break;
                case UPDATE_FAIL:
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case UPDATE_UNABLE:
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case UPDATE_ERROR:
                    Toast.makeText(TransactionDetailActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
                // Sent only by InsertPayment. It shows the save toast, then behaves like
                // UPDATE_SUCCESS.
                case UPDATEPAYMENT_SUCCESS:
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.savesuccess), Toast.LENGTH_LONG).show();
                    Intent resultpaymentintent = new Intent();
                    resultpaymentintent.putExtra("refresh", true);
                    setResult(RESULT_OK, resultpaymentintent);

                    GetTransactionDetail();
                    break;
                // After a delete, the screen closes instead of reloading and leaves the refresh
                // flag for the caller.
                case DELETE_SUCCESS:
                    Intent resultdeleteintent = new Intent();
                    resultdeleteintent.putExtra("refresh", true);
                    setResult(RESULT_OK, resultdeleteintent);

                    finish();
                    break;
                case DELETE_FAIL:
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case DELETE_UNABLE:
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case DELETE_ERROR:
                    Toast.makeText(TransactionDetailActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
                // A void keeps the screen open and reloads it, so the new status colours and menu
                // appear.
                case VOID_SUCCESS:
                    Intent resultvoidintent = new Intent();
                    resultvoidintent.putExtra("refresh", true);
                    setResult(RESULT_OK, resultvoidintent);

                    GetTransactionDetail();
                    break;
                case VOID_FAIL:
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case VOID_UNABLE:
                    Toast.makeText(TransactionDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case VOID_ERROR:
                    Toast.makeText(TransactionDetailActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Loads the transaction into the fields and rows on a worker thread and reports one
     * GETTRANSACTIONDETAIL code to threadHandler. It is called at start, after a package install,
     * and after update, void and payment results.
     */
    public void GetTransactionDetail() {
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
        }

        pbarDialog.show();

        workerThread = new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String mainurl = Common.LINK_URL;  // URL to call
                    // The form carries the method name, the app version, the UserAuthen user and
                    // merchant fields, and this transaction's id.
                    String[][] data = {
                            {"method", "GETTRANSACTIONDETAIL"},
                            {"version", Common.VERSION},
                            {"userid", UserAuthen.userid + ""},
                            {"password", UserAuthen.password},
                            {"merchantid", UserAuthen.merchantid + ""},
                            {"id", transactionid + ""}
                    };
                    String resp = Utils.postHttp(mainurl, data);

                    TransactionModel databaseobj = new TransactionModel();
                    databaseobj.original = resp;
                    databaseobj.parse();

                    // Only a null or empty response counts as UNABLE. Any other response is judged
                    // by the parsed resCode.
                    if (resp == null || resp.length() == 0) {
                        msg.what = GETTRANSACTIONDETAIL_UNABLE;
                    } else {
                        // Stored before the success test, so the ERROR case can choose the package
                        // button from it.
                        resCode = databaseobj.resCode;
                        if (databaseobj.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            number = databaseobj.number;
                            transactiondate = databaseobj.transactiondate;
                            customername = databaseobj.customername;
                            customerphone = databaseobj.customerphone;
                            amount = databaseobj.amount;
                            trackingno = databaseobj.trackingno;
                            candelete = databaseobj.candelete;
                            canpayment = databaseobj.canpayment;
                            paymentamount = databaseobj.paymentamount;
                            status = databaseobj.status;
                            statustext = databaseobj.statustext;
                            transactiontype = databaseobj.transactiontype;
                            havestockmovement = databaseobj.havestockmovement;
                            transferauth = databaseobj.transferauth;
                            hideauth = databaseobj.hideauth;
                            voidauth = databaseobj.voidauth;
                            userauthenstatus = databaseobj.userauthenstatus;
                            remark = databaseobj.remark;
                            discount = databaseobj.discounttext;
                            vatamount = databaseobj.vatamount;
                            vatpercent = databaseobj.vatpercent;
                            voucheramount = databaseobj.voucheramount;
                            isshippingvat = databaseobj.isshippingvat;
                            shippingamount = databaseobj.shippingamount;
                            advancepaymentamount = databaseobj.advancepaymentamount;
                            saleschannel = databaseobj.saleschannel;
                            shippingchannel = databaseobj.shippingchannel;
                            // convertBundle edits databaseobj.transactionproduct in place, so it
                            // must run before the SUCCESS handler copies the rows into the
                            // adapter's backing list on the main thread. Otherwise the adapter
                            // would show the raw components and not the bundle rows.
                            convertBundle(databaseobj.transactionproduct);
                            msg.obj = databaseobj.transactionproduct;

                            // paymentchannel and billdocument keep their identity and are refilled
                            // element by element. warehouse, below, is swapped for the response's
                            // own list.
                            paymentchannel.clear();
                            for (int i = 0; i < databaseobj.paymentchannel.size(); i++) {
                                PaymentChannelModel paymentdata = databaseobj.paymentchannel.get(i);
                                paymentchannel.add(paymentdata);
                            }

                            billdocument.clear();
                            for (int i = 0; i < databaseobj.billdocument.size(); i++) {
                                BillDocumentModel billdata = databaseobj.billdocument.get(i);
                                billdocument.add(billdata);
                            }

                            // Takes the response's list object itself, so openDialogtranfer reads
                            // whatever the last successful load returned.
                            warehouse = databaseobj.warehouse;
                            currentwarehouseid = databaseobj.warehouseid;

                            // Every field above is assigned before the message is sent. The
                            // handler reads the fields, and the rows from the message, so this
                            // order matters.
                            msg.what = GETTRANSACTIONDETAIL_SUCCESS;
                        } else {
                            desc = databaseobj.resDesc;
                            msg.what = GETTRANSACTIONDETAIL_ERROR;
                        }
                    }

                    threadHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any exception thrown between the HTTP post and the last field copy ends
                    // here. Fields already assigned before the throw keep their new values.
                    msg.what = GETTRANSACTIONDETAIL_FAIL;
                    threadHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        };
        workerThread.start();
    }

    /**
     * Replaces the component rows of each bundle with one summary row, changing the list in place.
     * Rows with transactionbundleid 0 or below pass through untouched. The summary takes its code,
     * name, number and image from the set fields of the bundle's first component.
     */
    public void convertBundle(List<TransactionProductModel> transactionproduct) {
        Hashtable<Integer, List<TransactionProductModel>> bundleditems = new Hashtable<Integer, List<TransactionProductModel>>();
        // Walks backwards so that remove(i) never shifts a row not yet visited, and add(0, ...)
        // puts each bundle's components back in their original order.
        for (int i = transactionproduct.size() - 1; i >= 0; i--) {
            TransactionProductModel data = transactionproduct.get(i);
            if (data.transactionbundleid > 0) {
                if (bundleditems.containsKey(data.transactionbundleid)) {
                    bundleditems.get(data.transactionbundleid).add(0, data);
                } else {
                    List list = new ArrayList();
                    list.add(data);
                    bundleditems.put(data.transactionbundleid, list);
                }
                // i is an int, so this calls remove by index, not remove by object.
                transactionproduct.remove(i);
            }
        }

        int n = 0;
        // Hashtable key order is not sorted, so bundles can come out in any order. Each summary is
        // inserted at position n, which puts all bundles ahead of the unbundled rows.
        for (Integer bundleid : bundleditems.keySet()) {
            List<TransactionProductModel> bundlelist = bundleditems.get(bundleid);
            if (bundlelist.size() > 0) {
                // Example: set number 2, with components priced 30 x 4 and 10 x 2. pricepernumber
                // becomes 120/2 + 20/2 = 70, and totalprice is the sum of the components' own
                // totalprice. bundlenumber is a double, so a set number of 0 gives an infinite or
                // NaN price.
                double bundlenumber = bundlelist.get(0).bundlessetnumber;
                String bundleimagepath = bundlelist.get(0).bundlessetimagepath;
                double total = 0;
                double totalallprice = 0;
                String description = "";
                for (int i = 0; i < bundlelist.size(); i++) {
                    total += (bundlelist.get(i).pricepernumber * bundlelist.get(i).number) / bundlenumber;
                    totalallprice += bundlelist.get(i).totalprice;
                    // Each component adds a line starting with "\r\n". The adapter's name +
                    // description then shows the set name followed by one "number x [code] name"
                    // line per component.
                    description += "\r\n" + bundlelist.get(i).number + " x [" + bundlelist.get(i).code + "] " + bundlelist.get(i).name;
                }

                TransactionProductModel tpobj = new TransactionProductModel();
                tpobj.code = bundlelist.get(0).bundlessetcode;
                tpobj.name = bundlelist.get(0).bundlessetname;
                tpobj.number = bundlelist.get(0).bundlessetnumber;
                tpobj.pricepernumber = total;
                tpobj.totalprice = totalallprice;
                tpobj.imagepath = bundleimagepath;
                tpobj.description = description;
                transactionproduct.add(n, tpobj);
                n++;
            }
        }
    }

    /**
     * Posts INSERTPAYMENT with the given payment name. Success sends UPDATEPAYMENT_SUCCESS, while
     * failures reuse the UPDATE codes and show the same toasts as a warehouse update.
     */
    public void InsertPayment(final String paymentname) {
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
        }

        pbarDialog.show();

        workerThread = new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String mainurl = Common.LINK_URL;  // URL to call
                    String[][] data = {
                            {"method", "INSERTPAYMENT"},
                            {"version", Common.VERSION},
                            {"userid", UserAuthen.userid + ""},
                            {"password", UserAuthen.password},
                            {"merchantid", UserAuthen.merchantid + ""},
                            {"transactionid", transactionid + ""},
                            {"paymentname", paymentname}
                    };
                    String resp = Utils.postHttp(mainurl, data);

                    RequestModel databaseobj = new RequestModel();
                    databaseobj.original = resp;
                    databaseobj.parse();

                    if (resp == null || resp.length() == 0) {
                        msg.what = UPDATE_UNABLE;
                    } else {
                        resCode = databaseobj.resCode;
                        if (databaseobj.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            msg.what = UPDATEPAYMENT_SUCCESS;
                        } else {
                            desc = databaseobj.resDesc;
                            msg.what = UPDATE_ERROR;
                        }
                    }

                    threadHandler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what = UPDATE_FAIL;
                    threadHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        };
        workerThread.start();
    }

    /**
     * Posts UPDATETRANSACTION with status "1" and the chosen warehouse id. On success, the handler
     * sets RESULT_OK and reloads.
     */
    public void UpdateTransaction(final int warehouseid) {
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
        }

        pbarDialog.show();

        workerThread = new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String mainurl = Common.LINK_URL;  // URL to call
                    String[][] data = {
                            {"method", "UPDATETRANSACTION"},
                            {"version", Common.VERSION},
                            {"userid", UserAuthen.userid + ""},
                            {"password", UserAuthen.password},
                            {"merchantid", UserAuthen.merchantid + ""},
                            {"transactionid", transactionid + ""},
                            {"status", "1"},
                            {"warehouseid", warehouseid + ""}
                    };
                    String resp = Utils.postHttp(mainurl, data);

                    RequestModel databaseobj = new RequestModel();
                    databaseobj.original = resp;
                    databaseobj.parse();

                    if (resp == null || resp.length() == 0) {
                        msg.what = UPDATE_UNABLE;
                    } else {
                        resCode = databaseobj.resCode;
                        if (databaseobj.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            msg.what = UPDATE_SUCCESS;
                        } else {
                            desc = databaseobj.resDesc;
                            msg.what = UPDATE_ERROR;
                        }
                    }

                    threadHandler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what = UPDATE_FAIL;
                    threadHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        };
        workerThread.start();
    }

    /**
     * Posts DELETETRANSACTION for this transaction. On success, the handler closes the screen.
     */
    public void DeleteTransaction() {
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
        }

        pbarDialog.show();

        workerThread = new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String mainurl = Common.LINK_URL;  // URL to call
                    String[][] data = {
                            {"method", "DELETETRANSACTION"},
                            {"version", Common.VERSION},
                            {"userid", UserAuthen.userid + ""},
                            {"password", UserAuthen.password},
                            {"merchantid", UserAuthen.merchantid + ""},
                            {"transactionid", transactionid + ""}
                    };
                    String resp = Utils.postHttp(mainurl, data);

                    RequestModel databaseobj = new RequestModel();
                    databaseobj.original = resp;
                    databaseobj.parse();

                    if (resp == null || resp.length() == 0) {
                        msg.what = DELETE_UNABLE;
                    } else {
                        resCode = databaseobj.resCode;
                        if (databaseobj.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            msg.what = DELETE_SUCCESS;
                        } else {
                            desc = databaseobj.resDesc;
                            msg.what = DELETE_ERROR;
                        }
                    }

                    threadHandler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what = DELETE_FAIL;
                    threadHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        };
        workerThread.start();
    }

    /**
     * Posts VOIDTRANSACTION for this transaction. On success, the handler reloads the detail.
     */
    public void VoidTransaction() {
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
        }

        pbarDialog.show();

        workerThread = new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String mainurl = Common.LINK_URL;  // URL to call
                    String[][] data = {
                            {"method", "VOIDTRANSACTION"},
                            {"version", Common.VERSION},
                            {"userid", UserAuthen.userid + ""},
                            {"password", UserAuthen.password},
                            {"merchantid", UserAuthen.merchantid + ""},
                            {"transactionid", transactionid + ""}
                    };
                    String resp = Utils.postHttp(mainurl, data);

                    RequestModel databaseobj = new RequestModel();
                    databaseobj.original = resp;
                    databaseobj.parse();

                    if (resp == null || resp.length() == 0) {
                        msg.what = VOID_UNABLE;
                    } else {
                        resCode = databaseobj.resCode;
                        if (databaseobj.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            msg.what = VOID_SUCCESS;
                        } else {
                            desc = databaseobj.resDesc;
                            msg.what = VOID_ERROR;
                        }
                    }

                    threadHandler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what = VOID_FAIL;
                    threadHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        };
        workerThread.start();
    }

    /**
     * Posts INSTALLMOBILEPACKAGE with only the user and merchant fields, not the transaction id.
     * Unlike the other requests it never writes resCode. The loading flag only decides whether the
     * progress dialog shows, since the handler dismisses it either way.
     */
    public void InstallPackage(final boolean loading) {
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
        }

        if (loading) {
            pbarDialog.show();
        }

        workerThread = new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String mainurl = Common.LINK_URL;  // URL to call
                    String[][] data = {
                            {"method", "INSTALLMOBILEPACKAGE"},
                            {"version", Common.VERSION},
                            {"userid", UserAuthen.userid + ""},
                            {"password", UserAuthen.password},
                            {"merchantid", UserAuthen.merchantid + ""}
                    };
                    String resp = Utils.postHttp(mainurl, data);

                    RequestModel databaseobj = new RequestModel();
                    databaseobj.original = resp;
                    databaseobj.parse();

                    if (resp == null || resp.length() == 0) {
                        msg.what = INSTALL_UNABLE;
                    } else {
                        // A non-success code leaves its text in desc for the INSTALL_ERROR toast.
                        if (databaseobj.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            msg.what = INSTALL_SUCCESS;
                        } else {
                            desc = databaseobj.resDesc;
                            msg.what = INSTALL_ERROR;
                        }
                    }
                    threadHandler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what = INSTALL_FAIL;
                    threadHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        };
        workerThread.start();
    }

    /**
     * Lets the user open, share or copy a payment link. The tapped position becomes the mode for
     * GetSharePaymentLink, always with link 1 and the progress dialog.
     */
    public void ChooseShareLink() {
        String[] indexes = new String[3];
        indexes[0] = getString(R.string.open);
        indexes[1] = getString(R.string.share);
        indexes[2] = getString(R.string.copylink);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, indexes);

        LayoutInflater inflater = this.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custom_dialog, null);
        TextView titleText = (TextView) dialogLayout.findViewById(R.id.exemptionSubHeading4);
        titleText.setText(R.string.selectusage);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(dialogLayout);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 maps to mode 0 (open), 1 to mode 1 (share), and any other position to
                // mode 2 (copy).
                if (which == 0) {
                    dialog.cancel();
                    GetSharePaymentLink(1, true, 0);
                } else if (which == 1) {
                    dialog.cancel();
                    GetSharePaymentLink(1, true, 1);
                } else {
                    dialog.cancel();
                    GetSharePaymentLink(1, true, 2);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches a share link by GET from Common.LINK_URL2 at /Order/GetShareLink, with the user
     * fields in a separate array from the id and link. On success it stores linkUrl in shareurl,
     * and mode picks the follow-up: 2 copies, 1 shares, anything else opens.
     */
    public void GetSharePaymentLink(final int link, final boolean loading, final int mode) {
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
        }

        if (loading) {
            pbarDialog.show();
        }

        workerThread = new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String mainurl = Common.LINK_URL2;  // URL to call
                    String[][] authen = {
                            {"userid", UserAuthen.userid + ""},
                            {"password", UserAuthen.password},
                            {"merchantid", UserAuthen.merchantid + ""}
                    };
                    String[][] data = {
                            {"id", transactionid + ""},
                            {"link", link + ""}
                    };
                    String resp = Utils.GetHttp(mainurl, "/Order/GetShareLink", authen, data);

                    if (resp == null || resp.length() == 0) {
                        msg.what = SHARELINK_UNABLE;
                    } else {
                        // Gson throws on a body that is not valid JSON, and that exception becomes
                        // SHARELINK_FAIL in the catch block.
                        ShareLinkModel databaseobj = (new Gson()).fromJson(resp, ShareLinkModel.class);
                        if (databaseobj.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            shareurl = databaseobj.linkUrl;
                            if (mode == 2) {
                                msg.what = SHARELINK_COPY;
                            } else if (mode == 1) {
                                msg.what = SHARELINK_SUCCESS;
                            } else {
                                msg.what = SHARELINK_OPEN;
                            }
                        } else {
                            desc = databaseobj.resDesc;
                            msg.what = SHARELINK_ERROR;
                        }
                    }
                    threadHandler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what = SHARELINK_FAIL;
                    threadHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        };
        workerThread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Payment and slip-verify screens both return here, and success reloads the detail and
        // flags the caller to refresh.
        if (requestCode == ADD_PAYMENT && resultCode == RESULT_OK) {
            Toast.makeText(TransactionDetailActivity.this, getString(R.string.savesuccess), Toast.LENGTH_LONG).show();
            Intent resultintent = new Intent();
            resultintent.putExtra("refresh", true);
            setResult(RESULT_OK, resultintent);

            GetTransactionDetail();
        }
    }

    /**
     * Row adapter over the activity's product list. getCount reads the shared list, so it reflects
     * the contents after the handler refills it. Rows are recycled through convertView, so any
     * view left unset for a row keeps the state of the row it last showed.
     */
    public class TransactionProductAdapter extends ArrayAdapter<TransactionProductModel> {

        private ArrayList items;

        public TransactionProductModel currentitems;

        public TransactionProductAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        public TransactionProductModel getItems() {
            return currentitems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                LayoutInflater vi = getLayoutInflater();
                v = vi.inflate(R.layout.transactionproductrow, parent, false);
            }
            TransactionProductModel o = (TransactionProductModel) items.get(position);

            final ImageView product_img = (ImageView) v.findViewById(R.id.product_img);
            // A missing path, including the literal text "null" in any case, shows ic_default_img.
            // Otherwise Picasso loads the image and fits it inside the view.
            if (o.imagepath == null || o.imagepath.isEmpty() || o.imagepath.toLowerCase().equals("null")) {
                product_img.setImageResource(R.drawable.ic_default_img);
            } else {
                String imgpath = o.imagepath;
                Picasso.get()
                        .load(imgpath)
                        .fit()
                        .centerInside()
                        .into(product_img);
            }

            TextView codetext = (TextView) v.findViewById(R.id.transactionproductcodetext);
            // Both branches set visibility, so a recycled row that hid the code shows it again
            // when the code is present.
            if (o.code == null || o.code.isEmpty()) {
                codetext.setVisibility(View.GONE);
            } else {
                codetext.setText(o.code);
                codetext.setVisibility(View.VISIBLE);
            }

            String nametext = o.name;
            // Bundle rows from convertBundle carry their component lines here, which appear under
            // the name.
            if (o.description != null) {
                nametext += o.description;
            }
            TextView name = (TextView) v.findViewById(R.id.transactionproductnametext);
            name.setText(nametext);

            TextView numbertext = (TextView) v.findViewById(R.id.transactionproductnumbertext);
            DecimalFormat formatter;
            // Whole quantities print with grouping and no decimals, so 1200 gives "1,200". Other
            // quantities keep up to four decimals, so 2.5 gives "2.5". The total price below uses
            // the same rule.
            if ((o.number % 1) == 0) {
                formatter = new DecimalFormat("#,###");
            } else {
                formatter = new DecimalFormat("#,##0.####");
            }
            String number = formatter.format(o.number);
            numbertext.setText(number);

            TextView totalpricetext = (TextView) v.findViewById(R.id.totalpricetext);

            // Prices appear for type 2, or for type 1 when showproductcost is set; otherwise the
            // row shows "-".
            if (UserAuthen.showproductcost || transactiontype == 2) {
                DecimalFormat totalpriceformatter;
                if ((o.totalprice % 1) == 0) {
                    totalpriceformatter = new DecimalFormat("#,###");
                } else {
                    totalpriceformatter = new DecimalFormat("#,##0.####");
                }
                String totalprice = totalpriceformatter.format(o.totalprice);
                totalpricetext.setText(totalprice);
            } else {
                totalpricetext.setText("-");
            }

            // For type 1 without displaystockvalue, the price column is removed and the name gets
            // layout weight 7 to take its space.
            if (transactiontype == 1 && !UserAuthen.displaystockvalue) {
                totalpricetext.setVisibility(View.GONE);
                name.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 7f));
            }

            return v;
        }
    }

    /**
     * Writes the link through the android.text ClipboardManager and confirms with a fixed English
     * toast.
     */
    public void copylink(String link) {
        int sdkversion = Build.VERSION.SDK_INT;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(link);

        Toast.makeText(this, "Copied to clipboard already.", Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the link as plain text through an ACTION_SEND chooser, whose title is a fixed English
     * string.
     */
    public void sharelink(String link) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(intent, "Share this application using"));
    }
}
