package com.torsavik.zort;

/**
 * Form for editing the remark of a new order, returned under "remark".
 */
public class AddRemarkActivity extends AddTextActivity {
    public AddRemarkActivity() {
        super("remark", R.string.hint_remark, R.string.editremark);
    }
}
