/*
 * Runs a sound-matching game: the player presses a question-mark button on a background scene to
 * hear a sound, then picks the matching picture from a scrolling side list. Three levels of 8, 15
 * and 22 sounds each fill the static table animalitos, then call iniciar_juego, which builds the
 * board and runs a 3-2-1 countdown before the Reloj thread starts counting down. A correct pick in
 * cajita_presionada removes that button, and when every button is gone ganaste shows the finish
 * panel with a next-level button. A run-out clock calls perdiste instead. After the third level a
 * farewell panel of clickable name images replays individual sounds, and initialize plays an intro
 * sequence that leads into the first level.
 */
package juegos;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.PauseTransition;
import javafx.animation.RotateTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.ScaleTransitionBuilder;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.media.AudioClip;
import javafx.scene.text.Font;
import javafx.util.Duration;

public class TikalController implements Initializable, ControlledScreen {

    /**
     * Set through setScreenParent and used only to switch back to the menu screen when leaving the
     * game.
     */
    private ScreensController myController;
    private final GaussianBlur gaussianBlur = new GaussianBlur();
    /**
     * clip holds the sound of the last pressed board button and starts out as the looping
     * background music maya; clip_temp holds the applause clip.
     */
    private static AudioClip clip, maya, clip_temp;
    private Button banderita;
    /**
     * Number of correct matches in the current round; the round is won when it reaches total.
     */
    private int cont = 0;
    /**
     * True from a board button press until the next side-list pick, so a pick made before any
     * sound was heard is ignored.
     */
    private static boolean isSouning = false;
    /**
     * Count of sounds, pictures and board buttons in the round: 8, 15 or 22, set by the level
     * methods.
     */
    private static int total;
    private static int minutos;
    private static int segundos;
    /**
     * Level reached, 1 to 3; next_level reads it and advances it before loading the next level.
     */
    private static int nivel = 1;
    /**
     * For each board slot i, aleatorios.get(i) - 1 is the animalitos row that slot plays, so it
     * must hold total values, each from 1 to total.
     */
    private static ArrayList<Integer> aleatorios = new ArrayList();
    /**
     * Board buttons of the current round, kept so they can be re-enabled or removed from
     * backgroundPane.
     */
    private static ArrayList<Button> imagesArray = new ArrayList();
    private Reloj reloj;
    private static String sonido;
    /**
     * Hover-in and hover-out animations, each reset to null when it finishes.
     */
    private static ScaleTransition scale = null, scale_out = null;
    private final Duration duracion = Duration.seconds(1);
    /**
     * Table of the current round: column 0 is the sound file, column 1 the picture file, and the
     * row index is the id shared by a side-list tile and its board button.
     */
    private static Object[][] animalitos;
    /**
     * Rows of {sound file, picture file}; the easy level uses this group alone, and the harder
     * levels append it to their own group.
     */
    private static final Object[][] grupo_1 = {
        {"carpintero.wav", "carpintero.png"},
        {"chicharra.wav", "chicharra.png"},
        {"culebra.wav", "culebra.png"},
        {"gallo.wav", "gallo.png"},
        {"grillo.wav", "grillo.png"},
        {"jaguar.wav", "jaguar.png"},
        {"micos.wav", "mono.png"},
        {"tecolote.wav", "buho.png"},};
    private static final Object[][] grupo_2 = {
        {"pajaro.wav", "pajaro.png"},
        {"chompipe.wav", "pavo.png"},
        {"rana.wav", "rana.png"},
        {"rio.wav", "Rio.png"},
        {"cochemonte.wav", "cochemonte.png"},
        {"Coyote 2.wav", "coyote.png"},
        {"mosquito.wav", "mosquito.png"}
    };
    private static final Object[][] grupo_3 = {
        {"camara.wav", "camara.png"},
        {"guardabosques.WAV", "guardabosque.png"},
        {"Moto Sierra.wav", "motosierra.png"},
        {"Murcielagos.wav", "murcielago.png"},
        {"ninia.wav", "ninia.png"},
        {"ninio.wav", "ninio.png"},
        {"Trueno.wav", "trueno.png"}
    };
    /**
     * Rows of {x, y, size} for board slot i; x and y are scaled by .85 when placed, and the 22
     * rows cover the largest total, so total must not exceed 22.
     */
    private static final int[][] posiciones = {
        {260, 363, 60},
        {400, 387, 60},
        {670, 370, 60},
        {330, 488, 90},
        {513, 250, 60},
        {300, 255, 60},
        {718, 465, 120},
        {210, 563, 120},
        {830, 480, 150},
        {595, 385, 60},
        {420, 488, 90},
        {250, 467, 90},
        {165, 395, 105},
        {720, 540, 150},
        {300, 340, 60},
        {498, 425, 60},
        {345, 604, 120},
        {650, 455, 90},
        {510, 488, 90},
        {500, 540, 120},
        {370, 260, 60},
        {600, 565, 90}
    };

    @FXML
    VBox Box_animals;
    @FXML
    Pane popup_panel, menuPane, backgroundPane, finishPane;
    @FXML
    AnchorPane mainPane, primer_cuadro, primer_texto, segundo_texto, segundo_cuadro;
    @FXML
    AnchorPane cuadro_despedida;
    @FXML
    Button restart_button,next_level, cuarto_texto, boton_jugar;
    @FXML
    Button btn_exit, btn_restart, btn_salir_final, btn_restart_final;
    @FXML
    ScrollPane scrollBox;
    @FXML
    Label reloj_label, title_finish, countLabel,empezamosen;
    @FXML
    ImageView tercer_texto, img_nivel;
    @FXML
    ImageView img_scroll, img_scroll_part;

    /**
     * Starts the easy level with grupo_1, 8 sounds and a 1:00 clock, and resets nivel to 1 so
     * next_level advances from the start again.
     */
    @FXML
    private void facil_option(ActionEvent event) {
        nivel = 1;
        animalitos = grupo_1;
        total = 8;
        minutos = 1;
        segundos = 0;
        // The clock style is always the last class added to img_nivel, so only a class beyond the
        // first two is dropped before the new one is added.
        if (img_nivel.getStyleClass().size() > 2) {
            img_nivel.getStyleClass().remove(img_nivel.getStyleClass().size() - 1);
        }
        img_nivel.getStyleClass().add("reloj_1");
        System.out.println(img_nivel.getStyleClass().size());
        iniciar_juego();
    }

    /**
     * Medium level: 15 rows, with the 7 rows of grupo_2 at indexes 0 to 6 followed by the 8 rows
     * of grupo_1 at 7 to 14, and a 2:00 clock.
     */
    @FXML
    private void medio_opcion(ActionEvent event) {
        total = 15;
        animalitos = new Object[total][2];
        for (int i = 0; i < grupo_2.length; i++) {
            for (int j = 0; j < 2; j++) {
                animalitos[i][j] = grupo_2[i][j].toString();
            }
        }
        for (int i = 0; i < grupo_1.length; i++) {
            for (int j = 0; j < 2; j++) {
                animalitos[i + grupo_2.length][j] = grupo_1[i][j].toString();
            }
        }
        minutos = 2;
        segundos = 0;
        // Drops the previous level's clock style class, which is the last one, before adding
        // reloj_2.
        img_nivel.getStyleClass().remove(img_nivel.getStyleClass().size() - 1);
        img_nivel.getStyleClass().add("reloj_2");
        iniciar_juego();
    }

    /**
     * Hard level: 22 rows laid out as grupo_3 at 0 to 6, grupo_1 at 7 to 14 and grupo_2 at 15 to
     * 21, with a 3:00 clock.
     */
    @FXML
    private void dificil_opcion(ActionEvent event) {
        total = 22;
        animalitos = new Object[total][2];
        for (int i = 0; i < grupo_3.length; i++) {
            for (int j = 0; j < 2; j++) {
                animalitos[i][j] = grupo_3[i][j].toString();
            }
        }
        for (int i = 0; i < grupo_1.length; i++) {
            for (int j = 0; j < 2; j++) {
                animalitos[i + grupo_3.length][j] = grupo_1[i][j].toString();
            }
        }
        for (int i = 0; i < grupo_2.length; i++) {
            for (int j = 0; j < 2; j++) {
                animalitos[i + grupo_3.length + grupo_1.length][j] = grupo_2[i][j].toString();
            }
        }
        minutos = 3;
        segundos = 0;
        img_nivel.getStyleClass().remove(img_nivel.getStyleClass().size() - 1);
        img_nivel.getStyleClass().add("reloj_3");
        iniciar_juego();
    }

    /**
     * Replays the current level, since animalitos, total and the clock values are still set from
     * the last level method.
     */
    @FXML
    private void restart_level(ActionEvent event) {
        hide_finish();
        iniciar_juego();
    }
    /**
     * Advances 1 to 2 to 3 and then to the farewell panel; nivel is raised before the level method
     * runs because medio_opcion and dificil_opcion never set it.
     */
    @FXML
    private void next_level(ActionEvent event) {
        hide_finish();
        if(nivel == 1) {
            nivel++;
            // The scroll images first appear at level 2, where the 15-tile list is longer.
            img_scroll.setVisible(true);
            img_scroll_part.setVisible(true);
            medio_opcion(event);
        }else if(nivel==2){
            nivel++;
            dificil_opcion(event);
        }else if(nivel == 3) {
            show_despedida();
        }
    }
    /**
     * Clearing Funciones.juego_on makes the Reloj loop break and skips the losing path. The
     * background music is then swapped for Funciones.audio before returning to the menu screen.
     */
    @FXML
    private void salirJuego(ActionEvent event) {
        Funciones.juego_on = false;
        maya.stop();
        Funciones.audio.play();
        myController.setScreen(Juegos.menuID);
    }

    /**
     * Rebuilds a round from the current level settings: fresh button list and match count, new
     * random slot order, a new clock thread, the side list, one button per slot, then the
     * countdown.
     */
    private void iniciar_juego() {
    	mainPane.setTranslateX(Funciones.posScreenX);
        imagesArray = new ArrayList();
        cont = 0;
        aleatorios = new ArrayList();
        // Calls the helper once per slot so that aleatorios ends up with total entries for
        // agregar_imagen to read.
        for (int i = 0; i < total; i++) {
            Funciones.norepetirnumerosaleatorios(total, aleatorios);
        }
        // A new Reloj is needed each round, because a Java thread can be started only once.
        reloj = new Reloj(minutos, segundos);
        agregar_animalitos();
        for (int i = 0; i < total; i++) {
            agregar_imagen(i);
        }
        cuentaRegresiva();
    }
    /**
     * Disables the board for three one-second shrink animations showing 3, 2 and 1, then enables
     * it and starts the clock, so no button can be pressed before the timer runs.
     */
    private void cuentaRegresiva(){
        backgroundPane.setDisable(true);
        countLabel.setVisible(true);
        countLabel.setScaleX(5);
        countLabel.setScaleY(5);
        empezamosen.setVisible(true);
        countLabel.setText("3");
        final ScaleTransition fade3 = fadeCount();
        final ScaleTransition fade2 = fadeCount();
        final ScaleTransition fade1 = fadeCount();
        
        // Each finish handler sets the text for the next step, so "3" shows for the first second,
        // "2" for the second and "1" for the third.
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
                backgroundPane.setDisable(false);
                empezamosen.setVisible(false);
                reloj.start();
            }
        });
        SequentialTransition seq = new SequentialTransition(fade3,fade2,fade1);
        seq.play();
    }
    /**
     * Builds one countdown step that shrinks countLabel from five times its size to nothing over
     * duracion, one second.
     */
    private ScaleTransition fadeCount(){
        ScaleTransition f = new ScaleTransition(duracion, countLabel);
        f.setFromX(5);
        f.setFromY(5);
        f.setToX(0);
        f.setToY(0);
        return f;
    }
    /**
     * Refills the side list with one 75×75 picture tile per animalitos row. Each tile's id is its
     * row index, which cajita_presionada compares with the pressed button's id.
     */
    private void agregar_animalitos() {
        Box_animals.getChildren().clear();
        for (int i = 0; i < total; i++) {
            HBox cajita = new HBox();
            ImageView img = new ImageView(new Image(
                    this.getClass().getResource("Imagenes/ImagesTikal/" + animalitos[i][1]).toString()));
            img.setPreserveRatio(false);
            img.setFitWidth(75);
            img.setFitHeight(75);
            cajita.getChildren().add(img);
            cajita.setId(i + "");
            cajita.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent me) {

                    cajita_presionada(me.getSource());
                }
            });
            Box_animals.getChildren().add(cajita);
        }
        scrollBox.setContent(Box_animals);
    }

    /**
     * Handles a side-list pick after a sound was played. A tile id equal to the pressed button id
     * is a match: the tile gets a check mark and is disabled, and the button leaves the board.
     * Otherwise a cross mark is shown for two seconds. Either way the sound stops and another
     * button must be pressed.
     */
    private void cajita_presionada(Object obj) {
        if (isSouning) {
            final HBox cajita = (HBox) obj;
            int p = Integer.parseInt(cajita.getId());
            if (p == Integer.parseInt(banderita.getId())) {
                // A second child means a cross mark from an earlier wrong pick is still showing,
                // so it is removed before the check mark is added.
                if (cajita.getChildren().size() == 2) {
                    cajita.getChildren().remove(1);
                }
                ImageView img = new ImageView(new Image(
                        this.getClass().getResource("Imagenes/ImagesTikal/" + "correcto.png").toString()));
                img.setPreserveRatio(false);
                img.setFitWidth(50);
                img.setFitHeight(50);
                cajita.getChildren().add(img);
                cajita.setDisable(true);
                backgroundPane.getChildren().remove(banderita);
                cont++;
                // Reaching total matches wins the round. Because ganaste stops the clock, time
                // running out cannot also lose it.
                if (cont == total) {
                    ganaste();

                }
                for (Button m : imagesArray) {
                    m.setDisable(false);
                }
            } else {
                // The cross mark is added only when the tile has no mark yet, so quick repeated
                // wrong picks do not stack marks.
                if (cajita.getChildren().size() == 1) {
                    ImageView img = new ImageView(new Image(
                            this.getClass().getResource("Imagenes/ImagesTikal/" + "incorrecto.png").toString()));
                    img.setPreserveRatio(false);
                    img.setFitWidth(50);
                    img.setFitHeight(50);
                    cajita.getChildren().add(img);
                    new Limpiador(img, cajita).start();
                }
            }
            clip.stop();
            isSouning = false;//limpia
        }
    }

    /**
     * Removes one cross mark after two seconds on its own thread, so the FX thread is never put to
     * sleep.
     */
    public class Limpiador extends Thread {

        private final ImageView img;
        private final HBox hb;

        public Limpiador(ImageView i, HBox h) {
            this.img = i;
            this.hb = h;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                Logger.getLogger(TikalController.class
                        .getName()).log(Level.SEVERE, null, ex);
            }
            // The removal is posted to the FX thread, since scene graph nodes must be changed
            // there.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    
                    hb.getChildren().remove(img);
                }
            });

        }
    }

    /**
     * Slides popup_panel by setting its translateY to its own layoutY over half a second.
     */
    private void close_popUp() {
        TranslateTransition tran = new TranslateTransition(Duration.seconds(.5), popup_panel);
        tran.setToY(popup_panel.getLayoutY());
        tran.play();
    }

    /**
     * Counts down from min:sec to 0:00 once a second on its own thread, posting each label update
     * to the FX thread.
     */
    public class Reloj extends Thread {

        private int min, sec;
        private int j;

        public Reloj(int m, int s) {
            this.min = m;
            this.sec = s;
            System.out.println(m + " " + s);
        }

        @Override
        public void run() {
            // The outer loop steps minutes and the inner loop steps seconds from sec down to 0.
            // The posted task resets sec to 59 when j is 0, so the next minute starts at 59. For
            // 1:00 the label shows 1:00, then 0:59 down to 0:00, which is 61 ticks.
            for (int i = min; i >= 0; i--) {
                for (j = sec; j >= 0; j--) {
                    if (Funciones.juego_on) {
                        min = i;
                        sec = j;
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // Pads single-digit seconds, so 5 seconds shows as "0:05" and not
                                // "0:5".
                                String s = ":";
                                if (sec < 10) {
                                    s += "0";
                                }
                                reloj_label.setText(min + s + sec);
                                if (j == 0) {
                                    sec = 59;
                                }
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(TikalController.class
                                    .getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                    	break;
                    }
                }
            }
            // This is reached when time runs out and also after leaving the game; only a run-out
            // clock loses, and the scene is changed on the FX thread.
            if (Funciones.juego_on) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        close_popUp();
                        perdiste();
                    }
                });
            }

        }
    }

    /**
     * Places board slot i as a question-mark button, sized and positioned from posiciones. Its id
     * is the animalitos row chosen for that slot, which imagen_presionada uses to pick the sound.
     */
    private void agregar_imagen(int i) {
        Button img = new Button();
        img.getStyleClass().add("btn_interrogacion");
        // The background image is sized to the slot's square size, for example
        // "-fx-background-size: 60 60;" for a size of 60.
        img.setStyle("-fx-background-size: " + posiciones[i][2]
                + " " + posiciones[i][2] + ";");
        int t = aleatorios.get(i) - 1;
        img.setId(t + "");
        // Scaling by .85 maps the table coordinates onto the scene; for example, slot 0 at {260,
        // 363} lands at 221.0, 308.55.
        img.setLayoutX(posiciones[i][0]*.85);
        img.setLayoutY(posiciones[i][1]*.85);
        img.setPrefSize(posiciones[i][2], posiciones[i][2]);
        Label lab = new Label(i + "");
        lab.setLayoutX(posiciones[i][0]*.85);
        lab.setLayoutY(posiciones[i][1]*.85);
        img.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                imagen_presionada(me.getSource());
            }
        });
        // Hovering doubles the button's scale over a quarter second, and leaving shrinks it from 2
        // back to 1.
        img.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                final Button img = (Button) event.getSource();
                scale = ScaleTransitionBuilder.create().duration(Duration.seconds(.25)).node(img).fromX(1).fromY(1).toY(2).toX(2).cycleCount(1).build();
                scale.setOnFinished(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        scale = null;
                    }
                });
                scale.play();
            }
        });
        img.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                final Button img = (Button) event.getSource();
                scale_out = new ScaleTransition(Duration.seconds(.25), img);
                scale_out.setFromX(2);
                scale_out.setFromY(2);
                scale_out.setToX(1);
                scale_out.setToY(1);
                scale_out.setCycleCount(1);
                scale_out.setOnFinished(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        scale_out = null;
                    }
                });
                scale_out.play();
            }
        });
        img.setCursor(Cursor.HAND);
        imagesArray.add(img);
        backgroundPane.getChildren().add(img);
    }

    /**
     * Remembers the pressed button in banderita, loads that row's sound from animalitos and plays
     * it, then sets isSouning so the next side-list pick is checked against it.
     */
    private void imagen_presionada(Object obj) {
        banderita = (Button) obj;
        int pos = Integer.parseInt(banderita.getId());
        sonido = (String) animalitos[pos][0];
        System.out.println("Sonido: " + sonido + " Posicion: " + pos);
        clip = new AudioClip(this.getClass().getResource("Sonidos/sonidoTikal/" + sonido).toString());
        isSouning = true;
        clip.play();
    }
    /**
     * Marks the finish panel with the try-again style, clears every board button and hides the
     * next-level button, so the only way on is to replay.
     */
    private void perdiste() {
        cont = 0;
        finishPane.getStyleClass().add("intenta_de_nuevo");
        // The clock thread posts perdiste() to the FX thread; the buttons are removed there too.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                for (Button m : imagesArray) {
                    backgroundPane.getChildren().remove(m);

                }
                next_level.setDisable(true);
                next_level.setVisible(false);
            }
        });
        show_finish();
    }

    /**
     * Plays applause, stops the clock thread and shows the next-level button before sliding in the
     * finish panel.
     */
    private void ganaste() {
        // Every "intenta_de_nuevo" class added by perdiste() is removed so the finish panel shows
        // the win look.
        if(finishPane.getStyleClass().size()>1) {
            finishPane.getStyleClass().remove(1, finishPane.getStyleClass().size());
        }
        clip_temp = new AudioClip(this.getClass().getResource("Sonidos/sonidoTikal/Aplauso.wav").toString());
        clip_temp.play();
        cont = 0;
        reloj.stop();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
               
                next_level.setVisible(true);
                next_level.setDisable(false);
            }
        });
        show_finish();
    }
    /**
     * Shows the farewell panel with one clickable name image per entry. Each entry is {x, y,
     * rotation in degrees, sound file base name, image file}, and x and y are scaled by .85 as on
     * the board.
     */
    private void show_despedida() {
    	cuadro_despedida.setVisible(true);
    	cuadro_despedida.setLayoutX(0);
    	cuadro_despedida.setPrefSize(998, 653);
    	Object[][] posxy = {{164,104,0,"tecolote","Btn_Tecolote.png"},
    						{209,223,-5,"micos","Btn_Mono.png"},
    						{24,378,10,"carpintero","Btn_Carpintero.png"},
    						{420,569,0,"jaguar","Btn_Jaguar.png"},
    						{314,699,0,"gallo","Btn_Gallo.png"},
    						{19,701,0,"culebra","Btn_Cascabel.png"},
    						{467,688,0,"chompipe","Btn_Pavo.png"},
    						{552,508,0,"Coyote 2","Btn_Coyote.png"},
    						{733,555,0,"chicharra","Btn_Chicharra.png"},
    						{925,613,-5,"cochemonte","Btn_CochedeMonte.png"},
    						{883,705,-5,"rana","Btn_Rana.png"},
    						{1028,357,10,"grillo","Btn_Grillo.png"},
    						{825,346,0,"mosquito","Btn_Zancudo.png"},
    						{849,182,0,"Murcielagos","Btn_Murcielago.png"},
    						{795,94,0,"pajaro","Btn_Golondrina.png"},
    						};
    	for(Object[] obj : posxy) {
    		ImageView img = new ImageView(new Image(this.getClass().getResource("Imagenes/ImagesTikal/nombres/"+obj[4]).toString()));
    		img.setLayoutX((Integer) obj[0] * .85);
    		img.setLayoutY((Integer) obj[1] * .85);
    		img.setRotate((Integer) obj[2]);
    		// The id holds the sound file name without ".wav", which nombre_sonidoPresionado
    		// appends to load the sound.
    		img.setId(obj[3].toString());
    		img.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent me) {
					nombre_sonidoPresionado(me.getSource());
				}
    		});
    		img.setCursor(Cursor.HAND);
    		cuadro_despedida.getChildren().add(img);
    	}
    }
    /**
     * Pulses the clicked name image from 1 up to 1.5 and back over two one-second steps, and plays
     * the sound named by its id.
     */
    private void nombre_sonidoPresionado(Object o) {
    	ImageView img = (ImageView) o;
    	ScaleTransition scalet = new ScaleTransition(duracion,img);
    	scalet.setFromX(1);
    	scalet.setFromY(1);
    	scalet.setToX(1.5);
    	scalet.setToY(1.5);
    	scalet.setCycleCount(1);
    	ScaleTransition scale2 = new ScaleTransition(duracion,img);
    	scale2.setFromX(1.5);
    	scale2.setFromY(1.5);
    	scale2.setToX(1);
    	scale2.setToY(1);
    	scale2.setCycleCount(1);
    	SequentialTransition seq = new SequentialTransition(scalet,scale2);
    	seq.play();
    	AudioClip t = new AudioClip(this.getClass().getResource("Sonidos/sonidoTikal/"+img.getId()+".wav").toString());
    	t.play();
    }
    /**
     * Blurs the board and slides finishPane horizontally. Its final scene x is layoutX plus
     * translateX, which is 512 - prefWidth / 2, so the panel centers on x = 512; for example, a
     * width of 400 puts its left edge at 312.
     */
    private void show_finish() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (banderita != null) {
                    mainPane.getChildren().remove(banderita);
                }
            }
        });
        backgroundPane.setEffect(gaussianBlur);
        TranslateTransition tran = new TranslateTransition(Duration.seconds(.5), finishPane);
        tran.setFromX(finishPane.getLayoutX());
        tran.setToX(-finishPane.getLayoutX() + (512.0 - finishPane.getPrefWidth() / 2));
        tran.play();
    }

    /**
     * Removes the blur and returns finishPane's translateX to the value show_finish started from,
     * moving it back off the center.
     */
    private void hide_finish() {
        backgroundPane.setEffect(null);
        TranslateTransition tran = new TranslateTransition(Duration.seconds(.5), finishPane);
        tran.setToX(finishPane.getLayoutX());
        tran.play();
    }

    /**
     * Sets the label fonts, wires the replay, restart and final-restart buttons, and sets up the
     * side list. It then starts the intro panels and the background music, which loops
     * indefinitely at volume 0.1.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    	reloj_label.setFont(Font.loadFont(this.getClass().getResource("Fuentes/dombold-bt.ttf").toString(), 70));
    	countLabel.setFont(Font.loadFont(this.getClass().getResource("Fuentes/dombold-bt.ttf").toString(), 150));
    	empezamosen.setFont(Font.loadFont(this.getClass().getResource("Fuentes/dombold-bt.ttf").toString(), 150));
    	countLabel.setVisible(false);
    	empezamosen.setVisible(false);
        restart_button.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Before any sound is picked clip is the background music, which is left alone.
                if (clip != maya) {
                    clip.stop();
                    clip.play();
                }
            }
        });
        btn_restart.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The old clock thread is stopped before iniciar_juego creates and starts a new
                // one, so two clocks never write to the label.
                reloj.stop();
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        for (Button m : imagesArray) {
                            backgroundPane.getChildren().remove(m);
                        }
                        iniciar_juego();
                    }
                });
            }
        });
        btn_restart_final.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	cuadro_despedida.setVisible(false);
            	// Restarts from the easy level, which also resets nivel to 1.
            	facil_option(event);
            }
        });
        btn_exit.setCursor(Cursor.HAND);
        scrollBox.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollBox.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        // Horizontal scrolling of the side list is turned off, because tiles only stack
        // vertically.
        scrollBox.setHmax(0);
        img_scroll.setVisible(false);
        img_scroll_part.setVisible(false);
        backgroundPane.setLayoutX(0);
        backgroundPane.setLayoutY(0);
        mostrar_primer_cuadro();
        reloj_label.setText("0:00");
        
        maya = new AudioClip(this.getClass().getResource("Sonidos/sonidoTikal/VEREDA MAYA.mp3").toString());
        clip = maya;
        maya.setCycleCount(AudioClip.INDEFINITE);
        maya.play(0.1);
    }

    /*Menu*/
    private void mostrar_menu() {
        gaussianBlur.setRadius(8);
        backgroundPane.setEffect(gaussianBlur);
        TranslateTransition trans = new TranslateTransition(duracion, menuPane);
        trans.setFromX(menuPane.getLayoutX());
        trans.setToX(-menuPane.getLayoutX() + (512.0 - menuPane.getPrefWidth() / 2));
        trans.play();
    }

    /**
     * Removes the blur and slides menuPane back to a translateX equal to its layoutX.
     */
    private void ocultar_menu() {
        backgroundPane.setEffect(null);
        TranslateTransition trans = new TranslateTransition(duracion, menuPane);
        trans.setToX(menuPane.getLayoutX());
        trans.play();
    }

    /*Primer cuadro*/
    private void mostrar_primer_cuadro() {
        primer_cuadro.setLayoutX(0);
        primer_cuadro.setLayoutY(0);
        segundo_texto.setOpacity(0);
        tercer_texto.setOpacity(0);
        cuarto_texto.setOpacity(0);
        cuarto_texto.setCursor(Cursor.HAND);
        cuarto_texto.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                ocultar_primer_cuadro();
            }
        });

        AudioClip presentacion = new AudioClip(this.getClass().getResource("Sonidos/sonidoTikal/PRESENTACION.wav").toString());
        presentacion.play();
        PauseTransition pause = new PauseTransition(Duration.seconds(1));
        TranslateTransition trans = new TranslateTransition(Duration.seconds(1), primer_texto);
        trans.setFromY(primer_texto.getLayoutY());
        // The translation is relative to layoutY, so a target of -layoutY + 42 leaves the text at
        // scene y 42 whatever its layout position.
        trans.setToY(-primer_texto.getLayoutY() + 42);
        FadeTransition fade1 = new FadeTransition(Duration.seconds(1), segundo_texto);
        fade1.setFromValue(0.0);
        fade1.setToValue(1.0);
        FadeTransition fade2 = new FadeTransition(Duration.seconds(1), tercer_texto);
        fade2.setFromValue(0.0);
        fade2.setToValue(1.0);
        FadeTransition fade3 = new FadeTransition(Duration.seconds(1), cuarto_texto);
        fade3.setFromValue(0.0);
        fade3.setToValue(1.0);
        RotateTransition rotate = new RotateTransition(Duration.seconds(1), cuarto_texto);
        rotate.setFromAngle(-5);
        rotate.setToAngle(5);
        rotate.setCycleCount(Animation.INDEFINITE);
        rotate.setAutoReverse(true);
        SequentialTransition sequence = new SequentialTransition(pause,
                trans, new PauseTransition(Duration.seconds(1)),
                fade1, new PauseTransition(Duration.seconds(1)), fade2,
                new PauseTransition(Duration.seconds(1)), fade3,rotate);
        sequence.play();
    }

    /**
     * Starts the second panel while the first one fades out over duracion, and hides the first
     * panel once the fade ends so it no longer takes clicks.
     */
    private void ocultar_primer_cuadro() {
        FadeTransition fade = new FadeTransition(duracion, primer_cuadro);
        fade.setFromValue(1.0);
        fade.setToValue(0.0);
        fade.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                primer_cuadro.setVisible(false);
            }
        });
        mostrar_segundo_cuadro();
        fade.play();
    }

    /*Segundo cuadro*/
    private void mostrar_segundo_cuadro() {
        segundo_cuadro.setLayoutX(0);
        boton_jugar.setOpacity(0);
        boton_jugar.setCursor(Cursor.HAND);
        boton_jugar.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                ocultar_segundo_cuadro();
            }
        });
        FadeTransition fade1 = new FadeTransition(duracion, boton_jugar);
        fade1.setFromValue(0.0);
        fade1.setToValue(1.0);
        RotateTransition rotate = new RotateTransition(duracion, boton_jugar);
        rotate.setFromAngle(-5);
        rotate.setToAngle(5);
        rotate.setCycleCount(Animation.INDEFINITE);
        rotate.setAutoReverse(true);
        SequentialTransition seq = new SequentialTransition(new PauseTransition(Duration.seconds(1)), fade1,rotate);
        seq.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                boton_jugar.setDisable(false);
            }
        });
        seq.play();
    }

    /**
     * Hides the intro and starts the easy level; the event argument is null because facil_option
     * does not read it.
     */
    private void ocultar_segundo_cuadro() {
        segundo_cuadro.setVisible(false);
        facil_option(null);
    }

    @Override
    public void setScreenParent(ScreensController screenPage) {
        this.myController = screenPage;
    }
}
