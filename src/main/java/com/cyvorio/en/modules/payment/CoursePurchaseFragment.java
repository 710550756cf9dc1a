/*
 * Purchase screen for courses. It loads a marketing page in a WebView and fetches up to three
 * products into item views. When the view is created, loadData starts the framework cycle:
 * onProcess downloads the product list, then onGet shows it and selects the first product, or
 * onFail closes the screen. Clicking an item changes productInfo-backed selectedDetail. The buy
 * button opens the payment chooser for logged-in users and a login prompt for everyone else.
 */
package com.cyvorio.en.modules.payment;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.cyvorio.en.App;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineProductInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.login.LoginCheckPhoneFragment;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.en.widgets.payment.PurchaseItemView;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.UMengUtils;

public class CoursePurchaseFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    @AttachViewId(R.id.iv_back)
    private View backView;

    @AttachViewId(R.id.wv_content)
    private WebView webView;

    @AttachViewId(R.id.purchase_first_item)
    private PurchaseItemView firstItem;

    @AttachViewId(R.id.purchase_second_item)
    private PurchaseItemView secondItem;

    @AttachViewId(R.id.purchase_third_item)
    private PurchaseItemView thirdItem;

    @AttachViewId(R.id.btn_buy)
    private TextView buyButton;

    /**
     * Null until onGet runs; onClick's item cases read productList from it.
     */
    private OnlineProductInfo productInfo;

    /**
     * The product the buy button will pay for, kept in step with whichever item view is marked
     * selected.
     */
    private OnlineProductInfo.ProductDetail selectedDetail;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_course_purchase, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        backView.setOnClickListener(this);
        firstItem.setOnClickListener(this);
        secondItem.setOnClickListener(this);
        thirdItem.setOnClickListener(this);
        buyButton.setOnClickListener(this);


        firstItem.setItemSelected(true);
        // Every item starts INVISIBLE, and only bindItem shows one, so the screen never shows more
        // items than there are products.
        firstItem.setVisibility(View.INVISIBLE);
        secondItem.setVisibility(View.INVISIBLE);
        thirdItem.setVisibility(View.INVISIBLE);

        WebSettings webSettings=  webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.loadUrl(OnlineServices.getBaseUrl(App.debugMode) + "/media/purchase.html");

        // Starts the framework load cycle, whose outcome arrives in onGet or onFail below.
        loadData(0, 1);
        UMengUtils.onEvent("buyPage_show");
    }

    @Override
    public BaseObject onProcess(int loadType, int pageNum, Object... params) {
        // onProcess builds a fresh DataAcquirer for each call and returns whatever it fetches and
        // parses into a new OnlineProductInfo.
        String url = OnlineServices.getProductListUrl();
        DataAcquirer<OnlineProductInfo> acquirer = new DataAcquirer<>();
        return acquirer.get(url, new OnlineProductInfo());
    }

    @Override
    public void onGet(int loadType, int pageNum, BaseObject result, Object... objects) {
        super.onGet(loadType, pageNum, result, objects);

        productInfo = (OnlineProductInfo) result;
        // The button text is only changed for renewals; otherwise it keeps the layout's own text.
        if (productInfo.isRenew) {
            buyButton.setText("续费");
        }
        showProducts();
        // Selection is reset to the first item after each load, and selectedDetail is set to
        // match, so buying works without a click on an item.
        firstItem.setItemSelected(true);
        secondItem.setItemSelected(false);
        thirdItem.setItemSelected(false);
        selectedDetail = productInfo.productList.get(0);
    }

    @Override
    public void onFail(int loadType, int pageNum, BaseObject result, Object... objects) {
        // Any load failure shows the same "no courses available" toast and closes the screen.
        ToastUtil.showShortToast(getContext(), "最近没有可以购买的课程");
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.purchase_first_item:
                // Each item case marks one view selected, clears the other two, and sets
                // selectedDetail to the product at the same index (0, 1 or 2), matching the order
                // showProducts bound them in.
                firstItem.setItemSelected(true);
                secondItem.setItemSelected(false);
                thirdItem.setItemSelected(false);
                selectedDetail = productInfo.productList.get(0);
                break;
            case R.id.purchase_second_item:
                firstItem.setItemSelected(false);
                secondItem.setItemSelected(true);
                thirdItem.setItemSelected(false);
                selectedDetail = productInfo.productList.get(1);
                break;
            case R.id.purchase_third_item:
                firstItem.setItemSelected(false);
                secondItem.setItemSelected(false);
                thirdItem.setItemSelected(true);
                selectedDetail = productInfo.productList.get(2);
                break;
            case R.id.btn_buy:
                // Only login type 0 may buy; any other value opens the login prompt instead.
                if (Utils.getLoginType() == 0) {
                    // Guards against a buy tap before onGet has set a product.
                    if (selectedDetail == null) {
                        break;
                    }
                    DialogUtils.showPaymentChooseDialog(getActivity(), selectedDetail, null).show(this);
                    UMengUtils.onEvent("buyPage_buy_click");
                } else {
                    showLoginDialog();
                }
                break;
        }
    }

    private void showProducts() {
        // Binds products in list order to the first, second and third views; a list of any other
        // size binds nothing and all items stay hidden.
        if (productInfo.productList.size() == 1) {
            bindItem(firstItem, productInfo.productList.get(0));
        } else if (productInfo.productList.size() == 2) {
            bindItem(firstItem, productInfo.productList.get(0));
            bindItem(secondItem, productInfo.productList.get(1));
        } else if (productInfo.productList.size() == 3) {
            bindItem(firstItem, productInfo.productList.get(0));
            bindItem(secondItem, productInfo.productList.get(1));
            bindItem(thirdItem, productInfo.productList.get(2));
        }
    }

    private void bindItem(PurchaseItemView view, OnlineProductInfo.ProductDetail detail) {
        // Making the view visible here is what lets a product's item appear and take clicks.
        view.setVisibility(View.VISIBLE);
        view.setPurchaseDays(detail.days);
        view.setPurchaseCurrentPrice(detail.price);
        view.setPurchaseTag(detail.tag);
        view.setPurchaseOriginPrice(detail.originalPrice);
    }

    private void showLoginDialog() {
        CommonDialogUtils.OnDialogButtonClickListener listener = new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int which) {
                // Only button index 0 (the login button) opens the phone-check login screen,
                // flagged with is_from_tour; the dialog is dismissed for every button.
                if (which == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_from_tour", true);
                    LoginCheckPhoneFragment loginCheckPhoneFragment = (LoginCheckPhoneFragment) BaseUIFragment.newFragment(getContext(), LoginCheckPhoneFragment.class);
                    loginCheckPhoneFragment.setArguments(bundle);
                    showFragment(loginCheckPhoneFragment);
                }
                dialog.dismiss();
            }
        };
        // The second button label is empty, so the dialog mainly offers the login action.
        DialogUtils.showCommonDialog(getContext(), "快去登录吧", "登录后会解锁更精彩的内容哦", "登录", "", listener).show(this);
    }
}
