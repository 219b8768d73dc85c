/*
 * A GridCell built with fixed first arguments 1 and 0, plus an id and a parent container.
 */
package unnamed;

import java.awt.Container;

public class HtmlPanel extends GridCell {
  public HtmlPanel(int panelId, Container parentContainer) {
    super(1, 0, panelId, parentContainer);
  }
}
