package juegos;

import java.util.ArrayList;
import java.util.Random;

import javafx.scene.media.AudioClip;

public class Funciones {

	//variables de control del programa
	public static boolean juego_on = false;
	/**
	 * These control values are shared static state; any screen can read or change them.
	 */
	public static boolean isWindows = false;
	public static int max_width = 1366;
	public static int max_height = 768;
	
	
	//variables para el posicionamiento del juego y el dibujado correcto de las imagenes
	public static int posScreenX;
	public static int posScreenY;
	public static int widthScreen;
	public static float scaleX;
	public static float scaleY;
	
	//musica de fondo
	public static AudioClip audio;
	
	//función que añade a la lista un numero aleatorio sin repetición
	public static void norepetirnumerosaleatorios(int total, ArrayList array) {
		//numeros aleatorios
		Random rand = new Random();
		// The range is 1..total inclusive, so total must be at least 1. Callers must leave at
		// least one value in that range absent from the list, because every repeated value
		// recurses again.
		Integer n = rand.nextInt(total) + 1;
		// si ya esta ese número pruebo otro
		if (array.contains(n)) {
			// Each collision adds a stack frame, so the more of the range is already taken, the
			// deeper this goes.
			norepetirnumerosaleatorios(total, array);
		} else {
			//lo añado
			array.add(n);
		}
	}
}
