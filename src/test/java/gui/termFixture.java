package gui;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/* test helper: a TermWin on the bus stand-in, driven as a user drives it */
public class termFixture
{
	public TermWin tw;

	public termFixture()
	{
		// The window is built on the Swing thread, like every other access to it.
		onEdt(() -> tw = new TermWin());
	}

	// run r on the Swing thread, as a user's action runs
	public static void onEdt(Runnable r)
	{
		try
		{
			SwingUtilities.invokeAndWait(r);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	// poll until cond holds, at most 20 s
	public static void waitFor(String what, BooleanSupplier cond)
	{
		for (int i = 0; i < 400; i++)
		{
			try
			{
				if (cond.getAsBoolean())
					return;
			}
			catch (RuntimeException e) {}	// the polled window changes under the poll
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e) {}
		}
		// Throws an AssertionError, which fails the calling test.
		fail("timed out waiting for: " + what);
	}

	// leave the Common tab with the shortest send interval, for tab
	public void enter(int tab)
	{
		onEdt(() -> tw.reqIntrvFld.setText("1"));
		onEdt(() -> tw.tabbedPane.setSelectedIndex(tab));
	}

	// stop as the Common tab does, and leave no answer unread in the port
	public void close()
	{
		// The threads are taken before switching tabs, because leaving a tab can set their fields
		// to null, as svConfPanel.leave does.
		Thread[] running = { tw.sdrt, tw.mdrt, tw.tp.requester, tw.confPanel.crt };
		onEdt(() -> tw.tabbedPane.setSelectedIndex(0));
		for (Thread t : running)
			if (t != null)
				waitFor("stopped", () -> !t.isAlive());
		// Answers still arriving are drained before closing, so the next test does not read them.
		tw.sch.flushInBuf();
		waitFor("input drained", () -> tw.sch.inputDrained());
		tw.sch.closeConn();
		onEdt(tw::dispose);
	}
}
