/*
 * Holds the settings and Swing tree shared by the device nodes, along with the reference to the
 * request thread, and forwards frame I/O and UI helpers to a tree_owner. buildTreePanel must run
 * before buildTree, because buildTree fills the split pane that buildTreePanel creates. The root
 * is a serialPortNode, and its right pane is the one shown first.
 */
package brarovan;

import wellano.denibData;
import wellano.frameData;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class tree_parent
{
    /**
     * Replaced by start and by the port node's buttons, each of which stops the old thread or
     * checks for one first.
     */
    public reqThread requester;
    public int prot_level;
    public int reqIntrv;
    public int respTmot;
    public int default_dmod;
    public int default_dmod_bcst;   //defaults
    public generalNode dnbRootNode;
    public JTree dnbTree;
    public DefaultTreeModel dnbTreeModel;
    public JSplitPane treeTabSplitPane;
    public String portname;
    public tree_owner to;
    public Component mwin;

    public tree_parent(tree_owner app_parent, Component mainwin, String portstr) 
    { 
	to = app_parent; mwin = mainwin; portname = portstr;
	// Defaults are relative addressing, reqIntrv 5, respTmot 20 and prot_level 1; node requests
	// send prot_level as hpnr.
	default_dmod = denibData.AMOD_RELP;  //relative
	default_dmod_bcst = denibData.AMOD_BCST;
	reqIntrv = 5;
	respTmot = 20;
	prot_level = 1;
    }

    public void start()
	{ //restart req thread
	    // The old thread is told to stop before its replacement is created, so it ends its
	    // polling.
	    if (requester != null) requester.stoppit();
	    requester = new reqThread(this);
	    requester.start();
	}

    public frameData readFrame(frameData f) { return to.readFrame(f); }

    public void writeFrame(frameData f) { 
	// A null frame is logged and dropped, never passed to the owner.
	if (f == null) {
	    System.out.println ("tree_parent: sending null");
	    return;
	}
	to.writeFrame(f); 
    }

    public boolean outputFinished() { return to.outputFinished(); }

    public ImageIcon loadImageIcon(String path) { return to.loadImageIcon(path);}

    public JPanel getDummy(Dimension d) { return to.getDummy(d); }

    public void printHexData(int data[], int len) {to.printHexData(data, len);}

    public void buildTree()
	{
	    dnbRootNode = new serialPortNode(this, portname);
    
	    dnbTreeModel = new DefaultTreeModel(dnbRootNode);
	    dnbTree = new JTree(dnbTreeModel);

	    dnbTree.setCellRenderer(new nodeRenderer());
	    dnbTree.setEditable(false);
	    dnbTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	    dnbTree.setShowsRootHandles(true);
	    dnbTree.putClientProperty("JTree.lineStyle", "Angled");
	    // Row 0 is the root, whose right pane goes into the split pane below.
	    dnbTree.setSelectionRow(0);

	    JScrollPane scrollPane = new JScrollPane(dnbTree);
	    treeTabSplitPane.setLeftComponent(scrollPane);
	    treeTabSplitPane.setRightComponent(dnbRootNode.getRightPane());
	}

    public JSplitPane buildTreePanel()
	{
	    //direct left-right comp
	    treeTabSplitPane = 
		new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	    treeTabSplitPane.setOneTouchExpandable(true);
	    treeTabSplitPane.setContinuousLayout(true);
	    treeTabSplitPane.setDividerLocation(0.4);

	    buildTree();

	    return treeTabSplitPane;
	}
}
