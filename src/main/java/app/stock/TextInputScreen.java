/*
 * A MIDP TextBox that edits a ProxyView's text, starting from getText with the maximum size taken
 * from getValue. OK writes the text back, calls the target listener's onValueChanged, and returns
 * to returnScreen in full-screen mode. Cancel returns without any change.
 */
package app.stock;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputScreen extends TextBox implements CommandListener {
	private Command okCommand;
	private Command cancelCommand;
	private Displayable returnScreen;
	private Display display;
	private ProxyView target;

	public TextInputScreen(ProxyView target, Displayable returnScreen, Display display) {
		// Constraint 0 is TextField.ANY. Command type 4 is OK and type 3 is CANCEL. The initial
		// size of 100 is replaced by the target's value.
		super("\u8bf7\u8f93\u5165", "", 100, 0);
		okCommand = new Command("\u786e\u8ba4", 4, 1);
		cancelCommand = new Command("\u53d6\u6d88", 3, 2);

		this.target = target;
		((TextBox)this).setMaxSize(this.target.getValue());
		((TextBox)this).setString(this.target.getText());
		this.returnScreen = returnScreen;
		this.display = display;
		((Displayable)this).addCommand(okCommand);
		((Displayable)this).addCommand(cancelCommand);
		((Displayable)this).setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if(((Object)command).equals(okCommand)) {
			target.setText(((TextBox)this).getString());
			target.listener.onValueChanged(target, ((TextBox)this).getString());
			// The OK path needs returnScreen to be a Canvas, since it is cast before being shown.
			Canvas canvas = (Canvas)returnScreen;
			canvas.setFullScreenMode(true);
			display.setCurrent(canvas);
			return;
		}

		if(((Object)command).equals(cancelCommand)) {
			display.setCurrent(returnScreen);
		}
	}
}
