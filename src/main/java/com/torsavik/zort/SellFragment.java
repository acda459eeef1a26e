/*
 * Shows transactions of type 2 as a paged, searchable list and opens screens to add one or view
 * one. GetTransactionList runs on a worker thread that posts a request for the next page with the
 * current search filter, then sends a code to threadHandler. On the main thread, threadHandler
 * updates sellArray, the adapter and the empty, error and package views. The fields page,
 * loadmore, flag_loading, clearlist and reload carry state between the scroll listener, search,
 * refresh, activity results, the worker thread and the handler. A search, a refresh or an OK
 * result with refresh set resets paging, so the next success replaces the list; reaching the
 * bottom of the list appends the following page.
 */
package com.torsavik.zort;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.RequestModel;
import com.torsavik.json.TransactionListModel;
import com.torsavik.json.TransactionModel;
import com.torsavik.model.TransactionStatus;
import com.torsavik.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SellFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SellFragment extends Fragment
{
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so onButtonPressed does
     * nothing while detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The same list object is handed to SellAdapter, so rows and click positions index it
     * directly; it is only changed on the main thread, in threadHandler.
     */
    private ArrayList sellArray;
    /**
     * Built once in onCreate and not cancelable, so it stays up until threadHandler dismisses it
     * when a worker thread reports back.
     */
    private ProgressDialog pbarDialog;
    SellAdapter selladapter;
    SwipeRefreshLayout pullToRefresh;
    ListView transactionlist;
    Button clearbtn;
    Typeface myfont;
    TextView emptyText,emptyAuthText,transactionlistcount;
    LinearLayout scrollmain,nodataview,createtransactionsell,autharea;

    FrameLayout productnoempty;

    EditText editsellsearch;

    /**
     * Codes a worker thread puts in Message.what for threadHandler: the 1x codes come from a list
     * load and the 2x codes from a package install. In each group, SUCCESS means the server
     * accepted the call, FAIL means an exception was thrown, UNABLE means an empty or null reply,
     * and ERROR means the server returned a non-success code.
     */
    final int GETTRANSACTION_SUCCESS = 10;
    final int GETTRANSACTION_FAIL = 11;
    final int GETTRANSACTION_UNABLE = 12;
    final int GETTRANSACTION_ERROR = 13;
    final int INSTALL_SUCCESS = 20;
    final int INSTALL_FAIL = 21;
    final int INSTALL_UNABLE = 22;
    final int INSTALL_ERROR = 23;
    /**
     * Holds the single worker thread; a list load and a package install both replace it,
     * interrupting the one before if it is still alive.
     */
    Thread t;
    /**
     * Written by the worker thread before it sends its message, and read by threadHandler to
     * choose the error text and the package button.
     */
    public String resCode="",desc="";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    static final int ADD_SELL = 101;
    static final int DETAIL_SELL = 103;

    /**
     * Number of the last page loaded since the last reset, where 0 means none yet. A load asks for
     * page + 1, and page advances only on success, so a failed page is asked for again by the next
     * scroll.
     */
    int page = 0;
    int pagesize = 20;
    /**
     * True from the start of a load until threadHandler handles its answer; GetTransactionList
     * starts nothing while it is set.
     */
    boolean flag_loading = false;
    /**
     * Cleared when the server reports that the page just loaded is the last one, and set again by
     * every reset.
     */
    boolean loadmore = true;
    /**
     * Sent to the server as 0 or 1 together with quicksearchtext; threadHandler also reads it to
     * choose which empty view to show.
     */
    int isquicksearch = 0;
    String quicksearchtext="";
    /**
     * Tells threadHandler to clear the list before adding the next successful page. reload stores
     * a reset that arrived while a load was still running.
     */
    boolean clearlist = false;
    boolean reload = false;
    /**
     * Total count reported by the server, shown in the count label rather than the number of rows
     * held.
     */
    double countlist = 0;


    public SellFragment()
    {
        // Required empty public constructor
    }
    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching fails
     * with a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            mListener = (SellFragment.OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SellFragment.
     */
    public static SellFragment newInstance(String param1, String param2)
    {
        // The two strings travel in the arguments Bundle so that onCreate can read them back.
        SellFragment fragment = new SellFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        {
            // Created here instead of in onCreateView, so one dialog serves every load and install
            // made by this fragment instance.
            pbarDialog = new ProgressDialog(getActivity());
            pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pbarDialog.setMessage("Loading...");
            pbarDialog.setCancelable(false);
        }
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        myfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/CSPraJad.ttf");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // UserAuthen.lang must be non-null here. "en" in any case, with surrounding spaces,
        // selects English, and every other value selects Thai. The locale is set before the layout
        // is inflated so that strings resolve in the chosen language.
        if (UserAuthen.lang.trim().toLowerCase().equals("en")) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getActivity().getResources().getConfiguration();
            config.locale = locale;
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());

        } else {
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getActivity().getResources().getConfiguration();
            config.locale = locale;
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sell, container, false);

        createtransactionsell = (LinearLayout) view.findViewById(R.id.createtransactionsell);
        createtransactionsell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createtransactionSell();
            }
        });

        // A pull clears the filter and reloads from the first page. The refresh indicator stops at
        // once because the progress dialog shows the load instead. editsellsearch is assigned
        // further down, which is fine because a pull can only happen after onCreateView has
        // finished.
        pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    editsellsearch.setText("");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    performSearch(editsellsearch.getText().toString());
                pullToRefresh.setRefreshing(false);
            }
        });

        editsellsearch = (EditText)view.findViewById(R.id.editsellsearch);
        editsellsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a search; any other action returns
                // false and falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    performSearch(editsellsearch.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        // Clearing the text also runs an unfiltered search, so the full list comes back.
        clearbtn = (Button) view.findViewById(R.id.clearbtn);
        clearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editsellsearch.setText("");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                performSearch(editsellsearch.getText().toString());
            }
        });
        editsellsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the box holds text; clearing the box from code
                // hides it too.
                if (s.length() == 0) {
                    clearbtn.setVisibility(View.GONE);
                } else {
                    clearbtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        emptyText = (TextView) view.findViewById(R.id.emptyText);
        transactionlistcount = (TextView) view.findViewById(R.id.transactionlistcount);
        nodataview = (LinearLayout)view.findViewById(R.id.nodata);
        productnoempty = (FrameLayout)view.findViewById(R.id.productnoempty);
        transactionlist = (ListView)view.findViewById(R.id.transactionlist);
        transactionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The adapter is backed by sellArray and no header rows are added, so the clicked
                // position is the index into sellArray.
                TransactionModel transaction = (TransactionModel) sellArray.get(position);

                Intent intent = new Intent(getActivity(), TransactionDetailActivity.class);
                intent.putExtra("transactionid", transaction.id);
                startActivityForResult(intent, DETAIL_SELL);
            }
        });
        sellArray = new ArrayList();
        selladapter = new SellAdapter(getActivity(), R.layout.transactionrow, sellArray);
        transactionlist.setAdapter(selladapter);
        transactionlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Do nothing
            }

            // firstVisibleItem + visibleItemCount == totalItemCount means the last row is on
            // screen. For example, rows 10 to 19 visible out of 20 gives 10 + 10 == 20.
            // totalItemCount != 0 keeps an empty list from triggering a load.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    if (totalItemCount != 0) {
                        if (!flag_loading) {
                            GetTransactionList(false);
                        }
                    }
                }
            }
        });

        scrollmain = (LinearLayout)view.findViewById(R.id.scrollmain);
        autharea = (LinearLayout) view.findViewById(R.id.autharea);
        emptyAuthText = (TextView) view.findViewById(R.id.emptyAuthText);

        // Both this button and the createtransactionsell layout open the add screen, but only this
        // button depends on the addsell permission.
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createtransactionSell();
            }
        });

        if(!UserAuthen.addsell){
            fab.setVisibility(View.GONE);
        }

        // The first page loads as soon as the view is built, with the spinner showing; a view built
        // again starts from page 1 with its new, empty list.
        page = 0;
        loadmore = true;
        GetTransactionList(true);


        return view;
    }

    /**
     * Type 2 matches the transactiontype sent in GetTransactionList, so a new entry belongs in
     * this list. The result comes back under ADD_SELL.
     */
    private void createtransactionSell() {
        Intent intent = new Intent(getActivity(), AddTransactionActivity.class);
        intent.putExtra("transactiontype",2);
        startActivityForResult(intent, ADD_SELL);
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
     * When no view has focus, getCurrentFocus returns null; the exception that follows is
     * swallowed, so the call simply does nothing.
     */
    private void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // An add or a detail screen that returns RESULT_OK with refresh true resets both the
        // search box and the filter, then reloads page 1 and replaces the list. Clearing the box
        // also hides the clear button through the text watcher.
        if (requestCode == ADD_SELL) {
            if ((resultCode == Activity.RESULT_OK) && data.getBooleanExtra("refresh", false)) {
                editsellsearch.setText("");

                isquicksearch = 0;
                quicksearchtext = "";
                page = 0;
                clearlist = true;
                loadmore = true;
                GetTransactionList(true);
            }
        }
        else if (requestCode == DETAIL_SELL)
        {
            if ((resultCode == Activity.RESULT_OK) && data.getBooleanExtra("refresh", false)) {
                editsellsearch.setText("");

                isquicksearch = 0;
                quicksearchtext = "";
                page = 0;
                clearlist = true;
                loadmore = true;
                GetTransactionList(true);
            }
        }
    }
    /**
     * Forwards to the host only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    /**
     * Draws one transactionrow per TransactionModel held in the shared list, reusing convertView
     * when the ListView passes one back.
     */
    public class SellAdapter extends ArrayAdapter<TransactionModel>
    {
        private ArrayList items;
        public TransactionModel currentitems;

        public SellAdapter(Context context, int textViewResourceId,
                            ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;

        }
        /**
         * Counts from the backing list that this fragment fills.
         */
        public int getCount() {
            // number of rows to display (of array only!)
            return items.size();
        }
        public TransactionModel getItems() {
            return currentitems;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                convertView = vi.inflate(R.layout.transactionrow, parent, false);
            }
            TransactionModel data = (TransactionModel) items.get(position);
            TextView typeText = (TextView) convertView.findViewById(R.id.transactionnametext);
            typeText.setText(data.number);

            TextView dateText = (TextView) convertView.findViewById(R.id.transactiondatetext);
            dateText.setText(data.transactiondate);

            TextView amountText = (TextView) convertView.findViewById(R.id.transactionamounttext);
            // The amount is formatted by Utils, and the baht sign is appended after it.
            amountText.setText(Utils.setDecimalformat_forquantity(data.amount)+" ฿");



            RelativeLayout transactioncustomerlayout = (RelativeLayout)convertView.findViewById(R.id.transactioncustomerlayout);

            // The customer and status block is hidden only when both customername and
            // paymentstatustext are null or blank; if either one has text, the whole block is
            // shown.
            if(((data.customername==null) || (data.customername.trim().length()==0)) && ((data.paymentstatustext==null) || (data.paymentstatustext.trim().length()==0))){
                transactioncustomerlayout.setVisibility(View.GONE);
            }else{
                transactioncustomerlayout.setVisibility(View.VISIBLE);

                TextView customernameText = (TextView) convertView.findViewById(R.id.customernametext);
                if(data.customername==null || data.customername.isEmpty()){
                    customernameText.setText("");
                }else{
                    customernameText.setText(getText(R.string.customer_c)+" "+data.customername);
                }

                // The TransactionStatus built on this line is replaced by the one returned by
                // Utils on the next line. That result is worked out from status, amount, paid
                // amount and advance payment, and supplies a text and two color resource ids.
                TransactionStatus pst = new TransactionStatus();
                pst = Utils.mapPaymentTransactionColor(data.status,data.amount,data.paymentamount,data.advancepaymentamount);

                TextView paymentStatusText = (TextView) convertView.findViewById(R.id.paymentstatustext);
                paymentStatusText.setText(pst.textid);
                paymentStatusText.setTextColor(getResources().getColor(pst.textcolor));
                paymentStatusText.setBackground(Utils.SetBackgroundRounded(getResources().getColor(pst.backgroundcolor)));

                // The sales channel line and the customer line each stay blank when their field is
                // null or empty, even while the block is visible.
                TextView saleschannel = (TextView) convertView.findViewById(R.id.saleschannel);
                if(data.saleschannel==null || data.saleschannel.isEmpty()){
                    saleschannel.setText("");
                }else{
                    saleschannel.setText(getText(R.string.saleschannel_r)+" : "+data.saleschannel);
                }

                TextView producttext = (TextView) convertView.findViewById(R.id.product_text);
                producttext.setText(getText(R.string.product));

                //mapping order status
                TransactionStatus multis = Utils.mapTransactionColor(data.status,data.havestockmovement);

                // The second badge is worked out from status and havestockmovement instead of the
                // payment amounts, and is styled with a rounded background in the same way.
                TextView multistatus = (TextView) convertView.findViewById(R.id.order_status);
                multistatus.setText(multis.textid);
                multistatus.setTextColor(getResources().getColor(multis.textcolor));
                multistatus.setBackground(Utils.SetBackgroundRounded(getResources().getColor(multis.backgroundcolor)));
            }
            return convertView;
        }
    }

    //search
    public void performSearch(String term)
    {
        if(term.trim().length()==0){
            isquicksearch = 0;
            quicksearchtext = "";
            page = 0;
            clearlist = true;
            loadmore = true;
        }else{
            isquicksearch = 1;
            quicksearchtext = term;
            page = 0;
            clearlist = true;
            loadmore = true;
        }
        GetTransactionList(true);
    }

    /**
     * Loads the next page of sale transactions on a worker thread and reports the outcome to
     * threadHandler. Only one load runs at a time: flag_loading is set here and cleared only by
     * the handler, and once the last page has arrived loadmore stays false until a search, refresh
     * or activity result resets it. A search, refresh or activity result that comes while a load
     * runs is kept in reload and run when that load has answered; other calls made while either
     * blocks are dropped.
     */
    public void GetTransactionList(boolean showprogress)
    {
        // Both guards must pass. If a load is running and this call is a reset (clearlist set),
        // the request is stored in reload. A scroll that arrives while a load is running, or after
        // the last page, is dropped.
        if((!flag_loading)&&loadmore)
        {
            flag_loading = true;

            // Here t may still hold a package-install thread or a finished load thread; a thread
            // that is still alive is interrupted before t is replaced.
            if(t!=null){
                if(t.isAlive()){
                    t.interrupt();
                }
            }

            // Loads triggered by scrolling pass false, so more rows are fetched without blocking
            // the screen.
            if(showprogress)
            {
                pbarDialog.show();
            }
            t = new Thread() {
                public void run() {
                    String text;
                    Message msg = new Message();
                    // Worked from page at the moment the thread runs. For example, with page 2
                    // loaded the request asks for 3, and page becomes 3 only on success.
                    int temppage = page + 1;
                    try
                    {

                        // The filter and paging fields are read on this thread when the request is
                        // built.
                        text = Utils.postHttp(""+Common.LINK_URL,new String[][] {{"method", "GETTRANSACTIONLIST"},
                                {"version", Common.VERSION},
                                {"userid", ""+UserAuthen.userid},
                                {"password", UserAuthen.password},
                                {"merchantid", ""+UserAuthen.merchantid},
                                {"transactiontype", "2"},
                                {"page", ""+temppage},
                                {"pagesize", ""+pagesize},
                                {"isquicksearch", ""+isquicksearch},
                                {"quicksearchtext", ""+quicksearchtext}});
                        // The reply is parsed before the empty check; an exception from the
                        // request or from parsing leads to GETTRANSACTION_FAIL.
                        TransactionListModel transactionListModel = new TransactionListModel();
                        transactionListModel.original = text;
                        transactionListModel.parse();

                        if ((text != null) && (text.length() != 0))
                        {
                            resCode = transactionListModel.resCode;
                            if (resCode.equalsIgnoreCase(Common.SUCCESS_CODE))
                            {

                                // clearlist is set by a search, a refresh or an activity result,
                                // so the first page after one of those replaces the list instead
                                // of being appended to it. The handler does that on the main
                                // thread and clears the flag again after every transaction
                                // outcome.
                                msg.obj = transactionListModel.transaction;
                                // countlist and page are written here, before sendMessage, so
                                // threadHandler reads the new values.
                                countlist = transactionListModel.countlist;

                                page = temppage;
                                // For example, with totalpage 3 and pageno 3 this is the last
                                // page, and further scrolling loads nothing until the next reset.
                                if(transactionListModel.totalpage==transactionListModel.pageno){
                                    loadmore = false;
                                }
                                msg.what = GETTRANSACTION_SUCCESS;
                            }
                            else
                            {
                                // desc holds the server's message, which threadHandler shows as
                                // the toast and, on page 0, in the error area.
                                desc = transactionListModel.resDesc;
                                msg.what = GETTRANSACTION_ERROR;
                            }
                        }
                        else
                        {
                            // A null or empty reply counts as no answer and is not treated as a
                            // server error.
                            msg.what = GETTRANSACTION_UNABLE;
                        }

                        // Each run sends exactly one message, so flag_loading is always released
                        // once threadHandler receives it.
                        threadHandler.sendMessage(msg);

                    }
                    catch (Exception e)
                    {
                        msg.what = GETTRANSACTION_FAIL;
                        threadHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            };
            t.start();
        }
        else if(flag_loading && clearlist)
        {
            reload = true;
        }
    }
    /**
     * Posts a package install request on the shared worker thread and reports through the 2x
     * codes. It does not touch flag_loading; on success, threadHandler calls GetTransactionList
     * again.
     */
    public void InstallPackage(boolean flag)
    {
        if(t!=null){
            if(t.isAlive()){
                t.interrupt();
            }
        }

        if(flag)
        {
            pbarDialog.show();
        }
        t = new Thread() {
            public void run() {
                java.lang.String text;
                Message msg = new Message();

                try {

                    text = Utils.postHttp(""+Common.LINK_URL,new java.lang.String[][]{{"method", "INSTALLMOBILEPACKAGE"},
                            {"version", Common.VERSION},
                            {"userid", ""+UserAuthen.userid},
                            {"password", UserAuthen.password},
                            {"merchantid", ""+UserAuthen.merchantid}});
                    RequestModel requestModel = new RequestModel();
                    requestModel.original = text;
                    requestModel.parse();

                    if ((text != null) && (text.length() != 0)) {
                        if (requestModel.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                            msg.what = INSTALL_SUCCESS;
                        } else {
                            desc = requestModel.resDesc;
                            msg.what = INSTALL_ERROR;
                        }
                    } else {
                        msg.what = INSTALL_UNABLE;
                    }

                    threadHandler.sendMessage(msg);

                } catch (Exception localException) {
                    msg.what = INSTALL_FAIL;
                    threadHandler.sendMessage(msg);
                    localException.printStackTrace();
                }
            }
        };
        t.start();
    }
    /**
     * Created when the fragment is constructed, so handleMessage runs on that thread's looper,
     * where the views and sellArray can be changed.
     */
    Handler threadHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            try
            {
                // Dismissed for every message, including install results; an error here, for
                // example from a dialog whose window is already gone, is ignored.
                pbarDialog.dismiss();
            }
            catch (Exception e)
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
                case GETTRANSACTION_SUCCESS:
                    flag_loading = false;
                    // A reset's first page replaces the old rows; a page reached by scrolling is
                    // appended to them.
                    if(clearlist){
                        sellArray.clear();
                    }
                    sellArray.addAll((ArrayList) msg.obj);
                    clearlist = false;
                    if(sellArray.size()>0){
                        nodataview.setVisibility(View.GONE);
                        productnoempty.setVisibility(View.VISIBLE);
                        transactionlist.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        selladapter.notifyDataSetChanged();

                        transactionlistcount.setVisibility(View.VISIBLE);
                        // The label shows the server's total, so it can be larger than the number
                        // of rows loaded so far.
                        transactionlistcount.setText(getString(R.string.quantity) + " " + Utils.setDecimalformat_forquantity(countlist) + " " + getString(R.string.transaction));

                    }else{
                        // With no filter, an empty result means there are no transactions, so the
                        // whole list frame gives way to the no-data view. During a search, the
                        // frame stays visible and only emptyText marks the lack of matches.
                        if(isquicksearch==0){
                            //have no transaction
                            productnoempty.setVisibility(View.GONE);
                            nodataview.setVisibility(View.VISIBLE);
                        }else{
                            productnoempty.setVisibility(View.VISIBLE);
                            nodataview.setVisibility(View.GONE);
                        }
                        transactionlistcount.setVisibility(View.GONE);
                        transactionlist.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    // Restores the list area and clears the message that an earlier failure on
                    // page 0 may have shown.
                    scrollmain.setVisibility(View.VISIBLE);
                    autharea.setVisibility(View.GONE);
                    emptyAuthText.setText("");
                    break;
                case GETTRANSACTION_FAIL:
                    flag_loading = false;
                    clearlist = false;
                    // page is still 0 when nothing has loaded since the last reset, so the whole
                    // list area is replaced with the error. A failed scroll load, for example of
                    // page 3 while page 2 is shown, keeps the rows and shows only the toast.
                    if(page==0){                        /////////////scroll area
                        scrollmain.setVisibility(View.GONE);
                        autharea.setVisibility(View.VISIBLE);
                        emptyAuthText.setText(getString(R.string.error_connection));                   }


                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETTRANSACTION_UNABLE:
                    flag_loading = false;
                    clearlist = false;
                    if(page==0){                        /////////////scroll area
                        scrollmain.setVisibility(View.GONE);
                        autharea.setVisibility(View.VISIBLE);
                        emptyAuthText.setText(getString(R.string.error_connection));
                    }
                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETTRANSACTION_ERROR:
                    flag_loading = false;
                    clearlist = false;
                    if(page==0){                        /////////////scroll area
                        scrollmain.setVisibility(View.GONE);
                        autharea.setVisibility(View.VISIBLE);
                        emptyAuthText.setText(desc);

                        // The package button is looked up in the activity's views rather than this
                        // fragment's layout. Its label and action depend on resCode: PACKAGE_CODE
                        // installs a package here, EXPIRED_CODE and OTHERPACKAGE_CODE open
                        // Common.PACKAGEPAGE in WebViewActivity, and any other code hides the
                        // button.
                        if(resCode.equalsIgnoreCase(Common.PACKAGE_CODE)){
                            Button installbutton = (Button) getActivity().findViewById(R.id.packagebutton);
                            installbutton.setText(getString(R.string.activate));
                            installbutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InstallPackage(true);
                                }
                            });
                            installbutton.setVisibility(View.VISIBLE);
                        }else if(resCode.equalsIgnoreCase(Common.EXPIRED_CODE)){
                            Button installbutton = (Button) getActivity().findViewById(R.id.packagebutton);
                            installbutton.setText(getString(R.string.extend));
                            installbutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                                    i.putExtra("rturl", Common.PACKAGEPAGE);
                                    startActivity(i);
                                }
                            });
                            installbutton.setVisibility(View.VISIBLE);
                        }else if(resCode.equalsIgnoreCase(Common.OTHERPACKAGE_CODE)) {
                            Button installbutton = (Button) getActivity().findViewById(R.id.packagebutton);
                            installbutton.setText(getString(R.string.activate));
                            installbutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                                    i.putExtra("rturl", Common.PACKAGEPAGE);
                                    startActivity(i);
                                }
                            });
                            installbutton.setVisibility(View.VISIBLE);
                        }else{
                            Button installbutton = (Button) getActivity().findViewById(R.id.packagebutton);
                            installbutton.setVisibility(View.GONE);
                        }
                    }
                    Toast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                    break;
                case INSTALL_SUCCESS:
                    // After a successful install the list is asked for again without the spinner;
                    // this happens only if no load is running and loadmore is still true.
                    GetTransactionList(false);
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
                // quicksearchtext already holds the filter from the latest reset, because
                // performSearch and onActivityResult set it before calling GetTransactionList, so
                // repeating performSearch replays that request.
                reload = false;
                performSearch(quicksearchtext);
            }
        }
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the given Uri while the fragment is attached.
         */
        public void onFragmentInteraction(Uri uri);
    }

}
