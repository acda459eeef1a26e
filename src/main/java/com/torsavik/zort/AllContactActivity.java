/*
 * Lets the user pick a contact or customer from a server-backed list, requesting twenty rows per
 * page, or open AddContactActivity to create one, and returns the choice to the caller through
 * setResult. onCreate reads the transaction type and prefill values from the launching intent,
 * wires the search, scroll and click listeners, and starts the first fetch. GetContactList runs
 * each HTTP request on a background Thread and posts the outcome to threadHandler, which updates
 * contactArray and the views on the main thread. The fields page, loadmore, flag_loading,
 * clearlist and reload are shared by these steps and decide whether a page is requested next, and
 * which one.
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
import com.torsavik.json.ContactListModel;
import com.torsavik.json.ContactModel;
import com.torsavik.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class AllContactActivity extends AppCompatActivity {
    /**
     * Values for msg.what that the fetch thread posts to threadHandler: rows received, a thrown
     * exception, a null or empty response, and a non-success result code whose message is in desc.
     */
    final int GETCONTACT_SUCCESS = 10;
    final int GETCONTACT_FAIL = 11;
    final int GETCONTACT_UNABLE = 12;
    final int GETCONTACT_ERROR = 13;
    /**
     * Written by the fetch thread from the parsed response; desc holds the server's description
     * that GETCONTACT_ERROR shows in a toast.
     */
    public String resCode = "";
    public String desc = "";
    /**
     * The fetch thread last started by GetContactList, kept so a thread that is still alive can be
     * interrupted before a new one replaces it.
     */
    Thread t;
    private ProgressDialog pbarDialog;
    /**
     * Rows shown in the list; the same list object is handed to ContactAdapter, so changing it and
     * calling notifyDataSetChanged refreshes the view.
     */
    private ArrayList contactArray;
    ContactAdapter contactadapter;
    ListView contactlist;
    Button clearbtn;
    LinearLayout scrollmain;
    TextView emptyText;
    /**
     * Last page received so far; 0 means none, so the next request asks for page + 1.
     * performSearch resets it to 0.
     */
    int page = 0;
    int pagesize = 20;
    /**
     * flag_loading is true while a fetch is in flight; loadmore turns false once the page received
     * equals totalpage, stopping further requests until a new search.
     */
    boolean flag_loading = false;
    boolean loadmore = true;
    /**
     * Search parameters sent with each request: isquicksearch is 1 with quicksearchtext as typed,
     * or 0 with empty text for the full list.
     */
    int isquicksearch = 0;
    String quicksearchtext = "";
    /**
     * clearlist asks threadHandler to drop the old rows before adding the next successful page;
     * reload records a search requested while a fetch was running.
     */
    boolean clearlist = false;
    boolean reload = false;
    /**
     * Read from the launching intent; 1 titles the screen as a contact list and any other value as
     * a customer list. It is also sent to the server and to AddContactActivity.
     */
    int transactiontype = 2;
    int subtransactiontype = 0;
    /**
     * Request code that onActivityResult matches to recognise the result of AddContactActivity.
     */
    int ADD_CONTACT = 202;

    /**
     * Prefill values from the launching intent. Each keeps this default when its extra is missing,
     * zero or empty, and all are passed on to AddContactActivity.
     */
    int tmpcontactid = 0;
    String tmpcustomername = "";
    String tmpcustomerphone = "";
    String tmpcustomeremail = "";
    String tmpcustomercode = "";
    String tmpcustomeraddress = "";
    Typeface myfont;
    /**
     * Runs on the main thread. It is the only place that changes list rows and views after a
     * fetch, and the only place that clears flag_loading.
     */
    Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception from dismissing the spinner is ignored so the result is still handled;
            // scroll-triggered fetches never showed the dialog.
            try {
                pbarDialog.dismiss();
            } catch (Exception ex) {

            }
            switch (msg.what) {
                case GETCONTACT_SUCCESS:
                    flag_loading = false;
                    // A new search replaces the old rows only here, once its first page has
                    // arrived. Example: rows from the full list stay visible until the search for
                    // "abc" answers.
                    if (clearlist)
                        contactArray.clear();
                    contactArray.addAll((ArrayList) msg.obj);
                    clearlist = false;
                    // An empty result shows emptyText instead of the list.
                    if (contactArray.size() > 0) {
                        contactlist.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        contactadapter.notifyDataSetChanged();
                    } else {
                        contactlist.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    scrollmain.setVisibility(View.VISIBLE);
                    break;
                case GETCONTACT_FAIL:
                    flag_loading = false;
                    clearlist = false;
                    // page is 0 when nothing has loaded since start or since the last search, so
                    // the whole results area is hidden; a failed later page leaves the loaded rows
                    // visible.
                    if (page == 0) {
                        scrollmain.setVisibility(View.GONE);
                    }
                    Toast.makeText(AllContactActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETCONTACT_UNABLE:
                    flag_loading = false;
                    clearlist = false;
                    if (page == 0) {
                        scrollmain.setVisibility(View.GONE);
                    }
                    Toast.makeText(AllContactActivity.this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    break;
                case GETCONTACT_ERROR:
                    flag_loading = false;
                    clearlist = false;
                    if (page == 0) {
                        scrollmain.setVisibility(View.GONE);
                    }
                    // Shows the server's own description rather than the generic connection error.
                    Toast.makeText(AllContactActivity.this, desc, Toast.LENGTH_LONG).show();
                    break;
            }
            // A search asked for while the last fetch was in flight runs now.
            if (reload) {
                reload = false;
                performSearch(quicksearchtext);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Apply the user's language
        if (UserAuthen.lang.trim().toLowerCase().equals("en")) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration conf = getBaseContext().getResources().getConfiguration();
            conf.locale = locale;
            getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        } else {
            // Any other value of UserAuthen.lang, including an empty one, selects Thai; only a
            // trimmed, case-insensitive "en" selects English.
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration conf = getBaseContext().getResources().getConfiguration();
            conf.locale = locale;
            getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        }
        // The locale is applied before the layout is inflated so that string resources resolve in
        // the chosen language.
        setContentView(R.layout.activity_all_contact);
        // The activity is expected to be started with extras; a missing transactiontype reads as
        // 0, which gives the customer title.
        Bundle contactbundle = getIntent().getExtras();
        transactiontype = contactbundle.getInt("transactiontype");

        // Each prefill keeps its default unless the extra is present and non-empty, or non-zero
        // for contactid.
        tmpcontactid = contactbundle.getInt("contactid")!=0 ? contactbundle.getInt("contactid") : tmpcontactid;
        tmpcustomername = contactbundle.getString("customername")!=null && !contactbundle.getString("customername").isEmpty() ? contactbundle.getString("customername") : tmpcustomername;
        tmpcustomerphone = contactbundle.getString("customerphone")!=null && !contactbundle.getString("customerphone").isEmpty() ? contactbundle.getString("customerphone") : tmpcustomerphone;
        tmpcustomeremail = contactbundle.getString("customeremail")!=null && !contactbundle.getString("customeremail").isEmpty() ? contactbundle.getString("customeremail") : tmpcustomeremail;
        tmpcustomercode = contactbundle.getString("customercode")!=null && !contactbundle.getString("customercode").isEmpty() ? contactbundle.getString("customercode") : tmpcustomercode;
        tmpcustomeraddress = contactbundle.getString("customeraddress")!=null && !contactbundle.getString("customeraddress").isEmpty() ? contactbundle.getString("customeraddress") : tmpcustomeraddress;

        myfont = Typeface.createFromAsset(getAssets(), "fonts/CSPraJad.ttf");
        pbarDialog = new ProgressDialog(this);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbarDialog.setMessage("Loading...");
        // Not cancelable, so the spinner stays until threadHandler dismisses it.
        pbarDialog.setCancelable(false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final EditText editcontactsearch = (EditText) findViewById(R.id.editcontactsearch);
        editcontactsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a search; other actions are returned as
                // unhandled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editcontactsearch.getWindowToken(), 0);
                    performSearch(editcontactsearch.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        clearbtn = (Button) findViewById(R.id.clearbtn);
        clearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching with the now-empty text resets the list to the full, unfiltered set.
                editcontactsearch.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editcontactsearch.getWindowToken(), 0);
                performSearch(editcontactsearch.getText().toString());
            }
        });
        editcontactsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box holds text.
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
        contactlist = findViewById(R.id.contactlist);
        contactlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes contactArray directly, because the adapter is backed by that
                // list.
                ContactModel contactItem = (ContactModel) contactArray.get(position);
                Intent rIntent = new Intent();
                rIntent.putExtra("contactid", contactItem.id);
                rIntent.putExtra("name", contactItem.name);
                rIntent.putExtra("idnumber", contactItem.idnumber);
                rIntent.putExtra("phone", contactItem.phone);
                rIntent.putExtra("email", contactItem.email);
                rIntent.putExtra("address", contactItem.address);
                rIntent.putExtra("code", contactItem.code);
                // true marks an existing row that was picked; onActivityResult sends false for a
                // newly added contact.
                rIntent.putExtra("choosecontact", true);
                setResult(Activity.RESULT_OK, rIntent);
                finish();
            }
        });
        contactArray = new ArrayList();
        contactadapter = new ContactAdapter(AllContactActivity.this, R.layout.addcontactrow, contactArray);
        contactlist.setAdapter(contactadapter);
        contactlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is visible
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    // Example: with 20 rows, the first visible at 12 and 8 visible, 12 + 8 == 20,
                    // so page 2 is requested. The totalItemCount != 0 test keeps an empty list
                    // from triggering a fetch.
                    if (flag_loading == false) {
                        // Scroll-triggered fetches pass false, so no spinner blocks the list.
                        GetContactList(false);
                    }
                }
            }
        });
        scrollmain = (LinearLayout) findViewById(R.id.scrollmain);
        if(transactiontype == 1) {
            setTitle(getString(R.string.contactlistname));
        } else {
            setTitle(getString(R.string.customertlistname));
        }
        // Loads the first page of the full list, with the spinner shown.
        GetContactList(true);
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
     * If no view has focus, getCurrentFocus returns null and the resulting exception is caught and
     * ignored.
     */
    private void hideSoftKeyBoard() {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menucontact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_addcontact) {
            // Passes the prefill values on so the new-contact form can start filled; the result
            // comes back to onActivityResult under ADD_CONTACT.
            Intent addcontactintent = new Intent(this, AddContactActivity.class);
            addcontactintent.putExtra("transactiontype", transactiontype);
            addcontactintent.putExtra("contactid", tmpcontactid);
            addcontactintent.putExtra("customername", tmpcustomername);
            addcontactintent.putExtra("customerphone", tmpcustomerphone);
            addcontactintent.putExtra("customeremail", tmpcustomeremail);
            addcontactintent.putExtra("customercode", tmpcustomercode);
            addcontactintent.putExtra("customeraddress", tmpcustomeraddress);
            startActivityForResult(addcontactintent, ADD_CONTACT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Both branches reset paging and mark the list for clearing. Text of only whitespace counts as
     * no search, while other text is sent untrimmed. If a fetch is in flight, GetContactList
     * stores the request in reload.
     */
    public void performSearch(String search) {
        if (search.trim().length() == 0) {
            isquicksearch = 0;
            quicksearchtext = "";
            page = 0;
            clearlist = true;
            loadmore = true;
        } else {
            isquicksearch = 1;
            quicksearchtext = search;
            page = 0;
            clearlist = true;
            loadmore = true;
        }
        GetContactList(true);
    }

    /**
     * Starts one background fetch of the next page, and does nothing while a fetch is in flight
     * (flag_loading) or after the last page has arrived (loadmore false); a new search asked for
     * while a fetch is in flight (clearlist) is kept in reload and run when it answers. The flag is
     * set here on the UI thread and cleared only by threadHandler, so the scroll listener cannot
     * stack duplicate requests for the same page.
     */
    public void GetContactList(boolean progress) {
        if (flag_loading == false && loadmore == true) {
            flag_loading = true;
            // Interrupts a previous fetch thread that is still alive before t is replaced.
            if (t != null && t.isAlive()) {
                t.interrupt();
            }
            if (progress) {
                pbarDialog.show();
            }
            t = new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    // Requests the page after the last one received; for example, page 0 asks for
                    // 1. page advances only on success, so a failed page is requested again on the
                    // next scroll.
                    int tmppage = page + 1;
                    try {
                        String response = Utils.postHttp(Common.LINK_URL + "", new String[][]{
                                {"method", "GETCONTACTLIST"},
                                {"version", Common.VERSION},
                                {"userid", UserAuthen.userid + ""},
                                {"password", UserAuthen.password},
                                {"merchantid", UserAuthen.merchantid + ""},
                                {"page", tmppage + ""},
                                {"pagesize", pagesize + ""},
                                {"isquicksearch", isquicksearch + ""},
                                {"quicksearchtext", quicksearchtext + ""},
                                {"transactiontype", transactiontype + ""},
                                {"subtransactiontype", subtransactiontype + ""}});
                        ContactListModel contactlistmodel = new ContactListModel();
                        contactlistmodel.original = response;
                        contactlistmodel.parse();
                        // A null or empty response becomes GETCONTACT_UNABLE, and a non-success
                        // resCode becomes GETCONTACT_ERROR with resDesc copied into desc.
                        if (response != null && response.length() != 0) {
                            resCode = contactlistmodel.resCode;
                            if (contactlistmodel.resCode.equalsIgnoreCase(Common.SUCCESS_CODE)) {
                                // threadHandler adds the rows on the main thread. A new search sets
                                // clearlist, so the old rows are dropped only once a successful
                                // response is in hand. On failure the previous results stay on
                                // screen.
                                msg.obj = contactlistmodel.contact;

                                page = tmppage;

                                // Example: totalpage 3 with pageno 3 ends paging, while pageno 2
                                // leaves loadmore true for the next scroll.
                                if (contactlistmodel.totalpage == contactlistmodel.pageno) {
                                    loadmore = false;
                                }
                                msg.what = GETCONTACT_SUCCESS;
                            } else {
                                desc = contactlistmodel.resDesc;
                                msg.what = GETCONTACT_ERROR;
                            }
                        } else {
                            msg.what = GETCONTACT_UNABLE;
                        }
                        threadHandler.sendMessage(msg);
                    } catch (Exception ex) {
                        msg.what = GETCONTACT_FAIL;
                        threadHandler.sendMessage(msg);
                        ex.printStackTrace();
                    }
                }
            };
            t.start();
        } else if (flag_loading && clearlist) {
            reload = true;
        }
    }

    /**
     * Array adapter over contactArray that inflates addcontactrow rows and fills in only the name.
     */
    public class ContactAdapter extends ArrayAdapter<ContactModel> {
        public ContactModel currentitems;
        private ArrayList items;

        public ContactAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ContactModel getItems() {
            return currentitems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list supplies one, and inflates a new row only when
            // convertView is null.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = getLayoutInflater();
                v = vi.inflate(R.layout.addcontactrow, parent, false);
            }

            ContactModel o = (ContactModel) items.get(position);
            ((TextView) v.findViewById(R.id.contactnametext)).setText(o.name);
            return v;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from AddContactActivity is handled; a cancelled add leaves this list
        // open.
        if(requestCode == ADD_CONTACT && resultCode == RESULT_OK)
        {
            int contactid = data.getIntExtra("contactid",0);
            String contactname = data.getStringExtra("contactname");
            String contactemail = data.getStringExtra("contactemail");
            String contactphone = data.getStringExtra("contactphone");
            String contactcode = data.getStringExtra("contactcode");
            String contactaddress = data.getStringExtra("contactaddress");

            // Relays the new contact to this activity's caller under the same keys a picked row
            // uses, with idnumber empty and choosecontact false, then finishes.
            Intent rIntent = new Intent();
            rIntent.putExtra("contactid", contactid);
            rIntent.putExtra("name", contactname);
            rIntent.putExtra("idnumber", "");
            rIntent.putExtra("phone", contactphone);
            rIntent.putExtra("email", contactemail);
            rIntent.putExtra("address", contactaddress);
            rIntent.putExtra("code", contactcode);
            rIntent.putExtra("choosecontact", false);
            setResult(Activity.RESULT_OK, rIntent);
            finish();
        }
    }
}
