/*
 * Lets the user pick products or bundles for a transaction from a paged server list, set a
 * quantity for each, and send the picks back to the calling screen. onCreate reads the transaction
 * and contact details from the launching Intent, wires the search box, list, tabs and buttons, and
 * then asks for the first page. GetMainProductList sends each page request to GetProductList or
 * GetBundleList. Those start a worker thread that posts the filtered rows to threadHandler, which
 * updates productArray on the UI thread. The fields page, loadmore, flag_loading, clearlist and
 * reload hold the paging state that every search, tab change and scroll shares. ProductAdapter
 * draws rows from productArray and keeps checks and quantities in selectedproduct and hashNumber.
 */
package com.torsavik.zort;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.BundleListModel;
import com.torsavik.json.BundleModel;
import com.torsavik.json.ProductListModel;
import com.torsavik.json.ProductModel;
import com.torsavik.json.TransactionProductModel;
import com.torsavik.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Finishes with RESULT_OK and a "plist" extra when the Add button is pressed; the other exits set
 * no result here.
 */
public class AllProductActivity extends AppCompatActivity  {

    Button clearbtn;
    TextView emptyText;
    RelativeLayout viewcheckAll;

    ProductAdapter productadapter;
    ListView productlist;
    LinearLayout scrollmain;
    LinearLayout viewbuttonadd;
    CheckBox checkboxall;
    /**
     * Rows the user has checked, each a separate ProductModel copy with its own quantity; the Add
     * button returns this list to the caller.
     */
    public ArrayList<ProductModel> selectedproduct;
    /**
     * Last quantity entered for each row, keyed "productid:0" for a product or "bundleid:1" for a
     * bundle, so a row drawn again (after scrolling or reuse) shows the same number even when it
     * is not checked.
     */
    Hashtable<String, Double> hashNumber;

    /**
     * Rows loaded so far for the current search and tab, shared with productadapter, which holds
     * the same list; only threadHandler adds to it or clears it.
     */
    private ArrayList productArray;
    /**
     * Items the transaction already holds, decoded from the "transactionproductStr" extra; any
     * product or bundle found here is left out of every loaded page.
     */
    private ArrayList transactionproductArray;
    Typeface myfont;

    public HorizontalScrollView horizontalScroll;
    public LinearLayout linearLayout;
    public RelativeLayout settagRelative;
    private ProgressDialog pbarDialog;
    Thread t;
    /**
     * Codes that the worker threads put in Message.what so threadHandler can tell product results
     * from bundle results, and success from an empty reply, a server error or an exception.
     */
    final int GETPRODUCT_SUCCESS = 10;
    final int GETPRODUCT_FAIL = 11;
    final int GETPRODUCT_UNABLE = 12;
    final int GETPRODUCT_ERROR = 13;
    final int GETBUNDLE_SUCCESS = 20;
    final int GETBUNDLE_FAIL = 21;
    final int GETBUNDLE_UNABLE = 22;
    final int GETBUNDLE_ERROR = 23;
    /**
     * Written by the worker thread from the reply; threadHandler shows desc as the toast text for
     * the ERROR codes.
     */
    public String resCode = "";
    public String desc = "";
    /**
     * Number of the last page that loaded successfully, 0 before any page; each request asks for
     * page + 1.
     */
    int page = 0;
    int pagesize = 20;
    /**
     * True from the moment a request starts until threadHandler handles its reply, so scroll
     * events cannot start a second request for the same page.
     */
    boolean flag_loading = false;
    /**
     * Set to false by the worker once the last page has arrived; GetProductList and GetBundleList
     * do nothing while it is false, until a new search or tab sets it back to true.
     */
    boolean loadmore = true;
    /**
     * Sent as 1 with quicksearchtext when the search box had text, or as 0 with an empty string
     * when it was blank.
     */
    int isquicksearch = 0;
    String quicksearchtext = "";
    /**
     * Tells threadHandler to replace productArray with the next successful page instead of
     * appending to it.
     */
    boolean clearlist = false;
    /**
     * Set when a new search or tab arrives while a request is still running; threadHandler then
     * runs the search again after that reply.
     */
    boolean reload = false;

    /**
     * Together with subtransactiontype, decides whether the tabs are shown and whether rows show
     * the sell price or the purchase price; both values also go to the server with each product
     * request.
     */
    int transactiontype = 1;
    int subtransactiontype = 0;
    String contactname = "";
    String contactidnumber = "";
    String contactemail = "";
    String contactphone = "";
    /**
     * JSON list of TransactionProductModel taken from the Intent; an empty or null string leaves
     * transactionproductArray empty, so no rows are filtered out.
     */
    String transactionproductStr = "";
    int productmode = 0; //0=product, 1=bundle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hashNumber = new Hashtable<String, Double>();

        // The locale is applied to the base context's resources before setContentView, so the
        // layout and getString calls below use the chosen language; any lang value other than "en"
        // selects "th".
        if (UserAuthen.lang.trim().toLowerCase().equals("en")) {
            //เปลี่ยนภาษาเป็น อังกฤษ
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration configuration = getBaseContext().getResources().getConfiguration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }
        else {
            //เปลี่ยนภาษาเป็น ไทย
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration configuration = getBaseContext().getResources().getConfiguration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_all_product);
        // Starts empty so the filter loops in the workers can call size() even when the extra is
        // missing or fails to parse.
        transactionproductArray = new ArrayList();
        myfont = Typeface.createFromAsset(getAssets(), "fonts/CSPraJad.ttf");
        pbarDialog = new ProgressDialog(this);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);
        // If the Intent has no extras, b is null; each read below then throws inside its own try
        // and the field keeps its default, without stopping the reads that follow.
        Bundle b = getIntent().getExtras();
        try{
            transactiontype = b.getInt("transactiontype");
        }catch(Exception ex){}

        try{
            contactname = b.getString("contactname");
        }catch(Exception ex){}

        try{
            contactidnumber = b.getString("contactidnumber");
        }catch(Exception ex){}

        try{
            contactemail = b.getString("contactemail");
        }catch(Exception ex){}

        try{
            contactphone = b.getString("contactphone");
        }catch(Exception ex){}

        try{
            transactionproductStr = b.getString("transactionproductStr");
            if(transactionproductStr != null && !transactionproductStr.isEmpty()){
                // TypeToken carries the generic element type, so Gson builds
                // TransactionProductModel objects instead of plain maps; a parse failure is caught
                // and leaves the empty list from above.
                java.lang.reflect.Type ecType = new TypeToken<ArrayList<TransactionProductModel>>(){}.getType();
                transactionproductArray = new Gson().fromJson(transactionproductStr, ecType);
            }
        }catch(Exception ex){}

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final EditText editproductsearch = (EditText) findViewById(R.id.editproductsearch);
        // Only the keyboard's search action starts a query; typing alone only shows or hides the
        // clear button.
        editproductsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editproductsearch.getWindowToken(), 0);
                    //search
                    performSearch(editproductsearch.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        clearbtn = (Button) findViewById(R.id.clearbtn);
        // Clearing the text and then searching an empty string sends isquicksearch 0, which
        // reloads the full list from page 1.
        clearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear text search
                editproductsearch.setText("");
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editproductsearch.getWindowToken(), 0);
                //search
                performSearch(editproductsearch.getText().toString());
            }
        });

        editproductsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the clear button whenever the box is empty, including right after the
                // clear button empties it.
                if(s.length() == 0){
                    clearbtn.setVisibility(View.GONE);
                }
                else{
                    clearbtn.setVisibility(View.VISIBLE);
                }
            }
        });

        emptyText = (TextView)findViewById(R.id.emptyText);
        viewcheckAll = (RelativeLayout) findViewById(R.id.viewcheckall);
        productlist = (ListView)findViewById(R.id.productlist);
        productArray = new ArrayList();
        selectedproduct = new ArrayList<ProductModel>();

        // The adapter and the activity share one productArray, so threadHandler only needs
        // notifyDataSetChanged after changing it.
        productadapter = new ProductAdapter(this,R.layout.addproductrow,productArray);
        productlist.setAdapter(productadapter);
        productlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen and the list has rows; for example, with 20
                // rows and rows 12 to 19 visible, 12 + 8 == 20, so the next page is asked for
                // without a dialog. Once loadmore is false, the call does nothing.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0)
                {
                    if(!flag_loading){
                        GetMainProductList(false);
                    }
                }
            }
        });
        scrollmain = (LinearLayout)findViewById(R.id.scrollmain);
        final Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard(view);

                // selectedproduct goes in as a Serializable extra under "plist", holding the
                // copies with the quantities the user set.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("plist",selectedproduct);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });
        // Moving focus onto the button, for example from a quantity field with a keyboard or
        // D-pad, acts the same as tapping it.
        btnAdd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnAdd.callOnClick();
                }
            }
        });
        viewbuttonadd = (LinearLayout) findViewById(R.id.viewbuttonadd);


        if(productlist != null){
            int childcount = productlist.getChildCount();
            if(childcount > 0){
                for(int i = 0; i < productlist.getChildCount(); i++){
                    LinearLayout subchild = (LinearLayout) productlist.getChildAt(i);
                    CheckBox checkboxitem = (CheckBox) subchild.findViewById(R.id.checkboxitem);
                    checkboxitem.setChecked(true);
                }
            }
        }

        checkboxall = (CheckBox) findViewById(R.id.checkboxall);
        checkboxall.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Select-all copies every loaded row that is not selected yet into selectedproduct
                // with quantity 1; clearing removes every selection, not only loaded rows.
                boolean Action = checkboxall.isChecked();
                if(Action){
                    viewbuttonadd.setVisibility(View.VISIBLE);
                    //Select all items on arraylist and add to selectedproduct
                    for(int pn = 0; pn < productArray.size(); pn++){
                        ProductModel p = new ProductModel();
                        ProductModel picked = (ProductModel) productArray.get(pn);
                        boolean chosen = false;
                        for(int i = 0; i < selectedproduct.size(); i++){
                            ProductModel data = selectedproduct.get(i);
                            // A loaded row counts as already selected when its positive product id
                            // or its positive bundle id matches an entry, so pressing select-all
                            // again adds no duplicates.
                            if((picked.id > 0 && data.id == picked.id) || (picked.bundlesetid > 0 && data.bundlesetid == picked.bundlesetid)){
                                chosen = true;
                            }
                        }
                        if(chosen){
                            continue;
                        }
                        p.id = picked.id;
                        p.bundlesetid = picked.bundlesetid;
                        p.name = picked.name;
                        p.code = picked.code;
                        p.purchaseprice = picked.purchaseprice;
                        p.sellprice = picked.sellprice;
                        p.unittext = picked.unittext;
                        p.imagepath = picked.imagepath;
                        p.producttype = picked.producttype;
                        // New picks from select-all always start at quantity 1 and ignore any
                        // number stored in hashNumber for that row.
                        p.quantity = 1;
                        selectedproduct.add(p);
                    }

                    // Only the row views on screen are changed here; rows drawn later set their
                    // checkbox in getView from selectedproduct.
                    if(productlist != null){
                        int childcount = productlist.getChildCount();
                        if(childcount > 0){
                            for(int i = 0; i < productlist.getChildCount(); i++){
                                LinearLayout subchild = (LinearLayout) productlist.getChildAt(i);
                                CheckBox checkboxitem = (CheckBox) subchild.findViewById(R.id.checkboxitem);
                                checkboxitem.setChecked(true);
                            }
                        }
                    }
                }
                else{
                    viewbuttonadd.setVisibility(View.GONE);
                    //Deselect all items on arraylist and remove from selectedproduct
                    selectedproduct.clear();

                    if(productlist != null){
                        int childcount = productlist.getChildCount();
                        if(childcount > 0){
                            for(int i = 0; i < productlist.getChildCount(); i++){
                                LinearLayout subchild = (LinearLayout) productlist.getChildAt(i);
                                CheckBox checkboxitem = (CheckBox) subchild.findViewById(R.id.checkboxitem);
                                checkboxitem.setChecked(false);
                            }
                        }
                    }
                }
            }
        });


        horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontalScroll);
        setTitle(getString(R.string.chooseproduct));
        linearLayout = (LinearLayout) findViewById(R.id.ll);

        //product/bundle tabs only for these transaction types and when bundles are enabled
        LinearLayout mainproductarea = (LinearLayout) findViewById(R.id.mainproductarea);
        // The product and bundle tabs appear only for transaction type 2 with subtype 0, or type 1
        // with subtype 1, and only when UserAuthen.showbundle is true; otherwise productmode stays
        // 0 and only products load.
        if((transactiontype == 2 && subtransactiontype == 0) || (transactiontype == 1 && subtransactiontype == 1)){
            if(UserAuthen.showbundle){
                TabLayout tabLayout = (TabLayout)findViewById(R.id.productalltab);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        clickProductTab(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {}

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {}
                });

                mainproductarea.setVisibility(View.VISIBLE);
            }
            else{
                mainproductarea.setVisibility(View.GONE);
            }
        }
        else{
            mainproductarea.setVisibility(View.GONE);
        }

        // First load shows the blocking dialog; page is 0 and loadmore is true, so page 1 is
        // requested.
        GetMainProductList(true);
    }

    public void onResume() {
        super.onResume();
        hideSoftKeyBoard();
    }

    public void onPause() {
        super.onPause();
        hideSoftKeyBoard();
    }

    /**
     * getCurrentFocus() can return null when no view has focus; the catch keeps that from failing
     * onResume or onPause.
     */
    private void hideSoftKeyBoard() {
        // hide the soft keyboard
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch(Exception ex){}
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Selecting the tab that is already active does nothing; position 0 loads products and 1 loads
     * bundles, starting again from page 1 with the current search text.
     */
    public void clickProductTab(int position){
        if(this.productmode != position){
            this.productmode = position;
            page = 0;
            clearlist = true;
            loadmore = true;
            GetMainProductList(true);
        }
    }

    public void performSearch(String searchtext){
        // Text that is only spaces counts as no search; otherwise the text is sent as typed,
        // without trimming.
        if(searchtext.trim().length() == 0){
            isquicksearch = 0;
            quicksearchtext = "";
            page = 0;
            clearlist = true;
            loadmore = true;
        }
        else{
            isquicksearch = 1;
            quicksearchtext = searchtext;
            page = 0;
            clearlist = true;
            loadmore = true;
        }
        GetMainProductList(true);
    }

    /**
     * Every load, first or later page, goes through here, so productmode decides which endpoint
     * the next request uses.
     */
    public void GetMainProductList(boolean showdialog){
        if(productmode == 1){
            GetBundleList(showdialog);
        }
        else{
            GetProductList(showdialog);
        }
    }

    public void GetProductList(boolean showdialog){
        // flag_loading blocks a second request until the Handler clears it, and loadmore stays
        // false once the last page has arrived; callers that start over must set page to 0 and
        // loadmore and clearlist to true first, as performSearch and clickProductTab do, and one
        // that does so while a request is in flight is run again once it answers (reload).
        if(!flag_loading && loadmore){
            flag_loading = true;

            // Because flag_loading is cleared only by threadHandler, a thread that is still alive
            // here is one whose reply has already been posted.
            if(t != null && t.isAlive()){
                t.interrupt();
            }

            // Later pages pass false, so scrolling does not block the screen; threadHandler
            // dismisses the dialog for every reply whether it was shown or not.
            if(showdialog){
                pbarDialog.show();
            }

            // The worker thread reads page, isquicksearch and quicksearchtext and hands the rows to
            // the Handler below, which adds them to productArray and refreshes the adapter on the
            // UI thread.
            t = new Thread(){
                public void run() {
                    Message msg = new Message();
                    // page changes only after a successful reply, so a failed request leaves page
                    // as it was, and the next scroll asks for the same page again.
                    int tempPn = page + 1;
                    try
                    {
                        String url = Common.LINK_URL;
                        String[][] param = {
                                {"method", "GETPRODUCTLISTBYCONTACT"},
                                {"version", Common.VERSION},
                                {"userid", ""+UserAuthen.userid},
                                {"password", UserAuthen.password},
                                {"merchantid", ""+UserAuthen.merchantid},
                                {"page", ""+tempPn},
                                {"pagesize", ""+pagesize},
                                {"isquicksearch", ""+isquicksearch},
                                {"quicksearchtext", ""+quicksearchtext},
                                {"contactname", ""+contactname},
                                {"contactidnumber", ""+contactidnumber},
                                {"contactphone", ""+contactphone},
                                {"contactemail", ""+contactemail},
                                {"transactiontype", ""+transactiontype},
                                {"subtransactiontype", ""+subtransactiontype}
                        };
                        // The request goes out as a POST with these name/value pairs, including
                        // the contact fields and transaction type, which the server receives with
                        // each page.
                        String result = Utils.postHttp(""+url, param);
                        ProductListModel jsonFile = new ProductListModel();
                        jsonFile.original = result;
                        jsonFile.parse();

                        // A null or empty reply gives GETPRODUCT_UNABLE; a non-empty reply uses
                        // the parsed resCode to choose success or GETPRODUCT_ERROR.
                        if(result != null && result.length() != 0){
                            resCode = jsonFile.resCode;
                            if(jsonFile.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)){
                                // clearlist is set when a new search or tab starts, so the first
                                // successful page replaces the old rows instead of appending; the
                                // Handler does that and resets it so later pages append.
                                ArrayList rows = new ArrayList();
                                msg.obj = rows;

                                for(int i = 0; i < jsonFile.product.size(); i++){
                                    ProductModel data = jsonFile.product.get(i);
                                    // A product is left out when its id matches the productid of
                                    // any item already in the transaction; with an empty
                                    // transaction list every row is kept.
                                    if(transactionproductArray.size() > 0){
                                        boolean addlist = true;
                                        for(int j = 0; j < transactionproductArray.size(); j++){
                                            TransactionProductModel dtp = (TransactionProductModel) transactionproductArray.get(j);
                                            if(data.id == dtp.productid){
                                                addlist = false;
                                            }
                                        }
                                        if(addlist){
                                            rows.add(data);
                                        }
                                    }
                                    else{
                                        rows.add(data);
                                    }
                                }

                                page = tempPn;
                                // Paging stops when the server reports the returned page number as
                                // the total page count, for example pageno 3 of totalpage 3.
                                if(jsonFile.totalpage == jsonFile.pageno){
                                    loadmore = false;
                                }
                                msg.what = GETPRODUCT_SUCCESS;
                            }
                            else{
                                desc = jsonFile.resDesc;
                                msg.what = GETPRODUCT_ERROR;
                            }
                        }
                        else{
                            msg.what = GETPRODUCT_UNABLE;
                        }
                        // Each outcome sends exactly one message, so threadHandler always runs and
                        // clears flag_loading.
                        threadHandler.sendMessage(msg);
                    }
                    catch(Exception e){
                        msg.what = GETPRODUCT_FAIL;
                        threadHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            };
            t.start();
        }
        else if(flag_loading && clearlist){
            reload = true;
        }
    }

    /**
     * Follows GetProductList with the bundle endpoint; rows are converted to ProductModel so the
     * same adapter and selection code handle them.
     */
    public void GetBundleList(boolean showdialog){
        if(!flag_loading && loadmore){
            flag_loading = true;

            if(t != null && t.isAlive()){
                t.interrupt();
            }

            if(showdialog){
                pbarDialog.show();
            }

            t = new Thread(){
                public void run() {
                    Message msg = new Message();
                    // pagenumber is read once when the thread starts; the request and the page
                    // update both use tempPn built from it.
                    int pagenumber = page;
                    int tempPn = pagenumber + 1;
                    try
                    {
                        String url = Common.LINK_URL;
                        String[][] param = {
                                {"method", "GETBUNDLELIST"},
                                {"version", Common.VERSION},
                                {"userid", ""+UserAuthen.userid},
                                {"password", UserAuthen.password},
                                {"merchantid", ""+UserAuthen.merchantid},
                                {"page", ""+tempPn},
                                {"pagesize", ""+pagesize},
                                {"isquicksearch", ""+isquicksearch},
                                {"quicksearchtext", ""+quicksearchtext},
                                {"activatestatus", "1"}
                        };
                        String result = Utils.postHttp(""+url, param);
                        BundleListModel jsonFile = new BundleListModel();
                        jsonFile.original = result;
                        jsonFile.parse();

                        if(result != null && result.length() != 0){
                            resCode = jsonFile.resCode;
                            if(jsonFile.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)){
                                ArrayList rows = new ArrayList();
                                msg.obj = rows;

                                for(int i = 0; i < jsonFile.list.size(); i++){
                                    BundleModel data = jsonFile.list.get(i);
                                    ProductModel p = convertBundleToProductModel(data);

                                    // A bundle is left out when its bundlesetid matches the
                                    // bundlessetid of any transaction item.
                                    if(transactionproductArray.size() > 0){
                                        boolean addlist = true;
                                        for(int j = 0; j < transactionproductArray.size(); j++){
                                            TransactionProductModel dtp = (TransactionProductModel) transactionproductArray.get(j);
                                            if(p.bundlesetid == dtp.bundlessetid){
                                                addlist = false;
                                            }
                                        }
                                        if(addlist){
                                            rows.add(p);
                                        }
                                    }
                                    else{
                                        rows.add(p);
                                    }
                                }
                                page = tempPn;
                                // The end is worked out from the total count; with pagesize 20 and
                                // count 45, pages 1 and 2 give 20 and 40, which are below 45, and
                                // page 3 gives 60 >= 45, which stops paging.
                                if(page * pagesize >= jsonFile.count){
                                    loadmore = false;
                                }
                                msg.what = GETBUNDLE_SUCCESS;
                            }
                            else{
                                desc = jsonFile.resDesc;
                                msg.what = GETBUNDLE_ERROR;
                            }
                        }
                        else{
                            msg.what = GETBUNDLE_UNABLE;
                        }
                        threadHandler.sendMessage(msg);
                    }
                    catch(Exception e){
                        msg.what = GETBUNDLE_FAIL;
                        threadHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            };
            t.start();
        }
        else if(flag_loading && clearlist){
            reload = true;
        }
    }

    /**
     * Only bundlesetid identifies the row; id is left as ProductModel sets it, so selection
     * matching for bundles goes through the bundle id. Purchase price, unit and product type are
     * not copied.
     */
    public ProductModel convertBundleToProductModel(BundleModel data){
        ProductModel p = new ProductModel();
        p.name = data.name;
        p.code = data.sku;
        p.sellprice = data.sellprice;
        p.imagepath = data.imagepath;
        p.quantity = 1;
        p.bundlesetid = data.id;
        return p;
    }

    /**
     * Created on the UI thread with the activity, so handleMessage runs there and can safely touch
     * views and productArray, which the worker threads never change.
     */
    Handler threadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            try{
                // The dialog may not be showing, for example for scroll loads, so dismiss is
                // wrapped to ignore any failure.
                pbarDialog.dismiss();
            }catch(Exception ex){}

            switch(msg.what){
                case GETPRODUCT_SUCCESS:
                    flag_loading = false;
                    // The first successful page after a search or tab change replaces the old
                    // rows; later pages append because clearlist is reset below.
                    if(clearlist){
                        productArray.clear();
                    }
                    productArray.addAll((ArrayList) msg.obj);
                    clearlist = false;
                    // With no rows at all, the list and the select-all bar are hidden and the
                    // empty text is shown instead.
                    if (productArray.size() > 0) {
                        productlist.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        viewcheckAll.setVisibility(View.VISIBLE);
                        productadapter.notifyDataSetChanged();
                    } else {
                        productlist.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        viewcheckAll.setVisibility(View.GONE);
                    }
                    scrollmain.setVisibility(View.VISIBLE);
                    break;

                case GETPRODUCT_FAIL:
                    flag_loading = false;
                    clearlist = false;
                    // A failure with page 0 means nothing has loaded for the current query, so the
                    // whole list area is hidden; on later pages the loaded rows stay visible.
                    if(page == 0){
                        scrollmain.setVisibility(View.GONE);
                    }
                    Toast.makeText(AllProductActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                case GETPRODUCT_UNABLE:
                    flag_loading = false;
                    clearlist = false;
                    if(page == 0){
                        scrollmain.setVisibility(View.GONE);
                    }
                    Toast.makeText(AllProductActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                case GETPRODUCT_ERROR:
                    flag_loading = false;
                    clearlist = false;
                    if(page == 0){
                        scrollmain.setVisibility(View.GONE);
                    }
                    // Shows the server's own resDesc text instead of the generic connection
                    // message.
                    Toast.makeText(AllProductActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;

                case GETBUNDLE_SUCCESS:
                    flag_loading = false;
                    if(clearlist){
                        productArray.clear();
                    }
                    productArray.addAll((ArrayList) msg.obj);
                    clearlist = false;
                    if (productArray.size() > 0) {
                        productlist.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        viewcheckAll.setVisibility(View.VISIBLE);
                        productadapter.notifyDataSetChanged();
                    } else {
                        productlist.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        viewcheckAll.setVisibility(View.GONE);
                    }
                    scrollmain.setVisibility(View.VISIBLE);
                    break;

                case GETBUNDLE_FAIL:
                    flag_loading = false;
                    clearlist = false;
                    if(page == 0){
                        scrollmain.setVisibility(View.GONE);
                    }
                    Toast.makeText(AllProductActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                case GETBUNDLE_UNABLE:
                    flag_loading = false;
                    clearlist = false;
                    if(page == 0){
                        scrollmain.setVisibility(View.GONE);
                    }
                    Toast.makeText(AllProductActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                case GETBUNDLE_ERROR:
                    flag_loading = false;
                    clearlist = false;
                    if(page == 0){
                        scrollmain.setVisibility(View.GONE);
                    }
                    Toast.makeText(AllProductActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
            // A search or tab change asked for while the last request was in flight runs now.
            if(reload){
                reload = false;
                // Runs the reset again with the last search text and the current productmode, so
                // the tab or search chosen during the request is the one that loads.
                performSearch(quicksearchtext);
            }
        }
    };

    /**
     * Rows are drawn from the list passed in, which is productArray; each checkbox, quantity field
     * and +/- button closes over that row's product id, bundle id and hashNumber key.
     */
    public class ProductAdapter extends ArrayAdapter<ProductModel> {
        private ArrayList items;
        public ProductModel currentitems;
        public ProductAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        /**
         * Counts the shared list directly, so the count follows productArray as soon as
         * notifyDataSetChanged is called.
         */
        public int getCount() {
            return items.size();
        }

        public ProductModel getItems(){
            return this.currentitems;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reused row views keep the listeners from their previous row until the setters below
            // replace them, so every listener is set again for each position.
            View v = convertView;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.addproductrow, parent, false);
            }

            ProductModel m = (ProductModel) items.get(position);
            // A separate copy with quantity 1 serves as the template for a pick, so a selected
            // entry never shares an object with productArray.
            final ProductModel productdata = new ProductModel();
            productdata.id = m.id;
            productdata.bundlesetid = m.bundlesetid;
            productdata.name = m.name;
            productdata.code = m.code;
            productdata.purchaseprice = m.purchaseprice;
            productdata.sellprice = m.sellprice;
            productdata.unittext = m.unittext;
            productdata.imagepath = m.imagepath;
            productdata.producttype = m.producttype;
            productdata.quantity = 1;
            final int isfav = m.isfav;

            //find view
            TextView code = (TextView) v.findViewById(R.id.productcodetext);
            if(m.code != null && !m.code.isEmpty()){
                code.setVisibility(View.VISIBLE);
                code.setText(m.code);
            }
            else{
                code.setVisibility(View.GONE);
            }
            TextView name = (TextView) v.findViewById(R.id.productnametext);
            name.setText(m.name);
            TextView sellprice = (TextView) v.findViewById(R.id.productsellprice);
            // This is the same transaction condition that shows the tabs: those types show the
            // sell price, and every other type shows the purchase price.
            if((transactiontype == 2 && subtransactiontype == 0) || (transactiontype == 1 && subtransactiontype == 1)){
                sellprice.setText(Utils.setDecimalformat_forquantity(m.sellprice)+" ฿");
            }
            else{
                sellprice.setText(Utils.setDecimalformat_forquantity(m.purchaseprice)+" ฿");
            }
            final int productid = m.id;
            final int bundleid = m.bundlesetid;

            //check have or not
            final boolean isbundle = bundleid > 0;

            // Example keys: product 57 gives "57:0" and bundle 12 gives "12:1"; the suffix keeps a
            // product and a bundle with the same number apart. A row with neither id uses "".
            final String finalKey;
            double DefaultNumberText = 1;
            if(productid > 0){
                finalKey = productid+":0";
            }
            else if(isbundle){
                finalKey = bundleid+":1";
            }
            else{
                finalKey = "";
            }
            // A row with no stored quantity shows 1.
            if(hashNumber.containsKey(finalKey)){
                DefaultNumberText = hashNumber.get(finalKey);
            }
            // The checkbox is set from selectedproduct, not from the old state of the view, so
            // reused views show the right check.
            int chktype = 0;
            for(int i = 0; i < selectedproduct.size(); i++){
                ProductModel data = selectedproduct.get(i);
                if((productid > 0 && data.id == productid) || (isbundle && data.bundlesetid == bundleid)){
                    chktype = 1;
                    break;
                }
            }
            final EditText numbertext = (EditText)  v.findViewById(R.id.numbertext);
            // Runs only when the field loses focus; until then the typed text is not stored in
            // hashNumber or the selection.
            numbertext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(!hasFocus){
                        double q = 0;
                        try{
                            q = Double.parseDouble(numbertext.getText().toString().replace(",", ""));
                        }
                        catch(Exception ex){
                            q = 0;
                        }

                        int choosen = -1;
                        for(int i = 0; i < selectedproduct.size(); i++){
                            ProductModel data = selectedproduct.get(i);
                            if((productid > 0 && data.id == productid) || (isbundle && data.bundlesetid == bundleid)){
                                choosen = i;
                                break;
                            }
                        }

                        // A positive number updates the selected entry, if the row is checked, and
                        // the stored quantity.
                        if(q > 0){
                            if(choosen != -1){
                                selectedproduct.get(choosen).quantity = q;
                            }
                            hashNumber.put(finalKey,q);
                        }
                        else{
                            // Zero, a negative number or text that does not parse restores the
                            // previous value: the selected entry's quantity, else the stored one,
                            // else 1.
                            double temp = 1;
                            if(choosen != -1){
                                temp = selectedproduct.get(choosen).quantity;
                            }
                            else{
                                if(hashNumber.containsKey(finalKey)) {
                                    temp = hashNumber.get(finalKey);
                                }
                            }
                            numbertext.setText(""+temp);
                            hashNumber.put(finalKey, temp);
                        }
                    }
                }
            });
            // Shows the stored quantity; setText does not trigger the focus listener, so nothing
            // is stored here.
            numbertext.setText(""+(DefaultNumberText));

            final CheckBox checkboxitem = (CheckBox) v.findViewById(R.id.checkboxitem);
            if(chktype != 0){
                checkboxitem.setChecked(true);
            }
            else{
                checkboxitem.setChecked(false);
            }
            // Checking adds a new entry only if none matches yet; unchecking removes the first
            // match. The Add bar is shown whenever at least one pick remains.
            checkboxitem.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    boolean Action = checkboxitem.isChecked();
                    int choosen = -1;
                    for(int i = 0; i < selectedproduct.size(); i++){
                        ProductModel data = selectedproduct.get(i);
                        if((productid > 0 && data.id == productid) || (isbundle && data.bundlesetid == bundleid)){
                            choosen = i;
                            break;
                        }
                    }

                    if(Action){
                        if(choosen == -1){
                            // The pick takes whatever the field shows at that moment; text that
                            // does not parse leaves q at 0.
                            double q = 0;
                            try{
                                q = Double.parseDouble(numbertext.getText().toString().replace(",", ""));
                            }catch(Exception ex){}

                            ProductModel p = new ProductModel();
                            p.id = productdata.id;
                            p.bundlesetid = productdata.bundlesetid;
                            p.name = productdata.name;
                            p.code = productdata.code;
                            p.purchaseprice = productdata.purchaseprice;
                            p.sellprice = productdata.sellprice;
                            p.unittext = productdata.unittext;
                            p.imagepath = productdata.imagepath;
                            p.producttype = productdata.producttype;
                            p.quantity = q;
                            selectedproduct.add(p);
                        }
                    }
                    else{
                        if(choosen != -1){
                            selectedproduct.remove(choosen);
                        }
                    }

                    if(selectedproduct.size() > 0){
                        viewbuttonadd.setVisibility(View.VISIBLE);
                    }
                    else{
                        viewbuttonadd.setVisibility(View.GONE);
                    }
                }
            });

            final ImageView btnMinus = (ImageView) v.findViewById(R.id.btnMinus);
            btnMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double q = 0;
                    try{
                        q =Double.parseDouble(numbertext.getText().toString().replace(",", ""));
                    }catch(Exception ex){
                        q = 0;
                    }
                    // The field only changes while the result stays above 0; for example 2 becomes
                    // 1, but 1 would become 0 and is ignored, and 0.5 stays 0.5.
                    q--;
                    if(q > 0){
                        numbertext.setText(""+q);
                        int choosen = -1;
                        for(int j = 0; j < selectedproduct.size(); j++){
                            ProductModel data = selectedproduct.get(j);
                            if((productid > 0 && data.id == productid) || (isbundle && data.bundlesetid == bundleid)){
                                choosen = j;
                                break;
                            }
                        }
                        if(choosen != -1){
                            selectedproduct.get(choosen).quantity = q;
                        }
                        hashNumber.put(finalKey, q);
                    }
                }
            });

            final ImageView btnPlus = (ImageView) v.findViewById(R.id.btnPlus);
            btnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double q = 0;
                    try{
                        q =Double.parseDouble(numbertext.getText().toString().replace(",", ""));
                    }catch(Exception ex){
                        q = 0;
                    }
                    // Unparseable text counts as 0, so the first press shows 1; for example 2.5
                    // becomes 3.5, and checked rows and hashNumber are updated as well.
                    q++;
                    if(q > 0){
                        numbertext.setText(""+q);
                        int choosen = -1;
                        for(int j = 0; j < selectedproduct.size(); j++){
                            ProductModel data = selectedproduct.get(j);
                            if((productid > 0 && data.id == productid) || (isbundle && data.bundlesetid == bundleid)){
                                choosen = j;
                                break;
                            }
                        }
                        if(choosen != -1){
                            selectedproduct.get(choosen).quantity = q;
                        }
                        hashNumber.put(finalKey, q);
                    }
                }
            });

            ImageView productimage = (ImageView) v.findViewById(R.id.product_img);
            //change tag
            productimage.setTag(m.id);

            // Empty paths and the literal text "null" from the server count as no image and get
            // the default drawable; any other path is loaded by Picasso and fitted inside the
            // view.
            if(m.imagepath != null && !m.imagepath.isEmpty() && !m.imagepath.toLowerCase().equals("null")){
                Picasso.get()
                        .load(m.imagepath)
                        .fit().centerInside()
                        .into(productimage);
            }
            else{
                productimage.setImageResource(R.drawable.ic_default_img);
            }
            return v;
        }
    }
}
