/*
 * Turns ColList items into list rows of one image and one text. inflateItem builds a row from
 * imageitem_lay, createHolder finds its two views once and keeps them in a ColViewHolder, and
 * bindView fills them from an item. bindView casts its holder argument, so it must receive what
 * createHolder returned.
 */
package com.misavan.jiebuy.ui.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ColList;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class ColListAdapter extends BaseItemAdapter<ColList>{

	private static class ColViewHolder {
		private ImageView image;
		private TextView text;
	}

	public ColListAdapter(Context context) {
        super(context);
    }
	
	@Override
	public View inflateItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.imageitem_lay, null);
	}

	@Override
	public Object createHolder(View view, ColList item) {
		ColViewHolder holder = new ColViewHolder();
		holder.image = (ImageView) view.findViewById(R.id.im_item);
		holder.text = (TextView) view.findViewById(R.id.tv_item);
		return holder;
	}

	@Override
	public void bindView(View view, Object holder, ColList item, int position) {
		ColViewHolder viewHolder = (ColViewHolder)holder;
		// A positive photo id loads its 120x120 file image; zero or less shows the pic drawable,
		// which also replaces any picture a reused row still held.
		if (item.getPhoId() > 0) {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileImageUrl(String.valueOf(item.getPhoId()), "_120x120"), viewHolder.image);
        } else {
        	viewHolder.image.setImageResource(R.drawable.pic);
        }
		viewHolder.text.setText(item.getColInfoName());
	}
	
}
