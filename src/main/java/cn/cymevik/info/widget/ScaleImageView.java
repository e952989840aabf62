package cn.cymevik.info.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that keeps the aspect ratio of the image it shows: the height follows the width it is
 * given, as width * imageHeight / imageWidth. Without both sizes it measures like an ImageView.
 */
public class ScaleImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
		requestLayout();
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		if (imageWidth > 0 && imageHeight > 0 && width > 0) {
			// 按图片宽高比计算高度
			int height = (int) ((long) width * imageHeight / imageWidth);
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
