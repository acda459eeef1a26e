/*
 * Edits one discount amount and returns it to the caller as the "discount" result extra. onCreate
 * sets the locale from UserAuthen.lang before loading the layout. It pre-fills the field from an
 * incoming "discount" extra unless that extra is "0.00" or empty. On Add, empty text means no
 * discount, and text that does not parse shows a message and keeps the screen open. Amounts above
 * zero are formatted by Utils.setDecimalformat, and everything else comes back as "0.00".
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torsavik.data.UserAuthen;
import com.torsavik.util.Utils;

import java.util.Locale;

public class AddDiscountActivity extends AppCompatActivity {

    Typeface myfont;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any language value other than "en" gives Thai; this runs before setContentView so the
        // layout picks up the chosen strings.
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

        setContentView(R.layout.activity_add_discount);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final EditText discounttext = (EditText) findViewById(R.id.discounttext);
        Bundle b = getIntent().getExtras();

        myfont = Typeface.createFromAsset(getAssets(), "fonts/CSPraJad.ttf");

        final Button button = (Button) findViewById(R.id.btnAdd);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double discountamount = 0.00;

                if (discounttext.getText().toString() != null
                        && !discounttext.getText().toString().isEmpty()) {
                    // Non-numeric text, such as a lone ".", is refused with a message.
                    try {
                        // Commas are removed first, so "1,250.5" parses as 1250.5 before
                        // formatting.
                        discountamount = Double.valueOf(discounttext.getText().toString().replace(",", ""));
                    } catch (NumberFormatException e) {
                        Toast.makeText(AddDiscountActivity.this, R.string.pleaseinputcorrectdata, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                String discount = "0.00";
                // Only a value above zero is formatted. Entering -5 or 0 returns "0.00", and so
                // does an empty field.
                if (discountamount > 0.00) discount = Utils.setDecimalformat(discountamount);

                Intent intent = new Intent();
                // The result is always a string, even when no discount was entered.
                intent.putExtra("discount", "" + discount);
                setResult(RESULT_OK, intent);
                finish();//finishing activity

            }

        });
        // Without extras, or without the key, an exception is thrown here and caught, which leaves
        // the field blank. A stored "0.00" is not shown, so the hint stays visible.
        try {
            String discount = b.getString("discount");
            if (!discount.equals("0.00") && !discount.isEmpty())
                discounttext.setText(discount);
        } catch (Exception e) {
        }

        setTitle(getString(R.string.editdiscount));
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
     * Called on resume and pause. A null current focus throws inside the try, so nothing happens
     * in that case.
     */
    private void hideSoftKeyBoard() {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);

            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

        } catch (Exception e) {
        }
    }
}
