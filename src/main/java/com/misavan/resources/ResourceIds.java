/*
 * Keeps the app's generated styleable array behind a holder class, so views refer to
 * ResourceIds.StyleableIds instead of R. Both classes have private constructors and are never
 * instantiated.
 */
package com.misavan.resources;

import com.misavan.slowjournalism.R;

/**
 * Resource ids that library-style views read without naming the app's R class directly.
 */
public final class ResourceIds {

	private ResourceIds() {
	}

	public static final class StyleableIds {

		/** Attributes of MoveImageView/MoveRepeatImageView: auto play, move distance (dp), direction. */
		public static final int[] moveImageViewAttr = R.styleable.moveImageViewAttr;

		private StyleableIds() {
		}
	}
}
