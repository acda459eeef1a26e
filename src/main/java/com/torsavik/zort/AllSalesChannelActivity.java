/*
 * Shows the signed-in merchant's sales channels as a paged, searchable list and hands the chosen
 * name back to the calling screen. onCreate wires the views and loads the first page.
 * GetSaleschannelList posts to the server on a worker thread, and the worker reports through a
 * Message to threadHandler, which updates saleschannelArray and the adapter on the main thread.
 * Reaching the bottom of the list asks for the next page, and a keyboard search resets paging.
 * Tapping a row returns its name with choosesaleschannel true; adding a channel through
 * AddSalesChannelActivity returns the new name with choosesaleschannel false.
 */
package com.torsavik.zort;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.SaleschannelListModel;
import com.torsavik.json.SaleschannelModel;
import com.torsavik.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class AllSalesChannelActivity extends AppCompatActivity {

    /**
     * Codes the worker sets on msg.what for threadHandler to switch on. SUCCESS carries the page's
     * rows in msg.obj, ERROR shows the server's resDesc, and both FAIL (an exception) and UNABLE
     * (a null or empty response) show the connection error string.
     */
    final int GETSALESCHANNEL_SUCCESS = 10;
    final int GETSALESCHANNEL_FAIL = 11;
    final int GETSALESCHANNEL_UNABLE = 12;
    final int GETSALESCHANNEL_ERROR = 13;

    private ProgressDialog pbarDialog;
    ListView saleschannellist;
    SaleschannelAdapter saleschanneladapter;
    Button clearbtn;
    TextView emptyText;
    Thread t;
    /**
     * Written by the worker thread; desc is read back by the handler for the ERROR toast.
     */
    public String resCode = "";
    public String desc = "";
    /**
     * page is the last page that loaded successfully, or 0 before any has. The worker asks for
     * page+1 and advances page only on success: after two pages page is 2, so the next request
     * asks for page 3 with 20 rows.
     */
    int page = 0;
    int pagesize = 20;
    /**
     * The same list object backs the adapter, so changing it in the handler and calling
     * notifyDataSetChanged redraws the rows. Its elements are SaleschannelModel.
     */
    private ArrayList saleschannelArray;
    LinearLayout scrollmain;
    Typeface myfont;
    boolean flag_loading = false;
    boolean loadmore = true;
    /**
     * Sent with every page request. performSearch sets it, and it stays "" for a blank search.
     */
    String quicksearchtext = "";
    boolean clearlist=false;
    boolean reload=false;
    int transactiontype=2;
    /**
     * Request code that onActivityResult matches to recognise the add screen's answer.
     */
    int ADD_SALESCHANNEL = 202;
    String tmpsaleschannelname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView so that the layout and strings inflate in
        // it. The value "en", in any case and with surrounding spaces, picks English; any other
        // value picks Thai.
        if (UserAuthen.lang.trim().toLowerCase().equals("en")) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_all_saleschannel);

        Bundle bundle = getIntent().getExtras();
        // Keeps the default "" when the extra is absent or empty; the name is only passed on to
        // the add screen.
        tmpsaleschannelname = (bundle.getString("saleschannelname") != null && !(bundle.getString("saleschannelname").isEmpty())) ? bundle.getString("saleschannelname") : tmpsaleschannelname;

        myfont = Typeface.createFromAsset(getAssets(), "fonts/CSPraJad.ttf");

        // One non-cancelable spinner, shown for requests made with showLoading true and dismissed
        // by threadHandler on every reply.
        pbarDialog = new ProgressDialog(this);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final EditText editsaleschannelsearch = (EditText) findViewById(R.id.editsaleschannelsearch);

        editsaleschannelsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action queries the server; typing just toggles the
                // clear button through the watcher below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editsaleschannelsearch.getWindowToken(), 0);
                    performSearch(editsaleschannelsearch.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        clearbtn=(Button)findViewById(R.id.clearbtn);
        clearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This empties the box, and the watcher then hides clearbtn. The list keeps the
                // current results until a new search is submitted.
                editsaleschannelsearch.setText("");
            }
        });

        editsaleschannelsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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


        emptyText = (TextView) findViewById(R.id.emptyText);

        saleschannellist = (ListView) findViewById(R.id.saleschannellist);
        saleschannellist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes saleschannelArray directly because the adapter draws from that
                // same list. choosesaleschannel true marks a pick of an existing channel.
                SaleschannelModel tmp = (SaleschannelModel)saleschannelArray.get(position);
                Intent in = new Intent();
                in.putExtra("saleschannelname", tmp.name);
                in.putExtra("choosesaleschannel",true);
                setResult(RESULT_OK, in);
                finish();
            }
        });
        saleschannelArray = new ArrayList<SaleschannelModel>();
        saleschanneladapter = new SaleschannelAdapter(this, R.layout.addsaleschannelrow, saleschannelArray);
        saleschannellist.setAdapter(saleschanneladapter);

        saleschannellist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // The bottom has been reached when first visible plus visible count equals the
                // total: first 12, visible 8, total 20 asks for the next page. totalItemCount != 0
                // stops an empty list from firing. onScroll fires often, so flag_loading here and
                // the check in GetSaleschannelList keep it to one request at a time.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    if (flag_loading == false) {
                        // is the bottom item visible & not loading more already ? Load more !
                        GetSaleschannelList(false);
                    }
                }
            }
        });

        scrollmain = (LinearLayout) findViewById(R.id.scrollmain);
        setTitle(getString(R.string.saleschannel));
        // First load: page is 0, so the worker asks for page 1, with the spinner shown.
        GetSaleschannelList(true);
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
     * Hides the keyboard only when the input method is taking text. Any exception, such as
     * getCurrentFocus returning null when no view has focus, is ignored.
     */
    private void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menusaleschannel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_addsaleschannel) {

            // Passes on the name this screen received. On RESULT_OK, onActivityResult forwards the
            // add screen's answer to this activity's caller.
            Intent in = new Intent(AllSalesChannelActivity.this, AddSalesChannelActivity.class);
            in.putExtra("saleschannelname", tmpsaleschannelname);
            startActivityForResult(in, ADD_SALESCHANNEL);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both branches reset paging in the same way. Text of only spaces becomes an empty search; any
     * other text is kept untrimmed. Because clearlist is now true, a request already in flight
     * makes GetSaleschannelList set reload instead of starting a second one.
     */
    public void performSearch(String textx) {

        if (textx.trim().length() == 0) {
            quicksearchtext = "";
            page = 0;
            clearlist = true;
            loadmore = true;
            GetSaleschannelList(true);
        } else {
            quicksearchtext = textx;
            page = 0;
            clearlist = true;
            loadmore = true;
            GetSaleschannelList(true);
        }

    }

    public void GetSaleschannelList(final boolean showLoading) {

        // flag_loading makes sure only one request runs at a time. It is cleared only in
        // threadHandler, so every path through the worker must send a message, or loading stops
        // for good. Once the last page has arrived, loadmore=false blocks further requests until
        // performSearch resets it. A search made while a request is in flight sets reload, and the
        // handler runs it once that request has answered.
        if (flag_loading == false && loadmore == true) {
            flag_loading = true;

            // Any earlier worker that is still alive is interrupted before t is replaced.
            if (t != null && t.isAlive()) {
                t.interrupt();
            }

            if (showLoading) {
                pbarDialog.show();
            }

            t = new Thread() {

                public void run() {
                    Message msg = new Message();

                    // page is copied so that it moves on only after a successful answer. After
                    // ERROR, FAIL or UNABLE it stays unchanged, and the next scroll asks for the
                    // same page number again.
                    int tmppage = page;
                    try {
                        tmppage = tmppage + 1;

                        // The POST carries the method name, the app version, the credentials and
                        // merchant id from UserAuthen, the 1-based page number, pagesize and the
                        // search text.
                        String postResult = Utils.postHttp(Common.LINK_URL + "", new String[][]{
                                {"method", "GETSALESCHANNELLIST"}, {"version", Common.VERSION}, {"userid", (UserAuthen.userid + "")}, {"password", (UserAuthen.password)}, {"merchantid", (UserAuthen.merchantid + "")}, {"page", (tmppage + "")}, {"pagesize", (pagesize + "")}, {"quicksearchtext", quicksearchtext + ""}});

                        SaleschannelListModel jsModel = new SaleschannelListModel();
                        jsModel.original = postResult;
                        jsModel.parse();
                        // A null or empty response gives UNABLE; a response whose resCode differs
                        // from the success code gives ERROR with the server's description.
                        if (postResult != null && postResult.length() != 0) {

                            resCode = jsModel.resCode;
                            if (jsModel.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {

                                // clearlist is set only by performSearch. The handler drops the old
                                // rows on the main thread, just before the first page of the new
                                // search is added to saleschannelArray, the adapter's backing list,
                                // and then resets the flag so later pages append.
                                msg.obj = jsModel.saleschannel;
                                page = tmppage;

                                // The last page has arrived when totalpage equals pageno. With
                                // totalpage 3 and pageno 3, loadmore becomes false and scrolling
                                // stops requesting.
                                if (jsModel.totalpage == jsModel.pageno) {
                                    loadmore = false;
                                }

                                msg.what = GETSALESCHANNEL_SUCCESS;
                            } else {

                                desc = jsModel.resDesc;
                                msg.what = GETSALESCHANNEL_ERROR;
                            }
                        } else {
                            msg.what = GETSALESCHANNEL_UNABLE;
                        }
                        threadHandler.sendMessage(msg);

                    } catch (Exception e) {
                        msg.what = GETSALESCHANNEL_FAIL;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A new channel from the add screen is forwarded with choosesaleschannel false and this
        // screen closes, so the caller receives it directly. Any other result code leaves the list
        // open.
        if (requestCode == ADD_SALESCHANNEL) {


            if (resultCode == RESULT_OK) {
                String sname = data.getStringExtra("saleschannelname");
                Intent in = new Intent();
                in.putExtra("saleschannelname", sname);
                in.putExtra("choosesaleschannel",false);
                setResult(RESULT_OK, in);
                finish();
            }
        }
    }

    /**
     * Built in a field initializer while the activity is being constructed on the main thread, so
     * handleMessage runs there. That is where the views and saleschannelArray are changed.
     */
    Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                pbarDialog.dismiss();
            } catch (Exception e) {

            }

            switch (msg.what) {
                case GETSALESCHANNEL_ERROR:
                    flag_loading = false;
                    clearlist=false;
                    // page is still 0 only when no page has loaded. A failed first load hides the
                    // whole content area, while a failed later page leaves the loaded rows
                    // visible.
                    if (page == 0) {
                        scrollmain.setVisibility(View.GONE);
                    }

                    Toast.makeText(AllSalesChannelActivity.this, desc, Toast.LENGTH_LONG).show();

                    break;
                case GETSALESCHANNEL_FAIL:
                    flag_loading = false;
                    clearlist=false;

                    if (page == 0) {
                        scrollmain.setVisibility(View.GONE);
                    }

                    Toast.makeText(AllSalesChannelActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETSALESCHANNEL_UNABLE:
                    flag_loading = false;
                    clearlist=false;

                    if (page == 0) {
                        scrollmain.setVisibility(View.GONE);
                    }

                    Toast.makeText(AllSalesChannelActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETSALESCHANNEL_SUCCESS:
                    flag_loading = false;
                    // Clearing here, on the main thread, makes the old rows vanish in the same
                    // step that the new first page appears.
                    if (clearlist) {
                        saleschannelArray.clear();
                    }
                    saleschannelArray.addAll((ArrayList) msg.obj);
                    clearlist=false;


                    // An empty result, for example a search with no matches after the clear, shows
                    // emptyText in place of the list.
                    if (saleschannelArray.size() > 0) {
                        saleschannellist.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        saleschanneladapter.notifyDataSetChanged();
                    } else {
                        saleschannellist.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }

                    // Shown again on every success, which undoes the hide left by a failed first
                    // load.
                    scrollmain.setVisibility(View.VISIBLE);
                    break;
            }
            // A search asked for while the last request was in flight runs now.
            if (reload) {
                reload = false;
                performSearch(quicksearchtext);
            }

        }
    };

    /**
     * Draws each SaleschannelModel as an addsaleschannelrow showing its name. getCount reads the
     * size of the list it shares with the activity.
     */
    public class SaleschannelAdapter extends ArrayAdapter<SaleschannelModel> {

        private ArrayList items;
        public SaleschannelModel currentitems;

        public SaleschannelAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public SaleschannelModel getItems() {
            return currentitems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new row is inflated only when none is supplied.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = getLayoutInflater();
                v = vi.inflate(R.layout.addsaleschannelrow, parent, false);
            }

            SaleschannelModel item = (SaleschannelModel) items.get(position);
            TextView saleschannelname = (TextView) v.findViewById(R.id.saleschannelnametext);
            saleschannelname.setText(item.name);
            return v;
        }
    }
}
