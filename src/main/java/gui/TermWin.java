/*
 * Builds the main Swing window of a serial-line message terminal with four tabs: Common settings,
 * a message editor, an object tree and a configurator. The window owns the SerialConnHandler and
 * passes it to frame reads and writes, to tree_parent and to the request threads. stateChanged
 * drives the lifecycle: leaving a tab stops that tab's worker thread or applies its settings, and
 * entering a tab starts the tab's work. The editor keeps header values in text fields and up to
 * MAX_DATASIZ data values in the data array, one shown at a time. Button handlers start single or
 * repeated request threads that are handed this window.
 */
package gui;

import wellano.SerialConnHandler;
import wellano.denibData;
import wellano.frameData;
import wellano.frameSerialHandler;
import wellano.msgData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import misc.multiDnbReqThread;
import misc.sglDnbReqThread;

import brarovan.reqThread;
import brarovan.tree_owner;
import brarovan.tree_parent;

/**
 * Acts as its own listener for menu, button and tab events, and as the tree_owner handed to
 * tree_parent.
 */
public class TermWin extends JFrame implements MouseListener, KeyListener, ActionListener, ChangeListener, tree_owner
{
	String appName;
	
	// top components
	JMenuBar menuBar;
	JMenu fileMenu;
	JMenu settingsMenu;
	JMenu aboutMenu;
	JMenuItem fileMenu_Exit;
	JMenu settingsMenu_Port;
	JMenuItem[] portMenuItems;
	
	JTabbedPane tabbedPane;
	
	// content components
	Box dnbBox;
	JPanel dnbPanel, dnbTreePanel, comPanel;
	svConfPanel confPanel;
	
	/**
	 * Values match the order in which the constructor adds the tabs, so they can be compared
	 * directly with tabbedPane.getSelectedIndex().
	 */
	int oldTPstate; // settings: 0, dnb: 1, tree: 2, config: 3
	
	public tree_parent tp;
	
	public SerialConnHandler sch;

	// Com Variables
	public String portname;
	/**
	 * Both intervals are in units of 100 ms, so the defaults of 2 and 10 mean 200 ms and 1 s; the
	 * values reach tp only when the tree tab is entered.
	 */
	public int reqIntrv;
	public int respTmot;
	public int default_dmod = denibData.AMOD_PHYS;
	public int default_dmod_bcst = denibData.AMOD_BCST;
	JComboBox portJCB;
	JTextField reqIntrvFld;
	JTextField respTmotFld;
	
	// DNB components
	public static final int MAX_DATASIZ = 8;
	String[] viewJCB_strings = { "Parsed", "Hex" };
	JComboBox viewJCB;
	// HeaderBox
	public JCheckBox reqFlg, seqFlg, chkFlg;
	public JTextField hpnrFld, dmodFld, dadrFld, smodFld, sadrFld, otypFld, onbrFld, codeFld, sqnrFld, datalenFld;
	
	public JTextField dataFld;
	JButton dataIXup, dataIXdn;
	JLabel dataIX;
	/**
	 * dataix indexes data, and the up/down handlers keep it within 0 to MAX_DATASIZ-1 (0..7).
	 */
	public int datalen, dataix;
	public int[] data;
	
	public int repcnt;
	public int rr;
	public double loss;
	public JTextField repcntFld, lossFld, rrFld;
	JButton	startB, stopB, sendB;
	public JTextArea textFld;
	sglDnbReqThread sdrt;
	multiDnbReqThread mdrt;


	///// Methods ////////////////////////////////////////////////////////////////
							
	// create GUI
	public TermWin()
	{
		appName = "SVIFTerm";
		sch = new SerialConnHandler();

		reqIntrv = 2; // *100ms
		respTmot = 10; // *100ms
		
		rr = 1;
		
		// data array
		datalen = 0;
		dataix = 0;
		data = new int[MAX_DATASIZ];
		// portname has not been assigned yet at this point; tp.portname is set again when the
		// Common tab is left with a new selection.
		tp = new tree_parent(this, this, portname);
		
		JPanel mainPanel = new JPanel();
		
		// top components
		menuBar = new JMenuBar();
		this.setJMenuBar(menuBar);
		fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		fileMenu_Exit = new JMenuItem("Exit");
		fileMenu_Exit.setMnemonic(KeyEvent.VK_X);
		fileMenu_Exit.addActionListener(this);
		fileMenu.add(fileMenu_Exit);
		menuBar.add(fileMenu);

		// aboutMenu
		aboutMenu = new JMenu("About");
		aboutMenu.setMnemonic(KeyEvent.VK_A);
		menuBar.add(aboutMenu);

		// Content
		tabbedPane = new JTabbedPane();
		// buildComPanel does not use its Filler argument, so this size has no effect on the
		// layout.
		Dimension tab_size = tabbedPane.getSize();
		buildComPanel(new Box.Filler(new Dimension(), tab_size, tab_size));
		tabbedPane.addTab("Common", null, comPanel, "common variables");
		
		buildDnbPanel();
		tabbedPane.addTab("SVIFT Editor", null, dnbPanel, "SVIFT message terminal");
		
		// Add panel to tabbed pane
		dnbTreePanel = new JPanel();
		tp.treeTabSplitPane = tp.buildTreePanel();
		tabbedPane.addTab("SVIFT Tree", null, tp.treeTabSplitPane, "SVIFT object tree of multiple controllers");
		
		// Add panel to tabbed pane
		confPanel = new svConfPanel(this);
		tabbedPane.addTab("SVIFT Configurator", null, confPanel, "modify SVIFT unit configuration");
		
		// Selecting index 0 before the change listener is added raises no stateChanged, so
		// oldTPstate is set by hand to match.
		tabbedPane.setSelectedIndex(0);
		oldTPstate = 0;
		
		// Add the tabbed pane to this panel.
		tabbedPane.setPreferredSize(new Dimension(800, 500));
		tabbedPane.addChangeListener(this);
		mainPanel.add(tabbedPane);
		setContentPane(mainPanel);

		
		// ////////////////// finish GUI init ///////////////////////////////////
		reqFlg.setSelected(true); // default request
		datalenFld.setText(""+datalen);
		// With amount 0 this stores the still-empty data field as 0 in data[0] and sets the label
		// to Data[0].
		chgDataIX(+0);
		hpnrFld.setText(""+1);
		dmodFld.setText(""+0);
		dadrFld.setText(""+1);
		smodFld.setText(""+0);
		sadrFld.setText(""+0);
		otypFld.setText(""+0);
		onbrFld.setText(""+0);
		codeFld.setText(""+0);
		sqnrFld.setText(""+0);
		repcntFld.setText(""+repcnt);
		rrFld.setText(""+rr);
		lossFld.setText(""+loss);
		
		pack();
	}

	// load image icon
	public ImageIcon loadImageIcon(String resnam) {
		byte[] buff;
	    // A missing resource, an empty file and a read error each print a message and return null,
	    // so callers must handle a null icon.
	    InputStream istrm = ClassLoader.getSystemResourceAsStream(resnam);
	    if (istrm == null) {
	      System.out.println("Did not find: " + resnam);
	      return null;
	    }
	    // try-with-resources on the existing variable closes the stream on both the success and
	    // the error path.
	    try (istrm) {
	      if ((buff = istrm.readAllBytes()).length > 0) return (new ImageIcon(buff));
	      else
	        System.out.println("Empty file: " + resnam);
	    } catch (IOException e) {
	      System.out.println(resnam + " read error: " + e);
	    }
	    return null;
	  }
	
	// build common property panel
	public void buildComPanel(Box.Filler dummy)
	{
		comPanel = new JPanel(new BorderLayout());
		// Com panel
		JPanel centerPanel = new JPanel();
		
		// Both panels use one column, so the nth field added lines up with the nth label in the
		// neighbouring panel.
		JPanel tfPanel = new JPanel(new GridLayout(0,1));
		JPanel lblPanel = new JPanel(new GridLayout(0,1));
		
		// port name
		portJCB = new JComboBox(sch.portNames);
		addFldAndLabel(tfPanel, lblPanel, " Serial Port", portJCB);
		
		// send interval
		reqIntrvFld = new JTextField(""+reqIntrv, 5);
		addFldAndLabel(tfPanel, lblPanel, " Send Interval (*100ms)", reqIntrvFld);
		
		// response timeout
		respTmotFld = new JTextField(""+respTmot, 5);
		addFldAndLabel(tfPanel, lblPanel, " Response Timeout (*100ms)", respTmotFld);
		
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		centerPanel.add(tfPanel);
		centerPanel.add(lblPanel);
		centerPanel.setBorder(BorderFactory.createTitledBorder("Commmon Variables"));
		comPanel.add(centerPanel, BorderLayout.CENTER);
		
		// add again some dummy space for arrangement
		Dimension dim = new Dimension(150,150);
		// The four 150x150 dummies on the borders keep the settings block centred and smaller than
		// the tab.
		comPanel.add(getDummy(dim), BorderLayout.NORTH);
		comPanel.add(getDummy(dim), BorderLayout.SOUTH);
		comPanel.add(getDummy(dim), BorderLayout.WEST);
		comPanel.add(getDummy(dim), BorderLayout.EAST);
	}

	// get dummy panel for layout reasons
	public JPanel getDummy(Dimension dim)
	{
		JPanel panel = new JPanel();
		// Only the preferred size varies; the 5x5 minimum and 500x500 maximum let layouts shrink
		// or stretch the spacer.
		Dimension maxSize = new Dimension(500,500);
		Dimension minSize = new Dimension(5,5);
		
		panel.setMinimumSize(minSize);
		panel.setPreferredSize(dim);
		panel.setMaximumSize(maxSize);
		
		return panel;
	}

	// build message / dnb panel
	public void buildDnbPanel()
	{
		// input panels on the left, text area in the center, controls below
		dnbPanel = new JPanel();
		dnbPanel.setLayout(new BorderLayout());
		
		// left panel: contains header data and data
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		
		// header panel
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
		headerPanel.setBorder(BorderFactory.createTitledBorder("Header"));
		
		// create checkboxes
		reqFlg = new JCheckBox("Request");
		headerPanel.add(reqFlg);
		seqFlg = new JCheckBox("Use seq code");
		headerPanel.add(seqFlg);
		chkFlg = new JCheckBox("Use dnb chksum");
		headerPanel.add(chkFlg);
		
		// composite of panel with textfields and panel with labels
		JPanel tfPanel = new JPanel(new GridLayout(0,1));
		JPanel lblPanel = new JPanel(new GridLayout(0,1));
		
		// 3x3 texfields and labels
		hpnrFld = new JTextField(5);
		addFldAndLabel(tfPanel, lblPanel, "HPNR", hpnrFld);
		dmodFld = new JTextField(5);
		addFldAndLabel(tfPanel, lblPanel, "DMOD", dmodFld);
		dadrFld = new JTextField(5);
		addFldAndLabel(tfPanel, lblPanel, "DADR", dadrFld);
		smodFld = new JTextField(5);
		addFldAndLabel(tfPanel, lblPanel, "SMOD", smodFld);
		sadrFld = new JTextField(5);
		addFldAndLabel(tfPanel, lblPanel, "SADR", sadrFld);
		otypFld = new JTextField(5);
		addFldAndLabel(tfPanel, lblPanel, "OTYP", otypFld);
		onbrFld = new JTextField(5);
		addFldAndLabel(tfPanel, lblPanel, "ONBR", onbrFld);
		codeFld = new JTextField(5);
		addFldAndLabel(tfPanel, lblPanel, "CODE", codeFld);
		sqnrFld = new JTextField(5);
		addFldAndLabel(tfPanel, lblPanel, "SQNR", sqnrFld);
		
		JPanel inputPanel = new JPanel(new GridLayout(1,0));
		inputPanel.add(tfPanel);
		inputPanel.add(lblPanel);
		headerPanel.add(inputPanel);
		leftPanel.add(headerPanel);
		
		// data panel
		tfPanel = new JPanel(new GridLayout(0,1));
		lblPanel = new JPanel(new GridLayout(0,1));
		datalenFld = new JTextField(5);
		addFldAndLabel(tfPanel, lblPanel, "Len", datalenFld);
		dataFld = new JTextField(5);
		// dataIX sits beside the single data field and shows which data[] slot that field is
		// editing.
		dataIX = new JLabel(" ");
		tfPanel.add(dataFld);
		lblPanel.add(dataIX);
		dataIXup = new JButton("up");
		dataIXup.addActionListener(this);
		tfPanel.add(dataIXup);
		dataIXdn = new JButton("dn");
		dataIXdn.addActionListener(this);
		lblPanel.add(dataIXdn);
		
		JPanel dataPanel = new JPanel(new GridLayout(1,0));
		dataPanel.setBorder(BorderFactory.createTitledBorder("Data"));
		dataPanel.add(tfPanel);
		dataPanel.add(lblPanel);
		
		leftPanel.add(dataPanel);
		
		// add to dnbPanel
		dnbPanel.add(leftPanel, BorderLayout.WEST);
		textFld = new JTextArea();
		dnbPanel.add(textFld, BorderLayout.CENTER);
		
		// south panel
		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
		
		// view panel
		JPanel viewPanel = new JPanel();
		viewPanel.setLayout(new BoxLayout(viewPanel, BoxLayout.X_AXIS));
		viewPanel.setBorder(BorderFactory.createTitledBorder("View"));
		// Index 0 ("Parsed") and 1 ("Hex") select the output format used in printMsg.
		viewJCB = new JComboBox(viewJCB_strings);
		viewPanel.add(viewJCB);
		southPanel.add(viewPanel);
		
		// repetitive panel
		JPanel repPanel = new JPanel();
		repPanel.setLayout(new BoxLayout(repPanel, BoxLayout.X_AXIS));
		repPanel.setBorder(BorderFactory.createTitledBorder("Repetitve"));
		repPanel.add(new JLabel("Rep.count: "));
		repcntFld = new JTextField(5);
		repPanel.add(repcntFld);
		repPanel.add(new JLabel("Loss (%): "));
		lossFld = new JTextField(5);
		repPanel.add(lossFld);
		repPanel.add(new JLabel("R/R: "));
		rrFld = new JTextField(5);
		repPanel.add(rrFld);
		startB = new JButton("Start");
		startB.addActionListener(this);
		repPanel.add(startB);
		stopB = new JButton("Stop");
		stopB.addActionListener(this);
		repPanel.add(stopB);
		southPanel.add(repPanel);
		
		// single panel
		JPanel sglPanel = new JPanel();
		sglPanel.setLayout(new BoxLayout(sglPanel, BoxLayout.X_AXIS));
		sglPanel.setBorder(BorderFactory.createTitledBorder("Single"));
		sendB = new JButton("Send");
		sendB.addActionListener(this);
		sglPanel.add(sendB);
		southPanel.add(sglPanel);
		dnbPanel.add(southPanel, BorderLayout.SOUTH);
	}

	// additional layout helper function
	public void addFldAndLabel(JPanel tfPanel, JPanel lblPanel, String label, Component field)
	{
		JLabel lbl = new JLabel(label);
		
		tfPanel.add(field);
		lblPanel.add(lbl);
	}

	// box with component and label side by side
	public Box makeLabeledComp(String label, Component comp)
	{
		Box tmp = new Box(BoxLayout.X_AXIS);
		JLabel lab = new JLabel(label);
		
		tmp.add(comp);
		tmp.add(lab);
		
		return tmp;
	}

	// read frame
	public frameData readFrame(frameData fd)
	{
		// A null argument makes a new frameData; null is returned when
		// frameSerialHandler.readFrame reports failure, so callers must check the result.
		if(fd == null) fd = new frameData();
		if(frameSerialHandler.readFrame(fd, sch))
			return fd;
		else
			return null;
	}

	// write frame
	public void writeFrame(frameData fd)
	{
		if(fd == null)
		{
			System.out.println("tree_parent: sending null");
			return;
		}
		// encode is called before the write, and only the first rawdatano entries of rawdata are
		// passed to sch.write; a write error is printed and not rethrown.
		fd.encode();
		try
		{
			sch.write(fd.rawdata, fd.rawdatano);
		}
		catch(IOException ioe)
		{
			System.out.println("Write error: " + ioe.getMessage());
		}
	}
	
	// return whether output is finished
	public boolean outputFinished()
	{
		return sch.outputFinished();
	}

	// tab state changed
	public void stateChanged(ChangeEvent e)
	{
		if(e.getSource() instanceof JTabbedPane)
		{
			// when leaving the settings tab, check if the port has changed
			// and rebuild the tree if so, then reopen the connection.
			// when entering the tree tab, start the requester thread,
			// when leaving it, stop the requester thread
			int tpIX = tabbedPane.getSelectedIndex();

			// Handles the tab being left first, so its thread is stopped or its settings applied
			// before the new tab starts work.
			switch(oldTPstate)
			{
			// settings 
			case 0:
				// Leaving Common rebuilds the tree for a changed port, reads both intervals
				// (non-numeric text becomes 0 via getInt) and always closes and reopens the
				// connection; an open failure is only printed.
				String new_portname = (String)portJCB.getSelectedItem();
			
				if(new_portname != portname)
				{
					portname = new_portname;
					tp.portname = portname;
					tp.buildTree();
				}
				reqIntrv = getInt(reqIntrvFld);
				respTmot = getInt(respTmotFld);
				
				sch.closeConn();
				try {
					sch.openConn(appName, portname);
				} catch (IOException e1) {
					System.out.println(e1.getMessage());
				}
				break;
			// dnb
			case 1:
				// Both editor threads are stopped and cleared, so a running repetitive send ends
				// whenever the editor tab is left.
				if(sdrt != null)
				{
					sdrt.stoppit();
					sdrt = null;
				}
				if(mdrt != null)
				{
					mdrt.stoppit();
					mdrt = null;
				}
				break;
			// tree
			case 2:
				// The stopped requester is left in tp.requester; entering the tree tab replaces it
				// with a new thread.
				if(tp.requester != null)
					tp.requester.stoppit();
				break;
			// config
			case 3:
				confPanel.leave();
				break;
			}

			// entering the new tab
			switch(tpIX)
			{
			// settings 
			case 0:
				reqIntrvFld.setText(""+reqIntrv);
				respTmotFld.setText(""+respTmot);
				break;
			// tree
			case 2:
				// The current intervals are copied into tp before the requester starts, so changes
				// on the Common tab take effect here.
				tp.reqIntrv = reqIntrv;
				tp.respTmot = respTmot;
				tp.requester = new reqThread(tp);
				tp.requester.start();
				break;
			// config
			case 3:
				confPanel.enter();
				break;
			}
			// save old state
			oldTPstate = tpIX;
		}
	}
	
	
	// change data index
	public void chgDataIX(int amt)
	{		
		// The visible value is stored before the index moves, so edits are not lost; with amt 0 it
		// only commits. Example: dataix 2, field "7", amt +1 gives data[2]=7, dataix 3, and the
		// field then shows data[3].
		data[dataix] = getInt(dataFld);
		// change index
		dataix += amt;
		// No bounds check is done here; the up/down handlers keep dataix in range before calling.
		dataFld.setText(""+data[dataix]);
		dataIX.setText("Data["+dataix+"]");
	}

	// read out integer in text field
	public int getInt(JTextComponent tf)
	{
		int res;
		try
		{
			// parseInt does not trim, so "", " 5" and "12a" all give 0 and are not reported as
			// errors.
			res = Integer.parseInt(tf.getText());
		}
		catch (NumberFormatException nfe)
		{
			res = 0;
		}
		
		return res;
	}

	// print msgData
	public void printMsg(msgData md)
	{
		String out;
		// Parsed view prints the decoded message text, Hex view the raw frame bytes as produced by
		// printHexDataStr.
		if(viewJCB.getSelectedIndex() == 0)
			out = md.dd.getMsgStr() + "\n";
		else
			out = printHexDataStr(md.fd.rawdata, md.fd.rawdatano);
		textFld.append(out);
	}
	
	public void printHexData(int[] data, int len)
	{
		System.out.print(printHexDataStr(data, len));
	}

	// print hex data to string
	public String printHexDataStr(int[] data, int len)
	{
		String out = "";
		
		// Values are written without zero padding and each is followed by a space, e.g. {10, 3}
		// gives "a 3 \n".
		for(int i = 0 ; i < len; i++)
		{
			out += Integer.toHexString(data[i]) + " ";
		}
		out += "\n";
		
		return out;
	}
	
	// Listeners //////////////////////////////////////////////////////////////////////
	/**
	 * process action events
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();

		// forward to configurator panel
		if(oldTPstate == 3)
		{
			confPanel.handleActionEvent(e);
		}

		if(src instanceof JMenuItem)
		{
			// File --> Exit
			if(src == fileMenu_Exit)
			{
				exitTerm();
			}
			
			// Settings --> Port
			int listLen = portMenuItems.length;
			for(int i = 0; i < listLen; i++)
			{
				// Choosing a port item closes the connection, takes the name at the same index in
				// sch.portNames, rebuilds the tree and returns at once.
				if(src == portMenuItems[i])
				{
					sch.closeConn(); // TODO is this necessary?
					portMenuItems[i].setSelected(true);
					portname = sch.portNames[i];
					tp.buildTree();
					return;
				}
			}
		}
		
		if(src instanceof JButton)
		{
			if(src == dataIXup)
			{
				// The bounds checks keep dataix within 0..MAX_DATASIZ-1, so pressing at either end
				// does nothing.
				if(dataix < MAX_DATASIZ-1)
				{
					chgDataIX(+1);
				}
			}

			if(src == dataIXdn)
			{
				if(dataix > 0)
				{
					chgDataIX(-1);
				}
			}
			
			if(src == sendB)
			{
				// connection lost?
				if(!sch.isOpen())
				{
					try
					{
						sch.openConn(appName, portname);
					}
					catch (IOException ioe)
					{
						System.out.println(ioe.getMessage());
						textFld.setText("Cannot open " + portname + ": " + ioe.getMessage());
						return;
					}
				}
				// Commits the visible data value into data[] before the thread is created with
				// this window.
				chgDataIX(+0);
				sdrt = new sglDnbReqThread(this);
				sdrt.start();
			}
			
			// start button
			if(src == startB)
			{
				// kill already running mdrt
				if(mdrt != null)
				{
					mdrt.stoppit();
					mdrt = null;
				}
				// connection lost?
				if(!sch.isOpen())
				{
					try
					{
						sch.openConn(appName, portname);
					}
					catch (IOException ioe)
					{
						System.out.println(ioe.getMessage());
						textFld.setText("Cannot open " + portname + ": " + ioe.getMessage());
						return;
					}
				}
				chgDataIX(+0);
				mdrt = new multiDnbReqThread(this);
				mdrt.start();
			}
			
			if(src == stopB)
			{
				// Stop without a running thread does nothing.
				if(mdrt != null)
				{
					mdrt.stoppit();
					mdrt = null;
				}
			}
		}
	}

	// mouse click
	public void mouseClicked(MouseEvent e)
	{
	}

	// mouse pressed
	public void mousePressed(MouseEvent e)
	{}
	
	// mouse released
	public void mouseReleased(MouseEvent e)
	{}
	
	// mouse enter
	public void mouseEntered(MouseEvent e)
	{}
	
	// mouse exit
	public void mouseExited(MouseEvent e)
	{}
	
	// key pressed
	public void keyPressed(KeyEvent e)
	{	System.out.println("Key pressed");
	}

	public void keyReleased(KeyEvent e)
	{}
	
	public void keyTyped(KeyEvent e)
	{}
	
	// exit menu item has been selected
	public void exitTerm()
	{
		// close connection
		if(sch != null)
			sch.closeConn();

		// exit program
		System.exit(0);
	}

}
