/*
 * Turns raw touches on a RecyclerView into row clicks and long presses. It feeds each intercepted
 * event to a GestureDetector and finds the child view under the touch point. The row's adapter
 * position is then passed to the ItemClickListener.
 */
package app.ui.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
{
	private ItemClickListener listener;

	private GestureDetector gestureDetector;

	public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, ItemClickListener itemClickListener)
	{
		this.listener = itemClickListener;
		this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				// Returning true here makes gestureDetector.onTouchEvent return true for the up
				// event of a tap, and that is what triggers onItemClick below.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				// A press over empty space finds no child, so nothing is reported.
				View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

				if (child != null && listener != null)
					listener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child));
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e)
	{
		View childView = view.findChildViewUnder(e.getX(), e.getY());

		// Every event goes through the detector before the checks, so that it keeps seeing whole
		// gestures, including long presses.
		if (gestureDetector.onTouchEvent(e) && childView != null && listener != null)
			listener.onItemClick(childView, view.getChildAdapterPosition(childView));

		// Returning false never takes the stream away from the RecyclerView, so scrolling and the
		// rows' own touch handling still work.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e)
	{
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
	{

	}
}
