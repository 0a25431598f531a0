/*
 * A ListView subclass that adds pull-to-refresh and load-more. A drag that starts at the top of
 * the list is scaled into header padding, which moves the header through hidden, pull, release and
 * refreshing states. Releasing in the release state calls onPTRRefresh and holds the header open
 * until notifyRefreshComplete. Reaching the last data row during layout or a drag or fling calls
 * onPTRMore once, until notifyMoreComplete. The view registers itself with its superclass as
 * scroll, click and long-click listener, then forwards those events to the caller's listeners.
 */
package com.pelrotia.baselibrary.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.baselibrary.R;

/**
 * 此类继承自ListView，用于实现下拉刷新和加载更多列表的功能。
 */
public class PTRListView extends ListView implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

	/**
	 * Off by default; while false, move events never resize the header, so the list scrolls
	 * normally.
	 */
	private boolean enableRefresh = false;

	/**
	 * Controls both whether the load-more footer is shown and whether onPTRMore may be called.
	 */
	private boolean hasMore = false;

	// 判定为滑动所必须超越的滑动阈值
	private int touchSlop;

	// 下拉刷新列表头
	private LinearLayout headerLayout;

	// 列表头的箭头图标
	private ImageView headerArrow;

	// 列表头的进度条
	private ProgressWheel headerProgressBar;

	// 列表头的文本显示
	private TextView headerIndicator;

	// 列表头的文本资源
	private String headerStringPullToRefresh;

	// 列表头的文本资源
	private String headerStringReleaseToRefresh;

	// 列表头的文本资源
	private String headerStringRefreshing;

	// 列表头原始的高度
	private int headerOriginalHeight;

	// 列表头原始的顶部间距
	private int headerOriginalTopPadding;

	// 列表头的箭头动画，切换到松开刷新的时候
	private RotateAnimation flipAnimation;

	// 列表头的箭头动画，从松开刷新退回到下拉刷新的时候
	private RotateAnimation reverseFlipAnimation;

	// 加载更多列表尾
	private LinearLayout footerLayout;

	// 加载更多列表尾的容器
	private LinearLayout realFooterLayout;

	/**
	 * Header states driven by changeStatus. currentStatus starts at 0, which matches none of them,
	 * so the first changeStatus(STATUS_HIDDEN) in init is not skipped.
	 */
	private final int STATUS_HIDDEN = 1;
	private final int STATUS_PULL_TO_REFRESH = 2;
	private final int STATUS_RELEASE_TO_REFRESH = 3;
	private final int STATUS_REFRESH = 4;

	// 当前列表头状态
	private int currentStatus;

	// 记录当前按下的点距离列表顶部的距离
	private int downY;

	// 记录上一次触摸事件的Y坐标
	private int lastY;

	// 记录当前有没有发生滑动的发生
	private boolean hasMoved;

	// 记录当前是否已经处于列表的顶部
	private boolean hasReachedTop;

	// 是否已经回调了加载更多的回调函数
	private boolean reportedMore;

	// 记录当前的scrollState
	private int scrollState;

	// 保存AbsListView里的OnScrollListener
	private OnScrollListener onScrollListener;

	// 保存OnItemClickListener
	private OnItemClickListener onItemClickListener;

	// 保存OnItemLongClickListener
	private OnItemLongClickListener onItemLongClickListener;

	// 保存下拉刷新动作的监听接口实例
	private OnRefreshListener onRefreshListener;

	// 下拉刷新的回调接口
	public interface OnRefreshListener
	{
		/**
		 * OnPTRRefresh:(PTR->Pull To Refresh)
		 *
		 * @return void
		 */
		void onPTRRefresh();

		/**
		 * onPTRMore:(加载更多)
		 *
		 * @return void
		 */
		void onPTRMore();
	}

	public PTRListView(Context context)
	{
		super(context);
		init(context, null);
	}

	public PTRListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		// The superclass gets this instance as its listener; the overridden setters below only
		// store the caller's listeners, so these internal hooks cannot be replaced.
		super.setOnScrollListener(this);
		super.setOnItemClickListener(this);
		super.setOnItemLongClickListener(this);

		enableRefresh = false;
		hasMore = false;
		touchSlop = getTouchSlop(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating against this list without attaching gives the header layout params suited to
		// the list, which measureHeaderLayout then reads.
		headerLayout = (LinearLayout) inflater.inflate(
				R.layout.ap_ptr_list_header, this, false);

		headerArrow = (ImageView) headerLayout.findViewById(R.id.ptr_arrow);
		headerProgressBar = (ProgressWheel) headerLayout
				.findViewById(R.id.ptr_progress_bar);
		headerIndicator = (TextView) headerLayout
				.findViewById(R.id.ptr_indicator);

		headerStringPullToRefresh = context
				.getString(R.string.ptr_pull_to_refresh);
		headerStringReleaseToRefresh = context
				.getString(R.string.ptr_release_to_refresh);
		headerStringRefreshing = context.getString(R.string.ptr_refreshing);

		headerLayout.setClickable(false);
		headerLayout.setFocusable(false);
		headerLayout.setFocusableInTouchMode(false);

		addHeaderView(headerLayout);
		// The header has not been laid out yet, so it is measured here to get a real height for
		// the padding arithmetic.
		measureHeaderLayout(headerLayout);

		headerOriginalHeight = headerLayout.getMeasuredHeight();
		headerOriginalTopPadding = headerLayout.getPaddingTop();

		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);

		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250);
		reverseFlipAnimation.setFillAfter(true);

		// Inflated with no parent, so the layout params from the XML root are dropped; setHasMore
		// supplies explicit ones when it adds the view.
		footerLayout = (LinearLayout) inflater.inflate(
				R.layout.ap_ptr_list_footer, null);
		// The list keeps this wrapper as its single permanent footer. setHasMore only swaps the
		// wrapper's child, so getFooterViewsCount stays constant and the last-row checks stay
		// valid.
		realFooterLayout = new LinearLayout(context);
		realFooterLayout.setClickable(false);
		realFooterLayout.setFocusable(false);
		realFooterLayout.setFocusableInTouchMode(false);
		addFooterView(realFooterLayout);

		setEnableRefresh(enableRefresh);
		setHasMore(hasMore);
		changeStatus(STATUS_HIDDEN);

	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		ListAdapter adapter = getAdapter();
		if (null != adapter && adapter.getCount() > 0)
		{
			// The adapter here is the header/footer wrapper, so getCount includes them. Example:
			// 10 data rows, one header, one footer gives count 12 and threshold 12 - 1 - 1 = 10,
			// the position of the last data row.
			if (getLastVisiblePosition() >= (adapter.getCount()
					- getFooterViewsCount() - 1))
			{
				// Load-more is skipped while the header is showing or refreshing.
				if (STATUS_HIDDEN == currentStatus)
				{
					reportMoreEvent();
				}
			}
		}
	}

	/**
	 * setOnRefreshListener:(设置下拉刷新的回调事件监听)
	 *
	 * @param onRefreshListener
	 * @return void
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener)
	{
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * setEnableRefresh:(设置是否启用下拉刷新功能)
	 *
	 * @param enableRefresh
	 *            true启用，false不启用
	 * @return void
	 */
	public void setEnableRefresh(boolean enableRefresh)
	{
		this.enableRefresh = enableRefresh;
		changeStatus(STATUS_HIDDEN);
	}

	/**
	 * notifyRefreshComplete:(通知下拉刷新结束)
	 *
	 * @return void
	 */
	public void notifyRefreshComplete()
	{
		changeStatus(STATUS_HIDDEN);
	}

	/**
	 * setHasMore:(设置列表尾，影响是否显示上拉加载更多)
	 *
	 * @param hasMore
	 * @return void
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void setHasMore(boolean hasMore)
	{
		this.hasMore = hasMore;
		if (this.hasMore)
		{
			// Clearing first keeps the footer from being added to the wrapper twice.
			realFooterLayout.removeAllViews();
			realFooterLayout.addView(footerLayout,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		else
		{
			realFooterLayout.removeAllViews();
		}
	}

	/**
	 * notifyMoreComplete:(通知上拉加载更多结束)
	 *
	 * @return void
	 */
	public void notifyMoreComplete()
	{
		// After this call the footer is removed and hasMore is false, so the caller must call
		// setHasMore(true) again before onPTRMore can fire.
		reportedMore = false;
		setHasMore(false);
	}

	/**
	 * reportedMore is set before the callback, so repeated layout and scroll passes at the bottom
	 * produce a single onPTRMore until notifyMoreComplete. With no listener set, the flag stays
	 * false.
	 */
	private void reportMoreEvent()
	{
		if (hasMore && !reportedMore)
		{
			if (null != onRefreshListener)
			{
				reportedMore = true;
				onRefreshListener.onPTRMore();
			}
		}
	}

	/**
	 * changeStatus:(在不同的状态变化需要有不同的显示和动作)
	 *
	 * @param status
	 * @return void
	 */
	private void changeStatus(int status)
	{
		// Skipping an unchanged status keeps the arrow animation from restarting on every move
		// event.
		if (currentStatus == status)
		{
			return;
		}
		switch (status)
		{
		case STATUS_HIDDEN:
			headerArrow.setVisibility(View.GONE);
			headerArrow.clearAnimation();
			headerProgressBar.setVisibility(View.GONE);
			applyHeaderPadding(0);
			headerArrow.clearAnimation();
			break;

		case STATUS_PULL_TO_REFRESH:
			headerProgressBar.setVisibility(View.GONE);
			headerArrow.setVisibility(View.VISIBLE);
			headerArrow.clearAnimation();
			headerIndicator.setText(headerStringPullToRefresh);
			// The reverse flip plays only when backing out of the release state, not when first
			// entering the pull state.
			if (currentStatus == STATUS_RELEASE_TO_REFRESH)
			{
				headerArrow.startAnimation(reverseFlipAnimation);
			}
			break;

		case STATUS_RELEASE_TO_REFRESH:
			headerProgressBar.setVisibility(View.GONE);
			headerArrow.setVisibility(View.VISIBLE);
			headerArrow.clearAnimation();
			headerIndicator.setText(headerStringReleaseToRefresh);
			headerArrow.startAnimation(flipAnimation);
			break;

		case STATUS_REFRESH:
			headerArrow.setVisibility(View.GONE);
			headerArrow.clearAnimation();
			headerProgressBar.setVisibility(View.VISIBLE);
			headerIndicator.setText(headerStringRefreshing);
			// Passing the full height restores the header's original top padding, so the whole
			// header stays visible while refreshing.
			applyHeaderPadding(headerOriginalHeight);
			break;

		default:
			break;
		}
		currentStatus = status;
	}

	/**
	 * Maps a visible height y to a top padding that hides the rest of the header above its top.
	 * Example: height 60, original top padding 10: y=0 gives -50 (hidden), y=30 gives -20, y=60
	 * gives 10, y=90 gives 40.
	 */
	private void applyHeaderPadding(int y)
	{
		int topPadding = y - headerOriginalHeight + headerOriginalTopPadding;
		headerLayout.setPadding(headerLayout.getPaddingLeft(), topPadding,
				headerLayout.getPaddingRight(),
				headerLayout.getPaddingBottom());
	}

	/**
	 * A non-positive distance hides the header. A distance up to the header height means pull.
	 * Anything taller means release.
	 */
	private void adjustHeaderPadding(int y)
	{
		if (y <= 0)
		{
			changeStatus(STATUS_HIDDEN);
		}
		else if (y <= headerOriginalHeight)
		{
			changeStatus(STATUS_PULL_TO_REFRESH);
			applyHeaderPadding(y);
		}
		else
		{
			changeStatus(STATUS_RELEASE_TO_REFRESH);
			applyHeaderPadding(y);
		}
	}

	private void updateHeaderStatus()
	{
		if (getAdapter() == null)
			return;

		// Position 0 is the header row, so the list is at its top only when that row is visible
		// and the adapter is not empty.
		if (getAdapter().isEmpty() == false
				&& getFirstVisiblePosition() == 0)
		{
			hasReachedTop = true;
		}
		else
		{
			hasReachedTop = false;
		}
	}

	private int computeDistance(int fromY, int toY)
	{
		// The header follows three fifths of the finger travel. Example: a 100px drag gives
		// distance 60. Integer division truncates toward zero, so an upward drag gives a negative
		// value.
		return 3 * (toY - fromY) / 5;
	}

	private boolean trackMotion(int fromY, int toY)
	{
		boolean eventHandled = false;
		int distance = computeDistance(fromY, toY);
		switch (currentStatus)
		{
		// While hidden, only a downward or zero move starts tracking. Once the header shows,
		// upward moves are tracked too, which shrinks the header back to hidden.
		case STATUS_HIDDEN:
			if (toY - fromY >= 0)
			{
				adjustHeaderPadding(distance);
				eventHandled = true;
			}
			break;
		case STATUS_PULL_TO_REFRESH:
			adjustHeaderPadding(distance);
			eventHandled = true;
			break;
		case STATUS_RELEASE_TO_REFRESH:
			adjustHeaderPadding(distance);
			eventHandled = true;
			break;
		}
		return eventHandled;
	}

	/**
	 * Called for both ACTION_UP and ACTION_CANCEL. Without a refresh listener, a release-state
	 * gesture just hides the header instead of entering the refreshing state.
	 */
	private void onRelease()
	{
		if (STATUS_RELEASE_TO_REFRESH == currentStatus)
		{
			/**
			 * 满足刷新条件，开始刷新
			 */
			if (null != onRefreshListener)
			{
				changeStatus(STATUS_REFRESH);
				onRefreshListener.onPTRRefresh();
			}
			else
			{
				changeStatus(STATUS_HIDDEN);
			}
		}
		else if (STATUS_PULL_TO_REFRESH == currentStatus)
		{
			/**
			 * 不满足刷新条件，则立即隐藏
			 */
			changeStatus(STATUS_HIDDEN);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean eventHandled = false;
		int y = (int) event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			hasMoved = false;
			hasReachedTop = false;
			// lastY becomes the base from which the pull distance is measured.
			downY = y;
			lastY = downY;
			updateHeaderStatus();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onRelease();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!hasMoved && Math.abs(downY - y) > touchSlop)
			{
				hasMoved = true;
			}
			// During a refresh, or with refresh disabled, moves are never tracked and the list
			// scrolls as usual.
			if (STATUS_REFRESH != currentStatus && enableRefresh)
			{
				if (!hasReachedTop)
				{
					// 在跟踪过程中没有到达列表顶部，表示此时已经是在滑动过程中了，所以要更新lastY的值
					lastY = y;
				}
				else
				{
					if (hasMoved)
					{
						eventHandled = trackMotion(lastY, y);
					}
				}
			}
			updateHeaderStatus();
			break;
		default:
			break;
		}
		// Returning true for a tracked move keeps ListView from scrolling the content while the
		// header is being pulled.
		return eventHandled ? true : super.onTouchEvent(event);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		onScrollListener = l;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// scrollState, recorded in onScrollStateChanged, limits this check to user drags and
		// flings. The footer count is subtracted as in onLayout.
		if ((SCROLL_STATE_TOUCH_SCROLL == scrollState || SCROLL_STATE_FLING == scrollState)
				&& (null != getAdapter() && !getAdapter().isEmpty())
				&& view.getLastVisiblePosition() >= (totalItemCount
						- getFooterViewsCount() - 1))
		{
			if (STATUS_HIDDEN == currentStatus)
			{
				reportMoreEvent();
			}
		}

		if (null != onScrollListener)
		{
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Stored before forwarding so that later onScroll calls see the current state.
		this.scrollState = scrollState;
		if (null != onScrollListener)
		{
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener)
	{
		onItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// A gesture that moved beyond touchSlop is not treated as a click.
		if (hasMoved)
		{
			return;
		}
		// Header and footer positions are ignored. Data positions are shifted so the caller sees
		// adapter-relative indices. Example: one header and position 3 gives index 2.
		int fp = getHeaderViewsCount();
		int lp = getAdapter().getCount() - getFooterViewsCount();
		if (position >= fp && position < lp && onItemClickListener != null)
		{
			onItemClickListener.onItemClick(parent, view, position - fp, id);
		}
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener)
	{
		onItemLongClickListener = listener;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		if (hasMoved)
		{
			// Always returns true, so the long press is consumed even when no long-click listener
			// is set or the row is a header or footer.
			return true;
		}
		int fp = getHeaderViewsCount();
		int lp = getAdapter().getCount() - getFooterViewsCount();
		if (position >= fp && position < lp && onItemLongClickListener != null)
		{
			onItemLongClickListener.onItemLongClick(parent, view, position - fp,
					id);
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private void measureHeaderLayout(View child)
	{
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null)
		{
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;

		int childHeightSpec;
		// A positive fixed height is measured exactly. Otherwise the height is unconstrained, so
		// the header reports its natural content height.
		if (lpHeight > 0)
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		}
		else
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 获得可以判定为拖动动作的距离
	 *
	 * @param context
	 * @return 拖动阈值
	 */
	public int getTouchSlop(Context context)
	{
		// The scaled value depends on the screen density given by the context.
		return ViewConfiguration.get(context).getScaledTouchSlop();
	}

}
