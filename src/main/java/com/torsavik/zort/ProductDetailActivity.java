/*
 * Shows one product's detail screen: it reads the product id from the launching intent, sets up a
 * doughnut chart, a bar chart, a spinner and a paged transaction list, then asks the server for
 * the product report. Each server request runs on a new background thread kept in the shared field
 * t, writes its results into activity fields and posts a status code to threadHandler, which
 * updates the views on the main thread. While firstload is true the handler chains the report,
 * stock graph and sales graph requests one after another. Later on, scrolling to the list's end
 * fetches further transaction pages, and changing the spinner reloads only the sales graph. Users
 * allowed to add products can tap the image to upload a camera or gallery picture as the new
 * product image.
 */
package com.torsavik.zort;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.squareup.picasso.Picasso;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.BarChartDetailModel;
import com.torsavik.json.BarChartModel;
import com.torsavik.json.BarChartValueModel;
import com.torsavik.json.PieChartDetailModel;
import com.torsavik.json.PieChartModel;
import com.torsavik.json.ProductReportModel;
import com.torsavik.json.ProductTransactionListModel;
import com.torsavik.json.ProductTransactionModel;
import com.torsavik.json.RequestModel;
import com.torsavik.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ProductDetailActivity extends AppCompatActivity {

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult compare against to tell
     * camera results, gallery results and permission answers apart.
     */
    static final int REQUEST_IMAGE_CAPTURE = 555;
    static final int ACTIVITY_SELECT_IMAGE = 556;
    static final int ACTIVITY_PERMISSIONACCPET = 557;

    /**
     * Placeholders shown instead of the transaction list, pie chart and bar chart when those have
     * nothing to draw; emptyAuthText is cleared each time a product report loads.
     */
    TextView emptyText;
    TextView emptyTextPiechart;
    TextView emptyTextBarchart;
    TextView emptyAuthText;

    /**
     * Hidden and shown by the report handler: a successful report shows scrollmain and hides
     * autharea.
     */
    LinearLayout autharea;
    ScrollView scrollmain;

    /**
     * Looked up again wherever it is used, first when the report arrives and again when a new
     * picture comes back.
     */
    ImageView productImage;

    /**
     * Loaded in onCreate before any chart, legend or axis setup reads it.
     */
    Typeface myfont;

    private PieChart mChart;
    private BarChart sellChart;

    ListView producttransactionlist;
    ProductTransactionAdapter producttransactionadapter;

    /**
     * Raw list the adapter was built on; rows are appended to it only on the main thread, and then
     * the adapter is notified, so the adapter always reads this same list object.
     */
    private ArrayList producttransactionArray;

    /**
     * Written by the graph threads and read by setData and setSellData, which run on the main
     * thread only after the matching success message.
     */
    protected ArrayList<PieChartDetailModel> piechart;
    protected ArrayList<BarChartDetailModel> barchart;

    /**
     * Product fields written by the report thread before it posts GETPRODUCTREPORT_SUCCESS; the
     * handler then reads them to fill the header views.
     */
    public int id;
    /**
     * resCode holds the last result code, and desc holds the last server message that the error
     * toasts display.
     */
    public String resCode;
    public String desc;
    public String code;
    public String description;
    public String name;
    public String unittext;
    public double sellprice;
    public double purchaseprice;
    public double stock;
    public double availablestock;
    public double salesvolumn;
    public boolean havelogo;
    public String imagepath;
    public int producttype;


    /**
     * Built in onCreate and never cancelable by the user; threadHandler dismisses it on every
     * message, whatever the outcome.
     */
    private ProgressDialog pbarDialog;

    /**
     * Codes posted to threadHandler: the tens digit names the request and the units digit the
     * outcome, 0 for a success code, 1 for an exception, 2 for an empty response and 3 for a
     * non-success code from the server.
     */
    final int GETPRODUCTREPORT_SUCCESS = 10;
    final int GETPRODUCTREPORT_FAIL = 11;
    final int GETPRODUCTREPORT_UNABLE = 12;
    final int GETPRODUCTREPORT_ERROR = 13;

    final int UPDATEPRODUCTIMAGE_SUCCESS = 20;
    final int UPDATEPRODUCTIMAGE_FAIL = 21;
    final int UPDATEPRODUCTIMAGE_UNABLE = 22;
    final int UPDATEPRODUCTIMAGE_ERROR = 23;

    final int GETSTOCK_SUCCESS = 30;
    final int GETSTOCK_FAIL = 31;
    final int GETSTOCK_UNABLE = 32;
    final int GETSTOCK_ERROR = 33;

    final int GETSALES_SUCCESS = 40;
    final int GETSALES_FAIL = 41;
    final int GETSALES_UNABLE = 42;
    final int GETSALES_ERROR = 43;

    final int GETPRODUCTTRANSACTION_SUCCESS = 50;
    final int GETPRODUCTTRANSACTION_FAIL = 51;
    final int GETPRODUCTTRANSACTION_UNABLE = 52;
    final int GETPRODUCTTRANSACTION_ERROR = 53;

    final int INSTALL_SUCCESS = 60;
    final int INSTALL_FAIL = 61;
    final int INSTALL_UNABLE = 62;
    final int INSTALL_ERROR = 63;

    /**
     * Only one request thread is tracked; each request method interrupts the previous thread if it
     * is still alive before starting its own.
     */
    Thread t;  // for general thread

    /**
     * Set from the intent extra in onCreate and sent with every product request.
     */
    int productid = 0;
    /**
     * page is the last transaction page loaded, with the report's own page counting as page 1;
     * pagesize defaults to 5 until the report supplies the server's page size.
     */
    int page = 0, pagesize = 5;
    /**
     * type is the spinner position sent with the sales graph request; graphcount is sent with it
     * and reset to zero whenever the user picks a type.
     */
    int type = 0, graphcount = 0;
    /**
     * flag_transactionloading blocks a second page request while one is in flight; loadmore turns
     * false once the server reports its last page has been reached.
     */
    boolean flag_transactionloading = false, loadmore = true;

    /**
     * Set by the upload thread to the bitmap the server accepted.
     */
    Bitmap tmpbitmap = null;

    TextView salesnametext;
    /**
     * Series name taken from the sales graph answer.
     */
    String salesname = "...";

    LinearLayout transactionheader;

    /**
     * True until the first sales graph answer, of any outcome, arrives; while true, spinner
     * selections are ignored and the handler chains the initial requests.
     */
    boolean firstload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces the resources to English when the stored language is en and to Thai for any other
        // value; this runs before setContentView so the inflated layout and later getString calls
        // use that language.
        if(UserAuthen.lang.trim().toLowerCase().equals("en")){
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
        // The font must be loaded here, before the chart, legend and axis setup below reads
        // myfont.
        setContentView(R.layout.product_detail);
        myfont = ResourcesCompat.getFont(this, R.font.boon_400);

        // Spinner-style dialog that cannot be cancelled by the user, so it stays until
        // threadHandler dismisses it.
        pbarDialog = new ProgressDialog(this);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);

        // The activity expects extras with an int productid; Bundle.getInt gives 0 when the key is
        // absent.
        Bundle extras = getIntent().getExtras();
        productid = extras.getInt("productid");

        emptyText = (TextView) findViewById(R.id.emptyText);
        transactionheader = (LinearLayout) findViewById(R.id.transactionheader);
        final SharedPreferences settings = getSharedPreferences(Common.PREF_STRING, Context.MODE_PRIVATE);
        salesnametext = (TextView) findViewById(R.id.salesnametext);
        emptyTextPiechart = (TextView) findViewById(R.id.emptyTextPiechart);
        emptyTextBarchart = (TextView) findViewById(R.id.emptyTextBarchart);

        producttransactionlist = (ListView) findViewById(R.id.producttransactionlist);
        // The adapter is built on producttransactionArray itself, so appending to that list and
        // calling notifyDataSetChanged is how new rows reach the screen.
        producttransactionArray = new ArrayList();
        producttransactionadapter = new ProductTransactionAdapter(ProductDetailActivity.this, R.layout.producttransactionrow, producttransactionArray);
        producttransactionlist.setAdapter(producttransactionadapter);
        // The list sits inside the scrolling page; on press it stops the parent from taking over
        // the gesture so the list can scroll by itself, and on release the parent may intercept
        // again.
        producttransactionlist.setOnTouchListener(new ListView.OnTouchListener() {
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
                // The list has already handled the event above, so returning true marks it
                // consumed.
                return true;
            }
        });
        // Paging trigger for the transaction list: reaching its end asks for the next page.
        producttransactionlist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is visible when the first visible index plus the visible count
                // equals the total; with rows 10 to 14 shown out of 15, 10 + 5 = 15 triggers a
                // load. An empty list never triggers one, and GetProductTransactionList checks
                // loadmore and the busy flag again.
                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
                if (loadMore && (totalItemCount != 0) && !flag_transactionloading) {
                    GetProductTransactionList(false);
                }
            }
        });

        // PieChart setup
        mChart = (PieChart) findViewById(R.id.chart1);

        // Slices carry raw values; setData later adds a PercentFormatter but sets the value text
        // size to zero, so slice values are not drawn.
        mChart.setUsePercentValues(false);
        mChart.setDescription("");

        mChart.setDragDecelerationFrictionCoef(0.95f);

        // The transparent hole leaves room for the center text that setData fills in when there is
        // data.
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColorTransparent(true);

        mChart.setHoleRadius(55f);
        mChart.setTransparentCircleRadius(0f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        // disable rotation of the chart by touch
        mChart.setRotationEnabled(false);

        mChart.setCenterText("");
        // Text the chart shows when it has no data set at all; setData hides the chart instead
        // when every slice is zero or less.
        mChart.setNoDataText(getString(R.string.nodata));
        mChart.setCenterTextTypeface(myfont);
        mChart.setDescriptionTypeface(myfont);

        // The reveal animation starts here, before any data has arrived.
        mChart.animateY(3000, Easing.EasingOption.EaseInOutQuad);

        // Legend below the chart, wrapping entries onto new lines when the slice names do not fit
        // in one row.
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.SQUARE);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setWordWrapEnabled(true);
        l.setXEntrySpace(10f);
        l.setYEntrySpace(0f);
        l.setYOffset(20);
        l.setXOffset(5);
        l.setTypeface(myfont);
        l.setTextSize(14f);
        l.setTextColor(Color.parseColor("#43425d"));

        // BarChart setup
        sellChart = (BarChart) findViewById(R.id.chart2);
        // Bar chart for the sales series; its data is set in setSellData once GETSALES_SUCCESS
        // arrives.
        sellChart.setDescription("");
        sellChart.setNoDataTextDescription(getString(R.string.nodata));

        sellChart.setHighlightEnabled(true);
        sellChart.setTouchEnabled(false);
        sellChart.setDragDecelerationFrictionCoef(0.9f);
        // enable dragging to move values
        sellChart.setDragEnabled(true);
        // enable pinch-zooming
        sellChart.setScaleEnabled(true);

        sellChart.setDrawGridBackground(false);

        sellChart.setHighlightPerDragEnabled(true);

        // enable/disable pinch-zoom
        sellChart.setPinchZoom(true);

        sellChart.setBackgroundColor(Color.WHITE);

        // The reveal animation starts here, before any data has arrived.
        sellChart.animateX(2500);

        // Legend for the bar series, one entry per series name from setSellData.
        Legend bar_legend = sellChart.getLegend();
        bar_legend.setForm(Legend.LegendForm.SQUARE);
        bar_legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        bar_legend.setWordWrapEnabled(true);
        bar_legend.setYOffset(10f);
        bar_legend.setXOffset(-25f);
        bar_legend.setTextColor(Color.parseColor("#43425d"));
        bar_legend.setTypeface(myfont);
        bar_legend.setTextSize(14f);

        // X axis labels sit below the bars, one per element of barchart, with no grid or axis line
        // drawn.
        XAxis xl = sellChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTextSize(14f);
        xl.setTextColor(Color.parseColor("#43425d"));
        xl.setDrawGridLines(false);
        xl.setDrawAxisLine(false);
        xl.setSpaceBetweenLabels(0);
        xl.setTypeface(myfont);

        //Spinner
        final Spinner spinner = (Spinner) findViewById(R.id.spinner_selloption);
        // Two choices whose positions, 0 and 1, become the type value sent in the sales graph
        // request.
        final List<String> spinner_list = new ArrayList(Arrays.asList(
                getString(R.string.sales), getString(R.string.saleprofit)));
        // Initializing an ArrayAdapter
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinner_list) {
            // Dropdown rows use the font_detail style at 14sp, the same as the closed spinner view
            // below.
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextAppearance(ProductDetailActivity.this, R.style.font_detail);
                tv.setTextSize(14f);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextAppearance(ProductDetailActivity.this, R.style.font_detail);
                tv.setTextSize(14f);
                return view;
            }
        };
        spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // type starts at 0, so the first choice shows at start. The spinner reports its initial
        // selection once laid out, and because firstload is still true then, that call does
        // nothing and the sales graph is not requested twice during the first load chain.
        spinner.setSelection(type);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Only choices made after the first load count: they store the position in
                // preferences under ZORT_PRODUCTDETAILSALESTYPE, reset graphcount and reload just
                // the sales graph without a dialog.
                if (!firstload) {
                    type = position;
                    graphcount = 0;
                    final SharedPreferences settings =
                            getSharedPreferences(Common.PREF_STRING, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(Common.ZORT_PRODUCTDETAILSALESTYPE, type);
                    editor.commit();
                    GetProductSalesGraph(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Found here and used by the report handler, which switches from autharea to scrollmain
        // after a successful load.
        scrollmain = (ScrollView) findViewById(R.id.scrollmain);
        autharea = (LinearLayout) findViewById(R.id.autharea);
        emptyAuthText = (TextView) findViewById(R.id.emptyAuthText);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the plain title with the custom layout; the report handler calls this again
        // after each successful report.
        createCutomActionBarTitle(getString(R.string.productdetail));

        // Starts the first load chain; the stock and sales graphs follow from threadHandler.
        GetProductReport();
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
     * Hides the keyboard only if one is taking input; any exception, such as there being no
     * focused view to take a window token from, is swallowed.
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
     * Inflates custom_action_bar with no parent and installs it as the action bar's custom view,
     * with the default title turned off so the two are not shown together.
     */
    private void createCutomActionBarTitle(String title){
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.custom_action_bar, null);
        TextView maintitle = (TextView)v.findViewById(R.id.maintitle);
        maintitle.setText(title);
        getSupportActionBar().setCustomView(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow enabled in onCreate closes this screen and returns to the previous one.
            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both branches make the same request with ACTIVITY_PERMISSIONACCPET, so the answer always
     * arrives in onRequestPermissionsResult.
     */
    private void askForPermission(String permission) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            //This is called if user has denied the permission before
            //In this case I am just asking the permission again
            ActivityCompat.requestPermissions(this, new String[]{permission}, ACTIVITY_PERMISSIONACCPET);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, ACTIVITY_PERMISSIONACCPET);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission is checked, because askForPermission always requests exactly
        // one. An interrupted request comes back with empty arrays and changes nothing.
        if (permissions.length == 0) {
            return;
        }
        // A granted permission opens the camera at once with REQUEST_IMAGE_CAPTURE when a camera
        // app can handle the intent; a refusal only shows a toast.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == ACTIVITY_PERMISSIONACCPET) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                }
            }
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the camera directly when permission is already held; otherwise it asks first, and the
     * camera is opened from onRequestPermissionsResult once granted.
     */
    public void GoToCamera() {
        // The resolveActivity check keeps startActivityForResult from being called when no app can
        // take pictures.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            askForPermission(android.Manifest.permission.CAMERA);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * The picked image comes back to onActivityResult under ACTIVITY_SELECT_IMAGE.
     */
    public void GoToGallery() {
        // Picks from the external media store, where the user's photos are.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, ACTIVITY_SELECT_IMAGE);
    }

    /**
     * Camera results carry a bitmap under the data extra, while gallery results carry a content
     * URI that is decoded with getBitmap. Either way the image is shown at once and then uploaded
     * without a dialog; cancelled results and other codes change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            productImage = (ImageView) findViewById(R.id.productImage);
            productImage.setImageBitmap(imageBitmap);
            UpdateProductImage(false, imageBitmap);
        } else {
            if (requestCode == ACTIVITY_SELECT_IMAGE && resultCode == RESULT_OK) {
                if (null != data && data.getData() != null) {
                    Bitmap imageBitmap = null;
                    try {
                        // A decode failure shows a toast and leaves imageBitmap null, so nothing
                        // is shown or uploaded.
                        imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                    } catch (Exception ex) {
                        Toast.makeText(this, getString(R.string.error_loaddata), Toast.LENGTH_LONG).show();
                    }
                    if (imageBitmap != null) {
                        productImage = (ImageView) findViewById(R.id.productImage);
                        productImage.setImageBitmap(imageBitmap);
                        UpdateProductImage(false, imageBitmap);
                    }
                }

            }
        }
    }

    /**
     * Uploads a new product image: the bitmap is written to a file by Utils.convertBitmapToFile
     * and posted with the UPDATEPRODUCTIMAGE method and the product id. A null bitmap returns
     * before any dialog shows or thread starts.
     */
    public void UpdateProductImage(final boolean does_show_dialog, final Bitmap imageBitmap) {
        if (imageBitmap == null) {
            return;
        }
        if (t != null && t.isAlive()) {
            t.interrupt();
        }
        if (does_show_dialog) {
            pbarDialog.show();
        }
        t = new Thread() {
            public void run() {
                String response = null;
                RequestModel model = new RequestModel();
                Message message = new Message();

                try {
                    // File conversion and upload both run on the background thread, so their
                    // exceptions end in the catch below and post UPDATEPRODUCTIMAGE_FAIL.
                    File headImage = Utils.convertBitmapToFile(imageBitmap, ProductDetailActivity.this);
                    response = Utils.postFileHttp(Common.LINK_URL, new String[][]{
                            {"method", "UPDATEPRODUCTIMAGE"}, {"version", Common.VERSION}, {"userid", UserAuthen.userid + ""}, {"password", UserAuthen.password}, {"merchantid", UserAuthen.merchantid + ""}, {"id", productid + ""}}, headImage);
                    model.original = response;
                    model.parse();
                    // An empty or null response posts UNABLE; a success code keeps the bitmap and
                    // takes resDesc2, or an empty string, as desc; any other code keeps resDesc
                    // for the toast.
                    if (response != null && response.length() != 0) {
                        resCode = model.resCode;
                        if (model.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            tmpbitmap = imageBitmap;
                            desc = model.resDesc2 != null ? model.resDesc2 : "";
                            message.what = UPDATEPRODUCTIMAGE_SUCCESS;
                        } else {
                            desc = model.resDesc;
                            message.what = UPDATEPRODUCTIMAGE_ERROR;
                        }
                    } else {
                        message.what = UPDATEPRODUCTIMAGE_UNABLE;
                    }
                    threadHandler.sendMessage(message);
                } catch (Exception e) {
                    message.what = UPDATEPRODUCTIMAGE_FAIL;
                    threadHandler.sendMessage(message);
                    e.printStackTrace();
                } finally {
                }
            }
        };
        t.start();
    }

    /**
     * Loads the product header and the first page of its transactions; it always shows the
     * progress dialog, which the posted message dismisses.
     */
    public void GetProductReport() {
        if (t != null && t.isAlive()) {
            t.interrupt();
        }
        pbarDialog.show();
        t = new Thread() {
            public void run() {
                String response = null;
                ProductReportModel model = new ProductReportModel();
                Message message = new Message();

                try {
                    response = Utils.postHttp(Common.LINK_URL, new String[][]{
                            {"method", "GETPRODUCTREPORT"}, {"version", Common.VERSION}, {"userid", UserAuthen.userid + ""}, {"password", UserAuthen.password}, {"merchantid", UserAuthen.merchantid + ""}, {"productid", productid + ""}});
                    model.original = response;
                    model.parse();

                    // On a success code every product field is copied into the activity before the
                    // message is posted, so the handler reads complete values.
                    if (response != null && response.length() != 0) {
                        resCode = model.resCode;
                        if (model.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            id = model.id;
                            code = model.code;
                            description = model.description;
                            name = model.name;
                            unittext = model.unittext;
                            sellprice = model.sellprice;
                            purchaseprice = model.purchaseprice;
                            stock = model.stock;
                            availablestock = model.availablestock;
                            salesvolumn = model.salesvolumn;
                            havelogo = model.havelogo;
                            imagepath = model.imagepath;
                            producttype = model.producttype;
                            ProductTransactionListModel transactionlist = model.productTransactionList;

                            // threadHandler adds the rows to the adapter's list on the main
                            // thread.
                            if (transactionlist != null && transactionlist.list != null) {
                                // Rows travel to the handler in message.obj; a missing list leaves
                                // obj null, which the handler checks.
                                message.obj = transactionlist.list;
                            }

                            // The report carries the first page, so page becomes 1 and the next
                            // list request asks for page 2. If that page is also the last, for
                            // example TotalPage 1 and PageNo 1, loadmore turns false and scrolling
                            // never asks again.
                            if (transactionlist != null) {
                                page = 1;
                                pagesize = transactionlist.PageSize;
                                if (transactionlist.TotalPage == transactionlist.PageNo) {
                                    loadmore = false;
                                }
                            }

                            message.what = GETPRODUCTREPORT_SUCCESS;
                        } else {
                            desc = model.resDesc;
                            message.what = GETPRODUCTREPORT_ERROR;
                        }
                    } else {
                        message.what = GETPRODUCTREPORT_UNABLE;
                    }
                    threadHandler.sendMessage(message);
                } catch (Exception e) {
                    message.what = GETPRODUCTREPORT_FAIL;
                    threadHandler.sendMessage(message);
                    e.printStackTrace();
                } finally {
                }
            }
        };
        t.start();
    }

    /**
     * Fetches the next page only when no page is loading and more remain; the flag is set here on
     * the main thread and cleared by every GETPRODUCTTRANSACTION message.
     */
    public void GetProductTransactionList(final boolean does_show_dialog) {
        if (!flag_transactionloading && loadmore) {
            flag_transactionloading = true;
            if (t != null && t.isAlive()) {
                t.interrupt();
            }
            if (does_show_dialog) {
                pbarDialog.show();
            }
            t = new Thread() {
                public void run() {
                    String response = null;
                    Message message = new Message();
                    // Asks for page + 1, but page advances only on success, so a failed page is
                    // asked for again on the next scroll to the end; after the report, page 1
                    // leads to a request for page 2.
                    int tmppage = page+1;

                    try {
                        response = Utils.postHttp(Common.LINK_URL, new String[][]{
                                {"method", "GETPRODUCTTRANSACTIONLIST"}, {"version", Common.VERSION}, {"userid", UserAuthen.userid + ""}, {"password", UserAuthen.password}, {"merchantid", UserAuthen.merchantid + ""}, {"productid", productid + ""}, {"page", tmppage + ""}, {"pagesize", pagesize + ""}});

                        ProductTransactionListModel model = new ProductTransactionListModel();

                        model.original = response;
                        model.parse();

                        if (response != null && response.length() != 0) {
                            if (model.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                                // threadHandler adds the rows to the list the adapter reads, on
                                // the main thread, right before telling the adapter.
                                message.obj = model.list;

                                page = tmppage;
                                // When the page just loaded is the last, for example PageNo 3 of
                                // TotalPage 3, loadmore turns false and no further requests are
                                // made.
                                if (model.TotalPage == model.PageNo) {
                                    loadmore = false;
                                }

                                message.what = GETPRODUCTTRANSACTION_SUCCESS;
                            } else {
                                desc = model.resDesc;
                                message.what = GETPRODUCTTRANSACTION_ERROR;
                            }
                        } else {
                            message.what = GETPRODUCTTRANSACTION_UNABLE;
                        }
                        threadHandler.sendMessage(message);
                    } catch (Exception e) {
                        message.what = GETPRODUCTTRANSACTION_FAIL;
                        threadHandler.sendMessage(message);
                        e.printStackTrace();
                    } finally {
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Fetches the stock breakdown for the pie chart into piechart; the handler draws it with
     * setData and, during the first load, starts the sales graph next.
     */
    public void GetProductStockGraph(final boolean does_show_dialog) {
        if (t != null && t.isAlive()) {
            t.interrupt();
        }
        t = new Thread() {
            public void run() {
                String response = null;
                PieChartModel model = new PieChartModel();
                Message message = new Message();

                try {
                    response = Utils.postHttp(Common.LINK_URL, new String[][]{
                            {"method", "GETPRODUCTSTOCKGRAPH"}, {"version", Common.VERSION}, {"userid", UserAuthen.userid + ""}, {"password", UserAuthen.password}, {"merchantid", UserAuthen.merchantid + ""}, {"productid", productid + ""}});
                    model.original = response;
                    model.parse();
                    if (response != null && response.length() != 0) {
                        if (model.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            piechart = model.list;
                            message.what = GETSTOCK_SUCCESS;
                        } else {
                            desc = model.resDesc;
                            message.what = GETSTOCK_ERROR;
                        }
                    } else {
                        message.what = GETSTOCK_UNABLE;
                    }
                    threadHandler.sendMessage(message);
                } catch (Exception e) {
                    message.what = GETSTOCK_FAIL;
                    threadHandler.sendMessage(message);
                    e.printStackTrace();
                } finally {
                }
            }
        };
        t.start();
    }

    /**
     * Sends the current type and graphcount; a success code stores the series list in barchart and
     * the series name in salesname for the handler to use.
     */
    public void GetProductSalesGraph(final boolean does_show_dialog) {
        if (t != null && t.isAlive()) {
            t.interrupt();
        }
        t = new Thread() {
            public void run() {
                String response = null;
                BarChartModel model = new BarChartModel();
                Message message = new Message();

                try {
                    response = Utils.postHttp(Common.LINK_URL, new String[][]{
                            {"method", "GETPRODUCTSALESGRAPH"}, {"version", Common.VERSION}, {"userid", UserAuthen.userid + ""}, {"password", UserAuthen.password}, {"merchantid", UserAuthen.merchantid + ""}, {"productid", productid + ""}, {"graphcount", graphcount + ""}, {"type", type + ""}});
                    model.original = response;
                    model.parse();
                    if (response != null && response.length() != 0) {
                        if (model.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            barchart = model.list;
                            salesname = model.name;
                            message.what = GETSALES_SUCCESS;
                        } else {
                            desc = model.resDesc;
                            message.what = GETSALES_ERROR;
                        }
                    } else {
                        message.what = GETSALES_UNABLE;
                    }
                    threadHandler.sendMessage(message);
                } catch (Exception e) {
                    message.what = GETSALES_FAIL;
                    threadHandler.sendMessage(message);
                    e.printStackTrace();
                } finally {
                }
            }
        };
        t.start();
    }

    /**
     * Asks the server to install the mobile package for the merchant; a success message makes the
     * handler reload the report and both graphs.
     */
    public void InstallPackage(final boolean does_show_dialog) {
        if (t != null && t.isAlive()) {
            t.interrupt();
        }
        if (does_show_dialog) {
            pbarDialog.show();
        }
        t = new Thread() {
            public void run() {
                String response = null;
                RequestModel model = new RequestModel();
                Message message = new Message();

                try {
                    response = Utils.postHttp(Common.LINK_URL, new String[][]{
                            {"method", "INSTALLMOBILEPACKAGE"}, {"version", Common.VERSION}, {"userid", UserAuthen.userid + ""}, {"password", UserAuthen.password}, {"merchantid", UserAuthen.merchantid + ""}});
                    model.original = response;
                    model.parse();
                    if (response != null && response.length() != 0) {
                        if (model.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            message.what = INSTALL_SUCCESS;
                        } else {
                            desc = model.resDesc;
                            message.what = INSTALL_ERROR;
                        }
                    } else {
                        message.what = INSTALL_UNABLE;
                    }
                    threadHandler.sendMessage(message);
                } catch (Exception e) {
                    message.what = INSTALL_FAIL;
                    threadHandler.sendMessage(message);
                    e.printStackTrace();
                } finally {
                }
            }
        };
        t.start();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views, while the background threads only write fields and post codes.
     */
    Handler threadHandler = new Handler() {
        public void handleMessage(final Message message) {
            try {
                // Dismisses on every message, including those from requests that never showed the
                // dialog; a dismiss that throws is ignored.
                pbarDialog.dismiss();
            } catch (Exception ex) {

            }

            // The first screen load is a chain: report success starts the stock graph, the stock
            // answer starts the sales graph, and the sales answer clears firstload. Each step starts
            // only after the previous one finished, because each new request interrupts the shared
            // thread t.
            switch (message.what) {
                // A drawn stock graph hands on to the sales graph while the first load is in
                // progress.
                case GETSTOCK_SUCCESS:
                    setData();
                    if (firstload) {
                        GetProductSalesGraph(false);
                    }
                    break;
                case GETSTOCK_UNABLE:
                case GETSTOCK_ERROR:
                case GETSTOCK_FAIL:
                    // A failed stock graph still lets the initial chain go on.
                    if (firstload) {
                        GetProductSalesGraph(false);
                    }
                    break;

                // Any sales answer, good or bad, ends the first load, so from then on spinner
                // choices reload the graph.
                case GETSALES_SUCCESS:
                    setSellData();
                    firstload = false;
                    break;
                case GETSALES_UNABLE:
                case GETSALES_ERROR:
                case GETSALES_FAIL:
                    firstload = false;
                    break;

                // Fills the header from the fields the report thread wrote. The code line is
                // hidden when empty, and stock and available stock show N/A unless producttype is
                // 0.
                case GETPRODUCTREPORT_SUCCESS:
                    TextView productcodetext = (TextView) ProductDetailActivity.this.findViewById(R.id.productcodetext);
                    if(ProductDetailActivity.this.code!=null && !ProductDetailActivity.this.code.isEmpty()){
                        productcodetext.setVisibility(View.VISIBLE);
                        productcodetext.setText(ProductDetailActivity.this.code);
                    }else{
                        productcodetext.setVisibility(View.GONE);
                    }
                    TextView productnametext = (TextView) ProductDetailActivity.this.findViewById(R.id.productnametext);
                    productnametext.setText(ProductDetailActivity.this.name);
                    TextView productprice = (TextView) ProductDetailActivity.this.findViewById(R.id.productprice);
                    productprice.setText(Utils.setDecimalformat_forquantity(ProductDetailActivity.this.sellprice) + " ฿");
                    TextView productpurcheseprice = (TextView) ProductDetailActivity.this.findViewById(R.id.productpurcheseprice);
                    productpurcheseprice.setText(Utils.setDecimalformat_forquantity(ProductDetailActivity.this.purchaseprice) + " ฿");
                    TextView name1valuetext = (TextView) ProductDetailActivity.this.findViewById(R.id.name1valuetext);
                    if(producttype==0){
                        name1valuetext.setText(Utils.setDecimalformat_forquantity(ProductDetailActivity.this.stock));
                    }else{
                        name1valuetext.setText("N/A");
                    }
                    TextView name2valuetext = (TextView) ProductDetailActivity.this.findViewById(R.id.name2valuetext);
                    if(producttype==0) {
                        name2valuetext.setText(Utils.setDecimalformat_forquantity(ProductDetailActivity.this.availablestock));
                    }else{
                        name2valuetext.setText("N/A");
                    }
                    TextView name3valuetext = (TextView) ProductDetailActivity.this.findViewById(R.id.name3valuetext);
                    name3valuetext.setText(Utils.setDecimalformat_forquantity(ProductDetailActivity.this.salesvolumn));

                    productImage = (ImageView) findViewById(R.id.productImage);
                    // A null, empty or literal null path shows the default image; otherwise
                    // Picasso loads the path scaled to fit inside the view.
                    if (ProductDetailActivity.this.imagepath == null || ProductDetailActivity.this.imagepath.isEmpty() || ProductDetailActivity.this.imagepath.toLowerCase().equals("null")) {
                        productImage.setImageResource(R.drawable.ic_default_img);
                    } else {
                        String imagepathstring = ProductDetailActivity.this.imagepath;
                        Picasso.get().load(imagepathstring).fit().centerInside().into(productImage);
                    }
                    // Only users allowed to add products get the tap handler, which offers camera
                    // as the first entry and gallery as the second.
                    if(UserAuthen.addproduct) {
                        productImage.setOnClickListener(new ImageView.OnClickListener() {
                            public void onClick(View view) {
                                final String items[];
                                items = new String[2];
                                items[0] = ProductDetailActivity.this.getString(R.string.camera);
                                items[1] = ProductDetailActivity.this.getString(R.string.gallery);

                                AlertDialog.Builder imageChooseview = new AlertDialog.Builder(ProductDetailActivity.this);
                                ArrayAdapter adapter = new ArrayAdapter(ProductDetailActivity.this, android.R.layout.simple_list_item_1, items);
                                imageChooseview.setTitle(ProductDetailActivity.this.getString(R.string.choosephotofrom));
                                imageChooseview.setAdapter(adapter, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int item) {
                                        dialog.cancel();
                                        String selected = items[item].toString();
                                        // Position 0 is the camera entry; any other position opens
                                        // the gallery.
                                        if (item == 0) {
                                            ProductDetailActivity.this.GoToCamera();
                                        } else {
                                            ProductDetailActivity.this.GoToGallery();
                                        }
                                    }
                                });

                                AlertDialog alert = imageChooseview.create();
                                alert.show();

                            }
                        });
                    }

                    // Appends the report's first page to the adapter's list; an empty list hides
                    // the list and its header and shows emptyText instead.
                    if (message.obj != null) {
                        producttransactionArray.addAll((ArrayList) message.obj);
                    }
                    if (producttransactionArray.size() > 0) {
                        producttransactionlist.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        transactionheader.setVisibility(View.VISIBLE);
                        producttransactionadapter.notifyDataSetChanged();
                    } else {
                        producttransactionlist.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        transactionheader.setVisibility(View.GONE);
                    }

                    // A successful report switches from the auth area to the main page and resets
                    // the title.
                    scrollmain.setVisibility(View.VISIBLE);
                    autharea.setVisibility(View.GONE);
                    emptyAuthText.setText("");
                    createCutomActionBarTitle(getString(R.string.productdetail));

                    // During the first load this starts the stock graph, the next link of the
                    // chain.
                    if (firstload) {
                        GetProductStockGraph(false);
                    }
                    break;
                // Report failures only toast; the first load chain stops here, so neither graph is
                // requested.
                case GETPRODUCTREPORT_UNABLE:
                    Toast.makeText(ProductDetailActivity.this, getString(R.string.error_loaddata), Toast.LENGTH_LONG).show();
                    break;
                case GETPRODUCTREPORT_ERROR:
                    Toast.makeText(ProductDetailActivity.this, getString(R.string.error_loaddata), Toast.LENGTH_LONG).show();
                    break;
                case GETPRODUCTREPORT_FAIL:
                    Toast.makeText(ProductDetailActivity.this, getString(R.string.error_loaddata), Toast.LENGTH_LONG).show();
                    break;

                case UPDATEPRODUCTIMAGE_SUCCESS:
                    if (tmpbitmap != null) {

                    }
                    break;
                // A server refusal shows the server's own message; connection problems and empty
                // answers show the generic connection error.
                case UPDATEPRODUCTIMAGE_ERROR:
                    Toast.makeText(ProductDetailActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
                case UPDATEPRODUCTIMAGE_FAIL:
                    Toast.makeText(ProductDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case UPDATEPRODUCTIMAGE_UNABLE:
                    Toast.makeText(ProductDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                // Clears the loading flag so the next scroll to the end may ask again, then
                // appends the new page and refreshes the list.
                case GETPRODUCTTRANSACTION_SUCCESS:
                    flag_transactionloading = false;
                    producttransactionArray.addAll((ArrayList) message.obj);
                    if (producttransactionArray.size() > 0) {
                        producttransactionlist.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        transactionheader.setVisibility(View.VISIBLE);
                        producttransactionadapter.notifyDataSetChanged();
                    } else {
                        producttransactionlist.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        transactionheader.setVisibility(View.GONE);
                    }
                    break;

                // Every failure also clears the flag; page is unchanged, so the same page is asked
                // for next time.
                case GETPRODUCTTRANSACTION_ERROR:
                    flag_transactionloading = false;
                    Toast.makeText(ProductDetailActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
                case GETPRODUCTTRANSACTION_UNABLE:
                    flag_transactionloading = false;
                    Toast.makeText(ProductDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETPRODUCTTRANSACTION_FAIL:
                    flag_transactionloading = false;
                    Toast.makeText(ProductDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                // Reloads the report and both graphs after a successful install.
                case INSTALL_SUCCESS:
                    GetProductReport();
                    GetProductStockGraph(false);
                    GetProductSalesGraph(false);
                    break;
                case INSTALL_ERROR:
                    Toast.makeText(ProductDetailActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
                case INSTALL_UNABLE:
                    Toast.makeText(ProductDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case INSTALL_FAIL:
                    Toast.makeText(ProductDetailActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the pie chart from piechart, which the stock thread filled before posting
     * GETSTOCK_SUCCESS.
     */
    private void setData() {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();

        boolean have_value = false;
        // For example, slices A 5, B 0 and C 3 give entries 5 at index 0 and 3 at index 1,
        // labelled A and C; B is dropped.
        for (int i = 0; i < piechart.size(); i++) {
            PieChartDetailModel pie = piechart.get(i);
            // Slices of zero or less are dropped, and each kept entry takes the position of its
            // label in xVals, which is built from kept slices only.
            if (pie.value > 0) {
                have_value = true;
                yVals1.add(new Entry((float) (pie.value), xVals.size()));
                xVals.add(pie.name);
            }
        }

        // One data set coloured from Utils.getColorList, with an empty label so no set name is
        // added to the legend.
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setValueTypeface(myfont);
        dataSet.setColors(Utils.getColorList());

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        // Value text size zero keeps numbers off the slices; the center text names the breakdown
        // only when at least one slice is drawn.
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(myfont);
        mChart.setCenterText(have_value ? getString(R.string.warehouse_branch) : "");
        mChart.setCenterTextTypeface(myfont);
        mChart.setCenterTextSize(12f);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);
        mChart.invalidate();

        // When every slice was zero or less the chart is hidden and emptyTextPiechart shown
        // instead.
        if(have_value) {
            mChart.setVisibility(View.VISIBLE);
            emptyTextPiechart.setVisibility(View.GONE);
        }else{
            mChart.setVisibility(View.GONE);
            emptyTextPiechart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns barchart into grouped bars: each element is one x position labelled by its name, and
     * each entry in its valuelist is one series. The series names come from the first element, and
     * every element must hold at least that many values in the same order.
     */
    private void setSellData() {
        int xlablelength = barchart.size();
        ArrayList<String> xVals = new ArrayList<String>();

        // With an empty barchart both label lists stay empty, no series are built and the chart is
        // hidden as having no value.
        if (xlablelength > 0) {
            for (int i = 0; i < xlablelength; i++) {
                BarChartDetailModel model = barchart.get(i);
                xVals.add(model.name);
            }
        }

        ArrayList<String> valuenamearray = new ArrayList<String>();
        if (xlablelength > 0) {
            BarChartDetailModel model = barchart.get(0);
            for (int i = 0; i < model.valuelist.size(); i++) {
                BarChartValueModel valuemodel = model.valuelist.get(i);
                valuenamearray.add(valuemodel.name);
            }
        }

        ArrayList<Integer> color_list = Utils.getColorList();
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();

        // Both extremes start at zero and only widen, so the axis range always includes zero;
        // values all above zero keep the minimum at 0.
        boolean have_value = false;
        double max_value = 0;
        double min_value = 0;
        // For example, two elements Jan and Feb, each holding sales then profit, give two series:
        // sales with entries at x 0 and 1, and profit likewise.
        for (int i = 0; i < valuenamearray.size(); i++) {
            String valuename = valuenamearray.get(i);
            ArrayList<BarEntry> valuearray = new ArrayList<BarEntry>();
            for (int j = 0; j < barchart.size(); j++) {
                BarChartDetailModel detailmodel = barchart.get(j);
                // The value is taken by series index i, so element j must list its values in the
                // same order as the first element.
                BarChartValueModel valuemodel = detailmodel.valuelist.get(i);
                valuearray.add(new BarEntry((float) valuemodel.value, j));
                if (max_value < valuemodel.value) {
                    max_value = valuemodel.value;
                }
                if (min_value > valuemodel.value) {
                    min_value = valuemodel.value;
                }
                // have_value turns true at the first non-zero value; if all values are zero the
                // chart is hidden and emptyTextBarchart shown.
                if (!have_value && valuemodel.value != 0) {
                    have_value = true;
                }
            }
            BarDataSet barDataSet = new BarDataSet(valuearray, valuename);
            barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            // Each series gets the palette colour of its index, and so does its highlight.
            // color_list must therefore hold at least as many colours as there are series.
            barDataSet.setColor(color_list.get(i));
            // Bar spacing of 70 percent leaves gaps between the grouped bars.
            barDataSet.setBarSpacePercent(70f);
            barDataSet.setHighLightColor(color_list.get(i));
            barDataSet.setValueTypeface(myfont);
            dataSets.add(barDataSet);
        }
        // Pads the axis top by one eighth of the spread of all series. With values from -40 to
        // 200 the spread is 240, so the top becomes 200 + 30 = 230.
        max_value += (max_value - min_value) / 8;
        // Both axes get the same range so the grid lines agree; the right axis text is white, on
        // the white background set in onCreate.
        YAxis leftAxis = sellChart.getAxisLeft();
        leftAxis.setTextColor(Color.parseColor("#43425d"));
        leftAxis.setAxisMaxValue((float) max_value);
        leftAxis.setAxisMinValue((float) min_value);
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextSize(10f);
        leftAxis.setTypeface(ResourcesCompat.getFont(this, R.font.lato_regular));

        YAxis rightAxis = sellChart.getAxisRight();
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setAxisMaxValue((float) max_value);
        rightAxis.setAxisMinValue((float) min_value);
        rightAxis.setStartAtZero(false);
        rightAxis.setDrawGridLines(true);
        rightAxis.setTypeface(myfont);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextColor(Color.BLACK);
        // Value text size zero keeps numbers off the bars.
        data.setValueTextSize(0f);
        data.setValueTypeface(myfont);

        sellChart.setData(data);
        // Clears any earlier highlight before the chart is redrawn with the new data.
        sellChart.highlightValues(null);
        sellChart.invalidate();
        // Shows the chart only when some value is non-zero, otherwise the placeholder.
        if(have_value) {
            sellChart.setVisibility(View.VISIBLE);
            emptyTextBarchart.setVisibility(View.GONE);
        }else{
            sellChart.setVisibility(View.GONE);
            emptyTextBarchart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows for producttransactionArray; getCount reads the same list the activity appends to, so
     * the count matches after notifyDataSetChanged.
     */
    public class ProductTransactionAdapter extends ArrayAdapter<ProductTransactionModel> {
        private ArrayList items;
        public ProductTransactionModel currentitems;

        public ProductTransactionAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public ProductTransactionModel getItems() {
            return currentitems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentview = convertView;
            // Reuses a recycled row when given one, otherwise inflates producttransactionrow;
            // every text field is set on each call, so no text from a reused row stays behind.
            if (contentview == null) {
                LayoutInflater vi = getLayoutInflater();
                contentview = vi.inflate(R.layout.producttransactionrow, parent, false);
            }

            // The list is raw, but only ProductTransactionModel rows are added to it by the
            // handler.
            ProductTransactionModel model = (ProductTransactionModel) items.get(position);

            TextView transactiontypenametext = (TextView) contentview.findViewById(R.id.transactiontypenametext);
            transactiontypenametext.setText(model.transactiontypename);
            TextView numbertext = (TextView) contentview.findViewById(R.id.numbertext);
            numbertext.setText(model.number);
            TextView fromwarehousetext = (TextView) contentview.findViewById(R.id.fromwarehousetext);
            fromwarehousetext.setText(model.fromwarehouse);
            TextView towarehousetext = (TextView) contentview.findViewById(R.id.towarehousetext);
            towarehousetext.setText(model.towarehouse);
            TextView actiondatetext = (TextView) contentview.findViewById(R.id.actiondatetext);
            actiondatetext.setText(model.actiondate);

            return contentview;
        }
    }

}
