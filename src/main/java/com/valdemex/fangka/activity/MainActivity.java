/*
 * Runs the app's main screen, a pager of four fragments with one bottom button per page. initData
 * creates the four fragments that the adapter's getItem hands out, so those fields must be set
 * before the pager first builds its pages; otherwise getItem returns null. Each button tap grays
 * all four buttons, then highlights the tapped one and switches page without animation. The fourth
 * page opens only when logged in; otherwise LoginActivity is started. A chat message listener is
 * added in initData and removed in onDestroy, and each batch of incoming messages posts one
 * notification.
 */
package com.valdemex.fangka.activity;

import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseFragment;
import com.valdemex.fangka.common.BaseFragmentActivity;
import com.valdemex.fangka.fragment.FirstFragment;
import com.valdemex.fangka.fragment.FourthFragment;
import com.valdemex.fangka.fragment.SecondFragment;
import com.valdemex.fangka.fragment.ThirdFragment;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;
import com.valdemex.fangka.utils.UpdateRelated;
import com.valdemex.fangka.view.MyViewPager;

import java.util.List;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private MyViewPager vpFragmentContainer;
    private RelativeLayout rlMainButton;
    private TextView tvMainButton;
    private ImageView ivMainButton;
    private RelativeLayout rlFindButton;
    private TextView tvFindButton;
    private ImageView ivFindButton;
    private RelativeLayout rlActivityButton;
    private TextView tvActivityButton;
    private ImageView ivActivityButton;
    private RelativeLayout rlMineButton;
    private TextView tvMineButton;
    private ImageView ivMineButton;
    private int select_page = -1;
    /**
     * Created in initData, then overwritten by instantiateItem with the fragments the pager
     * actually shows; resetPage and toJump call into these fields.
     */
    FirstFragment firstFragment;
    SecondFragment secondFragment;
    ThirdFragment thirdFragment;
    FourthFragment fourthFragment;
    FragmentTransaction transaction;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initViews() {
        initViewPager();

        rlMainButton = (RelativeLayout) findViewById(R.id.rlMainButton);
        rlMainButton.setOnClickListener(this);
        tvMainButton = (TextView) findViewById(R.id.tvMainButton);
        ivMainButton = (ImageView) findViewById(R.id.ivMainButton);

        rlFindButton = (RelativeLayout) findViewById(R.id.rlFindButton);
        rlFindButton.setOnClickListener(this);
        tvFindButton = (TextView) findViewById(R.id.tvFindButton);
        ivFindButton = (ImageView) findViewById(R.id.ivFindButton);

        rlActivityButton = (RelativeLayout) findViewById(R.id.rlActivityButton);
        rlActivityButton.setOnClickListener(this);
        tvActivityButton = (TextView) findViewById(R.id.tvActivityButton);
        ivActivityButton = (ImageView) findViewById(R.id.ivActivityButton);

        rlMineButton = (RelativeLayout) findViewById(R.id.rlMineButton);
        rlMineButton.setOnClickListener(this);
        tvMineButton = (TextView) findViewById(R.id.tvMineButton);
        ivMineButton = (ImageView) findViewById(R.id.ivMineButton);
    }

    private void initViewPager() {
        // The offscreen limit of 2 keeps up to two pages on each side of the current one. From
        // page 0, pages 1 and 2 stay built while page 3's view is torn down. From page 1 or 2, all
        // four pages are within reach.
        vpFragmentContainer = (MyViewPager) findViewById(R.id.vpFragmentContainer);
        vpFragmentContainer.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        vpFragmentContainer.setNoScroll(true);
        vpFragmentContainer.setCurrentItem(0, false);
        vpFragmentContainer.setOffscreenPageLimit(2);
    }

    @Override
    public void initListeners() {

    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 0:
                    fragment = firstFragment;
                    break;
                case 1:
                    fragment = secondFragment;
                    break;
                case 2:
                    fragment = thirdFragment;
                    break;
                case 3:
                    fragment = fourthFragment;
                    break;
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        /**
         * After the activity is recreated the fragment manager hands back the restored pages, not
         * the instances getItem gives; the fields follow the pages the pager really shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    firstFragment = (FirstFragment) fragment;
                    break;
                case 1:
                    secondFragment = (SecondFragment) fragment;
                    break;
                case 2:
                    thirdFragment = (ThirdFragment) fragment;
                    break;
                case 3:
                    fourthFragment = (FourthFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay equal to the four cases handled in getItem, instantiateItem and onClick.
            return 4;
        }
    }

    /**
     * Time of the last back press that showed the exit prompt. It starts at 0, so the first press
     * always prompts.
     */
    private long touchTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= 4000) {
                ToastUtils.showMessage(getResources().getString(R.string.decide_exit));
                touchTime = currentTime;
            } else {
                this.finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Added to the chat manager in initData and removed in onDestroy, so it only receives messages
     * while this screen exists.
     */
    EMMessageListener msgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            Logger.e("message receive");
            // Every batch is posted under notification id 0. A new batch therefore replaces the
            // previous notification instead of adding another one. Auto-cancel removes it when
            // tapped.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // Only the first message of the batch is shown: its text, or a general line for other kinds.
            EMMessageBody body = messages.get(0).getBody();
            builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(body instanceof EMTextMessageBody ? ((EMTextMessageBody) body).getMessage() : getString(R.string.new_chat_message))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.mipmap.ic_launcher);
            Notification notification = builder.build();
            manager.notify(0, notification);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            // Command messages are only logged; nothing is shown for them.
            Logger.e("message cmd");
            //收到透传消息
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
            //收到已读回执
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
            //收到已送达回执
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    };


    @Override
    public void initData() {
        firstFragment = new FirstFragment();
        secondFragment = new SecondFragment();
        thirdFragment = new ThirdFragment();
        fourthFragment = new FourthFragment();
        // Begins and commits an empty transaction on the platform fragment manager. The pager uses
        // the support fragment manager, so this transaction does not affect the pages.
        transaction = getFragmentManager().beginTransaction();
        transaction.commit();
        // Registering here pairs with the removal in onDestroy; registering twice would produce
        // two notifications per batch.
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
        // Runs the update check once, on the same call that sets up the fragments.
        UpdateRelated.updateCheck(context);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the chat client no longer calls into this activity
        // once it is gone.
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        super.onDestroy();
    }

    /**
     * Re-runs initData on the first three pages only; the fourth page is not refreshed. It relies
     * on instantiateItem having pointed the fields at the shown fragments, otherwise it would
     * refresh instances that are not on screen.
     */
    public void resetPage() {
        firstFragment.initData();
        secondFragment.initData();
        thirdFragment.initData();
    }

    public void toJump(int itemType, String outLink, String name) {
        // Passes the item type, link and name straight to the first page's jump; nothing here
        // changes the selected page or button.
        firstFragment.jump(itemType, outLink, name);
    }

    public void resetUI() {
        // Behaves like a tap on the first button: all buttons are grayed, then the first is
        // highlighted and page 0 is shown.
        onClick(rlMainButton);
    }

    @Override
    public void onClick(View v) {
        // Graying every button first leaves exactly one highlighted after a page switch. When the
        // fourth button is tapped while logged out, LoginActivity opens after the reset. No button
        // is then highlighted, while the pager stays on its previous page.
        resetPageButtons();
        switch (v.getId()) {
            case R.id.rlMainButton:
                ivMainButton.setImageResource(R.drawable.button_main_selected);
                tvMainButton.setTextColor(getResources().getColor(R.color.text_blue));
                vpFragmentContainer.setCurrentItem(0, false);
                break;
            case R.id.rlFindButton:
                ivFindButton.setImageResource(R.drawable.button_find_selected);
                tvFindButton.setTextColor(getResources().getColor(R.color.text_blue));
                vpFragmentContainer.setCurrentItem(1, false);
                break;
            case R.id.rlActivityButton:
                ivActivityButton.setImageResource(R.drawable.button_activity_selected);
                tvActivityButton.setTextColor(getResources().getColor(R.color.text_blue));
                vpFragmentContainer.setCurrentItem(2, false);
                break;
            case R.id.rlMineButton:
                // The fourth page is reachable only with a logged-in state in MyCache; the check
                // is repeated on every tap.
                if (MyCache.getLoginState()) {
                    ivMineButton.setImageResource(R.drawable.button_mine_selected);
                    tvMineButton.setTextColor(getResources().getColor(R.color.text_blue));
                    vpFragmentContainer.setCurrentItem(3, false);
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    private void resetPageButtons() {
        // Sets the unselected icon and gray text on all four buttons; onClick relies on this
        // before highlighting one.
        ivMainButton.setImageResource(R.drawable.button_main);
        tvMainButton.setTextColor(getResources().getColor(R.color.gray));

        ivFindButton.setImageResource(R.drawable.button_find);
        tvFindButton.setTextColor(getResources().getColor(R.color.gray));

        ivActivityButton.setImageResource(R.drawable.button_activity);
        tvActivityButton.setTextColor(getResources().getColor(R.color.gray));

        ivMineButton.setImageResource(R.drawable.button_mine);
        tvMineButton.setTextColor(getResources().getColor(R.color.gray));
    }
}
