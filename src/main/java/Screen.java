import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Where the player types the name that the best-scores board records.
 */
public final class Screen extends TextBox implements CommandListener {

	private final Display display;
	private final GameScreen game;

	public Screen(Display display, GameScreen game) {
		super(Strings.get(16), "", 12, TextField.ANY);
		this.display = display;
		this.game = game;
		addCommand(new Command(Strings.get(25), Command.OK, 1));
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable d) {
		// An empty name is not taken: the box stays.
		if (getString().trim().length() == 0) {
			return;
		}
		game.showMainMenu();
		display.setCurrent(game);
	}

}
