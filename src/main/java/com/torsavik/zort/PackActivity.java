package com.torsavik.zort;

/**
 * Order screen opened from PackFragment with "transactionid" (int) and "transactionnumber";
 * TransactionDetailActivity loads the order by "transactionid" from its intent.
 */
public class PackActivity extends TransactionDetailActivity {
}
