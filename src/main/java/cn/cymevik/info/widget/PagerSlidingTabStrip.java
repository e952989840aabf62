package cn.cymevik.info.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one TextView tab per page, titled by the adapter's getPageTitle. It
 * draws a full-width underline, an indicator under the current tab that follows the pager's
 * scrolling, and dividers between tabs. The strip is the pager's OnPageChangeListener and passes
 * every event on to the listener set with setOnPageChangeListener.
 * <p>
 * With setDefaultLinearLayoutTagCount(n) each tab is 1/n of the strip's width; otherwise tabs wrap
 * their text and the strip scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements
		ViewPager.OnPageChangeListener {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private final Paint paint = new Paint();

	/** Page the indicator starts from while the pager scrolls. */
	private int currentPosition;
	private float currentPositionOffset;
	/** 选中的tab */
	private int selectedPosition;
	private int pagerScrollState = ViewPager.SCROLL_STATE_IDLE;
	/** 0 means tabs wrap their text. */
	private int defaultTabCount;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private int tabSelectedColor = 0xFF666666;
	/** In sp. */
	private int textSize = 12;
	/** Pixel sizes below. */
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerWidth;
	private int dividerPadding;
	private int tabPadding;
	private int scrollOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		indicatorHeight = dp(3);
		underlineHeight = dp(2);
		dividerWidth = Math.max(1, dp(1));
		dividerPadding = dp(12);
		tabPadding = dp(12);
		scrollOffset = dp(52);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, getResources().getDisplayMetrics());
	}

	/**
	 * Builds the tabs from the pager's adapter and listens to the pager. Call again after the
	 * pager's adapter was replaced.
	 */
	public void setViewPager(ViewPager pager) {
		PagerAdapter adapter = pager.getAdapter();
		if (adapter == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		this.pager = pager;
		pager.setOnPageChangeListener(this);

		tabsContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		selectedPosition = currentPosition;
		pagerScrollState = ViewPager.SCROLL_STATE_IDLE;
		updateTabStyles();
		requestLayout();
		invalidate();
		post(new Runnable() {
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			tab.setTextColor(i == selectedPosition ? tabSelectedColor : textColor);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * Makes each tab 1/count of the strip's width. Meant for a fixed number of pages.
	 */
	public void setDefaultLinearLayoutTagCount(int count) {
		this.defaultTabCount = count;
		requestLayout();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setUnderlineColor(int underlineColor) {
		this.underlineColor = underlineColor;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/**
	 * @param indicatorHeight height in dp
	 */
	public void setIndicatorHeight(int indicatorHeight) {
		this.indicatorHeight = dp(indicatorHeight);
		invalidate();
	}

	/**
	 * @param textSize size in sp
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setTabSelectedColor(int tabSelectedColor) {
		this.tabSelectedColor = tabSelectedColor;
		updateTabStyles();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (defaultTabCount > 0) {
			// 平分宽度
			int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
					- getPaddingRight();
			if (width > 0) {
				int tabWidth = width / defaultTabCount;
				for (int i = 0; i < tabsContainer.getChildCount(); i++) {
					tabsContainer.getChildAt(i).getLayoutParams().width = tabWidth;
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void scrollToChild(int position, int offset) {
		if (position >= tabsContainer.getChildCount())
			return;
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0)
			newScrollX -= scrollOffset;
		// 超出范围时由HorizontalScrollView限制
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || currentPosition >= tabsContainer.getChildCount())
			return;
		int height = getHeight();
		int tabCount = tabsContainer.getChildCount();

		// 底线
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(),
				height, paint);

		// 指示器: 从当前tab向下一个tab移动
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft += currentPositionOffset * (nextTab.getLeft() - lineLeft);
			lineRight += currentPositionOffset * (nextTab.getRight() - lineRight);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height,
				paint);

		// 分割线
		paint.setColor(dividerColor);
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), dividerPadding,
					tab.getRight() + dividerWidth, height - dividerPadding, paint);
		}
	}

	/**
	 * Pager callbacks: move the indicator and the tab colours with the pager, then pass each
	 * event on to the listener set with setOnPageChangeListener.
	 */
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (position < tabsContainer.getChildCount()) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			scrollToChild(position, (int) (positionOffset
					* tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}
		if (delegatePageListener != null)
			delegatePageListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
	}

	public void onPageSelected(int position) {
		selectedPosition = position;
		updateTabStyles();
		// 无滚动的切换(如未布局时)直接移动指示器
		if (pagerScrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPosition = position;
			currentPositionOffset = 0f;
			scrollToChild(position, 0);
			invalidate();
		}
		if (delegatePageListener != null)
			delegatePageListener.onPageSelected(position);
	}

	public void onPageScrollStateChanged(int state) {
		pagerScrollState = state;
		if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
			currentPosition = pager.getCurrentItem();
			currentPositionOffset = 0f;
			scrollToChild(currentPosition, 0);
			invalidate();
		}
		if (delegatePageListener != null)
			delegatePageListener.onPageScrollStateChanged(state);
	}
}
