/*
 * Lets a user enter a new product (code, name, purchase price, sell price, barcode and an optional
 * photo) and submit it to the server. On start it sets the app locale, wires up the form and
 * fetches a suggested product code in the background. Submitting also runs on a worker thread.
 * Both workers use the single Thread field t, write their results into shared fields and post a
 * message code to threadHandler, which runs on the main thread, closes the progress dialog and
 * updates the UI. The photo comes from the camera or the gallery through activity results, and a
 * barcode scan fills the barcode field the same way.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.BasicListModel;
import com.torsavik.json.RequestModel;
import com.torsavik.util.Utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddProductActivity extends AppCompatActivity {

    /**
     * Message codes posted by the InsertProduct worker. The 20s below come from GetBasicList, so
     * one handler can tell the two requests apart.
     */
    final int ADDPRODUCT_SUCCESS = 10 ;
    final int ADDPRODUCT_FAIL = 11 ;
    final int ADDPRODUCT_UNABLE = 12 ;
    final int ADDPRODUCT_ERROR = 13 ;

    final  int GETBASICLIST_SUCCESS = 20 ;
    final  int GETBASICLIST_FAIL = 21 ;
    final  int GETBASICLIST_UNABLE = 22 ;
    final  int GETBASICLIST_ERROR = 23 ;

    EditText productcodetext ,productnametext,purchasepricetext,sellpricetext,productbarcodetext;
    ImageView addproductImage ;

    /**
     * Written by the worker threads and read by threadHandler after the message arrives. desc
     * holds the server's text shown for ADDPRODUCT_ERROR.
     */
    public String resCode  = "" ;
    public String desc = "" ;
    private ProgressDialog pbarDialog ;
    /**
     * The current background worker. Starting either request interrupts any live one and replaces
     * it here.
     */
    Thread t;
    /**
     * Product code returned by GETSUGGESTEDPRODUCTCODE, copied into productcodetext on
     * GETBASICLIST_SUCCESS.
     */
    String suggestednumber = "" ;
    /**
     * The chosen photo, or null. When it is set, InsertProduct uploads it as a file, and the
     * caption click opens the picker only while it is null.
     */
    Bitmap tmpbitmap  = null;
    Typeface myfont;
    /**
     * Request codes that route permission results and activity results back to the right branch.
     */
    static final int ACTIVITY_PERMISSIONACCPET = 557;
    static final int REQUEST_IMAGE_CAPTURE = 555 ;
    static final int ACTIVITY_SELECT_IMAGE = 556;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so the layout and getString calls pick it up.
        // English is used only when UserAuthen.lang is "en" after trimming and lowercasing, and
        // Thai for any other value.
        if(UserAuthen.lang.trim().toLowerCase().equals("en")){
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

        } else {
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

        }
        setContentView(R.layout.activity_add_product);

        // One non-cancelable spinner is shared by both requests and dismissed in threadHandler
        // whatever the outcome.
        pbarDialog = new ProgressDialog(this);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        myfont = Typeface.createFromAsset(getAssets(),"fonts/CSPraJad.ttf");
        productcodetext = (EditText) findViewById(R.id.productcodetext);
        setOnfocuschange(productcodetext);

        productnametext = (EditText) findViewById(R.id.productnametext);
        setOnfocuschange(productnametext);

        purchasepricetext = (EditText) findViewById(R.id.purchasepricetext);
        // With limits (10, 3), "1,234.56" is accepted while typing, and a third decimal in
        // "123.456" is refused.
        purchasepricetext.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 3)});
        setOnfocuschange(purchasepricetext);

        sellpricetext = (EditText) findViewById(R.id.sellpricetext);
        sellpricetext.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 3)});
        setOnfocuschange(sellpricetext);

        productbarcodetext = (EditText) findViewById(R.id.productbarcodetext);
        setOnfocuschange(productbarcodetext);

        Button btn=(Button) findViewById(R.id.btnAdd);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A blank name is refused. Both prices must parse after commas are removed, so an
                // empty field or a lone "." ends in the catch and shows an error instead of
                // sending.
                if (productnametext.getText().toString().trim().length()==0) {
                    Toast.makeText(AddProductActivity.this,getString(R.string.pleaseaddproductname), Toast.LENGTH_LONG).show();
                }else {
                    try {
                        // parsing only validates the prices before sending
                        double prodprice = Double.parseDouble(purchasepricetext.getText().toString().replace(",",""));
                        double sellprice = Double.parseDouble(sellpricetext.getText().toString().replace(",",""));
                        InsertProduct(true);
                    } catch (Exception e) {
                        Toast.makeText(AddProductActivity.this,getString(R.string.pleaseinputcorrectdata), Toast.LENGTH_LONG).show();
                    }

                }
            }

        });
        // Tapping the barcode area starts a zxing scan in SmallCaptureActivity, and the scanned
        // text comes back through onActivityResult.
        LinearLayout btnSc = (LinearLayout)findViewById(R.id.action_barcode);
        btnSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(AddProductActivity.this);
                integrator.setCaptureActivity(SmallCaptureActivity.class);
                integrator.setPrompt(getString(R.string.scanbarcode));
                integrator.setOrientationLocked(false);
                integrator.setBeepEnabled(true);
                integrator.initiateScan();
            }
        });

        addproductImage = (ImageView)findViewById(R.id.addproductImage);
        addproductImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });

        // The caption opens the picker only while no photo is chosen, whereas the image itself
        // always opens it.
        TextView addproductText = (TextView)findViewById(R.id.addproductText);
        addproductText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tmpbitmap ==null){
                    pickImage();
                }
            }
        });
        setTitle(getString(R.string.addproduct));
        productnametext.requestFocus();
        // Fetches a suggested product code as soon as the screen opens.
        GetBasicList(true);

    }
    /**
     * Sets the same text color whether the field gains or loses focus.
     */
    public void setOnfocuschange(EditText et){
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    et.setTextColor(getResources().getColor(R.color.colorPrimary_greyish_brown));
                }else{
                    et.setTextColor(getResources().getColor(R.color.colorPrimary_greyish_brown));
                }

            }

        });
    }
    /**
     * Resets the photo. Clearing tmpbitmap makes InsertProduct send no file, and the placeholder
     * image and the choose-photo caption come back.
     */
    public void deleteImage(){
        tmpbitmap = null;
        addproductImage.setImageResource(R.drawable.spiner_border);
        TextView addproductText = (TextView)findViewById(R.id.addproductText);
        addproductText.setText(R.string.choosephoto);
        addproductText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_add,0,0);
    }

    /**
     * Offers camera or gallery. The clicked index follows the order of items, so 0 opens the
     * camera and any other index opens the gallery.
     */
    public void pickImage(){
        final CharSequence[] items={getString(R.string.camera),getString(R.string.gallery)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_list_item_1,items);
        builder.setTitle(getString(R.string.choosephotofrom));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();
                String choosefrom = items[item].toString();
                if(item==0){
                    GoToCamera();
                }else{
                    GoToGallery();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==R.id.action_barcode){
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
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Requests one permission under ACTIVITY_PERMISSIONACCPET. The user's answer arrives in
     * onRequestPermissionsResult.
     */
    private void askForPermission(String permission) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, (new String[]{permission}), ACTIVITY_PERMISSIONACCPET);
        } else {
            ActivityCompat.requestPermissions(this, (new String[]{permission}), ACTIVITY_PERMISSIONACCPET);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only permissions[0] is checked, which matches askForPermission requesting a single
        // permission. An interrupted request comes back with empty arrays and changes nothing.
        if (permissions.length == 0) {
            return;
        }
        // Checks the current grant state rather than grantResults. Once the permission is granted
        // it opens the camera, which finishes the GoToCamera flow after the user answers.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == ACTIVITY_PERMISSIONACCPET) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Opens the camera at once when permission is already granted, and otherwise requests it
     * first. Nothing starts if no app can handle ACTION_IMAGE_CAPTURE.
     */
    public void GoToCamera() {
        if (ContextCompat.checkSelfPermission(AddProductActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            askForPermission(Manifest.permission.CAMERA);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }
    public void GoToGallery() {
        // The picker targets EXTERNAL_CONTENT_URI, the collection that holds the user's photos.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, ACTIVITY_SELECT_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ACTION_IMAGE_CAPTURE without an output URI returns only a small thumbnail bitmap in the
        // "data" extra, and that thumbnail is what gets uploaded.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            Bundle extras = data.getExtras();

            Bitmap imageBitmap = (Bitmap) extras.get("data");
            if (imageBitmap != null) {
                tmpbitmap = imageBitmap;
                addproductImage.setImageBitmap(imageBitmap);
                // The placeholder background is removed only on this camera path.
                addproductImage.setBackgroundResource(0);
                TextView addproductText = (TextView) findViewById(R.id.addproductText);
                addproductText.setText("");
                addproductText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else if (requestCode == ACTIVITY_SELECT_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap imageBitmap = null;

            // If decoding fails, a toast says so, imageBitmap stays null and the current photo is
            // kept unchanged.
            try {
                Uri selectedImageUri = data.getData();

                // Decodes the full-size image from the picked content URI through the content
                // resolver.
                imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.error_loaddata), Toast.LENGTH_LONG).show();
            }
            if (imageBitmap != null) {
                tmpbitmap = imageBitmap;
                addproductImage.setImageBitmap(imageBitmap);
                TextView addproductText = (TextView) findViewById(R.id.addproductText);
                addproductText.setText("");
                addproductText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            // retrieve scan result
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // Every other result, including a cancelled camera or gallery result, goes to the
            // zxing parser, which returns null when the result is not from its scan. The barcode
            // field therefore changes only on a scan that returned content.
            if (scanningResult != null) {
                String scanContent = scanningResult.getContents();
                if (scanContent != null) {
                    productbarcodetext.setText(scanContent);
                }
            }
        }
    }
    /**
     * Rejects an edit when the text as it would be after the edit, thousands commas aside, does not
     * match the pattern.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        /**
         * Built once per filter from the two limits given to the constructor.
         */
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
            // With (10, 3) the pattern allows up to 9 digits, then optionally a point with up to 2
            // digits. The empty string and a lone "." also match, so the field can be cleared or a
            // value started with the point.
            mPattern = Pattern.compile("[0-9]{0,"+(digitsBeforeZero-1)+"}+((\\.[0-9]{0,"+(digitsAfterZero-1)+"})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Builds the text as it would read after the edit: the kept prefix, then the inserted
            // characters, then the kept suffix. Commas are removed before matching, so "1,234" is
            // checked as "1234". Returning "" drops the edit, and null keeps it as typed.
            Matcher matcher=mPattern.matcher((dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length())).replace(",", ""));
            if(!matcher.matches())
                return "";
            return null;
        }

    }
    /**
     * Sends the form as an INSERTPRODUCT request on a new thread. The worker reads the field text,
     * and when a photo is present it is sent as a file through postFileHttp instead of postHttp.
     */
    public void InsertProduct(boolean showprg) {
        // t is shared with GetBasicList, so starting a submit interrupts a code lookup that is
        // still running, and the reverse.
        if ((t != null) && (t.isAlive())) {
            t.interrupt();
        }
        if (showprg) {
            pbarDialog.show();
        }
        t = new Thread() {

            @Override
            public void run() {
                String urlString = "";

                String productcode= productcodetext.getText().toString();
                String productname= productnametext.getText().toString();
                String purchaseprice= purchasepricetext.getText().toString();

                String sellpice= sellpricetext.getText().toString();
                String barcode= productbarcodetext.getText().toString();
                Message localMessage = new Message();
                try {
                    urlString = Common.LINK_URL + "";
                    String[][] nameValuePairs={{"method","INSERTPRODUCT"}, {"version",Common.VERSION},{"userid", UserAuthen.userid + ""}, {"password",UserAuthen.password}, {"merchantid", UserAuthen.merchantid + ""},{"code",productcode + ""},{"name",productname + ""},{"purchaseprice",purchaseprice + ""},{"sellprice",sellpice + ""},{"barcode",barcode + ""}};
                    String responseStr = "";
                    if(tmpbitmap == null){
                        responseStr = Utils.postHttp(urlString, nameValuePairs);
                    }else{
                        responseStr = Utils.postFileHttp(urlString, nameValuePairs,  Utils.convertBitmapToFile(tmpbitmap,AddProductActivity.this));
                    }
                    RequestModel model = new RequestModel();
                    model.original = responseStr;
                    model.parse();
                    // An empty or null response is treated as no connection (ADDPRODUCT_UNABLE).
                    // Otherwise the server's code decides: Common.SUCCESS_CODE gives
                    // ADDPRODUCT_SUCCESS, and any other code gives ADDPRODUCT_ERROR with resDesc
                    // as the message.
                    if (responseStr == null || responseStr.length() == 0) {
                        localMessage.what = ADDPRODUCT_UNABLE;

                    } else {
                        resCode  = model.resCode;
                        if(model.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            desc = model.resDesc2!=null?model.resDesc2:"";
                            localMessage.what = ADDPRODUCT_SUCCESS;
                        }else{
                            desc = model.resDesc;
                            localMessage.what = ADDPRODUCT_ERROR;

                        }
                    }
                    threadHandler.sendMessage(localMessage);
                } catch (Exception e) {
                    // Any exception during the request or the parsing is reported as
                    // ADDPRODUCT_FAIL, which shows the same connection error as ADDPRODUCT_UNABLE.
                    localMessage.what = ADDPRODUCT_FAIL;
                    threadHandler.sendMessage(localMessage);
                    e.printStackTrace();
                } finally {
                }
            }
        };
        t.start();
    }
    /**
     * Asks the server for a suggested product code. On a non-empty response the value is stored in
     * suggestednumber and GETBASICLIST_SUCCESS is posted; resCode is recorded but not checked.
     */
    public void GetBasicList(boolean showprg) {
        if ((t != null) && (t.isAlive())) {
            t.interrupt();
        }
        if (showprg) {
            pbarDialog.show();
        }
        t = new Thread() {

            @Override
            public void run() {
                String urlString = "";
                Message localMessage = new Message();
                try {
                    urlString = Common.LINK_URL + "";
                    String[][] nameValuePairs={{"method","GETSUGGESTEDPRODUCTCODE"}, {"version",Common.VERSION},{"userid", UserAuthen.userid + ""}, {"password",UserAuthen.password}, {"merchantid", UserAuthen.merchantid + ""}};
                    String responseStr = Utils.postHttp(urlString, nameValuePairs);

                    BasicListModel model = new BasicListModel();
                    model.original = responseStr;
                    model.parse();
                    if (responseStr == null || responseStr.length() == 0) {
                        localMessage.what = GETBASICLIST_UNABLE;
                        threadHandler.sendMessage(localMessage);
                    } else {
                        resCode  = model.resCode;
                        suggestednumber = model.suggestednumber;
                        localMessage.what = GETBASICLIST_SUCCESS;
                        threadHandler.sendMessage(localMessage);
                    }
                } catch (Exception e) {
                    localMessage.what = GETBASICLIST_FAIL;
                    threadHandler.sendMessage(localMessage);
                    e.printStackTrace();
                } finally {
                }
            }
        };
        t.start();
    }
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views. An error from dismissing the dialog is ignored so the message is still handled.
     */
    Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                pbarDialog.dismiss();
            } catch (Exception e) {

            }
            switch(msg.what){

                case ADDPRODUCT_UNABLE :
                    Toast.makeText(AddProductActivity.this,getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case ADDPRODUCT_FAIL :
                    Toast.makeText(AddProductActivity.this,getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case ADDPRODUCT_ERROR :
                    Toast.makeText(AddProductActivity.this,desc, Toast.LENGTH_LONG).show();
                    break;
                // On success the caller gets RESULT_OK with "refresh" set to true, and the screen
                // closes.
                case ADDPRODUCT_SUCCESS :
                    Intent rtn = new Intent();
                    rtn.putExtra("refresh",true);
                    setResult(RESULT_OK, rtn);
                    finish();
                    break;
                case GETBASICLIST_UNABLE :
                    Toast.makeText(AddProductActivity.this,getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETBASICLIST_FAIL :
                    Toast.makeText(AddProductActivity.this,getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETBASICLIST_ERROR :
                    Toast.makeText(AddProductActivity.this,desc, Toast.LENGTH_LONG).show();
                    break;
                case GETBASICLIST_SUCCESS :
                    // Prefills the code field with the server's suggestion; the user can still
                    // edit it before submitting.
                    productcodetext.setText(suggestednumber);
                    break;
                default:
                    break;

            }
        }
    };


}
