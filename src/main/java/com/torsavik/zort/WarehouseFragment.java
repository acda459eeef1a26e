/*
 * Shows a paged, searchable list of warehouses fetched from a server and lets the user open one,
 * or act on an account status code the server returns. Every load goes through GetWarehouseList.
 * It posts one HTTP request on a worker thread and sends a single result Message to threadHandler,
 * which updates the views. The search box, clear button, pull-to-refresh and scrolling all reach
 * it, either directly or through performSearch, which first resets the paging state. The flags
 * page, loadmore, flag_loading, clearlist and reload are shared by the listeners, the worker and
 * the handler, and they decide whether a call loads, is dropped or is queued. One error code
 * offers InstallPackage, whose success reloads the list.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.RequestModel;
import com.torsavik.json.WarehouseListModel;
import com.torsavik.json.WarehouseModel;
import com.torsavik.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A list screen hosted by an activity that must implement OnFragmentInteractionListener; it keeps
 * at most one worker thread in t at a time.
 */
public class WarehouseFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes the two strings under and onCreate reads them back from.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    private String mParam1;
    private String mParam2;

    LinearLayout scrollmain;
    LinearLayout autharea;
    /**
     * Created in onCreate and not cancelable by the user, so only the dismiss at the top of
     * threadHandler closes it.
     */
    private ProgressDialog pbarDialog;

    TextView emptyAuthText;
    TextView emptyText;
    LinearLayout headerview;

    ListView warehouselist;

    /**
     * The very list object handed to warehouseadapter, so filling it and calling
     * notifyDataSetChanged is enough to refresh the rows; onCreateView replaces it with a new one
     * each time the view is built.
     */
    private ArrayList warehouseArray;
    WarehouseAdapter warehouseadapter;
    /**
     * The latest worker thread; GetWarehouseList and InstallPackage both interrupt it if it is
     * still alive before starting a new one.
     */
    Thread t;

    /**
     * Message codes for list results; they differ from the INSTALL_ values so one switch in
     * threadHandler can tell every result apart.
     */
    final int GETWAREHOUSE_SUCCESS = 10;
    final int GETWAREHOUSE_FAIL = 11;
    final int GETWAREHOUSE_UNABLE = 12;
    final int GETWAREHOUSE_ERROR = 13;

    final int INSTALL_SUCCESS = 20;
    final int INSTALL_FAIL = 21;
    final int INSTALL_UNABLE = 22;
    final int INSTALL_ERROR = 23;

    /**
     * Written by the worker threads and read by threadHandler; desc holds the server text shown
     * for the ERROR cases.
     */
    public String resCode = "";
    public String desc = "";

    /**
     * Number of the last page that loaded successfully, where 0 means none since the last reset;
     * each request asks for page + 1.
     */
    int page = 0;
    int pagesize = 20;
    /**
     * True from the moment a list request starts until threadHandler receives its result.
     */
    boolean flag_loading = false;
    /**
     * Cleared once the server reports that its current page is the last one.
     */
    boolean loadmore = true;

    Button clearbtn;
    public EditText editwarehousesearch;
    /**
     * Sent as 0 or 1 beside quicksearchtext to tell the server whether to filter; performSearch
     * sets both together.
     */
    int isquicksearch = 0;
    String quicksearchtext = "";

    /**
     * Set by performSearch so that the next successful result replaces the rows instead of being
     * appended to them.
     */
    boolean clearlist = false;
    /**
     * Set when a new search arrives while a request is in flight; threadHandler runs the search
     * again once that request answers.
     */
    boolean reload = false;
    SwipeRefreshLayout pullToRefresh;

    FrameLayout warehouselistview;

    TextView warehouselistcount;
    /**
     * Total count reported by the server, shown in the header instead of the number of rows loaded
     * so far.
     */
    double countlist = 0;

    public WarehouseFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle so they survive the fragment being recreated,
     * unlike constructor fields.
     */
    public static WarehouseFragment newInstance(String param1, String param2) {
        WarehouseFragment fragment = new WarehouseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built with the activity as its context; loads pass true to show it and false to load
        // without it.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Runs every time the view is built. After trimming and lower-casing, "en" (for example "
        // EN ") selects English, and any other value selects Thai. The change is made before the
        // layout below is inflated.
        if (UserAuthen.lang.trim().toLowerCase().equals("en")) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getActivity().getResources().getConfiguration();
            config.locale = locale;
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
        }
        else {
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getActivity().getResources().getConfiguration();
            config.locale = locale;
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
        }

        View v = inflater.inflate(R.layout.fragment_warehouse, container, false);

        pullToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.pullToRefresh);
        // A pull clears the box, hides the keyboard and reloads the unfiltered first page. The
        // swipe spinner is stopped at once, so only the progress dialog shows the load.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Emptying the text also fires the TextWatcher below, which hides the clear
                // button.
                editwarehousesearch.setText("");
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                performSearch("");

                pullToRefresh.setRefreshing(false);
            }
        });

        editwarehousesearch = (EditText) v.findViewById(R.id.editwarehousesearch);
        // Only the keyboard's search action is handled; any other action returns false so the
        // default handling still runs.
        editwarehousesearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                    performSearch(editwarehousesearch.getText().toString());

                    handled = true;
                }
                return handled;
            }
        });

        clearbtn = (Button) v.findViewById(R.id.clearbtn);
        // Clears the text and reloads without a filter, since the emptied text goes to
        // performSearch as a blank search.
        clearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editwarehousesearch.setText("");
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                performSearch(editwarehousesearch.getText().toString());
            }
        });

        // Only shows or hides the clear button as the text changes; typing by itself never starts
        // a search.
        editwarehousesearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){

                if (s.length() == 0) {
                    clearbtn.setVisibility(View.GONE);
                }
                else {
                    clearbtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        emptyText = (TextView) v.findViewById(R.id.emptyText);

        warehouselistcount = (TextView) v.findViewById(R.id.warehousecount);

        headerview = (LinearLayout) v.findViewById(R.id.headerview);

        warehouselistview = (FrameLayout) v.findViewById(R.id.warehouselistview);

        pullToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.pullToRefresh);
        warehouselist = (ListView) v.findViewById(R.id.warehouselist);

        warehouselist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes warehouseArray directly, because no header rows are added
                // to this ListView.
                WarehouseModel m = (WarehouseModel) warehouseArray.get(position);
                Intent intent = new Intent(getActivity(), WarehouseDetailActivity.class);
                // WarehouseDetailActivity receives the id and name of the tapped row as extras.
                intent.putExtra("warehouseid", m.id);
                intent.putExtra("warehousename", m.name);
                startActivity(intent);
            }
        });

        warehouseArray = new ArrayList();
        warehouseadapter = new WarehouseAdapter(getActivity(), R.layout.warehouserow, warehouseArray);
        warehouselist.setAdapter(warehouseadapter);
        warehouselist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // load the next page once the last row becomes visible
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount != 0) {
                    if(!flag_loading) {
                        // Later pages pass false, so scrolling loads them without the blocking
                        // dialog.
                        GetWarehouseList(false);
                    }
                }
            }
        });

        scrollmain = (LinearLayout) v.findViewById(R.id.scrollmain);
        autharea = (LinearLayout) v.findViewById(R.id.autharea);
        emptyAuthText = (TextView) v.findViewById(R.id.emptyAuthText);

        // The first load shows a blocking spinner, while later pages load quietly as the user
        // scrolls; a view built again starts from page 1 with its new, empty list.
        page = 0;
        loadmore = true;
        GetWarehouseList(true);

        return v;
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
     * Called on resume and on pause. If no view has focus, getCurrentFocus returns null; the catch
     * swallows that exception, like any other, so it never reaches the lifecycle.
     */
    private void hideSoftKeyBoard(){
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            if(imm.isAcceptingText()) {

                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
            }
        }
        catch(Exception ex) {
            // do nothing
        }
    }

    /**
     * Forwards to the host only while it is attached, because onDetach sets mListener to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails straight away with a clear message if the host activity does not implement the
     * listener interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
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
     * Whitespace-only text drops the filter. Any other text is sent exactly as typed, so " abc"
     * keeps its leading space. Both branches reset the paging state the same way and then load
     * with the dialog shown.
     */
    public void performSearch(String searchtext){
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

        GetWarehouseList(true);
    }

    /**
     * Runs each worker result on the looper of the thread that constructed the fragment. Loading
     * is released in the success, fail, unable and error cases; the install cases leave the flags
     * alone.
     */
    Handler threadHandler = new Handler() {

        public void handleMessage(Message msg) {

            try {
                // Called for every message, even from loads that never showed the dialog; the
                // catch ignores failures.
                pbarDialog.dismiss();
            }
            catch(Exception ex) {
            }
            // A request that answers after the user has left this tab has no screen to show;
            // loading is released for when the view is built again.
            if (!isAdded()) {
                flag_loading = false;
                return;
            }

            switch (msg.what) {

                case GETWAREHOUSE_SUCCESS:
                    flag_loading = false;
                    // The rows are emptied only here, on success, and only for a new search or
                    // refresh.
                    if(clearlist){
                        warehouseArray.clear();
                    }
                    // msg.obj is the warehouse list the worker took from the parsed response.
                    warehouseArray.addAll((ArrayList) msg.obj);
                    clearlist = false;

                    // An empty first result hides the header and the list and shows emptyText
                    // instead.
                    if(warehouseArray.size()>0) {

                        headerview.setVisibility(View.VISIBLE);

                        warehouselistcount.setText(getString(R.string.quantity) + " " + Utils.setDecimalformat_forquantity(countlist) + " " + getString(R.string.transaction));
                        warehouselist.setVisibility(View.VISIBLE);

                        emptyText.setVisibility(View.GONE);
                        warehouseadapter.notifyDataSetChanged();

                    }
                    else {
                        emptyText.setVisibility(View.VISIBLE);
                        headerview.setVisibility(View.GONE);

                        warehouselist.setVisibility(View.GONE);
                    }

                    // A success brings back the main area and hides the error area that an earlier
                    // failure may have shown.
                    scrollmain.setVisibility(View.VISIBLE);
                    autharea.setVisibility(View.GONE);
                    emptyAuthText.setText("");
                    break;

                case GETWAREHOUSE_FAIL:

                    flag_loading = false;
                    clearlist = false;
                    // page is still 0 when nothing has loaded since the view was built or the last
                    // search. A failure then swaps the list area for the error area; a failure on
                    // a later page only shows the toast.
                    if(page==0) {
                        scrollmain.setVisibility(View.GONE);
                        autharea.setVisibility(View.VISIBLE);
                        emptyAuthText.setText(getString(R.string.error_connection));
                    }
                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                case GETWAREHOUSE_UNABLE:

                    flag_loading = false;
                    clearlist = false;
                    if(page==0) {
                        scrollmain.setVisibility(View.GONE);
                        autharea.setVisibility(View.VISIBLE);
                        emptyAuthText.setText(getString(R.string.error_connection));
                    }
                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                case GETWAREHOUSE_ERROR:

                    flag_loading = false;
                    clearlist = false;
                    if(page==0) {
                        scrollmain.setVisibility(View.GONE);
                        autharea.setVisibility(View.VISIBLE);
                        emptyAuthText.setText(desc);

                        // The server code picks the button, which is looked up through the
                        // activity. PACKAGE_CODE offers InstallPackage. EXPIRED_CODE and
                        // OTHERPACKAGE_CODE open WebViewActivity at Common.PACKAGEPAGE. Any other
                        // code hides the button.
                        if(resCode.equalsIgnoreCase(Common.PACKAGE_CODE)){
                            Button packagebutton = (Button) getActivity().findViewById(R.id.packagebutton);
                            packagebutton.setText(getString(R.string.activate));
                            packagebutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InstallPackage(true);
                                }
                            });
                            packagebutton.setVisibility(View.VISIBLE);
                        }
                        else if(resCode.equalsIgnoreCase(Common.EXPIRED_CODE)){
                            Button packagebutton = (Button) getActivity().findViewById(R.id.packagebutton);
                            packagebutton.setText(getString(R.string.extend));
                            packagebutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    intent.putExtra("rturl", Common.PACKAGEPAGE);
                                    startActivity(intent);
                                }
                            });
                            packagebutton.setVisibility(View.VISIBLE);
                        }
                        else if(resCode.equalsIgnoreCase(Common.OTHERPACKAGE_CODE)){
                            Button packagebutton = (Button) getActivity().findViewById(R.id.packagebutton);
                            packagebutton.setText(getString(R.string.activate));
                            packagebutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    intent.putExtra("rturl", Common.PACKAGEPAGE);
                                    startActivity(intent);
                                }
                            });
                            packagebutton.setVisibility(View.VISIBLE);
                        }
                        else{
                            Button packagebutton = (Button) getActivity().findViewById(R.id.packagebutton);
                            packagebutton.setVisibility(View.GONE);
                        }
                    }
                    Toast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                    break;

                case INSTALL_SUCCESS:
                    // Loading was released by the error that offered the install, and page is
                    // still 0, so this fetches page 1 without the dialog. Its success then
                    // restores the list area.
                    GetWarehouseList(false);
                    break;

                case INSTALL_FAIL:
                    // Install failures only show a toast; the error area and button stay as they
                    // were.
                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                case INSTALL_UNABLE:
                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;

                case INSTALL_ERROR:
                    Toast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                    break;
            }
            // A search or refresh asked for while the last request was in flight runs now.
            if(reload){
                reload = false;
                performSearch(quicksearchtext);
            }
        }
    };

    public void GetWarehouseList(boolean isNeedToShowpbarDialog){
        // Both guards matter: flag_loading stops the scroll listener from queuing the same page
        // twice while a request is in flight, and loadmore stays false after the last page until
        // performSearch resets it. A search made while a request is in flight sets reload and runs
        // once that request has answered.
        if(flag_loading||!loadmore){
            // Only a new search or refresh, which sets clearlist before calling, is queued through
            // reload. Scroll calls made during a load, or after the last page, are dropped.
            if(flag_loading && clearlist){
                reload = true;
            }
        }
        else {
            // Set on the main thread before the worker starts, so a scroll event arriving a moment
            // later already sees the load in flight.
            flag_loading = true;
            if (t != null && t.isAlive()) {
                t.interrupt();
            }

            // The dialog is shown before the worker starts, and threadHandler dismisses it
            // whatever the result.
            if (isNeedToShowpbarDialog)
                pbarDialog.show();

            t = new Thread() {

                public void run() {
                    Message msg = new Message();
                    // page advances only on success, so a failed page is asked for again next
                    // time. For example, with page 1 loaded, the request is for page 2, and page
                    // becomes 2 only if that request succeeds.
                    int tempPage = page + 1;
                    String encodeResult;

                    try {

                        // The account fields come from UserAuthen, and the paging and search
                        // fields come from the current state of this fragment.
                        encodeResult = Utils.postHttp(Common.LINK_URL + "", new String[][]{
                                {"method", "GETWAREHOUSELIST"},
                                {"version", Common.VERSION},
                                {"userid", "" + UserAuthen.userid},
                                {"password", UserAuthen.password},
                                {"merchantid", ""+UserAuthen.merchantid},
                                {"page", "" + tempPage},
                                {"pagesize", "" + pagesize},
                                {"isquicksearch", "" + isquicksearch},
                                {"quicksearchtext", "" + quicksearchtext}
                        });

                        WarehouseListModel result = new WarehouseListModel();
                        result.original = encodeResult;
                        result.parse();

                        // An empty or null body maps to UNABLE. A non-success code maps to ERROR,
                        // with the server text in desc. Any exception, including one from the
                        // request or from parse, maps to FAIL.
                        if (encodeResult == null || encodeResult.length() == 0) {
                            msg.what = GETWAREHOUSE_UNABLE;
                        } else {
                            resCode = result.resCode;
                            if (resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                                // The handler empties the list only after a successful response
                                // for a new search, so a failed search leaves the old rows showing
                                // instead of a blank list. It edits the list the adapter is bound
                                // to on the main thread, right before notifying the adapter.
                                msg.obj = result.warehouse;

                                // The worker stores the count here; threadHandler shows it once it
                                // handles the success message.
                                countlist = result.countlist;

                                page = tempPage;
                                // Paging stops when the reported page number equals the total. For
                                // example, with totalpage 3, loading pageno 3 turns loadmore off
                                // until performSearch turns it back on.
                                if (result.totalpage == result.pageno) {
                                    loadmore = false;
                                }

                                msg.what = GETWAREHOUSE_SUCCESS;
                            } else {
                                desc = result.resDesc;
                                msg.what = GETWAREHOUSE_ERROR;
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg.what = GETWAREHOUSE_FAIL;
                    }
                    // Exactly one message is sent per request, whichever branch ran.
                    threadHandler.sendMessage(msg);
                }
            };
            t.start();

        }
    }

    /**
     * Posts the package install request. Unlike GetWarehouseList, it has no loading guard and does
     * not set flag_loading; it only interrupts any live worker before starting its own.
     */
    public void InstallPackage(boolean isNeedToShowpbarDialog){
        if(t != null) {
            if(t.isAlive()){
                t.interrupt();
            }
        }

        if(isNeedToShowpbarDialog)
            pbarDialog.show();

        t = new Thread() {

            public void run() {
                Message msg = new Message();
                String encodeResult;

                try {

                    encodeResult = Utils.postHttp(Common.LINK_URL + "", new String[][]{{"method", "INSTALLMOBILEPACKAGE"},
                            {"version", Common.VERSION},
                            {"userid", "" + UserAuthen.userid},
                            {"password", UserAuthen.password},
                            {"merchantid", ""+UserAuthen.merchantid}});

                    RequestModel result = new RequestModel();
                    result.original = encodeResult;
                    result.parse();

                    // The result is sorted the same way as the list: an empty body, a non-success
                    // code with desc filled in, or an exception each map to a different INSTALL_
                    // code.
                    if(encodeResult==null || encodeResult.length()==0 ){
                        msg.what = INSTALL_UNABLE;
                    }
                    else {
                        if(result.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)){

                            msg.what = INSTALL_SUCCESS;
                        }else{
                            desc = result.resDesc;
                            msg.what = INSTALL_ERROR;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg.what = INSTALL_FAIL;
                }

                threadHandler.sendMessage(msg);
            }
        };
        t.start();
    }

    /**
     * The host activity must implement this for onAttach to succeed; onButtonPressed calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Binds each WarehouseModel in the shared list to a warehouserow view.
     */
    public class WarehouseAdapter extends ArrayAdapter<WarehouseModel> {

        private ArrayList items;
        public WarehouseModel currentitems;

        public WarehouseAdapter(Context context, int layoutId, ArrayList items) {
            super(context, layoutId, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            // Counts the same list object that the fragment fills, so the row count follows
            // warehouseArray after each notifyDataSetChanged.
            return items.size();
        }

        public WarehouseModel getItems(){
            return currentitems;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused as it is; a new row is inflated only when the ListView has
            // none to give back.
            if (v == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                v = vi.inflate(R.layout.warehouserow, parent, false);
            }

            WarehouseModel wh = (WarehouseModel) items.get(position);

            TextView warehousename = (TextView) v.findViewById(R.id.warehousenametext);
            warehousename.setText(""+wh.name);

            TextView warehouseamount = (TextView) v.findViewById(R.id.warehouseamounttext);
            // The stock value is formatted with the same quantity formatter as the header count.
            String stockval = Utils.setDecimalformat_forquantity(wh.stockvalue);

            // Whether the stock value is shown at all follows UserAuthen.displaystockvalue;
            // otherwise a dash takes its place.
            if(UserAuthen.displaystockvalue) {
                warehouseamount.setText(stockval + " ฿");
            }
            else{
                warehouseamount.setText("-");
            }

            return v;
        }
    }

}
