/*
 * Contract for objects that write their state into a Bundle and read it back.
 */
package com.cybenor.blocks.annotations.interfaces;

import android.os.Bundle;

public interface ISaveableInjector {
    
	public void saveState(Bundle outState);
	public void restoreState(Bundle restore);
}
