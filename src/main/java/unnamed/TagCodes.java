/*
 * Maps an HTML tag name, without angle brackets, slash or attributes, to a fixed integer code by
 * testing it against each known name in turn with a case-insensitive compare. The first match
 * returns, and unknown names give -200. HtmlRenderer's parseTagCode feeds it the name cut from a
 * tag and negates the result for end tags; its switch acts on the heading, img and div codes.
 */
package unnamed;

public class TagCodes {
  /**
   * Worked through parseTagCode: '<h1 class="x">' is cut at its first space to 'h1' and gives 14,
   * while '</td>' has no space, so its last character is dropped to give 'td', 5, then -5 for the
   * end tag. A name such as 'br/' cut from '<br/>' matches nothing and yields -200.
   */
  public final static int tagCode(String token) {
    // Surrounding whitespace is dropped first, so ' td ' still maps to 5.
    token = token.trim();
    // equalsIgnoreCase makes each test case-blind: 'DOCROOT', 'DocRoot' and 'docroot' all return
    // 100.
    if (token.equalsIgnoreCase("docroot")) {
      return 100;
    }
    else if (token.equalsIgnoreCase("!doctype")) {
      return 70;
    }
    else if (token.equalsIgnoreCase("strike")) {
      return 81;
    }
    else if (token.equalsIgnoreCase("html")) {
      // html gets 1000, far above the other codes, so its end tag gives -1000.
      return 1000;
    }
    else if (token.equalsIgnoreCase("body")) {
      return 1;
    }
    else if (token.equalsIgnoreCase("base")) {
      return 53;
    }
    else if (token.equalsIgnoreCase("table")) {
      return 2;
    }
    else if (token.equalsIgnoreCase("tr")) {
      return 3;
    }
    else if (token.equalsIgnoreCase("th")) {
      return 4;
    }
    else if (token.equalsIgnoreCase("td")) {
      return 5;
    }
    else if (token.equalsIgnoreCase("p")) {
      // Single-letter names such as p, i, a, b and u need an exact match, so 'pre' never hits 'p'.
      return 6;
    }
    else if (token.equalsIgnoreCase("i")) {
      return 38;
    }
    else if (token.equalsIgnoreCase("sub")) {
      return 58;
    }
    else if (token.equalsIgnoreCase("sup")) {
      return 59;
    }
    else if (token.equalsIgnoreCase("br")) {
      return 7;
    }
    else if (token.equalsIgnoreCase("head")) {
      return 8;
    }
    else if (token.equalsIgnoreCase("pcdata")) {
      return 9;
    }
    else if (token.equalsIgnoreCase("a")) {
      return 10;
    }
    else if (token.equalsIgnoreCase("em")) {
      return 60;
    }
    else if (token.equalsIgnoreCase("img")) {
      // img is 11, the code HtmlRenderer uses to load an image and place it at the pen position.
      return 11;
    }
    else if (token.equalsIgnoreCase("center")) {
      return 12;
    }
    else if (token.equalsIgnoreCase("title")) {
      return 13;
    }
    else if (token.equalsIgnoreCase("h1")) {
      // h1 to h6 take the consecutive codes 14 to 19, which HtmlRenderer's switch handles together
      // to pick the text style named in the tag's class attribute.
      return 14;
    }
    else if (token.equalsIgnoreCase("h2")) {
      return 15;
    }
    else if (token.equalsIgnoreCase("h3")) {
      return 16;
    }
    else if (token.equalsIgnoreCase("h4")) {
      return 17;
    }
    else if (token.equalsIgnoreCase("h5")) {
      return 18;
    }
    else if (token.equalsIgnoreCase("h6")) {
      return 19;
    }
    else if (token.equalsIgnoreCase("hr")) {
      return 20;
    }
    else if (token.equalsIgnoreCase("blockquote")) {
      return 21;
    }
    else if (token.equalsIgnoreCase("ul")) {
      return 22;
    }
    else if (token.equalsIgnoreCase("dir")) {
      return 79;
    }
    else if (token.equalsIgnoreCase("ol")) {
      return 23;
    }
    else if (token.equalsIgnoreCase("li")) {
      return 27;
    }
    else if (token.equalsIgnoreCase("dl")) {
      return 24;
    }
    else if (token.equalsIgnoreCase("dt")) {
      return 25;
    }
    else if (token.equalsIgnoreCase("dd")) {
      return 26;
    }
    else if (token.equalsIgnoreCase("pre")) {
      return 28;
    }
    else if (token.equalsIgnoreCase("div")) {
      // div is 29, which the renderer uses to read left and top pen positions.
      return 29;
    }
    else if (token.equalsIgnoreCase("input")) {
      return 30;
    }
    else if (token.equalsIgnoreCase("select")) {
      return 31;
    }
    else if (token.equalsIgnoreCase("textarea")) {
      return 32;
    }
    else if (token.equalsIgnoreCase("frameset")) {
      return 35;
    }
    else if (token.equalsIgnoreCase("frame")) {
      return 36;
    }
    else if (token.equalsIgnoreCase("implied-paragraph")) {
      return 33;
    }
    else if (token.equalsIgnoreCase("small")) {
      return 41;
    }
    else if (token.equalsIgnoreCase("b")) {
      return 42;
    }
    else if (token.equalsIgnoreCase("strong")) {
      return 40;
    }
    else if (token.equalsIgnoreCase("meta")) {
      return 39;
    }
    else if (token.equalsIgnoreCase("noframes")) {
      // noframes (37) and noframe (80) have distinct codes; the exact compare keeps them apart.
      return 37;
    }
    else if (token.equalsIgnoreCase("noframe")) {
      return 80;
    }
    else if (token.equalsIgnoreCase("iframe")) {
      return 67;
    }
    else if (token.equalsIgnoreCase("applet")) {
      return 43;
    }
    else if (token.equalsIgnoreCase("param")) {
      return 44;
    }
    else if (token.equalsIgnoreCase("caption")) {
      return 45;
    }
    else if (token.equalsIgnoreCase("span")) {
      return 46;
    }
    else if (token.equalsIgnoreCase("map")) {
      return 47;
    }
    else if (token.equalsIgnoreCase("big")) {
      return 48;
    }
    else if (token.equalsIgnoreCase("script")) {
      return 49;
    }
    else if (token.equalsIgnoreCase("area")) {
      return 50;
    }
    else if (token.equalsIgnoreCase("link")) {
      return 51;
    }
    else if (token.equalsIgnoreCase("font")) {
      return 52;
    }
    else if (token.equalsIgnoreCase("option")) {
      return 54;
    }
    else if (token.equalsIgnoreCase("u")) {
      return 55;
    }
    else if (token.equalsIgnoreCase("tt")) {
      return 56;
    }
    else if (token.equalsIgnoreCase("code")) {
      return 57;
    }
    else if (token.equalsIgnoreCase("menu")) {
      return 61;
    }
    else if (token.equalsIgnoreCase("style")) {
      return 62;
    }
    else if (token.equalsIgnoreCase("noscript")) {
      return 63;
    }
    else if (token.equalsIgnoreCase("address")) {
      return 64;
    }
    else if (token.equalsIgnoreCase("nobr")) {
      return 65;
    }
    else if (token.equalsIgnoreCase("form")) {
      return 66;
    }
    else if (token.equalsIgnoreCase("samp")) {
      return 68;
    }
    else if (token.equalsIgnoreCase("spacer")) {
      return 69;
    }
    else if (token.equalsIgnoreCase("embed")) {
      return 71;
    }
    else if (token.equalsIgnoreCase("noembed")) {
      return 75;
    }
    else if (token.equalsIgnoreCase("basefont")) {
      return 72;
    }
    else if (token.equalsIgnoreCase("abbr")) {
      return 73;
    }
    else if (token.equalsIgnoreCase("acronym")) {
      return 74;
    }
    else if (token.equalsIgnoreCase("layer")) {
      // layer takes 34 although it is tested near the end; position in the chain does not follow
      // code order.
      return 34;
    }
    else if (token.equalsIgnoreCase("nolayer")) {
      return 77;
    }
    else if (token.equalsIgnoreCase("ilayer")) {
      return 78;
    }
    else if (token.equalsIgnoreCase("object")) {
      // object, the last name tested, returns 76; anything still unmatched after it, including an
      // empty string, gets -200, which parseTagCode turns into 200 for an end tag, a value no
      // known name returns.
      return 76;
    }
    else {
      // Unknown tag
      return -200;
    }
  }
}
