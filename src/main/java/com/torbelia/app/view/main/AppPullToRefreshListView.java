/*
 * Extends the pull-to-refresh adapter-view base with a vertical ListView whose footer can hold its
 * own loading view, plus an optional banner header built from a list of image names.
 * createHeaderView inflates the header and builds one ImageView per name. It loads images for the
 * first three names from a cached file or over HTTP on background tasks, and hands the views to a
 * ViewPager through the inner pager adapter. Page selection repaints three indicator images, and
 * shiftImageHeader steps the pager through 0, 1, 2 and back on the UI thread. The footer fields
 * are set only in handleStyledAttributes, and the header fields only in createHeaderView, so the
 * methods that read them depend on those having run.
 */
package com.torbelia.app.view.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.go.core.data.BinaryRawData;
import com.go.core.threads.UiThreadRunnableThrower;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.torbelia.app.R;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserver;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The ListView type parameter makes getRefreshableView return the list built in
 * createRefreshableView.
 */
public class AppPullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	/**
	 * Callback that triggerCreateHeaderEvent invokes once per header ImageView, with positions
	 * counted from 0 in viewList order.
	 */
	public interface OnCreateHeaderImageListener
	{
		void onCreateHeaderImage(ImageView headerImage, int position);	
	}
	
	/**
	 * Fully qualified class name, used as the log tag when a touch-dispatch error is caught.
	 */
	public static final String TAG = AppPullToRefreshListView.class.getName();
	
	private final static int DEFAULT_HEADER_IMAGE_SIZE = 3;
	
	/**
	 * Banner ImageViews in page order, shared by the pager adapter, recycleHeaderImageView and
	 * triggerCreateHeaderEvent; it stays null until createHeaderView gets past its early returns.
	 */
	private ArrayList<ImageView> viewList;
	/**
	 * Page markers found in the inflated header layout; markIndicator highlights at most one of
	 * them.
	 */
	private ImageView indictor1,indictor2,indictor3;
	private RelativeLayout mHeaderView;
	
	private OnCreateHeaderImageListener createHeaderListener;
	
	/**
	 * Only page selection is acted on: it repaints the indicators for the newly selected page.
	 */
	class RefreshListOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			markIndicator(position);
			
		}
	};
	
	/**
	 * Serves the prebuilt ImageViews directly as pager pages, so each page key is the view itself,
	 * which isViewFromObject relies on.
	 */
	class RefreshListPagerAdapter extends PagerAdapter
	{
		ArrayList<ImageView> list;
		
		public RefreshListPagerAdapter(ArrayList<ImageView> list)
		{
			super();
			this.list = list;
		}
		
		/**
		 * Removes the view from the pager but keeps it in the list, so instantiateItem can add the
		 * same instance again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(list.get(position));
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		/**
		 * Adds the view at child index 0 and returns that view as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(list.get(position),0);
			return list.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the view as its own key.
			return arg0==arg1;
		}
	}
	
	/**
	 * Page index last set by shiftImageHeader, starting at 0; user swipes do not update it, so a
	 * shift after a swipe moves on from this stored value.
	 */
	private int lastPosition;
	private ViewPager viewPager;
	private PagerAdapter adaper;
	
	/**
	 * Bitmap most recently loaded by any banner task; each load overwrites it, so it refers to one
	 * banner at a time.
	 */
	private Bitmap bannerbitmap;

	
	/**
	 * Recycles the bitmap behind each banner's BitmapDrawable and clears the view. Views with no
	 * drawable or a non-bitmap drawable are just cleared. Needs viewList, so createHeaderView must
	 * have run first.
	 */
	@SuppressWarnings("deprecation")
	public void recycleHeaderImageView()
	{
		 for(ImageView imgView : this.viewList)
		 {
			 BitmapDrawable d = imgView.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable)imgView.getDrawable() : null;
			 if( d!=null && d instanceof BitmapDrawable )
			 {
				 Bitmap bitmap = d.getBitmap();
				 bitmap.recycle();
				 d.setCallback(null);
			 }

			 // Clearing after recycling stops the view from drawing a recycled bitmap on its next
			 // draw.
			 imgView.setImageBitmap(null);
		
		 }
	}
	
	public void setCreateHeaderListener( OnCreateHeaderImageListener myCreateHeaderImageListener )
	{
		this.createHeaderListener = myCreateHeaderImageListener;
	}
	
	/**
	 * Advances the banner one page in the cycle 0, 1, 2, 0 on the UI thread; for example
	 * lastPosition 2 becomes 0 and the pager jumps back to the first page. Any other stored value
	 * leaves the pager untouched.
	 */
	public void shiftImageHeader()
	{ 
		UiThreadRunnableThrower.doThrow(new Runnable(){

			@Override
			public void run() {
				switch(lastPosition)
				{
				case 0:
					lastPosition = 1;
					viewPager.setCurrentItem(lastPosition);
					viewPager.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {

						}		
					});
					break;
					
				case 1:
					lastPosition = 2;
					viewPager.setCurrentItem(lastPosition);
					viewPager.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {

						}		
						
					});
					break;
					
				case 2:
					lastPosition = 0;
					viewPager.setCurrentItem(lastPosition);
					break;
				}
			}});
		
	}
	
	/**
	 * Lets the listener fill or decorate each banner view, and returns at once when no listener is
	 * set. With three banners the listener sees positions 0, 1 and 2 in list order.
	 */
	public void triggerCreateHeaderEvent()
	{
		int curItem = 0;
		
		if(createHeaderListener==null)
			return;
		
		for(ImageView imgView : this.viewList)
		{
			this.createHeaderListener.onCreateHeaderImage(imgView, curItem);
			curItem+=1;
		}
	}
	
	/**
	 * Each constructor only forwards to the matching base constructor.
	 */
	public AppPullToRefreshListView(Context context) {
        super(context);
    }

	public AppPullToRefreshListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public AppPullToRefreshListView(Context context, Mode mode) 
	{
	    super(context, mode);
	}
	
	public AppPullToRefreshListView(Context context, Mode mode, AnimationStyle style) 
	{
	    super(context, mode, style);
	}
	
	/**
	 * Declared final so subclasses cannot change the pull axis away from vertical.
	 */
	@Override
	public final Orientation getPullToRefreshScrollDirection() {
	    return Orientation.VERTICAL;
	}
	
	/**
	 * Picks the SDK 9 subclass on Gingerbread and later, because only that subclass overrides
	 * overScrollBy to pass overscroll to OverscrollHelper.
	 */
	protected ListView createListView(Context context, AttributeSet attrs) 
	{
		final ListView lv;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		    lv = new InternalListViewSDK9(context, attrs);
		} else {
		    lv = new InternalListView(context, attrs);
		}
		return lv;
	}
	
	@Override
	protected ListView createRefreshableView(Context context,AttributeSet attrs) {
		ListView lv = createListView(context, attrs);

		// Gives the list the standard platform list id, so lookups by that id find it.
		lv.setId(android.R.id.list);
		return lv;
	}
	
	/**
	 * Frame wrapping mFooterLoadingView; built only when extras are enabled and added to the list
	 * by InternalListView.setAdapter.
	 */
	private FrameLayout mLvFooterLoadingFrame;
	/**
	 * Read from styled attribute index 14, defaulting to true; when false, onRefreshing and
	 * onReset go straight to the base behaviour.
	 */
	private boolean mListViewExtrasEnabled;
	/**
	 * Loading layout shown inside the list's footer while refreshing and kept GONE otherwise.
	 */
	private LoadingLayout mFooterLoadingView;
	
	/**
	 * Extends the base proxy so label and state changes also reach the in-list footer view when
	 * the end layout is included. The start branch adds nothing, so no in-list header view is
	 * registered.
	 */
	@Override
	protected LoadingLayoutProxy createLoadingLayoutProxy(
			final boolean includeStart, final boolean includeEnd) {
		LoadingLayoutProxy proxy = super.createLoadingLayoutProxy(
				includeStart, includeEnd);

		if (mListViewExtrasEnabled) {

			final Mode mode = getMode();

			if (includeStart && mode.showHeaderLoadingLayout()) {

			}
			if (includeEnd && mode.showFooterLoadingLayout()) {
				proxy.addLayout(mFooterLoadingView);

			}
		}

		return proxy;
	}
	
	/**
	 * ListView that tolerates index errors during touch and draw, adds the footer frame once
	 * before its first adapter, and routes empty-view handling through the outer view.
	 */
	@SuppressLint("ViewConstructor")
	protected class InternalListView extends ListView implements
			EmptyViewMethodAccessor {

		private boolean mAddedLvFooter = false;

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			/**
			 * Guards against an IndexOutOfBoundsException thrown by the
			 * ListView while dispatching touch events.
			 */
			try {
				return super.dispatchTouchEvent(ev);
			} catch (IndexOutOfBoundsException e) {
				Log.e(TAG, e.getMessage());
				// Reports the event as not handled once the error is logged.
				return false;
			}
		}

		@Override
		public void setAdapter(ListAdapter adapter) {

			// Add the Footer View at the last possible moment
			if (null != mLvFooterLoadingFrame && !mAddedLvFooter) {
				// Adding before super.setAdapter matters, because older platforms accept footers
				// only before an adapter is set. The flag stops a second copy on later setAdapter
				// calls, and false makes the footer unselectable.
				addFooterView(mLvFooterLoadingFrame, null, false);
				mAddedLvFooter = true;
			}

			super.setAdapter(adapter);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Redirects to the outer view; setEmptyViewInternal is the separate path to ListView's
			// own method, so the two never call each other in a loop.
			AppPullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Swallows index errors thrown while drawing children so they do not escape the draw
			// pass.
			try {
				super.dispatchDraw(canvas);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Targets API 9, where overScrollBy is available.
	 */
	@TargetApi(9)
	final class InternalListViewSDK9 extends InternalListView {

		public InternalListViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			// The list's own overscroll result is computed first and returned unchanged; the
			// helper call only adjusts the outer pull-to-refresh view.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Does all of the hard work...
			OverscrollHelper.overScrollBy(AppPullToRefreshListView.this,
					deltaX, scrollX, deltaY, scrollY, isTouchEvent);

			return returnValue;
		}
	}	
	
	/**
	 * Reads the extras flag and, when it is set, builds the hidden footer loading view from the
	 * same typed array, so it is styled like the base loading layouts.
	 */
	@Override
	protected void handleStyledAttributes(TypedArray a)
	{
		super.handleStyledAttributes(a);

		// index 14: list view extras enabled
		mListViewExtrasEnabled = a.getBoolean(14, true);

		if (mListViewExtrasEnabled) {
			// Full width, wrapped height, centred horizontally inside the footer frame.
			final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL);

			// Create Loading Views ready for use later
			mLvFooterLoadingFrame = new FrameLayout(getContext());
			// Created in PULL_FROM_END mode, so it is set up as an end (footer) loading layout.
			mFooterLoadingView = createLoadingLayout(getContext(), Mode.PULL_FROM_END, a);
			mFooterLoadingView.setVisibility(View.GONE);
			mLvFooterLoadingFrame.addView(mFooterLoadingView, lp);

			/**
			 * If the value for Scrolling While Refreshing (index 13) hasn't been
			 * explicitly set via XML, enable Scrolling While Refreshing.
			 */
			if (!a.hasValue(13)) {
				setScrollingWhileRefreshingEnabled(true);
			}
		}
	}

	/**
	 * Swaps the outer footer loading layout for the in-list copy while refreshing. It falls back
	 * to the base when extras or show-while-refreshing are off, or when the list has no adapter or
	 * no items.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onRefreshing(final boolean doScroll) {

		final ListAdapter adapter = getRefreshableView().getAdapter();

		if (!mListViewExtrasEnabled || !getShowViewWhileRefreshing()
				|| null == adapter || adapter.isEmpty()) {
			super.onRefreshing(doScroll);
			return;
		}

		// Base refresh runs without scrolling; any scroll happens below, after the in-list view is
		// visible.
		super.onRefreshing(false);

		final LoadingLayout origLoadingView, listViewLoadingView;
		final int selection, scrollToY;

		// Both branches use the footer and differ only in the row selected: 0 when pulling from
		// the start, the last row otherwise. For example, with 20 rows in end mode, selection is
		// 19 and scrollToY is the current scroll Y minus the footer height.
		switch (getCurrentMode()) {
		case PULL_FROM_START:
			origLoadingView = getFooterLayout();
			listViewLoadingView = mFooterLoadingView;
			selection = 0;
			scrollToY = getScrollY() - getFooterSize();
			break;
		default:
			origLoadingView = getFooterLayout();
			listViewLoadingView = mFooterLoadingView;
			selection = getRefreshableView().getCount() - 1;
			scrollToY = getScrollY() - getFooterSize();
			break;
		}

		// Set the Text to 'Loading'
		origLoadingView.reset();
		// Hiding the outer footer's children leaves only the in-list copy showing, so the loading
		// indicator is not drawn twice.
		origLoadingView.hideAllViews();

		// Show the ListView Loading View and set it to refresh too
		listViewLoadingView.setVisibility(View.VISIBLE);
		listViewLoadingView.refreshing();

		if (doScroll) {
			// We need to disable the automatic visibility changes for now
			disableLoadingLayoutVisibilityChanges();

			// We scroll slightly so that the ListView's header/footer is at the
			// same Y position as our normal header/footer
			setHeaderScroll(scrollToY);

			// Make sure the ListView is scrolled to show the loading
			// header/footer
			getRefreshableView().setSelection(selection);

			// Smooth scroll as normal
			smoothScrollTo(0);
		}
	}

	/**
	 * Reverses onRefreshing by restoring the outer footer and hiding the in-list loading view,
	 * then lets the base finish the reset. Only the footer path is handled, whatever the current
	 * mode.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onReset() {
		/**
		 * If the extras are not enabled, just call up to super and return.
		 */
		if (!mListViewExtrasEnabled) {
			super.onReset();
			return;
		}

		final int currentMode = getCurrentMode().ordinal();

		final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
		final int selection, scrollToHeight;
		final boolean scrollLvToEdge;

		originalLoadingLayout = getFooterLayout();
		listViewLoadingLayout = mFooterLoadingView;
		selection = getRefreshableView().getCount() - 1;
		scrollToHeight = getFooterSize();
		// True when the last visible row is within one row of the final one: with 20 rows,
		// selection is 19, so a last visible row of 18 or 19 qualifies and 17 does not.
		scrollLvToEdge = Math.abs(getRefreshableView().getLastVisiblePosition()
				- selection) <= 1;

		/**
		 * Check if the ListView Loading View is showing
		 */
		if (listViewLoadingLayout.getVisibility() == View.VISIBLE) {
			/**
			 * Set our Original View to Visible
			 */
			originalLoadingLayout.showInvisibleViews();

			/**
			 * Hide the ListView Loading View
			 */
			listViewLoadingLayout.setVisibility(View.GONE);

			/**
			 * Scroll so the View is at the same Y as the ListView header/footer,
			 * but only scroll if: we've pulled to refresh, it's positioned correctly
			 */
			if (scrollLvToEdge && getState() != State.MANUAL_REFRESHING) {
				getRefreshableView().setSelection(selection);
				setHeaderScroll(scrollToHeight);
			}
		}

		// Finally, call up to super
		super.onReset();
	}
	
	/**
	 * Resets all three indicators to white; the fields are assigned only by createHeaderView.
	 */
	@SuppressLint("ResourceAsColor")
	private void clearAllIndicators()
	{
	    this.indictor1.setImageResource(R.color.white);
	    this.indictor2.setImageResource(R.color.white);
	    this.indictor3.setImageResource(R.color.white);
	}
	
	/**
	 * Builds the banner header and adds it to the list as a non-selectable header view. An empty
	 * list or missing context returns before any field changes. Any exception thrown in this
	 * method is logged and leaves the header unadded, but the background loads run outside this
	 * try.
	 */
	@SuppressLint("InflateParams")
	public void createHeaderView(final List<String> listHeader)
	{
		try
		{
			if(listHeader.size() < 1)
			{
				return;
			}
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
					
			Context tmpContext = getContext();
			
			if(null==tmpContext)
			{
				return;
			}
			
			LayoutInflater headerViewInflater = (LayoutInflater) tmpContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 
			RelativeLayout headerView = (RelativeLayout)headerViewInflater.inflate(R.layout.view_refresh_list_header, null);
			
		    // Wrapper so the header can take the centred, full-width layout params before it is
		    // added to the list.
		    FrameLayout frame = new FrameLayout(getContext());
			
			mHeaderView = headerView;

			viewList = new ArrayList<ImageView>();
			viewPager = (ViewPager)headerView.findViewById(R.id.vp_refresh_list_head_pager);

			// Only the first three banners get an image loaded; cached files are used when present
			for(int i=0; i<listHeader.size(); i++)
			{
				// Final so the background task and its UI runnable can set the image on this same
				// view after the loop moves on.
				final ImageView refreshListHeaderImages = new ImageView(getContext());
				
				if(0==i)
				{
					// Runs off the UI thread. A cached file is decoded from disk and posted to the
					// UI thread; otherwise the image is fetched with the entry plus "?v" as URL,
					// and the observer decodes the written file.
					AppCommonUtils.runAsyncTask(new Runnable(){
						@Override
						public void run() {
							final String fileName = listHeader.get(0);
						    BitmapDrawable newDrawable = null;
							if( AppFileManager.get().checkImageFileExit(fileName) )
							{
								 String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
								 // When createFromPath cannot decode the file it returns null, so
								 // no image is set and bannerbitmap keeps its previous value.
								 newDrawable = (BitmapDrawable)Drawable.createFromPath(pathName);
								 if( newDrawable != null )
								 {
									 bannerbitmap = newDrawable.getBitmap();
									 // Copied to a local final because another banner's task may
									 // overwrite bannerbitmap before the UI runnable runs.
									 final Bitmap loadedBitmap = bannerbitmap;
									 UiThreadRunnableThrower.doThrow(new Runnable(){
										 @Override
										 public void run() {
											 refreshListHeaderImages.setImageBitmap(loadedBitmap);
										 }});
								 }
							}
							else
							{
								final String fName = fileName;
								final String urlString = fileName + "?v";
								GetHttpImageBinaryPacket getBinaryPacket = new GetHttpImageBinaryPacket(urlString, 
									fileName, 
									new AppFileObserver(){
										@Override
										public void onReadBinaryDataFromFile(
												BinaryRawData binaryData) {
											
										}
	
										@Override
										public void onReadGwVoiceDataFailed(
												String errStr) {
											
										}
	
										@Override
										public void onWriteBinaryDataIntoFileFailed(
												String errStr) {
											
										}
	
										@Override
										public void onWriteGwApkDataIntoFile() {
											
										}
	
										@Override
										public void onWriteGwImageDataIntoFile() {
											// Runs once the downloaded image has been written;
											// reads it back from the cached path for the same name
											// and sets it on the banner view.
											String pathName = AppCommonImageUtils.get().findImageDataPath(fName);
											BitmapDrawable newDrawable = (BitmapDrawable)Drawable.createFromPath(pathName);
											bannerbitmap =  newDrawable.getBitmap();
											newDrawable.setCallback(null);
											refreshListHeaderImages.setImageBitmap(bannerbitmap);
										}
	
										@Override
										public void onWriteGwVoiceDataIntoFile() {
											
										}});
								// Results arrive only through the observer above, whose other
								// callbacks are empty, so a failed read or write leaves the banner
								// blank.
								getBinaryPacket.sendHttpRequestForBinary(null);
							}
						}
					});
				}
				else if(1==i)
				{
					// Same load as for the first banner, applied to entry 1.
					AppCommonUtils.runAsyncTask(new Runnable(){
						@Override
						public void run() {
							final String fileName = listHeader.get(1);
						    BitmapDrawable newDrawable = null;
							if( AppFileManager.get().checkImageFileExit(fileName) )
							{
								 String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
								 newDrawable = (BitmapDrawable)Drawable.createFromPath(pathName);
								 if( newDrawable != null )
								 {
									 bannerbitmap = newDrawable.getBitmap();
									 final Bitmap loadedBitmap = bannerbitmap;
									 UiThreadRunnableThrower.doThrow(new Runnable(){
										 @Override
										 public void run() {
											 refreshListHeaderImages.setImageBitmap(loadedBitmap);
										 }});
								 }
							}
							else
							{
								final String fName = fileName;
								final String urlString = fileName + "?v";
								GetHttpImageBinaryPacket getBinaryPacket = new GetHttpImageBinaryPacket(urlString, 
									fileName, 
									new AppFileObserver(){
										@Override
										public void onReadBinaryDataFromFile(
												BinaryRawData binaryData) {
											
										}
	
										@Override
										public void onReadGwVoiceDataFailed(
												String errStr) {
											
										}
	
										@Override
										public void onWriteBinaryDataIntoFileFailed(
												String errStr) {
											
										}
	
										@Override
										public void onWriteGwApkDataIntoFile() {
											
										}
	
										@Override
										public void onWriteGwImageDataIntoFile() {
											String pathName = AppCommonImageUtils.get().findImageDataPath(fName);
											BitmapDrawable newDrawable = (BitmapDrawable)Drawable.createFromPath(pathName);
											bannerbitmap =  newDrawable.getBitmap();
											newDrawable.setCallback(null);
											refreshListHeaderImages.setImageBitmap(bannerbitmap);
										}
	
										@Override
										public void onWriteGwVoiceDataIntoFile() {
											
										}});
								getBinaryPacket.sendHttpRequestForBinary(null);
							}
						}
					});
				}
				else if(2==i)
				{
					// Same load again, applied to entry 2.
					AppCommonUtils.runAsyncTask(new Runnable(){
						@Override
						public void run() {
							final String fileName = listHeader.get(2);
						    BitmapDrawable newDrawable = null;
							if( AppFileManager.get().checkImageFileExit(fileName) )
							{
								 String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
								 newDrawable = (BitmapDrawable)Drawable.createFromPath(pathName);
								 if( newDrawable != null )
								 {
									 bannerbitmap = newDrawable.getBitmap();
									 final Bitmap loadedBitmap = bannerbitmap;
									 UiThreadRunnableThrower.doThrow(new Runnable(){
										 @Override
										 public void run() {
											 refreshListHeaderImages.setImageBitmap(loadedBitmap);
										 }});
								 }
							}
							else
							{
								final String fName = fileName;
								final String urlString = fileName + "?v";
								GetHttpImageBinaryPacket getBinaryPacket = new GetHttpImageBinaryPacket(urlString, 
									fileName, 
									new AppFileObserver(){
										@Override
										public void onReadBinaryDataFromFile(
												BinaryRawData binaryData) {
											
										}
	
										@Override
										public void onReadGwVoiceDataFailed(
												String errStr) {
											
										}
	
										@Override
										public void onWriteBinaryDataIntoFileFailed(
												String errStr) {
											
										}
	
										@Override
										public void onWriteGwApkDataIntoFile() {
											
										}
	
										@Override
										public void onWriteGwImageDataIntoFile() {
											String pathName = AppCommonImageUtils.get().findImageDataPath(fName);
											BitmapDrawable newDrawable = (BitmapDrawable)Drawable.createFromPath(pathName);
											bannerbitmap =  newDrawable.getBitmap();
											newDrawable.setCallback(null);
											refreshListHeaderImages.setImageBitmap(bannerbitmap);
										}
	
										@Override
										public void onWriteGwVoiceDataIntoFile() {
											
										}});
								getBinaryPacket.sendHttpRequestForBinary(null);
							}

						}
					});
				}
				// FIT_XY stretches each banner to fill its page, ignoring the image's aspect
				// ratio.
				refreshListHeaderImages.setScaleType(ImageView.ScaleType.FIT_XY);

				// Entries after the third still become pages, but get no image here unless a
				// listener sets one through triggerCreateHeaderEvent.
				viewList.add(refreshListHeaderImages);
			}
			
			indictor1 = (ImageView) headerView.findViewById(R.id.iv_refresh_list_indicator_1);
			indictor2 = (ImageView) headerView.findViewById(R.id.iv_refresh_list_indicator_2);
			indictor3 = (ImageView) headerView.findViewById(R.id.iv_refresh_list_indicator_3);
			
			adaper = new RefreshListPagerAdapter(viewList);
			
			viewPager.setAdapter(adaper);
			viewPager.setCurrentItem(0);
			// Keeps up to four pages on each side attached, so with only a few banners no page is
			// removed and re-added while swiping.
			viewPager.setOffscreenPageLimit(4);
			
			// setCurrentItem(0) ran before this listener was attached, so it does not repaint the
			// indicators.
			viewPager.setOnPageChangeListener(new RefreshListOnPageChangeListener());

			frame.addView(mHeaderView,lp);
			
			// False makes the header unselectable; it becomes list position 0 and shifts data rows
			// by one.
			getRefreshableView().addHeaderView(frame, null, false);		
			
		}
		catch (Exception e) 
		{
			Log.e("Create Refresh List Header", e.getMessage());
		}
	}
	
	/**
	 * Downloads and decodes one image with a 6-second connect timeout and caching off. It logs and
	 * returns null on any failure, and also returns null when BitmapFactory cannot decode the
	 * body.
	 */
	private Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        Bitmap bitmap = null;
        InputStream is = null;
        
        try {
            myFileURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
        	Log.e("PullToRefresh", e.getMessage());
        } finally {
            // Closes the stream again here so it is also closed when an exception skipped the
            // close inside the try.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            	Log.e("PullToRefresh", e.getMessage());
            }
        }
        return bitmap;
    }
	
	
	/**
	 * Clears all indicators, then highlights the one for the given page; positions outside 0 to 2,
	 * such as page 3 of a four-banner header, leave all three white.
	 */
	@SuppressLint("ResourceAsColor")
	private void markIndicator(int position)
	{
		this.clearAllIndicators();
		switch(position)
		{
		case 0:
			indictor1.setImageResource(R.color.gw_dark_blue);
			break;
		case 1:
			indictor2.setImageResource(R.color.gw_dark_blue);
			break;
		case 2:
			indictor3.setImageResource(R.color.gw_dark_blue);
			break;
		}
	}
	

}
