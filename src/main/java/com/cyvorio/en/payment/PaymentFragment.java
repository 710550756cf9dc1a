/*
 * Runs one payment from bill to result. Action 1 asks the server to create a bill, and the
 * decrypted charge JSON goes to the Ping++ PaymentActivity. A success or in_process result starts
 * action 2, which verifies the payment. A pending status or a failed verify triggers more verify
 * attempts after a delay, up to a limit. The last response, or a local status 99999 JSON once
 * attempts run out, opens PaySuccessfullyFragment. The shared fields carry the AES key and IV, the
 * bill id, the retry window and whether the back key works.
 */
package com.cyvorio.en.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.payment.PaySuccessfullyFragment;
import com.cyvorio.en.utils.ToastUtil;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.PingppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝/微信支付
 */

public class PaymentFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Always "1" here; it is handed to the success page under the key payment_product_fom.
     */
    private String productFrom = "1";
    /**
     * Created in onViewCreatedImpl and reused for every request; onProcess sets its AES key and IV
     * before posting, then stores the object that post returns.
     */
    private PaymentResultInfo resultInfo;
    private String payChannel;
    private String productId;
    /**
     * Kept from the first response that carries an id and used by the verify request; later ids
     * are ignored.
     */
    private String billId;
    /**
     * Starts at 1, and scheduleVerifyRetry loads again only while it is below 3, so at most two
     * delayed verify attempts run before the local 99999 result is shown.
     */
    private int retryCount = 1;
    /**
     * The back key is swallowed until this is true; it is set when bill creation fails or verify
     * attempts run out.
     */
    private boolean allowExit = false;

    /**
     * Taken from SystemClock.currentThreadTimeMillis when the payment app reports success or
     * in_process; delayed checks act only within 60000 ms of it.
     */
    private long lastPayTime;

    @Override
    public void onCreateImpl(final Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        PingppLog.DEBUG = false;
        setSlideable(false);
        setTitleStyle(1);
        // Channel and product id come from the arguments, so the fragment must be created with
        // arguments.
        payChannel = getArguments().getString("payment_channel");
        productId = getArguments().getString("productID");
    }

    @Override
    public View onCreateViewImpl(final Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.layout_payment, null);
        root.setBackgroundColor(0);
        return root;
    }

    @Override
    public void onViewCreatedImpl(final View view, final Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        resultInfo = new PaymentResultInfo();
        // Action 1 creates the bill; its response arrives in onGet or onFail.
        loadData(1, 1);
    }

    @Override
    public BaseObject onProcess(int action, int id, Object... objects) {
        // Only action 1 (create bill) and action 2 (verify payment) fill the array, and the lines
        // below read indexes 0 to 3, so no other action is expected.
        String[] param = new String[0];
        if (action == 1) {
            param = OnlineServices.buildPayParams(productId, payChannel, "/english/pay/create-bill");
        } else if (action == 2) {
            param = OnlineServices.buildChargeParams(billId, "", "pingxx", "/english/pay/pay-verify");
        }
        // Indexes 2 and 3 are the AES key and IV that PaymentResultInfo.parse uses to decrypt the
        // resp field, so they are set before post; indexes 0 and 1 are post's first two arguments.
        resultInfo.aesKey = param[2];
        resultInfo.aesIv = param[3];
        resultInfo = new DataAcquirer<PaymentResultInfo>().post(param[0], param[1], resultInfo);
        return resultInfo;
    }

    @Override
    public void onGet(int action, int id, BaseObject object, Object... objects) {
        PaymentResultInfo info = (PaymentResultInfo) object;
        try {
            // Keeps the first bill id so that the verify request built for action 2 can name it.
            if (TextUtils.isEmpty(billId) && !TextUtils.isEmpty(info.billId)) {
                billId = resultInfo.billId;
            }

            if (action == 1) {
                // Status 80004 from bill creation goes to the delayed verify path instead of
                // opening the payment app.
                if (info.status.equals("80004")) {
                    scheduleVerifyRetry();
                } else {
                    // Request code 1 is the one that onActivityResult handles.
                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", info.decryptedJson);
                    startActivityForResult(intent, 1);
                    super.onGet(action, id, object, objects);
                }
            } else if (action == 2) {
                // Status 80003 schedules another verify after 2 s; any other status ends polling
                // and opens the success page with the decrypted JSON.
                if (info.status.equals("80003")) {
                    scheduleVerifyRetry();
                } else {
                    super.onGet(action, id, object, objects);
                    showPaySuccess(info.decryptedJson);
                }
            }

        } catch (Exception e) {
            // Any exception here, such as a null status, shows a server error toast and closes the
            // page.
            e.printStackTrace();
            super.onGet(action, id, object, objects);
            ToastUtil.showShortToast(getContext(), "服务器错误,获取数据失败");
            finish();
        }
    }

    @Override
    public void onFail(int action, int id, BaseObject object, Object... objects) {
        // A failed verify is retried like a pending status; a failed bill creation lets the back
        // key work and is passed to the base handler.
        if (action == 2) {
            scheduleVerifyRetry();
        } else {
            allowExit = true;
            super.onFail(action, id, object, objects);
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Posts one check 2000 ms later on the UI thread; when 60000 ms or more have passed since
     * lastPayTime, the runnable does nothing.
     */
    private void scheduleVerifyRetry() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SystemClock.currentThreadTimeMillis() - lastPayTime < 60 * 1000) {
                    // Example: retryCount 1 becomes 2 and loads, 2 becomes 3 and loads, and at 3
                    // the local status 99999 JSON is shown instead.
                    if (retryCount < 3) {
                        retryCount++;
                        loadData(2, 2);
                    } else {
                        allowExit = true;
                        showContent();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "99999");
                            showPaySuccess(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 2000);
    }

    private void showPaySuccess(String result) {
        // Copies the incoming arguments, so the success page also gets productID and
        // payment_channel; removeAllFragment runs before the new page is shown.
        Bundle bundle = new Bundle(getArguments());
        bundle.putString("payment_result", result);
        bundle.putString("payment_product_fom", productFrom);
        PaySuccessfullyFragment fragment = (PaySuccessfullyFragment) PaySuccessfullyFragment.newFragment(getActivity(), PaySuccessfullyFragment.class);
        fragment.setArguments(bundle);
        removeAllFragment();
        showFragment(fragment);
    }

    private void exitWithResult(String result) {
        // 退出当前页面
        finish();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the Ping++ charge started in onGet, is handled.
        if (requestCode == 1) {
            switch (resultCode) {
                // Every result code other than RESULT_OK closes the page without verifying.
                default:
                    finish();
                    break;

                case Activity.RESULT_CANCELED:
                case Activity.RESULT_FIRST_USER:
                    finish();
                    break;

                case Activity.RESULT_OK:
                    // RESULT_OK is expected to carry the pay_result and error_msg extras.
                    String result = data.getExtras().getString("pay_result"); // success
                    String errorMsg = data.getExtras().getString("error_msg");

                    // Both success and in_process start verification, so the server decides the
                    // final status.
                    if ("success".equals(result) || "in_process".equals(result)) {
                        lastPayTime = SystemClock.currentThreadTimeMillis();
                        loadData(2, 2);
                    } else if ("cancel".equals(result)) {
                        ToastUtil.showShortToast(getActivity(),"取消支付");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "20000");
                            jsonObject.put("message", errorMsg);
                            exitWithResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("fail".equals(result)) {
                        if ("wx_app_not_support".equals(errorMsg)) {
                            ToastUtil.showShortToast(getActivity(), "请先启动微信,然后再尝试");
                        } else {
                            ToastUtil.showShortToast(getActivity(), "支付失败,请重新支付");
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "20000");
                            jsonObject.put("message", errorMsg);
                            exitWithResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("invalid".equals(result)) {
                        ToastUtil.showShortToast(getActivity(),"未安装微信客户端");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "20000");
                            jsonObject.put("message", errorMsg);
                            exitWithResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "20000");
                            jsonObject.put("message", errorMsg);
                            exitWithResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reaches the base handler only after allowExit is set; every other key is consumed
        // as well, because the method returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (allowExit) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        return true;
    }
}
