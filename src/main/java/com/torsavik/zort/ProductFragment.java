/*
 * Loads the current merchant's products from the server page by page into a ListView, with a
 * quick-search box, pull-to-refresh, ways to add a product and an error area that can offer to
 * activate or extend a package. Every list load goes through GetProductList, which posts
 * GETPRODUCTLIST on a background thread. That thread reports back through threadHandler, which
 * updates the shared productArray, the adapter and the visibility of the list, empty and error
 * views on the main thread. The fields page, loadmore, flag_loading, clearlist and reload hold the
 * paging state. A search, a refresh or a return from adding a product resets them to page 0 before
 * loading, and scrolling to the bottom asks for the next page. A reset asked for during a load
 * runs after threadHandler handles its next message.
 */
package com.torsavik.zort;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.ProductListModel;
import com.torsavik.json.ProductModel;
import com.torsavik.json.RequestModel;
import com.torsavik.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class ProductFragment extends Fragment
{
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * One spinner dialog shared by list loads and package installs; threadHandler dismisses it on
     * every message it receives.
     */
    private ProgressDialog pbarDialog;
    /**
     * Codes the worker threads post to threadHandler: 10 to 13 for list loads and 20 to 23 for
     * installs, each set meaning success, exception, empty response and server error, in that
     * order.
     */
    private static final int GETPRODUCT_SUCCESS = 10;
    private static final int GETPRODUCT_FAIL = 11;
    private static final int GETPRODUCT_UNABLE = 12;
    private static final int GETPRODUCT_ERROR = 13;
    private static final int INSTALL_SUCCESS = 20;
    private static final int INSTALL_FAIL = 21;
    private static final int INSTALL_UNABLE = 22;
    private static final int INSTALL_ERROR = 23;
    /**
     * Written by the worker thread before it posts its message and read by threadHandler when
     * choosing the error text and the package button.
     */
    public String resCode = "";
    public String desc = "";
    /**
     * The last page number that loaded successfully for the current result, so 0 means nothing has
     * loaded since the last reset. A load asks for page + 1: after the first success page is 1,
     * and the next scroll asks for page 2.
     */
    int page = 0;
    int pagesize = 20;
    /**
     * True from the moment a list load starts until threadHandler receives its result; while set,
     * GetProductList starts no new list load.
     */
    boolean flag_loading = false;
    /**
     * Turns false once the server reports the last page and back to true on any reset, so
     * scrolling past the last page sends no more requests.
     */
    boolean loadmore = true;
    /**
     * Sent to the server as 0 or 1 with quicksearchtext; threadHandler also uses it to pick which
     * empty view to show.
     */
    int isquicksearch = 0;
    String quicksearchtext = "";
    boolean clearlist = false;
    /**
     * Set when a search or refresh is asked for while a list load is running; threadHandler checks
     * it after each message and runs the search again.
     */
    boolean reload = false;
    /**
     * Request code passed with AddProductActivity and matched in onActivityResult.
     */
    int ADD_PRODUCT = 301;


    /**
     * The same list object is handed to ProductAdapter, so changes made here in threadHandler
     * become visible rows after notifyDataSetChanged.
     */
    private ArrayList productArray;
    ProductAdapter productadapter;
    ListView productlist;
    /**
     * Total count reported by the server on the last successful load; it stays 0.00 until then and
     * is shown through Utils.setDecimalformat_forquantity.
     */
    double COUNT = 0.00;
    FrameLayout productempty;
    TextView createproducthere,emptyText,emptyAuthText,transactionproductlistcount;
    EditText editproductsearch;
    ImageView imagenodata;
    Button clearbtn;
    LinearLayout nodataview;
    LinearLayout header;
    LinearLayout scrollmain, autharea;
    SwipeRefreshLayout pullToRefreshview;
    public ProductFragment()
    {
        // Required empty public constructor
    }
    /**
     * Stores both strings in the argument bundle, where they survive the fragment being recreated
     * and are read again in onCreate.
     */
    public static ProductFragment newInstance(String param1, String param2) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance and not cancelable, so while it shows, the user cannot
        // interact with the screen until a result message dismisses it.
        pbarDialog = new ProgressDialog(getActivity());
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The keyboard is hidden both when the tab comes into view and when it leaves, so it never
        // stays open over the list.
        hideSoftKeyBoard();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        hideSoftKeyBoard();
    }
    /**
     * Hides the keyboard only when the input method is taking text. Any exception, such as one
     * from a null current focus or a missing activity, is caught and ignored, so onResume and
     * onPause go on.
     */
    private void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Locale locale;
        // A lang of en, after trimming and lowercasing, selects English; any other value selects
        // Thai.
        if (UserAuthen.lang.trim().toLowerCase().equals("en"))
        {
            // ENG
            locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getActivity().getResources().getConfiguration();
            config.locale = locale;
            // The locale is set as the JVM default and on the activity's resource configuration
            // before the layout is inflated, so this view and the later getString calls use that
            // language.
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
        } else {
            // TH
            locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getActivity().getResources().getConfiguration();
            config.locale = locale;
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());

        }


        View fragmentView = inflater.inflate(R.layout.fragment_product, container, false);

        pullToRefreshview = (SwipeRefreshLayout) fragmentView.findViewById(R.id.pullToRefresh);
        pullToRefreshview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull clears the search box, hides the keyboard and reloads page 1 of the full
                // list through performSearch with empty text.
                editproductsearch.setText("");
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                performSearch("");
                // The swipe indicator stops at once; the load's progress is shown by the blocking
                // spinner that GetProductList opens instead.
                pullToRefreshview.setRefreshing(false);
            }

        });
        editproductsearch=(EditText)fragmentView.findViewById(R.id.editproductsearch);
        editproductsearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Only the keyboard's search action runs a search; returning true for it consumes
                // the event, and other actions return false and are left to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {

                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                    performSearch(editproductsearch.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        clearbtn=(Button)fragmentView.findViewById(R.id.clearbtn);
        clearbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editproductsearch.setText("");
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                // The box was just cleared, so this searches with empty text, which performSearch
                // turns into a full list reload.
                performSearch(editproductsearch.getText().toString());
            }
        });

        editproductsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the search box holds at least one
                // character.
                if (s.length() == 0)
                {
                    clearbtn.setVisibility(View.GONE);
                } else
                {
                    clearbtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        emptyText= (TextView) fragmentView.findViewById(R.id.emptyText);
        nodataview= (LinearLayout) fragmentView.findViewById(R.id.nodataview);
        header=(LinearLayout)fragmentView.findViewById(R.id.header);

        productempty= (FrameLayout) fragmentView.findViewById(R.id.productempty);

        imagenodata = (ImageView)fragmentView.findViewById(R.id.imagenodata);
        imagenodata.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Addproduct();
            }
        });

        createproducthere = (TextView)fragmentView.findViewById(R.id.createproducthere);
        createproducthere.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Addproduct();
            }
        });

        transactionproductlistcount= (TextView) fragmentView.findViewById(R.id.transactionproductlistcount);
        // Shows the count before any load; COUNT is 0.00 at this point in a new fragment instance.
        transactionproductlistcount.setText(getString(R.string.quantity)+" "+Utils.setDecimalformat_forquantity(COUNT)+" "+getString(R.string.transaction));

        productlist= (ListView) fragmentView.findViewById(R.id.productlist);
        // Tapping a row opens ProductDetailActivity only when UserAuthen.showproductoverview is
        // on; otherwise no item click listener is set at all.
        if(UserAuthen.showproductoverview == true)
        {
            productlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id)
                {
                    // position indexes the shared productArray, which holds the same rows as the
                    // adapter.
                    ProductModel item = (ProductModel) productArray.get(position);
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra("productid", item.id);
                    startActivity(intent);
                }
            });
        }
        // The list is created fresh each time the view is built, and the adapter wraps that same
        // object rather than a copy.
        productArray = new ArrayList();
        productadapter = new ProductAdapter(getActivity(), R.layout.productrow, productArray);
        productlist.setAdapter(productadapter);
        productlist.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The last row is visible when the first visible index plus the visible count
                // equals the total: with 20 rows, showing rows 12 to 19 gives 12 + 8 = 20. The
                // nonzero total keeps an empty list from loading, and loads from here show no
                // spinner.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount != 0)
                {
                    if (flag_loading == false)
                    {
                        GetProductList(false);
                    }
                }
            }
        });


        scrollmain = (LinearLayout) fragmentView.findViewById(R.id.scrollmain);
        autharea = (LinearLayout) fragmentView.findViewById(R.id.autharea);
        emptyAuthText = (TextView) fragmentView.findViewById(R.id.emptyAuthText);

        FloatingActionButton fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Addproduct();
            }
        });
        // Without permission to add products the button is hidden, though the empty-state image
        // and text still call Addproduct.
        if (UserAuthen.addproduct == false)
        {
            fab.setVisibility(View.GONE);
        }
        // The first page loads as soon as the view exists, with the blocking spinner shown; a view
        // built again starts from page 1 with its new, empty list.
        page = 0;
        loadmore = true;
        GetProductList(true);
        return fragmentView;
    }
    /**
     * The result comes back to onActivityResult under ADD_PRODUCT, where a refresh flag reloads
     * the list.
     */
    public void Addproduct()
    {
        Intent intent = new Intent(getActivity(), AddProductActivity.class);
        startActivityForResult(intent,ADD_PRODUCT);
    }
    /**
     * Forwards the uri only while a host is attached, since onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host activity must implement OnFragmentInteractionListener; if not, attaching
            // fails with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK from the add-product screen carrying refresh true clears the search and
        // reloads page 1 with the spinner; any other result leaves the list as it is.
        if (requestCode == ADD_PRODUCT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                boolean refresh = data.getBooleanExtra("refresh",false);
                if (refresh)
                {
                    editproductsearch.setText("");
                    isquicksearch = 0;
                    quicksearchtext = "";
                    page = 0;
                    clearlist = true;
                    loadmore = true;
                    GetProductList(true);
                }
            }
        }
    }
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }
    public void performSearch(String quicksearchtext)
    {
        // Text that is empty or only whitespace counts as no search and sends isquicksearch 0 with
        // empty text. Both branches reset to page 0 with clearlist and loadmore set, so the first
        // page of the new result replaces the old rows.
        if (quicksearchtext.trim().length() == 0)
        {
            isquicksearch = 0;
            this.quicksearchtext = "";
            page = 0;
            clearlist = true;
            loadmore = true;
            GetProductList(true);
        }
        else
        {
            isquicksearch = 1;
            this.quicksearchtext = quicksearchtext;
            page = 0;
            clearlist = true;
            loadmore = true;
            GetProductList(true);
        }
    }
    Thread loadThread;
    public void GetProductList(final boolean showprogress)
    {
        // A list load starts only when none is running and more pages remain.
        if (flag_loading == false && loadmore == true)
        {
            // Set before the thread starts, so the many onScroll callbacks that follow cannot
            // start a second load for the same page.
            flag_loading = true;
            // A thread still alive in loadThread, whether a list load or an install, is
            // interrupted before the field is pointed at the new thread.
            if (loadThread != null)
            {
                if (loadThread.isAlive())
                {
                    loadThread.interrupt();
                }
            }
            if (showprogress)
            {
                pbarDialog.show();
            }
            // The worker does only the network request and parsing; every view change is left to
            // threadHandler on the main thread.
            loadThread = new Thread()
            {
                public void run()
                {
                    Message msg = new Message();
                    // page requested by this load, captured once
                    int nextpage = page + 1;
                    try
                    {
                        // Each request carries the UserAuthen credentials, the page, pagesize (20
                        // rows) and the search mode and text. For example, a search for tea on the
                        // first page sends page 1, isquicksearch 1 and quicksearchtext tea.
                        String response = Utils.postHttp(Common.LINK_URL + "", new String[][]{{"method",
                                "GETPRODUCTLIST"}, {"version", Common.VERSION},
                                {"userid", UserAuthen.userid + ""},
                                {"password", UserAuthen.password},
                                {"merchantid", UserAuthen.merchantid + ""},
                                {"page", nextpage + ""},
                                {"pagesize", pagesize + ""},
                                {"isquicksearch", isquicksearch + ""},
                                {"quicksearchtext", quicksearchtext + ""}});
                        ProductListModel jsonModel = new ProductListModel();
                        jsonModel.original = response;
                        jsonModel.parse();
                        // parse runs before this check. A null or empty response becomes
                        // GETPRODUCT_UNABLE, and an exception anywhere in the request or parsing
                        // becomes GETPRODUCT_FAIL instead.
                        if (response == null || response.length() == 0)
                        {
                            msg.what = GETPRODUCT_UNABLE;
                        }
                        else
                        {
                            resCode = jsonModel.resCode;
                            if (jsonModel.resCode.equalsIgnoreCase(Common.SUCCESS_CODE))
                            {
                                // clearlist is set by a new search or a refresh so the first page
                                // of the new result replaces the old rows instead of being
                                // appended. threadHandler does that on the main thread and resets
                                // it after any list result.
                                msg.obj = jsonModel.product;
                                COUNT = jsonModel.countlist;
                                // page advances only on success, so a page that fails is asked for
                                // again on the next scroll.
                                page = nextpage;
                                // When the page just returned is the last, for example totalpage 3
                                // and pageno 3, loadmore turns false and further scroll triggers
                                // do nothing until a reset.
                                if (jsonModel.totalpage == jsonModel.pageno)
                                {
                                    loadmore = false;
                                }
                                msg.what = GETPRODUCT_SUCCESS;
                            }
                            else
                            {
                                desc = jsonModel.resDesc;
                                msg.what = GETPRODUCT_ERROR;
                            }
                        }
                        // Hands the result code, and the rows on success, to threadHandler;
                        // flag_loading stays set until it is processed there.
                        threadHandler.sendMessage(msg);

                    }
                    catch (Exception ex)
                    {
                        msg.what = GETPRODUCT_FAIL;
                        threadHandler.sendMessage(msg);
                        ex.printStackTrace();
                    }
                }
            };
            loadThread.start();
        }
        else if (flag_loading && clearlist)
        {
            // A call that wants the list replaced while a load is running is remembered and run
            // after that load reports back. A scroll call, which does not set clearlist, is simply
            // dropped, and so is any call after the last page.
            reload = true;
        }
    }
    /**
     * Asks the server to install the mobile package for the merchant; the activate button shown
     * for PACKAGE_CODE calls it. It shares loadThread and the spinner with list loads but leaves
     * flag_loading alone, and it reports back through the INSTALL messages.
     */
    public void InstallPackage(final boolean showprogress)
    {
        if (loadThread != null)
        {
            if (loadThread.isAlive())
            {
                loadThread.interrupt();
            }
        }
        if (showprogress)
        {
            pbarDialog.show();
        }
        loadThread = new Thread()
        {
            public void run()
            {
                Message errormessage = new Message();
                try
                {
                    String response = Utils.postHttp(Common.LINK_URL + "", new String[][]{{"method",
                            "INSTALLMOBILEPACKAGE"}, {"version", Common.VERSION},
                            {"userid", UserAuthen.userid + ""},
                            {"password", UserAuthen.password},
                            {"merchantid", UserAuthen.merchantid + ""}
                    });
                    RequestModel jsonModel = new RequestModel();
                    jsonModel.original = response;
                    jsonModel.parse();
                    if (response == null || response.length() == 0)
                    {
                        errormessage.what = INSTALL_UNABLE;
                    }
                    else
                    {
                        // The install is reported as successful only when the server's code
                        // matches Common.SUCCESS_CODE; otherwise its description is kept in desc
                        // for the toast.
                        if (jsonModel.resCode.equalsIgnoreCase(Common.SUCCESS_CODE))
                        {
                            errormessage.what = INSTALL_SUCCESS;
                        }
                        else
                        {
                            desc = jsonModel.resDesc;
                            errormessage.what = INSTALL_ERROR;
                        }
                    }
                    threadHandler.sendMessage(errormessage);
                }
                catch (Exception ex)
                {
                    errormessage.what = INSTALL_FAIL;
                    threadHandler.sendMessage(errormessage);
                    ex.printStackTrace();
                }
            }
        };
        loadThread.start();
    }
    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that created the fragment. Both worker threads post here.
     */
    Handler threadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // Dismissed on every message, even when the spinner was never shown for that load;
                // any exception from dismiss is ignored.
                pbarDialog.dismiss();
            }
            catch (Exception ex)
            {

            }
            // A load that answers after the user has left this tab has no screen to show; loading
            // is released for when the view is built again.
            if (!isAdded())
            {
                flag_loading = false;
                return;
            }
            switch (msg.what)
            {
                // The load thread hands over the rows, which are put into productArray here
                // before visibility, the count text and the adapter are updated. An empty result
                // shows the no-data view for the plain list, but keeps the product frame for a
                // search with no matches.
                case GETPRODUCT_SUCCESS:
                    // Cleared first, so the next scroll to the bottom can start the following
                    // page.
                    flag_loading = false;
                    if (clearlist == true)
                    {
                        productArray.clear();
                    }
                    // The rows from the worker are appended, after the old ones are removed when
                    // clearlist was set; resetting clearlist afterwards makes later pages append.
                    productArray.addAll((ArrayList) msg.obj);
                    clearlist = false;
                    if (productArray.size() > 0)
                    {
                        productempty.setVisibility(View.VISIBLE);
                        productlist.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        nodataview.setVisibility(View.GONE);
                        // The count text is refreshed from COUNT, which the worker wrote just
                        // before posting this message.
                        transactionproductlistcount.setText(getString(R.string.quantity)+" "+Utils.setDecimalformat_forquantity(COUNT)+" "+getString(R.string.transaction));
                        transactionproductlistcount.setVisibility(View.VISIBLE);
                        header.setVisibility(View.VISIBLE);
                        productadapter.notifyDataSetChanged();
                    }
                    else
                    {
                        productlist.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        // With no search active, an empty result means there are no products at
                        // all, so the no-data view replaces the product frame. During a search the
                        // frame stays, and only emptyText reports no matches.
                        if (isquicksearch == 0)
                        {
                            productempty.setVisibility(View.GONE);
                            nodataview.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            productempty.setVisibility(View.VISIBLE);
                            nodataview.setVisibility(View.GONE);
                        }
                        transactionproductlistcount.setVisibility(View.GONE); // hide count ผลลัพธ์
                        header.setVisibility(View.GONE); // hide "หัวข้อ"
                    }
                    // Any success, even an empty one, brings the main content back in place of the
                    // error area and clears its text.
                    scrollmain.setVisibility(View.VISIBLE);
                    autharea.setVisibility(View.GONE);
                    emptyAuthText.setText("");
                    break;
                case GETPRODUCT_FAIL:
                    flag_loading = false;
                    clearlist = false;
                    // page is still 0 when no page has loaded since the last reset, so the whole
                    // content gives way to the error area. After a page has loaded, only the toast
                    // shows and the loaded rows stay.
                    if (page == 0)
                    {
                        scrollmain.setVisibility(View.GONE);
                        autharea.setVisibility(View.VISIBLE);
                        emptyAuthText.setText(getString(R.string.error_connection));
                    }
                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                // An empty response is treated exactly like a failed connection, with the same
                // texts.
                case GETPRODUCT_UNABLE:
                    flag_loading = false;
                    clearlist = false;
                    if (page == 0)
                    {
                        scrollmain.setVisibility(View.GONE);
                        autharea.setVisibility(View.VISIBLE);
                        emptyAuthText.setText(getString(R.string.error_connection));
                    }
                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETPRODUCT_ERROR:
                    flag_loading = false;
                    clearlist = false;
                    if (page == 0)
                    {
                        scrollmain.setVisibility(View.GONE);
                        autharea.setVisibility(View.VISIBLE);
                        emptyAuthText.setText(desc);
                        // Three server codes put a button in the error area. PACKAGE_CODE and
                        // OTHERPACKAGE_CODE label it activate, and EXPIRED_CODE labels it extend.
                        // Only PACKAGE_CODE installs in the app through InstallPackage; the other
                        // two open WebViewActivity on Common.PACKAGEPAGE, and any other code hides
                        // the button.
                        if (resCode.equalsIgnoreCase(Common.PACKAGE_CODE))
                        {
                            // The button is found through the activity's view tree, not through
                            // the fragment's own view.
                            Button packagebutton = (Button) getActivity().findViewById(R.id.packagebutton);
                            packagebutton.setText(getString(R.string.activate));
                            packagebutton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    InstallPackage(true);
                                }
                            });
                            packagebutton.setVisibility(View.VISIBLE);
                        }
                        else if (resCode.equalsIgnoreCase(Common.EXPIRED_CODE))
                        {
                            Button packagebutton = (Button) getActivity().findViewById(R.id.packagebutton);
                            packagebutton.setText(getString(R.string.extend));
                            packagebutton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    intent.putExtra("rturl",Common.PACKAGEPAGE);
                                    startActivity(intent);
                                }
                            });
                            packagebutton.setVisibility(View.VISIBLE);
                        }
                        else if (resCode.equalsIgnoreCase(Common.OTHERPACKAGE_CODE))
                        {
                            Button packagebutton = (Button) getActivity().findViewById(R.id.packagebutton);
                            packagebutton.setText(getString(R.string.activate));
                            packagebutton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    intent.putExtra("rturl",Common.PACKAGEPAGE);
                                    startActivity(intent);
                                }
                            });
                            packagebutton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Button packagebutton = (Button) getActivity().findViewById(R.id.packagebutton);
                            packagebutton.setVisibility(View.GONE);
                        }
                    }
                    // The server's description is shown as a toast for every server error,
                    // whichever page failed.
                    Toast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                    break;
                case INSTALL_SUCCESS:
                    // After a successful install the list load runs again without a spinner. It
                    // still passes the guard in GetProductList, so it starts only when no load is
                    // running and loadmore is true.
                    GetProductList(false);
                    break;
                case INSTALL_FAIL:
                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case INSTALL_UNABLE:
                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case INSTALL_ERROR:
                    Toast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                    break;
            }
            // A search or refresh asked for while the last load was running runs now.
            if (reload)
            {
                reload = false;
                performSearch(quicksearchtext);
            }
        }
    };
    /**
     * This adapter uses the same list as productArray, so rows that threadHandler adds show up
     * after notifyDataSetChanged.
     */
    public class ProductAdapter extends ArrayAdapter<ProductModel>
    {
        public ProductModel currentitems;
        private ArrayList items;

        @Override
        public int getCount()
        {
            // Counts the shared list directly, so rows added in threadHandler are counted as soon
            // as the adapter is notified.
            return items.size();
        }

        /**
         * items is the same list the caller passes, productArray here, and it is kept for getCount
         * and getView.
         */
        public ProductAdapter(Context context, int textViewResourceId, ArrayList items)
        {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        public ProductModel getItems()
        {
            return currentitems;
        }

        /**
         * Reuses the recycled row when one is given and inflates productrow otherwise. Every field
         * is then set again, hidden or filled, so a reused row keeps nothing from its previous
         * item.
         */
        public View getView(int pos, View view, ViewGroup parent)
        {
            if (view == null)
            {
                LayoutInflater vi = getActivity().getLayoutInflater();

                view = vi.inflate(R.layout.productrow, parent, false);
            }
            // When the list is empty, a blank model fills the row instead of indexing into the
            // empty list.
            ProductModel o = new ProductModel();
            if(items != null && items.size() > 0)
            {
                o = (ProductModel) items.get(pos);
            }

            ImageView product_img = (ImageView) view.findViewById(R.id.product_img);
            // A null path, an empty path or the literal text null all show the default image; any
            // other path is loaded by Picasso, scaled to fit inside the view.
            if (o.imagepath == null || o.imagepath.isEmpty() || o.imagepath.toLowerCase().equals("null"))
            {
                product_img.setImageResource(R.drawable.ic_default_img);
            }
            else
            {
                Picasso.get()
                        .load(o.imagepath)
                        .fit()
                        .centerInside()
                        .into(product_img);

            }

            TextView productcodetext = (TextView) view.findViewById(R.id.productcodetext);
            if (o.code ==null || o.code.isEmpty())
            {
                productcodetext.setVisibility(View.GONE);
            }
            else
            {
                productcodetext.setText(o.code);
                productcodetext.setVisibility(View.VISIBLE);
            }

            TextView productnametext = (TextView) view.findViewById(R.id.productnametext);
            productnametext.setText(o.name);

            {
                String unittext = "";
                if (o.unittext != null && o.unittext.trim().length() > 0)
                {
                    unittext = " " + o.unittext;
                }
                TextView stocktext = (TextView) view.findViewById(R.id.stocktext);
                // Products of type 0 show stock and available stock as formatted quantities
                // coloured by setcolorstock; any other type shows N/A for both figures.
                if (o.producttype == 0)
                {
                    stocktext.setText(Utils.setDecimalformat_forquantity(o.stock));
                    stocktext.setTextColor(setcolorstock(o.stock));
                }
                else
                {
                    stocktext.setText("N/A" );
                }
            }
            {
                TextView availablestocktext = (TextView) view.findViewById(R.id.availablestocktext);
                if (o.producttype == 0)
                {
                    availablestocktext.setText(Utils.setDecimalformat_forquantity(o.availablestock) );
                    availablestocktext.setTextColor(setcolorstock(o.availablestock));
                }
                else
                {

                    availablestocktext.setText("N/A" );

                }
            }


            return view;
        }
    }
    /**
     * Picks a text colour from a stock level: 0 or below gives colorTextVoid, above 0 and under 5
     * gives colorTextPending, and 5 or more keeps colorPrimary_greyish_brown. For example, 0 is
     * void, 3.5 is pending and 5 is the default colour.
     */
    private int setcolorstock(double stock)
    {

        int color = getResources().getColor(R.color.colorPrimary_greyish_brown);
        if (stock <= 0)
        {
            color = getResources().getColor(R.color.colorTextVoid);
        }
        else if (stock < 5)
        {
            color = getResources().getColor(R.color.colorTextPending);
        }

      return color;
    }
}
