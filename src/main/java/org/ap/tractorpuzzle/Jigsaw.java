package org.ap.tractorpuzzle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One puzzle. Its outline, completed image and piece drawables are all found by names built from
 * the JSON name.
 */
public final class Jigsaw  {
	 private Paint piecePaint;
	public List<Piece> pieces;
	public Paint completedPaint;
	String name;
	int placedCount=0;
	private int outlineImageId;
	private int completedImageId;
	private Point   origin;   
	private Bitmap outlineBitmap;
	private Bitmap completedBitmap;

	public Jigsaw(JSONObject jsonJigsaw,  PuzzleManager puzzleManager, Context context)
	{
		// Any JSON or lookup failure ends construction early. Pieces added so far are kept, and
		// the list stays null if the failure comes before it is created.
		try {
			//Jigsaw has pieces, a name and a completed image
			//to initialize you need to pass a json jigsaw object
			piecePaint=new Paint();
			piecePaint.setAntiAlias(true);
			completedPaint=new Paint();
			completedPaint.setAlpha(0);
			
			//load name and completed Id
			name = jsonJigsaw.getString("name");
			
			//fetch the res id of the drawable
			completedImageId = getDrawableId(name,context);
	
			
			
			//now the outline
			
			String outlineName= name + "_outline";
		
			outlineImageId = getDrawableId(outlineName,context);
			Log.v("Jigsaw","Outline String:" + outlineName);
			Log.v("Jigsaw","OutlineID:" + outlineImageId);
			//each puzzle piece is named jigsawname_0 to n
			Point offset=puzzleManager.getOffset();
			JSONArray puzzle = jsonJigsaw.getJSONArray("puzzles");
			this.pieces = new ArrayList<Piece>();
			int x = 0;
			int y= 0;
			int x2=0;
			int y2=0;
			for(int i=0; i<puzzle.length(); ++i) {
				JSONArray jsonPiece = puzzle.getJSONArray(i);
				int resID = getDrawableId(name + "_" +i,context);
				x2 = jsonPiece.getInt(0);
				y2 = jsonPiece.getInt(1);
				// The first piece is the reference point. It sits at the manager offset, and later
				// pieces are placed by their JSON position relative to it. Example: offset
				// (250,55) and first piece (10,20) put a piece at (110,70) at (350,105).
				if (x ==0) {
					//use xy from json to set origin
				origin= new Point(offset.x,offset.y);
				x=x2;
				y=y2;
				} else{
				origin= new Point(offset.x + x2 - x ,offset.y + y2 - y);}

				// The start position is random in 0-119 across and 0-349 down, the same ranges
				// reset() uses.
				pieces.add(new Piece(resID,origin,new Point(randomInt(120),randomInt(350))));
			}
		} catch (Exception e) {
	}
		
}
	
	private static int randomInt(int limit)
	{
		Random generator = new Random();
		return generator.nextInt(limit);
	}
	
	
	
	//GET A RES ID - this can fail
	private static int getDrawableId(String resName, Context context) {
		// This gives -1 only if the lookup throws. getIdentifier itself returns 0 when no drawable
		// has that name.
		int resId = -1;
		try {
			String packageName = "org.ap.tractorpuzzle";
			android.content.res.Resources resources = context.getResources();
			resId = resources.getIdentifier(resName, "drawable", packageName);
		} catch (Exception e) {
			resId = -1;
		} 
		return resId;
	}

	/**
	 * Scatters and unlocks every piece and hides the completed image, so the jigsaw can be solved
	 * again.
	 */
	public final void reset() {
		for (int j=0;j<this.pieces.size();j++){
			this.pieces.get(j).setPosition(randomInt(120),randomInt(350));
			this.pieces.get(j).unlock();
			}
		this.completedPaint.setAlpha(0);		
		placedCount = 0;			
	}

	public final void draw(Canvas canvas, Resources resources, Point newOffset) {
		// Alpha 255 on completedPaint marks the jigsaw as complete.
		if(this.completedPaint.getAlpha() < 255)
		{
			Log.v("Jigsaw","OutlineId=" + this.outlineImageId);
			//only draw the outline if we haven't completed
			//use the cached image if already loaded
			if(outlineBitmap==null)
				outlineBitmap=BitmapFactory.decodeResource(resources,this.outlineImageId);
			
			//DRAW THE OUTLINE (offset by x and y)
			canvas.drawBitmap(outlineBitmap,newOffset.x,newOffset.y,null);
			//then draw the pieces
			
			//draw the locked ones first
			for(int i=0;i<this.pieces.size();++i){
				Log.v("JigsawP","DrawPiece");
				Piece p = this.pieces.get(i);
				if(p.isLocked())
					p.draw(canvas,resources,piecePaint);
			}
			// Unlocked pieces are drawn in a second pass so they appear above placed ones.
			for(int i=0;i<this.pieces.size();++i){
				Log.v("JigsawP","DrawPiece2");
				Piece p = this.pieces.get(i);
				if(!p.isLocked())
					p.draw(canvas,resources,piecePaint);
			}
		}else{
			//Draw the completed picture
			if(completedBitmap==null)
				completedBitmap=BitmapFactory.decodeResource(resources,completedImageId);
			canvas.drawBitmap(completedBitmap,newOffset.x,newOffset.y-6,completedPaint);
		}
		
		
	}
	
	
	/**
	 * Each position is written as "[x,y]," with a trailing comma. Two pieces give
	 * "[10,20],[30,40],", and no pieces give an empty string.
	 */
	public final String serializePieces() {
		String result = "";
		for (int j = 0; j<this.pieces.size(); j++) {
			result+="[";//start piece jsonobject
					result+=this.pieces.get(j).getPosition().x;
					result+=",";
					result+=this.pieces.get(j).getPosition().y;
			result+="]";//end piece json object
			result+=",";
		}
		return result;
	}
}
