package guie;

/**
 * Same reload as GuieClosure3x1, using the fields directly instead of the wrapper methods.
 */
class GuieClosure4x1 implements Runnable {
    final Object owner;
    
    GuieClosure4x1(final Object owner) {
        this.owner = owner;
    }
    
    public void run() {
        final GuieDef guieDef = Guie._reload();
        Guie.currentGuie = new Guie(guieDef, Guie._jframe);
        Guie._jframe.setVisible(true);
        Guie._jframe.requestFocus();
        Guie._jframe.toFront();
    }
}
