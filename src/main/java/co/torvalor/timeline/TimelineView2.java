/*
 * Shows a vertical strip of year, month and day labels built from the album dates in
 * App.layoutController; dragging or flinging it selects the row at the viewport centre and moves
 * the album list to the first album with that date. The constructor reads the dates with
 * collectDates, onLayout calls rebuildViews once whenever needsRebuild is set to add a line, flag
 * and label per row, and layoutTimeline then stacks the rows by itemHeight. Scrolling is tracked
 * in scrollY alongside the View's own offset, and overscroll is kept in two counters that
 * ACTION_UP undoes. setSelectView sets suppressScrollReset so the next layoutTimeline keeps the
 * current scroll, and that layout clears the flag. setStartDate and setFirstDateAfter drop all
 * children and set pendingScroll, so the next layout posts a ScrollToDateTask 500 ms later.
 */
package co.torvalor.timeline;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TimelineView2 extends ViewGroup implements GestureDetector.OnGestureListener 
{
	TimelineView host;
	Context context;
	/**
	 * Date that ScrollToDateTask scrolls to, set by setStartDate or setFirstDateAfter.
	 */
	Date targetDate;
	Handler handler;
	private Scroller scroller;
	
	public static String DAY_PREFIX = "Day";
	public static String MONTH_PREFIX = "Mon";
	public static String YEAR_PREFIX = "Year";
	
	float density;
	private GestureDetector gestureDetector;
	
	int viewportHeight;
	int viewportWidth;	
	
	/**
	 * Scroll offset kept by this class next to the View's own scroll; touch, fling and scrollToY
	 * update it, and layoutTimeline resets it unless suppressScrollReset is set.
	 */
	int scrollY = 0;
	/**
	 * Offset of the last row, computed in layoutTimeline as (label count - 1) * itemHeight; drag
	 * and fling clamp scrollY to 0..maxScrollY.
	 */
	int maxScrollY = 0;	
	
	/**
	 * Extra offset scrolled past maxScrollY at half speed, not counted in scrollY;
	 * overscrollBottom is the same for scrolling before 0, stored as a positive amount.
	 */
	int overscrollTop = 0;
	int overscrollBottom = 0;	
	/**
	 * Nonzero once a drag passes touchSlop or while a fling is still running;
	 * onInterceptTouchEvent returns true while it is nonzero.
	 */
	private int flingState = 0;
	private float lastTouchY;	
	/**
	 * Fixed-width yyyy/MM/dd output lets the parsers cut year, month and day at indexes 0-4, 5-7
	 * and 8 to the end.
	 */
	static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
	Animation scaleAnimation;

	/**
	 * Sizes in dp; updateDimensions multiplies them by density into the pixel fields below.
	 */
	int baseWidthDp = 91;
	int itemHeightDp = 45;
	int imageSizeDp = 70;
	int lineThicknessDp = 2;

	/**
	 * The constructor's call to updateDimensions overwrites these starting pixel values.
	 */
	int itemWidth = 91;
	int itemHeight = 45;	
	int lineWidth = 70;	
	int lineThickness = 2;
	int yearTextSize = 18;
	int monthTextSize = 16;	
	int layoutY = 0;
	int layoutX = 0;
	/**
	 * Consumed by onLayout to rebuild the children once; setStartDate and setFirstDateAfter set it
	 * again.
	 */
	boolean needsRebuild = true;	
	boolean touching = false;
	private int touchSlop;
	
	/**
	 * Tag prefixes for line and flag children; labels use YEAR_PREFIX, MONTH_PREFIX or DAY_PREFIX,
	 * and layout and hit-testing branch on these prefixes.
	 */
	String DIVISION_FLAG = "divisionFlag";
	String DIVISION_LINE = "divisionLine";	
	
	/**
	 * CalendarDate entries in album order, with neighbouring duplicates removed, filled by
	 * collectDates.
	 */
	LinkedList dates;
	
	int selectedScrollY = 0; // scroll position of the selected flag, recorded during layout
	
	boolean suppressScrollReset = false; // keeps the current scroll position through the next layout
	
	int selectedIconSize = 40;
	int smallIconSize = 20;
	int markerSize = 20;
	int textPaddingRight = 55;

	int selectedIconDp = 40;
	int smallIconDp = 20;
	int markerDp = 20;	
	int textPaddingDp = 40;		
	
	/**
	 * Set when a touch lands within 10 dp of the host's scrollWidth; onTouchEvent then ignores the
	 * event so the host handles it.
	 */
	boolean edgeTouch = false;
	String lastKey;
	
	int flagOffset = 0;
	/**
	 * When true, the next layoutTimeline posts ScrollToDateTask instead of restoring
	 * selectedScrollY; the task clears it.
	 */
	boolean pendingScroll = false;

	/**
	 * Scratch fields written while parsing dates: indexOfDate writes all four, and scrollToDate
	 * writes dateText.
	 */
	String dateText;
	int year;
	int month;
	int day;
		
	/**
	 * Maps dotted date keys (year, year.month, year.month.day) to the tag of the label built for
	 * that date, so scrollToDate can look the label up with findViewWithTag.
	 */
	Map viewTags;
	
	/**
	 * Reads App.layoutController at once, so that controller must be set before construction;
	 * children are only created later, in onLayout.
	 */
	public TimelineView2( Context context, TimelineView host )
	{
		super( context );
		this.context = context;
		
		dates = collectDates();		
		
		this.host = host;		

		scaleAnimation = AnimationUtils.loadAnimation( context,
				R.anim.scale_animation );
		
		scroller = new Scroller( context );
		gestureDetector = new GestureDetector( context, this );
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop(); 		
		
			
		// Density must be known before updateDimensions converts the dp sizes.
		density = LayoutController.getDensity();
		updateDimensions();	
		
		// Fixed width of 95.5 dp; the height fills the parent.
		setLayoutParams( new LayoutParams( ( int ) ( 95.5f * density ),
				LayoutParams.MATCH_PARENT ) );
		setBackgroundResource( R.drawable.timeline_bg );
		
		handler = new DelayHandler( this );
		viewTags = new HashMap();
	}
	
	
	
	// Index of the first album matching the year and, unless -1, the month and day; the last index if none matches
	private int indexOfDate( int targetYear, int targetMonth, int targetDay )
	{
		int totalElements = App.layoutController.getItemCount();
		for( int i = 0; i < totalElements; i++ )
		{
			AlbumPageLayout apl = App.layoutController.getAlbum( i ); 

			// Undated albums are skipped, but when the last index is reached it is still returned.
			if( apl.getDate() == null )
			{
				if( i == ( totalElements - 1 ) )
				{
					return i;
				}
				continue;
			}
			dateText = DATE_FORMAT.format(apl.getDate());
			year = Integer.parseInt(dateText.substring(0, 4));
			// The one-based MM minus 1 gives the same month as collectDates stores.
			month = Integer.parseInt(dateText.substring(5, 7))-1;
			day = Integer.parseInt(dateText.substring(8, dateText.length()));
			
			// A targetMonth of -1 matches any month and day, and a targetDay of -1 matches any
			// day; e.g. (2015, -1, -1) returns the first 2015 album and (2015, 2, -1) the first
			// from March 2015.
			if( ( year == targetYear ) && ( ( targetMonth == -1 ) || ( month == targetMonth && ( ( targetDay == -1 ) || ( day == targetDay ) ) ) ) ||
				i == ( totalElements - 1 ) ) 		
			{ 
				return i;
			}
		}
		// Reached only when there are no albums, because the last iteration always returns.
		return 0;		
	}

	/**
	 * Reads every album's date in index order and skips undated ones, building CalendarDates with
	 * the month reduced by one; only neighbouring repeats are dropped, so a date that returns
	 * after another date gets a second entry.
	 */
	static LinkedList collectDates()
	{
		LinkedList l = new LinkedList();
		
		int totalElements = App.layoutController.getItemCount();
		
		int year = 0;
		int month = 0;
		int day = 0;

		Date tmp;
		String dateText;
		
		for( int i = 0; i < totalElements; i++ )
		{
			AlbumPageLayout apl = App.layoutController.getAlbum( i ); 
			
			tmp = apl.getDate();
			if( tmp == null )
			{
				continue;
			}
			dateText = DATE_FORMAT.format(tmp);
			
			year = Integer.parseInt(dateText.substring(0, 4));
			month = Integer.parseInt(dateText.substring(5, 7));
			day = Integer.parseInt(dateText.substring(8, dateText.length()));
		
			CalendarDate current = new CalendarDate( year, month-1, day );
			
			// Consecutive duplicates are added only once
			if( l.size() > 0 )
			{
				CalendarDate cd = (CalendarDate) l.getLast();
				if( !cd.equals( current ) )
				{
					l.add( current );					
				}				
			}
			else
			{
				l.add( current );
			}
		}		
		return l;		
	}
	
	
	
	// Scrolls so that the given position lands in the middle of the viewport
	private void scrollToY( int y )
	{
		// setSelectView also sets suppressScrollReset, so the layout that follows keeps this
		// scroll.
		setSelectView( y );
		
		// The target offset is y - viewportHeight/2 plus half an item height; e.g. y 900, viewport
		// 600, scrollY 200 and itemHeight 90 give distance 400 and a final offset of 645.
		int distance = -( ( scrollY - ( y - ( viewportHeight / 2 ) ) ) );
		if( distance > 0 )
		{
			// The scroller animates from the current offset to the exact end position given here.
			scroller.startScroll( 0, scrollY, 0, distance + ( itemHeight / 2 ) );
			// scrollY jumps to the end value at once, while computeScroll animates the View's
			// offset toward it over later frames.
			scrollY = scroller.getFinalY();
			computeScroll();
		}
		else
		{
			scroller.startScroll( 0, scrollY, 0, distance + ( itemHeight / 2 ) );
			scrollY = scroller.getFinalY();
			computeScroll();
		}
	}		
	
	/**
	 * Finds the shown label whose top lies within half an item height of pos, and moves the album
	 * list to the first album with that label's date; returns that child's index, or -1 when no
	 * label is hit.
	 */
	public int selectChildAt( int pos )
	{
		int totalChildren = getChildCount();
		View v;
		String key;		
		int first = -1;
		for( int i = 0; i < totalChildren; i++ )
		{
			v = this.getChildAt( i );
			
			// The hit window is [top - itemHeight/2, top + itemHeight/2); e.g. with itemHeight 90,
			// a label at top 450 is hit for pos 405 to 494.
			if( v.isShown() && 
				( v instanceof TextView ) && 
				( pos >= ( v.getTop() - ( itemHeight / 2 ) ) ) &&
				( pos < ( v.getTop() + ( itemHeight / 2 ) ) ) )
			{
				// The tag segments after the prefix are year, month and day, separated by '/'.
				key = (String) v.getTag();	
				
				if( key.startsWith( TimelineView2.YEAR_PREFIX ) )
				{
					String str = key.split( "/" )[ 1 ];
					int year = Integer.parseInt( str );
					int id = indexOfDate( year, -1, -1 );					
					App.layoutController.scrollToCellFast( id, -1 );
					return i;
				}
				else if( key.startsWith( TimelineView2.MONTH_PREFIX ) )
				{
					String[] dates = key.split( "/" );
					int year = Integer.parseInt( dates[ 1 ]);
					int month = Integer.parseInt( dates[ 2 ]);
					
					int id = indexOfDate( year, month, -1 );					
					App.layoutController.scrollToCellFast( id, -1 );
					return i;
				}
				else if( key.startsWith( TimelineView2.DAY_PREFIX ) )
				{
					String[] dates = key.split( "/" );
					int year = Integer.parseInt( dates[ 1 ]);
					int month = Integer.parseInt( dates[ 2 ]);
					int day = Integer.parseInt( dates[ 3 ]);
	
					int id = indexOfDate( year, month, day );					
					App.layoutController.scrollToCellFast( id, -1 );
					return i;
				}
				first = i;
			}
		}
		// Returns the child index of the hit label, not the album index passed to scrollToCellFast.
		return first;
	}

	/**
	 * Appends a line, flag and label per row without clearing: year and month rows before the
	 * first date and on each year change, a month row on each month change, then a day row for
	 * every date. For example, dates 2014/12/30 and 2015/1/2 give rows 2014, Dec, 30, 2015, Jan,
	 * 2; callers remove the old children before setting needsRebuild.
	 */
	public void rebuildViews()
	{
		int total = dates.size();
		CalendarDate current;
		CalendarDate last;

		for( int i = 0; i < total; i++ )
		{
			current = (CalendarDate) dates.get( i );

			if( i == 0 )
			{
				// FIRST DATE

				addLabelViews( 3, current, false );
				addLabelViews( 2, current, false );				
			}
			else
			{
				// ALL OTHER DATES
				last = (CalendarDate) dates.get( i -1 );

				if( current.getYear() != last.getYear() )
				{
					// NEW YEAR
					addLabelViews( 3, current, false );					
					addLabelViews( 2, current, false );
				}
				else if( current.getMonth() != last.getMonth() )
				{
					// NEW MONTH
					addLabelViews( 2, current, false );
				}
			}
			
			
			// Only the last entry's day flag starts selected, and layoutTimeline records its row
			// in selectedScrollY.
			boolean selected = ( i == ( total - 1 ) );
			addLabelViews( 1, current, selected );		

			if( i == ( total - 1 ) )
			{
				lastKey = current.getYear() + "/" + current.getMonth();
			}
		}
	}

	// selectionType: 1 = day, 2 = month, 3 = year
	public void addLabelViews( int selectionType, CalendarDate cd, Boolean selected )
	{
		// Children are added as line, flag, label; layoutTimeline moves down a row only after a
		// label, so the line and flag land in the same row as the label that follows them.
		ImageView line = new ImageView( context );
		ImageView flag = new ImageView( context );
		TextView label = new TextView( context );
		
		label.setGravity( Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		label.setBackgroundColor( 0x00000000 );
		label.setTypeface( Typeface.DEFAULT_BOLD );
		label.setShadowLayer( 1.0f, 1.0f, 1.0f, 0xff000000 );
		label.setTextColor( 0xffffffff );		
	
		switch( selectionType )
		{
			case 3:
			{
				line.setTag( DIVISION_LINE + cd.getYear() );
				flag.setTag( DIVISION_FLAG + "/" + cd.getYear() );
				label.setText( cd.getYear() + "" );
				label.setTag( YEAR_PREFIX + "/" + cd.getYear() );
				viewTags.put( String.valueOf( cd.getYear() ), ( String ) label.getTag() );
			}
			break;

			case 2:
			{
				line.setTag( DIVISION_LINE + cd.getYear() + "/" + cd.getMonth() );
				flag.setTag( DIVISION_FLAG + "/" + cd.getYear() + "/" + cd.getMonth() );
				label.setText( App.calendarMonths[ cd.getMonth() ] );
				label.setTag( MONTH_PREFIX + "/" + cd.getYear() + "/" + cd.getMonth() );
				viewTags.put( cd.getYear() + "." + cd.getMonth(), ( String ) label.getTag() );
			}
			break;

			case 1:
			{
				line.setTag( DIVISION_LINE + cd.getYear() + "/" + cd.getMonth() + "/" + cd.getDay() + DAY_PREFIX );
				flag.setTag( DIVISION_FLAG + "/" + cd.getYear() + "/" + cd.getMonth() + "/" + cd.getDay() + "/" + DAY_PREFIX );
				label.setText( cd.getDay() + "" );
				label.setTag( DAY_PREFIX + "/" + cd.getYear() + "/" + cd.getMonth() + "/" + cd.getDay() );
				// A date that appears twice in dates overwrites its key, so the key maps to the
				// label added last.
				viewTags.put( cd.getYear() + "." + cd.getMonth() + "." + cd.getDay(), ( String ) label.getTag() );				
			}
			break;
		}

		// Only flags carry selection; layoutTimeline and setSelectView read and change it.
		flag.setSelected( selected );
		
		addView( line );
		addView( flag );
		addView( label );
	}

	/**
	 * Looks up the day label for the date and centres it; if that label is not found or not shown,
	 * it falls back to the month label. It returns without scrolling when the date is null or
	 * viewTags has no day key.
	 */
	public void scrollToDate( Date date )
	{
		if( date == null )
		{
			return;
		}

		dateText = DATE_FORMAT.format( date );
		
		int year = Integer.parseInt(dateText.substring(0, 4));
		// Reduced by one to match the months stored by collectDates and used in the viewTags keys.
		int month = Integer.parseInt(dateText.substring(5, 7))-1;
		int day = Integer.parseInt(dateText.substring(8, dateText.length()));
		
		String key;
		String yearKey;
		View v;

		lastKey = year + "/" + month;	// sets the currently selected year/month
		
		if( viewTags != null )
		{
			key = ( String ) viewTags.get( year + "." + month + "." + day );

			if( key == null )
			{
				return;
			}
			
			v = findViewWithTag( key );			
		
			if( v != null )
			{
				if( v.isShown() )
				{
					scrollToY( v.getTop() );
					return;
				}
			}
			
			// Fall back to the month label
			yearKey = ( String ) viewTags.get( year + "." + month );
			
			// If no month label is found, v is null and the exception from v.getTop() is caught,
			// so the scroll stays as it was.
			v = findViewWithTag( yearKey );
			
			try
			{
				scrollToY( v.getTop() );
			}
			catch( Throwable t )
			{
				
			}
		}
	}

	/**
	 * Places children in one column: the first row's top sits at viewportHeight/2 - itemHeight/2,
	 * so scroll 0 centres it, and each label moves the next row down by itemHeight; e.g. six
	 * labels with itemHeight 90 give maxScrollY 450.
	 */
	public void layoutTimeline()
	{
		layoutY = ( viewportHeight / 2 ) - ( itemHeight / 2 );
		layoutX = 0;
		maxScrollY = 0;

		// After a layout caused by selection, scrollY is kept; otherwise it starts at 0 and
		// becomes maxScrollY below.
		if( suppressScrollReset == false )
		{
			scrollY = 0;
		}

		int total = getChildCount();
		View v;
		String key;

		for( int i = 0; i < total; i++ )
		{
			v = getChildAt( i );
			key = ( String ) v.getTag();

			if( v instanceof ImageView )
			{
				v.setVisibility( VISIBLE);

				if( key.startsWith( DIVISION_LINE ) )
				{
					// A bar lineThickness tall and lineWidth wide, centred on the row and starting
					// at the left edge.
					v.layout( layoutX, layoutY + ( itemHeight / 2 ) - ( lineThickness / 2 ),
							layoutX + lineWidth, layoutY + ( itemHeight / 2 ) + ( lineThickness / 2 ) );
					
					( ( ImageView ) v ).setBackgroundResource( R.drawable.timeline_padding );
				}				
				else if( key.startsWith( DIVISION_FLAG ) )
				{
					// A selected flag is drawn at the full selectedIconSize against the right edge
					// and runs scaleAnimation.
					if( v.isSelected() )
					{
						// Selected flags
						v.layout( layoutX + itemWidth - selectedIconSize, layoutY + ( itemHeight / 2 ) - ( selectedIconSize / 2 ),
								layoutX + itemWidth, layoutY + ( itemHeight / 2 ) + (selectedIconSize / 2 ) );
						
						( ( ImageView ) v ).setBackgroundColor( 0x00000000 );
						( ( ImageView ) v ).setImageResource( R.drawable.t_year_ );
						
						v.startAnimation( scaleAnimation );							
						// Labels add to maxScrollY only after their flag, so here it equals this
						// row's offset, and scrolling to it centres the selected row.
						selectedScrollY = maxScrollY;
					} 
					else
					{
						// Regular flags
						v.layout( layoutX + itemWidth - ( selectedIconSize / 2 ) - ( smallIconSize / 2 ), layoutY + ( itemHeight / 2 ) - ( smallIconSize / 2 ),
								layoutX + itemWidth - ( selectedIconSize / 2 ) + (smallIconSize / 2 ), layoutY + ( itemHeight / 2 ) + (smallIconSize / 2 ) );
						
						( ( ImageView ) v ).setBackgroundColor( 0x00000000 );						
						( ( ImageView ) v ).setImageResource( R.drawable.t_month );	
					}
				}
			}
			else if( v instanceof TextView )
			{
				v.setVisibility( VISIBLE );

				// Tablets in portrait shift labels 3 px to the right; phones and tablets in
				// landscape use no shift.
				int orientation = getResources().getConfiguration().orientation;
			
				int offset = 0;
				if( LayoutController.isTabletScreen() )
				{
					if( orientation == Configuration.ORIENTATION_PORTRAIT )
					{
						offset = 3;
					}
					else
					{
						offset = 0;
					}
				}
				
				v.layout( layoutX + offset,
						  layoutY,
						  offset + layoutX + itemWidth,
						  layoutY + itemHeight );

				( ( TextView ) v ).setPadding( 0, 0, textPaddingRight, 0 );
				
				// Text labels
				if( key.startsWith( YEAR_PREFIX ) )
				{
					( ( TextView ) v ).setTextSize( TypedValue.COMPLEX_UNIT_DIP, yearTextSize );					
				}
				else if( key.startsWith( MONTH_PREFIX ) )
				{
					( ( TextView ) v ).setTextSize( TypedValue.COMPLEX_UNIT_DIP, monthTextSize );					
				}
				else if( key.startsWith( DAY_PREFIX ) )
				{
					( ( TextView ) v ).setTextSize( TypedValue.COMPLEX_UNIT_DIP, yearTextSize );
				}

				layoutY += itemHeight;
				maxScrollY += itemHeight;
			}
		}
		// The last label added one itemHeight too many, so one is taken back; with no labels,
		// maxScrollY becomes -itemHeight.
		maxScrollY -= itemHeight;
		
		if( suppressScrollReset == false )
		{
			// scrollY goes to the last row while the View scrolls to selectedScrollY below; these
			// match when the selected flag is on the last row, as rebuildViews makes it.
			scrollY = maxScrollY;
		}		
		
		// A pending date scroll runs 500 ms later through ScrollToDateTask, once this layout has
		// given the labels their positions.
		if( pendingScroll == false )
		{
			if( suppressScrollReset == false )
			{
				scrollTo( 0, selectedScrollY );
			}
		}
		else
		{
			handler.postDelayed( new ScrollToDateTask( this ), 500 );
		}

		// The suppression covers only one layout pass.
		suppressScrollReset = false;
	}	
	
	
	/**
	 * Moves the album list to the label hit at pos, then highlights the flag at pos.
	 */
	public void scrollAndSelect( int pos )
	{
		selectChildAt( pos );
		setSelectView( pos );
	}
		
	/**
	 * Reloads the dates and drops all children, so that onLayout rebuilds the rows and then posts
	 * a scroll to date.
	 */
	public void setStartDate( Date date ) 
	{	
		targetDate = date;
		
		dates.clear();
		dates = collectDates();
		removeAllViews(); // clears all the views
		pendingScroll = true;

		needsRebuild = true;			
	}

	/**
	 * Targets the first album, in index order, whose date is strictly after date; if none is, or
	 * date is null, targetDate keeps its old value. The reload is the same as in setStartDate.
	 */
	public void setFirstDateAfter( Date date )
	{
		if( date != null )
		{
			int totalElements = App.layoutController.getItemCount();

			Date tmp;
			for( int i = 0; i < totalElements; i++ )
			{
				AlbumPageLayout apl = App.layoutController.getAlbum( i ); 
				
				tmp = apl.getDate();
				if( tmp != null && tmp.after( date ) )
				{
					targetDate = tmp;
					break;				
				}
			}		
		}
		
		dates.clear();
		dates = collectDates();
		removeAllViews(); // clears all the views
		pendingScroll = true;

		needsRebuild = true;			
	}

	/**
	 * Runs during drawing and from scrollToY and onFling; while the scroller is active, it moves
	 * the View to the scroller's current Y and asks for another frame.
	 */
	@Override
	public void computeScroll()
	{
		if( scroller.computeScrollOffset() )
		{
			scrollTo( 0, scroller.getCurrY() );
			postInvalidate();
		}		
	}	
	
	public void updateDimensions( )
	{		
		// Each value is truncated, and itemWidth is one pixel short; at density 2.0 it gives
		// itemWidth 181 and itemHeight 90.
		itemWidth = ( int ) ( baseWidthDp * density ) - 1;
		itemHeight = ( int ) ( itemHeightDp * density );
		lineWidth = ( int ) ( imageSizeDp * density );
		lineThickness = ( int ) ( lineThicknessDp * density );
		textPaddingRight = ( int ) ( textPaddingDp * density );
		selectedIconSize = ( int ) ( selectedIconDp * density );
		smallIconSize = ( int ) ( smallIconDp * density );		
	}
	
	@Override
	protected void onConfigurationChanged( Configuration config )
	{		
		// Recomputed before the superclass handles the change, so later layouts use the new sizes.
		updateDimensions( );
		super.onConfigurationChanged( config );
	}	
	

	@Override
	public boolean onDown( MotionEvent e )
	{
		// Returning true marks ACTION_DOWN as handled in gestureDetector.onTouchEvent, and
		// onTouchEvent returns that result.
		return true;
	}

	@Override
	public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
	{
		// Ignored while overscrolled; otherwise three quarters of the inverted velocity is used,
		// clamped to 0..maxScrollY, so a velocityY of -2000 becomes 1500 toward the end.
		if( ( overscrollTop == 0 ) && ( overscrollBottom == 0 ) )
		{
			int yVelocity = -( int ) velocityY * 3 / 4;
			scroller.fling( 0, scrollY, 0, yVelocity, 0, 0, 0, maxScrollY );
			scrollY = scroller.getFinalY();
			computeScroll();
			
			// pos equals the top of the row centred at scrollY; e.g. scrollY 180 with itemHeight
			// 90 points at the third row.
			int pos = scrollY + ( viewportHeight / 2 ) - ( itemHeight / 2 );
			scrollAndSelect( pos );
		}
		
		return false;
	}
	@Override
	public boolean onInterceptTouchEvent( MotionEvent e )
	{
		// Takes the touch stream from the children once a drag passes touchSlop or while a fling
		// is running; otherwise it returns false.
		boolean ret = false;
		
		if( !host.touchEnabled )
		{
			return ret;
		}
		
		// Check if we're on the touch strip - if so then give control back to the TimelineView
		if( e.getX() > ( host.scrollWidth - ( 10.0f * density ) ) )
		{
			edgeTouch = true;
			host.paused = false;
			ret = false;
			return ret;
		}	
		else
		{
			edgeTouch = false;
		}
		
		final int action = e.getAction();
		final float y = e.getY();
		int yDiff = 0;		
		
		switch( action )
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Touches outside the timeline strip are left to the host
				if( ( host.centerIndex.isShown() && ( ( host.getWidth() - host.getScrollX() ) < e.getX() ) ) || 
					( ( !host.isShown() && ( getWidth() < e.getX() ) ) ) )
				{
					return ret;
				}
				
				lastTouchY = y;
				
				// Figure out if we should scroll
				flingState = (scroller.isFinished() ? 0 : 1);
				break;
			}	
			case MotionEvent.ACTION_MOVE:
			{
				yDiff = ( int ) Math.abs( y - lastTouchY );
				if( yDiff > touchSlop )
				{
					flingState = 1;
				}
				break;
			}	
			case MotionEvent.ACTION_UP:
			{
				flingState = 0;
				break;
			}	
		}	
		ret = flingState != 0;
		
		return ret;
	}		

	
	/**
	 * Rebuilds the children only when needsRebuild is set, then positions them; each child is
	 * measured and laid out again at the bounds layoutTimeline gave it.
	 */
	@Override protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// rebuild the views in the layout - no height or width yet
		if( needsRebuild )
		{
			needsRebuild = false;
			rebuildViews();
		}
		
		// get layout parameters for child views/labels
		layoutTimeline();

		// actually layout the child views/labels
		int totalChildren = getChildCount();
		View v;
		
		for( int i = 0; i < totalChildren; i++ )
		{		
			v = getChildAt( i );

			// layoutTimeline has just set every line, flag and label VISIBLE, so only other kinds
			// of child could be skipped here.
			if( v.getVisibility() == GONE )
			{
				continue;
			}
			
			v.setVisibility( VISIBLE );
			
			if( v instanceof ImageView )
			{
				// OR-ing EXACTLY into a size makes an exact MeasureSpec; lines and flags are
				// measured itemWidth by lineThickness but keep the bounds that layoutTimeline set.
				int w = itemWidth | MeasureSpec.EXACTLY;
				int h = lineThickness | MeasureSpec.EXACTLY;
				
				// Line or flag
				v.measure( w, h );
				v.layout( v.getLeft(), v.getTop(), v.getRight(), v.getBottom() );
			}
			else
			{
				int w = itemWidth | MeasureSpec.EXACTLY;
				int h = itemHeight | MeasureSpec.EXACTLY;
				
				// Text Label
				v.measure( w, h );
				v.layout( v.getLeft(), v.getTop(), v.getRight(), v.getBottom() );
			}
		}
	}
	
	@Override
	public void onLongPress( MotionEvent e )
	{
		
	}
	
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{		
		// Records the viewport size that layoutTimeline and the scroll maths use to centre rows;
		// children are measured later, in onLayout.
		viewportWidth = MeasureSpec.getSize( widthMeasureSpec );
		viewportHeight = MeasureSpec.getSize( heightMeasureSpec );
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	

	
	@Override
	public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
	{
		return false;
	}
	
	@Override
	public void onShowPress( MotionEvent e )
	{
		
	}
	
	@Override
	public boolean onSingleTapUp( MotionEvent e )
	{
		return false;
	}
	
	@Override public boolean onTouchEvent( MotionEvent e )
	{
		// Scrolls by hand: a down stops any running animation, a move scrolls by the finger's
		// travel within 0..maxScrollY and then at half speed past either end, and an up springs
		// back and selects the centred row. Each event is then passed to gestureDetector, which
		// may call onFling.
		boolean result = false;
		
		if( !host.touchEnabled || !host.shown )
		{
			return result;
		}
		
		// Check if we're on the touch strip - if so then give control back to the TimelineView
		if( edgeTouch )
		{
			return result;
		}
		
		final float y = e.getY();
		int distance;
		int move;

		switch( e.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Touches outside the timeline strip are left to the host
				if( ( host.centerIndex.isShown() && ( ( host.getWidth() - host.getScrollX() ) < e.getX() ) ) || 
					( ( !host.isShown() && ( getWidth() < e.getX() ) ) ) )
				{
					return result;
				}

				if (!scroller.isFinished())
				{
                    scroller.forceFinished( true );
                    // scrollY takes the scroller's last computed position, so the drag continues
                    // from where the fling stopped.
                    scrollY = scroller.getCurrY();
                }
				
				lastTouchY = y;
				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				touching = true;
				host.paused = true;

				if( e.getPointerCount() == 1 )
				{				
					// Positive distance means the finger moved up, scrolling toward maxScrollY.
					distance = ( int ) ( lastTouchY - y );
					lastTouchY = y;
							
					if( distance < 0 )
					{
						if( overscrollTop == 0 )
						{
							if( scrollY > 0 )
							{
								// Clamped so scrollY never goes below 0; e.g. scrollY 30 and
								// distance -50 move by -30.
								move = Math.max( -scrollY, distance );

								scrollY += move;
								scrollBy( 0, move );
							}
							else if( scrollY == 0 )
							{
								// Overscroll past the top at half speed
								overscrollBottom += -distance / 2;
								scrollBy( 0, distance / 2 );
							}
						}
						else if( overscrollTop > 0 )
						{
							// Dragging back while past the end uses up overscrollTop first; a
							// larger drag stops at zero and drops the rest of the distance.
							if( overscrollTop >= -distance )
							{
								overscrollTop += distance;
								scrollBy( 0, distance );
							}
							else
							{
								scrollBy( 0, -overscrollTop );
								overscrollTop = 0;
							}
						}
					}
					else if( distance > 0 )
					{								
						if( overscrollBottom == 0 )
						{
							if( ( maxScrollY - scrollY ) > 0 )
							{
								// Clamped to the rows left; e.g. maxScrollY 450, scrollY 430 and
								// distance 50 move by 20.
								move = Math.min( ( maxScrollY - scrollY ), distance );
								
								scrollY += move;
								scrollBy( 0, move ); 
							}
							else if( ( ( maxScrollY - scrollY ) == 0 ) && ( overscrollTop <= 100 ) )
							{
								// Overscroll past the end at half speed
								overscrollTop += distance / 2;
								scrollBy( 0, distance / 2 ); 
							}
						}
						else if( overscrollBottom > 0 )
						{
							if( overscrollBottom >= distance )
							{
								overscrollBottom -= distance;
								scrollBy( 0, distance );
							}
							else
							{
								scrollBy( 0, overscrollBottom );
								overscrollBottom = 0;
							}
						}
					}
					// Highlights the flag of the centred row while dragging; overscroll is left
					// out, because scrollY does not include it.
					setSelectView( scrollY + ( viewportHeight / 2 ) - ( itemHeight / 2 ) );
				}
				break;
			}

			case MotionEvent.ACTION_UP:
			{
				touching = false;
				host.paused = false;
				
				// Undo any overscroll
				if( overscrollTop > 0 )
				{
					scrollBy( 0, -overscrollTop );
					invalidate();
					overscrollTop = 0;
				}
				if( overscrollBottom > 0 )
				{
					scrollBy( 0, overscrollBottom );
					invalidate();
					overscrollBottom = 0;
				}

				flingState = 0;
				
				int pos = scrollY + ( viewportHeight / 2 ) - ( itemHeight / 2 );
				scrollAndSelect( pos );
				break;
			}
		}
		// For an ACTION_DOWN inside the strip, this returns true through onDown.
		result = gestureDetector.onTouchEvent( e );
		
		return result;
	}
	
	/**
	 * Set the child view at the specified viewport position to be selected
	 * @param pos position within the timeline
	 */
	public void setSelectView( int pos )
	{
		int totalChildren = getChildCount();
		View flag;
		
		String tag;
		
		flag = null;
		
		View v;
		boolean found = false;
		
		for( int i = 0; i < totalChildren; i++ )
		{		
			v = getChildAt( i );
			tag = ( String ) v.getTag();
			
			// Only the first shown flag within half an item height of pos is selected; every other
			// shown flag is cleared, and hidden ones are left as they are.
			if( v.isShown() )
			{		
				if( ( tag != null ) && tag.startsWith( DIVISION_FLAG ) )
				{
					if( ( found == false ) && 
						( pos >= ( v.getTop() - ( itemHeight / 2 ) ) ) && 
						( pos < ( v.getTop() + ( itemHeight / 2 ) ) ) )
					{
						flag = v;
						flag.setSelected( true );

						( ( ImageView ) flag ).setBackgroundColor( 0x00000000 );
						( ( ImageView ) flag ).setImageResource( R.drawable.t_year_ );
						
						found = true;
					}
					else
					{
						v.setSelected( false );
						( ( ImageView ) v ).setBackgroundColor( 0x00000000 );
						( ( ImageView ) v ).setImageResource( R.drawable.t_month );
					}		
				}
			}
		}
		
		suppressScrollReset = true; // keep the current scroll position through the next layout
	}
}
