/*
 * Lets the user photograph or pick a payment slip, uploads it for checking, and then records a
 * payment against the transaction passed in by the caller. The camera or gallery result becomes
 * tmpbitmap and enables the Verify button. VerifySlip uploads it on a worker thread; on success it
 * stores verifyslipid and the suggested amount and channel, and threadHandler then reveals the
 * payment fields. InsertPayment only runs once verifyslipid is non-zero, and its success closes
 * the activity with a refresh result. Worker threads write resCode, desc and the tmp fields before
 * posting a message, and the handler reads them on the UI thread.
 */
package com.torsavik.zort;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.PaymentChannelModel;
import com.torsavik.json.RequestModel;
import com.torsavik.json.VerifySlipResponseModel;
import com.torsavik.util.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the state of one verify-then-pay flow. Each new image resets the verify state, so every
 * slip must be verified again before a payment can be inserted.
 */
public class VerifySlipActivity extends AppCompatActivity {
    /**
     * Non-cancelable spinner shown during network calls. threadHandler dismisses it whatever
     * message arrives, so every worker path must post exactly one message.
     */
    private ProgressDialog pbarDialog;

    ImageView slipImage;
    /**
     * Request codes that tell the camera, gallery and permission callbacks apart; they must stay
     * distinct from each other.
     */
    static final int REQUEST_IMAGE_CAPTURE = 555;
    static final int ACTIVITY_SELECT_IMAGE = 556;
    static final int ACTIVITY_PERMISSIONACCPET = 557;
    Button btnVerify;
    /**
     * Worker for the current network call. Starting a new call interrupts the previous one if it
     * is still alive, then replaces this reference.
     */
    Thread thread;
    LinearLayout paymentArea;
    EditText paymentamounttext;
    TextView paymentnametext;
    /**
     * Channels decoded from the "paymentchannel" extra. They fill the channel picker, and their
     * names are matched against the name the verify response suggests.
     */
    private ArrayList<PaymentChannelModel> paymentchannel;
    Typeface myfont;
    TextView resultLabel;
    LinearLayout resultArea;
    /**
     * Message codes for VerifySlip outcomes. threadHandler switches on these together with the
     * UPDATE codes below, so the two sets must not share a value.
     */
    final int VERIFYSLIP_SUCCESS = 10;
    final int VERIFYSLIP_FAIL = 11;
    final int VERIFYSLIP_UNABLE = 12;
    final int VERIFYSLIP_ERROR = 13;

    /**
     * Message codes for InsertPayment outcomes.
     */
    final int UPDATE_FAIL = 41;
    final int UPDATE_UNABLE = 42;
    final int UPDATE_ERROR = 43;
    final int UPDATEPAYMENT_SUCCESS = 44;

    /**
     * Written by the worker thread before it posts its message. desc holds the server's
     * description and is shown as the toast for the *_ERROR codes.
     */
    public String resCode = "";
    public String desc = "";
    /**
     * Sent with both requests and built into the upload file name. It stays 0 when the extra is
     * missing.
     */
    int transactionid = 0;

    /**
     * The slip image; null means no slip has been chosen, and both VerifySlip and InsertPayment
     * refuse to run while it is null.
     */
    Bitmap tmpbitmap = null;
    String tmpFileName = "";
    /**
     * 0 until a verify succeeds. InsertPayment requires a non-zero value, and resetVerifySlip puts
     * it back to 0.
     */
    int verifyslipid = 0;
    /**
     * Suggestions from a successful verify. The worker thread fills them and threadHandler copies
     * them into the payment fields.
     */
    String tmpPaymentname = "";
    double tmpPaymentamount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "en", in any case and with spaces trimmed, selects English resources; any other value
        // selects Thai. This runs before setContentView so the layout is inflated with the chosen
        // locale.
        if(UserAuthen.lang.trim().toLowerCase().equals("en")) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        else{
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        // Views are looked up only after this call, because findViewById searches the inflated
        // layout.
        setContentView(R.layout.activity_verify_slip);

        // One dialog is reused by both network calls.
        pbarDialog = new ProgressDialog(this);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get the extras of the Intent that started this activity
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        myfont = Typeface.createFromAsset(getAssets(), "fonts/CSPraJad.ttf");

        resultLabel = findViewById(R.id.resultLabel);
        resultArea = findViewById(R.id.resultArea);

        paymentnametext = findViewById(R.id.paymentnametext);
        paymentamounttext = findViewById(R.id.paymentamounttext);

        // The filter is given limits one above what it enforces, so this caps the amount at 9
        // integer digits and 2 decimals.
        paymentamounttext.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(10,3)});

        setOnfocuschange(paymentamounttext);

        // Verify always shows the spinner from this button.
        btnVerify = findViewById(R.id.btnVerify);
        btnVerify.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                VerifySlip(true);
            }
        });

        // Checks run in a fixed order: missing name, then empty amount text, then an amount that
        // parses to 0. Only the first failing check is reported. For example, "0.00" passes the
        // empty check but parses to 0, so the amount toast is shown.
        final Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String paymentamounttmp = paymentamounttext.getText().toString();

                double paymentamount = 0;
                // Commas are taken out as thousands separators, so "1,250.50" becomes 1250.5. Text
                // that still cannot be parsed, such as a lone ".", counts as no amount.
                if (paymentamounttmp != null && !paymentamounttmp.isEmpty()) {
                    try {
                        paymentamount = Double.valueOf(paymentamounttmp.replace(",", ""));
                    } catch (NumberFormatException e) {
                        paymentamount = 0;
                    }
                }
                String paymentname = paymentnametext.getText().toString().trim();
                if(paymentname.trim().length() == 0)
                {
                    Toast.makeText(VerifySlipActivity.this, getString(R.string.pleaseaddpaymentname ),Toast.LENGTH_LONG).show();
                }
                else if (paymentamounttmp.isEmpty()) {
                    Toast.makeText(VerifySlipActivity.this, R.string.pleaseinputdata, Toast.LENGTH_SHORT).show();
                } else if (paymentamount == 0) {
                    Toast.makeText(VerifySlipActivity.this, R.string.pleaseinputpaymentamount, Toast.LENGTH_SHORT).show();
                } else {
                    InsertPayment(paymentname,paymentamount);
                }
            }
        });

        // getInt yields 0 for a missing key, and a missing extras bundle throws and is swallowed.
        // In both cases transactionid stays 0.
        try {
            transactionid = extras.getInt("transactionid");
        }
        catch (Exception ex)
        {

        }

        Gson gson = new Gson();

        // If the extra is absent or its JSON cannot be decoded, the exception is swallowed and
        // paymentchannel keeps its earlier value, which is null at creation.
        try {
            String json = extras.getString("paymentchannel");
            Type type = new TypeToken<ArrayList<PaymentChannelModel>>(){}.getType();
            paymentchannel = gson.fromJson(json, type);
        }
        catch (Exception ex)
        {

        }

        paymentArea = findViewById(R.id.paymentArea);

        // Tapping the image always opens the source picker, even when a slip is already shown, so
        // a slip can be replaced.
        slipImage = findViewById(R.id.slipImage);
        slipImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        final TextView slipText = findViewById(R.id.slipText);
        slipText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The caption only opens the picker while no image is loaded; once a slip is
                // shown, its text is cleared.
                if(tmpbitmap == null)
                {
                    pickImage();
                }
            }
        });

        // The name field works as a picker: a tap lists every channel name, and choosing one
        // writes that name into the field.
        paymentnametext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Items are built in list order, so the tapped index maps straight back to
                // paymentchannel.
                CharSequence[] items = new CharSequence[paymentchannel.size()];
                for(int i = 0;i<paymentchannel.size();i++)
                {
                    items[i] = paymentchannel.get(i).name ;
                }
                // Creating and Building the Dialog
                View dialoglayout = getLayoutInflater().inflate(R.layout.custom_dialog, null);
                TextView titlecustomdialog = (TextView) dialoglayout.findViewById(R.id.exemptionSubHeading4);
                titlecustomdialog.setText(R.string.choosepaymentchannel);

                AlertDialog.Builder builder = new AlertDialog.Builder(VerifySlipActivity.this);
                builder.setCustomTitle(dialoglayout);
                // Index 0 starts checked. A tap closes the dialog at once, so one tap both chooses
                // and confirms.
                builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.cancel();
                        PaymentChannelModel channel = paymentchannel.get(item);
                        paymentnametext.setText(channel.name);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        setTitle(getString(R.string.verifyslip));

        // Starts with Verify disabled and the result and payment areas hidden until an image
        // arrives.
        resetVerifySlip();

        paymentnametext.requestFocus();
    }

    /**
     * Both focus states set the same colour resource, so focus never changes how the text looks.
     */
    public void setOnfocuschange(final EditText editText)
    {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    editText.setTextColor(getResources().getColor(R.color.colorPrimary_greyish_brown));
                }
                else
                {
                    editText.setTextColor(getResources().getColor(R.color.colorPrimary_greyish_brown));
                }
            }
        });
    }


    // Rejects input while the current text does not match the decimal pattern
    public class DecimalDigitsInputFilter implements InputFilter {

        /**
         * Compiled once in the constructor and tested on every edit.
         */
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // The bounds are built as count minus one, so (10,3) yields
            // "[0-9]{0,9}+((\.[0-9]{0,2})?)||(\.)?": up to 9 integer digits and 2 decimals in the
            // text after the edit. The "||" adds an empty alternative, so empty text always
            // matches.
            mPattern=Pattern.compile("[0-9]{0," + (digitsBeforeZero-1) + "}+((\\.[0-9]{0," + (digitsAfterZero-1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The text as it would be after the edit, thousands commas aside, is tested; returning
            // "" drops the change and returning null keeps it.
            Matcher matcher = mPattern.matcher((dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length())).replace(",", ""));
            // For example, adding "5" to "123456789" gives ten integer digits and is dropped; so
            // is typing "12.345", which has three decimals.
            if(!matcher.matches())
            {
                 return "";
            }

            return null;
        }
    }

    /**
     * Puts the placeholder and add prompt back and clears the verify state. With tmpbitmap null,
     * the caption opens the picker again and Verify is refused.
     */
    public void deleteImage()
    {
        tmpbitmap = null;
        slipImage.setImageResource(R.drawable.spiner_border);

        final TextView slipText = findViewById(R.id.slipText);
        slipText.setText(R.string.chooseverifyslipphoto);
        slipText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_add,0,0);

        resetVerifySlip();
    }

    /**
     * The picker's item order must match the index check below: 0 is the camera, and anything else
     * is the gallery.
     */
    public void pickImage()
    {
        final CharSequence[] items = { getString(R.string.camera), getString(R.string.gallery) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);

        builder.setTitle(getString(R.string.choosephotofrom));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();
                String itemstr = items[item].toString();
                if(item == 0)
                {
                    GoToCamera();
                }
                else {
                    GoToGallery();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Starts a scan with the library's IntentIntegrator, using SmallCaptureActivity as the
        // scanner screen with the orientation unlocked and a beep on success.
        if (id == R.id.action_barcode) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(SmallCaptureActivity.class);
            integrator.setPrompt(getString(R.string.scanbarcode));
            integrator.setOrientationLocked(false);
            integrator.setBeepEnabled(true);
            integrator.initiateScan();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Whether or not a rationale would be shown, the same single-permission request is made, and
     * its answer arrives in onRequestPermissionsResult.
     */
    private void askForPermission(String permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(VerifySlipActivity.this, permission)) {
            ActivityCompat.requestPermissions(VerifySlipActivity.this, new String[] {permission}, ACTIVITY_PERMISSIONACCPET);
        } else {
            ActivityCompat.requestPermissions(VerifySlipActivity.this, new String[] {permission}, ACTIVITY_PERMISSIONACCPET);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only permissions[0] is checked, because askForPermission always asks for a single
        // permission. The camera is opened again here so a grant carries straight on to capture.
        // An interrupted request comes back with empty arrays and changes nothing.
        if (permissions.length == 0) {
            return;
        }
        // The live permission state is read rather than grantResults.
        if (ActivityCompat.checkSelfPermission(VerifySlipActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == ACTIVITY_PERMISSIONACCPET) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        } else {
            // Any refusal reaches this toast, whatever the request code.
            Toast.makeText(VerifySlipActivity.this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without camera permission, the request is made and capture resumes from
     * onRequestPermissionsResult after a grant. With permission, capture starts only if some app
     * can handle it; otherwise nothing happens.
     */
    public void GoToCamera()
    {
        if ( ContextCompat.checkSelfPermission(VerifySlipActivity.this, Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED ) {
            askForPermission(Manifest.permission.CAMERA);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    public void GoToGallery()
    {
        // This browses the external image collection, where the user's photos are.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ACTIVITY_SELECT_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A capture started without an output location returns a small thumbnail under the "data"
        // extra. Cancelled results and other request codes fall through unhandled.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap bitmap = (Bitmap) extras.get("data");

            if (bitmap != null) {
                // Clears any earlier verification before the new image is stored, so a
                // verifyslipid from a previous slip cannot be used with this one.
                resetVerifySlip();

                tmpbitmap = bitmap;
                // Names the upload after the transaction, e.g. transactionid 42 gives
                // "slip-42.png".
                tmpFileName ="slip-"+transactionid+".png";
                slipImage.setImageBitmap(bitmap);
                // Only the camera branch removes the placeholder background.
                slipImage.setBackgroundResource(0);

                btnVerify.setEnabled(true);
                btnVerify.setAlpha(1);

                TextView slipText = findViewById(R.id.slipText);
                slipText.setText("");
                slipText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
        }
        else if (requestCode == ACTIVITY_SELECT_IMAGE && resultCode == RESULT_OK) {
            // A result with no URI is ignored and keeps the current image.
            if (data != null && data.getData() != null) {

                Bitmap bitmap = null;
                try {
                    Uri uri = data.getData();
                    // Any failure to decode shows a toast and leaves bitmap null, and the current
                    // image and state are then kept as they are.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                } catch (Exception ex) {
                    bitmap = null;
                    Toast.makeText(this, getString(R.string.error_loaddata), Toast.LENGTH_LONG).show();
                }

                if (bitmap != null) {
                    // The same steps as the camera branch, except that the background is left as
                    // it is.
                    resetVerifySlip();

                    tmpbitmap = bitmap;
                    tmpFileName ="slip-"+transactionid+".png";
                    slipImage.setImageBitmap(bitmap);

                    btnVerify.setEnabled(true);
                    btnVerify.setAlpha(1);

                    TextView slipText = findViewById(R.id.slipText);
                    slipText.setText("");
                    slipText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }
            }
        }
    }

    /**
     * Clears only the verify state and the result and payment areas; the image and the text typed
     * in the fields stay.
     */
    public void resetVerifySlip()
    {
        tmpPaymentname = "";
        tmpPaymentamount = 0;
        paymentArea.setVisibility(LinearLayout.GONE);
        verifyslipid = 0;
        btnVerify.setEnabled(false);
        btnVerify.setAlpha((float)0.4);
        resultArea.setVisibility(LinearLayout.GONE);
        resultLabel.setText("");
    }

    /**
     * Refused with a toast unless an image is loaded, a verify has succeeded since the last reset,
     * and a name is given. The worker posts exactly one outcome: success, server rejection with
     * desc, empty reply, or UPDATE_FAIL when anything throws.
     */
    public void InsertPayment(final String paymentname,final double paymentamount)
    {
        if (tmpbitmap != null && verifyslipid != 0 && !paymentname.isEmpty()) {

            if (thread != null && thread.isAlive())
            {
                thread.interrupt();
            }

            pbarDialog.show();
            thread = new Thread()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    try {
                        String sourceStr = Common.LINK_URL + "";

                        // Parameters are read when the thread runs. The amount is sent in Java's
                        // double form, e.g. 1250.5 becomes "1250.5" and 100 becomes "100.0".
                        String[][] params =
                                {{"method", "INSERTPAYMENT"}, {"version", Common.VERSION},
                                        {"userid", UserAuthen.userid + ""},
                                        {"password", UserAuthen.password},{"merchantid", UserAuthen.merchantid + ""},
                                        {"transactionid", transactionid + ""},
                                        {"paymentname", paymentname},
                                        {"paymentamount", paymentamount + ""},
                                        {"verifyslipid", verifyslipid + ""}};
                        String res = Utils.postHttp(sourceStr, params);
                        RequestModel resModel = new RequestModel();
                        resModel.original = res;
                        // The reply is parsed before it is checked for being empty, so an empty or
                        // null reply reaches parse first; any exception goes to UPDATE_FAIL.
                        resModel.parse();

                        if (res != null && res.length() != 0) {
                            resCode = resModel.resCode;
                            // Success is tested against Common.SUCCESS_CODE, ignoring case; any
                            // other code counts as a rejection.
                            if (resModel.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                                msg.what = UPDATEPAYMENT_SUCCESS;
                            } else {
                                desc = resModel.resDesc;
                                msg.what = UPDATE_ERROR;
                            }

                        } else {
                            msg.what = UPDATE_UNABLE;
                        }
                        threadHandler.sendMessage(msg);
                    } catch (Exception e) {
                        msg.what = UPDATE_FAIL;
                        threadHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
        else
        {
            Toast.makeText(VerifySlipActivity.this, getString(R.string.pleaseinputcorrectdata),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * showDialog controls only the spinner; the handler dismisses it either way. The bitmap is
     * turned into a file and posted with the parameters, and a success stores the amount, the
     * matched channel name and verifyslipid for threadHandler to show.
     */
    public void VerifySlip(boolean showDialog)
    {
        if (tmpbitmap == null) {
            Toast.makeText(VerifySlipActivity.this, getString(R.string.pleaseinputcorrectdata),Toast.LENGTH_SHORT).show();
        } else {

            if (thread != null && thread.isAlive())
            {
                thread.interrupt();
            }

            if(showDialog)
            {
                pbarDialog.show();
            }

            thread = new Thread()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    try {
                        String sourceStr = Common.LINK_URL + "";

                        String[][] params =
                                {{"method", "VERIFYSLIP"}, {"version", Common.VERSION},
                                        {"userid", UserAuthen.userid + ""},
                                        {"password", UserAuthen.password},{"merchantid", UserAuthen.merchantid + ""},
                                        {"transactionid", transactionid + ""},{"filename", tmpFileName + ""}};


                        // Converted on the worker thread, so the image write stays off the UI
                        // thread.
                        File fileupload = Utils.convertBitmapToFile(tmpbitmap,VerifySlipActivity.this);

                        String res = Utils.postFileHttp(sourceStr, params,fileupload);
                        VerifySlipResponseModel resModel = new VerifySlipResponseModel();
                        resModel.original = res;
                        resModel.parse();

                        if (res != null && res.length() != 0) {
                            resCode = resModel.resCode;
                            if (resModel.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                                tmpPaymentamount = resModel.amount;

                                // The suggested name is used only when it exactly equals a channel
                                // name, and the first match wins. For example, channels "A" and
                                // "B" with a suggestion of "B" give "B"; a suggestion of "C"
                                // leaves tmpPaymentname as it was, which is empty after a reset.
                                if(paymentchannel.size() > 0)
                                {
                                    for(int i=0;i<paymentchannel.size();i++)
                                    {
                                        if(paymentchannel.get(i).name.equals(resModel.merchantPaymentName))
                                        {
                                            tmpPaymentname = resModel.merchantPaymentName;
                                            break;
                                        }
                                    }
                                }

                                // Setting this is what unlocks InsertPayment.
                                verifyslipid = resModel.verifyslipid;
                                msg.what = VERIFYSLIP_SUCCESS;
                            } else {
                                desc = resModel.resDesc;
                                msg.what = VERIFYSLIP_ERROR;
                            }

                        } else {
                            msg.what = VERIFYSLIP_UNABLE;
                        }
                        threadHandler.sendMessage(msg);
                    } catch (Exception e) {
                        msg.what = VERIFYSLIP_FAIL;
                        threadHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Returns true without adding items, so no menu entries are inflated here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper and handleMessage runs on the UI thread, where the views can be
     * touched.
     */
    Handler threadHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            try {
                // Errors from dismissing, such as a dialog that is not showing, are ignored so the
                // outcome is still handled.
                pbarDialog.dismiss();
            } catch (Exception ignore) {
            }

            switch (message.what) {
                case VERIFYSLIP_SUCCESS:
                    resultArea.setVisibility(LinearLayout.VISIBLE);
                    resultLabel.setText(getString(R.string.verifyslipsuccess));

                    paymentArea.setVisibility(LinearLayout.VISIBLE);

                    // Verify is disabled after success so the same slip is not sent twice; a new
                    // image enables it again.
                    btnVerify.setEnabled(false);
                    btnVerify.setAlpha((float)0.4);

                    // setText also passes through the amount filter; a value such as 1250.5
                    // becomes "1250.5" and is accepted.
                    paymentamounttext.setText(tmpPaymentamount+"");
                    paymentnametext.setText(tmpPaymentname);
                    break;
                case VERIFYSLIP_FAIL:
                    Toast.makeText(VerifySlipActivity.this, getString(R.string.error_connection),Toast.LENGTH_LONG).show();
                    break;
                case VERIFYSLIP_UNABLE:
                    Toast.makeText(VerifySlipActivity.this, getString(R.string.error_connection),Toast.LENGTH_LONG).show();
                    break;
                case VERIFYSLIP_ERROR:
                    Toast.makeText(VerifySlipActivity.this, desc,Toast.LENGTH_LONG).show();
                    break;
                case UPDATE_FAIL:
                    Toast.makeText(VerifySlipActivity.this, getString(R.string.error_connection),Toast.LENGTH_LONG).show();
                    break;
                case UPDATE_UNABLE:
                    Toast.makeText(VerifySlipActivity.this, getString(R.string.error_connection),Toast.LENGTH_LONG).show();
                    break;
                case UPDATE_ERROR:
                    Toast.makeText(VerifySlipActivity.this, desc,Toast.LENGTH_LONG).show();
                    break;
                case UPDATEPAYMENT_SUCCESS:
                    // Tells the caller, through the "refresh" extra and RESULT_OK, that a payment
                    // was added, then closes this screen.
                    Intent intent = new Intent();
                    intent.putExtra("refresh",true);
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
            }
        }
    };
}
