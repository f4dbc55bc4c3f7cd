package com.misavan.newsslow.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.newsslow.ui.base.BaseNewsSlowActivity;
import com.misavan.slowjournalism.R;

import java.util.Arrays;

/**
 * Font size with five fixed stops; the seek bar and the five labels always move it to one of them,
 * and the stop is stored as the "fontSize" value the articles read.
 */
public class SetTextActivity extends BaseNewsSlowActivity {
	/** The "fontSize" value of each stop, smallest first: the article's scale. */
	private static final String[] FONT_SIZES = { "0.8", "0.9", "1.0", "1.1", "1.2" };

	private TextView smallText, middleText, largeText;

	private TextView superText, hugeText, exampleText;

	private SeekBar seekBar;

	@Override
	protected void buildConvertView() {
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		exampleText = (TextView) findViewById(R.id.tv_example);
		smallText = (TextView) findViewById(R.id.tv_small);
		middleText = (TextView) findViewById(R.id.tv_middle);
		largeText = (TextView) findViewById(R.id.tv_large);
		superText = (TextView) findViewById(R.id.tv_super);
		hugeText = (TextView) findViewById(R.id.tv_huge);
	}

	@Override
	protected void buildData() {
		// Opens on the stored stop, "1.0" (progress 50, 14sp) when none is stored, as the
		// article reads it.
		TextView[] labels = { smallText, middleText, largeText, superText, hugeText };
		onClick(labels[Arrays.asList(FONT_SIZES).indexOf(skinPrefs.getString("fontSize", "1.0"))]);
	}

	@Override
	protected void buildListeners() {
		smallText.setOnClickListener(this);
		middleText.setOnClickListener(this);
		largeText.setOnClickListener(this);
		superText.setOnClickListener(this);
		hugeText.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// On release, progress snaps to a stop: up to 18 gives 8/10sp, 19–40 gives
				// 29/12sp, 41–60 gives 50/14sp, 61–82 gives 71/16sp, above 82 gives 93/18sp. For
				// example, releasing at 45 gives 50 and 14sp.
				if (progress <= 18) {
					seekBar.setProgress(8);
					exampleText.setTextSize(10);
				} else if (progress > 18 && progress <= 40) {
					seekBar.setProgress(29);
					exampleText.setTextSize(12);
				} else if (progress > 40 && progress <= 60) {
					seekBar.setProgress(50);
					exampleText.setTextSize(14);
				} else if (progress > 60 && progress <= 82) {
					seekBar.setProgress(71);
					exampleText.setTextSize(16);
				} else if (progress > 82) {
					seekBar.setProgress(93);
					exampleText.setTextSize(18);
				}
				saveFontSize();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Dragging does not change the preview; only releasing the thumb does.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
	}

	@Override
	protected void init() {
		super.init();
		title = "字号设置";
	}

	@Override
	public void onClick(View v) {
		// The labels jump to the same stops as the snap table above, so any change to a stop must
		// be made in both places.
		switch (v.getId()) {
		case R.id.tv_small:
			seekBar.setProgress(8);
			exampleText.setTextSize(10);
			break;
		case R.id.tv_middle:
			seekBar.setProgress(29);
			exampleText.setTextSize(12);
			break;
		case R.id.tv_large:
			seekBar.setProgress(50);
			exampleText.setTextSize(14);
			break;
		case R.id.tv_super:
			seekBar.setProgress(71);
			exampleText.setTextSize(16);
			break;
		case R.id.tv_huge:
			seekBar.setProgress(93);
			exampleText.setTextSize(18);
			break;
		}
		saveFontSize();
	}

	/** Stores the bar's stop (progress 8, 29, 50, 71 or 93) as the article's "fontSize". */
	private void saveFontSize() {
		new ShareDialogHelper(this).saveFontSize(FONT_SIZES[(seekBar.getProgress() - 8) / 21]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.news_text_set_lay);
	}
}
