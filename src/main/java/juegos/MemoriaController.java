/*
 * Runs a JavaFX memory game that pairs composer cards with note cards, where each note card plays
 * that composer's music, over three levels with shrinking time limits. Control passes from
 * initialize through two animated intro screens, each left through a curtain move, to nivelFacil,
 * which deals the board and runs a 3-2-1 countdown before the Reloj clock thread starts. Each
 * click turns a card in voltearCarta, and every second turn is judged by compararCartas and
 * parejaNivelFacil; the fifth pair leads to juegoGanado and a run-out clock to juegoPerdido.
 * Level, counters, the current selection, the playing clip and the clock sit in static fields
 * shared by these handlers, the background threads and the FXML buttons.
 */
package juegos;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.PauseTransition;
import javafx.animation.RotateTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.media.AudioClip;
import javafx.scene.transform.Rotate;
import javafx.util.Duration;

public class MemoriaController implements Initializable, ControlledScreen {

    /**
     * Set by setScreenParent; Salir_Juego uses it to go back to the menu screen, so it must be set
     * before that button is used.
     */
    private ScreensController myController;

    /**
     * The card most recently clicked; voltearCarta disables it and sets its face image through
     * this field.
     */
    private static ImageView actImg;

    /**
     * nameImg holds the face image file chosen for the card being turned.
     */
    private static String nameImg, idImg;

    /**
     * nivel runs from 1 to 3, moves is the number of turns per attempt (2), contMoves counts turns
     * in the current attempt, and parejas counts matches against total_parejas. minutos and
     * segundo hold the level's time limit for the clock. Being static, these outlive a controller,
     * which is why initialize resets nivel.
     */
    private static int nivel = 1, moves = 2, contMoves = 0, parejas = 0, total_parejas, minutos = 0, segundo = 0;

    /**
     * actNota holds the single clip for the theme or a piece, and each new piece stops it and
     * replaces it. audioTemp holds the win applause, which nivelFacil stops when a board is dealt.
     */
    private static AudioClip actNota, audioTemp;

    /**
     * Cards turned in the current attempt, in click order; parejaNivelFacil reads items 0 and 1,
     * then swaps in a fresh list.
     */
    private static ArrayList<ImageView> cartasSeleccionadas;

    /**
     * Playback threads started by this controller; ReiniciarNivel interrupts and clears them, and
     * compararCartas clears the list after each judged pair.
     */
    private static final ArrayList<Thread> listaThreads = new ArrayList<>();

    /**
     * The running countdown thread, or null after a win.
     */
    private static Reloj reloj;

    /**
     * One-second step used by the intro, curtain and countdown animations.
     */
    private final Duration duracion = Duration.seconds(1);

    /**
     * The fifteen practice buttons in pra1..pra15 order; the list index becomes each button's id.
     */
    private ArrayList<Button> botonesPractica;

    /**
     * Musician faces: a card with id k in 1..5 shows musicos[k - 1].
     */
    private static final String[] musicos = {"Carta_BACH.png", "Carta_BEETHOVEN.png", "Carta_HAYDN.png",
        "Carta_MOZART.png", "Carta_OVALLE.png",};

    /**
     * Level 1 pieces, in the same composer order as musicos, so the note card with id k + 5 plays
     * the piece that belongs to musician card k. voltearCarta also tests this array for an empty
     * entry at every level.
     */
    private static final String[] piezas = {"MINUETO EN SOL - BACH.mp3", "HIMNO A LA ALEGRIA - SINFONICO - BEETHOVEN.mp3", "SINFONIA DE LOS JUGUETES - HAYDN.mp3", "ESTRELLITA VARIACIONES EN DO - MOZART.mp3", "HIMNO NACIONAL - ALVAREZ OVALLE.mp3"};

    /**
     * Level 2 pieces, in the same composer order as musicos.
     */
    private static final String[] piezas2 = {"BRANDEMBURGO 5 - BACH.mp3", "PARA ELISA - BEETHOVEN.mp3", "SINFONIA DEL RELOJ - HAYDN.mp3", "PEQUENA SERENATA NOCTURNA - MOZART.mp3", "BOLERO PARA GUITARRA - ALVAREZ OVALLE.mp3"};

    /**
     * Level 3 pieces, in the same composer order as musicos.
     */
    private static final String[] piezas3 = {"TOCCATA Y FUGA - BACH.mp3", "5a SINFONA - BEETHOVEN.mp3", "Haydn _ Symphony No 94.mp3", "SINFONIA 40 - MOZART.mp3", "ESTRELLA DE GUATEMALA - ALVAREZ OVALLE.mp3"};

    @FXML
    AnchorPane main, pantalla1, pantalla2, pantallaJuego, pantallaFinal, img_ganador;

    @FXML
    ImageView tituloPantalla1, presentaPantalla1, subtituloPantalla1, telon, fondoJuego,
    tituloPantalla2, img_resultado, resultadoIMG;

    @FXML
    Button continuarPantalla1, continuarPantalla2, btn_repetir, btn_repetirTodo, continuar_resultado;

    @FXML
    VBox cajaVertical;

    @FXML
    Label empezamosen, countLabel;

    @FXML
    ProgressBar barraTiempo;

    /**
     * Practice buttons; initBotonesPractica gives each one an index id and a piece to play.
     */
    @FXML
    Button pra1, pra2, pra3, pra4, pra5, pra6, pra7, pra8, pra9, pra10, pra11, pra12, pra13, pra14, pra15;

    @FXML
    private void Salir_Juego(ActionEvent event) {
        // Both the playback loops and the clock poll Funciones.juego_on. Clearing it makes every
        // loop stop its clip, and it lets the clock run out without calling juegoPerdido.
        Funciones.juego_on = false;
        Funciones.audio.play();
        myController.setScreen(Juegos.menuID);
    }

    @FXML
    private void ReiniciarTodo(ActionEvent event) {
        // Only the level is reset here; ocultarPantallaFinal then shows the board again, and
        // mostrarPantallaJuego deals level 1.
        nivel = 1;
        ocultarPantallaFinal();
    }

    @FXML
    private void ReiniciarNivel(ActionEvent event) {
        // Removes the blur and the result panel before the board is rebuilt.
        ocultarJuegoGanado();

        if (actNota != null) {
            if (actNota.isPlaying()) {
                actNota.stop();
            }
        }

        for (Thread t : listaThreads) {
            t.interrupt();
        }
        listaThreads.clear();

        // The old clock must stop before nivelFacil's countdown starts a new one; otherwise two
        // clocks would drive the bar and both could reach juegoPerdido.
        if (reloj != null) {
            reloj.stop();
        }

        cartasSeleccionadas = new ArrayList<>();
        nivelFacil();
    }

    @FXML
    private void siguienteNivel(ActionEvent event) {
        ocultarJuegoGanado();

        TranslateTransition tran = abrirTelon();
        // The level change runs between the two curtain moves. At level 3 there is no next level,
        // so the final screen is shown and nivel stays at 3.
        tran.setOnFinished(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                if (nivel == 3) {
                    mostrarPantallaFinal();
                } else {
                    nivel++;
                    nivelFacil();
                }
            }
        });

        // The handler sits on tran, so the swap happens after the first curtain move and before
        // cerrarTelon plays.
        SequentialTransition seq = new SequentialTransition(tran,
                cerrarTelon());
        seq.play();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // nivel is static and survives a reload of this controller, so it is reset for a new game.
        nivel = 1;

        // The countdown labels and the result mark stay hidden until cuentaRegresiva and acierto
        // show them.
        empezamosen.setVisible(false);
        countLabel.setVisible(false);
        img_resultado.setVisible(false);

        initBotonesPractica();

        cancionPrincipal();
        mostrarPrimerPantalla();
    }

    private void cancionPrincipal() {
        // These resource paths are relative, so they resolve against the juegos package; the
        // anonymous handler classes below are in the same package and resolve the same way.
        actNota = new AudioClip(this.getClass().getResource(
                "Sonidos/memoriaSounds/TEMA DEL JUEGO - ALLEGRO ASSAI BRANDEMBURGO.mp3").toString());
        // The theme loops until stopped.
        actNota.setCycleCount(AudioClip.INDEFINITE);

        // The thread starts the clip, then spins until the clip stops or the game flag turns
        // false. It reads the static actNota on each pass, so a later clip stored there becomes
        // the one it watches.
        Thread sonando = new Thread() {
            @Override
            public void run() {
                actNota.play();

                boolean band = true;

                while (band) {
                    if (!Funciones.juego_on) {
                        actNota.stop();
                    }
                    if (!actNota.isPlaying()) {
                        band = false;
                    }
                }
            }
        };
        listaThreads.add(sonando);
        sonando.start();
    }

    /**
     * Called when the board is shown, so the theme started by initialize or mostrarPantallaFinal
     * ends before play; the null check covers the case where no clip has been made yet.
     */
    private void pararCancionPrincipal() {
        if (actNota != null) {
            if (actNota.isPlaying()) {
                actNota.stop();
            }
        }
    }

    private void initBotonesPractica() {
        botonesPractica = new ArrayList<>();

        botonesPractica.add(pra1);
        botonesPractica.add(pra2);
        botonesPractica.add(pra3);
        botonesPractica.add(pra4);
        botonesPractica.add(pra5);
        botonesPractica.add(pra6);
        botonesPractica.add(pra7);
        botonesPractica.add(pra8);
        botonesPractica.add(pra9);
        botonesPractica.add(pra10);
        botonesPractica.add(pra11);
        botonesPractica.add(pra12);
        botonesPractica.add(pra13);
        botonesPractica.add(pra14);
        botonesPractica.add(pra15);

        // Each id is the list index as text, which the click handler parses back to choose a
        // piece.
        for (int i = 0; i < botonesPractica.size(); i++) {
            Button b = botonesPractica.get(i);
            b.setId(i + "");
            b.setCursor(Cursor.HAND);

            b.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    Button b = (Button) event.getSource();
                    int id = Integer.parseInt(b.getId());

                    String cancion = "";
                    // Indexes come in threes per composer, with levels 1, 2 and 3 in turn: 0-2
                    // Bach, 3-5 Beethoven, 6-8 Haydn, 9-11 Alvarez Ovalle, 12-14 Mozart. So id 4
                    // plays NIVEL2/PARA ELISA - BEETHOVEN.mp3.
                    switch (id) {
                        case 0:
                            cancion = "NIVEL1" + "/" + "MINUETO EN SOL - BACH.mp3";
                            break;
                        case 1:
                            cancion = "NIVEL2" + "/" + "BRANDEMBURGO 5 - BACH.mp3";
                            break;
                        case 2:
                            cancion = "NIVEL3" + "/" + "TOCCATA Y FUGA - BACH.mp3";
                            break;
                        case 3:
                            cancion = "NIVEL1" + "/" + "HIMNO A LA ALEGRIA - SINFONICO - BEETHOVEN.mp3";
                            break;
                        case 4:
                            cancion = "NIVEL2" + "/" + "PARA ELISA - BEETHOVEN.mp3";
                            break;
                        case 5:
                            cancion = "NIVEL3" + "/" + "5a SINFONA - BEETHOVEN.mp3";
                            break;
                        case 6:
                            cancion = "NIVEL1" + "/" + "SINFONIA DE LOS JUGUETES - HAYDN.mp3";
                            break;
                        case 7:
                            cancion = "NIVEL2" + "/" + "SINFONIA DEL RELOJ - HAYDN.mp3";
                            break;
                        case 8:
                            cancion = "NIVEL3" + "/" + "Haydn _ Symphony No 94.mp3";
                            break;
                        case 9:
                            cancion = "NIVEL1" + "/" + "HIMNO NACIONAL - ALVAREZ OVALLE.mp3";
                            break;
                        case 10:
                            cancion = "NIVEL2" + "/" + "BOLERO PARA GUITARRA - ALVAREZ OVALLE.mp3";
                            break;
                        case 11:
                            cancion = "NIVEL3" + "/" + "ESTRELLA DE GUATEMALA - ALVAREZ OVALLE.mp3";
                            break;
                        case 12:
                            cancion = "NIVEL1" + "/" + "ESTRELLITA VARIACIONES EN DO - MOZART.mp3";
                            break;
                        case 13:
                            cancion = "NIVEL2" + "/" + "PEQUENA SERENATA NOCTURNA - MOZART.mp3";
                            break;
                        case 14:
                            cancion = "NIVEL3" + "/" + "SINFONIA 40 - MOZART.mp3";
                            break;
                        default:
                            break;
                    }

                    // Whatever actNota holds, theme or an earlier piece, is stopped so that only
                    // one clip plays.
                    if (actNota != null) {
                        if (actNota.isPlaying()) {
                            actNota.stop();
                        }
                    }

                    System.out.println(cancion);
                    actNota = new AudioClip(this.getClass().getResource(
                            "Sonidos/memoriaSounds/" + cancion).toString());

                    // Same watch loop as the theme thread; it is tracked so ReiniciarNivel can
                    // interrupt it.
                    Thread sonando = new Thread() {
                        @Override
                        public void run() {
                            actNota.play();

                            boolean band = true;

                            while (band) {
                                if (!Funciones.juego_on) {
                                    actNota.stop();
                                }
                                if (!actNota.isPlaying()) {
                                    band = false;
                                }
                            }
                        }
                    };
                    listaThreads.add(sonando);
                    sonando.start();
                }
            });
        }
    }

    /**
     * Only on Windows, centres m on the usable screen area and scales it to fill that area, using
     * main's preferred size as the base. With a 1920 x 1040 area and a 1280 x 720 main, the
     * position is 960 - 640 = 320 and 520 - 360 = 160, and the scales are 1.5 and about 1.444, so
     * width and height stretch unequally. screenSize.width / 2 is integer division, so an odd
     * width drops half a pixel.
     */
    private void acomodarFullScreen(AnchorPane m) {
        // Obtencion de la resolucion de pantalla
        if (System.getProperty("os.name").startsWith("Windows")) {
            Rectangle screenSize
                    = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getMaximumWindowBounds();

            System.out.println(screenSize.width + " , " + screenSize.height);

            // Obtencion de la posicion inicial del panel principal (main)
            double posScreenX = (screenSize.width) / 2 - (main.getPrefWidth()) / 2;
            double posScreenY = (screenSize.height) / 2 - (main.getPrefHeight()) / 2;

            float w = (float) screenSize.width / (float) main.getPrefWidth();
            float h = (float) screenSize.height / (float) main.getPrefHeight();

            m.setLayoutX(posScreenX);
            m.setLayoutY(posScreenY);

            m.setScaleX(w);
            m.setScaleY(h);

            System.out.println(posScreenX + " , " + posScreenY + " , " + w + " , " + h);
        }
    }

    private void mostrarPrimerPantalla() {
        pantalla1.setLayoutX(0);

        // At opacity 0 the button is still clickable; the fade only makes it visible.
        continuarPantalla1.setOpacity(0);
        continuarPantalla1.setCursor(Cursor.HAND);
        continuarPantalla1.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                ocultarPrimerPantalla();
            }
        });

        TranslateTransition tran1 = new TranslateTransition(duracion,
                presentaPantalla1);
        // Each slide starts with translateY equal to the node's layoutY and ends at -layoutY + 30,
        // so the node comes to rest at y = 30 on screen (140 and 210 for the next two). A node
        // laid out at y = 200 starts drawn at 400.
        tran1.setFromY(presentaPantalla1.getLayoutY());
        tran1.setToY(-presentaPantalla1.getLayoutY() + 30);

        TranslateTransition tran2 = new TranslateTransition(duracion,
                tituloPantalla1);
        tran2.setFromY(tituloPantalla1.getLayoutY());
        tran2.setToY(-tituloPantalla1.getLayoutY() + 140);

        TranslateTransition tran3 = new TranslateTransition(duracion,
                subtituloPantalla1);
        tran3.setFromY(subtituloPantalla1.getLayoutY());
        tran3.setToY(-subtituloPantalla1.getLayoutY() + 210);

        FadeTransition fade = new FadeTransition(duracion,
                continuarPantalla1);
        fade.setFromValue(0);
        fade.setToValue(1);

        RotateTransition rotate = new RotateTransition(duracion,
                continuarPantalla1);
        rotate.setFromAngle(-5);
        rotate.setToAngle(5);
        rotate.setCycleCount(Animation.INDEFINITE);
        rotate.setAutoReverse(true);

        // The pauses space the slides one second apart. rotate is INDEFINITE and last, so the
        // sequence never finishes and the continue button keeps rocking between -5 and 5 degrees.
        SequentialTransition seq = new SequentialTransition(
                new PauseTransition(duracion),
                tran1,
                new PauseTransition(duracion),
                tran2,
                new PauseTransition(duracion),
                tran3,
                new PauseTransition(duracion),
                fade,
                rotate);
        seq.play();
    }

    private void ocultarPrimerPantalla() {
        TranslateTransition tran = abrirTelon();
        // pantalla1 is hidden and the second screen is built after the first curtain move, before
        // cerrarTelon plays.
        tran.setOnFinished(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                pantalla1.setVisible(false);
                mostrarSegundaPantalla();
            }
        });

        SequentialTransition seq = new SequentialTransition(tran,
                cerrarTelon());
        seq.play();
    }

    private void mostrarSegundaPantalla() {
        pantalla2.setLayoutX(0);

        tituloPantalla2.setOpacity(0);
        continuarPantalla2.setOpacity(0);
        continuarPantalla2.setCursor(Cursor.HAND);

        continuarPantalla2.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                ocultarSegundaPantalla();
            }
        });

        FadeTransition fade1 = new FadeTransition(duracion,
                tituloPantalla2);
        fade1.setFromValue(0);
        fade1.setToValue(1);

        FadeTransition fade2 = new FadeTransition(duracion,
                continuarPantalla2);
        fade2.setFromValue(0);
        fade2.setToValue(1);

        RotateTransition rot = new RotateTransition(duracion,
                continuarPantalla2);
        rot.setFromAngle(-5);
        rot.setToAngle(5);
        rot.setCycleCount(Animation.INDEFINITE);
        rot.setAutoReverse(true);

        // After a one-second pause the title fades in, then the button; rot then rocks the button
        // for as long as the screen is up.
        SequentialTransition seq = new SequentialTransition(
                new PauseTransition(duracion),
                fade1,
                fade2,
                rot);
        seq.play();
    }

    private void ocultarSegundaPantalla() {
        TranslateTransition tran = abrirTelon();
        // mostrarPantallaJuego stops the theme and deals level nivel, which is 1 on the first
        // pass.
        tran.setOnFinished(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                pantalla2.setVisible(false);
                mostrarPantallaJuego();
            }
        });

        SequentialTransition seq = new SequentialTransition(tran,
                cerrarTelon());
        seq.play();
    }

    /**
     * The theme starts again for the closing screen, and the game panel is hidden beneath it.
     */
    private void mostrarPantallaFinal() {
        cancionPrincipal();
        pantallaJuego.setVisible(false);

        pantallaFinal.setLayoutX(0);
        pantallaFinal.setVisible(true);
    }

    /**
     * Used by ReiniciarTodo: the board comes back and is dealt again for whatever nivel holds.
     */
    private void ocultarPantallaFinal() {
        pantallaFinal.setVisible(false);
        pantallaJuego.setVisible(true);

        mostrarPantallaJuego();
    }

    private void mostrarPantallaJuego() {
        pantallaJuego.setLayoutX(0);
        pararCancionPrincipal();
        nivelFacil();
    }

    /**
     * Deals a board for whichever level nivel holds (1 to 3). It resets counters and time, swaps
     * the background class, shuffles ids, builds two rows of five cards and starts the countdown.
     */
    private void nivelFacil() {
        // Stops leftover applause from a win.
        if (audioTemp != null) {
            if (audioTemp.isPlaying()) {
                audioTemp.stop();
            }
        }

        // Ten cards make five pairs.
        int total = 10;
        total_parejas = total / 2;

        // Level 1 gets 1:40 (100 s), level 2 gets 1:20 (80 s) and level 3 gets 1:00 (60 s); these
        // go to the clock after the countdown.
        switch (nivel) {
            case 1:
                minutos = 1;
                segundo = 40;
                break;
            case 2:
                minutos = 1;
                segundo = 20;
                break;
            case 3:
                minutos = 1;
                segundo = 0;
                break;
        }

        moves = 2;
        contMoves = 0;
        parejas = 0;
        cartasSeleccionadas = new ArrayList<>();

        // Only the first style class is removed, so the level class added below must be the first
        // one. A second deal then swaps level 1's class for level 2's.
        if (fondoJuego.getStyleClass().size() > 0) {
            fondoJuego.getStyleClass().remove(0);
        }

        String imgForCards = "";
        switch (nivel) {
            case 1:
                fondoJuego.getStyleClass().add("fondoNivelFacil");
                imgForCards = "Carta_N1.png";
                break;
            case 2:
                fondoJuego.getStyleClass().add("fondoNivelMedio");
                imgForCards = "Carta_N2.png";
                break;
            case 3:
                fondoJuego.getStyleClass().add("fondoNivelDificil");
                imgForCards = "Carta_N3.png";
                break;
        }

        ArrayList<Integer> musicos_pos = new ArrayList<>();
        ArrayList<Integer> cancion_pos = new ArrayList<>();

        // Each pass adds one unused number from 1 to 5 to each list, so after five passes both
        // lists hold a shuffle of 1..5. A sixth pass would recurse without end.
        for (int i = 0; i < 5; i++) {
            norepetirnumerosaleatorios(5, musicos_pos);
            norepetirnumerosaleatorios(5, cancion_pos);
        }

        // Musician ids 1..5 come first and note ids 6..10 after, so the top row always holds
        // musicians and the bottom row notes; only the order inside each row is random. With
        // cancion_pos [2,5,1,4,3], the bottom row gets ids 7, 10, 6, 9, 8.
        ArrayList<Integer> pos = new ArrayList<>();
        for (int i : musicos_pos) {
            pos.add(i);
        }
        for (int i : cancion_pos) {
            pos.add(i + 5);
        }

        // Clearing removes the previous board's rows before the new ones are added.
        cajaVertical.getChildren().clear();

        HBox h1 = new HBox(), h2 = new HBox();
        h1.setPrefHeight(cajaVertical.getPrefHeight() / 2);
        h2.setPrefHeight(cajaVertical.getPrefHeight() / 2);
        h1.setPrefWidth(cajaVertical.getPrefWidth());
        h2.setPrefWidth(cajaVertical.getPrefWidth());

        for (int i = 0; i < total; i++) {
            // Every card starts showing the level's back image; a face is only set when the card
            // is turned.
            ImageView img = new ImageView(new Image(this.getClass().getResource(
                    "Imagenes/memoriaImages/" + imgForCards).toString()));

            // The id is the card's identity for matching and for choosing its face and piece.
            img.setId(pos.get(i) + "");
            img.setPreserveRatio(false);
            // Five cards per row fill the box width, and two rows fill its height.
            img.setFitWidth((cajaVertical.getPrefWidth()) / 5);
            img.setFitHeight((cajaVertical.getPrefHeight() / 2));
            img.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent t) {
                    voltearCarta((ImageView) t.getSource());
                }
            });

            if (i < 5) {
                h1.getChildren().add(img);
            } else {
                h2.getChildren().add(img);
            }
        }

        cajaVertical.getChildren().add(h1);
        cajaVertical.getChildren().add(h2);

        // The board stays disabled until the countdown ends.
        cuentaRegresiva();
    }

    private void voltearCarta(ImageView img) {
        actImg = img;
        // Disabling stops a second click on the same card from counting as the second turn of a
        // pair.
        actImg.setDisable(true);

        int pos = Integer.parseInt(actImg.getId());

        cartasSeleccionadas.add(img);

        System.out.println(pos);

        // A musician id maps to index id - 1 in musicos, so id 3 shows "Carta_HAYDN.png". Every id
        // above 5 shows the same note face and plays music once the flip ends. nota belongs to
        // this flip, so a second card clicked during the flip does not change it.
        boolean nota;
        if (pos <= 5) {
            nameImg = musicos[pos - 1];
            nota = false;
        } else {
            nameImg = "Carta_Nota.png";
            nota = true;
        }

        //Reproducir sonido
        flip_sound();

        //Rotar la imagen
        RotateTransition rot = Rotar(img);
        // compararCartas runs only after the 150 ms turn, so an attempt is judged once its cards
        // have turned.
        rot.setOnFinished(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                compararCartas();

                //Si es nota musical se debe de reproducir la cancion actual
                if (nota) {
                    System.out.println("Musica");
                    // Note ids 6 to 10 map to indexes 0 to 4 of the level's array. Id 8 at level 2
                    // plays NIVEL2/SINFONIA DEL RELOJ - HAYDN.mp3, the piece for musician card 3.
                    int pos = Integer.parseInt(img.getId());
                    pos = pos - 6;

                    // The empty test reads piezas whatever the level; at levels 2 and 3 the file
                    // itself comes from piezas2 or piezas3.
                    if (!"".equals(piezas[pos])) {
                        if (actNota != null) {
                            if (actNota.isPlaying()) {
                                actNota.stop();
                            }
                        }
                        String track = "";
                        switch (nivel) {
                            case 1:
                                track = "NIVEL1" + "/" + piezas[pos];
                                break;
                            case 2:
                                track = "NIVEL2" + "/" + piezas2[pos];
                                break;
                            case 3:
                                track = "NIVEL3" + "/" + piezas3[pos];
                                break;
                        }

                        actNota = new AudioClip(this.getClass().getResource(
                                "Sonidos/memoriaSounds/" + track).toString());

                        // Same watch loop as the theme thread; stopping actNota or clearing the
                        // game flag ends it.
                        Thread sonando = new Thread() {
                            @Override
                            public void run() {
                                actNota.play();

                                boolean band = true;

                                while (band) {
                                    if (!Funciones.juego_on) {
                                        actNota.stop();
                                    }
                                    if (!actNota.isPlaying()) {
                                        band = false;
                                    }
                                }
                            }
                        };
                        listaThreads.add(sonando);
                        sonando.start();
                    }
                }
            }
        });
        rot.play();
        // The face is set as soon as the turn starts, not halfway, so it shows for the whole 150
        // ms.
        actImg.setImage(new Image(this.getClass().getResource("Imagenes/memoriaImages/" + nameImg).toString()));

    }

    private void compararCartas() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                btn_repetir.setDisable(true);

                // Each finished turn counts once. On the second one (moves is 2) the board is
                // locked and the pair judged, and the count starts again at 0.
                contMoves++;
                if (contMoves == moves) {
                    cajaVertical.setDisable(true);
                    parejaNivelFacil();

                    contMoves = 0;

                    // Only the list is emptied; threads already started keep running until their
                    // clip stops.
                    listaThreads.clear();
                }
                btn_repetir.setDisable(false);
            }
        });
    }

    private void parejaNivelFacil() {
        // A musician card k and its note card k + 5 match in either order, so ids 2 and 7 match
        // while 2 and 8 do not.
        int carta1 = Integer.parseInt(cartasSeleccionadas.get(0).getId());
        int carta2 = Integer.parseInt(cartasSeleccionadas.get(1).getId());

        System.out.println(carta1 + " " + carta2);

        // The two cards stay in view for 1.5 s. A pause waits instead of a sleep, so the window
        // keeps drawing, and the board is enabled again when it ends.
        PauseTransition espera = new PauseTransition(Duration.millis(1500));

        if (carta1 == carta2 - 5 || (carta2 == carta1 - 5)) {
            acierto(true);

            System.out.println("Pareja");

            //Dejar las dos cartas deshabilitadas
            for (int i = 0; i <= 1; i++) {
                // Both cards stay disabled for good, so matched cards can't be picked again.
                cartasSeleccionadas.get(i).setDisable(true);
            }

            // A fresh list makes the next click the first turn of a new attempt.
            cartasSeleccionadas = new ArrayList<>();

            espera.setOnFinished(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    cajaVertical.setDisable(false);
                    // The piece played by the note card is cut off when the pause ends.
                    actNota.stop();

                    //Verificar si el jugador gano
                    parejas++;
                    // With five pairs per board, the fifth match wins.
                    if (parejas == total_parejas) {
                        juegoGanado();
                    }
                }
            });
        } else {
            acierto(false);

            // The two cards leave the selection now, so a card clicked while they turn back
            // starts the next pair.
            final ArrayList<ImageView> volteadas = cartasSeleccionadas;
            cartasSeleccionadas = new ArrayList<>();

            espera.setOnFinished(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    cajaVertical.setDisable(false);

                    if (actNota != null) {
                        if (actNota.isPlaying()) {
                            actNota.stop();
                        }
                    }

                    //Dejar las cartas para seleccionar de nuevo
                    for (int i = 0; i <= 1; i++) {
                        // These cards are re-enabled before they turn back, so they can be clicked
                        // again.
                        volteadas.get(i).setDisable(false);
                    }

                    // Both cards turn back together over 250 ms. Only rot1 carries a handler, and
                    // it resets the back image on both cards when it ends.
                    RotateTransition rot1 = Rotar_regreso(volteadas.get(0));
                    RotateTransition rot2 = Rotar_regreso(volteadas.get(1));

                    rot1.setOnFinished(new EventHandler<ActionEvent>() {

                        @Override
                        public void handle(ActionEvent event) {
                            // The back image is chosen from nivel when the turn ends, using the
                            // same files as nivelFacil.
                            String imgForCard = "";
                            switch (nivel) {
                                case 1:
                                    imgForCard = "Carta_N1.png";
                                    break;
                                case 2:
                                    imgForCard = "Carta_N2.png";
                                    break;
                                case 3:
                                    imgForCard = "Carta_N3.png";
                                    break;
                            }

                            for (int i = 0; i <= 1; i++) {
                                volteadas.get(i).setImage(new Image(this.getClass().getResource("Imagenes/memoriaImages/" + imgForCard).toString()));
                            }
                        }
                    });

                    rot1.play();
                    rot2.play();
                }
            });
        }
        // The pause starts in both cases, and its handler is what enables the board again.
        espera.play();
    }

    /**
     * Moves the curtain from translateY = layoutY to -layoutY, and cerrarTelon plays the reverse.
     * Each call makes a new transition, so every caller can attach its own onFinished.
     */
    private TranslateTransition abrirTelon() {
        TranslateTransition tran = new TranslateTransition(duracion, telon);
        tran.setFromY(telon.getLayoutY());
        tran.setToY(-telon.getLayoutY());

        return tran;
    }

    private TranslateTransition cerrarTelon() {
        TranslateTransition tran = new TranslateTransition(duracion, telon);
        tran.setFromY(-telon.getLayoutY());
        tran.setToY(telon.getLayoutY());

        return tran;
    }

    /**
     * A new clip is loaded for every turn, so quick turns overlap rather than cut each other off.
     */
    private void flip_sound() {
        AudioClip clip = new AudioClip(this.getClass().getResource(
                "Sonidos/memoriaSounds/flip.wav").toString());
        clip.play();
    }

    private void acierto(boolean b) {
        // Posted to the FX thread as a later task, so the mark appears after the current handler
        // returns.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps only one of img_error or img_correcto on the mark.
                img_resultado.getStyleClass().clear();
                if (!b) {
                    img_resultado.getStyleClass().add("img_error");
                } else {
                    img_resultado.getStyleClass().add("img_correcto");
                }

                img_resultado.setVisible(true);

                // The mark fades from full to none over one second and is hidden when the fade
                // ends.
                FadeTransition fade = new FadeTransition(
                        Duration.seconds(1),
                        img_resultado);

                fade.setFromValue(1);
                fade.setToValue(0);

                fade.setOnFinished(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                        img_resultado.setVisible(false);
                    }
                });

                fade.play();
            }
        });
    }

    private void juegoGanado() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
        audioTemp = new AudioClip(getClass().getResource("Sonidos/sonidoTikal/Aplauso.wav").toString());
        audioTemp.play();

        // The clock is stopped so it can't reach juegoPerdido after a win. null shows that no
        // clock is running, which ReiniciarNivel checks.
        reloj.stop();
        reloj = null;

        GaussianBlur gaussianBlur = new GaussianBlur();
        gaussianBlur.setRadius(8);
        // Blur and disable freeze the board behind the result panel.
        pantallaJuego.setEffect(gaussianBlur);
        pantallaJuego.setDisable(true);

        // Centres the panel across pantallaJuego: a 1280-wide game and a 600-wide panel put it at
        // x = 340.
        img_ganador.setLayoutX((pantallaJuego.getPrefWidth() / 2)
                - (img_ganador.getPrefWidth() / 2));

        // Index 0 holds the previous result class and is replaced; an empty list throws here.
        resultadoIMG.getStyleClass().remove(0);
        resultadoIMG.getStyleClass().add("img_ganador");
        
        // The continue button appears only on a win, and juegoPerdido hides it.
        continuar_resultado.setVisible(true);
            }
        });
    }

    private void juegoPerdido() {
        // Called from the clock thread, so all UI work is posted to the FX thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
        GaussianBlur gaussianBlur = new GaussianBlur();
        gaussianBlur.setRadius(8);
        pantallaJuego.setEffect(gaussianBlur);
        pantallaJuego.setDisable(true);

        img_ganador.setLayoutX((pantallaJuego.getPrefWidth() / 2)
                - (img_ganador.getPrefWidth() / 2));

        resultadoIMG.getStyleClass().remove(0);
        resultadoIMG.getStyleClass().add("img_perdedor");
        
        continuar_resultado.setVisible(false);
            }
        });
    }

    /**
     * The result panel is hidden by moving it to x = -900 rather than by changing visibility;
     * juegoGanado and juegoPerdido centre it again.
     */
    private void ocultarJuegoGanado() {
        img_ganador.setLayoutX(-900);
        pantallaJuego.setEffect(null);
        pantallaJuego.setDisable(false);
    }

    /**
     * Half a turn about the Y axis in 150 ms at constant speed, ending at 180 degrees.
     */
    private RotateTransition Rotar(Node card) {
        RotateTransition rotator = new RotateTransition(Duration.millis(150), card);
        rotator.setAxis(Rotate.Y_AXIS);
        rotator.setFromAngle(0);
        rotator.setToAngle(180);
        rotator.setInterpolator(Interpolator.LINEAR);
        rotator.setCycleCount(1);

        return rotator;
    }

    /**
     * Returns from 180 to 0 degrees in 250 ms, a bit slower than the flip.
     */
    private RotateTransition Rotar_regreso(Node card) {
        RotateTransition rotator = new RotateTransition(Duration.millis(250), card);
        rotator.setAxis(Rotate.Y_AXIS);
        rotator.setFromAngle(180);
        rotator.setToAngle(0);
        rotator.setInterpolator(Interpolator.LINEAR);
        rotator.setCycleCount(1);

        return rotator;
    }

    /**
     * Adds one random number from 1 to total that the list doesn't hold yet, retrying through
     * recursion on a repeat. The list must hold fewer than total of those numbers, or the calls
     * never end. Repeats grow likely as the list fills: with four of five taken, each try finds
     * the free number one time in five.
     */
    public void norepetirnumerosaleatorios(int total, ArrayList array) {

        Random rand = new Random();
        Integer n = rand.nextInt(total) + 1;

        if (array.contains(n)) {
            norepetirnumerosaleatorios(total, array);
        } else {
            array.add(n);
        }
    }

    private void cuentaRegresiva() {
        // The whole game panel is disabled during 3, 2, 1, so no card can be turned before the
        // clock starts.
        pantallaJuego.setDisable(true);
        countLabel.setVisible(true);
        countLabel.setScaleX(5);
        countLabel.setScaleY(5);
        empezamosen.setVisible(true);

        // Each step shrinks the label from 5x to 0 in one second and changes the text when it
        // ends, so the label reads 3, 2, 1 over three seconds.
        countLabel.setText("3");
        ScaleTransition fade3 = fadeCount();

        ScaleTransition fade2 = fadeCount();

        ScaleTransition fade1 = fadeCount();

        fade3.setOnFinished(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                countLabel.setText("2");
            }
        });

        fade2.setOnFinished(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                countLabel.setText("1");
            }
        });

        fade1.setOnFinished(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                countLabel.setVisible(false);
                pantallaJuego.setDisable(false);
                empezamosen.setVisible(false);

                // A new clock starts from the level time that nivelFacil set.
                reloj = new Reloj(minutos, segundo);
                reloj.start();
            }
        });

        SequentialTransition seq = new SequentialTransition(
                fade3,
                fade2,
                fade1);
        seq.play();
    }

    /**
     * Scales countLabel from 5x down to 0 over duracion; each step gets its own instance so it can
     * carry its own onFinished.
     */
    private ScaleTransition fadeCount() {
        ScaleTransition scale = new ScaleTransition(duracion, countLabel);
        scale.setFromX(5);
        scale.setFromY(5);
        scale.setToX(0);
        scale.setToY(0);

        return scale;
    }

    /**
     * Counts the level time down once per second on its own thread and posts each progress and
     * colour update to the FX thread. When both loops end while the game is still on, it calls
     * juegoPerdido; juegoGanado and ReiniciarNivel stop it early.
     */
    public class Reloj extends Thread {

        /**
         * min and sec hold the current reading, j is the inner loop's second, totalsec is the full
         * time and recSec the seconds left; the posted updates read sec, j and recSec.
         */
        private int min, sec, j, totalsec, recSec;

        public Reloj(int m, int s) {
            min = m;
            sec = s;
            // For level 1, 1 min 40 s gives totalsec = 100.
            totalsec = m * 60 + s;
            recSec = totalsec;
        }

        @Override
        public void run() {
            for (int i = min; i >= 0; i--) {
                // Each minute starts at sec. The first minute starts at the level's seconds, and
                // later ones start from the 59 that the posted update writes at second 0.
                for (j = sec; j >= 0; j--) {
                    if (!Funciones.juego_on) {
                        break;
                    }
                    min = i;
                    sec = j;
                    
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {

                            String s = ":";
                            if (sec < 10) {
                                s += "0";
                            }

                            // Progress is the share of time left: with 55 of 100 seconds left, d =
                            // 0.55 and the bar turns yellow.
                            double d = (double) recSec / (double) totalsec;
                            barraTiempo.setProgress(d);
                            
                            if (d >= 0.6) {
                                // Index 1 must already hold a colour class, while index 0 is the
                                // bar's default progress-bar class and is left alone. The class is
                                // replaced only when the colour changes.
                                if (!"green-bar".equals(barraTiempo.getStyleClass().get(1))) {
                                    barraTiempo.getStyleClass().remove(1);
                                    barraTiempo.getStyleClass().add("green-bar");
                                }
                            }else if(d < 0.6 && d >= 0.4){
                                if (!"yellow-bar".equals(barraTiempo.getStyleClass().get(1))) {
                                    barraTiempo.getStyleClass().remove(1);
                                    barraTiempo.getStyleClass().add("yellow-bar");
                                }
                            }else if(d < 0.4 && d >= 0.2){
                                if (!"orange-bar".equals(barraTiempo.getStyleClass().get(1))) {
                                    barraTiempo.getStyleClass().remove(1);
                                    barraTiempo.getStyleClass().add("orange-bar");
                                }
                            }else if(d < 0.2){
                                if (!"red-bar".equals(barraTiempo.getStyleClass().get(1))) {
                                    barraTiempo.getStyleClass().remove(1);
                                    barraTiempo.getStyleClass().add("red-bar");
                                }
                            }

                            if (j == 0) {
                                sec = 59;
                            }
                        }
                    });

                    try {
                        // One tick per second. An interrupt cuts the sleep short and is logged,
                        // and counting goes on.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(MemoriaController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    // recSec drops once per tick and drives the bar's share.
                    recSec--;
                }
            }
            // Both loops also end when the player leaves the game; only a run-out clock loses.
            if (Funciones.juego_on) {
                juegoPerdido();
            }
        }
    }

    @Override
    public void setScreenParent(ScreensController screenPage) {
        // Called by the screen manager to hand this screen its controller, which Salir_Juego
        // needs.
        myController = screenPage;
    }
}
