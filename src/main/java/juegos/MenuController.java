package juegos;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.RotateTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.media.AudioClip;
import javafx.util.Duration;

//controlador para el menú principal del juego
public class MenuController implements Initializable, ControlledScreen{
	//objeto controlado para cambiar paginas
	private ScreensController myController;
	
	
	//elementos para cambiar de ventana y animaciones
	@FXML
	Button tikal_boton;
	
	@FXML
	Button memoria_boton;
	
	/**
	 * The pane's starting layoutY also sets where the slide starts and ends.
	 */
	@FXML
	AnchorPane ventana;
	
	//función para cerrar el programa
	@FXML
	private void salir(ActionEvent event) {
		//termino el programa
		Platform.exit();
	}
	
	//función para abrir el juego de Tikal
	@FXML
	private void abrirTikal(ActionEvent event) {
		//juego on para poner bandera de que ya hay alguien en el juego
		Funciones.juego_on = true;
		//pongo stop el audio
		Funciones.audio.stop();
		//cargo la escena, "abro la ventana"
		Juegos.mainContainer.loadScreen(Juegos.TikalID,Juegos.TikalFile);
		//la muestro
		myController.setScreen(Juegos.TikalID);
	}
	
	//igual que el juego de Tikal pero para la memoria
	@FXML
	private void abrirMemoria(ActionEvent event) {
		// Audio is stopped before the new screen loads, so its initialize can start its own sound
		// without overlap.
		Funciones.juego_on = true;
		Funciones.audio.stop();
		// The screen is loaded again on every click, so each visit gets a fresh controller.
		Juegos.mainContainer.loadScreen(Juegos.MemoriaID,Juegos.MemoriaFile);
		myController.setScreen(Juegos.MemoriaID);
	}
	
	/**
	 * This runs after FXML injection, so the buttons and pane are non-null here. It is also the
	 * only place Funciones.audio is created, so the abrir handlers depend on this menu having
	 * initialized first.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		//musica de fondo
		Funciones.audio = new AudioClip(getClass().getResource("Sonidos/menuSonidos/Portada General.mp3").toString());
		//pongo que se repita infinito
		Funciones.audio.setCycleCount(AudioClip.INDEFINITE);
		//iniciar la musica
		Funciones.audio.play();
		//pongo los cursores
		tikal_boton.setCursor(Cursor.HAND);
		memoria_boton.setCursor(Cursor.HAND);
		
		//los botones empiezan invisibles
		tikal_boton.setOpacity(0);
		// The buttons start at opacity 0 so they stay hidden until the fades run after the pane
		// slides in.
		memoria_boton.setOpacity(0);
		
		//roto a las imagenes
		RotateTransition rotate  = new RotateTransition(Duration.seconds(3),tikal_boton);
		// The button swings between -5 and 5 degrees, taking 3 seconds each way with auto-reverse.
		rotate.setFromAngle(-5);
		rotate.setToAngle(5);
		// The swing never ends, so the enclosing sequence never finishes.
		rotate.setCycleCount(Animation.INDEFINITE);
		rotate.setAutoReverse(true);
		
		//roto a las imagenes
		RotateTransition rotate1  = new RotateTransition(Duration.seconds(3),memoria_boton);
		rotate1.setFromAngle(-5);
		rotate1.setToAngle(5);
		rotate1.setCycleCount(Animation.INDEFINITE);
		rotate1.setAutoReverse(true);
		
		//desplazo la ventana principal
		TranslateTransition tran  = new TranslateTransition(Duration.seconds(1),ventana);
		//desde donde voy a empezar
		tran.setFromY( ventana.getLayoutY());
		//donde acabo
		tran.setToY(-ventana.getLayoutY()+41);
		
		//lo muestro
		FadeTransition fade  = new FadeTransition(Duration.seconds(1),tikal_boton);
		//desde donde voy a empezar
		fade.setFromValue(0);
		//donde acabo
		fade.setToValue(1);
		
		//lo muestro
		FadeTransition fade1  = new FadeTransition(Duration.seconds(1),memoria_boton);
		//desde donde voy a empezar
		fade1.setFromValue(0);
		//donde acabo
		fade1.setToValue(1);
		
		//animaciones en secuencia
		SequentialTransition i = new SequentialTransition(
							//espero uno
							new PauseTransition(Duration.seconds(1)),
							//desplazo la ventana
							tran,
							//espero uno
							new PauseTransition(Duration.seconds(1)),
							//animaciones en paralelos, espero a que aparezcan los botones con un fade
							new ParallelTransition(
									//donde animaciones estan simultaneas
									fade,
									fade1
									),
							//animaciones en paralelo
							new ParallelTransition(
									//necesitare rotar a la imagen
									rotate,
									rotate1
								)
				);
		//inicio la animación
		i.play();
	}

	/**
	 * This must be called before any button handler runs, because the handlers use myController.
	 */
	@Override
	public void setScreenParent(ScreensController screenPage) {
		//accedo al observador
		myController = screenPage;
	}	
}
