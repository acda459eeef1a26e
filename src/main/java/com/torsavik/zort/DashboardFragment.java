/*
 * Shows a dashboard of product movement, a stock pie chart, a sales line chart and four summary
 * name/value pairs, each fetched from a server on its own background thread. Each request method
 * starts a thread kept in t, writes its parsed results into shared fields such as
 * name1..name4value, piechart, barchart or movementname, and then posts a message code.
 * threadHandler switches on that code on the thread that built the fragment and fills the views
 * from those fields. On first display onCreateView asks for the movement list, and while firstload
 * is true handler cases then start the next requests one after another. Three spinners choose the
 * movement period, the stock grouping and the sales graph type; each choice is saved in
 * SharedPreferences and reloads only its own section.
 */
package com.torsavik.zort;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.gson.Gson;
import com.tordaza.TordaZa;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.BarChartDetailModel;
import com.torsavik.json.BarChartModel;
import com.torsavik.json.BarChartValueModel;
import com.torsavik.json.DashboardDetailModel;
import com.torsavik.json.MovementListModel;
import com.torsavik.json.MovementModel;
import com.torsavik.json.PieChartDetailModel;
import com.torsavik.json.PieChartModel;
import com.torsavik.json.RequestModel;
import com.torsavik.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The hosting activity must implement OnFragmentInteractionListener, which onAttach checks. Only
 * one request thread is tracked in t, and each request method interrupts that thread if it is
 * still alive before starting its own.
 */
public class DashboardFragment extends Fragment {

    //***********************************
    //the thread for background process
    Thread t;
    //variables for show progress dialog
    private ProgressDialog pbarDialog;
    //Response Code & Description
    public String resCode = "", desc = "";
    //the thread handler for background process
    Handler threadHandler;
    /**
     * Message codes follow one pattern: the tens digit picks the request (1 summary, 2 movement
     * list, 3 stock or category pie, 4 sales graph, 5 install, 6 top sales, 7 top category) and
     * the units digit picks the outcome. 0 is a success response, 1 an exception in the thread, 2
     * a null or empty body, and 3 a response whose resCode is not Common.SUCCESS_CODE.
     */
    final int GETDASHBOARD_SUCCESS = 10;
    final int GETDASHBOARD_FAIL = 11;
    final int GETDASHBOARD_UNABLE = 12;
    final int GETDASHBOARD_ERROR = 13;
    final int GETDASHBOARDTOPSALES_SUCCESS = 60;
    final int GETDASHBOARDTOPSALES_FAIL = 61;
    final int GETDASHBOARDTOPSALES_UNABLE = 62;
    final int GETDASHBOARDTOPSALES_ERROR = 63;
    final int GETDASHBOARDTOPCATEGORY_SUCCESS = 70;
    final int GETDASHBOARDTOPCATEGORY_FAIL = 71;
    final int GETDASHBOARDTOPCATEGORY_UNABLE = 72;
    final int GETDASHBOARDTOPCATEGORY_ERROR = 73;
    final int GETMOVEMENT_SUCCESS = 20;
    final int GETMOVEMENT_FAIL = 21;
    final int GETMOVEMENT_UNABLE = 22;
    final int GETMOVEMENT_ERROR = 23;
    final int GETSTOCK_SUCCESS = 30;
    final int GETSTOCK_FAIL = 31;
    final int GETSTOCK_UNABLE = 32;
    final int GETSTOCK_ERROR = 33;
    final int GETSALES_SUCCESS = 40;
    final int GETSALES_FAIL = 41;
    final int GETSALES_UNABLE = 42;
    final int GETSALES_ERROR = 43;
    final int INSTALL_SUCCESS = 50;
    final int INSTALL_FAIL = 51;
    final int INSTALL_UNABLE = 52;
    final int INSTALL_ERROR = 53;
    /**
     * Loaded once in onCreate and applied to the chart legend, axis labels and data sets.
     */
    Typeface myfont;

    TextView movementnametext, stocknametext, salesnametext;
    TextView name1text, name2text, name3text, name4text;
    TextView name1valuetext, name2valuetext, name3valuetext, name4valuetext;
    /**
     * Each of these is shown in place of the movement list, the pie chart or the line chart when
     * that part has nothing to display, and hidden again once it does.
     */
    TextView emptyText, emptyTextPiechart, emptyTextLinechart;
    /**
     * Both are changed only in the movement success case: autharea is hidden and emptyAuthText is
     * cleared once the movement list loads.
     */
    TextView emptyAuthText;
    LinearLayout autharea;

    ListView movementlist;
    MovementAdapter movementadapter;
    /**
     * The same list object is handed to movementadapter, so rows added or cleared here reach the
     * ListView after notifyDataSetChanged. It holds MovementModel rows and is replaced by a new
     * list each time onCreateView runs.
     */
    private ArrayList movementArray;

    /**
     * Made visible in the movement success case, together with hiding autharea.
     */
    ScrollView scrollmain;

    /**
     * page is the last page loaded with success, where 0 means none yet; the next request asks for
     * page + 1 with pagesize rows.
     */
    int page = 0, pagesize = 6;
    /**
     * True while a movement request is in flight. Every movement result case clears it, and so
     * does the early return for a detached fragment; GetMovementList and the scroll listener
     * refuse to start a request while it is set.
     */
    boolean flag_movementloading = false;
    /**
     * Turned false once the server reports the last page, which blocks further movement requests.
     * The movement period spinner sets it true again before a reload.
     */
    boolean loadmore = true;

    /**
     * Written by the summary, top sales and top category threads before they post their message,
     * and read by the handler cases that fill the name text views.
     */
    String name1 = "", name1value = "", name2 = "", name2value = "", name3 = "", name3value = "", name4 = "", name4value = "";

    /**
     * movementtype runs 1 to 4, one more than the movement spinner position. stocktype is the
     * stock spinner position, 0 for the stock graph and otherwise the category graph. type is the
     * sales spinner position, sent with graphcount to the sales graph request; a new sales choice
     * resets graphcount to 0.
     */
    int movementtype = 1, stocktype = 0, type = 1, graphcount = 0;
    /**
     * Section titles set by the request threads and shown by the matching success cases.
     */
    String movementname = "", stockname = "", salesname = "...";

    /**
     * True during the first-load chain and after a successful install. The spinner listeners
     * ignore selections while it is true, and the sales result cases clear it.
     */
    boolean firstload = true;

    protected String[] mSell = new String[]{
            "Product A", "Product B", "Product C", "Product D", "Product E"};
    /**
     * Replaced by the stock graph and category graph requests on success and read by setData when
     * the stock success case runs.
     */
    protected ArrayList<PieChartDetailModel> piechart;
    private PieChart mChart;

    /**
     * Replaced by the sales graph request on success. Each element is one point on the x axis,
     * carrying one value per series in its valuelist.
     */
    protected ArrayList<BarChartDetailModel> barchart;
    private LineChart sellChart;

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Builds threadHandler. The no-argument Handler binds to the looper of the constructing
     * thread, so request threads hand their results over to that thread, where the views are
     * changed.
     */
    public DashboardFragment() {
        //initialize the thread handler for background process
        threadHandler = new Handler() {
            // Called once per message posted by a request thread. It first dismisses the progress
            // dialog, then leaves early if the fragment is no longer added, and otherwise updates
            // views and may start the next request.
            @Override
            public void handleMessage(Message msg) {

                // These two calls run for every message before any view is touched. An exception
                // from either is swallowed, so the message is still handled.
                try {
                    TordaZa.setUserIdentifier("U" + UserAuthen.userid + "M" + UserAuthen.merchantid);
                    //dismiss progress dialog
                    pbarDialog.dismiss();
                } catch (Exception ex) {
                }
                // A request that answers after the user has left this tab has no screen to show;
                // loading is released for when the view is built again.
                if (!isAdded()) {
                    flag_movementloading = false;
                    return;
                }

                switch (msg.what) {
                    case GETDASHBOARD_SUCCESS:

                        // The summary success fills all four name/value pairs from fields written
                        // by GetDashboardSummary, then shows either the movement list or its empty
                        // text.
                        name1text.setText(name1);
                        name1valuetext.setText(name1value);

                        name2text.setText(name2);
                        name2valuetext.setText(name2value);

                        name3text.setText(name3);
                        name3valuetext.setText(name3value);

                        name4text.setText(name4);
                        name4valuetext.setText(name4value);

                        if (movementArray.size() > 0) {
                            movementlist.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            movementadapter.notifyDataSetChanged();
                        } else {
                            movementlist.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }

                        break;
                    // All three failure outcomes of the summary show the same toast; a server
                    // resDesc kept in desc is not shown here.
                    case GETDASHBOARD_FAIL:
                        Toast.makeText(getActivity(), getString(R.string.error_loaddata), Toast.LENGTH_LONG).show();
                        break;
                    case GETDASHBOARD_UNABLE:
                        Toast.makeText(getActivity(), getString(R.string.error_loaddata), Toast.LENGTH_LONG).show();
                        break;
                    case GETDASHBOARD_ERROR:
                        Toast.makeText(getActivity(), getString(R.string.error_loaddata), Toast.LENGTH_LONG).show();
                        break;
                    // Only the first three pairs change here. A success always goes on to the top
                    // category request, while any top sales failure ends there and the fourth pair
                    // keeps its earlier text.
                    case GETDASHBOARDTOPSALES_SUCCESS:
                        name1text.setText(name1);
                        name1valuetext.setText(name1value);

                        name2text.setText(name2);
                        name2valuetext.setText(name2value);

                        name3text.setText(name3);
                        name3valuetext.setText(name3value);

                        GetDashboardTopCategory();

                        break;
                    case GETDASHBOARDTOPSALES_FAIL:
                        Toast.makeText(getActivity(), getString(R.string.error_loadsummary), Toast.LENGTH_LONG).show();
                        break;
                    case GETDASHBOARDTOPSALES_UNABLE:
                        Toast.makeText(getActivity(), getString(R.string.error_loadsummary), Toast.LENGTH_LONG).show();
                        break;
                    case GETDASHBOARDTOPSALES_ERROR:
                        Toast.makeText(getActivity(), getString(R.string.error_loadsummary), Toast.LENGTH_LONG).show();
                        break;
                    // Only the fourth pair comes from the top category request.
                    case GETDASHBOARDTOPCATEGORY_SUCCESS:
                        name4text.setText(name4);
                        name4valuetext.setText(name4value);

                        break;
                    case GETDASHBOARDTOPCATEGORY_FAIL:
                        Toast.makeText(getActivity(), getString(R.string.error_loadcategory), Toast.LENGTH_LONG).show();
                        break;
                    case GETDASHBOARDTOPCATEGORY_UNABLE:
                        Toast.makeText(getActivity(), getString(R.string.error_loadcategory), Toast.LENGTH_LONG).show();
                        break;
                    case GETDASHBOARDTOPCATEGORY_ERROR:
                        Toast.makeText(getActivity(), getString(R.string.error_loadcategory), Toast.LENGTH_LONG).show();
                        break;
                    // A movement page arrived, either the first page of a reload or the next page
                    // from scrolling.
                    case GETMOVEMENT_SUCCESS:

                        flag_movementloading = false;
                        // arg1 is 1 only for a reset request, so a reload replaces the shown rows
                        // while scrolling appends to them.
                        if (msg.arg1 == 1) {
                            movementArray.clear();
                        }
                        // msg.obj carries the rows of the page just fetched.
                        movementArray.addAll((ArrayList) msg.obj);

                        movementnametext.setText(movementname);

                        if (movementArray.size() > 0) {
                            movementlist.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            movementadapter.notifyDataSetChanged();
                        } else {
                            movementlist.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }

                        scrollmain.setVisibility(View.VISIBLE);
                        autharea.setVisibility(View.GONE);
                        emptyAuthText.setText("");

                        // First load runs as a chain: movement list, then the stock or category
                        // pie, then the sales graph, then top sales, then top category. A failed
                        // graph shows a message and the chain goes on with the next step.
                        if(firstload == true) {
                            if (stocktype == 0) {
                                GetDashboardStockGraph(false);
                            } else {
                                GetDashboardCategoryGraph(false);
                            }
                        }

                        break;
                    case GETMOVEMENT_FAIL:

                        flag_movementloading = false;
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();

                        break;
                    case GETMOVEMENT_UNABLE:

                        flag_movementloading = false;
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();

                        break;
                    case GETMOVEMENT_ERROR:

                        flag_movementloading = false;
                        Toast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();

                        break;
                    // Both the stock graph and the category graph requests post these codes, so
                    // one path serves both pie choices.
                    case GETSTOCK_SUCCESS:

                        stocknametext.setText(stockname);

                        // setData draws the pie from the piechart field that the request thread
                        // has just replaced.
                        setData();

                        if(firstload == true) {
                            GetDashboardSalesGraph(false);
                        }

                        break;
                    // The three failure outcomes share one toast and, during the first load, still
                    // go on to the sales graph so later sections load.
                    case GETSTOCK_FAIL:
                    case GETSTOCK_UNABLE:
                    case GETSTOCK_ERROR:
                        Toast.makeText(getActivity(), getString(R.string.error_loaddata), Toast.LENGTH_LONG).show();
                        if(firstload == true) {
                            GetDashboardSalesGraph(false);
                        }
                        break;
                    // setSellData draws the line chart from the barchart field that the request
                    // thread has just replaced.
                    case GETSALES_SUCCESS:

                        salesnametext.setText(salesname);

                        setSellData();

                        if(firstload == true) {
                            GetDashboardTopSales();
                        }

                        // From here on, the spinner listeners react to user choices.
                        firstload = false;
                        break;
                    // A failed sales graph still starts top sales during the first load, and it
                    // also ends the first-load phase.
                    case GETSALES_FAIL:
                    case GETSALES_UNABLE:
                    case GETSALES_ERROR:
                        Toast.makeText(getActivity(), getString(R.string.error_loaddata), Toast.LENGTH_LONG).show();
                        if(firstload == true) {
                            GetDashboardTopSales();
                        }
                        firstload = false;
                        break;
                    // A successful install restarts the whole first-load chain with a reset
                    // movement request and the progress dialog.
                    case INSTALL_SUCCESS:

                        firstload = true;
                        GetMovementList(true, true);

                        break;
                    case INSTALL_FAIL:
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();

                        break;
                    case INSTALL_UNABLE:
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();

                        break;
                    // The server's own resDesc, saved by InstallPackage, is shown for a
                    // non-success resCode.
                    case INSTALL_ERROR:
                        Toast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();

                        break;
                }

            }
        };
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardFragment.
     */
    public static DashboardFragment newInstance(String param1, String param2) {
        // The two strings go into the fragment arguments so that onCreate can read them back.
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TordaZa.startRecording(getContext(), "YOUR_TORDAZA_APP_KEY");

        //create the progress dialog
        pbarDialog = new ProgressDialog(getActivity());
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        // Not cancelable, so it stays until a handled message dismisses it.
        pbarDialog.setCancelable(false);

        // Arguments exist only when the fragment was made through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        //Set Fonts
        myfont = ResourcesCompat.getFont(getContext(), R.font.boon_400);
    }

    /**
     * Applies the app language, inflates the layout, restores the saved spinner choices, wires the
     * list, both charts and the three spinners, and starts the first movement request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Set Locale for App
        if (UserAuthen.lang.trim().toLowerCase().equals("en")) {
            Locale locale = new Locale("en");
            // The default locale and the resource configuration are both set before inflation, so
            // the layout and later getString calls resolve strings in the chosen language.
            Locale.setDefault(locale);
            Configuration config = getActivity().getResources().getConfiguration();
            config.locale = locale;
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
        } else {
            // Any lang value other than "en", once trimmed and lowercased, lands here and selects
            // Thai.
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getActivity().getResources().getConfiguration();
            config.locale = locale;
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
        }

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // The saved choices must be read before the spinners are built, since each spinner's
        // initial selection comes from them.
        SharedPreferences pref = getActivity().getSharedPreferences(Common.PREF_STRING, Context.MODE_PRIVATE);
        // These defaults apply on first run: movement type 1 (today), stock type 0 (by
        // warehouse) and sales type 1.
        movementtype = pref.getInt(Common.ZORT_MOVEMENTTYPE, 1);
        stocktype = pref.getInt(Common.ZORT_STOCKTYPE, 0);
        type = pref.getInt(Common.ZORT_SALESTYPE, 1);

        movementnametext = (TextView) root.findViewById(R.id.movementnametext);
        name1text = (TextView) root.findViewById(R.id.name1text);
        name1valuetext = (TextView) root.findViewById(R.id.name1valuetext);
        name2text = (TextView) root.findViewById(R.id.name2text);
        name2valuetext = (TextView) root.findViewById(R.id.name2valuetext);
        name3text = (TextView) root.findViewById(R.id.name3text);
        name3valuetext = (TextView) root.findViewById(R.id.name3valuetext);
        name4text = (TextView) root.findViewById(R.id.name4text);
        name4valuetext = (TextView) root.findViewById(R.id.name4valuetext);

        salesnametext = (TextView) root.findViewById(R.id.salesnametext);
        stocknametext = (TextView) root.findViewById(R.id.stocknametext);
        emptyText = (TextView) root.findViewById(R.id.emptyText);
        emptyTextPiechart = (TextView) root.findViewById(R.id.emptyTextPiechart);
        emptyTextLinechart = (TextView) root.findViewById(R.id.emptyTextLinechart);

        movementlist = (ListView) root.findViewById(R.id.movementlist);
        // A fresh list is made each time the view is built, so rows from an earlier view are not
        // kept.
        movementArray = new ArrayList();
        movementadapter = new MovementAdapter(getActivity(), R.layout.movement_item, movementArray);
        movementlist.setAdapter(movementadapter);

        // The list sits inside scrollmain. On touch down the parent is told not to intercept, so
        // the list scrolls by itself; on touch up the parent may intercept again.
        movementlist.setOnTouchListener(new View.OnTouchListener() {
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

                // The event is passed to the list directly and the listener returns true, so the
                // list still scrolls and clicks while the listener consumes the event.
                movementlist.onTouchEvent(event);
                return true;

            }
        });

        //Product Overview Feature
        if (UserAuthen.showproductoverview) {
            // Tapping a row opens ProductDetailActivity only when this flag is set while the view
            // is being built.
            movementlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes movementArray directly, since the adapter shows that list
                    // in order.
                    MovementModel data = (MovementModel) movementArray.get(position);

                    Intent i = new Intent(getActivity(), ProductDetailActivity.class);
                    i.putExtra("productid", data.productid);
                    startActivity(i);
                }
            });
        }

        movementlist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires when the last row is on screen. With 6 rows and all 6 visible, 0 + 6
                // == 6, so a first page that fits the screen also starts loading the next page. An
                // empty list (total 0) never starts one.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    if (flag_movementloading == false) {
                        // No dialog and no reset, so the next page is appended; GetMovementList
                        // checks flag_movementloading and loadmore again.
                        GetMovementList(false, false);
                    }
                }
            }
        });

        //initialize the pie chart
        mChart = (PieChart) root.findViewById(R.id.chart1);
        // Raw values are used instead of percentages, and slice labels are not drawn on the chart.
        mChart.setUsePercentValues(false);
        mChart.setDescription("");
        mChart.setDrawSliceText(false);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setDrawHoleEnabled(true);
        // The hole takes 60 percent of the radius, leaving a ring.
        mChart.setHoleRadius(60f);
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        // With rotation off, slices stay in place at angle 0 and cannot be spun by dragging.
        mChart.setRotationEnabled(false);
        mChart.setNoDataText(getString(R.string.nodata));
        mChart.setDescriptionTypeface(myfont);

        mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.SQUARE);
        // The second setPosition replaces the first, so the legend sits below the chart on the
        // left.
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setWordWrapEnabled(true);
        l.setXEntrySpace(10f);
        l.setYEntrySpace(0f);
        l.setYOffset(20f);
        l.setXOffset(5f);
        l.setTypeface(myfont);
        l.setTextSize(14f);
        l.setTextColor(Color.parseColor("#43425d"));

        //initialize the line chart
        sellChart = (LineChart) root.findViewById(R.id.chart2);
        sellChart.setDescription("");
        // Text shown by the line chart when it has no data.
        sellChart.setNoDataTextDescription(getString(R.string.nodata));
        // enable highlighting
        sellChart.setHighlightEnabled(true);

        // enable touch gestures
        sellChart.setTouchEnabled(true);

        // enable scaling and dragging
        sellChart.setDragDecelerationFrictionCoef(0.9f);
        sellChart.setDragEnabled(true);
        sellChart.setScaleEnabled(true);
        sellChart.setDrawGridBackground(false);
        // With pinch zoom on, both axes scale together.
        sellChart.setHighlightPerDragEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        sellChart.setPinchZoom(true);
        // set an alternative background color
        sellChart.setBackgroundColor(Color.WHITE);
        sellChart.animateX(2500);

        Legend l_sell = sellChart.getLegend();
        // The series legend is off, so series names from setSellData do not appear under the line
        // chart.
        l_sell.setEnabled(false);

        // configure the x-axis
        XAxis xAxis = sellChart.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setTextColor(getResources().getColor(R.color.cool_grey));
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // A spacing of 0 lets the axis place every x label it can fit.
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setTypeface(myfont);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //Setup Movement Period Dropdown List
        Spinner spinner1 = (Spinner) root.findViewById(R.id.spinner_movementoption);
        // The order here must match movementtype minus 1: position 0 maps to type 1 and position 3
        // to type 4.
        ArrayList<String> movementspinnerList = new ArrayList<String>(Arrays.asList(getString(R.string.today), getString(R.string.sevendays), getString(R.string.onemonth), getString(R.string.threemonths)));
        ArrayAdapter<String> movementadapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, movementspinnerList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                // The size is set after the text appearance, so 14 replaces any size the style
                // carries; the same pattern repeats for the drop-down rows and the other two
                // spinners.
                tv.setTextAppearance(getContext(), R.style.font_detail);
                tv.setTextSize(14f);
                return v;
            }

            //Overriding the below method to modify the text size on pull-down list
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                TextView tv = (TextView) v;
                tv.setTextAppearance(getContext(), R.style.font_detail);
                tv.setTextSize(14f);
                return v;
            }
        };

        movementadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(movementadapter);
        // The stored value 1 to 4 becomes position 0 to 3.
        spinner1.setSelection(movementtype - 1);

        //Setup Listener for Movement Period Dropdown List
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A Spinner also reports its first selection through this listener; while firstload is
            // true that event and any user pick are skipped, so the running chain is not started
            // twice.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Ignore selection events during the first load
                if (firstload == false) {
                    // Position 0 becomes movementtype 1, and so on up to 4.
                    movementtype = position + 1;
                    // A reload may have more pages than the last period showed, so paging is
                    // opened again.
                    loadmore = true;

                    SharedPreferences pref = getActivity().getSharedPreferences(Common.PREF_STRING, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(Common.ZORT_MOVEMENTTYPE, movementtype);
                    // commit writes synchronously, so the new choice is saved before the reload
                    // starts.
                    editor.commit();

                    // reset restarts from page 1 without the dialog; rows are replaced only when
                    // the new page arrives with success.
                    GetMovementList(false, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Setup Stock Graph Option Dropdown List
        Spinner spinner_stock = (Spinner) root.findViewById(R.id.spinner_stockoption);
        // Position 0 loads the stock graph, and any other position loads the category graph.
        ArrayList<String> stockspinnerList = new ArrayList<String>(Arrays.asList(getString(R.string.bywarehouse), getString(R.string.bycategory)));
        ArrayAdapter<String> stockadapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, stockspinnerList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                TextView tv = (TextView) v;
                tv.setTextAppearance(getContext(), R.style.font_detail);
                tv.setTextSize(14f);
                return v;
            }

            //Overriding the below method to modify the text size on pull-down list
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                TextView tv = (TextView) v;
                tv.setTextAppearance(getContext(), R.style.font_detail);
                tv.setTextSize(14f);
                return v;
            }
        };

        stockadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_stock.setAdapter(stockadapter);
        // The saved stocktype is used as the position directly.
        spinner_stock.setSelection(stocktype);

        //Setup Listener for Stock Graph Option Dropdown List
        spinner_stock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Ignore selection events during the first load
                if (firstload == false) {
                    stocktype = position;

                    SharedPreferences pref = getActivity().getSharedPreferences(Common.PREF_STRING, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(Common.ZORT_STOCKTYPE, stocktype);
                    editor.commit();

                    // Both requests write piechart and stockname and post the GETSTOCK codes, so
                    // the pie redraws through the same handler case.
                    if (stocktype == 0) {
                        GetDashboardStockGraph(false);
                    } else {
                        GetDashboardCategoryGraph(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Setup Sales Graph Option Dropdown List
        Spinner spinner_sell = (Spinner) root.findViewById(R.id.spinner_salesoption);
        // The saved sales type is used as the position directly, so the default type 1 selects the
        // second entry.
        ArrayList<String> sellspinnerList = new ArrayList<String>(Arrays.asList(getString(R.string.saleprofit), getString(R.string.totalsale), getString(R.string.salebycategory)));
        ArrayAdapter<String> selladapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, sellspinnerList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                TextView tv = (TextView) v;
                tv.setTextAppearance(getContext(), R.style.font_detail);
                tv.setTextSize(14f);
                return v;
            }

            //Overriding the below method to modify the text size on pull-down list
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                TextView tv = (TextView) v;
                tv.setTextAppearance(getContext(), R.style.font_detail);
                tv.setTextSize(14f);
                return v;
            }
        };

        selladapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sell.setAdapter(selladapter);
        spinner_sell.setSelection(type);

        //Setup Listener for Sales Graph Option Dropdown List
        spinner_sell.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Ignore selection events during the first load
                if (firstload == false) {
                    type = position;
                    // graphcount goes back to 0 for the new graph type before the request reads
                    // it.
                    graphcount = 0;

                    SharedPreferences pref = getActivity().getSharedPreferences(Common.PREF_STRING, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(Common.ZORT_SALESTYPE, type);
                    editor.commit();

                    // Only the sales graph reloads; the chain does not continue because firstload
                    // is false.
                    GetDashboardSalesGraph(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // These are assigned before the first request starts, since its success case uses them.
        scrollmain = (ScrollView) root.findViewById(R.id.scrollmain);
        autharea = (LinearLayout) root.findViewById(R.id.autharea);
        emptyAuthText = (TextView)root.findViewById(R.id.emptyAuthText);

        //load the movement list in background
        GetMovementList(true, true);

        // The first movement request has already started; its result arrives later through
        // threadHandler.
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Hide keyboard on loading pages
        hideSoftKeyBoard();
    }

    @Override
    public void onPause() {
        super.onPause();
        //Hide keyboard on loading pages
        hideSoftKeyBoard();
    }

    /**
     * Any exception is swallowed, for example when no view has focus and getCurrentFocus returns
     * null.
     */
    private void hideSoftKeyBoard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Hiding is tried only when the input method reports that it is accepting text.
            if (inputMethodManager.isAcceptingText()) {
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Shows MovementModel rows from the list it is given, which here is movementArray itself.
     */
    public class MovementAdapter extends ArrayAdapter<MovementModel> {
        private ArrayList items;
        public String[] currentitems;

        /**
         * Keeps the same list reference, so the adapter and the fragment see the same rows.
         */
        public MovementAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        public String[] getItems() {
            return currentitems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and a new one is inflated only when none is given.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                v = vi.inflate(R.layout.movement_item, parent, false);
            }
            MovementModel o = (MovementModel) items.get(position);

            TextView textView = null;
            textView = (TextView) v.findViewById(R.id.producttext);
            textView.setText(o.productname);

            TextView textChange = null;
            textChange = (TextView) v.findViewById(R.id.changetext);
            String changestr;
            int changecolor;
            // A change of 0 or more gets a plus sign and the change colour: 1234 shows as "+1,234"
            // and 0 as "+0". A negative change keeps the minus sign from DecimalFormat, so -50
            // shows as "-50" in the void colour.
            if (o.change >= 0) {
                changestr = "+" + new DecimalFormat("#,###").format(o.change);
                changecolor = getResources().getColor(R.color.colorTextChange);
            } else {
                changestr = "" + new DecimalFormat("#,###").format(o.change);
                changecolor = getResources().getColor(R.color.colorTextVoid);
            }
            textChange.setText(changestr);
            textChange.setTextColor(changecolor);


            TextView textRemaining = null;
            textRemaining = (TextView) v.findViewById(R.id.remainingtext);
            // A remaining count is shown only for producttype 0; other types show a dash.
            if (o.producttype == 0) {
                textRemaining.setText(new DecimalFormat("#,###").format(o.remaining));
            } else {
                textRemaining.setText("-");
            }

            return v;
        }
    }

    /**
     * Builds the pie from piechart, keeping only entries with a value above 0, and shows the chart
     * or its empty text.
     */
    private void setData() {
        ArrayList<Entry> xVals = new ArrayList<>();

        ArrayList<String> xString = new ArrayList<>();

        // Colours are picked by the same index as the piechart entries, so the list must cover
        // every index.
        ArrayList colorlist = Utils.getColorList();

        boolean checkempty = false;
        for (int i = 0; i < piechart.size(); i++) {
            PieChartDetailModel data = piechart.get(i);

            // The list is added to itself, which doubles it: with 5 colours, index 5 grows it to
            // 10. The loop goes up one index at a time, so one doubling is enough at each step.
            if (colorlist.size() <= i) {
                colorlist.addAll(colorlist);
            }

            // Only positive values become slices, and each entry takes the position of its name in
            // xString. checkempty records whether at least one slice exists. With none, the chart
            // is hidden and the empty text is shown.
            if (data.value > 0) {
                xVals.add(new Entry((float) data.value, xString.size()));

                xString.add(data.name);
                checkempty = true;
            }
        }

        // The data set label is empty, so only the slice names from xString label the legend.
        PieDataSet dataSet = new PieDataSet(xVals, "");
        dataSet.setSelectionShift(5f);
        dataSet.setValueTypeface(myfont);
        dataSet.setColors(colorlist);

        PieData data = new PieData(xString, dataSet);
        data.setValueFormatter(new PercentFormatter());
        // A value text size of 0 hides the numbers on the slices, leaving names to the legend.
        data.setValueTextSize(0f);
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(myfont);

        if(checkempty == true) {
            mChart.setCenterText("");
        } else {
            mChart.setCenterText("");
        }

        mChart.setData(data);
        mChart.setCenterText("");
        // Clearing highlights stops an old selection from pointing at a slice that may no longer
        // exist.
        mChart.highlightValues(null);
        mChart.invalidate();

        // Values of 0 or below give no slices; if every value is like that, the chart is hidden
        // and emptyTextPiechart is shown.
        if(checkempty == true) {
            mChart.setVisibility(View.VISIBLE);
            emptyTextPiechart.setVisibility(View.GONE);
        } else {
            mChart.setVisibility(View.GONE);
            emptyTextPiechart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws one line per series: x labels come from barchart names, and series names come from the
     * first element's valuelist.
     */
    private void setSellData() {
        int len = barchart.size();

        ArrayList<String> xVals = new ArrayList<String>();

        if (len > 0) {
            for (int i = 0; i < len; i++) {
                String group = barchart.get(i).name;
                xVals.add(group);
            }
        }

        // Every element must have at least as many values as the first one, because the loop below
        // reads the kth value from each element.
        ArrayList<String> showgroup = new ArrayList<String>();
        if (len > 0) {
            BarChartDetailModel groupdata = barchart.get(0);

            for (int j = 0; j < groupdata.valuelist.size(); j++) {
                showgroup.add(groupdata.valuelist.get(j).name);
            }
        }

        ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
        boolean checkempty = false;
        // Both start at 0, so the y range always includes 0 even when every value is positive.
        double maxvalue = 0, minvalue = 0;

        ArrayList colorlist = Utils.getColorList();

        for (int k = 0; k < showgroup.size(); k++) {
            String group = showgroup.get(k);

            // The colour list doubles in the same way as in setData, so series index k always has
            // a colour.
            if (colorlist.size() <= k) {
                colorlist.addAll(colorlist);
            }

            ArrayList<Entry> yValues = new ArrayList<Entry>();

            // The x index i matches the position of this element's name in xVals, so each point
            // lines up with its label.
            for (int i = 0; i < barchart.size(); i++) {
                BarChartDetailModel groupdata = barchart.get(i);
                BarChartValueModel data = groupdata.valuelist.get(k);

                yValues.add(new Entry((float) data.value, i));

                if (maxvalue < data.value) {
                    maxvalue = data.value;
                }
                if (minvalue > data.value) {
                    minvalue = data.value;
                }

                // The chart counts as empty only when every value in every series is 0.
                if(data.value != 0) {
                    checkempty = true;
                }
            }

            // Each series gets its colour for line, circles, fill and highlight, using the index
            // of the series.
            LineDataSet set1 = new LineDataSet(yValues, group);
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor((Integer) colorlist.get(k));
            set1.setCircleColor((Integer) colorlist.get(k));
            set1.setLineWidth(2f);
            set1.setCircleSize(3f);
            set1.setFillAlpha(65);
            set1.setFillColor((Integer) colorlist.get(k));
            set1.setHighLightColor((Integer) colorlist.get(k));
            set1.setDrawCircleHole(true);
            set1.setValueTypeface(myfont);

            lineDataSets.add(set1);
        }

        // Adds one eighth of the range of all series as headroom above the highest point. With
        // max 800 and min 0, the axis tops out at 900.
        maxvalue = maxvalue + ((maxvalue - minvalue) / 8);

        // Both axes get the same limits, so their scales match.
        YAxis y = sellChart.getAxisLeft();
        y.setTextColor(getResources().getColor(R.color.colorPrimary_greyish_brown));
        y.setAxisMaxValue((float) maxvalue);
        y.setAxisMinValue((float) minvalue);
        // Without startAtZero off, the minimum computed here would not be applied to the axis.
        y.setStartAtZero(false);
        y.setDrawGridLines(true);

        YAxis y2 = sellChart.getAxisRight();
        // White labels on the white chart background hide the right axis numbers, while its grid
        // lines are still drawn.
        y2.setTextColor(Color.WHITE);
        y2.setAxisMaxValue((float) maxvalue);
        y2.setAxisMinValue((float) minvalue);
        y2.setStartAtZero(false);
        y2.setDrawGridLines(true);

        // Labels and line sets are joined here; labels come from barchart order.
        LineData yearData = new LineData(xVals, lineDataSets);

        yearData.setValueTextColor(getResources().getColor(R.color.colorPrimary_greyish_brown));
        yearData.setValueTypeface(myfont);

        sellChart.setData(yearData);
        sellChart.highlightValues(null);
        sellChart.invalidate();

        // If every value is 0, or barchart is empty, the chart is hidden and emptyTextLinechart is
        // shown.
        if(checkempty == true) {
            sellChart.setVisibility(View.VISIBLE);
            emptyTextLinechart.setVisibility(View.GONE);
        } else {
            sellChart.setVisibility(View.GONE);
            emptyTextLinechart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the URI to the host activity only while it is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails at once with a ClassCastException if the host activity does not implement the
     * listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Fetches the four summary pairs for the current movementtype and posts a GETDASHBOARD code to
     * threadHandler.
     */
    public void GetDashboardSummary() {

        // Only the thread in t is interrupted; a thread started earlier and already replaced is
        // not tracked here.
        if (t != null) {
            if (t.isAlive()) {
                t.interrupt();
            }
        }

        t = new Thread() {

            public void run() {

                // A new Message per run holds the outcome code for the handler.
                Message msg = new Message();

                try {

                    // The first array carries the user id, password and merchant id; the second
                    // carries movementtype, the only extra value this request sends.
                    String res = Utils.GetHttp("" + Common.LINK_URL2, "/Report/GetDashboardSummary",
                            new String[][]{{"userid", "" + UserAuthen.userid}, {"password", UserAuthen.password}, {"merchantid", "" + UserAuthen.merchantid}},
                            new String[][]{{"movementtype", "" + movementtype}});

                    // A null or empty body becomes UNABLE; a parsed body whose resCode differs
                    // from Common.SUCCESS_CODE, compared ignoring case, becomes ERROR.
                    if (res != null && res.length() != 0) {

                        Gson gson = new Gson();
                        DashboardDetailModel data = gson.fromJson(res, DashboardDetailModel.class);

                        resCode = data.resCode;
                        if (data.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                            // The fields are written before sendMessage, so the handler reads
                            // values that are already set.
                            name1 = data.name1;
                            name1value = data.name1value;
                            name2 = data.name2;
                            name2value = data.name2value;
                            name3 = data.name3;
                            name3value = data.name3value;
                            name4 = data.name4;
                            name4value = data.name4value;

                            msg.what = GETDASHBOARD_SUCCESS;
                        } else {
                            desc = data.resDesc;

                            msg.what = GETDASHBOARD_ERROR;
                        }
                    } else {
                        msg.what = GETDASHBOARD_UNABLE;
                    }

                    threadHandler.sendMessage(msg);

                } catch (Exception ex) {

                    // Any exception thrown in the block, from the request or from parsing, becomes
                    // FAIL and still reaches the handler, so the dialog is dismissed.
                    msg.what = GETDASHBOARD_FAIL;

                    threadHandler.sendMessage(msg);

                    ex.printStackTrace();

                }
            }
        };
        t.start();
    }

    /**
     * Fetches only the first three summary pairs; its success case then starts
     * GetDashboardTopCategory.
     */
    public void GetDashboardTopSales() {

        if (t != null) {
            if (t.isAlive()) {
                t.interrupt();
            }
        }

        t = new Thread() {

            public void run() {

                Message msg = new Message();

                try {

                    // This request sends no values beyond the user id, password and merchant id.
                    String res = Utils.GetHttp("" + Common.LINK_URL2, "/Report/GetDashboardTopSales",
                            new String[][]{{"userid", "" + UserAuthen.userid}, {"password", UserAuthen.password}, {"merchantid", "" + UserAuthen.merchantid}},
                            new String[][]{});

                    if (res != null && res.length() != 0) {

                        Gson gson = new Gson();
                        DashboardDetailModel data = gson.fromJson(res, DashboardDetailModel.class);

                        resCode = data.resCode;
                        if (data.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                            // Only name1 to name3 and their values are replaced, so a fourth pair
                            // from an earlier response is kept.
                            name1 = data.name1;
                            name1value = data.name1value;
                            name2 = data.name2;
                            name2value = data.name2value;
                            name3 = data.name3;
                            name3value = data.name3value;

                            msg.what = GETDASHBOARDTOPSALES_SUCCESS;
                        } else {
                            desc = data.resDesc;

                            msg.what = GETDASHBOARDTOPSALES_ERROR;
                        }
                    } else {
                        msg.what = GETDASHBOARDTOPSALES_UNABLE;
                    }

                    threadHandler.sendMessage(msg);

                } catch (Exception ex) {

                    msg.what = GETDASHBOARDTOPSALES_FAIL;

                    threadHandler.sendMessage(msg);

                    ex.printStackTrace();

                }
            }
        };
        t.start();
    }

    /**
     * Fetches only the fourth summary pair and ends the first-load chain.
     */
    public void GetDashboardTopCategory() {

        if (t != null) {
            if (t.isAlive()) {
                t.interrupt();
            }
        }

        t = new Thread() {

            public void run() {

                Message msg = new Message();

                try {

                    String res = Utils.GetHttp("" + Common.LINK_URL2, "/Report/GetDashboardTopCategory",
                            new String[][]{{"userid", "" + UserAuthen.userid}, {"password", UserAuthen.password}, {"merchantid", "" + UserAuthen.merchantid}},
                            new String[][]{});

                    if (res != null && res.length() != 0) {

                        Gson gson = new Gson();
                        DashboardDetailModel data = gson.fromJson(res, DashboardDetailModel.class);

                        resCode = data.resCode;
                        if (data.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                            // Only the fourth pair is written, so pairs from top sales stay as
                            // they are.
                            name4 = data.name4;
                            name4value = data.name4value;

                            msg.what = GETDASHBOARDTOPCATEGORY_SUCCESS;
                        } else {
                            desc = data.resDesc;

                            msg.what = GETDASHBOARDTOPCATEGORY_ERROR;
                        }
                    } else {
                        msg.what = GETDASHBOARDTOPCATEGORY_UNABLE;
                    }

                    threadHandler.sendMessage(msg);

                } catch (Exception ex) {

                    msg.what = GETDASHBOARDTOPCATEGORY_FAIL;

                    threadHandler.sendMessage(msg);

                    ex.printStackTrace();

                }
            }
        };
        t.start();
    }

    /**
     * Requests one page of movement rows: phase1 shows the progress dialog and reset starts again
     * from page 1. Nothing happens while a request is in flight or after the last page.
     */
    public void GetMovementList(boolean phase1, boolean reset) {

        if (flag_movementloading == false && loadmore == true) {
            // The flag is set before the thread starts, so a scroll event that comes while it
            // starts cannot queue a second request.
            flag_movementloading = true;

            if (t != null) {
                if (t.isAlive()) {
                    t.interrupt();
                }
            }

            if (phase1 == true) {
                //show progress dialog
                pbarDialog.show();
            }

            t = new Thread() {

                public void run() {

                    Message msg = new Message();

                    // The page counter is reset in the request thread, just before the next page
                    // number is worked out from it.
                    if (reset == true) {
                        page = 0;
                    }

                    // With page 0, this asks for page 1.
                    int newpage = page + 1;

                    try {

                        // This request goes to Common.LINK_URL as a POST, with the method name and
                        // version as extra values.
                        String res = Utils.postHttp("" + Common.LINK_URL,
                                new String[][]{{"method", "GETMOVEMENTLIST"}, {"version", Common.VERSION}, {"userid", "" + UserAuthen.userid}, {"password", UserAuthen.password}, {"merchantid", "" + UserAuthen.merchantid}, {"movementtype", "" + movementtype}, {"page", "" + newpage}, {"pagesize", "" + pagesize}});

                        // MovementListModel fills resCode, resDesc, movement, pageno and totalpage
                        // from the raw response.
                        MovementListModel data = new MovementListModel();
                        data.original = res;
                        data.parse();

                        if (res != null && res.length() != 0) {

                            if (data.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                                // threadHandler clears the old list, for a reset, and adds these
                                // rows on the main thread, only after a successful response, so a
                                // failed reset keeps the rows already shown.
                                msg.obj = data.movement;
                                // The rows travel in the message, and the handler adds them on its
                                // own thread rather than here.
                                msg.arg1 = reset ? 1 : 0;

                                // page moves forward only on success, so after a failed request
                                // the next one asks for the same page.
                                page = newpage;
                                // With totalpage 3, the request that returns pageno 3 stops
                                // further paging until a reload sets loadmore again.
                                if (data.totalpage == data.pageno) {
                                    loadmore = false;
                                }

                                // The title follows movementtype 1 to 4; any other value gets the
                                // plain movement title.
                                if(movementtype == 1) {
                                    movementname = getString(R.string.productmovementtoday);
                                } else if(movementtype == 2) {
                                    movementname = getString(R.string.productmovemet7days);
                                } else if(movementtype == 3) {
                                    movementname = getString(R.string.productmovement1month);
                                } else if(movementtype == 4) {
                                    movementname = getString(R.string.productmovement3months);
                                } else {
                                    movementname = getString(R.string.productmovement);
                                }

                                msg.what = GETMOVEMENT_SUCCESS;
                            } else {
                                desc = data.resDesc;

                                msg.what = GETMOVEMENT_ERROR;
                            }
                        } else {
                            msg.what = GETMOVEMENT_UNABLE;
                        }

                        threadHandler.sendMessage(msg);

                    } catch (Exception ex) {

                        msg.what = GETMOVEMENT_FAIL;

                        threadHandler.sendMessage(msg);

                        ex.printStackTrace();

                    }
                }
            };
            t.start();
        }
    }

    /**
     * Fetches the stock pie data into piechart and stockname and posts a GETSTOCK code.
     */
    public void GetDashboardStockGraph(boolean phase1) {

        if (t != null) {
            if (t.isAlive()) {
                t.interrupt();
            }

        }

        t = new Thread() {

            public void run() {

                Message msg = new Message();

                try {

                    String res = Utils.GetHttp("" + Common.LINK_URL2, "/Report/GetDashboardStockGraph",
                            new String[][]{{"userid", "" + UserAuthen.userid}, {"password", UserAuthen.password}, {"merchantid", "" + UserAuthen.merchantid}},
                            new String[][]{});

                    if (res != null && res.length() != 0) {

                        Gson gson = new Gson();
                        PieChartModel data = gson.fromJson(res, PieChartModel.class);

                        // A non-success resCode becomes ERROR; desc is kept, although the stock
                        // failure case shows only a general toast.
                        if (data.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                            piechart = data.list;
                            stockname = data.name;

                            msg.what = GETSTOCK_SUCCESS;
                        } else {
                            desc = data.resDesc;

                            msg.what = GETSTOCK_ERROR;
                        }
                    } else {
                        msg.what = GETSTOCK_UNABLE;
                    }

                    threadHandler.sendMessage(msg);

                } catch (Exception ex) {

                    msg.what = GETSTOCK_FAIL;

                    threadHandler.sendMessage(msg);

                    ex.printStackTrace();

                }
            }
        };
        t.start();
    }

    /**
     * Posts the same GETSTOCK codes and fills the same piechart and stockname fields as the stock
     * graph request, so the handler draws either source the same way.
     */
    public void GetDashboardCategoryGraph(boolean phase1) {

        if (t != null) {
            if (t.isAlive()) {
                t.interrupt();
            }

        }

        t = new Thread() {

            public void run() {

                Message msg = new Message();

                try {

                    String res = Utils.GetHttp("" + Common.LINK_URL2, "/Report/GetDashboardCategoryGraph",
                            new String[][]{{"userid", "" + UserAuthen.userid}, {"password", UserAuthen.password}, {"merchantid", "" + UserAuthen.merchantid}},
                            new String[][]{});

                    if (res != null && res.length() != 0) {

                        Gson gson = new Gson();
                        PieChartModel data = gson.fromJson(res, PieChartModel.class);

                        if (data.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                            piechart = data.list;
                            stockname = data.name;

                            msg.what = GETSTOCK_SUCCESS;
                        } else {
                            desc = data.resDesc;

                            msg.what = GETSTOCK_ERROR;
                        }
                    } else {
                        msg.what = GETSTOCK_UNABLE;
                    }

                    threadHandler.sendMessage(msg);

                } catch (Exception ex) {

                    msg.what = GETSTOCK_FAIL;

                    threadHandler.sendMessage(msg);

                    ex.printStackTrace();

                }
            }
        };
        t.start();
    }

    /**
     * Fetches the sales line data for the current type and graphcount into barchart and salesname
     * and posts a GETSALES code.
     */
    public void GetDashboardSalesGraph(boolean phase1) {

        if (t != null) {
            if (t.isAlive()) {
                t.interrupt();
            }

        }

        t = new Thread() {

            public void run() {

                Message msg = new Message();

                try {

                    // type and graphcount are read when this thread runs, so a change made before
                    // it runs is used.
                    String res = Utils.GetHttp("" + Common.LINK_URL2, "/Report/GetDashboardSalesGraph",
                            new String[][]{{"userid", "" + UserAuthen.userid}, {"password", UserAuthen.password}, {"merchantid", "" + UserAuthen.merchantid}},
                            new String[][]{{"type", "" + type}, {"graphcount", "" + graphcount}});

                    if (res != null && res.length() != 0) {

                        Gson gson = new Gson();
                        BarChartModel data = gson.fromJson(res, BarChartModel.class);

                        if (data.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                            // barchart is replaced only on success, so after a failure setSellData
                            // is not called and the old chart stays on screen.
                            barchart = data.list;
                            salesname = data.name;

                            msg.what = GETSALES_SUCCESS;
                        } else {
                            desc = data.resDesc;

                            msg.what = GETSALES_ERROR;
                        }
                    } else {
                        msg.what = GETSALES_UNABLE;
                    }

                    threadHandler.sendMessage(msg);

                } catch (Exception ex) {

                    msg.what = GETSALES_FAIL;

                    threadHandler.sendMessage(msg);

                    ex.printStackTrace();

                }
            }
        };
        t.start();
    }

    /**
     * Sends INSTALLMOBILEPACKAGE to the server; a success restarts the first-load chain through
     * the handler.
     */
    public void InstallPackage(boolean phase1) {

        if (t != null) {
            if (t.isAlive()) {
                t.interrupt();
            }
        }

        // The dialog is shown before the thread starts and is dismissed when its message is
        // handled.
        if (phase1 == true) {
            //show progress dialog
            pbarDialog.show();
        }

        t = new Thread() {

            public void run() {

                Message msg = new Message();

                try {

                    String res = Utils.postHttp("" + Common.LINK_URL,
                            new String[][]{{"method", "INSTALLMOBILEPACKAGE"}, {"version", Common.VERSION}, {"userid", "" + UserAuthen.userid}, {"password", UserAuthen.password}, {"merchantid", "" + UserAuthen.merchantid}});

                    // RequestModel fills resCode and resDesc from the raw response.
                    RequestModel data = new RequestModel();
                    data.original = res;
                    data.parse();

                    if (res != null && res.length() != 0) {

                        if (data.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                            // Success posts INSTALL_SUCCESS, whose handler case sets firstload and
                            // reloads the movement list from page 1.
                            msg.what = INSTALL_SUCCESS;
                        } else {
                            desc = data.resDesc;

                            msg.what = INSTALL_ERROR;
                        }
                    } else {
                        msg.what = INSTALL_UNABLE;
                    }

                    threadHandler.sendMessage(msg);

                } catch (Exception ex) {

                    msg.what = INSTALL_FAIL;

                    threadHandler.sendMessage(msg);

                    ex.printStackTrace();

                }
            }
        };
        t.start();

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed to onButtonPressed while the fragment is attached.
         */
        void onFragmentInteraction(Uri uri);
    }

}
