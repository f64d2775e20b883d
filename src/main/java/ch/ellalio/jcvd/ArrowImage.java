/*
 * An ImageView subclass that adds no behavior; each of its three constructors forwards its
 * arguments to the matching ImageView constructor, so it can be built from code or inflated from
 * layout XML.
 */
package ch.ellalio.jcvd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ArrowImage extends ImageView {

	public ArrowImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ArrowImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArrowImage(Context context) {
		super(context);
	}

}
