package juegos;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

//observador que guarda las pantallas del programa y muestra una a la vez
public class ScreensController extends StackPane {

	//pantallas cargadas, por su id
	private final HashMap<String, Node> pantallas = new HashMap<>();

	//carga el FXML, le paso este observador a su controlador y guardo la pantalla con su id;
	//cargar otra vez el mismo id la reemplaza, con un controlador nuevo
	public void loadScreen(String id, String file) {
		try {
			FXMLLoader cargador = new FXMLLoader(getClass().getResource(file));
			Node pantalla = cargador.load();
			((ControlledScreen) cargador.getController()).setScreenParent(this);
			// Stored only after load and setScreenParent succeed, so a failed load or a controller
			// that is not a ControlledScreen leaves the old screen with that id.
			pantallas.put(id, pantalla);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	//muestra la pantalla guardada con ese id en lugar de la que se muestra
	public void setScreen(String id) {
		// setAll removes whatever was shown, so only one screen is ever a child here.
		getChildren().setAll(pantallas.get(id));
	}
}
