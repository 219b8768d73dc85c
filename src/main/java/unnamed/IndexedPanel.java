/*
 * A GridCell built from just a panel id, adding no behavior of its own.
 */
package unnamed;

public class IndexedPanel extends GridCell {
  public IndexedPanel(int panelId) {
    super(panelId);
  }
}
