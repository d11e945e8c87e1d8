/*
 * Tests of the Tikal game, opened with the menu's tikal_boton before each test. Question buttons
 * sit in backgroundPane; each id is the row in Box_animals of the animal that answers it. The
 * helpers pass the presentation, wait out the 3-2-1 countdown, play each question's clip to its
 * end and click the matching row, reading TikalController's static fields by reflection. abrir
 * stores btn_exit and countLabel so PruebaFx's cerrar can leave the game after each test.
 */
package juegos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.media.AudioClip;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TikalTest extends PruebaFx {

	@BeforeEach
	void abrir() throws Exception {
		abrirDesdeMenu("tikal_boton");
		salir = nodo("btn_exit");
		cuenta = nodo("countLabel");
	}

	//pasa la presentación y espera a que termine la cuenta 3-2-1
	void jugar() throws Exception {
		pulsar("cuarto_texto");
		pulsar("boton_jugar");
		esperarTablero();
	}

	/**
	 * Ready when backgroundPane is enabled again and exactly one Reloj thread runs, within 6 s.
	 */
	void esperarTablero() throws Exception {
		esperar(() -> !nodo("backgroundPane").isDisabled() && relojes() == 1, 6);
	}

	List<Button> preguntas() throws Exception {
		return enFx(() -> ((Pane) nodo("backgroundPane")).getChildren().stream()
				.filter(n -> n instanceof Button).map(n -> (Button) n).collect(Collectors.toList()));
	}

	HBox animal(int fila) throws Exception {
		return enFx(() -> (HBox) ((Pane) nodo("Box_animals")).getChildren().get(fila));
	}

	/**
	 * The second child of an animal row is the mark image shown after a choice.
	 */
	String marca(HBox animal) throws Exception {
		return enFx(() -> ((ImageView) animal.getChildren().get(1)).getImage().getUrl());
	}

	//toca la pregunta y espera a que su sonido acabe, como el niño que lo oye antes de elegir:
	//un AudioClip que se para justo cuando acaba traba el sonido de JavaFX y cada stop espera 5 s
	AudioClip oir(Button pregunta) throws Exception {
		clic(pregunta);
		AudioClip clip = (AudioClip) campo(TikalController.class, "clip");
		esperar(() -> !clip.isPlaying(), 3);
		return clip;
	}

	/**
	 * preguntas returns a copy, so answered questions, which leave the pane, don't disturb the
	 * loop; each id is parsed as the row to click.
	 */
	void acertarTodos() throws Exception {
		for (Button pregunta : preguntas()) {
			oir(pregunta);
			clic(animal(Integer.parseInt(pregunta.getId())));
		}
	}

	void esperarPanelFinal() throws Exception {
		Node fin = nodo("finishPane");
		// The finish panel's animation ends with it at x 312.
		esperar(() -> fin.getLayoutX() + fin.getTranslateX() == 312, 3);
	}

	String reloj() throws Exception {
		return enFx(() -> ((Label) nodo("reloj_label")).getText());
	}

	void llegarADespedida() throws Exception {
		jugar();
		// Setting nivel to 3 makes this win the last, so next_level then opens the farewell.
		poner(TikalController.class, "nivel", 3);
		acertarTodos();
		esperarPanelFinal();
		pulsar("next_level");
	}

	@Test
	void presentacionYComienzoDelNivelFacil() throws Exception {
		Node texto = nodo("primer_texto");
		esperar(() -> texto.getLayoutY() + texto.getTranslateY() == 42, 4);
		pulsar("cuarto_texto");
		assertEquals(0, enFx(() -> nodo("segundo_cuadro").getLayoutX()));
		esperar(() -> !nodo("primer_cuadro").isVisible(), 3);
		pulsar("boton_jugar");
		assertFalse(enFx(() -> nodo("segundo_cuadro").isVisible()));
		assertEquals(8, preguntas().size());
		assertEquals(8, enFx(() -> ((Pane) nodo("Box_animals")).getChildren().size()));
		assertTrue(enFx(() -> nodo("backgroundPane").isDisabled()));
		assertEquals("3", enFx(() -> ((Label) nodo("countLabel")).getText()));
		esperarTablero();
		// The easy level's clock first ticks to 0:59.
		esperar(() -> "0:59".equals(((Label) nodo("reloj_label")).getText()), 3);
	}

	@Test
	void unaPreguntaSuenaYSeEligeSuAnimal() throws Exception {
		jugar();
		Button pregunta = preguntas().get(0);
		int fila = Integer.parseInt(pregunta.getId());
		AudioClip clip = oir(pregunta);
		// Column 0 of each animalitos row holds the file name of that animal's sound.
		Object[][] animalitos = (Object[][]) campo(TikalController.class, "animalitos");
		assertEquals(TikalController.class.getResource("Sonidos/sonidoTikal/" + animalitos[fila][0]).toString(),
				clip.getSource());

		HBox otro = animal(fila == 0 ? 1 : 0);
		clic(otro);
		assertTrue(marca(otro).endsWith("/incorrecto.png"));
		// The wrong mark goes away within 3 s, leaving the row with one child.
		esperar(() -> otro.getChildren().size() == 1, 3);

		//el sonido ya terminó; repetir lo vuelve a tocar
		assertTrue(enFx(() -> {
			((Button) nodo("restart_button")).fire();
			// Checking isPlaying in the same FX task as the fire sees the clip before it can end.
			return clip.isPlaying();
		}));
		esperar(() -> !clip.isPlaying(), 3);

		oir(pregunta);
		HBox correcto = animal(fila);
		clic(correcto);
		assertTrue(marca(correcto).endsWith("/correcto.png"));
		assertTrue(enFx(correcto::isDisabled));
		assertFalse(preguntas().contains(pregunta));
	}

	/**
	 * animales is the expected number of questions on the next level, reloj its clock style class
	 * and segundoTic the first clock reading.
	 */
	void ganarSiguienteNivel(int animales, String reloj, String segundoTic) throws Exception {
		pulsar("next_level");
		assertEquals(animales, preguntas().size());
		assertTrue(enFx(() -> nodo("img_nivel").getStyleClass().contains(reloj)));
		esperarTablero();
		esperar(() -> segundoTic.equals(((Label) nodo("reloj_label")).getText()), 3);
		acertarTodos();
		esperarPanelFinal();
	}

	@Test
	void ganarLosTresNivelesLlevaALaDespedida() throws Exception {
		jugar();
		acertarTodos();
		esperarPanelFinal();
		assertTrue(((AudioClip) campo(TikalController.class, "clip_temp")).getSource().endsWith("/Aplauso.wav"));
		assertTrue(enFx(() -> nodo("next_level").isVisible()));

		// Level 2 has 15 animals and a two-minute clock.
		ganarSiguienteNivel(15, "reloj_2", "1:59");
		assertTrue(enFx(() -> nodo("img_scroll").isVisible() && nodo("img_scroll_part").isVisible()));
		ganarSiguienteNivel(22, "reloj_3", "2:59");

		pulsar("next_level");
		assertTrue(enFx(() -> nodo("cuadro_despedida").isVisible()));
	}

	@Test
	void alAcabarseElTiempoSePierdeYSeIntentaDeNuevo() throws Exception {
		jugar();
		Node fin = nodo("finishPane");
		// The easy clock runs one minute, so up to 65 s are allowed.
		esperar(() -> fin.getLayoutX() + fin.getTranslateX() == 312, 65);
		assertEquals("0:00", reloj());
		assertTrue(enFx(() -> fin.getStyleClass().contains("intenta_de_nuevo")));
		assertFalse(enFx(() -> nodo("next_level").isVisible()));
		assertEquals(List.of(), preguntas());

		hacer(() -> boton((Parent) fin, "Intentar de nuevo").fire());
		esperar(() -> fin.getTranslateX() == fin.getLayoutX(), 2);
		assertEquals(8, preguntas().size());
		assertTrue(enFx(() -> nodo("img_nivel").getStyleClass().contains("reloj_1")));
	}

	@Test
	void ganarDespuesDePerderDosVecesMuestraElPanelDeGanar() throws Exception {
		jugar();
		//un reloj de un segundo para perder pronto
		poner(TikalController.class, "minutos", 0);
		poner(TikalController.class, "segundos", 1);
		pulsar("btn_restart");
		Node fin = nodo("finishPane");
		Button otraVez = enFx(() -> boton((Parent) fin, "Intentar de nuevo"));
		esperar(() -> fin.getStyleClass().contains("intenta_de_nuevo"), 10);
		hacer(otraVez::fire);
		// After the second loss the panel carries three style classes; the win at the end must
		// leave only finish.
		esperar(() -> fin.getStyleClass().size() == 3, 10);

		// One minute again, enough to answer all eight before time runs out.
		poner(TikalController.class, "minutos", 1);
		hacer(otraVez::fire);
		esperarTablero();
		acertarTodos();
		esperarPanelFinal();
		assertEquals(List.of("finish"), enFx(() -> List.copyOf(fin.getStyleClass())));
	}

	@Test
	void reiniciarParaElRelojYReparteOtroTablero() throws Exception {
		jugar();
		List<Button> antes = preguntas();
		pulsar("btn_restart");
		// Restarting stops the clock at once; a new one starts after the countdown.
		esperar(() -> relojes() == 0, 2);
		List<Button> despues = preguntas();
		assertEquals(8, despues.size());
		// The new board is built from new buttons, none reused from before.
		assertTrue(despues.stream().noneMatch(antes::contains));
		assertTrue(enFx(() -> nodo("backgroundPane").isDisabled()));
		esperarTablero();
	}

	@Test
	void laDespedidaSuenaCadaNombreYSaleAlMenu() throws Exception {
		llegarADespedida();
		Parent despedida = nodo("cuadro_despedida");
		List<Node> nombres = enFx(() -> List.copyOf(despedida.lookupAll(".image-view")));
		// The farewell shows 15 name images, each of which is clicked.
		assertEquals(15, nombres.size());
		for (Node nombre : nombres) {
			clic(nombre);
		}
		esperar(() -> nombres.get(0).getScaleX() > 1.2, 1);
		pulsar("btn_salir_final");
		assertNotNull(nodo("ventana"));
		assertTrue(enFx(Funciones.audio::isPlaying));
	}

	@Test
	void volverAJugarDesdeLaDespedidaEmpiezaEnElNivelFacil() throws Exception {
		llegarADespedida();
		pulsar("btn_restart_final");
		assertFalse(enFx(() -> nodo("cuadro_despedida").isVisible()));
		assertEquals(8, preguntas().size());
		esperarTablero();
		acertarTodos();
		esperarPanelFinal();
		pulsar("next_level");
		// Restarting from the farewell begins again at level 1, so the next level has 15 animals.
		assertEquals(15, preguntas().size());
	}

	@Test
	void salirParaLaMusicaYElRelojYVuelveAlMenu() throws Exception {
		jugar();
		AudioClip maya = (AudioClip) campo(TikalController.class, "maya");
		assertTrue(enFx(maya::isPlaying));
		Node fin = nodo("finishPane");
		pulsar("btn_exit");
		assertFalse(enFx(maya::isPlaying));
		assertTrue(enFx(Funciones.audio::isPlaying));
		assertNotNull(nodo("ventana"));
		esperar(() -> relojes() == 0, 3);
		//salir no es perder
		assertEquals(List.of("finish"), enFx(() -> List.copyOf(fin.getStyleClass())));
	}
}
