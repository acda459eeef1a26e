/*
 * Edits the shipping amount and whether VAT applies to shipping, then returns both to the calling
 * activity. The caller passes the current amount, the VAT flag and the current VAT percent as
 * extras. The screen prefills from these and hides the VAT checkbox when that percent is 0. On
 * confirm it sends back "shippingamount" as a formatted string and "vatshipping" as a boolean with
 * RESULT_OK, and it hides the soft keyboard on every resume and pause.
 */
package com.torsavik.zort;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torsavik.data.UserAuthen;
import com.torsavik.util.Utils;

import java.util.Locale;

public class AddShippingAmountActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same locale rule as AddProductActivity: English only for "en", Thai otherwise, set
        // before the layout is inflated.
        if(UserAuthen.lang.trim().toLowerCase().equals("en")){
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

        } else {
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

        }
        setContentView(R.layout.activity_add_shippingamount);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final CheckBox havevatshipping = (CheckBox)findViewById(R.id.haveShippingVat);
        final EditText shippingamounttext = (EditText)findViewById(R.id.shippingamounttext);
        Bundle extras = getIntent().getExtras();
        TextView shippingamountheader = (TextView)findViewById(R.id.shippingamountheader);
        Button btn=(Button) findViewById(R.id.btnAdd);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                double shippingamount = 0 ;

                // An empty field means 0. A non-numeric value, such as a lone ".", is refused with a
                // message and the screen stays open.
                if(shippingamounttext.getText().toString()!=null&&!shippingamounttext.getText().toString().isEmpty()) {
                    try {
                        shippingamount = Double.valueOf(shippingamounttext.getText().toString().replace(",",""));
                    } catch (NumberFormatException e) {
                        Toast.makeText(AddShippingAmountActivity.this, R.string.pleaseinputcorrectdata, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                boolean vatshipping = havevatshipping.isChecked();
                // Only a positive amount is formatted, so zero and negative input such as "-5" are
                // returned as "0.00". For example, "1,250.5" parses to 1250.5, which is passed to
                // Utils.setDecimalformat.
                String shippingamountstr = "0.00";
                if(shippingamount>0) {
                    shippingamountstr = Utils.setDecimalformat(shippingamount);
                }
                Intent rtn = new Intent();
                rtn.putExtra("shippingamount",shippingamountstr);
                rtn.putExtra("vatshipping",vatshipping);
                setResult(RESULT_OK, rtn);
                finish();
            }

        });
        // If the intent has no extras, the first call throws and nothing is prefilled. If only
        // "shippingamount" is missing, the checkbox is still set up before the null string throws.
        // Both cases are swallowed and leave the amount field empty.
        try {
            String shippingamountValue = extras.getString("shippingamount");
            boolean vatshipping  = extras.getBoolean("vatshipping",false);
            double currentvatpercent = extras.getDouble("currentvatpercent",0);
            if(currentvatpercent == 0){
                havevatshipping.setVisibility(View.GONE);
            }else{
                havevatshipping.setVisibility(View.VISIBLE);
            }
            if(vatshipping){
                havevatshipping.setChecked(true);
            }
            // "0.00" is skipped so the field shows empty rather than a zero amount.
            if(!shippingamountValue.equals("0.00") && !shippingamountValue.isEmpty()){
                shippingamounttext.setText(shippingamountValue);
            }

        } catch (Exception e) {
        }
        this.setTitle(getString(R.string.editshippingamount));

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
     * Hides the keyboard only when an input is accepting text. If no view has focus,
     * getCurrentFocus returns null and the resulting exception is ignored.
     */
    private void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }
}
