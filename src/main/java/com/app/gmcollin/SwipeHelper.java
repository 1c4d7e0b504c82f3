/*
 * Adds swipe-to-reveal buttons under RecyclerView rows. A left swipe is translated into a partial
 * slide, and the buttons a subclass supplies are painted in the uncovered strip. onChildDraw asks
 * instantiateUnderlayButton for a position's buttons the first time and caches them in
 * buttonsBuffer. onSwiped records the opened position and picks up those buttons. A touch listener
 * on the RecyclerView passes taps inside the opened row to a GestureDetector, which hits the
 * buttons' last drawn regions. A tap outside queues the row for recovery, which closes it by
 * calling notifyItemChanged. The constructor attaches itself to the RecyclerView, so a subclass
 * only needs to provide buttons.
 */
package com.app.gmcollin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

@SuppressWarnings("UnusedParameters") public abstract class SwipeHelper
		extends ItemTouchHelper.SimpleCallback {

	/**
	 * Width in pixels given to each underlay button at full swipe, and the unit for the swipe
	 * threshold.
	 */
	private static final int BUTTON_WIDTH = 150;
	private RecyclerView recyclerView;
	private List<UnderlayButton> buttons;
	private GestureDetector gestureDetector;
	/**
	 * Adapter position of the row currently held open, or a negative value when none is. The touch
	 * listener ignores events while it is negative.
	 */
	private int swipedPos = -1;
	private float swipeThreshold = 0.5f;
	/**
	 * Maps a position to the buttons created for it, so instantiateUnderlayButton runs once per
	 * position between swipes.
	 */
	private Map<Integer, List<UnderlayButton>> buttonsBuffer;
	private Queue<Integer> recoverQueue;

	@SuppressLint("ClickableViewAccessibility") @SuppressWarnings("UseSparseArrays")
	protected SwipeHelper(Context context, RecyclerView recyclerView) {
		// No drag directions and left swipes only. onChildDraw draws buttons only for negative dX
		// as well.
		super(0, ItemTouchHelper.LEFT);
		this.recyclerView = recyclerView;
		this.buttons = new ArrayList<>();
		GestureDetector.SimpleOnGestureListener gestureListener
				= new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Stops at the first button whose drawn region contains the tap, so overlapping
				// regions fire at most one listener.
				for (UnderlayButton button : buttons)
					if (button.onClick(e.getX(), e.getY()))
						break;
				return true;
			}
		};
		gestureDetector = new GestureDetector(context, gestureListener);

		this.recyclerView.setOnTouchListener(
				(v, event) ->
				{
					if (swipedPos < 0)
						return false;
					// Raw screen coordinates are compared with the row's global visible rectangle.
					// Only the vertical band is checked, so any tap at the row's height counts as
					// inside.
					Point point = new Point((int) event.getRawX(), (int) event.getRawY());

					RecyclerView.ViewHolder swipedViewHolder = recyclerView.findViewHolderForAdapterPosition(swipedPos);
					if (swipedViewHolder != null) {
						View swipedItem = swipedViewHolder.itemView;
						Rect rect = new Rect();
						swipedItem.getGlobalVisibleRect(rect);
						if (event.getAction() == MotionEvent.ACTION_DOWN
								|| event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_MOVE) {
							if (rect.top < point.y && rect.bottom > point.y)
								gestureDetector.onTouchEvent(event);
							else {
								// A touch outside the open row closes it: the position is queued,
								// swipedPos is reset, and the queued rows are redrawn unswiped.
								recoverQueue.add(swipedPos);
								swipedPos = -1;
								recoverSwipedItem();
							}
						}
					}
					// Always returns false so the RecyclerView still handles the touch itself,
					// such as scrolling.
					return false;
				});
		buttonsBuffer = new HashMap<>();
		// Queue that ignores positions already waiting to be recovered
		recoverQueue = new LinkedList<Integer>() {
			@Override public boolean add(Integer o) {
				if (contains(o))
					return false;
				else
					return super.add(o);
			}
		};

		// Runs last because attaching starts callbacks that use buttonsBuffer and recoverQueue,
		// which must already exist.
		attachSwipe();
	}

	@Override
	public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
			@NonNull RecyclerView.ViewHolder target) {
		return false;
	}

	@Override
	public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
		int pos = viewHolder.getAdapterPosition();
		// Opening a different row queues the previous one for closing. When nothing was open this
		// queues -1, which recoverSwipedItem skips.
		if (swipedPos != pos)
			recoverQueue.add(swipedPos);
		swipedPos = pos;
		if (buttonsBuffer.containsKey(swipedPos))
			buttons = buttonsBuffer.get(swipedPos);
		else
			buttons.clear();
		// Clearing the cache makes the next swipe of any row ask instantiateUnderlayButton again.
		// The open row's buttons are still kept in the buttons field.
		buttonsBuffer.clear();
		// ItemTouchHelper reads this value as a fraction of the row width. With 2 buttons it
		// becomes 0.5 × 2 × 150 = 150.
		swipeThreshold = 0.5f * buttons.size() * BUTTON_WIDTH;
		recoverSwipedItem();
	}

	@Override
	public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
		return swipeThreshold;
	}

	@Override
	public float getSwipeEscapeVelocity(float defaultValue) {
		// Only a tenth of the default fling speed is needed for a fling to count as a swipe.
		return 0.1f * defaultValue;
	}

	@Override
	public float getSwipeVelocityThreshold(float defaultValue) {
		// Raises the cap on how fast a fling is counted to five times the default.
		return 5.0f * defaultValue;
	}

	@Override
	public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
			float dX, float dY, int actionState, boolean isCurrentlyActive) {
		int pos = viewHolder.getAdapterPosition();
		View itemView = viewHolder.itemView;
		// A negative adapter position means the holder is no longer bound to a row. Storing it in
		// swipedPos makes the touch listener ignore taps until a new swipe.
		if (pos < 0) {
			swipedPos = pos;
			return;
		}
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			if (dX < 0) {
				List<UnderlayButton> buf = new ArrayList<>();
				if (!buttonsBuffer.containsKey(pos)) {
					instantiateUnderlayButton(viewHolder, buf);
					buttonsBuffer.put(pos, buf);
				} else
					buf = buttonsBuffer.get(pos);
				if (buf != null) {
					// Scales the finger travel so a full-width swipe opens exactly the buttons'
					// total width. For a 1000 px row with 2 buttons, dX = -1000 becomes 2 × -1000
					// × 150 / 1000 = -300, and dX = -500 becomes -150.
					dX = buf.size() * dX * BUTTON_WIDTH / itemView.getWidth();
					drawButtons(c, itemView, buf, pos, dX);
				}
			}
		}
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}

	/**
	 * Synchronized so two recovery passes cannot poll the queue at the same time. Each polled
	 * position is redrawn, which shows it closed again.
	 */
	private synchronized void recoverSwipedItem() {
		while (!recoverQueue.isEmpty()) {
			int pos = recoverQueue.poll();
			if (pos > -1)
				Objects.requireNonNull(recyclerView.getAdapter()).notifyItemChanged(pos);
		}
	}

	private void drawButtons(Canvas c, View itemView, List<UnderlayButton> buf, int pos, float dX) {
		float right = itemView.getRight();
		// Splits the uncovered width evenly. With dX = -300 and 2 buttons, each is 150 px wide,
		// laid out from the row's right edge leftwards in list order.
		float dButtonWidth = (-1) * dX / buf.size();
		for (UnderlayButton button : buf) {
			float left = right - dButtonWidth;
			button.onDraw(
					c,
					new RectF(
							left,
							itemView.getTop(),
							right,
							itemView.getBottom()
					),
					pos
			);

			right = left;
		}
	}

	private void attachSwipe() {
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(this);
		itemTouchHelper.attachToRecyclerView(recyclerView);
	}

	public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder,
			List<UnderlayButton> underlayButtons);

	public interface UnderlayButtonClickListener {
		void onClick(int pos);
	}

	@SuppressWarnings("WeakerAccess") public static class UnderlayButton {
		private String text;
		private int imageResId;
		private int color;
		private int pos;
		private RectF clickRegion;
		private UnderlayButtonClickListener clickListener;

		public UnderlayButton(
				String text,
				int imageResId,
				int color,
				UnderlayButtonClickListener clickListener) {
			this.text = text;
			this.imageResId = imageResId;
			this.color = color;
			this.clickListener = clickListener;
		}

		/**
		 * Only works after onDraw has run, since the click region and position are set while
		 * drawing. Before that it always returns false.
		 */
		public boolean onClick(float x, float y) {
			if (clickRegion != null && clickRegion.contains(x, y)) {
				clickListener.onClick(pos);
				return true;
			}
			return false;
		}

		void onDraw(Canvas c, RectF rectF, int pos) {
			Paint p = new Paint();
			p.setColor(this.color);
			c.drawRect(rectF, p);

			p.setColor(Color.WHITE);
			p.setTextSize(30);

			Rect r = new Rect();
			float cHeight = rectF.height();
			float cWidth = rectF.width();
			p.setTextAlign(Paint.Align.LEFT);
			p.getTextBounds(this.text, 0, this.text.length(), r);
			float x, y;
			// Centres the text in the rectangle, and subtracting r.left and r.bottom corrects for
			// the glyph bounds' offset from the text origin.
			x = cWidth / 2f - r.width() / 2f - r.left;
			y = cHeight / 2f + r.height() / 2f - r.bottom;
			c.drawText(this.text, rectF.left + x, rectF.top + y, p);

			// Remembers the last drawn rectangle and row, so a later tap is tested against where
			// the button actually appeared.
			this.clickRegion = rectF;
			this.pos = pos;
		}
	}
}
