/*
 * Shows a paged list of one warehouse's products, with an optional quick search and
 * pull-to-refresh. Each page is fetched by an HTTP POST on a worker thread started by
 * GetProductList. The result goes back as a Message to threadHandler, which appends rows to
 * productArray and updates the views. The shared fields page, loadmore, flag_loading, clearlist
 * and reload decide whether a call starts a request, is deferred, or does nothing. performSearch
 * resets paging before a fetch, and reaching the last visible row asks for the next page.
 */
package com.torsavik.zort;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.ProductListModel;
import com.torsavik.json.ProductModel;
import com.torsavik.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class WarehouseDetailActivity extends AppCompatActivity {
    /**
     * Codes placed in Message.what by the worker thread and matched by the switch in threadHandler
     * to choose how each outcome updates the screen.
     */
    final int GETPRODUCT_SUCCESS = 10;
    final int GETPRODUCT_FAIL = 11;
    final int GETPRODUCT_UNABLE = 12;
    final int GETPRODUCT_ERROR = 13;
    /**
     * Written on the worker thread and read later on the UI thread; desc holds the server's error
     * text, which GETPRODUCT_ERROR shows in a toast.
     */
    public String resCode = "";
    public String desc = "";
    /**
     * The adapter is built on this same list object, so clear and addAll here change what the
     * ListView shows once notifyDataSetChanged runs.
     */
    private ArrayList productArray;
    ProductAdapter productadapter;
    TextView emptyText;
    LinearLayout headertext;
    TextView productwarehouseCount;
    LinearLayout headerview;
    ListView productlist;
    /**
     * Number of the last page loaded successfully, with 0 meaning none yet; each request asks for
     * page + 1, so after the first success page is 1 and the next scroll asks for 2.
     */
    int page = 0;
    int pagesize = 20;
    /**
     * True from the start of a request until threadHandler handles its result, so scroll events in
     * between start no second request.
     */
    boolean flag_loading = false;
    /**
     * Turned false when the server reports the last page; after that GetProductList does nothing
     * until performSearch sets it back to true.
     */
    boolean loadmore = true;
    private ProgressDialog pbarDialog;
    /**
     * Sent to the server as "0" or "1" together with quicksearchtext; performSearch sets both.
     */
    int isquicksearch = 0;
    String quicksearchtext = "";
    /**
     * clearlist marks that the next successful page replaces the rows rather than appending to
     * them; reload marks a search that arrived mid-request and must run once that request
     * finishes.
     */
    boolean clearlist = false;
    boolean reload = false;
    /**
     * Total count taken from the server response and shown in the header, which can differ from
     * the number of rows loaded so far.
     */
    double countlist = 0;
    SwipeRefreshLayout pullToRefresh;
    Thread t;
    LinearLayout scrollmain;
    /**
     * Both stay at their defaults (0 and "") when the intent carries no extras, because the
     * null-extras exception below is swallowed.
     */
    int warehouseid = 0;
    String warehousename = "";
    Button clearbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Locale locale;
        Configuration config;

        // Any language value other than "en" (trimmed, case-insensitive) selects Thai; this runs
        // before setContentView, so the layout is inflated with the chosen locale's strings.
        if (UserAuthen.lang.trim().toLowerCase().equals("en")) {
            locale = new Locale("en");
            Locale.setDefault(locale);
            config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            locale = new Locale("th");
            Locale.setDefault(locale);
            config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        }
        setContentView(R.layout.activity_warehouse_detail);

        // Not cancelable, so it blocks the screen until threadHandler dismisses it, which it does
        // first for every outcome.
        pbarDialog = new ProgressDialog(this);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);

        Bundle extras = getIntent().getExtras();

        try {
            warehouseid = extras.getInt("warehouseid");
        } catch (Exception e) {
        }
        try {
            warehousename = extras.getString("warehousename");
        } catch (Exception e) {
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final EditText editproductsearch = (EditText) findViewById(R.id.editproductsearch);

        // Only the keyboard's search action is consumed; other actions return false so the default
        // handling still runs.
        editproductsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editproductsearch.getWindowToken(), 0);
                    performSearch(editproductsearch.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        clearbtn = findViewById(R.id.clearbtn);
        // Empties the field and calls performSearch with the empty text, which reloads the full
        // unfiltered list from page 1.
        clearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editproductsearch.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(clearbtn.getWindowToken(), 0);
                performSearch(editproductsearch.getText().toString());
            }
        });

        // Shows the clear button only while the field has text.
        editproductsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    clearbtn.setVisibility(View.GONE);
                } else {
                    clearbtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        emptyText = (TextView) findViewById(R.id.emptyText);
        headertext = (LinearLayout) findViewById(R.id.headertext);
        productwarehouseCount = (TextView) findViewById(R.id.productwarehouseCount);
        headerview = (LinearLayout) findViewById(R.id.headerview);

        pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        // Drops any search and reloads from page 1; the swipe spinner is stopped right away, so
        // the progress dialog opened by GetProductList(true) is what shows the wait.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                editproductsearch.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pullToRefresh.getWindowToken(), 0);
                performSearch("");
                pullToRefresh.setRefreshing(false);
            }
        });

        productlist = (ListView) findViewById(R.id.productlist);
        productArray = new ArrayList();
        productadapter = new ProductAdapter(this, R.layout.productwarehouserow, productArray);
        productlist.setAdapter(productadapter);
        productlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the last row becomes visible
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                    // GetProductList checks flag_loading and loadmore again, so this only avoids
                    // needless calls; totalItemCount != 0 above keeps an empty list from
                    // triggering a load.
                    if (flag_loading == false) {
                        GetProductList(false);
                    }
                }
            }
        });

        scrollmain = (LinearLayout) findViewById(R.id.scrollmain);

        this.setTitle(warehousename);
        // Loads the first page with the dialog shown; later pages loaded by scrolling show no
        // dialog.
        GetProductList(true);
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

    /**
     * getCurrentFocus can return null when no view has focus; the resulting exception is caught
     * and ignored, leaving the keyboard as it was.
     */
    private void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Converts dp to pixels: density times value, rounded by adding 0.5.
     * Example: 10 at density 2.0 gives 20.
     */
    private int getDPToPixels(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Both branches reset page, clearlist and loadmore the same way and differ only in the search
     * flag and text; whitespace-only input such as "  " counts as empty, giving isquicksearch 0
     * and an unfiltered list.
     */
    public void performSearch(String s) {
        if (s.trim().length() == 0) {
            isquicksearch = 0;
            quicksearchtext = "";
            page = 0;
            clearlist = true;
            loadmore = true;
        } else {
            isquicksearch = 1;
            quicksearchtext = s;
            page = 0;
            clearlist = true;
            loadmore = true;
        }
        GetProductList(true);
    }

    public void GetProductList(final boolean showdialog) {
        // Re-entry is blocked while a request is in flight (flag_loading) and once the last page
        // has arrived (loadmore false); performSearch resets loadmore so a new query can fetch
        // again, and one made while a request is in flight sets reload to run after it.
        if (flag_loading == false && loadmore == true) {

            // Set before the thread starts, so a scroll event arriving before the response cannot
            // start a duplicate request.
            flag_loading = true;
            // Interrupts any earlier worker still alive before replacing the reference in t.
            if (t != null && t.isAlive()) {
                t.interrupt();
            }
            if (showdialog) {
                pbarDialog.show();
            }
            t = new Thread() {

                public void run() {
                    final Message msg = new Message();

                    // page is read once when the thread starts and written back only on success,
                    // so a failed fetch leaves page unchanged and the next attempt asks for the
                    // same page; with page 2, this requests 3 and sets page to 3 on success.
                    int tmppage = page;
                    try {
                        tmppage = tmppage + 1;
                        String result = Utils.postHttp(Common.LINK_URL + "",
                                    new String[][] {
                                            {"method", "GETPRODUCTLISTWITHWAREHOUSEID"},
                                            {"version", Common.VERSION},
                                            {"userid", UserAuthen.userid + ""},
                                            {"password", UserAuthen.password},
                                            {"merchantid", UserAuthen.merchantid + ""},
                                            {"warehouseid", warehouseid + ""},
                                            {"page", tmppage + ""},
                                            {"pagesize", pagesize + ""},
                                            {"isquicksearch", isquicksearch + ""},
                                            {"quicksearchtext", quicksearchtext + ""}
                                    });

                        // The response is parsed before it is checked for null or empty; an empty
                        // or missing response then leads to GETPRODUCT_UNABLE below.
                        ProductListModel listmodel = new ProductListModel();
                        listmodel.original = result;
                        listmodel.parse();

                        if (result != null && result.length() != 0) {
                            resCode = listmodel.resCode;
                            if (listmodel.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                                // clearlist is set by performSearch so the first page of a new
                                // query replaces the old rows instead of appending; the handler
                                // adds the rows to productArray on the UI thread, right before
                                // notifyDataSetChanged, and resets it after any outcome.
                                msg.obj = listmodel.product;
                                countlist = listmodel.countlist;

                                page = tmppage;
                                // Paging ends when the page number reported equals the total page
                                // count; for example, totalpage 5 and pageno 5 stops further
                                // loads.
                                if (listmodel.totalpage == listmodel.pageno) {
                                    loadmore = false;
                                }
                                msg.what = GETPRODUCT_SUCCESS;
                            } else {
                                desc = listmodel.resDesc;
                                msg.what = GETPRODUCT_ERROR;
                            }
                        } else {
                            msg.what = GETPRODUCT_UNABLE;
                        }
                        threadHandler.sendMessage(msg);
                    } catch (final Exception e) {
                        msg.what = GETPRODUCT_FAIL;
                        threadHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            };
            t.start();
        } else if (flag_loading && clearlist) {
            reload = true;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch views and productArray.
     */
    Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            try {
                // Dismissal failures are ignored, which also covers the case where the dialog was
                // never shown, such as a scroll-triggered load.
                pbarDialog.dismiss();
            } catch (Exception e) {

            }
            switch (msg.what) {
                case GETPRODUCT_SUCCESS:
                    flag_loading = false;
                    if (clearlist) {
                        productArray.clear();
                    }
                    // msg.obj is the product list set by the worker on success; clearlist is
                    // cleared only after the rows are in place.
                    productArray.addAll((ArrayList) msg.obj);
                    clearlist = false;
                    // Tested on the accumulated list, so an empty later page keeps the earlier
                    // rows visible, while an empty first page shows only emptyText.
                    if (productArray.size() > 0) {
                        headerview.setVisibility(View.VISIBLE);
                        // Built as the localized quantity label, the server total formatted by
                        // Utils, and the localized transaction label.
                        productwarehouseCount.setText(WarehouseDetailActivity.this.getString(R.string.quantity)+" "+ Utils.setDecimalformat_forquantity(countlist)+" "+WarehouseDetailActivity.this.getString(R.string.transaction));
                        productlist.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        headertext.setVisibility(View.VISIBLE);
                        productwarehouseCount.setVisibility(View.VISIBLE);
                        productadapter.notifyDataSetChanged();
                    } else {
                        headerview.setVisibility(View.GONE);
                        productlist.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        headertext.setVisibility(View.GONE);
                        productwarehouseCount.setVisibility(View.GONE);
                    }
                    scrollmain.setVisibility(View.VISIBLE);
                    break;

                case GETPRODUCT_FAIL:
                    flag_loading = false;
                    clearlist = false;
                    // page is still 0 when no page has loaded since the last performSearch; the
                    // whole content area is then hidden, while after earlier pages the loaded rows
                    // stay and only the toast appears.
                    if (page == 0) {
                        scrollmain.setVisibility(View.GONE);
                    }
                    Toast.makeText(WarehouseDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                case GETPRODUCT_UNABLE:
                    flag_loading = false;
                    clearlist = false;
                    if (page == 0) {
                        scrollmain.setVisibility(View.GONE);
                    }
                    Toast.makeText(WarehouseDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                case GETPRODUCT_ERROR:
                    flag_loading = false;
                    clearlist = false;
                    if (page == 0) {
                        scrollmain.setVisibility(View.GONE);
                    }
                    // Shows the server's own description saved in desc, unlike the two connection
                    // cases, which show a fixed string.
                    Toast.makeText(WarehouseDetailActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
            }
            // A search or refresh asked for while the last request was in flight runs now.
            if (reload) {
                reload = false;
                performSearch(quicksearchtext);
            }
        }
    };

    /**
     * Holds the same list as productArray and counts rows from it directly, so rows added by the
     * handler appear after notifyDataSetChanged.
     */
    public class ProductAdapter extends ArrayAdapter<ProductModel> {
        private ArrayList items;
        public ProductModel currentitems;

        public ProductAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ProductModel getItems() {
            return currentitems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when the ListView supplies one and inflates a new row
            // only when convertView is null.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = getLayoutInflater();
                v = vi.inflate(R.layout.productwarehouserow, parent, false);
            }
            ProductModel o = (ProductModel) items.get(position);

            ImageView productImage = (ImageView) v.findViewById(R.id.product_img);
            // A null path, an empty path, or the literal text "null" in any case falls back to the
            // default drawable; any other path is loaded by Picasso and fitted inside the image
            // view.
            if ((o.imagepath != null) && !o.imagepath.isEmpty() && !o.imagepath.toLowerCase().equals("null")) {
                String path = o.imagepath;
                Picasso.get().load(path).fit().centerInside().into(productImage);
            } else {
                productImage.setImageResource(R.drawable.ic_default_img);
            }

            TextView tmpproductCodetext = (TextView) v.findViewById(R.id.productcodetext);
            // The code line is hidden for products without a code, so the row collapses instead of
            // showing a blank line.
            if (o.code != null && !o.code.isEmpty()) {
                tmpproductCodetext.setVisibility(View.VISIBLE);
                tmpproductCodetext.setText(o.code);
            } else {
                tmpproductCodetext.setVisibility(View.GONE);
            }

            TextView tmprproductNametext = (TextView) v.findViewById(R.id.productnametext);
            tmprproductNametext.setText(o.name);

            TextView tmpproductpricetext = (TextView) v.findViewById(R.id.pricetext);
            tmpproductpricetext.setText(Utils.setDecimalformat_forquantity(o.sellprice));

            TextView productstock = (TextView) v.findViewById(R.id.stocktext);
            // Stock is shown only for producttype 0; every other type shows "N/A".
            if (o.producttype == 0) {
                productstock.setText(Utils.setDecimalformat_forquantity(o.stock));
            } else {
                productstock.setText("N/A");
            }

            return v;
        }
    }
}
