/*
 * Drives the tree tab end to end against the two-controller bus kept by dnbsim. One window is
 * shared by the whole class: it is opened on tab 2 and controller 1 is selected until its ten
 * objects show. Each test selects a node, polls until the values the node fetched appear in its
 * widgets, then checks them and clicks widgets that send commands. Expected texts and numbers
 * follow the state dnbsim holds for controller 1. Commands change that state, and later requests
 * see the change.
 */
package brarovan;

import static gui.termFixture.onEdt;
import static gui.termFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.termFixture;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import wellano.denibData;

public class treeTest
{
	/**
	 * Created once in start and closed in stop, so every test sees the same window and bus state.
	 */
	static termFixture f;
	static tree_parent tp;

	@BeforeClass
	public static void start()
	{
		f = new termFixture();
		tp = f.tw.tp;
		f.enter(2);
		// One child per controller, addresses 1 and 2.
		waitFor("both controllers", () -> tp.dnbRootNode.getChildCount() == 2);
		select(find("1: SVIFT-1"));
		waitFor("the objects of controller 1", () -> find("1: SVIFT-1").getChildCount() == 10);
	}

	@AfterClass
	public static void stop()
	{
		f.close();
	}

	/**
	 * Depth-first search over the whole tree by display text; the first match wins and null means
	 * no node has that text.
	 */
	static generalNode find(String name)
	{
		Enumeration<TreeNode> e = tp.dnbRootNode.depthFirstEnumeration();
		while (e.hasMoreElements())
		{
			TreeNode n = e.nextElement();
			if (name.equals(n.toString()))
				return (generalNode) n;
		}
		return null;
	}

	static void select(generalNode n)
	{
		// Runs on the Swing thread like a user's click, while the waits poll from the test thread.
		onEdt(() -> tp.dnbTree.setSelectionPath(new TreePath(n.getPath())));
	}

	@Test
	public void portNodeFindsBothControllersAndLogsMessages()
	{
		serialPortNode port = (serialPortNode) tp.dnbRootNode;
		assertEquals("1: SVIFT-1", port.getChildAt(0).toString());
		assertEquals("2: SVIFT-2", port.getChildAt(1).toString());
		select(port);
		onEdt(() -> port.viewJcb.setSelectedIndex(1));	// All
		PrintStream out = System.out;
		// Captures the hex lines printed for each frame read; the finally restores the real stream
		// even when a wait times out.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			waitFor("a received message", () -> port.textArea.getText().startsWith("<< "));
			waitFor("a sent message", () -> port.textArea.getText().startsWith(">> "));
		}
		finally
		{
			// The capture is matched after restoring; a line such as "ea 1 1 0 1 0 8 1 41 42 86 "
			// fits the pattern: header, MEB 1, bytes, trailing space.
			System.setOut(out);
		}
		// every frame read is printed in hex: header, MEB 1, ..., checksum
		assertTrue(printed.toString(), Pattern.compile("(?m)^e[0-9a-f] 1( [0-9a-f]{1,2})+ $").matcher(printed.toString()).find());
		// Stop keeps the log from growing while it is checked; Start right after resumes polling
		// for the later tests.
		onEdt(port.stopButt::doClick);
		String log = port.textArea.getText();
		onEdt(port.startButt::doClick);
		// The tree addresses controllers by relative position, so requests go to RELP and answers
		// come back from RELP sources.
		assertTrue(log, log.contains("\n  Req  HP(1) S:PHYS(0) D:RELP("));
		assertTrue(log, log.contains("\n  Resp HP(1) S:RELP("));
	}

	@Test
	public void controllerNodeShowsStatusObjectsAndEcho()
	{
		contrNode c = (contrNode) find("1: SVIFT-1");
		select(c);
		// The texts match the Read state dnbsim returns for SVIFT-1: CHAINC, 'C', EPWRON, sequence
		// 0, then 2 and 'A' shown together as "2A".
		waitFor("controller status", () -> c.cType.getText().equals("Chain Controller"));
		assertEquals("C", c.hRev.getText());
		assertEquals("2A", c.oRev.getText());
		assertEquals("OK Power up", c.leCod.getText());
		assertEquals("0", c.leSeq.getText());
		List<String> names = new ArrayList<>();
		for (int i = 0; i < c.getChildCount(); i++)
			names.add(c.getChildAt(i).toString());
		assertEquals(Arrays.asList("Notes", "Events", "Alarms", "Relays", "Heater", "Supply",
				"Inputs", "Pump", "Room", "SVIFT sim 1.0"), names);

		onEdt(() -> {
			c.eData.setText("ping");
			c.echoButt.doClick();
		});
		waitFor("echo", () -> c.eData.getText().equals("ping"));

		// 60 characters; the wait expects only the first DATALEN of them back.
		String text = "0123456789".repeat(6);	// more than a data field holds
		onEdt(() -> {
			c.eData.setText(text);
			c.echoButt.doClick();
		});
		waitFor("echo of a full data field", () -> c.eData.getText().equals(text.substring(0, denibData.DATALEN)));
	}

	@Test
	public void nvstrReadsTheStreamAndSendsAnEditedText()
	{
		nvstrNode n = (nvstrNode) find("Notes");
		select(n);
		// "Hello, DNB bus!" has 15 characters plus the closing 0 byte, shown as $00, which makes
		// the size 16.
		waitFor("stream read", () -> n.tdata.getText().equals("Hello, DNB bus!$00")
				&& n.statusField.getText().isEmpty());
		assertEquals("16", n.sizeField.getText());

		onEdt(() -> {
			n.tdata.setText("Hi there, SVIFT!");
			n.sendButton.doClick();
		});
		// The new text is 16 characters, exactly the stream size, so both counters are expected to
		// reach 16.
		waitFor("written and read again", () -> n.wrctr == 16 && n.rdctr == 16
				&& n.statusField.getText().isEmpty());
		onEdt(() -> {
			// Clearing first means the wait can only pass on text read back from the device.
			n.tdata.setText("");
			n.readButton.doClick();
		});
		waitFor("the new text read", () -> n.tdata.getText().equals("Hi there, SVIFT!"));
	}

	@Test
	public void evflbShowsTheDeviceStateAndDisablesABit()
	{
		evflbNode n = (evflbNode) find("Events");
		select(n);
		// The boxes mirror dnbsim's Events bytes 0x0f 0x05 0x01 0x02: stat bits 0 to 3 set, evts
		// bits 0 and 2, aMasks bit 0, bMasks bit 1.
		waitFor("bit names and state", () -> n.bitNames[7].getText().equals("Event 7")
				&& n.stat[3].isSelected());
		assertEquals("Event 0", n.bitNames[0].getText());
		assertTrue(n.stat[0].isSelected() && !n.stat[4].isSelected());
		assertTrue(n.evts[0].isSelected() && !n.evts[1].isSelected() && n.evts[2].isSelected());
		assertTrue(n.aMasks[0].isSelected() && !n.aMasks[1].isSelected());
		assertTrue(n.bMasks[1].isSelected() && !n.bMasks[0].isSelected());

		onEdt(n.stat[3]::doClick);	// untick Enabled
		int r = n.rqctr;
		// Passes once no command is pending and rqctr has moved more than two past its value at
		// the click, or dropped below it, so the box reflects a fresh read.
		waitFor("status read after the command", () -> n.cmd == null && (n.rqctr > r + 2 || n.rqctr < r));
		assertFalse(n.stat[3].isSelected());
	}

	@Test
	public void roflbShowsFlagsNamesAndAlarm()
	{
		roflbNode n = (roflbNode) find("Alarms");
		select(n);
		waitFor("bit names and flags", () -> n.bitNames[7].getText().equals("Alarm 7")
				&& n.act[0].isSelected());
		assertTrue(!n.act[1].isSelected() && n.aMasks[0].isSelected() && !n.aMasks[1].isSelected());
		assertTrue(n.bMasks[1].isSelected() && !n.bMasks[0].isSelected());
		// active under the A mask: alarm
		assertEquals(2, n.alarmLvl);
		// Alarm bit 0 is active and set in the A mask (bytes 0x01 0x01 0x02), and the parent
		// controller is expected to carry the same level 2.
		assertEquals(2, ((generalNode) n.getParent()).alarmLvl);
	}

	@Test
	public void outbShowsOutputsAndTogglesAControllableOne()
	{
		outbNode n = (outbNode) find("Relays");
		select(n);
		// Relays bytes 0x01 0x0f: output 0 on, A-mask bits 0 to 3 set, bit 4 clear.
		waitFor("names and outputs", () -> n.bitNames[7].getText().equals("Relay 7")
				&& n.aMasks[3].isSelected());
		assertTrue(n.act[0].isSelected() && !n.act[1].isSelected() && !n.aMasks[4].isSelected());

		onEdt(n.act[1]::doClick);
		// The wait needs bit 1 (value 2) in the device-reported value, not only the ticked box.
		waitFor("output 1 set on the device", () -> (n.val & 2) != 0);
		assertTrue(n.act[1].isSelected());
	}

	@Test
	public void x4stctlShowsAndSetsTheState()
	{
		x4stctlNode n = (x4stctlNode) find("Heater");
		select(n);
		// Heater starts in state 1, so act[1] is set and statNames lists the four LEVELS names.
		waitFor("state names and state", () -> n.statNames[3].getText().equals("Auto")
				&& n.act[1].isSelected());
		assertEquals("Off", n.statNames[0].getText());

		onEdt(n.act[3]::doClick);
		// State 3 must come back from the device, and state 1 must no longer be selected.
		waitFor("state 3 set by the device", () -> n.act[3].isSelected() && !n.act[1].isSelected());
	}

	@Test
	public void nstctlLearnsTheStatesAndSetsOne()
	{
		nstctlNode n = (nstctlNode) find("Pump");
		select(n);
		// Pump holds [3, 1]: three states, current state 1.
		waitFor("state names and state", () -> n.nstates == 3
				&& n.statNames[2].getText().equals("Service") && n.act[1].isSelected());
		assertEquals("Stop", n.statNames[0].getText());

		onEdt(n.act[2]::doClick);
		waitFor("state 2 set by the device", () -> n.act[2].isSelected() && !n.act[1].isSelected());
	}

	@Test
	public void x8rosanShowsValueAndUnit()
	{
		x8rosanNode n = (x8rosanNode) find("Supply");
		select(n);
		waitFor("value", () -> n.valFld.getText().equals("23.0"));
		assertEquals("Volts", n.sortLabel.getText());
	}

	@Test
	public void x8rosbnShowsDecimalAndHex()
	{
		x8rosbnNode n = (x8rosbnNode) find("Inputs");
		select(n);
		// 0xa5 is 165 decimal, so both forms of the one Inputs byte are shown.
		waitFor("value", () -> n.valFld.getText().equals("165(dec), A5(hex)"));
	}

	@Test
	public void groupMembersAnswerThroughTheGroup()
	{
		groupNode g = (groupNode) find("Room");
		select(g);
		// Room holds two members in dnbsim: Fan and Temp.
		waitFor("members", () -> g.getChildCount() == 2);
		assertEquals("Fan", g.getChildAt(0).toString());
		x8rosanNode t = (x8rosanNode) g.getChildAt(1);
		assertEquals("Temp", t.toString());
		select(t);
		// dnbsim answers a member only inside a Start request to its group, so this value shows
		// the wrapped path working.
		waitFor("member value", () -> t.valFld.getText().equals("25.0"));
		assertEquals("Centigrades", t.sortLabel.getText());
	}
}
