package guie;

/**
 * Reloads the definition and rebuilds the main window on the shared frame.
 */
class GuieClosure3x1 implements Runnable {
    final Object owner;
    
    GuieClosure3x1(final Object owner) {
        this.owner = owner;
    }
    
    public void run() {
        final GuieDef guieDef = Guie.access$100();
        Guie.currentGuie = new Guie(guieDef, Guie.access$200());
        Guie.access$200().setVisible(true);
        Guie.access$200().requestFocus();
        Guie.access$200().toFront();
    }
}
