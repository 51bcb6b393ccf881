/*
 * Full-screen view that shows a welcome image, then the current jigsaw, and turns touches into
 * piece drags and puzzle switching. The constructor places the puzzle area from the display size,
 * stores that offset in PuzzleManager, loads the puzzles and takes the first one. onTouch finds
 * the topmost unlocked piece under the finger and moves it by the change between touch events. It
 * counts placements until every piece is placed, then marks the jigsaw complete so onDraw shows
 * the finished picture. Two corner buttons switch puzzles and reset the new one.
 */
package org.ap.tractorpuzzle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class PuzzleView extends View implements View.OnTouchListener {
	
	private Jigsaw jigsaw;
	private int lastTouchX;
	private int lastTouchY;
	private Piece draggedPiece;
	private Piece lastPiece;
	private Paint backgroundPaint,textPaint;
	private Boolean vibrateEnabled;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Gates the nudge buttons, the position text and piece serialization. Nothing shown here sets
	 * it to true.
	 */
	private boolean showControls = false;
	/**
	 * True until the first touch, which only dismisses the welcome image.
	 */
	private boolean showWelcome = true;
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP. It keeps MOVE events going after the finger
	 * slides off the dragged piece.
	 */
	private boolean dragging;
	
	
/**
 * Each row is {centerX, centerY, dx, dy} for one nudge button: left, right, up and down by one
 * unit.
 */
private int[][] buttonPositions={{160,30,-1,0},
								{260,30,+1,0},
								{210,20,0,-1},
								{210,70,0,+1}};
	private int puzzleWidth=510;
	private int puzzleHeight=370;
	
	private int buttonSize=50;
	private int buttonRadius=20;
	public PuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.v("View","Init");

		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		screenHeight=d.getHeight();
		screenWidth=d.getWidth();
		
		// Right-aligns the 510x370 area with a 40 px margin and centres it vertically. On 1280x800
		// that gives (730, 215), and on 800x480 it gives (250, 55).
		Point offset = new Point();
		offset.x=screenWidth-puzzleWidth-40;
		offset.y=(screenHeight-puzzleHeight)/2;
		PuzzleManager.getInstance(this.getContext()).setOffset(offset);
		
		Log.v("View","Locked");
		SoundPlayer.getInstance(this.getContext()).playSound("locked");
		Log.v("View","LoadPuzzle");
		// Runs after setOffset because each Jigsaw reads the offset while placing its pieces.
		PuzzleManager.getInstance(this.getContext()).loadPuzzles(this.getContext());
		
		// Allow us to get the events
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setOnTouchListener(this);
		vibrateEnabled = true;
		textPaint = new Paint(); 
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth(1.0f);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(44.0f);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.rgb(217, 235, 247));
		backgroundPaint.setStyle(Paint.Style.FILL);
		Log.v("View","GetNext");
		jigsaw =  PuzzleManager.getInstance(this.getContext()).nextPuzzle();
		invalidate();		
	}

	
	private void vibrate() {
		if (vibrateEnabled) {
			Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(50);
		}
	}
	

	private void drawBackground(Canvas canvas) {
		Bitmap items;
		// Screens wider than 1000 px get the larger background. Anything else, including exactly
		// 1000, gets the 800x480 one.
		if(screenWidth>1000)
		{
			items = BitmapFactory.decodeResource(getResources(), R.drawable.bg_1280x800);	
		}
		else
			{items = BitmapFactory.decodeResource(getResources(), R.drawable.bg_800x480);	
		}
			
		canvas.drawBitmap(items,0,0,null);
	}
		
	private void drawDebugInfo(Canvas canvas,Piece piece)
	{
		if(!showControls)
			return;
		if (piece != null){
			canvas.drawText(jigsaw.name + " X:" + piece.getPosition().x + " Y:" + piece.getPosition().y , 400, 40, textPaint);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap items;
		Log.v("View", "onDraw Start");
		Log.v("View", "drawRect");
		canvas.drawRect(0, 0, screenWidth, screenHeight, backgroundPaint);
		// The welcome screen draws the background and the centred welcome bitmap, and nothing
		// else.
		if (showWelcome)
		{
			drawBackground(canvas);
			items = BitmapFactory.decodeResource(getResources(), R.drawable.welcome);
			int left = (screenWidth - items.getWidth())/2;
			int top = (screenHeight - items.getHeight())/2;
			canvas.drawBitmap(items,left,top,null);
				return;
		}
		
		Resources resources = this.getContext().getResources();
		// Alpha reaches 255 only once every piece is placed. Jigsaw.draw then shows the completed
		// image, so the background is drawn behind it.
		boolean drawBg=(jigsaw.completedPaint.getAlpha()==255);

		if (drawBg) {
			Log.v("View", "drawBg");
			drawBackground(canvas);
		}
		
		Point p = PuzzleManager.getInstance(this.getContext()).getOffset();

		Log.v("View", "Draw jigsaw");
		jigsaw.draw(canvas, resources, p);
		
		Log.v("View", "Draw buttons");
		if(showControls)
		{
			//for each button (x, y)
			for(int i=0;i<4;++i) {
				items = BitmapFactory.decodeResource(getResources(), R.drawable.button);
				// Subtracting the radius turns each button centre into the bitmap's top-left
				// corner.
				canvas.drawBitmap(items,buttonPositions[i][0]-buttonRadius,buttonPositions[i][1]-buttonRadius,null);
			}
		}
		// Both calls draw at the same point (400, 40), so the second text is drawn over the first.
		drawDebugInfo(canvas, draggedPiece);
		drawDebugInfo(canvas, lastPiece);
		
		items = BitmapFactory.decodeResource(getResources(), R.drawable.btnprev);
		canvas.drawBitmap(items, 0,0, null);
		items = BitmapFactory.decodeResource(getResources(), R.drawable.btnnext);
		canvas.drawBitmap(items,screenWidth-buttonSize,0,null);
		
	}

	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.v("View","On touch");
		if(showWelcome)
		{
			showWelcome =false;
			invalidate();
			// Returns false so this touch only dismisses the welcome screen. Nothing else runs.
			return false;
		} else {
		
		Piece currentPiece = null;
			
		
		Log.v("View","Getting piece");
		//Loop through each of the puzzle pieces and get the one that is being dragged (if any)
		Jigsaw jig = jigsaw;
		
		// Hit-tests in raw screen coordinates. Locked pieces are skipped, and a later index
		// overrides an earlier one, so the last matching piece wins.
		for (int i=0;i<jig.pieces.size(); i++) {
			Piece p = jig.pieces.get(i);
			if (p.contains(event.getRawX(),event.getRawY())) {
				if(!p.isLocked())
					currentPiece  = p;
			}
		}
		
		if (currentPiece != null || dragging) {
			Log.v("View","Piece not null");
			switch (event.getAction()) {   
			case MotionEvent.ACTION_UP:
				// We no longer care about this piece
				lastPiece = draggedPiece;
				draggedPiece = null;
				dragging = false;
				break;
			case MotionEvent.ACTION_DOWN:   
				 dragging = true;
				// If we touched a piece, then this is the one we are now working with
				vibrate();
				draggedPiece  = currentPiece;
				lastTouchX = (int)event.getX();
				lastTouchY = (int)event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Ignore if we are not touching anything or if the touch didn't start on a piece
				if (dragging && draggedPiece != null && !draggedPiece.isLocked()) {
					// this is the difference of how much we have moved
					int changeX = (int)event.getX() - lastTouchX;      
					int changeY = (int)event.getY() - lastTouchY;   
					// A true result counts as one more placed piece. With 12 pieces, the 12th such
					// result completes the puzzle and sets placedCount back to 0.
					if (draggedPiece.move(changeX, changeY)) {
						// Now see if the puzzle is complete
						jig.placedCount++;
						Boolean complete = (jig.placedCount == jig.pieces.size());
						if (complete){
							jig.placedCount = 0;
						}
						if(!complete) 
						{
							SoundPlayer.getInstance(this.getContext()).playSound("locked");	
						}
						else
						{
							SoundPlayer.getInstance(this.getContext()).playSound("tada");	
							// Alpha 255 makes draw show the completed picture instead of the
							// outline and pieces.
							jig.completedPaint.setAlpha(255);
							this.invalidate();
						}
					}
					// Storing the latest point makes each MOVE delta relative to the previous
					// event, not to where the drag began.
					lastTouchX = (int)event.getX();             
					lastTouchY = (int)event.getY();   
					invalidate();
				}
				break;
			}
		}
		else if (showControls&&( event.getAction()!=MotionEvent.ACTION_DOWN) && lastPiece !=null) {
			//Which button did we press?
			//for each button (x, y)
			for(int i=0;i<4;++i) {
				// The button's hit area is a square of side twice the radius around its centre,
				// with strict bounds.
				if(event.getX()>buttonPositions[i][0]-buttonRadius&&
				   event.getX()<buttonPositions[i][0]+buttonRadius&&
				   event.getY()>buttonPositions[i][1]-buttonRadius&&
				   event.getY()<buttonPositions[i][1]+buttonRadius ) {
					// yes we did
					lastPiece.move( buttonPositions[i][2],buttonPositions[i][3]);
					vibrate();
					invalidate();
					break;
				}
			}
			
		}
		
		// The previous and next buttons act only on ACTION_DOWN. Each is a 50 px square in a top
		// corner, checked even when a piece was touched.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			boolean refresh = false;
			if(event.getX()>0 && event.getX()<buttonSize && event.getY()>0)
			{
				if(event.getY()<buttonSize)
				{
					refresh = true;		
					String outstring="";
					if (showControls)
						outstring += jigsaw.serializePieces();
					jigsaw = PuzzleManager.getInstance(this.getContext()).previousPuzzle();
	
				}
				
			}			
			if(event.getX()>screenWidth-buttonSize && event.getX()<screenWidth+1 && event.getY()>0)
			{
				if(event.getY()<buttonSize)
				{
					refresh = true;	
					String outstring="";
					if (showControls)
						outstring += jigsaw.serializePieces();
					jigsaw = PuzzleManager.getInstance(this.getContext()).nextPuzzle();
					
					}
			}
			if(refresh==true)
			{
				// The newly selected jigsaw is scattered again and its completed image hidden.
				jigsaw.reset();
				vibrate();
				invalidate();
			}
		}
		}
		
		 // Returning true consumes every touch except the one that dismissed the welcome screen.
		 return true;
		 }
	
	
	 
	
}
