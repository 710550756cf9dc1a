// Stand-in for the Ping++ payment SDK screen com.pingplusplus.android.PaymentActivity: no payment
// channel is available here, so it pays nothing. Started for a result with the charge in the
// extra "com.pingplusplus.android.PaymentActivity.CHARGE", it finishes at once with RESULT_OK and
// "pay_result" = "cancel" (read by PaymentFragment.onActivityResult as a cancelled payment).
// Only code among the tests may set paid to true, to answer "success" instead.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    /** Answer of the next payments; false (unpaid) unless a test sets it. */
    public static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", paid ? "success" : "cancel");
        data.putExtra("error_msg", paid ? "" : "user_cancelled");
        setResult(RESULT_OK, data);
        finish();
    }
}
