package juegos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * Arranca el programa como lo hace Juegos.main y da a las pruebas lo que usan para manejarlo.
 * Un error sin atrapar en cualquier hilo (un recurso que falta, por ejemplo) hace fallar la prueba.
 */
abstract class PruebaFx {

	static Thread programa;
	static final List<Throwable> errores = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void arrancar() throws Exception {
		//ThreadDeath es como el programa para sus relojes (Thread.stop)
		Thread.setDefaultUncaughtExceptionHandler((hilo, error) -> {
			if (!(error instanceof ThreadDeath)) {
				errores.add(error);
			}
		});
		programa = new Thread(() -> Juegos.main(new String[0]));
		// Daemon, so a program that never exits does not keep the test JVM running.
		programa.setDaemon(true);
		programa.start();
		// Polls for up to 200 × 100 ms = 20 s for main to set mainContainer, then waits for the
		// window.
		for (int i = 0; i < 200 && Juegos.mainContainer == null; i++) {
			Thread.sleep(100);
		}
		esperar(() -> Juegos.mainContainer.getScene().getWindow().isShowing(), 20);
	}

	//el botón que sale del juego abierto y su cuenta 3-2-1, si la prueba abrió uno
	Button salir;
	Node cuenta;

	//sale del juego cuando no hay cuenta 3-2-1 en curso, ya que al terminar arranca un reloj
	@AfterEach
	void cerrar() throws Exception {
		if (salir != null) {
			esperar(() -> !cuenta.isVisible(), 6);
			hacer(salir::fire);
			esperar(() -> relojes() == 0, 5);
		}
		// Copy, then clear, so one test's errors never fail the next one.
		List<Throwable> vistos = List.copyOf(errores);
		errores.clear();
		assertEquals(List.of(), vistos);
	}

	static <T> T enFx(Callable<T> accion) throws Exception {
		FutureTask<T> tarea = new FutureTask<>(accion);
		Platform.runLater(tarea);
		// Blocks the test thread for up to 20 s. An exception from the action comes back wrapped
		// in an ExecutionException.
		return tarea.get(20, TimeUnit.SECONDS);
	}

	static void hacer(Runnable accion) throws Exception {
		enFx(() -> {
			accion.run();
			return null;
		});
	}

	static void esperar(Callable<Boolean> condicion, double segundos) throws Exception {
		long fin = System.nanoTime() + (long) (segundos * 1e9);
		// The condition is checked at least once, even with 0 s. A fractional time works: 0.5
		// gives 500 000 000 ns.
		while (!enFx(condicion)) {
			if (System.nanoTime() > fin) {
				fail("no se cumplió en " + segundos + " s");
			}
			Thread.sleep(50);
		}
	}

	//la pantalla que muestra el ScreensController
	static Parent pantalla() {
		return (Parent) Juegos.mainContainer.getChildren().get(0);
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T nodo(String id) {
		// lookup searches only the screen being shown, so ids on other loaded screens give null.
		return (T) pantalla().lookup("#" + id);
	}

	//el botón de ese texto dentro del nodo dado
	static Button boton(Parent dentro, String texto) {
		return (Button) dentro.lookupAll(".button").stream()
				.filter(b -> texto.equals(((Button) b).getText())).findFirst().get();
	}

	static void pulsar(String id) throws Exception {
		hacer(() -> ((Button) nodo(id)).fire());
	}

	static void clic(Node nodo) throws Exception {
		hacer(() -> tocar(nodo));
	}

	//el mismo clic, dado ya en el hilo de FX
	static boolean tocar(Node nodo) {
		// A click with clickCount 1 and the primary button down, fired straight at the node, so
		// the 0,0 position is not used to pick it.
		Event.fireEvent(nodo, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
				MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null));
		return true;
	}

	//abre un juego con su botón del menú, como lo hace el usuario
	static void abrirDesdeMenu(String boton) throws Exception {
		hacer(() -> {
			// Shows the menu first so nodo finds the menu button, whatever screen is up.
			Juegos.mainContainer.setScreen(Juegos.menuID);
			((Button) nodo(boton)).fire();
		});
	}

	//relojes de juego que siguen corriendo
	static long relojes() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(h -> h.isAlive() && h.getClass().getName().endsWith("$Reloj")).count();
	}

	static Object campo(Class<?> clase, String nombre) throws Exception {
		Field f = clase.getDeclaredField(nombre);
		f.setAccessible(true);
		// The target is null, so only static fields work here.
		return f.get(null);
	}

	static void poner(Class<?> clase, String nombre, Object valor) throws Exception {
		Field f = clase.getDeclaredField(nombre);
		f.setAccessible(true);
		f.set(null, valor);
	}
}
