/*
 * Lets the user pick one refund reason from a fixed list and returns it to the caller. The static
 * REASONS list fills a ReasonAdapter, whose rows show a mark only at selectedPos. Tapping a row
 * moves selectedPos and redraws the list. The save button returns the chosen text and position
 * with RESULT_OK.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 退款理由选择
 */
public class RefundinfoReasonActivity extends BaseActivity {

    private ListView listView;
    private ReasonAdapter adapter;
    private Button saveButton;
    /**
     * Zero-based index into REASONS of the marked row, taken from the caller's pos extra in
     * buildData.
     */
    private int selectedPos = 0;
    /**
     * Filled once by the static block below and shared by every instance; it is read both to fill
     * the list and to look up the saved text.
     */
    public static List<String> REASONS = new ArrayList<String>();

    static {
        REASONS.add("图案与描述不符");
        REASONS.add("效果不好/不喜欢/不想要");
        REASONS.add("服务不满意");
        REASONS.add("没收到货");
        REASONS.add("主商品有损坏");
    }

    /**
     * The click listener refreshes through the adapter field, not this local variable; both refer
     * to the same object because buildConvertView stores the return value.
     */
    public ReasonAdapter setupAdapter(ListView listView) {
        ReasonAdapter adapter = new ReasonAdapter(this);
        listView.setAdapter(adapter);
        // A cache color hint of 0 makes the list background transparent while scrolling.
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //记录选中的位置
                selectedPos = position;
                RefundinfoReasonActivity.this.adapter.notifyDataSetChanged();
            }
        });
        return adapter;
    }


    @Override
    protected void buildConvertView() {
        saveButton = (Button) findViewById(R.id.save_butt);
        listView = (ListView) findViewById(R.id.ref_list_view);
        adapter = setupAdapter(listView);
    }

    @Override
    protected void buildData() {
        // The incoming pos is used directly as a zero-based index, which relies on
        // buildConvertView having created the adapter first.
        int pos  = getIntent().getIntExtra("pos",0);
        for (int i = 0; i < REASONS.size(); i++) {
            String ref = REASONS.get(i);
            adapter.getItems().add(ref);

        }
        selectedPos = pos;
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void buildListeners() {
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        title = getResources().getString(R.string.refund_reason);
    }

    @Override
    protected void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate,R.layout.modify_refundinfo_reason);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.save_butt:
                Intent intent = new Intent();
                // An index outside the list still returns RESULT_OK, but with no message or pos
                // extras.
                if (selectedPos < REASONS.size() && selectedPos >= 0){
                    String message = REASONS.get(selectedPos);
                    intent.putExtra("message", message);
                    // The returned pos is one-based: choosing the third reason, 服务不满意, sends 3.
                    intent.putExtra("pos", selectedPos + 1);
                }
                this.setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }

    /**
     * 理由资源适配器
     */
    public class ReasonAdapter extends BaseItemAdapter<String> {
        public ReasonAdapter(Context context) {
            super(context);
        }

        @Override
        public View inflateItem(LayoutInflater inflater) {
            return inflater.inflate(R.layout.string_selected_node, null);
        }

        @Override
        public Object createHolder(View v, String item) {
            ViewHolder holder = new ViewHolder();
            holder.messageView = (TextView) v.findViewById(R.id.message);
            holder.lightView = (ImageView) v.findViewById(R.id.rb_light);
            return holder;
        }

        @Override
        public void bindView(View v, Object tag, String item, int position) {
            ViewHolder holder = (ViewHolder) tag;
            holder.messageView.setText(item);
            // Only the row at selectedPos shows the mark; rows are reused, so the else branch must
            // hide the mark on every other row.
            if (position == selectedPos){
                holder.lightView.setVisibility(View.VISIBLE);
            }else {
                holder.lightView.setVisibility(View.GONE);
            }
        }

        public final class ViewHolder {
            public TextView messageView;
            public ImageView lightView;
        }
    }

}
