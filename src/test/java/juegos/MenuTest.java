/*
 * Tests of the start menu, sharing the one program that PruebaFx starts. Its window, music and
 * opening animations are checked first, then that each game button stops the music and loads a
 * fresh game screen. Last comes the menu's exit.
 */
package juegos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.media.AudioClip;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Order matters because the third test ends the program that every other test uses.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest extends PruebaFx {

	@Test
	@Order(1)
	void arrancaEnElMenuConMusicaYAnimaciones() throws Exception {
		Stage ventana = enFx(() -> (Stage) Juegos.mainContainer.getScene().getWindow());
		assertEquals(StageStyle.UNDECORATED, ventana.getStyle());
		assertEquals(653, enFx(ventana::getHeight));
		assertTrue(enFx(Funciones.audio::isPlaying));
		assertEquals(AudioClip.INDEFINITE, Funciones.audio.getCycleCount());
		Node panel = nodo("ventana");
		// Waits up to 5 s for the menu panel's animation to end at y 41.
		esperar(() -> panel.getLayoutY() + panel.getTranslateY() == 41, 5);
		Node tikal = nodo("tikal_boton");
		esperar(() -> tikal.getOpacity() == 1 && tikal.getRotate() != 0, 5);
		assertEquals(1, enFx(() -> nodo("memoria_boton").getOpacity()));
	}

	@Test
	@Order(2)
	void losBotonesParanLaMusicaYAbrenCadaJuego() throws Exception {
		abrirDesdeMenu("tikal_boton");
		assertFalse(enFx(Funciones.audio::isPlaying));
		Node tikal = nodo("mainPane");
		assertNotNull(tikal);
		pulsar("btn_exit");
		assertTrue(enFx(Funciones.audio::isPlaying));
		//cada visita carga otra vez la pantalla
		abrirDesdeMenu("tikal_boton");
		// loadScreen builds a new node on each visit, so the second mainPane is a different
		// object.
		assertNotSame(tikal, nodo("mainPane"));
		pulsar("btn_exit");

		abrirDesdeMenu("memoria_boton");
		assertFalse(enFx(Funciones.audio::isPlaying));
		assertNotNull(nodo("pantalla1"));
		hacer(() -> boton(nodo("pantallaFinal"), "Salir").fire());
		assertNotNull(nodo("ventana"));
	}

	@Test
	@Order(3)
	void salirTerminaElPrograma() throws Exception {
		Button salir = enFx(() -> boton(pantalla(), "Salir"));
		hacer(salir::fire);
		// Waits up to 10 s for the thread running Juegos.main to end.
		programa.join(10000);
		assertFalse(programa.isAlive());
	}
}
