/*
 * Lists cooperation options, each with a drawable logo, a title, a description and an action
 * button whose label comes from the item. A tap on the button passes that item to the
 * CooperationListener when one was given.
 */
package com.misavan.jiebuy.ui.cooperation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Cooperation;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

import java.util.List;

public class CooperationAdapter extends BaseItemAdapter<Cooperation> {
	public Context hostContext;
	public CooperationListener listener;

	public CooperationAdapter(Context context, List<Cooperation> list, CooperationListener listener) {
		super(context, list);
		hostContext = context;
		this.listener = listener;
	}

	public interface CooperationListener {
		public void onCooperationClick(Cooperation cooperation);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.activity_cooperation_item, null);
	}

	@Override
	public Object createHolder(View view, Cooperation data) {
		CooperationViewHolder cooperationHolder = new CooperationViewHolder();
		cooperationHolder.logoView = (ImageView) view.findViewById(R.id.iv_logo);
		cooperationHolder.titleText = (TextView) view.findViewById(R.id.tv_title);
		cooperationHolder.descText = (TextView) view.findViewById(R.id.tv_desc);
		cooperationHolder.actionButton = (Button) view.findViewById(R.id.btm_into);
		return cooperationHolder;
	}

	@Override
	public void bindView(View view, Object viewHolder, final Cooperation cooperation, int index) {
		CooperationViewHolder cooperationHolder = (CooperationViewHolder) viewHolder;
		// getLogo is used directly as a drawable resource id, so it must name an existing
		// drawable.
		cooperationHolder.logoView.setImageResource(cooperation.getLogo());
		cooperationHolder.titleText.setText(cooperation.getTitle());
		cooperationHolder.descText.setText(cooperation.getDesc());
		cooperationHolder.actionButton.setText(cooperation.getBtn());
		// The click listener captures this bind's item, so a reused row reports the option it
		// currently shows.
		cooperationHolder.actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null listener makes the button do nothing instead of failing.
				if (listener != null) {
					listener.onCooperationClick(cooperation);
				}
			}
		});
	}

	public static class CooperationViewHolder {
		private ImageView logoView;
		private TextView titleText;
		private TextView descText;
		private Button actionButton;
	}

}
