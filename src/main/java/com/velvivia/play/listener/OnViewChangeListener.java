/*
 * Single-method callback that receives an int position whenever its holder calls it.
 */
package com.velvivia.play.listener;

public interface OnViewChangeListener {
	public void OnViewChange(int position);
}
