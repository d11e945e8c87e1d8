// Stand-in for JavaFX 8's ScaleTransitionBuilder, which current JavaFX no longer has: only the
// members that TikalController calls, building a real ScaleTransition.
package javafx.animation;

import javafx.scene.Node;
import javafx.util.Duration;

public class ScaleTransitionBuilder {

    private final ScaleTransition transicion = new ScaleTransition();

    public static ScaleTransitionBuilder create() {
        return new ScaleTransitionBuilder();
    }

    public ScaleTransitionBuilder duration(Duration duracion) {
        transicion.setDuration(duracion);
        return this;
    }

    public ScaleTransitionBuilder node(Node nodo) {
        transicion.setNode(nodo);
        return this;
    }

    public ScaleTransitionBuilder fromX(double x) {
        transicion.setFromX(x);
        return this;
    }

    public ScaleTransitionBuilder fromY(double y) {
        transicion.setFromY(y);
        return this;
    }

    public ScaleTransitionBuilder toX(double x) {
        transicion.setToX(x);
        return this;
    }

    public ScaleTransitionBuilder toY(double y) {
        transicion.setToY(y);
        return this;
    }

    public ScaleTransitionBuilder cycleCount(int ciclos) {
        transicion.setCycleCount(ciclos);
        return this;
    }

    /**
     * Every build returns the same transition the setters already changed, unlike JavaFX 8, whose
     * builder makes a new one each build.
     */
    public ScaleTransition build() {
        return transicion;
    }
}
