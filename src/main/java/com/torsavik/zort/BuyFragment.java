/*
 * Shows a paged, searchable list of buy transactions, with entry points to add one and to open one
 * in detail. Each load runs on a worker thread that posts a request to Common.LINK_URL, parses the
 * reply into a TransactionListModel, advances the paging state and sends a Message to
 * threadHandler. The handler fills buyArray and switches between the list, empty and error areas.
 * The fields page, loadmore, flag_loading, clearlist and reload together decide which page is
 * asked for next and whether a result replaces or extends the list. On some error codes a package
 * button appears, and one of its actions calls InstallPackage, which reloads the list on success.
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
import android.widget.ImageView;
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
 * The host activity must implement OnFragmentInteractionListener, because onAttach throws a
 * ClassCastException otherwise.
 */
public class BuyFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Non-cancelable spinner that is shown only for loads started with showdiglog true;
     * threadHandler dismisses it on every message it receives, whatever the outcome.
     */
    private ProgressDialog pbarDialog;
    ImageView imagenodata;
    TextView createproducthere;
    LinearLayout nodataview;
    FrameLayout productempty;
    SwipeRefreshLayout pullToRefresh;
    public EditText editbuysearch;
    Button clearbtn;
    TextView emptyText, transactionlistcount;
    ListView transactionlist;
    BuyAdapter buyadapter;
    /**
     * Holds the most recent request thread, shared by list loads and InstallPackage; starting a
     * new request interrupts this one if it is still alive.
     */
    Thread workerThread;
    LinearLayout scrollmain, autharea;
    TextView emptyAuthText;
    Typeface myfont;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; both lead to
     * the same reload when the result asks for a refresh.
     */
    static final int ADD_BUY = 102;
    static final int DETAIL_BUY = 104;

    /**
     * The same instance is handed to buyadapter, so rows are read straight from it, and any change
     * made in threadHandler needs notifyDataSetChanged before the list shows it.
     */
    private ArrayList buyArray;
    /**
     * Values for Message.what sent by the list worker and handled in threadHandler.
     */
    final int GETTRANSACTION_SUCCESS = 10;
    final int GETTRANSACTION_FAIL = 11;
    final int GETTRANSACTION_UNABLE = 12;
    final int GETTRANSACTION_ERROR = 13;
    /**
     * Values for Message.what sent by the InstallPackage worker.
     */
    final int INSTALL_SUCCESS = 20;
    final int INSTALL_FAIL = 21;
    final int INSTALL_UNABLE = 22;
    final int INSTALL_ERROR = 23;
    /**
     * Server description taken from an error reply on the worker thread and later shown by
     * threadHandler in a toast and in emptyAuthText.
     */
    public String desc = "";

    /**
     * page is the last page loaded successfully, with 0 meaning none yet, so each request asks for
     * page + 1; pagesize is the row count sent with every request.
     */
    int page=0, pagesize=20;
    /**
     * flag_loading stays true from the start of a list request until threadHandler handles its
     * reply, which blocks overlapping requests; loadmore turns false once the server reports that
     * its last page was returned.
     */
    boolean flag_loading=false, loadmore=true;
    /**
     * Set to 1 with quicksearchtext while a search is active and to 0 with an empty text
     * otherwise; both are sent with every list request.
     */
    int isquicksearch=0;
    String quicksearchtext="";
    /**
     * clearlist makes the next successful load replace buyArray instead of appending to it; reload
     * records a search or refresh that was asked for while a load was running.
     */
    boolean clearlist = false;
    boolean reload = false;
    /**
     * Total row count reported by the server, shown in the header; it is only updated by loads
     * that show the dialog.
     */
    double countlist = 0;
    /**
     * Reply code of the last parsed list response, read by the GETTRANSACTION_ERROR case to choose
     * which package button to show.
     */
    public String resCode = "";

    public BuyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BuyFragment.
     */
    public static BuyFragment newInstance(String param1, String param2) {
        BuyFragment fragment = new BuyFragment();
        // Unlike constructor parameters, arguments set on the fragment survive its re-creation,
        // and onCreate reads them back.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built here with the activity as its context, so it exists before
        // onCreateView starts the first load.
        pbarDialog = new ProgressDialog(getActivity());
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);
        // Arguments are null when the fragment was built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        myfont = Typeface.createFromAsset(getActivity().getAssets() ,"fonts/CSPraJad.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Locale locale;
        Configuration config;
        // Any value of UserAuthen.lang other than "en" (compared after trim and lowercasing)
        // selects Thai. The configuration is updated before inflating, so the layout and the
        // getString calls below resolve in the chosen language.
        if (UserAuthen.lang.trim().toLowerCase().equals("en")){
            locale = new Locale("en");
            Locale.setDefault(locale);
            config = getActivity().getResources().getConfiguration();
            config.locale = locale;
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
        }
        else{
            locale = new Locale("th");
            Locale.setDefault(locale);
            config = getActivity().getResources().getConfiguration();
            config.locale = locale;
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
        }

        View view = inflater.inflate(R.layout.fragment_buy, container, false);

        imagenodata = (ImageView) view.findViewById(R.id.imagenodata);
        // A tap on the empty-state image or on its prompt opens the add screen, just as the
        // floating button does.
        imagenodata.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addtransactionBuy();
            }
        });
        createproducthere = (TextView)view.findViewById(R.id.createproducthere);
        createproducthere.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addtransactionBuy();
            }
        });
        nodataview = (LinearLayout) view.findViewById(R.id.nodataview);
        productempty = (FrameLayout) view.findViewById(R.id.productempty);
        pullToRefresh = (SwipeRefreshLayout)view.findViewById(R.id.pullToRefresh);
        // Pull to refresh empties the search box and then searches with that empty text, which
        // resets to the unfiltered list from page 1.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The text is cleared first so that performSearch receives "", which sets
                // isquicksearch to 0; the text watcher also hides the clear button.
                editbuysearch.setText("");

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                performSearch(editbuysearch.getText().toString());

                // The swipe spinner stops at once; performSearch passes true, so progress is shown
                // by pbarDialog instead.
                pullToRefresh.setRefreshing(false);
            }
        });
        editbuysearch = (EditText) view.findViewById(R.id.editbuysearch);
        editbuysearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action runs a search; any other action returns false
                // so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                    performSearch(editbuysearch.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        clearbtn = (Button)view.findViewById(R.id.clearbtn);
        // The clear button performs the same reset as pull to refresh: it empties the box, hides
        // the keyboard and reloads the unfiltered list.
        clearbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                editbuysearch.setText("");

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                performSearch(editbuysearch.getText().toString());

            }
        });
        editbuysearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box holds at least one character.
                if (s.length() == 0) {
                    clearbtn.setVisibility(View.GONE);
                } else {
                    clearbtn.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        emptyText=(TextView)view.findViewById(R.id.emptyText);
        transactionlistcount=(TextView)view.findViewById(R.id.transactionlistcount);
        transactionlist=(ListView)view.findViewById(R.id.transactionlist);
        transactionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes buyArray directly, which works because the adapter shows
                // that same list; the row's id is passed to the detail screen, and a DETAIL_BUY
                // result may trigger a reload.
                TransactionModel item = (TransactionModel)buyArray.get(position);
                Intent viewbuy = new Intent(getActivity(), TransactionDetailActivity.class);
                viewbuy.putExtra("transactionid", item.id);
                startActivityForResult(viewbuy, DETAIL_BUY);
            }
        });

        buyArray = new ArrayList();

        buyadapter = new BuyAdapter(getActivity(), R.layout.transactionrow, buyArray);
        transactionlist.setAdapter(buyadapter);
        transactionlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the last row becomes visible
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount!=0 && !flag_loading) {
                    // With 20 rows, a first visible index of 14 and 6 visible rows, 14 + 6 = 20
                    // equals the total, so page 2 is asked for. onScroll keeps firing while the
                    // last row stays in view, and only the !flag_loading check and loadmore in
                    // GetTransactionList keep this to one request per page. Passing false loads
                    // without the modal dialog and leaves countlist unchanged.
                    GetTransactionList(false);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        scrollmain = (LinearLayout) view.findViewById(R.id.scrollmain);
        autharea = (LinearLayout) view.findViewById(R.id.autharea);
        emptyAuthText=(TextView)view.findViewById(R.id.emptyAuthText);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addtransactionBuy();
            }
        });

        // Only the floating button depends on UserAuthen.addbuy; the empty-state image and text
        // still call addtransactionBuy.
        if(!UserAuthen.addbuy){
            fab.setVisibility(View.GONE);
        }

        // A view built again starts from page 1 with its new, empty list.
        page=0;
        loadmore=true;
        // Passing true shows the dialog and also lets the success path store the server's
        // countlist for the header.
        GetTransactionList(true);

        return view;
    }

    private void addtransactionBuy(){
        // The extra 1 is the same transactiontype sent in list requests; the result comes back to
        // onActivityResult under ADD_BUY.
        Intent addBuy = new Intent(getActivity(), AddTransactionActivity.class);
        addBuy.putExtra("transactiontype", 1);
        startActivityForResult(addBuy, ADD_BUY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is hidden both when the fragment comes back into view and when it leaves
        // it.
        hideSoftKeyBoard();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftKeyBoard();
    }

    /**
     * The keyboard is hidden only while the input method is taking text. getCurrentFocus() can be
     * null when nothing has focus, and getActivity() can be null when the fragment is detached;
     * the empty catch absorbs these cases.
     */
    private void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Activity.INPUT_METHOD_SERVICE );
            if(imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After an add or a detail screen returns RESULT_OK with "refresh" true, the search and
        // the paging are reset and page 1 is loaded again, replacing the list. A missing extra
        // counts as false.
        if (requestCode == ADD_BUY) {
            if (resultCode == Activity.RESULT_OK) {
                boolean refresh=data.getBooleanExtra("refresh",false);

                if(refresh == true) {

                    // Clearing the box here also hides the clear button through the text watcher,
                    // so the screen matches the unfiltered reload.
                    editbuysearch.setText("");
                    isquicksearch=0;
                    quicksearchtext="";

                    page=0;
                    clearlist=true;
                    loadmore=true;
                    GetTransactionList(true);
                }
            }
        }
        else if (requestCode == DETAIL_BUY) {
            if (resultCode == Activity.RESULT_OK) {
                boolean refresh=data.getBooleanExtra("refresh",false);

                if(refresh == true) {

                    editbuysearch.setText("");
                    isquicksearch=0;
                    quicksearchtext="";

                    page=0;
                    clearlist=true;
                    loadmore=true;
                    GetTransactionList(true);
                }
            }
        }
    }

    /**
     * Forwards the uri to the host activity only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is checked as soon as the fragment attaches, so a host without the
            // interface fails here instead of at the first callback.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding on to an activity it has left.
        mListener = null;
    }

    /**
     * Blank or whitespace-only text turns the search off. Any other text is sent exactly as typed,
     * without trimming: "  abc " is sent with its spaces. Both branches restart at page 0 with
     * clearlist and loadmore set. If a load is already running, GetTransactionList records reload,
     * and threadHandler calls this method again with quicksearchtext once that load finishes.
     */
    public void performSearch(String txtsearch){

        if(txtsearch.trim().length()==0){
            isquicksearch=0;
            quicksearchtext="";
            page=0;
            clearlist=true;
            loadmore=true;
        }
        else{
            isquicksearch=1;
            quicksearchtext = txtsearch;
            page=0;
            clearlist=true;
            loadmore=true;
        }

        GetTransactionList(true);
    }

    /**
     * A request starts only when no list load is running and more pages remain. Otherwise, a call
     * made while loading with clearlist set is remembered through reload, and any other call, such
     * as one from scrolling, is dropped. Starting from page 0, the request asks for page 1 and a
     * success sets page to 1, so the next scroll asks for page 2.
     */
    public void GetTransactionList(final boolean showdiglog) {
        if(!flag_loading && loadmore){
            flag_loading=true;

            // A worker can still be alive even though flag_loading is false, for example one
            // started by InstallPackage, so it is interrupted before the field is replaced.
            if(workerThread!=null && workerThread.isAlive()){
                workerThread.interrupt();
            }

            if(showdiglog) {
                pbarDialog.show();
            }

            workerThread = new Thread() {
                public void run() {
                    Message msg = new Message();
                    // The page is copied when the thread starts, and page itself moves forward
                    // only on success, so a failed request asks for the same page again next time.
                    int pagetemp = page;
                    pagetemp+=1;

                    try {

                        // Every request carries the user's credentials from UserAuthen together
                        // with the paging and search fields; transactiontype "1" limits the list
                        // to the type that addtransactionBuy creates.
                        String res = Utils.postHttp(Common.LINK_URL + "", new String[][]{
                                {"method","GETTRANSACTIONLIST"},
                                {"version",Common.VERSION},
                                {"userid",""+UserAuthen.userid},
                                {"password",UserAuthen.password},
                                {"merchantid",""+UserAuthen.merchantid},
                                {"transactiontype","1"},
                                {"page",""+pagetemp},
                                {"pagesize",""+pagesize},
                                {"isquicksearch",""+isquicksearch},
                                {"quicksearchtext",""+quicksearchtext},
                        });

                        TransactionListModel transactionlist_r = new TransactionListModel();
                        transactionlist_r.original = res;
                        transactionlist_r.parse();

                        // The parsed fields are trusted only when the reply is non-empty; a null
                        // or empty reply is reported as GETTRANSACTION_UNABLE.
                        if (res != null && res.length() != 0){

                            // Saved in the field because threadHandler reads the code later, on
                            // another thread, to choose which package button to show.
                            resCode = transactionlist_r.resCode;

                            if(transactionlist_r.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)){
                                // threadHandler puts the rows into buyArray on the main thread.
                                msg.obj = transactionlist_r.transaction;

                                // Only loads that show the dialog (the first load, searches,
                                // refreshes and reloads after results) update the total; loads
                                // started by scrolling keep the earlier count.
                                if(showdiglog) { countlist = transactionlist_r.countlist; }

                                page=pagetemp;

                                // With totalpage 3 and pageno 3 the last page has arrived and
                                // loadmore turns false, so scrolling stops asking. Only
                                // performSearch, onActivityResult or a rebuilt view set it back to
                                // true.
                                if(transactionlist_r.totalpage==transactionlist_r.pageno){
                                    loadmore=false;
                                }

                                msg.what = GETTRANSACTION_SUCCESS;
                            }
                            else{
                                desc = transactionlist_r.resDesc;
                                msg.what = GETTRANSACTION_ERROR;
                            }
                        } else {
                            msg.what = GETTRANSACTION_UNABLE;
                        }

                        threadHandler.sendMessage(msg);

                    } catch (Exception e ) {

                        // Any exception, whether from the network call or from parsing, still
                        // sends a message, so threadHandler releases flag_loading and the user is
                        // told.
                        msg.what = GETTRANSACTION_FAIL;
                        threadHandler.sendMessage(msg);

                        e.printStackTrace();
                    }
                }
            };


            workerThread.start();
        }
        else if(flag_loading && clearlist){
            reload = true;
        }
    }

    /**
     * Posts an INSTALLMOBILEPACKAGE request with the user's credentials only. This method neither
     * checks nor sets flag_loading. On INSTALL_SUCCESS, threadHandler calls
     * GetTransactionList(false), which reuses the current page and search state.
     */
    public void InstallPackage(final boolean showdiglog) {

        if(workerThread!=null && workerThread.isAlive()){
            workerThread.interrupt();
        }

        if(showdiglog) {
            pbarDialog.show();
        }

        workerThread = new Thread() {
            public void run() {
                Message msg = new Message();
                int pagetemp = page;

                try {

                    String res = Utils.postHttp(Common.LINK_URL + "", new String[][]{
                            {"method","INSTALLMOBILEPACKAGE"},
                            {"version",Common.VERSION},
                            {"userid",""+UserAuthen.userid},
                            {"password",UserAuthen.password},
                            {"merchantid",""+UserAuthen.merchantid}
                    });

                    RequestModel installpackage_r = new RequestModel();
                    installpackage_r.original = res;
                    installpackage_r.parse();

                    // Same three-way outcome as the list request: success, a server error carrying
                    // resDesc, or an empty reply.
                    if (res != null && res.length() != 0){

                        if(installpackage_r.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)){

                            msg.what = INSTALL_SUCCESS;
                        }
                        else{
                            desc = installpackage_r.resDesc;
                            msg.what = INSTALL_ERROR;
                        }
                    } else {
                        msg.what = INSTALL_UNABLE;
                    }

                    threadHandler.sendMessage(msg);

                } catch (Exception e ) {

                    msg.what = INSTALL_FAIL;
                    threadHandler.sendMessage(msg);

                    e.printStackTrace();
                }
            }
        };


        workerThread.start();
    }

    /**
     * The Handler is bound to the looper of the thread that builds the fragment, and it handles
     * both list and install messages. Dismissing can throw when the dialog's window is already
     * gone, so that exception is absorbed.
     */
    Handler threadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                pbarDialog.dismiss();
            } catch (Exception e){

            }
            // A request that answers after the user has left this tab has no screen to show;
            // loading is released for when the view is built again.
            if (!isAdded()) {
                flag_loading=false;
                return;
            }

            switch (msg.what) {

                case GETTRANSACTION_SUCCESS:

                    flag_loading=false;
                    // clearlist replaces the rows; otherwise the new page is appended. For
                    // example, 20 loaded rows plus a second page of 20 give 40.
                    if(clearlist) {
                        buyArray.clear();
                    }
                    buyArray.addAll((ArrayList) msg.obj);
                    clearlist=false;

                    // When rows exist, the list and its count header are shown. The header is
                    // built from the quantity string, countlist formatted as a quantity and the
                    // transaction string.
                    if(buyArray.size() >0){
                        productempty.setVisibility(View.VISIBLE);
                        nodataview.setVisibility(View.GONE);
                        transactionlistcount.setVisibility(View.VISIBLE);
                        transactionlistcount.setText(BuyFragment.this.getString(R.string.quantity) + " " + Utils.setDecimalformat_forquantity(countlist) + " " + BuyFragment.this.getString(R.string.transaction));
                        transactionlist.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        buyadapter.notifyDataSetChanged();
                    }
                    else{
                        // An empty result without a search shows the create prompt in nodataview.
                        // An empty search result keeps productempty and shows emptyText instead,
                        // so the search box stays in view.
                        if(isquicksearch==0){
                            productempty.setVisibility(View.GONE);
                            nodataview.setVisibility(View.VISIBLE);
                        }
                        else{
                            productempty.setVisibility(View.VISIBLE);
                            nodataview.setVisibility(View.GONE);
                        }
                        transactionlistcount.setVisibility(View.GONE);
                        transactionlist.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }

                    // A success always restores the main area and clears any error area left by an
                    // earlier failed load.
                    scrollmain.setVisibility(View.VISIBLE);
                    autharea.setVisibility(View.GONE);
                    emptyAuthText.setText("");

                    break;
                case GETTRANSACTION_FAIL:

                    flag_loading=false;
                    clearlist=false;

                    // page is still 0 when no page has loaded yet, and also after performSearch
                    // resets it, so the whole area is swapped for the error text. A later page
                    // that fails only shows a toast and keeps the rows already loaded. loadmore
                    // stays true, so scrolling can retry.
                    if(page==0) {

                        scrollmain.setVisibility(View.GONE);
                        autharea.setVisibility(View.VISIBLE);
                        emptyAuthText.setText(getString(R.string.error_connection));
                    }

                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();

                    break;
                case GETTRANSACTION_UNABLE:

                    flag_loading=false;
                    clearlist=false;

                    if(page==0) {

                        scrollmain.setVisibility(View.GONE);
                        autharea.setVisibility(View.VISIBLE);
                        emptyAuthText.setText(getString(R.string.error_connection));
                    }

                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();

                    break;
                case GETTRANSACTION_ERROR:

                    flag_loading=false;
                    clearlist=false;

                    if(page==0) {

                        scrollmain.setVisibility(View.GONE);
                        autharea.setVisibility(View.VISIBLE);
                        emptyAuthText.setText(desc);

                        // The button is looked up in the activity's view hierarchy, not in this
                        // fragment's view. PACKAGE_CODE offers activation through InstallPackage.
                        // EXPIRED_CODE ("extend") and OTHERPACKAGE_CODE ("activate") both open
                        // Common.PACKAGEPAGE in WebViewActivity. Any other code hides the button.
                        if(resCode.equalsIgnoreCase(Common.PACKAGE_CODE)){
                            Button packagebutton = (Button)getActivity().findViewById(R.id.packagebutton);
                            packagebutton.setText(getString(R.string.activate));
                            packagebutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InstallPackage(true);
                                }
                            });
                            packagebutton.setVisibility(View.VISIBLE);
                        }
                        else{
                            if(resCode.equalsIgnoreCase(Common.EXPIRED_CODE)){
                                Button packagebutton = (Button)getActivity().findViewById(R.id.packagebutton);
                                packagebutton.setText(getString(R.string.extend));
                                packagebutton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent packageactivity = new Intent(getActivity(), WebViewActivity.class);
                                        packageactivity.putExtra("rturl", Common.PACKAGEPAGE);
                                        startActivity(packageactivity);
                                    }
                                });
                                packagebutton.setVisibility(View.VISIBLE);
                            }
                            else{
                                if(resCode.equalsIgnoreCase(Common.OTHERPACKAGE_CODE)){
                                    Button packagebutton = (Button)getActivity().findViewById(R.id.packagebutton);
                                    packagebutton.setText(getString(R.string.activate));
                                    packagebutton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent packageactivity = new Intent(getActivity(), WebViewActivity.class);
                                            packageactivity.putExtra("rturl", Common.PACKAGEPAGE);
                                            startActivity(packageactivity);
                                        }
                                    });
                                    packagebutton.setVisibility(View.VISIBLE);
                                }
                                else{
                                    Button packagebutton = (Button)getActivity().findViewById(R.id.packagebutton);
                                    packagebutton.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    // The server's description is shown as a toast for every server error, whether
                    // or not a page has already loaded.
                    Toast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();

                    break;

                case INSTALL_SUCCESS:

                    // After a successful install the list is requested again without the dialog,
                    // from the current paging state; no toast is shown.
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
            // A search or reload asked for while the last page was loading runs now.
            if(reload){
                reload = false;
                // Runs after list and install messages alike and reapplies the latest search from
                // page 1. The early return for a detached fragment skips this step, so reload
                // stays set until a later message reaches it.
                performSearch(quicksearchtext);
            }

        }
    };

    /**
     * Each row shows the number, the date, the amount and, when there is customer or payment data,
     * a customer line with two status badges.
     */
    public class BuyAdapter extends ArrayAdapter<TransactionModel> {
        /**
         * This is the same list as buyArray, so getCount and getView always reflect what
         * threadHandler last stored there.
         */
        private ArrayList items;
        public TransactionModel currentitems;

        public BuyAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public TransactionModel getItems() {
            return currentitems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A row is inflated only when no recycled view is offered. Each view that ends up
            // visible is set again on every call, so a recycled row never keeps values from its
            // previous item.
            if (v == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                v = vi.inflate(R.layout.transactionrow, parent, false);
            }

            TransactionModel o = (TransactionModel)items.get(position);

            TextView nameText = (TextView)v.findViewById(R.id.transactionnametext);
            nameText.setText(o.number);

            TextView dateText = (TextView)v.findViewById(R.id.transactiondatetext);
            dateText.setText(o.transactiondate);

            TextView amountText = (TextView)v.findViewById(R.id.transactionamounttext);
            // The amount is shown as a quantity followed by the baht sign only when
            // UserAuthen.showproductcost is set; otherwise a dash is shown.
            if(UserAuthen.showproductcost){
                amountText.setText(Utils.setDecimalformat_forquantity(o.amount) + " ฿");
            }
            else{
                amountText.setText("-");
            }

            RelativeLayout cutomer_layout = (RelativeLayout)v.findViewById(R.id.transactioncustomerlayout);
            // The customer block is shown if either the name or the payment status text is
            // non-blank. With a blank name but some status text, it still appears, with an empty
            // name line. paymentstatustext only decides visibility here; the badge's text comes
            // from mapPaymentTransactionColor.
            if ((o.customername != null && o.customername.trim().length() != 0)||
                    (o.paymentstatustext != null && o.paymentstatustext.trim().length() != 0)) {

                // A recycled row may have had this layout hidden
                cutomer_layout.setVisibility(View.VISIBLE);

                TextView customernametext = (TextView)v.findViewById(R.id.customernametext);
                // Only an empty name is skipped here, with no trim, so a name made only of spaces
                // still prints the label.
                if (o.customername != null && o.customername.length() > 0) {
                    customernametext.setText(getText(R.string.customer_c) + " " + o.customername);
                } else {
                    customernametext.setText("");
                }

                customernametext.setTextColor(getResources().getColor(R.color.colorPrimary_greyish_brown));

                TransactionStatus transactionstatus = new TransactionStatus();
                // The payment badge's text and colors are worked out from the status, the amount,
                // the amount paid and the advance payment. textcolor and backgroundcolor are color
                // resource ids that getColor resolves.
                transactionstatus = Utils.mapPaymentTransactionColor(o.status, o.amount, o.paymentamount, o.advancepaymentamount);

                TextView paymentstatustext = (TextView) v.findViewById(R.id.paymentstatustext);
                paymentstatustext.setText(transactionstatus.textid);
                paymentstatustext.setTextColor(getResources().getColor(transactionstatus.textcolor));
                paymentstatustext.setBackground(Utils.SetBackgroundRounded(getResources().getColor(transactionstatus.backgroundcolor)));

                TextView product_text = (TextView) v.findViewById(R.id.product_text);
                product_text.setText(getText(R.string.product));

                transactionstatus = new TransactionStatus();
                // The second badge reflects the order status together with whether the transaction
                // has a stock movement.
                transactionstatus = Utils.mapTransactionColor(o.status, o.havestockmovement);

                TextView order_status = (TextView)v.findViewById(R.id.order_status);
                order_status.setText(transactionstatus.textid);
                order_status.setTextColor(getResources().getColor(transactionstatus.textcolor));
                order_status.setBackground(Utils.SetBackgroundRounded(getResources().getColor(transactionstatus.backgroundcolor)));
            } else {
                cutomer_layout.setVisibility(View.GONE);
            }

            return v;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri that onButtonPressed forwards from this fragment.
         */
        void onFragmentInteraction(Uri uri);
    }
}
