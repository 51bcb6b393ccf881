/*
 * Loads the raw sounds "locked" and "tada" into one shared SoundPool when first requested, and
 * plays them by name. The pool plays at most four streams at once on the music stream.
 */
package org.ap.tractorpuzzle;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

//Wrapper for the Android sound player, setup sounds, then play them
public final class SoundPlayer {
	
    private SoundPool                 soundPool;
    private Context context;
    private HashMap<String, Integer> sounds;
	private static SoundPlayer instance = null;

    private SoundPlayer(Context context) {
    	sounds = new HashMap<String, Integer>();
    	this.context = context; 
        this.soundPool   = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        this.loadSound("locked");
        this.loadSound("tada");
    }
    
    /**
     * Lazy singleton. The first caller's context is kept for resource lookups.
     */
    public static SoundPlayer getInstance(Context context) {
    	if(instance == null) {
    		instance = new SoundPlayer(context);
    	}
    	return instance;
    }
    
    private void loadSound(String name) {
    	try {
        String packageName = "org.ap.tractorpuzzle";
	    android.content.res.Resources resources = this.context.getResources();
	    // Looks the sound up by name in the raw resources, and the pool's sound id is stored under
	    // that same name.
	    int resId = resources.getIdentifier(name, "raw", packageName);
	    this.sounds.put(name,this.soundPool.load(this.context, resId, 1));
    	} catch (Exception e) {
    	}
    }
    
    public final void playSound(String name){
    	try{ 
    	// An unknown name makes sounds.get return null, and unboxing it throws the
    	// NullPointerException caught here, so that call plays nothing. The sound plays at 0.99
    	// volume on both channels with priority 1, no loop and normal rate.
    	this.soundPool.play(this.sounds.get(name), 0.99f, 0.99f, 1, 0, 1.0f);
    	} catch(NullPointerException npe) {
    	}
    }
}
