package com.torsavik.zort;

/**
 * Form for typing a sales channel name, returned under "saleschannelname".
 */
public class AddSalesChannelActivity extends AddTextActivity {
    public AddSalesChannelActivity() {
        super("saleschannelname", R.string.hint_saleschannelname, R.string.title_addsaleschannel);
    }
}
