/*
 * Shows a shop's video comments as a chat list with older entries at the top, and posts new ones.
 * Two time anchors drive paging: oldestTime marks the top row for pull-to-refresh loads of older
 * pages, latestTime marks the bottom row for fetching newer comments after a post. Each
 * VideoBusiness request reports to its own handler: initHandler fills the list, loadMoreHandler
 * prepends older items, sendHandler answers a post by calling loadLatest, and refreshHandler
 * appends what that returns. Tapping reply in an adapter row sets replyUserId, which the next send
 * uses and then resets.
 */
package com.misavan.jiebuy.ui.activitys.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.misavan.jiebuy.bl.service.VideoBusiness;
import com.misavan.jiebuy.bl.vo.Video;
import com.misavan.jiebuy.ui.a.media.VideoChatAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullRefreshCallbacks;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

public class VideoCommentFragment extends BaseFragment {

    private long shopId;
    /**
     * 0 means a plain comment; set by the adapter's reply callback and put back to 0 after each
     * send.
     */
    long replyUserId = 0L;
    /**
     * Anchor for loadLatest: the time init ran, then the create time of the last row after each
     * refresh reply.
     */
    private long latestTime;
    /**
     * Anchor for loadOlder: create time of the top row, set by the first page and by each older
     * page.
     */
    private long oldestTime;

    private PullToRefreshListView refreshListView;
    private EditText chatInput;
    private Button sendButton;
    private VideoChatAdapter adapter;
    private VideoBusiness videoBusiness;
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Holds each refresh or older-page reply; cleared once its items have been copied into the
     * adapter.
     */
    List<Video> videoList;
    /**
     * Set from the first page and each older page; while false a pull only ends the refresh
     * indicator.
     */
    private boolean hasNext = false;
    private ListView listView;

    private Handler initHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<Video> data = (List<Video>) msg.getData().getSerializable("dataList");
                    hasNext = msg.getData().getBoolean("hasNext");
                    // An empty or missing first page leaves the list, hint and oldestTime
                    // unchanged.
                    if (data != null&&data.size()>0) {
                        oldestTime = data.get(0).getOnViComCreatetime();
                        chatInput.setHint("已有"+data.get(0).getAllCount()+"条留言，说点什么吧");
                        adapter.setData(data);
                        adapter.notifyDataSetChanged();
                        // Deferred to a later message on this handler so the jump to the last row,
                        // e.g. index 9 for 10 rows, comes after the data change.
                        post(new Runnable() {

                            @Override
                            public void run() {
                                listView.setSelection(adapter.getCount() - 1);
                            }
                        });
                    }

                    break;
                case -1:
                    CommonUtils.showToastIfNotEmpty(getFragmentActivity(), String.valueOf(msg.obj));
                    break;
            }

        }

        ;

    };

    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    videoList = (List<Video>) msg.getData().getSerializable("dataList");
                    if (videoList != null && videoList.size() > 0) {
                        // Newer comments go to the bottom, below everything already shown.
                        adapter.getItems().addAll(videoList);
                        adapter.notifyDataSetChanged();
                        chatInput.setHint("已有"+videoList.get(0).getAllCount()+"条留言，说点什么吧");
                        post(new Runnable() {

                            @Override
                            public void run() {
                                listView.setSelection(adapter.getCount() - 1);
                            }
                        });
                        videoList.clear();
                    }
                    if (adapter.getCount() > 0) {
                        // The next loadLatest starts after the newest shown comment; with an empty
                        // adapter the previous anchor is kept.
                        latestTime = ((Video) adapter.getItems().get(adapter.getCount() - 1)).getOnViComCreatetime();
                    }


                    // This reply follows a send, so the input is cleared and the keyboard hidden
                    // here.
                    chatInput.setText("");
                    hideKeyboard(chatInput, getFragmentActivity());

                    if (refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }

                    break;
                case -1:
                    CommonUtils.showToastIfNotEmpty(getFragmentActivity(), String.valueOf(msg.obj));
                    if (refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }
                    break;
            }

        }
    };

    /**
     * A successful post is not inserted locally; loadLatest fetches it from the server along with
     * any other new comments.
     */
    private Handler sendHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadLatest();
                    break;
                case -1:
                    chatInput.setText("");
                    hideKeyboard(chatInput, getFragmentActivity());
                    CommonUtils.showToastIfNotEmpty(getFragmentActivity(), String.valueOf(msg.obj));
                    break;
            }

        }
    };
    private Handler loadMoreHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    videoList = (List<Video>) msg.getData().getSerializable("dataList");
                    hasNext = msg.getData().getBoolean("hasNext");
                    if (videoList != null && videoList.size() > 0) {
                        // Older comments are inserted at the top, ahead of the rows already shown.
                        adapter.getItems().addAll(0, videoList);
                        adapter.notifyDataSetChanged();
                        oldestTime = videoList.get(0).getOnViComCreatetime();
                        // taken before the list is cleared below
                        final int loadedCount = videoList.size();
                        post(new Runnable() {

                            @Override
                            public void run() {
                                // Keeps the view near where the user was: with 10 older rows
                                // loaded, index 9, the last of the new batch, sits just above the
                                // previous top row.
                                listView.setSelection(loadedCount - 1);
                            }
                        });

                        videoList.clear();
                    }
                    if (refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }

                    break;
                case -1:
                    CommonUtils.showToastIfNotEmpty(getFragmentActivity(), String.valueOf(msg.obj));
                    if (refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }
                    break;
            }

        }
    };


    @Override
    public int onMyCreateView() {
        return R.layout.fragment_video_lay;
    }

    @Override
    protected void init() {
        super.init();
        videoBusiness = new VideoBusiness();

        shopId = getArguments().getLong("shopId", 0);
        // The first page is anchored at the moment the fragment starts.
        latestTime = System.currentTimeMillis();
    }

    @Override
    protected void buildConvertView(View view) {
        chatInput = (EditText) view.findViewById(R.id.et_chat);
        sendButton = (Button) view.findViewById(R.id.btn_send);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.ref_list_view);
        // The inner list gets the adapter and the selection calls; the outer view only supplies
        // the pull gesture.
        listView = (ListView) refreshListView.refreshableView;
        refreshListView.setOnRefreshListener(new PullRefreshCallbacks.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull loads older comments only while the last page of older ones said hasNext.
                // Otherwise it just ends the refresh indicator.
                if (hasNext) {
                    loadOlder();
                } else {
                    refreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onRefreshLabel(String label) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    @Override
    protected void buildListeners() {
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void buildConvertData() {
        adapter = new VideoChatAdapter(getFragmentActivity(), new VideoChatAdapter.OnReplyClickListener() {
            @Override
            public void onReply(String userName, long replyUserId1) {
                replyUserId = replyUserId1;
                chatInput.setHint("@" + userName + "：");
                chatInput.setFocusable(true);
                chatInput.setFocusableInTouchMode(true);
                chatInput.requestFocus();
                chatInput.setSelection(chatInput.getText().length());
                showKeyboard(chatInput, getFragmentActivity());
            }
        });
        listView.setAdapter(adapter);
        // First page of 10 before latestTime, answered on initHandler.
        videoBusiness.loadShopVideos(initHandler, getFragmentActivity(), shopId, latestTime, 0,
                10, 2, 1);
    }

    private void loadLatest() {
        // Same query as the first page except for the handler and the seventh argument, 1 here
        // where the other two calls pass 2.
        videoBusiness.loadShopVideos(refreshHandler, getFragmentActivity(), shopId, latestTime, 0,
                10, 1, 1);
    }

    private void loadOlder() {
        // Anchored at oldestTime so each pull continues from the current top row.
        videoBusiness.loadShopVideos(loadMoreHandler, getFragmentActivity(), shopId, oldestTime, 0,
                10, 2, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String content = chatInput.getText().toString().trim();
                // The input is cleared before the empty check, so whitespace-only text is erased
                // as well as rejected.
                chatInput.setText("");
                if (CommonUtils.isEmpty(content)) {
                    CommonUtils.showToastIfNotEmpty(getFragmentActivity(), "输入的内容不能为空");
                    return;
                }
                videoBusiness.addVideoComment(sendHandler, getFragmentActivity(), shopId, content, replyUserId);
                // A reply target applies to one message only.
                replyUserId = 0;
                break;

        }
    }

    @Override
    public void onDestroy() {
        // Pending replies are dropped so they cannot touch this fragment's views after it is
        // destroyed.
        initHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        sendHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Static helpers that look up the input method service from the given context, so they work
     * with any field and context.
     */
    public static void showKeyboard(final EditText v, final Context context) {
        InputMethodManager inputMananger = (InputMethodManager) context.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMananger.showSoftInput(v, InputMethodManager.RESULT_SHOWN);
        inputMananger.toggleSoftInput(InputMethodManager.RESULT_SHOWN,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(final EditText v, final Context context) {
        InputMethodManager inputMananger = (InputMethodManager) context.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMananger.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
