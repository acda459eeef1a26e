package com.torsavik.zort;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.torsavik.data.UserAuthen;

import java.util.Locale;

/**
 * Main screen after sign-in: one tab per menu the user was given at LOGIN, each showing its
 * fragment, plus the package button the fragments use.
 */
public class MainActivity extends AppCompatActivity implements
        DashboardFragment.OnFragmentInteractionListener,
        ProductFragment.OnFragmentInteractionListener,
        BuyFragment.OnFragmentInteractionListener,
        SellFragment.OnFragmentInteractionListener,
        WarehouseFragment.OnFragmentInteractionListener,
        PackFragment.OnFragmentInteractionListener {

    static final int DASHBOARD = 0, PRODUCT = 1, BUY = 2, SELL = 3, WAREHOUSE = 4, PACK = 5;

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

        setContentView(R.layout.activity_main);

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        if (UserAuthen.dashboardmenu) tabs.addTab(tabs.newTab().setText(R.string.tab_dashboard).setTag(DASHBOARD));
        if (UserAuthen.productmenu) tabs.addTab(tabs.newTab().setText(R.string.tab_product).setTag(PRODUCT));
        if (UserAuthen.buymenu) tabs.addTab(tabs.newTab().setText(R.string.tab_buy).setTag(BUY));
        if (UserAuthen.sellmenu) tabs.addTab(tabs.newTab().setText(R.string.tab_sell).setTag(SELL));
        if (UserAuthen.warehousemenu) tabs.addTab(tabs.newTab().setText(R.string.tab_warehouse).setTag(WAREHOUSE));
        if (UserAuthen.packmenu) tabs.addTab(tabs.newTab().setText(R.string.tab_pack).setTag(PACK));

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment((Integer) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        if (savedInstanceState == null && tabs.getTabCount() > 0) {
            showFragment((Integer) tabs.getTabAt(0).getTag());
        }
    }

    private void showFragment(int which) {
        Fragment fragment;
        switch (which) {
            case DASHBOARD:
                fragment = DashboardFragment.newInstance("", "");
                break;
            case PRODUCT:
                fragment = ProductFragment.newInstance("", "");
                break;
            case BUY:
                fragment = BuyFragment.newInstance("", "");
                break;
            case SELL:
                fragment = SellFragment.newInstance("", "");
                break;
            case WAREHOUSE:
                fragment = WarehouseFragment.newInstance("", "");
                break;
            default:
                fragment = PackFragment.newInstance("", "");
                break;
        }
        // The package button belongs to the page that showed it, so a new page starts without it.
        findViewById(R.id.packagebutton).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
