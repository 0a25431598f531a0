/*
 * Shows the current page bitmap, turns touches into taps and drags, and plays page-turn animations
 * through one cached animation provider picked by animation type. setPageContext has to run first,
 * because size changes, drawing and touch handling all read the page context and its bitmap
 * manager. The text widget is taken from the context on each draw, and touches are ignored until
 * the first draw has set it. A finished turn shifts the bitmaps and then notifies the widget.
 * Listeners receive page events such as repaint, touch, middle click and first or last page
 * reached. Bookmark and ad views are shown only on a static page.
 */
package com.pelrotia.readlibrary.reader.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelrotia.readlibrary.ProjectConfig;
import com.pelrotia.readlibrary.ProjectPreference;
import com.pelrotia.readlibrary.reader.Page;
import com.pelrotia.readlibrary.reader.Page.Animation;
import com.pelrotia.readlibrary.reader.Page.Direction;
import com.pelrotia.readlibrary.reader.Page.OnPageEventListener;
import com.pelrotia.readlibrary.reader.Page.PageIndex;
import com.pelrotia.readlibrary.reader.PageContext;
import com.pelrotia.readlibrary.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TextPageView extends View implements ITextPageView {

	/**
	 * Set on ACTION_DOWN and cleared once the finger moves beyond touchSlop; on ACTION_UP it tells
	 * a tap from a drag.
	 */
	private boolean myPendingPress;
	/**
	 * The press point, kept so a drag starts its manual scroll from where the finger went down.
	 */
	private int myPressedX;
	private int myPressedY;
	private int touchSlop;
	/**
	 * True when the widget consumed ACTION_DOWN; MOVE and UP then go only to the widget for that
	 * gesture.
	 */
	private boolean handleByWidget;
	private PageContext pageContext;
	private ITextPageWidget textWidget;
	private BitmapManager bitmapManager;
	private final Paint myPaint = new Paint();
	/**
	 * While set, getAnimationProvider always returns the shutter provider, and ACTION_DOWN and
	 * ACTION_CANCEL do not abort the animation.
	 */
	private boolean isInShutterAnimation;
	private OnAnimationEventListener animationListener;
	/**
	 * Type of the cached provider; it is compared on each lookup to decide whether a new provider
	 * is needed.
	 */
	private Page.Animation myAnimationType;
	private AnimationProvider myAnimationProvider;

	private View myBookmarkView;
	private AttachViewProvider myBookmarkViewProvider;

	private View myAdsView;
	private AttachViewProvider myAdsViewProvider;

	private AdInterface adInterface;
	private InformationFlowAdInterface flowAdInterface;
	public void setAdInterface(AdInterface adInterface){
		this.adInterface = adInterface;
	}

	public void setFlowAdInterface(InformationFlowAdInterface informationFlowAdInterface){
		flowAdInterface = informationFlowAdInterface;
	}

	private List<OnPageEventListener> pageEventListenerList = new ArrayList<OnPageEventListener>();

	public TextPageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private Context context;
	public TextPageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TextPageView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}


	/**
	 * When true, a single tap anywhere outside the middle zone turns to the next page.
	 */
	private boolean isNextPageOnClickFullScreen;

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private void init() {
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(false);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		isNextPageOnClickFullScreen = false;
	}

	/**
	 * Uses speed 7 from point (0,0). startAnimatedScrolling returns early when the page cannot be
	 * reached.
	 */
	public void invokePageFlip(boolean next){
		if(!next){
			startAnimatedScrolling(Page.PageIndex.previous, 0, 0, pageContext.direction, 7);
		}else {
			startAnimatedScrolling(Page.PageIndex.next, 0, 0, pageContext.direction, 7);
		}
	}

	public void  attachBookmarkView(View bookmarkView,
			AttachViewProvider bookmarkViewProvider){
		this.myBookmarkView = bookmarkView;
		this.myBookmarkViewProvider = bookmarkViewProvider;
	}

	public void  attachAdsView(View adsView,
								   AttachViewProvider adsViewProvider){
		this.myAdsView = adsView;
		this.myAdsViewProvider = adsViewProvider;
	}

	public void setIsNextPageOnClickFullScreen(boolean isNextPageOnClickFullScreen) {
		this.isNextPageOnClickFullScreen = isNextPageOnClickFullScreen;
	}

	/**
	 * Returns false and changes nothing when there is no next page. The user's current provider is
	 * terminated before the flag is set, and user scrolling stays disabled until
	 * stopShutterAnimation. A pass runs from y=0 to the view height.
	 */
	public boolean startShutterAnimation(int speed,
			OnAnimationEventListener animationListener) {
		if (!textWidget.canScrollTo(PageIndex.next)) {
			return false;
		}
		this.animationListener = animationListener;
		this.getAnimationProvider().terminate();
		AnimationProvider animationProvider = getAnimationProvider(Animation.shutter);
		if (animationProvider instanceof ShutterAnimationProvider) {
			pageContext.setScrollable(false);
			isInShutterAnimation = true;
			animationProvider.setup(pageContext.direction, getWidth(),
					getHeight());
			((ShutterAnimationProvider) animationProvider)
					.startAnimatedScrolling(0, getHeight(), 0, speed);
			postInvalidate();
			return true;
		}
		return false;
	}

	/**
	 * Does nothing unless a shutter run is active; a paused provider is only redrawn in
	 * onDrawInScrolling and is not stepped.
	 */
	public void pauseShutterAnimation() {
		if (!isInShutterAnimation) {
			return;
		}
		AnimationProvider animationProvider = this.getAnimationProvider();
		if (animationProvider instanceof ShutterAnimationProvider) {
			animationProvider.pauseAnimation();
			postInvalidate();
		}
	}

	public void resumeShutterAnimation(int speed) {
		if (!isInShutterAnimation) {
			return;
		}
		AnimationProvider animationProvider = getAnimationProvider();
		if (animationProvider instanceof ShutterAnimationProvider) {
			((ShutterAnimationProvider) animationProvider)
					.resumeAnimatedScrolling(speed);
			postInvalidate();
		}
	}

	/**
	 * terminate runs while the flag is still set, so it is the shutter provider that stops.
	 * Scrolling is then re-enabled and the listener dropped.
	 */
	public void stopShutterAnimation() {
		getAnimationProvider().terminate();
		isInShutterAnimation = false;
		animationListener = null;
		pageContext.setScrollable(true);
		postInvalidate();
	}

	/**
	 * Rebuilds the tap zones and bitmap sizes for the new size. Any running animation is
	 * terminated because its setup used the old width and height.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		pageContext.zoneMap.initZoneMap(w, h);
		bitmapManager.setSize(w, h);
		if (textWidget != null && textWidget instanceof TextPageWidget) {
			((TextPageWidget) textWidget).rebuild();
		}
		getAnimationProvider().terminate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Refreshed on every draw, so a widget replaced in the page context is picked up here.
		textWidget = this.pageContext.getITextWidget();
		if (textWidget == null) {	
			return;
		}
		if (getAnimationProvider().inProgress()) {
			onDrawInScrolling(canvas);
		} else {
			onDrawStatic(canvas);
		}
	}

	/**
	 * Attached views stay hidden while a frame is animating.
	 */
	private void onDrawInScrolling(Canvas canvas) {
		makeAttachViewVisible(false);
		AnimationProvider animationProvider = getAnimationProvider();
		if (animationProvider.isPaused()) {
			animationProvider.draw(canvas);
			return;
		}
		// Read before doStep so the finishing branch knows which way the animation was going once
		// it stops.
		final AnimationProvider.Mode oldMode = animationProvider.getMode();
		animationProvider.doStep();
		if (!animationProvider.inProgress()) {
			LogUtil.e("ssss", "oldMode---------"+AnimationProvider.Mode.AnimatedScrollingForward);
			switch (oldMode) {
			case AnimatedScrollingForward:
				// Forward completion shifts the bitmaps so the target page becomes current,
				// shifting forward only when the target is next, and then tells the widget.
				final PageIndex index = animationProvider.getPageToScrollTo();
				if (bitmapManager != null) {
					bitmapManager.shift(index == PageIndex.next);
				}
				if (textWidget != null) {
					textWidget.onScrollingFinished(index);
				}
				if(adInterface != null){
					adInterface.showAd(true);
				}
				break;
			case AnimatedScrollingBackward:
				// Backward means the turn snapped back, so the widget is told the page stayed
				// current.
				if (textWidget != null) {
					textWidget.onScrollingFinished(PageIndex.current);
				}
				break;
			}
		
			// A shutter run chains passes: while a next page exists a new pass starts at the same
			// speed; otherwise the listener is told the run ended and shutter mode is stopped.
			if (isInShutterAnimation) {
				if (animationProvider instanceof ShutterAnimationProvider) {
					if (textWidget.canScrollTo(PageIndex.next)) {
						ShutterAnimationProvider shutterAnimationProvider = (ShutterAnimationProvider) animationProvider;
						int speed = shutterAnimationProvider.getSpeed();
						shutterAnimationProvider.startAnimatedScrolling(0,
								getHeight(), 0, speed);
						onDrawStatic(canvas);
						postInvalidate();
					} else {
						if (animationListener != null) {
							animationListener.onAnimationEnd(this);
						}
						stopShutterAnimation();
						onDrawStatic(canvas);
					}
				} else {
					if (animationListener != null) {
						animationListener.onAnimationEnd(this);
					}
					stopShutterAnimation();
					onDrawStatic(canvas);
				}
			} else {
				onDrawStatic(canvas);
			}
		} else {
			animationProvider.draw(canvas);
			// Only auto modes redraw themselves; manual scrolling waits for the next finger move
			// to invalidate.
			if (animationProvider.getMode().Auto) {
				postInvalidate();
			}
		}
	}

	/**
	 * Every static draw reports a repaint event, so listeners hear about each redraw, not just
	 * each page change.
	 */
	private void onDrawStatic(Canvas canvas) {
		canvas.drawBitmap(bitmapManager.getBitmap(PageIndex.current), 0, 0,
				myPaint);
		reportPageEvent(Page.PAGE_EVENT_REPAINT);
		if (!isInShutterAnimation) {
			makeAttachViewVisible(true);
		} else {
			makeAttachViewVisible(false);
		}
	}

	/**
	 * A view is shown only when visible is true and its provider reports itself visible. The flow
	 * ad interface gets the same answer, but only while an ads view is attached.
	 */
	private void makeAttachViewVisible(boolean visible) {
		if (myBookmarkView != null) {
			if (visible
					&& (myBookmarkViewProvider != null && myBookmarkViewProvider
							.isVisible())) {
				myBookmarkView.setVisibility(View.VISIBLE);
			} else {
				myBookmarkView.setVisibility(View.GONE);
			}
		}

		if (myAdsView != null) {
			LogUtil.e("eeee", "daddddddddd-------flag"+visible+"ssssss--------myAdsViewProvider.isVisible()"+(myAdsViewProvider != null && myAdsViewProvider.isVisible()));
			if (visible
					&& (myAdsViewProvider != null && myAdsViewProvider
					.isVisible())) {
				myAdsView.setVisibility(View.VISIBLE);
			} else {
				myAdsView.setVisibility(View.GONE);
			}
		}
		if(myAdsView != null && flowAdInterface != null){
			if (visible
					&& (myAdsViewProvider != null && myAdsViewProvider
					.isVisible())) {
				flowAdInterface.showAd(true);
			} else {
				flowAdInterface.showAd(false);
			}
		}

	}

	/**
	 * The shutter type wins while a shutter run is active; otherwise the page context's current
	 * type is used.
	 */
	public AnimationProvider getAnimationProvider() {
		if (isInShutterAnimation) {
			return getAnimationProvider(Animation.shutter);
		}
		return getAnimationProvider(pageContext.getAnimationType());
	}

	/**
	 * The provider is cached and made again only when the requested type differs. For example,
	 * going from shutter back to slide builds a fresh SlideAnimationProvider, and the old
	 * provider's state is dropped.
	 */
	public AnimationProvider getAnimationProvider(Animation type) {
		if (myAnimationProvider == null || myAnimationType != type) {
			myAnimationType = type;
			switch (type) {
			case none:
				myAnimationProvider = new NoneAnimationProvider(bitmapManager);
				break;
			case curl:
				myAnimationProvider = new CurlV2AnimationProvider(bitmapManager);
				break;
			case slide:
				myAnimationProvider = new SlideAnimationProvider(bitmapManager);
				break;
			case shift:
				myAnimationProvider = new ShiftAnimationProvider(bitmapManager);
				break;
			case shutter:
				myAnimationProvider = new ShutterAnimationProvider(
						bitmapManager);
				break;
			}
		}
		return myAnimationProvider;
	}

	/**
	 * Must be called before layout, drawing or touches, since those paths dereference the context
	 * and bitmap manager with no null check.
	 */
	public void setPageContext(PageContext pageContext) {
		this.pageContext = pageContext;
		this.bitmapManager = pageContext.bitmapManager;
	}

	/**
	 * Calls reset on the bitmap manager before scheduling a redraw.
	 */
	public void repaint() {
		bitmapManager.reset();
		postInvalidate();
	}

	public void startManualScrolling(int x, int y, Page.Direction dir) {
		AnimationProvider animationProvider = getAnimationProvider();
		animationProvider.setup(dir, getWidth(), getHeight());
		animationProvider.startManualScrolling(x, y);
	}

	/**
	 * A move toward a page that cannot be reached is ignored, so dragging past the first or last
	 * page leaves the frame unchanged.
	 */
	public void scrollManuallyTo(int x, int y) {
		AnimationProvider animationProvider = getAnimationProvider();
		final boolean isCanScrollTo = textWidget.canScrollTo(animationProvider
				.getPageToScrollTo(x, y));
		if (isCanScrollTo) {
			animationProvider.scrollTo(x, y);
			postInvalidate();
		}
	}

	public void startAnimatedScrolling(PageIndex pageIndex, int x, int y,
			Page.Direction dir, int speed) {
		AnimationProvider animationProvider = getAnimationProvider();
		// Asking for the current page, or a page that cannot be reached, ends any running
		// animation instead of starting one.
		if (pageIndex == PageIndex.current
				|| !textWidget.canScrollTo(pageIndex)) {
			animationProvider.terminate();
			postInvalidate();
			return;
		}
		animationProvider.setup(dir, getWidth(), getHeight());
		animationProvider
				.startAnimatedScrolling(pageIndex, x, y, speed);
		// Auto modes advance frame by frame through onDraw, so one invalidate is needed to start
		// them.
		if (animationProvider.getMode().Auto) {
			postInvalidate();
		}
	}

	public void startAnimatedScrolling(PageIndex pageIndex,
			Direction direction, int speed) {
		AnimationProvider animationProvider = getAnimationProvider();
		if (pageIndex == PageIndex.current
				|| !textWidget.canScrollTo(pageIndex)) {
			animationProvider.terminate();
			postInvalidate();
			return;
		}
		animationProvider.setup(direction, getWidth(), getHeight());
		// Passes null coordinates, leaving the start point to the provider.
		animationProvider.startAnimatedScrolling(pageIndex, null, null,
				speed);
		if (animationProvider.getMode().Auto) {
			postInvalidate();
		}
	}

	public void startAnimatedScrolling(int x, int y, int speed) {
		AnimationProvider animationProvider = getAnimationProvider();
		// The target page comes from the provider's reading of the release point, and the
		// direction comes from the page context.
		if (!textWidget.canScrollTo(animationProvider.getPageToScrollTo(x, y))) {
			animationProvider.terminate();
			postInvalidate();
			return;
		}

		animationProvider.setup(pageContext.direction, getWidth(),
				getHeight());
		animationProvider.startAnimatedScrolling(x, y, speed);
		postInvalidate();
	}

	/**
	 * Ends a running animation at once but still applies its outcome, so a forward turn cut short
	 * by a new touch still lands on the target page.
	 */
	public void abortAnimation() {
		final AnimationProvider animationProvider = getAnimationProvider();
		if (!animationProvider.inProgress()) {
			return;
		}
		isInShutterAnimation = false;
		// Captured before terminate so the switch sees the mode the animation had while running.
		final AnimationProvider.Mode oldMode = animationProvider.getMode();
		animationProvider.terminate();
		switch (oldMode) {
		case AnimatedScrollingForward:
			final PageIndex index = animationProvider.getPageToScrollTo();
			if (bitmapManager != null) {
				bitmapManager.shift(index == PageIndex.next);
			}
			if (textWidget != null) {
				textWidget.onScrollingFinished(index);
			}
			break;
		case AnimatedScrollingBackward:
			if (textWidget != null) {
				textWidget.onScrollingFinished(PageIndex.current);
			}
			break;
		}
		postInvalidate();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return doTouchEvent(event);

	}

	/**
	 * Returns false only before the first draw has set the widget; after that every event is
	 * consumed.
	 */
	public boolean doTouchEvent(MotionEvent event) {
		if (textWidget == null) {
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isInShutterAnimation) {
				abortAnimation();
			}
			myPendingPress = true;
			myPressedX = x;
			myPressedY = y;
			handleByWidget = false;

			// The widget gets first refusal on each press, and abortAnimation runs first so a
			// running turn is completed before the new gesture.
			handleByWidget = textWidget.onTouchEvent(event);

			reportPageEvent(Page.PAGE_EVENT_TOUCHED);
			break;
		case MotionEvent.ACTION_MOVE:
			if (handleByWidget) {
				textWidget.onTouchEvent(event);
				break;
			}
			// A drag starts once either axis passes touchSlop. With slop 16, a press at (100,200)
			// and a move to (120,205) give dx 20, so scrolling starts at (100,200) and then moves
			// to (120,205).
			final boolean startDrag = myPendingPress
					&& (Math.abs(myPressedX - x) > touchSlop || Math.abs(myPressedY
							- y) > touchSlop);
			if (startDrag) {
				onFingerPress(myPressedX, myPressedY);
				myPendingPress = false;
			}
			if (!myPendingPress) {
				onFingerMove(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (handleByWidget) {
				if (textWidget != null) {
					textWidget.onTouchEvent(event);
				}
			} else if (myPendingPress) {
				onFingerSingleTap(x, y);
			} else {
				onFingerRelease(x, y);
			}
			break;
		// Cancel ends the animation the same way as a new press; no tap or release is handled.
		case MotionEvent.ACTION_CANCEL:
			if (!isInShutterAnimation) {
				abortAnimation();
			}
			break;
		}
		return true;
	}

	/**
	 * Ignored while scrolling is disabled, as during a shutter run.
	 */
	public boolean onFingerPress(int x, int y) {
		if (!pageContext.isScrollable()) {
			return true;
		}
		startManualScrolling(x, y);
		return true;
	}

	public boolean onFingerMove(int x, int y) {
		if (!pageContext.isScrollable()) {
			return true;
		}
		scrollManuallyTo(x, y);
		return true;
	}

	/**
	 * The tap zone decides the action: left goes back, right goes forward, middle reports a middle
	 * click. When scrolling is disabled, left and right taps do nothing.
	 */
	public boolean onFingerSingleTap(int x, int y) {
		LogUtil.e("ssss", "-----------------onFingerSingleTap----"+isNextPageOnClickFullScreen);
		boolean canScroll = pageContext.isScrollable();
		int zoneType = pageContext.zoneMap.zoneType(x, y);
		// On a 1080x1920 view the replacement point is (810,1440), because the integer division
		// gives 1080/4*3 = 810.
		if(isNextPageOnClickFullScreen &&zoneType!=Page.PageZoneMap.ZONE_MIDDLE){
			// Any tap outside zone 2 is treated as a tap in the next-page zone
			int width = getWidth();
			int height = getHeight();
			x = width/4*3;
			y = height/4*3;
			zoneType = Page.PageZoneMap.ZONE_RIGHT;
		}

		if (textWidget == null) {
			return true;
		}


		LogUtil.e("ssss", "-----------------zoneType----"+zoneType+"canScroll------"+canScroll);

		// Read on each tap because the stored flip mode decides below whether the ad interface is
		// asked to show an ad.
		String flipMode = ProjectPreference.getPageFlipMode(context);
		switch (zoneType) {
			case Page.PageZoneMap.ZONE_LEFT:
				if (!canScroll){
					break;
				}
				if (textWidget.canScrollTo(PageIndex.previous)) {
					// Curl uses the animated scroll from the tap point; other types leave the turn
					// to the widget. myAnimationType is the type last passed to
					// getAnimationProvider.
					if(Animation.curl == myAnimationType){
						startAnimatedScrolling(Page.PageIndex.previous, x, y, pageContext.direction, 7);
					}else {
						textWidget.nextPage(false);
					}
				} else {
					reportPageEvent(Page.PAGE_EVENT_REPORT_FIRST_PAGE);
				}
				// Runs even when the first page was reached and no turn happened, unless the
				// stored flip mode is curl.
				if (adInterface != null){
					if (!ProjectConfig.PAGE_FLIP_MODE_CURL.equals(flipMode)) {
						adInterface.showAd(true);
					}

				}
				break;
			case Page.PageZoneMap.ZONE_RIGHT:
				if (!canScroll) {
					break;
				}
				if (textWidget.canScrollTo(PageIndex.next)) {
					if(Animation.curl == myAnimationType){
						startAnimatedScrolling(Page.PageIndex.next, x, y, pageContext.direction, 7);
					}else {
						textWidget.nextPage(true);
					}
				} else {
					reportPageEvent(Page.PAGE_EVENT_REPORT_LAST_PAGE);
				}
				if (adInterface != null){
					if (!ProjectConfig.PAGE_FLIP_MODE_CURL.equals(flipMode)) {
						adInterface.showAd(true);
					}

				}
				break;
			case Page.PageZoneMap.ZONE_MIDDLE:
				reportPageEvent(Page.PAGE_EVENT_CLICK_MIDDLE);
				break;
		}
		return true;

	}

	/**
	 * Returns early only when a context exists and scrolling is disabled.
	 */
	public boolean onFingerRelease(int x, int y) {
		if (pageContext != null && !pageContext.isScrollable()) {
			return true;
		}
		final AnimationProvider animationProvider = getAnimationProvider();
		// The provider maps the release point to previous, next or current, based on the drag it
		// set up in startManualScrolling.
		final PageIndex pageToScrollTo = animationProvider.getPageToScrollTo(x,
				y);
		if (textWidget.canScrollTo(pageToScrollTo)) {
			// A turn started here switches the provider out of manual mode, so the check below
			// does not terminate it.
			if(pageToScrollTo != PageIndex.current){
				startAnimatedScrolling(x, y, 7);
			}
		} else {
			if (PageIndex.previous == pageToScrollTo) {
				reportPageEvent(Page.PAGE_EVENT_REPORT_FIRST_PAGE);
			} else if (PageIndex.next == pageToScrollTo) {
				reportPageEvent(Page.PAGE_EVENT_REPORT_LAST_PAGE);
			}
		}
		// A release that starts no turn ends the drag, so the whole page shows again.
		if (animationProvider.getMode() == AnimationProvider.Mode.ManualScrolling) {
			animationProvider.terminate();
			postInvalidate();
		}
		return true;
	}

	public void startManualScrolling(int x, int y) {
		startManualScrolling(x, y, pageContext.direction);
	}

	/**
	 * Duplicates, judged by equals, are ignored, so a listener gets each event once.
	 */
	public void registerOnPageEventListener(OnPageEventListener listener) {
		if (!pageEventListenerList.contains(listener)) {
			pageEventListenerList.add(listener);
		}
	}

	public void unregisterOnPageEventListener(OnPageEventListener listener) {
		pageEventListenerList.remove(listener);
	}

	private void reportPageEvent(int event) {
		if (this.pageEventListenerList.size() > 0) {
			// Dispatch runs over a copy, so a listener may register or unregister during the
			// callback without breaking the loop.
			List<OnPageEventListener> l = new ArrayList<OnPageEventListener>(this.pageEventListenerList);
			for (int i = 0; i < l.size(); i++) {
				l.get(i).onPageEvent(pageContext, event);
			}
		}
	}

	/**
	 * Simulates a tap at 3/4 of the height, at 3/4 of the width for next or 1/4 for previous. With
	 * width 1080 that is x=810 or x=270, and the zone map then decides the action.
	 */
	public void nextPage(boolean next) {
		LogUtil.e("eeee", "-----------------"+next);
		int width = getWidth();
		int height = getHeight();
		if(next){
			onFingerSingleTap(width/4*3, height/4*3);
		}else {
			onFingerSingleTap(width/4, height/4*3);
		}

	}
}
