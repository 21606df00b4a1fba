/*
 * MIDlet entry point: the constructor creates the bootstrap, and each lifecycle callback forwards
 * its own integer event code to the shared lifecycle.
 */
package com.fennovan.player;

import javax.microedition.midlet.MIDlet;

import unnamed.Bootstrap;
import unnamed.Lifecycle;

public class EVPT extends MIDlet
{
	
	public EVPT() {
		new Bootstrap(this);
		Lifecycle.INSTANCE.dispatch(0);
	}

	public void startApp() {
		Lifecycle.INSTANCE.dispatch(2);
	}

	public void pauseApp() {
		Lifecycle.INSTANCE.dispatch(5);
	}

	public void destroyApp( boolean unconditional) {
		Lifecycle.INSTANCE.dispatch(1);
	}
}
