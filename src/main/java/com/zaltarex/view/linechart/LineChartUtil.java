/*
 * Turns caller records into chart lines and shows them as a row of fixed-width slices in either a
 * rotated ListView or a HorizontalListView. converter transposes the records so each line becomes
 * one list of LinePieceView.Point with its own min and span. addData and addDataOnly merge these
 * lists into mPointDatas by line index. setLine then sizes or shifts the list view, hands the
 * shared list to a single LinePieceAdapter, and wraps that adapter in the entry-animation adapter
 * chosen by mAnimationStyle. addDataOnly does not redraw, so it must be followed by
 * notifyDataSetChanged.
 */
package com.zaltarex.view.linechart;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.zaltarex.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineChartUtil {
	/**
	 * Passed to the LinePieceAdapter, where LINE_STYLE_SMOOTH picks the smooth drawer and any
	 * other value picks the straight one.
	 */
	private int lineStyle = LINE_STYLE_SMOOTH;
	/**
	 * How many point slices fit across the screen width; setLine and the adapter divide the screen
	 * width by it, so it must not be zero.
	 */
	private int screenSize = 6;
	public final static int  LINE_STYLE_STRAIGHT = 0;
	public final static int  LINE_STYLE_SMOOTH = 1;

	private Context context;
	private LinePieceAdapter mAdapter;
    private AdapterView<ListAdapter> mAdapterView;
	private AnimationAdapter mAnimationAdapter;
	/**
	 * Compared against the Animation constants when setLine builds the wrapper adapter.
	 */
	private int mAnimationStyle = Animation.SwingLeft;
	/**
	 * Set by setAnimationStyle so the next setLine builds a new animation adapter, then cleared
	 * there.
	 */
	private boolean isAnimationStyleChanged = false;
	/**
	 * Outer index is the line, inner index is the record order; after setLine the adapter holds
	 * this same list.
	 */
	private List<ArrayList<LinePieceView.Point>> mPointDatas;

	/**
	 * Rotates the ListView a quarter turn so its scrolling runs across the screen; its height, set
	 * to the screen width, becomes the on-screen length of the chart.
	 */
	public LineChartUtil(Context context, ListView listView, int lineStyle,
						 int screenSize) {
		this.context  = context;
        this.mAdapterView = listView;
        mAdapterView.setRotation(90);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = mAdapterView.getLayoutParams();
		if ( lp == null ) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenWidth);
		} else {
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height = screenWidth;
		}
		listView.setLayoutParams(lp);
		// A fully transparent selector, so pressed or selected items show no highlight.
		listView.setSelector(new ColorDrawable(0));

		this.lineStyle = lineStyle;
		this.screenSize = screenSize;
	}

    /**
     * Unlike the ListView constructor, this one neither rotates the view nor changes its layout
     * params.
     */
    public LineChartUtil(Context context, HorizontalListView listView,
                         int lineStyle, int screenSize) {
        this.context = context;
        mAdapterView = listView;
        this.lineStyle = lineStyle;
        this.screenSize = screenSize;
    }

	/**
	 * Values for setAnimationStyle; setLine maps each one to a listviewanimations adapter and
	 * builds none for any other value.
	 */
	public interface Animation {
		int SwingLeft = 1;
		int SwingRight = 2;
		int SwingBottom = 3;
		int Alpha = 4;
		int Scale = 5;
	}

	/**
	 * One record supplies one x position for every line, and each array is indexed by line number.
	 * getNumber()[i] is line i's value, and the other arrays give that line's label, unit, colors
	 * and icon resource. Missing or short arrays fall back to defaults in converter.
	 */
	public interface Point {

		public String[] getLabel();

		public String[] getUnit();

		public float[] getNumber();

		public int[] getLineColor();

		public int[] getPointColor();

		public int[] getLabelColor();

		public int[] getPointResId();
	}

	/**
	 * Only a different value marks the wrapper for rebuilding, and the change takes effect at the
	 * next setLine.
	 */
	public void setAnimationStyle(int animStyle) {
		if ( animStyle != this.mAnimationStyle ) {
			isAnimationStyleChanged = true;
			this.mAnimationStyle = animStyle;
		}
	}
	
	/**
	 * Each converted line is appended to the stored line with the same index, and surplus lines
	 * are added as new lines before the chart is refreshed. converter computes min and span per
	 * batch, so appended points keep the scale of their own batch.
	 */
	public void addData(ArrayList<? extends Point> datas) {
		if ( mPointDatas == null ) {
			mPointDatas = converter(datas);
		} else {
			List<ArrayList<LinePieceView.Point>> points = converter(datas);
			int size = points == null ? 0 : points.size();
			int dsize = mPointDatas.size();
			for( int i = 0 ; i < size ; i++ ) {
				if ( i < dsize ) {
					mPointDatas.get(i).addAll(points.get(i));
				} else {
					mPointDatas.add(points.get(i));
				}
			}
		}

		setLine(mPointDatas);
	}
	
	/**
	 * Performs the same merge as addData without refreshing the views; call notifyDataSetChanged
	 * afterwards.
	 */
	public void addDataOnly(List<? extends Point> datas) {
		if ( mPointDatas == null ) {
			mPointDatas = converter(datas);
		} else {
			List<ArrayList<LinePieceView.Point>> points = converter(datas);
			int size = points == null ? 0 : points.size();
			int dsize = mPointDatas.size();
			for( int i = 0 ; i < size ; i++ ) {
				if ( i < dsize ) {
					mPointDatas.get(i).addAll(points.get(i));
				} else {
					mPointDatas.add(points.get(i));
				}
			}
		}
	}

	public void notifyDataSetChanged() {
		setLine(mPointDatas);
	}

	/**
	 * Does nothing while there is no view or no line.
	 */
	private void setLine(List<ArrayList<LinePieceView.Point>> pointsArray) {
		if ( mAdapterView != null && pointsArray != null && pointsArray.size() != 0 ) {
			// Fewer points than screen slots narrow the chart to count*width. For example, a
			// screen of 1080 with screenSize 6 and 4 points gives width 180 and layout 720.
			if ( pointsArray != null && pointsArray.size() > 0 && pointsArray.get(0).size() < screenSize ) {
				//点数太少的情况下，正常处理
				int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
				int width = screenWidth / screenSize;
				int layoutWidth = pointsArray.get(0).size() * width;
				if ( mAdapterView instanceof AbsListView) {
					ViewGroup parent = (ViewGroup)mAdapterView.getParent();
                    // The rotated ListView keeps its screen-wide size, so its parent, which must
                    // be a ViewGroup, is shifted left by the unused part: 720-1080 = -360.
                    parent.setTranslationX(layoutWidth - screenWidth);
			    } else {
                    ViewGroup.LayoutParams lp = mAdapterView.getLayoutParams();
                    if ( lp == null ) {
                        lp = new ViewGroup.LayoutParams(layoutWidth, mAdapterView.getMeasuredHeight());
                    } else {
                        lp.width = layoutWidth;
                    }
                    mAdapterView.setLayoutParams(lp);
                }
			} else {
				// Enough points to fill the screen, so any earlier shift or narrowing is undone.
				if ( mAdapterView instanceof AbsListView ) {
                    ViewGroup parent = (ViewGroup)mAdapterView.getParent();
                    if (parent.getTranslationX() != 0)
                        parent.setTranslationX(0);
                } else {
                    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams lp = mAdapterView.getLayoutParams();
                    if ( lp == null ) {
                        lp = new ViewGroup.LayoutParams(screenWidth, mAdapterView.getMeasuredHeight());
                    } else {
                        lp.width = screenWidth;
                    }
                    mAdapterView.setLayoutParams(lp);
                }
			}

			// One adapter is kept for the life of this object, and only its data reference
			// changes.
			if ( mAdapter == null ) {
				mAdapter = new LinePieceAdapter(context, lineStyle, screenSize);
			}

			mAdapter.setLinePoint(pointsArray);
			// An unknown style value leaves mAnimationAdapter as it was, so if none has been built
			// yet the plain adapter is attached below.
			if ( mAnimationAdapter == null || isAnimationStyleChanged ) {
				if ( mAnimationStyle == Animation.Alpha ) {
					mAnimationAdapter = new AlphaInAnimationAdapter(mAdapter);
				} else if ( mAnimationStyle == Animation.Scale ) {
					mAnimationAdapter = new ScaleInAnimationAdapter(mAdapter);
				} else if ( mAnimationStyle == Animation.SwingBottom ) {
					mAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
				} else if ( mAnimationStyle == Animation.SwingLeft ) {
					mAnimationAdapter = new SwingLeftInAnimationAdapter(mAdapter);
				} else if ( mAnimationStyle == Animation.SwingRight ) {
					mAnimationAdapter = new SwingRightInAnimationAdapter(mAdapter);
				}
				isAnimationStyleChanged = false;
				// The animation adapters animate an AbsListView only; any other view gets the plain
				// adapter.
				if ( mAnimationAdapter != null && mAdapterView instanceof AbsListView ) {
                    // The wrapper is told which list it animates before it is attached.
                    mAnimationAdapter.setAbsListView((AbsListView)mAdapterView);
                    if ( mAdapterView instanceof ListView ) {
                        ((ListView)mAdapterView).setAdapter(mAnimationAdapter);
                    } else {
                        mAdapterView.setAdapter(mAnimationAdapter);
                    }
					mAnimationAdapter.notifyDataSetChanged();
				} else {
                    if ( mAdapterView instanceof ListView ) {
                        ((ListView)mAdapterView).setAdapter(mAdapter);
                    } else {
                        mAdapterView.setAdapter(mAdapter);
                    }
					mAdapter.notifyDataSetChanged();
				}
			}

			// Every call ends by notifying the outermost adapter so the views rebind to the
			// current points.
			if ( mAnimationAdapter != null) {
				mAnimationAdapter.notifyDataSetChanged();
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns null for an empty list or when the first record has no numbers; otherwise returns
	 * one list of points per line.
	 */
	private List<ArrayList<LinePieceView.Point>> converter(List<? extends Point> datas) {
		if ( datas == null || datas.size() <= 0 ) {
			return null;
		}
		Point index0 = datas.get(0);
		if ( index0.getNumber() == null || index0.getNumber().length <= 0 ) {
			return null;
		}
		// Transpose step: value j of record i goes to yArray[j], so yArray[j] holds line j in
		// record order. A record with more numbers than any before it starts a new line.
		List<ArrayList<Float>> yArray = new ArrayList<ArrayList<Float>>(index0.getNumber().length);
		for ( int i = 0 ; i < datas.size() ; i++ ) {
			for( int j = 0 ; j < datas.get(i).getNumber().length ; j++ ) {
				ArrayList<Float> ys = null;
				if ( yArray.size() > j ) {
					ys = yArray.get(j);
				}
				
				if ( ys == null ) {
					ys = new ArrayList<Float>();
					yArray.add(ys);
				}
				ys.add(datas.get(i).getNumber()[j]);
			}
		}
		
		List<ArrayList<LinePieceView.Point>> list = new ArrayList<ArrayList<LinePieceView.Point>>(yArray.size());
		for ( int i = 0 ; i < yArray.size() ; i++ ) {
			ArrayList<Float> fs = yArray.get(i);
			// min starts at max and takes the smallest non-zero value, so zeros do not pull down
			// the scale. For example, [0, 5, 3, 8] gives max 8, min 3 and span 5, while all zeros
			// give span 0.
			Float max = Collections.max(fs);
			Float min = max;
			// 最小值忽略为0的数据
			for ( int k = 0 , size = fs.size() ; k < size ; k++ ){
				if ( fs.get(k) != 0 && fs.get(k) < min ) {
					min = fs.get(k);
				}
			}
			float distanceY = max - min;
			
			for ( int j = 0 , size = yArray.get(i).size() ; j < size ; j++ ) {
				float dataY = yArray.get(i).get(j);
				// Value j of line i takes its styling from record j at array index i.
				Point lPoint = datas.get(j);
				// The local named unit holds the record's label and is passed as the point's
				// label; dataUnit below carries getUnit().
				String[] units = lPoint.getLabel();
				String unit = null;
				if ( units != null && units.length > i ) {
					unit = units[i];
				}
				// A value of 0 means no icon, and no resource is looked up.
				int dResId = 0;
				int[] dResIds = lPoint.getPointResId();
				if ( dResIds != null && dResIds.length > i ) {
					dResId = dResIds[i];
				}
				Drawable d = null;
				if ( dResId != 0 ) {
					d = context.getResources().getDrawable(dResId);
				}
				String dataUnit = null;
				String[] dataUnits = lPoint.getUnit();
				if ( dataUnits != null && dataUnits.length > i ) {
					dataUnit = dataUnits[i];
				}
				// Each color defaults to -1 when the record gives no entry for this line.
				int lineColor = -1;
				int[] lineColors = lPoint.getLineColor();
				if ( lineColors != null && lineColors.length > i ) {
					lineColor = lineColors[i];
				}
				int pointColor = -1;
				int[] pointColors = lPoint.getPointColor();
				if ( pointColors != null && pointColors.length > i ) {
					pointColor = pointColors[i];
				}
				int labelColor = -1;
				int[] labelColors = lPoint.getLabelColor();
				if ( labelColors != null && labelColors.length > i ) {
					labelColor = labelColors[i];
				}
				LinePieceView.Point point = new LinePieceView.Point(min, dataY, distanceY, dataUnit, unit,
						lineColor, pointColor, labelColor, d);
				// list gains a new line the first time each line index is reached.
				ArrayList<LinePieceView.Point> points = null;
				if ( list.size() > i ) {
					points = list.get(i);
				}
				if ( points == null ) {
					points = new ArrayList<LinePieceView.Point>();
					list.add(points);
				}
				points.add(point);
			}
		}
		return list;
	}
}
