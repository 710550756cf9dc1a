/*
 * Shows the carnival PK entrance for one lesson day, with the user's ticket and integral counts
 * and buttons for two arenas and a ranking list. loadData with type 0 fetches entrance info in
 * onProcess, and onGet fills the counters and may show a ticket dialog. Tapping an arena enters it
 * if tickets remain, otherwise offers a 150-coin exchange whose request, typed 10 (word) or 20
 * (oral), returns through onProcess and onGet to open that arena. A guide sound plays on the first
 * visit only, and the player is stopped when the screen finishes or the user moves on. Failures
 * caused by a missing login raise a token-invalid notice through the friends-data mechanism.
 */
package com.cyvorio.en.question.carnival;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineExchangePkTicketInfo;
import com.cyvorio.en.beans.OnlinePKEntranceInfo;
import com.cyvorio.en.dialog.base.FrameDialog;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.dialog.pk.TicketDialog;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.UMengUtils;

public class CarnivalEntranceFragment extends BaseUIFragment<UIFragmentHelper> {
    private String lessonDay;
    private PlayerBusService playerBus;

    @AttachViewId(R.id.tv_coupon)
    private TextView couponText;
    @AttachViewId(R.id.tv_star)
    private TextView starText;

    @AttachViewId(R.id.ll_rank)
    private View rankView;

    @AttachViewId(R.id.iv_back)
    private View backButton;

    @AttachViewId(R.id.view_word_arena)
    private LottieAnimationView wordArenaView;

    @AttachViewId(R.id.view_oral_arena)
    private LottieAnimationView oralArenaView;

    /**
     * Null until the first entrance response arrives; enterArena treats null as having neither
     * tickets nor coins and shows the out-of-tickets dialog.
     */
    private OnlinePKEntranceInfo entranceInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            lessonDay = getArguments().getString("lesson_day");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_carnival_entrance, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(clickListener);
        // Both Lottie arena buttons are drawn at half scale with hardware acceleration.
        wordArenaView.setScale(0.5f);
        wordArenaView.useHardwareAcceleration();
        wordArenaView.setOnClickListener(clickListener);
        oralArenaView.setScale(0.5f);
        oralArenaView.useHardwareAcceleration();
        oralArenaView.setOnClickListener(clickListener);
        rankView.setOnClickListener(clickListener);
        loadData(0, 2);
        // The flag is one global preference, not keyed by user or lesson, and it is set before
        // playing, so the guide sound plays on the first visit only.
        if (!AppPreferences.getBoolValue("GUIDE_VOICE_PREFERENCES", false)) {
            AppPreferences.setBoolValue("GUIDE_VOICE_PREFERENCES", true);
            // playerBus is assigned only on that first visit; on later visits it stays null and
            // stopPlayerBus does nothing.
            playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
            playAudio("https://media.example/english/pk1.mp3");
        }
    }

    @Override
    public BaseObject onProcess(int type, int page, Object... items) {
        BaseObject result;
        // Types 10 and 20 are the arena values that enterArena passes on through the exchange
        // dialog; both request the ticket-exchange URL, and every other type requests the entrance
        // info.
        if (type == 10 || type == 20) {
            String url = OnlineServices.getExchangePkTicketUrl(lessonDay);
            DataAcquirer<OnlineExchangePkTicketInfo> acquirer = new DataAcquirer<OnlineExchangePkTicketInfo>();
            result = acquirer.get(url, new OnlineExchangePkTicketInfo());
        } else {
            String url = OnlineServices.getPkEntranceUrl(lessonDay);
            DataAcquirer<OnlinePKEntranceInfo> acquirer = new DataAcquirer<OnlinePKEntranceInfo>();
            result = acquirer.get(url, new OnlinePKEntranceInfo());
        }
        return result;
    }

    @Override
    public void onGet(int type, int page, BaseObject result, Object... items) {
        super.onGet(type, page, result, items);
        if (type == 10 || type == 20) {
            OnlineExchangePkTicketInfo info = (OnlineExchangePkTicketInfo) result;
            // An exchange counts as successful only when the response reports more than zero
            // exchanged tickets; otherwise nothing opens and the screen stays as it is.
            if (info != null && info.pkExchangeTickets > 0) {
                if (type == 10) {
                    openWordArena();
                } else {
                    openOralContest();
                }
            }
        } else {
            entranceInfo = (OnlinePKEntranceInfo) result;
            // The int is turned into a String because TextView.setText(int) would treat the number
            // as a resource id.
            couponText.setText(entranceInfo.pkTicket + "");
            starText.setText(entranceInfo.pkIntegral);
            // For lesson day "3" and user id "42" the key is "3-42"; the flag is written before
            // the dialog shows, so the dialog will not show again for that key.
            String preKey = lessonDay + "-" + Utils.getUserId();
            // Show the ticket dialog only once per lesson day and user
            if (!AppPreferences.getBoolValue(preKey, false) && entranceInfo.pkTicket > 0) {
                AppPreferences.setBoolValue(preKey, true);
                showTicketDialog(entranceInfo.nickName, entranceInfo.pkTicket + "");
            }
        }
    }

    private void showTicketDialog(String name, String count) {
        // Tapping the dialog's button or touching outside it dismisses the dialog without any
        // other effect.
        final TicketDialog dialog = (TicketDialog) FrameDialog.createDialog(getActivity(), TicketDialog.class, 0, null);
        dialog.setTicketInfo(name, count, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(null);
    }

    public void playAudio(String audioUrl) {
        if (!TextUtils.isEmpty(audioUrl)) {
            Song song = new Song(true, audioUrl, "");
            try {
                // Any exception from the player is caught and printed, so a failed sound never
                // interrupts the entrance screen.
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopPlayerBus() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the field makes repeated stop calls from finish, the arena and the ranking
            // paths harmless.
            playerBus = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        stopPlayerBus();
    }

    private void enterArena(int type) {
        // Entering with a ticket first stops the guide sound; the ticket itself is not consumed
        // here.
        if (entranceInfo != null && entranceInfo.pkTicket > 0) {
            stopPlayerBus();
            if (type == 10) {
                openWordArena();
            } else {
                openOralContest();
            }
        } else if (entranceInfo != null && entranceInfo.coin >= 150) {
            showExchangeDialog(type);
        } else {
            showCouponExpiredDialog();
        }
    }

    private void showCouponExpiredDialog() {
        DialogUtils.showCommonDialog(getContext(), "提示", "入场券用完啦，七天后再来吧", "我知道了", "", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(com.cyvorio.rc.commons.xutils.FrameDialog dialog, int which) {
                dialog.dismiss();
            }
        }).show(null);
    }

    private void showExchangeDialog(int type) {
        CommonDialog dialog = DialogUtils.showCommonDialog(getContext(), "使用 贝壳 x150", "兑换一张PK券?", "兑换", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(com.cyvorio.rc.commons.xutils.FrameDialog dialog, int which) {
                // Only button index 0 sends the exchange request and logs the analytics event, and
                // the dialog is dismissed for either button.
                if (which == 0) {
                    loadData(type, 2);
                    UMengUtils.onEvent("carnival_ticket_exchange");
                }
                dialog.dismiss();
            }
        });
        ImageSpan imageSpan = new ImageSpan(getContext(), R.mipmap.icon_pk_result_coin);
        SpannableString spannableString = new SpannableString("使用 贝壳 x150");
        // Characters 3 and 4 of the title, between the two spaces, are replaced by the coin icon.
        spannableString.setSpan(imageSpan, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setTitleText(spannableString);
        dialog.setSubTitleStyle(19, Color.parseColor("#4a546d"), true);
        dialog.show(this);
    }

    private void openRankingList() {
        Bundle bundle = new Bundle();
        bundle.putString("lesson_day", lessonDay);
        BaseUIFragment fragment = newFragment(getContext(), CarnivalRankingListFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private void openWordArena() {
        Bundle bundle = new Bundle();
        bundle.putString("lesson_day", lessonDay);
        BaseUIFragment fragment = newFragment(getContext(), ArenaCompetitionFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private void openOralContest() {
        Bundle bundle = new Bundle();
        bundle.putString("lesson_day", lessonDay);
        BaseUIFragment fragment = newFragment(getContext(), OralContestFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.view_word_arena:
                    enterArena(10);
                    break;
                case R.id.view_oral_arena:
                    enterArena(20);
                    break;
                case R.id.ll_rank:
                    openRankingList();
                    // The guide sound is stopped after the ranking screen has been shown.
                    stopPlayerBus();
                    break;
            }
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(EnActionUtils.friendAction);
        // A user-info change broadcast reloads the entrance info, refreshing the ticket and
        // integral counts.
        if (EnActionUtils.userInfoChange.equals(action)) {
            loadData(0, 2);
        }
    }

    @Override
    public void onFail(int type, int page, BaseObject re, Object... items) {
        // Login is required when the login type is 0 with no user id, or when the raw result is
        // "20003"; any other failure uses the default handling.
        if ((Utils.getLoginType() == 0 && TextUtils.isEmpty(Utils.getUserId()))
                || TextUtils.equals(re.getRawResult(), "20003")) {
            notifyLoginRequired();
        } else {
            super.onFail(type, page, re, items);
        }
    }

    private void notifyLoginRequired() {
        Bundle bundle = new Bundle();
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.tokenInvalid);
        // The token-invalid action goes out through the friends-data mechanism that getFriendsTags
        // configures.
        notifyFriendsDataChange(bundle);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        // MainHomeworkFragment is the only class in the friend tags for this fragment.
        return new Class[]{
                MainHomeworkFragment.class
        };
    }
}
