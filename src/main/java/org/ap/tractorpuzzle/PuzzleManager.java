/*
 * Holds one shared PuzzleManager that turns the JSON array in the pieces string resource into a
 * list of Jigsaw objects and steps through them as a ring. PuzzleView sets the screen offset
 * before calling loadPuzzles, because each Jigsaw reads that offset while it builds its pieces.
 * nextPuzzle and previousPuzzle move one shared index that wraps at both ends.
 */
package org.ap.tractorpuzzle;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//Loads from resources and keeps references of all the puzzles and current puzzle

public final class PuzzleManager {
	private Point offset;
	private Context context;
	/**
	 * Singleton holder. The first caller's context is kept for every later caller.
	 */
	private static PuzzleManager instance = null;
	private int currentIndex = 0;
	private ArrayList<Jigsaw> puzzles;
	
	private PuzzleManager(Context context){
			this.context = context;
	}
	
	public static PuzzleManager getInstance(Context context) {
    	if(instance == null) {
    		instance = new PuzzleManager(context);
    	}
    	return instance;
    }

	public final Point getOffset() {
		return this.offset;
	}
	
	/**
	 * Each call builds a fresh list, but currentIndex is not reset. The string is read through the
	 * stored context, while the argument context is passed to each Jigsaw.
	 */
	public final void loadPuzzles(Context context) {
		try {
			String jsonstring = this.context.getString(R.string.pieces);
			JSONArray puzzleArray = new JSONArray(jsonstring);
			this.puzzles = new ArrayList<Jigsaw>();
			for(int i=0;i<puzzleArray.length();++i) {
			JSONObject jsonPuzzle = puzzleArray.getJSONObject(i);
			Jigsaw j = new Jigsaw(jsonPuzzle,this,context);
			this.puzzles.add(j);
		}
		}catch (Exception e) {
				}
		
	}
	public final void setOffset(Point point) {
		this.offset = point;
	}
	
	/**
	 * Wraps to the start. With three puzzles the index goes 0→1→2→0. Because the index starts at
	 * 0, the first call returns index 1 when there is more than one puzzle.
	 */
	public final Jigsaw nextPuzzle() {
		if(this.currentIndex < this.puzzles.size() - 1) {
			currentIndex++;
		} else {
			currentIndex = 0;
		}
		
		return this.puzzles.get(this.currentIndex);
	}
	
/**
 * Wraps from index 0 to the last puzzle, so with three puzzles the index goes 0→2→1→0.
 */
public final Jigsaw previousPuzzle() {
		if(this.currentIndex == 0) {
			currentIndex = this.puzzles.size()-1;
		} else {
			currentIndex--;
		}
		
		return this.puzzles.get(this.currentIndex);
	}

}
