/*
 * Builds the command line by visiting a node tree; each visit returns a guie.CmdLine that holds
 * the node's prefix and values as HTML alongside the raw tokens. Sequences append every child's
 * result and choices append only those of selected children, so the root's line collects the whole
 * tree in order. Empty required values become highlighted "(name?)" markers, and bad numbers
 * become "(out of range!)" or "(Invalid!)"; isOK later detects these through their "?)" and "!)"
 * endings. Values are read from the node and from the Swing component stored under "_guiSource" in
 * its GUI properties.
 */
package guie;

import guie.node.BasicVisitor;
import guie.node.ChoiceNode;
import guie.node.IntegerNode;
import guie.node.LiteralNode;
import guie.node.Node;
import guie.node.NumberNode;
import guie.node.RealNode;
import guie.node.SequenceNode;
import guie.node.StringNode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Builds the command line from the nodes and marks missing or invalid
 * arguments.
 */
public class CmdLineValidatorVisitor extends BasicVisitor {

    /**
     * Shared by both CmdLine types for the markup strings behind underline and highlight.
     */
    static Tags tags = new Tags();

    /**
     * Keeps HTML and raw tokens side by side; toString strips tags but leaves entities as they
     * are.
     */
    public static class CmdLine {

        StringBuffer html;
        List<String> tokens;
        String openTag;
        String closeTag;

        {
            html = new StringBuffer();
            tokens = new ArrayList<String>();
            openTag = "";
            closeTag = "";
        }

        public boolean isOK() {
            // Any "?)" from appendMissing or "!)" from a number check makes the line not OK, e.g.
            // "-p (Port?)".
            if (html.indexOf("?)") < 0 && html.indexOf("!)") < 0) {
                return true;
            } else {
                return false;
            }
        }

        public List<String> getTokens() {
            return tokens;
        }

        public String getHtml() {
            return openTag + html.toString().trim() + closeTag;
        }

        @Override
        public String toString() {
            String str = getHtml();
            str = str.replaceAll("<[^>]*>", ""); // removal of highlight html.
            str = str.replaceAll("\n", " "); // no new line chars
            return str;
        }

        private void addTags(String openTag, String closeTag) {
            // Tags nest: underline then highlight gives open U then H and close h then u, so inner
            // tags close first.
            this.openTag = this.openTag + openTag; // prefix order
            this.closeTag = closeTag + this.closeTag; // suffix order
        }

        void underline() {
            addTags(tags.get("U"), tags.get("u"));
        }

        /**
         * adds to HTML highlight tags.
         */
        void highlight() {
            addTags(tags.get("H"), tags.get("h"));
        }

        void append(CmdLine cl) {
            html.append(cl.getHtml() + " ");
            tokens.addAll(cl.tokens);
        }

        void appendToken(String str) {
            html.append(str + " ");
            tokens.add(str);
        }

        void appendMissing(String str) {

            highlight();                                    // highlights the HTML string
            appendToken("(" + str + "?)");
        }

        int length() { // trim it first
            return html.toString().trim().length();
        }
    }

    /**
     * Info nodes contribute no prefix; a non-empty prefix becomes the first token and is
     * underlined when it starts with "-". Callers in this class always pass null as the argument.
     */
    private static guie.CmdLine _enterNode(Node n, Object o) {
        assert (o == null);

        guie.CmdLine cl = new guie.CmdLine(tags);

        if (!n.isInfo()) {
            String prefix = n.getPrefix();
            if (prefix.length() > 0) {
                if (prefix.startsWith("-")) {
                    cl.underline();
                }
                cl.appendToken(prefix);
            }
        }
        return cl;
    }

    private static guie.CmdLine _exitNode(Node n, guie.CmdLine cl) {
        return cl;
    }

    /**
     * Bounds are inclusive and the result is the reparsed value, so with min 1 and max 10, "007"
     * gives "7" and "11" gives "(out of range!)"; a parse failure propagates to visitNumber.
     */
    protected String _checkNumber(IntegerNode n, String val) {
        int value = Integer.parseInt(val);

        int max = n.getMaxValue().intValue();
        int min = n.getMinValue().intValue();
        if (min <= value && value <= max) {
            return String.valueOf(value);
        } else {
            return "(out of range!)";
        }
    }

    /**
     * Same inclusive check for reals; the value comes back in Java's double format, so "2" becomes
     * "2.0".
     */
    protected String _checkNumber(RealNode n, String val) {
        double value = Double.parseDouble(val);

        double max = n.getMaxValue().doubleValue();
        double min = n.getMinValue().doubleValue();
        if (min <= value && value <= max) {
            return String.valueOf(value);
        } else {
            return "(out of range!)";
        }
    }

    /**
     * Decides whether a choice's child counts as chosen: non-blank text, a combo index above 0
     * (index 0 counts as no choice), or any panel; other or absent components count as unselected.
     */
    private static boolean isSelected(Node node) {
        Component comp = (Component) node.getGuiProperties().get("_guiSource");
        if (comp instanceof JTextComponent) {
            JTextComponent tc = (JTextComponent) comp;
            return tc.getText().trim().length() > 0;
        }
        if (comp instanceof JComboBox) {
            JComboBox jcb = (JComboBox) comp;
            return jcb.getSelectedIndex() > 0;
        }
        if (comp instanceof JPanel) {
            return true;
        }
        if (comp != null)
        System.out.println("isSelected: comp class: " + comp.getClass().getName());
        return false;
    }

    @Override
    protected Object visitNode(Node n, Object o) {
        guie.CmdLine cl = _enterNode(n, o);
        // A plain non-info node that is selected yields a missing marker naming its id.
        if (!n.isInfo() && n.getSelected()) {
            cl.appendMissing("NODE-id=" + n.getId());
        }
        return _exitNode(n, cl);
    }

    @Override
    public Object visitSequence(SequenceNode n, Object o) {
        guie.CmdLine cl = _enterNode(n, o);
        if (!n.isInfo()) {
            // Length is taken after the prefix, so an unchanged length means no child added text;
            // a required sequence then gets a missing marker.
            int length = cl.length();
            Node[] children = n.getChildren();
            for (int i = 0; i < children.length; i++) {
                Node child = children[i];
                cl.append((guie.CmdLine) child.accept(this, null));
            }
            if (length == cl.length() && n.getRequired()) {
                cl.appendMissing(n.getName());
            }
        }
        return _exitNode(n, cl);
    }

    @Override
    public Object visitChoice(ChoiceNode n, Object o) {
        guie.CmdLine cl = _enterNode(n, o);
        if (!n.isInfo()) {
            int length = cl.length();
            Node[] children = n.getChildren();
            for (int i = 0; i < children.length; i++) {
                Node child = children[i];
                // Children whose component is not selected are skipped entirely.
                if (isSelected(child)) {
                    cl.append((guie.CmdLine) child.accept(this, null));
                }
            }
            // A numSel of "*" allows zero selections; any other value needs at least one child to
            // add text.
            if (length == cl.length() && !n.getNumSel().equals("*")) {
                cl.appendMissing(n.getName());
            }
        }
        return _exitNode(n, cl);
    }

    @Override
    public Object visitLiteral(LiteralNode n, Object o) {
        guie.CmdLine cl = _enterNode(n, o);
        return _exitNode(n, cl);
    }

    @Override
    public Object visitString(StringNode n, Object o) {
        guie.CmdLine cl = _enterNode(n, o); // append prefix
        Component comp = (Component) n.getGuiProperties().get("_guiSource");

        // an empty text field adds nothing beyond the prefix
        if (comp instanceof JTextComponent) {
            JTextComponent tc = (JTextComponent) comp;
            // This return comes before the isInfo check, so a blank text field yields just the
            // prefix and never a missing marker.
            if (tc.getText().trim().length() == 0) {
                return _exitNode(n, cl);
            }
        }

        if (!n.isInfo()) {
            String value = n.getValue().trim();
            if (value.length() == 0) {
                cl.appendMissing(n.getGuiProperty("label.text"));
            } else {
                // multi field check
                String smulti = n.getGuiProperty("multi", "no");
                // Multi mode is on for "yes" or "true"; the default "no" keeps the value as one
                // token.
                boolean bmulti = "yes".equals(smulti) || "true".equals(smulti);
                if (bmulti) {
                    String separator = n.getGuiProperty("separator");
                    assert (separator != null);
                    // The separator is used as a regex and repeated runs count as one split, so
                    // with "," the value "a,,b" gives tokens a and b.
                    String[] values = value.split("(" + separator + ")+");
                    for (int i = 0; i < values.length; i++) {
                        cl.appendToken(values[i]); // tokens 
                    }
                } else { // no Multi
                    cl.appendToken(value);
                }
            }
        }
        return _exitNode(n, cl);
    }

    @Override
    public Object visitNumber(NumberNode n, Object o) {
        guie.CmdLine cl = _enterNode(n, o);
        if (!n.isInfo()) {
            // Either parse may throw; the catch turns text such as "12a" into an "(Invalid!)"
            // token.
            try {
                String val = n.getValue().trim();
                if (val.length() == 0) {
                    String label = n.getGuiProperty("label.text");
                    cl.appendMissing(label);
                } else if (n instanceof IntegerNode) {
                    cl.appendToken(_checkNumber((IntegerNode) n, val));
                } else if (n instanceof RealNode) {
                    cl.appendToken(_checkNumber((RealNode) n, val));
                } else {
                    assert (false);
                }
            } catch (NumberFormatException ex) {
                cl.appendToken("(Invalid!)");
            }
        }
        return _exitNode(n, cl);
    }
}
