/*
 * Confirmation screen shown after a purchase. It reads the bought product from the "purchase_info"
 * argument, which must be set before the fragment is shown, and displays its name, start time and
 * teacherWx. A button copies that value to the clipboard. On view creation it also tells
 * MainHomeworkFragment, listed in getFriendsTags, that user information changed.
 */
package com.cyvorio.en.modules.payment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.OnlineProductInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ToastUtil;

public class PaySuccessfullyFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.iv_back)
    private View backView;

    @AttachViewId(R.id.pay_success_course_name)
    private TextView courseName;

    @AttachViewId(R.id.pay_success_course_date)
    private TextView courseDate;

    @AttachViewId(R.id.pay_success_course_teacher_wx)
    private TextView teacherWx;

    @AttachViewId(R.id.copy_teacher_wx)
    private TextView copyWxButton;

    private OnlineProductInfo.ProductDetail purchasedDetail;

    /**
     * Obtained in onCreateImpl, which runs before any click can reach onClick's copy case.
     */
    private ClipboardManager clipboard;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_pay_successfully, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // There is no null check, so the screen depends on the caller putting a serializable
        // ProductDetail under this key.
        purchasedDetail = (OnlineProductInfo.ProductDetail) getArguments().getSerializable("purchase_info");
        backView.setOnClickListener(this);
        copyWxButton.setOnClickListener(this);

        courseName.setText(purchasedDetail.productName);
        courseDate.setText(purchasedDetail.lessonStart);
        teacherWx.setText(purchasedDetail.teacherWx);

        // Sent once per view creation, so the homework screen can refresh user data that the
        // purchase changed.
        notifyFriends();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.copy_teacher_wx:
                // Copies the text currently shown in the teacherWx view, which is the purchased
                // product's teacherWx, as plain text; "Label" is only the clip's description.
                ClipData clipData = ClipData.newPlainText("Label", teacherWx.getText().toString());
                clipboard.setPrimaryClip(clipData);
                ToastUtil.showShortToast(getActivity(), "复制成功，可以发给朋友们了");
                break;
        }
    }

    private void notifyFriends() {
        Bundle bundle = new Bundle();
        // The bundle carries the userInfoChange action under the friendAction key for receiving
        // fragments to check.
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.userInfoChange);
        notifyFriendsDataChange(bundle);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Names the fragment classes that receive notifyFriendsDataChange from this screen; here
        // only MainHomeworkFragment.
        return new Class[]{MainHomeworkFragment.class};
    }
}
