package com.torsavik.zort;

/**
 * Form for typing a shipping channel name, returned under "shippingchannelname".
 */
public class AddShippingChannelActivity extends AddTextActivity {
    public AddShippingChannelActivity() {
        super("shippingchannelname", R.string.hint_shippingchannelname, R.string.title_addshippingchannel);
    }
}
