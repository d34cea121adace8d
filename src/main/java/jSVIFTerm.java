/*
 * Entry point that creates a TermWin and shows it.
 */
import gui.TermWin;

public class jSVIFTerm{
	public static void main(String args[])
	{
		TermWin tw = new TermWin();
		tw.show();
	}
}
