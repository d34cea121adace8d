/*
 * Tests the main window's tabs with a new window for each test, built and closed by termFixture.
 * Leaving the Common tab is checked to take over the settings and open the port. The editor tab is
 * checked sending a single message and repeating one. The configurator tab is checked reading,
 * writing and refusing input. Expected answers follow the controller state dnbsim keeps.
 */
package gui;

import static gui.termFixture.onEdt;
import static gui.termFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class termWinTest
{
	termFixture f;
	TermWin tw;

	@Before
	public void start()
	{
		f = new termFixture();
		tw = f.tw;
	}

	/**
	 * Closing stops each running thread and empties the port, so the next test gets no stale
	 * answers.
	 */
	@After
	public void stop()
	{
		f.close();
	}

	@Test
	public void startShowsTheFourTabs()
	{
		assertEquals(4, tw.tabbedPane.getTabCount());
		assertEquals("Common", tw.tabbedPane.getTitleAt(0));
		assertEquals("SVIFT Editor", tw.tabbedPane.getTitleAt(1));
		assertEquals("SVIFT Tree", tw.tabbedPane.getTitleAt(2));
		assertEquals("SVIFT Configurator", tw.tabbedPane.getTitleAt(3));
	}

	@Test
	public void leavingCommonTakesTheSettingsAndOpensThePort()
	{
		// The configured port list is expected as the combo box's selection.
		String port = System.getProperty("gnu.io.rxtx.SerialPorts");
		assertEquals(port, tw.portJCB.getSelectedItem());
		onEdt(() -> tw.reqIntrvFld.setText("3"));
		onEdt(() -> tw.respTmotFld.setText("7"));
		// Only leaving tab 0 copies the fields into reqIntrv, respTmot and portname and opens the
		// port.
		onEdt(() -> tw.tabbedPane.setSelectedIndex(1));
		assertEquals(3, tw.reqIntrv);
		assertEquals(7, tw.respTmot);
		assertEquals(port, tw.portname);
		assertTrue(tw.sch.isOpen());
	}

	@Test
	public void editorSendShowsTheAnswerParsedAndHex()
	{
		f.enter(1);
		onEdt(() -> {
			tw.codeFld.setText("8");	// echo
			tw.datalenFld.setText("2");
			tw.dataFld.setText("65");
			// Data is typed in decimal: 65 and 66 go out as 41 and 42 hex; the second byte is only
			// typed, and both must be sent.
			tw.dataIXup.doClick();
			tw.dataFld.setText("66");	// typed, sent without up/dn
			tw.sendB.doClick();
		});
		waitFor("parsed answer", () -> tw.textFld.getText().contains(
			"Received:\nResp HP(1) S:PHYS(1) D:PHYS(0) O:CONTR C:Echo DATA: 41 42 \n"));
		assertTrue(tw.textFld.getText().startsWith("Sent:\nReq  HP(1) S:PHYS(0) D:PHYS(1) O:CONTR C:Echo DATA: 41 42 \n"));

		onEdt(() -> {
			// Index 1 switches the text area to raw frame bytes for the same exchange.
			tw.viewJCB.setSelectedIndex(1);
			tw.sendB.doClick();
		});
		waitFor("hex answer", () -> tw.textFld.getText().contains("Received:\nea 1 1 0 1 0 8 1 41 42 86 \n"));
		assertTrue(tw.textFld.getText().startsWith("Sent:\nea 1 41 1 0 0 8 1 41 42 46 \n"));
	}

	@Test
	public void editorStartRepeatsAndCountsLossUntilStop()
	{
		// A short response timeout so lost repetitions are counted quickly.
		onEdt(() -> tw.respTmotFld.setText("3"));
		f.enter(1);
		onEdt(() -> {
			tw.rrFld.setText("2");	// one controller answers: all lost
			tw.startB.doClick();
		});
		waitFor("lost repetitions", () -> tw.getInt(tw.repcntFld) >= 2 && tw.lossFld.getText().equals("100.0"));

		onEdt(() -> {
			tw.rrFld.setText("1");
			tw.datalenFld.setText("1");
			tw.dataFld.setText("7");	// typed, sent without up/dn
			tw.startB.doClick();
		});
		waitFor("answered repetitions", () -> tw.getInt(tw.repcntFld) >= 3 && tw.lossFld.getText().equals("0.0"));
		// The Read answer is SVIFT-1's state: 'C' shows as 43 and 'A' as 41; the typed data byte 7
		// goes along with the request.
		waitFor("request and answer", () -> tw.textFld.getText().equals(
			"Sent:\nReq  HP(1) S:PHYS(0) D:PHYS(1) O:CONTR C:Read DATA: 7 \n"
			+ "Received:\nResp HP(1) S:PHYS(1) D:PHYS(0) O:CONTR C:Read DATA: 1 43 0 0 2 41 \n"));
		// Kept in a local so the wait watches the same thread after Stop.
		Thread running = tw.mdrt;
		onEdt(tw.stopB::doClick);
		waitFor("stopped", () -> !running.isAlive());
	}

	@Test
	public void configuratorReadsAndWritesAnItem()
	{
		svConfPanel cp = tw.confPanel;
		f.enter(3);
		// On entering, the Setup item of controller 1 (address 1, object 0) is read; dnbsim holds
		// 1 2 3 4 there.
		waitFor("item read on entering", () -> cp.valFld.getText().equals("1 2 3 4"));

		onEdt(() -> {
			cp.valFld.setText("a b ff");
			cp.writeB.doClick();
		});
		waitFor("write answer", () -> cp.textFld.getText().contains("Resp HP(1) S:PHYS(1) D:PHYS(0) O:CONF C:Write"));
		onEdt(() -> {
			// Cleared so only the read can fill the field again.
			cp.valFld.setText("");
			cp.readB.doClick();
		});
		waitFor("written bytes read back", () -> cp.valFld.getText().equals("a b ff"));
	}

	@Test
	public void configuratorRefusesBadValuesAndShowsErrors()
	{
		svConfPanel cp = tw.confPanel;
		f.enter(3);
		Thread last = cp.crt;
		// Lets the read started on entering finish, so no exchange is running while bad input is
		// tried.
		waitFor("item read on entering", () -> !last.isAlive());

		onEdt(() -> {
			cp.valFld.setText("1 2 zz");
			cp.writeB.doClick();
		});
		// Checked right after the click, since a refusal happens on the Swing thread with no
		// request.
		assertEquals("Not a hex byte: zz, nothing sent\n", cp.textFld.getText());
		onEdt(() -> {
			cp.valFld.setText("1 2 3 4 5 6 7 8 9");
			cp.writeB.doClick();
		});
		assertEquals("More than 8 values, nothing sent\n", cp.textFld.getText());
		// Neither refusal started a thread.
		assertSame(last, cp.crt);

		onEdt(() -> {
			// Controller 1 has two configuration items, so object 9 gets a BadObjNr error answer.
			cp.onbrFld.setText("9");
			cp.readB.doClick();
		});
		waitFor("error answer", () -> cp.textFld.getText().endsWith("\nRead caused BadObjNr\n"));
		assertEquals("1 2 3 4 5 6 7 8 9", cp.valFld.getText());

		onEdt(() -> {
			// No controller answers at address 7, so the thread waits out respTmot.
			cp.dadrFld.setText("7");	// no unit there
			cp.readB.doClick();
		});
		waitFor("no answer", () -> cp.textFld.getText().endsWith("No answer\n"));
	}
}
