/*
 * Full-screen text entry for a NumericInputField. It copies the field's limits and text into a
 * MIDP TextBox. On OK it writes the text back and notifies the field's listener before returning
 * to the earlier canvas; Cancel only returns.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class InputTextBox extends TextBox implements CommandListener {
	private Command okCommand;
	private Command cancelCommand;
	
	private Displayable returnScreen;
	private Display display;
	private NumericInputField setting;
	
	public InputTextBox(NumericInputField settingItem, Displayable lastScreen, Display drawDisplay) {
		super("请输入", "", 100, 0);
		
		this.okCommand 		= new Command("确认", 	Command.OK, 	1);
		this.cancelCommand 	= new Command("取消", 	Command.CANCEL, 1);
		
		this.setting = settingItem;
		boolean isNumeric = this.setting.numericOnly;
		boolean isPassword = this.setting.passwordMode;
		
		// The second setConstraints replaces the first, so a field that is both numeric and
		// password ends up with PASSWORD alone.
		if (isNumeric) {
			this.setConstraints(TextField.DECIMAL);
		}
		if (isPassword) {
			this.setConstraints(TextField.PASSWORD);
		}
		this.setMaxSize(this.setting.maxLength);
		this.setString(this.setting.getText());
		
		this.returnScreen = lastScreen;
		this.display = drawDisplay;
		
		this.addCommand(okCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);
	}
	
	public final void commandAction(Command command, Displayable screen) {
		 if (command.equals(okCommand)) {
			setting.setText(this.getString());
			// The listener always receives false as its last argument here, whatever the text.
			setting.listener.onValueChanged(setting, this.getString(), false);
			 
			// returnScreen has to be a Canvas; it is put back into full-screen mode before being
			// shown.
			Canvas canvas = (Canvas) returnScreen;
			canvas.setFullScreenMode(true);
			display.setCurrent(canvas);
		}
		else if (command.equals(cancelCommand)) {
			 Canvas canvas = (Canvas) returnScreen;
	         canvas.setFullScreenMode(true);
	         display.setCurrent(canvas);
		}
	}

	/** null empties the box, as MIDP has it; MicroEmulator's TextField would take the length of null */
	public final void setString(String text) {
		super.setString(text == null ? "" : text);
	}
}
