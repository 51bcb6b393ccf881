package org.ap.tractorpuzzle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

//A puzzle piece: its picture, its place in the puzzle (origin) and where it is now
public final class Piece {
	//how near (in pixels) a piece must come to its origin to lock there
	private static final int TOLERANCE = 10;
	private int resId;
	private Point origin;
	private Point position;
	private boolean locked = false;
	private Bitmap bitmap;

	public Piece(int resId, Point origin, Point position) {
		this.resId = resId;
		this.origin = origin;
		this.position = position;
	}

	public final Point getPosition() {
		return this.position;
	}

	public final void setPosition(int x, int y) {
		this.position = new Point(x, y);
	}

	public final boolean isLocked() {
		return this.locked;
	}

	public final void unlock() {
		this.locked = false;
	}

	//is the point on the piece? the size is only known once the piece has been drawn
	public final boolean contains(float x, float y) {
		if (this.bitmap == null)
			return false;
		// The right and bottom edges are exclusive: a piece 100 pixels wide at x 20 covers x 20 to
		// 119.
		return x >= this.position.x && x < this.position.x + this.bitmap.getWidth()
			&& y >= this.position.y && y < this.position.y + this.bitmap.getHeight();
	}

	//move by dx,dy, lock on the origin once near it
	public final boolean move(int dx, int dy) {
		this.position = new Point(this.position.x + dx, this.position.y + dy);
		// Both axes must be within TOLERANCE, inclusive. With origin (300,50), a position of
		// (310,45) locks but (311,50) does not.
		if (Math.abs(this.position.x - this.origin.x) <= TOLERANCE
			&& Math.abs(this.position.y - this.origin.y) <= TOLERANCE) {
			// This is a copy, so a caller changing the Point from getPosition cannot move the
			// origin.
			this.position = new Point(this.origin.x, this.origin.y);
			this.locked = true;
		}
		// This is the lock state, not whether this move locked the piece: only unlock clears it.
		return this.locked;
	}

	public final void draw(Canvas canvas, Resources resources, Paint paint) {
		//use the cached image if already loaded
		if (this.bitmap == null)
			this.bitmap = BitmapFactory.decodeResource(resources, this.resId);
		canvas.drawBitmap(this.bitmap, this.position.x, this.position.y, paint);
	}
}
