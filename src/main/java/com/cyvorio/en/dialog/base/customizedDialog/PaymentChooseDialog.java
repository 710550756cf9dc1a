/*
 * Lets the user choose between the wx and alipay channels for one product and agree to a payment
 * protocol, then opens a payment screen with the chosen channel and product. onCreateView caches
 * the views, and onViewCreatedImpl wires the clicks and preselects wx and the agreement.
 * setDialogData supplies the product shown in the title and price. onClick keeps one channel
 * option selected, toggles the agreement, opens the protocol page in a web fragment, or starts
 * payment, but only while the agreement is selected.
 */
package com.cyvorio.en.dialog.base.customizedDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.OnlineProductInfo;
import com.cyvorio.en.modules.WebFragment;
import com.cyvorio.en.payment.PaymentFragment;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class PaymentChooseDialog extends FrameDialog implements View.OnClickListener {
    private TextView titleView;
    private ImageView closeButton;
    private TextView priceView;
    private View wxOption;
    private View alipayOption;
    private View protocolSelector;
    private View protocolText;
    private View payButton;
    /**
     * Set by setDialogData and read by startPayment, so payment needs setDialogData to have run
     * first.
     */
    private OnlineProductInfo.ProductDetail productInfo;
    private CommonDialogUtils.OnDialogButtonClickListener listener;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_choose_payment, null);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState){
        super.onViewCreatedImpl(view, savedInstanceState);
        closeButton.setOnClickListener(this);
        wxOption.setOnClickListener(this);
        alipayOption.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        protocolSelector.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // Both start selected, so a user who taps pay at once pays through wx with the protocol
        // already agreed.
        protocolSelector.setSelected(true);
        wxOption.setSelected(true);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.dialog_payment_title);
        closeButton = (ImageView) view.findViewById(R.id.dialog_payment_close);
        priceView = (TextView) view.findViewById(R.id.dialog_payment_price);
        wxOption = view.findViewById(R.id.dialog_payment_wx);
        alipayOption = view.findViewById(R.id.dialog_payment_alipay);
        protocolSelector = (ImageView) view.findViewById(R.id.dialog_payment_protocol_selector);
        protocolText = (TextView) view.findViewById(R.id.dialog_payment_protocol);
        payButton = (TextView) view.findViewById(R.id.dialog_payment_pay);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dialog_payment_close:
                finish();
                break;
            case R.id.dialog_payment_wx:
                // The selected state of the two options is the only record of the channel choice;
                // startPayment reads it back.
                wxOption.setSelected(true);
                alipayOption.setSelected(false);
                break;
            case R.id.dialog_payment_alipay:
                wxOption.setSelected(false);
                alipayOption.setSelected(true);
                break;
            case R.id.dialog_payment_protocol_selector:
                protocolSelector.setSelected(protocolSelector.isSelected() ? false : true);
                break;
            case R.id.dialog_payment_protocol:
                Bundle args = new Bundle();
                // Passes the protocol page address under "weburl" for the web fragment to load.
                args.putString("weburl", "https://docs.example/protocol/english.html");
                WebFragment webFragment = (WebFragment) WebFragment.newFragment(getActivity(), WebFragment.class);
                webFragment.setArguments(args);
                showFragment(webFragment);
                break;
            case R.id.dialog_payment_pay:
                // Without the agreement no payment fragment is created; a short toast asks the
                // user to agree first.
                if(protocolSelector.isSelected()){
                    startPayment();
                }else{
                    ToastUtil.showShortToast(getContext(), "同意支付协议后才可支付");
                }
                break;
        }
    }

    public void setDialogData(OnlineProductInfo.ProductDetail product, CommonDialogUtils.OnDialogButtonClickListener listener){
        this.listener = listener;
        productInfo = product;
        // Shows a currency sign in front of the product's price text.
        priceView.setText("￥" + product.price);
        titleView.setText(product.productName);
    }

    private void startPayment() {
        PaymentFragment paymentFragment = (PaymentFragment) BaseUIFragment.newFragment
                (getActivity(), PaymentFragment.class);
        Bundle args = new Bundle();
        // Any state other than wx being selected falls to alipay; the click handler keeps exactly
        // one of the two selected.
        if(wxOption.isSelected()){
            args.putString("payment_channel", "wx");
        }else {
            args.putString("payment_channel", "alipay");
        }
        // Sends the product both as its id and as the whole serialized detail, under separate
        // keys.
        args.putString("productID", productInfo.productId);
        args.putSerializable("purchase_info", productInfo);
        paymentFragment.setArguments(args);
        this.showFragment(paymentFragment);
    }
}
