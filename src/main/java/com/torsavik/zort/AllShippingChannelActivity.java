/*
 * Shows a searchable, paged list of shipping channels loaded from a server, and returns the chosen
 * name to the calling activity. onCreate sets the locale, wires up the search box, list taps and
 * end-of-list scrolling, and then loads the first page. GetShippingchannelList sends each request
 * on a background thread, and threadHandler applies the reply on the main thread. The fields page,
 * flag_loading, loadmore, clearlist and reload coordinate paging. A search resets page to 0 and
 * sets clearlist, so the next success replaces the rows instead of appending to them. The add menu
 * item opens AddShippingChannelActivity, and that screen's result is passed straight back to the
 * caller.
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
import com.torsavik.json.ShippingchannelListModel;
import com.torsavik.json.ShippingchannelModel;
import com.torsavik.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class AllShippingChannelActivity extends AppCompatActivity{
    ListView shippingchannellist;
    Button clearbtn;
    LinearLayout scrollmain;
    ShippingchannelAdapter shippingchanneladapter;
    TextView emptyText;
    Typeface myfont;

    private ProgressDialog pbarDialog;

    /**
     * Backing list shared by the item-click listener, the adapter and threadHandler; after
     * onCreate only the handler changes it, on the main thread.
     */
    private ArrayList shippingchannelArray;

    /**
     * Values for msg.what sent from the worker thread: UNABLE for an empty or null response, FAIL
     * for an exception, ERROR for a non-success resCode (desc is then toasted), SUCCESS otherwise.
     */
    final int GETSHIPPINGCHANNEL_SUCCESS = 10,GETSHIPPINGCHANNEL_FAIL = 11,GETSHIPPINGCHANNEL_UNABLE = 12,GETSHIPPINGCHANNEL_ERROR=13;
    /**
     * Written by the worker thread; desc is read later by threadHandler for the error toast.
     */
    public String resCode = "",desc = "";

    /**
     * page is the last page loaded successfully, with 0 meaning none yet; each request asks for
     * page+1, so after two successful loads the next request asks for page 3.
     */
    int page = 0,pagesize = 20;
    /**
     * flag_loading is true from the start of a request until threadHandler handles its reply;
     * loadmore goes false once the server reports the last page.
     */
    boolean flag_loading = false,loadmore = true;

    String quicksearchtext = "";

    /**
     * When set, the next successful reply replaces the rows instead of appending to them;
     * performSearch sets it and threadHandler clears it.
     */
    boolean clearlist = false;
    /**
     * Marks a search that arrived while a load was running, to be replayed once that load's reply
     * is handled.
     */
    boolean reload = false;

    int transactiontype = 2;
    /**
     * Request code that onActivityResult matches for the add screen.
     */
    int ADD_SHIPPINGCHANNEL = 202;

    /**
     * Name passed in by the caller, kept as "" unless the extra is non-empty, and forwarded to the
     * add screen.
     */
    String tmpshippingchannelname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A lang of "en" (ignoring case and surrounding spaces) selects English and any other
        // value selects Thai; this runs before setContentView so the layout's strings resolve in
        // that locale.
        if(UserAuthen.lang.trim().toLowerCase().equals("en")) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        }else{
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_all_shippingchannel);

        Bundle extras = getIntent().getExtras();

        tmpshippingchannelname = ((extras.getString("shippingchannelname") != null && !extras.getString("shippingchannelname").isEmpty()) ? extras.getString("shippingchannelname") : tmpshippingchannelname);

        myfont = Typeface.createFromAsset(getAssets(), "fonts/CSPraJad.ttf");

        // The spinner cannot be cancelled by the user; it is shown only for loads called with
        // showdialog true (the first load and searches), not for scroll loads, and threadHandler
        // dismisses it for every reply.
        pbarDialog = new ProgressDialog(this);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        pbarDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final EditText editshippingchannelsearch = (EditText)findViewById(R.id.editshippingchannelsearch);
        editshippingchannelsearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action runs a search; other actions return false so
                // their default handling still happens.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editshippingchannelsearch.getWindowToken(), 0);
                    performSearch(editshippingchannelsearch.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        clearbtn = (Button)findViewById(R.id.clearbtn);
        clearbtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Emptying the box only hides the button through the text watcher; the list is not
                // reloaded until a search action is made.
                editshippingchannelsearch.setText("");
            }

        });
        editshippingchannelsearch.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 0) clearbtn.setVisibility(View.GONE);else clearbtn.setVisibility(View.VISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        emptyText = (TextView)findViewById(R.id.emptyText);
        shippingchannellist = (ListView)findViewById(R.id.shippingchannellist);
        shippingchannellist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes shippingchannelArray directly because the adapter wraps
                // that same list; chooseshippingchannel true marks a pick from the list, unlike
                // the false sent back after adding a new channel.
                ShippingchannelModel itemclick = (ShippingchannelModel)shippingchannelArray.get(position);
                Intent intent = new Intent();
                intent.putExtra("shippingchannelname",itemclick.name);
                intent.putExtra("chooseshippingchannel",true);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        shippingchannelArray = new ArrayList();
        shippingchanneladapter = new ShippingchannelAdapter(this,R.layout.addshippingchannelrow,shippingchannelArray);
        shippingchannellist.setAdapter(shippingchanneladapter);
        shippingchannellist.setOnScrollListener(new AbsListView.OnScrollListener(){
            public void onScrollStateChanged(AbsListView view, int scrollState){

            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, e.g. first 0, visible 8, total 8 requests
                // the next page; the total != 0 check stops it firing on an empty list, and scroll
                // loads pass false so no dialog appears.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0){
                    if(!flag_loading){
                        GetShippingchannelList(false);
                    }
                }
            }
        });

        scrollmain = (LinearLayout)findViewById(R.id.scrollmain);

        setTitle(getString(R.string.shippingchannel));

        // With page 0 and loadmore true this requests page 1.
        GetShippingchannelList(true);

    }

    @Override
    public void onResume(){
        super.onResume();
        hideSoftKeyBoard();
    }

    @Override
    public void onPause(){
        super.onPause();
        hideSoftKeyBoard();
    }

    /**
     * Any exception, such as getCurrentFocus() returning null when no view has focus, is ignored.
     */
    private void hideSoftKeyBoard() {
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if(imm.isAcceptingText()){
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
            }
        }catch(Exception ex){

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menushippingchannel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_addshippingchannel) {
            Intent intent = new Intent(this, AddShippingChannelActivity.class);
            // The chosen or new name comes back through onActivityResult under
            // ADD_SHIPPINGCHANNEL.
            intent.putExtra("shippingchannelname", tmpshippingchannelname);
            startActivityForResult(intent, ADD_SHIPPINGCHANNEL);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void performSearch(String searchstr){
        // Both branches reset paging the same way; blank or whitespace-only text becomes "", while
        // other text is sent untrimmed. If a load is running, clearlist being true makes
        // GetShippingchannelList only set reload.
        if(searchstr.trim().length() == 0){
            quicksearchtext = "";
            page = 0;
            clearlist = true;
            loadmore = true;
        }else{
            quicksearchtext = searchstr;
            page = 0;
            clearlist = true;
            loadmore = true;
        }
        GetShippingchannelList(true);
    }
    /**
     * Worker thread of the latest request, kept so one that is still alive can be interrupted
     * before a new one starts.
     */
    Thread t;
    /**
     * Does nothing while a load is running or once the last page is reached, so scroll events
     * cannot stack up requests; a search made while a load is running sets reload and runs when
     * that load has answered.
     */
    public void GetShippingchannelList(final boolean showdialog){
        if(!flag_loading && loadmore){
            flag_loading = true;
            if(t != null && t.isAlive()){
                t.interrupt();
            }
            if(showdialog)pbarDialog.show();
            t = new Thread() {
                public void run() {
                    Message msg = new Message();

                    // Works on a local copy and advances page only on success, so a failed page is
                    // asked for again on the next scroll.
                    int currentpage = page;
                    currentpage++;

                    try{
                        // Sends the stored credentials, a page number counting from 1, the fixed
                        // page size of 20 and the current search text.
                        String data = Utils.postHttp(Common.LINK_URL+"", new String[][]{
                                {"method", "GETSHIPPINGCHANNELLIST"},
                                {"version", Common.VERSION},
                                {"userid", UserAuthen.userid + ""},
                                {"password", UserAuthen.password},
                                {"merchantid", UserAuthen.merchantid + ""},
                                {"page", currentpage + ""},
                                {"pagesize", pagesize + ""},
                                {"quicksearchtext", quicksearchtext + ""},
                        });
                        ShippingchannelListModel listobj = new ShippingchannelListModel();
                        // Parsing runs before the null/empty check below.
                        listobj.original = data;listobj.parse();

                        if(data == null || data.length() == 0){
                            msg.what = GETSHIPPINGCHANNEL_UNABLE;
                            threadHandler.sendMessage(msg);
                        }else{
                            resCode = listobj.resCode;
                            if(listobj.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                                // The handler clears the list and adds these rows on the UI
                                // thread, so the old rows stay visible until it refreshes the view.
                                msg.obj = listobj.shippingchannel;
                                // Set from the worker thread before the handler runs, so a scroll
                                // event in between still sees flag_loading true and does nothing.
                                page = currentpage;

                                // When the server's page number equals its total pages, for
                                // example page 3 of 3, no further requests are made until a search
                                // resets loadmore.
                                if(listobj.totalpage == listobj.pageno){
                                    loadmore = false;
                                }

                                msg.what = GETSHIPPINGCHANNEL_SUCCESS;
                            } else {
                                desc = listobj.resDesc;
                                msg.what = GETSHIPPINGCHANNEL_ERROR;
                            }

                            threadHandler.sendMessage(msg);
                        }
                    }catch(Exception e){
                        msg.what = GETSHIPPINGCHANNEL_FAIL;
                        threadHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            };
            t.start();
        }else if(flag_loading && clearlist){
            reload = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == ADD_SHIPPINGCHANNEL) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // The added channel's name is passed back with chooseshippingchannel false, so the
                // caller can tell a new channel from one picked in the list; any other result code
                // leaves this screen open.
                String shippingchannelname = data.getStringExtra("shippingchannelname");

                Intent intent = new Intent();
                intent.putExtra("shippingchannelname", shippingchannelname);
                intent.putExtra("chooseshippingchannel", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views and the shared list.
     */
    Handler threadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{pbarDialog.dismiss();}catch(Exception ex){}
            switch(msg.what){
                case GETSHIPPINGCHANNEL_SUCCESS:
                    flag_loading = false;
                    // A search result replaces the rows, while a scroll load appends the next page
                    // after them.
                    if(clearlist){
                        shippingchannelArray.clear();
                    }
                    shippingchannelArray.addAll((ArrayList) msg.obj);
                    clearlist = false;
                    // The adapter is notified only when rows exist; an empty result hides the list
                    // and shows emptyText instead.
                    if(shippingchannelArray.size() > 0){
                        shippingchannellist.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);

                        shippingchanneladapter.notifyDataSetChanged();
                    }else{
                        shippingchannellist.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }

                    scrollmain.setVisibility(View.VISIBLE);

                    break;
                case GETSHIPPINGCHANNEL_FAIL:
                    flag_loading = false;
                    clearlist = false;
                    // page 0 means nothing has loaded yet, so the whole content area is hidden; a
                    // failure on a later page keeps the rows already loaded.
                    if(page == 0) scrollmain.setVisibility(View.GONE);
                    Toast.makeText(AllShippingChannelActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETSHIPPINGCHANNEL_UNABLE:
                    flag_loading = false;
                    clearlist = false;
                    if(page == 0) scrollmain.setVisibility(View.GONE);
                    Toast.makeText(AllShippingChannelActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETSHIPPINGCHANNEL_ERROR:
                    flag_loading = false;
                    clearlist = false;
                    if(page == 0) scrollmain.setVisibility(View.GONE);
                    Toast.makeText(AllShippingChannelActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
            }
            // A search asked for while the last load was in flight runs now.
            if(reload){
                reload = false;
                performSearch(quicksearchtext);
            }
        }
    };

    /**
     * Wraps the same ArrayList as shippingchannelArray, so getCount and getView see the handler's
     * changes once notifyDataSetChanged is called.
     */
    public class ShippingchannelAdapter extends ArrayAdapter<ShippingchannelModel> {
        public ShippingchannelModel currentitems;
        private ArrayList items;
        public ShippingchannelAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ShippingchannelModel getItems() {
            return currentitems;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Inflates a row only when the list has no recycled view to reuse.
            if (v == null) {
                LayoutInflater vi = getLayoutInflater();
                v = vi.inflate(R.layout.addshippingchannelrow, parent, false);
            }

            // Each row shows only the model's name.
            ShippingchannelModel o = (ShippingchannelModel)items.get(position);
            TextView shippingchannelnametext = (TextView)v.findViewById(R.id.shippingchannelnametext);
            shippingchannelnametext.setText(o.name);

            return v;
        }
    }
}
