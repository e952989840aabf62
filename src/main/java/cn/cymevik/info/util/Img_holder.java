/*
 * Groups three image views and one date text view as public fields.
 */
package cn.cymevik.info.util;

import android.widget.ImageView;
import android.widget.TextView;

public class Img_holder{
	public ImageView view1;
	public ImageView view2;
	public ImageView view3;
	public TextView date_tv;
}
