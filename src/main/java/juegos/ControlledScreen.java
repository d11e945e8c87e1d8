package juegos;

/**
 * Each screen gets the controller that owns it, so the screen can switch pages itself.
 */
public interface ControlledScreen {
	//función que permite enviar el observador a otro ventana (pantalla)
	public void setScreenParent(ScreensController screenPage);
}
