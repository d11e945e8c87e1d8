/*
 * Tests for the memory game, each opened with the menu's memoria_boton before it runs. The helpers
 * walk the presentation and practice screens and wait for a running game. They click cards by id
 * and read MemoriaController's static fields by reflection to check pairs, sounds and level. abrir
 * stores the exit button and countdown label in salir and cuenta, which PruebaFx's cerrar uses
 * after every test to leave the game and check no Reloj thread is left.
 */
package juegos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.media.AudioClip;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MemoriaTest extends PruebaFx {

	/**
	 * Runs before each test and after a test's own call, as in the last test, so salir always
	 * points at the Salir button of the screen just loaded.
	 */
	@BeforeEach
	void abrir() throws Exception {
		abrirDesdeMenu("memoria_boton");
		// The lookup runs inside enFx because lookupAll walks the scene graph, which belongs to
		// the FX thread.
		salir = enFx(() -> boton(nodo("pantallaFinal"), "Salir"));
		cuenta = nodo("countLabel");
	}

	/**
	 * Continues past the first screen and waits up to 4 s for pantalla2 to reach x 0 and the telon
	 * to end with its translateY equal to its layoutY.
	 */
	void mostrarPractica() throws Exception {
		pulsar("continuarPantalla1");
		Node telon = nodo("telon");
		esperar(() -> nodo("pantalla2").getLayoutX() == 0 && telon.getTranslateY() == telon.getLayoutY(), 4);
	}

	//pasa las dos pantallas de presentación y espera a que corra el reloj
	void jugar() throws Exception {
		mostrarPractica();
		pulsar("continuarPantalla2");
		esperarJuego();
	}

	/**
	 * The game is ready only when its screen sits at x 0 and is enabled, the 3-2-1 label is hidden
	 * and exactly one Reloj thread runs; with an 8 s limit.
	 */
	void esperarJuego() throws Exception {
		esperar(() -> nodo("pantallaJuego").getLayoutX() == 0 && !nodo("pantallaJuego").isDisabled()
				&& !cuenta.isVisible() && relojes() == 1, 8);
	}

	/**
	 * Flattens the rows of cajaVertical in order, so the first five cards are the first row; any
	 * child that is not an ImageView fails the cast.
	 */
	List<ImageView> cartas() throws Exception {
		return enFx(() -> ((Pane) nodo("cajaVertical")).getChildren().stream()
				.flatMap(fila -> ((Pane) fila).getChildren().stream()).map(c -> (ImageView) c)
				.collect(Collectors.toList()));
	}

	ImageView carta(int id) throws Exception {
		// Ids are compared as text; get() throws NoSuchElementException when no card has that id.
		return cartas().stream().filter(c -> c.getId().equals(id + "")).findFirst().get();
	}

	String imagen(ImageView carta) throws Exception {
		return enFx(() -> carta.getImage().getUrl());
	}

	/**
	 * Relies on card id pairing with id + 5, so pair 3 is cards 3 and 8, and waits for the parejas
	 * counter to reach the number of pairs made so far.
	 */
	void acertarTodos() throws Exception {
		for (int id = 1; id <= 5; id++) {
			clic(carta(id));
			clic(carta(id + 5));
			// A copy of the loop variable is needed because the lambda may capture only an
			// effectively final value.
			int hechas = id;
			esperar(() -> (int) campo(MemoriaController.class, "parejas") == hechas, 4);
		}
	}

	boolean tieneClase(String id, String clase) throws Exception {
		return enFx(() -> nodo(id).getStyleClass().contains(clase));
	}

	String fuente(String campo) throws Exception {
		return ((AudioClip) campo(MemoriaController.class, campo)).getSource();
	}

	/**
	 * Resolves the name against MemoriaController's class location, giving the URL string that
	 * clip sources are compared with.
	 */
	String recurso(String nombre) {
		return MemoriaController.class.getResource(nombre).toString();
	}

	@Test
	void presentacionYRepartoDelPrimerNivel() throws Exception {
		Node subtitulo = nodo("subtituloPantalla1");
		// The subtitle's place on screen is layoutY plus translateY, so this waits up to 8 s for
		// its animation to end at 210.
		esperar(() -> subtitulo.getLayoutY() + subtitulo.getTranslateY() == 210, 8);
		esperar(() -> nodo("continuarPantalla1").getOpacity() == 1, 4);
		assertEquals(30, enFx(() -> nodo("presentaPantalla1").getLayoutY() + nodo("presentaPantalla1").getTranslateY()));
		assertEquals(140, enFx(() -> nodo("tituloPantalla1").getLayoutY() + nodo("tituloPantalla1").getTranslateY()));

		mostrarPractica();
		assertFalse(enFx(() -> nodo("pantalla1").isVisible()));
		pulsar("continuarPantalla2");
		esperar(() -> nodo("pantallaJuego").getLayoutX() == 0, 4);
		// Right after the slide the countdown still shows 3, before esperarJuego waits it out.
		assertEquals("3", enFx(() -> ((Label) cuenta).getText()));
		List<ImageView> cartas = cartas();
		assertEquals(10, cartas.size());
		// The first row holds ids 1 to 5 and the second 6 to 10, each in any order, which
		// acertarTodos depends on.
		assertEquals(Set.of("1", "2", "3", "4", "5"), cartas.subList(0, 5).stream().map(Node::getId).collect(Collectors.toSet()));
		assertEquals(Set.of("6", "7", "8", "9", "10"), cartas.subList(5, 10).stream().map(Node::getId).collect(Collectors.toSet()));
		assertTrue(imagen(cartas.get(0)).endsWith("/Carta_N1.png"));
		assertTrue(tieneClase("fondoJuego", "fondoNivelFacil"));

		esperarJuego();
		ProgressBar barra = nodo("barraTiempo");
		// A value just under 1 shows the time bar has begun to run down.
		esperar(() -> barra.getProgress() > 0.95 && barra.getProgress() < 1, 3);
	}

	@Test
	void cadaBotonDePracticaTocaSuPiezaYParaLaAnterior() throws Exception {
		AudioClip tema = (AudioClip) campo(MemoriaController.class, "actNota");
		assertTrue(enFx(tema::isPlaying));
		mostrarPractica();
		// Every button on pantalla2 except continuarPantalla2 plays a practice piece; 15 are
		// expected.
		List<Button> botones = enFx(() -> nodo("pantalla2").lookupAll(".button").stream()
				.filter(b -> !"continuarPantalla2".equals(b.getId())).map(b -> (Button) b).collect(Collectors.toList()));
		assertEquals(15, botones.size());
		Set<String> piezas = new HashSet<>();
		List<?> hilos = (List<?>) campo(MemoriaController.class, "listaThreads");
		for (Button b : botones) {
			hacer(b::fire);
			// Reading actNota after each fire records the piece that button set, so 15 different
			// sources prove no two buttons share one.
			piezas.add(fuente("actNota"));
			//la pieza acaba antes del botón siguiente: un AudioClip que se para justo cuando acaba
			//traba el sonido de JavaFX y cada stop espera 5 s
			esperar(() -> hilos.stream().noneMatch(h -> ((Thread) h).isAlive()), 3);
		}
		assertFalse(enFx(tema::isPlaying));
		assertEquals(15, piezas.size());
		assertTrue(piezas.contains(recurso("Sonidos/memoriaSounds/NIVEL3/SINFONIA 40 - MOZART.mp3")));
	}

	@Test
	void unaParejaQuedaBocaArribaYOtraCualquieraSeVoltea() throws Exception {
		jugar();
		clic(carta(3));
		assertTrue(imagen(carta(3)).endsWith("/Carta_HAYDN.png"));
		assertTrue(enFx(carta(3)::isDisabled));
		clic(carta(8));
		assertTrue(imagen(carta(8)).endsWith("/Carta_Nota.png"));
		//el acierto se ve mientras la pareja sigue a la vista: la espera no traba la ventana
		esperar(() -> nodo("img_resultado").getStyleClass().contains("img_correcto"), 1);
		// Right after the second card the pair is not yet counted; the count reaches 1 within 4 s.
		assertEquals(0, campo(MemoriaController.class, "parejas"));
		esperar(() -> (int) campo(MemoriaController.class, "parejas") == 1, 4);
		assertEquals(recurso("Sonidos/memoriaSounds/NIVEL1/SINFONIA DE LOS JUGUETES - HAYDN.mp3"), fuente("actNota"));
		ImageView compositor = carta(3), nota = carta(8);
		assertTrue(enFx(() -> compositor.isDisabled() && nota.isDisabled()));
		assertTrue(imagen(carta(3)).endsWith("/Carta_HAYDN.png"));

		// Cards 1 and 7 are not a pair, since 1 pairs with 6.
		ImageView uno = carta(1), dos = carta(2), siete = carta(7);
		clic(uno);
		clic(siete);
		esperar(() -> nodo("img_resultado").getStyleClass().contains("img_error"), 4);
		//la carta tocada mientras las otras dos se voltean empieza la pareja siguiente
		esperar(() -> !uno.isDisabled() && tocar(dos), 3);
		esperar(() -> uno.getImage().getUrl().endsWith("/Carta_N1.png"), 2);
		assertTrue(imagen(siete).endsWith("/Carta_N1.png"));
		assertFalse(enFx(siete::isDisabled));
		assertEquals(1, campo(MemoriaController.class, "parejas"));
		// Card 7 pairs with card 2, so this completes the second pair.
		clic(siete);
		esperar(() -> (int) campo(MemoriaController.class, "parejas") == 2, 4);
	}

	@Test
	void ganarLosTresNivelesLlevaALaPantallaFinal() throws Exception {
		jugar();
		String[] fondos = {"fondoNivelFacil", "fondoNivelMedio", "fondoNivelDificil"};
		// Expected value of the segundo field at the start of levels 1, 2 and 3.
		int[] segundos = {40, 20, 0};
		for (int nivel = 1; nivel <= 3; nivel++) {
			if (nivel > 1) {
				pulsar("continuar_resultado");
				esperarJuego();
			}
			assertTrue(imagen(carta(1)).endsWith("/Carta_N" + nivel + ".png"));
			assertTrue(tieneClase("fondoJuego", fondos[nivel - 1]));
			assertEquals(segundos[nivel - 1], campo(MemoriaController.class, "segundo"));
			acertarTodos();
			esperar(() -> nodo("resultadoIMG").getStyleClass().contains("img_ganador")
					&& nodo("img_ganador").getLayoutX() == 262, 3);
			assertEquals(recurso("Sonidos/sonidoTikal/Aplauso.wav"), fuente("audioTemp"));
			assertTrue(enFx(() -> nodo("continuar_resultado").isVisible()));
		}
		pulsar("continuar_resultado");
		esperar(() -> nodo("pantallaFinal").isVisible(), 3);
		AudioClip tema = (AudioClip) campo(MemoriaController.class, "actNota");
		assertEquals(recurso("Sonidos/memoriaSounds/TEMA DEL JUEGO - ALLEGRO ASSAI BRANDEMBURGO.mp3"), tema.getSource());
		esperar(tema::isPlaying, 2);

		pulsar("btn_repetirTodo");
		assertFalse(enFx(() -> nodo("pantallaFinal").isVisible()));
		assertFalse(enFx(tema::isPlaying));
		assertTrue(imagen(carta(1)).endsWith("/Carta_N1.png"));
		esperarJuego();
	}

	@Test
	void alAcabarseElTiempoSePierdeYSeRepiteElNivel() throws Exception {
		jugar();
		ProgressBar barra = nodo("barraTiempo");
		List<String> colores = new ArrayList<>();
		// Gives up after 110 s, sampling the bar's second style class every 250 ms and keeping
		// only changes, so the colours must come in this exact order.
		long fin = System.nanoTime() + 110_000_000_000L;
		while (!tieneClase("resultadoIMG", "img_perdedor")) {
			String color = enFx(() -> barra.getStyleClass().get(1));
			if (colores.isEmpty() || !colores.get(colores.size() - 1).equals(color)) {
				colores.add(color);
			}
			if (System.nanoTime() > fin) {
				fail("el tiempo no se acabó");
			}
			Thread.sleep(250);
		}
		assertEquals(List.of("green-bar", "yellow-bar", "orange-bar", "red-bar"), colores);
		// Losing slides the same panel to 262 but without the continue button.
		assertEquals(262, enFx(() -> nodo("img_ganador").getLayoutX()));
		assertFalse(enFx(() -> nodo("continuar_resultado").isVisible()));

		hacer(() -> boton(nodo("img_ganador"), "Repetir nivel").fire());
		assertEquals(-900, enFx(() -> nodo("img_ganador").getLayoutX()));
		assertEquals(10, cartas().size());
		assertTrue(imagen(carta(1)).endsWith("/Carta_N1.png"));
		esperarJuego();
	}

	@Test
	void salirParaLaMusicaYElRelojYVuelveAlMenu() throws Exception {
		jugar();
		hacer(() -> boton(nodo("pantallaJuego"), "Salir").fire());
		assertNotNull(nodo("ventana"));
		assertTrue(enFx(Funciones.audio::isPlaying));
		esperar(() -> relojes() == 0, 3);

		//el tema de la pantalla final también se calla
		abrir();
		jugar();
		// Setting nivel to 3 makes this win the last level, which leads to the final screen.
		poner(MemoriaController.class, "nivel", 3);
		acertarTodos();
		esperar(() -> nodo("continuar_resultado").isVisible(), 3);
		pulsar("continuar_resultado");
		esperar(() -> nodo("pantallaFinal").isVisible(), 3);
		AudioClip tema = (AudioClip) campo(MemoriaController.class, "actNota");
		esperar(tema::isPlaying, 2);
		hacer(salir::fire);
		esperar(() -> !tema.isPlaying(), 2);
		assertNotNull(nodo("ventana"));
	}
}
