/*
 * Closes the clicked dialog, then finishes the activity given to the constructor, whichever button
 * was pressed.
 */
package org.ap.tractorpuzzle;

import android.content.DialogInterface;

final class FinishOnClickListener implements
	android.content.DialogInterface.OnClickListener {
	private TractorPuzzle puzzle;
	FinishOnClickListener (TractorPuzzle puzzle) {
		this.puzzle = puzzle;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.puzzle.finish();

	}

}
