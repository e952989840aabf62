/*
 * Groups one image view and five text views as public fields.
 */
package cn.cymevik.info.util;

import android.widget.ImageView;
import android.widget.TextView;

public class View_holder {
	public ImageView iv_img;
	public TextView tv_title,tv_data,tv_Comments,tv_Description,news_divider;
}
