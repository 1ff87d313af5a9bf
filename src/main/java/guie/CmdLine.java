package guie;

import java.util.ArrayList;
import java.util.List;

class CmdLine { 
    Tags tags;
    StringBuffer html;  
        List<String> tokens; 
        String openTag;  
        String closeTag;

  CmdLine(Tags tags) {
    this.tags = tags;
    this.html = new StringBuffer();
    this.tokens = new ArrayList<String>();
    this.openTag = "";
    this.closeTag = "";
  }

        boolean isOK() { 
                // A line is valid only when no "?)" marker from appendMissing and no "!)" marker
                // from an invalid or out-of-range value appears anywhere in the HTML.
                if ( html.indexOf("?)") < 0 && html.indexOf("!)") < 0) {
                        return true;  
                } else {
                        return false; 
                }
        }
        
        List<String> getTokens() {
                return tokens; 
        }

        String getHtml() { 
                // The html buffer always ends with a trailing space, so it is trimmed before the
                // wrapping tags go on.
                return openTag + html.toString().trim() + closeTag;
        }

        @Override
        public String toString() {
                String str = getHtml();
                // Strips every tag to give the plain command line text and turns escaped characters
                // back; quotes added by appendToken stay in.
                str = str.replaceAll("<[^>]*>", ""); // HTML tag removal
                str = str.replaceAll("\n", " "); 
                return str.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        }

        private void addTags(String openTag, String closeTag) { 
                // Opening tags accumulate left to right and closing tags right to left, so nested
                // markup always closes in reverse order.
                this.openTag = this.openTag + openTag; 
                this.closeTag = closeTag + this.closeTag;
        }

        void underline() {
                addTags(tags.get("U"), tags.get("u"));
        }

        void highlight() {
                addTags(tags.get("H"), tags.get("h"));
        }

        void append(CmdLine cl) { 
                // Appending a child inserts its wrapped HTML but copies only its raw tokens, so
                // token lists never contain markup.
                html.append(cl.getHtml() + " ");
                tokens.addAll(cl.tokens);
        }

        void appendToken(String str) {
          // Values containing whitespace are quoted in the HTML only; the token keeps the unquoted
          // string, and the HTML escapes its markup characters.
          String text = str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
          if (str.matches(".*\\s.*")) { // if there are white spaces
            html.append("\"" + text + "\"");
          } else {
            html.append(text);
          }
          html.append(" ");
          tokens.add(str);
        }

        void appendMissing(String str) { 
                // Highlighting wraps this whole CmdLine, not just the marker token.
                highlight();                                    // highlights the HTML string
                appendToken("(" + str + "?)"); 
        }

        int length() { 
                // Trimmed so a comparison before and after appending children detects whether
                // anything was added.
                return html.toString().trim().length();
        }
}
