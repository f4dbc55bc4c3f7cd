/*
 * Draws a shipment tracking timeline in which each row shows a TracesInfo's station text and time,
 * with an icon, a connecting line and a dot. The row at index 0 is green, with its line and dot
 * hidden. The last row is grey, with its line hidden. Every other row is grey, with both line and
 * dot visible.
 */
package com.misavan.jiebuy.ui.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.TracesInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

import java.util.List;

public class TracesAdapter extends BaseItemAdapter<TracesInfo> {

	public TracesAdapter(Context context, List<TracesInfo> list) {
		super(context, list);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.item_traces, null);
	}

	@Override
	public Object createHolder(View view, TracesInfo data) {
		TracesViewHolder traceHolder = new TracesViewHolder();
		traceHolder.infoText = (TextView) view.findViewById(R.id.tv_info);
		traceHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
		traceHolder.traceIcon = (ImageView) view.findViewById(R.id.img_trace);
		traceHolder.lineView = view.findViewById(R.id.tv_line);
		traceHolder.dotView = view.findViewById(R.id.view_trace);
		return traceHolder;
	}

	@Override
	public void bindView(View view, Object viewHolder, TracesInfo data, int index) {
		TracesViewHolder traceViewHolder = (TracesViewHolder) viewHolder;
		traceViewHolder.infoText.setText(data.getAcceptStation());
		traceViewHolder.timeText.setText(data.getAcceptTime());

		// With a single entry, index 0 is also the last index, so the first-row styling wins.
		if (index == 0) {
			traceViewHolder.dotView.setVisibility(View.INVISIBLE);
			traceViewHolder.traceIcon.setImageResource(R.drawable.trace_round1);
			traceViewHolder.infoText.setTextColor(context.getResources().getColor(R.color.green_3fc0));
			traceViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.green_3fc0));
			traceViewHolder.lineView.setBackgroundResource(R.color.green_3fc0);
			traceViewHolder.lineView.setVisibility(View.INVISIBLE);
		} else if (index == getCount() - 1) {
			traceViewHolder.traceIcon.setImageResource(R.drawable.trace_round2);
			traceViewHolder.infoText.setTextColor(context.getResources().getColor(R.color.f999999));
			traceViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.f999999));
			traceViewHolder.lineView.setVisibility(View.INVISIBLE);
		} else {
			traceViewHolder.traceIcon.setImageResource(R.drawable.trace_round2);
			traceViewHolder.infoText.setTextColor(context.getResources().getColor(R.color.f999999));
			traceViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.f999999));
			traceViewHolder.lineView.setBackgroundResource(R.color.f999999);
			traceViewHolder.lineView.setVisibility(View.VISIBLE);
			traceViewHolder.dotView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Its private fields stay reachable from TracesAdapter because TracesAdapter encloses this
	 * nested class.
	 */
	public static class TracesViewHolder {
		private ImageView traceIcon;
		private TextView infoText;
		private TextView timeText;
		private View lineView;
		private View dotView; 
	}

}
