/*
 * Collects a contact or customer (name, email, phone, address) and returns it to the calling
 * activity as result extras. onCreate sets the locale first, reads an optional "transactiontype"
 * and pre-fills the fields from "customer…" extras. A "transactiontype" of 1 selects contact
 * wording, and any other value selects customer wording. The Add button refuses a blank name and
 * otherwise finishes with RESULT_OK. The soft keyboard is hidden whenever the screen resumes or
 * pauses.
 */
package com.torsavik.zort;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torsavik.data.UserAuthen;

import java.util.Locale;

public class AddContactActivity extends AppCompatActivity {

    Typeface myfont;
    /**
     * Kept at 2 (customer wording) when the intent has no extras at all.
     */
    int transactiontype=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be set before setContentView so the inflated layout resolves strings in
        // that language. Any value other than "en" (case and surrounding spaces ignored) gives
        // Thai.
        if (UserAuthen.lang.trim().toLowerCase().equals("en")) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_add_contact);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final EditText contactnametext = (EditText) findViewById(R.id.contactnametext);
        final EditText emailtext = (EditText) findViewById(R.id.emailtext);
        final EditText phonetext = (EditText) findViewById(R.id.phonetext);
        final EditText addresstext = (EditText) findViewById(R.id.addresstext);


        Bundle b = getIntent().getExtras();
        // With no extras b is null, and the caught exception keeps the default of 2. With extras
        // but no such key, getInt returns 0, which also picks customer wording.
        try{
            transactiontype= b.getInt("transactiontype");
        }catch ( Exception e){}

        myfont = Typeface.createFromAsset(getAssets(), "fonts/CSPraJad.ttf");

        TextView contactnameheader = (TextView) findViewById(R.id.contactnameheader);

        final Button button = (Button) findViewById(R.id.btnAdd);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                String contactname = contactnametext.getText().toString();
                String contactphone = phonetext.getText().toString();
                String contactemail = emailtext.getText().toString();
                String contactaddress = addresstext.getText().toString();
                // A name made only of spaces counts as empty. The toast wording follows
                // transactiontype, like the header set below.
                if (contactname.trim().length() == 0) {
                    if (transactiontype == 1) Toast.makeText(AddContactActivity.this, getString(R.string.contactname_input), Toast.LENGTH_LONG).show();
                    else   Toast.makeText(AddContactActivity.this, getString(R.string.customername_input), Toast.LENGTH_LONG).show();

                    return;
                }

                // These keys are what the caller reads back. contactcode is always sent empty from
                // this screen.
                intent.putExtra("contactname", "" + contactname);
                intent.putExtra("contactemail", "" + contactemail);
                intent.putExtra("contactphone", "" + contactphone);
                intent.putExtra("contactcode", "");
                intent.putExtra("contactaddress", "" + contactaddress);

                setResult(RESULT_OK, intent);
                finish();//finishing activity

            }
        });

        // Only the value 1 switches header, hint and title to contact wording. 0, 2 or any other
        // value shows customer wording.
        if(transactiontype==1) {
            contactnameheader.setText(getString(R.string.contactname));
            contactnametext.setHint(getString(R.string.inputcontactname));
            setTitle(getString(R.string.addcontact));
        } else {
            contactnameheader.setText(getString(R.string.customername));
            contactnametext.setHint(getString(R.string.inputcustomername));
            setTitle(getString(R.string.addcustomer));
        }


        // Each pre-fill has its own try, so a missing bundle skips only these fields. A missing
        // key gives null, which setText shows as an empty field.
        try {
            contactnametext.setText(b.getString("customername"));
        } catch (Exception e) {
        }
        try {
            phonetext.setText(b.getString("customerphone"));
        } catch (Exception e) {
        }
        try {
            emailtext.setText(b.getString("customeremail"));
        } catch (Exception e) {
        }
        try {
            addresstext.setText(b.getString("customeraddress"));
        } catch (Exception e) {
        }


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
     * Reached from both onResume and onPause. If no view has focus, getCurrentFocus is null, and
     * the caught exception means nothing happens.
     */
    private void hideSoftKeyBoard() {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);

            // Hides the keyboard only when an input method is attached and taking text.
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

        } catch (Exception e) {
        }
    }
}
