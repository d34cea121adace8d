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
		fail("timed out waiting for: " + what);
	}

	// leave the Common tab with the shortest send interval, for tab
	public void enter(int tab)
	{
		onEdt(() -> tw.reqIntrvFld.setText("1"));
		onEdt(() -> tw.tabbedPane.setSelectedIndex(tab));
	}

	public void close()
	{
		onEdt(() -> tw.tabbedPane.setSelectedIndex(0));
		tw.sch.closeConn();
		onEdt(tw::dispose);
	}
}
