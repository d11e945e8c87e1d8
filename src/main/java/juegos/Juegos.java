package juegos;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class Juegos extends Application {

	//ventana vinculada con el FXML
	public static String menuID = "menu";
	public static String menuFile = "Menu.fxml";
	
	public static String TikalID = "tikal";
	public static String TikalFile = "Tikal.fxml";
	
	public static String MemoriaID = "memoria";
	public static String MemoriaFile = "Memoria2.fxml";
	
	//observador para controlar el desarrollo del juego
	public static ScreensController mainContainer;

	/**
	 * The menu must be loaded before setScreen can show it. initStyle is called before show
	 * because JavaFX rejects a style change once the stage is visible.
	 */
	@Override
	public void start(Stage primaryStage) throws Exception {
		//inicializo el observador de estado del programa e inicio el programa
		mainContainer = new ScreensController();
		//abro la primera ventana
		mainContainer.loadScreen(Juegos.menuID, Juegos.menuFile);
		//abro la primera pagina no se puede pasar a otra pagina sin pasar por aqui, simplemente es un inicializador
		mainContainer.setScreen(Juegos.menuID);
		//lo configuro en la ventana roo
		Group root = new Group();
		//añado la pagina
		root.getChildren().addAll(mainContainer);
		//preparo la escena con la pagina
		Scene scene = new Scene(root);
		//la coloco en la ventana
		primaryStage.setScene(scene);
		//acontecimiento para cuando el usuario cierre la ventana
		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {

			// This only clears the flag. The window still closes through JavaFX's default
			// handling.
			@Override
			public void handle(WindowEvent event) {
				//juego off, ya no hay partida en curso
				Funciones.juego_on = false;
			}
		});
		//inicio el juego
		Funciones.juego_on = true;
		//desabilito el borde de la ventana
		primaryStage.initStyle(StageStyle.UNDECORATED);
		//muestro la ventana
		primaryStage.show();
	}

	public static void main(String[] args) {
		// This blocks until the JavaFX application exits, and start runs on the FX thread.
		launch(args);
	}
}
