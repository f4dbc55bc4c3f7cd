/*
 * Lets the user type a shop search keyword or pick a stored one, stores new keywords and opens the
 * result screen. buildData fills two views from separate sources: tags in the flow layout come
 * from DataManager.getHistory, and rows in the list come from the database's search logs for shop
 * id 0. The search button, a tag tap and a row tap all end in performSearch, which normalizes the
 * keyword, logs it if it is not already stored and starts ShopSearchResultActivity. historyStore
 * and searchType are set in init and must exist before buildData and performSearch run.
 */
package com.misavan.jiebuy.ui.activitys.shop.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.db.JieBuyDatabase;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.view.FlowLayout;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchActivity extends BaseActivity {

    private SearchHistoryAdapter historyAdapter;
    private DataManager historyStore;
    private EditText searchInput;
    private Button searchButton;
    private FlowLayout historyFlowLayout;
    private LinearLayout historyLayout;
    private ListView historyListView;
    private TextView clearButton;
    /**
     * init replaces this with the intent's "type" extra, or with "1" when CommonUtils.isEmpty
     * reports that extra empty.
     */
    private String searchType = DEFAULT_TYPE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.shop_search_lay);
    }

    /**
     * 把View注入到容器窗体里
     */
    @Override
    protected void buildConvertView() {
        searchButton = (Button) findViewById(R.id.bt_search);
        searchInput = (EditText) findViewById(R.id.et_search);
        historyFlowLayout = (FlowLayout) findViewById(R.id.id_flowlayout);
        historyListView = (ListView) findViewById(R.id.listview_search_history);
        historyLayout = (LinearLayout) findViewById(R.id.lin_history);
        clearButton = (TextView)findViewById(R.id.tv_clear);
    }

    @Override
    protected void buildData() {
        // Uses historyStore, which init creates, so init must have run before this method.
        List<String> stringList = historyStore.getHistory();
        final LayoutInflater mInflater = LayoutInflater.from(this);
        for (int i = 0; i < stringList.size(); i++) {
            final TextView tagView = (TextView) mInflater.inflate(
                    R.layout.search_text_vew, historyFlowLayout, false);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String value = tagView.getText().toString();
                    performSearch(value);
                }
            });
            tagView.setText(stringList.get(i));
            historyFlowLayout.addView(tagView);
        }

        //历史记录
        final List<SearchHistoryItem> historyItems = new ArrayList<SearchHistoryItem>();
        SearchHistoryItem item = null;
        long shopId = 0;
        Cursor c = JieBuyDatabase.getInstance(getApplicationContext()).querySearchLogs(shopId);
        // Column 0 is read as the log id and column 1 as the keyword, and the cursor is closed
        // once every row has been copied into historyItems.
        while (c.moveToNext()) {
            item = new SearchHistoryItem();
            item.setId(c.getLong(0));
            item.setKeyword(c.getString(1));
            historyItems.add(item);
        }
        c.close();
        historyAdapter = new SearchHistoryAdapter(ShopSearchActivity.this, historyItems);
        historyListView.setAdapter(historyAdapter);
        // With zero rows the whole lin_history section is hidden.
        if(historyItems.size() <=0){
            historyLayout.setVisibility(View.GONE);
        }
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes historyItems directly, which lines up because the adapter was
                // built on this same list and no header views are added to the list.
                SearchHistoryItem item = historyItems.get(position);
                String value = item.getKeyword();
                performSearch(value);
            }
        });



    }

    @Override
    protected void buildListeners() {
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        historyStore = new DataManager(getApplicationContext());
        searchType = getIntent().getStringExtra("type");
        if (CommonUtils.isEmpty(searchType)) {
            searchType = "1";
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_search:
                String value = searchInput.getText().toString();
                performSearch(value);
                break;
            case R.id.tv_clear:
                clearHistory();
                break;
        }
    }

    /**
     * Hides the section and asks the database to delete the search logs, but the views that
     * buildData already filled are not rebuilt.
     */
    private void clearHistory(){
        historyLayout.setVisibility(View.GONE);
        JieBuyDatabase.getInstance(getApplicationContext()).deleteSearchLog(0L,0L,true);
    }

    private void performSearch(String value) {
        //onHide
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // Removes every space character, not only the leading and trailing ones, so "red shoe"
        // becomes "redshoe". A keyword made only of spaces becomes empty, and the method returns
        // after hiding the keyboard without logging or navigating.
        value = value.replace(" ", "");
        if (value.equals("")) {
            return;
        }


        // The keyword is logged only when querySearchByName finds no existing row, so repeated
        // searches add no duplicates. The cursor is closed in both cases.
        Cursor c = JieBuyDatabase.getInstance(getApplicationContext()).querySearchByName(value);
        if(c.getCount() == 0){
            //非重复,插入到缓存
            JieBuyDatabase.getInstance(getApplicationContext()).insertSearchLog(value, 0L );
        }
        c.close();

        // ShopSearchResultActivity reads this Bundle back with getBundleExtra("data") and passes
        // it to ShopListFragment, so the "data", "keyWord" and "type" keys must match what that
        // side expects.
        Bundle params = new Bundle();
        params.putString("keyWord", value);
        params.putString("type", searchType);
        Intent intent = new Intent();
        intent.putExtra("data", params);
        startActivity(ShopSearchResultActivity.class,intent);
    }


    /**
     * This is a non-static inner class, so each instance needs an enclosing activity instance. It
     * is only created inside buildData.
     */
    public class SearchHistoryItem {
        public long id;
        public String keyword;
        public String getKeyword() {
            return keyword;
        }
        public void setId(long id) {
            this.id = id;
        }
        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

    }

}
