/*
 * Shows a full-screen advert image on a white canvas for about three seconds, then hands control
 * back to the MIDlet. Its constructor loads the image and starts a thread that sleeps, counts and
 * repaints, then asks the MIDlet to start the wrapped game or to destroy the app. The MIDlet polls
 * isStartScreen to decide whether to show this canvas.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AdvertTorpedoLi extends Canvas implements Runnable
{
	private Image m_adv_img;

	/**
	 * Set by hideNotify and cleared by showNotify; while it is true, keyPressed ignores every key.
	 */
	private boolean m_havephone;  //指示是否接到电话

	private boolean m_isHide = false; // 是否已隐藏广告

	/**
	 * 指示是否当前处于启动画面（即正在等待广告）
	 */
	private boolean m_isGameStart = true;

	/**
	 *
	 * 指示游戏是否已经结束-->即广告已显示完毕了
	 */
	private boolean m_isGameOver = false;

	/**
	 * 已经刷新次数
	 */
	private int m_paintCnt = 0;

	/**
	 * Midlet的对象
	 * */
	private ExtendTorpedoMidlet m_midlet;

	/**
	 * Created on the first call to Instance only, so a MIDlet passed on later calls is ignored.
	 */
	private static AdvertTorpedoLi canvas_Instance;

	/**
	 * 屏幕的宽度
	 */
	private int m_screenWitdh = 0;

	/**
	 * 屏幕的高度
	 */
	private int m_screenHeight = 0;

	public static AdvertTorpedoLi Instance(ExtendTorpedoMidlet ltm)
	{
		if (canvas_Instance == null)
		{
			canvas_Instance = new AdvertTorpedoLi(ltm);
		}
		return canvas_Instance;
	}

	private AdvertTorpedoLi(ExtendTorpedoMidlet ltm)
	{
		m_isHide = true;
		m_midlet = ltm;
		Image img = null;
        try {
        	// If loading fails the field stays null and paint only clears the screen to white.
        	img = Image.createImage("/torpedoAdv/adv.png");
        } catch (IOException e) {
        	e.printStackTrace();
		}
        m_adv_img = img;
        repaint();
        // The countdown begins as soon as the object exists, before the MIDlet has shown it.
        new Thread(this).start();

        m_screenWitdh = getWidth();
        m_screenHeight= getHeight();
	}

	/*
	 * 画屏函数
	 */
	protected void paint(Graphics g)
	{
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());

		// 默认字体
		Font font = g.getFont();
		int str_h = font.getHeight();

		// 图片的绘制
		if(m_adv_img!=null)
		{
			int img_h = m_adv_img.getHeight();
			int imgx = (m_screenWitdh - m_adv_img.getWidth()) / 2;
			// Centred, then raised by one font line: a 240x320 screen, a 200x100 image and a
			// 16-pixel font give x = 20 and y = 110 - 16 = 94.
			int imgy = (m_screenHeight - img_h) / 2 - str_h;

			g.drawImage(m_adv_img, imgx , imgy, Graphics.TOP | Graphics.LEFT);
		}
	}

    // 广告展示期间被来电时
    protected void hideNotify() {
    	m_havephone = true;
    }

    // 广告展示期间来电被挂断返回时
    protected void showNotify() {
    	m_havephone = false;
    }

	protected void keyPressed(int keyCode)
	{
		if(m_havephone)
		{
			return;
		}

		if(keyCode == KEY_STAR)
		{
			// 进入wap页面
			try {
				m_midlet.platformRequest("http://portal.example");
			} catch (ConnectionNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	* 是否已隐藏广告
	* */
	public boolean isHide()
	{
		return m_isHide;
	}

	/**
	 * 是否当前处于启动画面（即正在等待广告）
	 */
	public boolean isStartScreen()
	{
		return m_isGameStart;
	}

	/**
	 *
	 * 是否游戏已经结束
	 */
	public boolean isOverScreen()
	{
		return m_isGameOver;
	}

	/**
	 * 设置游戏结束标志，此时广告不应该继续显示
	 */
	public void setOverScreen()
	{
		m_isGameOver = true;
	}


	/**
	 * 线程死循环执行
	 * */
	public void run()
	{
		while (true)
		{
			// The count rises by one after each one-second sleep, so this check first passes on
			// the fourth pass, about three seconds after the thread starts.
			if (m_paintCnt > 2)
			{
				// 广告显示完毕，重置刷新计数
				m_paintCnt = 0;
				// 启动原游戏
				if (m_isGameStart)
				{
					// 设置启动结束
					m_isGameStart = false;
					// Clearing the start flag first makes the MIDlet's startApp hand over to the
					// game instead of showing this advert again.
					m_midlet.startOriginApp();
				} else {
					m_isGameOver = true;
					// 结束当前应用
					m_midlet.destroyOriginApp();
				}
				// The thread ends here, and nothing in this class starts it again.
				break;
			} else
			{
				try
				{
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				m_paintCnt++;
				repaint();
			}
		}
	}
}
