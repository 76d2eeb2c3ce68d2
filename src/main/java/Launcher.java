import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/**
 * The main menu's "more games" item: a short message over the game, which then comes back.
 */
public final class Launcher {

	public static void launch(Display display) {
		Alert alert = new Alert(Strings.get(4), Strings.get(26), null, AlertType.INFO);
		alert.setTimeout(3000);
		display.setCurrent(alert, display.getCurrent());
	}

}
