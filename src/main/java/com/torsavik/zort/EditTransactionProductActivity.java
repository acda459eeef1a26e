/*
 * Edits the quantity and unit price of one product line and hands them back to the calling
 * activity. onCreate fills the fields from the extras "number", "pricepernumber", "productname",
 * "productindex" and "productcode". The minus and plus buttons step the quantity by one. The edit
 * button parses both fields and finishes with RESULT_OK, returning number, pricepernumber and
 * productindex. The soft keyboard is hidden on resume and on pause.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torsavik.data.UserAuthen;

import java.util.Locale;

public class EditTransactionProductActivity extends AppCompatActivity {
	Typeface myfont;

	TextView producttext;
	TextView  numberheader;
	EditText numbertext;
	TextView  pricepernumberheader;
	EditText pricepernumbertext;
	TextView productcodetext;
	/**
	 * Read from "productindex" and returned unchanged with the result, so the caller can tell
	 * which line was edited.
	 */
	int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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

		setContentView(R.layout.activity_edit_transaction_product);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Declared final so the click listeners below can read and update these fields.
		final EditText numbertext = (EditText) findViewById(R.id.numbertext);
		final EditText pricepernumbertext = (EditText) findViewById(R.id.pricepernumbertext);

		Bundle extras = getIntent().getExtras();

		try{
			// getDouble yields 0.0 for a missing key, and concatenation prints a double with a
			// decimal point, so a quantity of 3 shows as "3.0".
			double getnumber = extras.getDouble("number");

			numbertext.setText(""+getnumber);
		}catch(Exception ex){

		}

		try{
			double getpricepernumber = extras.getDouble("pricepernumber");

			pricepernumbertext.setText(""+getpricepernumber);
		}catch(Exception ex){

		}

		try{
			String getproductname = extras.getString("productname");

			TextView producttext = (TextView) findViewById(R.id.producttext);
			producttext.setText(""+getproductname);
		}catch(Exception ex){

		}

		try{
			index = extras.getInt("productindex");
		}catch(Exception ex){

		}

		// "xx" is shown when "productcode" is missing or empty.
		String productcode = "xx";
		if(extras.getString("productcode")!=null&&!extras.getString("productcode").isEmpty()){
			productcode = extras.getString("productcode");
		}

		TextView productcodetext = (TextView) findViewById(R.id.productcodetext);
		productcodetext.setText(productcode);

		myfont = Typeface.createFromAsset(getAssets(), "fonts/CSPraJad.ttf");

		Button btnEdit = (Button)findViewById(R.id.btnEdit);

		btnEdit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {

				try{
					// Commas are removed before parsing, so "1,250.50" becomes 1250.5; a blank or
					// non-numeric field throws and shows the pleaseinputdata toast instead of
					// finishing.
					double number = Double.parseDouble(numbertext.getText().toString().replace(",", ""));
					double pricepernumber = Double.parseDouble(pricepernumbertext.getText().toString().replace(",", ""));

					Intent data = new Intent();

					data.putExtra("number", number);
					data.putExtra("pricepernumber", pricepernumber);
					data.putExtra("productindex", index);

					setResult(RESULT_OK, data);

					EditTransactionProductActivity.this.finish();
				}catch(Exception ex){
					Toast.makeText(EditTransactionProductActivity.this, getString(R.string.pleaseinputdata), Toast.LENGTH_LONG).show();
				}

			}
		});

		ImageView btnminus = (ImageView)findViewById(R.id.btnminus);
		btnminus.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View views) {

				// A blank or unparseable field counts as 0.
				double number = 0;
				try{
					number = Double.parseDouble(numbertext.getText().toString().replace(",", ""));
				}catch(Exception ex){

				}
				number -= 1;

				// The new value is shown only if it stays above zero, so 2.0 becomes 1.0 but 1.0
				// stays 1.0.
				if(number>0){
					numbertext.setText(""+number);
				}

			}
		});

		// keep the button square
		if(btnminus.getLayoutParams().width < btnminus.getLayoutParams().height){
			btnminus.getLayoutParams().height = btnminus.getLayoutParams().width;
		}else{
			btnminus.getLayoutParams().width = btnminus.getLayoutParams().height;
		}

		// Asks for a new layout pass so the changed size takes effect.
		btnminus.requestLayout();

		ImageView btnplus = (ImageView)findViewById(R.id.btnplus);
		btnplus.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View views) {

				double number = 0;
				try{
					number = Double.parseDouble(numbertext.getText().toString().replace(",", ""));
				}catch(Exception ex){

				}
				// There is no upper limit, and a blank field becomes 1.0.
				number += 1;
				numbertext.setText(""+number);

			}
		});

		// keep the button square
		if(btnplus.getLayoutParams().width < btnplus.getLayoutParams().height){
			btnplus.getLayoutParams().height = btnplus.getLayoutParams().width;
		}else{
			btnplus.getLayoutParams().width = btnplus.getLayoutParams().height;
		}

		btnplus.requestLayout();

		setTitle(R.string.editproduct);
	}

	@Override
	public void onResume(){
		super.onResume();

		hideSoftKeyBoard();
	}

	@Override
	public void onPause() {
		super.onPause();

		hideSoftKeyBoard();
	}

	/**
	 * getCurrentFocus can return null when no view has focus; the resulting exception is swallowed
	 * and the keyboard is left as it is.
	 */
	private void hideSoftKeyBoard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			if (imm.isAcceptingText()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception ex) {
		}
	}
}
