/*
 * Runs one SplashScreen loading step and then ends the loading through SplashScreen.stopLoad.
 */
package unnamed;

import game.SplashScreen;

public final class LoadTask implements Runnable
{	
	public final void run()
	{
		SplashScreen.loadStep();
		SplashScreen.stopLoad();
	}
}
