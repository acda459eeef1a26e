/*
 * Builds and submits one new transaction, a sale or a purchase, from a single form screen.
 * onCreate connects each field to a picker screen started for a result or to a dialog.
 * onActivityResult copies the returned values into the activity's fields and calls recalculate
 * where money is affected. recalculate derives the VAT and total texts from the product rows, the
 * discount, shipping and the chosen VAT type. Three network calls (basic list at start, barcode
 * lookup, insert) run on the shared worker thread t, store their outcome in fields and post a
 * message code that threadHandler acts on in the main thread.
 */
package com.torsavik.zort;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Picasso;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.BasicListModel;
import com.torsavik.json.ProductListModel;
import com.torsavik.json.ProductModel;
import com.torsavik.json.RequestModel;
import com.torsavik.json.TransactionModel;
import com.torsavik.json.TransactionProductModel;
import com.torsavik.json.VatTypeModel;
import com.torsavik.json.WarehouseListModel;
import com.torsavik.json.WarehouseModel;
import com.torsavik.util.Utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * transactiontype drives the purchase-or-sale behaviour throughout. Value 1 hides the sales
 * channel, uses contact wording and takes each product's purchaseprice. Any other value uses
 * customer wording and takes sellprice.
 */
public class AddTransactionActivity extends AppCompatActivity {

    TextView addremarkbtn,addshippinamountbtn,adddiscountbtn,adddatebtn;
    LinearLayout addproductbtn;
    EditText numbertext;
    TextView customernametext,saleschanneltext,shippingchanneltext,editTextDate,saleschannelheader,amounttext,vatamounttext,shippingamounttext,warehouseidtext,remarktext,vattypeidtext,discounttext;
    /**
     * One worker thread shared by GetBasicList, GetProductListWITHBARCODE and InsertTransaction.
     * Each of them interrupts the previous thread if it is still alive before replacing it, but
     * the run bodies shown here never check the interrupt flag.
     */
    Thread t;
    /**
     * Written by the barcode worker thread: the single product the server matched, with quantity
     * forced to 1, or null when zero or several matched. Read by threadHandler on
     * GETPRODUCTLIST_SUCCESS.
     */
    ProductModel scannedproduct;
    private ProgressDialog pbarDialog;
    ListView transactionproductlist;
    /**
     * Raw list of TransactionProductModel rows. The adapter holds this same list object, and a
     * row's position here is the index used by edit and delete.
     */
    private ArrayList transactionproductArray;
    TransactionProductAdapter transactionproductadapter;
    Button btnAdd;
    LinearLayout emptyText,autharea;
    TextView emptyAuthText;
    ScrollView scrollmain;
    /**
     * Filled only by a successful GetBasicList. Until then the warehouse dialog offers just the
     * pending choice.
     */
    public WarehouseListModel warehouselist;
    /**
     * Also filled by GetBasicList. The VAT dialog and the GETBASICLIST_SUCCESS case both index
     * into it with vattypeidindex, so it must be loaded before either runs.
     */
    public ArrayList <VatTypeModel> vattype;
    /**
     * Number proposed by the server in the basic list; written into numbertext when the list
     * arrives.
     */
    public String suggestednumber = "";

    /**
     * Message codes sent from the worker thread to threadHandler. The tens digit names the request
     * (1 insert, 2 basic list, 3 barcode lookup) and the unit digit the outcome: 0 success, 1
     * exception, 2 empty response, 3 non-success code from the server. 14 is the duplicate-number
     * reply to an insert.
     */
    final int ADDTRANSACTION_SUCCESS = 10;
    final int ADDTRANSACTION_FAIL = 11;
    final int ADDTRANSACTION_UNABLE = 12;
    final int ADDTRANSACTION_ERROR = 13;
    final int ADDTRANSACTION_DUPLICATE = 14;
    final int ADDTRANSACTION_UPDATE = 15;
    final int GETBASICLIST_SUCCESS = 20;
    final int GETBASICLIST_FAIL = 21;
    final int GETBASICLIST_UNABLE = 22;
    final int GETBASICLIST_ERROR = 23;
    final int GETPRODUCTLIST_SUCCESS = 30;
    final int GETPRODUCTLIST_FAIL = 31;
    final int GETPRODUCTLIST_UNABLE = 32;
    final int GETPRODUCTLIST_ERROR = 33;

    /**
     * Outcome of the latest request, written by the worker thread just before it posts its message
     * and read in handleMessage. desc holds the server text shown in toasts, in the duplicate
     * dialog or in the auth area.
     */
    public String resCode="";
    public String desc="";

    /**
     * Request codes for the picker screens. onActivityResult dispatches on them after first
     * letting the barcode integrator claim its own result.
     */
    static final int ADD_CONTACT = 101;
    static final int ADD_PRODUCT = 102;
    static final int EDIT_TRANSACTIONPRODUCT = 103;
    static final int ADD_REMARK = 104;
    static final int ADD_DISCOUNT = 105;
    static final int ADD_SHIPPING_AMOUNT = 106;
    static final int ADD_SALESCHANNEL = 107;
    static final int ADD_SHIPPINGCHANNEL = 108;


    /**
     * Defaults: transactiontype is 2 unless the intent extra overrides it, and vattypeid 1 and
     * calculatetype 1 hold until GetBasicList or the VAT dialog sets them. warehouseid 0 stands
     * for the pending choice. wareshouseidindex and vattypeidindex are the checked rows in their
     * dialogs, both starting at 0.
     */
    int transactiontype = 2,warehouseid,wareshouseidindex,vattypeid = 1,vattypeidindex,defaultvattypeid,contactid,calculatetype = 1;
    /**
     * Date as yyyy-MM-dd, built by updateDate and sent as TransactionModel.transactiondate.
     * transactiondatetimestamp is the same day at local midnight, in milliseconds.
     */
    String transactiondatetext = "";
    long transactiondatetimestamp;
    /**
     * discount and shippingamount stay strings exactly as their screens return them. recalculate
     * and InsertTransaction parse them, and any text that fails to parse, including the empty
     * string, counts as 0.
     */
    String customername = "",customeridnumber = "",customerphone = "",customeremail = "",customeraddress = "",customercode = "",remark = "",saleschannel = "",shippingchannel = "",discount = "",shippingamount = "";
    /**
     * vatshipping puts shipping inside the VAT base in recalculate. isbarcode makes
     * addTransactionProduct merge a scanned product into an existing row with the same code
     * instead of appending a new row.
     */
    boolean vatshipping,isbarcode;
    double currentvatpercent;
    /**
     * previousdate comes from GetBasicList; when false, the date picker offers no past days. Each
     * choose flag is returned by its picker screen, and while it is false the current selection is
     * sent back to that screen when it is reopened.
     */
    boolean previousdate = true,choosecontact = true,choosesaleschannel = true,chooseshippingchannel = true;

    Typeface myfont;

    /**
     * Order matters here. The locale is set before setContentView so the inflated text uses it,
     * and the transaction type is read before the views that depend on it are set up. The method
     * ends by filling the date text and starting GetBasicList, which shows the progress dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Switches the default locale and the base context resources to English, or to Thai for
        // any other setting. getString and the default-locale SimpleDateFormat used later follow
        // this choice.
        if (UserAuthen.lang.trim().toLowerCase().equals("en")) {
            String lang = "en";
            Locale mylocale = new Locale(lang);
            Locale.setDefault(mylocale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = mylocale;

            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            String lang = "th";
            Locale mylocale = new Locale(lang);
            Locale.setDefault(mylocale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = mylocale;

            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }


        setContentView(R.layout.activity_add_transaction);

        Bundle extras = getIntent().getExtras();

        // A missing extras bundle throws here; the exception is swallowed and the default type 2
        // stays. A bundle without the key makes getInt return 0, which the code treats like any
        // non-1 type.
        try {
            transactiontype = extras.getInt("transactiontype");
        }catch (Exception e){}

        myfont = Typeface.createFromAsset(this.getAssets(),"fonts/CSPraJad.ttf");
        // Spinner that the user cannot cancel, shown by GetBasicList and InsertTransaction when
        // called with true. handleMessage dismisses it whatever message code arrives.
        pbarDialog = new ProgressDialog(this);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String customernamestring = getString(R.string.choosecustomer);


        TextView headertype = (TextView) findViewById(R.id.headertype);
        if(transactiontype == 1) {
            headertype.setText(R.string.pref_header_buy);
            customernamestring = getString(R.string.choosecontact);
        }
        SpannableString contentcustomername = new SpannableString(customernamestring);
        contentcustomername.setSpan(new UnderlineSpan(), 0, contentcustomername.length(), 0);


        addremarkbtn = findViewById(R.id.addremarkbtn);
        String addremarkstring = getString(R.string.editremark);
        SpannableString contentaddremark = new SpannableString(addremarkstring);
        contentaddremark.setSpan(new UnderlineSpan(), 0, contentaddremark.length(), 0);
        addremarkbtn.setText(contentaddremark);
        // Passes the current remark so the remark screen starts from it. The edited text comes
        // back under ADD_REMARK and is shown in remarktext.
        addremarkbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddTransactionActivity.this, AddRemarkActivity.class);
                i.putExtra("remark",remark);
                startActivityForResult(i, ADD_REMARK);
            }
        });

        addshippinamountbtn = findViewById(R.id.addshippinamountbtn);
        addshippinamountbtn.setText(R.string.editshippingamount);

        // Sends the current amount, whether shipping carries VAT, and the current VAT percent. The
        // amount and the flag come back under ADD_SHIPPING_AMOUNT and feed recalculate.
        addshippinamountbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddTransactionActivity.this, AddShippingAmountActivity.class);
                i.putExtra("shippingamount",shippingamount);
                i.putExtra("vatshipping",vatshipping);
                i.putExtra("currentvatpercent",currentvatpercent);
                startActivityForResult(i, ADD_SHIPPING_AMOUNT);
            }
        });

        adddiscountbtn = findViewById(R.id.adddiscountbtn);
        adddiscountbtn.setText(R.string.editdiscount);
        // The returned discount string is stored unchanged and subtracted from the product
        // subtotal in recalculate.
        adddiscountbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddTransactionActivity.this, AddDiscountActivity.class);
                i.putExtra("discount",discount);
                startActivityForResult(i, ADD_DISCOUNT);
            }
        });



        addproductbtn = findViewById(R.id.addproductbtn);
        // Sends the current rows as Gson JSON, together with the chosen contact, to the product
        // picker. Any list it returns under ADD_PRODUCT is appended to the existing rows rather
        // than replacing them.
        addproductbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddTransactionActivity.this, AllProductActivity.class);
                Gson gson = new Gson();
                String myJson = gson.toJson(transactionproductArray);
                i.putExtra("transactiontype", transactiontype);
                i.putExtra("contactid", contactid);
                i.putExtra("contactname", customername);
                i.putExtra("contactidnumber", customeridnumber);
                i.putExtra("contactemail", customeremail);
                i.putExtra("contactphone", customerphone);
                i.putExtra("contactcode", customercode);

                i.putExtra("transactionproductStr", myJson);
                startActivityForResult(i, ADD_PRODUCT);
            }
        });

        emptyText = (LinearLayout) findViewById(R.id.emptyText);

        ImageView imagenodata = (ImageView) findViewById(R.id.imagenodata);
        // The empty-state image starts the same product picker with the same extras, so rows can
        // be added while emptyText is showing and addproductbtn is hidden.
        imagenodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddTransactionActivity.this, AllProductActivity.class);
                Gson gson = new Gson();
                String myJson = gson.toJson(transactionproductArray);

                i.putExtra("transactiontype", transactiontype);
                i.putExtra("contactid", contactid);
                i.putExtra("contactname", customername);
                i.putExtra("contactidnumber", customeridnumber);
                i.putExtra("contactemail", customeremail);
                i.putExtra("contactphone", customerphone);
                i.putExtra("contactcode", customercode);
                i.putExtra("transactionproductStr", myJson);

                startActivityForResult(i, ADD_PRODUCT);
            }
        });


        editTextDate = (TextView) findViewById(R.id.editTextDate);
        // Opens the date dialog through the managed-dialog API. onCreateDialog builds it once per
        // id and later opens reuse it, including any minimum date set at creation.
        editTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        numbertext = (EditText) findViewById(R.id.numbertext);

        customernametext = (TextView) findViewById(R.id.customernametext);
        customernametext.setHint((transactiontype == 1)? R.string.choosecontact : R.string.choosecustomer);
        // On the first pick only the transaction type is sent. After a contact has come back with
        // choosecontact false, its details are passed so the picker opens on that contact.
        customernametext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddTransactionActivity.this, AllContactActivity.class);
                i.putExtra("transactiontype",transactiontype);
                if (!choosecontact){
                    i.putExtra("contactid",contactid);
                    i.putExtra("customername",customername);
                    i.putExtra("customerphone",customerphone);
                    i.putExtra("customeremail",customeremail);
                    i.putExtra("customercode",customercode);
                    i.putExtra("customeraddress",customeraddress);
                }
                startActivityForResult(i, ADD_CONTACT);
            }
        });

        shippingchanneltext = findViewById(R.id.shippingchanneltext);
        shippingchanneltext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddTransactionActivity.this, AllShippingChannelActivity.class);
                i.putExtra("transactiontype",transactiontype);
                // Passes the chosen channel name back only after one has been picked.
                if (!chooseshippingchannel){
                    i.putExtra("shippingchannelname",shippingchannel);
                }
                startActivityForResult(i, ADD_SHIPPINGCHANNEL);
            }
        });





        saleschannelheader = findViewById(R.id.saleschannelheader);
        saleschanneltext = findViewById(R.id.saleschanneltext);
        // Type 1 hides the sales channel row. saleschannel then keeps its empty initial value, and
        // that value is still sent with the transaction.
        if(transactiontype == 1){
            saleschannelheader.setVisibility(View.GONE);
            saleschanneltext.setVisibility(View.GONE);
        }
        saleschanneltext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddTransactionActivity.this, AllSalesChannelActivity.class);
                i.putExtra("transactiontype", transactiontype);
                if (!choosesaleschannel) {
                    i.putExtra("saleschannelname",saleschannel);
                }
                startActivityForResult(i, ADD_SALESCHANNEL);
            }
        });


        vattypeidtext = findViewById(R.id.vattypeidtext);
        // Lists the vattype names with the current vattypeidindex checked. vattype is only filled
        // after GetBasicList succeeds.
        vattypeidtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CharSequence[] choices = new CharSequence[vattype.size()];

                for (int i = 0;i < vattype.size() ; i++){
                    VatTypeModel vattypetemp = vattype.get(i);
                    choices[i] = vattypetemp.name;
                }

                LayoutInflater inflater = getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.custom_dialog, null);
                TextView dialogheader = (TextView)dialoglayout.findViewById(R.id.exemptionSubHeading4);
                dialogheader.setText(R.string.choosevat);

                AlertDialog.Builder choosestatusbuilder = new AlertDialog.Builder(AddTransactionActivity.this);
                choosestatusbuilder.setCustomTitle(dialoglayout);

                // A pick copies id, calculatetype and percent from the chosen VatTypeModel.
                // recalculate then reflects both the new rate and whether prices are treated as
                // including VAT.
                choosestatusbuilder.setSingleChoiceItems(choices, vattypeidindex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.cancel();
                        vattypeidindex = item;
                        VatTypeModel vattypemodel = vattype.get(item);
                        vattypeid = vattypemodel.id;
                        calculatetype = vattypemodel.calculatetype;
                        currentvatpercent = vattypemodel.percent;
                        vattypeidtext.setText(vattypemodel.name);
                        recalculate();
                    }
                });

                choosestatusbuilder.create().show();
            }
        });

        amounttext = findViewById(R.id.amounttext);
        vatamounttext = findViewById(R.id.vatamounttext);
        shippingamounttext = findViewById(R.id.shippingamounttext);

        warehouseidtext = findViewById(R.id.warehouseidtext);
        warehouseidtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CharSequence[] choices;

                // Choice 0 is always the pending option, and warehouse n in the list sits at
                // choice n + 1. With two warehouses there are three choices, and picking choice 2
                // selects list element 1.
                int currentsize = (warehouselist != null && warehouselist.warehouse != null)? warehouselist.warehouse.size() : 0;
                choices = new CharSequence[currentsize + 1];

                if(warehouselist != null && warehouselist.warehouse != null){
                    choices[0] = getString(R.string.pendingtransfer);
                    for (int i = 0;i < warehouselist.warehouse.size() ; i++){
                            WarehouseModel warehousemodel = warehouselist.warehouse.get(i);
                            String textshow = (transactiontype == 1) ? getString(R.string.transferto) + warehousemodel.name : getString(R.string.transferfrom) + warehousemodel.name;
                            choices[i + 1] = textshow;
                    }
                }else{
                    choices[0] = getString(R.string.pendingtransfer);
                }

                LayoutInflater inflater = getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.custom_dialog, null);
                TextView dialogheader = (TextView)dialoglayout.findViewById(R.id.exemptionSubHeading4);
                dialogheader.setText(R.string.choosestatus);

                AlertDialog.Builder choosestatusbuilder = new AlertDialog.Builder(AddTransactionActivity.this);
                choosestatusbuilder.setCustomTitle(dialoglayout);

                choosestatusbuilder.setSingleChoiceItems(choices, wareshouseidindex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.cancel();
                        wareshouseidindex = item;

                        // Choice 0 maps to warehouseid 0, which InsertTransaction sends for
                        // pending. Other picks shift back by one into the warehouse list.
                        if(item == 0){
                            warehouseid = 0;
                            warehouseidtext.setText(R.string.pendingtransfer);
                        }else {
                            WarehouseModel warehousemodel = warehouselist.warehouse.get(item - 1);
                            warehouseid = warehousemodel.id;
                            String textshow = (transactiontype == 1) ? getString(R.string.transferto) + warehousemodel.name : getString(R.string.transferfrom) + warehousemodel.name;
                            warehouseidtext.setText(textshow);
                        }
                    }
                });

                choosestatusbuilder.create().show();
            }
        });


        remarktext = findViewById(R.id.remarktext);
        discounttext = findViewById(R.id.discounttext);
        SpannableString contentstatustext = new SpannableString(getString(R.string.choosestatus));
        contentstatustext.setSpan(new UnderlineSpan(), 0, contentstatustext.length(), 0);


        // get the current date
        final Calendar c = Calendar.getInstance();
        // Seeds the date and time fields with the current moment so updateDate shows today until
        // the user picks a date. mMonth is zero-based, as Calendar returns it.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mhour = c.get(Calendar.HOUR_OF_DAY);
        mminute = c.get(Calendar.MINUTE);

        transactionproductlist = (ListView) findViewById(R.id.transactionproductlist);
        // The list sits inside a ScrollView. requestDisallowInterceptTouchEvent is passed up
        // through every ancestor, so the scroll view leaves the gesture to the list from
        // ACTION_DOWN until ACTION_UP. The list's own handler then gets each event, which keeps
        // item clicks working, and the event is always reported as consumed.
        transactionproductlist.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                     int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Disallow ScrollView to intercept touch events.
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            // Allow ScrollView to intercept touch events.
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }

                    // Handle ListView touch events.
                    view.onTouchEvent(event);
                    return true;
            }
        });
        transactionproductlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position is the index into transactionproductArray. It is sent as productindex
                // and comes back under EDIT_TRANSACTIONPRODUCT to find the same row.
                TransactionProductModel it = (TransactionProductModel)transactionproductArray.get(position);
                Intent i = new Intent(AddTransactionActivity.this, EditTransactionProductActivity.class);
                i.putExtra("productindex", position);
                i.putExtra("productname", it.name);
                i.putExtra("number", it.number);
                i.putExtra("pricepernumber", it.pricepernumber);
                i.putExtra("productcode", it.code);
                i.putExtra("imagepath", it.imagepath);
                startActivityForResult(i, EDIT_TRANSACTIONPRODUCT);
            }

        });
        // The adapter keeps this same list object, so every add, remove or edit of
        // transactionproductArray appears once notifyDataSetChanged is called.
        transactionproductArray = new ArrayList();
        transactionproductadapter = new TransactionProductAdapter(this,R.layout.addtransactionproductrow,transactionproductArray);
        transactionproductlist.setAdapter(transactionproductadapter);


        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the number and the date text are required. An empty product list, or an
                // unchosen contact or warehouse, does not block submission.
                String numbertextstring = numbertext.getText().toString();
                String transactiondatetextstring = editTextDate.getText().toString();

                if (numbertextstring.trim().length() == 0) {
                    Toast.makeText(AddTransactionActivity.this, getString(R.string.pleaseinputdata), Toast.LENGTH_LONG).show();
                } else if (transactiondatetextstring.trim().length() == 0) {
                    Toast.makeText(AddTransactionActivity.this, getString(R.string.pleaseinputdata), Toast.LENGTH_LONG).show();
                } else {
                    InsertTransaction(true);
                }


            }
        });



        // Starts the zxing scan with the small capture activity and sets isbarcode, so the scanned
        // product is merged into a matching row instead of being added again. The scanned text
        // arrives through onActivityResult.
        LinearLayout actionbarcode = (LinearLayout) findViewById(R.id.action_barcode);
        actionbarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(AddTransactionActivity.this);
                integrator.setCaptureActivity(SmallCaptureActivity.class);
                integrator.setPrompt(getString(R.string.scanbarcode));
                integrator.setOrientationLocked(false);
                integrator.setBeepEnabled(true);
                integrator.initiateScan();
                isbarcode = true;
            }
        });


        TextView customernamehead1 = (TextView)findViewById(R.id.customernameheader);
        if(transactiontype == 1){
            setTitle(getString(R.string.add_purchase));
            customernamehead1.setText(getString(R.string.contact));
        }else{
            setTitle(getString(R.string.add_sale));
            customernamehead1.setText(getString(R.string.customer));
        }

        // Placeholder labels shown until GetBasicList picks a VAT type and the user picks a
        // warehouse.
        vattypeidtext.setText(getString(R.string.novat));
        warehouseidtext.setText(getString(R.string.pendingtransfer));

        scrollmain = (ScrollView)findViewById(R.id.scrollmain);
        autharea = (LinearLayout)findViewById(R.id.autharea);
        emptyAuthText = (TextView)findViewById(R.id.emptyAuthText);

        // updateDate needs the date fields seeded above. GetBasicList(true) shows the spinner and
        // loads the suggested number, VAT types, warehouses and the previousdate flag.
        updateDate();
        GetBasicList(true);
    }


    /**
     * Posts GETBASICLIST with the user credentials and the transaction type as header values. On
     * success it copies the suggested number, VAT types, warehouses, default VAT type id and
     * previousdate into fields and posts GETBASICLIST_SUCCESS. A null or empty response gives
     * UNABLE, a non-success code gives ERROR with resDesc, and any exception gives FAIL.
     */
    public void GetBasicList(final boolean loaded){
        if (t != null && t.isAlive()) {
            t.interrupt();
        }

        if (loaded) {
            pbarDialog.show();
        }

        t = new Thread() {

            public void run() {
                Message m = new Message();
                try {
                    String URL = Common.LINK_URL + "";
                    String[][] headValues = new String[][]{
                            {"method","GETBASICLIST"},
                            {"version", Common.VERSION},
                            {"userid",UserAuthen.userid + ""},
                            {"password",UserAuthen.password},
                            {"merchantid",UserAuthen.merchantid + ""},

                            {"transactiontype",transactiontype + ""},
                    };
                    String response = Utils.postHttp(URL, headValues);
                    BasicListModel bl = new BasicListModel();
                    bl.original = response;
                    bl.parse();

                    if (response == null || response.length() == 0) {
                        m.what = GETBASICLIST_UNABLE;
                    } else {
                        resCode = bl.resCode;
                        if (bl.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            suggestednumber = bl.suggestednumber;
                            vattype = bl.vattype;
                            warehouselist = bl.warehouselist;
                            defaultvattypeid = bl.defaultvattypeid;
                            previousdate = bl.previousdate;

                            m.what = GETBASICLIST_SUCCESS;
                        } else {
                            desc = bl.resDesc;
                            m.what = GETBASICLIST_ERROR;
                        }
                    }
                } catch (Exception ex) {
                    m.what = GETBASICLIST_FAIL;
                    ex.printStackTrace();
                } finally {
                    // Sending in finally means handleMessage, which also dismisses the spinner,
                    // runs once per request whatever the outcome.
                    threadHandler.sendMessage(m);
                }
            }
        };
        t.start();
    }

    /**
     * Looks up the scanned text together with the current contact fields as header values. This
     * lookup shows no spinner, and its outcome arrives as one of the GETPRODUCTLIST codes.
     */
    public void GetProductListWITHBARCODE(final String productbarcode){

        if (t != null && t.isAlive()) {
            t.interrupt();
        }

        t = new Thread() {

            public void run() {
                Message m = new Message();
                try {
                    String URL = Common.LINK_URL + "";
                    String[][] headValues = new String[][]{
                            {"method","GETPRODUCTLISTWITHBARCODE"},
                            {"version", Common.VERSION},
                            {"userid",UserAuthen.userid + ""},
                            {"password",UserAuthen.password},
                            {"merchantid",UserAuthen.merchantid + ""},

                            {"barcodesearchtext",productbarcode + ""},
                            {"contactname",customername + ""},
                            {"contactidnumber",customeridnumber + ""},
                            {"contactphone",customerphone + ""},
                            {"contactemail",customeremail + ""},
                            {"contactcode",customercode + ""},
                    };
                    String response = Utils.postHttp(URL, headValues);
                    ProductListModel pl = new ProductListModel();
                    pl.original = response;
                    pl.parse();

                    if (response == null || response.length() == 0) {
                        m.what = GETPRODUCTLIST_UNABLE;
                    } else {
                        resCode = pl.resCode;
                        if (pl.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                            scannedproduct = null;
                            // Only an exact single match is kept. Zero or several matches still
                            // report success, and the handler then adds nothing and shows no
                            // toast.
                            if(pl.product.size() == 1){
                                ProductModel product = pl.product.get(0);
                                product.quantity = 1;
                                scannedproduct = product;
                            }

                            m.what = GETPRODUCTLIST_SUCCESS;
                        } else {
                            desc = pl.resDesc;
                            m.what = GETPRODUCTLIST_ERROR;
                        }
                    }
                } catch (Exception ex) {
                    m.what = GETPRODUCTLIST_FAIL;
                    ex.printStackTrace();
                } finally {
                    threadHandler.sendMessage(m);
                }
            }
        };
        t.start();
    }

    /**
     * Sends the whole form as one TransactionModel. The reply becomes SUCCESS, DUPLICATE, ERROR,
     * UNABLE or FAIL for threadHandler.
     */
    public void InsertTransaction(final boolean loaded){
        if (t != null && t.isAlive()) {
            t.interrupt();
        }

        if (loaded) {
            pbarDialog.show();
        }


        t = new Thread() {

            public void run() {

                String errorcode = "";


                // The amount and VAT sent are the texts recalculate last wrote; they are not
                // recomputed here.
                String number = numbertext.getText().toString();

                String amount = amounttext.getText().toString();
                String vatamount = vatamounttext.getText().toString();

                Message m = new Message();
                try {
                    String URL = Common.LINK_URL + "";

                    // The credentials go in the header values, while the method, version,
                    // warehouse and type go in params. The transaction itself is the Gson JSON
                    // body passed to Utils.postHttp.
                    String[][] headValues = new String[][]{
                            {"userid", UserAuthen.userid + ""},
                            {"password",UserAuthen.password},
                            {"merchantid",UserAuthen.merchantid + ""}
                    };
                    String[][] params = new String[][]{
                            {"method","ADDTRANSACTION"},
                            {"version", Common.VERSION},
                            {"warehouseid",warehouseid + ""},
                            {"transactiontype",transactiontype + ""},
                            {"subtransactiontype",0 + ""},
                    };


                    TransactionModel main = new TransactionModel();
                    main.transactiondate = transactiondatetext;
                    main.number = number;

                    main.contactid = contactid;
                    main.customername = customername;
                    main.customeridnumber = customeridnumber;
                    main.customerphone = customerphone;
                    main.customeremail = customeremail;
                    main.customeraddress = customeraddress;
                    main.customercode = customercode;

                    // Each amount falls back to 0 when removing the commas or parsing throws, so
                    // an empty field is sent as 0.
                    double amountmodel = 0;
                    try{
                        amount = Utils.removeComma(amount);
                        amountmodel = Double.parseDouble(amount);
                    }catch (Exception e){}

                    double vatamountmodel = 0;
                    try{
                        vatamount = Utils.removeComma(vatamount);
                        vatamountmodel = Double.parseDouble(vatamount);
                    }catch (Exception e){}

                    double shippingamountmodel = 0;
                    try{
                        shippingamountmodel = Double.parseDouble(Utils.removeComma(shippingamount));
                    }catch (Exception e){}

                    main.amount = amountmodel;
                    main.vatamount = vatamountmodel;
                    main.vattypeid = vattypeid;
                    // vatshipping is sent as the number 1 or 0.
                    main.isshippingvat = (vatshipping)? 1 : 0;
                    main.shippingamount = shippingamountmodel;
                    main.description = remark;
                    main.discounttext = discount;
                    main.saleschannel = saleschannel;
                    main.shippingchannel = shippingchannel;

                    // Copies the row references into a typed list for the model. The row objects
                    // themselves are shared, not cloned.
                    ArrayList<TransactionProductModel> transactionproduct = new ArrayList<TransactionProductModel>();
                    for (int i = 0;i < transactionproductArray.size(); i++){
                        TransactionProductModel item = (TransactionProductModel)transactionproductArray.get(i);
                        transactionproduct.add(item);
                    }

                    main.transactionproduct = transactionproduct;

                    String maindata = new Gson().toJson(main);

                    String response = Utils.postHttp(URL,maindata, params, headValues);


                    RequestModel rm = new RequestModel();
                    rm.original = response;
                    rm.parse();

                    if (response == null || response.length() == 0) {
                        m.what = ADDTRANSACTION_UNABLE;
                    } else {
                        resCode = rm.resCode;
                        if (rm.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            // On success, desc gets resDesc2 or, when that is null, the empty
                            // errorcode. The handler then shows a toast only if the server sent
                            // some text.
                            desc = (rm.resDesc2 != null)? rm.resDesc2 : errorcode;
                            m.what = ADDTRANSACTION_SUCCESS;
                        } else if (rm.resCode.equalsIgnoreCase(Common.DUPLICATE_CODE)){
                            desc = rm.resDesc;
                            m.what = ADDTRANSACTION_DUPLICATE;
                        }
                        else {
                            desc = rm.resDesc;
                            m.what = ADDTRANSACTION_ERROR;

                        }
                    }
                } catch (Exception ex) {
                    m.what = ADDTRANSACTION_FAIL;
                    ex.printStackTrace();
                } finally {
                    threadHandler.sendMessage(m);
                }
            }
        };
        t.start();
    }

    /******
     *
     *
     * @param productindex index ของสินค้าใน list
     */
    private void deleteTransactionProduct(int productindex){

        // Removes by position, which shifts later rows down by one. When no rows remain, the list
        // and the add button give way to emptyText. Totals are refreshed through recalculate.
        transactionproductArray.remove(productindex);

        if (transactionproductArray.size() > 0) {
            transactionproductlist.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            transactionproductadapter.notifyDataSetChanged();
            addproductbtn.setVisibility(View.VISIBLE);
        }else{
            transactionproductlist.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            addproductbtn.setVisibility(View.GONE);
        }
        recalculate();
    }


    /**
     * Builds a row with number and unit price rounded to two places, and a line total taken from
     * the rounded values. For example, number 2.456 and price 19.999 become 2.46 and 20.0, giving
     * a total of 49.2. recalculate is left to the caller, so ADD_PRODUCT can add many rows and
     * recompute once.
     */
    private void addTransactionProduct(int productid,int bundlessetid,String code,String name,double number,double pricepernumber,String discount,double totalprice,String unittext,String imagepath){
        TransactionProductModel newproduct = new TransactionProductModel();
        newproduct.code = code;
        newproduct.name = name;
        newproduct.discounttext = discount;

        newproduct.productid = productid;
        newproduct.bundlessetid = bundlessetid;
        newproduct.number = Math.round(number * 100.0) / 100.0;
        newproduct.pricepernumber = Math.round(pricepernumber * 100.0) / 100.0;
        newproduct.totalprice = Math.round((newproduct.number * newproduct.pricepernumber) * 100.0) / 100.0;

        newproduct.unittext = unittext;
        newproduct.imagepath = imagepath;

        newproduct.quanity = Math.round(number * 100.0) / 100.0;

        // scanned by barcode: merge into an existing row with the same code
        if(isbarcode){

            // Rows are matched by their code text. A match adds exactly 1 to that row's number
            // whatever the scanned quantity, recomputes its total from its own unit price, and
            // drops the new row; only the first matching row changes.
            if(transactionproductArray.size() != 0){

                boolean ismatched = false;
                for(int i = 0;i < transactionproductArray.size();i++){
                    TransactionProductModel existing = (TransactionProductModel)transactionproductArray.get(i);
                    if(newproduct.code.equals(existing.code)){
                        ((TransactionProductModel) transactionproductArray.get(i)).number+=1;
                        ((TransactionProductModel) transactionproductArray.get(i)).totalprice = Math.round((((TransactionProductModel) transactionproductArray.get(i)).number * existing.pricepernumber) * 100.0) / 100.0;
                        ismatched = true;
                        break;
                    }
                }
                if(!ismatched){
                    transactionproductArray.add(newproduct);
                }

            }else
                transactionproductArray.add(newproduct);

        }else{
            transactionproductArray.add(newproduct);
        }

        // Visibility follows the same rule as in deleteTransactionProduct, and the adapter is
        // notified so the new or merged row shows.
        if (transactionproductArray.size() > 0) {
            transactionproductlist.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            addproductbtn.setVisibility(View.VISIBLE);
            transactionproductadapter.notifyDataSetChanged();
        }else{
            transactionproductlist.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            addproductbtn.setVisibility(View.GONE);
        }

    }


    /**
     * Ids for the managed dialogs built in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    /**
     * Picked date and time parts. mMonth is zero-based, as both Calendar and DatePicker use it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mhour;
    private int mminute;

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Stores the picked day, then updateDate refreshes both the shown text and the
                    // string sent to the server.
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDate();
                }
            };
    // the callback received when the user "sets" the Time in the TimePickerDialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Stores the time only. updateDate builds the transaction date from the day
                    // fields alone.
                    mhour = hourOfDay;
                    mminute = minute;
                }
            };


    /**
     * When previousdate is false, the picker's minimum is set to now, so earlier days cannot be
     * chosen while today still can. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID: {
                if (previousdate)
                    return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                else {
                    DatePickerDialog datepickerdialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                    datepickerdialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    return datepickerdialog;
                }
            }
            case TIME_DIALOG_ID: {
                return new TimePickerDialog(this, mTimeSetListener, mhour, mminute, false);
            }
        }
        return null;
    }




    /** update EditText with the date set in the DatePicker */
    private void updateDate() {

        // The calendar is set to local midnight of the picked day. The shown text uses the default
        // locale set in onCreate, while the server string is always yyyy-MM-dd in English.
        Calendar cal = new GregorianCalendar(mYear,mMonth,mDay);
        transactiondatetimestamp = cal.getTimeInMillis();

        SimpleDateFormat format1 = new SimpleDateFormat("d MMM yyyy");
        String dateString = format1.format(cal.getTime());
        editTextDate.setText(dateString);

        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        transactiondatetext = format2.format(cal.getTime());

    }

    /**
     * Created while the activity is built in the main thread, so it uses that thread's looper.
     * This lets it update views for results posted by the worker thread.
     */
    Handler threadHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                // Dismiss runs for every message. Failures, such as the window being gone, are
                // ignored.
                pbarDialog.dismiss();
            } catch (Exception ex) {}

            switch (msg.what) {
                case ADDTRANSACTION_SUCCESS:
                    // Tells the caller to refresh, shows any server text and closes the screen.
                    Intent intent = new Intent();
                    intent.putExtra("refresh",true);
                    setResult(RESULT_OK, intent);
                    if(desc != null && desc.trim().length() > 0){
                        Toast.makeText(AddTransactionActivity.this, desc, Toast.LENGTH_LONG).show();
                    }
                    finish();
                    break;
                case ADDTRANSACTION_DUPLICATE:

                    // The number in desc replaces the typed number, so a confirmed resubmit sends
                    // it.
                    numbertext.setText(desc);

                    //ใส่ dialog
                    LayoutInflater inflater2 = getLayoutInflater();
                    View dialoglayout2 = inflater2.inflate(R.layout.custom_dialog, null);
                    TextView dialogheader2 = (TextView)dialoglayout2.findViewById(R.id.exemptionSubHeading4);
                    dialogheader2.setText(getString(R.string.confirmtosave));

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(AddTransactionActivity.this);
                    builder2.setCustomTitle(dialoglayout2)
                            .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    InsertTransaction(true);
                                }
                            })
                            .setPositiveButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setMessage(getString(R.string.duplicatenumber) + " " + desc + "\r\n" + getString(R.string.confirmtosave) + "?");

                    builder2.create().show();
                    break;
                case ADDTRANSACTION_UNABLE:

                    Toast.makeText(AddTransactionActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();

                    break;
                case ADDTRANSACTION_ERROR:

                    Toast.makeText(AddTransactionActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
                case ADDTRANSACTION_FAIL:

                    Toast.makeText(AddTransactionActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();

                    break;

                case GETBASICLIST_SUCCESS:

                    // Shows the form and the submit button and fills in the suggested number. For
                    // type 2 the VAT index becomes the last vattype row whose id equals
                    // defaultvattypeid, and it keeps its earlier value if none matches. Type 1
                    // keeps the current index, which is 0 on first load.
                    scrollmain.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.VISIBLE);
                    autharea.setVisibility(View.GONE);
                    emptyAuthText.setText("");
                    numbertext.setText(suggestednumber);

                    if (vattype.size() > 0) {
                        if (transactiontype == 2) {
                            for (int i = 0; i < vattype.size(); i++) {
                                if (vattype.get(i).id == defaultvattypeid) {
                                    vattypeidindex = i;
                                }
                            }
                        }

                        // Copies id, calculatetype and percent from the chosen row, as the VAT
                        // dialog does, but without calling recalculate.
                        VatTypeModel vattypemodel = vattype.get(vattypeidindex);
                        vattypeid = vattypemodel.id;
                        calculatetype = vattypemodel.calculatetype;
                        currentvatpercent = vattypemodel.percent;
                        vattypeidtext.setText(vattypemodel.name);
                    }

                    break;
                case GETBASICLIST_ERROR:

                    // A basic-list error hides the form and the submit button and shows the
                    // message in the auth area, so nothing can be submitted from this screen.
                    // UNABLE and FAIL below do the same with the connection error text.
                    scrollmain.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.GONE);

                    autharea.setVisibility(View.VISIBLE);
                    emptyAuthText.setText(desc);
                    Toast.makeText(AddTransactionActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
                case GETBASICLIST_UNABLE:

                    scrollmain.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.GONE);

                    autharea.setVisibility(View.VISIBLE);
                    emptyAuthText.setText(getString(R.string.error_connection));
                    Toast.makeText(AddTransactionActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETBASICLIST_FAIL:

                    scrollmain.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.GONE);

                    autharea.setVisibility(View.VISIBLE);
                    emptyAuthText.setText(getString(R.string.error_connection));
                    Toast.makeText(AddTransactionActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                case GETPRODUCTLIST_SUCCESS:

                    // A null scannedproduct is ignored without a message. Type 1 adds the product
                    // at purchaseprice and other types at sellprice, each with quantity 1, and
                    // then totals are recomputed.
                    if(scannedproduct != null){

                        if(transactiontype == 1)
                            addTransactionProduct(scannedproduct.id,0,scannedproduct.code,scannedproduct.name, scannedproduct.quantity,scannedproduct.purchaseprice,"",scannedproduct.purchaseprice,scannedproduct.unittext,scannedproduct.imagepath);
                        else
                            addTransactionProduct(scannedproduct.id,0,scannedproduct.code,scannedproduct.name, scannedproduct.quantity,scannedproduct.sellprice,"",scannedproduct.sellprice,scannedproduct.unittext,scannedproduct.imagepath);

                        recalculate();
                        Toast.makeText(AddTransactionActivity.this, getString(R.string.addsuccess), Toast.LENGTH_LONG).show();

                    }



                    break;
                case GETPRODUCTLIST_ERROR:

                    Toast.makeText(AddTransactionActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
                case GETPRODUCTLIST_UNABLE:

                    Toast.makeText(AddTransactionActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETPRODUCTLIST_FAIL:

                    Toast.makeText(AddTransactionActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;


                default:
                    break;
            }
        }
    };

    /**
     * The zxing helper is asked first. It returns non-null only for its own scan request, and a
     * cancelled scan has null contents and does nothing. Other request codes copy the picker's
     * extras into fields and update the views, and those that affect money then call recalculate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if(result.getContents() != null) {
                GetProductListWITHBARCODE(result.getContents());
            }
        } else if (requestCode == ADD_CONTACT) {
            if (resultCode == RESULT_OK) {
                // contactid defaults to 0 when absent. The string extras are null if the picker
                // leaves them out, and they are sent that way in the transaction.
                contactid = data.getIntExtra("contactid",0);
                System.out.println("bbbbb "+contactid);
                customername = data.getStringExtra("name");
                customeridnumber = data.getStringExtra("idnumber");
                customerphone = data.getStringExtra("phone");
                customeremail = data.getStringExtra("email");
                customeraddress = data.getStringExtra("address");
                customercode = data.getStringExtra("code");
                choosecontact = data.getBooleanExtra("choosecontact",true);

                TextView customernametext = (TextView) findViewById(R.id.customernametext);
                customernametext.setText(customername);

                String customernamestring = getString(R.string.choosecustomer);
                customernamestring = (transactiontype == 1)? getString(R.string.choosecontact) : customernamestring;

                SpannableString contentcustomername = new SpannableString(customernamestring);
                contentcustomername.setSpan(new UnderlineSpan(), 0, contentcustomername.length(), 0);

            }
        }else if (requestCode == ADD_REMARK) {
            if (resultCode == RESULT_OK) {
                remark = data.getStringExtra("remark");
                TextView remarktext = (TextView) findViewById(R.id.remarktext);
                remarktext.setText(remark);
            }
        }else if (requestCode == ADD_DISCOUNT) {
            if (resultCode == RESULT_OK) {
                this.discount = data.getStringExtra("discount");
                TextView discounttext = (TextView) findViewById(R.id.discounttext);
                // An empty discount shows 0.00, while the field keeps the empty string, which
                // recalculate reads as 0.
                if(discounttext != null && !discount.isEmpty()) {

                    discounttext.setText(discount);
                } else {
                    discounttext.setText("0.00");
                }
                recalculate();
            }
        }else if (requestCode == ADD_SHIPPING_AMOUNT) {
            if (resultCode == RESULT_OK) {
                this.shippingamount = data.getStringExtra("shippingamount");
                vatshipping = data.getBooleanExtra("vatshipping",false);
                // A null or empty amount shows 0.00. The vatshipping flag is taken from the result
                // either way.
                if(shippingamount != null && !shippingamount.isEmpty() ) {
                    shippingamounttext.setText(shippingamount);
                }else{
                    shippingamounttext.setText("0.00");
                }
                recalculate();
            }
        }else if (requestCode == ADD_PRODUCT) {
            // Clears isbarcode, so rows added from now on are appended even when a matching code
            // exists, until a barcode scan starts again.
            isbarcode = false;
            if (resultCode == RESULT_OK) {
                // Each returned ProductModel becomes a row with its own quantity, its bundle set
                // id and the price for the type. Totals are recomputed once after the loop.
                ArrayList products = (ArrayList)data.getSerializableExtra("plist");

                for(int i = 0;i < products.size(); i++ ){
                    ProductModel product = (ProductModel)products.get(i);

                    if(transactiontype == 1)
                        addTransactionProduct(product.id,product.bundlesetid,product.code,product.name, product.quantity,product.purchaseprice,"",product.purchaseprice,product.unittext,product.imagepath);
                    else
                        addTransactionProduct(product.id,product.bundlesetid,product.code,product.name, product.quantity,product.sellprice,"",product.sellprice,product.unittext,product.imagepath);


                }
                recalculate();
            }
        }else if (requestCode == EDIT_TRANSACTIONPRODUCT) {
            if (resultCode == RESULT_OK) {
                // A missing index, which defaults to -1, skips the update. Otherwise number and
                // price are rounded to two places and the total rebuilt, as in
                // addTransactionProduct.
                int productindex = data.getIntExtra("productindex",-1);
                double number = data.getDoubleExtra("number",1);
                double pricepernumber = data.getDoubleExtra("pricepernumber",0);

                if(productindex >= 0){
                    TransactionProductModel add = (TransactionProductModel) transactionproductArray.get(productindex);
                    add.number = Math.round(number * 100.0) / 100.0;
                    add.pricepernumber = Math.round(pricepernumber * 100.0) / 100.0;
                    add.totalprice = Math.round((add.number * add.pricepernumber) * 100.0) / 100.0;
                }
                transactionproductadapter.notifyDataSetChanged();
                recalculate();
            }
        }else if (requestCode == ADD_SALESCHANNEL) {
            if (resultCode == RESULT_OK) {
                saleschannel = data.getStringExtra("saleschannelname");
                // A missing flag defaults to true, meaning no channel is passed back on the next
                // open.
                choosesaleschannel = data.getBooleanExtra("choosesaleschannel",true);
                TextView extdsaleschanneltext = (TextView) findViewById(R.id.saleschanneltext);
                extdsaleschanneltext.setText(saleschannel);
            }
        }else if (requestCode == ADD_SHIPPINGCHANNEL) {
            if (resultCode == RESULT_OK) {
                shippingchannel = data.getStringExtra("shippingchannelname");
                chooseshippingchannel = data.getBooleanExtra("chooseshippingchannel",true);
                TextView extdshippingchanneltext = (TextView) findViewById(R.id.shippingchanneltext);
                extdshippingchanneltext.setText(shippingchannel);
            }
        }
    }

    /**
     * Derives VAT and the total from the sum of line totals, the discount, shipping and the VAT
     * type. calculatetype 1 treats the base as already including VAT and extracts the VAT from it;
     * any other type adds VAT on top. vatshipping decides whether shipping is inside the base, and
     * each step is rounded half up to two places.
     */
    public void recalculate(){

        double discountmodel = 0.0;
        try{
            // 1,250.50 parses as 1250.5. A null, empty or non-numeric value leaves 0.
            discountmodel = Double.parseDouble(discount.replace(",",""));
        }catch (Exception e){}

        double shippingamountmodel = 0.0;
        try{
            shippingamountmodel = Double.parseDouble(shippingamount.replace(",",""));
        }catch (Exception e){}

        final String[][] calculatedproducts = new String[transactionproductArray.size()][2];

        double subtotalprice = 0;
        double totalvatamount = 0;
        double totalamount = 0;
        double vatpercent = currentvatpercent;
        for (int i = 0; i < transactionproductArray.size(); i++) {
            TransactionProductModel txpm = (TransactionProductModel)transactionproductArray.get(i);
            subtotalprice += txpm.totalprice;
        }

        // calculatetype 1: prices already include VAT
        if(calculatetype == 1){
            // Example with subtotal 107, no discount, shipping 20 and 7 percent: the base is 107,
            // the total 127, the amount before VAT 107 times 100 over 107 is 100, and VAT is 7.
            // With vatshipping the base is 127, the amount before VAT 118.69, and VAT 8.31.
            if(!vatshipping) {
                double beforevatamount = Round(subtotalprice - discountmodel + 0.0, 2);
                totalamount = Round(beforevatamount + shippingamountmodel, 2);
                double beforevatamountdevide = Round((beforevatamount * 100.0) / (100 + vatpercent), 2);
                totalvatamount = Round(beforevatamount - beforevatamountdevide, 2);
                double netamount = Round(totalamount - shippingamountmodel, 2);
            }else{
                double beforevatamount = Round(subtotalprice - discountmodel + 0.0 + shippingamountmodel, 2);
                totalamount = beforevatamount;
                double beforevatamountdevide = Round((beforevatamount * 100.0) / (100 + vatpercent), 2);
                totalvatamount = Round(beforevatamount - beforevatamountdevide, 2);
                double netamount = beforevatamount;
            }
        }else{
            // Example with subtotal 100, discount 10, shipping 20 and 7 percent: the base is 90,
            // VAT 6.3, and the total 116.3. With vatshipping the base is 110, VAT 7.7, and the
            // total 117.7.
            if(!vatshipping) {
                double beforevatamount = Round(subtotalprice - discountmodel + 0.0, 2);
                totalvatamount = Round(vatpercent / 100.0 * beforevatamount, 2);
                totalamount = Round(beforevatamount + totalvatamount + shippingamountmodel, 2);
                double netamount = Round(totalamount - shippingamountmodel, 2);
            }else{
                double beforevatamount = Round(subtotalprice - discountmodel + 0.0 + shippingamountmodel, 2);
                totalvatamount = Round(vatpercent / 100.0 * beforevatamount, 2);
                totalamount = Round(beforevatamount + totalvatamount, 2);
                double netamount = totalamount;
            }
        }

        // Only these two texts are written, and InsertTransaction later reads them back as the
        // amounts to send. A zero value shows as 0.00 directly.
        vatamounttext.setText((totalvatamount != 0)? Utils.setDecimalformat(totalvatamount) : "0.00");
        amounttext.setText((totalamount != 0)? Utils.setDecimalformat(totalamount) : "0.00");

    }

    /**
     * Formats with a pattern of 0 followed by precision optional digits (0.## for 2), using
     * HALF_UP, then parses the text back. 10.125 gives 10.13, 3.1 stays 3.1, and a precision of 0
     * or less rounds to a whole number.
     */
    public double Round(double value, int precision) {
        String precisionstring = "0";
        if(precision >=1 ){
            precisionstring += ".";
            for(int i = 0;i < precision ; i++){
                precisionstring += "#";
            }
        }

        DecimalFormat df = new DecimalFormat(precisionstring);
        df.setRoundingMode(RoundingMode.HALF_UP);
        return Double.parseDouble(df.format(value));
    }


    /**
     * Adds no items of its own and returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_barcode) {

            // Starts the same zxing capture as the layout barcode button, but leaves isbarcode
            // unchanged.
            IntentIntegrator integrator = new IntentIntegrator(AddTransactionActivity.this);
            integrator.setCaptureActivity(SmallCaptureActivity.class);
            integrator.setPrompt(getString(R.string.scanbarcode));
            integrator.setOrientationLocked(false);
            integrator.setBeepEnabled(true);
            integrator.initiateScan();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The keyboard is hidden whenever the screen comes back to the foreground, and again in
        // onPause when it leaves.
        super.onResume();
        hideSoftKeyBoard();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftKeyBoard();
    }

    // hide keyboard after finished
    private void hideSoftKeyBoard() {
        // Any failure is ignored, such as a null from getCurrentFocus when no view has focus.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }



    /**
     * Adapter over the same list as transactionproductArray. Each row shows the code, name,
     * quantity and line total, with a remove button and an image.
     */
    public class TransactionProductAdapter extends ArrayAdapter<TransactionProductModel> {

        private ArrayList items;
        public TransactionProductModel currentitems;

        public TransactionProductAdapter(Context context, int textViewResourceId, ArrayList objects) {
            super(context, textViewResourceId, objects);

            this.items = objects;
        }


        @Override
        public int getCount() {
            // The size comes from the shared list, so it follows adds and removes once
            // notifyDataSetChanged is called.
            return items.size();
        }

        public TransactionProductModel getItems() {
            return currentitems;
        }


        @Override
        public View getView(final int position, View v, ViewGroup parent) {

            // A recycled row view is reused when one is given. Each field, including the
            // visibility of the code text, is therefore set again for the new item.
            View view = v;
            if (view == null) {
                LayoutInflater vi = getLayoutInflater();
                view = vi.inflate(R.layout.addtransactionproductrow, parent, false);
            }

            final TransactionProductModel p = (TransactionProductModel) items.get(position);

            TextView transactionproductcodetext = (TextView) view.findViewById(R.id.transactionproductcodetext);
            if(p.code == null || p.code.isEmpty()) {

                transactionproductcodetext.setVisibility(View.GONE);
            }else{
                transactionproductcodetext.setText(p.code);
                transactionproductcodetext.setVisibility(View.VISIBLE);

            }

            TextView transactionproductnametext = (TextView) view.findViewById(R.id.transactionproductnametext);
            transactionproductnametext.setText(p.name);

            TextView transactionproductnumbertext = (TextView) view.findViewById(R.id.transactionproductnumbertext);
            // Quantity and total both use Utils.setDecimalformat_forquantity, and the total gets
            // the baht sign.
            transactionproductnumbertext.setText("x" + Utils.setDecimalformat_forquantity(p.number));

            TextView textviewtotalprice = (TextView) view.findViewById(R.id.totalpricetext);
            textviewtotalprice.setText(Utils.setDecimalformat_forquantity(p.totalprice) + " ฿");

            TextView removebtn = (TextView) view.findViewById(R.id.removebtn);
            // The listener captures this row's position. deleteTransactionProduct removes that
            // index and recalculates the totals.
            removebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteTransactionProduct(position);
                }
            });

            ImageView product_img = (ImageView)view.findViewById(R.id.product_img);
            // Skips Picasso for a null or empty path or the literal text null, and shows the
            // default image instead. Otherwise Picasso fits the image inside the view.
            if (p.imagepath != null && !p.imagepath.isEmpty() && !p.imagepath.toLowerCase().equals("null")) {
                Picasso.get().load(p.imagepath).fit().centerInside().into(product_img);
            } else {
                product_img.setImageResource(R.drawable.ic_default_img);
            }

            return view;
        }
    }

}
