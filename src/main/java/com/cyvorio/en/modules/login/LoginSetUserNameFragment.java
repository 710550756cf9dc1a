/*
 * Lets a newly logged-in user pick a nickname, either typed in or drawn from a server-supplied
 * list of random names. Clicks go through one listener. The random button takes the next cached
 * name or loads a fresh list, and confirm posts the name to the user-info endpoint. onProcess
 * builds the request for each load type, and onGet handles its result by storing the updated user
 * in the login service, opening the start page and notifying the homework home screen. The back
 * key is intercepted, so only a double press leaves, and it exits the whole app.
 */
package com.cyvorio.en.modules.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.App;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineRandomNickNameInfo;
import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.ViewUtil;

import java.util.ArrayList;

public class LoginSetUserNameFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Load type ids shared by loadData, onProcess and onGet to tell the submit request apart from
     * the random-name request.
     */
    private final int submitLoadType = 1;
    private final int randomNameLoadType = 2;

    @AttachViewId(R.id.login_username_back)
    private ImageView backView;
    @AttachViewId(R.id.user_name_edit)
    private EditText nameEdit;
    @AttachViewId(R.id.user_name_random)
    private TextView randomNameView;
    @AttachViewId(R.id.login_username_confirm)
    private TextView confirmView;

    /**
     * Names not yet used from the last random-name response, consumed from the front.
     */
    private ArrayList<String> randomNames = new ArrayList<>();
    /**
     * Read from the "is_from_tour" argument and stays false when there are no arguments; the back
     * icon is shown only when it is true.
     */
    private boolean fromTour = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);

        if (getArguments() != null) {
            fromTour = getArguments().getBoolean("is_from_tour");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View groupView = View.inflate(getActivity(), R.layout.fragment_set_username_login, null);
        return groupView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backView.setVisibility(fromTour ? View.VISIBLE : View.GONE);
        backView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
        randomNameView.setOnClickListener(clickListener);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed before TextUtils.isEmpty, so a name of only spaces leaves
                // confirm disabled.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    confirmView.setEnabled(true);
                } else {
                    confirmView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Confirm starts disabled until the watcher sees non-blank text.
        confirmView.setEnabled(false);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_name_random:
                    fillRandomName();
                    break;
                case R.id.login_username_back:
                    finish();
                    break;
                case R.id.login_username_confirm:
                    // The name itself is not captured here; onProcess reads the edit box when it
                    // builds the request, without trimming it.
                    loadData(submitLoadType, randomNameLoadType);
                    break;
            }
        }
    };

    /**
     * Hides the keyboard, shows the start page without animation, and then finishes this fragment.
     */
    private void goToStartPage() {
        ViewUtil.hideSoftInput(getActivity());
        LoginStartFragment startFragment = (LoginStartFragment) BaseUIFragment.newFragment(getContext(), LoginStartFragment.class);
        startFragment.setAnimationType(AnimType.ANIM_NONE);
        showFragment(startFragment);
        finish();
    }

    /**
     * Takes the next cached name or, when the cache is empty, requests a new list; onGet then
     * calls back here to fill the field. For example, with the cache [A, B], one tap shows A and
     * leaves [B]. If a response brings an empty list, the call from onGet issues yet another
     * request.
     */
    private void fillRandomName() {
        if (randomNames.size() == 0) {
            loadData(randomNameLoadType, 2);
        } else {
            // Setting the text fires the watcher, which enables confirm for a non-blank name.
            nameEdit.setText(randomNames.get(0));
            randomNames.remove(0);
        }
    }

    @Override
    public BaseObject onProcess(int type, int what, Object... objects) {
        // Any other type leaves baseObject null, and null is returned.
        super.onProcess(type, what, objects);
        BaseObject baseObject = null;
        if (type == randomNameLoadType) {
            String url = OnlineServices.getRandomNickNameUrl();
            baseObject = new DataAcquirer<OnlineRandomNickNameInfo>().get(url, new OnlineRandomNickNameInfo());

        } else if (type == submitLoadType) {
            String url = OnlineServices.getSetUserInfoUrl();
            // Only the nickname is filled in; the other two fields of the body are empty strings.
            String param = OnlineServices.buildSetUserInfoBody(nameEdit.getText().toString(), "", "");
            baseObject = new DataAcquirer<UserItem>().post(url, param, new UserItem());
        }

        return baseObject;
    }

    @Override
    public void onGet(int type, int what, BaseObject baseObject, Object... objects) {
        super.onGet(type, what, baseObject, objects);
        if (type == randomNameLoadType) {
            // The cache is replaced by the new list, not appended to.
            randomNames = ((OnlineRandomNickNameInfo) baseObject).nameList;
            fillRandomName();
        } else if (type == submitLoadType) {
            LoginService loginService = (LoginService) getUIFragmentHelper().getService("login_srv");
            UserItem userItem = (UserItem) baseObject;
            // The user is updated before the start page opens, because that page reads the
            // nickname from this service.
            loginService.updateUser(userItem);
            goToStartPage();
            // Sends the user-info-change action to the fragments listed by getFriendsTags.
            notifyUserNameSet();
        }
    }

    /**
     * True for two seconds after a first back press; a second press inside that window exits.
     */
    private boolean exitPending = false;

    // A second back press within two seconds exits the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (exitPending) {
                ((App)BaseApp.getApp()).exitApp();
                getActivity().finish();
            } else {
                // The toast is skipped when the activity is missing or finishing, but the flag is
                // still set.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastUtil.showShortToast(getContext(), "再按一次后退键退出程序");
                }
                exitPending = true;
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2 * 1000);
            }
            // Every back key-down is consumed, so back never pops this fragment; other keys return
            // false.
            return true;
        }
        return false;
    }

    private void notifyUserNameSet() {
        Bundle data = new Bundle();
        data.putString(EnActionUtils.friendAction, EnActionUtils.userInfoChange);
        notifyFriendsDataChange(data);
    }

    /**
     * The homework home screen is the only listed receiver of the notifications sent from here.
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{MainHomeworkFragment.class};
    }
}
