package guie;

import java.util.HashMap;
import java.util.Map;

/**
Map of HTML-like tags, chosen by the Java version.
Before 1.5 they are regular HTML <u>, <b> and <code> tags.
From 1.5 on they are <span> elements with css styles.
*/
public class Tags {
  Map<String,String> map = new HashMap<String, String>();
  public Tags() {
    // Keys pair up: an upper-case key opens a style and the matching lower-case key closes it. The
    // version is compared as a string.
    if(Guie.javaVersion().compareTo("1.5")<0) {
      // java version is 1.4 or less ..
      map.put("U",      "<u>");
      map.put("u",      "</u>");
      map.put("H",      "<b>");
      map.put("h",      "</b>");
      map.put("Code",   "<code>");
      map.put("code",   "</code>");
    } else {          
      // java version is 1.5 or greater ..
      map.put("U",  "<span style=\"text-decoration: underline;\">");
      map.put("u",  "</span>");
      map.put("H",  "<span style=\"background-color: yellow;" +
                    "text-decoration: underline;\">");
      map.put("h",  "</span>");
      map.put("Code",   "<span style=\"font-family: monospace;\">");
      map.put("code",   "</span>");
    }
  }

  public String get(String key) { 
    String val = map.get(key); 
    // With assertions off, an unknown key returns null.
    assert(val!=null);
    return val;
  }

  // Highlight a word, shown as "(word?)"
  public String highlight(String str) {
    // The text is wrapped as "(text?)", so "file" becomes "(file?)", and styled like the "H" tag.
    if(Guie.javaVersion().compareTo("1.5")<0) {
      // java version is 1.4 or less ..
      str  = "<u><b>" + "(" + (str) + "?)" + "</b></u>";
    } else {          
      // java version is 1.5 or greater ..
      String style = "background-color: yellow;";
      style += "text-decoration: underline;";
      str="<span style=\"" + style + "\">" 
           +  "(" + (str) + "?)" + "</span>";
    }
    return str;
  }
}
