package com.torsavik.zort;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torsavik.data.UserAuthen;

import java.util.Locale;

/**
 * The smallest form that edits one text and returns it with RESULT_OK under the extra it came in, in the
 * style of AddDiscountActivity; AddRemarkActivity, AddSalesChannelActivity and AddShippingChannelActivity are it.
 */
public abstract class AddTextActivity extends AppCompatActivity {
    private final String extra;
    private final int hint;
    private final int title;

    AddTextActivity(String extra, int hint, int title) {
        this.extra = extra;
        this.hint = hint;
        this.title = title;
    }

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

        setContentView(R.layout.activity_add_text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final EditText edittext = (EditText) findViewById(R.id.edittext);
        edittext.setHint(hint);
        String text = getIntent().getStringExtra(extra);
        if (text != null) edittext.setText(text);

        final Button button = (Button) findViewById(R.id.btnAdd);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(extra, edittext.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        setTitle(getString(title));
    }
}
