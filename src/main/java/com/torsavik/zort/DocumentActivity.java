/*
 * Lists the document names passed in by the launching intent. Tapping the first row opens its slip
 * page in WebViewActivity; tapping any other row offers open, share or copy link. Share and copy
 * go through getShareLink, which posts a GETSHARELINK request on a background thread. That thread
 * stores the returned link in shareurl or the error text in desc, then sends a result code to
 * threadHandler. threadHandler runs on the UI thread it was created on: it dismisses the progress
 * dialog and then calls sharelink or copylink, or shows a toast. The locale is forced to English
 * or Thai from UserAuthen.lang in both onCreate and onResume.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.BillDocumentModel;
import com.torsavik.json.ContactModel;
import com.torsavik.json.RequestModel;
import com.torsavik.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class DocumentActivity extends AppCompatActivity {
    ListView documentlist;
    private ProgressDialog pbarDialog;
    DucumentbillAdapter documentbilladapter;
    /**
     * Holds one BillDocumentModel per entry of items, with the array index as its id; the adapter
     * reads rows from this same list.
     */
    private ArrayList documentArray;
    Typeface myfont;
    /**
     * Names from the "billdocumentname" extra; list positions match array indexes, so onItemClick
     * reads items[position] as the header text.
     */
    private String[] items;
    int transactionid = 0;
    /**
     * The most recent share-link worker; getShareLink interrupts it if it is still alive before
     * starting a new one.
     */
    Thread t;
    /**
     * shareurl and desc are written by the worker thread before it sends its message, and are read
     * by threadHandler when that message arrives.
     */
    String shareurl = "";
    public String desc = "";
    /**
     * Result codes passed from getShareLink's worker to threadHandler; they only need to be
     * distinct from one another.
     */
    final int SHARELINK_UNABLE = 32;
    final int SHARELINK_ERROR = 33;
    final int SHARELINK_COPY = 34;
    final int SHARELINK_SUCCESS = 30;
    final int SHARELINK_FAIL = 31;
    Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every message ends a request that may have shown the dialog, so it is dismissed
            // first; any error from dismiss is swallowed so the switch still runs.
            try {
                pbarDialog.dismiss();
            } catch (Exception ex) {
            }

            // A code not listed here leaves only the dialog dismissed.
            switch (msg.what) {
                case SHARELINK_SUCCESS:
                    sharelink(shareurl);
                    break;
                case SHARELINK_UNABLE:
                    Toast.makeText(DocumentActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case SHARELINK_ERROR:
                    Toast.makeText(DocumentActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
                case SHARELINK_COPY:
                    copylink(shareurl);
                    break;
                case SHARELINK_FAIL:
                    Toast.makeText(DocumentActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;


            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value is trimmed and lowercased before comparing, so " EN " selects English but
        // "en-US" or any other value selects Thai.
        if (UserAuthen.lang.trim().toLowerCase().equals("en")) {
            Locale locale = new Locale("en");

            Locale.setDefault(locale);

            // The configuration is changed in place and pushed back with updateConfiguration
            // before setContentView, so the layout and getString calls use the chosen language.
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

        setContentView(R.layout.activity_document);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(getString(R.string.document_header));

        // The launcher must supply the String array "billdocumentname" and the int
        // "transactionid"; getInt yields 0 when that key is absent.
        Bundle extras = getIntent().getExtras();
        items = extras.getStringArray("billdocumentname");
        transactionid = extras.getInt("transactionid");

        myfont = Typeface.createFromAsset(getAssets(), "fonts/CSPraJad.ttf");


        // Built once and not cancelable by the user; each getShareLink call reuses it, and only
        // threadHandler dismisses it.
        pbarDialog = new ProgressDialog(DocumentActivity.this);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);

        documentArray = new ArrayList();

        // For example, items {"Slip", "Invoice"} gives two models with ids 0 and 1 and those
        // names.
        for (int i = 0; i < items.length; i++) {

            BillDocumentModel billDocumentmodel = new BillDocumentModel();
            billDocumentmodel.id = i;
            billDocumentmodel.name = items[i];

            documentArray.add(billDocumentmodel);

        }

        documentbilladapter = new DucumentbillAdapter(this, R.layout.documentrow, documentArray);
        documentlist = findViewById(R.id.documentist);

        documentlist.setAdapter(documentbilladapter);

        documentlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String headertext = items[position].toString();

                Intent rtint1;
                // Row 0 opens the slip page directly, e.g. Common.SLIPPAGE + "?tid=42" for
                // transaction 42; every other row goes through the choice dialog.
                if (position == 0) {
                    rtint1 = new Intent(DocumentActivity.this, WebViewActivity.class);
                    rtint1.putExtra("rturl", Common.SLIPPAGE + "?tid=" + transactionid);
                    rtint1.putExtra("headertext", headertext);
                    startActivity(rtint1);
                } else {
                    // The order of this array fixes the dialog's which values: 0 opens, 1 shares,
                    // 2 copies the link.
                    final String[] customvoucherlist = new String[]{getString(R.string.open), getString(R.string.share), getString(R.string.copylink)};
                    ArrayAdapter adapterintent = new ArrayAdapter<String>(DocumentActivity.this, android.R.layout.simple_list_item_1, customvoucherlist);
                    LayoutInflater li = getLayoutInflater();

                    View nameView = li.inflate(R.layout.custom_dialog, null);
                    TextView headername = (TextView) nameView.findViewById(R.id.exemptionSubHeading4);
                    headername.setText(R.string.selectusage);
                    AlertDialog.Builder alrt_customvoucherdialogBuilder = new AlertDialog.Builder(DocumentActivity.this);
                    alrt_customvoucherdialogBuilder.setCustomTitle(nameView);

                    alrt_customvoucherdialogBuilder.setAdapter(adapterintent, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == 0) {
                                Intent rtint1 = new Intent(DocumentActivity.this, WebViewActivity.class);
                                // headertext is URL encoded, as it may hold spaces, "&" or Thai text.
                                rtint1.putExtra("rturl", Common.DOCUMENTPAGE + "?tid=" + transactionid + "&th=" + Uri.encode(headertext));
                                rtint1.putExtra("headertext", headertext);
                                startActivity(rtint1);

                                dialog.cancel();
                            } else if (which == 1) {
                                dialog.cancel();
                                // Share and copy both show the progress dialog; the last argument
                                // decides whether the worker reports SHARELINK_COPY or
                                // SHARELINK_SUCCESS.
                                getShareLink(headertext, true, false);
                            } else {
                                dialog.cancel();
                                getShareLink(headertext, true, true);
                            }
                        }
                    });

                    final AlertDialog alert = alrt_customvoucherdialogBuilder.create();
                    alert.show();
                }


            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies onCreate's locale choice each time the activity returns to the foreground, so
        // it follows the current UserAuthen.lang.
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
    }

    /**
     * Shows each BillDocumentModel's name in a documentrow view and keeps its own reference to the
     * list it was given.
     */
    public class DucumentbillAdapter extends ArrayAdapter<BillDocumentModel> {

        public ContactModel currentitems;
        private java.util.ArrayList items;

        public DucumentbillAdapter(Context context, int textViewResourceId, java.util.ArrayList items) {
            super(context, textViewResourceId, items);

            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused when the list offers one; a new row is inflated only when
            // it does not.
            if (v == null) {
                LayoutInflater vi = getLayoutInflater();
                v = vi.inflate(R.layout.documentrow, parent, false);
            }

            BillDocumentModel currentitems = (BillDocumentModel) items.get(position);

            TextView documentname = (TextView) v.findViewById(R.id.documentname);
            documentname.setText(currentitems.name);

            return v;
        }
    }

    /**
     * showprogress controls whether the spinner appears; copy decides which success code the
     * worker sends.
     */
    public void getShareLink(final String headertext, boolean showprogress, final boolean copy){
        // A worker that is still running is interrupted, and the new thread then replaces it in t.
        if(t!=null&&t.isAlive()){
            t.interrupt();
        }

        if(showprogress){
            pbarDialog.show();
        }

        t = new Thread(){
            public void run() {
                Message msgObj = new Message();
                try {
                    // Sends the stored credentials, the merchant and transaction ids and the
                    // document name as key-value pairs; numeric fields become strings by
                    // concatenation.
                    String resstr=Utils.postHttp(""+Common.LINK_URL,
                            new String[][]{
                                    {"method", "GETSHARELINK"},
                                    {"version", Common.VERSION},
                                    {"userid", UserAuthen.userid + ""},
                                    {"password", UserAuthen.password},
                                    {"merchantid", UserAuthen.merchantid + ""},
                                    {"transactionid", transactionid+""},
                                    {"headertext", headertext + ""},
                            });

                    RequestModel requestModel = new RequestModel();
                    requestModel.original = resstr;

                    // parse runs before the empty check, so it also sees a null or empty response;
                    // an exception here or in postHttp is reported as SHARELINK_FAIL.
                    requestModel.parse();
                    // A null or empty response gives SHARELINK_UNABLE. A resCode equal to
                    // Common.SUCCESS_CODE, ignoring case, puts resDesc into shareurl. Any other
                    // code puts resDesc into desc for the error toast.
                    if(resstr!=null&&resstr.length()!=0){
                        if(requestModel.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)){
                            shareurl = requestModel.resDesc;

                            if(copy){
                                msgObj.what = SHARELINK_COPY;
                            }else {
                                msgObj.what = SHARELINK_SUCCESS;
                            }
                        }else{
                            desc = requestModel.resDesc;
                            msgObj.what = SHARELINK_ERROR;
                        }
                    }else{
                        msgObj.what = SHARELINK_UNABLE;
                    }
                    // The message is sent only after shareurl or desc is set, so the handler reads
                    // the new value.
                    threadHandler.sendMessage(msgObj);
                }catch(Exception ex){
                    msgObj.what = SHARELINK_FAIL;
                    threadHandler.sendMessage(msgObj);
                    ex.printStackTrace();
                }
            };
        };
        t.start();
    }

    public void sharelink(String usesharelink)
    {
        // Sends the link as plain text through ACTION_SEND, wrapped in a chooser so the user picks
        // the target app.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, usesharelink);
        startActivity(Intent.createChooser(sendIntent, "Share this application using"));
    }

    public void copylink(String usesharelink) {
        int sdk = Build.VERSION.SDK_INT;

        // Puts the link on the clipboard through the android.text ClipboardManager API, then
        // confirms with a toast.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(usesharelink);

        Toast.makeText(DocumentActivity.this, "Copied to clipboard already." , Toast.LENGTH_LONG).show();
    }
}
