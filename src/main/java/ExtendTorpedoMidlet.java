/*
 * Puts the advert canvas in front of the game in Main. startApp shows the advert while it reports
 * the start screen and otherwise hands over to Main; the advert thread later calls startOriginApp
 * or destroyOriginApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ExtendTorpedoMidlet extends Main
{
	AdvertTorpedoLi advSlip;
	Displayable originCanvas;

	public ExtendTorpedoMidlet()
	{
		advSlip = AdvertTorpedoLi.Instance(this);
		originCanvas = Display.getDisplay(this).getCurrent();
	}

	public void destroyApp(boolean unconditional) {
		super.destroyApp(unconditional);
	}
  
	public void pauseApp() {
		super.pauseApp();
	}

	public void startApp()
	{
		Displayable canvas = Display.getDisplay(this).getCurrent();

		if(originCanvas == advSlip )
		{
			super.startApp();
			return;
		}

		if(canvas != null && originCanvas == null)
		{
			originCanvas = canvas;
		}

		if(advSlip.isStartScreen()){
			Display.getDisplay(this).setCurrent(advSlip);
		}else{
			super.startApp();
		}
	}

	public void startOriginApp()
	{
		if(originCanvas == null)
		{
			super.startApp();
			// Spins until the display holds something other than the advert, which is then taken
			// as the game's screen.
			originCanvas = Display.getDisplay(this).getCurrent();
			// Wait until the game has replaced the advert screen
			while(originCanvas == advSlip)
			{
				originCanvas = Display.getDisplay(this).getCurrent();
			}
		}

		// Setting the current canvas again would hide and show it on some phones
		if(Display.getDisplay(this).getCurrent() != originCanvas)
		{
			Display.getDisplay(this).setCurrent(originCanvas);
		}
		// If the game screen is still not visible, Main's startApp is run once more.
		if(! originCanvas.isShown())
		{
			super.startApp();
		}
	}

	public void destroyOriginApp()
	{
		destroyApp(true);
	}
}
