/*
 * Step that calls a subroutine by index through Executor.callSub, labelled with the subroutine
 * name. subIndex is transient, so after deserialization it is 0 until setSubIndex sets it again;
 * name and index are not checked against each other here.
 */
package it.calnobex.logo.lang.azione;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.engine.LogoExecException;
import it.calnobex.logo.lang.Command;

import javax.swing.ImageIcon;

public class CommandCallSub extends Command {
	private static final long serialVersionUID = 1L;
	private static final transient ImageIcon ICON = new ImageIcon(Command.class.getResource("/img/medium/cmdSub.png"));
	private String subName = "";
	private transient int subIndex;
	
	public CommandCallSub(String subName) {
		this.subName = subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}
	public String getSubName() {
		return subName;
	}
	public void setSubIndex(int subIndex) {
		this.subIndex = subIndex;
	}
	public int getSubIndex() {
		return subIndex;
	}
	
	public String getText() {
		return subName;
	}

	public ImageIcon getIcon() {
		return ICON;
	}

	public void execute(Executor exe) throws LogoExecException {
		exe.callSub(subIndex);
	}	
}
