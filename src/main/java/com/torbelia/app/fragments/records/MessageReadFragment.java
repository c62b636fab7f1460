/*
 * Shows the logged-in user's already-read messages, newest first, in a pull-to-refresh list filled
 * from the local message database instead of the server. parseJsonData reloads the inherited lists
 * field with up to 50 stored messages for the user's phone number. initListView copies that list
 * under its lock into a fresh adapter. Pulling up from the bottom calls sendGetMessagesHttpPacket,
 * which hands an empty string to the inherited jsonObserver. The adapter sorts its copy by time,
 * reverses it, and maps each message's type code to a label and icon, or shows a single no-records
 * row when the only entry is the placeholder bean.
 */
package com.torbelia.app.fragments.records;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torbelia.app.R;
import com.torbelia.app.activties.MessageActivity;
import com.torbelia.app.bean.MessagesBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageReadFragment extends MessageUnreadFragment {

    private UserBean userBean;
    /**
     * Replaced by a new instance on every initListView call, so it always wraps the latest
     * snapshot of lists.
     */
    private MessagesreadListAdapter adapter;
    /**
     * These codes are matched case-insensitively against MessagesBean.getType() when a row is
     * drawn.
     */
    public static final String MESSAGE_STATUS_LABEL_WITHDRAW = "1";// 提现
    public static final String MESSAGE_STATUS_LABEL_PREFERENCE = "0";// 偏好订阅
    public static final String MESSAGE_STATUS_LABEL_ADMIN = "3";//管理员

    public static final String MESSAGE_STATUS_WITHDRAW_CONTENT = "提现成功";
    public static final String MESSAGE_STATUS_PREFERENCE_CONTENT = "偏好订阅";
    public static final String MESSAGE_STATUS_ADMIN_CONTENT = "版本更新";
    private View view;
    private String jsonMsg;

    @Override
    public View.OnClickListener getTaskTodoBtnListener() {
        // No task button is offered on the read-messages page.
        return null;
    }

    @Override
    public void refreshViews() {
        // Refreshing means rebuilding the adapter from the current lists, not notifying the old
        // one.
        initListView();
    }

    @Override
    protected void dataChangedNotify() {
        // Both fields must exist; the adapter redraws its own sorted copy, and onRefreshComplete
        // ends the pull-to-refresh spinner.
        if (adapter != null & recordsListView != null) {
            adapter.notifyDataSetChanged();
            recordsListView.onRefreshComplete();
        }
    }

    // 数据加载
    @Override
    public boolean parseJsonData(String jsonData) {
        try {
            // 判断是上拉刷新还是下拉刷新
            if (!hasInited) {
                lists.clear();
            }

            // The unconditional clear makes every load replace the list, so repeated pulls never
            // duplicate rows.
            lists.clear();
            // If no user info or phone is available, the exception is caught below and the method
            // returns false with lists left empty.
            userBean = AppContextUtil.getUserInfo();
            String user_tel = userBean.getData().phone;
            // 从本地数据库中，获取消息信息
            List<MessagesBean> dbBeans = null;
            // The jsonData argument is never read; rows come only from the database, capped at 50
            // for this phone number.
            dbBeans = AppDatabaseManager.get().getmessageTable().getMessageBeansByLimit(50, user_tel);

            int dbBeansCount = dbBeans.size();
            for (int i = 0; i < dbBeansCount; i++) {
                MessagesBean bean = dbBeans.get(i);
                lists.add(bean);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    @Override
    protected void initViews() {
        try {

            initListView();

        } catch (Exception e) {
            Log.e("Init View Error", e.getMessage());
        }
    }

    @Override
    protected void initListView() {
        try {
            // Hides the loading spinner now that data is ready to show.
            pbRecordsLoad.setVisibility(View.GONE);
            recordsListView.setVisibility(View.VISIBLE);
            List<MessagesBean> snapshot;
            // The copy is taken under the list's lock because the adapter sorts what it receives
            // in place, and the shared list must keep its database order.
            synchronized (lists) {
                snapshot = new ArrayList<MessagesBean>(lists);
            }
            adapter = new MessagesreadListAdapter(fatherActivity, snapshot);
            recordsListView.setAdapter(adapter);

            recordsListView.setOnRefreshListener(onRefreshListViewListener);
            // PULL_FROM_END limits refresh to pulling up at the bottom of the list; pulling down
            // at the top does nothing.
            PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.PULL_FROM_END;
            recordsListView.setMode(mode);

        } catch (Exception e) {

            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public MessageActivity getFatherActivity() {
        return fatherActivity;
    }

    @Override
    public void setFatherActivity(MessageActivity activity) {
        fatherActivity = activity;
    }

    /**
     * A pull calls sendGetMessagesHttpPacket, which reloads from the local store and not from the
     * network.
     */
    private final PullToRefreshBase.OnRefreshListener<ListView> onRefreshListViewListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // 发送请求，取最新的消息信息
            sendGetMessagesHttpPacket();
        }
    };
    /**
     * Holds its own sorted copy; later changes to the fragment's lists reach the screen only after
     * initListView builds a new adapter.
     */
    class MessagesreadListAdapter extends BaseAdapter {

        private final List<MessagesBean> beanLists;
        private LayoutInflater layoutInflater;

        public MessagesreadListAdapter(Context context, List<MessagesBean> lists) {
            super();

            // The given list is sorted in place and only here; each reply builds a new adapter
            // from a copy of the fragment's list.
            beanLists = lists;
            // Times are compared as text, so "1600000000" sorts before "1700000000"; numeric order
            // holds when both values have the same number of digits.
            Collections.sort(beanLists, new Comparator<MessagesBean>() {

                @Override
                public int compare(MessagesBean arg0, MessagesBean arg1) {
                    return String.valueOf(arg0.time).compareTo(String.valueOf(arg1.time));
                }

            });
            // Reversing the ascending sort puts the newest message first.
            Collections.reverse(beanLists);
        }

        @Override
        public int getCount() {
            return beanLists.size();
        }

        @Override
        public Object getItem(int arg0) {
            // The item returned is the position index itself, not the MessagesBean.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                // This fresh holder is used only when a row is inflated; a recycled row replaces
                // it with the holder stored in its tag.
                ViewHolder holder = new ViewHolder();
                layoutInflater = LayoutInflater.from(fatherActivity);
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.list_item_message, null);
                    holder.tvRecordsDate = (TextView) convertView.findViewById(R.id.tv_messages_date);
                    holder.tvRecordsState = (TextView) convertView.findViewById(R.id.tv_messages_status_info);
                    holder.tvMessageDesc = (TextView) convertView.findViewById(R.id.tv_messages_detail);
                    holder.ivRecordsLogo = (ImageView) convertView.findViewById(R.id.iv_messages_item_logo);
                    holder.tvNoRecords = (LinearLayout) convertView.findViewById(R.id.tv_messages_list_item_no_records);
                    holder.outterLayout = (RelativeLayout) convertView.findViewById(R.id.rl_messages_list_item_outter_container);
                    holder.viewBottomLine = convertView.findViewById(R.id.view_messages_list_item_bottom_line);

                    // 标记position值
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The row's holder records which position it currently shows, since recycled rows
                // move between positions.
                holder.position = position;
                updateHolderViews(holder, position);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            return convertView;
        }

        @SuppressLint("ResourceAsColor")
        private void updateHodlerViewsForreadMsg(ViewHolder holder, MessagesBean bean) {

            try {

                SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
                // bean.time holds seconds; multiplying by 1000 gives the milliseconds Date
                // expects, e.g. 1500 becomes 1500000.
                Long lcc_time  = Long.valueOf(bean.time);
                String re_StrTime = form.format(new Date(lcc_time * 1000));
                String status = bean.status;
                String title = bean.getContent();
                String desc = bean.getDesc();
                String msgType = bean.getType();
                // 更新内容
                holder.tvMessageDesc.setText(title);
                holder.tvRecordsDate.setText(re_StrTime);
                // The type checks are separate ifs, not else-if; an unmatched type leaves the
                // label and icon a recycled row already had.
                if (msgType.equalsIgnoreCase(MESSAGE_STATUS_LABEL_PREFERENCE)) {
                    holder.tvRecordsState.setText(MESSAGE_STATUS_PREFERENCE_CONTENT);
                    holder.ivRecordsLogo.setImageResource(R.drawable.msg_myprefence);
                }
                if (msgType.equalsIgnoreCase(MESSAGE_STATUS_LABEL_WITHDRAW)) {
                    holder.tvRecordsState.setText(MESSAGE_STATUS_WITHDRAW_CONTENT);
                    holder.ivRecordsLogo.setImageResource(R.drawable.msg_pay);
                }
                // 2是版本更新
                if (msgType.equalsIgnoreCase("2")) {
                    // Type "2" uses the version-update text and icon, while
                    // MESSAGE_STATUS_LABEL_ADMIN ("3") gets the literal system-message label
                    // below.
                    holder.tvRecordsState.setText(MESSAGE_STATUS_ADMIN_CONTENT);
                    holder.ivRecordsLogo.setImageResource(R.drawable.msg_update);
                }
                if (msgType.equalsIgnoreCase(MESSAGE_STATUS_LABEL_ADMIN)) {
                    holder.tvRecordsState.setText("系统消息");
                    holder.ivRecordsLogo.setImageResource(R.drawable.msg_activity);
                }

                // 4是提现失败
                if (msgType.equalsIgnoreCase(MESSAGE_STATUS_LABEL_WITHDRAW_FAIL)) {
                    holder.tvRecordsState.setText("提现失败");
                    holder.ivRecordsLogo.setImageResource(R.drawable.msg_pay);
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

        }

        /**
         * 更新item中的views的状态
         *
         * @param holder
         * @param position
         */
        private void updateHolderViews(ViewHolder holder, int position) {

            /**
             * 如果list只有1个元素，且为fake-bean，则显示无记录。 否则显示对应数据
             */
            try {
                String id = "";
                if (beanLists.size() == 1) {
                    MessagesBean beanFakeBean = beanLists.get(0);
                    // The literal text "null" counts as an empty id; a real null _id throws, is
                    // caught below, and the row keeps its previous contents.
                    if (beanFakeBean._id.equalsIgnoreCase("null")) {
                        id = "";
                    } else {
                        id = beanFakeBean._id;
                    }
                }
                // A list holding only the bean with id "fake-bean" shows the no-records row in
                // place of a message row and hides the divider.
                if (beanLists.size() == 1 && id.equals("fake-bean")) {
                    // 更新view的状态
                    holder.outterLayout.setVisibility(View.GONE);
                    holder.tvNoRecords.setVisibility(View.VISIBLE);
                    holder.viewBottomLine.setVisibility(View.GONE);
                } else {
                    // 更新view的状态
                    holder.outterLayout.setVisibility(View.VISIBLE);
                    holder.tvNoRecords.setVisibility(View.GONE);
                    holder.viewBottomLine.setVisibility(View.VISIBLE);

                    // Any list other than the single placeholder draws the real message at this
                    // position.
                    MessagesBean bean = beanLists.get(position);
                    String type = bean.getType();
                    updateHodlerViewsForreadMsg(holder, bean);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        class ViewHolder {
            TextView tvRecordsDate;
            TextView tvRecordsState;
            TextView tvMessageDesc;
            ImageView ivRecordsLogo;
            LinearLayout tvNoRecords;
            View viewBottomLine;
            RelativeLayout outterLayout;

            int position;// 标记位置
        }
    }

    @Override
    protected void sendGetMessagesHttpPacket() {

        // 已读消息取自本地数据库, 不向服务端要: GetMsg 每条消息只交一次, 交给新消息页, 由它存入数据库
        if (jsonObserver.doParsingJsonData("")) {
            jsonObserver.doGetJsonResult("");
        }
    }

    @Override
    public String getJsonMsg() {

        return jsonMsg;
    }

    @Override
    public void setJsonMsg(String jsonMsg) {

        this.jsonMsg = jsonMsg;

    }

}
