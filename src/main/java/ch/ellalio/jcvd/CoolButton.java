/*
 * A Button subclass with no added behavior, built from code through its single context
 * constructor.
 */
package ch.ellalio.jcvd;

import android.content.Context;
import android.widget.Button;

public class CoolButton extends Button 
{
	public CoolButton(Context context) {
		super(context);
	}
}
